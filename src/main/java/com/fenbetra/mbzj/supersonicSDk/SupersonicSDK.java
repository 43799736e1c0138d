/*
 * Wraps the Supersonic mediation SDK in a lazily created singleton that runs rewarded video,
 * offerwall and interstitial ads for a game activity. init must run before initVideo and every
 * show or load call, because those use the mediation agent and activity that init stores.
 * initVideo registers the three listener fields and starts each ad type with the same app key and
 * user id. A rewarded video request reports to native code on the GL thread as a JSON "result"
 * flag. The placement from the last reward callback names later video and offerwall shows, and an
 * interstitial is shown as soon as the SDK reports it ready.
 */
package com.fenbetra.mbzj.supersonicSDk;

import android.util.Log;

import com.supersonic.mediationsdk.integration.IntegrationHelper;
import com.supersonic.mediationsdk.logger.SupersonicError;
import com.supersonic.mediationsdk.model.Placement;
import com.supersonic.mediationsdk.sdk.InterstitialListener;
import com.supersonic.mediationsdk.sdk.OfferwallListener;
import com.supersonic.mediationsdk.sdk.RewardedVideoListener;
import com.supersonic.mediationsdk.sdk.Supersonic;
import com.supersonic.mediationsdk.sdk.SupersonicFactory;
import com.fenbetra.mbzj.GameActivity;
import com.fenbetra.mbzj.NativeConnector;

import org.json.JSONException;
import org.json.JSONObject;

public class SupersonicSDK{
	/**
	 * Created on first getInstance call; creation has no locking, so it relies on being reached
	 * from one thread.
	 */
	private static SupersonicSDK supersonicSDK = null;
	/**
	 * Cleared by init and set true only by the rewarded video init success callback;
	 * isRewardVideoInitSuccess returns it.
	 */
	private boolean isSuccess;
	
	private Supersonic mMediationAgent = null;	
	private GameActivity mActivity = null;	
	private String  mUserId = null;	
	private String mAppKey = "YOUR_SUPERSONIC_APP_KEY";
	/**
	 * Stays null until the first reward callback; after that, rewarded video and offerwall shows
	 * pass its placement name instead of using the default.
	 */
	private Placement mPlacement = null;
	
	public static SupersonicSDK getInstance() {
        if(null == SupersonicSDK.supersonicSDK){
        	SupersonicSDK.supersonicSDK = new SupersonicSDK();
        }
        return SupersonicSDK.supersonicSDK;
    }
	
	public void init(GameActivity activity){
		Log.i("==SupersonicSDK", "init");
		// Calling init again clears the flag, so isRewardVideoInitSuccess stays false until a
		// fresh success callback arrives.
		isSuccess = false;
		
		this.mActivity = activity;	
		this.mMediationAgent = SupersonicFactory.getInstance();
	}
	
	public void initVideo(String userId){
		mUserId = userId;
		
		// Each listener is set before its matching init call, so callbacks raised during
		// initialisation reach it.
		mMediationAgent.setRewardedVideoListener(mRewardedVideoListener);		
		mMediationAgent.initRewardedVideo(mActivity, mAppKey, mUserId);
		
		mMediationAgent.setOfferwallListener(offerWallListener);
		mMediationAgent.initOfferwall(mActivity, mAppKey, mUserId);
		
		mMediationAgent.setInterstitialListener(interstitialListener);
		mMediationAgent.initInterstitial(mActivity, mAppKey, mUserId);
	}
	
	public void onResume(){
		if(null != mMediationAgent){
			mMediationAgent.onResume(mActivity);
		}
	}
	
	public void onPause(){
		if(mMediationAgent != null){
			mMediationAgent.onPause(mActivity);
		}
	}
	
