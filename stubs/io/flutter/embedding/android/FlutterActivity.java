/*
 * Stand-in for the Flutter engine's activity (not rebuilt here): a plain Activity, so that the
 * Kotlin MainActivity compiles and starts as an empty screen.
 */
package io.flutter.embedding.android;

import android.app.Activity;

public class FlutterActivity extends Activity {
}
