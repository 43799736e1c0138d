/*
 * Connects the native game code to several Android SDKs for login, Google Play billing, ads, the
 * community view and event logging, all reached through one eagerly created singleton. init must
 * run first: it stores the activity, channel and version, and then doInitSDK starts each SDK in
 * turn and posts an init-success event back to native code. Native calls then arrive at doLogin,
 * doPay, submitDataFromCpp and returnJsonParamToCPP, which parse JSON requests and dispatch them.
 * The activity forwards its lifecycle, result and key events to the matching methods. Work for
 * native code is posted with runOnGLThread, and SDK-side work with runOnUiThread.
 */
package com.fenbetra.mbzj;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.util.Log;
import android.view.KeyEvent;

import com.valravan.alog.ALogManager;
import com.fenbetra.ktplay.KTPlayManager;
import com.fenbetra.mbzj.avocadoSDk.AvocadoSDk;
import com.fenbetra.mbzj.googleLogin.GoogleGameLogin;
import com.fenbetra.mbzj.googlePay.GooglePay;
import com.fenbetra.mbzj.googlePay.GooglePayCallbackInterface;
import com.fenbetra.mbzj.supersonicSDk.SupersonicSDK;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds the activity reference and app metadata that every forwarding method shares. Methods that
 * touch mActivity assume init has already run; otherwise they dereference null.
 */
public class SDKManager {

    private static final String TAG = "SDKManager";

    /**
     * Set only by init. It serves as the Context for SDK calls, as the thread scheduler, and as
     * the owner of the exit dialog.
     */
    private GameActivity mActivity = null;

    /**
     * m_appChannel goes to the login SDK during init, and m_appVer is written into the user-info
     * log entry.
     */
    private String m_appChannel = null;
    private String m_appVer = null;

    /**
     * Created eagerly, so the callbackInterface field below is already set when doInitSDK
     * registers it.
     */
    private static final SDKManager mgr = new SDKManager();
    
    public static SDKManager getInstance(){
    	return mgr;
    }
    
    /**
     * Call this once, before any other method, because doInitSDK and every later callback read the
     * fields set here.
     */
    public void init(GameActivity context, String channel, String appVer) {
        mActivity = context;
        m_appChannel = channel;
        m_appVer = appVer;

        doInitSDK();
    }

