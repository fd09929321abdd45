/*
 * Gives Unity scripts device, telephony, messaging, package and push-registration helpers through
 * one shared object returned by instance(). Every call goes through UnityPlayer.currentActivity,
 * and the constructor also reads it to fetch the TelephonyManager, so a Unity activity must exist
 * before first use. Results reach Unity either as return values or as UnitySendMessage callbacks
 * to the JoyMartSocialManager object. Initialise stores the sender id and notification title in
 * static fields that GCMIntentService reads. GCM_Register then uses GCMRegistrar either to report
 * a stored registration id or to request a new one.
 */
package com.MelriTro.JoyMartSocial;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.google.android.gcm.GCMRegistrar;
import com.unity3d.player.UnityPlayer;

public class JoyMartSocial {

	/**
	 * Read by the GCMIntentService constructor; overwritten by Initialise and by GCM_Register when
	 * a new registration is requested.
	 */
	public static String SenderID = "app_id";
	
	/**
	 * Used as the title of notifications built by GCMIntentService.
	 */
	public static String appTitle = "app_title";

	private static JoyMartSocial _instance;

	private TelephonyManager telephonyManager;
	
	/**
	 * Singleton Implementation used to return a shared instance of JoyMartSocial
	 * 
	 * @return returns a shared instance of JoyMartSocial
	 */
	public static JoyMartSocial instance(){
		// Created on the first call and returned unchanged on every later call.
		if(_instance == null){
			_instance = new JoyMartSocial();
		}

		return _instance;
	}

	public JoyMartSocial(){
		Log.w("JoyMart Store", "JM Store plugin constructor running.  Creating Handler.  Current thread: " + Thread.currentThread().getName());
		// The telephony service is looked up once here and reused by all the telephony getters
		// below.
		telephonyManager = (TelephonyManager)UnityPlayer.currentActivity.getSystemService(Context.TELEPHONY_SERVICE);
	}
	
	public void Initialise(String senderID, String appTitle)
	{
		Log.w("JoyMartSocial", "Initialising Sender ID : " + senderID);
		JoyMartSocial.SenderID = senderID;
		JoyMartSocial.appTitle = appTitle;
	}
	
	public void CallPhone(String phNo)
	{
		try
		{
			// ACTION_CALL starts the call directly rather than opening the dialer. Any exception
			// from starting the activity is only logged, so the caller gets no failure signal.
			Intent callIntent = new Intent(Intent.ACTION_CALL);
			callIntent.setData(Uri.parse("tel:" + phNo));
			UnityPlayer.currentActivity.startActivity(callIntent);
		}
		catch (Exception ex)
		{
			Log.w("JoyMart Store", "Calling a Phone Number Failed : " + ex.toString());
		}
	}

	public void SendSMS(String message)
	{
		try
		{
			Intent sendIntent = new Intent(Intent.ACTION_VIEW);
			// The bare "sms:" URI opens the messaging app with no recipient, and the sms_body
			// extra prefills the text.
			sendIntent.setData(Uri.parse("sms:"));
			sendIntent.putExtra("sms_body", message);
			UnityPlayer.currentActivity.startActivity(sendIntent);
		}
		catch (Exception ex)
		{
			Log.w("JoyMart Store", "Opening SMS Box Failed : " + ex.toString());
		}

	}

	public void SendSMS(String PhNo, String message)
	{
		try
		{
			Intent sendIntent = new Intent(Intent.ACTION_VIEW);
			// For example, PhNo "123" gives the URI sms:123, which addresses that number.
			sendIntent.setData(Uri.parse("sms:" + PhNo));
			sendIntent.putExtra("sms_body", message);
			UnityPlayer.currentActivity.startActivity(sendIntent);
		}
		catch (Exception ex)
		{
			Log.w("JoyMart Store", "Opening SMS Box Failed : " + ex.toString());
		}

	}
	
	public String GetDeviceID()
	{
		// Returns the ANDROID_ID secure setting rather than a telephony identifier.
		return Settings.Secure.getString(UnityPlayer.currentActivity.getContentResolver(), Settings.Secure.ANDROID_ID);
	}

	public String GetIMEI()
	{
		return telephonyManager.getDeviceId();
	}

	public String GetSimSerial()
	{
		return telephonyManager.getSimSerialNumber();
	}

	public String GetNetworkCountryISO()
	{
		return telephonyManager.getNetworkCountryIso();
	}

	public String GetSimCountryISO()
	{
		return telephonyManager.getSimCountryIso();
	}

	public String GetSoftwareVersion()
	{
		return telephonyManager.getDeviceSoftwareVersion();
	}

	public boolean IsRoaming()
	{
		return telephonyManager.isNetworkRoaming();
	}

