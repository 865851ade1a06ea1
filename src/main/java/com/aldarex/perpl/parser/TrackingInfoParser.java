package com.aldarex.perpl.parser;

import com.aldarex.perpl.util.CommonUtils;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.NodeList;

/**
 * TrackingInfoParser.class
 * 비디오 광고 재생과 함께 전달되는 광고 트레킹 이벤트 정보를 담고 있는 클래스
 */
public class TrackingInfoParser {

	
	/**
	 * 광고 재생 시작 트레킹 이벤트 url 값
	 */
	public String mStartTag = "";
	
	/**
	 * 25% 광고 재생 트레킹 이벤트 url 값
	 */
	public String mQuarterTag = "";
	
	/**
	 * 50% 광고 재생트레킹 이벤트 url 값
	 */
	public String mHalfTag = "";
	
	/**
	 * 75% 광고 재생 트레킹 이벤트 url 값
	 */
	public String mQuarter3Tag = "";
	
	/**
	 * 100% 광고 재생 트레킹 이벤트 url 값
	 */
	public String mEndTag = "";
	
	/**
	 * 스킵 광고 트레킹 이벤트 url 값
	 */
	public String mSkipTag = "";
	
	public String mChargeTag = "";
	
	public int mQuarterTime = -1;
	public int mHalfTime = -1;
	public int mQuarter3Time = -1;
	public int mChargeTime = -1;
	
	
	private boolean mIsParsingProblemOccured = false;
	
	/**
	 * durationTime is the duration as returned by CommonUtils.getOffsetTime. The quartile times
	 * are derived from it.
	 */
	public TrackingInfoParser(NodeList list, int durationTime) {
		
		try {
			if ( list != null ) {
				// Only the first TrackingEvents node is read. An empty list makes item(0) null and
				// ends in the catch block.
				NodeList trackings = list.item(0).getChildNodes();
				
				for (int i=0; i<trackings.getLength(); i++) {
					if ( trackings.item(i).getNodeName().equals("Tracking") ) {
												
						NamedNodeMap	attributeNodeMap = trackings.item(i).getAttributes();
						// A Tracking element with no text or no event attribute throws and stops
						// the loop. Tags read before it are kept, and a parsing problem is
						// flagged.
						String eventUrl = trackings.item(i).getFirstChild().getNodeValue();
						
						AttributeObject attribute = new AttributeObject();
						
						for ( int j=0; j<attributeNodeMap.getLength(); j++ ) {
							String value = attributeNodeMap.item(j).getNodeValue();
							String nodeName = attributeNodeMap.item(j).getNodeName();
							if ( nodeName.equals("offset") ) {
								attribute.setOffsetValue(value);
							} else if ( nodeName.equals( "event" ) ) {
								attribute.setEventValue(value);
							}
						}
						
						// Events not matched here are ignored. When an event repeats, the later
						// URL replaces the earlier one.
						if( attribute.getEventValue().equals( "start" ) ) {
							mStartTag = eventUrl;
							
						} else if ( attribute.getEventValue().equals(AdInfoParser.ATTRIBUTE_SKIP) ) {
							mSkipTag = eventUrl;
							
						} else if (attribute.getEventValue().equals(AdInfoParser.ATTRIBUTE_COMPLETE) ) {
							mEndTag = eventUrl;
						} else if (attribute.getEventValue().equals(AdInfoParser.ATTRIBUTE_FIRST_QUARTILE)){
							mQuarterTag = eventUrl;
							// Integer division truncates: a duration of 30 gives 7 here, 15 at the
							// midpoint and 22 at the third quartile.
							mQuarterTime = durationTime/4;
						} else if (attribute.getEventValue().equals(AdInfoParser.ATTRIBUTE_MID_POINT)){
							mHalfTag = eventUrl;
							mHalfTime = durationTime/2;
						} else if (attribute.getEventValue().equals(AdInfoParser.ATTRIBUTE_THIRD_QUARTILE)){
							mQuarter3Tag = eventUrl;
							// Multiplying before dividing keeps the value; 3 / 4 first would
							// always give 0.
							mQuarter3Time = durationTime * 3 / 4;
						} else if ( attribute.getEventValue().equals( "progress" ) ) {
							mChargeTag = eventUrl;
							String offset = attribute.getOffsetValue();
							if ( offset != null ) {
								mChargeTime = CommonUtils.getOffsetTime(offset);
							} else {
								// A progress event without offset gets charge time 0.
								mChargeTime = 0;
							}
						}
					}
				}
				
			} else {
				mIsParsingProblemOccured = true;
			}
		} catch (Exception e){
			e.printStackTrace();
			mIsParsingProblemOccured = true;
		}
		
	}
	
