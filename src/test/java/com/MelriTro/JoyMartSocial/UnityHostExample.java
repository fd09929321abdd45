/*
 * A command-line harness that runs a list of plug-in calls inside Robolectric and prints each
 * call, its result, and the activities, services and notifications that follow. Unity messages
 * appear as log lines on standard output. step dispatches by name: TestPlugins. and phone.
 * prefixes go to a TestPlugins object or to the TelephonyManager shadow, androidId and install set
 * up device state, gcm sends a GCM broadcast, and any other name goes to the plug-in singleton.
 * call finds a public method by reflection. report drains the queues of started intents and runs
 * GCMIntentService by hand. JoyMartSocialTest reuses step, install and report.
 */
package com.MelriTro.JoyMartSocial;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.provider.Settings;
import com.unity3d.player.UnityPlayer;
import java.lang.reflect.Method;
import java.util.Arrays;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.util.ReflectionHelpers;

/** Plays Unity's part, the host, under Robolectric: mvn -q test -Dtest=UnityHostExample -Dcalls="CALL;CALL" */
@RunWith(RobolectricTestRunner.class)
public class UnityHostExample {
	@Test
	public void run() {
		// Sends every log line, including the UnitySendMessage output, to the console as it is
		// written.
		ShadowLog.stream = System.out;
		UnityPlayer.currentActivity = Robolectric.setupActivity(Activity.class);
		// Calls are separated by ';' and the words of each call by '|'. For example,
		// "install|com.x|42" becomes step("install", ["com.x", "42"]). When the property is
		// missing, the empty string splits into one empty call, and the exception it raises is
		// printed.
		for (String call : System.getProperty("calls", "").split(";")) {
			String[] words = call.split("\\|");
			try {
				step(words[0], Arrays.copyOfRange(words, 1, words.length));
			} catch (Exception e) {
				// For a failure inside the invoked method, the cause is printed in place of the
				// reflection wrapper. report still runs after a failed call.
				System.out.println(call + ": " + (e.getCause() != null ? e.getCause() : e));
			}
			report();
		}
	}

	static void step(String name, String[] args) throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		if (name.startsWith("TestPlugins.")) {
			// 12 and 6 are the lengths of the prefixes "TestPlugins." and "phone.".
			call(new TestPlugins(), name.substring(12), args);
		} else if (name.startsWith("phone.")) {
			call(shadowOf(app.getSystemService(android.telephony.TelephonyManager.class)), name.substring(6), args);
		} else if (name.equals("androidId")) {
			Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, args[0]);
		} else if (name.equals("install")) {
			install(args[0], Integer.parseInt(args[1]));
		} else if (name.equals("gcm")) {
			// The broadcast is categorised by the app's own package and starts as RECEIVE. It
			// switches to REGISTRATION once any key is registration_id, unregistered or error,
			// matching how the GCM base service picks its handler.
			Intent intent = new Intent("com.google.android.c2dm.intent.RECEIVE").addCategory(app.getPackageName());
			for (String arg : args) {
				// The limit of 2 keeps any further '=' in the value. An argument with no '='
				// leaves pair with one element, and pair[1] throws.
				String[] pair = arg.split("=", 2);
				intent.putExtra(pair[0], pair[1]);
				if (pair[0].matches("registration_id|unregistered|error")) {
					intent.setAction("com.google.android.c2dm.intent.REGISTRATION");
				}
			}
			app.sendBroadcast(intent);
			// Broadcasts are delivered on the main looper, so idling it lets the receivers run
			// before the caller calls report.
			shadowOf(Looper.getMainLooper()).idle();
		} else {
			call(JoyMartSocial.instance(), name, args);
		}
	}

	/** Installs pkg with versionCode and a launcher activity. */
	static void install(String pkg, int versionCode) {
		ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
		PackageInfo info = new PackageInfo();
		info.packageName = pkg;
		info.versionCode = versionCode;
		pm.installPackage(info);
		ComponentName launcher = new ComponentName(pkg, pkg + ".Main");
		// The MAIN/LAUNCHER filter is what lets the package manager resolve a launch intent for
		// pkg.
		pm.addActivityIfNotPresent(launcher);
		IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
		filter.addCategory(Intent.CATEGORY_LAUNCHER);
		pm.addIntentFilterForActivity(launcher, filter);
	}

	/** Calls target's method NAME with args, as C#'s AndroidJavaObject.Call does. */
	static void call(Object target, String name, String[] args) throws Exception {
		// The first public method whose name and argument count both match is used. The order of
		// getMethods is unspecified, so overloads with equal counts are ambiguous.
		for (Method method : target.getClass().getMethods()) {
			Class<?>[] types = method.getParameterTypes();
			if (method.getName().equals(name) && types.length == args.length) {
				Object[] values = args.clone();
				for (int i = 0; i < args.length; i++) {
					values[i] = types[i] == int.class ? Integer.valueOf(args[i]) : types[i] == boolean.class ? Boolean.valueOf(args[i]) : args[i];
				}
				Object result = method.invoke(target, values);
				// Prints, for example, "IsAppInstalled(com.x) -> true". A void method gets no
				// arrow.
				System.out.println(name + "(" + String.join(", ", args) + ")" + (method.getReturnType() == void.class ? "" : " -> " + result));
				return;
			}
		}
		throw new NoSuchMethodException("no method " + name + " with " + args.length + " args");
	}

	/** Prints the intents started, and runs the GCMIntentService as Android would. */
	static void report() {
		Application app = RuntimeEnvironment.getApplication();
		// Draining the queue here means that a later getNextStartedActivity sees only activities
		// started after this report.
		for (Intent i; (i = shadowOf(app).getNextStartedActivity()) != null; ) {
			System.out.println("  activity started: " + i.getAction() + " " + i.getData() + " " + i.getComponent() + " " + i.getExtras());
		}
		for (Intent i; (i = shadowOf(app).getNextStartedService()) != null; ) {
			System.out.println("  service started: " + i.getAction() + " " + i.getComponent() + " " + i.getExtras());
			// Only intents addressed to GCMIntentService are run. Others, such as the REGISTER
			// request aimed at the services package, are only printed.
			if (i.getComponent() != null && i.getComponent().getClassName().equals(GCMIntentService.class.getName())) {
				GCMIntentService service = Robolectric.buildService(GCMIntentService.class, i).create().startCommand(0, 1).get();
				// IntentService hands each intent to a worker on its own looper. Idling that
				// looper, which is read from the private field mServiceLooper, runs onHandleIntent
				// before the notifications are listed.
				shadowOf((Looper) ReflectionHelpers.getField(service, "mServiceLooper")).idle();
				for (Notification n : shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications()) {
					System.out.println("  notification: " + shadowOf(n).getContentTitle() + " / " + shadowOf(n).getContentText());
				}
			}
		}
	}
}
