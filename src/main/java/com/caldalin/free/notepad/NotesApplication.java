/*
 * Application subclass that, at process start, stores itself in a static field and sets the public
 * static proKeyInstalled flag, which the list screens read to hide toolbar buttons; the flag is
 * true when either LicenseChecker check passes.
 */
package com.caldalin.free.notepad;

import android.app.Application;
import android.util.Log;

public class NotesApplication extends Application{
	private static NotesApplication instance; 
	public static boolean proKeyInstalled = false;

    @Override 
    public void onCreate() { 
      super.onCreate(); 
      
      this.setInstance(this);
      // The || short-circuits, so hasLicenseKey runs only when isLicensed returns false.
      proKeyInstalled =  LicenseChecker.isLicensed(this) || LicenseChecker.hasLicenseKey(this, "com.caldalin.pro.license.key");
      
      Log.d("pop", "===========1===========" + proKeyInstalled);
      
      Log.d("pop", "===========2===========" + LicenseChecker.isLicensed(this));
      
      Log.d("pop", "===========3===========" + LicenseChecker.hasLicenseKey(this, "com.caldalin.pro.license.key"));
    } 

    /** 
     * Stores the application instance.
     */ 
    private static synchronized void setInstance(NotesApplication s) { 
      instance = s; 
    } 
}
