/*
 * Shows the battery charge as a percentage, a ten-step level image and a charging marker, and
 * refreshes them each time the system broadcasts a battery change; an adaptive banner ad sits
 * below. onCreate keeps the screen on, starts MyService, registers the battery receiver, sizes the
 * percent text from the screen height, wires three buttons and then begins the ad setup. The
 * receiver writes the battery fields and updates the views that onCreate looked up. onDestroy
 * unregisters the receiver and releases the ad view, and onResume and onPause pass through to the
 * ad view once it exists.
 */
package oops.showbattery;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

public class MainActivity extends Activity {

    /**
     * Raw battery extras copied by onBatteryChanged; of these, only ratio, the level as a whole
     * percent, reaches the views.
     */
    private int plug;
    private int status;
    private int scale;
    private int level;
    private int ratio;
    /**
     * True only for the CHARGING and FULL statuses; it decides whether the charge marker is
     * visible.
     */
    private boolean isCharging;
    private TextView showpercent;
    private ImageView batteryindicator;
    private ImageView ischarge;
    /**
     * Ten image resources filled in onCreate and indexed by the step cs: index 0 is for below 10%,
     * then one index per ten percent, up to 9 for 90 to 100%.
     */
    private int chargebattery[];

    /**
     * Registered in onCreate for five battery and power actions and unregistered in onDestroy;
     * only ACTION_BATTERY_CHANGED leads to any work, and the other four branches are empty.
     */
    BroadcastReceiver mBRBattery = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                if(action.equals(Intent.ACTION_BATTERY_CHANGED))
                {
                    onBatteryChanged(intent);
                }
                if(action.equals(Intent.ACTION_BATTERY_LOW))
                {

                }
                if(action.equals(Intent.ACTION_BATTERY_OKAY))
                {

                }
                if(action.equals(Intent.ACTION_POWER_CONNECTED))
                {

                }
                if(action.equals(Intent.ACTION_POWER_DISCONNECTED))
                {

                }
        }
        // Reads the battery extras, turns them into a percent and a step, and updates the percent
        // text, the charge marker and the level image. It returns with no view change when
        // EXTRA_PRESENT is missing or false.
        public void onBatteryChanged(Intent intent) {

            // 배터리 존재 여부
            boolean isPresent = intent.getBooleanExtra(BatteryManager.EXTRA_PRESENT, false);
            if ( !isPresent ) {
                // 배터리가 없으면 여기서 끝낸다
                return;
            }

            // 배터리의 연결상태를 구한다
            plug = intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, 0);

            // 배터리의 충전 상태를 구한다
            status = intent.getIntExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_UNKNOWN);

            // The defaults of 100 for scale and 0 for level keep the division below defined when
            // the extras are absent, which gives 0%.
            scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
            level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
            // Integer division truncates: level 45 of scale 100 gives 45, and level 1 of scale 3
            // gives 33.
            ratio = level * 100 / scale;
            // Step index into chargebattery; it stays 0 for any ratio below 10.
            int cs = 0;
            // 충전중 Or 완료
            switch (status) {
                case BatteryManager.BATTERY_STATUS_CHARGING:
                    //충전 중
                    isCharging = true;
                    break;
                case BatteryManager.BATTERY_STATUS_FULL:
                    //fully charged
                    isCharging = true;
                    break;
                case BatteryManager.BATTERY_STATUS_NOT_CHARGING:
                    //not charging
                    isCharging = false;
                    break;
                case BatteryManager.BATTERY_STATUS_DISCHARGING:
                    //방전 중
                    isCharging = false;
                    break;
                // UNKNOWN has no break and falls into default, which sets the same value.
                case BatteryManager.BATTERY_STATUS_UNKNOWN:
                    //알 수 없음
                    isCharging = false;
                default:
                    isCharging = false;
                    break;
            }
            // Each test narrows to one ten-percent band: ratio 45 fails the tests below 20, 30 and
            // 40, passes the test below 50 and gives cs 4, and ratio 100 passes only the last test
            // and gives 9.
            if (ratio>=10) {
                    if  (ratio < 20) {
                        cs = 1;
                    }
                    else if  (ratio < 30) {
                        cs = 2;
                    }
                    else if  (ratio < 40) {
                        cs = 3;
                    }
                    else if  (ratio < 50) {
                        cs = 4;
                    }
                    else if  (ratio < 60) {
                        cs = 5;
                    }
                    else if  (ratio < 70) {
                        cs = 6;
                    }
                    else if  (ratio < 80) {
                        cs = 7;
                    }
                    else if  (ratio < 90){
                        cs = 8;
                    }
                    else if  (ratio < 101) {
                        cs = 9;
                    }
            }
            // A ratio of 45 shows as 45%.
            showpercent.setText(ratio+"%");
            if (isCharging)
            {
                ischarge.setVisibility(View.VISIBLE);
            }
            else {
                ischarge.setVisibility(View.INVISIBLE);
            }
            batteryindicator.setImageResource(chargebattery[cs]);

        }
    };

    /**
     * Initializes the Mobile Ads SDK with an empty completion callback, finds the ad container and
     * queues loadBanner on it, so the banner is built after the container is laid out and has a
     * width. It is called once, at the end of onCreate.
     */
    void comeOnAdmob() {
        // Initialize the Mobile Ads SDK.
        MobileAds.initialize(this, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus status) {
            }
        });

        adContainerView = findViewById(R.id.ad_view_container);

        // Since we're loading the banner based on the adContainerView size, we need to wait until this
        // view is laid out before we can get the width.
        adContainerView.post(
                new Runnable() {
                    @Override
                    public void run() {
                        loadBanner();
                    }
                });
    }

    /**
     * Creates a new AdView, replaces anything already in the container with it, then sets the size
     * and requests an ad. getAdSize reads the container width, so this must run after layout. The
     * AdView kept in adView is the one that the lifecycle methods later pause, resume and destroy.
     */
    private void loadBanner() {
        adView = new AdView(this);
        adView.setAdUnitId(AD_UNIT_ID);
        adContainerView.removeAllViews();
        adContainerView.addView(adView);

        // Determine the screen width (less decorations) to use for the ad width.
        AdSize adSize = getAdSize();

        // Set the adaptive ad size on the ad view.
        adView.setAdSize(adSize);

        // Create an ad request to load the ad.
        AdRequest adRequest = new AdRequest.Builder().build();

        // Start loading the ad in the background.
        adView.loadAd(adRequest);
    }

    /**
     * The adaptive banner size takes a width in density-independent units: 1080 px at density
     * 2.625 gives 411 dp after the int cast truncates 411.43.
     */
    private AdSize getAdSize() {
        // Determine the screen width (less decorations) to use for the ad width.
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float density = outMetrics.density;
        // If the ad hasn't been laid out, default to the full screen width.
        float adWidth = adContainerView.getWidth();
        // A width of zero means layout has not happened yet, so the display width in pixels is
        // used instead.
        if (adWidth == 0) {
            adWidth = outMetrics.widthPixels;
        }

        // Get adaptive ad size and return for setting on the ad view.
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, (int) (adWidth / density));
    }

    /**
     * The receiver is registered before the views are looked up. This works because onReceive is
     * dispatched on the main thread and cannot run until onCreate returns, by which time the view
     * fields are set.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Keeps the display on while this window is visible.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        chargebattery = new int[]{R.drawable.battery90, R.drawable.battery1910, R.drawable.battery2920, R.drawable.battery3930,
                R.drawable.battery4940, R.drawable.battery5950, R.drawable.battery6960, R.drawable.battery7970,
                R.drawable.battery8980, R.drawable.battery10090};

        // From Android O on, the service must be started with startForegroundService, which
        // obliges it to call startForeground promptly; MyService.onCreate does so.
        Intent intent = new Intent(MainActivity.this, MyService.class);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            startForegroundService(intent);
        } else {
            startService(intent);
        }

        IntentFilter iFilter = new IntentFilter();
        iFilter.addAction(Intent.ACTION_BATTERY_CHANGED); // 배터리 정보 얻기. 매우 중요
        iFilter.addAction(Intent.ACTION_BATTERY_LOW);
        iFilter.addAction(Intent.ACTION_BATTERY_OKAY);
                iFilter.addAction(Intent.ACTION_POWER_CONNECTED);
                iFilter.addAction(Intent.ACTION_POWER_DISCONNECTED);

        // ACTION_BATTERY_CHANGED is sticky, so registering delivers the current state at once and
        // the views fill without waiting for a change.
        registerReceiver(mBRBattery, iFilter);

        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        // Each step truncates to an int: heightPixels 2340 gives 2047, then a width of 584, a
        // pcheight of 486, and a text size of 388 px.
        double width = (int) (((int) (metrics.heightPixels * 0.875)) * 0.2857142857142857);
        double pcheight = (int) (width * 0.8333333333333334);
        batteryindicator = findViewById(R.id.batteryindicator);
        showpercent = findViewById(R.id.showpercent);
        // COMPLEX_UNIT_PX makes the size raw pixels rather than scaled units.
        showpercent.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)(pcheight*0.8));
        ischarge = findViewById(R.id.charge);
        Button batteryusebutton = findViewById(R.id.batteryuse);
        batteryusebutton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(Intent.ACTION_POWER_USAGE_SUMMARY);
                // Opens the battery usage screen only when some activity resolves the intent;
                // otherwise the tap does nothing.
                if (getPackageManager().resolveActivity(intent, 0) != null) {
                    startActivity(intent);
                }
            }
        });
        Button closebutton = findViewById(R.id.close);
        closebutton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Stops MyService, which removes its notification and receiver; the activity stays
                // open and its own receiver keeps updating.
                Intent intent = new Intent(MainActivity.this, MyService.class);
                stopService(intent);
            }
        });
        Button termsbutton = findViewById(R.id.termsbutton);
        termsbutton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent in = new Intent(Intent.ACTION_VIEW, Uri.parse("https://docs.example/terms"));
                startActivity(in);
            }
        });

        comeOnAdmob();

    }
    @Override
    public void onStop() {
        super.onStop();
    }
    @Override
    public void onStart() {
        super.onStart();
    }
    @Override
    public void onRestart() {
        super.onRestart();
    }
    @Override
    public void onDestroy() {
        // adView is set only once the posted loadBanner has run, so it can still be null if the
        // activity ends before layout.
        if (adView != null) {
            adView.destroy();
        }
        // Pairs with the registerReceiver call in onCreate.
        unregisterReceiver(mBRBattery);
        super.onDestroy();
    }
    @Override
    public void onResume() {
        super.onResume();
        if (adView != null) {
            adView.resume();}

    }
    @Override
    public void onPause() {
        if (adView != null) {
            adView.pause();
        }
        super.onPause();
    }
    @Override
    public void onSaveInstanceState(Bundle outstate) {
        super.onSaveInstanceState(outstate);
    }
    @Override
    public boolean onKeyDown(int keycode, KeyEvent event) {
        // Back calls finish and then still passes the key on to the default handling.
        if(keycode == KeyEvent.KEYCODE_BACK) {
            finish();
        }
        return super.onKeyDown(keycode, event);
    }

    /**
     * Set in comeOnAdmob and loadBanner; adView stays null until the posted loadBanner runs.
     */
    private FrameLayout adContainerView;
    private AdView adView;
    /**
     * The ad unit given to each AdView that loadBanner creates.
     */
    private static final String AD_UNIT_ID = "ca-app-pub-0000000000000000/0000000000";
}
