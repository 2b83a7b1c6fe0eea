package com.gartadex.query.dian;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.gartadex.query.dian.activity.MainTabActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import stub.CampusServer;

/**
 * The app's start (README), not a test: launches MainTabActivity under Robolectric against the
 * stand-in servers of stubs/server and prints what the screen shows. Robolectric never creates a
 * tab's activity, so this does that part of the host: it builds the selected tab's activity from
 * the intent that the tab holds. -Dtab=电|派|设置 picks the tab, -Dseconds the time to load.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

	@Test
	public void start() throws Exception {
		CampusServer server = CampusServer.startAsProxy();
		try {
			MainTabActivity tabs = Robolectric.buildActivity(MainTabActivity.class).setup().get();
			int tab = Arrays.asList(tabs.mTextviewArray).indexOf(System.getProperty("tab", "电"));
			((ViewGroup) tabs.findViewById(R.id.main_radiogroup)).getChildAt(tab).performClick();
			Intent intent = shadowOf(shadowOf(tabs.getTabHost()).getCurrentTabSpec()).getContentAsIntent();
			Activity screen = Robolectric.buildActivity(
					Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent)
					.setup().get();
			long end = System.currentTimeMillis() + 1000L * Integer.getInteger("seconds", 4);
			while (System.currentTimeMillis() < end) {
				shadowOf(Looper.getMainLooper()).idle();
				Thread.sleep(20);
			}
			System.out.println("== " + screen.getTitle() + " ==");
			print(screen.getWindow().getDecorView());
			print(tabs.findViewById(R.id.main_radiogroup));
			if (ShadowToast.getTextOfLatestToast() != null) {
				System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
			}
		} finally {
			server.stop();
		}
	}

	/** The texts of the visible views: an empty field's hint in brackets, a radio button's check as [x]. */
	static void print(View view) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView) {
			TextView text = (TextView) view;
			String check = view instanceof CompoundButton
					? (((CompoundButton) view).isChecked() ? "[x] " : "[ ] ") : "";
			if (text.length() > 0) {
				System.out.println(check + text.getText());
			} else if (text.getHint() != null) {
				System.out.println("(" + text.getHint() + ")");
			}
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
