/*
 * Sends one collection-log event to the server and, depending on the event type, starts or
 * notifies other SDK modules. sendALog builds form parameters from manifest keys, the user id, the
 * type and numbered values. Type "1" (game start) first initializes the GCM, toast, ADbrix,
 * Facebook and cross-shock modules and adds device fields, while type "2" (purchase) forwards the
 * first value to three purchase reporters. The POST runs asynchronously and its success response
 * drives the block and notice popups; a separate offline check can show the block popup before any
 * reply arrives.
 */
package com.valravan.alog;

import android.content.Context;
import android.provider.Settings;

import com.valravan.atoast.AToastManager2;
import com.valravan.crossshock.CrossShockManager;
import com.valravan.gcm.GcmManager;
import com.valravan.util.ABlock;
import com.valravan.util.ADbrix;
import com.valravan.util.AFacebook;
import com.valravan.util.AKey;
import com.valravan.util.ANetwork;
import com.valravan.util.APopup;
import com.valravan.util.ATrace;
import com.valravan.util.AUpdate;
import com.valravan.util.AValue;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import org.json.JSONObject;

public class ALogManager {
    public static void sendALog(final Context _mContext, final String _unique_user_id, final String _col_type, final String... _col_values) {
        // 업데이트 공지 팝업
        AUpdate.showUpdatePopup(_mContext);

        AsyncHttpClient client = new AsyncHttpClient();

        RequestParams params = new RequestParams();
        params.put("cp_id", AKey.getApiKeyFromManifest(_mContext, "com.valravan.cp_id"));
        params.put("cp_key", AKey.getApiKeyFromManifest(_mContext, "com.valravan.cp_key"));
        params.put("cp_os", AKey.getApiKeyFromManifest(_mContext, "com.valravan.cp_os"));
        params.put("kakao_id", _unique_user_id);
        params.put("col_type", _col_type);
        // Values are numbered from 1, so ("a", "b") becomes col_value1=a and col_value2=b; an
        // empty varargs array adds no value fields.
        for (int i = 0; i < _col_values.length; i++) {
            params.put("col_value" + (i + 1), _col_values[i]);
        }

        // 게임 실행이면 GCM 생성, 구매면 Toast 전환구매 로그 생성
        if(_col_type.equals("1")) {
            AValue.setUniqueUserID(_unique_user_id);
            GcmManager.initGCM(_mContext);
            AToastManager2.initToast(_mContext);
            ADbrix.initADBrix(_mContext);
            AFacebook.initFacebook(_mContext);

            CrossShockManager.gameStartCrossShock(_mContext);

            // Reads whatever registration ID AValue holds right after initGCM; this field and
            // android_id are sent only with game-start events.
            params.put("gcm_regid", AValue.getGcmRegID()); // 게임 실행에만
            params.put("android_id", Settings.Secure.getString(_mContext.getContentResolver(), Settings.Secure.ANDROID_ID)); // 게임 실행에만
        } else if(_col_type.equals("2")) { //구매
            // Type "2" requires at least one value, since index 0 is read without a length check;
            // that same value goes to all three reporters.
            AToastManager2.sendPurchase(_col_values[0]);
            ADbrix.sendPurchase(_col_values[0]);
            AFacebook.sendPurchase(_col_values[0]);
        }

        // Parameters are traced only on devices whose ANDROID_ID equals one of the two listed
        // values.
        if (Settings.Secure.getString(_mContext.getContentResolver(), Settings.Secure.ANDROID_ID).equals("c8f0ef5214f3c401") || Settings.Secure.getString(_mContext.getContentResolver(), Settings.Secure.ANDROID_ID).equals("c1476d96fba6651b")) {
            ATrace.trace("sendALog params : " + params);
        }

        // post returns at once and the callbacks run later, so sendALog finishes before any popup
        // driven by the response can appear.
        client.post("https://api.sdkhost.example/mobile/api/collect_log.php", params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] header, JSONObject response) {
                ATrace.trace("sendALog onSuccess " + _col_type + ", _mContext : " + _mContext + ", response : " + response);
                // 차단 팝업
                ABlock.showBlockPopup(_mContext, response);
                // 공지사항 팝업
                APopup.showPopup(_mContext, response);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                ATrace.trace("sendALog onFailure " + errorResponse);
            }
        });

        // 인터넷 체크
        if (!ANetwork.getConnectivityStatus(_mContext)) {
            // The connectivity check runs after the request is queued, so the request is still
            // attempted offline and the block popup is shown without a response.
            ATrace.trace("no internet "+"_mContext : "+_mContext);

            // 차단 팝업
            ABlock.showBlockPopup(_mContext);
        }
    }
}
