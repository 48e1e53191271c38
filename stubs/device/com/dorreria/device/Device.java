// Stands in for the phone (a device is not rebuilt): under Robolectric it starts the API server stand-in,
// grants the app's permissions, signs in an account of the server's data, opens screens, taps views,
// lets the app run until its requests are answered, and reads or photographs the screen.
package com.dorreria.device;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import com.dorreria.mall.MallApplication;
import com.dorreria.server.MallServer;
import com.google.gson.JsonObject;
import com.jjl.app.JiaJiaLeApplication;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public final class Device {
    private Device() {
    }

    /**
     * A new phone: the server with its data as on disk, no saved preferences, every permission the manifest
     * asks for granted, online, and signed in as the member whose memberId is {@code account} (none when null).
     */
    public static MallServer begin(String account) throws Exception {
        MallServer server = MallServer.shared();
        server.reset();
        network(true);
        synchronized (requests()) {
            requests().clear();
        }
        MallApplication app = (MallApplication) RuntimeEnvironment.getApplication();
        PreferenceManager.getDefaultSharedPreferences(app).edit().clear().commit();
        PackageInfo info = app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS);
        if (info.requestedPermissions != null) shadowOf(app).grantPermissions(info.requestedPermissions);
        if (account != null) {
            JsonObject member = MallServer.find(server.table("members"), "memberId", account);
            if (member == null) throw new IllegalArgumentException("no member " + account);
            PreferenceManager.getDefaultSharedPreferences(app).edit()
                    .putString(JiaJiaLeApplication.KEY_LOGIN_DATA, member.toString()).commit();
        }
        JiaJiaLeApplication.latLng = null;
        app.onCreate();
        return server;
    }

    /** Online, the app reaches the server stand-in; offline, every request fails to connect (a closed port). */
    public static void network(boolean online) {
        System.setProperty("mall.server", online ? MallServer.shared().url() : "http://127.0.0.1:1");
    }

    /** Runs the main thread until every request has been answered and nothing more is due. */
    public static void settle() {
        MallServer server = MallServer.shared();
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (server.isQuiet(250) && pending() == 0 && shadowOf(Looper.getMainLooper()).isIdle()) {
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
            try {
                Thread.sleep(30);
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    /** The app's requests sent and not yet handled (one just sent may not have reached the server yet). */
    private static List<?> requests() {
        try {
            java.lang.reflect.Field field = com.base.library.http.HttpManager.class.getDeclaredField("requests");
            field.setAccessible(true);
            return (List<?>) field.get(null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    private static int pending() {
        synchronized (requests()) {
            return requests().size();
        }
    }

    public static <T extends Activity> T open(Class<T> type, Intent intent) {
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        settle();
        return activity;
    }

    /** The screen the activity started last, started in its turn, or null when it started none. */
    public static Activity next(Activity from) throws ClassNotFoundException {
        Intent intent = shadowOf(from).getNextStartedActivity();
        if (intent == null || intent.getComponent() == null) return null;
        return open(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent);
    }

    /** The view on top: a showing dialog's, else the activity's window. */
    public static View top(Activity activity) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() ? dialog.getWindow().getDecorView() : activity.getWindow().getDecorView();
    }

    /** Taps the shown view with that id name or that text, on the dialog on top or the screen. */
    public static boolean tap(Activity activity, String idOrText) {
        View view = find(top(activity), idOrText);
        if (view == null && top(activity) != activity.getWindow().getDecorView()) {
            view = find(activity.getWindow().getDecorView(), idOrText);
        }
        android.widget.PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        if (view == null && menu != null && shadowOf(menu).isShowing()) {
            // An entry of the popup menu on top.
            for (int i = 0; i < menu.getMenu().size(); i++) {
                if (idOrText.contentEquals(menu.getMenu().getItem(i).getTitle())) {
                    menu.dismiss();
                    shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().getItem(i));
                    settle();
                    return true;
                }
            }
        }
        if (view == null) return false;
        // A person's taps are a second or so apart, more than a tap's guard against a double tap.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        // A text inside a clickable row taps the row.
        while (!view.isClickable() && view.getParent() instanceof View && !(view.getParent() instanceof AdapterView)) {
            view = (View) view.getParent();
        }
        if (!view.isClickable() && view.getParent() instanceof AdapterView) {
            // A row of a list (a dialog's choices): its item click.
            AdapterView<?> list = (AdapterView<?>) view.getParent();
            int position = list.getPositionForView(view);
            list.performItemClick(view, position, list.getItemIdAtPosition(position));
        } else {
            view.performClick();
        }
        settle();
        return true;
    }

    /** Types the text into the shown text field with that id name or that hint, on the dialog on top or the screen. */
    public static boolean type(Activity activity, String idOrHint, String text) {
        View view = find(top(activity), idOrHint);
        if (!(view instanceof EditText)) return false;
        ((EditText) view).setText(text);
        settle();
        return true;
    }

    public static View find(View root, String idOrText) {
        int id = root.getResources().getIdentifier(idOrText, "id", root.getContext().getPackageName());
        List<View> all = new ArrayList<>();
        collect(root, all);
        for (View v : all) if (id != 0 && v.getId() == id) return v;
        for (View v : all) if (v instanceof TextView && idOrText.contentEquals(((TextView) v).getText())) return v;
        for (View v : all) if (v instanceof EditText && ((EditText) v).getHint() != null && idOrText.contentEquals(((EditText) v).getHint())) return v;
        return null;
    }

    /** The texts shown, in screen order: the screen's, a showing dialog's, and the last toast. */
    public static List<String> texts(Activity activity) {
        List<String> out = new ArrayList<>();
        addTexts(activity.getWindow().getDecorView(), out);
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) addTexts(dialog.getWindow().getDecorView(), out);
        if (ShadowToast.getTextOfLatestToast() != null) out.add("toast: " + ShadowToast.getTextOfLatestToast());
        return out;
    }

    private static void addTexts(View root, List<String> out) {
        List<View> all = new ArrayList<>();
        collect(root, all);
        for (View v : all) {
            if (v instanceof TextView && ((TextView) v).getText().length() > 0) out.add(((TextView) v).getText().toString());
        }
    }

    private static void collect(View view, List<View> out) {
        if (!view.isShown()) return;
        out.add(view);
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) collect(group.getChildAt(i), out);
        }
    }

    /** Draws the screen (and a showing dialog over it) into a PNG file. */
    public static void screenshot(Activity activity, File file) throws IOException {
        View screen = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, screen.getWidth()), Math.max(1, screen.getHeight()), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        screen.draw(canvas);
        View top = top(activity);
        if (top != screen) {
            canvas.translate((screen.getWidth() - top.getWidth()) / 2f, (screen.getHeight() - top.getHeight()) / 2f);
            top.draw(canvas);
        }
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
