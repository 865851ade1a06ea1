/*
 * Runs PerplVideoAdView as a host would, against the base's local server and fake media player,
 * covering load, play, skip, click, replay, stop, pause and teardown. Each test drives the view
 * through its public calls and button clicks, pumps the looper, then checks the recorded
 * callbacks, the requested URLs, the player's state and the view's children and layout. Where a
 * test loads twice, it ages the shared preference "perplAdTime" by hand, because a load within 10
 * s of the last loaded ad passes back.
 */
package com.aldarex.perpl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.RelativeLayout;

import com.aldarex.perpl.view.PerplVideoAdView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class PerplVideoAdViewTest extends PerplTestBase {

	/**
	 * Waits for onAdStarted, so callers begin with the media already playing.
	 */
	private PerplVideoAdView playing() {
		PerplVideoAdView view = loaded();
		view.start();
		until(() -> events.contains("onAdStarted:ad1"));
		return view;
	}

	private void ageLoadTime(long seconds) {
		// The time is stored in seconds. Aging by 11 clears the 10 s gap between loads, and 1801
		// passes the 1800 s expiry checked on start.
		activity.getSharedPreferences("perpl", Context.MODE_PRIVATE).edit()
				.putLong("perplAdTime", System.currentTimeMillis() / 1000 - seconds).commit();
	}

	@Test
	public void loadRequestsTheAdWithTheHostParams() {
		PerplVideoAdView view = newView();
		android.content.ContentValues params = params();
		params.put("setMediaCategoryId", "c1");
		params.put("setGender", "F");
		params.put("setAge", "30");
		params.put("setPageContentsProviderId", "p1");
		params.put("setGoogleAdId", "g1");
		params.put("setGoogleAdTrackingEnable", "Y");
		params.put("debug", "1");
		view.initPerpl(params, listener());
		// Any first callback ends the wait; the one expected is onAdLoaded.
		until(() -> events.size() > 0);

		String request = requests.get(0);
		// With "debug" set to "1", the ad request is expected as the first one the server saw, on
		// the dev host's "/pp" path.
		assertTrue(request, request.startsWith("http://dev.videoads.example/pp?"));
		// Each host parameter is expected under its short query name, and "dc" is expected to read
		// "robolectric" under this runner.
		for (String param : new String[] { "m=m1", "s=s1", "kwd=a+b", "mccid=c1", "dgd=F", "dag=30", "pcid=p1", "gaid=g1", "gac=Y", "&mc=", "&dc=robolectric", "&ag=12" }) {
			assertTrue(param, request.contains(param));
		}
		assertEquals("[onAdLoaded:ad1]", events.toString());
		pump(2);
		// Width 8 is the PNG the base serves, which shows the thumbnail was downloaded and
		// decoded.
		assertEquals(8, ((BitmapDrawable) view.mThumbnailButton.getDrawable()).getBitmap().getWidth());
		assertTrue(activity.getSharedPreferences("perpl", Context.MODE_PRIVATE).getLong("perplAdTime", 0) > 0);
	}

	@Test
	public void loadErrorsPassBack() {
		adXml = "<VAST></VAST>";
		newView().initPerpl(params(), listener());
		// An empty document has no Ad, so the id is "-1" and the code -1; onAdPassBack comes
		// first.
		until(() -> events.size() == 2);
		assertEquals("[onAdPassBack, onAdError:-1:-1]", events.toString());

		events.clear();
		adXml = null;
		newView().initPerpl(params(), listener());
		until(() -> events.size() == 2);
		// The 500 answer makes the request return null, which is reported as -10 with an empty id.
		assertEquals("[onAdPassBack, onAdError::-10]", events.toString());

		// a parameter without a value: no request goes out
		events.clear();
		android.content.ContentValues broken = params();
		// putNull leaves setAge without a value; the error comes without any request reaching the
		// server.
		broken.putNull("setAge");
		int sent = requests.size();
		newView().initPerpl(broken, listener());
		pump(1);
		assertEquals("[onAdPassBack, onAdError::-10]", events.toString());
		assertEquals(sent, requests.size());

		// a load within 10 s of the last loaded ad, then one after
		events.clear();
		adXml = ad("00:00:02", "00:00:04");
		loaded();
		PerplVideoAdView second = newView();
		second.initPerpl(params(), listener());
		// Asserted without pumping: the -41 for a second load within 10 s is reported at once.
		assertEquals("[onAdLoaded:ad1, onAdPassBack, onAdError::-41]", events.toString());
		ageLoadTime(11);
		// The same view loads again once the stored time is 11 s old, and this time the ad
		// arrives.
		second.initPerpl(params(), listener());
		until(() -> events.size() == 4);
		assertEquals("onAdLoaded:ad1", events.get(3));
	}

	@Test
	public void loadWithoutNetworkPassesBack() {
		ConnectivityManager connectivity = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo network = connectivity.getActiveNetworkInfo();
		shadowOf(connectivity).setActiveNetworkInfo(null);
		PerplVideoAdView view = newView();
		view.initPerpl(params(), listener());
		// Without network, the failure is reported synchronously, before any request.
		assertEquals("[onAdPassBack, onAdError::-10]", events.toString());

		// the next load goes out, and one without network after an ad was loaded fails the same way
		shadowOf(connectivity).setActiveNetworkInfo(network);
		view.initPerpl(params(), listener());
		until(() -> events.contains("onAdLoaded:ad1"));
		// Stopping leaves the loaded ad unplayed, and aging the load time gets past the 10 s gap,
		// so the next load meets only the missing network.
		view.stop();
		ageLoadTime(11);
		events.clear();
		shadowOf(connectivity).setActiveNetworkInfo(null);
		view.initPerpl(params(), listener());
		assertEquals("[onAdPassBack, onAdError::-10]", events.toString());
	}

	@Test
	public void playSendsTrackingAndShowsIcons() {
		PerplVideoAdView view = newView();
		// Starting inside onAdLoaded begins play right after the load.
		whenLoaded = view::start;
		view.initPerpl(params(), listener());
		until(() -> events.contains("onAdSkipStateChange:ad1"));
		// The skip offset is "00:00:02", so the skip state is expected no earlier than 2000 ms
		// into the media.
		assertTrue("skip shown at " + skipPosition, skipPosition >= 2000);
		assertEquals(View.VISIBLE, view.mSkipButton.getVisibility());
		assertEquals(View.INVISIBLE, view.mSkipCounterButton.getVisibility());
		assertEquals(View.VISIBLE, view.mBottomLeftButton.getVisibility());
		assertEquals(View.VISIBLE, view.mTopRightButton.getVisibility());
		assertTrue(view.isPerplAdPlaying());

		until(() -> requested("t/complete"));
		for (String event : new String[] { "onAdStarted", "onAdFirstQuartile", "onAdMidpoint", "onAdThirdQuartile", "onAdProgress" }) {
			assertTrue(event, events.contains(event + ":ad1"));
		}
		// more.png and replay.png are not in the ad document, yet the view is expected to request
		// them too.
		for (String part : new String[] { "http://imp.videoads.example/pp?", "skip02.png", "skip01.png", "info.png", "brand.png", "click.png", "skip.png", "more.png", "replay.png",
				"t/start", "t/firstQuartile", "t/midpoint", "t/thirdQuartile", "t/progress", "t/complete" }) {
			assertTrue(part, requested(part));
		}
		// the charge tag goes out once, however long its request takes
		synchronized (requests) {
			// The stream runs inside the lock because it iterates the synchronized list.
			assertEquals(1, requests.stream().filter(request -> request.contains("t/progress")).count());
		}
		pump(1);
		// One more step after the complete tag lets the replay button appear.
		assertEquals(View.VISIBLE, view.mReplayButton.getVisibility());
	}

	@Test
	public void startErrors() {
		// over 1800 s after the load
		PerplVideoAdView view = loaded();
		ageLoadTime(1801);
		view.start();
		// Index 1, because the load added onAdLoaded at index 0. The expiry error comes straight
		// from start.
		assertEquals("onAdError:ad1:-99", events.get(1));

		// no start within the timeout
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(MEDIA_URL), new ShadowMediaPlayer.MediaInfo(4000, 60000));
		ageLoadTime(11);
		events.clear();
		view = loaded();
		// Twelve steps, 1.2 s of looper time, are expected to pass a timeout of 1. The view then
		// reports -9 and sends the error tag with err=-900.
		view.setTimeout(1);
		view.start();
		pump(12);
		assertEquals("[onAdLoaded:ad1, onAdPassBack, onAdError:ad1:-9]", events.toString());
		until(() -> requested("err=-900"));
		assertTrue(requested("err=-900"));

		// media errors: -1005 and any other code
		int[][] errors = { { 1, -1005, -21, -2103 }, { 100, 0, -20, -2000 } };
		for (int[] error : errors) {
			ShadowMediaPlayer.MediaInfo failing = new ShadowMediaPlayer.MediaInfo(4000, 0);
			// The error is scheduled 500 ms into playback, replacing the media info for MEDIA_URL
			// for this pass.
			failing.scheduleErrorAtOffset(500, error[0], error[1]);
			ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(MEDIA_URL), failing);
			ageLoadTime(11);
			view = loaded();
			view.start();
			// vErr carries -1005 when the extra is -1005 and the what code otherwise; for {100, 0}
			// it is 100.
			int vErr = error[1] == -1005 ? -1005 : error[0];
			String errorTag = "http://imp.videoads.example/err?id=ad1&err=" + error[3] + "&vErr=" + vErr;
			until(() -> events.contains("onAdError:ad1:" + error[2]) && requested(errorTag));
			assertTrue(requested(errorTag));
		}
	}

	@Test
	public void skipGoesBackToTheThumbnail() {
		PerplVideoAdView view = playing();
		until(() -> events.contains("onAdSkipStateChange:ad1"));
		view.mSkipButton.performClick();
		// The test waits until the server has seen the skip tag, then pumps one more step so the
		// view has settled.
		until(() -> requested("t/skip"));
		pump(1);
		assertTrue(events.contains("onAdSkiped:ad1"));
		assertTrue(requested("t/skip"));
		assertFalse(player.isPlaying());
		assertEquals(View.VISIBLE, view.mThumbnailButton.getVisibility());
		assertEquals(View.VISIBLE, view.mMoreButton.getVisibility());
		assertEquals(View.VISIBLE, view.mReplayButton.getVisibility());
		// A skip ends play without onAdComplete.
		assertFalse(events.contains("onAdComplete:ad1"));
	}

	@Test
	public void clicksTrackAndOpenTheLanding() {
		PerplVideoAdView view = playing();
		until(() -> view.mBottomLeftButton.getVisibility() == View.VISIBLE);
		View[] buttons = { view.mBottomLeftButton, view.mTopLeftButton, view.mTopRightButton, view.mMoreButton };
		// The more button leads to the click icon's landing page, so it is listed as "click".
		String[] programs = { "click", "brand", "info", "click" };
		for (int i = 0; i < buttons.length; i++) {
			buttons[i].performClick();
			final int clicks = i + 1;
			// clicks fixes the expected count for this pass, because a lambda needs an effectively
			// final value.
			until(() -> count("onAdClicked:ad1") == clicks);
			// Each click is expected to pause the ad and start an ACTION_VIEW activity for that
			// icon's click-through URL.
			assertFalse(player.isPlaying());
			assertFalse(view.isPerplAdPlaying());
			Intent intent = shadowOf(activity).getNextStartedActivity();
			assertEquals(Intent.ACTION_VIEW, intent.getAction());
			assertEquals("http://landing.example/" + programs[i], intent.getDataString());
			assertTrue(requested("c/" + programs[i]));
			assertEquals(i + 1, count("onAdClicked:ad1"));
		}
	}

	@Test
	public void replayPlaysTheAdAgain() {
		PerplVideoAdView view = playing();
		until(() -> events.contains("onAdComplete:ad1"));
		// One step after complete lets the replay button appear before it is clicked.
		pump(1);
		view.mReplayButton.performClick();
		until(() -> count("onAdComplete:ad1") == 2);
		assertEquals(2, count("onAdStarted:ad1"));
		// the new layout replaces the old one
		assertEquals(1, view.getChildCount());
	}

	@Test
	public void stopReportsTheAdId() {
		PerplVideoAdView view = playing();
		// Stopping is expected to report onAdStop with the playing ad's id and show the thumbnail
		// again.
		view.stop();
		pump(1);
		assertTrue(events.contains("onAdStop:ad1"));
		assertFalse(view.isPerplAdPlaying());
		assertEquals(View.VISIBLE, view.mThumbnailButton.getVisibility());

		// an ad whose id could not be read
		adXml = "<VAST><Ad";
		// Aging the load time avoids -41, so the broken document actually reaches parsing.
		ageLoadTime(11);
		view = newView();
		view.initPerpl(params(), listener());
		until(() -> events.contains("onAdError::-10"));
		view.stop();
		// With no readable id, stop reports "-1".
		assertTrue(events.contains("onAdStop:-1"));
	}

	@Test
	public void pauseAndResumeWithTheHostAndCalls() {
		PerplVideoAdView view = playing();
		// onPause and onResume are the host's lifecycle hooks and are expected to pause and resume
		// the player directly.
		view.onPause();
		assertFalse(player.isPlaying());
		view.onResume();
		assertTrue(player.isPlaying());

		TelephonyManager telephony = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
		// A ringing call state is expected to pause play without any pumping, and a return to idle
		// to resume it.
		shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_RINGING);
		assertFalse(player.isPlaying());
		shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_IDLE);
		assertTrue(player.isPlaying());
	}

	@Test
	public void volumeAndTeardown() {
		PerplVideoAdView view = playing();
		view.setVolume(50);
		// setVolume takes a percentage: 50 becomes 0.5 on the player.
		assertEquals(0.5f, shadowOf(player).getLeftVolume(), 0.001f);
		assertTrue(view.isPerplAdPlaying());
		pump(1);
		view.onDestroy();
		// the skip counts the timer queued before the teardown must not run on the released player
		shadowOf(Looper.getMainLooper()).idle();
		// END shows the player was released, and the view is expected to hold no children
		// afterward.
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
		assertFalse(view.isPerplAdPlaying());
		assertEquals(0, view.getChildCount());
	}

	@Test
	public void layoutScalesIconsToTheVideo() {
		PerplVideoAdView view = playing();
		pump(2);
		int width = view.getWidth();
		// The height follows the 16:9 fit of the view's width.
		int height = width * 9 / 16;
		// the media file is 1280x720, the skip icon 160x60 at its bottom right
		assertEquals(160 * width / 1280, view.skipButtonParam.width);
		// Icons scale by width/1280 across and height/720 down. For a width of 640 (height 360),
		// the skip icon would be 80 by 30.
		assertEquals(60 * height / 720, view.skipButtonParam.height);
		RelativeLayout.LayoutParams info = (RelativeLayout.LayoutParams) view.mTopRightLayout.getLayoutParams();
		// The info icon is expected flush with the right edge and 20 scaled down from the top.
		assertEquals(width - view.topRightButtonParam.width, info.leftMargin);
		assertEquals(20 * height / 720, info.topMargin);
		RelativeLayout.LayoutParams click = (RelativeLayout.LayoutParams) view.mBottomLeftLayout.getLayoutParams();
		assertEquals(20 * width / 1280, click.leftMargin);
		// The click icon is expected flush with the bottom edge and 20 scaled across from the
		// left.
		assertEquals(height - view.bottomLeftButtonParam.height, click.topMargin);
		assertEquals(height, view.mVideoBottomLayout.getLayoutParams().height);
	}

	@Test
	public void adInfoOfTheLoadedAd() {
		PerplVideoAdView view = loaded();
		assertEquals("Title 1", view.getAdTitle());
		// The landing URL is the click icon's click-through.
		assertEquals("http://landing.example/click", view.getLandingUrl());
		assertEquals("http://cdn.videoads.example/img/thumb.png", view.getThumbnailImage());
		// params() sets no setGoogleAdId, so the id is empty.
		assertEquals("", view.getGoogleAdId());
	}

	private int count(String event) {
		int count = 0;
		// Holds the list lock while iterating, since callbacks may add entries from other threads.
		synchronized (events) {
			for (String e : events) {
				if (e.equals(event)) count++;
			}
		}
		return count;
	}
}
