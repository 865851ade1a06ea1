package com.aldarex.perpl.parser;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.NodeList;

/**
 * Reads the media file URL and its width and height from the first MediaFiles node.
 */
public class MediaFileInfoParser {

	/**
	 * 미디어 파일 url
	 */
	public String mMediaFileUrl = "";
	
	/**
	 * Sizes stay "0" until read, as the view parses them as numbers.
	 */
	public String mMediaFileWidth = "0";
	public String mMediaFileHeight = "0";
	
	private boolean mIsParsingProblemOccured = false;
	
	public MediaFileInfoParser(NodeList list) {
		try {
			if(list != null) {
				// An empty list makes item(0) null. The resulting exception is caught and flags a
				// parsing problem.
				NodeList mMediaFiles = list.item(0).getChildNodes();
				
				for (int i=0; i<mMediaFiles.getLength(); i++) {
					// The first MediaFile with content is read.
					if (mMediaFiles.item(i).getFirstChild() != null 
							&& mMediaFiles.item(i).getNodeName().equals("MediaFile")) {
						mMediaFileUrl = mMediaFiles.item(i).getFirstChild().getNodeValue();
						
						NamedNodeMap mAttributeNodeMap = mMediaFiles.item(i).getAttributes();
						for (int j=0; j<mAttributeNodeMap.getLength(); j++) {
							String nodeName = mAttributeNodeMap.item(j).getNodeName();
							if (nodeName.equals("width")) {
								mMediaFileWidth = mAttributeNodeMap.item(j).getNodeValue();
							} else if (nodeName.equals("height")) {
								mMediaFileHeight = mAttributeNodeMap.item(j).getNodeValue();
							}
						}
						break;
					}
				}
				
				if (mMediaFileUrl == null || mMediaFileUrl.equals("")) {
					mIsParsingProblemOccured = true;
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
}
