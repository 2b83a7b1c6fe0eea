/*
 * Shows one forum thread as a list of posts with image grids. onCreate calls initUI, which must
 * run first because it reads the "url" extra into tieUrl and creates mHandler, and then sends a
 * GET with request code 11001. handleMessage parses the returned HTML with Jsoup and fills
 * listTie. ListData then renders each post, and gridData loads that post's images through the
 * global ImageLoader. Tapping an image passes the post's joined image URLs and the tapped index to
 * ViewPageActivity through jumpVP.
 */
package com.gartadex.query.dian.activity;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.gartadex.query.dian.BaseActivity;
import com.gartadex.query.dian.Bean.TieBean;
import com.gartadex.query.dian.R;
import com.gartadex.query.dian.utils.ActivityUtils;
import com.gartadex.query.dian.utils.CommonUtils;
import com.gartadex.query.dian.utils.HttpApi;
import com.gartadex.query.dian.widget.NoScrollGridView;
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

public class PieDetailActivity extends BaseActivity implements Handler.Callback {
    /**
     * Filled only by handleMessage and read by both adapters, so its size drives the list row
     * count and post 0 holds every image URL.
     */
    public ArrayList<TieBean> listTie = new ArrayList<TieBean>();
    public ListView kList;
    public ListData adapterListData;
    /**
     * Empty until initUI copies the "url" intent extra into it; onCreate sends the request only
     * after that.
     */
    public String tieUrl = "";

    @Override
    protected int provideContentViewId() {
        return R.layout.activity_pie_detail;
    }

    @Override
    public boolean canBack() {
        return true;
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initUI();
        showProgressDialog("加载中");
        // Code 11001 comes back as msg.arg1, which is how handleMessage picks the parser for this
        // response.
        cApp.mHttpApi.sendGet(mHandler, tieUrl, 11001);
    }

    public void initUI() {
        setTitle("内容");
        tieUrl = getStringExtra("url");
        mHandler = new Handler(this);
        kList = (ListView) findViewById(R.id.kList);
        adapterListData = new ListData();
        kList.setAdapter(adapterListData);

        ImageLoader imageLoader = ImageLoader.getInstance();
        // Configures the process-wide ImageLoader singleton with a 2,097,152-byte (2 * 1024 *
        // 1024) LRU memory cache; the per-grid display options in gridData override the simple
        // defaults set here.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(this).imageDownloader(new AuthImageDownloader(this)).memoryCache(new LRULimitedMemoryCache(2 * 1024 * 1024)).defaultDisplayImageOptions(DisplayImageOptions.createSimple()).build();
        imageLoader.init(config);
    }

    @Override
    public boolean handleMessage(Message msg) {
        // A null payload is treated as a failed load whatever msg.what is, so the dialog is hidden
        // and a toast is shown.
        if (msg.obj == null) {
            hideProgressDialog();
            Toast.makeText(this, "加载失败,请退出重试", Toast.LENGTH_SHORT).show();
        } else {
            String strResult = msg.obj.toString();
            switch (msg.what) {
                // MSG_RESULT carries a response, and arg1 says which request it answers; 11001 matches
                // the request sent in onCreate.
                case HttpApi.MSG_RESULT:
                    switch (msg.arg1) {
                        case 11001:
                            try {
                                Document doc = Jsoup.parse(strResult);
                                // Each post body sits in a textarea element; elements are read in
                                // document order, so list rows keep the page's order.
                                Elements mEle = doc.getElementsByTag("textarea");
                                for (Element link : mEle) {
                                    String conStr = link.text();
                                    // Textareas without "--" are skipped, and only the text before
                                    // the last "--" is kept, e.g. "hi -- a -- b" becomes "hi -- a
                                    // ".
                                    if (conStr.contains("--")) {
                                        conStr = conStr.substring(0, conStr.lastIndexOf("--"));
                                        TieBean mTie = new TieBean();
                                        mTie.tieContent = conStr;
                                        listTie.add(mTie);
                                    }
                                }

                                // Links are taken only from the first textarea's text, after
                                // FetchImageUrlFromContent has turned it into markup. If the page
                                // has no textarea, get(0) throws, and the catch below hides the
                                // dialog.
                                Document doc2 = Jsoup.parse(CommonUtils.FetchImageUrlFromContent(mEle.get(0).text()));
                                Elements links = doc2.getElementsByTag("a");
                                for (int i = 0; i < links.size(); i++) {
                                    String linkHref = links.get(i).attr("href");
                                    // One host name in each href is swapped for another before the
                                    // URL is stored.
                                    if (linkHref.contains("byhh.net")) {
                                        linkHref = linkHref.replace("byhh.net", "bbs.whnet.edu.cn");
                                    }
                                    // Every link is attached to post 0, so listTie.get(0) throws
                                    // when no textarea contained "--", and that also ends in the
                                    // catch.
                                    listTie.get(0).imsUrl.add(linkHref);
                                }
                                // The dialog is hidden on success, on parse failure, on a null
                                // result and on a timeout.
                                hideProgressDialog();
                                adapterListData.notifyDataSetChanged();
                            } catch (Exception e) {
                                hideProgressDialog();
                                e.printStackTrace();
                            }
                            break;
                    }
                    break;
                case HttpApi.MSG_TIMEOUT:
                    hideProgressDialog();
                    Toast.makeText(this, "连接超时,服务器无响应", Toast.LENGTH_LONG).show();
                    break;
            }
        }
        // Returning false lets the Handler's own handleMessage run after this callback.
        return false;
    }

