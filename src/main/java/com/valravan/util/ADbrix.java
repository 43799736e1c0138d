/*
 * Starts the IgawCommon session with the stored user id and records first-time and purchase events
 * through IgawAdbrix.
 */
package com.valravan.util;

import android.content.Context;

import com.igaworks.IgawCommon;
import com.igaworks.adbrix.IgawAdbrix;

public class ADbrix {
    public static void initADBrix(Context _context) {
        ATrace.trace("initADBrix");
    IgawCommon.startApplication(_context);
    IgawCommon.startSession(_context);
        //트래킹할 유저ID를 넘겨주는 메소드
    IgawCommon.setUserId(AValue.getUniqueUserID());
        IgawAdbrix.firstTimeExperience("LoginSuccess");
}

    /**
     * Each purchase is tagged with an "item_" prefix, so "105" is recorded as "item_105".
     */
    public static void sendPurchase(String _col_value1) {
        //구매 이벤트
        IgawAdbrix.buy("item_" + _col_value1);
    }
}
