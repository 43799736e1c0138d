/*
 * Full-screen, transparent dialog that fetches a list of image banners and shows itself only when
 * the fetch succeeds. loadANotice posts the manifest's cp_id, cp_key and cp_os. When STAT_CODE is
 * "1" it keeps the entries that have a small image URL and calls show(), which runs onCreate to
 * pick the orientation layout and wire the close button. Only then does it find the list view and
 * attach an ANoticeListAdapter. The HTTP client and parameter set are static, so every instance
 * shares them.
 */
package com.valravan.anotice;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ListView;

import com.valravan.util.AKey;
import com.valravan.util.ATrace;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ANoticeDialog extends Dialog {
    /**
     * Shared by all instances; each loadANotice call overwrites the same three keys in the static
     * params rather than adding new ones.
     */
    private static AsyncHttpClient client = new AsyncHttpClient();
    private static RequestParams params = new RequestParams();
    private ANoticeListAdapter aNoticelistAdapter;
    private JSONArray jArray = null;
    private JSONObject banner;
    private ArrayList<JSONObject> banners;
    private ListView listview;
    private Context mContext;
    private Button btnCloseANotice;

    public ANoticeDialog(Context context) {
        super(context);
        mContext = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The layout is chosen once, from the orientation at creation time; both names are looked
        // up by resource name in the host app's package, so that app must define them.
        if (mContext.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            setContentView(mContext.getResources().getIdentifier("anotice", "layout", mContext.getPackageName()));
        } else {
            setContentView(mContext.getResources().getIdentifier("anotice_landscape", "layout", mContext.getPackageName()));
        }
        // Removes the dim and stretches the window over the whole screen with no status bar, so
        // only the layout content over a transparent background is visible.
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.MATCH_PARENT);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT)); // 배경 투명

        btnCloseANotice = findViewById(mContext.getResources().getIdentifier("btnCloseANotice", "id", mContext.getPackageName()));
        btnCloseANotice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ATrace.trace("loadANotice" + " onClose");
                dismiss();
            }
        });
    }

    /**
     * Dialog has no onDestroy callback of its own, so this runs only when called directly; it just
     * dismisses.
     */
    protected void onDestroy() {
        dismiss();
    }

    public void loadANotice() {
        Log.d("AvocadoSDK", "loadANotice");
        // Parameters
        params.put("cp_id", AKey.getApiKeyFromManifest(mContext, "com.valravan.cp_id"));
        params.put("cp_key", AKey.getApiKeyFromManifest(mContext, "com.valravan.cp_key"));
        params.put("cp_os", AKey.getApiKeyFromManifest(mContext, "com.valravan.cp_os"));

        // Connecting to http
        client.post("https://api.sdkhost.example/mobile/api/get_images_banner.php?version=2", params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                // A missing STAT_CODE or IMAGE_VIEW throws JSONException, which is caught below
                // and leaves the dialog unshown.
                try {
                    ATrace.trace("loadANotice" + " onSuccess : " + response);
                    // Any status other than "1" is ignored silently and nothing is shown.
                    if (response.getString("STAT_CODE").equals("1")) {
                        jArray = response.getJSONArray("IMAGE_VIEW");
                        banners = new ArrayList<JSONObject>();
                        banners.clear();
                        for (int i = 0; i < jArray.length(); i++) {
                            // Entries without a SMALL_IMAGE_URL are dropped; for example, three
                            // entries where one has an empty URL give a two-item list.
                            if (!jArray.optJSONObject(i).optString("SMALL_IMAGE_URL").isEmpty()) {
                                banner = jArray.optJSONObject(i);
                                banners.add(banner);
                            }
                        }
                        // The activity may have finished while the list was on its way.
                        if (mContext instanceof Activity && ((Activity) mContext).isFinishing()) return;
                        // show() must come first because it triggers onCreate, which sets the
                        // content view; before that the list view cannot be found.
                        show();
                        aNoticelistAdapter = new ANoticeListAdapter(mContext, banners);
                        listview = findViewById(mContext.getResources().getIdentifier("aNoticelistView", "id", mContext.getPackageName()));
                        listview.setAdapter(aNoticelistAdapter);
                        listview.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
                    }
                } catch (JSONException e) {
                    ATrace.trace("loadANotice" + " onFail");
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                // Failures are only traced and the dialog stays hidden.
                ATrace.trace("loadANotice" + " onFailure");
            }
        });
    }
}
