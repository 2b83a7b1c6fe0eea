/* Stand-in for Baidu's auto-update SDK (not served): told when an update check is complete. */
package com.baidu.autoupdatesdk;

public interface UICheckUpdateCallback {
	void onCheckComplete();
}
