/*
 * Keeps the rating prompt's state in a private preferences file as a never-show flag and a
 * counter. checkForShowDialog advances the counter on each call and answers true once per cycle,
 * and after saveNeverShow has stored false it answers false every time.
 */
package com.sytatro.smile.rateus;

import android.content.Context;
import android.content.SharedPreferences;

public class RateUsSettings{

	protected String SHOW_COUNT_KEY = "SHOW_COUNT_KEY";
	/**
	 * Key of a flag where true, the default, means the prompt may still show; saveNeverShow writes
	 * false.
	 */
	protected String SHOW_NEVER = "SHOW_NEVER";
	protected Boolean SHOW_STATUS_DISABLED =  false;
	protected Boolean SHOW_STATUS_ENABLED =  true;
	protected int MAX_SHOW_COUNT = 20;
	
    SharedPreferences sharedSettings;
	
	public RateUsSettings(Context ctx) {	
	    sharedSettings = ctx.getSharedPreferences("rateUsSettings", Context.MODE_PRIVATE);
	}	
	
	/**
	 * Returns true when the stored counter has reached MAX_SHOW_COUNT and resets it to 0;
	 * otherwise it increments the counter. With the default of 1, calls one to nineteen store 2 to
	 * 20, the twentieth call returns true, and from then on every twenty-first call does. Once the
	 * flag is false it returns false and leaves the counter alone.
	 */
	public Boolean checkForShowDialog(){
		int currentShowCount = 0;
		Boolean result = false;
		
		if (sharedSettings.getBoolean(SHOW_NEVER, SHOW_STATUS_ENABLED) != SHOW_STATUS_ENABLED){
			result = false;
		}else{
			currentShowCount = sharedSettings.getInt(SHOW_COUNT_KEY, 1);
			if (currentShowCount >= MAX_SHOW_COUNT){
				currentShowCount = 0;
				result = true;
			}else{
				currentShowCount++;
				result = false;
			}	
			this.saveShowCount(currentShowCount);
		}
		
		return result;
	}
	
	public void saveNeverShow(){
        SharedPreferences.Editor editor = sharedSettings.edit();
        editor.putBoolean(SHOW_NEVER, SHOW_STATUS_DISABLED);
        // commit writes synchronously, so the flag is stored before the calling activity finishes.
        editor.commit();
    }
	
	public void saveShowCount(int currentShowCount){
        SharedPreferences.Editor editor = sharedSettings.edit();
        editor.putInt(SHOW_COUNT_KEY, currentShowCount);
        editor.commit();
    }
}
