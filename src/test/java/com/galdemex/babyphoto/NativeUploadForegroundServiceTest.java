/*
 * Drives NativeUploadForegroundService through start, foreground promotion and stop under
 * Robolectric. startForUpload only queues an intent, which the test captures and passes to a built
 * service. The assertions pin the notification id, channel, ongoing flag, count text, icon, tap
 * target and channel importance, and they check that a total below one is raised to one.
 */
package com.galdemex.babyphoto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowService;

@RunWith(RobolectricTestRunner.class)
public final class NativeUploadForegroundServiceTest {

    private final Application app = RuntimeEnvironment.getApplication();

    private static String text(Notification notification) {
        return String.valueOf(notification.extras.getCharSequence(Notification.EXTRA_TEXT));
    }

    @Test
    public void uploadRunsInForegroundWithOngoingNotificationUntilStopped() {
        NativeUploadForegroundService.startForUpload(app, 3);
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(3, started.getIntExtra(NativeUploadForegroundService.EXTRA_TOTAL, 0));

        ServiceController<NativeUploadForegroundService> controller =
            Robolectric.buildService(NativeUploadForegroundService.class, started).create().startCommand(0, 1);
        ShadowService service = shadowOf(controller.get());
        Notification notification = service.getLastForegroundNotification();
        assertEquals(71001, service.getLastForegroundNotificationId());
        assertEquals(NativeUploadForegroundService.CHANNEL_ID, notification.getChannelId());
        assertTrue((notification.flags & Notification.FLAG_ONGOING_EVENT) != 0);
        assertTrue(text(notification).contains("3"));
        assertEquals(R.mipmap.ic_babyphoto, notification.getSmallIcon().getResId());
        // Tapping the notification must open MainActivity, checked through the PendingIntent's
        // saved intent.
        assertEquals(MainActivity.class.getName(),
            shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
        assertEquals(NotificationManager.IMPORTANCE_LOW, app.getSystemService(NotificationManager.class)
            .getNotificationChannel(NativeUploadForegroundService.CHANNEL_ID).getImportance());

        // The shadow only records the stop request, so onDestroy is driven by hand through the
        // controller before the foreground state is checked.
        NativeUploadForegroundService.stopUpload(app);
        assertEquals(NativeUploadForegroundService.class.getName(),
            shadowOf(app).getNextStoppedService().getComponent().getClassName());
        controller.destroy();
        assertTrue(service.isForegroundStopped());
        assertTrue(service.getNotificationShouldRemoved());
    }

    @Test
    public void totalShowsAtLeastOne() {
        // getIntExtra below defaults to 0, not 1, so the assertion proves that the raised total
        // was written into the intent.
        NativeUploadForegroundService.startForUpload(app, 0);
        assertEquals(1, shadowOf(app).getNextStartedService()
            .getIntExtra(NativeUploadForegroundService.EXTRA_TOTAL, 0));

        NativeUploadForegroundService service =
            Robolectric.buildService(NativeUploadForegroundService.class, null).create().startCommand(0, 1).get();
        assertTrue(text(shadowOf(service).getLastForegroundNotification()).startsWith("1"));
    }
}
