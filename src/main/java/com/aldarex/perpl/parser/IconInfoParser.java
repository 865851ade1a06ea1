/*
 * Turns a DOM list of icon elements into stored size, position, timing and resource values, then
 * hands them out through getters keyed by int constants. The constructor walks the children of the
 * first node it is given and reads each child's attributes. It uses the "program" attribute to
 * choose the target: the click, brand, info or skip slot, or one of the indexed skip-counter
 * slots. It stores the geometry and timing for that slot, then calls the matching get...Icon
 * helper. That helper reads the element's StaticResource, HTMLResource and IconClicks children and
 * sets the slot's availability flag. After construction the object is only read, and every getter
 * branches on the same constants.
 */
package com.aldarex.perpl.parser;

import com.aldarex.perpl.util.CommonUtils;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.NodeList;

public class IconInfoParser {

	private String mIconsClickUrl = "";
	private int mSkipShowTime = -1;
	private String mSkipDescriptionIconUrl = "";
	private int mSkipDescriptionShowTime = -1;

	/**
	 * Keys accepted by the getters. They are spaced 100 apart, so skip-counter slots can be
	 * addressed as ICON_SKIP_COUNTER + index (500 to 515) without overlapping the other kinds.
	 */
	public static final int ICON_CLICK = 100;
	public static final int ICON_BRAND = 200;
	public static final int ICON_INFO = 300;
	public static final int ICON_SKIP = 400;
	public static final int ICON_SKIP_COUNTER = 500;

	/**
	 * Per-slot data for skip-counter icons, indexed by the number that ends the program attribute.
	 * Slots that never appear keep the "0" default, and the getters only reach indices 0 to 15.
	 */
	private String[] mIconsSkipCounterWidth = { "0", "0", "0", "0", "0", "0",
			"0", "0", "0", "0", "0", "0", "0", "0", "0", "0", "0", "0", "0",
			"0" };
	private String[] mIconsSkipCounterHeight = { "0", "0", "0", "0", "0", "0",
			"0", "0", "0", "0", "0", "0", "0", "0", "0", "0", "0", "0", "0",
			"0" };
	private String[] mIconsSkipCounterXPosition = { "0", "0", "0", "0", "0",
			"0", "0", "0", "0", "0", "0", "0", "0", "0", "0", "0", "0", "0",
			"0", "0" };
	private String[] mIconsSkipCounterYPosition = { "0", "0", "0", "0", "0",
			"0", "0", "0", "0", "0", "0", "0", "0", "0", "0", "0", "0", "0",
			"0", "0" };

	/**
	 * Unlike the single icons, counter slots default to offset and duration 0 rather than -1. A
	 * slot absent from the input therefore reports offset 0, not the negative "not set" value.
	 */
	private int[] mIconsSkipCounterOffSetTime = { 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
			0, 0, 0, 0, 0, 0, 0, 0, 0, 0 };
	private int[] mIconsSkipCounterDurationTime = { 0, 0, 0, 0, 0, 0, 0, 0, 0,
			0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 };

	private String[] mIconsSkipCounterStaticResource = { "0", "0", "0", "0",
			"0", "0", "0", "0", "0", "0", "0", "0", "0", "0", "0", "0", "0",
			"0", "0", "0" };
	private String[] mIconsSkipCounterStaticTitle = { "0", "0", "0", "0", "0",
			"0", "0", "0", "0", "0", "0", "0", "0", "0", "0", "0", "0", "0",
			"0", "0" };

	/**
	 * Offset and duration start at -1 so that a kind missing from the input reads as negative, the
	 * same value the parser uses for an unusable offset.
	 */
	private String mIconsSkipWidth = "0";
	private String mIconsSkipHeight = "0";
	private String mIconsSkipXPosition = "0";
	private String mIconsSkipYPosition = "0";
	private int mIconsSkipOffSetTime = -1;
	private int mIconsSkipDurationTime = -1;
	private String mIconsSkipStaticResource = "";
	private String mIconsSkipStaticTitle = "";
	private String mIconsSkipThroughUrl = "";
	private String mIconsSkipTrackingUrl = "";

	private String mIconsClickWidth = "0";
	private String mIconsClickHeight = "0";
	private String mIconsClickXPosition = "0";
	private String mIconsClickYPosition = "0";
	private int mIconsClickOffSetTime = -1;
	private int mIconsClickDurationTime = -1;
	private String mIconsClickStaticResource = "";
	private String mIconsClickStaticTitle = "";
	private String mIconsClickThroughUrl = "";
	private String mIconsClickTrackingUrl = "";

	private String mIconsBrandWidth = "0";
	private String mIconsBrandHeight = "0";
	private String mIconsBrandXPosition = "0";
	private String mIconsBrandYPosition = "0";
	private int mIconsBrandOffSetTime = -1;
	private int mIconsBrandDurationTime = -1;
	private String mIconsBrandStaticResource = "";
	private String mIconsBrandStaticTitle = "";
	private String mIconsBrandThroughUrl = "";
	private String mIconsBrandTrackingUrl = "";

	private String mIconsInfoWidth = "0";
	private String mIconsInfoHeight = "0";
	private String mIconsInfoXPosition = "0";
	private String mIconsInfoYPosition = "0";
	private int mIconsInfoOffSetTime = -1;
	private int mIconsInfoDurationTime = -1;
	private String mIconsInfoStaticResource = "";
	private String mIconsInfoStaticTitle = "";
	private String mIconsInfoThroughUrl = "";
	private String mIconsInfoTrackingUrl = "";

