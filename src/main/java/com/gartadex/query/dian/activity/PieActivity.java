/*
 * Shows the threads of one forum board, each with up to six picture thumbnails, after logging in
 * with saved or typed credentials. Every network reply arrives in handleMessage, which branches on
 * msg.arg1 using the numbers passed to sendGet and sendPost. 11002 is the login reply, which
 * stores session values and requests a board page. 11003 is a board page: its rows are appended to
 * listTie, then a chain of 11004 requests fetches the new threads one at a time to collect their
 * picture links. The list is redrawn only when that chain ends or fails; ListData then picks one
 * of three grids by picture count.
 */
package com.gartadex.query.dian.activity;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.gartadex.query.dian.BaseActivity;
import com.gartadex.query.dian.Bean.TieBean;
import com.gartadex.query.dian.R;
import com.gartadex.query.dian.utils.ActivityUtils;
import com.gartadex.query.dian.utils.CommonUtils;
import com.gartadex.query.dian.utils.HttpApi;
import com.gartadex.query.dian.widget.NoScrollGridView;
import com.gartadex.query.dian.widget.SwipeRefreshLayoutBottom.SwipeRefreshLayoutBottom;
import com.loopj.android.http.RequestParams;
import com.melnykov.fab.FloatingActionButton;
import com.melnykov.fab.ScrollDirectionListener;
import com.nostra13.universalimageloader.cache.memory.impl.LRULimitedMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.download.AuthImageDownloader;

