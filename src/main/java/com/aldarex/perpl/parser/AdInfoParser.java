package com.aldarex.perpl.parser;

import com.aldarex.perpl.util.CommonUtils;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.SAXException;

/**
 * Parses one ad XML document and builds the section parsers that AdInfos reads.
 */
public class AdInfoParser {
	
	public static final String ATTRIBUTE_SKIP = "skip";
	public static final String ATTRIBUTE_COMPLETE = "complete";
	public static final String ATTRIBUTE_FIRST_QUARTILE = "firstQuartile";
	public static final String ATTRIBUTE_MID_POINT = "midpoint";
	public static final String ATTRIBUTE_THIRD_QUARTILE = "thirdQuartile";
	
	/**
	 * parsing 결과물( xml 파일 )
	 */
	private Element mXmlObject;
	
	/**
	 * Basic 부분의 정보들
	 */
	private BasicInfoParser mBasicInfos;
	
	/**
	 * Tracking 부분의 정보들 
	 */
	private TrackingInfoParser mTrackingInfos;
	
	/**
	 * MediaFile 부분의 정보들
	 */
	private MediaFileInfoParser mMediaFileInfos;
	
	/**
	 * Icon 부분의 정보틀
	 */
	private IconInfoParser mIconInfos;
	
	/**
	 * Extension 부분의 정보들
	 */
	private ExtensionInfoParser mExtensionInfos;
	
	private int mDurationTime = 0;
	
	/**
	 * AdInfoParser 생성자
	 * @param xmlObject	파싱할 Xml 문자열
	 */
	public AdInfoParser(String xmlObject) {
		
		// Xml parser 부분
		try {
			// External entities and external DTDs are turned off before the builder is created.
			// Features the parser does not support are skipped, so the builder is still made.
			DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
			setFeatureIfSupported(dbFactory, "http://xml.org/sax/features/external-general-entities", false);
			setFeatureIfSupported(dbFactory, "http://xml.org/sax/features/external-parameter-entities", false);
			setFeatureIfSupported(dbFactory, "http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			DocumentBuilder db = dbFactory.newDocumentBuilder();
			
			InputStream is = new ByteArrayInputStream(xmlObject.getBytes());
			
			Document doc = db.parse(is);
			// Any parse failure is only printed and leaves mXmlObject null. BasicInfoParser then
			// flags a parsing problem.
			mXmlObject = doc.getDocumentElement();
			
			is.close();
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		} catch (SAXException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		mBasicInfos = new BasicInfoParser(mXmlObject);
		
		// With ad id "-1" or no document, only mBasicInfos is set and the other parsers stay null.
		if(mBasicInfos.getAdId().equals("-1") || mXmlObject ==null){
			// 비디오 없음
		}else{
			try{
				// Must come before TrackingInfoParser, which derives the quartile times from this
				// value.
				mDurationTime = CommonUtils.getOffsetTime(mBasicInfos.mAdDuration);
				
				// An exception from here on leaves this parser and every later one null.
				mIconInfos = new IconInfoParser(mXmlObject.getElementsByTagName("Icons"));
				
				mMediaFileInfos = new MediaFileInfoParser(mXmlObject.getElementsByTagName("MediaFiles"));
				
				mTrackingInfos = new TrackingInfoParser(mXmlObject.getElementsByTagName("TrackingEvents"), mDurationTime);
				
				mExtensionInfos = new ExtensionInfoParser(mXmlObject.getElementsByTagName("Extensions"));
				
				
			}catch(Exception e){
				e.printStackTrace();
			}
		}
		
		
	}

	private static void setFeatureIfSupported(DocumentBuilderFactory factory, String feature, boolean value) {
		try {
			factory.setFeature(feature, value);
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 최종 데이터의 정보를 AdInfos 객체에 담아서 돌려줍니다.
	 * @return	데이터 정보가 담긴 AdInfos 객채를 반환합니다.
	 */
	public AdInfos parse() {
		
		// Each call wraps the same parser objects in a new AdInfos.
		return new AdInfos(mBasicInfos, mTrackingInfos, mMediaFileInfos, mIconInfos, mExtensionInfos);
	}
	
	/**
	 * AttributeObject
	 * XmlParser class 에서 Attribute 의 Value 속성 값을 전달하는 객체
	 */
	private class AttributeObject {
		
		private String skipOffsetValue;

		/**
		 * TrackingEvent 의 skip Attribute 값을 셋팅합니다. 
		 * @param s : 셋팅할 Attribute 값
		 */
		public void setSkipOffsetValue(String s) {
			skipOffsetValue = s;
		}
		
		/**
		 * 셋팅된 TrackingEvent 의 skipOffset 의 시간 값을 반환합니다.
		 * @return 시간 형태의 String 값을 반환합니다.
		 */
		public String getSkipOffsetValue() {
			return skipOffsetValue;
		}
		
	}
	
}