	/**
	 * Set only by the get...Icon helpers: true when that kind's offset is zero or more, false when
	 * it is negative. A kind that never appears keeps false.
	 */
	private boolean mIsIconsClickAvailable = false;
	private boolean mIsIconsSkipAvailable = false;
	/**
	 * One flag covers every counter slot, and each parsed counter element overwrites it. The
	 * result reflects whichever skipcounter element came last in document order.
	 */
	private boolean mIsIconsSkipCounterAvailable = false;
	private boolean mIsIconsBrandAvailable = false;
	private boolean mIsIconsInfoAvailable = false;

	private boolean mIsSkipAvailable = false;
	/**
	 * Set to true when a "skip" element has offset 0, which includes a skip element with no offset
	 * attribute at all, because showTime starts at 0.
	 */
	private boolean mIsSkipShowDirectly = false;

	/**
	 * Set when the list is null or when any exception escapes the parse loop. Fields written
	 * before the failure keep their values.
	 */
	private boolean mIsParsingProblemOccured = false;

	/**
	 * Only iconList.item(0) is examined. Its child nodes are the individual icon elements, and any
	 * further items in iconList are ignored.
	 */
	public IconInfoParser(NodeList iconList) {
		if (iconList != null) {
			try {
				// If iconList is non-null but empty, item(0) returns null and getChildNodes throws
				// a NullPointerException. The catch below turns this into the parsing-problem
				// flag.
				NodeList iconsList = iconList.item(0).getChildNodes();
				for (int i = 0; i < iconsList.getLength(); i++) {
					// Text nodes have no children, so whitespace between icon elements and empty
					// elements are skipped here. Only elements with content are parsed.
					if (iconsList.item(i).getFirstChild() != null) {
						NamedNodeMap attributes = iconsList.item(i)
								.getAttributes();

						// These locals are reset for each icon, so a missing attribute yields ""
						// for the strings and 0 for the times. Offset 0 counts as available in the
						// helpers, so an icon without an offset attribute is shown.
						String program = "", width = "", height = "", xPosition = "", yPosition = "", offset = "";
						int showTime = 0, showDurationTime = 0;

						// Attributes are matched by exact, case-sensitive name. Unrecognised
						// attributes are ignored, and attribute order does not matter.
						for (int j = 0; j < attributes.getLength(); j++) {
							if (attributes.item(j).getNodeName()
									.equals("program")) {
								program = attributes.item(j).getNodeValue();
							} else if (attributes.item(j).getNodeName()
									.equals("width")) {
								width = attributes.item(j).getNodeValue();
							} else if (attributes.item(j).getNodeName()
									.equals("height")) {
								height = attributes.item(j).getNodeValue();
							} else if (attributes.item(j).getNodeName()
									.equals("xPosition")) {
								xPosition = attributes.item(j).getNodeValue();
							} else if (attributes.item(j).getNodeName()
									.equals("yPosition")) {
								yPosition = attributes.item(j).getNodeValue();
							} else if (attributes.item(j).getNodeName()
									.equals("offset")) {
								// Any negative result from CommonUtils.getOffsetTime is normalised
								// to -1. The helpers test offset < 0 to decide availability, so
								// every negative outcome maps to "not available".
								showTime = CommonUtils
										.getOffsetTime(attributes.item(j)
												.getNodeValue());
								if (showTime < 0) {
									showTime = -1;
								}
							} else if (attributes.item(j).getNodeName()
									.equals("duration")) {
								// Duration gets the same normalisation as offset, but no code in
								// this class uses duration to decide availability. It is only
								// stored and returned.
								showDurationTime = CommonUtils
										.getOffsetTime(attributes.item(j)
												.getNodeValue());
								if (showDurationTime < 0) {
									showDurationTime = -1;
								}
							}
						}

						// "contains" rather than "equals", so any program string with
						// "skipcounter" anywhere in it goes here. The slot number is the last two
						// characters.
						if (program.contains("skipcounter")) {
							// Example: "skipcounter03" gives "03" and so slot 3. "skipcounter5"
							// gives "r5", so Integer.valueOf throws NumberFormatException. An
							// index of 20 or more throws ArrayIndexOutOfBoundsException. Either
							// way the outer catch stops parsing the remaining icons and sets the
							// problem flag.
							int counter = Integer.valueOf(program
									.substring(program.length() - 2,
											program.length()));

							// The offset must be stored before the helper call below, because
							// getIconsSkipCounterIcon reads mIconsSkipCounterOffSetTime[counter]
							// to decide availability. A second element with the same index
							// overwrites the first.
							mIconsSkipCounterWidth[counter] = width;
							mIconsSkipCounterHeight[counter] = height;
							mIconsSkipCounterXPosition[counter] = xPosition;
							mIconsSkipCounterYPosition[counter] = yPosition;
							mIconsSkipCounterOffSetTime[counter] = showTime;
							mIconsSkipCounterDurationTime[counter] = showDurationTime;

							getIconsSkipCounterIcon(iconsList.item(i)
									.getChildNodes(), counter);
						}

						// An exact match, so "skipcounter.." elements never reach this branch even
						// though they also contain "skip". A repeated "skip" element overwrites
						// the earlier values.
						if (program.equals("skip")) {
							mIconsSkipWidth = width;
							mIconsSkipHeight = height;
							mIconsSkipXPosition = xPosition;
							mIconsSkipYPosition = yPosition;
							mIconsSkipOffSetTime = showTime;
							mIconsSkipDurationTime = showDurationTime;

							// As with the counter slots, mIconsSkipOffSetTime is assigned just
							// above because getIconsSkipIcon depends on it.
							getIconsSkipIcon(iconsList.item(i).getChildNodes());

							// Only an offset of exactly 0 counts. An offset of -1 (invalid) or a
							// positive delay leaves the flag at its previous value.
							if (showTime == 0) {
								mIsSkipShowDirectly = true;
							}
						}

						// The click, brand and info branches follow the same store-then-parse
						// pattern. Each helper reads the offset field written immediately before
						// it.
						if (program.equals("click")) {
							mIconsClickWidth = width;
							mIconsClickHeight = height;
							mIconsClickXPosition = xPosition;
							mIconsClickYPosition = yPosition;
							mIconsClickOffSetTime = showTime;
							mIconsClickDurationTime = showDurationTime;
							getIconsClickIcon(iconsList.item(i).getChildNodes());
						}

						if (program.equals("brand")) {
							mIconsBrandWidth = width;
							mIconsBrandHeight = height;
							mIconsBrandXPosition = xPosition;
							mIconsBrandYPosition = yPosition;
							mIconsBrandOffSetTime = showTime;
							mIconsBrandDurationTime = showDurationTime;
							getIconsBrandIcon(iconsList.item(i)
									.getChildNodes());
						}

						if (program.equals("info")) {
							mIconsInfoWidth = width;
							mIconsInfoHeight = height;
							mIconsInfoXPosition = xPosition;
							mIconsInfoYPosition = yPosition;
							mIconsInfoOffSetTime = showTime;
							mIconsInfoDurationTime = showDurationTime;
							getIconsInfoIcon(iconsList.item(i).getChildNodes());
						}
					}
				}
			} catch (Exception e) {
				// Any runtime failure in the loop lands here, for example a missing attributes
				// map, a bad counter index or an exception from CommonUtils. The remaining icons
				// are not parsed.
				e.printStackTrace();
				mIsParsingProblemOccured = true;
			}
		} else {
			// A null list marks the problem flag, and every field keeps its declared default.
			mIsParsingProblemOccured = true;
		}
	}

