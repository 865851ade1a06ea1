package com.aldarex.perpl.parser;

import android.app.Activity;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;

import java.io.IOException;

/**
 * AdInfos 클래스
 */
public class AdInfos {
	
	/**
	 * 기본 정보를 담은 class
	 */
	private BasicInfoParser mBasicInfo;
	
	/**
	 * 트레킹 정보를 담은 class
	 */
	private TrackingInfoParser mTrackingInfo;
	
	/**
	 * MediaFile 리소스 및 정보를 담은 class
	 */
	private MediaFileInfoParser mMediaFileInfo;
	
	/**
	 * icons 관련 정보를 담은 class
	 */
	private IconInfoParser mIconInfo;
	
	private ExtensionInfoParser mExtensionInfo;
	
	/**
	 * mInfo is written on the UI thread once the GoogleAdId lookup succeeds. It stays null until
	 * then.
	 */
	private Activity mActivity = null;
	private AdvertisingIdClient.Info mInfo = null;
	
	/**
	 * AdInfos 생성자
	 * @param basicinfo 기본 정보를 담은 객체
	 * @param trackinginfo 광고 트레킹 정보를 담은 객체
	 * @param mediafileinfo MediaFile 관련 정보를 담은 객체
	 * @param iconinfo icons 관련 정보를 담은 객체
	 * @param extensioninfo Extension 관련 정보를 담은 객체
	 */
	public AdInfos(BasicInfoParser basicinfo, TrackingInfoParser trackinginfo, MediaFileInfoParser mediafileinfo, IconInfoParser iconinfo, ExtensionInfoParser extensioninfo) {
		mBasicInfo 		= basicinfo;
		mTrackingInfo 	= trackinginfo;
		mMediaFileInfo	= mediafileinfo;
		mIconInfo		= iconinfo;
		mExtensionInfo	= extensioninfo;
	}
	
	/**
	 * Ad id "-1" means no ad was returned and is not a problem. Otherwise a missing or failed
	 * basic, tracking or media file section is a problem. Icon and extension sections are not
	 * checked.
	 */
	public boolean isParsingProblemOccured() {
		if ( mBasicInfo != null && mBasicInfo.mAdId.equals("-1")) {
			return false;
		} else if (mBasicInfo == null || mTrackingInfo == null || mMediaFileInfo == null) {
			return true;
		}else {
			return  mBasicInfo.isParsingProblemOccured() 
					||  mTrackingInfo.isParsingProblemOccured()
					|| mMediaFileInfo.isParsingProblemOccured();
		}
	}
	
	/**
	 * getAdvertisingIdInfo must not run on the main thread, so the lookup runs on its own thread.
	 */
	public void GoogleAdId(final Activity activity)
	{
		mActivity = activity;
		
		Thread thread = new Thread()
		{
			@Override
			public void run() {
				AdvertisingIdClient.Info adInfo = null;
				try {
					adInfo = AdvertisingIdClient.getAdvertisingIdInfo(activity);
				} catch (IOException | GooglePlayServicesRepairableException | GooglePlayServicesNotAvailableException exception) {
					exception.printStackTrace();
				}
				finally {
					// Runs on success and on failure. A null result leaves mInfo unchanged.
					finished(adInfo);
				}
			}
		};
		thread.start();
	}
	
