/*
 * Application subclass that adds nothing to the default startup.
 */
package com.cyvano.waltthefox;

import android.app.Application;


public class WaltTheFoxApplication extends Application{
	

	  @Override
	    public void onCreate() {
	        super.onCreate();
	    }

}
