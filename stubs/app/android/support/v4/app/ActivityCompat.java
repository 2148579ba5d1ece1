// Stand-in for the Android support library's ActivityCompat: the framework's runtime permission request.
package android.support.v4.app;

import android.app.Activity;
import android.support.v4.content.ContextCompat;

public class ActivityCompat extends ContextCompat {
    public static void requestPermissions(Activity activity, String[] permissions, int requestCode) {
        // No pre-API-23 fallback here.
        activity.requestPermissions(permissions, requestCode);
    }
}
