/*
 * Runs UserInitiatedDownloadService under Robolectric, starting jobs with hand-built JobParameters
 * whose extras carry the source URL and target path, then checks the resulting notifications and
 * files. Downloads finish off the test thread, so the checks poll until the expected state
 * appears.
 */
package at.mivania.util.internet.service;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.job.JobParameters;
import android.os.PersistableBundle;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UserInitiatedDownloadServiceTest {

    private final UserInitiatedDownloadService service = Robolectric.setupService(UserInitiatedDownloadService.class);

    private final String dir = service.getCacheDir() + "/";

    /**
     * Read before any job starts; the tests expect the first job to notify under this id and the
     * second under id + 1.
     */
    private final int id = UserInitiatedDownloadService.ids.get();

    @Test
    public void downloadsTwoFilesAtOnce() throws Exception {
        Files.writeString(Path.of(dir + "x"), "body");
        // A file: URL of a local file lets the download run without a network.
        assertTrue(service.onStartJob(params("file:" + dir + "x", dir + "a")));
        service.onStartJob(params("file:" + dir + "x", dir + "b"));
        await(() -> title(id).equals("a downloaded") && title(id + 1).equals("b downloaded"));
        assertEquals("body", Files.readString(Path.of(dir + "b")));
        assertNotNull(service.getNotificationManager().getNotificationChannel("Downloads"));
    }

    @Test
    public void unreachableDownloadFails() throws Exception {
        // Nothing is expected to listen on loopback port 1, so the connection fails and the
        // failure title is posted.
        service.onStartJob(params("http://127.0.0.1:1", dir + "m"));
        await(shadowOf(service)::getIsJobFinished);
        assertEquals("Download of m failed", title(id));
    }

    @Test
    public void jobWithoutFileStartsNothing() {
        // An empty URL with a null file must be refused and must post no notification.
        assertFalse(service.onStartJob(params("", null)));
        assertEquals(0, shadowOf(service.getNotificationManager()).size());
    }

    @Test
    public void stoppedJobIsNotRescheduled() {
        assertFalse(service.onStopJob(params("", "")));
    }

    private JobParameters params(String url, String file) {
        var extras = new PersistableBundle();
        extras.putString("downloadUrl", url);
        extras.putString("downloadFile", file);
        // Only the extras matter to these tests; the other arguments are nulls and defaults.
        return new JobParameters(null, null, 1, extras, null, null, 0, false, false, true, null, null, null);
    }

    private String title(int id) {
        return shadowOf(service.getNotificationManager()).getNotification(id).extras.getString(Notification.EXTRA_TITLE);
    }

    private static void await(BooleanSupplier done) throws Exception {
        // Polls up to 100 times at 100 ms, about ten seconds, then asserts once more so a timeout
        // fails the test.
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            Thread.sleep(100);
        }
        assertTrue(done.getAsBoolean());
    }

}
