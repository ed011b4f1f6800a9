package com.peldevex.ganeshwinstherace;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.provider.Settings;
import android.view.MotionEvent;
import android.widget.ViewFlipper;

import java.util.List;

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
	private PubTraversalServer publisher;

	// Opens the book with the publisher's stand-in as the JVM's HTTP proxy and a known device id.
	private ganeshwinstherace openWithPublisher() throws Exception
	{
		publisher = new PubTraversalServer();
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

	private static int page(ganeshwinstherace activity)
	{
		return ((ViewFlipper) activity.findViewById(R.id.layoutswitcher)).getCurrentView().getId();
	}

	private static void fling(ganeshwinstherace activity, float fromX, float toX, float toY)
	{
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
	public void opensOnTheCoverAndReportsIt() throws Exception
	{
		assertEquals(R.id.cover, page(openWithPublisher()));
		assertEquals(List.of("device1-US-GaneshWinsTheRace-opening"), publisher.messages);
	}

	@Test
	public void swipesTurnThePagesBothWays()
	{
		ganeshwinstherace activity = Robolectric.setupActivity(ganeshwinstherace.class);
		fling(activity, 300, 100, 100);
		assertEquals(R.id.page1, page(activity));
		fling(activity, 100, 300, 100);
		assertEquals(R.id.cover, page(activity));
	}

	@Test
	public void strayOrShortFlingsLeaveThePage()
	{
		ganeshwinstherace activity = Robolectric.setupActivity(ganeshwinstherace.class);
		fling(activity, 300, 100, 400);
		fling(activity, 300, 260, 100);
		assertEquals(R.id.cover, page(activity));
	}

	@Test
	public void publisherButtonsStartTheirAddressesAndReportThem() throws Exception
	{
		ganeshwinstherace activity = openWithPublisher();
		activity.findViewById(R.id.sudamabutton).performClick();
		assertStarts(activity, "market://details?id=com.peldevex.sudama");
		activity.findViewById(R.id.anarbooksbutton).performClick();
		assertStarts(activity, "market://search?q=peldevex");
		assertEquals(List.of("device1-US-GaneshWinsTheRace-opening", "device1-US-GaneshWinsTheRace-com.peldevex.sudama",
				"device1-US-GaneshWinsTheRace-peldevex"), publisher.messages);
	}
}
