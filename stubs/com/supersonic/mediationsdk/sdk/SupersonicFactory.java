// Stand-in for Supersonic's factory: the one mediation agent of the process.
package com.supersonic.mediationsdk.sdk;

public class SupersonicFactory {
    private static Supersonic agent;

    public static synchronized Supersonic getInstance() {
        if (agent == null) agent = new Supersonic();
        return agent;
    }
}
