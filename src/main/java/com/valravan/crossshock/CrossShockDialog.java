/*
 * Fetches a list of games from the remote list endpoint and shows them in a full-screen,
 * transparent dialog. CrossShockManager.showCrossShock builds the dialog and calls
 * getListCrossShock. The dialog stays hidden until the server answers with status "1". Only then
 * does show() run onCreate, which sets the layout and wires the close button. After that the
 * '|'-separated records are handed to CrossShockListAdapter. Any other status cancels the dialog
 * and shows a popup, and a network failure only shows an error popup.
 */
package com.valravan.crossshock;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ListView;

import com.valravan.util.AKey;
import com.valravan.util.APopup;
import com.valravan.util.ATrace;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;

public class CrossShockDialog extends Dialog {

    private ListView listview;
    private ArrayList<String> game;
    /**
     * The client and params are static, so every dialog instance shares them, and each request
     * sets the same two keys again.
     */
    private static AsyncHttpClient client = new AsyncHttpClient();
    private static RequestParams params = new RequestParams();
    private Button btnCloseCrossShock;
    private CrossShockListAdapter crossshocklistAdapter;
    private Context mContext;

    /**
     * The context is kept because layouts and ids are looked up by name through its resources and
     * package name. The finishing check also only applies when this context is an Activity.
     */
    public CrossShockDialog(Context context) {
        super(context);
        mContext = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // On Android this must come before setContentView, or requesting the feature throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Orientation is read once, when the dialog is first created. getIdentifier returns 0 if a
        // layout with that name is missing.
        if (mContext.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            setContentView(mContext.getResources().getIdentifier("crossshock", "layout", mContext.getPackageName()));
        } else {
            setContentView(mContext.getResources().getIdentifier("crossshock_landscape", "layout", mContext.getPackageName()));
        }
        // Drops the dim, fills and goes full-screen, and clears the window background so only the
        // layout's own background shows.
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        btnCloseCrossShock = findViewById(mContext.getResources().getIdentifier("btnCloseCrossShock", "id", mContext.getPackageName()));
        btnCloseCrossShock.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    /**
     * Call this instead of show(): the dialog shows itself only after a successful list response.
     */
    public void getListCrossShock() {
        params.put("AppKey", CrossShockManager.getCrossShockAppkey(AKey.getApiKeyFromManifest(mContext, "com.valravan.cp_id")));
        params.put("UserKey", Settings.Secure.getString(getContext().getContentResolver(), Settings.Secure.ANDROID_ID));

        client.post("http://www.crossshock.com:9696/Client/GetList.aspx", params, new TextHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] header, String response) {
                ATrace.trace("CrossShock GetList response " + response);
                // The response is "status|record|record…". For example,
                // "1|A&1&a.png&x|B&2&b.png&y" gives status "1" and two records. Java's split drops
                // trailing empty strings, so "1|" yields no records.
                String[] responses = response.split("\\|");
                String status = responses[0];

                game = new ArrayList<>();
                game.clear();

                if (status.equals("1")) {
                    // The activity may have finished while the list was on its way.
                    if (mContext instanceof Activity && ((Activity) mContext).isFinishing()) return;
                    // show() triggers onCreate the first time, which sets the content view. It
                    // must run before the findViewById below, or the list view would not be found.
                    show();
                    // entries after the status field are the game records
                    for (int i = 1; i < responses.length; i++) {
                        game.add(responses[i]);
                    }

                    crossshocklistAdapter = new CrossShockListAdapter(mContext, game);
                    listview = findViewById(mContext.getResources().getIdentifier("crossshocklistView", "id", mContext.getPackageName()));
                    listview.setVisibility(View.VISIBLE);
                    listview.setAdapter(crossshocklistAdapter);
                    listview.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
                } else {
                    // The dialog was never shown here, so cancel() just discards it before the
                    // popup appears.
                    cancel();
                    APopup.showPopup(mContext, "현재 보상 받으실 수 있는 게임이 없습니다.");
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] header, String errorResponse, Throwable error) {
                APopup.showPopup(mContext, "오류가 발생하였습니다.\n잠시후에 다시 시도해주세요.");
            }
        });
    }
}