    //////////////////////////////adapter//////////////////////////////

    class ListData extends BaseAdapter {
        @Override
        public int getCount() {
            return listTie.size();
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
        public boolean areAllItemsEnabled() {
            return false;
        }

        @Override
        public boolean isEnabled(int position) {
            // Rows are display-only; with every item disabled the list shows no selection or click
            // feedback.
            return false;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ListViewHolder holder;
            if (convertView == null) {
                convertView = LayoutInflater.from(PieDetailActivity.this).inflate(R.layout.item_pie, null);
                holder = new ListViewHolder();
                holder.content = (TextView) convertView.findViewById(R.id.title);
                holder.gridView = (NoScrollGridView) convertView.findViewById(R.id.gridView);
                holder.gridView2 = (NoScrollGridView) convertView.findViewById(R.id.gridView2);
                holder.gridView3 = (NoScrollGridView) convertView.findViewById(R.id.gridView3);
                // Only gridView3 is used; the other two grids are hidden once at inflation, and
                // recycled rows keep that state.
                holder.gridView.setVisibility(View.GONE);
                holder.gridView2.setVisibility(View.GONE);
                holder.gridView3.setVisibility(View.VISIBLE);
                convertView.setTag(holder);
            } else {
                holder = (ListViewHolder) convertView.getTag();
            }
            holder.content.setText(listTie.get(position).tieContent);

            if (listTie.get(position).imsUrl.size() > 0) {
                // Visibility is set on every bind because a recycled row may still show the
                // previous post's grid.
                holder.gridView3.setVisibility(View.VISIBLE);
                // Each bind builds a fresh gridData, bound to this row's position so its cells
                // read that post's URLs.
                holder.gridView3.setAdapter(new gridData(position));
            } else {
                holder.gridView3.setVisibility(View.GONE);
            }
            return convertView;
        }
    }

    /**
     * Shared by both adapters: list rows fill content and the grids, while grid cells fill only
     * gridImage.
     */
    class ListViewHolder {
        TextView content;

        NoScrollGridView gridView;
        NoScrollGridView gridView2;
        NoScrollGridView gridView3;

        ImageView gridImage;
    }

    //////////////////////////////////////////for grid//////////////////////////////////////////////////////
    class gridData extends BaseAdapter {
        private DisplayImageOptions options;
        int tieIndex = 0;

        gridData(int n) {
            tieIndex = n;
            // Images show a download placeholder while loading and for an empty URI, and a failure
            // icon on error. They are cached in memory and on disk and decoded as RGB_565 at 2
            // bytes per pixel.
            options = new DisplayImageOptions.Builder().showImageOnLoading(R.mipmap.download_image_icon).showImageForEmptyUri(R.mipmap.download_image_icon).showImageOnFail(R.mipmap.image_download_fail_icon).cacheInMemory(true)
                    .cacheOnDisk(true)
                    .considerExifParams(true)
                    .bitmapConfig(Bitmap.Config.RGB_565)
                    .build();
        }

        @Override
        public int getCount() {
            // The count comes from post 0 while getView reads post tieIndex; the two agree only
            // while all images sit on post 0.
            return listTie.get(0).imsUrl.size();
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
            if (convertView == null) {
                convertView = LayoutInflater.from(PieDetailActivity.this).inflate(R.layout.item_gridview, parent, false);
                holder = new ListViewHolder();
                holder.gridImage = (ImageView) convertView.findViewById(R.id.gridImage);
                convertView.setTag(holder);
            } else {
                holder = (ListViewHolder) convertView.getTag();
            }
            // The listener is reattached on every bind so it captures the current position rather
            // than the one the view was inflated for.
            holder.gridImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String urls = "";
                    for (int i = 0; i < listTie.get(tieIndex).imsUrl.size(); i++) {
                        urls += listTie.get(tieIndex).imsUrl.get(i) + ",";
                    }
                    // The URLs are joined with commas and the trailing one is cut, e.g. ["a","b"]
                    // gives "a,b,", which becomes "a,b".
                    jumpVP(urls.substring(0, urls.length() - 1), position);
                }
            });

            ImageLoader.getInstance().displayImage(listTie.get(tieIndex).imsUrl.get(position), holder.gridImage, options);
            return convertView;
        }
    }

    /**
     * ViewPageActivity receives the comma-joined list under "urls" and the starting index under
     * "pos".
     */
    public void jumpVP(String urls, int pos) {
        Bundle bundle = new Bundle();
        bundle.putString("urls", urls);
        bundle.putInt("pos", pos);
        ActivityUtils.jump(PieDetailActivity.this, ViewPageActivity.class, 0, bundle);
    }
}
