/*
 * Robolectric tests drive PieActivity against the local CampusServer stub. Each test starts the
 * activity, logs in or relies on saved preferences, then waits until the thread list has loaded.
 * Results are read through the activity's fields, its list adapter, the application's preferences,
 * toasts, dialogs and the intents the activity starts. Thread titles and picture counts come from
 * the stub's BBS data, and pictures are 64 by 48 PNGs drawn by the stub.
 */
package com.gartadex.query.dian;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.gartadex.query.dian.activity.PieActivity;
import com.gartadex.query.dian.activity.PieDetailActivity;
import com.gartadex.query.dian.activity.ViewPageActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

/** The 派 tab against the BBS of stubs/server. */
public class PieTest extends AppTestBase {
	/**
	 * Base of the picture links expected in posts; the stub serves a picture only if some post
	 * links to its path and the request carries a valid session cookie.
	 */
	static final String FILES = "http://bbs.whnet.edu.cn/file/PieFriends/";

	/**
	 * setup() runs create, start and resume, so whatever the activity does on opening, such as
	 * logging in from saved preferences, has already begun.
	 */
	static PieActivity start() {
		return Robolectric.buildActivity(PieActivity.class).setup().get();
	}

	/**
	 * Returns right after the click; the server round trip may still be running, so callers wait
	 * before checking results.
	 */
	static PieActivity login(String id, String pw) throws InterruptedException {
		PieActivity a = start();
		a.login_userid.setText(id);
		a.login_password.setText(pw);
		a.loginBtn.performClick();
		return a;
	}

	static void waitForPage(PieActivity a, int threads) throws InterruptedException {
		// The last row's picture list is filled from that thread's own page, so a non-empty list
		// there means loading finished; the row at threads - 1 must therefore have pictures, and a
		// dialog must already have been shown or getLatestDialog gives null.
		waitFor(() -> a.kList.getAdapter().getCount() == threads && !ShadowDialog.getLatestDialog().isShowing()
				&& !a.listTie.get(threads - 1).imsUrl.isEmpty());
	}

	static SharedPreferences prefer() {
		return CMApplication.getInstance().userPrefer;
	}

	@Test
	public void loginListsTheThreadsWithTheirPicturesInTheGridTheirCountPicks() throws Exception {
		PieActivity a = login("pielover", "pie2015");
		waitForPage(a, 20);
		// A successful login hides the login panel.
		assertEquals(View.GONE, a.subLogin.getVisibility());
		assertEquals("pielover", prefer().getString("username", ""));
		assertEquals("pie2015", prefer().getString("password", ""));
		// The stub's keys run from 10000000 to 99999999, so any stored key is non-empty.
		assertFalse(prefer().getString("utmpkey", "").isEmpty());
		assertEquals("今天的晚霞", a.listTie.get(0).sTitle);
		assertEquals(Arrays.asList(FILES + "3_1.jpeg", FILES + "3_2.jpg", FILES + "3_3.png"),
				a.listTie.get(2).imsUrl);
		// URLs keep their order in the post; thread index 6 has six pictures.
		assertEquals(6, a.listTie.get(6).imsUrl.size());
		assertTrue(a.listTie.get(7).imsUrl.isEmpty());

		int[] grids = {R.id.gridView, R.id.gridView2, R.id.gridView3};
		// Pairs of row position and the grid expected visible, or -1 for none. For example, row 0
		// with one picture uses gridView, rows 2 and 6 with three and six pictures use gridView3,
		// and row 7 with no pictures hides all three because -1 never equals g.
		int[][] shown = {{0, 0}, {1, 1}, {2, 2}, {3, 1}, {4, 2}, {5, 2}, {6, 2}, {7, -1}};
		for (int[] row : shown) {
			// A null convertView makes the adapter build a fresh row.
			View view = a.kList.getAdapter().getView(row[0], null, a.kList);
			for (int g = 0; g < 3; g++) {
				assertEquals(g == row[1] ? View.VISIBLE : View.GONE, view.findViewById(grids[g]).getVisibility());
			}
		}
		View row = a.kList.getAdapter().getView(0, null, a.kList);
		android.widget.GridView grid = row.findViewById(R.id.gridView);
		ImageView picture = (ImageView) grid.getAdapter().getView(0, null, grid);
		// Only a bitmap 64 pixels wide counts, the width of every picture the stub draws, so the
		// wait ends once the picture has come back from the server.
		waitFor(() -> picture.getDrawable() instanceof BitmapDrawable
				&& ((BitmapDrawable) picture.getDrawable()).getBitmap().getWidth() == 64);
	}