	/**
	 * Fills the click icon's resource and URL fields from the children of the click element. It
	 * requires mIconsClickOffSetTime to be set first: a negative offset marks the icon unavailable
	 * and skips all child reading, so the strings keep their previous values.
	 */
	private void getIconsClickIcon(NodeList nodeList) {
		if (mIconsClickOffSetTime < 0) {
			mIsIconsClickAvailable = false;
		} else {
			mIsIconsClickAvailable = true;
			for (int i = 0; i < nodeList.getLength(); i++) {
				if (nodeList.item(i) != null) {
					if (nodeList.item(i).getNodeName()
							.equals("StaticResource")) {
						try {
							// The text of the first child is stored. An empty element has no first
							// child, which raises the NullPointerException that stores "". If the
							// first child is an element rather than text, the DOM returns a null
							// node value and null is stored.
							mIconsClickStaticResource = nodeList.item(i)
									.getFirstChild().getNodeValue();
						} catch (NullPointerException e) {
							mIconsClickStaticResource = "";
						}
					}

					// The HTMLResource text goes into the field the getters expose as the "static
					// title". A repeated element overwrites the earlier one.
					if (nodeList.item(i).getNodeName().equals("HTMLResource")) {
						try {
							mIconsClickStaticTitle = nodeList.item(i)
									.getFirstChild().getNodeValue();
						} catch (NullPointerException e) {
							mIconsClickStaticTitle = "";
						}
					}

					// Only IconClickThrough and IconClickTracking inside IconClicks are read. If
					// several appear, the last one wins for each field.
					if (nodeList.item(i).getNodeName().equals("IconClicks")) {
						NodeList iconClicks = nodeList.item(i).getChildNodes();
						for (int j = 0; j < iconClicks.getLength(); j++) {
							if (iconClicks.item(j).getNodeName()
									.equals("IconClickThrough")) {
								try {
									mIconsClickThroughUrl = iconClicks.item(j)
											.getFirstChild().getNodeValue();
								} catch (NullPointerException e) {
									mIconsClickThroughUrl = "";
								}
							} else if (iconClicks.item(j).getNodeName()
									.equals("IconClickTracking")) {
								try {
									mIconsClickTrackingUrl = iconClicks.item(j)
											.getFirstChild().getNodeValue();
								} catch (NullPointerException e) {
									mIconsClickTrackingUrl = "";
								}
							}
						}
					}
				}
			}
		}
	}

	/**
	 * Same procedure as the click helper, applied to the skip icon's fields. It depends on
	 * mIconsSkipOffSetTime having been assigned by the constructor just before the call.
	 */
	private void getIconsSkipIcon(NodeList nodeList) {
		if (mIconsSkipOffSetTime < 0) {
			mIsIconsSkipAvailable = false;
		} else {
			mIsIconsSkipAvailable = true;
			for (int i = 0; i < nodeList.getLength(); i++) {
				if (nodeList.item(i) != null) {
					if (nodeList.item(i).getNodeName()
							.equals("StaticResource")) {
						try {
							mIconsSkipStaticResource = nodeList.item(i)
									.getFirstChild().getNodeValue();
						} catch (NullPointerException e) {
							mIconsSkipStaticResource = "";
						}
					}

					if (nodeList.item(i).getNodeName().equals("HTMLResource")) {
						try {
							mIconsSkipStaticTitle = nodeList.item(i)
									.getFirstChild().getNodeValue();
						} catch (NullPointerException e) {
							mIconsSkipStaticTitle = "";
						}
					}

					if (nodeList.item(i).getNodeName().equals("IconClicks")) {
						NodeList iconClicks = nodeList.item(i).getChildNodes();
						for (int j = 0; j < iconClicks.getLength(); j++) {
							if (iconClicks.item(j).getNodeName()
									.equals("IconClickThrough")) {
								try {
									mIconsSkipThroughUrl = iconClicks.item(j)
											.getFirstChild().getNodeValue();
								} catch (NullPointerException e) {
									mIconsSkipThroughUrl = "";
								}
							} else if (iconClicks.item(j).getNodeName()
									.equals("IconClickTracking")) {
								try {
									mIconsSkipTrackingUrl = iconClicks.item(j)
											.getFirstChild().getNodeValue();
								} catch (NullPointerException e) {
									mIconsSkipTrackingUrl = "";
								}
							}
						}
					}
				}
			}
		}
	}

