/*
 * Opens one HttpURLConnection. When values are given, it writes them as a form body, then reads
 * the response as UTF-8 text line by line. The finally block always disconnects, whether the body
 * was returned or an exception produced null.
 */
package com.aldarex.perpl.http;

import android.content.ContentValues;
import android.content.Context;

import com.aldarex.perpl.util.CommonUtils;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Sends one request and returns the response body as text. With values the request is a form
 * POST, without them a GET. Any failure is printed and gives null.
 */
public class RequestHttpURLConnection {

	public String request(String url, ContentValues values, int requestCode, Context context) {
		HttpURLConnection urlConn = null;
		try {
			urlConn = (HttpURLConnection) new URL(url).openConnection();
			
			if (values != null) {
				urlConn.setRequestMethod("POST");
				urlConn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8");
				urlConn.setDoOutput(true);
				OutputStream os = urlConn.getOutputStream();
				os.write(CommonUtils.getContentsValueParam(values).getBytes("UTF-8"));
				os.close();
			}
			
			// For an error status such as 500, getInputStream throws, so the caller gets null
			// rather than the error body.
			BufferedReader reader = new BufferedReader(new InputStreamReader(urlConn.getInputStream(), "UTF-8"));
			StringBuilder page = new StringBuilder();
			String line;
			while ((line = reader.readLine()) != null) {
				// Every line gets a "\n", so a non-empty body always ends with one and CRLF
				// endings become "\n". An empty body gives "" rather than null.
				page.append(line).append("\n");
			}
			reader.close();
			
			return page.toString();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (urlConn != null) {
				urlConn.disconnect();
			}
		}
		return null;
	}
	
}
