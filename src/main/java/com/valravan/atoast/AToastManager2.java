/*
 * Reports purchases and mission completions to the GameAnalytics SDK and turns server replies
 * about missions into reward popups. initToast stores the Context, registers the campaign
 * listener, initializes the SDK and sets the user ID. It must run before any mission event,
 * because the listener reads that Context. On a mission completion, the listener posts the mission
 * list to a server and keeps the reply in static fields. An "install" reply shows a popup at once,
 * while a "click" reply waits until the promotion closes.
 */
package com.valravan.atoast;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.valravan.util.AKey;
import com.valravan.util.APopup;
import com.valravan.util.ATrace;
import com.valravan.util.AValue;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.toast.android.analytics.GameAnalytics;
import com.toast.android.analytics.exception.CampaignException;

import cz.msebera.android.httpclient.Header;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class AToastManager2 {
	private static Context mContext = null;
    /**
     * One client, shared by every mission post, because all members are static.
     */
    private static AsyncHttpClient client = new AsyncHttpClient();
    /**
     * These four hold the last server reply. They start empty, so the promotion check fails until
     * a reply arrives.
     */
    private static String statcodeToast = "";
    private static String missionToast = "";
    private static String rewardToast = "";
    private static String messageToast = "";
    
    /**
     * An instance constructor that writes the static Context, which replaces it for every user of
     * the class.
     */
    public AToastManager2(Context context) {
        this.mContext = context;
    }
    
    /**
     * The Context is cast to Activity for traceActivation, so callers must pass an Activity or the
     * cast throws.
     */
    public static void initToast(Context _mContext) {
    	mContext = _mContext;
    	
    	/** Debug mode **/
    	GameAnalytics.setDebugMode(false);
        /** Promotion listener **/
        GameAnalytics.setCampaignListener(campaignListener);
        
        /** GameAnalytics initializeSdk **/
    	GameAnalytics.initializeSdk(_mContext,
    			AKey.getApiKeyFromManifest(_mContext, "com.toast.android.analytics.key"),
    			"YOUR_COMPANY_ID",
    			"1.0",
    			true);
    	// Runs after initializeSdk, so the SDK is set up before it receives the user ID.
    	GameAnalytics.setUserId(AValue.getUniqueUserID(), true);
    	
        /** Activation **/
        GameAnalytics.traceActivation((Activity)_mContext);
    }   
    
    /** 구매로그 전송 **/
    public static void sendPurchase(String _col_value1) {
        // For "1100", itemId becomes "item_1100".
        String itemId = "item_" + _col_value1;
        String currencyType = "KRW";
        int itemCount = 1;
        // A non-numeric value throws NumberFormatException here, before anything is traced. The
        // same price is passed as both price arguments below.
        float price = Float.parseFloat(_col_value1);

        GameAnalytics.tracePurchase(itemId, price, price, currencyType, itemCount);
    }
    
    static GameAnalytics.CampaignListener campaignListener = new GameAnalytics.CampaignListener() {
        @Override
        public void onCampaignLoadSuccess(String adSpaceName) { }

        @Override
        public void onCampaignLoadFail(String adSpaceName, CampaignException exception) { }

        @Override
        public void onCampaignVisibilityChanged(String adSpaceName, boolean isVisible) { }

        @Override
        public void onMissionComplete(final List<String> completedMissions) {
        	// Posting with zero delay to the main looper moves the request and the popups it may
        	// show onto the UI thread.
        	Handler mHandler = new Handler(Looper.getMainLooper());
            mHandler.postDelayed(new Runnable() {
                public void run() {
		            RequestParams params = new RequestParams();
        		    params.put("cp_id", AKey.getApiKeyFromManifest(mContext,"com.valravan.cp_id"));
         		    params.put("cp_key", AKey.getApiKeyFromManifest(mContext,"com.valravan.cp_key"));
         		    params.put("cp_os", AKey.getApiKeyFromManifest(mContext,"com.valravan.cp_os"));
         		    params.put("kakao_id", AValue.getUniqueUserID());
                    // The list is sent as its toString form, for example "[m1, m2]".
                    params.put("mission", ""+ completedMissions);
                    ATrace.trace("onMissionComplete params: " + params);
                    client.post("https://events.example/mobile/api/toast.php", params , new JsonHttpResponseHandler() {
                        @Override
                        public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                            ATrace.trace("onMissionComplete response:" + response);
                            try {
                            	// All four fields are read before the check. If a later key is
                            	// missing, the JSONException leaves the earlier fields holding the
                            	// new values.
                            	statcodeToast = response.getString("STAT_CODE");
                                missionToast = response.getString("MISSION");
                                rewardToast = response.getString("REWARD");
                            	messageToast = response.getString("MESSAGE");

            		    		// An "install" reply shows its popup now, while a "click" reply is
            		    		// only stored for onPromotionVisibilityChanged.
            		    		if (response.getString("STAT_CODE").equals("1") && response.getString("MISSION").equals("install")) {
            		    			if (messageToast.isEmpty()) {
						    			APopup.showPopup(mContext, "제휴 프로모션 보상으로 선물을 드립니다!");
            		    			} else {
						    			APopup.showPopup(mContext, messageToast);
            		    			}
                            	}
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                            // A failed request is only traced, and the stored reply fields stay as
                            // they were.
                            ATrace.trace("onMissionComplete errorResponse: " + errorResponse);
                        }
                    });                
                }
            }, 0);
        }

        @Override
        public void onCampaignClick(String adSpaceName) { }

        @Override
        public void onPromotionVisibilityChanged(boolean isVisible) {
        	ATrace.trace("onPromotionVisibilityChanged statcodeToast " + statcodeToast);
    		// Uses the last stored server response. The reward popup shows only when the promotion
    		// closes and that response had STAT_CODE "1" and MISSION "click"; an empty MESSAGE
    		// falls back to the default text. The status is then cleared, so it shows once.
    		if (!isVisible && statcodeToast.equals("1") && missionToast.equals("click")) {
    			// Cleared before the popup is shown, so a second close event finds no "1" and
    			// shows nothing.
    			statcodeToast = "";
    			if (messageToast.isEmpty()) {
	    			APopup.showPopup(mContext, "추천앱 promotiON 보상이 지급되었습니다.\n( 1일 1회 )");
    			} else {
	    			APopup.showPopup(mContext, messageToast);
    			}
    		}
        }
    };
}
