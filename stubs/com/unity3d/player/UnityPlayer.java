// Plain stand-in for the Unity engine, the host that loads this plug-in: only the members the plug-in
// calls. UnitySendMessage logs GAMEOBJECT.METHOD(MESSAGE) under the tag Unity.
package com.unity3d.player;

import android.app.Activity;
import android.util.Log;

public class UnityPlayer {
	public static Activity currentActivity;

	public static void UnitySendMessage(String gameObject, String methodName, String message) {
		Log.i("Unity", gameObject + "." + methodName + "(" + message + ")");
	}
}
