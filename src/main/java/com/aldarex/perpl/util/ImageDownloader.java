/*
 * Wraps ImageDownloaderTask so callers can fetch one image into an ImageView with download, or
 * fetch a list of URLs into a map keyed by list index with downloadBitmaps. Each call builds its
 * own task. Results come back through the listeners set on this object, which are read only when a
 * task finishes, so a null listener just drops that result.
 */
package com.aldarex.perpl.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.HashMap;

public class ImageDownloader implements ImageDownloaderTask.OnDownloadFinishListener, ImageDownloaderTask.OnBitmapDownloadFinishListener{
	
	private OnDownloadFinishListener mListener;
	private OnBitmapDownloadFinishListener mBitmapDownloadFinishListener;
	private Context mContext;
	
	public interface  OnDownloadFinishListener {
		public void onDownloadFinished(boolean isComplete, String requestedUrl);
	}
	
	public interface OnBitmapDownloadFinishListener {
		public void onBitmapDownloadFinished(HashMap<Integer,Bitmap> imageArray);
	}

	public ImageDownloader(Context context){
		mContext = context;
	}
	
	public void download(String url,ImageView button){
		// A fresh task is needed per call because an AsyncTask instance can be executed only once.
		ImageDownloaderTask task = new ImageDownloaderTask(url, button);
		task.setOnDownloadFinishListener(this);
		task.downloadImage();
	}
	
	public void downloadBitmaps(ArrayList<String> bitmapUrlArray){
		ImageDownloaderTask task = new ImageDownloaderTask(mContext,bitmapUrlArray);
		// This adapter, not this class's own onBitmapDownloadFinished, receives the list result;
		// it drops the completion flag, which onPostExecute always passes as true.
		task.setOnBitmapDownloadFinishListener(new ImageDownloaderTask.OnBitmapDownloadFinishListener() {

			@Override
			public void onBitmapDownloadFinished(boolean isComplete,
					HashMap<Integer, Bitmap> bitmapArray) {
				if(mBitmapDownloadFinishListener != null){
					mBitmapDownloadFinishListener.onBitmapDownloadFinished(bitmapArray);
				}
			}
		});
		task.downloadImage();
	}
	
	public void setOnDownloadFinishListener(OnDownloadFinishListener l){
		mListener = l;
	}
	
	public void setOnBitmapDownloadFinishListener(OnBitmapDownloadFinishListener l){
		mBitmapDownloadFinishListener = l;
	}

	/**
	 * The task calls this from its background thread, so the forwarded listener runs off the UI
	 * thread as well.
	 */
	@Override
	public void onDownloadFinished(boolean isComplete, String requestedUrl) {
		// download image finished
		if(mListener != null){
			mListener.onDownloadFinished(isComplete, requestedUrl);
		}
	}

	@Override
	public void onBitmapDownloadFinished(boolean isComplete,
			HashMap<Integer, Bitmap> bitmapArray) {
		if(mBitmapDownloadFinishListener != null){
			mBitmapDownloadFinishListener.onBitmapDownloadFinished(bitmapArray);
		}
	}
	
}
