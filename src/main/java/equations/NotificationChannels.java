/*
 * Creates the "Downloads" channel at low importance; prepare() must run first, or importance stays
 * 0, which is IMPORTANCE_NONE.
 */
package equations;

import android.app.NotificationChannel;
import android.app.NotificationManager;

public final class NotificationChannels {

    private static int importance;

    public static void prepare() {
        importance = NotificationManager.IMPORTANCE_LOW;
    }

    public static NotificationChannel createChannel(String name) {
        return new NotificationChannel("Downloads", name, importance);
    }

}
