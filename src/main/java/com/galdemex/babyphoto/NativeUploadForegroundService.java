/*
 * Runs a started foreground service whose only job is to keep a low-priority, ongoing notification
 * showing the number of files being uploaded while the upload work runs elsewhere. startForUpload
 * starts it with the file count, and stopUpload stops it. onCreate ensures the channel exists
 * before onStartCommand posts the notification and promotes the service, and onDestroy removes the
 * notification.
 */
package com.galdemex.babyphoto;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ServiceInfo;
import android.os.Build;
import android.os.IBinder;

import androidx.core.app.NotificationCompat;
import androidx.core.app.ServiceCompat;
import androidx.core.content.ContextCompat;

/**
 * 네이티브 업로드 중 진행 알림과 함께 포그라운드로 실행되는 서비스.
 *
 * 알림은 최소 정보만 표시하며 ongoing으로 설정된다.
 */
public final class NativeUploadForegroundService extends Service {

    static final String CHANNEL_ID = "babyphoto_native_upload";
    private static final int NOTIF_ID = 71001;

    static final String EXTRA_TOTAL = "upload_total";

    public static void startForUpload(Context context, int totalFiles) {
        Intent service = new Intent(context, NativeUploadForegroundService.class);
        // The count is clamped to at least 1, so the notification text never shows zero or a
        // negative number. On Android 8 and later, ContextCompat uses startForegroundService,
        // which obliges the service to call startForeground soon after it starts.
        service.putExtra(EXTRA_TOTAL, Math.max(1, totalFiles));
        ContextCompat.startForegroundService(context, service);
    }

    public static void stopUpload(Context context) {
        try {
            Intent service = new Intent(context, NativeUploadForegroundService.class);
            // Stopping the service triggers onDestroy, which removes the notification.
            context.stopService(service);
        } catch (Exception ignored) {
            // Stop failures are ignored.
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        createChannelIfNeeded();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent falls back to a count of 1. Each start command rebuilds the notification
        // under the same id, so a second startForUpload replaces the shown count rather than
        // adding another notification.
        int total = 1;
        if (intent != null) {
            total = intent.getIntExtra(EXTRA_TOTAL, 1);
        }
        Notification notification = buildNotification(total);
        try {
            // On Android Q and later the data-sync type is declared. Older versions use the
            // untyped call.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                ServiceCompat.startForeground(this, NOTIF_ID, notification,
                    ServiceInfo.FOREGROUND_SERVICE_TYPE_DATA_SYNC);
            } else {
                startForeground(NOTIF_ID, notification);
            }
        } catch (Exception ex) {
            // 타입 지정 승격이 실패하면 타입 없이 다시 시도한다.
            startForeground(NOTIF_ID, notification);
        }
        // 시스템이 서비스를 종료해도 다시 시작하지 않는다.
        return START_NOT_STICKY;
    }

    private Notification buildNotification(int total) {
        Intent launch = new Intent(this, MainActivity.class);
        // FLAG_IMMUTABLE is required for PendingIntents on Android 12 and later.
        // FLAG_UPDATE_CURRENT refreshes any existing intent with request code 0.
        int piFlags = PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT;
        PendingIntent pi = PendingIntent.getActivity(this, 0, launch, piFlags);

        return new NotificationCompat.Builder(this, CHANNEL_ID)
            .setContentTitle(getString(R.string.upload_fg_title))
            .setContentText(getString(R.string.upload_fg_text_fmt, total))
            .setSmallIcon(R.mipmap.ic_babyphoto)
            .setOngoing(true)
            .setOnlyAlertOnce(true)
            .setContentIntent(pi)
            .setPriority(NotificationCompat.PRIORITY_LOW)
            .setCategory(NotificationCompat.CATEGORY_PROGRESS)
            .build();
    }

    private void createChannelIfNeeded() {
        // Notification channels exist only from Android 8. Before that, NotificationCompat ignores
        // the channel id.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return;
        }
        NotificationChannel ch = new NotificationChannel(
            CHANNEL_ID,
            getString(R.string.upload_fg_channel_name),
            NotificationManager.IMPORTANCE_LOW);
        ch.setDescription(getString(R.string.upload_fg_channel_desc));
        ch.setShowBadge(false);
        NotificationManager nm = getSystemService(NotificationManager.class);
        if (nm != null) {
            nm.createNotificationChannel(ch);
        }
    }

    @Override
    public void onDestroy() {
        // REMOVE takes the ongoing notification down with the service, so no stale upload stays.
        stopForeground(STOP_FOREGROUND_REMOVE);
        super.onDestroy();
    }

    /**
     * Returning null means the service cannot be bound, so it is driven only by start and stop
     * calls.
     */
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
