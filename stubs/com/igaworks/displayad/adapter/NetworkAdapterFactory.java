// Stand-in for IGAW display-ad's adapter factory: a banner adapter of the named network, none without a name.
package com.igaworks.displayad.adapter;

import android.view.ViewGroup;

public class NetworkAdapterFactory {
    public static BannerAdapter getBannerAdapter(String network, String type, String spotKey, ViewGroup container) {
        if (network == null || network.isEmpty()) return null;
        return new BannerAdapter(network, type, spotKey, container);
    }
}
