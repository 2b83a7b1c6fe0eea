/*
 * Shows the remaining electricity for a room by scraping a web form page. The user picks an area,
 * then a building, then types a three-digit room number. pFun1 fetches the page and fills popList1
 * with area options. pFun2 posts the chosen area and fills popList2 with building options. pFun3
 * posts the chosen building, and pFun4 posts the room and reads the result. Each response's
 * __VIEWSTATE and __EVENTVALIDATION values are stored and must be sent with the next post, so the
 * steps must run in this order. Requests run on worker threads and report back through mHandler to
 * handleMessage on the main thread. Choices are kept in shared preferences so a later launch can
 * restore them and repeat the query.
 */
package com.gartadex.query.dian.activity;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.PopupMenu;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.autoupdatesdk.BDAutoUpdateSDK;
import com.baidu.autoupdatesdk.UICheckUpdateCallback;
import com.devspark.appmsg.AppMsg;
import com.gartadex.query.dian.BaseActivity;
import com.gartadex.query.dian.CMApplication;
import com.gartadex.query.dian.R;
import com.gartadex.query.dian.utils.ActivityUtils;
import com.gartadex.query.dian.utils.CommonUtils;
import com.gartadex.query.dian.widget.magic.MagicScrollView;
import com.gartadex.query.dian.widget.magic.MagicTextView;
import com.umeng.analytics.MobclickAgent;
import com.umeng.fb.FeedbackAgent;
import com.umeng.fb.SyncListener;
import com.umeng.fb.model.Conversation;
import com.umeng.fb.model.Reply;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

/**
 * The activity is its own Handler callback, so every message from the worker threads ends up in
 * handleMessage below.
 */
