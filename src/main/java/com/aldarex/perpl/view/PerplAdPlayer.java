/*
 * A SurfaceView that plays one video stream through a MediaPlayer and sizes itself for portrait
 * and landscape parents. setVideoURI prepares the player asynchronously. onPrepared then records
 * the video ratio, queues a resize and starts a 100 ms Timer that posts a start event through
 * mHandler once playback is under way. Sizes come from parent widths given to setParentViewSize
 * and are applied by changeDimension on the handler's thread. release and reset drop the player,
 * so the next setVideoURI builds a new one.
 */
package com.aldarex.perpl.view;

import android.content.Context;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.aldarex.perpl.util.CommonUtils;
import com.aldarex.perpl.util.CommonUtils.ScreenSize;

import java.util.Timer;
import java.util.TimerTask;

public class PerplAdPlayer extends SurfaceView implements MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener, MediaPlayer.OnPreparedListener, MediaPlayer.OnVideoSizeChangedListener, SurfaceHolder.Callback{

	Context mContext;
	SurfaceHolder mSurfaceHolder = null;
	MediaPlayer mMediaPlayer;
	
	/**
	 * Message codes for mHandler. ADJUSTED_VIDEO_SIZE is the event value sent to
	 * OnSizeAdjustListener when a fixed size is first computed.
	 */
	private static final int MESSAGE_VIDEO_START = 10000;
	private static final int MESSAGE_ADJUST_VIDEO = 104;
	public static final int ADJUSTED_VIDEO_SIZE = 1000;
	
	private boolean mIsVideoPrepared = false;
	private int mVideoWidth = -1;
	private int mVideoHeight = -1;

	/**
	 * These are the last specs from onMeasure; changeDimension uses their sizes when no parent
	 * size is known for the current orientation.
	 */
	private int mWidthMeasureSpec;
	private int mHeightMeasureSpec;
	
	/**
	 * This is the reduced aspect ratio from calculateVideoRatio; -1 means unknown and is treated
	 * as 16:9.
	 */
	private int mWidthRatio = -1;
	private int mHeightRatio = -1;
	
	/**
	 * Parent box per orientation, kept from the first valid setParentViewSize call; the height is
	 * width*9/16, not the caller's height.
	 */
	private int mPortParentWidth = -1;
	private int mPortParentHeight = -1;
	private int mLandParentWidth = -1;
	private int mLandParentHeight = -1;
	
	private boolean mIsPortParentAvailable = false;
	private boolean mIsLandParentAvailable = false;
	
	private boolean mIsStartTimerRunning = false;
    /**
     * Threshold in ms compared with getCurrentPosition. At 0, the start event fires once real
     * playback passes 200 ms.
     */
    private int mStartPosition = 0; 
	
    private int mCurrentOrientation = Configuration.ORIENTATION_PORTRAIT;	// 1 : portrait, 2 : landscape
	
	/**
	 * Computed once per orientation by setFixedVideoSize; 0 means not yet computed.
	 */
	private int mPortFixedWidth = 0;
	private int mPortFixedHeight = 0;
	private int mLandFixedWidth = 0;
	private int mLandFixedHeight = 0;
	
	private Timer mStartTimer;
	private TimerTask mStartTimerTask;
    private String mUri;
    private int mCurrentBufferPercentage;
    
    private int mCurrentState = STATE_IDLE;
    private int mTargetState = STATE_IDLE;
    
    private int mDuration = -1;
    
    OnPreparedListener mPreparedListener;
    OnPlayFinishListener mPlayFinishListener;
    OnVideoErrorListener mVideoErrorListener;
    OnVideoStartListener mVideoStartListener;
    OnSizeAdjustListener mSizeAdjustListener;
    
    public float mVolume = -1f;
    
