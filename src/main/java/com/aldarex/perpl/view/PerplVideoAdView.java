/*
 * Shows a video ad inside a FrameLayout and reports its life cycle to the host. initPerpl builds a
 * query string from the caller's values and the advertising ID, then asks ConnectionManager for ad
 * info. onRequestFinished parses the reply into AdInfos, shows the thumbnail and calls onAdLoaded;
 * start then downloads the icon images and prepares PerplAdPlayer. Once the player is prepared, a
 * java.util.Timer polls playback every 50 ms. Through the main-thread mHandler it counts the skip
 * icon down, reveals icons and sends start, charge and quartile tracking requests, whose replies
 * become PerplAdListener callbacks. The SharedPreferences value "perplAdTime" both rate-limits
 * loads and expires a loaded ad, and most failure paths end in reset, which swaps the player for a
 * thumbnail end card with more and replay buttons.
 */
package com.aldarex.perpl.view;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Canvas;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.telephony.PhoneStateListener;
import android.telephony.ServiceState;
import android.telephony.TelephonyManager;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.aldarex.perpl.http.ConnectionManager;
import com.aldarex.perpl.parser.AdInfoParser;
import com.aldarex.perpl.parser.AdInfos;
import com.aldarex.perpl.parser.IconInfoParser;
import com.aldarex.perpl.util.CommonUtils;
import com.aldarex.perpl.util.ImageDownloader;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Implements ConnectionManager.RequestStateListener, so every tracking or ad-info request sent
 * with a REQUEST_* code comes back through onRequestFinished with that code, or through
 * onRequestError on failure.
 */
public class PerplVideoAdView extends FrameLayout implements ConnectionManager.RequestStateListener {
	
	/**
	 * Callbacks for the host. Started, quartile, progress and click events fire when the matching
	 * tracking request gets its reply, not at the moment playback reaches that point. onAdPassBack
	 * is paired with onAdError on failures that happen before any playback.
	 */
	public interface PerplAdListener {
		
		void onAdLoaded(String adId);
		
		void onAdStarted(String adId);
		
		void onAdFirstQuartile(String adId);
		
		void onAdMidpoint(String adId);
		
		void onAdThirdQuartile(String adId);
		
		void onAdComplete(String adId);
		
		/**
		 * Fires at most once per ad, when the charge tag request first succeeds;
		 * mIsChargeTagSendSuccess guards it.
		 */
		void onAdProgress(String adId);
		
		void onAdClicked(String adId);
		
		/**
		 * Called straight from the skip button handler, before the skip tag is sent and before
		 * reset shows the end card.
		 */
		void onAdSkiped(String adId);

		void onAdStop(String adId);
		
		void onAdError(String adId, String errorCode);
		
		/**
		 * Fires once per play, when the skip countdown first reaches zero and the skip button
		 * replaces the counter; mIsSkipChange guards it and reset clears it.
		 */
		void onAdSkipStateChange(String adId);
		
		void onAdPassBack();
		
	}

	Context mContext;

	AdInfos mAdInfos;
	PerplAdListener mPerplAdListener;
	PerplAdPlayer mPerplAdPlayer;
	ConnectionManager mConnectionManager;
	String mParameter;
	TelephonyManager tManager;

	/**
	 * Written only by the background thread in GoogleAdId, and written last there, so a reader
	 * that sees true also sees googleAdId and googleAdTrackingEnable. When true, setParamString
	 * ignores the caller's gaid/gac values and appends the fetched ones instead.
	 */
	public volatile Boolean hasGoogleAdId 	= false;
	public Boolean userGoogleAdId 			= false;
	public String googleAdId 				= "";
	private String googleAdTrackingEnable 	= "";

	/**
	 * Once-per-ad guards for onAdProgress and onAdThirdQuartile. Both are cleared when new ad info
	 * arrives, not by reset, so a replay of the same ad does not fire them again.
	 */
	private boolean mIsChargeTagSendSuccess 	= false;
	private boolean mIsQuarterTagSendSuccess 	= false;
	
	/**
	 * Playback positions in ms at which quartile tags 1, 2 and 3 go out; they are read from
	 * AdInfos in onPrepared.
	 */
	private int mQuarter;
	private int mQuarter2;
	private int mQuarter3;
	/**
	 * Quartile state machine: 1 to 3 name the next quartile to send and 4 means all have been
	 * sent. It advances one step per timer tick.
	 */
	private int mCurrentQuarter 				= 1;
	/**
	 * Position in ms at which the charge tag is sent, capped in onPrepared to one second before
	 * the end of the video.
	 */
	private int mChargeTime						= 0;
	/**
	 * Holds REQUEST_PROGRESS from the moment the charge tag is sent, so the 50 ms timer does not
	 * send it again while the reply is still pending.
	 */
	public int mLastSendTag						= 0;
	
	private int mVideoLoadState					= 1; //1 : idle , 2 : ad request in progress

	private boolean mIsStartTagSend				= false;
	/**
	 * Set by onPause only when the player had a state above 0. onResume restarts playback only
	 * when this is set, and reset clears it.
	 */
	private boolean mIsOnPauseCalled			= false;
	
	public boolean mIsButtonClickable			= false;
	public boolean mIsSkipButton				= false;
	public boolean mIsClickViewerShown			= false;
	public boolean mScreenLoad					= false;
	private boolean mIsSkipChange				= false;

	/**
	 * The main timer runs its task every 50 ms with no initial delay.
	 */
	private int mTimerPeriod					= 50;
	private int mTimerDelay						= 0;
	
	private Timer mTimer;
	private TimerTask mTimerTask;
	/**
	 * Guards startTimer so only one Timer is scheduled; cancelTimer clears it.
	 */
	private boolean mIsTimerRunning				= false;
	
	private int mCurrentOrientation;
	/**
	 * Parent size per orientation. Each stays -1 until the first onSizeChanged in that
	 * orientation, and each height is always the width times 9/16.
	 */
	private int mPortParentWidth	= -1;
	private int mPortParentHeight 	= -1;
	private int mLandParentWidth	= -1;
	private int mLandParentHeight	= -1;

	/**
	 * Taken from onSizeChanged, with the height again set to width*9/16. initViews scales icons by
	 * these only when both are set and ad info is present.
	 */
	private int mScreenWidth   = -1;
	private int mScreenHeight  = -1;

	private RelativeLayout mVideoLayout;
	private RelativeLayout mTopLayout;
	private RelativeLayout mBottomLayout;
	private RelativeLayout mLeftLayout;
	private RelativeLayout mRightLayout;

	public LinearLayout mVideoBottomLayout;
	
	public LinearLayout mTopLeftLayout;
	public LinearLayout mTopRightLayout;
	public LinearLayout mBottomLeftLayout;
	public LinearLayout mBottomRightLayout;
	public LinearLayout mBottomRightSkipLayout;
	public LinearLayout mThumbnailMoreLayout;
	public LinearLayout mThumbnailReplayLayout;
	public LinearLayout mThumbnailLayout;

	public ImageView mTopLeftButton;
	public ImageView mTopRightButton;
	public ImageView mBottomLeftButton;
	public ImageView mSkipButton;
	public ImageView mSkipCounterButton;
	public ImageView mMoreButton;
	public ImageView mReplayButton;

	public ImageView mThumbnailButton;

	private ImageDownloader mImageDownloader;
	
	public int mDeviceDensity;

	public int mSkipButtonWidth  			= 0;
	public int mSkipButtonHeight 			= 0;

	public int mSkipCounterButtonWidth  	= 0;
	public int mSkipCounterButtonHeight 	= 0;

	public int mBrandButtonWidth  			= 0;
	public int mBrandButtonHeight 			= 0;

	public int mClickButtonWidth  			= 0;
	public int mClickButtonHeight 			= 0;

	public int mInfoButtonWidth  			= 0;
	public int mInfoButtonHeight 			= 0;

	/**
	 * skipTimeCnt is the number of seconds before skipping is allowed. mSkipCount is the number of
	 * seconds left. mSkipCountReserve is the last count drawn, so each counter image is downloaded
	 * once rather than on every 50 ms tick.
	 */
	public int skipTimeCnt 					= 15;
	public int mSkipCount 					= 15;
	public int mSkipCountReserve 			= 0;

	public int mMoreButtonWidth  			= 0;
	public int mMoreButtonHeight			= 0;
	
	public int mReplayButtonWidth  			= 0;
	public int mReplayButtonHeight			= 0;

	public int mThumbnailButtonWidth  		= 0;
	public int mThumbnailButtonHeight		= 0;

	public boolean mIsPerplPlaying			= false;
	/**
	 * Kept up to date by serviceStateListener.
	 */
	public int mCurrentServiceState			= ServiceState.STATE_OUT_OF_SERVICE;
	/**
	 * Remembers a ringing call, so the next idle state resumes playback only if a ringing state
	 * came before it.
	 */
	public int mPhoneState					= TelephonyManager.CALL_STATE_IDLE;

	public LinearLayout.LayoutParams topLeftButtonParam;
	public LinearLayout.LayoutParams topRightButtonParam;
	public LinearLayout.LayoutParams bottomLeftButtonParam;
	public LinearLayout.LayoutParams skipButtonParam;
	public LinearLayout.LayoutParams skipCounterButtonParam;
	public LinearLayout.LayoutParams thumbnailMoreParam;
	public LinearLayout.LayoutParams thumbnailReplayParam;
	public LinearLayout.LayoutParams thumbnailParam;
	
	public String mAdInfoRequestServer = "REAL" ;

	private static final String AD_INFO_URL = "http://imp.videoads.example/pp";
	private static final String AD_INFO_TEST_URL = "http://dev.videoads.example/pp";
	
	public String mAdinfoRequestUrl = "";

	/**
	 * Request codes passed to ConnectionManager.sendDataRequest and handed back to
	 * onRequestFinished to tell the replies apart.
	 */
	private static final int REQUEST_AD_INFO 		= 1000;
	private static final int REQUEST_START 			= 1100;
	private static final int REQUEST_QUARTER1 		= 1200;
	private static final int REQUEST_QUARTER2 		= 1300;
	private static final int REQUEST_QUARTER3 		= 1400;
	private static final int REQUEST_FINISHED 		= 1500;
	private static final int REQUEST_PROGRESS 		= 1600;
	private static final int REQUEST_ERROR 			= 1700;
	private static final int REQUEST_SKIP 			= 1800;
	private static final int REQUEST_CLICK 			= 1900;
	private static final int REQUEST_BRAND 			= 2000;
	private static final int REQUEST_INFO 			= 2100;

	private static final int REQUEST_ERROR_TAG 		= 10001;
	
