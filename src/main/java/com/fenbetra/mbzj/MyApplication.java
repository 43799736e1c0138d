/*
 * Keeps the Application object in a static field during onCreate so that getApplication can return
 * it anywhere; before onCreate runs it returns null.
 */
package com.fenbetra.mbzj;

import android.app.Application;

public class MyApplication extends Application {
	
	private static MyApplication mApp; 

	@Override
	public void onCreate() {
		super.onCreate();
		System.out.println("MyApplication oncreate");
		mApp = this;		
	}

	@Override
	public void onTerminate() {
		
		super.onTerminate();
	}
	
	public static MyApplication getApplication(){
		return mApp;
	}

}
