package com.prime31;

import android.app.Activity;

/**
 * Stand-in for the Unity player activity (stubs/): a plain Activity, as the engine is not rebuilt.
 */
public class UnityPlayerNativeActivity extends Activity {
}
