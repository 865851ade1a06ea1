/*
 * Plays one ad from start to finish the way a host app would, with Robolectric's media player and
 * main looper standing in for a device. The ad document named by the "ad" system property is
 * parsed first. That way the fake player knows the media file's duration and pixel size before the
 * view creates it. The view is then put on screen and loaded with three host parameters.
 * onAdLoaded starts playback, and every callback prints one line. The main looper is stepped until
 * onAdComplete or onAdError sets mIsDone, or until 600 steps have passed, and the view is torn
 * down either way.
 */
package com.aldarex.perpl.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.os.Looper;

import com.aldarex.perpl.parser.AdInfoParser;
import com.aldarex.perpl.parser.AdInfos;
import com.aldarex.perpl.util.CommonUtils;
import com.aldarex.perpl.view.PerplVideoAdView;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

/**
 * A host app's part, run under Robolectric (the host here): an Activity holding a
 * PerplVideoAdView loads an ad and plays it once loaded, printing every callback. Run it with
 * example/run, which starts the ad server stand-in and sets the proxy.
 */
@RunWith(RobolectricTestRunner.class)
public class PerplExample {

	/**
	 * Only onAdComplete and onAdError set this, so a skip or a stop alone leaves the loop running
	 * to its 600-step limit.
	 */
	private boolean mIsDone = false;

	@Test
	public void hostApp() throws Exception {
		// The host's media player: Robolectric's, told about the ad's media file.
		AdInfos ad = new AdInfoParser(new String(Files.readAllBytes(Paths.get(System.getProperty("ad"))), "UTF-8")).parse();
		// The media URL must be registered before the view creates its player. The duration is the
		// ad's Duration in milliseconds (for "00:00:30", 30000), and the 0 is the preparation
		// delay.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(ad.getMediaFileUrl()),
				new ShadowMediaPlayer.MediaInfo(CommonUtils.getOffsetTime(ad.getAdDuration()), 0));
		ShadowMediaPlayer.setCreateListener((player, shadow) -> {
			// The width and height strings come from the MediaFile attributes and default to "0";
			// parseInt throws if an attribute is not a number.
			ReflectionHelpers.setField(shadow, "videoWidth", Integer.parseInt(ad.getMediaFileWidth()));
			ReflectionHelpers.setField(shadow, "videoHeight", Integer.parseInt(ad.getMediaFileHeight()));
		});

		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		final PerplVideoAdView view = new PerplVideoAdView(activity);
		activity.setContentView(view);

		ContentValues params = new ContentValues();
		params.put("setMediaId", "media-1");
		params.put("setSlotId", "slot-1");
		params.put("setContentTitle", "Evening news");
		view.initPerpl(params, new PerplVideoAdView.PerplAdListener() {
			// Because start is called inside onAdLoaded, playback begins as soon as the ad is
			// ready, with no further host action.
			public void onAdLoaded(String adId) { print("onAdLoaded", adId); view.start(); }
			public void onAdStarted(String adId) { print("onAdStarted", adId); }
			public void onAdFirstQuartile(String adId) { print("onAdFirstQuartile", adId); }
			public void onAdMidpoint(String adId) { print("onAdMidpoint", adId); }
			public void onAdThirdQuartile(String adId) { print("onAdThirdQuartile", adId); }
			public void onAdComplete(String adId) { print("onAdComplete", adId); mIsDone = true; }
			public void onAdProgress(String adId) { print("onAdProgress", adId); }
			public void onAdClicked(String adId) { print("onAdClicked", adId); }
			public void onAdSkiped(String adId) { print("onAdSkiped", adId); }
			public void onAdStop(String adId) { print("onAdStop", adId); }
			public void onAdError(String adId, String errorCode) { print("onAdError", adId + " " + errorCode); mIsDone = true; }
			public void onAdSkipStateChange(String adId) { print("onAdSkipStateChange", adId); }
			public void onAdPassBack() { print("onAdPassBack", ""); }
		});

		// The main looper in 100 ms steps, with real time for the SDK's timer and request threads.
		for (int i = 0; i < 600 && !mIsDone; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			// The sleep gives other threads real time between looper steps; 600 steps cover at
			// most 60 s of looper time.
			Thread.sleep(40);
		}
		view.onDestroy();
	}

	private static void print(String callback, String value) {
		System.out.println("listener " + callback + " " + value);
	}
}
