/*
 * Checks the parsed form of the base test document and of broken or partial ones, and the
 * time-string conversion the parser relies on. Each case builds a document string, runs
 * AdInfoParser.parse and reads the resulting AdInfos getters. The icon getters take the slot
 * constants imported from IconInfoParser.
 */
package com.aldarex.perpl;

import static com.aldarex.perpl.parser.IconInfoParser.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.aldarex.perpl.parser.AdInfoParser;
import com.aldarex.perpl.parser.AdInfos;
import com.aldarex.perpl.util.CommonUtils;

import org.junit.Test;

public class AdInfoParserTest {

	@Test
	public void parsesAnAdDocument() {
		// Skip offset "00:00:02" and Duration "00:00:30"; the icons and tracking URLs are the
		// fixed ones from PerplTestBase.ad.
		AdInfos infos = new AdInfoParser(PerplTestBase.ad("00:00:02", "00:00:30")).parse();
		assertFalse(infos.isParsingProblemOccured());
		assertEquals("ad1", infos.getAdId());
		assertEquals("Title 1", infos.getAdTitle());
		assertEquals("http://imp.videoads.example/err?id=ad1", infos.getErrorUrl());
		assertEquals("00:00:02", infos.getAdSkipOffset());
		assertEquals(PerplTestBase.MEDIA_URL, infos.getMediaFileUrl());
		assertEquals("1280", infos.getMediaFileWidth());
		assertEquals("720", infos.getMediaFileHeight());
		assertEquals("http://imp.videoads.example/t/start", infos.getStartTag());
		assertEquals("http://imp.videoads.example/t/midpoint", infos.getQuarterTag(2));
		assertEquals("http://imp.videoads.example/t/skip", infos.getSkipTag());
		// quartiles from the 30 s duration
		assertEquals(7500, infos.getQuarterTime(1));
		assertEquals(15000, infos.getQuarterTime(2));
		assertEquals(22500, infos.getQuarterTime(3));
		// The charge time matches the progress tracking offset "00:00:01.500", which is 1500 ms.
		assertEquals(1500, infos.getChargeTime());
		// These icon values come from the icon(...) calls in PerplTestBase: skip is 160 wide, info
		// sits at x 1220, and click's offset "00:00:01" reads as 1000 ms.
		assertEquals("160", infos.getIconWidth(ICON_SKIP));
		assertEquals("1220", infos.getIconXPosition(ICON_INFO));
		assertEquals(1000, infos.getIconOffSetTime(ICON_CLICK));
		assertEquals("http://landing.example/brand", infos.getIconStaticThroughUrl(ICON_BRAND));
		assertEquals("http://imp.videoads.example/c/info", infos.getIconStaticTrackingUrl(ICON_INFO));
		assertTrue(infos.isIconsAvailable(ICON_SKIP));
		// skipcounterNN fills slot NN
		assertEquals("http://cdn.videoads.example/img/skip02.png", infos.getIconStaticResourceUrl(ICON_SKIP_COUNTER + 2));
		assertEquals("http://cdn.videoads.example/img/thumb.png", infos.getThubmnailStaticResourceUrl());
	}

	@Test
	public void documentsWithoutAnAdOrWithFaults() {
		// no ad: id -1 and no problem
		AdInfos none = new AdInfoParser("<VAST></VAST>").parse();
		// With no Ad element, the id is the string "-1", not an empty string.
		assertEquals("-1", none.getAdId());
		assertFalse(none.isParsingProblemOccured());
		// broken and missing media file: a problem
		assertTrue(new AdInfoParser("<VAST><Ad").parse().isParsingProblemOccured());
		// The greedy regex meets only one MediaFiles block here, so the element stays but is
		// empty, which MediaFileInfoParser flags.
		String noMedia = PerplTestBase.ad("00:00:02", "00:00:04").replaceAll("<MediaFiles>.*</MediaFiles>", "<MediaFiles></MediaFiles>");
		assertTrue(new AdInfoParser(noMedia).parse().isParsingProblemOccured());
		// an empty skip offset falls back to 5 s; a negative icon offset is unavailable
		String odd = PerplTestBase.ad("", "00:00:04").replace("offset=\"00:00:01\" duration", "offset=\"-00:00:01\" duration");
		AdInfos infos = new AdInfoParser(odd).parse();
		assertEquals("00:00:05", infos.getAdSkipOffset());
		assertFalse(infos.isIconsAvailable(ICON_CLICK));
		// With its negative offset, the info icon reads -1 rather than -1000 and loses its
		// click-through URL. Brand, with offset "00:00:00", stays available.
		assertEquals(-1, infos.getIconOffSetTime(ICON_INFO));
		assertEquals("", infos.getIconStaticThroughUrl(ICON_INFO));
		assertTrue(infos.isIconsAvailable(ICON_BRAND));
	}

	@Test
	public void offsetTimes() {
		assertEquals(5000, CommonUtils.getOffsetTime("00:00:05"));
		assertEquals(0, CommonUtils.getOffsetTime("0:00:00"));
		assertEquals(30500, CommonUtils.getOffsetTime("00:00:30.500"));
		assertEquals(3723000, CommonUtils.getOffsetTime("01:02:03"));
		assertEquals(-1000, CommonUtils.getOffsetTime("-00:00:01"));
		// Each unreadable case doubles as the assertion message, and a null message is allowed
		// there.
		for (String unreadable : new String[] { null, "", "5", "00:05", "aa:00:05", "00:00:05:00" }) {
			assertEquals(unreadable, -1, CommonUtils.getOffsetTime(unreadable));
		}
	}
}
