/*
 * Looks up a meter reading for one room by replaying the postbacks of an ASP.NET web form, then
 * animates the number on screen. doThread queues numbered steps on one worker thread: step 1 loads
 * the area list, step 2 loads the buildings of the chosen area, step 3 posts the building choice
 * and saves the form tokens, and step 4 submits area, building and room and reads the reading.
 * Every step sends its request through doPost and parses the reply with Jsoup. Each step reads the
 * __VIEWSTATE and __EVENTVALIDATION values kept in the fields by the step before it. Results come
 * back to the main thread as Handler messages, and handleMessage fills the pick lists or shows the
 * value. onClick chains the steps as the user picks an area, then a building, then types a room.
 */
package com.gartadex.query.dian;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.gartadex.query.dian.widget.magic.MagicScrollView;
import com.gartadex.query.dian.widget.magic.MagicTextView;
import com.umeng.update.UmengUpdateAgent;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

/**
 * The activity is both the Handler callback for its own mHandler and the click listener for the
 * three selector rows and the query button.
 */
public class MainActivity extends AppCompatActivity implements Handler.Callback, View.OnClickListener {

    private MagicScrollView mScrollView;
    private MagicTextView mIncomeTxt;
    private LinearLayout xmLay1;
    private LinearLayout xmLay2;
    private LinearLayout xmLay3;
    private Button queryBtn;
    private TextView txt1;
    private TextView txt2;
    private TextView txt3;
    private ProgressDialog pDialog;

    /**
     * Set once in initUI from the height of the window's visible display frame.
     */
    public static int mWinheight;
    /**
     * Reused by onMeasureTxt so each measurement fills the same two-slot array, with x at index 0
     * and y at index 1.
     */
    int[] location = new int[2];
    // 毫秒与秒的转换单位
    private static final int MILLISECOND_TO_SECOND = 1000;
    // 退出应用程序的间隔时间 5s
    private static final int INTERVAL_TIME = 5;
    // 第一次按返回键的系统时间
    private static long sFirstTimePressBackBtn;

    /**
     * Becomes true on the first Back press and is never reset, so every later press is judged by
     * the time since sFirstTimePressBackBtn.
     */
    private boolean mIsExit;
    public String UniUrl = "http://202.114.18.218/main.aspx";
    public String reqContent = "";
    /**
     * Form tokens that every POST must echo back. Each step overwrites them from its reply, and
     * step 3 also persists them, so the order of steps matters.
     */
    public String viewState = "";
    public String eventVALIDATION = "";
    public final String RequestMethodPost = "POST";
    public final String RequestMethodGet = "GET";
    protected Handler mHandler;
    // The steps share reqContent and the tokens, so they run one at a time, in the order started.
    private final ExecutorService worker = Executors.newSingleThreadExecutor();

    /**
     * Choices shown by the area and building dialogs. They are written only in handleMessage and
     * read only in onClick, both of which run on the main thread.
     */
    public List<String> popList1 = new ArrayList<String>();
    public List<String> popList2 = new ArrayList<String>();

