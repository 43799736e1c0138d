/*
 * Connects the game activity to analytics, notice and banner libraries and to Facebook sharing,
 * and reports results back to native code as NativeConnector events. getInstance lazily creates
 * one shared instance. init must run first, because every other method uses the activity it
 * stores, and onActivityResult uses the callback manager it creates. A share keeps its request
 * JSON in shareParam, and the share-dialog callbacks add a share_result flag to that same object
 * before sending it on. After server login, a delayed task copies the promotion button image into
 * app storage and reports its path.
 */
package com.fenbetra.mbzj.avocadoSDk;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Handler;
import android.util.Log;

import com.valravan.anotice.ANoticeManager;
import com.valravan.util.ABanner;
import com.valravan.util.AKey;
import com.valravan.util.ATrace;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;
import com.facebook.applinks.AppLinkData;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;
import com.igaworks.IgawCommon;
import com.toast.android.analytics.GameAnalytics;
import com.fenbetra.mbzj.GameActivity;
import com.fenbetra.mbzj.NativeConnector;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class AvocadoSDk {
	/**
	 * Shared instance returned by getInstance, created on its first call and reused afterwards.
	 */
	private static AvocadoSDk avocadoSdk = null; 
	
	private ShareDialog dialog;
	/**
	 * Request object from the latest doFbShare call. The share callbacks write share_result into
	 * it and send the whole object, so it must be set before any callback fires.
	 */
	private JSONObject shareParam;
	
	private GameActivity mActivity = null;
	private String mUserId = null;
	private CallbackManager mCallbackManager;
	/**
	 * File name used both when the promotion image is written and when its path is reported, so
	 * the two stay in step.
	 */
	private String toast_png = "toast.png";
	private AppEventsLogger logger;
	

	public static AvocadoSDk getInstance()
	{
		if(avocadoSdk == null){
			avocadoSdk = new AvocadoSDk();
			
		}
		
		return avocadoSdk;
	}
		
	
	/**
	 * Stores the activity, then starts analytics, Facebook, the deferred app-link lookup and the
	 * share-dialog callbacks. Every later call dereferences mActivity or mCallbackManager, so this
	 * must come first.
	 */
	public void init(GameActivity ctx)
	{	
		mActivity = ctx;
		IgawCommon.startApplication(mActivity);
		GameAnalytics.initializeSdk(mActivity, AKey.getApiKeyFromManifest(mActivity, "com.toast.android.analytics.key"), "YOUR_COMPANY_ID", "1.0",true);
		
		IgawCommon.startApplication(mActivity);
        GameAnalytics.initializeSdk(mActivity, AKey.getApiKeyFromManifest(mActivity, "com.toast.android.analytics.key"), "YOUR_COMPANY_ID", "1.0",true);
		
        FacebookSdk.sdkInitialize(mActivity);
        // The fetch is asynchronous, and the handler gets null when there is no deferred link, in
        // which case no install is traced.
        AppLinkData.fetchDeferredAppLinkData(mActivity, new AppLinkData.CompletionHandler()
        {
            @Override
            public void onDeferredAppLinkDataFetched(AppLinkData appLinkData)
            {
                //process applink data
                if (appLinkData != null) {
                    ATrace.trace("appLinkData:" + appLinkData);
                    GameAnalytics.traceFacebookInstall(mActivity.getApplicationContext(), String.valueOf(appLinkData.getTargetUri()));
                }

            }

        });
        
        mCallbackManager = CallbackManager.Factory.create();
        dialog = new ShareDialog(mActivity);
        // Each outcome records share_result in shareParam (true on success, false on error or
        // cancel) and posts the whole object as a kEventTypeShareResult event.
        dialog.registerCallback(mCallbackManager, new FacebookCallback<Sharer.Result>()
		{

			@Override
			public void onSuccess(Sharer.Result arg0)
			{
				Log.i("==================", "facebook success");
				try
				{
					shareParam.put("share_result", true);
				} catch (JSONException e)
				{
					e.printStackTrace();
				}
				mActivity.runOnGLThread(new Runnable()
				{
					@Override
					public void run()
					{
						
						final String param = shareParam.toString();
						NativeConnector.onEventFromJava(NativeConnector.EventType.kEventTypeShareResult, param);
					}
				});
				
			}

			@Override
			public void onError(FacebookException arg0)
			{
				Log.i("==================", "facebook onError");
				try
				{
					shareParam.put("share_result", false);
				} catch (JSONException e)
				{
					e.printStackTrace();
				}

				mActivity.runOnUiThread(new Runnable()
				{
				
					@Override
					public void run()
					{
						final String param = shareParam.toString();
						NativeConnector.onEventFromJava(NativeConnector.EventType.kEventTypeShareResult , param);
					}
				});
				
			}

			@Override
			public void onCancel()
			{
				Log.i("==================", "facebook onCancel");
				try
				{
					shareParam.put("share_result", false);
				} catch (JSONException e)
				{
					e.printStackTrace();
				}
				mActivity.runOnUiThread(new Runnable()
				{
					
					@Override
					public void run()
					{
						final String param = shareParam.toString();
						NativeConnector.onEventFromJava(NativeConnector.EventType.kEventTypeShareResult , param);
					}
				});
			}
		});
		
	}
	
	/**
	 * Builds a link share from the request JSON and shows a dialog only if canShow accepts the
	 * content. Missing keys leave fields as empty strings. share_content fills the quote, and
	 * share_title gates reading share_imgurl and then share_contenturl. For example, if
	 * share_title is present but share_imgurl is missing, the title is set, the JSONException
	 * stops the reads, and both URLs stay empty.
	 */
	public void doFbShare(JSONObject param){
		shareParam = param;
		String contentDescription = "";
		String contentURL = "";
		String imageURL = "";
		String title = "";
		if(shareParam.has("share_content"))
		{
			try
			{
				contentDescription = shareParam.getString("share_content");
			} catch (JSONException e)
			{
				e.printStackTrace();
			}
		}

		if(shareParam.has("share_title")){
			try
			{
				title =  shareParam.getString("share_title");
				imageURL = shareParam.getString("share_imgurl");
				contentURL = shareParam.getString("share_contenturl");
			} catch (JSONException e)
			{
				e.printStackTrace();
			}
		}
		ShareLinkContent content = new ShareLinkContent.Builder()
		        .setImageUrl(Uri.parse(imageURL))
		        .setContentTitle(title)
		        .setQuote(contentDescription)
		        .setContentUrl(Uri.parse(contentURL))
		        .build();
		
		ShareDialog dialog = new ShareDialog(mActivity);
		
		if(dialog != null && dialog.canShow(content)){
			
			dialog.show(content);
		}
		
	}

	/**
	 * Paired with onPause to bracket an analytics session around the time the activity is in the
	 * foreground.
	 */
	public void onResume(){
		IgawCommon.startSession(mActivity);
        GameAnalytics.traceActivation(mActivity);
	}
	public void onPause(){
		 IgawCommon.endSession();
		 GameAnalytics.traceDeactivation(mActivity);
	}
	
	
	/**
	 * Writes the bitmap as PNG to fileDirs/toast.png, deleting any earlier file first. PNG is
	 * lossless, so the quality value 90 has no effect. Open and write failures are caught and
	 * printed here, so the caller goes on to report success after a failed write.
	 */
	private void saveBitmap(Bitmap bitmap,String fileDirs) throws IOException{
	    Log.i("====saveBitmap", fileDirs);
	    File file = new File(fileDirs + "/" + toast_png);
	    if(file.exists()){ 
	        file.delete(); 
	    } 
	    try (FileOutputStream out = new FileOutputStream(file)) { 
	        if(bitmap.compress(Bitmap.CompressFormat.PNG, 90, out)){ 
	            out.flush(); 
	        } 
	    } catch (FileNotFoundException e){ 
	        
	        e.printStackTrace(); 
	    } catch (IOException e){ 
	        
	        e.printStackTrace(); 
	    } 
	}

	
	 /**
	  * Shows the banner, then waits 4000 ms before checking for a promotion and sending a
	  * kEventTypeTOASTIMG event with result and filePath. filePath is filled even when result is
	  * false and nothing was written, so the receiver must check result first. new Handler() binds
	  * to the calling thread, so that thread needs a Looper.
	  */
	 public void initAfterloginServer()
	 {
         ABanner.showABanner(mActivity);
         final String fileDirs = mActivity.getFilesDir().getAbsolutePath();
         new Handler().postDelayed(new Runnable() {
			
			@Override
			public void run() {
				Log.i("===================","init toast Button Img");
		         JSONObject param = new JSONObject();
		    	 ATrace.trace("GameAnalytics.isPromotionAvailable() : " + GameAnalytics.isPromotionAvailable());
		         if(GameAnalytics.isPromotionAvailable()){ 
		               String buttonImagePath = GameAnalytics.getPromotionButtonImagePath(); 
		              // Loads the image from the path the analytics library gives and saves a copy
		              // under the app's files directory, which is the path reported in filePath.
		              BitmapDrawable buttonDrawable = new BitmapDrawable(mActivity.getResources(), buttonImagePath);
		              try {
		        			saveBitmap(buttonDrawable.getBitmap(),fileDirs);
		        		
		        	        try{
			        				param.put("result", true);
			        				param.put("filePath",  fileDirs + "/" + toast_png);
			        				Log.i("toast img filepath" + fileDirs,("result =true") );
			        			} catch (JSONException e)
			        			{
			        				e.printStackTrace();
			        			}
		        			
		        		} catch (IOException e) {
		        			e.printStackTrace();
		        		}
		               } 
		               else{
		            	   try{
				    			param.put("result", false);
				    			param.put("filePath",  fileDirs + "/" + toast_png);
				    			Log.i("toast img filepath" + fileDirs,("result =false") );
				    		} catch (JSONException e)
				    		{
				    			e.printStackTrace();
				    		}
		              } 
		       final String data = param.toString();
		       mActivity.runOnGLThread(new Runnable() {
					@Override
					public void run() {
					Log.i("=============bitmap", "data = " + data );
					NativeConnector.onEventFromJava(NativeConnector.EventType.kEventTypeTOASTIMG, data);
				}
			});
			}
		}, 4000);
	}
	 
	 
	 
	 public void showListBanner(){
		 ANoticeManager.showANotice(mActivity);
	 }
	  
	 
	 public void showToastPopup(){
		 Log.i("====showToastPopup", "showToastPopup");
		 GameAnalytics.launchPromotionPage(mActivity);
	 }
	  
	 /**
	  * Forwards activity results to the Facebook callback manager so that the share-dialog
	  * callbacks registered in init can fire. This needs init to have run first.
	  */
	 public void onActivityResult(int requestCode,int resultCode,Intent data)
	 {
		
		mCallbackManager.onActivityResult(requestCode, resultCode, data);
		 
	 }
	
	 
	
    public class Log_Event {}

}
