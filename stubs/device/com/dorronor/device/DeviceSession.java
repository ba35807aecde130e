// The device stand-in: Robolectric plays the phone. This session follows the app's screens as a phone
// would and carries out the typed commands that Launcher feeds it.
package com.dorronor.device;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.Checkable;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.BufferedReader;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DeviceSession {

    /** One activity on the back stack, with the request code it was started for (-1: none). */
    private static class Screen {
        final ActivityController<? extends Activity> controller;
        final int requestCode;

        Screen(ActivityController<? extends Activity> controller, int requestCode) {
            this.controller = controller;
            this.requestCode = requestCode;
        }

        Activity activity() {
            return controller.get();
        }
    }

    private final Deque<Screen> stack = new ArrayDeque<>();
    private Application app;
    private int toastsSeen;
    private String lastShown = "";

    @Test
    public void run() throws Exception {
        app = RuntimeEnvironment.getApplication();
        DeviceServer.start();
        Robolectric.setupContentProvider(Gallery.class, "media");
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        push(launch, -1);
        settle(500);
        show(true);
        String file = System.getProperty("device.commands");
        BufferedReader in = new BufferedReader(file == null
                ? new InputStreamReader(System.in) : new FileReader(file));
        String line;
        while ((line = in.readLine()) != null) {
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#")) continue;
            System.out.println("> " + line);
            if (line.equals("quit")) break;
            try {
                if (!command(line)) break;
            } catch (Exception e) {
                System.out.println("error: " + e);
            }
        }
        DeviceServer.stop();
    }

    /** Carries out one command; false once the app has closed. */
    private boolean command(String line) throws Exception {
        String[] w = line.split("\\s+", 3);
        switch (w[0]) {
            case "screen":
                show(true);
                return !stack.isEmpty();
            case "tap": {
                String what = line.substring(4).trim();
                View v = find(root(), what);
                if (v == null) {
                    System.out.println("no view: " + what);
                    return true;
                }
                while (!v.isClickable() && v.getParent() instanceof View) v = (View) v.getParent();
                // performClick is called on the nearest clickable ancestor, and no touch events
                // are dispatched, so touch listeners and gestures never see the tap as they would
                // under a finger.
                v.performClick();
                break;
            }
            case "type": {
                View v = w.length > 1 ? findById(root(), w[1]) : null;
                if (!(v instanceof EditText)) {
                    System.out.println("no text field: " + (w.length > 1 ? w[1] : ""));
                    return true;
                }
                v.requestFocus();
                ((EditText) v).setText(w.length > 2 ? w[2] : "");
                break;
            }
            case "item":
                if (!item(line.split("\\s+"))) return true;
                break;
            case "back":
                back();
                break;
            case "wait":
                settle(w.length > 1 ? Long.parseLong(w[1]) : 1000);
                break;
            case "shot":
                shot(w.length > 1 ? w[1] : "screen.png");
                return true;
            case "js":
                if (!js(w)) return true;
                break;
            case "start":
                start(line.split("\\s+"));
                break;
            default:
                System.out.println("unknown command: " + w[0]
                        + " (screen, tap, type, item, back, wait, shot, js, start, quit)");
                return true;
        }
        settle(300);
        if (stack.isEmpty()) {
            System.out.println("app closed");
            return false;
        }
        show(false);
        return true;
    }

    // ---- the back stack ----

    private void push(Intent intent, int requestCode) throws ClassNotFoundException {
        @SuppressWarnings("unchecked")
        Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        Screen below = stack.peek();
        if (below != null) below.controller.pause();
        // Screens below stay alive while stopped: unlike a phone, this session never destroys one
        // and recreates it from saved state.
        Screen s = new Screen(Robolectric.buildActivity(cls, intent), requestCode);
        stack.push(s);
        s.controller.setup();
        if (below != null) below.controller.stop();
    }

    /** Follows what the app did: activities it started or finished, intents that left it. */
    private void follow() throws ClassNotFoundException {
        boolean changed = true;
        while (changed && !stack.isEmpty()) {
            changed = false;
            Screen top = stack.peek();
            ShadowActivity.IntentForResult next = shadowOf(top.activity()).getNextStartedActivityForResult();
            if (next != null) {
                changed = true;
                // Unlike a phone, no system dialog is shown: every requested permission is granted
                // at once, and the zero-filled result array reads as PERMISSION_GRANTED for each
                // name.
                if (PackageManager.ACTION_REQUEST_PERMISSIONS.equals(next.intent.getAction())) {
                    // The user taps "allow": the permissions are granted and the answer goes back.
                    String[] names = next.intent.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES);
                    shadowOf(app).grantPermissions(names);
                    System.out.println("permissions allowed: " + String.join(", ", names));
                    top.activity().onRequestPermissionsResult(next.requestCode, names, new int[names.length]);
                    continue;
                }
                ComponentName c = resolve(next.intent);
                if (c != null) {
                    next.intent.setComponent(c);
                    push(next.intent, next.requestCode);
                } else {
                    // An intent that no activity of this app handles is only printed, so nothing
                    // opens, no other app appears and no result ever comes back to the caller.
                    System.out.println("intent leaves the app: " + describe(next.intent));
                }
                continue;
            }
            for (Screen s : new ArrayList<>(stack)) {
                if (s.activity().isFinishing() || s.activity().isDestroyed()) {
                    changed = true;
                    finish(s);
                    break;
                }
            }
        }
    }

    private ComponentName resolve(Intent intent) {
        ComponentName c = intent.getComponent();
        if (c == null) {
            ResolveInfo ri = app.getPackageManager().resolveActivity(intent, 0);
            if (ri == null || ri.activityInfo == null) return null;
            c = new ComponentName(ri.activityInfo.packageName, ri.activityInfo.name);
        }
        if (!c.getPackageName().equals(app.getPackageName())) return null;
        try {
            return Activity.class.isAssignableFrom(Class.forName(c.getClassName())) ? c : null;
        } catch (ClassNotFoundException e) {
            return null;
        }
    }

    private void finish(Screen s) {
        boolean wasTop = s == stack.peek();
        stack.remove(s);
        Activity a = s.activity();
        if (!a.isDestroyed()) {
            s.controller.pause().stop().destroy();
        }
        Screen below = stack.peek();
        if (wasTop && below != null) {
            ShadowActivity shadow = shadowOf(a);
            below.controller.restart().resume();
            if (s.requestCode >= 0) {
                // The result arrives after onResume here, where Android delivers onActivityResult
                // just before onResume when the activity restarts.
                shadowOf(below.activity()).callOnActivityResult(s.requestCode, shadow.getResultCode(), shadow.getResultIntent());
            }
        }
    }

    private void start(String[] w) throws ClassNotFoundException {
        if (w.length < 2) {
            System.out.println("start needs an activity class");
            return;
        }
        String name = w[1].startsWith(".") ? "com.dorronor" + w[1] : w[1];
        Intent intent = new Intent().setComponent(new ComponentName(app.getPackageName(), name));
        if (resolve(intent) == null || app.getPackageManager().resolveActivity(intent, 0) == null) {
            System.out.println("not a declared activity: " + name);
            return;
        }
        for (int i = 2; i < w.length; i++) {
            int eq = w[i].indexOf('=');
            if (eq > 0) intent.putExtra(w[i].substring(0, eq), w[i].substring(eq + 1));
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        push(intent, -1);
    }

    private void back() {
        PopupWindow p = shadowOf(app).getLatestPopupWindow();
        if (p != null && p.isShowing()) {
            p.dismiss();
            return;
        }
        Dialog d = topDialog();
        if (d != null) {
            d.onBackPressed();
            return;
        }
        stack.peek().activity().onBackPressed();
    }

    // ---- time and background work ----

    /** Lets background work finish and runs the main looper, moving the clock on by ms. */
    private void settle(long ms) throws Exception {
        long step = 50;
        for (long t = 0; t <= ms; t += step) {
            // The looper clock moves 50 ms per step while only 10 ms of real time passes, so
            // delayed posts and timers run up to five times faster than on a phone, and real
            // background threads get only the sleep.
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(step));
            follow();
        }
        shadowOf(Looper.getMainLooper()).idle();
        follow();
    }

    // ---- what the top window shows ----

    private Dialog topDialog() {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--) {
            if (shown.get(i).isShowing()) return shown.get(i);
        }
        return null;
    }

    private View root() {
        PopupWindow p = shadowOf(app).getLatestPopupWindow();
        if (p != null && p.isShowing() && p.getContentView() != null) return p.getContentView().getRootView();
        Dialog d = topDialog();
        if (d != null && d.getWindow() != null) return d.getWindow().getDecorView();
        return stack.peek().activity().getWindow().getDecorView();
    }

    private String title() {
        PopupWindow p = shadowOf(app).getLatestPopupWindow();
        if (p != null && p.isShowing()) return "popup " + p.getClass().getName();
        Dialog d = topDialog();
        if (d != null) return "dialog " + d.getClass().getName();
        return "activity " + stack.peek().activity().getClass().getName();
    }

    /** Prints the toasts shown since the last time, then the top window if it changed (or always). */
    private void show(boolean always) {
        List<Toast> toasts = shadowOf(app).getShownToasts();
        for (; toastsSeen < toasts.size(); toastsSeen++) {
            System.out.println("toast: " + toastText(toasts.get(toastsSeen)));
        }
        if (stack.isEmpty()) return;
        StringBuilder sb = new StringBuilder(title()).append('\n');
        render(root(), 1, sb);
        String text = sb.toString();
        if (always || !text.equals(lastShown)) System.out.print(text);
        lastShown = text;
    }

    private String toastText(Toast toast) {
        try {
            java.lang.reflect.Field f = ShadowToast.class.getDeclaredField("text");
            f.setAccessible(true);
            return String.valueOf(f.get(org.robolectric.shadow.api.Shadow.extract(toast)));
        } catch (ReflectiveOperationException e) {
            return ShadowToast.getTextOfLatestToast();
        }
    }

    private void render(View v, int depth, StringBuilder sb) {
        if (v.getVisibility() != View.VISIBLE) return;
        String d = describe(v);
        if (d != null) {
            for (int i = 0; i < depth; i++) sb.append("  ");
            sb.append(d).append('\n');
            depth++;
        }
        if (!(v instanceof ViewGroup)) return;
        ViewGroup g = (ViewGroup) v;
        for (int i = 0; i < g.getChildCount(); i++) {
            View c = g.getChildAt(i);
            int row = -1;
            if (g instanceof RecyclerView) row = ((RecyclerView) g).getChildAdapterPosition(c);
            else if (g instanceof AdapterView) row = ((AdapterView<?>) g).getPositionForView(c);
            if (row >= 0) {
                for (int k = 0; k < depth; k++) sb.append("  ");
                sb.append("row ").append(row).append('\n');
                render(c, depth + 1, sb);
            } else {
                render(c, depth, sb);
            }
        }
    }

    /** `#idName Class "text" [checked] [disabled]`, or null for an unnamed view with nothing to show. */
    private String describe(View v) {
        String id = idName(v);
        String text = null;
        if (v instanceof TextView) {
            CharSequence t = ((TextView) v).getText();
            if (t != null && t.length() > 0) text = t.toString().replace('\n', ' ');
        } else if (v instanceof WebView) {
            text = ((WebView) v).getUrl();
        }
        if (id == null && text == null && !v.hasOnClickListeners()) return null;
        StringBuilder sb = new StringBuilder();
        if (id != null) sb.append('#').append(id).append(' ');
        sb.append(v.getClass().getSimpleName());
        if (text != null) sb.append(" \"").append(text).append('"');
        if (v instanceof Checkable && ((Checkable) v).isChecked()) sb.append(" [checked]");
        if (!v.isEnabled()) sb.append(" [disabled]");
        return sb.toString();
    }

    private String idName(View v) {
        if (v.getId() == View.NO_ID || (v.getId() >>> 24) == 0) return null;
        try {
            return v.getResources().getResourceEntryName(v.getId());
        } catch (RuntimeException e) {
            return null;
        }
    }

    private String describe(Intent intent) {
        StringBuilder sb = new StringBuilder(String.valueOf(intent.getAction()));
        if (intent.getData() != null) sb.append(' ').append(intent.getData());
        if (intent.getComponent() != null) sb.append(' ').append(intent.getComponent().flattenToShortString());
        if (intent.getExtras() != null) {
            for (String k : intent.getExtras().keySet()) {
                sb.append(' ').append(k).append('=').append(intent.getExtras().get(k));
            }
        }
        return sb.toString();
    }

    // ---- finding views ----

    private View find(View root, String what) {
        View v = findById(root, what);
        if (v != null) return v;
        v = findByText(root, what, true);
        return v != null ? v : findByText(root, what, false);
    }

    private View findById(View v, String name) {
        if (v.getVisibility() != View.VISIBLE) return null;
        if (name.equals(idName(v))) return v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View f = findById(((ViewGroup) v).getChildAt(i), name);
                if (f != null) return f;
            }
        }
        return null;
    }

    private View findByText(View v, String text, boolean exact) {
        if (v.getVisibility() != View.VISIBLE) return null;
        if (v instanceof TextView) {
            String t = String.valueOf(((TextView) v).getText());
            if (exact ? t.equals(text) : t.contains(text)) return v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View f = findByText(((ViewGroup) v).getChildAt(i), text, exact);
                if (f != null) return f;
            }
        }
        return null;
    }

    private boolean item(String[] w) {
        View list = w.length > 2 ? findById(root(), w[1]) : null;
        if (list == null) {
            System.out.println("no list: " + (w.length > 1 ? w[1] : ""));
            return false;
        }
        int pos = Integer.parseInt(w[2]);
        View row;
        if (list instanceof RecyclerView) {
            RecyclerView rv = (RecyclerView) list;
            rv.scrollToPosition(pos);
            shadowOf(Looper.getMainLooper()).idle();
            rv.measure(View.MeasureSpec.makeMeasureSpec(rv.getWidth(), View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(rv.getHeight(), View.MeasureSpec.EXACTLY));
            rv.layout(rv.getLeft(), rv.getTop(), rv.getRight(), rv.getBottom());
            RecyclerView.ViewHolder vh = rv.findViewHolderForAdapterPosition(pos);
            row = vh == null ? null : vh.itemView;
        } else if (list instanceof AdapterView) {
            AdapterView<?> av = (AdapterView<?>) list;
            // Only rows already laid out can be reached here, because the AdapterView is not
            // scrolled to pos as a RecyclerView is above.
            row = av.getChildAt(pos - av.getFirstVisiblePosition());
            if (w.length < 4 && row != null) {
                av.performItemClick(row, pos, av.getItemIdAtPosition(pos));
                return true;
            }
        } else {
            System.out.println("not a list: " + w[1]);
            return false;
        }
        if (row == null) {
            System.out.println("no row " + pos + " in " + w[1]);
            return false;
        }
        View target = w.length > 3 ? findById(row, w[3]) : row;
        if (target == null) {
            System.out.println("no view " + w[3] + " in row " + pos);
            return false;
        }
        target.performClick();
        return true;
    }

    // ---- the web page's side of the bridge ----

    private boolean js(String[] w) throws Exception {
        WebView web = (WebView) findOfType(root(), WebView.class);
        Object bridge = web == null ? null : shadowOf(web).getJavascriptInterface("JHAPP");
        if (bridge == null) {
            System.out.println("no web page with the JHAPP bridge on this screen");
            return false;
        }
        if (w.length < 2) {
            System.out.println("js needs a bridge method");
            return false;
        }
        com.google.gson.JsonObject call = new com.google.gson.JsonObject();
        call.addProperty("function_name", w[1]);
        if (w.length > 2) call.add("params", com.google.gson.JsonParser.parseString(w[2]));
        Method m = bridge.getClass().getMethod("appNativeMethod", String.class);
        // The bridge method is called directly on this thread, where a real WebView runs
        // JavascriptInterface methods on its own background thread, and no page script is
        // involved.
        m.invoke(bridge, call.toString());
        return true;
    }

    private View findOfType(View v, Class<?> type) {
        if (type.isInstance(v)) return v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View f = findOfType(((ViewGroup) v).getChildAt(i), type);
                if (f != null) return f;
            }
        }
        return null;
    }

    // ---- screenshots ----

    private void shot(String file) throws Exception {
        View v = root();
        // A window that was never laid out is drawn on a 1080x1920 white bitmap, but its views
        // keep their own zero size.
        int width = v.getWidth() > 0 ? v.getWidth() : 1080;
        int height = v.getHeight() > 0 ? v.getHeight() : 1920;
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        v.draw(canvas);
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("saved " + file + " (" + width + "x" + height + ")");
    }
}
