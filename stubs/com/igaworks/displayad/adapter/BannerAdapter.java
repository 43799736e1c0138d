// Stand-in for an IGAW display-ad banner adapter: makes the banner view of its network (tagged "network:type")
// and keeps whether its ad runs.
package com.igaworks.displayad.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class BannerAdapter {
    public final String network, type, spotKey;
    final ViewGroup container;
    public boolean running;

    BannerAdapter(String network, String type, String spotKey, ViewGroup container) {
        this.network = network; this.type = type; this.spotKey = spotKey; this.container = container;
    }

    public View makeBannerView(Context context) {
        TextView view = new TextView(context);
        view.setTag(network + ":" + type);
        view.setText(network + " " + spotKey);
        return view;
    }

    /**
     * Only sets running here; a real network adapter requests and shows an ad at this point.
     */
    public void startBannerAd(Context context) { running = true; }

    public void stopBannerAd() { running = false; }
}