	public String GetPhoneType()
	{
		String strPhoneType = "";
		// Any phone type other than NONE, GSM or CDMA leaves the empty string as the result.
		int phoneType = telephonyManager.getPhoneType();
		switch (phoneType)
		{
		case TelephonyManager.PHONE_TYPE_NONE:
			strPhoneType = "NONE";
			break;

		case TelephonyManager.PHONE_TYPE_GSM:
			strPhoneType = "GSM";
			break;

		case TelephonyManager.PHONE_TYPE_CDMA:
			strPhoneType = "CDMA";
			break;
		}
		return strPhoneType;
	}

	public boolean IsAppInstalled(String packageName)
	{
		boolean appInstalled = false;
		if (packageName != "")
		{
			PackageManager pm = UnityPlayer.currentActivity.getPackageManager();

			try
			{
				// An unknown package throws NameNotFoundException, which maps to false; reaching
				// the next line means the package exists.
				pm.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
				appInstalled = true;
			}
			catch (PackageManager.NameNotFoundException e)
			{
				appInstalled = false;
			}

		}

		return appInstalled;
	}

	public void LaunchApplication(String bundleName)
	{
		PackageManager pm = UnityPlayer.currentActivity.getPackageManager();
		try
		{
			Intent launchIntent = pm.getLaunchIntentForPackage(bundleName);
			// A null launch intent, for an unknown package or one without a launcher activity,
			// goes through the same catch as a missing package, so Unity receives "false".
			if(launchIntent == null)
			{
				throw new PackageManager.NameNotFoundException();
			}
			launchIntent.addCategory(Intent.CATEGORY_LAUNCHER);
			UnityPlayer.currentActivity.startActivity(launchIntent);
			// Unity receives "true" only after startActivity has returned without throwing.
			UnityPlayer.UnitySendMessage("JoyMartSocialManager", "ApplicationLaunched", "true");
		} catch (PackageManager.NameNotFoundException e)
		{
			UnityPlayer.UnitySendMessage("JoyMartSocialManager", "ApplicationLaunched", "false");
		}
	}

	public double GetCurAppVersion(String bundleID)
	{
		// Stays 0 when the package is not found; in that case Unity also receives an
		// AppVersionFailed callback.
		double version = 0;
		PackageManager pm = UnityPlayer.currentActivity.getPackageManager();

		try
		{
			PackageInfo packageInfo = pm.getPackageInfo(bundleID, PackageManager.GET_ACTIVITIES);
			// The integer versionCode is widened to double; for example, versionCode 12 is
			// returned as 12.0.
			version = packageInfo.versionCode;
		}
		catch (PackageManager.NameNotFoundException e)
		{
			UnityPlayer.UnitySendMessage("JoyMartSocialManager", "AppVersionFailed", "false");
		}

		return version;
	}

	public void GCM_Register(String senderID)
	{
		try
		{
			// Check failures are only logged, so registration still goes ahead on an unsupported
			// device or with an incomplete manifest.
			GCMRegistrar.checkDevice(UnityPlayer.currentActivity);
		} catch (Exception ex)
		{
			Log.w("JoyMartSocial", "Failed Checking the Device" + ex.getMessage());
		}
		
		try
		{
			GCMRegistrar.checkManifest(UnityPlayer.currentActivity);
		} catch (Exception ex)
		{
			Log.w("JoyMartSocial", "Failed Checking the manifest" + ex.getMessage());
		}
		
		final String regId = GCMRegistrar.getRegistrationId(UnityPlayer.currentActivity);
		
		// An empty id means nothing is stored. A new registration is then requested
		// asynchronously, and its result arrives in GCMIntentService.onRegistered as
		// GCMDeviceRegistered. A stored id is reported at once as DeviceRegistered instead.
		if (regId.equals("")) {
			// Updated first so that an intent service constructed afterwards uses the same sender
			// id as this request.
			SenderID = senderID;
			Log.w("JoyMartSocial", "Trying to create a new registration for sender : " + senderID);
			GCMRegistrar.register(UnityPlayer.currentActivity, senderID);
		}
		else
		{
			Log.w("JoyMartSocial", "Successfully registered the device for GCM");
			UnityPlayer.UnitySendMessage("JoyMartSocialManager", "DeviceRegistered", regId);
		}
	}

	public void GCM_UnRegister()
	{
		try
		{
			GCMRegistrar.checkDevice(UnityPlayer.currentActivity);
		} catch (Exception ex)
		{
			Log.w("JoyMartSocial", "Failed Checking the Device" + ex.getMessage());
		}
		
		// Unregistering finishes asynchronously, so the success log below is written before
		// GCMIntentService.onUnregistered confirms it.
		GCMRegistrar.unregister(UnityPlayer.currentActivity);
		Log.w("JoyMartSocial", "Successfully Unregistered the device from GCM");
	}
	
	public String GCM_GetDeviceToken()
	{
		String regId = GCMRegistrar.getRegistrationId(UnityPlayer.currentActivity);
		// An empty id is replaced by a fixed message, so callers always receive a non-empty
		// string.
		if(regId.equals(""))
		{
			regId = "Device token not existed";
		}
		return regId;
	}	
}
