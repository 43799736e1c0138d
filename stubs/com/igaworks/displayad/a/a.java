// Stand-in for IGAW display-ad's banner owner (obfuscated name a kept): the spot schedule, container, running adapter
// and rotation index BannerRunnable reads; f() moves to the next network and schedules the next rotation.
package com.igaworks.displayad.a;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;

import com.igaworks.displayad.adapter.BannerAdapter;
import com.igaworks.displayad.common.DAErrorCode;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class a {
    public interface BannerListener { void OnBannerAdReceiveFailed(DAErrorCode code); }

    /** A spot's rotation: its networks in turn, and which of them IGAW's own server serves. */
    public static class Spot {
        final List<String> networks;
        final Set<String> serverTypes;

        Spot(List<String> networks, Set<String> serverTypes) { this.networks = networks; this.serverTypes = serverTypes; }

        public List<String> g() { return networks; }
    }

    /** The spots the server configured: rotations and single units. */
    public static class Schedule {
        final Map<String, Spot> rotations = new HashMap<String, Spot>();
        final Set<String> units = new HashSet<String>();

        public void rotation(String key, List<String> networks, String... serverTypes) {
            rotations.put(key, new Spot(networks, new HashSet<String>(Arrays.asList(serverTypes))));
        }

        public void unit(String key, String type) { units.add(key + "/" + type); }

        public boolean b(String key) { return rotations.containsKey(key) && !rotations.get(key).networks.isEmpty(); }

        public Spot a(String key) { return rotations.get(key); }

        public String a(String key, int index) { return rotations.get(key).networks.get(index); }

        public boolean b(String network, String key) { return b(key) && rotations.get(key).serverTypes.contains(network); }

        public boolean d(String key, String type) { return units.contains(key + "/" + type); }
    }

    public final List<String> reports = Collections.synchronizedList(new ArrayList<String>());
    public Context a, b_3;
    public ViewGroup c;
    public BannerAdapter d;
    public BannerListener e_3;
    public final Schedule i_2 = new Schedule();
    public String j;
    public int k_2;
    public boolean o;
    public long interval = 30000;
    private final Handler handler = new Handler(Looper.getMainLooper());

    public a(Context context, ViewGroup container, BannerListener listener) {
        a = context; b_3 = context; c = container; e_3 = listener;
    }

    /** Runs the banner of the spot with this key. */
    public void start(String key) {
        j = key;
        o = true;
        handler.post(new BannerRunnable(this, key));
    }

    void f() {
        k_2++;
        handler.postDelayed(new BannerRunnable(this, j), interval);
    }

    /** Reports a mediation event (kind: e's ordinal) for the network. */
    static void access$6600(a owner, String network, boolean mediation, int kind) {
        owner.reports.add(network + " " + mediation + " " + kind);
    }
}
