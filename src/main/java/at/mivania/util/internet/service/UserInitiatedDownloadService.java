/*
 * Runs a user-started download as an Android job and shows its progress as a notification.
 * onStartJob reads the URL and target path from the job extras and posts a silent high-priority
 * notification. It then hands the work, with the notification id and the job parameters, to a
 * DownloadTask on a new thread. getNotificationManager lazily creates the manager and, on Android
 * 8.0 and later, its channel, under a lock.
 */
package at.mivania.util.internet.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.job.JobParameters;
import android.app.job.JobService;
import android.os.Build;
import android.util.Log;

import at.mivania.android.equations.R;

import equations.DownloadTask;
import equations.NotificationBuilder;
import equations.NotificationChannels;
import equations.JobForegroundHelper;

import java.io.File;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.locks.ReentrantLock;

public final class UserInitiatedDownloadService extends JobService {

    /**
     * Static, so notification ids keep counting up across every job and service instance in the
     * process.
     */
    public static final AtomicInteger ids = new AtomicInteger(51382276);

    private static final AtomicInteger numDownloading = new AtomicInteger(0);

    public NotificationManager notificationManager = null;

    public NotificationBuilder notificationBuilder = null;

    /**
     * A fair lock, so the manager and its channel are created only once even if several threads
     * call getNotificationManager at the same time.
     */
    public final ReentrantLock lock = new ReentrantLock(true);

    public UserInitiatedDownloadService() {
    }

    public final NotificationManager getNotificationManager() {

        lock.lock();
        try {
            if (notificationManager == null) {

                // Create the NotificationManager
                notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

                // Create the channel in case Android 8.0 or higher
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

                    // Create the NotificationChannel
                    NotificationChannels.prepare();
                    NotificationChannel channel = NotificationChannels.createChannel(getString(R.string.downloadChannelName));

                    notificationManager.createNotificationChannel(channel);
                }
            }

            return notificationManager;
        } finally {
            lock.unlock();
        }

    }

    @Override
    public final boolean onStartJob(JobParameters params) {
        try {

            final String url = params.getExtras().getString("downloadUrl");
            final String targetFile = params.getExtras().getString("downloadFile");
            // Keeps only the last path segment as the title: "/sdcard/Download/a.pdf" gives
            // "a.pdf". A missing "downloadFile" extra makes this throw, which ends in the catch
            // below.
            final String notificationTitle = new File(targetFile).getName();

            // Make sure the NotificationManager and its channel exist
            getNotificationManager();

            // Create a Notification via the NotificationBuilder
            NotificationBuilder builder = new NotificationBuilder(this, "Downloads");
            builder.contentTitle = NotificationBuilder.limitCharSequenceLength(getString(R.string.downloadX, notificationTitle));

            builder.notification.icon = R.drawable.ic_baseline_downloading_24;
            builder.priority = Notification.PRIORITY_HIGH;
            builder.category = "progress";

            builder.silent = true;
            // Each job overwrites this field, so it holds the builder of the most recently started
            // job.
            notificationBuilder = builder;

            // Returns the old value: the first job gets 51382276, the next 51382277.
            final int id = ids.getAndIncrement();

            final Notification notification = notificationBuilder.build();

            // Post a notification
            getNotificationManager().notify(id, notification);

            // From Android 14, the notification is also bound to the job through the helper.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
                JobForegroundHelper.setNotification(this, params, id, notification);
            }

            Thread thread = new Thread(new DownloadTask(this, targetFile, url, id, notificationTitle, params));
            thread.start();
            // True tells the system the job keeps running after this method returns, while the
            // thread works.
            return true;
        } catch (Throwable e) {
            Log.e("UserInitiatedDown...", "onStartJob", e);
        }

        // Reached only after an exception, and tells the system the job has already finished.
        return false;
    }

    @Override
    public final boolean onStopJob(JobParameters params) {
        // Do not reschedule the job.
        return false;
    }

}
