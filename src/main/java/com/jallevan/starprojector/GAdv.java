/*
 * Sets up Google Mobile Ads for the hosting activity: an interstitial that reloads after each
 * close, and a banner in adVi. Every device id listed in the testersId array is added as a test
 * device to both requests. After AD_WAITING ms it hides the loading view and, the first time only,
 * reveals and animates the two menu buttons. The context must be an Activity, because views are
 * looked up on it.
 */
package com.jallevan.starprojector;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Handler;
import android.view.View;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

public class GAdv extends Application {

	private static String TAG = "GAdv";
	
	public InterstitialAd interstitial;
	private Context myActivity;
	private final int AD_WAITING = 5000;
	
	private boolean startApp = true;
	
	Activity activity;
	
	public GAdv(Context context){
		myActivity = context;
		// Throws ClassCastException if the context is not an Activity.
		activity = (Activity) myActivity;
		interstitial = new InterstitialAd(myActivity);
		interstitial.setAdUnitId(myActivity.getString(R.string.banner_inter));
			
		AdRequest.Builder	adRequestBuilder = new AdRequest.Builder();
		
		String[] testerIds = myActivity.getResources().getStringArray(R.array.testersId);
		for(int i=0;i<testerIds.length;i++){
			adRequestBuilder.addTestDevice(testerIds[i]);
		}
		
		final AdRequest adRequest = adRequestBuilder.build();
		interstitial.setAdListener(new AdListener() {
			public void onAdLoaded() {
			}
			public void onAdClosed() {
				// Loads a fresh ad after each close so that a later showAD has one ready.
				interstitial.loadAd(adRequest);
			}
		});
		
		interstitial.loadAd(adRequest);
		
		AdView adView = activity.findViewById(R.id.adVi);
		AdRequest.Builder adRequestBannerBuilder = new AdRequest.Builder();
	
		for(int i=0;i<testerIds.length;i++){
			adRequestBannerBuilder.addTestDevice(testerIds[i]);
		}
		AdRequest adRequestBanner = adRequestBannerBuilder.build();

		adView.loadAd(adRequestBanner);
		
		
		Handler	adHdl = new Handler();
		
		// The loading view is hidden after 5000 ms whether or not any ad has loaded.
		adHdl.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				hideLoad();
			}
		}, AD_WAITING);
		
		
	}
	
	/**
	 * Waits tm ms, then shows the interstitial only if it has loaded. Otherwise nothing happens
	 * and nothing is retried.
	 */
	public void showAD(int tm){
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				if(interstitial != null){
					if(interstitial.isLoaded()){
						interstitial.show();
					}
				}
			}
		}, tm); 
	}
	
	public void hideLoad(){
		View v = activity.findViewById(R.id.loading);
		if(v != null){
			v.setVisibility(View.INVISIBLE);
			// Clearing startApp means that later calls only hide the loading view.
			if(startApp){
				activity.findViewById(R.id.button1_start).setVisibility(View.VISIBLE);
				activity.findViewById(R.id.button2_more).setVisibility(View.VISIBLE);
				startApp = false;

				YoYo.with(Techniques.FlipInX)
			        .duration(500)
			        .playOn(activity.findViewById(R.id.button1_start));
				YoYo.with(Techniques.FlipInX)
			        .duration(500)
			        .playOn(activity.findViewById(R.id.button2_more));
			}
		}
	}
}
