/*
 * Stand-in for Baidu's auto-update SDK (not served): there is no update server, so the check
 * finds no update and reports itself complete.
 */
package com.baidu.autoupdatesdk;

import android.content.Context;

public class BDAutoUpdateSDK {
	public static void uiUpdateAction(Context context, UICheckUpdateCallback callback) {
		callback.onCheckComplete();
	}
}
