/*
 * Android activity that shows this app's Flutter UI by extending FlutterActivity unchanged.
 */
package com.lorrorix.mario.skyeystudio.worddio

import io.flutter.embedding.android.FlutterActivity

/**
 * The body is empty, so all behavior is inherited from FlutterActivity.
 */
class MainActivity : FlutterActivity()
