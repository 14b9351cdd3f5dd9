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
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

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

    /** The percent, the charging marker and the gauge image that the screen shows. */
    String screenShows() {
        MainActivity shown = screen.get();
        TextView percent = shown.findViewById(R.id.showpercent);
        ImageView gauge = shown.findViewById(R.id.batteryindicator);
        return percent.getText() + ", charging marker "
                + (shown.findViewById(R.id.charge).getVisibility() == View.VISIBLE ? "visible" : "hidden")
                + ", gauge " + name(gauge.getDrawable() == null ? 0 : shadowOf(gauge.getDrawable()).getCreatedFromResId());
    }

    /** The battery notification that shows, or null. */
    Notification notification() {
        return shadowOf((NotificationManager) app.getSystemService(Application.NOTIFICATION_SERVICE)).getNotification(1);
    }

    /** The title, small icon, ongoing flag and channel of the battery notification. */
    String notificationShows() {
        Notification shown = notification();
        if (shown == null) {
            return "none";
        }
        return shown.extras.getCharSequence(Notification.EXTRA_TITLE)
                + ", icon " + name(shown.getSmallIcon() == null ? 0 : shown.getSmallIcon().getResId())
                + ", ongoing " + ((shown.flags & Notification.FLAG_ONGOING_EVENT) != 0)
                + ", channel " + shown.getChannelId();
    }

    private String name(int resId) {
        return resId == 0 ? "none" : app.getResources().getResourceEntryName(resId);
    }
}
