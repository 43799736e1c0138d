/*
 * Turns the BLOCK field of a server answer into AValue's block flag and shows ABlockDialog for a
 * blocked user. A null answer, or one without BLOCK, stores false.
 */
package com.valravan.util;

import android.app.Activity;
import android.content.Context;

import com.valravan.ablock.ABlockDialog;

import org.json.JSONObject;

public class ABlock {
    /**
     * Keeps the answer's BLOCK flag ("1" = blocked user) in AValue and shows the block dialog when
     * it is set.
     */
    public static void showBlockPopup(Context _context, JSONObject _response) {
        // optString gives "" for a missing field, so only the text "1" blocks; "0" or "" stores
        // false.
        AValue.setBlock(_response != null && _response.optString("BLOCK").equals("1"));
        if (AValue.getBlock()) {
            showBlockPopup(_context);
        }
    }

    /**
     * Shows the block dialog with the CS address.
     */
    public static void showBlockPopup(Context _context) {
        // An activity that has finished can no longer show a dialog.
        if (_context instanceof Activity && ((Activity) _context).isFinishing()) return;
        new ABlockDialog(_context).showABlock();
    }
}
