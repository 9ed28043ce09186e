/*
 * Schedules and cancels local notifications through AlarmManager. Each notification is a broadcast
 * PendingIntent to LocalpushReceiver, keyed by its code. Scheduling again with the same code
 * replaces the earlier alarm and its message, and cancelling with that code removes it. configure
 * must run before any static call, since each one uses app.
 */
package com.velrevan.zikirifree;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import java.util.Calendar;

public class Localpush {
    private static AppActivity app;
    private static Localpush instance = null;
    private static final String TAG = "Localpush_TAG";

    private static Context context;

    // 로컬푸쉬 인스턴스 생성
    public static Localpush getInstance(){
        if(instance == null){
            instance = new Localpush();
        }
        return instance;
    }

    // 로컬푸쉬 초기화 - 반드시 초기화해줘야함
    public void configure(Context context){
        this.context = context;
        this.app = (AppActivity)context;
    }


    // 로컬푸쉬 code=코드, txt=내용, delay=시간(초)
    public static void showLocalNotification(String txt, int delay, int code) {

        // 플랫폼 알람이 동작 하는 부분
        Log.d(TAG, "showLocalNotification");

        PendingIntent pendingIntent = getPendingIntent(txt,code);
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(System.currentTimeMillis());
        // delay is in seconds from now, so a delay of 3600 fires one hour later. RTC_WAKEUP wakes
        // the device at that wall-clock time.
        calendar.add(Calendar.SECOND, delay);
        ((AlarmManager)app.getSystemService(Context.ALARM_SERVICE)).set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), pendingIntent);
    }

    // 로컬 알림 중지
    public static void cancelLocalNotification(int code){
        Log.d(TAG, "cancelLocalNotification");

        // A null message is enough here, because cancellation matches the PendingIntent by its
        // code and intent, not by its extras.
        PendingIntent pendingIntent = getPendingIntent(null, code);
        ((AlarmManager)app.getSystemService(Context.ALARM_SERVICE)).cancel(pendingIntent);
    }

    // 모든 로컬알림 중지
    public static void cancelAllLocalNotification(int code){
        Log.d(TAG, "cancelAll LocalNotification");

        // 로컬푸쉬 개수
        int cnt =3;

        // Cancels the alarms for codes 0, 1 and 2 only. Alarms scheduled with any other code stay
        // set.
        for (int i = 0; i < cnt; i++ )
        {
            PendingIntent pendingIntent = getPendingIntent(null, i);
            ((AlarmManager)app.getSystemService(Context.ALARM_SERVICE)).cancel(pendingIntent);
        }
    }

    /**
     * PendingIntent를 생성하는 부분
     */
    private static PendingIntent getPendingIntent(String txt, int code) {
        Intent intent = new Intent(app.getApplicationContext(), LocalpushReceiver.class);
        intent.putExtra("notification_id", code);
        intent.putExtra("message", txt);
        // FLAG_UPDATE_CURRENT reuses an existing PendingIntent with the same code and replaces its
        // extras, so the most recent text is the one delivered.
        return PendingIntent.getBroadcast(app,
                code, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }
}