public class MainActivity extends BaseActivity implements Handler.Callback,
		View.OnClickListener, PopupMenu.OnMenuItemClickListener,
		View.OnCreateContextMenuListener {

	/**
	 * These are the tappable rows: the area list, the building list and the room input, in that
	 * order.
	 */
	private LinearLayout xmLay1, xmLay2, xmLay3;
	/**
	 * txt1 holds the area, txt2 the building and txt3 the room. The request builders read their
	 * text directly when they form each post body.
	 */
	private TextView txt1, txt2, txt3;
	private Button queryBtn, cleanBtn;
	private MagicScrollView mScrollView;
	/**
	 * The time is in seconds and is compared after integer division of milliseconds, so 4999 ms
	 * counts as 4 and passes, while 5000 ms counts as 5 and does not.
	 */
	private static final int INTERVAL_TIME = 5;
	private static final int MILLISECOND_TO_SECOND = 1000;
	/**
	 * This is static, so the time of the counted first press is shared by all instances of the
	 * activity.
	 */
	private static long sFirstTimePressBackBtn;
	/**
	 * It is set on the first back press and is not cleared afterwards, so every later press is
	 * timed against sFirstTimePressBackBtn.
	 */
	private boolean mIsExit;
	/**
	 * This container holds the sticky tip. It is made visible while a tip shows and hidden when
	 * the tip is dismissed.
	 */
	private LinearLayout alt_parent;

	public AppMsg appMsg;

	public AppMsg.Style style;

	/**
	 * This holds the last sticky message built by showSearchTips.
	 */
	public AppMsg provided = null;
	/**
	 * It is reused as the output buffer of getLocationInWindow: index 0 is x and index 1 is y.
	 */
	int[] location = new int[2];
	public static int mWinheight;

	@Override
	protected int provideContentViewId() {
		return R.layout.activity_main;
	}

	@Override
	public boolean canBack() {
		return false;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The network check runs before any UI or requests are set up.
		if (!CommonUtils.isNetWorkConnected(this)) {
			Toast.makeText(this, "网络不通,请检查网络情况", Toast.LENGTH_SHORT).show();
			finish();
		}
		mHandler = new Handler(this);
		initUI();
		// The saved selections are restored under the same keys that onClick writes and reset
		// clears.
		txt1.setText(CMApplication.getInstance().userPrefer.getString("programId", ""));
		txt2.setText(CMApplication.getInstance().userPrefer.getString("txtyq", ""));
		txt3.setText(CMApplication.getInstance().userPrefer.getString("Txtroom", ""));
		// autoload becomes true only after a successful query (Code_Temp_4) and is cleared by
		// reset. When it is set, the whole four-step chain reruns with the restored values.
		// Otherwise only the area list is fetched.
		if (CMApplication.getInstance().userPrefer.getBoolean("autoload", false)) {
			autoThead();
		} else {
			doThread(1);
		}
		// The default feedback conversation is synced on every launch. Any reply from the other
		// side raises the sticky tip.
		fb = new FeedbackAgent(this);
		Conversation conversation = fb.getDefaultConversation();

		conversation.sync(new SyncListener() {
			public void onSendUserReply(List<Reply> replyList) {
			}

			@Override
			public void onReceiveDevReply(List<Reply> replyList) {
				if (replyList != null && replyList.size() >= 1) {
					showSearchTips("管理员有新的回复");
				}
			}
		});

		// This runs the update check with a callback that does nothing on completion.
		BDAutoUpdateSDK.uiUpdateAction(this, new MyUICheckUpdateCallback());
	}

	@Override
	public void onResume() {
		super.onResume();
		// The analytics session is opened here and closed in onPause; the two calls are paired.
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	/**
	 * Called from onCreate before the saved text is restored, because the txt fields must exist
	 * first.
	 */
	public void initUI() {
		setTitle("剩余电量");
		mIncomeTxt = (TextView) findViewById(R.id.income_money);
		alt_parent = (LinearLayout) findViewById(R.id.alt_parent);

		xmLay1 = (LinearLayout) findViewById(R.id.xmLay1);
		xmLay2 = (LinearLayout) findViewById(R.id.xmLay2);
		xmLay3 = (LinearLayout) findViewById(R.id.xmLay3);

		queryBtn = (Button) findViewById(R.id.queryBtn);
		cleanBtn = (Button) findViewById(R.id.cleanBtn);

		txt1 = (TextView) findViewById(R.id.txt1);
		txt2 = (TextView) findViewById(R.id.txt2);
		txt3 = (TextView) findViewById(R.id.txt3);

		ImageView popmenu = (ImageView) findViewById(R.id.popMenu);
		popmenu.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showPopmenu(v);
			}
		});

		xmLay1.setOnClickListener(this);
		xmLay2.setOnClickListener(this);
		xmLay3.setOnClickListener(this);
		queryBtn.setOnClickListener(this);
		cleanBtn.setOnClickListener(this);
		alt_parent.setOnClickListener(this);

		// The dialog cannot be cancelled by touch or back, so it stays until handleMessage
		// dismisses it.
		pDialog = new ProgressDialog(this);
		pDialog.setMessage("加载中...");
		pDialog.setCanceledOnTouchOutside(false);
		pDialog.setCancelable(false);

	}

	/**
	 * Clicks on the menu items are routed to onMenuItemClick.
	 */
	public void showPopmenu(View v) {
		PopupMenu popup = new PopupMenu(this, v);

		MenuInflater inflater = popup.getMenuInflater();
		inflater.inflate(R.menu.menu_main, popup.getMenu());
		popup.setOnMenuItemClickListener(this);
		popup.show();

	}

	/**
	 * 显示一条常驻提示，点击后跳转到反馈页面
	 * 
	 * @param searchContent
	 */
	public void showSearchTips(String searchContent) {

		// The message uses the sticky layout, which has its own remove button.
		style = new AppMsg.Style(-1, R.color.sticky);
		provided = AppMsg.makeText(this, searchContent, style, R.layout.sticky);
		// A CancelAppMsg is bound to this exact message, so a later tip that replaces provided
		// does not change what this button cancels.
		provided.getView().findViewById(R.id.remove_btn)
				.setOnClickListener(new CancelAppMsg(provided));

		// Tapping the message text dismisses it and opens the feedback screen.
		provided.getView().findViewById(android.R.id.message)
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						provided.cancel();
						alt_parent.setVisibility(View.GONE);
						ActivityUtils.jump(MainActivity.this,
								CustomActivity.class, 0);
					}
				});

		appMsg = provided != null ? provided : AppMsg.makeText(this,
				searchContent, style);

		// The message is shown inside alt_parent instead of at the top of the window. The
		// container is made visible before show.
		appMsg.setParent(alt_parent);
		alt_parent.setVisibility(View.VISIBLE);

		appMsg.show();

	}

	/**
	 * The completion callback is empty, so the update check has no follow-up here.
	 */
	private class MyUICheckUpdateCallback implements UICheckUpdateCallback {
		@Override
		public void onCheckComplete() {
		}
	}

	@Override
	public boolean onMenuItemClick(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.action_pie:
			ActivityUtils.jump(this, PieActivity.class, 0);
			break;
		case R.id.action_settings:
			Toast.makeText(this, "暂时没有", Toast.LENGTH_SHORT)
					.show();
			break;
		case R.id.action_feedback:
			ActivityUtils.jump(this, CustomActivity.class, 0);
			break;
		case R.id.action_about:
			ActivityUtils.jump(this, AboutWeixun.class, 0);
			break;

		default:
			break;
		}
		return false;
	}

	/**
	 * Hides the one message passed in and collapses the tip container.
	 */
	class CancelAppMsg implements View.OnClickListener {

		private final AppMsg mAppMsg;

		CancelAppMsg(AppMsg appMsg) {
			mAppMsg = appMsg;
		}

		@Override
		public void onClick(View v) {
			mAppMsg.cancel();
			alt_parent.setVisibility(View.GONE);
		}
	}

	/**
	 * Two back presses within INTERVAL_TIME seconds close the activity. Other key events go to
	 * super.
	 */
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Back key-down events never reach super. Every other event, including back key-up, is
		// passed to super.
		boolean dispatchKeyEvent = false;
		int action = event.getAction();
		if (action == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			int keyCode = event.getKeyCode();
			if (keyCode == KeyEvent.KEYCODE_BACK) {
				if (!mIsExit) {
					Toast.makeText(this, getText(R.string.str_again_exit),
							Toast.LENGTH_SHORT).show();
					mIsExit = true;
					// Example: a first press at time t and a second at t + 3200 ms give 3200 /
					// 1000 = 3, which is below 5, so the activity finishes.
					sFirstTimePressBackBtn = System.currentTimeMillis();
				} else {
					if ((System.currentTimeMillis() - sFirstTimePressBackBtn)
							/ MILLISECOND_TO_SECOND < INTERVAL_TIME) {
						finish();
					} else {
						// After a gap that is too long, this press counts as a new first press.
						sFirstTimePressBackBtn = System.currentTimeMillis();
						Toast.makeText(this, getText(R.string.str_again_exit),
								Toast.LENGTH_SHORT).show();
					}
				}
			}
		} else {
			dispatchKeyEvent = super.dispatchKeyEvent(event);
		}
		return dispatchKeyEvent;
	}

	/**
	 * Copies the view's vertical position in the window, location[1], into the MagicTextView.
	 */
	private void onMeasureTxt(MagicTextView view) {
		view.getLocationInWindow(location);
		view.setLocHeight(location[1]);
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	private FeedbackAgent fb = null;

	/**
	 * doPost sends every request to this one page. GET and POST differ only in the method passed
	 * in.
	 */
	public String UniUrl = "http://203.0.113.18/main.aspx";
	/**
	 * reqContent is the form body for the next doPost. viewState and eventVALIDATION are the
	 * hidden field values from the latest response.
	 */
	public String reqContent = "";
	public String viewState = "";
	public String eventVALIDATION = "";
	public final String RequestMethodPost = "POST";
	public final String RequestMethodGet = "GET";

	/**
	 * popList1 holds area option values and popList2 holds building option values. The worker
	 * threads fill them and the selection dialogs read them.
	 */
	public List<String> popList1 = new ArrayList<String>();
	public List<String> popList2 = new ArrayList<String>();

	/**
	 * Code_Temp_1 to Code_Temp_3 mark the end of steps one to three. Code_Temp_4 carries a result,
	 * Code_Temp_5 reports an unknown room and Code_Temp_6 reports a failed request.
	 */
	public final int Code_Text_Animation = 4421;
	public final int Code_Temp_1 = 1001;
	public final int Code_Temp_2 = 1002;
	public final int Code_Temp_3 = 1003;
	public final int Code_Temp_4 = 1004;
	public final int Code_Temp_5 = 1005;
	public final int Code_Temp_6 = 1006;

	/**
	 * Returns the response body, or "e1" on a socket timeout and "e2" on any other exception.
	 * Callers compare against these two strings before parsing.
	 */
	public String doPost(String RequetMethod, String value) {
		String result = "";
		try {
			URL url = new URL(UniUrl);
			HttpURLConnection urlConnection = (HttpURLConnection) url
					.openConnection();
			urlConnection.setDoInput(true);
			urlConnection.setDoOutput(true);
			// Only a connect timeout of 20 seconds is set here; no read timeout is set.
			urlConnection.setConnectTimeout(20 * 1000);
			urlConnection.setRequestMethod(RequetMethod);
			urlConnection.setUseCaches(false);
			urlConnection.setInstanceFollowRedirects(false);
			urlConnection
					.setRequestProperty("User-agent",
							"Mozilla/4.0 (compatible; MSIE 9.0; Windows NT 6.1; Trident/5.0)"); // IE9
			urlConnection.setRequestProperty("Content-Type",
					"application/x-www-form-urlencoded");
			// The connection is opened first, and then the form body is written to it.
			urlConnection.connect();

			// 创建输出流,用于往连接里面输出携带的参数
			DataOutputStream out = new DataOutputStream(
					urlConnection.getOutputStream());
			out.writeBytes(value);
			out.flush();
			out.close();// 关闭输出流
			InputStream in = urlConnection.getInputStream();
			BufferedReader br = new BufferedReader(new InputStreamReader(in));
			String line;
			// readLine drops the line breaks, so the whole page becomes one string. Jsoup still
			// parses it as HTML.
			while ((line = br.readLine()) != null) {
				result += line;
			}
			in.close();
			br.close();
			urlConnection.disconnect();
		} catch (SocketTimeoutException e) {
			e.printStackTrace();
			result = "e1";
		} catch (Exception e) {
			e.printStackTrace();
			result = "e2";
		}
		return result;
	}

	/**
	 * Runs all four steps in order on a single thread, so each post uses the hidden fields from
	 * the step before. With isDis 0, steps one to three send no completion message.
	 */
	public void autoThead() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				pFun1(0);
				pFun2(0);
				pFun3(0);
				pFun4();
			}
		}).start();
	}

	/**
	 * Runs a single step on its own thread. Steps one to three run with isDis 1 so they report
	 * completion. Any index outside 1 to 4 does nothing.
	 */
	public void doThread(final int indexOfRequest) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				if (1 == indexOfRequest) {
					pFun1(1);
				} else if (2 == indexOfRequest) {
					pFun2(1);
				} else if (3 == indexOfRequest) {
					pFun3(1);
				} else if (4 == indexOfRequest) {
					pFun4();
				}
			}
		}).start();
	}

	/**
	 * Sends a GET with an empty body. "e1" sends Code_Temp_6, while "e2" is parsed as a page that
	 * has no options. Example: options -1, A and B build "A,B,", which is trimmed to "A,B" and
	 * split into [A, B]. The -1 placeholder is skipped.
	 */
	public void pFun1(int isDis) {
		reqContent = "";
		String pStr = doPost(RequestMethodGet, reqContent);
		if (TextUtils.equals("e1", pStr)) {
			mHandler.sendEmptyMessage(Code_Temp_6);
		} else {
			Document mDocument = Jsoup.parse(pStr);
			Elements divs = mDocument.select("#programId");
			// Parsing the select element again limits the option search to the area list.
			Document doc = Jsoup.parse(divs.toString());
			Elements element = doc.getElementsByTag("option");
			// These hidden values are what pFun2 sends back.
			viewState = mDocument.select("#__VIEWSTATE").attr("value");
			eventVALIDATION = mDocument.select("#__EVENTVALIDATION").attr(
					"value");
			String title = "";
			for (Element links : element) {
				String temp = links.getElementsByTag("option").attr("value");
				if (!TextUtils.equals("-1", temp)) {
					title += links.getElementsByTag("option").attr("value")
							+ ",";
				}
			}
			// The message closes a progress dialog shown by the caller, also when no option is
			// found; popList1 then keeps its old contents.
			if (isDis == 1) {
				mHandler.sendEmptyMessage(Code_Temp_1);
			}
			if (!TextUtils.isEmpty(title)) {
				title = title.substring(0, title.length() - 1);
				popList1.clear();
				String[] strDim = title.split(",");
				for (int i = 0; i < strDim.length; i++) {
					popList1.add(strDim[i]);
				}
			}
		}
	}

	/**
	 * Posts the form as if the area list had changed (__EVENTTARGET=programId). The reply's #txtyq
	 * list then holds the buildings for that area.
	 */
	public void pFun2(int isDis) {
		try {
			// Each value is URL-encoded because the body is sent as
			// application/x-www-form-urlencoded.
			reqContent = "__EVENTTARGET=programId&__EVENTARGUMENT=&__LASTFOCUS="
					+ "&__VIEWSTATE="
					+ URLEncoder.encode(viewState, "UTF-8")
					+ "&__EVENTVALIDATION="
					+ URLEncoder.encode(eventVALIDATION, "UTF-8")
					+ "&programId="
					+ URLEncoder.encode(txt1.getText().toString(), "UTF-8")
					+ "&Txtroom=&TextBox2=&TextBox3=";
		} catch (Exception e) {
			e.printStackTrace();
		}

		String pStr = doPost(RequestMethodPost, reqContent);
		Document mDocument = Jsoup.parse(pStr);
		Elements divs = mDocument.select("#txtyq");
		Document doc = Jsoup.parse(divs.toString());
		Elements element = doc.getElementsByTag("option");
		viewState = mDocument.select("#__VIEWSTATE").attr("value");
		eventVALIDATION = mDocument.select("#__EVENTVALIDATION")
				.attr("value");
		String title = "";
		for (Element links : element) {
			String temp = links.getElementsByTag("option").attr("value");
			if (!TextUtils.equals("-1", temp)) {
				title += links.getElementsByTag("option").attr("value") + ",";
			}
		}
		// The message closes the dialog, also when there are no buildings or the request failed.
		if (isDis == 1) {
			mHandler.sendEmptyMessage(Code_Temp_2);
		}
		if (!TextUtils.isEmpty(title)) {
			title = title.substring(0, title.length() - 1);
			popList2.clear();
			String[] strDim2 = title.split(",");
			for (int i = 0; i < strDim2.length; i++) {
				popList2.add(strDim2[i]);
			}
		}
	}

	/**
	 * Posts the form as if the building list had changed. Only the new hidden values are kept,
	 * because pFun4 needs them.
	 */
	public void pFun3(int isDis) {
		try {
			reqContent = "__EVENTTARGET=txtyq&__EVENTARGUMENT=&__LASTFOCUS="
					+ "&__VIEWSTATE="
					+ URLEncoder.encode(viewState, "UTF-8")
					+ "&__EVENTVALIDATION="
					+ URLEncoder.encode(eventVALIDATION, "UTF-8")
					+ "&programId="
					+ URLEncoder.encode(txt1.getText().toString(), "UTF-8")
					+ "&txtyq="
					+ URLEncoder.encode(txt2.getText().toString(), "UTF-8")
					+ "&Txtroom=&TextBox2=&TextBox3=";
		} catch (Exception e) {
			e.printStackTrace();
		}
		String pStr = doPost(RequestMethodPost, reqContent);
		Document mDocument = Jsoup.parse(pStr);
		viewState = mDocument.select("#__VIEWSTATE").attr("value");
		eventVALIDATION = mDocument.select("#__EVENTVALIDATION")
				.attr("value");
		if (isDis == 1) {
			mHandler.sendEmptyMessage(Code_Temp_3);
		}

	}

	/**
	 * Submits the room query. txtld is the room's
	 * first character followed by 层, so room 305 gives "3层". An empty txt3 would make substring
	 * throw inside the try, and the previous reqContent would be posted instead.
	 */
	public void pFun4() {
		try {
			// An empty __EVENTTARGET together with the ImageButton1.x and ImageButton1.y
			// coordinates submits the form as a click on that image button.
			reqContent = "__EVENTTARGET=&__EVENTARGUMENT=&__LASTFOCUS="
					+ "&__VIEWSTATE="
					+ URLEncoder.encode(viewState, "UTF-8")
					+ "&__EVENTVALIDATION="
					+ URLEncoder.encode(eventVALIDATION, "UTF-8")
					+ "&programId="
					+ URLEncoder.encode(txt1.getText().toString(), "UTF-8")
					+ "&txtyq="
					+ URLEncoder.encode(txt2.getText().toString(), "UTF-8")

					+ "&txtld="
					+ URLEncoder.encode(txt3.getText().toString()
							.substring(0, 1)
							+ "层", "UTF-8")
					+ "&Txtroom="
					+ URLEncoder.encode(txt3.getText().toString(), "UTF-8")
					+ "&ImageButton1.x=42&ImageButton1.y=7"
					+ "&TextBox2=" + "&TextBox3=";
		} catch (Exception e) {
			e.printStackTrace();
		}

		// The TextBox3 value is the result. A failed request shows 连接超时 and keeps the form. If
		// the value is empty, or the page holds the no-meter text, handleMessage resets the form.
		Message msg = new Message();
		String pStr = doPost(RequestMethodPost, reqContent);
		Document mDocument = Jsoup.parse(pStr);
		// The page is parsed before the error check. For "e1" or "e2" there is no TextBox3, but
		// the first branch below applies anyway.
		String validePower = mDocument.select("#TextBox3").attr("value");
		if (TextUtils.equals("e1", pStr) || TextUtils.equals("e2", pStr)) {
			msg.what = Code_Temp_6;
		} else if (mDocument.toString().contains("不存在该仪表信息")
				|| TextUtils.isEmpty(validePower)) {
			msg.what = Code_Temp_5;
			msg.obj = "不存在这个房间";
		} else {
			msg.what = Code_Temp_4;
			msg.obj = validePower;
		}
		mHandler.sendMessage(msg);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Clears the lists, the fields and the hidden values, then starts a fresh area fetch. pFun1(1)
	 * then sends Code_Temp_1, which closes the dialog shown here.
	 */
	public void reset() {
		pDialog.show();
		// 恢复重置
		popList1.clear();
		popList2.clear();
		txt1.setText("");
		txt2.setText("");
		txt3.setText("");
		reqContent = "";
		viewState = "";
		eventVALIDATION = "";
		doThread(1);

		// Clearing the preferences, including autoload, stops the next launch from restoring or
		// rerunning the old query.
		CMApplication.getInstance().userPrefer.edit().putString("Txtroom", "")
				.commit();
		CMApplication.getInstance().userPrefer.edit().putString("txtyq", "")
				.commit();
		CMApplication.getInstance().userPrefer.edit()
				.putString("programId", "").commit();
		CMApplication.getInstance().userPrefer.edit().putBoolean("autoload", false)
				.commit();

		// The display goes back to 0, and the animation message follows after 100 ms.
		mIncomeTxt.setText(0 + "");
		mHandler.sendEmptyMessageDelayed(Code_Text_Animation, 100);
	}

	private ProgressDialog pDialog;

	private Handler mHandler;

	private TextView mIncomeTxt;

	/**
	 * Runs on the main thread for every message, including the animation code. Any other message
	 * closes the progress dialog first.
	 */
	@Override
	public boolean handleMessage(Message msg) {
		if (msg.what != Code_Text_Animation && pDialog != null && pDialog.isShowing()) {
			pDialog.dismiss();
		}
		switch (msg.what) {
		case Code_Temp_1:
			break;
		case Code_Temp_2:
			break;
		case Code_Temp_3:
			break;
		case Code_Temp_4: // 4 success
			// Setting autoload makes the next launch rerun the full chain with the saved choices.
			CMApplication.getInstance().userPrefer.edit().putBoolean("autoload", true)
					.commit();
			// parseDouble normalises the shown text, so "12.50" is shown as "12.5" and "30" as
			// "30.0".
			mIncomeTxt.setText("" + Double.parseDouble(msg.obj.toString()));
			mHandler.sendEmptyMessageDelayed(Code_Text_Animation, 400);
			break;
		// An unknown room resets everything, and that reset starts a new area fetch.
		case Code_Temp_5: // 4 error
			reset();
			Toast.makeText(this, msg.obj.toString(), Toast.LENGTH_SHORT).show();
			break;
		case Code_Temp_6:
			Toast.makeText(this, "连接超时", Toast.LENGTH_SHORT).show();
			break;
		default:
			break;
		}
		return false;
	}

	@Override
	public void onClick(View view) {
		// The rows enforce an order: the building list needs an area first, and the room input
		// needs a building first.
		switch (view.getId()) {
		case R.id.xmLay1:
			// If the area fetch has not finished, or found nothing, the array is empty and the
			// dialog lists no items.
			String[] array = popList1
					.toArray(new String[popList1.size()]);
			new AlertDialog.Builder(this)
					.setTitle("请选择")
					.setItems(array, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							txt1.setText(popList1.get(which));
							// A new area clears the building and the room, which depend on it.
							// Step two then fetches the buildings and reads txt1, which was set
							// just above.
							txt2.setText("");
							txt3.setText("");

							CMApplication.getInstance().userPrefer
									.edit()
									.putString("programId",
											popList1.get(which)).commit();

							pDialog.show();
							doThread(2);
						}
					}).setNegativeButton("确定", null).show();
			break;
		case R.id.xmLay2:
			if (TextUtils.isEmpty(txt1.getText().toString())) {
				Toast.makeText(this, "区域不能为空", Toast.LENGTH_SHORT).show();
				return;
			}
			String[] array2 = popList2.toArray(new String[popList2
					.size()]);
			new AlertDialog.Builder(this)
					.setTitle("请选择")
					.setItems(array2, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// A new building clears the room. Step three then gets the hidden
							// values that the room post needs.
							txt2.setText(popList2.get(which));
							txt3.setText("");

							CMApplication.getInstance().userPrefer
									.edit()
									.putString("txtyq",
											popList2.get(which)).commit();

							pDialog.show();
							doThread(3);
						}
					}).setNegativeButton("确定", null).show();
			break;
		case R.id.xmLay3:
			if (TextUtils.isEmpty(txt2.getText().toString())) {
				Toast.makeText(this, "楼号不能为空", Toast.LENGTH_SHORT).show();
				return;
			}

			final View editView = LayoutInflater.from(MainActivity.this)
					.inflate(R.layout.edit_window, null);

			new AlertDialog.Builder(this)
					.setTitle("请输入房间号")
					.setView(editView)
					.setPositiveButton("确定",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
													int which) {
									EditText inputSingle = (EditText) editView
											.findViewById(R.id.inputSingle);
									// The room is only saved here; no request is sent until the
									// query button is pressed.
									txt3.setText(""
											+ inputSingle.getText()
											.toString());

									CMApplication.getInstance().userPrefer
											.edit()
											.putString("Txtroom",
													txt3.getText().toString())
											.commit();
								}
							}).setNegativeButton("取消", null).show();
			// The keyboard is opened so the user can type straight into the room input.
			ActivityUtils.showKeyboard(MainActivity.this);
			break;
		case R.id.queryBtn:
			if (TextUtils.isEmpty(txt1.getText().toString())) {
				Toast.makeText(this, "区域不能为空", Toast.LENGTH_SHORT).show();
				return;
			}
			if (TextUtils.isEmpty(txt2.getText().toString())) {
				Toast.makeText(this, "楼号不能为空", Toast.LENGTH_SHORT).show();
				return;
			}
			if (TextUtils.isEmpty(txt3.getText().toString())) {
				Toast.makeText(this, "房号不能为空", Toast.LENGTH_SHORT).show();
				return;
			}
			// The room must be exactly three characters: "305" passes, while "35" and "1305" are
			// rejected. This also guarantees pFun4 has a first character to take.
			if (3 != (txt3.getText().toString().length())) {
				Toast.makeText(this, "房号位数不正确", Toast.LENGTH_SHORT).show();
				return;
			}
			pDialog.show();
			doThread(4);
			break;
		case R.id.cleanBtn:
			reset();
			break;
		default:
			break;
		}
	}
}
