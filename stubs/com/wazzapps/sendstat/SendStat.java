// Stand-in for the SendStat ad SDK (an ad service, not served by any registry here): each call
// is only logged.
package com.wazzapps.sendstat;

import android.content.Context;
import android.util.Log;

public class SendStat {

	private static final String TAG = "SendStat";

	public SendStat(Context context) {
	}

	public void requestData() {
		Log.i(TAG, "requestData");
	}

	public void showAD(int delayMs) {
		Log.i(TAG, "showAD " + delayMs);
	}
}
