/*
 * Copies the bytes at a URL into a local file on whichever thread runs this task, then posts a
 * notification on the "Downloads" channel saying whether the copy worked. Last, it tells the job
 * service the job is done without asking for a retry.
 */
package equations;

import android.app.job.JobParameters;
import android.util.Log;

import at.mivania.android.equations.R;
import at.mivania.util.internet.service.UserInitiatedDownloadService;

import java.io.FileOutputStream;
import java.net.URL;

public final class DownloadTask implements Runnable {

    private final UserInitiatedDownloadService service;
    private final String targetFile, url, notificationTitle;
    private final int id;
    private final JobParameters params;

    public DownloadTask(UserInitiatedDownloadService service, String targetFile, String url, int id, String notificationTitle, JobParameters params) {
        this.service = service;
        this.targetFile = targetFile;
        this.url = url;
        this.id = id;
        this.notificationTitle = notificationTitle;
        this.params = params;
    }

    @Override
    public final void run() {
        // Starts as success and switches only if opening, copying or closing either stream throws,
        // so a failed close also reports failure.
        int result = R.string.downloaded;
        try (var in = new URL(url).openStream(); var out = new FileOutputStream(targetFile)) {
            in.transferTo(out);
        } catch (Exception e) {
            Log.e("DownloadTask", "run", e);
            result = R.string.downloadFailed;
        }

        NotificationBuilder builder = new NotificationBuilder(service, "Downloads");
        builder.contentTitle = service.getString(result, notificationTitle);
        builder.notification.icon = R.drawable.ic_baseline_downloading_24;
        service.getNotificationManager().notify(id, builder.build());
        // Runs after the notification on both paths, so every job ends; false means the job is not
        // rescheduled.
        service.jobFinished(params, false);
    }

}
