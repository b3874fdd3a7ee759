package com.selvozo.topmobile.utlis;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.widget.Toast;

import com.selvozo.topmobile.R;

/**
 * Network checks before a download.
 */
public class MemoryGetUtils {
	/**
	 * 0 when no network is connected, 1 on Wi-Fi, 2, 3 or 4 on a 2G, 3G or 4G mobile network; a
	 * mobile network of another kind counts as 3G.
	 */
	public static int getNetworkState(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		if (info == null || !info.isConnected()) {
			return 0;
		}
		if (info.getType() == ConnectivityManager.TYPE_WIFI) {
			return 1;
		}
		switch (info.getSubtype()) {
		case TelephonyManager.NETWORK_TYPE_GPRS:
		case TelephonyManager.NETWORK_TYPE_EDGE:
		case TelephonyManager.NETWORK_TYPE_CDMA:
		case TelephonyManager.NETWORK_TYPE_1xRTT:
		case TelephonyManager.NETWORK_TYPE_IDEN:
			return 2;
		case TelephonyManager.NETWORK_TYPE_LTE:
			return 4;
		default:
			return 3;
		}
	}

	/** With state 0, tells the user that no network is connected and opens the Wi-Fi settings. */
	public static void switch_wifi(int state, Context context) {
		if (state == 0) {
			Toast.makeText(context, R.string.no_network, Toast.LENGTH_SHORT).show();
			Intent intent = new Intent(Settings.ACTION_WIFI_SETTINGS);
			if (!(context instanceof Activity)) {
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			}
			context.startActivity(intent);
		}
	}
}
