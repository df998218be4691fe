/*
 * Shows a full-screen interstitial ad for IRActivity. The ad starts loading in onCreate, is shown
 * as soon as it loads, and finishes the screen when it is closed. A button counts down 10 seconds
 * and then reads "Exit", and a click on it finishes the screen. Both finish paths set
 * RESULT_CANCELED.
 */
package com.jalvevex;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.Button;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

public class adsh extends Activity {
	
    static InterstitialAd ad;
    int count = 0;
    Button btnCount;
    private InterstitialAd interstitial;
    CountDownTimer countDown;
    

    /** Called when the activity is first created. */
    @SuppressWarnings("deprecation")
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ad);

        
        // Must be created before requestNewInterstitial runs below, because the load uses this
        // field.
        mInterstitialAd = new InterstitialAd(this);
		
		  mInterstitialAd.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
		
		  // show the interstitial once loaded, close this screen when it is dismissed
		  mInterstitialAd.setAdListener(new AdListener() {
              @Override
              public void onAdLoaded() {
              	
              	    mInterstitialAd.show();
                }

              @Override
              public void onAdClosed() {
              	Intent returnIntent = new Intent();
              	setResult(RESULT_CANCELED,returnIntent);        
              	finish();
             	}
              
                  });
		        requestNewInterstitial();
        
        
        btnCount = findViewById(R.id.button);
        btnCount.setText(String.valueOf(count));
        
        btnCount = findViewById(R.id.button);
        btnCount.setOnClickListener(new View.OnClickListener() {
               public void onClick(View v) {
                Intent returnIntent = new Intent();
                setResult(RESULT_CANCELED,returnIntent);        
               finish();  } });
       
        // Ticks every second for 10 seconds; n is the whole number of seconds left, for example
        // 7400 ms shows "7Second".
        countDown = new CountDownTimer(10000, 1000) {
            public void onTick(long millisUntilFinished) {
            	int n = (int) (millisUntilFinished / 1000);
	            btnCount.setText(""+n+"Second");
	            
            }
            public void onFinish() {
            	btnCount.setEnabled(true);
            	btnCount.setText("Exit");
                
            }
        }.start();
        	
    }
    
    InterstitialAd mInterstitialAd;
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .build();

            mInterstitialAd.loadAd(adRequest);
       }
    @Override
    public void onPause()
    {
        super.onPause();
    }
    @Override
    public void onResume() {
	    super.onResume();
    }   
    @Override
    public void onDestroy() {
        // Stops the timer so it no longer updates the button after the screen is destroyed.
        countDown.cancel();
        super.onDestroy();
    }
}
