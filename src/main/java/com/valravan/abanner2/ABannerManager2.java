/*
 * Static entry points that each build a fresh ABannerDialog2 for the given context. One starts the
 * server request, and the dialog shows itself once the response arrives; the other shows a
 * caller-supplied banner at once. The static field is cleared right after each call, so the
 * manager keeps no handle to the dialog and cannot dismiss it.
 */
package com.valravan.abanner2;

import android.app.Activity;
import android.content.Context;

public class ABannerManager2 extends Activity {

    private static ABannerDialog2 aBannerDialog = null;

    // 배너 url list 요청
    public static void showABanner(Context _context) {
        // The pending request's response handler refers to the dialog, which shows itself later
        // even though the field is cleared next.
        aBannerDialog = new ABannerDialog2(_context);
        aBannerDialog.requestABannerList();
        aBannerDialog = null;
    }

    // 파라미터로 받은 url들로 배너 노출
    public static void showABanner(Context _context, String _bannerImageURL, String _targetURL, String _target2URL, String _target3URL) {
        // Unlike the list path, this call shows the dialog before returning.
        aBannerDialog = new ABannerDialog2(_context);
        aBannerDialog.showABanner(_context, _bannerImageURL, _targetURL, _target2URL, _target3URL);
        aBannerDialog = null;
    }

}
