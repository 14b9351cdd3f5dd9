/*
 * Keeps an ongoing notification whose title and small icon follow the battery percent and charging
 * state, and runs as a foreground service that asks to be restarted if killed. onCreate fills two
 * 101-entry icon tables indexed by percent, registers a battery receiver, creates a silent
 * low-importance channel on Android O and later, and calls startForeground with a blank
 * notification from the shared builder. Each ACTION_BATTERY_CHANGED broadcast updates the battery
 * fields, sets up that same builder again and posts it under NOTIFICATION_ID, which replaces the
 * earlier notification. onDestroy leaves the foreground state, unregisters the receiver and
 * cancels the notification.
 */
package oops.showbattery;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;
import android.os.Build;
import android.os.IBinder;

import androidx.core.app.NotificationCompat;

public class MyService extends Service {

    NotificationManager notifManager;
    /**
     * One builder is reused for every post; each update overwrites its title, icon, time and
     * content intent.
     */
    NotificationCompat.Builder builder;
    String channelName;
    String channelId;
    /**
     * The same ID serves startForeground and every later notify call, so each update replaces the
     * foreground notification rather than adding another.
     */
    private static final int NOTIFICATION_ID = 1;
    /**
     * Icons for 0 to 100 percent while charging, indexed directly by ratio; nochargebattery holds
     * the same range for the not-charging state.
     */
    private int[] chargebattery;
    private int[] nochargebattery;
    private int plug;
    private int status;
    private int scale;
    private int level;
    private int ratio;
    private PendingIntent content;
    /**
     * Opens MainActivity when the notification is tapped; it is built once in onCreate.
     */
    Intent mainActivityIntent;
    /**
     * Starts false and is written only for four named statuses, so UNKNOWN or any unlisted status
     * keeps the value from the previous broadcast.
     */
    private boolean isCharging;
    @Override
    public void onCreate(){

        chargebattery = new int[]{R.drawable.notibattery0c, R.drawable.notibattery1c, R.drawable.notibattery2c, R.drawable.notibattery3c,
                R.drawable.notibattery4c, R.drawable.notibattery5c, R.drawable.notibattery6c, R.drawable.notibattery7c, R.drawable.notibattery8c, R.drawable.notibattery9c, R.drawable.notibattery10c,
                R.drawable.notibattery11c, R.drawable.notibattery12c, R.drawable.notibattery13c, R.drawable.notibattery14c, R.drawable.notibattery15c, R.drawable.notibattery16c,
                R.drawable.notibattery17c, R.drawable.notibattery18c, R.drawable.notibattery19c, R.drawable.notibattery20c, R.drawable.notibattery21c, R.drawable.notibattery22c,
                R.drawable.notibattery23c, R.drawable.notibattery24c, R.drawable.notibattery25c, R.drawable.notibattery26c, R.drawable.notibattery27c, R.drawable.notibattery28c,
                R.drawable.notibattery29c, R.drawable.notibattery30c, R.drawable.notibattery31c, R.drawable.notibattery32c, R.drawable.notibattery33c, R.drawable.notibattery34c,
                R.drawable.notibattery35c, R.drawable.notibattery36c, R.drawable.notibattery37c, R.drawable.notibattery38c, R.drawable.notibattery39c, R.drawable.notibattery40c,
                R.drawable.notibattery41c, R.drawable.notibattery42c, R.drawable.notibattery43c, R.drawable.notibattery44c, R.drawable.notibattery45c, R.drawable.notibattery46c,
                R.drawable.notibattery47c, R.drawable.notibattery48c, R.drawable.notibattery49c, R.drawable.notibattery50c, R.drawable.notibattery51c, R.drawable.notibattery52c,
                R.drawable.notibattery53c, R.drawable.notibattery54c, R.drawable.notibattery55c, R.drawable.notibattery56c, R.drawable.notibattery57c, R.drawable.notibattery58c,
                R.drawable.notibattery59c, R.drawable.notibattery60c, R.drawable.notibattery61c, R.drawable.notibattery62c, R.drawable.notibattery63c, R.drawable.notibattery64c,
                R.drawable.notibattery65c, R.drawable.notibattery66c, R.drawable.notibattery67c, R.drawable.notibattery68c, R.drawable.notibattery69c, R.drawable.notibattery70c,
                R.drawable.notibattery71c, R.drawable.notibattery72c, R.drawable.notibattery73c, R.drawable.notibattery74c, R.drawable.notibattery75c, R.drawable.notibattery76c,
                R.drawable.notibattery77c, R.drawable.notibattery78c, R.drawable.notibattery79c, R.drawable.notibattery80c, R.drawable.notibattery81c, R.drawable.notibattery82c,
                R.drawable.notibattery83c, R.drawable.notibattery84c, R.drawable.notibattery85c, R.drawable.notibattery86c, R.drawable.notibattery87c, R.drawable.notibattery88c,
                R.drawable.notibattery89c, R.drawable.notibattery90c, R.drawable.notibattery91c, R.drawable.notibattery92c, R.drawable.notibattery93c, R.drawable.notibattery94c,
                R.drawable.notibattery95c, R.drawable.notibattery96c, R.drawable.notibattery97c, R.drawable.notibattery98c, R.drawable.notibattery99c, R.drawable.notibattery100c};

        nochargebattery = new int[]{R.drawable.notibattery0, R.drawable.notibattery1, R.drawable.notibattery2, R.drawable.notibattery3,
                R.drawable.notibattery4, R.drawable.notibattery5, R.drawable.notibattery6, R.drawable.notibattery7, R.drawable.notibattery8, R.drawable.notibattery9, R.drawable.notibattery10,
                R.drawable.notibattery11, R.drawable.notibattery12, R.drawable.notibattery13, R.drawable.notibattery14, R.drawable.notibattery15, R.drawable.notibattery16,
                R.drawable.notibattery17, R.drawable.notibattery18, R.drawable.notibattery19, R.drawable.notibattery20, R.drawable.notibattery21, R.drawable.notibattery22,
                R.drawable.notibattery23, R.drawable.notibattery24, R.drawable.notibattery25, R.drawable.notibattery26, R.drawable.notibattery27, R.drawable.notibattery28,
                R.drawable.notibattery29, R.drawable.notibattery30, R.drawable.notibattery31, R.drawable.notibattery32, R.drawable.notibattery33, R.drawable.notibattery34,
                R.drawable.notibattery35, R.drawable.notibattery36, R.drawable.notibattery37, R.drawable.notibattery38, R.drawable.notibattery39, R.drawable.notibattery40,
                R.drawable.notibattery41, R.drawable.notibattery42, R.drawable.notibattery43, R.drawable.notibattery44, R.drawable.notibattery45, R.drawable.notibattery46,
                R.drawable.notibattery47, R.drawable.notibattery48, R.drawable.notibattery49, R.drawable.notibattery50, R.drawable.notibattery51, R.drawable.notibattery52,
                R.drawable.notibattery53, R.drawable.notibattery54, R.drawable.notibattery55, R.drawable.notibattery56, R.drawable.notibattery57, R.drawable.notibattery58,
                R.drawable.notibattery59, R.drawable.notibattery60, R.drawable.notibattery61, R.drawable.notibattery62, R.drawable.notibattery63, R.drawable.notibattery64,
                R.drawable.notibattery65, R.drawable.notibattery66, R.drawable.notibattery67, R.drawable.notibattery68, R.drawable.notibattery69, R.drawable.notibattery70,
                R.drawable.notibattery71, R.drawable.notibattery72, R.drawable.notibattery73, R.drawable.notibattery74, R.drawable.notibattery75, R.drawable.notibattery76,
                R.drawable.notibattery77, R.drawable.notibattery78, R.drawable.notibattery79, R.drawable.notibattery80, R.drawable.notibattery81, R.drawable.notibattery82,
                R.drawable.notibattery83, R.drawable.notibattery84, R.drawable.notibattery85, R.drawable.notibattery86, R.drawable.notibattery87, R.drawable.notibattery88,
                R.drawable.notibattery89, R.drawable.notibattery90, R.drawable.notibattery91, R.drawable.notibattery92, R.drawable.notibattery93, R.drawable.notibattery94,
                R.drawable.notibattery95, R.drawable.notibattery96, R.drawable.notibattery97, R.drawable.notibattery98, R.drawable.notibattery99, R.drawable.notibattery100};


        IntentFilter iFilter = new IntentFilter();
        iFilter.addAction(Intent.ACTION_BATTERY_CHANGED); // 배터리 정보 얻기. 매우 중요
        iFilter.addAction(Intent.ACTION_BATTERY_LOW);
        iFilter.addAction(Intent.ACTION_BATTERY_OKAY);
        iFilter.addAction(Intent.ACTION_POWER_CONNECTED);
        iFilter.addAction(Intent.ACTION_POWER_DISCONNECTED);

        // The sticky battery broadcast arrives right after registering, on the main thread once
        // onCreate returns, so notifManager and builder, set below, are ready for it.
        registerReceiver(mBRBattery, iFilter);


        mainActivityIntent = new Intent(this, MainActivity.class);
        // NEW_TASK is needed to start an activity from a service context; CLEAR_TOP with
        // SINGLE_TOP reuses a MainActivity already on top instead of stacking another.
        mainActivityIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);

