// Stand-in for the Android support library's NotificationCompat.Builder, under the obfuscated setter names
// UpdataService calls, over the framework's Notification.Builder.
package android.support.v4.app;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;

public class NotificationCompat {
    public static class Builder {
        private final Notification.Builder builder;

        public Builder(Context context) {
            builder = new Notification.Builder(context);
        }

        public Builder setSmallIcon(int icon) {
            builder.setSmallIcon(icon);
            return this;
        }

        /** Content title. */
        public Builder a(CharSequence title) {
            builder.setContentTitle(title);
            return this;
        }

        /** Content text. */
        public Builder b(CharSequence text) {
            builder.setContentText(text);
            return this;
        }

        /** Ticker text. */
        public Builder c(CharSequence ticker) {
            builder.setTicker(ticker);
            return this;
        }

        /** Priority. */
        public Builder b(int priority) {
            builder.setPriority(priority);
            return this;
        }

        /** Auto cancel: the notification goes when tapped. */
        public Builder a(boolean autoCancel) {
            builder.setAutoCancel(autoCancel);
            return this;
        }

        /** Content intent. */
        public Builder a(PendingIntent intent) {
            builder.setContentIntent(intent);
            return this;
        }

        public Builder setProgress(int max, int progress, boolean indeterminate) {
            builder.setProgress(max, progress, indeterminate);
            return this;
        }

        /** Builds the notification. */
        public Notification a() {
            return builder.build();
        }
    }
}
