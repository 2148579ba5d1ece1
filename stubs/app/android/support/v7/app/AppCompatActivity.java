// Stand-in for the Android support library's AppCompatActivity: a FragmentActivity, nothing more.
package android.support.v7.app;

import android.support.v4.app.FragmentActivity;

public class AppCompatActivity extends FragmentActivity {
}
