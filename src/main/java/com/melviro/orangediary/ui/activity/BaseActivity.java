/*
 * Base activity that puts up a passcode screen when the app comes back from the background, using
 * static flags on SystemHelper shared by every subclass. onCreate loads the saved passcode and
 * touch-lock setting from the "tgSecret" preferences. onStop clears SystemHelper.isActive once the
 * app's process is no longer in the foreground. onResume then sets the flag again and starts
 * PasswordActivity when a passcode is set.
 */
package com.melviro.orangediary.ui.activity;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.melviro.orangediary.common.PreferencesUtils;
import com.melviro.orangediary.common.SystemHelper;

import java.util.List;

public class BaseActivity extends Activity {
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// PREFERENCE_NAME is static, so this also changes which preference file any later
		// PreferencesUtils call in the process reads.
		PreferencesUtils.PREFERENCE_NAME = "tgSecret";
		String savedPasscode = PreferencesUtils.getString(this, "passcode", "");
		if (savedPasscode != null && savedPasscode.length() > 0) {
			SystemHelper.passcode = savedPasscode;
		} else{
			SystemHelper.passcode = "";
		}
		
		SystemHelper.touchLock = PreferencesUtils.getBoolean(this, "passcodeTouchLock", false);
	}
	
	@Override
	protected void onStop(){
		super.onStop();
    	if(!isAppOnForeground()){
    		SystemHelper.isActive = false;
    	}
	}
	
	@Override
	protected void onResume(){
		super.onResume();
		if(!SystemHelper.isActive){
			SystemHelper.isActive = true;
			// onCreate always stores a non-null value here, either the saved passcode or "".
			if(SystemHelper.passcode.length() > 0){
				Intent intent = new Intent(this, PasswordActivity.class);
		        startActivity(intent);
			}
		}
	}
	
	public boolean isAppOnForeground() {
	    // Returns a list of application processes that are running on the device  
	      
	      ActivityManager activityManager = (ActivityManager) getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);
	      String packageName = getApplicationContext().getPackageName();
	    
	      List<RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();
	      if (appProcesses == null)
	        return false;
	    
	      for (RunningAppProcessInfo appProcess : appProcesses) {
	         // The name of the process that this object is associated with.
	        if (appProcess.processName.equals(packageName) && appProcess.importance == RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
	        	return true;
	        }
	      }
	      return false;
	}
	
}
