// The start command (see README): plays the phone. It starts the launcher screen (or -Dphone.open=<class> with
// -Dphone.extras=k=v,...), signed in with -Dphone.account=<memberId>, lets the app run until its requests are
// answered, then writes a screenshot to target/phone/ and prints the texts on screen; -Dphone.taps=a,b,...
// taps views by id name or shown text (name=text types into the field with that id name or hint), in order,
// with a screenshot and the screen's texts after each; a screen that finishes shows the one below it.
package com.dorreria.device;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.util.ArrayDeque;
import java.util.Deque;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Phone {

    @Test
    public void run() throws Exception {
        Device.begin(System.getProperty("phone.account"));
        Context context = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(context.getPackageName());
        String open = System.getProperty("phone.open");
        if (open == null) {
            ResolveInfo launcher = context.getPackageManager().resolveActivity(intent, 0);
            open = launcher.activityInfo.name;
        }
        intent.setClassName(context, open);
        String extras = System.getProperty("phone.extras");
        if (extras != null) {
            for (String pair : extras.split(",")) {
                int eq = pair.indexOf('=');
                if (eq > 0) intent.putExtra(pair.substring(0, eq), pair.substring(eq + 1));
            }
        }
        Activity screen = Device.open(Class.forName(open).asSubclass(Activity.class), intent);
        show(screen, 0, "open " + open);
        String taps = System.getProperty("phone.taps");
        if (taps == null || taps.isEmpty()) return;
        int step = 1;
        Deque<Activity> below = new ArrayDeque<>();
        for (String tap : taps.split(",")) {
            // name=text types the text into that field; anything else is tapped.
            int eq = tap.indexOf('=');
            boolean tapped = eq > 0 ? Device.type(screen, tap.substring(0, eq), tap.substring(eq + 1)) : Device.tap(screen, tap);
            Activity next = Device.next(screen);
            if (next != null) {
                below.push(screen);
                screen = next;
            }
            // A finished screen gives way to the one below it.
            while (screen.isFinishing() && !below.isEmpty()) screen = below.pop();
            show(screen, step++, "tap " + tap + (tapped ? "" : " (not found)"));
        }
    }

    private static void show(Activity screen, int step, String what) throws Exception {
        File file = new File("target/phone/screen-" + step + ".png");
        Device.screenshot(screen, file);
        System.out.println("== " + what + " -> " + screen.getClass().getSimpleName() + ", screenshot " + file.getPath());
        for (String text : Device.texts(screen)) System.out.println("  " + text);
    }
}
