/*
 * Reads a thumbnail URL from the child nodes of the first non-null node in the given list,
 * stopping at the first "Extension" element that has a child and taking the text of its
 * "thumbnail" children. A null list, or any exception during the scan, sets the parsing-problem
 * flag. In those cases, and when no thumbnail is found, the URL stays empty.
 */
package com.aldarex.perpl.parser;

import org.w3c.dom.NodeList;

public class ExtensionInfoParser {

	public String mThumbnailFileUrl = "";
	private boolean mIsParsingProblemOccured = false;
	
	public ExtensionInfoParser(NodeList list) {
		try {
			if(list != null) {
				NodeList extensions = null;
				for (int i=0; i< list.getLength(); i++) {
					if (list.item(i) != null) {
						extensions = list.item(i).getChildNodes();
						break;
					}
				}
				
				// An empty list leaves extensions null. The resulting exception is caught and flags a
				// parsing problem.
				for (int i=0; i<extensions.getLength(); i++) {
					if (extensions.item(i).getFirstChild() != null 
							&& extensions.item(i).getNodeName().equals("Extension")) {
						NodeList elements = extensions.item(i).getChildNodes();
						
						for (int j=0; j<elements.getLength(); j++) {
							if(elements.item(j).getNodeName().equals("thumbnail")) {
								// If several thumbnail children exist, the last one wins. A
								// thumbnail without a text child throws here and flags a problem.
								mThumbnailFileUrl = elements.item(j).getFirstChild().getNodeValue();	
							}
						}
						break;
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