    /**
     * The default constructor binds this handler to the looper of the thread that builds the view.
     * The Timer thread posts here so the start callback and resizes run on that thread.
     */
    private Handler mHandler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MESSAGE_ADJUST_VIDEO:
				changeDimension();
				break;
			case MESSAGE_VIDEO_START:
				if(mVideoStartListener != null){
					mVideoStartListener.onVideoStarted();
				}
				break;
			default:
				break;
			}
		}
    };
	
    private MediaPlayer.OnBufferingUpdateListener mBufferingUpdateListener = new MediaPlayer.OnBufferingUpdateListener() {
		
		@Override
		public void onBufferingUpdate(MediaPlayer mp, int percent) {
            mCurrentBufferPercentage = percent;
		}
	};
	
	public PerplAdPlayer(Context context) {
		super(context);
		mContext = context;
		
		initVideoView();
	}
	


	public PerplAdPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
		
        initVideoView();
    }

    public PerplAdPlayer(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mContext = context;
        
        initVideoView();
    }

	
	@SuppressWarnings("deprecation")
	private void initVideoView() {
        mVideoWidth = -1;
        mVideoHeight = -1;
        // The holder is fetched and this view registered as its callback only while no holder is
        // stored.
        if(mSurfaceHolder == null){
        	mSurfaceHolder = getHolder();
            mSurfaceHolder.addCallback(this);
            mSurfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
            mSurfaceHolder.lockCanvas();
        }
        
        setFocusable(true);
        setFocusableInTouchMode(true);
        requestFocus();
        mCurrentState = STATE_IDLE;
        initStartTimer();
	}
	
	private void initStartTimer(){
    	if(mStartTimer != null) {
			mStartTimer.cancel();
			mStartTimer.purge();
			if(mStartTimerTask != null) mStartTimerTask.cancel();
		} 

		// A task is built only when the field is null; startTimer clears it first so each schedule
		// gets a new task.
		if(mStartTimerTask == null) {
			mStartTimerTask = new TimerTask() {
				@Override
				public void run() {
					// getCurrentPosition is -1 until the player is playing. Past the threshold,
					// the task posts the start message and stops its own Timer, so the event fires
					// once per schedule.
					if(getCurrentPosition() > mStartPosition) {
						// send start event
						mHandler.sendEmptyMessage(MESSAGE_VIDEO_START);
						cancelTimer();
					}
				}
			};
		}
    }
	
	private void startTimer(){
    	try{
    		// The flag keeps a second schedule from starting while one timer runs. There is no
    		// delay, and the period is 100 ms. A TimerTask can be scheduled only once, so each
    		// schedule gets a new one.
    		if(!mIsStartTimerRunning && mStartTimerTask != null) {
    			mIsStartTimerRunning = true;
    			mStartTimerTask = null;
    			initStartTimer();
    			mStartTimer = new Timer();
				mStartTimer.schedule(mStartTimerTask, 0, 100);
    		}
    	}catch(IllegalStateException e){
    		// ignore
    	} catch(Exception e){
    		
    	}
    }
	
	/**
	 * Acts only while startTimer's flag is set, so later calls from stop, release, reset,
	 * onCompletion or the task have no further effect.
	 */
	private void cancelTimer(){
		if(mIsStartTimerRunning){
			mIsStartTimerRunning = false;
	    	if(mStartTimer != null){
	    		mStartTimer.cancel();
				mStartTimer.purge();
				
	    	}
	    	if(mStartTimerTask != null){
	    		mStartTimerTask.cancel();
	    	}
		}
    	
    }
	
	 /**
	  * If no surface holder exists yet, videoPlay returns and nothing is prepared until this is
	  * called again.
	  */
	 public void setVideoURI(String uri) {
		 	mUri = uri;
	        
		 	videoPlay();
	        
	        invalidate();
	    }
	 
	 @SuppressWarnings("deprecation")
	private void videoPlay(){
		 try {
			 if (mUri == null || mSurfaceHolder == null) {
	                // not ready for playback yet
	                return;
	         }
			 
			 	// An existing player is reused; reset returns it to the idle state so a new data
			 	// source can be set.
			 	if(mMediaPlayer == null){
			 		mMediaPlayer = new MediaPlayer();
			 	}
			 	
			 	mMediaPlayer.reset();
			 
			 	mMediaPlayer.setOnPreparedListener(this);
	        	mMediaPlayer.setOnVideoSizeChangedListener(this);
	        	mDuration = -1;
	        	mMediaPlayer.setOnCompletionListener(this);
	        	mMediaPlayer.setOnErrorListener(this);
	        	mMediaPlayer.setOnBufferingUpdateListener(mBufferingUpdateListener);
	        	mCurrentBufferPercentage = 0;
				mMediaPlayer.setDataSource(mUri);
				try{
					mMediaPlayer.setDisplay(mSurfaceHolder);
				}catch(Exception ex){
					mMediaPlayer.setDisplay(null);
				}
				mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
				mMediaPlayer.setScreenOnWhilePlaying(true);
				mMediaPlayer.prepareAsync();
				mCurrentState = STATE_PREPARING;
         } catch (Exception ex) {
        	mCurrentState = STATE_ERROR;
            if(mVideoErrorListener != null){
            	mVideoErrorListener.onVideoError(mMediaPlayer, -1);
            }
         }
	 }
	 
	 @Override
		public void surfaceCreated(SurfaceHolder holder) {
		 try {
			 if (mMediaPlayer == null) {
				 	mMediaPlayer = new MediaPlayer();
	         }
			 mMediaPlayer.setDisplay(holder);
			 mMediaPlayer.setOnPreparedListener(this);
		 } catch (Exception other) {
	    	if(mVideoErrorListener != null){
            	mVideoErrorListener.onVideoError(mMediaPlayer, -1);
	    	}
	     }
		}

		@Override
		public void surfaceChanged(SurfaceHolder holder, int format, int width,
				int height) {
		}

		@Override
		public void surfaceDestroyed(SurfaceHolder holder) {
			
		}

		@Override
		public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
		}
	 
		// all possible internal states
	    private static final int STATE_ERROR              = -1;
	    private static final int STATE_IDLE               = 0;
	    private static final int STATE_PREPARING          = 1;
	    private static final int STATE_PREPARED           = 2;
	    private static final int STATE_PLAYING            = 3;
	    private static final int STATE_PAUSED             = 4;
		
	    /**
	     * True only for PREPARED, PLAYING and PAUSED, with a player present.
	     */
	    private boolean isInPlaybackState() {
	        return (mMediaPlayer != null &&
	                mCurrentState != STATE_ERROR &&
	                mCurrentState != STATE_IDLE &&
	                mCurrentState != STATE_PREPARING);
	    }
	    
	    public int getCurrentState() {
	        return mCurrentState;
	    }
		
		/**
		 * Returns -1 if there is no player, the player is not playing, or the call throws.
		 * Otherwise it returns the position minus 200 ms, floored at 0: at 150 ms it reports 0,
		 * and at 350 ms it reports 150.
		 */
		public int getCurrentPosition() {
	        int position = -1; 
	        try{
	        	if (mMediaPlayer != null) {
	        		if(mMediaPlayer.isPlaying()){
	        			// report the position slightly behind the actual one
				        position = mMediaPlayer.getCurrentPosition() - 200; 
				        if(position < 0){
				            position = 0;
				        }
	        		}
	        	}
	        }catch(NullPointerException e){
	       		position = -1; 
	       	} catch(Exception e){
	       		position = -1; 
	       	}
			return position;
	    }
		
		public boolean isPlay(){
	    	try{
	    		if (mMediaPlayer == null) return false;
	    		else if(!mMediaPlayer.isPlaying()) return false;
	    	}catch(IllegalStateException e){
	    		return false;
	    	}catch(NullPointerException e){
	    		return false;
	    	}
	    	return true;
	    }
		
		public void setVolume(float volume){
			
			mVolume = volume;
			
			if(mMediaPlayer != null)  mMediaPlayer.setVolume(mVolume, mVolume);
    	}
		
		public boolean canPause() {
	        return (mMediaPlayer != null && mMediaPlayer.isPlaying());
		}

	    public boolean canSeekBackward() {
	        return false;
	    }

	    public boolean canSeekForward() {
	        return false;
	    }
	    
	    public void pause() {
	        if ((mMediaPlayer != null) && mMediaPlayer.isPlaying()) {
	        	mMediaPlayer.pause();
	        	mCurrentState = STATE_PAUSED;
	        }
	    }
	    
	    public void seekTo(final int pos) {
	        if(mMediaPlayer != null) mMediaPlayer.seekTo(pos);
	    }
	    
	    /**
	     * Does nothing before onPrepared. The task's run is also called directly here for an
	     * immediate check before the Timer's next tick.
	     */
	    public void start(){
	    	if (isInPlaybackState()) {
	            mMediaPlayer.start();
	            mCurrentState = STATE_PLAYING;
	            mStartTimerTask.run();
	        }
	    }
	    
	    public void stop(){
	    	cancelTimer();
	        if (mMediaPlayer != null)
	        	mMediaPlayer.stop();
	    }
	    
	    /**
	     * State becomes ERROR, so isInPlaybackState stays false until a new player is prepared.
	     */
	    public void release(){
	    	cancelTimer();
	    	if (mMediaPlayer != null) {
	    		try{
	    			if(mMediaPlayer.isPlaying()){
	    				mMediaPlayer.pause();
	    				mMediaPlayer.stop();
	    			}
	            	mMediaPlayer.release();
	    		}catch(IllegalStateException e){
	    			
	    		}catch(Exception e){
	    			
	    		}
				mMediaPlayer = null;
			    mCurrentState = STATE_ERROR;
			    mIsVideoPrepared = false;
	        }
	    }
	    
	    /**
	     * Like release, except the player is reset rather than released before the reference is
	     * dropped.
	     */
	    public void reset(){
	    	cancelTimer();
	    	if (mMediaPlayer != null) {
	    		
	    		try{
	    			if(mMediaPlayer.isPlaying()){
	    				mMediaPlayer.pause();
	    				mMediaPlayer.stop();
	    			}
	    			if(mMediaPlayer != null){
	    				mMediaPlayer.reset();
	    			}
	    		}catch(IllegalStateException e){
	    			
	    		}catch(Exception e){
	    			
	    		}
				mMediaPlayer = null;
			    mCurrentState = STATE_ERROR;
			    mIsVideoPrepared = false;
	        }
	    }
	    
		@Override
		public void onPrepared(MediaPlayer mp) {
			mIsVideoPrepared = true;
			mCurrentState = STATE_PREPARED;
	        
			mVideoWidth = mp.getVideoWidth();
            mVideoHeight = mp.getVideoHeight();
            
            if(mVideoWidth > 0 && mVideoHeight > 0){
            	// calculate video's width ratio & height ratio
    			calculateVideoRatio(mVideoWidth, mVideoHeight);
    				// The resize is queued rather than called, so changeDimension runs after this
    				// callback returns.
    				mHandler.sendEmptyMessage(MESSAGE_ADJUST_VIDEO);
    			
    			if (mPreparedListener != null && mMediaPlayer != null) {
    	    		mPreparedListener.onPrepared(mMediaPlayer);
    	    	}
    			
    			startTimer();
            }else{
            	mCurrentState = STATE_ERROR;
                if(mVideoErrorListener != null)
                {
                	if(mMediaPlayer != null) mVideoErrorListener.onVideoError(mMediaPlayer, 1);
                }
            }
		}
		
		@Override
		public void onCompletion(MediaPlayer mp) {
			if(mPlayFinishListener != null){
				mPlayFinishListener.onPlayFinished(mMediaPlayer);
			}
			cancelTimer();
		}

		@Override
		public boolean onError(MediaPlayer mp, int what, int extra) {
		    // what -38 with extra 0 is not reported as an error
		    if((what == -38) && (extra == 0))
		    {
		    	return false;
		    }
			if(mVideoErrorListener != null){
				if (mMediaPlayer == null) return false;
				if (extra == -1005){
					mVideoErrorListener.onVideoError(mMediaPlayer, extra);
				}else{
					mVideoErrorListener.onVideoError(mMediaPlayer, what);
				}
			}
			return false;
		}
		
		/**
		 * Only positive sizes count. The first accepted width is kept per orientation, so 1080
		 * wide gives a 1080x607 box. Landscape also needs width greater than height. A resize is
		 * queued whenever that orientation's box exists.
		 */
		public void setParentViewSize(int orientation, int parentWidth, int parentHeight){
			if(parentWidth > 0 && parentHeight > 0){
				switch(orientation){
				case Configuration.ORIENTATION_PORTRAIT:
					// portrait
					if(!mIsPortParentAvailable){
						mIsPortParentAvailable = true;
						mPortParentWidth = parentWidth;
						mPortParentHeight = parentWidth*9/16;
					}
					if(mIsPortParentAvailable){
						if(mIsVideoPrepared){
							setFixedVideoSize(orientation);
						}
						// adjust video size
						mHandler.sendEmptyMessage(MESSAGE_ADJUST_VIDEO);
					}
					break;
				case Configuration.ORIENTATION_LANDSCAPE:
					// landscape
					if(parentWidth > parentHeight){
						if(!mIsLandParentAvailable){
							mIsLandParentAvailable = true;
							mLandParentWidth = parentWidth;
							mLandParentHeight = parentWidth*9/16;
						}
					}
					
					if(mIsLandParentAvailable){
						if(mIsVideoPrepared){
							setFixedVideoSize(orientation);
						}
						// adjust video size
						mHandler.sendEmptyMessage(MESSAGE_ADJUST_VIDEO);
					}
					break;
				}
			}
		}
		
		/**
		 * Values other than portrait or landscape reset to portrait without a resize; a real
		 * change queues one.
		 */
		public void setCurrentOrientation(int orientation){
			if(orientation != Configuration.ORIENTATION_LANDSCAPE && orientation != Configuration.ORIENTATION_PORTRAIT){
				mCurrentOrientation = Configuration.ORIENTATION_PORTRAIT;
			}else{
				if(mCurrentOrientation != orientation){
					mHandler.sendEmptyMessage(MESSAGE_ADJUST_VIDEO);
				}
				mCurrentOrientation = orientation;
			}
		}
		
		/**
		 * Divides both sides by the CommonUtils result. For 1920x1080 and a result of 120, that
		 * gives 16:9. Non-positive results fall back to 16:9.
		 */
		private void calculateVideoRatio(int videoWidth, int videoHeight){
			int greatestCommonMeasure = CommonUtils.getGreatestCommonMeasure(videoWidth, videoHeight);
			
			mWidthRatio = videoWidth / greatestCommonMeasure;
			mHeightRatio = videoHeight / greatestCommonMeasure;
			if(mWidthRatio <= 0 || mHeightRatio <= 0){
				mWidthRatio = 16;
				mHeightRatio = 9;
			}
		}
		
		@Override
		public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
	        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	        
	        mWidthMeasureSpec = widthMeasureSpec;
	        mHeightMeasureSpec = heightMeasureSpec;
	    }
		
		/**
		 * Height is width*9/16 from getVideoSize's width. When that is not positive, the last
		 * measured spec sizes are used. The same size goes to the surface buffer.
		 */
		public void changeDimension(){
			ScreenSize size = getVideoSize();
			
			int adjustedWidth = size.getWidth();
			int adjustedHeight = size.getWidth()*9/16;
			
			if(adjustedWidth <= 0 || adjustedHeight <= 0){
				adjustedWidth = MeasureSpec.getSize(mWidthMeasureSpec);
				adjustedHeight= MeasureSpec.getSize(mHeightMeasureSpec);
			}
			
			setMeasuredDimension(adjustedWidth, adjustedHeight);
			if(mSurfaceHolder != null){
				mSurfaceHolder.setFixedSize(adjustedWidth, adjustedHeight);
			}
			refreshDrawableState();
			
		}
		
		/**
		 * Prefers the orientation's fixed size, then a 16:9 fit of its parent box, else -1 by -1
		 * when no parent size is known yet.
		 */
		public ScreenSize getVideoSize(){
			int width = -1;
			int height = -1;
			
			if(mCurrentOrientation == Configuration.ORIENTATION_LANDSCAPE){
				if(mIsLandParentAvailable){
					if(mLandFixedWidth > 0 && mLandFixedHeight > 0){
						width = mLandFixedWidth;
						height = mLandFixedHeight;
					}else{
							ScreenSize size = getOptimalVideoSize(mLandParentWidth, mLandParentHeight, 16, 9);
							width = size.getWidth();
							height = size.getHeight();
					}
				}
			}else if(mCurrentOrientation == Configuration.ORIENTATION_PORTRAIT){
				if(mIsPortParentAvailable){
					if(mPortFixedWidth > 0 && mPortFixedHeight > 0){
						width = mPortFixedWidth;
						height = mPortFixedHeight;
					}else{
							ScreenSize size = getOptimalVideoSize(mPortParentWidth, mPortParentHeight, 16, 9);
							width = size.getWidth();
							height = size.getHeight();
					}
				}
			}
			return new ScreenSize(width,height);
		}
		
		/**
		 * Runs only while both fixed values are non-positive and the parent box is known. Width
		 * follows the video ratio, but height is again width*9/16.
		 */
		private void setFixedVideoSize(int orientation){
			
			if(mWidthRatio <= 0 || mHeightRatio <= 0){
				mWidthRatio = 16;
				mHeightRatio = 9;
			}
			if(orientation == Configuration.ORIENTATION_LANDSCAPE){
				if(mLandFixedWidth <= 0 && mLandFixedHeight <= 0){
					if(mLandParentWidth > 0 && mLandParentHeight > 0){
							ScreenSize size = getOptimalVideoSize(mLandParentWidth, mLandParentHeight, mWidthRatio, mHeightRatio);
							mLandFixedWidth = size.getWidth();
							mLandFixedHeight = size.getWidth()*9/16;
							
							if(mSizeAdjustListener != null){
								mSizeAdjustListener.onSizeAdjusted(ADJUSTED_VIDEO_SIZE);
							}
					}
				}
			}else{
				if(mPortFixedWidth <= 0 && mPortFixedHeight <= 0){
					if(mPortParentWidth > 0 && mPortParentHeight > 0){
							ScreenSize size = getOptimalVideoSize(mPortParentWidth, mPortParentHeight, mWidthRatio, mHeightRatio);
							mPortFixedWidth = size.getWidth();
							mPortFixedHeight = size.getWidth()*9/16;
							
							if(mSizeAdjustListener != null){
								mSizeAdjustListener.onSizeAdjusted(ADJUSTED_VIDEO_SIZE);
							}
					}
				}
			}
		}
		
		/**
		 * Fits to the full parent width first, dividing before multiplying: 1080 at 16:9 gives
		 * 1080/16=67, then 67*9=603. If that is too tall, it fits to the height instead: a
		 * 1080x607 parent at 4:3 first gives height 810, so the result is 607/3*4=808 by 607.
		 */
		private ScreenSize getOptimalVideoSize(int parentWidth, int parentHeight, int videoWidthRatio, int videoHeightRatio){
			if(videoWidthRatio == -1 || videoHeightRatio == -1){
				videoWidthRatio = 16;
				videoHeightRatio = 9;
			}
			
			int resolvedWidth = parentWidth;
			int resolvedHeight = resolvedWidth/videoWidthRatio*videoHeightRatio;
			
			if(resolvedWidth > parentWidth || resolvedHeight > parentHeight){
				resolvedHeight = parentHeight;
				resolvedWidth = parentHeight/videoHeightRatio*videoWidthRatio;
			}
			return new ScreenSize(resolvedWidth, resolvedHeight);
		}
		
		public void setOnPreparedListener(OnPreparedListener l){
			mPreparedListener = l;
		}
		
		public void setOnPlayFinishListener(OnPlayFinishListener l){
			mPlayFinishListener = l;
		}
		
		public void setOnVideoErrorListener(OnVideoErrorListener l){
			mVideoErrorListener = l;
		}
		
		public void setOnVideoStartListener(OnVideoStartListener l){
			mVideoStartListener = l;
		}
		
		public void setOnSizeAdjustListener(OnSizeAdjustListener l){
			mSizeAdjustListener = l;
		}
		
		/**
		 * Each callback below is optional, and the class checks it for null before calling it.
		 */
		public interface OnPlayFinishListener{
			public void onPlayFinished(MediaPlayer mediaPlayer);
		}
		
		public interface OnPreparedListener{
			public void onPrepared(MediaPlayer mediaPlayer);
		}
		
		public interface OnVideoStartListener{
			public void onVideoStarted();
		}
		
		public interface OnVideoErrorListener{
			public void onVideoError(MediaPlayer mediaPlayer, int errorCode);
		}
		
		public interface OnSizeAdjustListener{
			public void onSizeAdjusted(int event);
		}
}
