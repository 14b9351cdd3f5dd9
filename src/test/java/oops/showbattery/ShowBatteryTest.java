package oops.showbattery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.BatteryManager;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
public class ShowBatteryTest {

    private static int gauge(MainActivity screen) {
        ImageView indicator = screen.findViewById(R.id.batteryindicator);
        return shadowOf(indicator.getDrawable()).getCreatedFromResId();
    }

    // Job 1: the battery screen, on a screen 1920 px high.
    @Test
    @Config(qualifiers = "h1920dp")
    public void screenShowsPercentMarkerAndGauge() {
        Device device = new Device();
        device.send(Device.battery(57, 100, BatteryManager.BATTERY_STATUS_CHARGING));
        MainActivity screen = device.screen.get();
        TextView percent = screen.findViewById(R.id.showpercent);
        assertEquals("57%", percent.getText().toString());
        assertEquals(320f, percent.getTextSize(), 0f);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.charge).getVisibility());
        assertEquals(R.drawable.battery5950, gauge(screen));
        int flags = screen.getWindow().getAttributes().flags;
        assertTrue((flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
    }
}
