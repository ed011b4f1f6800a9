/*
 * Displays a swipeable picture book in a ViewFlipper under an ad banner, and reports usage events
 * to a publisher web script. onCreate wires a gesture detector, loads the first ad, stores the
 * locale country and Android ID in static fields, then reports "opening". Horizontal flings go
 * through MyGestureDetector to mainNext or mainPrevious, which each reload the ad before turning
 * the page. Button handlers open market pages through linkProducts, which reports the target
 * before launching it.
 */
package com.peldevex.ganeshwinstherace;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ViewFlipper;

import com.google.ads.AdRequest;
import com.google.ads.AdView;

import java.io.OutputStreamWriter;
import java.net.URL;
import java.net.URLConnection;

public class ganeshwinstherace extends Activity 
{
	private static final String PUBLICATION = "GaneshWinsTheRace";
	
	/**
	 * Swipe limits are in pixels (distance) and pixels per second (velocity), matching the units
	 * of MotionEvent coordinates and onFling velocities.
	 */
	private static final int SWIPE_MIN_DISTANCE = 50;
	private static final int SWIPE_MAX_OFF_PATH = 250;
	private static final int SWIPE_THRESHOLD_VELOCITY = 100;
	GestureDetector gestureDetector;
	ViewFlipper vf;
	private static final String PUBLISHER_ID = "YOUR_PUBLISHER_ID";
	
	/**
	 * Filled in by onCreate; reports made before that would carry empty device and country parts.
	 */
	private static String deviceId = "";
    private static final String emailAddress = "publisher@mail.example";    
    private static String country = "";  
    private static final String host = "http://publisher.example";
    
	@Override
    public void onCreate(Bundle savedInstanceState) 
	{
    	super.onCreate(savedInstanceState);
    	setContentView(R.layout.main);
    	vf = (ViewFlipper) findViewById(R.id.layoutswitcher);
    	gestureDetector = new GestureDetector(this, new MyGestureDetector());
    	AdView adView = (AdView)findViewById(R.id.adviewleft);
        adView.loadAd(new AdRequest());
    	country = this.getResources().getConfiguration().locale.getCountry();
        deviceId = Settings.Secure.getString(getBaseContext().getContentResolver(),
                      Settings.Secure.ANDROID_ID);
        reportToPublisher("opening");
	}
	
	// Reports the event to the publisher's traversal script on its own thread; failures are ignored.
	private void reportToPublisher(final String message)
    {
	    		// The URL is built on the calling thread, so it captures deviceId and country as
	    		// they are at call time. For example, "opening" becomes
	    		// ".../pubTraversal.php?message=<id>-<country>-GaneshWinsTheRace-opening".
	    		final String surl = host + "/pubTraversal.php?message=" + deviceId + "-" + country + "-" + PUBLICATION + "-" + message;
	    		new Thread(new Runnable()
	    		{
	    			public void run()
	    			{
	            try
	            {
            	    URL url = new URL(surl);
            	    URLConnection conn = url.openConnection();
            	    // Enabling output means the full URL is also written as the request body;
            	    // opening and closing the input stream waits for the server's response.
            	    conn.setDoOutput(true);
                    OutputStreamWriter wr = new OutputStreamWriter(conn.getOutputStream());
            	    wr.write(surl);
            	    wr.close();
            	    conn.getInputStream().close();
	            }
	            catch (final Exception e) {}
	    			}
	    		}).start();
    }
	
	class MyGestureDetector extends GestureDetector.SimpleOnGestureListener 
	{
		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) 
		{ 
			try 
			{
				// A fling that drifts more than 250 pixels vertically is not treated as a page
				// turn.
				if (Math.abs(e1.getY() - e2.getY()) > SWIPE_MAX_OFF_PATH)
					return false;
				else if (e1.getX() - e2.getX() > SWIPE_MIN_DISTANCE && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) 
				{
					mainNext();
				}  
				else if (e2.getX() - e1.getX() > SWIPE_MIN_DISTANCE && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) 
				{
					mainPrevious();
				}
			} 
			catch (Exception e) 
			{
			}
			// Returns false even after turning a page.
			return false;
		}
	}
	
	public boolean OnDown(MotionEvent e) 
	{
		return true;
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) 
	{
		// The activity only receives touches that its child views did not consume; passing them to
		// the detector is what makes flings reach onFling.
		return gestureDetector.onTouchEvent(event);
	}
	
	public void mainPrevious()
	{
		AdView adView = (AdView)findViewById(R.id.adviewleft);
        adView.loadAd(new AdRequest());
		vf.showPrevious();
	}
	
	public void mainNext()
	{
		AdView adView = (AdView)findViewById(R.id.adviewleft);
        adView.loadAd(new AdRequest());
		vf.showNext();
	}
		
	private void linkProducts(String link)
	{
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setData(Uri.parse(link));
		
		// Reports the text after the first "=": the package id for details links, or the query for
		// search links. With no "=", indexOf gives -1 and the whole link is reported.
		int pos = link.indexOf("=");
		String book = link.substring(pos + 1);
		reportToPublisher(book);
		
		startActivity(intent);				
	}
	
	public void linkPeldevex(View view)
	{		
		linkProducts("market://search?q=peldevex");
	}
	
	public void linkChildrensRamayan(View view)
	{		
		linkProducts("market://details?id=com.issabooks.ramayan");
	}
	
	public void linkNaughtyKrishna(View view)
	{		
		linkProducts("market://details?id=com.peldevex.krishna");
	}
	
	public void linkHanumanSavesLakshman(View view)
	{		
		linkProducts("market://details?id=com.peldevex.hanumansaveslakshman");
	}
	
	public void linkGaneshWinsTheRace(View view)
	{		
		linkProducts("market://details?id=com.peldevex.ganeshwinstherace");
	}
	
	public void linkSudama(View view)
	{		
		linkProducts("market://details?id=com.peldevex.sudama");
	}

}