	private void finished(final AdvertisingIdClient.Info adInfo)
	{
		if (adInfo != null) {
			// mInfo is written on the UI thread of the given activity.
			mActivity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// 구글광고ID
					mInfo = adInfo;
				}
			});
		}
	}
	
	/**
	 * Returns "" until the background lookup has finished and been posted, and whenever the lookup
	 * failed.
	 */
	public String getGoogleAdId()
	{
		if(mInfo == null)
			return "";
		
		return mInfo.getId();
	}
	
	/**
	 * 광고 ID 반환
	 * @return 광고 ID String
	 */
	public String getAdId(){
		if ( mBasicInfo == null ){
			return "";
		}
		return mBasicInfo.mAdId;
	}
	
	/**
	 * 광고 타이틀 반환
	 * 
	 * @return 광고 타이틀 String
	 */
	public String getAdTitle(){
		if ( mBasicInfo == null ){
			return "";
		}
		return mBasicInfo.getAdTitle();
	}
	
	/**
	 * 광고 랜딩 URL 반환
	 * 
	 * @return 광고 랜딩 URL String
	 */
	public String getLandingUrl(){
		if ( mIconInfo ==  null ) {
			return "";
		}
		return mIconInfo.getIconStaticThroughUrl(IconInfoParser.ICON_CLICK);
	}
	
	/**
	 * 에러 URL 반환
	 */
	public String getErrorUrl() {
		if (mBasicInfo == null ) {
			return "";
		}
		return mBasicInfo.mErrorUrl;
	}
	
	/**
	 * 광고 플레이 시간 반환
	 * 
	 * @return 시간 형태의 String
	 */
	public String getAdDuration() {
		if (mBasicInfo == null ) {
			return "";
		}
		return mBasicInfo.mAdDuration;
	}
	
	/**
	 * 광고 플레이 스킵 오프셋 시간 반환
	 */
	public String getAdSkipOffset() {
		if (mBasicInfo == null ) {
			// Defaults to "0:00:00" when there is no basic section. getSkipOffset returns "" in
			// the same case.
			return "0:00:00";
		}
		return mBasicInfo.mSkipOffset;
	}
	
	/**
	 * Media file url 반환
	 */
	public String getMediaFileUrl() {
		if (mMediaFileInfo == null) {
			return "";
		}
		return mMediaFileInfo.mMediaFileUrl;
	}
	
	/**
	 * medif file width 반환
	 */
	public String getMediaFileWidth() {
		// Sizes default to "0" when there is no media file section.
		if ( mMediaFileInfo == null ) {
			return "0";
		}
		return mMediaFileInfo.mMediaFileWidth;
	}
	
	/**
	 * media file height 반환
	 */
	public String getMediaFileHeight() {
		if ( mMediaFileInfo  == null ) {
			return "0";
		}
		return mMediaFileInfo.mMediaFileHeight;
	}
	
	public String getImpressionTag() {
		if ( mBasicInfo  == null ) {
			return "";
		}
		return mBasicInfo.mImpression;
	}
	
	/**
	 * 광고 재생 start 트레킹 이벤트 url 반환
	 * 
	 * @return start 이벤트 String
	 */
	public String getStartTag(){
		if ( mTrackingInfo  == null ) {
			return "";
		}
		return mTrackingInfo.mStartTag;
	}
	
	/**
	 * 쿼터(1/4, 1/2, 3/4) 트레킹 이벤트 url 반환
	 * 
	 * @param quarter 쿼터 번호
	 * @return	쿼터 이벤트 String
	 */
	public String getQuarterTag( int quarter ){
		// quarter must be 1 to 3; any other value returns "".
		if ( mTrackingInfo  == null ) {
			return "";
		}
		
		String tag = "";
		if( quarter == 1 )
			tag = mTrackingInfo.mQuarterTag;
		else if( quarter == 2 )
			tag = mTrackingInfo.mHalfTag;
		else if( quarter == 3 )
			tag = mTrackingInfo.mQuarter3Tag;
		return tag;
	}
	
	/**
	 * 1/4,2/4,3/4 의 시간 값으로 반환
	 */
	public int getQuarterTime( int quarter ){
		// Quarters 1 to 3 give the times computed by TrackingInfoParser. Any other value, or no
		// tracking section, gives -1.
		if ( mTrackingInfo  == null ) {
			return -1;
		}
		
		int time = -1;
		if( quarter == 1 )
			time = mTrackingInfo.mQuarterTime;
		else if( quarter == 2 )
			time = mTrackingInfo.mHalfTime;
		else if( quarter == 3 )
			time = mTrackingInfo.mQuarter3Time;
		return time;
	}
	
	/**
	 * 광고 스킵 오프셋 시간 반환
	 */
	public String getSkipOffset() {
		if (mBasicInfo == null ) {
			return "";
		}
		return mBasicInfo.mSkipOffset;
	}
	
	/**
	 * 광고 재생 end 트레킹 이벤트 url 반환
	 * 
	 * @return end 이벤트 String
	 */
	public String getEndTag(){
		if ( mTrackingInfo  == null ) {
			return "";
		}
		return mTrackingInfo.mEndTag;
	}
	
	/**
	 * 광고 재생 skip 트레킹 이벤트 url 반환 
	 * 
	 * @return skip 이벤트 String 
	 */
	public String getSkipTag(){
		if ( mTrackingInfo  == null ) {
			return "";
		}
		return mTrackingInfo.mSkipTag;
	}
	
	public String getChargeTag(){
		if ( mTrackingInfo  == null ) {
			return "";
		}
		return mTrackingInfo.mChargeTag;
	}
	
	public int getChargeTime(){
		// -1 means no tracking section. 0 means the progress event had no offset.
		if ( mTrackingInfo  == null ) {
			return -1;
		}
		return mTrackingInfo.mChargeTime;
	}
	
	/**
	 * -1 when there is no icon section; otherwise IconInfoParser decides.
	 */
	public int getIconOffSetTime(int iconNumber) {
		if(mIconInfo  == null) {
			return -1;
		}
		return mIconInfo.getIconOffSetTime(iconNumber);
	}
	
	public int getIconDurationTime(int	iconNumber) {
		if(mIconInfo  == null) {
			return -1;
		}
		
		return mIconInfo.getIconDurationTime(iconNumber);
		
	}
	
	/**
	 * icon width 반환
	 */
	public String getIconWidth(int iconNumber) {		
		if(mIconInfo == null) {
			return "0";
		}
		return mIconInfo.getIconWidth(iconNumber);
	}
	
	/**
	 * icon height 반환
	 */
	public String getIconHeight(int iconNumber) {
		if (mIconInfo == null) {
			return "0";
		}
		return mIconInfo.getIconHeight(iconNumber);
	}
	
	/**
	 * icon x 축 위치 반환
	 */
	public String getIconXPosition(int iconNumber) {
		if (mIconInfo == null) {
			return "0";
		}
		return mIconInfo.getIconXPosition(iconNumber);
	}
	
	/**
	 * icon y축 위치 반환
	 */
	public String getIconYPosition(int iconNumber) {
		if (mIconInfo == null) {
			return "0";
		}
		return mIconInfo.getIconYPosition(iconNumber);
	}
	
	/**
	 * icon resource url 반환
	 */
	public String getIconStaticResourceUrl(int iconNumber) {
		if (mIconInfo == null) {
			return "";
		}
		return mIconInfo.getIconStaticResourceUrl(iconNumber);
	}
	
	/**
	 * icon title 값 반환
	 */
	public String getIconStaticTitle(int iconNumber) {
		if (mIconInfo == null) {
			return "";
		}
		return mIconInfo.getIconStaticTitle(iconNumber);
	}
	
	/**
	 * icon landing url 값 반환 
	 */
	public String getIconStaticThroughUrl(int iconNumber) {
		if (mIconInfo == null) {
			return "";
		}
		return mIconInfo.getIconStaticThroughUrl(iconNumber);
	}
	
	/**
	 * icon 트레킹 값 반환
	 */
	public String getIconStaticTrackingUrl(int iconNumber) {
		if (mIconInfo == null) {
			return "";
		}
		return mIconInfo.getIconStaticTrackingUrl(iconNumber);
	}
	
	public boolean isIconsAvailable(int iconNumber) {
		if ( mIconInfo == null) {
			return false;
		}
		return mIconInfo.isIconsAvailable(iconNumber);
	}
	
	/**
	 * Extension Thumbnail Url
	 */
	public String getThubmnailStaticResourceUrl() {
		if (mExtensionInfo == null) {
			return "";
		}
		return mExtensionInfo.getThumbnailStaticResourceUrl();
	}

}
