/*
 * Reads and writes string values in a private SharedPreferences file named from the package name,
 * and reports whether the screen size class is large or bigger. Preference errors are swallowed.
 */
package com.jallevan.starprojector;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;

public class SFun {

	private static String TAG = "SFun";
	private Context myActivity;
	public Activity activity;
	
	public SharedPreferences sPref;
	
	public SFun(Context context){
		myActivity = context;
		activity = (Activity) myActivity;
		
	}
	
	/**
	 * Returns "" both for a missing key and when any exception occurs.
	 */
	public String getVar(String var){
		String res = "";
		try{
			sPref = myActivity.getSharedPreferences("var_"+activity.getPackageName(), Context.MODE_PRIVATE);
			res = sPref.getString(var, "");
		}catch(Exception ex){
			
		}
			return res; 
	}
	
	public void setVar(String var, String val){
		
		try{
			
			sPref = myActivity.getSharedPreferences("var_"+activity.getPackageName(), Context.MODE_PRIVATE);
			SharedPreferences.Editor ed = sPref.edit();
			ed.putString(var, val);
			// commit writes synchronously, and its boolean result is ignored.
			ed.commit();
		}catch(Exception ex){
			
		}
	}

	public boolean isTablet() {
		// True for the LARGE and XLARGE size classes.
		return (myActivity.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK)
				>= Configuration.SCREENLAYOUT_SIZE_LARGE;
	}
	
}
