/*
 * Tests the book activity under Robolectric: swipes turning the ViewFlipper's pages, the publisher
 * buttons starting store addresses, and the reports sent to a local HTTP server. openWithPublisher
 * routes the JVM's HTTP traffic through that server and fixes the device id, so each report reads
 * device1-US-GaneshWinsTheRace- plus an event. stopPublisher clears the proxy after each test.
 * Reports arrive on other threads, so tests read them through messages, which polls.
 */
package com.peldevex.ganeshwinstherace;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.provider.Settings;
import android.view.MotionEvent;
import android.widget.ViewFlipper;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import publisher.PubTraversalServer;

@RunWith(RobolectricTestRunner.class)
public class ganeshwinstheraceTest
{
	/**
	 * Set only by openWithPublisher; tests that call setupActivity directly leave it null, which
	 * is why stopPublisher checks it.
	 */
	private PubTraversalServer publisher;

	// Opens the book with the publisher's stand-in, answering after holdSeconds, as the JVM's HTTP proxy and a known device id.
	private ganeshwinstherace openWithPublisher(int holdSeconds) throws Exception
	{
		publisher = new PubTraversalServer();
		publisher.holdSeconds = holdSeconds;
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(publisher.port()));
		Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "device1");
		return Robolectric.setupActivity(ganeshwinstherace.class);
	}

	@After
	public void stopPublisher()
	{
		System.clearProperty("http.proxyHost");
		System.clearProperty("http.proxyPort");
		if (publisher != null)
			publisher.stop();
	}

	// The reports go out on their own threads: waits up to 10 s for count of them.
	private List<String> messages(int count) throws InterruptedException
	{
		// 200 polls of 50 ms make the cap; on timeout it returns whatever arrived, so the caller's
		// assertion shows the shortfall.
		for (int i = 0; i < 200 && publisher.messages.size() < count; i++)
			Thread.sleep(50);
		return publisher.messages;
	}

	private static int page(ganeshwinstherace activity)
	{
		return ((ViewFlipper) activity.findViewById(R.id.layoutswitcher)).getCurrentView().getId();
	}

	private static void fling(ganeshwinstherace activity, float fromX, float toX, float toY)
	{
		// Gives the activity's touch handler a down, a halfway move and an up 50 ms apart,
		// starting at y 100; for example, 300 to 100 is a 200 px leftward move.
		activity.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, fromX, 100, 0));
		activity.onTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_MOVE, (fromX + toX) / 2, (100 + toY) / 2, 0));
		activity.onTouchEvent(MotionEvent.obtain(0, 100, MotionEvent.ACTION_UP, toX, toY, 0));
	}

	private static void assertStarts(ganeshwinstherace activity, String address)
	{
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals(address, intent.getDataString());
	}

	@Test
	public void opensOnTheCoverAndReportsItWithoutWaitingForTheAnswer() throws Exception
	{
		long start = System.nanoTime();
		ganeshwinstherace activity = openWithPublisher(20);
		// The server holds its answer 20 s, so finishing under 10 s shows setup never waits for
		// the report's reply.
		assertTrue(System.nanoTime() - start < 10_000_000_000L);
		assertEquals(R.id.cover, page(activity));
		assertEquals(List.of("device1-US-GaneshWinsTheRace-opening"), messages(1));
	}

	@Test
	public void swipesTurnThePagesBothWays()
	{
		ganeshwinstherace activity = Robolectric.setupActivity(ganeshwinstherace.class);
		// A right-to-left swipe moves forward to page1, and the reverse returns to the cover.
		fling(activity, 300, 100, 100);
		assertEquals(R.id.page1, page(activity));
		fling(activity, 100, 300, 100);
		assertEquals(R.id.cover, page(activity));
	}

	@Test
	public void strayOrShortFlingsLeaveThePage()
	{
		ganeshwinstherace activity = Robolectric.setupActivity(ganeshwinstherace.class);
		// The first fling drifts 300 px vertically and the second moves only 40 px across; neither
		// may turn the page.
		fling(activity, 300, 100, 400);
		fling(activity, 300, 260, 100);
		assertEquals(R.id.cover, page(activity));
	}

	@Test
	public void publisherButtonsStartTheirAddressesAndReportThem() throws Exception
	{
		// Zero hold so every report is answered at once.
		ganeshwinstherace activity = openWithPublisher(0);
		activity.findViewById(R.id.sudamabutton).performClick();
		assertStarts(activity, "market://details?id=com.peldevex.sudama");
		activity.findViewById(R.id.anarbooksbutton).performClick();
		assertStarts(activity, "market://search?q=peldevex");
		// Compared as a set because reports on separate threads may arrive in any order; the three
		// include the opening report.
		assertEquals(Set.of("device1-US-GaneshWinsTheRace-opening", "device1-US-GaneshWinsTheRace-com.peldevex.sudama",
				"device1-US-GaneshWinsTheRace-peldevex"), new HashSet<>(messages(3)));
	}
}
