package com.aldarex.perpl.parser;

import org.w3c.dom.NodeList;

public class ExtensionInfoParser {

	public String mThumbnailFileUrl = "";
	private boolean mIsParsingProblemOccured = false;
	
	public ExtensionInfoParser(NodeList list) {
		try {
			if(list != null) {
				NodeList mIcons = null;
				for (int i=0; i< list.getLength(); i++) {
					if (list.item(i) != null) {
						mIcons = list.item(i).getChildNodes();
						break;
					}
				}
				
				// An empty list leaves mIcons null. The resulting exception is caught and flags a
				// parsing problem.
				for (int i=0; i<mIcons.getLength(); i++) {
					// Only the first Extension with child nodes is read. Inside it, the last
					// thumbnail wins.
					if (mIcons.item(i).getFirstChild() != null 
							&& mIcons.item(i).getNodeName().equals("Extension")) {
						NodeList mElements = mIcons.item(i).getChildNodes();
						
						for (int j=0; j<mElements.getLength(); j++) {
							if(mElements.item(j).getNodeName().equals("thumbnail")) {
								mThumbnailFileUrl = mElements.item(j).getFirstChild().getNodeValue();	
							}
						}
						break;
					} else {
						continue;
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
	
	public String getThumbnailStaticResourceUrl() {
		return mThumbnailFileUrl;
	}
	
	public boolean isParsingProblemOccured() {
		return mIsParsingProblemOccured;
	}
}
