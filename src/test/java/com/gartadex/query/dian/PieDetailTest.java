/*
 * Tests of a BBS thread screen and the picture pager it opens, plus the picture link scan of
 * CommonUtils. The main test logs in through PieTest and opens the fourth thread of the board. It
 * checks the two posts and their picture lists, taps the second picture of the first post and
 * pages the viewer. The other tests cover a failed thread request and the link pattern.
 */
package com.gartadex.query.dian;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.view.ViewPager;
import android.widget.GridView;
import android.widget.ImageView;

import com.gartadex.query.dian.activity.PieActivity;
import com.gartadex.query.dian.activity.PieDetailActivity;
import com.gartadex.query.dian.activity.ViewPageActivity;
import com.gartadex.query.dian.utils.CommonUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

/** A thread's posts and the picture pages, opened from the 派 list. */
public class PieDetailTest extends AppTestBase {

	@Test
	public void threadShowsItsPostsAndTheFirstPostsPicturesWhichPageFromTheTappedOne() throws Exception {
		PieActivity board = PieTest.login("pielover", "pie2015");
		PieTest.waitForPage(board, 20);
		// Position 3 is the fourth row. The started intent is replayed into a real
		// PieDetailActivity.
		board.kList.performItemClick(null, 3, 0);
		Intent intent = shadowOf(board).getNextStartedActivity();
		PieDetailActivity thread = Robolectric.buildActivity(PieDetailActivity.class, intent).setup().get();
		waitFor(() -> thread.listTie.size() == 2 && !ShadowDialog.getLatestDialog().isShowing());
		assertTrue(thread.listTie.get(0).tieContent.startsWith("樱花开了，大家看看。 http://"));
		assertEquals("同意楼上，见 " + PieTest.FILES + "4_reply.png 哈哈", thread.listTie.get(1).tieContent.trim());
		assertEquals(Arrays.asList(PieTest.FILES + "4_1.jpg", PieTest.FILES + "4_2.png",
				PieTest.FILES + "4_3.gif", PieTest.FILES + "4_4.jpeg"), thread.listTie.get(0).imsUrl);
		// The reply's png appears only in its text; its picture list stays empty.
		assertTrue(thread.listTie.get(1).imsUrl.isEmpty());

		GridView grid = thread.kList.getAdapter().getView(0, null, thread.kList).findViewById(R.id.gridView3);
		// Tapping cell 1 must open the pager at index 1 over all four pictures of the post.
		grid.getAdapter().getView(1, null, grid).performClick();
		intent = shadowOf(thread).getNextStartedActivity();
		ViewPageActivity pictures = Robolectric.buildActivity(ViewPageActivity.class, intent).setup().get();
		ViewPager pager = pictures.findViewById(R.id.viewPager);
		assertEquals(4, pager.getAdapter().getCount());
		assertEquals(1, pager.getCurrentItem());
		pager.setCurrentItem(3);
		shadowOf(android.os.Looper.getMainLooper()).idle();
		// Moving to page 3 creates that page's view, which the pager adds last. The wait ends once
		// the image loader has set a bitmap.
		ImageView shown = (ImageView) pager.getChildAt(pager.getChildCount() - 1);
		waitFor(() -> shown.getDrawable() instanceof BitmapDrawable);

		shadowOf(pictures).clickMenuItem(android.R.id.home);
		assertTrue(pictures.isFinishing());
		shadowOf(thread).clickMenuItem(android.R.id.home);
		assertTrue(thread.isFinishing());
	}

	@Test
	public void aFailedThreadRequestClosesTheDialog() throws Exception {
		Intent intent = new Intent().putExtra("url",
				"http://bbs.whnet.edu.cn/cgi-bin/bbstcon?board=PieFriends&file=M.99.A");
		// A thread request that fails must end in the toast with the loading dialog closed.
		Robolectric.buildActivity(PieDetailActivity.class, intent).setup();
		waitFor(() -> "加载失败,请退出重试".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void fetchImageUrlFromContentLinksEachPictureInOrder() {
		// Of the six links only three match: the uppercase JPG before a comma, the png before a
		// bracket, and the jpeg. A page link, a gif followed by .txt and an ftp link are dropped.
		String html = CommonUtils.FetchImageUrlFromContent("看 http://a.cn/x.JPG, https://b.cn/y.png)"
				+ " http://c.cn/page.html http://d.cn/z.gif.txt ftp://e.cn/w.jpg http://f.cn/v.jpeg");
		assertEquals("<a href=\"http://a.cn/x.JPG\"></a><a href=\"https://b.cn/y.png\"></a>"
				+ "<a href=\"http://f.cn/v.jpeg\"></a>", html);
	}
}
