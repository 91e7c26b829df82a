/*
 * Exercises the image widgets under Robolectric. TriangleView, RadiusImageView and GeniusImageView
 * are drawn into bitmaps, and single pixels are then checked. UrlImageView and GeniusImageView
 * fetch a PNG from a local HTTP server that is started before each test and counts every request
 * in hits, so a test can tell a network fetch from a cache read. GeniusImageView keeps its file
 * directory, width cap and memory cache in static setters, and tearDown resets them after every
 * test so no test inherits another's settings.
 */
package com.brabefen.framework.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;

import com.brabefen.framework.util.HashUtil;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.concurrent.atomic.AtomicInteger;

@RunWith(RobolectricTestRunner.class)
public class ImageWidgetsTest {

	/**
	 * Gives each test a fresh directory for the local image and the file cache, removed after the
	 * test.
	 */
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private Activity activity;
	private HttpServer server;
	/**
	 * Counts every request, including ones answered with 404. The server thread updates it and the
	 * test thread reads it, hence the atomic type.
	 */
	private final AtomicInteger hits = new AtomicInteger();
	/**
	 * Full address of the served image; it can only be built once the server has been bound and
	 * has its port.
	 */
	private String url;

	@Before
	public void setUp() throws Exception {
		activity = Gestures.activity();
		// A 400x200 image, so a 100-pixel cap scales it to 100x50 and the uncapped width reads as
		// 400.
		final byte[] png = png(400, 200);
		// Port 0 makes the system pick any free port on the loopback address; a backlog of 0 asks
		// for the system default.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			hits.incrementAndGet();
			// Only /pic.png exists; any other path is answered with 404.
			boolean found = exchange.getRequestURI().getPath().equals("/pic.png");
			// A length of -1 tells HttpServer that no body follows, while the found case declares
			// the exact byte count it writes.
			exchange.sendResponseHeaders(found ? 200 : 404, found ? png.length : -1);
			// Closing the body stream ends the exchange, which the empty 404 response also needs.
			try (OutputStream out = exchange.getResponseBody()) {
				if (found) {
					out.write(png);
				}
			}
		});
		server.start();
		url = "http://127.0.0.1:" + server.getAddress().getPort() + "/pic.png";
	}

	@After
	public void tearDown() {
		// Stops the server at once, without waiting for open exchanges to finish.
		server.stop(0);
		// Puts the shared static settings back so the next test does not start with this test's
		// directory, width cap or cache.
		GeniusImageView.setFileDir(null);
		GeniusImageView.setMaxBitmapWidth(-1);
		GeniusImageView.setLruCache(0);
	}

	/** A real PNG file of the given size. */
	private static byte[] png(int w, int h) throws java.io.IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// Uses the desktop ImageIO to produce real PNG bytes for a blank RGB image; the tests only
		// look at its dimensions.
		javax.imageio.ImageIO.write(new java.awt.image.BufferedImage(w, h, java.awt.image.BufferedImage.TYPE_INT_RGB), "png", out);
		return out.toByteArray();
	}

	private static Bitmap render(View v, int w, int h) {
		// EXACTLY specs force the view to w by h whatever size it would ask for, and layout at the
		// origin makes the draw fill the whole bitmap.
		v.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
		v.layout(0, 0, w, h);
		// A new ARGB_8888 bitmap is fully transparent, so any pixel the view leaves unpainted
		// reads as 0.
		Bitmap out = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		v.draw(new Canvas(out));
		return out;
	}

	/** Background work runs on real threads; its results arrive on the main looper. */
	private static void await(boolean[] done) throws InterruptedException {
		// Polls up to 250 times with 20 ms sleeps, about five seconds. Each round idles the main
		// looper so that posted callbacks can run and set done[0].
		for (int i = 0; i < 250 && !done[0]; i++) {
			Thread.sleep(20);
			Gestures.idle();
		}
		// Fails instead of hanging when no callback arrived in time.
		assertTrue("timed out", done[0]);
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void triangleViewFillsATriangleInItsColour() {
		TriangleView triangle = new TriangleView(activity);
		triangle.setColor(Color.RED);
		Bitmap out = render(triangle, 100, 100);
		// At 100x100, points near the bottom centre and the top centre are red, while the corner
		// (5,5) and the right edge's middle (95,50) stay transparent.
		assertEquals(Color.RED, out.getPixel(50, 95));
		assertEquals(Color.RED, out.getPixel(50, 10));
		assertEquals(0, out.getPixel(5, 5));
		assertEquals(0, out.getPixel(95, 50));
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void imageViewsRoundTheirBitmapOnlyWithARadius() {
		Bitmap blue = Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888);
		blue.eraseColor(Color.BLUE);
		RadiusImageView image = new RadiusImageView(activity);
		image.setImageBitmap(blue);
		// With no radius set, the corner pixel (1,1) is painted. After setRadius(20, 20) it is
		// transparent, while the centre and the middle of the top edge stay blue, so only the
		// corners are clipped.
		assertEquals(Color.BLUE, render(image, 200, 100).getPixel(1, 1));
		image.setRadius(20, 20);
		Bitmap rounded = render(image, 200, 100);
		assertEquals(0, rounded.getPixel(1, 1));
		assertEquals(Color.BLUE, rounded.getPixel(100, 50));
		assertEquals(Color.BLUE, rounded.getPixel(100, 1));

		GeniusImageView genius = new GeniusImageView(activity);
		genius.setImageBitmap(blue);
		genius.setCornerRadius(20, 20);
		// FIT_CENTER keeps the 2:1 bitmap 200x100 inside a 200x200 view, centred with top 50.
		Bitmap fitted = render(genius, 200, 200);
		// (100,20) lies in the empty band above the fitted bitmap, which is unpainted.
		assertEquals(0, fitted.getPixel(100, 20));
		// (1,51) is one pixel inside the fitted bitmap's top-left corner and is transparent, so
		// the rounding follows the fitted bitmap rather than the view's bounds.
		assertEquals(0, fitted.getPixel(1, 51));
		assertEquals(Color.BLUE, fitted.getPixel(100, 100));
		assertEquals(Color.BLUE, fitted.getPixel(100, 51));
	}

	@Test
	public void urlImageViewDownloadsAndScalesItsImage() throws Exception {
		UrlImageView image = new UrlImageView(activity);
		image.setMaxBitmapSize(100);
		// One-element arrays let the anonymous listeners hand results back, because captured
		// locals cannot be reassigned.
		final Bitmap[] decoded = new Bitmap[1];
		final boolean[] done = {false};
		image.setOnDecodeListener(new UrlImageView.OnDecodeListener() {
			public void onSuccess(Bitmap bitmap, File file, String u) {
				decoded[0] = bitmap;
				done[0] = true;
			}

			public void onFailure(File file, String u) {
				done[0] = true;
			}

			public void onStart() {
			}
		});
		image.setImageUrl(url);
		await(done);
		assertNotNull(decoded[0]);
		// The 400x200 download is scaled by the 100 cap to 100x50, keeping its 2:1 shape.
		assertEquals(100, decoded[0].getWidth());
		assertEquals(50, decoded[0].getHeight());
		// Identity check: the view shows the very bitmap that the decode listener received.
		assertTrue(((BitmapDrawable) image.getDrawable()).getBitmap() == decoded[0]);

		final boolean[] failed = {false};
		image.setOnDownloadListener(new UrlImageView.OnDownloadListener() {
			public void onDownloadSuccess(byte[] bytes, File file, String u) {
			}

			public void onDownloadFail(String message, String u) {
				failed[0] = true;
			}

			public void onDownloadStart() {
			}

			public void onProgress(int percent, int totalSize) {
			}
		});
		// Turns the path into /missing.png, which the server answers with 404; only the download
		// listener's failure flag is awaited.
		image.setImageUrl(url.replace("pic", "missing"));
		await(failed);
	}

	@Test
	public void urlImageViewDecodesALocalFile() throws Exception {
		File file = tmp.newFile("local.png");
		// A 60x120 portrait image with a cap of 40. The cap applies to the longer side, so 120
		// becomes 40 and 60 becomes 20.
		java.nio.file.Files.write(file.toPath(), png(60, 120));
		UrlImageView image = new UrlImageView(activity);
		final boolean[] done = {false};
		final Bitmap[] decoded = new Bitmap[1];
		image.setMaxBitmapSize(40);
		image.setOnDecodeListener(new UrlImageView.OnDecodeListener() {
			public void onSuccess(Bitmap bitmap, File f, String u) {
				decoded[0] = bitmap;
				done[0] = true;
			}

			public void onFailure(File f, String u) {
				done[0] = true;
			}

			public void onStart() {
			}
		});
		image.loadLocalImage(file, null);
		await(done);
		assertEquals(20, decoded[0].getWidth());
		assertEquals(40, decoded[0].getHeight());
	}

	@Test
	public void geniusImageViewDownloadsOnceThenReadsItsFileCache() throws Exception {
		File dir = tmp.newFolder("images");
		// The cache directory is static, so every GeniusImageView created afterwards shares it.
		GeniusImageView.setFileDir(dir);
		GeniusImageView first = new GeniusImageView(activity);
		final boolean[] done = {false};
		final Bitmap[] loaded = new Bitmap[1];
		first.setOnTaskListener(new GeniusImageView.LoadListener() {
			public void onStart() {
			}

			public void onProgress(int totalBytes, int progress) {
			}

			public void onFinish(boolean success, Bitmap bitmap) {
				loaded[0] = bitmap;
				done[0] = true;
			}
		});
		first.setImageUrl(url);
		await(done);
		// No width cap is set yet, so the first load keeps the full 400 width.
		assertEquals(400, loaded[0].getWidth());
		assertTrue(((BitmapDrawable) first.getDrawable()).getBitmap() == loaded[0]);
		// The cache file is named by HashUtil.md5 of the address.
		assertTrue(new File(dir, HashUtil.md5(url)).exists());
		assertEquals(1, hits.get());

		// The cap is set before the second view loads. The cached 400x200 file is decoded down to
		// 100x50.
		GeniusImageView.setMaxBitmapWidth(100);
		GeniusImageView second = new GeniusImageView(activity);
		second.setImageUrl(url);
		// The drawable is read straight after setImageUrl with no await, so a cached image is
		// applied on this thread; hits staying at 1 shows that no request was made.
		Bitmap cached = ((BitmapDrawable) second.getDrawable()).getBitmap();
		assertEquals(100, cached.getWidth());
		assertEquals(50, cached.getHeight());
		assertEquals(1, hits.get());

		// An address longer than a file name can be, as a signed one is, still downloads and caches.
		String signed = url + "?sig=" + new String(new char[300]).replace('\0', 'a');
		// Resets the flag so that await waits for this load; first still has its listener from
		// above.
		done[0] = false;
		first.setImageUrl(signed);
		await(done);
		assertNotNull(loaded[0]);
		assertTrue(new File(dir, HashUtil.md5(signed)).exists());
	}
}
