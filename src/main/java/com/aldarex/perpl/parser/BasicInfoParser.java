package com.aldarex.perpl.parser;

import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.NodeList;

/**
 * Reads id, title, error URL, duration and skip offset from the ad document. An ad id of "-1"
 * marks that there is no ad.
 */
public class BasicInfoParser {
	
	/**
	 * 광고 id
	 */
	public String	mAdId = "";
	
	/**
	 * 광고 타이틀
	 */
	public String	mAdTitle = "";
	
	/**
	 * 에러 URL
	 */
	public String   mErrorUrl = "";
	
	/**
	 * 광고 플레이 시간
	 */
	public String	mAdDuration = "";
	
	/**
	 * 광고 스킵 오프셋 시간
	 */
	public String   mSkipOffset = "";
	
	public String	mVideoClickThrough = "";
	public String	mVideoClickTracking = "";
	public String	mImpression = "";
	
	private boolean mIsParsingProblemOccured = false;
	
	/**
	 * BasicInfoParser 생성자
	 */
	public BasicInfoParser(Element xmlObject) {
		
		try {
			if ( xmlObject != null ) {
				try {
					NodeList list = xmlObject.getElementsByTagName("Ad");
					
					// With no Ad element item(0) is null, and the exception is caught below, so
					// the id becomes "-1". An Ad with no child nodes keeps the id empty, which
					// also becomes "-1".
					if(list.item(0).getFirstChild() != null) {
						NamedNodeMap nodeMap = list.item(0).getAttributes();
						
						for ( int i=0; i< nodeMap.getLength(); i++ ) {
							if (nodeMap.item(i).getNodeName().equals("id")) {
								mAdId = nodeMap.item(i).getNodeValue();
							}
						}
					}
				} catch(Exception e) {
					mAdId = "-1";
				}
				if(mAdId == null || mAdId.equals("")) {
					mAdId = "-1";
				}
				
				if (!mAdId.equals("-1")) {
					NodeList adTitleNodeList = xmlObject.getElementsByTagName("AdTitle");
					NodeList errNodeList = xmlObject.getElementsByTagName("Error");
					NodeList durationNodeList = xmlObject.getElementsByTagName("Duration");
					
					// If several nodes match, the last one with content wins.
					for ( int i=0; i<adTitleNodeList.getLength(); i++ ) {
						if ( adTitleNodeList.item(i).getFirstChild() != null ) {
							mAdTitle = adTitleNodeList.item(i).getFirstChild().getNodeValue();
						}
					}
					for ( int i=0; i<errNodeList.getLength(); i++ ) {
						if ( errNodeList.item(i).getFirstChild() != null ) {
							try{
								mErrorUrl = errNodeList.item(i).getFirstChild().getNodeValue();
							}catch(NullPointerException e){
								mErrorUrl = "";
							}
						}						
					}
					for ( int i=0; i<durationNodeList.getLength(); i++ ) {
						if ( durationNodeList.item(i).getFirstChild() != null ) {
							mAdDuration = durationNodeList.item(i).getFirstChild().getNodeValue();
						}
					}
					
					try {
						// Takes the first attribute of the first Linear element, whatever its
						// name. An empty value, or no Linear element or attribute, falls back to
						// "00:00:05".
						if(xmlObject.getElementsByTagName("Linear").item(0).getAttributes().item(0).getNodeValue() != null) {
							mSkipOffset = xmlObject.getElementsByTagName("Linear").item(0).getAttributes().item(0).getNodeValue();
							if(mSkipOffset == null || mSkipOffset.equals(""))
								mSkipOffset = "00:00:05";
						}
					} catch (Exception e) {
						mSkipOffset = "00:00:05";
					}
					
				}
			} else {
				mIsParsingProblemOccured = true;
			}
		} catch (Exception e) { 
			e.printStackTrace();
			 mIsParsingProblemOccured = true; 
		}
		
	}
	
	public boolean isParsingProblemOccured() {
		return mIsParsingProblemOccured;
	}
	
	/**
	 * 광고 id 를 반환합니다.
	 * @return		광고 id 를 String 형태로 반환합니다.
	 */
	public String getAdId() {
		return mAdId;
	}
	
	/**
	 * 광고 타이틀을 반환합니다.
	 * @return	광고 타이틀을 반환합니다.
	 */
	public String getAdTitle() {
		return mAdTitle;
	}
	
	/**
	 * 에러 트레킹 url 을 반환
	 */
	public String getErrorUrl() {
		return mErrorUrl;
	}
	
	/**
	 * 광고 플레이 시간 반환 
	 */
	public String getAdDuration() {
		return mAdDuration;
	}

	/**
	 * 광고 재생 스킵 오프셋 시간 값 반환
	 */
	public String getAdSkipOffset() {
		return mSkipOffset;
	}
	
	/**
	 * 비디오 랜딩 URL 반환
	 * @return String {@code video clik through}
	 */
	public String getVideoClickThrough() {
		return mVideoClickThrough;
	}
	
	/**
	 * 비디오 랜딩 URL 트레킹 반환
	 * @return String {@code video click tracking}
	 */
	public String getVideoClickTracking() {
		return mVideoClickTracking;
	}
	
}
