package oops.showbattery;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.BatteryManager;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;

/**
 * Does the host's part as a device would: launches MainActivity, creates MyService from the intent
 * the screen started (Robolectric only records the start) and delivers battery broadcasts. Robolectric
 * delivers a sticky broadcast inside registerReceiver, a device only after onCreate returns, so
 * broadcasts are sent once both have registered.
 */
final class Device {
    final Application app = RuntimeEnvironment.getApplication();
    final ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class).setup();
    final ServiceController<MyService> service =
            Robolectric.buildService(MyService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);

    static Intent battery(int level, int scale, int status) {
        return new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_PRESENT, true)
                .putExtra(BatteryManager.EXTRA_LEVEL, level)
                .putExtra(BatteryManager.EXTRA_SCALE, scale)
                .putExtra(BatteryManager.EXTRA_STATUS, status);
    }

    void send(Intent battery) {
        app.sendStickyBroadcast(battery);
        idle();
    }

    void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
