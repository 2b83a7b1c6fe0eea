/*
 * Robolectric test of MainTabActivity: its radio buttons and an Enter key switch the tab host
 * among three tabs, each backed by an activity intent, and two back presses close it.
 */
package com.gartadex.query.dian;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.KeyEvent;
import android.widget.TabHost;

import com.gartadex.query.dian.activity.MainActivity;
import com.gartadex.query.dian.activity.MainTabActivity;
import com.gartadex.query.dian.activity.PieActivity;
import com.gartadex.query.dian.activity.SettingActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class TabsTest extends AppTestBase {

	@Test
	public void radioButtonsSwitchTheThreeTabsAndBackTwiceExits() {
		MainTabActivity tabs = Robolectric.buildActivity(MainTabActivity.class).setup().get();
		TabHost host = tabs.getTabHost();
		assertEquals("电", host.getCurrentTabTag());
		Class<?>[] screens = {MainActivity.class, PieActivity.class, SettingActivity.class};
		int[] buttons = {R.id.main_tab_home, R.id.main_tab_nearby, R.id.main_tab_settings};
		// The loop walks from the last tab to the first because the host opens on tab 0, so each
		// click really changes the tab.
		for (int i = 2; i >= 0; i--) {
			tabs.findViewById(buttons[i]).performClick();
			assertEquals(tabs.mTextviewArray[i], host.getCurrentTabTag());
			// The tab host's shadow gives the current TabSpec, and that spec's shadow gives the
			// intent naming the tab's activity.
			assertEquals(screens[i].getName(), shadowOf(shadowOf(host).getCurrentTabSpec())
					.getContentAsIntent().getComponent().getClassName());
		}
		android.view.View nearby = tabs.findViewById(R.id.main_tab_nearby);
		// Focusable in touch mode lets requestFocus succeed, so the Enter key reaches the button
		// and clicks it; the loop left tab 0 showing, so landing on "派" proves the key worked.
		nearby.setFocusableInTouchMode(true);
		nearby.requestFocus();
		tabs.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
		tabs.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
		assertEquals("派", host.getCurrentTabTag());

		// The first back only shows the again-to-exit toast; the second, sent at once, finishes
		// the activity.
		tabs.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(tabs.getString(R.string.str_again_exit), ShadowToast.getTextOfLatestToast());
		assertFalse(tabs.isFinishing());
		tabs.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(tabs.isFinishing());
	}
}