	/**
	 * Reads only StaticResource and HTMLResource into the given slot. IconClicks is not read for
	 * counters, which is why the through and tracking getters have no counter cases. Because the
	 * availability flag is shared, a later counter with a negative offset sets it to false even if
	 * earlier slots were valid.
	 */
	private void getIconsSkipCounterIcon(NodeList nodeList, int counter) {
		if (mIconsSkipCounterOffSetTime[counter] < 0) {
			mIsIconsSkipCounterAvailable = false;
		} else {
			mIsIconsSkipCounterAvailable = true;
			for (int i = 0; i < nodeList.getLength(); i++) {
				if (nodeList.item(i) != null) {
					if (nodeList.item(i).getNodeName()
							.equals("StaticResource")) {
						try {
							// The counter index has already been range-checked by the
							// constructor's array writes, since an out-of-range index would have
							// thrown there first.
							mIconsSkipCounterStaticResource[counter] = nodeList
									.item(i).getFirstChild().getNodeValue();
						} catch (NullPointerException e) {
							mIconsSkipCounterStaticResource[counter] = "";
						}
					}

					if (nodeList.item(i).getNodeName().equals("HTMLResource")) {
						try {
							mIconsSkipCounterStaticTitle[counter] = nodeList
									.item(i).getFirstChild().getNodeValue();
						} catch (NullPointerException e) {
							mIconsSkipCounterStaticTitle[counter] = "";
						}
					}
				}
			}
		}
	}

	/**
	 * Brand counterpart of the click helper, gated on mIconsBrandOffSetTime, which must be set
	 * before this is called.
	 */
	private void getIconsBrandIcon(NodeList nodeList) {
		if (mIconsBrandOffSetTime < 0) {
			mIsIconsBrandAvailable = false;
		} else {
			mIsIconsBrandAvailable = true;
			for (int i = 0; i < nodeList.getLength(); i++) {
				if (nodeList.item(i) != null) {
					if (nodeList.item(i).getNodeName()
							.equals("StaticResource")) {
						try {
							mIconsBrandStaticResource = nodeList.item(i)
									.getFirstChild().getNodeValue();
						} catch (NullPointerException e) {
							mIconsBrandStaticResource = "";
						}
					}

					if (nodeList.item(i).getNodeName().equals("HTMLResource")) {
						try {
							mIconsBrandStaticTitle = nodeList.item(i)
									.getFirstChild().getNodeValue();
						} catch (NullPointerException e) {
							mIconsBrandStaticTitle = "";
						}
					}

					if (nodeList.item(i).getNodeName().equals("IconClicks")) {
						NodeList iconClicks = nodeList.item(i).getChildNodes();
						for (int j = 0; j < iconClicks.getLength(); j++) {
							if (iconClicks.item(j).getNodeName()
									.equals("IconClickThrough")) {
								try {
									mIconsBrandThroughUrl = iconClicks.item(j)
											.getFirstChild().getNodeValue();
								} catch (NullPointerException e) {
									mIconsBrandThroughUrl = "";
								}
							} else if (iconClicks.item(j).getNodeName()
									.equals("IconClickTracking")) {
								try {
									mIconsBrandTrackingUrl = iconClicks.item(j)
											.getFirstChild().getNodeValue();
								} catch (NullPointerException e) {
									mIconsBrandTrackingUrl = "";
								}
							}
						}
					}
				}
			}
		}
	}

	/**
	 * Info counterpart of the click helper, gated on mIconsInfoOffSetTime, which must be set
	 * before this is called.
	 */
	private void getIconsInfoIcon(NodeList nodeList) {
		if (mIconsInfoOffSetTime < 0) {
			mIsIconsInfoAvailable = false;
		} else {
			mIsIconsInfoAvailable = true;
			for (int i = 0; i < nodeList.getLength(); i++) {
				if (nodeList.item(i) != null) {
					if (nodeList.item(i).getNodeName()
							.equals("StaticResource")) {
						try {
							mIconsInfoStaticResource = nodeList.item(i)
									.getFirstChild().getNodeValue();
						} catch (NullPointerException e) {
							mIconsInfoStaticResource = "";
						}
					}

					if (nodeList.item(i).getNodeName().equals("HTMLResource")) {
						try {
							mIconsInfoStaticTitle = nodeList.item(i)
									.getFirstChild().getNodeValue();
						} catch (NullPointerException e) {
							mIconsInfoStaticTitle = "";
						}
					}

					if (nodeList.item(i).getNodeName().equals("IconClicks")) {
						NodeList iconClicks = nodeList.item(i).getChildNodes();
						for (int j = 0; j < iconClicks.getLength(); j++) {
							if (iconClicks.item(j).getNodeName()
									.equals("IconClickThrough")) {
								try {
									mIconsInfoThroughUrl = iconClicks.item(j)
											.getFirstChild().getNodeValue();
								} catch (NullPointerException e) {
									mIconsInfoThroughUrl = "";
								}
							} else if (iconClicks.item(j).getNodeName()
									.equals("IconClickTracking")) {
								try {
									mIconsInfoTrackingUrl = iconClicks.item(j)
											.getFirstChild().getNodeValue();
								} catch (NullPointerException e) {
									mIconsInfoTrackingUrl = "";
								}
							}
						}
					}
				}
			}
		}
	}

