/*
 * Runs the app through Device as a device would, steered by system properties, and prints what it
 * shows. Each entry in "battery" is sent as a broadcast, and the screen and notification are
 * printed after each one. The buttons, the keep-screen-on flag and the ad banner are printed next,
 * and the window is saved as a PNG. Last, each entry in "tap" is replayed, followed by what it
 * started and whether MyService and its notification remain.
 */
package oops.showbattery;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.BatteryManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * Runs the app as a device would and prints what it shows; the README says how. Not a test: its name
 * keeps it out of the normal test run.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launch {

    @Test
    public void run() throws Exception {
        Device device = new Device();
        // An unset property returns null here, so settings are installed unless the value is
        // exactly "none".
        if (!"none".equals(System.getProperty("settings"))) {
            device.installSettings();
        }
        MainActivity screen = device.screen.get();
        // Each entry is level/scale/status, e.g. "57/100/2" for 57% while charging; the default is
        // one state, 50% and discharging.
        for (String state : System.getProperty("battery", "50/100/3").split(",")) {
            if (state.equals("absent")) {
                device.send(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_PRESENT, false));
            } else {
                // An entry with fewer than three parts or a non-number throws and ends the run.
                String[] n = state.split("/");
                device.send(Device.battery(Integer.parseInt(n[0]), Integer.parseInt(n[1]), Integer.parseInt(n[2])));
            }
            TextView percent = screen.findViewById(R.id.showpercent);
            System.out.println("battery " + state + ": screen shows " + device.screenShows()
                    + ", text size " + percent.getTextSize() + " px");
            System.out.println("  notification: " + device.notificationShows());
        }
        ViewGroup ads = screen.findViewById(R.id.ad_view_container);
        // An empty container gives null here, which prints as "none".
        View banner = ads.getChildAt(0);
        System.out.println("buttons: " + word(screen, R.id.batteryuse) + " | " + word(screen, R.id.close) + " | "
                + word(screen, R.id.termsbutton) + "; keeps screen on: "
                + ((screen.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0)
                + "; ad banner: " + (banner == null ? "none" : banner.getClass().getSimpleName() + " "
                + banner.getWidth() + "x" + banner.getHeight() + " px"));

        View decor = screen.getWindow().getDecorView();
        // This throws if the decor view has not been laid out to a non-zero size; the target
        // directory must exist for the write below.
        Bitmap picture = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(picture));
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("saved target/screen.png");

        // An unset property splits into a single empty string, which the next check skips.
        for (String tap : System.getProperty("tap", "").split(",")) {
            if (tap.isEmpty()) {
                continue;
            }
            if (tap.equals("notification")) {
                device.notification().contentIntent.send();
            } else if (tap.equals("back")) {
                // Both key down and key up are sent, as a device sends them for one press of Back.
                screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
                screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
                // Finishing alone does not destroy the screen, so the controller carries it
                // through pause, stop and destroy.
                if (screen.isFinishing()) {
                    device.screen.pause().stop().destroy();
                }
            } else {
                // Any other word is taken as a view id name such as "close"; an unknown name finds
                // no view and throws.
                screen.findViewById(screen.getResources().getIdentifier(tap, "id", screen.getPackageName())).performClick();
            }
            // This lets posted work run and destroys MyService if the app asked to stop it, so
            // serviceRuns is current before printing.
            device.idle();
            // This takes the next recorded start, so null means no activity started since the last
            // read.
            Intent started = shadowOf(device.app).getNextStartedActivity();
            System.out.println("tap " + tap + ": started " + (started == null ? "no activity"
                    : "action " + started.getAction() + ", data " + started.getData() + ", component " + started.getComponent())
                    + "; MyService runs: " + device.serviceRuns + "; notification shows: " + (device.notification() != null)
                    + "; screen finishing: " + screen.isFinishing());
        }
    }

    /**
     * This throws if the id names a view that is not a Button.
     */
    private static String word(MainActivity screen, int id) {
        return ((Button) screen.findViewById(id)).getText().toString();
    }
}
