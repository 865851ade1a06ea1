/*
 * Starts background HTTP requests through NetworkTask after checking connectivity, keeps each
 * started task in a list, and relays each task's result to one registered RequestStateListener.
 * setOnConnectionStateListener must be called before sendDataRequest, because both the offline
 * path and the finished callback call the listener without a null check. clearTask cancels the
 * tracked tasks, and isClearTask reports whether all of them finished and then empties the list.
 */
package com.aldarex.perpl.http;

import android.content.ContentValues;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;

import java.util.ArrayList;

public class ConnectionManager implements NetworkTask.OnTaskStateListener {

	private RequestStateListener mListener; 
	
	public Context mContext;
	
	public ArrayList<NetworkTask> arrayTaskList;
	
	public ConnectionManager(Context context) {
		mContext = context;
		
		arrayTaskList = new ArrayList<NetworkTask>();
		
	}
	
	public void sendDataRequest(int requestCode, String url, ContentValues values) {
		if (!isNetworkConnected(mContext)) {
			// When offline, the error code "-100" with an empty message is reported at once and no
			// task is created.
			mListener.onRequestError("-100", "");
			return;
		}

		try {
			NetworkTask networkTask = new NetworkTask(url, values, this, mContext);
			networkTask.setRequestCode(requestCode);
			
			// The task runs in the background and stays in the list, so clearTask() can cancel it.
			// Any exception is only printed.
			networkTask.execute();
			
			// The task is added only after execute() returns, so a task whose constructor or
			// execute() throws is never tracked.
			arrayTaskList.add(networkTask);
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public Context getConnectionManagerContext() {
		return mContext;
	}
	
	public void setOnConnectionStateListener(RequestStateListener aListener) {
		mListener = aListener;
	}
	
	public interface RequestStateListener {
		public void onRequestFinished(int requestCode, String result);
		public void onRequestError(String statusCode, String errorMessage);
	}

	@Override
	public void onNetworkTaskFinished(int requestCode, String result) {
		// Called from NetworkTask.onPostExecute, so the listener runs on the UI thread.
		mListener.onRequestFinished(requestCode, result);
	}
	
	/**
	 * 네트워크 연결 체크 여부 확인 
	 */
	public static boolean isNetworkConnected(Context context) {
		ConnectivityManager cm = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (cm != null) {
			NetworkInfo info = cm.getActiveNetworkInfo();

			if (info != null) {
				// A null ConnectivityManager, no active network, or a network that is not both
				// available and connected all give false.
				if (info.isAvailable() && info.isConnected()) {
					return true;
				}
			}
		}
		return false;
	}
	
	/**
	 * 어싱크태스크 모두 종료
	 */
	public void clearTask() {
		if (arrayTaskList != null && arrayTaskList.size() > 0) {
			for (int i=0; i < arrayTaskList.size(); i++) {
				if (arrayTaskList.get(i) != null) {
					// Cancelled tasks stay in the list; only isClearTask empties it.
					arrayTaskList.get(i).cancel(true);
				}
			}
		}
	}
	
	/**
	 * 다른 어싱크태스크 동작 확인후 boolean 값 전달
	 */
	public boolean isClearTask() {
		boolean isCleared = true;
		
		if (arrayTaskList != null && arrayTaskList.size() > 0) {
			for (int i=0; i < arrayTaskList.size(); i++) {
				if (arrayTaskList.get(i) != null) {
					if (!arrayTaskList.get(i).getStatus().equals(AsyncTask.Status.FINISHED)) {
						isCleared = false;
						break;
					}
				}
			}
			// The list is emptied in either outcome, so tasks still running are no longer
			// reachable by clearTask, and an empty list yields true.
			arrayTaskList.clear();
		} 
		
		return isCleared;
	}
	
}