	/**
	 * Returns the stored offset for a key. A counter slot is addressed as ICON_SKIP_COUNTER +
	 * index, so 503 returns slot 3. Keys with no case, including 516 to 519, return 0, which
	 * cannot be told apart from a real offset of 0.
	 */
	public int getIconOffSetTime(int which) {
		int result = 0;
		switch (which) {
		case ICON_CLICK:
			result = mIconsClickOffSetTime;
			break;
		case ICON_BRAND:
			result = mIconsBrandOffSetTime;
			break;
		case ICON_INFO:
			result = mIconsInfoOffSetTime;
			break;
		case ICON_SKIP:
			result = mIconsSkipOffSetTime;
			break;
		case ICON_SKIP_COUNTER:
			result = mIconsSkipCounterOffSetTime[0];
			break;
		case ICON_SKIP_COUNTER + 1:
			result = mIconsSkipCounterOffSetTime[1];
			break;
		case ICON_SKIP_COUNTER + 2:
			result = mIconsSkipCounterOffSetTime[2];
			break;
		case ICON_SKIP_COUNTER + 3:
			result = mIconsSkipCounterOffSetTime[3];
			break;
		case ICON_SKIP_COUNTER + 4:
			result = mIconsSkipCounterOffSetTime[4];
			break;
		case ICON_SKIP_COUNTER + 5:
			result = mIconsSkipCounterOffSetTime[5];
			break;
		case ICON_SKIP_COUNTER + 6:
			result = mIconsSkipCounterOffSetTime[6];
			break;
		case ICON_SKIP_COUNTER + 7:
			result = mIconsSkipCounterOffSetTime[7];
			break;
		case ICON_SKIP_COUNTER + 8:
			result = mIconsSkipCounterOffSetTime[8];
			break;
		case ICON_SKIP_COUNTER + 9:
			result = mIconsSkipCounterOffSetTime[9];
			break;
		case ICON_SKIP_COUNTER + 10:
			result = mIconsSkipCounterOffSetTime[10];
			break;
		case ICON_SKIP_COUNTER + 11:
			result = mIconsSkipCounterOffSetTime[11];
			break;
		case ICON_SKIP_COUNTER + 12:
			result = mIconsSkipCounterOffSetTime[12];
			break;
		case ICON_SKIP_COUNTER + 13:
			result = mIconsSkipCounterOffSetTime[13];
			break;
		case ICON_SKIP_COUNTER + 14:
			result = mIconsSkipCounterOffSetTime[14];
			break;
		case ICON_SKIP_COUNTER + 15:
			result = mIconsSkipCounterOffSetTime[15];
			break;
		}

		return result;
	}

	/**
	 * Same key scheme as getIconOffSetTime. Unknown keys return 0, and -1 comes back only for a
	 * kind whose duration was never set or was invalid.
	 */
	public int getIconDurationTime(int which) {
		int result = 0;
		switch (which) {
		case ICON_CLICK:
			result = mIconsClickDurationTime;
			break;
		case ICON_BRAND:
			result = mIconsBrandDurationTime;
			break;
		case ICON_INFO:
			result = mIconsInfoDurationTime;
			break;
		case ICON_SKIP:
			result = mIconsSkipDurationTime;
			break;
		case ICON_SKIP_COUNTER:
			result = mIconsSkipCounterDurationTime[0];
			break;
		case ICON_SKIP_COUNTER + 1:
			result = mIconsSkipCounterDurationTime[1];
			break;
		case ICON_SKIP_COUNTER + 2:
			result = mIconsSkipCounterDurationTime[2];
			break;
		case ICON_SKIP_COUNTER + 3:
			result = mIconsSkipCounterDurationTime[3];
			break;
		case ICON_SKIP_COUNTER + 4:
			result = mIconsSkipCounterDurationTime[4];
			break;
		case ICON_SKIP_COUNTER + 5:
			result = mIconsSkipCounterDurationTime[5];
			break;
		case ICON_SKIP_COUNTER + 6:
			result = mIconsSkipCounterDurationTime[6];
			break;
		case ICON_SKIP_COUNTER + 7:
			result = mIconsSkipCounterDurationTime[7];
			break;
		case ICON_SKIP_COUNTER + 8:
			result = mIconsSkipCounterDurationTime[8];
			break;
		case ICON_SKIP_COUNTER + 9:
			result = mIconsSkipCounterDurationTime[9];
			break;
		case ICON_SKIP_COUNTER + 10:
			result = mIconsSkipCounterDurationTime[10];
			break;
		case ICON_SKIP_COUNTER + 11:
			result = mIconsSkipCounterDurationTime[11];
			break;
		case ICON_SKIP_COUNTER + 12:
			result = mIconsSkipCounterDurationTime[12];
			break;
		case ICON_SKIP_COUNTER + 13:
			result = mIconsSkipCounterDurationTime[13];
			break;
		case ICON_SKIP_COUNTER + 14:
			result = mIconsSkipCounterDurationTime[14];
			break;
		case ICON_SKIP_COUNTER + 15:
			result = mIconsSkipCounterDurationTime[15];
			break;
		}

		return result;
	}