	public boolean isParsingProblemOccured() {
		return mIsParsingProblemOccured;
	}

	/**
	 * 광고 trarting 트레킹 이벤트 url 을 반환합니다.
	 * @return	String 형태로 반환합니다.
	 */
	public String getStartTag() {
		return mStartTag;
	}
	
	/**
	 * 쿼터링(1/4, 1/2, 3/4) 트레킹 이벤트 url 을 반환합니다.
	 * 
	 * @param tag		tag 번호(1 - 3)
	 * @return			쿼터링 트레킹 이벤트 url 을 반환합니다.
	 */
	public String getQuarterTag(int tag) {
		// Tags other than 1 to 3 return null, whereas AdInfos.getQuarterTag returns "".
		String quarterTag = null;
		switch( tag ) {
		case 1:
			quarterTag = mQuarterTag;
			break;
		case 2:
			quarterTag = mHalfTag;
			break;
		case 3:
			quarterTag = mQuarter3Tag;
			break;
		}
		return quarterTag;
	}
	
	/**
	 * 쿼터링(1/4, 1/2, 3/4) 트레킹 이벤트 시간 값을 리턴합니다.
	 * 
	 * @param tag		tag 번호(1 - 3)
	 * @return	시간 값을 반환합니다.
	 */
	public int getQuarterTime(int tag) {
		int quarterTime = -1;
		switch( tag ) {
		case 1:
			quarterTime = mQuarterTime;
			break;
		case 2:
			quarterTime = mHalfTime;
			break;
		case 3:
			quarterTime = mQuarter3Time;
			break;
		}
		return quarterTime;
	}
	
	/**
	 * 광고 complete 트레킹 이벤트 url 을 반환합니다.
	 * @return 	String 형태로 반환합니다.
	 */
	public String getEndTag() {
		return mEndTag;
	}
	
	/**
	 * 광고 skip 트레킹 이벤트 url 을 반환합니다.
	 * @return	String 형태로 반환합니다.
	 */
	public String getSkipTag() {
		return mSkipTag;
	}
	
	public String getChargeTag() {
		return mChargeTag;
	}

	/**
	 * AttributeObject
	 * XmlParser class 에서 Attribute 의 Value 속성 값을 전달하는 객체
	 */
	private class AttributeObject {
		
		private String offsetValue;
		private String eventValue;

		/**
		 * TrackingEvent 의 offset Attribute 값을 셋팅합니다. 
		 * @param s : 셋팅할 Attribute 값
		 */
		public void setOffsetValue(String s) {
			offsetValue = s;
		}
		
		/**
		 * 셋팅된 TrackingEvent 의 offset 의 시간 값을 반환합니다.
		 * @return 시간 형태의 String 값을 반환합니다.
		 */
		public String getOffsetValue() {
			return offsetValue;
		}
		
		/**
		 * TrackingEvent 의 event Attribute 값을 셋팅합니다. 
		 * @param s : 셋팅할 Attribute 값
		 */
		public void setEventValue(String s) {
			eventValue = s;
		}
		
		/**
		 * 셋팅된 TrackingEvent 의 event 값을 반환합니다.
		 * @return 이벤트 이름 String 값을 반환합니다.
		 */
		public String getEventValue() {
			return eventValue;
		}
		
	}
	
	public int getChargeTime(){
		return mChargeTime;
	}
	
}
