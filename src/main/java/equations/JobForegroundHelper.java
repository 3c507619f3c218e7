/*
 * Attaches a notification to a running job; with the DETACH end policy the notification stays
 * shown after the job ends.
 */
package equations;

import android.app.Notification;
import android.app.job.JobParameters;
import android.app.job.JobService;

public final class JobForegroundHelper {

    public static void setNotification(JobService service, JobParameters params, int id, Notification notification) {
        service.setNotification(params, id, notification, JobService.JOB_END_NOTIFICATION_POLICY_DETACH);
    }

}
