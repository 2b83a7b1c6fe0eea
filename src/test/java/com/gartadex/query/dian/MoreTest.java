/*
 * Tests of the settings tab, the feedback screen and the about screen, each built directly with
 * Robolectric against the local server from AppTestBase.
 */
package com.gartadex.query.dian;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.gartadex.query.dian.activity.AboutWeixun;
import com.gartadex.query.dian.activity.CustomActivity;
import com.gartadex.query.dian.activity.SettingActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** The 设置 tab, feedback and about. */
public class MoreTest extends AppTestBase {

	@Test
	public void settingRowsOpenFeedbackAndAbout() {
		SettingActivity a = Robolectric.buildActivity(SettingActivity.class).setup().get();
		assertEquals("More", a.getTitle());
		// Each row's click starts its screen, and the test reads the started intent instead of
		// running it.
		a.xmLay1.performClick();
		assertEquals(CustomActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		a.xmLay2.performClick();
		assertEquals(AboutWeixun.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void feedbackSendsAndListsTheUsersReplies() {
		CustomActivity a = Robolectric.buildActivity(CustomActivity.class).setup().get();
		ListAdapter replies = ((ListView) a.findViewById(R.id.replyList)).getAdapter();
		EditText field = a.findViewById(R.id.replyContent);
		// An empty send only toasts and leaves the list empty.
		a.findViewById(R.id.sendBtn).performClick();
		assertEquals("内容不能为空", ShadowToast.getTextOfLatestToast());
		assertEquals(0, replies.getCount());
		field.setText("查询很好用");
		a.findViewById(R.id.sendBtn).performClick();
		field.setText("希望加上水费");
		a.findViewById(R.id.sendBtn).performClick();
		// Two sends give two rows in send order and clear the field after each.
		assertEquals(2, replies.getCount());
		assertEquals("希望加上水费", replies.getItem(1));
		assertEquals("", field.getText().toString());

		// A new screen shows the first reply at the top, so the conversation outlives the activity
		// that wrote it.
		CustomActivity again = Robolectric.buildActivity(CustomActivity.class).setup().get();
		assertEquals("查询很好用", ((ListView) again.findViewById(R.id.replyList)).getAdapter().getItem(0));
	}

	@Test
	public void aboutShowsItsLayoutAndTheUpArrowFinishes() {
		AboutWeixun a = Robolectric.buildActivity(AboutWeixun.class).setup().get();
		assertEquals("关于", a.getTitle());
		// AboutWeixun's canBack is true, so the home item reaches finish in BaseActivity.
		shadowOf(a).clickMenuItem(android.R.id.home);
		assertTrue(a.isFinishing());
	}
}
