/*
 * Collects notification settings in public mutable fields and copies them into a platform builder
 * only inside build(), so every field must be set before build is called.
 */
package equations;

import android.app.Notification;
import android.content.Context;

public final class NotificationBuilder {

    private final Notification.Builder builder;

    /**
     * Serves only as a holder for the icon, which build() reads.
     */
    public final Notification notification = new Notification();

    public CharSequence contentTitle;

    public int priority;

    public String category;

    public boolean silent;

    public NotificationBuilder(Context context, String channelId) {
        builder = new Notification.Builder(context, channelId);
    }

    public static CharSequence limitCharSequenceLength(CharSequence text) {
        // Text longer than 5120 characters is cut to its first 5120, so 6000 becomes 5120; shorter
        // text is returned unchanged.
        return text.length() > 5120 ? text.subSequence(0, 5120) : text;
    }

    public final Notification build() {
        return builder.setContentTitle(contentTitle).setSmallIcon(notification.icon)
                .setPriority(priority).setCategory(category).setSilent(silent).build();
    }

}
