/*
 * Runs one HTTP request off the UI thread and passes the response string, tagged with its request
 * code, to an OnTaskStateListener. setRequestCode must be called before execute(), since
 * doInBackground reads the code when it sends the request.
 */
package com.aldarex.perpl.http;

import android.content.ContentValues;
import android.content.Context;
import android.os.AsyncTask;

public class NetworkTask extends AsyncTask<Void, Void, String> {

	private String url;
	private ContentValues values;
	
	private int mCurrentRequest;
	
	private OnTaskStateListener mTaskListener;
	
	private Context mContext;
	
	public NetworkTask(String url, ContentValues values, OnTaskStateListener aListener, Context aContext) {
		
		this.url = url;
		this.values = values;
		mTaskListener = aListener;
		
		mContext = aContext;
		
	}
	
	public void setRequestCode(int requestCode) {
		mCurrentRequest = requestCode;
	}

	@Override
	protected String doInBackground(Void... params) {
		return new RequestHttpURLConnection().request(url, values, mCurrentRequest, mContext);
	}
	
	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		
		if (mTaskListener != null) {
			// A cancelled task gets onCancelled instead, so its result is never reported.
			mTaskListener.onNetworkTaskFinished(mCurrentRequest, result);
		} 
	}
	
	public interface OnTaskStateListener {
		public void onNetworkTaskFinished(int requestCode, String result);
	}

}
