/*
 * Drives the preview pager and the full-screen video player through Robolectric. The preview test
 * starts the local store server so the pager's images load over HTTP, then polls with
 * TestSupport.waitUntil until they arrive. The video test needs no server and reads the player's
 * URI and state from its shadow.
 */
package com.beltevan;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.widget.ImageView;
import android.widget.VideoView;

@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

	@After
	public void tearDown() {
		// stopServer does nothing when no server is running, so it is also harmless after the
		// video test, which never starts one.
		TestSupport.stopServer();
	}

	@Test
	public void previewOpensOnTheTappedImage() throws Exception {
		TestSupport.startServer();
		ComicDetails.previewImages = new String[] { "http://comicshop.example/media/preview/1.png",
				"http://comicshop.example/media/preview/2.png" };
		Intent i = new Intent(RuntimeEnvironment.getApplication(), PrevieImages.class);
		// Pager indexes start at zero, so 1 opens on the second of the two URLs, which is why
		// getCurrentItem() is expected to be 1.
		i.putExtra("previewimagenumber", 1);
		PrevieImages p = Robolectric.buildActivity(PrevieImages.class, i).setup().get();
		final ViewPager pager = (ViewPager) p.findViewById(R.id.pager);
		assertEquals(2, pager.getAdapter().getCount());
		assertEquals(1, pager.getCurrentItem());
		// Both pages shown so far get the server's 200 px images in place of the 96 px placeholder.
		TestSupport.waitUntil("the preview images", new TestSupport.Condition() {
			public boolean holds() {
				// Picasso batches results 200 ms on its own looper, which runs on Robolectric's clock.
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
				for (int c = 0; c < pager.getChildCount(); c++) {
					ImageView img = (ImageView) pager.getChildAt(c).findViewById(R.id.imgView);
					if (img.getDrawable() == null || img.getDrawable().getIntrinsicWidth() != 200)
						return false;
				}
				// With no pages built, the loop would pass without checking anything, so this
				// count makes both pages required.
				return pager.getChildCount() == 2;
			}
		});
	}

	@Test
	public void playVideoPlaysTheUrl() {
		Intent i = new Intent(RuntimeEnvironment.getApplication(), PlayVideo.class);
		i.putExtra("url", "http://comicshop.example/media/video/trailer.mkv");
		PlayVideo p = Robolectric.buildActivity(PlayVideo.class, i).setup().get();
		VideoView video = (VideoView) p.findViewById(R.id.fullscreen_custom_content);
		assertEquals("http://comicshop.example/media/video/trailer.mkv", shadowOf(video).getVideoURIString());
		// The shadow's state becomes START only once start() is called on the view, so setting the
		// URI alone would fail this check.
		assertEquals(shadowOf(video).START, shadowOf(video).getCurrentVideoState());
	}
}
