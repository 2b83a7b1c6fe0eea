/* Stand-in for the Umeng feedback SDK (not served): one message of the conversation. */
package com.umeng.fb.model;

public class Reply {
	public static final String STATUS_NOT_SENT = "not_sent";
	public static final String STATUS_SENT = "sent";

	public final String content;
	public String status;

	public Reply(String content, String status) {
		this.content = content;
		this.status = status;
	}
}