	/**
	 * Timer ids; startTimer and cancelTimer act only on MAIN_TIMER.
	 */
	private static final int MAIN_TIMER 			= 10;
	private static final int SKIP_TIMER 			= 11;
	private static final int CHARGE_TIMER 			= 12;
	private static final int QUARTER_TIMER 			= 13;
	/**
	 * Message codes for mHandler, which applies view changes asked for by the timer thread and by
	 * reset.
	 */
	private static final int MESSAGE_SHOW_SKIP 			= 100;
	private static final int MESSAGE_SHOW_SKIP_COUNT 	= 101;
	private static final int MESSAGE_SHOW_CLICK 		= 102;
	private static final int MESSAGE_SHOW_BRAND 		= 103;
	private static final int MESSAGE_SHOW_INFO 			= 104;
	private static final int MESSAGE_RESET_VIEW 		= 105;

	/**
	 * AD_REQUEST_TIMEOUT is the delay in ms before the start-timeout check, and setTimeout changes
	 * it. AD_FINISH_AD_REQUEST_TIMEOUT serves as the Message.what code for mTimeoutHandler, not as
	 * a duration.
	 */
	public int AD_REQUEST_TIMEOUT = 10000;
	public int AD_FINISH_AD_REQUEST_TIMEOUT = 36300;

	/**
	 * All three constructors run init and then initViews; setListeners at the end of initViews
	 * needs the views and player that initViews builds.
	 */
	public PerplVideoAdView(Context context) {
		super(context);
		mContext = context;
		init();
		initViews();
	}

