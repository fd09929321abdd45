/*
 * These Robolectric tests drive the JoyMartSocial plug-in's public methods as the Unity host
 * would. They check the results through shadows: activities and services started, notifications
 * posted, device facts read back, and the last message the UnityPlayer stub logged under the tag
 * Unity. Each test begins with a new Activity as UnityPlayer.currentActivity and a plug-in fetched
 * after the singleton field is cleared. GCM traffic goes through UnityHostExample: gcm()
 * broadcasts an intent with step and then runs the started GCMIntentService with report, so the
 * plug-in's handlers have finished before the next assertion.
 */
package com.MelriTro.JoyMartSocial;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import com.facebook.android.R;
import com.unity3d.player.UnityPlayer;
import java.util.List;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowTelephonyManager;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class JoyMartSocialTest {
	/**
	 * JUnit builds a new test object for each test method, so these initialisers run again and
	 * phone shadows the TelephonyManager of that test's application.
	 */
	Application app = RuntimeEnvironment.getApplication();
	ShadowTelephonyManager phone = shadowOf(app.getSystemService(TelephonyManager.class));
	JoyMartSocial plugin;

	@Before
	public void start() {
		// Nulls the private static _instance so that the plug-in fetched below is not one created
		// under an earlier test's application.
		ReflectionHelpers.setStaticField(JoyMartSocial.class, "_instance", null);
		// The notification test later expects this activity's class as the target of the
		// notification's content intent.
		UnityPlayer.currentActivity = Robolectric.setupActivity(Activity.class);
		plugin = JoyMartSocial.instance();
	}

	/**
	 * Returns the message part of the newest Unity log line, for example
	 * "JoyMartSocialManager.ApplicationLaunched(true)", or null when nothing has been sent since
	 * the log was last reset.
	 */
	static String unity() {
		List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("Unity");
		return logs.isEmpty() ? null : logs.get(logs.size() - 1).msg;
	}

	/**
	 * Each argument is key=value. For example, gcm("registration_id=abc") sends a REGISTRATION
	 * broadcast carrying that extra, and report then runs the service that the broadcast started.
	 */
	static void gcm(String... extras) throws Exception {
		UnityHostExample.step("gcm", extras);
		UnityHostExample.report();
	}

	/**
	 * Pops the oldest started activity and checks its action and data. If no activity was started,
	 * the intent is null and getAction throws. The intent is returned so that callers can check
	 * extras.
	 */
	Intent nextActivity(String action, String data) {
		Intent intent = shadowOf(app).getNextStartedActivity();
		assertEquals(action, intent.getAction());
		assertEquals(data, intent.getDataString());
		return intent;
	}

	@Test
	public void instanceIsSharedAndInitialiseStores() {
		assertSame(plugin, JoyMartSocial.instance());
		plugin.Initialise("1234", "My Game");
		assertEquals("1234", JoyMartSocial.SenderID);
		assertEquals("My Game", JoyMartSocial.appTitle);
	}

	@Test
	public void callPhoneDials() {
		plugin.CallPhone("5551");
		nextActivity(Intent.ACTION_CALL, "tel:5551");
	}

	@Test
	public void sendSmsOpensComposer() {
		// The one-argument form gives the bare URI "sms:". The two-argument form appends the
		// number. Both carry the text in the sms_body extra.
		plugin.SendSMS("hi");
		assertEquals("hi", nextActivity(Intent.ACTION_VIEW, "sms:").getStringExtra("sms_body"));
		plugin.SendSMS("555", "yo");
		assertEquals("yo", nextActivity(Intent.ACTION_VIEW, "sms:555").getStringExtra("sms_body"));
	}

	@Test
	public void deviceIdentity() {
		Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "a1");
		phone.setDeviceId("3579");
		phone.setSimSerialNumber("89");
		// The device ID comes from Settings.Secure.ANDROID_ID, not from the telephony shadow.
		assertEquals("a1", plugin.GetDeviceID());
		assertEquals("3579", plugin.GetIMEI());
		assertEquals("89", plugin.GetSimSerial());
	}

	@Test
	public void networkAndSimFacts() {
		phone.setNetworkCountryIso("us");
		phone.setSimCountryIso("fr");
		phone.setDeviceSoftwareVersion("7");
		phone.setIsNetworkRoaming(true);
		assertEquals("us", plugin.GetNetworkCountryISO());
		assertEquals("fr", plugin.GetSimCountryISO());
		assertEquals("7", plugin.GetSoftwareVersion());
		assertTrue(plugin.IsRoaming());
		String[] names = {"NONE", "GSM", "CDMA", ""}; // PHONE_TYPE_NONE, GSM, CDMA, SIP
		// The loop uses the type number as the index into names, so type 3 must give an empty
		// string.
		for (int type = 0; type < 4; type++) {
			phone.setPhoneType(type);
			assertEquals(names[type], plugin.GetPhoneType());
		}
	}

	@Test
	public void isAppInstalled() {
		// The package is installed with version code 42 and a launcher activity named com.x.Main.
		UnityHostExample.install("com.x", 42);
		assertTrue(plugin.IsAppInstalled("com.x"));
		assertFalse(plugin.IsAppInstalled("com.y"));
	}

	@Test
	public void launchApplication() {
		UnityHostExample.install("com.x", 42);
		plugin.LaunchApplication("com.x");
		assertEquals("com.x.Main", shadowOf(app).getNextStartedActivity().getComponent().getClassName());
		assertEquals("JoyMartSocialManager.ApplicationLaunched(true)", unity());
		// com.bare is installed without any launcher activity, and com.y is not installed at all.
		// Both must report false and start nothing, which the check after the loop confirms.
		PackageInfo bare = new PackageInfo();
		bare.packageName = "com.bare";
		shadowOf(app.getPackageManager()).installPackage(bare);
		for (String pkg : new String[] {"com.bare", "com.y"}) {
			// Clearing the log makes each iteration's assertion prove that this particular call
			// sent its own message.
			ShadowLog.reset();
			plugin.LaunchApplication(pkg);
			assertEquals("JoyMartSocialManager.ApplicationLaunched(false)", unity());
		}
		assertNull(shadowOf(app).getNextStartedActivity());
	}

	@Test
	public void getCurAppVersion() {
		UnityHostExample.install("com.x", 42);
		// The version code comes back as a double, and the delta of 0 demands exactly 42.0. A
		// successful lookup sends no Unity message.
		assertEquals(42.0, plugin.GetCurAppVersion("com.x"), 0);
		assertNull(unity());
		assertEquals(0.0, plugin.GetCurAppVersion("com.y"), 0);
		assertEquals("JoyMartSocialManager.AppVersionFailed(false)", unity());
	}

	@Test
	public void registerSendsRequestOrReportsStoredId() throws Exception {
		// With no stored token, the plug-in must start a REGISTER service request carrying the
		// sender. Once gcm has stored "abc", a second call must send DeviceRegistered(abc) instead
		// and start no new request. This relies on report having drained the queue of started
		// services.
		plugin.GCM_Register("777");
		Intent request = shadowOf(app).getNextStartedService();
		assertEquals("com.google.android.c2dm.intent.REGISTER", request.getAction());
		assertEquals("777", request.getStringExtra("sender"));
		assertEquals("777", JoyMartSocial.SenderID);
		gcm("registration_id=abc");
		plugin.GCM_Register("888");
		assertEquals("JoyMartSocialManager.DeviceRegistered(abc)", unity());
		assertNull(shadowOf(app).getNextStartedService());
	}

	@Test
	public void registrationBroadcastStoresToken() throws Exception {
		// An error broadcast reaches the error handler, which must send no Unity message.
		gcm("error=SERVICE_NOT_AVAILABLE");
		assertNull(unity());
		gcm("registration_id=abc");
		assertEquals("JoyMartSocialManager.GCMDeviceRegistered(abc)", unity());
		assertEquals("abc", plugin.GCM_GetDeviceToken());
	}

	@Test
	public void unregisterClearsToken() throws Exception {
		gcm("registration_id=abc");
		plugin.GCM_UnRegister();
		assertEquals("com.google.android.c2dm.intent.UNREGISTER", shadowOf(app).getNextStartedService().getAction());
		gcm("unregistered=" + app.getPackageName());
		assertEquals("JoyMartSocialManager.GCMDeviceUnRegistered(abc)", unity());
		// Once the unregistered broadcast clears the stored id, the token getter returns this
		// fixed text rather than an empty string.
		assertEquals("Device token not existed", plugin.GCM_GetDeviceToken());
	}

	@Test
	public void pushMessageReplacesNotification() throws Exception {
		plugin.Initialise("1234", "My Game");
		// Two pushes must leave a single notification, so the second one replaces the first. Its
		// title comes from the app title passed to Initialise.
		gcm("message=Hello");
		gcm("message=Again");
		ShadowNotificationManager manager = shadowOf(app.getSystemService(NotificationManager.class));
		assertEquals(1, manager.size());
		Notification n = manager.getNotification(0);
		assertEquals("My Game", shadowOf(n).getContentTitle());
		assertEquals("Again", shadowOf(n).getContentText());
		assertEquals(R.drawable.app_icon, n.icon);
		assertTrue((n.flags & Notification.FLAG_AUTO_CANCEL) != 0);
		assertEquals(Activity.class.getName(), shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());
		// With no current activity, the app's own package is installed with a launcher activity
		// before the push, and the message must still replace notification 0.
		UnityPlayer.currentActivity = null;
		UnityHostExample.install(app.getPackageName(), 1);
		gcm("message=Closed");
		assertEquals("Closed", shadowOf(manager.getNotification(0)).getContentText());
	}

	@Test
	public void bridgeCheck() {
		// Checks the fixed values that TestPlugins returns from both static and instance methods.
		assertEquals("Static String", TestPlugins.ReturnString());
		assertEquals(9, TestPlugins.ReturnInt());
		assertEquals("Instance String", new TestPlugins().ReturnInstanceString());
		assertEquals(9999, new TestPlugins().ReturnInstanceInt());
	}
}
