/*
 * Stand-in for the Umeng feedback SDK (not served). The conversation is kept in the device's
 * preferences; with no feedback server, sync reports the unsent user replies as sent and has no
 * developer replies to report.
 */
package com.umeng.fb.model;

import android.content.Context;
import android.content.SharedPreferences;

import com.umeng.fb.SyncListener;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class Conversation {
	private static final String KEY = "default";
	private final SharedPreferences store;
	private final List<Reply> replies = new ArrayList<Reply>();

	public Conversation(Context context) {
		store = context.getSharedPreferences("umeng_fb_conversation", Context.MODE_PRIVATE);
		try {
			JSONArray saved = new JSONArray(store.getString(KEY, "[]"));
			for (int i = 0; i < saved.length(); i++) {
				JSONObject o = saved.getJSONObject(i);
				replies.add(new Reply(o.getString("content"), o.getString("status")));
			}
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}

	public List<Reply> getReplyList() {
		return replies;
	}

	public void addUserReply(String content) {
		replies.add(new Reply(content, Reply.STATUS_NOT_SENT));
		save();
	}

	public void sync(SyncListener listener) {
		List<Reply> sent = new ArrayList<Reply>();
		for (Reply reply : replies) {
			if (Reply.STATUS_NOT_SENT.equals(reply.status)) {
				reply.status = Reply.STATUS_SENT;
				sent.add(reply);
			}
		}
		save();
		listener.onSendUserReply(sent);
		listener.onReceiveDevReply(new ArrayList<Reply>());
	}

	private void save() {
		JSONArray array = new JSONArray();
		try {
			for (Reply reply : replies) {
				array.put(new JSONObject().put("content", reply.content).put("status", reply.status));
			}
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
		store.edit().putString(KEY, array.toString()).apply();
	}
}
