#!/usr/bin/env bash
# Build step run by Maven in generate-sources (see pom.xml):
# unpacks the AARs onto the class path, links all resources with aapt2 into target/resources.ap_
# and the R classes, and gathers the sources to compile (src/main/java less left-out.txt, and stubs/).
set -euo pipefail
shopt -s nullglob
FRAMEWORK=$1
T=target
mkdir -p $T/classes $T/test-classes $T/aar-x $T/res-zips $T/generated-sources/r

packages=com.dorronor.waimai:com.umeng:com.lxj.xpopup
links=()
for aar in $T/aar/*.aar; do
  name=$(basename "$aar" .aar)
  dir=$T/aar-x/$name
  if [ ! -d "$dir" ]; then
    mkdir -p "$dir" && unzip -qo "$aar" -d "$dir"
    [ -f "$dir/classes.jar" ] && unzip -qo "$dir/classes.jar" -d $T/classes
    for j in "$dir"/libs/*.jar; do [ -f "$j" ] && unzip -qo "$j" -d $T/classes; done
    if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
      aapt2 compile --dir "$dir/res" -o $T/res-zips/$name.zip
    fi
  fi
  [ -f $T/res-zips/$name.zip ] && links+=(-R $T/res-zips/$name.zip)
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
  [ -n "$pkg" ] && [ -f $T/res-zips/$name.zip ] && packages=$packages:$pkg
done
for aar in $T/aar-test/*.aar; do
  [ -f "$aar" ] || continue
  dir=$T/aar-x/test-$(basename "$aar" .aar)
  [ -d "$dir" ] || { mkdir -p "$dir" && unzip -qo "$aar" -d "$dir"; }
  [ -f "$dir/classes.jar" ] && unzip -qo "$dir/classes.jar" -d $T/test-classes
done

rm -f $T/app-res.zip
if [ -d src/main/res ]; then
  aapt2 compile --dir src/main/res -o $T/app-res.zip
  links+=(-R $T/app-res.zip)
fi
assets=()
[ -d src/main/assets ] && assets=(-A src/main/assets)
rm -rf $T/generated-sources/r && mkdir -p $T/generated-sources/r
aapt2 link -I "$FRAMEWORK" --manifest src/main/AndroidManifest.xml --auto-add-overlay \
  "${links[@]}" "${assets[@]}" --extra-packages "$packages" \
  --java $T/generated-sources/r -o $T/resources.ap_

# The sources to compile: the first commit's files less those still left out, and the library stand-ins.
rm -rf $T/src-main $T/kotlin-classes $T/classes/com/dorronor && mkdir -p $T/src-main
cp -r src/main/java/. $T/src-main/
{ grep -v '^\s*\(#\|$\)' left-out.txt || true; } | sed 's|^src/main/java/||' | while read -r f; do rm -f "$T/src-main/$f"; done
for d in stubs/*/; do
  case $d in stubs/server/|stubs/device/) ;; *) cp -r "$d". $T/src-main/ ;; esac
done
