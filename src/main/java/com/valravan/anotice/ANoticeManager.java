/*
 * Static entry point that starts the notice dialog's banner fetch; the dialog shows itself later
 * if the fetch succeeds. The static field holds the dialog only while showANotice runs, and
 * finishActivityWhenDialogDismissed adds a dismiss listener only while that field is non-null.
 */
package com.valravan.anotice;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;

import com.valravan.util.ATrace;

public class ANoticeManager extends Activity {
	private Context mContext;
    private static ANoticeDialog aNoticeDialog;

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }
    
    public static void showANotice(Context _context) {
        ATrace.trace("showANotice");
        ATrace.trace("_context : "+_context);
    	
        aNoticeDialog = new ANoticeDialog(_context);

        if(aNoticeDialog != null && _context != null) {
            aNoticeDialog.loadANotice();
        }

        // The static reference is dropped at once; the pending request's handler still holds the
        // dialog until the server responds.
        aNoticeDialog = null;
    }

    public void finishActivityWhenDialogDismissed() {
        // finish the activity when the dialog is closed
        if(aNoticeDialog != null) {
            aNoticeDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    ((Activity) mContext).finish();
                }
            });
        }
    }
}