        notifManager = (NotificationManager)getSystemService(NOTIFICATION_SERVICE);

        channelName = "showbattery";        // 채널명
        channelId = "oops.showbattery";    // 채널 ID. 전체 애플리케이션에서 유일

        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            // 오레오 이상에서는 반드시 채널을 설정해야만 Notification이 나타난다
            NotificationChannel channel = new NotificationChannel(channelId, channelName, NotificationManager.IMPORTANCE_LOW);
            // Together with IMPORTANCE_LOW, this keeps the notification silent each time it is
            // posted again with a new percent.
            channel.setSound(null, null);
            notifManager.createNotificationChannel(channel);
        }

        builder = new NotificationCompat.Builder(getApplicationContext(), channelId);

        // Runs inside onCreate, which meets the startForeground duty that startForegroundService
        // sets; the notification stays blank until onBatteryChanged fills the builder.
        startForeground(NOTIFICATION_ID,builder.build());

    }
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        super.onStartCommand(intent, flags, startId);
        // START_STICKY asks the system to recreate the service after it is killed, which runs
        // onCreate again and registers the receiver anew.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {

        super.onDestroy();

        // true also removes the notification that was posted under NOTIFICATION_ID.
        stopForeground(true);
        unregisterReceiver(mBRBattery);
        // Only the posted notification is removed; the channel stays.
        cancelNotification();

    }
    /**
     * Listens for the same five actions as the receiver in MainActivity; only
     * ACTION_BATTERY_CHANGED does any work.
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
        // Returns with no change to the notification when EXTRA_PRESENT is false or missing.
        // Otherwise ratio picks the icon directly: at 57% while charging it uses chargebattery[57]
        // and a title made of the battery string, 57% and the charging string.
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

            scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
            level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
            // Truncated percent; level 57 of scale 100 gives 57, which indexes the 101-entry
            // tables.
            ratio = level * 100 / scale;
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
                // This case, like any status not listed, assigns nothing.
                case BatteryManager.BATTERY_STATUS_UNKNOWN:
                    //알 수 없음
            }

            // The current time in milliseconds, cast to int, gives a changing request code, so
            // each update makes its own PendingIntent rather than matching an earlier one.
            int uniqueInt = (int) System.currentTimeMillis();
            PendingIntent pendingIntent = PendingIntent.getActivity(getApplicationContext(), uniqueInt, mainActivityIntent, 0);

            // The two branches differ only in the title suffix and in which icon table is used.
            if (isCharging){
                builder.setContentTitle(getResources().getString(R.string.battery) + " " + ratio + "% " + getResources().getString(R.string.charging))
                        .setContentText("")
                        .setWhen(System.currentTimeMillis())
                        .setAutoCancel(false)
                        .setSmallIcon(chargebattery[ratio])
                        .setOngoing(true)
                        .setDefaults(0) // 알림 수신시 진동/소리 등 알림 방식 disable
                        .setSound(null) // 알림 수신시 소리 disable
                        .setChannelId(channelId)
                        .setContentIntent(pendingIntent);
            } else {
                builder.setContentTitle(getResources().getString(R.string.battery) + " " + ratio + "%")
                        .setContentText("")
                        .setWhen(System.currentTimeMillis())
                        .setAutoCancel(false)
                        .setSmallIcon(nochargebattery[ratio])
                        .setOngoing(true)
                        .setDefaults(0) // 알림 수신시 진동/소리 등 알림 방식 disable
                        .setSound(null) // 알림 수신시 소리 disable
                        .setChannelId(channelId)
                        .setContentIntent(pendingIntent);
            }
            // Posting under NOTIFICATION_ID updates the foreground notification in place.
            notifManager.notify(NOTIFICATION_ID, builder.build());

        }

    };

    /**
     * Removes the notification posted under NOTIFICATION_ID; it is the last step of onDestroy.
     */
    void cancelNotification()
    {
        notifManager.cancel(NOTIFICATION_ID);
    }
    /**
     * Returns null, so clients cannot bind; the service runs only through start calls.
     */
    @Override
    public IBinder onBind(Intent intent) { return null; }


}