	public void showRewardVideo(){
		// Declared final so the Runnable below can capture it.
		final JSONObject json =  new JSONObject();
		// With a video available, json becomes {"result":true} and the video is shown; otherwise
		// it becomes {"result":false} and nothing is shown, but native code is notified in both
		// cases.
		if(mMediationAgent.isRewardedVideoAvailable()){
			try {
				json.put("result", true);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			if(mPlacement != null){
	            String placementName = mPlacement.getPlacementName();
	            mMediationAgent.showRewardedVideo(placementName);	            
	        }else{
	            mMediationAgent.showRewardedVideo();
	        }
		}else{
			try {
				json.put("result", false);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		
		// The native callback runs on the GL thread rather than on the thread that called
		// showRewardVideo.
		mActivity.runOnGLThread(new Runnable(){
			  @Override
			  public void run(){
				  NativeConnector.onEventFromJava(NativeConnector.EventType.kEventTypeVideoBack, json.toString());
			  }
		});
	}
	
	public void showOfferwall(){
		// When no offerwall is available the call does nothing and sends no event to native code.
		if(mMediationAgent.isOfferwallAvailable()){
			if(mPlacement != null){
	            String placementName = mPlacement.getPlacementName();
	            mMediationAgent.showOfferwall(placementName);
	        }else{
	        	mMediationAgent.showOfferwall();
	        }		
		}		
	}
	
	public void loadInterstitial(){
		mMediationAgent.loadInterstitial();
	}
	
	RewardedVideoListener mRewardedVideoListener = new RewardedVideoListener(){

		@Override
		public void onRewardedVideoAdOpened() {
			Log.i("==onRewardedVideoAdOpened", "onRewardedVideoAdOpened");
		}

		@Override
		public void onRewardedVideoAdClosed() {
			Log.i("==onRewardedVideoAdClosed", "onRewardedVideoAdClosed");
		}

		@Override
		public void onVideoAvailabilityChanged(boolean b) {
			Log.i("==onVideoAvailabilityChanged", "" + b );
		}

		@Override
		public void onVideoStart() {
			Log.i("==onVideoStart", "onVideoStart");
		}

		@Override
		public void onVideoEnd() {
			Log.i("==onVideoEnd", "onVideoEnd");
		}

		@Override
		public void onRewardedVideoAdRewarded(Placement placement) {
			// Kept for later show calls; the reward name and amount are only logged here.
			mPlacement = placement;
	        String rewardName = placement.getRewardName();
	        int rewardAmount = placement.getRewardAmount();
	        
	        Log.i("==onRewardedVideoAdRewarded", "onRewardedVideoAdRewarded");
	        Log.i("==rewardName=", rewardName);
	        Log.i("==rewardAmount=", ""+ rewardAmount);			
		}

		@Override
		public void onRewardedVideoInitSuccess() {
			Log.i("==onRewardedVideoInitSuccess", "onRewardedVideoInitSuccess");
			isSuccess = true;
		}

		@Override
		public void onRewardedVideoInitFail(SupersonicError error) {
			Log.i("==onRewardedVideoInitFail", "onRewardedVideoInitFail");			
		}

		@Override
		public void onRewardedVideoShowFail(SupersonicError error) {
			Log.i("==onRewardedVideoShowFail", "onRewardedVideoShowFail");
		}		
	};
	
	OfferwallListener offerWallListener = new OfferwallListener(){
		@Override
		public boolean onOfferwallAdCredited(int credits, int totalCredits,
				boolean totalCreditsFlag) {
			// Returns false for every credit notification.
			return false;
		}

		@Override
		public void onGetOfferwallCreditsFail(SupersonicError error) {			
		}

		@Override
		public void onOfferwallClosed() {			
		}

		@Override
		public void onOfferwallInitFail(SupersonicError error) {
			
		}

		@Override
		public void onOfferwallInitSuccess() {
			
		}

		@Override
		public void onOfferwallOpened() {
			
		}

		@Override
		public void onOfferwallShowFail(SupersonicError error) {
			
		}		
	};
	
	InterstitialListener interstitialListener = new InterstitialListener(){

		@Override
		public void onInterstitialClick() {
			
		}

		@Override
		public void onInterstitialClose() {
			
		}

		@Override
		public void onInterstitialInitFailed(SupersonicError error) {
			
		}

		@Override
		public void onInterstitialInitSuccess() {
			
		}

		@Override
		public void onInterstitialLoadFailed(SupersonicError error) {
			
		}

		@Override
		public void onInterstitialOpen() {
			
		}

		@Override
		public void onInterstitialReady() {
			// Goes through getInstance, so the interstitial is shown through the singleton's
			// agent.
			getInstance().showInterstitial();
		}

		@Override
		public void onInterstitialShowFailed(SupersonicError error) {			
		}

		@Override
		public void onInterstitialShowSuccess() {			
		}		
	};
	
	private void showInterstitial() {
        // Readiness is checked again before showing, so a call after the ad stops being ready
        // shows nothing.
        if (mMediationAgent.isInterstitialReady()) {
        	mMediationAgent.showInterstitial();
        }
    }
	
	public boolean isRewardVideoInitSuccess(){
		return this.isSuccess;
	}
	
	public void testIntegration(){
		IntegrationHelper.validateIntegration(mActivity);		
	}
}
