/*
 * Points the base push receiver at this package's GCMIntentService by returning that class's fully
 * qualified name.
 */
package com.MelriTro.JoyMartSocial;

import android.content.Context;

public class GCMBroadcastReceiver extends com.google.android.gcm.GCMBroadcastReceiver
{
	@Override
	protected String getGCMIntentServiceClassName(Context context)
	{
		return "com.MelriTro.JoyMartSocial.GCMIntentService";
	}
}
