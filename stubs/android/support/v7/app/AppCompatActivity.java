/*
 * Stand-in for the support library's AppCompatActivity (an AAR, not on Maven's class path):
 * a plain platform Activity.
 */
package android.support.v7.app;

import android.app.Activity;

public class AppCompatActivity extends Activity {
}
