/*
 * Messages are only logged here and never reach a scene object, unlike Unity, which calls the
 * named method on that object.
 */
package com.unity3d.player;

import android.util.Log;

/**
 * Stand-in for the Unity engine's player (stubs/): the engine is not rebuilt. UnitySendMessage logs
 * each message on the tag "UnitySendMessage" as "object.method: text", so runs and tests can read
 * what reached the Unity side.
 */
public class UnityPlayer {
	public static final String TAG = "UnitySendMessage";

	public static void UnitySendMessage(String gameObject, String methodName, String message) {
		Log.i(TAG, gameObject + "." + methodName + ": " + message);
	}
}