    private void doInitSDK(){
        Log.i("======doInitSDK", "doInitSDK");
        // Login is set up first, then billing; the pay callback is registered only after billing
        // init has received the activity and key.
        GoogleGameLogin.getInstance().init(mActivity, m_appChannel);

        // The literal is handed unchanged to GooglePay.init as its key argument.
        String publicKey = "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEA23VUHFDl1HdoigYLwaCUCnDF1604+djmCiXNQNRKowOHTnys6pcEUtDrX0KNH2svYAqSwHB43szm+N3MxsKEQfoc9GEFtKGdNo9mKqfqfHUxlVImLvgwwXTuLKflpH38B8PorHdhflcPpby+NrGziDPuRXq3866nvZkLY3wA+iRW47L6bzNtjeQefU7B9XU3Yf/mZrXUc4GoaFjzvuRKE3xYT7Yay/wMGFx/4tGZqbEZiqIKdKn1wMP3vaqpZIbbyXsFfWHEZpQWE8Xsja5Pkd8Mjv58/HOW+Q1jemk8aFCCjEpUjL4maTc+og8y+ptoBTwowg+3L6aREwFtctC7lQIDAQAB";

        GooglePay.getInstance().init(mActivity, publicKey);

        GooglePay.getInstance().initPayCallback(callbackInterface);

        AvocadoSDk.getInstance().init(mActivity);
        SupersonicSDK.getInstance().init(mActivity);
        KTPlayManager.getInstance().doInit(mActivity);

        // 通知SDK初始化完成
        mActivity.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                // Builds {"platForm":"ANDROID-KOREA"}. The catch exists only because put declares
                // the checked JSONException.
                JSONObject jo = new JSONObject();
                try {
                    jo.put("platForm", "ANDROID-KOREA");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Runs after every init call above has returned, so native code gets the success
                // event only once all of them have been started.
                NativeConnector.onEventFromJava(NativeConnector.EventType.kEventTypeSDKInitSucc, jo.toString());
            }
        });
    }

    public void doLogin() {
        Log.i("=====doLogin", "doLogin");
        GoogleGameLogin.getInstance().login();
    }

    public void onLogout() {
    }

    /**
     * Signs out first, so the following login call starts from a signed-out state.
     */
    public void switchAccount() {
        Log.i("====SwitchAccount","switchAccount");
        GoogleGameLogin.getInstance().signOut();
        GoogleGameLogin.getInstance().login();
    }

	/**
	 * Forwards all eight order fields to GooglePay unchanged; only the description and the extra
	 * field are logged.
	 */
	public void doPay(String p_id, String p_orderId, String p_orderDesc, String p_orderEtc, String p_price, String p_callbackUrl, String p_gameGrade, String p_gameVipGradeStr) {
        Log.i("====dopay", ">>>>>do pay from cpp");
        Log.i("p_orderDesc = ", p_orderDesc);
        Log.i("p_orderEtc = ", p_orderEtc);
        GooglePay.getInstance().doPay(p_id, p_orderId, p_orderDesc, p_orderEtc, p_price, p_callbackUrl, p_gameGrade, p_gameVipGradeStr);
	}

	/**
	 * Every request must carry all the top-level role fields read below, even for types that
	 * ignore them. A missing key throws JSONException, which is caught and logged, so nothing is
	 * dispatched. Types with no case here, such as the login and guide triggers, do nothing after
	 * that parsing.
	 */
	public void submitDataFromCpp(String jsonStr) {
        Log.i("====submitDataFromCpp",jsonStr);

        try {
            JSONObject json = new JSONObject(jsonStr);
            if (json != null) {
                int theType = json.getInt("triggle_type");

                String role_id = json.getString("role_id");
                String account_id = json.getString("account_id");
                String role_level = json.getString("role_level");
                String role_coin = json.getString("role_coin");
                int role_ingot = json.getInt("role_ingot");
                String server_id = json.getString("server_id");
                String server_name = json.getString("server_name");
                String role_name = json.getString("role_name");
                String role_vip = json.getString("role_vip");
                int role_last_ingot = json.getInt("role_last_ingot");
                int role_exp = json.getInt("role_exp");
                // Formats ingots as previous/gained/current. For example, role_last_ingot 50 and
                // role_ingot 80 give "50/30/80".
                String ingot_param = ""+role_last_ingot+"/"+(role_ingot-role_last_ingot)+"/"+role_ingot+"";
                
                HashMap<String,String> map = new HashMap<String, String>();
                
                switch (theType) {
                case SubmitType.kSubmitTypeGetItemsFromMailBox:{
                	// 获取邮箱道具
                	if(json.has("role_data")){
                		JSONObject data = json.getJSONObject("role_data");
                		String item_amount = data.getString("item_amount");
                		String item_id = data.getString("item_id");
                		String mail_title = data.getString("mail_title");
                		String mail_content = data.getString("mail_content");
                		//道具id
                		if(data.has("item_sub_id")){
                			String subId = data.getString("item_sub_id");
                			item_id = item_id+"_"+subId;
                		}
                		ALogManager.sendALog(mActivity, role_id, "7", mail_title,mail_content, item_id+"/"+item_amount+"/"+"-", ingot_param);
                	}
                }break;
                case SubmitType.kSubmitTypeGiveFriendPower:{
                	// Logs type "10" with the friend id and "-/amount", followed by role_level
                	// instead of the ingot string.
                	if(json.has("role_data")){
                		JSONObject data = json.getJSONObject("role_data");
                		String item_amount = data.getString("item_amount");
                		String friend_id = data.getString("friend_id");
                		//赠送体力
                		ALogManager.sendALog(mActivity, role_id, "10", friend_id, "-" + "/" + item_amount, role_level);
                	}
                }break;
                case SubmitType.kSubmitTypeUserUnregister:{
                	ALogManager.sendALog(mActivity, role_id, "6", account_id, role_level, ingot_param);
                }break;
                case SubmitType.kSubmitTypeVideoAds:{
                	// Shows the reward video without reading role_data, but the role fields above
                	// still have to parse first.
                	SupersonicSDK.getInstance().showRewardVideo();
                }break;
                case SubmitType.kSubmitTypeLevelUp:{
                	// 角色提升等级
                	ALogManager.sendALog(mActivity, role_id, "4", role_level, ingot_param);
                }break;

                case SubmitType.kSubmitTypeServerChargeVerifySucc:{
                    // Passes the original JSON text, not the parsed object, on to GooglePay.
                    GooglePay.getInstance().submitDataFromCpp(jsonStr);
                }break;

                case SubmitType.kSubmitTypeGetCoin:{
                    Log.i("test",""+ json.has("role_data"));
                    // Coin gains log type "9" with role_coin as the third part of the item string,
                    // for example "5_1/10/300".
                    if(json.has("role_data")){
                        JSONObject data = json.getJSONObject("role_data");
                        String item_id = data.getString("item_id");
                        String item_ui_name = data.getString("item_ui_name");
                        String item_desc = data.getString("item_desc");
                        String item_flag = data.getString("item_flag");
                        int item_amount = data.getInt("item_amount");
                        if(data.has("item_sub_id")){
                            String subId = data.getString("item_sub_id");
                            item_id = item_id + "_" +subId;
                        }
                        ALogManager.sendALog(mActivity, role_id, "9", item_flag,
                                item_id+"/"+ item_amount +"/"+role_coin , ingot_param);
                    }
                }break;

                case SubmitType.kSubmitTypeUseIngot:{
                	Log.i("====kSubmitTypeGotIngot","====KSubmitTypeGotIngot");
                	Log.i("test",""+ json.has("role_data"));
                	if(json.has("role_data")){
                		JSONObject data = json.getJSONObject("role_data");
                		String item_id = data.getString("item_id");
                		String item_ui_name = data.getString("item_ui_name");
                		String item_desc = data.getString("item_desc");
                		String item_flag = data.getString("item_flag");
                		int item_cost = data.getInt("item_cost");
                		int item_amount = data.getInt("item_amount");
                		//道具id
                		if(data.has("item_sub_id")){
                			String subId = data.getString("item_sub_id");
                			item_id = item_id+"_"+subId;
                		}
                		String item_str=item_id+"/"+item_amount+"/"+ "-";
                		// The cost is negated so the ingot string reads previous/change/remaining.
                		// Last 50 and cost 20 give "50/-20/30"; this replaces the shared
                		// ingot_param for this entry only.
                		item_cost=-item_cost;
                		ingot_param = ""+role_last_ingot+"/"+item_cost+"/"+(role_last_ingot+item_cost)+"";
                		ALogManager.sendALog(mActivity, role_id, "3", item_flag, item_ui_name, item_str, ingot_param);
                	}
                }break;
                case SubmitType.kSubmitTypeEvent:{
                	// 事件
                	AvocadoSDk.getInstance().showListBanner();
                }break;
                case SubmitType.kSubmitTypeToast:{
                	AvocadoSDk.getInstance().showToastPopup();
                }break;
                case SubmitType.kSubmitTypeGotIngot:{
                	Log.i("====kSubmitTypeGotIngot","====KSubmitTypeGotIngot");
                	Log.i("test",""+ json.has("role_data"));
                	// Logs ingot gains under type "9", the same code used for coin gains, with "-"
                	// in place of a balance.
                	if(json.has("role_data")){
                		JSONObject data = json.getJSONObject("role_data");
                		String item_id = data.getString("item_id");
                		String item_ui_name = data.getString("item_ui_name");
                		String item_desc = data.getString("item_desc");
                		String item_flag = data.getString("item_flag");
                		int item_amount = data.getInt("item_amount");
                		//道具id
                		if(data.has("item_sub_id")){
                			String subId = data.getString("item_sub_id");
                			item_id = item_id+"_"+subId;
                		}
                		ALogManager.sendALog(mActivity, role_id, "9", item_flag, item_id+"/"+item_amount+"/"+ "-", ingot_param);
                	}
                }break;
                case SubmitType.kSubmitTypePassFinish:{
                	// Stage completion logs type "5" with "pass/stars"; pass 12 with 3 stars gives
                	// "12/3".
                	if(json.has("role_data")){
                		JSONObject data = json.getJSONObject("role_data");
                		int pass_id = data.getInt("pass_id");
                		int pass_star = data.getInt("pass_star");
                		// 完成关卡
                		ALogManager.sendALog(mActivity, role_id, "5",
                				pass_id+"/"+pass_star, ingot_param);
                	}
                }break;
                case SubmitType.kSubmitTypeOpenSDKView:{
                    KTPlayManager.getInstance().showCommunityView();
                }break;
                //Facebook Share
                case SubmitType.kSubmitTypeGotoShare:{
                    // Only share_platform 3 is acted on; any other value, or a missing role_data
                    // or platform, leaves the request ignored. share_type arrives as a string and
                    // is parsed to an int, so a non-numeric value throws NumberFormatException,
                    // which the JSONException handler does not catch.
                    JSONObject shareParam = new JSONObject();
                    if(json.has("role_data")){
                        JSONObject data = json.getJSONObject("role_data");

                        if(data.has("share_platform")){
                            int sharePlatForm = data.getInt("share_platform");

                            if(sharePlatForm == 3) {
                                shareParam.put("share_type", Integer.parseInt(data.getString("share_type")));
                                shareParam.put("share_platform", sharePlatForm);
                                shareParam.put("share_content", data.getString("share_content"));
                                shareParam.put("share_title", data.getString("share_title"));
                                shareParam.put("share_imgurl", data.getString("share_imgurl"));
                                shareParam.put("share_contenturl", data.getString("share_contenturl"));
                                AvocadoSDk.getInstance().doFbShare(shareParam);
                            }
                        }
                    }

                }break;
                // 上报玩家信息
                case SubmitType.kSubmitTypeGetUserinfoReply:{

                	// The coin string repeats the balance around a zero change, so coin 100 gives
                	// "100/0/100". The level string is level/exp/vip.
                	String coin_param=""+role_coin+"/"+"0"+"/"+role_coin+"";
                	String level_str=""+role_level+"/"+role_exp+"/"+role_vip+"";
                	ALogManager.sendALog(mActivity, role_id, "1", account_id, m_appVer, level_str, coin_param, ingot_param);
                    // Called after the log entry is sent, each time a user-info reply is
                    // submitted.
                    AvocadoSDk.getInstance().initAfterloginServer();
                }break;

            }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
	}

    /**
     * Returns "" when param_type is absent, and "{}" for an unknown type or unparseable input. For
     * type 1 it returns an object such as {"is_avilable":true}.
     */
    public String returnJsonParamToCPP(String jsonStr) {
        Log.i("====returnJsonParamToCPP","returnJsonParamToCPP print from java");
        JSONObject ret = new JSONObject();

        try {
            JSONObject jo = new JSONObject(jsonStr);

            if(!jo.has("param_type"))
                return "";

            int type = jo.getInt("param_type");
            switch (type){
                case ParamType.kParamTypeIsSDKViewAvailable:{
                    boolean flag = KTPlayManager.getInstance().isCommunityAvailable();
                    ret.put("is_avilable", flag);
                }break;
                default:
                    break;
            }
        }catch(JSONException e){
            e.printStackTrace();
        }

        return ret.toString();
	}

	/**
	 * Of the login fields only the role id is used; it is final so the Runnable can capture it. On
	 * the UI thread, the role id is set on billing before pending orders are checked, and then the
	 * reward video is initialised with the same id.
	 */
	public void setLoginDataFromCpp(String p_uid, final String p_roleid, String p_aid, String p_session, String p_roleName, String p_roleLevel, String p_hostID, String p_hostName, String p_vipLevel, String p_accessToken) {
		Log.i("====setLoginDataFromCpp", "setLoginDataFromCpp");
		mActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				GooglePay.getInstance().setRoleId(p_roleid);
				GooglePay.getInstance().checkPayOrders();
				SupersonicSDK.getInstance().initVideo(p_roleid);
			}
		});
	}

	public void submitUserInfoFromCpp(String userId, String roleId, String nickName, String lvstr, String serstr, String serverName, int trigger){
		
	}

    /**
     * Registered with GooglePay during doInitSDK. Both callbacks switch threads: billing events go
     * to the GL thread for native code, and purchase logging goes to the UI thread.
     */
    GooglePayCallbackInterface callbackInterface = new GooglePayCallbackInterface(){

        @Override
        public void payCallback(final int eventType, final String data) {
        	mActivity.runOnGLThread(new Runnable() {
        		@Override
        		public void run() {
        			Log.i("=====GooglePay", "paycallback");
        			// eventType and data reach native code unchanged.
        			NativeConnector.onEventFromJava(eventType, data);
        		}
        	});
        }

        @Override
        public void googlePaySuccessCallback(final String productID, final String orderID, final String price, final String ingot_param){
        	mActivity.runOnUiThread(new Runnable(){

				@Override
				public void run() {
		        	//角色信息收集
		        	String dataStr = NativeConnector.getUserInfo();
		        	// Role data is pulled from native code at purchase time. A missing role field
		        	// throws JSONException, and the purchase log is skipped.
		        	Log.i("=====googlePaySuccessCallback", dataStr);

		        	JSONObject json;

		        	try {
		        		json = new JSONObject(dataStr);

		        		String role_id = json.getString("role_id");
		        		String role_level = json.getString("role_level");
		        		int role_ingot = json.getInt("role_ingot");
		        		int role_last_ingot = json.getInt("role_last_ingot");

		        		// Logs type "2" with the price in both the first and fourth positions, and
		        		// uses the ingot string supplied by GooglePay rather than one computed
		        		// here.
		        		ALogManager.sendALog(mActivity, role_id, "2",
		        				price, productID, orderID, price,role_level, ingot_param);
		        	} catch (JSONException e) {
		        		e.printStackTrace();
		        	}
				}});
        }
    };

	/**
	 * Login and Avocado see every result first; only GooglePay's answer is returned, so the return
	 * value reflects billing alone.
	 */
	protected boolean onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.i("SDKManager", "onActivityResult");
		GoogleGameLogin.getInstance().onActivityResult(requestCode, resultCode, data);
        AvocadoSDk.getInstance().onActivityResult(requestCode,resultCode,data);
		return GooglePay.getInstance().onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Resumes the community, billing, video and Avocado SDKs; onPause pauses the same four in the
	 * same order.
	 */
	protected void onResume() {
		Log.i("SDKManager", "onResume");
		KTPlayManager.getInstance().onResume();
		GooglePay.getInstance().onResume();
        SupersonicSDK.getInstance().onResume();
        AvocadoSDk.getInstance().onResume();
	}

	public void onNewIntent(Intent intent) {
	}

	protected void onRestart() {
	}

	protected void onPause() {
		Log.i("SDKManager", "onPause");
		KTPlayManager.getInstance().onPause();
		GooglePay.getInstance().onPause();
        SupersonicSDK.getInstance().onPause();
        AvocadoSDk.getInstance().onPause();
	}

	/**
	 * Only the login SDK receives the start event.
	 */
	protected void onStart() {
        GoogleGameLogin.getInstance().onStart();
	}

	protected void onStop() {
	}

	/**
	 * Only billing is torn down on destroy.
	 */
	protected void onDestroy() {
        Log.i("====SDKManager", "onDestroy");
		GooglePay.getInstance().onDestroy();
	}

    /**
     * Static, so it can be called without going through the singleton; it reads the video SDK
     * state directly.
     */
    public static boolean isRewardVideaInitSuccess() {
        return SupersonicSDK.getInstance().isRewardVideoInitSuccess();
    }

    /**
     * Returns true for every key code, so each event is reported as handled, whether or not it was
     * back. Back shows a cancelable dialog: its positive button ends the process with
     * System.exit(0), and its negative button just dismisses it.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // 返回键弹出退出确认框
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            new AlertDialog.Builder(mActivity).setTitle("\u9000\u51fa\u6e38\u620f")
                    .setMessage("\u786e\u5b9a\u8981\u9000\u51fa\u6e38\u620f\u5417")
                    .setPositiveButton("\u786e\u5b9a", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            System.exit(0);
                        }
                    }).setNegativeButton("\u53d6\u6d88", null).setCancelable(true).create().show();
        }
        return true;
    }

    /**
     * Request types for returnJsonParamToCPP, matched against param_type.
     */
    class ParamType{
        public static final int kParamTypeIsSDKViewAvailable = 1;
    }
    
    /**
     * Codes matched against triggle_type in submitDataFromCpp. Not every code has a case there,
     * and 101 to 103 sit outside the 1 to 21 range of the others.
     */
    public class SubmitType {
        public static final int kSubmitTypeLoginSDK 			= 1;// 登录SDK触发
        public static final int kSubmitTypeLoginServer 			= 2;// 登录服务器触发
        public static final int kSubmitTypeCreateRole 			= 3;// 创建角色触发
        public static final int kSubmitTypeLevelUp 				= 4;// 玩家升级触发
        public static final int kSubmitTypeGuideFinishPerStep 	= 5;// 玩家完成新手引导触发
        public static final int kSubmitTypeGuideFinishAtPoint 	= 6;// 玩家完成新手引导指定节点触发
        public static final int kSubmitTypePassFinish 			= 7;// 玩家完成剧情关卡触发
        public static final int kSubmitTypeGotIngot 			= 8;// 玩家得到能量币触发
        public static final int kSubmitTypeUseIngot 			= 9;// 玩家使用能量币触发
        public static final int kSubmitTypeServerChargeVerifySucc = 10;// 服务端充值验证成功后触发
        public static final int kSubmitTypeOpenSDKView 			= 11;// 打开SDK社区
        public static final int kSubmitTypeGotoShare 			= 12;// 分享
        public static final int kSubmitTypeGetUserinfoReply 	= 13;// 玩家信息
        public static final int kSubmitTypeUserUnregister 		= 14;// 玩家登出
        public static final int kSubmitTypeGetItemsFromMailBox 	= 15;// 从邮箱领取道具
        public static final int kSubmitTypeGiveFriendPower = 16;// 赠送体力
        public static final int kSubmitTypeToast = 102;// 中间弹窗温馨提示
        public static final int kSubmitTypeVideoAds = 103;// 视频广告
        public static final int kSubmitTypeEvent = 101;// 事件
		public static final int kSubmitTypeGetCoin = 21;//得到金币
		public static final int kSubmitTypeUseCoin = 20;//使用金币

    };

}