	/**
	 * Returns the width attribute text unchanged, with no numeric parsing. An icon element without
	 * a width attribute yields "", and an unknown key also yields "".
	 */
	public String getIconWidth(int which) {
		String result = "";
		switch (which) {
		case ICON_CLICK:
			result = mIconsClickWidth;
			break;
		case ICON_BRAND:
			result = mIconsBrandWidth;
			break;
		case ICON_INFO:
			result = mIconsInfoWidth;
			break;
		case ICON_SKIP:
			result = mIconsSkipWidth;
			break;
		case ICON_SKIP_COUNTER:
			result = mIconsSkipCounterWidth[0];
			break;
		case ICON_SKIP_COUNTER + 1:
			result = mIconsSkipCounterWidth[1];
			break;
		case ICON_SKIP_COUNTER + 2:
			result = mIconsSkipCounterWidth[2];
			break;
		case ICON_SKIP_COUNTER + 3:
			result = mIconsSkipCounterWidth[3];
			break;
		case ICON_SKIP_COUNTER + 4:
			result = mIconsSkipCounterWidth[4];
			break;
		case ICON_SKIP_COUNTER + 5:
			result = mIconsSkipCounterWidth[5];
			break;
		case ICON_SKIP_COUNTER + 6:
			result = mIconsSkipCounterWidth[6];
			break;
		case ICON_SKIP_COUNTER + 7:
			result = mIconsSkipCounterWidth[7];
			break;
		case ICON_SKIP_COUNTER + 8:
			result = mIconsSkipCounterWidth[8];
			break;
		case ICON_SKIP_COUNTER + 9:
			result = mIconsSkipCounterWidth[9];
			break;
		case ICON_SKIP_COUNTER + 10:
			result = mIconsSkipCounterWidth[10];
			break;
		case ICON_SKIP_COUNTER + 11:
			result = mIconsSkipCounterWidth[11];
			break;
		case ICON_SKIP_COUNTER + 12:
			result = mIconsSkipCounterWidth[12];
			break;
		case ICON_SKIP_COUNTER + 13:
			result = mIconsSkipCounterWidth[13];
			break;
		case ICON_SKIP_COUNTER + 14:
			result = mIconsSkipCounterWidth[14];
			break;
		case ICON_SKIP_COUNTER + 15:
			result = mIconsSkipCounterWidth[15];
			break;
		}

		return result;
	}

	/**
	 * Same key scheme and defaults as getIconWidth, applied to the height attribute.
	 */
	public String getIconHeight(int which) {
		String result = "";
		switch (which) {
		case ICON_CLICK:
			result = mIconsClickHeight;
			break;
		case ICON_BRAND:
			result = mIconsBrandHeight;
			break;
		case ICON_INFO:
			result = mIconsInfoHeight;
			break;
		case ICON_SKIP:
			result = mIconsSkipHeight;
			break;
		case ICON_SKIP_COUNTER:
			result = mIconsSkipCounterHeight[0];
			break;
		case ICON_SKIP_COUNTER + 1:
			result = mIconsSkipCounterHeight[1];
			break;
		case ICON_SKIP_COUNTER + 2:
			result = mIconsSkipCounterHeight[2];
			break;
		case ICON_SKIP_COUNTER + 3:
			result = mIconsSkipCounterHeight[3];
			break;
		case ICON_SKIP_COUNTER + 4:
			result = mIconsSkipCounterHeight[4];
			break;
		case ICON_SKIP_COUNTER + 5:
			result = mIconsSkipCounterHeight[5];
			break;
		case ICON_SKIP_COUNTER + 6:
			result = mIconsSkipCounterHeight[6];
			break;
		case ICON_SKIP_COUNTER + 7:
			result = mIconsSkipCounterHeight[7];
			break;
		case ICON_SKIP_COUNTER + 8:
			result = mIconsSkipCounterHeight[8];
			break;
		case ICON_SKIP_COUNTER + 9:
			result = mIconsSkipCounterHeight[9];
			break;
		case ICON_SKIP_COUNTER + 10:
			result = mIconsSkipCounterHeight[10];
			break;
		case ICON_SKIP_COUNTER + 11:
			result = mIconsSkipCounterHeight[11];
			break;
		case ICON_SKIP_COUNTER + 12:
			result = mIconsSkipCounterHeight[12];
			break;
		case ICON_SKIP_COUNTER + 13:
			result = mIconsSkipCounterHeight[13];
			break;
		case ICON_SKIP_COUNTER + 14:
			result = mIconsSkipCounterHeight[14];
			break;
		case ICON_SKIP_COUNTER + 15:
			result = mIconsSkipCounterHeight[15];
			break;
		}

		return result;
	}

