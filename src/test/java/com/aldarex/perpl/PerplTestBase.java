/*
 * Base of the Robolectric tests. startHost runs before each test and stopHost after it, so every
 * test gets a fresh server, fresh request and event lists and a new Activity. The SDK's plain-HTTP
 * requests reach the local server because the JVM-wide proxy properties point at it, whatever host
 * the URL names. The fake media player is told about the base document's media file, 4000 ms long,
 * and each MediaPlayer it creates is stored in player with a 1280x720 size. Tests advance time
 * with pump and until, then check events, requests and views.
 */
package com.aldarex.perpl;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.media.MediaPlayer;
import android.os.Looper;

import com.aldarex.perpl.view.PerplVideoAdView;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

/**
 * A host app's side for the tests: an Activity, a local server reached through the JVM's proxy
 * setting that answers the ad request with adXml, images with a PNG, the charge tag after 1 s and
 * anything else with an empty 200, and a listener that records each callback.
 */
public abstract class PerplTestBase {

	protected static final String MEDIA_URL = "http://cdn.videoads.example/media/ad1.mp4";

	/**
	 * Written from the server's handler threads and read from the test thread, hence the
	 * synchronized wrapper. Iterating it still needs a synchronized block, as requested shows.
	 */
	protected final List<String> requests = Collections.synchronizedList(new ArrayList<String>());
	/**
	 * Holds "callback:adId" strings in arrival order. The synchronized wrapper lets count and
	 * toString run while callbacks add entries.
	 */
	protected final List<String> events = Collections.synchronizedList(new ArrayList<String>());
	/** What the server answers to the ad request; null answers 500. */
	protected volatile String adXml = ad("00:00:02", "00:00:04");
	protected HttpServer server;
	/**
	 * Always the latest MediaPlayer created, so after a reload it refers to the new view's player.
	 */
	protected volatile MediaPlayer player;
	/** The media position when the skip button came up. */
	protected int skipPosition = -1;
	/** What the host does on onAdLoaded. */
	protected Runnable whenLoaded;
	protected Activity activity;

	/** An ad document in the shape the parsers read: skip offset and duration as given. */
	protected static String ad(String skipOffset, String duration) {
		// The default "00:00:04" duration matches the 4000 ms given to the fake player in
		// startHost.
		String img = "http://cdn.videoads.example/img/";
		return "<VAST><Ad id=\"ad1\"><InLine><AdTitle>Title 1</AdTitle>"
				+ "<Error>http://imp.videoads.example/err?id=ad1</Error>"
				+ "<Creatives><Creative><Linear skipoffset=\"" + skipOffset + "\"><Duration>" + duration + "</Duration>"
				+ "<TrackingEvents>"
				+ track("start") + track("firstQuartile") + track("midpoint") + track("thirdQuartile") + track("complete") + track("skip")
				+ "<Tracking event=\"progress\" offset=\"00:00:01.500\">http://imp.videoads.example/t/progress</Tracking>"
				+ "</TrackingEvents>"
				+ "<MediaFiles><MediaFile width=\"1280\" height=\"720\">" + MEDIA_URL + "</MediaFile></MediaFiles>"
				+ "<Icons>"
				+ icon("click", 100, 40, 20, 660, "00:00:01", img + "click.png", "http://landing.example/click")
				+ icon("brand", 120, 40, 20, 20, "00:00:00", img + "brand.png", "http://landing.example/brand")
				+ icon("info", 40, 40, 1220, 20, "00:00:01", img + "info.png", "http://landing.example/info")
				+ icon("skip", 160, 60, 1100, 640, "00:00:02", img + "skip.png", "http://landing.example/skip")
				+ icon("skipcounter01", 160, 60, 1100, 640, "00:00:00", img + "skip01.png", "")
				+ icon("skipcounter02", 160, 60, 1100, 640, "00:00:00", img + "skip02.png", "")
				+ "</Icons></Linear></Creative></Creatives>"
				+ "<Extensions><Extension><thumbnail>" + img + "thumb.png</thumbnail></Extension></Extensions>"
				+ "</InLine></Ad></VAST>";
	}

	private static String track(String event) {
		return "<Tracking event=\"" + event + "\">http://imp.videoads.example/t/" + event + "</Tracking>";
	}

	/**
	 * Every icon lasts "00:00:04" and tracks clicks at a path ending in its program name, which
	 * tests find with requested("c/" + program).
	 */
	private static String icon(String program, int w, int h, int x, int y, String offset, String res, String through) {
		return "<Icon program=\"" + program + "\" width=\"" + w + "\" height=\"" + h + "\" xPosition=\"" + x
				+ "\" yPosition=\"" + y + "\" offset=\"" + offset + "\" duration=\"00:00:04\">"
				+ "<StaticResource>" + res + "</StaticResource><IconClicks><IconClickThrough>" + through
				+ "</IconClickThrough><IconClickTracking>http://imp.videoads.example/c/" + program
				+ "</IconClickTracking></IconClicks></Icon>";
	}

