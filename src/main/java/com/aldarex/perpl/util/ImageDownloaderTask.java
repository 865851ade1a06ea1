/*
 * Runs image downloads on an AsyncTask in one of two modes fixed by the constructor. In the first,
 * a single URL is decoded into a Bitmap that onPostExecute sets on an ImageView. In the second, a
 * list of URLs is fetched over HttpURLConnection into a map from list index to Bitmap, which
 * onPostExecute hands to the bitmap listener. The single-URL mode also reports to its download
 * listener from doInBackground itself.
 */
package com.aldarex.perpl.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;

public class ImageDownloaderTask extends AsyncTask<String, Void, Boolean>{
	
	private Bitmap bitmap = null;
	private ImageView mButton;
	private String url;
	private OnDownloadFinishListener mDownloadFinishListener;
	private OnBitmapDownloadFinishListener mBitmapDownloadFinishListener;
	/**
	 * Selects the mode; each constructor overwrites this default.
	 */
	private boolean mIsArrayDownload = true;
	private ArrayList<String> mBitmapUrlArray;
	private ArrayList<Bitmap> mBitmapResultArray;
	private HashMap<Integer,Bitmap> imageMap = null;
	
    public interface  OnDownloadFinishListener {
    	public void onDownloadFinished(boolean isComplete, String requestedUrl);
	}
    
	public interface OnBitmapDownloadFinishListener {
		public void onBitmapDownloadFinished(boolean isComplete,HashMap<Integer,Bitmap> imageArray);
	}
	
	public ImageDownloaderTask(String url, ImageView button){
		super();
		this.url = url;
		mButton = button;
		mIsArrayDownload = false;
	}
	
	public ImageDownloaderTask(Context context, ArrayList<String> bitmapUrlArray){
		super();
		mBitmapUrlArray = bitmapUrlArray;
		mIsArrayDownload = true;
	}

	public void downloadImage(){
		// doInBackground never reads this parameter array; both modes work from fields set in the
		// constructor.
		execute(new String[]{this.url});
	}
	
	public void setOnDownloadFinishListener(OnDownloadFinishListener l){
		mDownloadFinishListener = l;
	}
	
	public void setOnBitmapDownloadFinishListener(OnBitmapDownloadFinishListener l){
		mBitmapDownloadFinishListener = l;
	}

	@Override
	protected Boolean doInBackground(String... params) {
		if(!mIsArrayDownload){
			// get bitmap
			try {
				URL url = new URL(this.url);
				InputStream input = (InputStream)url.getContent();
				bitmap = BitmapFactory.decodeStream(input);
				input.close();
			} catch (IOException e) {
			}
			
			if(mDownloadFinishListener != null){
				// This runs on the background thread. It reports false when no bitmap came back.
				mDownloadFinishListener.onDownloadFinished(bitmap != null, this.url);
			}
		}else{
			// A URL that fails still gets an entry with a null Bitmap, so map keys match positions
			// in the input list; an empty list yields an empty map.
			imageMap = new HashMap<Integer, Bitmap>();
			mBitmapResultArray = new ArrayList<Bitmap>();
			if(mBitmapUrlArray.size() > 0){
				for(int i = 0; i<mBitmapUrlArray.size(); i++){
					Bitmap bitmap = downloadBitmap(mBitmapUrlArray.get(i));
					mBitmapResultArray.add(bitmap);
					imageMap.put(i, bitmap);
				}
			}
		}
		
		// The result is always true, and onPostExecute does not read it.
		return true;
	}
	
	private Bitmap downloadBitmap(String src) {
	    try {
	        URL url = new URL(src);
	        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
	        // The read timeout is 500 ms. Any exception below prints its trace and the method
	        // returns null.
	        connection.setReadTimeout(500); 
	        connection.setDoInput(true);
	        connection.connect();
	        InputStream input = connection.getInputStream();
	        Bitmap bitmap = BitmapFactory.decodeStream(input);
	        input.close();
	        connection.disconnect();
	        return bitmap;
	    } catch (IOException e) {
	        e.printStackTrace();
	    } catch (Exception e){
	    	e.printStackTrace();
	    }
	    return null;
	}
	
	@Override
	protected void onPostExecute(Boolean result) {
		if(!mIsArrayDownload){
			try{
		    	mButton.setImageBitmap(this.bitmap);
			}catch(Exception e){
				e.printStackTrace();
			}
	    	
		}else{
			if(mBitmapDownloadFinishListener != null){
				mBitmapDownloadFinishListener.onBitmapDownloadFinished(true, imageMap);
			}
		}
		
	}
	
}