	/**
	 * Unknown keys give "0" here, not "" as in the width and height getters. A parsed icon that
	 * lacked an xPosition attribute still returns "".
	 */
	public String getIconXPosition(int which) {
		String result = "0";
		switch (which) {
		case ICON_CLICK:
			result = mIconsClickXPosition;
			break;
		case ICON_BRAND:
			result = mIconsBrandXPosition;
			break;
		case ICON_INFO:
			result = mIconsInfoXPosition;
			break;
		case ICON_SKIP:
			result = mIconsSkipXPosition;
			break;
		case ICON_SKIP_COUNTER:
			result = mIconsSkipCounterXPosition[0];
			break;
		case ICON_SKIP_COUNTER + 1:
			result = mIconsSkipCounterXPosition[1];
			break;
		case ICON_SKIP_COUNTER + 2:
			result = mIconsSkipCounterXPosition[2];
			break;
		case ICON_SKIP_COUNTER + 3:
			result = mIconsSkipCounterXPosition[3];
			break;
		case ICON_SKIP_COUNTER + 4:
			result = mIconsSkipCounterXPosition[4];
			break;
		case ICON_SKIP_COUNTER + 5:
			result = mIconsSkipCounterXPosition[5];
			break;
		case ICON_SKIP_COUNTER + 6:
			result = mIconsSkipCounterXPosition[6];
			break;
		case ICON_SKIP_COUNTER + 7:
			result = mIconsSkipCounterXPosition[7];
			break;
		case ICON_SKIP_COUNTER + 8:
			result = mIconsSkipCounterXPosition[8];
			break;
		case ICON_SKIP_COUNTER + 9:
			result = mIconsSkipCounterXPosition[9];
			break;
		case ICON_SKIP_COUNTER + 10:
			result = mIconsSkipCounterXPosition[10];
			break;
		case ICON_SKIP_COUNTER + 11:
			result = mIconsSkipCounterXPosition[11];
			break;
		case ICON_SKIP_COUNTER + 12:
			result = mIconsSkipCounterXPosition[12];
			break;
		case ICON_SKIP_COUNTER + 13:
			result = mIconsSkipCounterXPosition[13];
			break;
		case ICON_SKIP_COUNTER + 14:
			result = mIconsSkipCounterXPosition[14];
			break;
		case ICON_SKIP_COUNTER + 15:
			result = mIconsSkipCounterXPosition[15];
			break;
		}

		return result;
	}

	/**
	 * Same behaviour as getIconXPosition, applied to yPosition.
	 */
	public String getIconYPosition(int which) {
		String result = "0";
		switch (which) {
		case ICON_CLICK:
			result = mIconsClickYPosition;
			break;
		case ICON_BRAND:
			result = mIconsBrandYPosition;
			break;
		case ICON_INFO:
			result = mIconsInfoYPosition;
			break;
		case ICON_SKIP:
			result = mIconsSkipYPosition;
			break;
		case ICON_SKIP_COUNTER:
			result = mIconsSkipCounterYPosition[0];
			break;
		case ICON_SKIP_COUNTER + 1:
			result = mIconsSkipCounterYPosition[1];
			break;
		case ICON_SKIP_COUNTER + 2:
			result = mIconsSkipCounterYPosition[2];
			break;
		case ICON_SKIP_COUNTER + 3:
			result = mIconsSkipCounterYPosition[3];
			break;
		case ICON_SKIP_COUNTER + 4:
			result = mIconsSkipCounterYPosition[4];
			break;
		case ICON_SKIP_COUNTER + 5:
			result = mIconsSkipCounterYPosition[5];
			break;
		case ICON_SKIP_COUNTER + 6:
			result = mIconsSkipCounterYPosition[6];
			break;
		case ICON_SKIP_COUNTER + 7:
			result = mIconsSkipCounterYPosition[7];
			break;
		case ICON_SKIP_COUNTER + 8:
			result = mIconsSkipCounterYPosition[8];
			break;
		case ICON_SKIP_COUNTER + 9:
			result = mIconsSkipCounterYPosition[9];
			break;
		case ICON_SKIP_COUNTER + 10:
			result = mIconsSkipCounterYPosition[10];
			break;
		case ICON_SKIP_COUNTER + 11:
			result = mIconsSkipCounterYPosition[11];
			break;
		case ICON_SKIP_COUNTER + 12:
			result = mIconsSkipCounterYPosition[12];
			break;
		case ICON_SKIP_COUNTER + 13:
			result = mIconsSkipCounterYPosition[13];
			break;
		case ICON_SKIP_COUNTER + 14:
			result = mIconsSkipCounterYPosition[14];
			break;
		case ICON_SKIP_COUNTER + 15:
			result = mIconsSkipCounterYPosition[15];
			break;
		}

		return result;
	}

	/**
	 * Counter slots that were never parsed return the array default "0". Single kinds that were
	 * never parsed, or that were parsed with a negative offset, return "".
	 */
	public String getIconStaticResourceUrl(int which) {
		String result = "";
		switch (which) {
		case ICON_CLICK:
			result = mIconsClickStaticResource;
			break;
		case ICON_BRAND:
			result = mIconsBrandStaticResource;
			break;
		case ICON_INFO:
			result = mIconsInfoStaticResource;
			break;
		case ICON_SKIP:
			result = mIconsSkipStaticResource;
			break;
		case ICON_SKIP_COUNTER:
			result = mIconsSkipCounterStaticResource[0];
			break;
		case ICON_SKIP_COUNTER + 1:
			result = mIconsSkipCounterStaticResource[1];
			break;
		case ICON_SKIP_COUNTER + 2:
			result = mIconsSkipCounterStaticResource[2];
			break;
		case ICON_SKIP_COUNTER + 3:
			result = mIconsSkipCounterStaticResource[3];
			break;
		case ICON_SKIP_COUNTER + 4:
			result = mIconsSkipCounterStaticResource[4];
			break;
		case ICON_SKIP_COUNTER + 5:
			result = mIconsSkipCounterStaticResource[5];
			break;
		case ICON_SKIP_COUNTER + 6:
			result = mIconsSkipCounterStaticResource[6];
			break;
		case ICON_SKIP_COUNTER + 7:
			result = mIconsSkipCounterStaticResource[7];
			break;
		case ICON_SKIP_COUNTER + 8:
			result = mIconsSkipCounterStaticResource[8];
			break;
		case ICON_SKIP_COUNTER + 9:
			result = mIconsSkipCounterStaticResource[9];
			break;
		case ICON_SKIP_COUNTER + 10:
			result = mIconsSkipCounterStaticResource[10];
			break;
		case ICON_SKIP_COUNTER + 11:
			result = mIconsSkipCounterStaticResource[11];
			break;
		case ICON_SKIP_COUNTER + 12:
			result = mIconsSkipCounterStaticResource[12];
			break;
		case ICON_SKIP_COUNTER + 13:
			result = mIconsSkipCounterStaticResource[13];
			break;
		case ICON_SKIP_COUNTER + 14:
			result = mIconsSkipCounterStaticResource[14];
			break;
		case ICON_SKIP_COUNTER + 15:
			result = mIconsSkipCounterStaticResource[15];
			break;
		}
		return result;
	}