	@Before
	public void startHost() throws Exception {
		// An 8x4 image; its width of 8 lets a test recognize the decoded thumbnail.
		BufferedImage image = new BufferedImage(8, 4, BufferedImage.TYPE_INT_RGB);
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		ImageIO.write(image, "png", png);
		final byte[] pngBytes = png.toByteArray();

		// Port 0 lets the system pick a free port, which is read back below for the proxy setting.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			String path = exchange.getRequestURI().getPath();
			requests.add(exchange.getRequestURI().toString());
			// Holding the progress answer for 1 s lets a test show the charge tag is not sent
			// again while its first request is still pending.
			if (path.equals("/t/progress")) {
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					throw new RuntimeException(e);
				}
			}
			String xml = adXml;
			// Only "/pp" gets the ad document. Any ".png" path gets the image, and everything else
			// an empty body.
			byte[] body = path.equals("/pp") && xml != null ? xml.getBytes("UTF-8") : path.endsWith(".png") ? pngBytes : new byte[0];
			exchange.getResponseHeaders().set("Content-Type", path.endsWith(".png") ? "application/octet-stream" : "text/xml");
			// A length of -1 tells HttpServer there is no body, while 0 would mean chunked. A null
			// adXml makes "/pp" answer 500, which RequestHttpURLConnection turns into null.
			exchange.sendResponseHeaders(path.equals("/pp") && xml == null ? 500 : 200, body.length == 0 ? -1 : body.length);
			// Closing the body stream ends the exchange.
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(body);
			}
		});
		// A cached pool lets the delayed progress request run beside the others instead of holding
		// them up.
		server.setExecutor(Executors.newCachedThreadPool());
		server.start();
		// These properties apply to every plain-HTTP connection in the JVM, so requests to the
		// example hosts reach this server.
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));

		// This is registered again before each test, which restores the entry that startErrors
		// replaces; the 0 is the preparation delay.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(MEDIA_URL), new ShadowMediaPlayer.MediaInfo(4000, 0));
		ShadowMediaPlayer.setCreateListener((created, shadow) -> {
			player = created;
			ReflectionHelpers.setField(shadow, "videoWidth", 1280);
			ReflectionHelpers.setField(shadow, "videoHeight", 720);
		});
		// setup takes the Activity through create, start and resume, so the view is added to a
		// resumed host.
		activity = Robolectric.buildActivity(Activity.class).setup().get();
	}

	@After
	public void stopHost() {
		server.stop(0);
	}

	/** A view on screen, as a host app puts it. */
	protected PerplVideoAdView newView() {
		PerplVideoAdView view = new PerplVideoAdView(activity);
		activity.setContentView(view);
		// Two steps let the view attach and lay out before a test loads an ad.
		pump(2);
		return view;
	}

	protected static ContentValues params() {
		ContentValues params = new ContentValues();
		params.put("setMediaId", "m1");
		params.put("setSlotId", "s1");
		// The space in "a b" is expected to appear as "kwd=a+b" in the request.
		params.put("setContentTitle", "a b");
		return params;
	}

	/** Loads the ad on a new view and waits for onAdLoaded. */
	protected PerplVideoAdView loaded() {
		PerplVideoAdView view = newView();
		// Counting from the size before initPerpl keeps an earlier onAdLoaded from ending the
		// wait.
		int before = events.size();
		view.initPerpl(params(), listener());
		until(() -> events.lastIndexOf("onAdLoaded:ad1") >= before);
		return view;
	}

	/** Runs the main looper in 100 ms steps, giving the timer and task threads real time too. */
	protected void pump(int steps) {
		// Each step advances looper time by 100 ms but real time by only 60 ms, so work timed on
		// real clocks gets 60 ms per step.
		for (int i = 0; i < steps; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			try {
				Thread.sleep(60);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}

	/** Pumps until the condition holds, for at most 30 s of ad time. */
	protected void until(BooleanSupplier condition) {
		// Stops early once the condition holds but never fails on timeout; the assertion after the
		// call does that.
		for (int i = 0; i < 300 && !condition.getAsBoolean(); i++) {
			pump(1);
		}
	}

	protected boolean requested(String part) {
		// Iterating a synchronized list must hold its lock, or an add from a server thread can
		// throw ConcurrentModificationException.
		synchronized (requests) {
			for (String request : requests) {
				if (request.contains(part)) return true;
			}
		}
		return false;
	}

	protected PerplVideoAdView.PerplAdListener listener() {
		return new PerplVideoAdView.PerplAdListener() {
			public void onAdLoaded(String adId) {
				events.add("onAdLoaded:" + adId);
				// Runs after the event is recorded, so anything started here happens inside the
				// load callback.
				if (whenLoaded != null) whenLoaded.run();
			}
			public void onAdStarted(String adId) { events.add("onAdStarted:" + adId); }
			public void onAdFirstQuartile(String adId) { events.add("onAdFirstQuartile:" + adId); }
			public void onAdMidpoint(String adId) { events.add("onAdMidpoint:" + adId); }
			public void onAdThirdQuartile(String adId) { events.add("onAdThirdQuartile:" + adId); }
			public void onAdComplete(String adId) { events.add("onAdComplete:" + adId); }
			public void onAdProgress(String adId) { events.add("onAdProgress:" + adId); }
			public void onAdClicked(String adId) { events.add("onAdClicked:" + adId); }
			public void onAdSkiped(String adId) { events.add("onAdSkiped:" + adId); }
			public void onAdStop(String adId) { events.add("onAdStop:" + adId); }
			public void onAdError(String adId, String errorCode) { events.add("onAdError:" + adId + ":" + errorCode); }
			public void onAdSkipStateChange(String adId) {
				// The position is read before the event is added, so a test waiting on the event
				// always finds skipPosition already set.
				skipPosition = player.getCurrentPosition();
				events.add("onAdSkipStateChange:" + adId);
			}
			public void onAdPassBack() { events.add("onAdPassBack"); }
		};
	}
}
