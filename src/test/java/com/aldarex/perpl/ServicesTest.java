/*
 * Exercises three helpers separately under Robolectric: ImageDownloader filling an ImageView and
 * fetching a batch of bitmaps, ConnectionManager sending requests and reporting them through a
 * listener, and AdInfos looking up an advertising id. Each test starts work that completes later,
 * then waits with the inherited until or pump before asserting. Listener callbacks are stored as
 * strings in the shared events list, so one equality check covers both their order and their
 * content.
 */
package com.aldarex.perpl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.widget.ImageView;

import com.aldarex.perpl.http.ConnectionManager;
import com.aldarex.perpl.parser.AdInfoParser;
import com.aldarex.perpl.parser.AdInfos;
import com.aldarex.perpl.util.ImageDownloader;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The downloader, the request manager and the advertising id, each on its own. */
@RunWith(RobolectricTestRunner.class)
public class ServicesTest extends PerplTestBase {

	private static final String IMAGE = "http://cdn.videoads.example/img/a.png";

	@Test
	public void downloadsImages() {
		ImageDownloader downloader = new ImageDownloader(activity);
		downloader.setOnDownloadFinishListener((isComplete, url) -> events.add(isComplete + ":" + url));
		ImageView view = new ImageView(activity);
		downloader.download(IMAGE, view);
		// The drawable is set only after the download completes, so the test waits for it before
		// reading events.
		until(() -> view.getDrawable() != null);
		assertEquals("[true:" + IMAGE + "]", events.toString());
		assertEquals(8, ((BitmapDrawable) view.getDrawable()).getBitmap().getWidth());

		AtomicReference<HashMap<Integer, Bitmap>> bitmaps = new AtomicReference<>();
		downloader.setOnBitmapDownloadFinishListener(bitmaps::set);
		// The batch mixes a real URL with an unusable one; results are keyed by list position, so
		// index 0 holds the decoded image while index 1 stays null without failing the whole
		// batch.
		downloader.downloadBitmaps(new ArrayList<>(Arrays.asList(IMAGE, "no url")));
		until(() -> bitmaps.get() != null);
		assertEquals(4, bitmaps.get().get(0).getHeight());
		assertNull(bitmaps.get().get(1));
	}

	@Test
	public void sendsRequests() {
		ConnectionManager manager = new ConnectionManager(activity);
		manager.setOnConnectionStateListener(new ConnectionManager.RequestStateListener() {
			public void onRequestFinished(int requestCode, String result) { events.add(requestCode + ":" + result.trim()); }
			public void onRequestError(String statusCode, String errorMessage) { events.add("error:" + statusCode + ":" + errorMessage); }
		});
		// Request code 7 is handed back unchanged to onRequestFinished, and the /pp body is the ad
		// document, hence the VAST prefix check.
		manager.sendDataRequest(7, "http://imp.videoads.example/pp?m=1", null);
		until(() -> events.size() > 0);
		assertTrue(events.get(0).startsWith("7:<VAST><Ad id=\"ad1\">"));
		assertTrue(requested("/pp?m=1"));
		// Only the flag that isClearTask reports is checked here.
		manager.clearTask();
		assertTrue(manager.isClearTask());

		// the caller's thread does not wait for the answer
		long begin = System.currentTimeMillis();
		manager.sendDataRequest(9, "http://imp.videoads.example/t/progress", null);
		assertTrue(System.currentTimeMillis() - begin < 500);

		ConnectivityManager connectivity = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network the manager is expected to report an error instead of connecting.
		shadowOf(connectivity).setActiveNetworkInfo(null);
		manager.sendDataRequest(8, "http://imp.videoads.example/t/start", null);
		pump(1);
		// The error is at index 1 because request 9 has added no event by this point; -100 with an
		// empty message is what the offline path reports.
		assertEquals("error:-100:", events.get(1));
		assertFalse(requested("t/start"));
	}

	@Test
	public void advertisingIdIsEmptyWithoutPlayServices() throws Exception {
		// Only the AdInfos object is needed, so any parsed ad will do.
		AdInfos infos = new AdInfoParser(ad("00:00:02", "00:00:04")).parse();
		// With no Play Services, the lookup is expected to leave an empty string rather than null
		// once pump has given it time.
		infos.GoogleAdId(activity);
		pump(5);
		assertEquals("", infos.getGoogleAdId());
	}
}