	/**
	 * Returns the HTMLResource text captured by the helpers, under the same key rules and defaults
	 * as getIconStaticResourceUrl.
	 */
	public String getIconStaticTitle(int which) {
		String result = "";
		switch (which) {
		case ICON_CLICK:
			result = mIconsClickStaticTitle;
			break;
		case ICON_BRAND:
			result = mIconsBrandStaticTitle;
			break;
		case ICON_INFO:
			result = mIconsInfoStaticTitle;
			break;
		case ICON_SKIP:
			result = mIconsSkipStaticTitle;
			break;
		case ICON_SKIP_COUNTER:
			result = mIconsSkipCounterStaticTitle[0];
			break;
		case ICON_SKIP_COUNTER + 1:
			result = mIconsSkipCounterStaticTitle[1];
			break;
		case ICON_SKIP_COUNTER + 2:
			result = mIconsSkipCounterStaticTitle[2];
			break;
		case ICON_SKIP_COUNTER + 3:
			result = mIconsSkipCounterStaticTitle[3];
			break;
		case ICON_SKIP_COUNTER + 4:
			result = mIconsSkipCounterStaticTitle[4];
			break;
		case ICON_SKIP_COUNTER + 5:
			result = mIconsSkipCounterStaticTitle[5];
			break;
		case ICON_SKIP_COUNTER + 6:
			result = mIconsSkipCounterStaticTitle[6];
			break;
		case ICON_SKIP_COUNTER + 7:
			result = mIconsSkipCounterStaticTitle[7];
			break;
		case ICON_SKIP_COUNTER + 8:
			result = mIconsSkipCounterStaticTitle[8];
			break;
		case ICON_SKIP_COUNTER + 9:
			result = mIconsSkipCounterStaticTitle[9];
			break;
		case ICON_SKIP_COUNTER + 10:
			result = mIconsSkipCounterStaticTitle[10];
			break;
		case ICON_SKIP_COUNTER + 11:
			result = mIconsSkipCounterStaticTitle[11];
			break;
		case ICON_SKIP_COUNTER + 12:
			result = mIconsSkipCounterStaticTitle[12];
			break;
		case ICON_SKIP_COUNTER + 13:
			result = mIconsSkipCounterStaticTitle[13];
			break;
		case ICON_SKIP_COUNTER + 14:
			result = mIconsSkipCounterStaticTitle[14];
			break;
		case ICON_SKIP_COUNTER + 15:
			result = mIconsSkipCounterStaticTitle[15];
			break;
		}

		return result;
	}

	/**
	 * Covers only the four single kinds, because counter elements never store a click-through URL.
	 * Every skip-counter key returns "".
	 */
	public String getIconStaticThroughUrl(int which) {
		String result = "";
		switch (which) {
		case ICON_CLICK:
			result = mIconsClickThroughUrl;
			break;
		case ICON_BRAND:
			result = mIconsBrandThroughUrl;
			break;
		case ICON_INFO:
			result = mIconsInfoThroughUrl;
			break;
		case ICON_SKIP:
			result = mIconsSkipThroughUrl;
			break;

		}
		return result;
	}

	/**
	 * Same coverage as getIconStaticThroughUrl. Counter keys and unknown keys return "".
	 */
	public String getIconStaticTrackingUrl(int which) {
		String result = "";
		switch (which) {
		case ICON_CLICK:
			result = mIconsClickTrackingUrl;
			break;
		case ICON_BRAND:
			result = mIconsBrandTrackingUrl;
			break;
		case ICON_INFO:
			result = mIconsInfoTrackingUrl;
			break;
		case ICON_SKIP:
			result = mIconsSkipTrackingUrl;
			break;

		}
		return result;
	}

	/**
	 * Only the base ICON_SKIP_COUNTER key reports counter availability, and it reflects the shared
	 * flag. Indexed keys such as 503 fall through to false.
	 */
	public boolean isIconsAvailable(int which) {
		boolean result = false;
		switch (which) {
		case ICON_CLICK:
			result = mIsIconsClickAvailable;
			break;
		case ICON_BRAND:
			result = mIsIconsBrandAvailable;
			break;
		case ICON_INFO:
			result = mIsIconsInfoAvailable;
			break;
		case ICON_SKIP:
			result = mIsIconsSkipAvailable;
			break;
		case ICON_SKIP_COUNTER:
			result = mIsIconsSkipCounterAvailable;
			break;
		}
		return result;
	}

}
