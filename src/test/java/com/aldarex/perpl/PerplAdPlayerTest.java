/*
 * Drives PerplAdPlayer directly on Robolectric's media player and records each listener call in
 * the shared events list as a short string. The player's state is checked through the shadow of
 * the latest MediaPlayer the create listener captured. Calls to pump give the fake player looper
 * time to prepare and play. The sizing test feeds parent sizes and orientations in and reads back
 * getVideoSize.
 */
package com.aldarex.perpl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View.MeasureSpec;

import com.aldarex.perpl.util.CommonUtils;
import com.aldarex.perpl.view.PerplAdPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;

@RunWith(RobolectricTestRunner.class)
public class PerplAdPlayerTest extends PerplTestBase {

	/**
	 * Each listener adds one tag, so order is asserted against events.toString(), for example
	 * "[prepared, started]".
	 */
	private PerplAdPlayer newPlayer() {
		PerplAdPlayer adPlayer = new PerplAdPlayer(activity);
		adPlayer.setOnPreparedListener(mp -> events.add("prepared"));
		adPlayer.setOnVideoStartListener(() -> events.add("started"));
		adPlayer.setOnPlayFinishListener(mp -> events.add("finished"));
		adPlayer.setOnVideoErrorListener((mp, code) -> events.add("error:" + code));
		adPlayer.setOnSizeAdjustListener(event -> events.add("adjusted:" + event));
		return adPlayer;
	}

	private static String size(PerplAdPlayer adPlayer) {
		CommonUtils.ScreenSize size = adPlayer.getVideoSize();
		return size.getWidth() + "x" + size.getHeight();
	}

	@Test
	public void playsAMediaFile() {
		PerplAdPlayer adPlayer = newPlayer();
		adPlayer.setVideoURI(MEDIA_URL);
		// The base's MediaInfo has a preparation delay of 0, so one 100 ms step is enough for
		// onPrepared.
		pump(1);
		assertEquals("[prepared]", events.toString());
		adPlayer.start();
		until(() -> events.contains("started"));
		adPlayer.pause();
		assertFalse(adPlayer.isPlay());
		adPlayer.start();
		assertTrue(adPlayer.isPlay());
		// Finishing takes the 4000 ms media duration, about 40 looper steps, well within until's
		// 300-step limit.
		until(() -> events.contains("finished"));

		adPlayer.reset();
		// reset returns the fake player to IDLE, and start without a new source does not play.
		assertEquals(ShadowMediaPlayer.State.IDLE, shadowOf(player).getState());
		adPlayer.start();
		assertFalse(adPlayer.isPlay());
		events.clear();
		adPlayer.setVideoURI(MEDIA_URL);
		pump(1);
		// the second video on the same player reports its start too
		adPlayer.start();
		until(() -> events.contains("started"));
		assertEquals("[prepared, started]", events.toString());
		adPlayer.stop();
		assertEquals(ShadowMediaPlayer.State.STOPPED, shadowOf(player).getState());
		adPlayer.release();
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
	}

	@Test
	public void errorsReachTheListener() {
		PerplAdPlayer adPlayer = newPlayer();
		adPlayer.setVideoURI(MEDIA_URL);
		pump(1);
		// These calls invoke the error listener directly on the shadow, so events are compared
		// right after without pumping.
		shadowOf(player).invokeErrorListener(-38, 0);
		shadowOf(player).invokeErrorListener(1, -1005);
		shadowOf(player).invokeErrorListener(100, 0);
		// -38 with extra 0 is not an error; every code ends in onCompletion
		assertEquals("[prepared, finished, error:-1005, finished, error:100, finished]", events.toString());

		// a video without a size
		ShadowMediaPlayer.setCreateListener((created, shadow) -> player = created);
		adPlayer = newPlayer();
		events.clear();
		adPlayer.setVideoURI(MEDIA_URL);
		pump(1);
		// Without a video size, prepared is never reported, only error:1.
		assertEquals("[error:1]", events.toString());
	}

	@Test
	public void sizesPerOrientation() {
		// prepared with no parent size: the measured size is kept, without the spec's mode
		PerplAdPlayer unsized = newPlayer();
		unsized.measure(MeasureSpec.makeMeasureSpec(640, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(360, MeasureSpec.EXACTLY));
		unsized.setVideoURI(MEDIA_URL);
		pump(1);
		assertEquals(640, unsized.getMeasuredWidthAndState());
		assertEquals(360, unsized.getMeasuredHeightAndState());

		PerplAdPlayer adPlayer = newPlayer();
		// Before any parent size is given, the size reads -1x-1.
		assertEquals("-1x-1", size(adPlayer));
		// portrait: 16:9 of the parent's width, fitted before the video is prepared
		adPlayer.setParentViewSize(1, 1080, 1920);
		assertEquals("1080x603", size(adPlayer));
		adPlayer.setVideoURI(MEDIA_URL);
		pump(1);
		adPlayer.setParentViewSize(1, 1080, 1920);
		// After preparation the fit is 1080 * 9 / 16 = 607.5, cut to 607, and the size listener
		// gets ADJUSTED_VIDEO_SIZE.
		assertEquals("1080x607", size(adPlayer));
		assertTrue(events.contains("adjusted:" + PerplAdPlayer.ADJUSTED_VIDEO_SIZE));

		// landscape takes only a parent wider than high
		adPlayer.setCurrentOrientation(2);
		adPlayer.setParentViewSize(2, 1000, 2000);
		assertEquals("-1x-1", size(adPlayer));
		adPlayer.setParentViewSize(2, 1920, 1080);
		assertEquals("1920x1080", size(adPlayer));
		// Switching to an orientation other than landscape brings back the portrait fit.
		adPlayer.setCurrentOrientation(7);
		assertEquals("1080x607", size(adPlayer));
	}
}
