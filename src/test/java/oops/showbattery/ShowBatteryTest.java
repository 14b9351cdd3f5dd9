package oops.showbattery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.os.BatteryManager;
import android.view.KeyEvent;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowApplication;

/** Each job of the app, run as the device runs it (see Device), and the rules the screen rests on. */
@RunWith(RobolectricTestRunner.class)
public class ShowBatteryTest {
    private final Device device = new Device();
    private final MainActivity screen = device.screen.get();

    private String screenAfter(int level, int scale, int status) {
        device.send(Device.battery(level, scale, status));
        return device.screenShows();
    }

    private Intent tap(int button) {
        screen.findViewById(button).performClick();
        device.idle();
        return shadowOf(device.app).getNextStartedActivity();
    }

    private boolean registered(BroadcastReceiver receiver) {
        for (ShadowApplication.Wrapper wrapper : shadowOf(device.app).getRegisteredReceivers()) {
            if (wrapper.broadcastReceiver == receiver) {
                return true;
            }
        }
        return false;
    }

    // Job 1: the battery screen, on a screen 1920 px high.
    @Test
    @Config(qualifiers = "h1920dp")
    public void screenShowsPercentMarkerAndGauge() {
        assertEquals("57%, charging marker visible, gauge battery5950", screenAfter(57, 100, BatteryManager.BATTERY_STATUS_CHARGING));
        assertEquals(320f, ((TextView) screen.findViewById(R.id.showpercent)).getTextSize(), 0f);
        assertTrue((screen.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
    }

    // Job 2: a later broadcast refreshes the screen; one without a battery, or another action, does not.
    @Test
    public void laterBroadcastsRefreshTheScreen() {
        screenAfter(57, 100, BatteryManager.BATTERY_STATUS_CHARGING);
        assertEquals("20%, charging marker hidden, gauge battery2920", screenAfter(20, 100, BatteryManager.BATTERY_STATUS_DISCHARGING));
        device.send(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_PRESENT, false));
        device.app.sendBroadcast(new Intent(Intent.ACTION_POWER_CONNECTED));
        device.idle();
        assertEquals("20%, charging marker hidden, gauge battery2920", device.screenShows());
    }

    // The screen's rules: truncated percent, gauge steps at their edges, and which statuses count as charging.
    @Test
    public void percentGaugeAndStatusRules() {
        tap(R.id.close); // the notification's icons stop at 100%
        assertEquals("50%, charging marker visible, gauge battery5950", screenAfter(128, 255, BatteryManager.BATTERY_STATUS_FULL));
        assertEquals("9%, charging marker hidden, gauge battery90", screenAfter(9, 100, BatteryManager.BATTERY_STATUS_UNKNOWN));
        assertEquals("10%, charging marker visible, gauge battery1910", screenAfter(10, 100, BatteryManager.BATTERY_STATUS_CHARGING));
        assertEquals("100%, charging marker hidden, gauge battery10090", screenAfter(100, 100, BatteryManager.BATTERY_STATUS_NOT_CHARGING));
        assertEquals("110%, charging marker hidden, gauge battery90", screenAfter(110, 100, BatteryManager.BATTERY_STATUS_DISCHARGING));
    }

    // Job 3: the notification follows each broadcast, an unknown status keeping the charging state
    // before it, and opens the screen.
    @Test
    public void notificationShowsPercentAndOpensScreen() {
        NotificationManager manager = device.app.getSystemService(NotificationManager.class);
        assertEquals(NotificationManager.IMPORTANCE_LOW, manager.getNotificationChannel("oops.showbattery").getImportance());
        screenAfter(57, 100, BatteryManager.BATTERY_STATUS_CHARGING);
        assertEquals("Battery 57% Charging, icon notibattery57c, ongoing true, channel oops.showbattery", device.notificationShows());
        screenAfter(41, 100, BatteryManager.BATTERY_STATUS_UNKNOWN);
        assertEquals("Battery 41% Charging, icon notibattery41c, ongoing true, channel oops.showbattery", device.notificationShows());
        screenAfter(30, 100, BatteryManager.BATTERY_STATUS_DISCHARGING);
        assertEquals("Battery 30%, icon notibattery30, ongoing true, channel oops.showbattery", device.notificationShows());
        Intent opens = shadowOf(device.notification().contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), opens.getComponent().getClassName());
    }

    // Job 4: the usage summary opens only where an activity shows it.
    @Test
    public void batteryUsageOpensSummaryWhenResolved() {
        assertNull(tap(R.id.batteryuse));
        device.installSettings();
        assertEquals(Intent.ACTION_POWER_USAGE_SUMMARY, tap(R.id.batteryuse).getAction());
    }

    // Job 5: close stops the service and its notification; the screen stays.
    @Test
    public void closeStopsServiceAndNotification() {
        screenAfter(57, 100, BatteryManager.BATTERY_STATUS_CHARGING);
        tap(R.id.close);
        assertFalse(device.serviceRuns);
        assertNull(device.notification());
        assertFalse(registered(device.service.get().mBRBattery));
        assertFalse(screen.isFinishing());
    }

    // Job 6: the terms open in a viewer.
    @Test
    public void termsOpenTheTermsAddress() {
        Intent started = tap(R.id.termsbutton);
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        assertEquals("https://docs.example/terms", started.getDataString());
    }

    // Job 7: the banner is as wide as its container, or as the screen while the container has no width.
    @Test
    @Config(qualifiers = "w400dp-xhdpi")
    public void adBannerTakesContainerOrScreenWidth() {
        FrameLayout ads = screen.findViewById(R.id.ad_view_container);
        assertEquals(1, ads.getChildCount());
        assertTrue(ads.getChildAt(0) instanceof AdView);
        assertEquals(ads.getWidth(), ads.getChildAt(0).getWidth());
        ads.getLayoutParams().width = 0;
        ads.requestLayout();
        device.idle();
        screen.comeOnAdmob();
        device.idle();
        assertEquals(1, ads.getChildCount());
        assertEquals(800, ads.getChildAt(0).getWidth());
    }

    // Job 8: Back finishes the screen only; once destroyed it no longer listens.
    @Test
    public void backFinishesScreenAndLeavesService() {
        screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(screen.isFinishing());
        device.screen.pause().stop().destroy();
        device.idle();
        assertTrue(device.serviceRuns);
        assertTrue(device.notification() != null);
        assertFalse(registered(screen.mBRBattery));
    }
}
