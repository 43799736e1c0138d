/*
 * Registers the app with GCM under SENDER_ID on a new thread for each initGCM call. A successful
 * registration stores the id through AValue.setGcmRegID and logs it through ATrace. On an
 * IOException only the error message is logged and setGcmRegID is not called.
 */
package com.valravan.gcm;

import android.content.Context;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.valravan.util.ATrace;
import com.valravan.util.AValue;

import java.io.IOException;

public class GcmManager {
    // GCM sender id (the project number the pushes are sent from); a placeholder value.
    private static final String SENDER_ID = "000000000000";

    /**
     * Registers with GCM on a thread of its own (register blocks) and keeps the registration id
     * in AValue.
     */
    public static void initGCM(final Context _mContext) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    String regid = GoogleCloudMessaging.getInstance(_mContext).register(SENDER_ID);
                    // Set from the worker thread, so the id becomes available some time after
                    // initGCM has returned.
                    AValue.setGcmRegID(regid);
                    ATrace.trace("GCM regid : " + regid);
                } catch (IOException e) {
                    ATrace.trace("GCM register error : " + e.getMessage());
                }
            }
        }).start();
    }
}