	@Test
	public void loginBranches() throws Exception {
		PieActivity a = login("pielover", "");
		assertEquals("用户名或密码不能为空", ShadowToast.getTextOfLatestToast());
		// Empty input is rejected before any dialog or request; the request count of zero proves
		// nothing reached the server.
		assertNull(ShadowDialog.getLatestDialog());
		assertEquals(0, server.requests);

		a = login("pielover", "wrong");
		// On a wrong password the stub answers with an error element holding exactly this text.
		waitFor(() -> "用户名或密码错误".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertEquals(View.VISIBLE, a.subLogin.getVisibility());
	}

	@Test
	public void anEmptyBoardClosesTheDialog() throws Exception {
		// stop() also clears the proxy properties, so the server is restarted with a data file
		// holding one user and no threads.
		server.stop();
		java.io.File data = java.io.File.createTempFile("bbs", ".txt");
		data.deleteOnExit();
		java.nio.file.Files.writeString(data.toPath(), "user\tpielover\tpie2015\n");
		System.setProperty("bbs.data", data.toString());
		server = stub.CampusServer.startAsProxy();
		// The data file is read only inside startAsProxy, so clearing the property at once keeps
		// it from reaching later starts in this JVM.
		System.clearProperty("bbs.data");
		PieActivity a = login("pielover", "pie2015");
		// With zero threads, waitForPage would index row -1, so this waits only for the dialog to
		// close.
		waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
		assertEquals(View.GONE, a.subLogin.getVisibility());
		assertEquals(0, a.kList.getAdapter().getCount());
	}

	@Test
	public void aSavedLoginLogsInAndASavedSessionLoadsWithoutLogin() throws Exception {
		// A username and password with no utmpkey make start() log in by itself.
		prefer().edit().putString("username", "guest").putString("password", "123456").commit();
		waitForPage(start(), 20);
		String key = prefer().getString("utmpkey", "");
		assertFalse(key.isEmpty());

		PieActivity again = start();
		// The panel is checked before any wait, so a saved key skips the login form straight away.
		assertEquals(View.GONE, again.subLogin.getVisibility());
		waitForPage(again, 20);
		// A new login would store a freshly drawn key, so an unchanged key shows the saved session
		// was reused.
		assertEquals(key, prefer().getString("utmpkey", ""));

		// "1" is outside the range of keys the stub issues, so the board request is refused and
		// the app falls back to the login panel.
		prefer().edit().putString("utmpkey", "1").commit();
		PieActivity expired = start();
		waitFor(() -> expired.subLogin.getVisibility() == View.VISIBLE);
		// Default "x" tells an absent key from an empty one; utmpnum must be stored as "", not
		// removed.
		assertEquals("", prefer().getString("utmpnum", "x"));
	}

	@Test
	public void pullingUpLoadsTheNextPageAndTapsOpenTheirScreens() throws Exception {
		PieActivity a = login("pielover", "pie2015");
		waitForPage(a, 20);
		a.kList.setSelection(19);
		// Runs posted work so the selection of the last row takes effect before the drag.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		long t = SystemClock.uptimeMillis();
		View swipe = a.findViewById(R.id.swipeRefresh);
		// A drag from y 300 up to 100 on the refresh layout, all three events sharing down time t,
		// acts as the pull-up gesture.
		swipe.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 300, 0));
		swipe.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 100, 100, 0));
		swipe.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, 100, 100, 0));
		// The stub's second page, start=21, holds threads 21 to 25, so 25 rows means that page was
		// appended.
		waitForPage(a, 25);
		assertEquals("冬天的第一场雪", a.listTie.get(22).sTitle);
		// The first page stays in place rather than being replaced.
		assertEquals(Arrays.asList(FILES + "1_1.png"), a.listTie.get(0).imsUrl);

		a.floatButton.performClick();
		assertEquals("然并卵...", ShadowToast.getTextOfLatestToast());
		a.kList.performItemClick(null, 3, 0);
		// getNextStartedActivity removes the intent it returns, so the later call sees only the
		// picture screen's intent.
		Intent detail = shadowOf(a).getNextStartedActivity();
		assertEquals(PieDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals(a.listTie.get(3).tieUrl, detail.getStringExtra("url"));

		View row = a.kList.getAdapter().getView(3, null, a.kList);
		// Row 3 uses gridView2, as in the table of the first test.
		android.widget.GridView grid = row.findViewById(R.id.gridView2);
		grid.getAdapter().getView(2, null, grid).performClick();
		Intent pictures = shadowOf(a).getNextStartedActivity();
		assertEquals(ViewPageActivity.class.getName(), pictures.getComponent().getClassName());
		assertEquals(String.join(",", a.listTie.get(3).imsUrl), pictures.getStringExtra("urls"));
		assertEquals(2, pictures.getIntExtra("pos", -1));
	}
}
