/*
 * Turns each list record, an '&'-separated string, into a row with an icon, a title, info text and
 * an install button. Views are inflated once per row and cached in a Holder kept in the view's
 * tag. A button click calls clickGame with the row's game id, which posts a click report. If the
 * reply has status "1" and an http, https or market link, the link is opened with ACTION_VIEW. The
 * context must be an Activity, because the constructor casts it.
 */
package com.valravan.crossshock;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.valravan.util.AKey;
import com.valravan.util.APopup;
import com.valravan.util.ATrace;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.loopj.android.image.SmartImageView;

import cz.msebera.android.httpclient.Header;

import java.util.List;

public class CrossShockListAdapter extends ArrayAdapter<String> {

    Context mContext;
    Activity activity;
    int numReward;

    /**
     * These belong to this adapter. The same params object is reused for every click, and its
     * three keys are set again each time.
     */
    AsyncHttpClient client = new AsyncHttpClient();
    RequestParams params = new RequestParams();

    public CrossShockListAdapter(Context context, List<String> objects) {
        // Passes 0 as the resource because getView inflates its own layout by name.
        super(context, 0, objects);

        mContext = context;
        // Throws ClassCastException when the context is not an Activity.
        activity = (Activity) context;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        Holder h;

        // A fresh row is inflated and its views are looked up once. A recycled row gets its cached
        // Holder back from the tag.
        if (convertView == null) {
            convertView = View.inflate(getContext(), mContext.getResources().getIdentifier("crossshock_item", "layout", mContext.getPackageName()), null);
            h = new Holder();

            h.ivCrossShockGameIcon = convertView.findViewById(mContext.getResources().getIdentifier("ivCrossShockGameIcon", "id", mContext.getPackageName()));
            h.tvCrossShockGameTitle = convertView.findViewById(mContext.getResources().getIdentifier("tvCrossShockGameTitle", "id", mContext.getPackageName()));
            h.tvCrossShockGameInfo = convertView.findViewById(mContext.getResources().getIdentifier("tvCrossShockGameInfo", "id", mContext.getPackageName()));
            h.btnCrossShockInstall = convertView.findViewById(mContext.getResources().getIdentifier("btnCrossShockInstall", "id", mContext.getPackageName()));

            convertView.setTag(h);
        } else {
            h = (Holder) convertView.getTag();
        }

        try {
            // The fields are title, game id, icon file and info text. For example,
            // "Title&42&icon.png&Desc" sets the title "Title", loads the icon file name after the
            // icon base path, shows "Desc", and clicks send "42". A record with fewer than four
            // fields throws at game[3] after the title has been set.
            final String[] game = getItem(position).split("&");

            h.tvCrossShockGameTitle.setText(game[0]);
            h.tvCrossShockGameInfo.setText(game[3]);

            h.ivCrossShockGameIcon.setImageUrl("http://www.crossshock.com/Icon/" + game[2]);

            // The button background depends on the manifest cp_id. Any id other than the three
            // listed uses the same drawable as the second case.
            if (AKey.getApiKeyFromManifest(mContext, "com.valravan.cp_id").equals("1387874931"))
                h.btnCrossShockInstall.setBackgroundResource(mContext.getResources().getIdentifier("crossshock_listview_button", "drawable", mContext.getPackageName()));
            else if(AKey.getApiKeyFromManifest(mContext,"com.valravan.cp_id").equals("1396428412"))
                h.btnCrossShockInstall.setBackgroundResource(mContext.getResources().getIdentifier("crossshock_listview_button2","drawable",mContext.getPackageName()));
            else if(AKey.getApiKeyFromManifest(mContext,"com.valravan.cp_id").equals("1415148815"))
                h.btnCrossShockInstall.setBackgroundResource(mContext.getResources().getIdentifier("crossshock_listview_button3","drawable",mContext.getPackageName()));
            else
                h.btnCrossShockInstall.setBackgroundResource(mContext.getResources().getIdentifier("crossshock_listview_button2","drawable",mContext.getPackageName()));

            // The listener holds this row's own game array, so a click always sends the game id of
            // the record last bound to the row.
            h.btnCrossShockInstall.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    clickGame(game[1]);
                }
            });
        } catch (ArrayIndexOutOfBoundsException e) {
            // A recycled row must not keep the previous game's install click.
            h.btnCrossShockInstall.setOnClickListener(null);
            ATrace.trace("CrossShock list error");
        }
        return convertView;
    }

    private class Holder {
        SmartImageView ivCrossShockGameIcon;
        TextView tvCrossShockGameTitle, tvCrossShockGameInfo;
        Button btnCrossShockInstall;
    }

    /**
     * Posts the caller's app key, device ANDROID_ID and the chosen game id as DestAppKey. Only
     * this row's id changes between clicks.
     */
    private void clickGame(final String gameid) {
        params.put("AppKey", CrossShockManager.getCrossShockAppkey(AKey.getApiKeyFromManifest(mContext, "com.valravan.cp_id")));
        params.put("UserKey", Settings.Secure.getString(getContext().getContentResolver(), Settings.Secure.ANDROID_ID));
        params.put("DestAppKey", gameid);

        client.post("http://www.crossshock.com:9696/Client/Click.aspx", params, new TextHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] header, String response) {
                ATrace.trace("CrossShock Click response : " + response);
                try {
                    // The reply is "status|link". Because trailing empties are dropped, "1|" gives
                    // one element, so responses[1] throws and the error popup appears.
                    String[] responses = response.split("\\|");
                    String status = responses[0];
                    // Only a web or store link is opened.
                    Uri link = Uri.parse(responses[1]);

                    if (!responses[1].isEmpty()) {
                        // String.matches checks the whole scheme and is case-sensitive, so only
                        // the exact "http", "https" or "market" opens. A link with no scheme is
                        // ignored silently.
                        if (status.equals("1") && link.getScheme() != null && link.getScheme().matches("https?|market")) {
                            Intent intent = new Intent(Intent.ACTION_VIEW, link);
                            // The context is an Activity, so it can start the viewer without a
                            // new-task flag.
                            mContext.startActivity(intent);
                        }
                    }
                } catch (ArrayIndexOutOfBoundsException e) {
                    APopup.showPopup(mContext, "오류가 발생하였습니다.\n잠시후에 다시 시도해주세요.");
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] header, String errorResponse, Throwable error) {
                // Network failure shows the same popup as a malformed reply.
                APopup.showPopup(mContext, "오류가 발생하였습니다.\n잠시후에 다시 시도해주세요.");
            }
        });
    }
}