    /**
     * Values for Message.what. Code_Temp_3 has no case in handleMessage, so it only closes the
     * progress dialog.
     */
    public final int Code_Text_Animation = 4421;
    public final int Code_Temp_1 = 1001;
    public final int Code_Temp_2 = 1002;
    public final int Code_Temp_3 = 1003;
    public final int Code_Temp_4 = 1004;
    public final int Code_Temp_5 = 1005;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.about);
        Toolbar toolbar = (Toolbar) findViewById(R.color.result_view);
        setSupportActionBar(toolbar);
        toolbar.setVisibility(View.GONE);

        // Created before initUIData, which may already queue step 4, whose result is posted here.
        // The Handler is bound to the main thread's looper because onCreate runs there.
        mHandler = new Handler(this);
        initUI();
        initUIData();
        // Step 1 is queued after any step 4 queued by initUIData, so the saved tokens are used
        // before step 1 replaces them.
        doThread(1);
        UmengUpdateAgent.update(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Steps already queued still run to completion, but no new step can be queued after this
        // call.
        worker.shutdown();
    }

    /**
     * 初始化控件
     */
    public void initUI() {

        Rect frame = new Rect();
        getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
        mWinheight = frame.height();

        mScrollView = (MagicScrollView) findViewById(R.color.ripple);
        mIncomeTxt = (MagicTextView) findViewById(R.color.ripple_material_dark);
        mScrollView.AddListener(mIncomeTxt);

        xmLay1 = (LinearLayout) findViewById(R.color.ripple_material_light);
        xmLay2 = (LinearLayout) findViewById(R.color.secondary_text_default_material_light);
        xmLay3 = (LinearLayout) findViewById(R.color.secondary_text_disabled_material_light);
        queryBtn = (Button) findViewById(R.color.sticky);
        txt1 = (TextView) findViewById(R.color.secondary_text_default_material_dark);
        txt2 = (TextView) findViewById(R.color.secondary_text_disabled_material_dark);
        txt3 = (TextView) findViewById(R.color.shadowcolor);

        xmLay1.setOnClickListener(this);
        xmLay2.setOnClickListener(this);
        xmLay3.setOnClickListener(this);
        queryBtn.setOnClickListener(this);

        // A modal dialog that cannot be cancelled. It is shown before steps 2, 3 and 4, and it
        // closes on whatever message arrives first in handleMessage.
        pDialog = new ProgressDialog(this, 0);
        pDialog.setMessage("加载中...");
        pDialog.setCanceledOnTouchOutside(false);
        pDialog.setCancelable(false);
    }

    /**
     * 初始化数据
     */
    public void initUIData() {
        // Each saved value is restored only when it is non-empty, so views and tokens keep their
        // defaults otherwise.
        if (!TextUtils.isEmpty(CMApplication.getInstance().userPrefer.getString("programId", ""))) {
            txt1.setText(CMApplication.getInstance().userPrefer.getString("programId", ""));
        }
        if (!TextUtils.isEmpty(CMApplication.getInstance().userPrefer.getString("txtyq", ""))) {
            txt2.setText(CMApplication.getInstance().userPrefer.getString("txtyq", ""));
        }
        if (!TextUtils.isEmpty(CMApplication.getInstance().userPrefer.getString("Txtroom", ""))) {
            txt3.setText(CMApplication.getInstance().userPrefer.getString("Txtroom", ""));
        }
        if (!TextUtils.isEmpty(CMApplication.getInstance().userPrefer.getString("viewState", ""))) {
            viewState = CMApplication.getInstance().userPrefer.getString("viewState", "");
        }
        if (!TextUtils.isEmpty(CMApplication.getInstance().userPrefer.getString("eventVALIDATION", ""))) {
            eventVALIDATION = CMApplication.getInstance().userPrefer.getString("eventVALIDATION", "");
        }
        // Step 4 runs at startup only when all five saved values exist, i.e. after step 3 has
        // completed once and a room has been entered; it uses the tokens read above, since the
        // step 1 started in onCreate runs after it.
        if (!TextUtils.isEmpty(CMApplication.getInstance().userPrefer.getString("programId", ""))
                && !TextUtils.isEmpty(CMApplication.getInstance().userPrefer.getString("txtyq", ""))
                && !TextUtils.isEmpty(CMApplication.getInstance().userPrefer.getString("Txtroom", ""))
                && !TextUtils.isEmpty(CMApplication.getInstance().userPrefer.getString("viewState", ""))
                && !TextUtils.isEmpty(CMApplication.getInstance().userPrefer.getString("eventVALIDATION", ""))) {
            doThread(4);
        }
    }

    /**
     * 重写方法，处理全局按键之一--返回
     *
     * @param event
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
                // On the first press only the prompt is shown and the time is recorded.
                if (!mIsExit) {
                    Toast.makeText(this, getText(R.string.umeng_fb_notification_content_formatter_single_msg), Toast.LENGTH_SHORT).show();
                    mIsExit = true;
                    sFirstTimePressBackBtn = System.currentTimeMillis();
                } else {
                    // Whole seconds are compared: a second press 4.9 s later gives 4 and exits,
                    // while 5 s or more counts as a new first press and shows the prompt again.
                    if (((System.currentTimeMillis() - sFirstTimePressBackBtn) / MILLISECOND_TO_SECOND) < INTERVAL_TIME) {
                        finish();
                    } else {
                        sFirstTimePressBackBtn = System.currentTimeMillis();
                        Toast.makeText(this, getText(R.string.umeng_fb_notification_content_formatter_single_msg), Toast.LENGTH_SHORT).show();
                    }
                }
            }
            // Down events for Back never reach super. Only finish() ends the activity, after two
            // presses within the interval.
            return false;
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.id.action_bar_activity_content, menu);
        return true;
    }

    private void onMeasureTxt(MagicTextView txt) {
        // Stores the view's y position in the window, location[1], on the MagicTextView before the
        // scroll view is told to scroll.
        txt.getLocationInWindow(location);
        txt.setLocHeight(location[1]);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.color.abc_secondary_text_material_dark) {
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onStop() {
        super.onStop();

    }

    /**
     * 对大学网络请求的核心方法
     *
     * @param requestMethod
     * @param reqContent
     * @return
     */
    public String doPost(String requestMethod, String reqContent) {
        // Both GET and POST go through here with the form-encoded body in reqContent, and
        // redirects are not followed. Reply lines are joined without separators. On an IOException
        // the stack trace is printed and the text read so far is returned, which is "" if the
        // failure came before reading, so callers parse an empty page and get "" for every attr.
        String result = "";
        try {
            URL url = new URL(UniUrl);
            HttpURLConnection httpURLConnection = (HttpURLConnection) url.openConnection();
            httpURLConnection.setDoInput(true);
            httpURLConnection.setDoOutput(true);
            httpURLConnection.setRequestMethod(requestMethod); // 请求方式
            httpURLConnection.setUseCaches(false);
            httpURLConnection.setInstanceFollowRedirects(false);
            httpURLConnection.setRequestProperty("User-agent",
                    "Mozilla/4.0 (compatible; MSIE 9.0; Windows NT 6.1; Trident/5.0)");
            httpURLConnection.setRequestProperty("Content-Type",
                    "application/x-www-form-urlencoded");
            httpURLConnection.connect();
            DataOutputStream dout = new DataOutputStream(
                    httpURLConnection.getOutputStream());
            // writeBytes keeps only the low byte of each char, so the body must already be ASCII;
            // the URLEncoder calls in doThread produce that.
            dout.writeBytes(reqContent);
            dout.flush();
            dout.close();

            InputStream is = httpURLConnection.getInputStream();
            BufferedReader br = new BufferedReader(new InputStreamReader(is));
            String temp = "";
            while ((temp = br.readLine()) != null) {
                result += temp;
            }
            is.close();
            br.close();
            httpURLConnection.disconnect();
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * 核心工作线程
     *
     * @param index
     */
    public void doThread(final int index) {
        worker.execute(new Runnable() {
            public void run() {
                // Step 1 fetches the page with an empty body. It collects every <option> value
                // under #programId except "-1" and joins them with commas, so options "-1", "A"
                // and "B" give "A,B". When no options are found, no message is sent.
                if (1 == index) {// 第一次请求，初始化信息
                    reqContent = "";
                    Document mDocument = Jsoup.parse(doPost(RequestMethodGet, reqContent));
                    Elements divs = mDocument.select("#programId");
                    // The selection is serialised and parsed again so that only the option tags
                    // inside #programId are walked.
                    Elements element = Jsoup.parse(divs.toString()).getElementsByTag("option");
                    viewState = mDocument.select("#__VIEWSTATE").attr("value");
                    eventVALIDATION = mDocument.select("#__EVENTVALIDATION").attr("value");
                    String value = "";
                    for (Element p : element) {
                        if (!TextUtils.equals("-1", p.getElementsByTag("option").attr("value"))) {
                            value += (p.getElementsByTag("option").attr("value") + ",");
                        }
                    }
                    // Drops the trailing comma. The non-empty check keeps substring from running
                    // on "".
                    if (!TextUtils.isEmpty(value)) {
                        value = value.substring(0, value.length() - 1);
                        Message msg = new Message();
                        msg.what = Code_Temp_1;
                        msg.obj = value;
                        mHandler.sendMessage(msg);
                    }
                } else if (2 == index) {// 第二次请求
                    try {
                        // Posts as if #programId had changed, sending the current tokens and the
                        // area in txt1. The reply lists the buildings under #txtyq, which are
                        // filtered and joined the same way as in step 1.
                        reqContent = "__EVENTTARGET=programId&__EVENTARGUMENT=&__LASTFOCUS=&__VIEWSTATE="
                                + URLEncoder.encode(viewState, "UTF-8")
                                + "&__EVENTVALIDATION="
                                + URLEncoder.encode(eventVALIDATION, "UTF-8")
                                + "&programId="
                                + URLEncoder.encode(txt1.getText().toString(), "UTF-8") + "&Txtroom=&TextBox2=&TextBox3=";
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    Document mDocument = Jsoup.parse(doPost(RequestMethodPost, reqContent));
                    Elements divs = mDocument.select("#txtyq");
                    Elements element = Jsoup.parse(divs.toString()).getElementsByTag("option");
                    viewState = mDocument.select("#__VIEWSTATE").attr("value");
                    eventVALIDATION = mDocument.select("#__EVENTVALIDATION").attr("value");
                    String value = "";
                    for (Element p : element) {
                        if (!TextUtils.equals("-1", p.getElementsByTag("option").attr("value"))) {
                            value += (p.getElementsByTag("option").attr("value") + ",");
                        }
                    }
                    if (!TextUtils.isEmpty(value)) {
                        value = value.substring(0, value.length() - 1);
                        Message msg = new Message();
                        msg.what = Code_Temp_2;
                        msg.obj = value;
                        mHandler.sendMessage(msg);
                    } else {
                        // No buildings, or the request failed: Code_Temp_3 only closes the dialog.
                        mHandler.sendEmptyMessage(Code_Temp_3);
                    }
                } else if (3 == index) {
                    try {
                        // Posts as if #txtyq had changed. The reply's option lists are not read,
                        // because the room is typed by the user. Only the new tokens matter here.
                        reqContent = "__EVENTTARGET=txtyq&__EVENTARGUMENT=&__LASTFOCUS=&__VIEWSTATE="
                                + URLEncoder.encode(viewState, "UTF-8")
                                + "&__EVENTVALIDATION="
                                + URLEncoder.encode(eventVALIDATION, "UTF-8")
                                + "&programId="
                                + URLEncoder.encode(txt1.getText().toString(), "UTF-8")
                                + "&txtyq=" + URLEncoder.encode(txt2.getText().toString(), "UTF-8")
                                + "&Txtroom=&TextBox2=&TextBox3=";
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    Document mDocument = Jsoup.parse(doPost(RequestMethodPost, reqContent));
                    viewState = mDocument.select("#__VIEWSTATE").attr("value");
                    eventVALIDATION = mDocument.select("#__EVENTVALIDATION").attr("value");
                    // These saved tokens, with the saved area, building and room, let initUIData
                    // run step 4 on the next launch without repeating steps 1 to 3.
                    CMApplication.getInstance().userPrefer.edit().putString("viewState", viewState).commit();
                    CMApplication.getInstance().userPrefer.edit().putString("eventVALIDATION", eventVALIDATION).commit();
                    mHandler.sendEmptyMessage(Code_Temp_3);
                } else if (4 == index) {
                    try {
                        // Submits the full query with an empty event target and the image-button
                        // click fields. txtld is the first character of the room plus 层, so room
                        // "305" gives "3层".
                        reqContent = "__EVENTTARGET=&__EVENTARGUMENT=&__LASTFOCUS=&__VIEWSTATE="
                                + URLEncoder.encode(viewState, "UTF-8")
                                + "&__EVENTVALIDATION="
                                + URLEncoder.encode(eventVALIDATION, "UTF-8")
                                + "&programId="
                                + URLEncoder.encode(txt1.getText().toString(), "UTF-8")
                                + "&txtyq=" + URLEncoder.encode(txt2.getText().toString(), "UTF-8")
                                + "&txtld=" + URLEncoder.encode(txt3.getText().toString().substring(0, 1) + "层", "UTF-8")
                                + "&Txtroom=" + URLEncoder.encode(txt3.getText().toString(), "UTF-8") + "&ImageButton1.x=42&ImageButton1.y=7&TextBox2=&TextBox3=";
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    Message msg = new Message();
                    Document mDocument = Jsoup.parse(doPost(RequestMethodPost, reqContent));
                    // The reading is the value attribute of #TextBox3 in the reply page.
                    String power = mDocument.select("#TextBox3").attr("value");

                    // The reply page is searched for the server's "no such meter" text, and an empty
                    // #TextBox3 (a failed request gives "") counts the same; otherwise its value is
                    // taken as the reading.
                    if (mDocument.toString().contains("不存在该仪表信息") || TextUtils.isEmpty(power)) {
                        msg.what = Code_Temp_5;
                        msg.obj = "不存在这个房间";
                    } else {
                        msg.what = Code_Temp_4;
                        msg.obj = power;
                    }
                    mHandler.sendMessage(msg);
                }
            }
        });
    }

    @Override
    public boolean handleMessage(Message msg) {
        // Runs first for every message code, including Code_Temp_3 and Code_Text_Animation.
        if (pDialog != null && pDialog.isShowing()) {
            pDialog.dismiss();
        }
        switch (msg.what) {
            case Code_Temp_1:
                popList1.clear();
                // Splits the comma-joined list from step 1, so "A,B" becomes ["A", "B"] and
                // replaces any earlier list.
                String[] tp1 = msg.obj.toString().split(",");
                for (int i = 0; i < tp1.length; i++) {
                    popList1.add(tp1[i]);
                }
                break;
            case Code_Temp_2:
                popList2.clear();
                String[] tp2 = msg.obj.toString().split(",");
                for (int i = 0; i < tp2.length; i++) {
                    popList2.add(tp2[i]);
                }
                break;
            case Code_Temp_4:
                // The text from #TextBox3 must parse as a double. The animation message follows
                // 500 ms later.
                mIncomeTxt.setValue(Double.parseDouble(msg.obj.toString()));
                mHandler.sendEmptyMessageDelayed(Code_Text_Animation, 500);
                break;
            case Code_Temp_5:
                // A missing room shows 0, then a toast with the text sent by step 4.
                mIncomeTxt.setValue(0.0000);
                mHandler.sendEmptyMessageDelayed(Code_Text_Animation, 300);
                Toast.makeText(this, msg.obj.toString(), Toast.LENGTH_SHORT).show();
                break;
            case Code_Text_Animation:
                // Measures the text's position before the scroll view is asked to scroll.
                onMeasureTxt(mIncomeTxt);
                mScrollView.sendScroll(1, 0);
                break;
        }
        return false;
    }

    /**
     * OnClick
     *
     * @param view
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.color.ripple_material_light:
                // Lists the areas loaded by step 1. The list is empty if step 1 has not delivered
                // yet. The negative button only closes the dialog.
                String[] strs1 = popList1.toArray(new String[popList1.size()]);
                new AlertDialog.Builder(this).setTitle("请选择").
                        setItems(strs1, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                // A new area makes the saved building and room stale, so both are
                                // cleared on screen and step 2 loads the new building list.
                                txt1.setText(popList1.get(which));
                                txt2.setText("");
                                txt3.setText("");
                                CMApplication.getInstance().userPrefer.edit().putString("programId", popList1.get(which)).commit();
                                pDialog.show();
                                doThread(2);
                            }
                        }).setNegativeButton("确定", null).show();
                break;
            case R.color.secondary_text_default_material_light:
                // A building can only be picked once an area is set. Choosing one runs step 3 to
                // refresh the tokens for that building.
                if (TextUtils.isEmpty(txt1.getText().toString())) {
                    Toast.makeText(this, "区域不能为空", Toast.LENGTH_SHORT).show();
                    return;
                }
                String[] strs2 = popList2.toArray(new String[popList2.size()]);
                new AlertDialog.Builder(this).setTitle("请选择").
                        setItems(strs2, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                txt2.setText(popList2.get(which));
                                txt3.setText("");
                                CMApplication.getInstance().userPrefer.edit().putString("txtyq", popList2.get(which)).commit();
                                pDialog.show();
                                doThread(3);
                            }
                        }).setNegativeButton("确定", null).show();
                break;
            case R.color.secondary_text_disabled_material_light:
                if (TextUtils.isEmpty(txt2.getText().toString())) {
                    Toast.makeText(this, "楼号不能为空", Toast.LENGTH_SHORT).show();
                    return;
                }
                // The room is typed into an inflated EditText. Saving it sends no request; the
                // query button does that.
                final View editView = LayoutInflater.from(MainActivity.this).inflate(R.layout.design_layout_tab_text, null);
                new AlertDialog.Builder(this).setTitle("请输入房间号").
                        setView(editView).setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // The typed text is stored as the room without any check. The length check
                        // happens only when querying.
                        txt3.setText(((EditText) editView.findViewById(R.color.switch_thumb_normal_material_dark)).getText().toString());
                        CMApplication.getInstance().userPrefer.edit().putString("Txtroom", txt3.getText().toString()).commit();
                    }
                }).setNegativeButton("取消", null).show();
                break;
            case R.color.sticky:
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
                // Only three-character rooms are queried, which gives step 4 a first character to
                // use as the floor.
                if (3 != txt3.getText().toString().length()) {
                    Toast.makeText(this, "房号位数不正确", Toast.LENGTH_SHORT).show();
                    return;
                }

                // The dialog stays up until step 4 posts either Code_Temp_4 or Code_Temp_5.
                pDialog.show();
                doThread(4);
                break;
        }
    }
}
