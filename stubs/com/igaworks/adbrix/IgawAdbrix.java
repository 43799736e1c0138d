// Stand-in for IGAW ADBrix: records first-time-experience and purchase events, each under the tracked user id.
package com.igaworks.adbrix;

import com.igaworks.IgawCommon;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class IgawAdbrix {
    public static final List<String> events = Collections.synchronizedList(new ArrayList<String>());

    /**
     * Events only land in events here; ADBrix sends them to its server.
     */
    public static void firstTimeExperience(String name) { events.add("fte " + name + " " + IgawCommon.getUserId()); }

    public static void buy(String name) { events.add("buy " + name + " " + IgawCommon.getUserId()); }
}
