package oops.showbattery;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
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
 * broadcasts are sent once both have registered. A stop that the app asks for destroys the service.
 */
final class Device {
    final Application app = RuntimeEnvironment.getApplication();
    final ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class).setup();
    final ServiceController<MyService> service =
            Robolectric.buildService(MyService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);

    boolean serviceRuns = true;

    /** A device's settings app, which shows the power usage summary. */
    void installSettings() {
        ResolveInfo settings = new ResolveInfo();
        settings.activityInfo = new ActivityInfo();
        settings.activityInfo.packageName = "com.android.settings";
        settings.activityInfo.name = "com.android.settings.PowerUsageSummary";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_POWER_USAGE_SUMMARY), settings);
    }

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
        Intent stopped = shadowOf(app).getNextStoppedService();
        if (stopped != null && serviceRuns && MyService.class.getName().equals(stopped.getComponent().getClassName())) {
            service.destroy();
            serviceRuns = false;
        }
    }

    /** The battery notification that shows, or null. */
    Notification notification() {
        return shadowOf((NotificationManager) app.getSystemService(Application.NOTIFICATION_SERVICE)).getNotification(1);
    }
}
