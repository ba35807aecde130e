// Stand-in for UMeng share's UMWeb (com.umeng.umsdk share, not served): a web link share.
package com.umeng.socialize.media;

public class UMWeb extends BaseMediaObject {
    public UMWeb(String url) {
        super(url);
    }
}
