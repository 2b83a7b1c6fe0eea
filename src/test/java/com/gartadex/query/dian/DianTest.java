/*
 * Tests of the electricity query screen, MainActivity, run against the local server that
 * AppTestBase starts. Helpers drive the form as a user would: pick an area and a building from
 * list dialogs, type a room into an input dialog, then press query. Each time they wait through
 * AppTestBase.waitFor until the latest dialog closes. The tests cover a full query and its restore
 * on the next start, the input checks, a missing room, a failed request, and the menu, tips and
 * back key.
 */
package com.gartadex.query.dian;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.gartadex.query.dian.activity.AboutWeixun;
import com.gartadex.query.dian.activity.CustomActivity;
import com.gartadex.query.dian.activity.MainActivity;
import com.gartadex.query.dian.activity.PieActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

/** The 电 tab against the electricity page of stubs/server. */
public class DianTest extends AppTestBase {

	static MainActivity start() throws InterruptedException {
		MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Three areas mean the first request has come back and filled the area list.
		waitFor(() -> a.popList1.size() == 3);
		return a;
	}

	static String text(MainActivity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** Taps the row and picks the item of the list that its dialog offers; waits for the post. */
	static void pick(MainActivity a, int row, int item) throws InterruptedException {
		a.findViewById(row).performClick();
		// Reading the latest dialog right after the tap gets the list dialog that the row opened.
		ListView list = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
		list.performItemClick(null, item, 0);
		waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
	}

	static void room(MainActivity a, String room) {
		a.findViewById(R.id.xmLay3).performClick();
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.inputSingle)).setText(room);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Runs the work that the button's click queued on the main looper before the caller goes
		// on.
		shadowOf(Looper.getMainLooper()).idle();
	}

	static void query(MainActivity a, int area, int building, String room) throws InterruptedException {
		pick(a, R.id.xmLay1, area);
		pick(a, R.id.xmLay2, building);
		room(a, room);
		a.findViewById(R.id.queryBtn).performClick();
		waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void queryShowsTheRoomsPowerAndTheNextStartRunsItAgain() throws Exception {
		MainActivity a = start();
		assertEquals(Arrays.asList("韵苑", "紫菘", "沁苑"), a.popList1);
		query(a, 0, 0, "305");
		assertEquals(Arrays.asList("韵苑1栋", "韵苑2栋"), a.popList2);
		// Area 0, building 0, room 305 load that area's two buildings and a power of 88.0.
		assertEquals("88.0", text(a, R.id.income_money));
		query(a, 1, 1, "623");
		assertEquals("紫菘9栋", text(a, R.id.txt2));
		assertEquals("150.45", text(a, R.id.income_money));

		// A fresh activity reads the last area, building and room back from preferences and runs
		// the query again unasked, hence the wait for 150.45.
		MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
		assertEquals("紫菘", text(again, R.id.txt1));
		assertEquals("紫菘9栋", text(again, R.id.txt2));
		assertEquals("623", text(again, R.id.txt3));
		waitFor(() -> text(again, R.id.income_money).equals("150.45"));
	}

	@Test
	public void eachCheckToastsAndSendsNothing() throws Exception {
		MainActivity a = start();
		// Requests are counted before the checks, because each failed check must only toast.
		int sent = server.requests;
		a.findViewById(R.id.xmLay2).performClick();
		assertEquals("区域不能为空", ShadowToast.getTextOfLatestToast());
		a.findViewById(R.id.queryBtn).performClick();
		assertEquals("区域不能为空", ShadowToast.getTextOfLatestToast());
		assertEquals(sent, server.requests);
		pick(a, R.id.xmLay1, 2);
		a.findViewById(R.id.xmLay3).performClick();
		assertEquals("楼号不能为空", ShadowToast.getTextOfLatestToast());
		a.findViewById(R.id.queryBtn).performClick();
		assertEquals("楼号不能为空", ShadowToast.getTextOfLatestToast());
		pick(a, R.id.xmLay2, 0);
		sent = server.requests;
		a.findViewById(R.id.queryBtn).performClick();
		assertEquals("房号不能为空", ShadowToast.getTextOfLatestToast());
		room(a, "30");
		a.findViewById(R.id.queryBtn).performClick();
		assertEquals("房号位数不正确", ShadowToast.getTextOfLatestToast());
		// Gives any request that the last click might have started time to reach the server before
		// the count is compared.
		Thread.sleep(200);
		assertEquals(sent, server.requests);
	}

	@Test
	public void anUnknownRoomAndClearBothResetTheForm() throws Exception {
		MainActivity a = start();
		query(a, 2, 0, "999");
		waitFor(() -> "不存在这个房间".equals(ShadowToast.getTextOfLatestToast()));
		waitFor(() -> a.popList1.size() == 3 && !ShadowDialog.getLatestDialog().isShowing());
		for (int id : new int[] {R.id.txt1, R.id.txt2, R.id.txt3}) {
			assertEquals("", text(a, id));
		}
		// The default "x" tells a stored empty string apart from a missing key, so this checks
		// that programId was written empty.
		assertEquals("", CMApplication.getInstance().userPrefer.getString("programId", "x"));

		query(a, 2, 0, "204");
		// Room 204 in area 2 gives 0.5 and turns autoload on. The clean button then empties the
		// fields, shows 0 and stores autoload false, which is checked with the opposite default.
		assertEquals("0.5", text(a, R.id.income_money));
		assertTrue(CMApplication.getInstance().userPrefer.getBoolean("autoload", false));
		a.findViewById(R.id.cleanBtn).performClick();
		waitFor(() -> a.popList1.size() == 3 && !ShadowDialog.getLatestDialog().isShowing());
		assertEquals("", text(a, R.id.txt1));
		assertEquals("0", text(a, R.id.income_money));
		assertFalse(CMApplication.getInstance().userPrefer.getBoolean("autoload", true));
	}

	@Test
	public void aFailedRequestClosesTheDialogAndKeepsTheRoom() throws Exception {
		MainActivity a = start();
		query(a, 0, 0, "305");
		// Changing viewState makes the next query fail. The app reports this as 连接超时 and keeps the
		// room and the last power.
		a.viewState = "expired";
		a.findViewById(R.id.queryBtn).performClick();
		waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
		assertEquals("连接超时", ShadowToast.getTextOfLatestToast());
		assertEquals("305", text(a, R.id.txt3));
		assertEquals("88.0", text(a, R.id.income_money));
		assertEquals("305", CMApplication.getInstance().userPrefer.getString("Txtroom", ""));

		// The form still answers after the failure.
		pick(a, R.id.xmLay1, 1);
		assertEquals("紫菘", text(a, R.id.txt1));
	}

	@Test
	public void menuTipsAndBack() throws Exception {
		MainActivity a = start();
		// Menu items in order. Index 1 opens nothing and only toasts 暂时没有.
		Class<?>[] opened = {PieActivity.class, null, CustomActivity.class, AboutWeixun.class};
		for (int i = 0; i < opened.length; i++) {
			a.findViewById(R.id.popMenu).performClick();
			ListView items = (ListView) shadowOf(a.getApplication()).getLatestPopupWindow()
					.getContentView();
			items.performItemClick(null, i, 0);
			if (opened[i] == null) {
				assertEquals("暂时没有", ShadowToast.getTextOfLatestToast());
			} else {
				assertEquals(opened[i].getName(),
						shadowOf(a).getNextStartedActivity().getComponent().getClassName());
			}
		}

		ViewGroup tips = (ViewGroup) a.findViewById(R.id.alt_parent);
		// The tip shows after the looper idles and hides from its remove button. A tap on its
		// message both hides it and opens the feedback screen.
		a.showSearchTips("管理员有新的回复");
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.VISIBLE, tips.getVisibility());
		a.appMsg.getView().findViewById(R.id.remove_btn).performClick();
		assertEquals(View.GONE, tips.getVisibility());
		a.showSearchTips("管理员有新的回复");
		shadowOf(Looper.getMainLooper()).idle();
		TextView message = (TextView) tips.findViewById(android.R.id.message);
		assertEquals("管理员有新的回复", message.getText().toString());
		message.performClick();
		assertEquals(View.GONE, tips.getVisibility());
		assertEquals(CustomActivity.class.getName(),
				shadowOf(a).getNextStartedActivity().getComponent().getClassName());

		// The first back press leaves the screen open; only a second one finishes it.
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertFalse(a.isFinishing());
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(a.isFinishing());
	}
}