	public PerplVideoAdView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		init();
		initViews();
	}

	public PerplVideoAdView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mContext = context;
		init();
		initViews();
	}

	/**
	 * Also called again by the replay button, which registers the telephony listeners once more
	 * and replaces the ConnectionManager and ImageDownloader.
	 */
	private void init() {
		// A ViewGroup skips onDraw by default; this turns drawing on.
		setWillNotDraw(false);
		mVideoLoadState = 1;
		registerPhoneStateListener();
		mConnectionManager = new ConnectionManager(mContext);
		mConnectionManager.setOnConnectionStateListener(this);
		mImageDownloader = new ImageDownloader(mContext);
		// Fetches the advertising ID off the main thread. If the fetch has not finished when
		// setParamString runs, the caller's gaid/gac values are used instead.
		GoogleAdId();
		mDeviceDensity = CommonUtils.getDensity(mContext);
	}

	/**
	 * Builds the view tree. A vertical mainLayout holds a top spacer, mVideoBottomLayout and a
	 * bottom spacer; mVideoBottomLayout holds a left spacer, mVideoLayout and a right spacer.
	 * mVideoLayout is a RelativeLayout with the player centred and the icon containers placed by
	 * margins. At construction mAdInfos is null, so every icon size is 0 and the player is
	 * 1080x607; the replay button rebuilds the tree with ad info present.
	 */
	private void initViews() {
		mPerplAdPlayer = new PerplAdPlayer(mContext);

		double widthSizeRate = 1;
		double heightSizeRate = 1;

		// Scales icon coordinates from media pixels to the view. For example, a view width of 720
		// over a media width of 1280 gives a rate of 0.5625; with no screen size yet the rate
		// stays 1.
		if(mAdInfos != null && mScreenWidth != -1 && mScreenHeight != -1) {
			if(Double.valueOf(mAdInfos.getMediaFileWidth()) > 0) {
				widthSizeRate = mScreenWidth / Double.valueOf(mAdInfos.getMediaFileWidth());
				heightSizeRate = mScreenHeight / Double.valueOf(mAdInfos.getMediaFileHeight());
			}
		}

		if(mAdInfos != null) {
			mSkipButtonWidth = (int)(Integer.valueOf(mAdInfos.getIconWidth(IconInfoParser.ICON_SKIP)) * widthSizeRate) ;
			mSkipButtonHeight = (int)(Integer.valueOf(mAdInfos.getIconHeight(IconInfoParser.ICON_SKIP)) * heightSizeRate);

			mSkipCounterButtonWidth = (int)(Integer.valueOf(mAdInfos.getIconWidth(IconInfoParser.ICON_SKIP_COUNTER + 1)) * widthSizeRate) ;
			mSkipCounterButtonHeight = (int)(Integer.valueOf(mAdInfos.getIconHeight(IconInfoParser.ICON_SKIP_COUNTER + 1)) * heightSizeRate);

			mClickButtonWidth = (int)(Integer.valueOf(mAdInfos.getIconWidth(IconInfoParser.ICON_CLICK)) * widthSizeRate) ;
			mClickButtonHeight = (int)(Integer.valueOf(mAdInfos.getIconHeight(IconInfoParser.ICON_CLICK)) * heightSizeRate);

			mBrandButtonWidth = (int)(Integer.valueOf(mAdInfos.getIconWidth(IconInfoParser.ICON_BRAND)) * widthSizeRate) ;
			mBrandButtonHeight = (int)(Integer.valueOf(mAdInfos.getIconHeight(IconInfoParser.ICON_BRAND)) * heightSizeRate);

			mInfoButtonWidth = (int)(Integer.valueOf(mAdInfos.getIconWidth(IconInfoParser.ICON_INFO)) * widthSizeRate) ;
			mInfoButtonHeight = (int)(Integer.valueOf(mAdInfos.getIconHeight(IconInfoParser.ICON_INFO)) * heightSizeRate);

			// The more and replay buttons use a base size of 302x73, scaled and then enlarged by
			// 1.2. At a rate of 0.5625 that gives (int)(302*0.5625*1.2)=203 by
			// (int)(73*0.5625*1.2)=49.
			mMoreButtonWidth = (int)((302 * widthSizeRate) * 1.2);
			mMoreButtonHeight = (int)((73 * heightSizeRate) * 1.2);
			
			mReplayButtonWidth = (int)((302 * widthSizeRate) * 1.2);
			mReplayButtonHeight = (int)((73 * heightSizeRate) * 1.2);

			mThumbnailButtonWidth = mScreenWidth;
			mThumbnailButtonHeight = mScreenHeight;
		}
		
		LinearLayout mainLayout = new LinearLayout(mContext);
		mainLayout.setOrientation(LinearLayout.VERTICAL);
		mainLayout.setGravity(Gravity.CENTER);
		mainLayout.setBackgroundColor(Color.BLACK);

		LinearLayout.LayoutParams mainParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
		mainParam.setMargins(0, 0, 0, 0);
		mainParam.gravity = Gravity.CENTER;

		mVideoLayout = new RelativeLayout(mContext);

		LinearLayout.LayoutParams videoLayoutParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		videoLayoutParam.weight = 0.0f;
		videoLayoutParam.gravity = Gravity.CENTER;

		mTopLayout = new RelativeLayout(mContext);
		mBottomLayout = new RelativeLayout(mContext);
		mLeftLayout = new RelativeLayout(mContext);
		mRightLayout = new RelativeLayout(mContext);

		// Spacers with weight 1 split the space left over around the video, which centres it until
		// setVideoLayoutParam gives them exact sizes.
		LinearLayout.LayoutParams emptyTopBottomParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0);
		emptyTopBottomParam.weight = 1.0f;

		LinearLayout.LayoutParams emptyLeftRightParam = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT);
		emptyLeftRightParam.weight = 1.0f;

		if(mPerplAdPlayer != null) {
			mPerplAdPlayer.reset();
		}
		mPerplAdPlayer = new PerplAdPlayer(mContext);

		RelativeLayout.LayoutParams videoParam = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		videoParam.setMargins(0, 0, 0, 0);
		videoParam.addRule(RelativeLayout.CENTER_IN_PARENT);

		if(mAdInfos != null) {
			// The media width is capped at 1080 and the height is derived as 16:9. For example,
			// 1280 becomes 1080 by 1080*9/16=607.
			videoParam.width = Integer.parseInt(mAdInfos.getMediaFileWidth());

			if(videoParam.width > 1080) {
				videoParam.width = 1080;
			}

			videoParam.height = (videoParam.width * 9) / 16;
		} else {
			videoParam.width = 1080;
			videoParam.height = 607;
		}

		mVideoLayout.addView(mPerplAdPlayer, videoParam);

		mTopLeftLayout = new LinearLayout(mContext);
		mTopRightLayout = new LinearLayout(mContext);
		mBottomLeftLayout = new LinearLayout(mContext);
		mBottomRightLayout = new LinearLayout(mContext);
		mBottomRightSkipLayout = new LinearLayout(mContext);
		mThumbnailMoreLayout = new LinearLayout(mContext);
		mThumbnailReplayLayout = new LinearLayout(mContext);
		mThumbnailLayout = new LinearLayout(mContext);

		RelativeLayout.LayoutParams topLeftLayoutParam = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		if(mAdInfos != null) {
			topLeftLayoutParam.leftMargin = (int)(Integer.valueOf(mAdInfos.getIconXPosition(IconInfoParser.ICON_BRAND)) * widthSizeRate);
			topLeftLayoutParam.topMargin = (int)(Integer.valueOf(mAdInfos.getIconYPosition(IconInfoParser.ICON_BRAND)) * heightSizeRate);
		}

		RelativeLayout.LayoutParams topRightLayoutParam = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		if(mAdInfos != null) {
			topRightLayoutParam.leftMargin = (int)(Integer.valueOf(mAdInfos.getIconXPosition(IconInfoParser.ICON_INFO)) * widthSizeRate);
			topRightLayoutParam.topMargin = (int)(Integer.valueOf(mAdInfos.getIconYPosition(IconInfoParser.ICON_INFO)) * heightSizeRate);
		}

		RelativeLayout.LayoutParams bottomLeftLayoutParam = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		if(mAdInfos != null) {
			bottomLeftLayoutParam.leftMargin = (int)(Integer.valueOf(mAdInfos.getIconXPosition(IconInfoParser.ICON_CLICK)) * widthSizeRate);
			bottomLeftLayoutParam.topMargin = (int)(Integer.valueOf(mAdInfos.getIconYPosition(IconInfoParser.ICON_CLICK)) * heightSizeRate);
		}

		RelativeLayout.LayoutParams skipLayoutParam = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		if(mAdInfos != null) {
			skipLayoutParam.leftMargin = (int)(Integer.valueOf(mAdInfos.getIconXPosition(IconInfoParser.ICON_SKIP)) * widthSizeRate);
			skipLayoutParam.topMargin = (int)(Integer.valueOf(mAdInfos.getIconYPosition(IconInfoParser.ICON_SKIP)) * heightSizeRate);
		}

		RelativeLayout.LayoutParams skipCounterLayoutParam = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		if(mAdInfos != null) {
			skipCounterLayoutParam.leftMargin = (int)(Integer.valueOf(mAdInfos.getIconXPosition(IconInfoParser.ICON_SKIP_COUNTER + 1)) * widthSizeRate);
			skipCounterLayoutParam.topMargin = (int)(Integer.valueOf(mAdInfos.getIconYPosition(IconInfoParser.ICON_SKIP_COUNTER + 1)) * heightSizeRate);
		}
		
		RelativeLayout.LayoutParams moreLayoutParam = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		if(mAdInfos != null) {
			// The more button is centred horizontally with its bottom edge at the vertical centre;
			// the replay button starts one button height below the centre.
			moreLayoutParam.leftMargin = (mScreenWidth/2) - (mMoreButtonWidth/2);
			moreLayoutParam.topMargin = (mScreenHeight/2) - mMoreButtonHeight;
		}
		
		RelativeLayout.LayoutParams replayLayoutParam = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		if(mAdInfos != null) {
			replayLayoutParam.leftMargin = (mScreenWidth/2) - (mReplayButtonWidth/2);
			replayLayoutParam.topMargin = (mScreenHeight/2) + mReplayButtonHeight;
		}
		
		RelativeLayout.LayoutParams thumbnailLayoutParam = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		if(mAdInfos != null) {
			thumbnailLayoutParam.leftMargin = 0;
			thumbnailLayoutParam.topMargin = 0;
		}

		// Later children draw on top, so the thumbnail covers the icon containers and the more and
		// replay buttons sit above the thumbnail. mBottomRightLayout holds the skip counter and
		// mBottomRightSkipLayout holds the skip button.
		mVideoLayout.addView(mTopLeftLayout, topLeftLayoutParam);
		mVideoLayout.addView(mTopRightLayout, topRightLayoutParam);
		mVideoLayout.addView(mBottomLeftLayout, bottomLeftLayoutParam);
		mVideoLayout.addView(mBottomRightLayout, skipCounterLayoutParam);
		mVideoLayout.addView(mBottomRightSkipLayout, skipLayoutParam);
		mVideoLayout.addView(mThumbnailLayout, thumbnailLayoutParam);
		mVideoLayout.addView(mThumbnailMoreLayout, moreLayoutParam);
		mVideoLayout.addView(mThumbnailReplayLayout, replayLayoutParam);

		// Every button starts INVISIBLE. onPrepared, mHandler messages and resetViewStates decide
		// when each one appears.
		mTopLeftButton = new ImageView(mContext);
		mTopLeftButton.setScaleType(ImageView.ScaleType.FIT_XY);
		mTopLeftButton.setVisibility(View.INVISIBLE);

		mTopRightButton = new ImageView(mContext);
		mTopRightButton.setScaleType(ImageView.ScaleType.FIT_START);
		mTopRightButton.setVisibility(View.INVISIBLE);

		mBottomLeftButton = new ImageView(mContext);
		mBottomLeftButton.setScaleType(ImageView.ScaleType.FIT_XY);
		mBottomLeftButton.setVisibility(View.INVISIBLE);

		mSkipButton = new ImageView(mContext);
		mSkipButton.setScaleType(ImageView.ScaleType.FIT_XY);
		mSkipButton.setVisibility(View.INVISIBLE);

		mSkipCounterButton = new ImageView(mContext);
		mSkipCounterButton.setScaleType(ImageView.ScaleType.FIT_XY);
		mSkipCounterButton.setVisibility(View.INVISIBLE);

		mMoreButton = new ImageView(mContext);
		mMoreButton.setScaleType(ImageView.ScaleType.FIT_XY);
		mMoreButton.setVisibility(View.INVISIBLE);
		
		mReplayButton = new ImageView(mContext);
		mReplayButton.setScaleType(ImageView.ScaleType.FIT_XY);
		mReplayButton.setVisibility(View.INVISIBLE);

		mThumbnailButton = new ImageView(mContext);
		mThumbnailButton.setScaleType(ImageView.ScaleType.FIT_XY);
		mThumbnailButton.setVisibility(View.INVISIBLE);

		// These LinearLayout params are kept in fields, so layerLayoutSetting can resize the
		// buttons later by changing them in place.
		topLeftButtonParam = new LinearLayout.LayoutParams(mBrandButtonWidth, mBrandButtonHeight);
		topRightButtonParam = new LinearLayout.LayoutParams(mInfoButtonWidth, mInfoButtonHeight);
		bottomLeftButtonParam = new LinearLayout.LayoutParams(mClickButtonWidth, mClickButtonHeight);
		skipButtonParam = new LinearLayout.LayoutParams(mSkipButtonWidth, mSkipButtonHeight);
		skipCounterButtonParam = new LinearLayout.LayoutParams(mSkipCounterButtonWidth, mSkipCounterButtonHeight);
		thumbnailMoreParam = new LinearLayout.LayoutParams(mMoreButtonWidth, mMoreButtonHeight);
		thumbnailReplayParam = new LinearLayout.LayoutParams(mReplayButtonWidth, mReplayButtonHeight);
		thumbnailParam = new LinearLayout.LayoutParams(mThumbnailButtonWidth, mThumbnailButtonHeight);

		mTopLeftLayout.addView(mTopLeftButton, topLeftButtonParam);
		mTopRightLayout.addView(mTopRightButton, topRightButtonParam);
		mBottomLeftLayout.addView(mBottomLeftButton, bottomLeftButtonParam);
		mBottomRightLayout.addView(mSkipCounterButton, skipCounterButtonParam);
		mBottomRightSkipLayout.addView(mSkipButton, skipButtonParam);
		mThumbnailLayout.addView(mThumbnailButton, thumbnailParam);
		mThumbnailMoreLayout.addView(mMoreButton, thumbnailMoreParam);
		mThumbnailReplayLayout.addView(mReplayButton, thumbnailReplayParam);

		mVideoBottomLayout = new LinearLayout(mContext);
		mVideoBottomLayout.setOrientation(LinearLayout.HORIZONTAL);
		mVideoBottomLayout.setGravity(Gravity.CENTER);

		mainLayout.addView(mTopLayout, emptyTopBottomParam);
		mVideoBottomLayout.addView(mLeftLayout, emptyLeftRightParam);
		mVideoBottomLayout.addView(mVideoLayout, videoLayoutParam);
		mVideoBottomLayout.addView(mRightLayout, emptyLeftRightParam);
		mainLayout.addView(mVideoBottomLayout, videoLayoutParam);
		mainLayout.addView(mBottomLayout, emptyTopBottomParam);

		addView(mainLayout, mainParam);

		setListeners();
	}

	/**
	 * Takes seconds and stores ms; 10 becomes 10000. It affects only the next prepareVideo.
	 */
	public void setTimeout(int sec) {
		AD_REQUEST_TIMEOUT = sec * 1000;
	}
	
	/**
	 * Recomputes icon sizes and places for a video area of width x height. For example, a 1280x720
	 * area with 1920x1080 media gives positions at 1280/1920≈0.667 but sizes at 1080/1920=0.5625
	 * and 607/1080≈0.562. Info, skip and counter are pinned to the right edge and click, skip and
	 * counter to the bottom edge, whatever their server positions. Button params are changed in
	 * place, and the setLayoutParams calls on the containers trigger the layout that applies them.
	 */
	public void layerLayoutSetting(int width, int height) {
		if(mAdInfos != null) {
			// positions follow the real size, button sizes the size capped at 1080x607
			double widthRate = width / Double.valueOf(mAdInfos.getMediaFileWidth());
			double heightRate = height / Double.valueOf(mAdInfos.getMediaFileHeight());

			double cappedWidth = width;
			double cappedHeight = height;

			if(width > 1080) {
				cappedWidth = 1080;
			}

			if(height > 607) {
				cappedHeight = 607;
			}

			double widthSizeRate = cappedWidth / Double.valueOf(mAdInfos.getMediaFileWidth());
			double heightSizeRate = cappedHeight / Double.valueOf(mAdInfos.getMediaFileHeight());
			mSkipButtonWidth = (int)(Integer.valueOf(mAdInfos.getIconWidth(IconInfoParser.ICON_SKIP)) * widthSizeRate) ;
			mSkipButtonHeight = (int)(Integer.valueOf(mAdInfos.getIconHeight(IconInfoParser.ICON_SKIP)) * heightSizeRate);

			mSkipCounterButtonWidth = (int)(Integer.valueOf(mAdInfos.getIconWidth(IconInfoParser.ICON_SKIP_COUNTER + 1)) * widthSizeRate) ;
			mSkipCounterButtonHeight = (int)(Integer.valueOf(mAdInfos.getIconHeight(IconInfoParser.ICON_SKIP_COUNTER + 1)) * heightSizeRate);

			mClickButtonWidth = (int)(Integer.valueOf(mAdInfos.getIconWidth(IconInfoParser.ICON_CLICK)) * widthSizeRate) ;
			mClickButtonHeight = (int)(Integer.valueOf(mAdInfos.getIconHeight(IconInfoParser.ICON_CLICK)) * heightSizeRate);

			mBrandButtonWidth = (int)(Integer.valueOf(mAdInfos.getIconWidth(IconInfoParser.ICON_BRAND)) * widthSizeRate) ;
			mBrandButtonHeight = (int)(Integer.valueOf(mAdInfos.getIconHeight(IconInfoParser.ICON_BRAND)) * heightSizeRate);

			mInfoButtonWidth = (int)(Integer.valueOf(mAdInfos.getIconWidth(IconInfoParser.ICON_INFO)) * widthSizeRate) ;
			mInfoButtonHeight = (int)(Integer.valueOf(mAdInfos.getIconHeight(IconInfoParser.ICON_INFO)) * heightSizeRate);

			mMoreButtonWidth = (int)((302 * widthSizeRate) * 1.2);
			mMoreButtonHeight = (int)((73 * heightSizeRate) * 1.2);
			
			mReplayButtonWidth = (int)((302 * widthSizeRate) * 1.2);
			mReplayButtonHeight = (int)((73 * heightSizeRate) * 1.2);

			mThumbnailButtonWidth = width;
			mThumbnailButtonHeight = height;

			topLeftButtonParam.width = mBrandButtonWidth;
			topLeftButtonParam.height = mBrandButtonHeight;

			topRightButtonParam.width = mInfoButtonWidth;
			topRightButtonParam.height = mInfoButtonHeight;

			bottomLeftButtonParam.width = mClickButtonWidth;
			bottomLeftButtonParam.height = mClickButtonHeight;

			skipButtonParam.width = mSkipButtonWidth;
			skipButtonParam.height = mSkipButtonHeight;

			skipCounterButtonParam.width = mSkipCounterButtonWidth;
			skipCounterButtonParam.height = mSkipCounterButtonHeight;

			thumbnailMoreParam.width = mMoreButtonWidth;
			thumbnailMoreParam.height = mMoreButtonHeight;
			
			thumbnailReplayParam.width = mReplayButtonWidth;
			thumbnailReplayParam.height = mReplayButtonHeight;

			thumbnailParam.width = mThumbnailButtonWidth;
			thumbnailParam.height = mThumbnailButtonHeight;

			RelativeLayout.LayoutParams topLeftLayoutParam = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			topLeftLayoutParam.leftMargin = (int)(Integer.valueOf(mAdInfos.getIconXPosition(IconInfoParser.ICON_BRAND)) * widthRate);
			topLeftLayoutParam.topMargin = (int)(Integer.valueOf(mAdInfos.getIconYPosition(IconInfoParser.ICON_BRAND)) * heightRate);
			if(mTopLeftLayout != null) {
				mTopLeftLayout.setLayoutParams(topLeftLayoutParam);
			}

			RelativeLayout.LayoutParams topRightLayoutParam = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			topRightLayoutParam.leftMargin = width - mInfoButtonWidth;
			topRightLayoutParam.topMargin = (int)(Integer.valueOf(mAdInfos.getIconYPosition(IconInfoParser.ICON_INFO)) * heightRate);
			if(mTopRightLayout != null) {
				mTopRightLayout.setLayoutParams(topRightLayoutParam);
			}

			RelativeLayout.LayoutParams bottomLeftLayoutParam = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			bottomLeftLayoutParam.leftMargin = (int)(Integer.valueOf(mAdInfos.getIconXPosition(IconInfoParser.ICON_CLICK)) * widthRate);
			bottomLeftLayoutParam.topMargin = height - mClickButtonHeight;
			if(mBottomLeftLayout != null) {
				mBottomLeftLayout.setLayoutParams(bottomLeftLayoutParam);
			}

			RelativeLayout.LayoutParams skipLayoutParam = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			skipLayoutParam.leftMargin = width - mSkipButtonWidth;
			skipLayoutParam.topMargin = height - mSkipButtonHeight;
			if(mBottomRightSkipLayout != null) {
				mBottomRightSkipLayout.setLayoutParams(skipLayoutParam);
			}

			RelativeLayout.LayoutParams skipCounterLayoutParam = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			skipCounterLayoutParam.leftMargin = width - mSkipCounterButtonWidth;
			skipCounterLayoutParam.topMargin = height - mSkipCounterButtonHeight;
			if(mBottomRightLayout != null) {
				mBottomRightLayout.setLayoutParams(skipCounterLayoutParam);
			}
			
			RelativeLayout.LayoutParams moreLayoutParam = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			moreLayoutParam.leftMargin = (width/2) - (mMoreButtonWidth/2);
			moreLayoutParam.topMargin = (height/2) - mMoreButtonHeight;
			if(mThumbnailMoreLayout != null) {
				mThumbnailMoreLayout.setLayoutParams(moreLayoutParam);
			}

			RelativeLayout.LayoutParams replayLayoutParam = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			replayLayoutParam.leftMargin = (width/2) - (mReplayButtonWidth/2);
			replayLayoutParam.topMargin = (height/2) + mReplayButtonHeight;
			if(mThumbnailReplayLayout != null) {
				mThumbnailReplayLayout.setLayoutParams(replayLayoutParam);
			}
			
			RelativeLayout.LayoutParams thumbnailLayoutParam = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			thumbnailLayoutParam.leftMargin = 0;
			thumbnailLayoutParam.topMargin = 0;
			if(mThumbnailLayout != null) {
				mThumbnailLayout.setLayoutParams(thumbnailLayoutParam);
			}
			
		}
	}

	/**
	 * Wires the click handlers and the player callbacks. It must run after the views and
	 * mPerplAdPlayer exist, and it runs again whenever initViews does.
	 */
	public void setListeners() {
		// Tapping the video shows the brand icon only after onPrepared has set mScreenLoad.
		mVideoLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				if(mAdInfos != null && mPerplAdPlayer != null && mScreenLoad) {
					mHandler.sendEmptyMessage(MESSAGE_SHOW_BRAND);
				}
			}
		});

		// Opens the click-through like the more button, but it neither locks clicks nor cancels
		// the timer.
		mBottomLeftButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				if(mAdInfos != null && mPerplAdPlayer != null) {
					if(mPerplAdPlayer != null && mPerplAdPlayer.canPause()) {
						mPerplAdPlayer.pause();
					}

					handleButtonAction(REQUEST_CLICK, mAdInfos.getIconStaticThroughUrl(IconInfoParser.ICON_CLICK),mAdInfos.getIconStaticTrackingUrl(IconInfoParser.ICON_CLICK));
				}
			}
		});

		// The brand icon locks the ad controls, which makes more and replay clickable, and stops
		// polling before opening the brand URL.
		mTopLeftButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				if(mAdInfos != null && mPerplAdPlayer != null) {
					lockClickEvents(false);
					cancelAllTimer();
					if(mPerplAdPlayer != null && mPerplAdPlayer.canPause()) {
						mPerplAdPlayer.pause();
					}

					handleButtonAction(REQUEST_BRAND, mAdInfos.getIconStaticThroughUrl(IconInfoParser.ICON_BRAND),mAdInfos.getIconStaticTrackingUrl(IconInfoParser.ICON_BRAND));
				}
			}
		});

		// The info icon stops polling but leaves the controls clickable.
		mTopRightButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				if(mAdInfos != null && mPerplAdPlayer != null) {
					cancelAllTimer();
					if(mPerplAdPlayer != null && mPerplAdPlayer.canPause()) {
						mPerplAdPlayer.pause();
					}

					handleButtonAction(REQUEST_INFO, mAdInfos.getIconStaticThroughUrl(IconInfoParser.ICON_INFO),mAdInfos.getIconStaticTrackingUrl(IconInfoParser.ICON_INFO));
				}
			}
		});
		
		// The more button on the end card sends the same tracking and opens the same landing URL
		// as the click icon.
		mMoreButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				Log.i("TAG", "mMoreButton ClickListener");
				if(mAdInfos != null && mPerplAdPlayer != null) {
					lockClickEvents(false);
					cancelAllTimer();
					
					if(mPerplAdPlayer != null && mPerplAdPlayer.canPause()) {
						mPerplAdPlayer.pause();
					}

					handleButtonAction(REQUEST_CLICK, mAdInfos.getIconStaticThroughUrl(IconInfoParser.ICON_CLICK),mAdInfos.getIconStaticTrackingUrl(IconInfoParser.ICON_CLICK));
				}
			}
		});

		// Replay releases the player, drops the whole view tree and rebuilds it with mAdInfos
		// still set, so the layout uses the ad's sizes. start then checks the 1800 s window again,
		// downloads the icons and prepares the video.
		mReplayButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				Log.i("TAG", "mReplayButton ClickListener");
				if(mAdInfos != null && mPerplAdPlayer != null) {
					mPerplAdPlayer.release();
					removeAllViews();
					init();
					initViews();
					mImageDownloader.download(mAdInfos.getThubmnailStaticResourceUrl(), mThumbnailButton);
					start();
					lockClickEvents(true);
				}
			}
		});

		// Skipping pauses, stops polling, notifies the listener, sends the skip tag and then shows
		// the end card through reset.
		mSkipButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				if(mAdInfos != null) {
					if(mPerplAdPlayer != null) {
						mPerplAdPlayer.pause();
					}

					cancelAllTimer();

					if(mPerplAdListener != null) {
						mPerplAdListener.onAdSkiped(mAdInfos.getAdId());
					}

					mConnectionManager.sendDataRequest(REQUEST_SKIP, mAdInfos.getSkipTag(), null);
					reset();
				}
			}
		});

		// When the player settles on a video size, the letterbox spacers and icon layout are
		// recomputed.
		mPerplAdPlayer.setOnSizeAdjustListener(new PerplAdPlayer.OnSizeAdjustListener() {
			@Override
			public void onSizeAdjusted(int which) {
				switch (which) {
					case PerplAdPlayer.ADJUSTED_VIDEO_SIZE:
						setVideoLayoutParam();
						break;
					default :
						break;
				}
			}
		});
		
		

		// Player error code -1005 is reported as "-2103" to the error URL and "-21" to the
		// listener; any other code as "-2000" and "-20". The player's code goes along as vErr.
		mPerplAdPlayer.setOnVideoErrorListener(new PerplAdPlayer.OnVideoErrorListener() {
			@Override
			public void onVideoError(MediaPlayer mp, int errorCode) {
				if(mPerplAdPlayer != null) {
					mPerplAdPlayer.pause();
				}

				if(errorCode == -1005) {
					onRequestError("-2103", String.valueOf(errorCode));
					if(mPerplAdListener != null) {
						mPerplAdListener.onAdError(mAdInfos.getAdId(), "-21");
					}
				} else {
					onRequestError("-2000", String.valueOf(errorCode));
					if(mPerplAdListener != null) {
						mPerplAdListener.onAdError(mAdInfos.getAdId(), "-20");
					}
				}

				reset();
			}
		});

		// A normal start removes the pending timeout message, so mTimeoutHandler never fires for
		// it. The start tag goes out once per play because mIsStartTagSend is cleared only in
		// reset; onAdStarted follows when its reply arrives.
		mPerplAdPlayer.setOnVideoStartListener(new PerplAdPlayer.OnVideoStartListener() {
			@Override
			public void onVideoStarted() {
				mTimeoutHandler.removeMessages(AD_FINISH_AD_REQUEST_TIMEOUT);
				mIsPerplPlaying = true;
				try {
					if(mAdInfos != null && !mIsStartTagSend) {
						mIsStartTagSend = true;
						mConnectionManager.sendDataRequest(REQUEST_START, mAdInfos.getStartTag(), null);
					}
				} catch(Exception e) {
					e.printStackTrace();
					onRequestError("-2005", "");
					if(mPerplAdListener != null) {
						mPerplAdListener.onAdError(mAdInfos.getAdId(), "-20");
					}
				}
			}
		});
		
		// At the end the player is stopped and released and the view returns to idle.
		// lockClickEvents(false) makes the more and replay buttons clickable, then the end tag is
		// sent and reset shows the end card.
		mPerplAdPlayer.setOnPlayFinishListener(new PerplAdPlayer.OnPlayFinishListener() {
			@Override
			public void onPlayFinished(MediaPlayer mp) {
				if(mPerplAdPlayer.mMediaPlayer == null)return;
				if(mPerplAdPlayer != null) {
					try {
						mPerplAdPlayer.pause();
						mPerplAdPlayer.stop();
						mPerplAdPlayer.release();
					} catch(Exception e) {
						e.printStackTrace();
						onRequestError("-2006", "");
						if(mPerplAdListener != null) {
							mPerplAdListener.onAdError(mAdInfos.getAdId(), "-20");
						}
					}
				}
				mIsPerplPlaying = false;
				mVideoLoadState = 1;
				lockClickEvents(false);
				cancelAllTimer();

				if(mAdInfos != null) {
					if(mPerplAdListener != null) {
						mPerplAdListener.onAdComplete(mAdInfos.getAdId());
					}

					mConnectionManager.sendDataRequest(REQUEST_FINISHED, mAdInfos.getEndTag(), null);
					reset();
				}
			}
		});
	}
	
	/**
	 * Maps the caller's keys to short query names and ignores unknown keys; the content title is
	 * URL-encoded as UTF-8. It then appends the fetched advertising ID if there is one, the
	 * network operator name, Build.MANUFACTURER and ag=12. Any exception, such as a null value in
	 * params, leaves mParameter null, which initPerpl checks before going on.
	 */
	public void setParamString(ContentValues params) {
		try {
			ContentValues	requestParams = new ContentValues();
			for(Map.Entry<String, Object> parameter : params.valueSet()) {
				String	key		= parameter.getKey();
				String	value	= parameter.getValue().toString();

				switch (key) {
					case "setMediaId":
						requestParams.put("m", value);
						break;
					case "setSlotId":
						requestParams.put("s", value);
						break;
					case "setMediaCategoryId":
						requestParams.put("mccid", value);
						break;
					case "setGender":
						requestParams.put("dgd", value);
						break;
					case "setAge":
						requestParams.put("dag", value);
						break;
					case "setContentTitle":
						requestParams.put("kwd", URLEncoder.encode(value, "UTF-8"));
						break;
					case "setPageContentsProviderId":
						requestParams.put("pcid", value);
						break;
					case "setGoogleAdId":
						// The caller's advertising ID and tracking flag are used only while the
						// background fetch has not completed.
						if(!hasGoogleAdId) requestParams.put("gaid", value);
						break;
					case "setGoogleAdTrackingEnable":
						if(!hasGoogleAdId) requestParams.put("gac", value);
						break;
				}
			}

			mParameter = CommonUtils.getContentsValueParam(requestParams);

			if(hasGoogleAdId) {
				mParameter = mParameter + "&gaid=" + googleAdId;
				mParameter = mParameter + "&gac=" + googleAdTrackingEnable;
			}

			mParameter = mParameter + "&mc=" + Uri.encode(tManager.getNetworkOperatorName());

			mParameter = mParameter + "&dc=" + Uri.encode(Build.MANUFACTURER);

			mParameter = mParameter + "&ag=12";
		} catch(Exception e) {
			mParameter = null;
			onRequestError("-1001", "");
			if(mPerplAdListener != null) {
				mPerplAdListener.onAdPassBack();
				mPerplAdListener.onAdError(mAdInfos == null ? "" : mAdInfos.getAdId(), "-10");
			}

			reset();
		}
	}
	
	/**
	 * The steps run in a fixed order: store the listener, build the parameters, return if they
	 * failed, and return while a request is in progress. Then mark the request in progress and
	 * apply the rate limit. For example, an ad loaded at t=1000 s followed by a call at t=1005 s
	 * gives 5<10, so the call ends with onAdPassBack and "-41". The listener must be non-null,
	 * because that path calls it unchecked.
	 */
	public void initPerpl(ContentValues params, PerplAdListener perplAdListener) {
		mSkipCountReserve = 0;
		mPerplAdListener = perplAdListener;
		setParamString(params);
		if(mParameter == null) return;

		if(mVideoLoadState == 2) return;
		mVideoLoadState = 2;
		SharedPreferences pref = getContext().getSharedPreferences("perpl", Context.MODE_PRIVATE);
		long oldTime = pref.getLong("perplAdTime" , 0);
		long now = System.currentTimeMillis()/1000;
		if(now - oldTime < 10) {
			mVideoLoadState = 1;
			mPerplAdListener.onAdPassBack();
			mPerplAdListener.onAdError("", "-41");
			return;
		}
		//debugMode
		mAdinfoRequestUrl = params.get("debug") == null ? AD_INFO_URL : AD_INFO_TEST_URL ;
		mConnectionManager.sendDataRequest(REQUEST_AD_INFO, mAdinfoRequestUrl + "?" + mParameter, null);
		if(mPerplAdPlayer != null)
			mPerplAdPlayer.setVisibility(VISIBLE);
	}

	/**
	 * Requires a loaded ad, because mAdInfos is dereferenced without a check.
	 */
	public String getThumbnailImage() {
		return mAdInfos.getThubmnailStaticResourceUrl();
	}

	/**
	 * A loaded ad can be started only within 1800 s of the load time stored in onRequestFinished.
	 * For example, a load at t=1000 and a start at t=2900 gives 1900>1800, so the listener gets
	 * "-99" and nothing plays.
	 */
	public void start() {
		SharedPreferences pref = getContext().getSharedPreferences("perpl", Context.MODE_PRIVATE);
		long oldTime = pref.getLong("perplAdTime" , 0);
		long now = System.currentTimeMillis()/1000;
		if(now-oldTime > 1800) {
			mPerplAdListener.onAdError(mAdInfos.getAdId(), "-99");
			return;
		} else {
			if(mThumbnailButton != null)
				mThumbnailButton.setVisibility(View.INVISIBLE);
			if(mMoreButton != null)
				mMoreButton.setVisibility(View.INVISIBLE);
			if(mReplayButton != null)
				mReplayButton.setVisibility(View.INVISIBLE);
			
			// The skip offset comes back in ms and integer division makes it seconds, so 5500
			// becomes 5.
			mSkipCount = CommonUtils.getOffsetTime(mAdInfos.getAdSkipOffset())/1000;
			skipTimeCnt = mSkipCount;

			downloadAdImages();
			prepareVideo();
		}
	}
	
	/**
	 * Removing the prepared listener keeps a prepare still in progress from starting playback
	 * after stop. An empty ad ID is reported as "-1".
	 */
	public void stop() {
		if(mPerplAdPlayer!= null){
			mPerplAdPlayer.setOnPreparedListener(null);
		}

		if(mAdInfos!=null){
			if(mAdInfos.getAdId().equals("")) {
				mPerplAdListener.onAdStop("-1");
			} else {
				mPerplAdListener.onAdStop(mAdInfos.getAdId());
			}
		}

		reset();
	}

	/**
	 * Downloads the icon images for the current ad. The skip counter's icon id is "5" plus the
	 * count in two digits: 5 s gives "005", then "05", then 505, and 12 s gives 512; only the last
	 * two digits are kept. Any exception, such as a counter id that is not a number, is reported
	 * as "-1050" together with passback.
	 */
	private void downloadAdImages() {
		try {
			int count = CommonUtils.getOffsetTime(mAdInfos.getAdSkipOffset())/1000;
			// skip counter icons use the ids 5NN, NN being the remaining seconds
			String paddedCount = "00" + String.valueOf(count);
			paddedCount = paddedCount.substring(paddedCount.length() - 2, paddedCount.length());
			String counterCode = "5" + paddedCount;
			if(mAdInfos.getIconStaticResourceUrl(Integer.valueOf(counterCode)) != null)
				mImageDownloader.download(skipCounterParsing(mAdInfos.getIconStaticResourceUrl(Integer.valueOf(counterCode)), count), mSkipCounterButton);
			
			if(mAdInfos.getIconStaticResourceUrl(IconInfoParser.ICON_INFO) != null)
				mImageDownloader.download(mAdInfos.getIconStaticResourceUrl(IconInfoParser.ICON_INFO), mTopRightButton);
			if(mAdInfos.getIconStaticResourceUrl(IconInfoParser.ICON_BRAND) != null)
				mImageDownloader.download(mAdInfos.getIconStaticResourceUrl(IconInfoParser.ICON_BRAND), mTopLeftButton);
			if(mAdInfos.getIconStaticResourceUrl(IconInfoParser.ICON_CLICK) != null)
				mImageDownloader.download(mAdInfos.getIconStaticResourceUrl(IconInfoParser.ICON_CLICK), mBottomLeftButton);
			if(mAdInfos.getIconStaticResourceUrl(IconInfoParser.ICON_SKIP) != null)
				mImageDownloader.download(mAdInfos.getIconStaticResourceUrl(IconInfoParser.ICON_SKIP), mSkipButton);
			mImageDownloader.download("http://cdn.videoads.example/player/img/more.png", mMoreButton);
			mImageDownloader.download("http://cdn.videoads.example/player/img/replay.png", mReplayButton);
		} catch(Exception e) {
			e.printStackTrace();
			onRequestError("-1050", "");
			if(mPerplAdListener != null) {
				mPerplAdListener.onAdPassBack();
				mPerplAdListener.onAdError(mAdInfos.getAdId(), "-10");
			}
		}
	}

	/**
	 * Handles a successful reply to each REQUEST_* code. Only REQUEST_AD_INFO reads the body; the
	 * other codes turn the acknowledgement into a listener callback.
	 */
	@Override
	public void onRequestFinished(int whichRequest, String xmlString) {
		switch(whichRequest) {

		case REQUEST_AD_INFO:
			try {
				// Per-ad tracking state is reset before parsing, so a new ad can send its
				// quartile, charge and third-quartile events again.
				mCurrentQuarter = 1;
				mIsChargeTagSendSuccess = false;
				mIsQuarterTagSendSuccess = false;

				AdInfoParser parser = new AdInfoParser(xmlString);
				mAdInfos = parser.parse();

				if(mAdInfos == null || mAdInfos.isParsingProblemOccured()) {
					onRequestError("-1000", "");
					if(mPerplAdListener != null) {
						mPerplAdListener.onAdPassBack();
						mPerplAdListener.onAdError(mAdInfos == null ? "" : mAdInfos.getAdId(), "-10");
						mVideoLoadState = 1;
					}
					return;
				}

				try {
					String adId = mAdInfos.getAdId();
					// An empty or "-1" ad ID means there is no ad to show; it is reported as "-1"
					// with passback.
					if(adId == null || adId.equals("-1") || adId.equals("")) {
						onRequestError("-1", "");
						if(mPerplAdListener != null) {
							mPerplAdListener.onAdPassBack();
							mPerplAdListener.onAdError(mAdInfos.getAdId(), "-1");
							mVideoLoadState = 1;
						}
						return;
					}

					if(mPerplAdListener!=null){
						mImageDownloader.download(mAdInfos.getThubmnailStaticResourceUrl(), mThumbnailButton);
						// The stored load time drives both the 10 s request limit in initPerpl and
						// the 1800 s expiry in start.
						long now = System.currentTimeMillis()/1000;
						SharedPreferences pref = getContext().getSharedPreferences("perpl", Context.MODE_PRIVATE);
						SharedPreferences.Editor edit = pref.edit();
						edit.putLong("perplAdTime" , now);
						edit.apply();
						mPerplAdListener.onAdLoaded(mAdInfos.getAdId());
						// View.post runs the visibility change on the UI thread, whatever thread
						// delivered the reply.
						post(new Runnable() {
							@Override
							public void run() {
								try{
									mThumbnailButton.setVisibility(View.VISIBLE);
								}catch (Exception e){}
							}
						});
					}
					// On success mVideoLoadState stays 2, so further initPerpl calls return early
					// until playback ends or reset runs.
					lockClickEvents(true);
					
				} catch(Exception e) {
					e.printStackTrace();
					onRequestError("-1000", "");
					if(mPerplAdListener != null) {
						mPerplAdListener.onAdPassBack();
						mPerplAdListener.onAdError(mAdInfos.getAdId(), "-10");
						mVideoLoadState = 1;
					}
				}
			} catch(Exception e) {
				onRequestError("-1030", "");
				if(mPerplAdListener != null) {
					mPerplAdListener.onAdPassBack();
					mPerplAdListener.onAdError(mAdInfos == null ? "" : mAdInfos.getAdId(), "-10");
					mVideoLoadState = 1;
				}
			}

			break;

		// Clicks are enabled again once the start tag is acknowledged.
		case REQUEST_START:
			if(mPerplAdListener != null) {
				lockClickEvents(true);

				mPerplAdListener.onAdStarted(mAdInfos.getAdId());
			}

			break;

		case REQUEST_QUARTER1:
			if(mPerplAdListener != null) {
				mPerplAdListener.onAdFirstQuartile(mAdInfos.getAdId());
			}

			break;

		case REQUEST_QUARTER2:
			if(mPerplAdListener != null) {
				mPerplAdListener.onAdMidpoint(mAdInfos.getAdId());
			}
			break;

		// The third quartile and the progress events are guarded so each fires once per ad. The
		// first quartile and the midpoint rely on mCurrentQuarter being sent only once.
		case REQUEST_QUARTER3:
			if(!mIsQuarterTagSendSuccess && mAdInfos != null) {
				mIsQuarterTagSendSuccess = true;
				if(mPerplAdListener != null) {
					mPerplAdListener.onAdThirdQuartile(mAdInfos.getAdId());
				}
			}
			break;

		case REQUEST_PROGRESS:
			if(!mIsChargeTagSendSuccess && mAdInfos != null) {
				mIsChargeTagSendSuccess = true;
				if(mPerplAdListener != null) {
					mPerplAdListener.onAdProgress(mAdInfos.getAdId());
				}
			}
			break;

		// Click, brand and info acknowledgements all map to onAdClicked.
		case REQUEST_CLICK:
			if(mPerplAdListener != null) {
				mPerplAdListener.onAdClicked(mAdInfos.getAdId());
			}

			break;

		case REQUEST_BRAND:
			if(mPerplAdListener != null) {
				mPerplAdListener.onAdClicked(mAdInfos.getAdId());
			}

			break;

		case REQUEST_INFO:
			if(mPerplAdListener != null) {
				mPerplAdListener.onAdClicked(mAdInfos.getAdId());
			}

			break;

		}
	}

	/**
	 * Sets the media source and arms the start timeout; the message arrives after
	 * AD_REQUEST_TIMEOUT ms unless onVideoStarted removes it first. The onPrepared listener then
	 * sets up orientation, layout, charge and quartile positions and icon visibility, starts the
	 * player and starts the polling timer.
	 */
	private void prepareVideo() {
		if(mAdInfos != null && mPerplAdPlayer != null) {
			try {
				mPerplAdPlayer.setVideoURI(mAdInfos.getMediaFileUrl());
				mPerplAdPlayer.requestFocus();
				mTimeoutHandler.removeMessages(AD_FINISH_AD_REQUEST_TIMEOUT);
				Message msg = new Message();
				msg.what = AD_FINISH_AD_REQUEST_TIMEOUT;
				mTimeoutHandler.sendMessageDelayed(msg, AD_REQUEST_TIMEOUT);

				mPerplAdPlayer.setOnPreparedListener(new PerplAdPlayer.OnPreparedListener() {
					@Override
					public void onPrepared(MediaPlayer mp) {
						if(mAdInfos == null) {
							if(mPerplAdPlayer != null) {
								mPerplAdPlayer.release();
							}
							onRequestError("-2002", "");
							if(mPerplAdListener != null) {
								mPerplAdListener.onAdError("", "-20");
							}
							reset();
							return;
						}
						// initTimers must come before startTimer, because startTimer schedules
						// only when mTimerTask is non-null.
						initTimers();
						if(mp != null) {
							if(CommonUtils.getOrientation(mContext) == Configuration.ORIENTATION_PORTRAIT) {
								mCurrentOrientation = Configuration.ORIENTATION_PORTRAIT;
								mPerplAdPlayer.setCurrentOrientation(mCurrentOrientation);
								if(mPortParentWidth > 0 && mPortParentHeight > 0) {
									mPerplAdPlayer.setParentViewSize(mCurrentOrientation, mPortParentWidth, mPortParentHeight);
								}
							} else {
								mCurrentOrientation = Configuration.ORIENTATION_LANDSCAPE;
								mPerplAdPlayer.setCurrentOrientation(mCurrentOrientation);
								if(mLandParentWidth > 0 && mLandParentHeight > 0) {
									mPerplAdPlayer.setParentViewSize(mCurrentOrientation, mLandParentWidth, mLandParentHeight);
								}
							}
							
							setVideoLayoutParam();
							
							// The charge point is capped one second before the end. For example, a
							// duration of 15000 with a charge time of 15000 gives 14000, and a
							// charge time of 5000 stays 5000.
							int duration = mp.getDuration();
							try {
								if(mAdInfos.getChargeTime() >= (duration - 1000)) {
									mChargeTime = (duration - 1000);
								} else {
									mChargeTime = mAdInfos.getChargeTime() ;
								}
							} catch(NumberFormatException nfe) {
								mChargeTime = (mAdInfos.getChargeTime()  - 1000);
							}
							
							if(mAdInfos != null) {
								mLastSendTag = 0;
								mQuarter = mAdInfos.getQuarterTime(1);
								mQuarter2 = mAdInfos.getQuarterTime(2);
								mQuarter3 = mAdInfos.getQuarterTime(3);

								// These lines only decide whether the click and info containers
								// are shown. The icons inside become visible later, from the
								// timer, once their offsets pass.
								if(mAdInfos.isIconsAvailable(IconInfoParser.ICON_CLICK)) {
									mBottomLeftLayout.setVisibility(View.VISIBLE);
								} else {
									mBottomLeftLayout.setVisibility(View.INVISIBLE);
								}

								if(mAdInfos.isIconsAvailable(IconInfoParser.ICON_INFO)) {
									mTopRightLayout.setVisibility(View.VISIBLE);
								} else {
									mTopRightLayout.setVisibility(View.INVISIBLE);
								}

								// During playback the counter is shown and the skip button is
								// hidden, until the countdown reaches zero.
								if(mSkipButton != null) {
									mSkipButton.setVisibility(View.INVISIBLE);
								}

								if(mSkipCounterButton != null) {
									mSkipCounterButton.setVisibility(View.VISIBLE);
								}

								mPerplAdPlayer.start();
								mScreenLoad = true;
								startTimer(MAIN_TIMER, mTimerDelay, mTimerPeriod);
							}
						} else {
							onRequestError("-2003", "");
							if(mPerplAdListener != null) {
								mPerplAdListener.onAdError(mAdInfos.getAdId(), "-20");
							}
							reset();
						}
					}
				});
				
			} catch(Exception e) {
				e.printStackTrace();
				onRequestError("-2004", "");
				if(mPerplAdListener != null) {
					mPerplAdListener.onAdError(mAdInfos.getAdId(), "-20");
				}
				reset();
			}
		} else {
			onRequestError("-2001", "");
			if(mPerplAdListener != null) {
				mPerplAdListener.onAdError(mAdInfos.getAdId(), "-20");
			}
			reset();
		}
	}
	
	/**
	 * Sizes the letterbox spacers around the video and the video row. For example, a parent width
	 * of 1080 and a video width of 960 give a margin of 120, split 60/60; a margin of 121 splits
	 * 60/61. Spacers on an axis where parent and video match are hidden. The icon area is then set
	 * to the video width by width*9/16, so 960 gives 540.
	 */
	private void setVideoLayoutParam() {
		if(mPerplAdPlayer != null && mVideoLayout != null) {
			CommonUtils.ScreenSize size = mPerplAdPlayer.getVideoSize();
			if(size.getWidth() > 0 && size.getHeight() > 0) {
				int parentWidth = -1;
				int parentHeight = -1;

				int topMargin = -1;
				int bottomMargin = -1;
				int leftMargin = -1;
				int rightMargin = -1;

				if(mCurrentOrientation == Configuration.ORIENTATION_LANDSCAPE) {
					parentWidth = mLandParentWidth;
					parentHeight = mLandParentHeight;
				} else {
					parentWidth = mPortParentWidth;
					parentHeight = mPortParentHeight;
				}

				if(parentWidth == size.getWidth()) {
					if(mLeftLayout != null) {
						mLeftLayout.setVisibility(View.INVISIBLE);
					}

					if(mRightLayout != null) {
						mRightLayout.setVisibility(View.INVISIBLE);
					}
				} else {
					int margin = parentWidth-size.getWidth();
					leftMargin = margin / 2;
					rightMargin = margin - leftMargin;

					LinearLayout.LayoutParams leftLayoutParam = (LinearLayout.LayoutParams)mLeftLayout.getLayoutParams();
					LinearLayout.LayoutParams rightLayoutParam = (LinearLayout.LayoutParams)mRightLayout.getLayoutParams();

					leftLayoutParam.width = leftMargin;
					rightLayoutParam.width = rightMargin;
					
					if(mLeftLayout != null) {
						mLeftLayout.setLayoutParams(leftLayoutParam);
						mLeftLayout.setVisibility(View.VISIBLE);
					}

					if(mRightLayout != null) {
						mRightLayout.setLayoutParams(rightLayoutParam);
						mRightLayout.setVisibility(View.VISIBLE);
					}
				}

				if(parentHeight == size.getHeight()) {
					if(mTopLayout != null) {
						mTopLayout.setVisibility(View.INVISIBLE);
					}

					if(mBottomLayout != null) {
						mBottomLayout.setVisibility(View.INVISIBLE);
					}
				} else {
					int margin = parentHeight-size.getHeight();
					topMargin = margin / 2;
					bottomMargin = margin - topMargin;

					LinearLayout.LayoutParams topLayoutParam = (LinearLayout.LayoutParams)mTopLayout.getLayoutParams();
					LinearLayout.LayoutParams bottomLayoutParam = (LinearLayout.LayoutParams)mBottomLayout.getLayoutParams();

					topLayoutParam.height = topMargin;
					bottomLayoutParam.height = bottomMargin;

					if(mTopLayout != null) {
						mTopLayout.setLayoutParams(topLayoutParam);
						mTopLayout.setVisibility(View.VISIBLE);
					}

					if(mBottomLayout != null) {
						mBottomLayout.setLayoutParams(bottomLayoutParam);
						mBottomLayout.setVisibility(View.VISIBLE);
					}
				}

				LinearLayout.LayoutParams newVideoBottomParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, size.getHeight());
				newVideoBottomParam.weight = 0.0f;
				newVideoBottomParam.gravity = Gravity.CENTER;
				if(mVideoBottomLayout != null) {
					mVideoBottomLayout.setLayoutParams(newVideoBottomParam);
				}

				layerLayoutSetting(size.getWidth(), (size.getWidth() * 9)/16);
				LinearLayout.LayoutParams videoLayoutParam = new LinearLayout.LayoutParams(size.getWidth(), (size.getWidth() * 9)/16);
				
				if(mVideoLayout != null) {
					mVideoLayout.setLayoutParams(videoLayoutParam);
				}
			}
		}
	}

	/**
	 * The host must call this itself; it only refreshes the player's drawable state.
	 */
	public void onConfigurationChanged() {
		if(mPerplAdPlayer != null) {
			mPerplAdPlayer.refreshDrawableState();
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top , right, bottom);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
	}

	/**
	 * Acts only after onPause has paused a player that had started. It hides the end card and
	 * starts the player again.
	 */
	public void onResume() {
		if(mIsOnPauseCalled && mPerplAdPlayer != null) {
			if(mThumbnailButton != null)
				mThumbnailButton.setVisibility(View.INVISIBLE);
			if(mMoreButton != null)
				mMoreButton.setVisibility(View.INVISIBLE);
			if(mReplayButton != null)
				mReplayButton.setVisibility(View.INVISIBLE);
			mPerplAdPlayer.start();
		}
	}

	/**
	 * Runs its orientation work only when the width changes and a player exists. The first size
	 * seen in each orientation is kept, and every height is derived as 16:9 from the width,
	 * ignoring h; a width of 1080 gives 607. mScreenWidth and mScreenHeight are always updated,
	 * for the next initViews.
	 */
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		if(mPerplAdPlayer != null && oldw != w) {
			if(CommonUtils.getOrientation(mContext) == Configuration.ORIENTATION_PORTRAIT) {
				mCurrentOrientation = Configuration.ORIENTATION_PORTRAIT;
				mPerplAdPlayer.setCurrentOrientation(mCurrentOrientation);
				if(mPortParentWidth == -1 && mPortParentHeight == -1) {
					mPortParentWidth = w;
					mPortParentHeight = ((w * 9) / 16);
				}
			} else {
				mCurrentOrientation = Configuration.ORIENTATION_LANDSCAPE;
				mPerplAdPlayer.setCurrentOrientation(mCurrentOrientation);
				if(mLandParentWidth == -1 && mLandParentHeight == -1) {
					mLandParentWidth = w;
					mLandParentHeight = ((w * 9) / 16);
				}
			}
			mPerplAdPlayer.setParentViewSize(mCurrentOrientation, w, ((w * 9) / 16));
			setVideoLayoutParam();
		}
		mScreenWidth = w;
		mScreenHeight = (w * 9) / 16;
	}

	/**
	 * Full teardown: drop pending connections, the timeout message, the timers and pending
	 * skip-count messages; stop and reset the player, logging any exception; release it;
	 * unregister both telephony listeners; and remove all views. Afterwards mPerplAdPlayer is
	 * null, which the null checks in other methods expect.
	 */
	public void destroy() {
		clearTask();

		mTimeoutHandler.removeMessages(AD_FINISH_AD_REQUEST_TIMEOUT);
		cancelAllTimer();
		mHandler.removeMessages(MESSAGE_SHOW_SKIP_COUNT);

		if(mPerplAdPlayer != null) {
			try {
				if(mPerplAdPlayer.isPlay()) {
					mPerplAdPlayer.pause();
					mPerplAdPlayer.stop();
				}
				mPerplAdPlayer.reset();
			} catch(IllegalStateException ise) {
				ise.printStackTrace();
			} catch(Exception e) {
				e.printStackTrace();
			}
			mPerplAdPlayer.release();
		}

		tManager.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
		tManager.listen(serviceStateListener, PhoneStateListener.LISTEN_NONE);

		mIsPerplPlaying = false;
		mPerplAdPlayer = null;
		try {
			removeAllViews();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Shows the end card: ad icons are hidden and the thumbnail, more and replay buttons become
	 * visible. more and replay become clickable.
	 */
	private void resetViewStates() {
		if(mSkipButton != null) {
			mSkipButton.setVisibility(View.INVISIBLE);
		}

		if(mSkipCounterButton != null) {
			mSkipCounterButton.setVisibility(View.INVISIBLE);
		}

		if(mTopLeftButton != null) {
			mTopLeftButton.setVisibility(View.INVISIBLE);
		}

		if(mTopRightButton != null) {
			mTopRightButton.setVisibility(View.INVISIBLE);
		}

		if(mBottomLeftButton != null) {
			mBottomLeftButton.setVisibility(View.INVISIBLE);
		}
		
		if(mThumbnailButton != null) {
			mThumbnailButton.setVisibility(View.VISIBLE);
		}
		
		if(mMoreButton != null) {
			mMoreButton.setVisibility(View.VISIBLE);
			mMoreButton.setClickable(true);
		}
		
		if(mReplayButton != null) {
			mReplayButton.setVisibility(View.VISIBLE);
			mReplayButton.setClickable(true);
		}
	}

	/**
	 * The ad controls follow isClickable, the more and replay buttons the opposite, and the
	 * thumbnail never takes clicks. It is true while an ad is live and false at the end.
	 */
	private void lockClickEvents(boolean isClickable) {
		
		if(mVideoLayout != null) {
			mVideoLayout.setClickable(isClickable);
		}
		
		if(mSkipButton != null) {
			mSkipButton.setClickable(isClickable);
		}

		if(mTopLeftButton != null) {
			mTopLeftButton.setClickable(isClickable);
		}

		if(mTopRightButton != null) {
			mTopRightButton.setClickable(isClickable);
		}

		if(mBottomLeftButton != null) {
			mBottomLeftButton.setClickable(isClickable);
		}
		
		if(mMoreButton != null) {
			mMoreButton.setClickable(!isClickable);
		}
		
		if(mReplayButton != null) {
			mReplayButton.setClickable(!isClickable);
		}
		
		if(mThumbnailButton != null) {
			mThumbnailButton.setClickable(false);
		}

		mIsButtonClickable = isClickable;
	}

	/**
	 * Returns to idle: timers stop, the player resets, the end card is posted to mHandler and the
	 * per-play flags are cleared, so initPerpl can run again.
	 */
	private void reset() {
		cancelAllTimer();
		mIsOnPauseCalled = false;
		if(mPerplAdPlayer != null) {
			mPerplAdPlayer.reset();
		}

		mHandler.sendEmptyMessage(MESSAGE_RESET_VIEW);
		mIsStartTagSend = false;
		mIsPerplPlaying = false;
		mScreenLoad = false;
		mIsSkipChange = false;
		mVideoLoadState = 1;
	}
	
	/**
	 * Same as reset, except the end card is posted only when isResetView is true.
	 */
	private void reset(boolean isResetView) {
		cancelAllTimer();
		mIsOnPauseCalled = false;
		if(mPerplAdPlayer != null) {
			mPerplAdPlayer.reset();
		}

		if(isResetView) {
			mHandler.sendEmptyMessage(MESSAGE_RESET_VIEW);
		}

		mIsStartTagSend = false;
		mIsPerplPlaying = false;
		mScreenLoad = false;
		mIsSkipChange = false;
		mVideoLoadState = 1;
	}

	/**
	 * Pauses playback, marks playback as stopped and sends tracking only when a tracking URL is
	 * present. It then opens throughUrl with an ACTION_VIEW intent.
	 */
	private void handleButtonAction(int which, String throughUrl, String trackingUrl) {
		if(mPerplAdPlayer != null && mPerplAdPlayer.canPause()) {
			mPerplAdPlayer.pause();
		}

		mIsClickViewerShown = true;
		mIsPerplPlaying = false;
		if(!trackingUrl.equals("")) {
			mConnectionManager.sendDataRequest(which, trackingUrl, null);
		}

		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.setData(Uri.parse(throughUrl));
		mContext.startActivity(intent);
	}

	/**
	 * A new Timer is made for every start, because a cancelled java.util.Timer cannot schedule
	 * again.
	 */
	private void startTimer(int which, int delay, int period) {
		switch(which) {
		case MAIN_TIMER:
			if(mTimerTask != null && !mIsTimerRunning) {
				mIsTimerRunning = true;
				mTimer = new Timer();
				mTimer.schedule(mTimerTask, delay, period);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Cancels any running Timer, then creates the polling task only when none exists. cancelTimer
	 * nulls mTimerTask, so a fresh task follows each cancel.
	 */
	public void initTimers() {
		if(mTimer != null) {
			mTimer.cancel();
			mTimer.purge();
			if (mTimerTask != null) {
				mTimerTask.cancel();
			}
		}

		if(mTimerTask == null) {
			mTimerTask = new TimerTask() {
				@Override
				public void run() {
					try {

						// The task runs on the Timer thread. View changes go through mHandler
						// messages, while tracking requests are sent from here directly.
						if(mPerplAdPlayer != null && mPerplAdPlayer.isPlay()) {
							mHandler.sendEmptyMessage(MESSAGE_SHOW_SKIP_COUNT);
							// The charge tag goes out at most once per pending reply. For example,
							// with mChargeTime at 14000, the first tick at or past 14000 ms sends
							// it and sets mLastSendTag.
							if(!mIsChargeTagSendSuccess && mLastSendTag != REQUEST_PROGRESS && (mPerplAdPlayer.getCurrentPosition() >= mChargeTime)) {
								mLastSendTag = REQUEST_PROGRESS;
								mConnectionManager.sendDataRequest(REQUEST_PROGRESS, mAdInfos.getChargeTag(), null);
							}

							// The else-if chain sends at most one quartile per tick. If the
							// position jumps past several points, the remaining ones go out on the
							// following ticks, 50 ms apart.
							if(mCurrentQuarter == 1 && mPerplAdPlayer.getCurrentPosition() >= mQuarter) {
								mCurrentQuarter = 2;
								mConnectionManager.sendDataRequest(REQUEST_QUARTER1, mAdInfos.getQuarterTag(1), null);
							} else if(mCurrentQuarter == 2 && mPerplAdPlayer.getCurrentPosition() >= mQuarter2) {
								mCurrentQuarter = 3;
								mConnectionManager.sendDataRequest(REQUEST_QUARTER2, mAdInfos.getQuarterTag(2), null);
							} else if(mCurrentQuarter == 3 && mPerplAdPlayer.getCurrentPosition() >= mQuarter3) {
								mCurrentQuarter = 4;
								mConnectionManager.sendDataRequest(REQUEST_QUARTER3, mAdInfos.getQuarterTag(3), null);
							}

							// These show messages repeat on every tick past the offset; showing an
							// icon again has no further effect.
							if(mPerplAdPlayer.getCurrentPosition() >= mAdInfos.getIconOffSetTime(IconInfoParser.ICON_CLICK)) {
								mHandler.sendEmptyMessage(MESSAGE_SHOW_CLICK);
							}

							if(mPerplAdPlayer.getCurrentPosition() >= mAdInfos.getIconOffSetTime(IconInfoParser.ICON_INFO)) {
								mHandler.sendEmptyMessage(MESSAGE_SHOW_INFO);
							}

						}
					} catch(Exception e) {
						e.printStackTrace();
						cancelAllTimer();
					}
				}
			};
		}
	}

	/**
	 * cancelTimer handles only MAIN_TIMER, so the SKIP_TIMER call has no effect.
	 */
	private void cancelAllTimer() {
		cancelTimer(SKIP_TIMER);
		cancelTimer(MAIN_TIMER);
	}
	
	/**
	 * Both the Timer and its task are cancelled and nulled, so the next initTimers and startTimer
	 * build new ones.
	 */
	private void cancelTimer(int which) {
		switch(which) {
		case MAIN_TIMER:
			if(mIsTimerRunning) {
				mIsTimerRunning = false;
				if(mTimer != null) {
					mTimer.cancel();
					mTimer.purge();
					mTimer = null;
				}
				if(mTimerTask != null) {
					mTimerTask.cancel();
					mTimerTask = null;
				}
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Subscribes to call state, for pausing and resuming around calls, and to service state.
	 */
	private void registerPhoneStateListener() {
		tManager = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
		tManager.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
		tManager.listen(serviceStateListener, PhoneStateListener.LISTEN_SERVICE_STATE);
	}

	private PhoneStateListener serviceStateListener = new PhoneStateListener() {
		@Override
		public void onServiceStateChanged(ServiceState serviceState) {
			super.onServiceStateChanged(serviceState);
			switch(serviceState.getState()) {
				case ServiceState.STATE_EMERGENCY_ONLY:
					mCurrentServiceState = ServiceState.STATE_EMERGENCY_ONLY;
					break;
				case ServiceState.STATE_IN_SERVICE:
					mCurrentServiceState = ServiceState.STATE_IN_SERVICE;
					break;
				case ServiceState.STATE_OUT_OF_SERVICE:
					mCurrentServiceState = ServiceState.STATE_OUT_OF_SERVICE;
					break;
				case ServiceState.STATE_POWER_OFF:
					mCurrentServiceState = ServiceState.STATE_POWER_OFF;
					break;
				default:
					mCurrentServiceState =  ServiceState.STATE_OUT_OF_SERVICE;
					break;
			}
		}
	};

	/**
	 * Ringing pauses playback. A later idle resumes it only if ringing came first. For example,
	 * ringing then off-hook then idle still resumes, because off-hook leaves mPhoneState at
	 * RINGING.
	 */
	private PhoneStateListener phoneStateListener = new PhoneStateListener() {
		public void onCallStateChanged(int state, String incomingNumber) {
			switch(state) {
				case TelephonyManager.CALL_STATE_IDLE :
					if (mPhoneState == TelephonyManager.CALL_STATE_RINGING) {
						onResume();
						mPhoneState = TelephonyManager.CALL_STATE_IDLE;
					}
					break;
				case TelephonyManager.CALL_STATE_RINGING :
					onPause();
					mPhoneState = TelephonyManager.CALL_STATE_RINGING;
					break;
				default:
					break;
			}
		}
	};

	/**
	 * Called by ConnectionManager and by this class. Code "-100" sends no error tag and ends a
	 * pending ad request that has not reached the screen with passback. Any other code goes to the
	 * ad's error URL with err and vErr appended, so errors that come before any ad info is parsed
	 * are not reported there.
	 */
	@Override
	public void onRequestError(String errorCode, String videoErrorCode) {
		if(errorCode.equals("-100")) {
			// No connection, so no error tag can go out either. An ad request in progress ends here.
			if(mVideoLoadState == 2 && !mScreenLoad && mPerplAdListener != null) {
				mVideoLoadState = 1;
				mPerplAdListener.onAdPassBack();
				mPerplAdListener.onAdError("", "-10");
			}
		} else if(mAdInfos != null) {
			mConnectionManager.sendDataRequest(REQUEST_ERROR_TAG, mAdInfos.getErrorUrl()+"&err="+errorCode+"&vErr="+videoErrorCode, null);
		}
	}
	
	/**
	 * Runs AD_REQUEST_TIMEOUT ms after prepareVideo. If the player is gone or still at position 0,
	 * the ad is abandoned with "-900" to the error URL and "-9" with passback.
	 */
	private Handler mTimeoutHandler = new Handler(){
		public void handleMessage(Message msg){
			if(msg.what == AD_FINISH_AD_REQUEST_TIMEOUT) {
				if(mPerplAdPlayer == null || mPerplAdPlayer.getCurrentPosition() <= 0) {
					if(mPerplAdPlayer != null) {
						reset();
					}

					onRequestError("-900", "");
					if(mPerplAdListener != null) {
						mPerplAdListener.onAdPassBack();
						mPerplAdListener.onAdError(mAdInfos.getAdId(), "-9");
					}
				}
			}
		}
	};

	/**
	 * The no-argument Handler binds to the Looper of the thread that creates the view, so timer
	 * requests reach the views on that thread.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch(msg.what) {
			case MESSAGE_SHOW_SKIP_COUNT:
				// Seconds left, rounded up. For example, skipTimeCnt 5 at position 2300 gives
				// ceil(2700/1000.0)=3, and at position 5000 gives 0, which shows the skip button.
				mSkipCount = (int) Math.ceil(((skipTimeCnt * 1000) - mPerplAdPlayer.getCurrentPosition()) / 1000.0);

				if(mSkipCount > 0) {
					if(mSkipCountReserve == mSkipCount) return;
					mSkipCountReserve = mSkipCount;
					String paddedCount = "00" + String.valueOf(mSkipCount);
					paddedCount = paddedCount.substring(paddedCount.length() - 2, paddedCount.length());
					String counterCode = "5" + paddedCount;
					mImageDownloader.download(skipCounterParsing(mAdInfos.getIconStaticResourceUrl(Integer.valueOf(counterCode)), mSkipCount), mSkipCounterButton);
				} else {
					if(mSkipCounterButton != null) {
						mSkipCounterButton.setVisibility(View.INVISIBLE);
					}

					if(mSkipButton != null) {
						mSkipButton.setVisibility(View.VISIBLE);
					}

					if(!mIsSkipChange && mPerplAdListener != null) {
						mIsSkipChange = true;
						mPerplAdListener.onAdSkipStateChange(mAdInfos.getAdId());
					}
				}

				break;
			case MESSAGE_SHOW_CLICK:
				if(mBottomLeftButton != null) {
					mBottomLeftButton.setVisibility(View.VISIBLE);
				}

				break;
			case MESSAGE_SHOW_BRAND:
				if(mTopLeftButton != null) {
					mTopLeftButton.setVisibility(View.VISIBLE);
				}

				break;
			case MESSAGE_SHOW_INFO:
				if(mTopRightButton != null) {
					mTopRightButton.setVisibility(View.VISIBLE);
				}

				break;
			case MESSAGE_RESET_VIEW:
				resetViewStates();
				break;
			}
		}
	};

	/**
	 * Pauses only a player whose state is above 0 and records that, so onResume knows to restart
	 * it.
	 */
	public void onPause() {
		if(mPerplAdPlayer != null && mPerplAdPlayer.getCurrentState() > 0) {
			mIsOnPauseCalled = true;
			mPerplAdPlayer.pause();
		}
	}

	/**
	 * Releases the player and then runs destroy's full teardown.
	 */
	public void onDestroy() {
		if(mPerplAdPlayer != null) {
			mPerplAdPlayer.release();
		}

		cancelAllTimer();
		destroy();
	}

	public void onBackPressed() {
		cancelAllTimer();
		destroy();
	}

	/**
	 * Takes 0 to 100 and passes 0.0 to 1.0; 50 gives 0.5.
	 */
	public void setVolume(int volume) {
		if(mPerplAdPlayer != null) {
			mPerplAdPlayer.setVolume((float)volume/100);
		}
	}

	public boolean isPerplAdPlaying() {
		return mIsPerplPlaying;
	}

	private void clearTask() {
		mConnectionManager.clearTask();
	}

	public String getGoogleAdId() {
		return googleAdId;
	}

	/**
	 * getAdvertisingIdInfo blocks, so it runs on its own thread. A limit-ad-tracking setting gives
	 * "N", otherwise "Y". hasGoogleAdId is set last, and on any failure it stays false and the
	 * caller's values are used.
	 */
	public void GoogleAdId(){
		Thread thread = new Thread(){
			@Override
			public void run() {
				try {
					AdvertisingIdClient.Info adInfo =
							AdvertisingIdClient.getAdvertisingIdInfo(mContext.getApplicationContext());
					googleAdId = adInfo.getId();
					if (adInfo.isLimitAdTrackingEnabled()) {
						googleAdTrackingEnable = "N";
					} else {
						googleAdTrackingEnable = "Y";
					}
					hasGoogleAdId = true;
				} catch (IOException | GooglePlayServicesRepairableException | GooglePlayServicesNotAvailableException exception) {
					exception.printStackTrace();

				}
			}
		};
		thread.start();
	}

	/**
	 * Replaces the two digits in front of a three-letter extension at the end of url with the
	 * counter. For example, "skip_05.png" with 3 becomes "skip_03.png". A null or too-short url
	 * gives an empty string.
	 */
	public String skipCounterParsing(String url, int counter) {
		String returnUrl = "";
		try{
			String frontUrl = url.substring(0, url.length()-6);
			String endUrl = url.substring( url.length()-6, url.length());
			String[] endParts = endUrl.split("\\.");
			String paddedCount = "00" + String.valueOf(counter);
			paddedCount = paddedCount.substring(paddedCount.length() - 2, paddedCount.length());
			returnUrl = frontUrl+paddedCount+"."+endParts[1];
		}catch (Exception e){
			e.printStackTrace();
		}
		return returnUrl;
	}

	/**
	 * Requires a loaded ad, like getLandingUrl below.
	 */
	public String getAdTitle() {
		return mAdInfos.getAdTitle();
	}

	public String getLandingUrl() {
		return mAdInfos.getLandingUrl();
	}

}