import java.util.ArrayList;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class PieActivity extends BaseActivity implements View.OnClickListener,
		SwipeRefreshLayoutBottom.OnRefreshListener, Handler.Callback {
	public String baseUrl = "http://bbs.whnet.edu.cn/cgi-bin/";
	/**
	 * The start number of a page is appended to this, so board requests go to urlBoard +
	 * pageIndex.
	 */
	public String urlBoard = baseUrl + "bbsnewtdoc?board=PieFriends&start=";
	public RelativeLayout subLogin;
	public Button loginBtn;
	public EditText login_userid;
	public EditText login_password;
	/**
	 * Start value for the next board request; overwritten from the board page's own links on each
	 * 11003 reply.
	 */
	public int pageIndex = 1;
	  // listview 
    public ListData adapterListData;

    public ListView kList;
    /**
     * Index into listTie of the thread whose pictures the 11004 chain is fetching now.
     */
    public int loopCatchPicUrl=0;
    /**
     * Every thread loaded so far; each board reply appends to it and nothing here clears it, so
     * the list grows across pages.
     */
    public ArrayList<TieBean> listTie = new ArrayList<TieBean>();
    
	protected int provideContentViewId() {
		return R.layout.activity_pie;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initUI();

		// Only when both a saved username and a saved password are non-empty are the fields filled
		// and login run at once; otherwise the form waits for manual entry.
		if (TextUtils.isEmpty(cApp.userPrefer.getString("username", ""))
				|| TextUtils.isEmpty(cApp.userPrefer.getString("password", ""))) {
			// do nothing
		} else {
			login_userid.setText(cApp.userPrefer.getString("username", ""));
			login_password.setText(cApp.userPrefer.getString("password", ""));
			login();
		}

	}


	@Override
	public boolean canBack() {
		return false;
	}

	public void initUI() {
		this.setTitle(getString(R.string.pie));

		// The handler uses this activity as its callback, so replies from mHttpApi sent to it end
		// up in handleMessage.
		mHandler = new Handler(this);

		subLogin = (RelativeLayout) findViewById(R.id.sub_login);
		login_userid = (EditText) findViewById(R.id.login_userid);
		login_password = (EditText) findViewById(R.id.login_password);
        loginBtn = (Button) findViewById(R.id.loginBtn);
        loginBtn.setOnClickListener(this);
		mSwipeLayout = (SwipeRefreshLayoutBottom) findViewById(R.id.swipeRefresh);
		mSwipeLayout.setOnRefreshListener(this);
		mSwipeLayout.setColorScheme(android.R.color.holo_red_light,
				android.R.color.holo_blue_light,
				android.R.color.holo_red_light, 
				android.R.color.holo_blue_light);

		floatButton = (FloatingActionButton) findViewById(R.id.floatButton);
		floatButton.setOnClickListener(this);
		kList = (ListView) findViewById(R.id.kList);
		floatButton.attachToListView(kList, 
		        new ScrollDirectionListener() {
		      @Override
		      public void onScrollDown() {
		      }

		      @Override
		      public void onScrollUp() {
		      }
		        });
	     // poi indexes listTie directly, matching ListData, which shows listTie in order.
	     kList.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int poi, long id)
            {

            	Bundle bundle = new Bundle();
                bundle.putString("url",listTie.get(poi).tieUrl);
                ActivityUtils.jump(PieActivity.this, PieDetailActivity.class, 0,
                        bundle);
            }
        });
	     
	     adapterListData = new ListData();

	     kList.setAdapter(adapterListData);
	     // Configures the shared ImageLoader singleton that gridData uses, with its memory cache
	     // capped at 2 * 1024 * 1024 bytes.
	     ImageLoader imageLoader = ImageLoader.getInstance();
	        ImageLoaderConfiguration imageLoaderConfig = new ImageLoaderConfiguration.Builder(
	                this)
	                .imageDownloader(
	                        new AuthImageDownloader(this))
	                .memoryCache(new LRULimitedMemoryCache(2 * 1024 * 1024))
	                .defaultDisplayImageOptions(
	                        DisplayImageOptions.createSimple()).build();
	        imageLoader.init(imageLoaderConfig);
	}

	/**
	 * If a utmpnum is saved, the stored session is reused: the cookie is rebuilt from preferences,
	 * the form is hidden and the board is requested directly (11003). Otherwise the credentials
	 * are posted to bbslogin (11002). params is only used in the post branch.
	 */
	public void login() {
		String url = baseUrl + "bbslogin";
		RequestParams params = new RequestParams();
		params.put("id", login_userid.getText().toString());
		params.put("pw", login_password.getText().toString());
		params.put("flagnum", "32481");
		params.put("xml", "1");
		if (!TextUtils.isEmpty(cApp.userPrefer.getString("utmpnum", "")))
		{
			cApp.mHttpApi.setCookieStr(CommonUtils.getCookiefromPrefer());
			subLogin.setVisibility(View.GONE);
			showProgressDialog("加载中,有点慢请稍等");
			cApp.mHttpApi
            .sendGet(mHandler, urlBoard+pageIndex,
                    11003);
		}
			
		else
		{
			showProgressDialog("登陆中");
			cApp.mHttpApi.sendPost(mHandler, params, url,
					11002);
		} 

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Clears only the three session values, keeping username and password, so the next login posts
	 * the credentials again instead of reusing the session.
	 */
	public void setUserPreferEmpty() {
		cApp.userPrefer.edit().putString("utmpnum", "").commit();
		cApp.userPrefer.edit().putString("utmpkey", "").commit();
		cApp.userPrefer.edit().putString("utmpuserid", "").commit();
	}

	/**
	 * Requests the page at pageIndex, which the previous 11003 reply set from the last board link
	 * on its page, and appends its threads to the list.
	 */
	@Override
	public void onRefresh() {
		cApp.mHttpApi.sendGet(mHandler,  urlBoard + pageIndex,
				11003);

	}

	@Override
	public boolean handleMessage(Message msg) {
		// A message with no obj is treated as a load failure whatever its type.
		if (msg.obj == null) {
			hideProgressDialog();
			Toast.makeText(this, "加载失败,请退出重试", Toast.LENGTH_SHORT).show();
		} else {
			String strResult = msg.obj.toString();

			switch (msg.what) {
			case 2501:
				// Message 2501 only stops the refresh spinner.
				mSwipeLayout.setRefreshing(false);
				break;
			case HttpApi.MSG_RESULT:

				if (msg.arg1 == 11002) {
					try {
						// A reply without utmpkey counts as a failed login; clearing the session
						// makes the next attempt post the credentials again.
						if (!strResult.contains("utmpkey"))
						{
							hideProgressDialog();
							Toast.makeText(this, "登陆失败,服务器无响应",
									Toast.LENGTH_SHORT).show();
							setUserPreferEmpty();
							break;
						}
						Document mDocument = Jsoup.parse(strResult);
						// 获取body所有的元素节点
						if(strResult.contains("error"))
						{
							// The text of the error element is shown to the user as the failure
							// message.
							String err = mDocument.getElementsByTag("error").text(); 
							hideProgressDialog();
							Toast.makeText(this, err,
									Toast.LENGTH_SHORT).show();
							break;
						}
						Elements allElements = mDocument.body().getAllElements();
						// The session values are read from fixed positions 2, 3 and 4 among the
						// body's elements. The cookie has the form
						// utmpnum=N;utmpkey=K;utmpuserid=U, and the same values are saved below so
						// that login() can rebuild it later.
						String headCoo = "utmpnum="
								+ allElements.get(2).select("utmpnum").text()
								+ ";utmpkey="
								+ allElements.get(4).select("utmpkey").text()
								+ ";utmpuserid="
								+ allElements.get(3).select("utmpuserid")
										.text();
						cApp.userPrefer
								.edit()
								.putString("username",
										login_userid.getText().toString())
								.commit();
						cApp.userPrefer
								.edit()
								.putString("password",
										login_password.getText().toString())
								.commit();

						cApp.userPrefer
								.edit()
								.putString("utmpnum",
										allElements.get(2).select("utmpnum")
												.text()).commit();
						cApp.userPrefer
								.edit()
								.putString("utmpkey",
										allElements.get(4).select("utmpkey")
												.text()).commit();
						cApp.userPrefer
								.edit()
								.putString(
										"utmpuserid",
										allElements.get(3).select("utmpuserid")
												.text()).commit();
						Toast.makeText(this, "登陆成功", Toast.LENGTH_SHORT)
								.show();
						cApp.mHttpApi.setCookieStr(headCoo);
						subLogin.setVisibility(View.GONE);
						// pDialog is still showing from login(); only its message changes before
						// the board is requested.
						pDialog.setMessage("加载中...");
						cApp.mHttpApi.sendGet(mHandler,  urlBoard + pageIndex,
								11003);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				else if (msg.arg1 == 11003)
				{
					try {
						// 首页数据解析
					   if(strResult.contains("请先登录"))
					   {
						   // A page with this text means the session was not accepted: the form is
						   // shown again and the stored session is cleared.
						   hideProgressDialog();
						   subLogin.setVisibility(View.VISIBLE);
						   setUserPreferEmpty();
						   break;
					   }
						Document mDocument = Jsoup.parse(strResult);
						Elements aEliments = mDocument.getElementsByTag("a");

						// Every link starting with bbsnewtdoc is cut from "start" onwards and
						// parsed after the '='. For example, bbsnewtdoc?board=X&start=41 gives
						// start=41 and then 41. The last such link on the page decides pageIndex.
						for (Element a_iterator : aEliments) {
							String linkHref = a_iterator.attr("href");
							if (linkHref.startsWith("bbsnewtdoc"))
							{
								int pos = linkHref.indexOf("start");
								linkHref = linkHref.substring(pos,
										linkHref.length());
								pageIndex = Integer.valueOf(linkHref.split("=")[1]);
							}
						}
						// The page's first thread; the last page has no next link to count from
						loopCatchPicUrl = listTie.size();
						// Rows without 空 that contain a zdhh element become threads. The second
						// anchor gives the title and a relative href, which is prefixed with
						// baseUrl.
						Elements links = mDocument.getElementsByTag("tr");
						for (Element link : links)
						{
							String lineStr= link.text();
							Elements zdhh = link.getElementsByClass("zdhh");
							if (!lineStr.contains("空") && zdhh.size() > 0) {
								String linkHref =baseUrl+ link
										.getElementsByTag("a").get(1)
										.attr("href");
								String linkTxt = link.getElementsByTag("a")
										.get(1).text();
								TieBean mTie=new TieBean();
								mTie.sTitle=linkTxt;
								mTie.tieUrl=linkHref;
								listTie.add(mTie);
							}
						}
						// Starts the chain at the first new thread. If the page added no threads,
						// the index equals the list size and get throws; the catch then stops the
						// dialog and the spinner.
						cApp.mHttpApi.sendGet(mHandler, listTie.get(loopCatchPicUrl).tieUrl,11004);
					} catch (Exception e) {
						hideProgressDialog();
						mSwipeLayout.setRefreshing(false);
						adapterListData.notifyDataSetChanged();
						e.printStackTrace();
					}
				}
				else if(msg.arg1 == 11004)
				{
					try {
						// 从帖子内容中提取图片链接
						Document mDocument = Jsoup.parse(strResult);
						Elements mEle = mDocument
									.getElementsByTag("textarea");
						Document mLinkDoc = Jsoup.parse(CommonUtils.FetchImageUrlFromContent(mEle
										.get(0).text()));
							
							Elements links = mLinkDoc
									.getElementsByTag("a");
							// At most six pictures are kept: 9 links give 6, 4 links give 4.
							int manyPics = links.size() >= 6 ? 6 : links.size();
							for (int k = 0; k < manyPics; k++) {
								String pichref = links.get(k).attr("href");
								// One host name in the picture link is replaced with the board's
								// host before the link is stored.
								if (pichref.contains("byhh.net"))
									pichref = pichref.replace("byhh.net",
											"bbs.whnet.edu.cn");
								listTie.get(loopCatchPicUrl).imsUrl.add(pichref);
							}
							// Moves to the next thread until the last index, then dismisses the
							// progress dialog and redraws the list once. An exception ends the
							// whole chain there, so later threads get no pictures.
							if (loopCatchPicUrl<listTie.size()-1)
							{
								loopCatchPicUrl=loopCatchPicUrl+1;
								cApp.mHttpApi.sendGet(mHandler, listTie.get(loopCatchPicUrl).tieUrl,11004);
							}
							else
							{
								hideProgressDialog();
								 mSwipeLayout.setRefreshing(false);							   
								 adapterListData.notifyDataSetChanged();
							}
						
					} catch (Exception e) {
						hideProgressDialog();
						mSwipeLayout.setRefreshing(false);	
						adapterListData.notifyDataSetChanged();
						e.printStackTrace();
					}
				}
				break;
			case HttpApi.MSG_TIMEOUT:
				hideProgressDialog();
				Toast.makeText(this, "连接超时,服务器无响应", Toast.LENGTH_LONG)
						.show();
				break;
			default:
				break;
			}
		}
		return false;
	}

	/**
	 * Shared by both adapters: list rows use title and the three grids, grid cells use only
	 * gridImage.
	 */
	class ListViewHolder {

		TextView title;
		NoScrollGridView gridView;
		NoScrollGridView gridView2;
		NoScrollGridView gridView3;
		ImageView gridImage; 
		
	}
    /**
     * urls is the thread's comma-joined picture list and pos is the index of the tapped picture in
     * it.
     */
    public void jumpVP(String urls,int pos)
    {
    	Bundle bundle = new Bundle();
        bundle.putString("urls",urls);
        bundle.putInt("pos", pos);
        ActivityUtils.jump(PieActivity.this, ViewPageActivity.class, 0,
                bundle);
    }
	 /**
	  * Row adapter over listTie; getItem and getItemId are not used by the row click, which reads
	  * listTie by position.
	  */
	 class ListData extends BaseAdapter
     {

         @Override
         public int getCount()
         {
             return listTie.size();
         }

         @Override
         public Object getItem(int position)
         {
             return null;
         }

         @Override
         public long getItemId(int position)
         {
             return 0;
         }

         @Override
         public View getView(int position, View convertView, ViewGroup parent)
         {
             ListViewHolder holder;

             if (convertView == null)
             {
                 convertView = LayoutInflater.from(PieActivity.this).inflate(
                         R.layout.item_pie, null);
                 holder = new ListViewHolder();
                 holder.title = (TextView) convertView.findViewById(R.id.title);
                 holder.gridView  =(NoScrollGridView) convertView.findViewById(R.id.gridView);
                 holder.gridView2  =(NoScrollGridView) convertView.findViewById(R.id.gridView2);
                 holder.gridView3  =(NoScrollGridView) convertView.findViewById(R.id.gridView3);
                 convertView.setTag(holder);
             }
             else
             {
                 holder = (ListViewHolder) convertView.getTag();
             }
             holder.title.setText(listTie.get(position).sTitle);
             /*
              * 四种情况，一张图片，二张图片，4张图片，345，6
              */
           if (listTie.get(position).imsUrl.size()==1)
             {
            	 
            	 // Mapping by picture count: 1 uses gridView, 2 or 4 use gridView2, 3, 5 or 6 use
            	 // gridView3, and any other count, such as 0, hides all three.
            	 holder.gridView.setVisibility(View.VISIBLE);
            	 holder.gridView2.setVisibility(View.GONE);
            	 holder.gridView3.setVisibility(View.GONE);
            	 // A new gridData bound to this row's position is made each time the row is bound,
            	 // so recycled rows show the right thread.
            	 holder.gridView.setAdapter(new gridData(position));
             }
             else  if (listTie.get(position).imsUrl.size()==2||listTie.get(position).imsUrl.size()==4)
             {
            	 holder.gridView.setVisibility(View.GONE);
            	 holder.gridView2.setVisibility(View.VISIBLE);
            	 holder.gridView3.setVisibility(View.GONE);
            	 holder.gridView2.setAdapter(new gridData(position));
             }
             else
             {   
            	 if(listTie.get(position).imsUrl.size()==3||listTie.get(position).imsUrl.size()==5||listTie.get(position).imsUrl.size()==6)
            	 {
                	 holder.gridView.setVisibility(View.GONE);
                	 holder.gridView2.setVisibility(View.GONE);
                	 holder.gridView3.setVisibility(View.VISIBLE);
                	 holder.gridView3.setAdapter(new gridData(position));
            	 }
            	 else
            	 {
            		 holder.gridView.setVisibility(View.GONE);
                	 holder.gridView2.setVisibility(View.GONE);
                	 holder.gridView3.setVisibility(View.GONE);
            	 }

             }

             return convertView;
         }
     }
	 /**
	  * Adapter for one thread's pictures. The thread is fixed by tieIndex at construction, and the
	  * cell count is that thread's imsUrl size.
	  */
	 class gridData extends BaseAdapter{
	        int tieIndex =0;
		 private DisplayImageOptions options;
		   gridData(int n){
			 tieIndex = n;
			    // Placeholder icons for loading, an empty URI and failure, with memory and disk
			    // caching and RGB_565 decoding to halve the bitmap size compared with ARGB_8888.
			    options = new DisplayImageOptions.Builder()
			    .showImageOnLoading(R.mipmap.download_image_icon) // 设置图片下载期间显示的图片
	            .showImageForEmptyUri(R.mipmap.download_image_icon) // 设置图片Uri为空或是错误的时候显示的图片
	            .showImageOnFail(R.mipmap.image_download_fail_icon) // 设置图片加载或解码过程中发生错误显示的图片
	            .cacheInMemory(true) // 设置下载的图片是否缓存在内存中
	            .cacheOnDisk(true) // 设置下载的图片是否缓存在SD卡中
	            .considerExifParams(true) // 是否考虑JPEG图像EXIF参数（旋转，翻转）
	            .bitmapConfig(Bitmap.Config.RGB_565)// 设置图片的解码类型
	            .build();
		   }
		@Override
		public int getCount() {
			return listTie.get(tieIndex).imsUrl.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			 ListViewHolder holder;
             if (null == convertView)
             {
            	 convertView = LayoutInflater.from(PieActivity.this).inflate(R.layout.item_gridview, parent, false);
            	            holder = new ListViewHolder();
            	            holder.gridImage = (ImageView) convertView  
            	                    .findViewById(R.id.gridImage);
            	            convertView.setTag(holder);
             }
             else
             {
            	 holder = (ListViewHolder)convertView.getTag();
             }
     
			    
			    // The listener is set again on each bind, so a recycled cell opens the picture at
			    // its current position.
			    holder.gridImage.setOnClickListener(new View.OnClickListener()
				{

					@Override
					public void onClick(View v)
					{
						// Links are joined with a trailing comma that is cut off below: a and b
						// become "a,b," and then "a,b". A cell exists only if imsUrl is non-empty,
						// so the substring never gets a negative length.
						String urls="";
						for (int i=0;i<listTie.get(tieIndex).imsUrl.size();i++)
						{
							urls= urls+listTie.get(tieIndex).imsUrl.get(i)+",";
						}
						jumpVP(urls.substring(0, urls.length()-1),position);
					}
				});
				ImageLoader.getInstance().displayImage(listTie.get(tieIndex).imsUrl.get(position), holder.gridImage, options);
			
            return convertView;
		}
		  
	        
	 }
	@Override
	public void onClick(View v) {
		switch(v.getId())
		{
		// The float button only shows a toast.
		case R.id.floatButton:
			
			Toast.makeText(this, "然并卵...", Toast.LENGTH_SHORT)
			.show();
			break;
		case R.id.loginBtn:
			// Login runs only when both fields are non-empty; otherwise a toast asks for them.
			if (TextUtils.isEmpty(login_userid.getText().toString())
					|| TextUtils.isEmpty(login_password.getText().toString())) 
				Toast.makeText(this, "用户名或密码不能为空", Toast.LENGTH_LONG)
						.show();
			else
				login();
			break;
		default:break;
		}
		
		
	}
}
