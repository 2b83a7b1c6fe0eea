/*
 * Image downloader for the image loader that adds a Cookie header to each connection. The value is
 * read from preferences for every picture, so a login made later applies to the next downloads.
 */
package com.nostra13.universalimageloader.core.download;

import android.content.Context;

import com.gartadex.query.dian.utils.CommonUtils;

import java.io.IOException;
import java.net.HttpURLConnection;

/** Fetches pictures with the BBS login cookie, which the BBS asks for. */
public class AuthImageDownloader extends BaseImageDownloader {

	public AuthImageDownloader(Context context) {
		super(context);
	}

	@Override
	protected HttpURLConnection createConnection(String url, Object extra) throws IOException {
		HttpURLConnection conn = super.createConnection(url, extra);
		conn.setRequestProperty("Cookie", CommonUtils.getCookiefromPrefer());
		return conn;
	}
}
