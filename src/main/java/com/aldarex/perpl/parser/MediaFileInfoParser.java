/*
 * Takes the list of MediaFiles elements and reads the first MediaFile child of the first one that
 * has content: its text becomes the URL and its width and height attributes the size. A null list,
 * an empty URL or any exception sets the problem flag instead, which callers read through
 * isParsingProblemOccured.
 */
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
				NodeList mediaFiles = list.item(0).getChildNodes();
				
				for (int i=0; i<mediaFiles.getLength(); i++) {
					// The first MediaFile with content is read.
					if (mediaFiles.item(i).getFirstChild() != null 
							&& mediaFiles.item(i).getNodeName().equals("MediaFile")) {
						// The first child's value is taken as is. A text node gives the URL
						// untrimmed, while an element child gives null, which the check below
						// flags.
						mMediaFileUrl = mediaFiles.item(i).getFirstChild().getNodeValue();
						
						NamedNodeMap attributeNodeMap = mediaFiles.item(i).getAttributes();
						// A width or height attribute that is absent leaves that size at "0"; all
						// other attributes are ignored.
						for (int j=0; j<attributeNodeMap.getLength(); j++) {
							String nodeName = attributeNodeMap.item(j).getNodeName();
							if (nodeName.equals("width")) {
								mMediaFileWidth = attributeNodeMap.item(j).getNodeValue();
							} else if (nodeName.equals("height")) {
								mMediaFileHeight = attributeNodeMap.item(j).getNodeValue();
							}
						}
						break;
					}
				}
				
				// For example, "<MediaFiles></MediaFiles>" has no children, so the loop reads
				// nothing, the URL stays "" and the flag is set.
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
