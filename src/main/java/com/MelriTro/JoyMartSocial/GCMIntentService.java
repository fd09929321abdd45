/*
 * Handles push callbacks. A received message's "message" extra is logged and shown as a status-bar
 * notification that reopens the game. Registration and unregistration forward the id to the Unity
 * object JoyMartSocialManager through UnitySendMessage. The sender id is read from
 * JoyMartSocial.SenderID when the service is constructed, so a later change to that field affects
 * only service instances built afterwards.
 */
package com.MelriTro.JoyMartSocial;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.facebook.android.R;
import com.google.android.gcm.GCMBaseIntentService;
import com.unity3d.player.UnityPlayer;

public class GCMIntentService extends GCMBaseIntentService
{	
	public GCMIntentService()
	{
		// The base service uses this sender id; it is the static value at the moment of
		// construction.
		super(JoyMartSocial.SenderID);
	}
	
	private static void generateNotification(Context context, String message)
	{
		// The icon comes from the R class of the imported package, so that package's resources
		// must contain app_icon.
		int icon = R.drawable.app_icon;
		long when = System.currentTimeMillis();
		NotificationManager notificationManager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification notification = new Notification(icon, message, when);
		String title = JoyMartSocial.appTitle;
		// Reopens the activity Unity is running, or the launch activity when the game is closed.
		Intent notificationIntent = UnityPlayer.currentActivity == null
				? context.getPackageManager().getLaunchIntentForPackage(context.getPackageName())
				: new Intent(context, UnityPlayer.currentActivity.getClass());
		// CLEAR_TOP combined with SINGLE_TOP brings back an existing instance of the target
		// activity instead of stacking a new copy on top.
		notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
				| Intent.FLAG_ACTIVITY_SINGLE_TOP);
		PendingIntent intent = PendingIntent.getActivity(context, 0,
				notificationIntent, 0);
		notification.setLatestEventInfo(context, title, message, intent);
		// Auto-cancel removes the notification as soon as the user taps it.
		notification.flags |= Notification.FLAG_AUTO_CANCEL;
		// The fixed id 0 makes every new message replace the previous notification rather than
		// adding another one.
		notificationManager.notify(0, notification);
	}

	@Override
	protected void onError(Context context, final String errorId)
	{
		Log.w("JoyMartSocial", "RECIEVED A EERROR MESSAGE : " + errorId);
	}

	@Override
	protected void onMessage(Context context, Intent intent)
	{
		Log.w("JoyMartSocial", "RECIEVED A MESSAGE : " + intent.getStringExtra("message"));
		generateNotification(context, intent.getStringExtra("message"));
	}

	@Override
	protected void onRegistered(Context context, final String regId)
	{
		Log.w("JoyMartSocial", "RECIEVED A NEW DEVICE REGISTRATION");
		// Called once a registration request started by JoyMartSocial.GCM_Register succeeds; the
		// Unity side receives the new id as the message argument.
		UnityPlayer.UnitySendMessage("JoyMartSocialManager", "GCMDeviceRegistered", regId);
	}

	@Override
	protected void onUnregistered(Context context, final String regId)
	{
		Log.w("JoyMartSocial", "Device unregistered ");
		UnityPlayer.UnitySendMessage("JoyMartSocialManager", "GCMDeviceUnRegistered", regId);
	}
}
