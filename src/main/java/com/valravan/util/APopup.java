/*
 * Shows messages in a standard AlertDialog whose OK button just closes it. The JSONObject overload
 * takes the NOTICE text of a server answer and hands it to the String overload, which logs every
 * message through ATrace, even one it then cannot show.
 */
package com.valravan.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;

import org.json.JSONObject;

/**
 * Simple message popup with one OK button.
 */
public class APopup {
    public static void showPopup(Context _context, String _message) {
        ATrace.trace("showPopup " + _message);
        // An activity that has finished can no longer show a dialog.
        if (_context instanceof Activity && ((Activity) _context).isFinishing()) return;
        new AlertDialog.Builder(_context).setMessage(_message).setPositiveButton(android.R.string.ok, null).setCancelable(true).show();
    }

    /**
     * Shows the NOTICE of a server answer; an answer without one shows nothing.
     */
    public static void showPopup(Context _context, JSONObject _response) {
        if (_response != null && !_response.optString("NOTICE").isEmpty()) {
            showPopup(_context, _response.optString("NOTICE"));
        }
    }
}
