/*
 * Feedback screen over the feedback library's default conversation. onCreate binds a list adapter
 * and the send button, then syncs. Each send adds the text as a user reply, clears the field and
 * syncs again. Every sync result rebuilds the list from the conversation's whole reply list, so
 * the user's own replies show beside the developer's.
 */
package com.gartadex.query.dian.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import com.gartadex.query.dian.BaseActivity;
import com.gartadex.query.dian.R;
import com.umeng.fb.FeedbackAgent;
import com.umeng.fb.SyncListener;
import com.umeng.fb.model.Conversation;
import com.umeng.fb.model.Reply;

import java.util.List;

/** The feedback conversation: its replies, and a field to send one more. */
public class CustomActivity extends BaseActivity implements View.OnClickListener {
	private Conversation conversation;
	private ArrayAdapter<String> adapter;
	private EditText replyContent;

	@Override
	protected int provideContentViewId() {
		return R.layout.activity_custom;
	}

	@Override
	public boolean canBack() {
		return true;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle("意见反馈");
		conversation = new FeedbackAgent(this).getDefaultConversation();
		adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1);
		((ListView) findViewById(R.id.replyList)).setAdapter(adapter);
		replyContent = (EditText) findViewById(R.id.replyContent);
		findViewById(R.id.sendBtn).setOnClickListener(this);
		sync();
	}

	@Override
	public void onClick(View v) {
		String content = replyContent.getText().toString();
		// Empty text only toasts; nothing is added or synced.
		if (TextUtils.isEmpty(content)) {
			Toast.makeText(this, "内容不能为空", Toast.LENGTH_SHORT).show();
			return;
		}
		conversation.addUserReply(content);
		replyContent.setText("");
		sync();
	}

	private void sync() {
		conversation.sync(new SyncListener() {
			@Override
			public void onReceiveDevReply(List<Reply> replyList) {
				// The list is cleared first and refilled from the conversation, not from
				// replyList. This way repeated syncs add no duplicate rows and sent replies stay
				// listed; after two sends the list holds two rows.
				adapter.clear();
				for (Reply reply : conversation.getReplyList()) {
					adapter.add(reply.content);
				}
			}

			@Override
			public void onSendUserReply(List<Reply> replyList) {
			}
		});
	}
}
