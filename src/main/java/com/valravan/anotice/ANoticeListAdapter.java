/*
 * Renders each banner JSON object as one clickable image and routes the click by the object's
 * TARGET field. Views are inflated from an orientation-specific layout and reused through a Holder
 * kept in the view tag. A click opens a web view, the cross-shock screen, or an external browser
 * with the user id appended. For any other target that has an IMAGE_URL, it opens a banner through
 * ABannerManager2.
 */
package com.valravan.anotice;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import com.valravan.abanner2.ABannerManager2;
import com.valravan.crossshock.CrossShockManager;
import com.valravan.util.AValue;
import com.valravan.webview.AWebviewManager;
import com.loopj.android.image.SmartImageView;

import java.util.List;

import org.json.JSONObject;

public class ANoticeListAdapter extends ArrayAdapter<JSONObject> {
    private Context mContext;
    private Intent intent;

    public ANoticeListAdapter(Context context, List<JSONObject> objects) {
        // Resource id 0 is passed because getView inflates its own layouts and never uses a
        // default one.
        super(context, 0, objects);
        mContext = context;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        Holder h;

        // A fresh view is inflated only when none is recycled, and its layout follows the current
        // orientation.
        if (convertView == null) {
            if (mContext.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                convertView = View.inflate(getContext(), mContext.getResources().getIdentifier("anotice_item", "layout", mContext.getPackageName()), null);
            } else {
                convertView = View.inflate(getContext(), mContext.getResources().getIdentifier("anotice_landscape_item", "layout", mContext.getPackageName()), null);
            }
            h = new Holder();

            // ui
            h.ivAnoticeBanner = convertView.findViewById(mContext.getResources().getIdentifier("ivAnoticeBanner", "id", mContext.getPackageName()));
            // FIT_XY stretches the image to fill the view, ignoring its aspect ratio.
            h.ivAnoticeBanner.setScaleType(ImageView.ScaleType.FIT_XY);

            convertView.setTag(h);
        } else {
            h = (Holder) convertView.getTag();
        }

        h.ivAnoticeBanner.setImageUrl(getItem(position).optString("SMALL_IMAGE_URL"));
        // The listener is replaced on every bind so that a recycled view acts on its new position,
        // not the one it first showed.
        h.ivAnoticeBanner.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(getItem(position).optString("TARGET").equals("webview")) {
                    AWebviewManager.showAWebview(mContext, getItem(position).optString("TARGET2"));
                } else if(getItem(position).optString("TARGET").equals("crossshock")) {
                    CrossShockManager.showCrossShock(mContext);
                }  else if(getItem(position).optString("TARGET").equals("browser")) {
                    String _target2URL = getItem(position).optString("TARGET2");
                    // Any '?' means a query string already exists, so the id is joined with '&':
                    // "p?a=1" becomes "p?a=1&kakao_id=U", while "p" becomes "p?k=1&kakao_id=U".
                    if(_target2URL.matches(".*\\?.*")) {
                        _target2URL = _target2URL + "&kakao_id=" + AValue.getUniqueUserID();
                    } else {
                        _target2URL = _target2URL + "?k=1&kakao_id=" + AValue.getUniqueUserID();
                    }
                    intent = new Intent(Intent.ACTION_VIEW, Uri.parse(_target2URL));
                    mContext.startActivity(intent);
                } else {
                    // Other targets open a banner only if IMAGE_URL is set; otherwise the click
                    // does nothing.
                    if(!getItem(position).optString("IMAGE_URL").isEmpty()) {
                        ABannerManager2.showABanner(mContext, getItem(position).optString("IMAGE_URL"), getItem(position).optString("TARGET"), getItem(position).optString("TARGET2"), getItem(position).optString("TARGET3"));
                    }
                }
            }
        });

        return convertView;
    }

    private class Holder {
        SmartImageView ivAnoticeBanner;
    }
}
