/*
 * Static entry points drive the remote calls using a context the caller supplies.
 * gameStartCrossShock reports a game start, and when the reply is exactly "1" it runs
 * rewardCheckCrossShock. That method reads the pending reward, converts it to crystals at 20 per
 * crystal, and posts the grant to the event server. Only when the grant returns STAT_CODE "1" does
 * it post RewardClear "1". showCrossShock opens the list dialog. mContext and crossShockDialog are
 * static and replaced on every entry call, so later calls act on the last context given. As an
 * Activity, the class also starts the imported session tracker on resume and ends it on pause.
 */
package com.valravan.crossshock;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.provider.Settings;

import com.valravan.util.AKey;
import com.valravan.util.ATrace;
import com.valravan.util.AValue;
import com.igaworks.IgawCommon;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import org.json.JSONException;
import org.json.JSONObject;

public class CrossShockManager extends Activity {
    /**
     * Set only by gameStartCrossShock and showCrossShock. rewardCheckCrossShock and the dismiss
     * listener read it, so one of those must run first or a NullPointerException follows.
     */
    private static Context mContext;
    private static CrossShockDialog crossShockDialog;
    private static AsyncHttpClient client = new AsyncHttpClient();

    @Override
    protected void onResume() {
        super.onResume();
        // Paired with endSession in onPause, so a session spans exactly the time this activity is
        // resumed.
        IgawCommon.startSession(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        IgawCommon.endSession();
    }

    public static void gameStartCrossShock(Context _mContext){
        mContext = _mContext;
        // The dialog is created but not shown here. It is kept so
        // finishActivityWhenDialogDismissed has something to attach to.
        crossShockDialog = new CrossShockDialog(_mContext);
        RequestParams params = new RequestParams();
        params.put("AppKey",getCrossShockAppkey(AKey.getApiKeyFromManifest(mContext,"com.valravan.cp_id")));
        params.put("UserKey", Settings.Secure.getString(_mContext.getContentResolver(), Settings.Secure.ANDROID_ID));

        client.post("http://www.crossshock.com:9696/Client/GameStart.aspx", params, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] header, String errorResponse, Throwable error) {
                ATrace.trace("GameStart fail");
            }

            @Override
            public void onSuccess(int statusCode, Header[] header, String response) {
                ATrace.trace("CrossShock GameStart response : " + response);
                // Compares exactly, so a reply with extra whitespace does not trigger the reward
                // check.
                if(response.equals("1")){
                    rewardCheckCrossShock();
                }
            }
        });
    }

    /**
     * Relies on the static mContext set by an earlier entry call.
     */
    public static void rewardCheckCrossShock() {
        RequestParams params = new RequestParams();
        params.put("AppKey", getCrossShockAppkey(AKey.getApiKeyFromManifest(mContext, "com.valravan.cp_id")));
        params.put("UserKey", Settings.Secure.getString(mContext.getContentResolver(), Settings.Secure.ANDROID_ID));
        // This first call sends RewardClear "0". The same endpoint receives "1" only after the
        // crystal grant succeeds.
        params.put("RewardClear", "0");

        client.post("http://www.crossshock.com:9696/Client/RewardCheck.aspx", params, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] header, String errorResponse, Throwable error) {
                ATrace.trace("RewardCheck fail");
            }

            @Override
            public void onSuccess(int statusCode, Header[] header, String response) {
                try {
                    ATrace.trace("CrossShock RewardCheck response : " + response);
                    // The expected reply is "status|reward". A reply with no '|' throws at
                    // responses[1] and is only traced.
                    String[] responses = response.split("\\|");
                    String status = responses[0];
                    String reward = responses[1];
                    int numReward = Integer.parseInt(reward);

                    // Integer division: reward "45" gives 45/20 = 2 crystals, while "19" gives 0
                    // and nothing is granted or cleared.
                    if (status.equals("1") && numReward / 20 > 0) {
                        int calNumReward = numReward / 20;
                        RequestParams params = new RequestParams();
                        params.put("cp_id", AKey.getApiKeyFromManifest(mContext, "com.valravan.cp_id"));
                        params.put("cp_key", AKey.getApiKeyFromManifest(mContext, "com.valravan.cp_key"));
                        params.put("cp_os", AKey.getApiKeyFromManifest(mContext, "com.valravan.cp_os"));
                        // The user id comes from AValue, and the three cp_ values come from
                        // manifest metadata.
                        params.put("kakao_id", AValue.getUniqueUserID());
                        params.put("crystal", calNumReward + "");
                        params.put("android_id", Settings.Secure.getString(mContext.getContentResolver(), Settings.Secure.ANDROID_ID));

                        ATrace.trace("CrossShock RewardCheck crystal : " + calNumReward);

                        client.post("https://events.example/mobile/api/fm_event_gift_crystal.php", params, new JsonHttpResponseHandler() {
                            @Override
                            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                                ATrace.trace("fm_event_gift_crystal onSuccess " + response);

                                try {
                                    // getString throws JSONException when STAT_CODE is missing.
                                    // The catch below only traces it, so no clear is sent.
                                    if(response.getString("STAT_CODE").equals("1")){
                                        RequestParams params = new RequestParams();
                                        params.put("AppKey", getCrossShockAppkey(AKey.getApiKeyFromManifest(mContext, "com.valravan.cp_id")));
                                        params.put("UserKey", Settings.Secure.getString(mContext.getContentResolver(), Settings.Secure.ANDROID_ID));
                                        params.put("RewardClear", "1");

                                        // The reward is cleared only after the grant is confirmed,
                                        // so a failed grant leaves it pending for the next check.
                                        client.post("http://www.crossshock.com:9696/Client/RewardCheck.aspx", params, new TextHttpResponseHandler() {
                                            @Override
                                            public void onFailure(int statusCode, Header[] header, String errorResponse, Throwable error) {
                                                ATrace.trace("RewardCheck fail");
                                            }

                                            @Override
                                            public void onSuccess(int statusCode, Header[] header, String response) {
                                                ATrace.trace("RewardCheck success :" + response);
                                            }
                                        });
                                    }
                                } catch (JSONException e) {
                                    ATrace.trace("crosshockreward onFailure " + e);
                                }
                            }

                            @Override
                            public void onFailure(int statusCode, Header[] headers, String errorResponse, Throwable error) {
                                ATrace.trace("crosshockreward onFailure " + error);
                            }
                        });
                    }
                } catch (ArrayIndexOutOfBoundsException e) {
                    ATrace.trace("CrossShock RewardCheck response error : "+response);
                }
            }
        });
    }

    /**
     * Replaces the stored context and dialog. The new dialog appears only if its list request
     * succeeds.
     */
    public static void showCrossShock(Context _context) {
        mContext = _context;
        crossShockDialog = new CrossShockDialog(_context);
        crossShockDialog.getListCrossShock();
    }

    /**
     * Maps a manifest cp_id to an app key, and two of the ids share one key. Any other id returns
     * the initial value unchanged, and a null id throws in the switch.
     */
    public static String getCrossShockAppkey(String cp_id){
        String crossshockAppKey = "";

        switch(cp_id){
            case "1387874931":
                crossshockAppKey = "CROSSSHOCK_APP_KEY_1";
                break;
            case "1396428412":
                crossshockAppKey = "CROSSSHOCK_APP_KEY_2";
                break;
            case "1415148815":
                crossshockAppKey = "CROSSSHOCK_APP_KEY_3";
                break;
            case "1381480319":
                crossshockAppKey = "CROSSSHOCK_APP_KEY_3";
                break;
        }

        return crossshockAppKey;
    }

    /**
     * Hooks the dialog stored most recently by an entry call, and does nothing if none exists yet.
     * It must be called before that dialog is dismissed.
     */
    public void finishActivityWhenDialogDismissed() {
        if (crossShockDialog != null) {
            // At dismissal the listener casts the static mContext to Activity and finishes
            // whichever context was stored last.
            crossShockDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface arg0) {
                    ((Activity) mContext).finish();
                }
            });
        }
    }
}
