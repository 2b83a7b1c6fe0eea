/*
 * Static helpers: a network check through the connectivity service, the saved BBS session joined
 * into one Cookie value that the image downloader sends, and a scan that turns picture links in
 * post text into empty anchors.
 */
package com.gartadex.query.dian.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.gartadex.query.dian.CMApplication;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CommonUtils {
	/**
	 * Matches http or https links that end in jpg, jpeg, png or gif, in any case. The lookahead
	 * rejects an ending followed by a word character, dot, slash or hyphen, so a gif link that
	 * goes on with .txt is skipped. A trailing comma or bracket ends the link.
	 */
	private static final Pattern IMAGE_URL = Pattern.compile(
			"https?://[^\\s<>\"']+\\.(?:jpg|jpeg|png|gif)(?![\\w./-])", Pattern.CASE_INSENSITIVE);

	public static boolean isNetWorkConnected(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	/** The BBS session saved at login, in the form of a Cookie header. */
	public static String getCookiefromPrefer() {
		SharedPreferences prefer = CMApplication.getInstance().userPrefer;
		// The three saved values are joined as name=value pairs separated by semicolons, in this
		// order.
		return "utmpnum=" + prefer.getString("utmpnum", "") + ";utmpkey="
				+ prefer.getString("utmpkey", "") + ";utmpuserid="
				+ prefer.getString("utmpuserid", "");
	}

	/** One link a picture in the post text, in order: {@code <a href="URL"></a>}. */
	public static String FetchImageUrlFromContent(String content) {
		StringBuilder html = new StringBuilder();
		Matcher m = IMAGE_URL.matcher(content);
		while (m.find()) {
			html.append("<a href=\"").append(m.group()).append("\"></a>");
		}
		return html.toString();
	}
}
