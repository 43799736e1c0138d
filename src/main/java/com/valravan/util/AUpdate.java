/*
 * Asks a version backend for the latest published version code, posting the cp_id, cp_key and
 * cp_os values that AKey returns for the given context. If the answer parses as an integer above
 * the installed versionCode, it shows a non-cancelable dialog. That dialog's button opens the
 * store page for this package. The two static fields hold the last compared pair and are rewritten
 * on each successful response.
 */
package com.valravan.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

public class AUpdate {
    static int nowAppVersionCode;
    static int updateVersionCode;

    /**
     * A single static async client is shared by every showUpdatePopup call.
     */
    private static AsyncHttpClient client = new AsyncHttpClient();
    public static void showUpdatePopup(final Context _context) {
        RequestParams params = new RequestParams();
        params.put("cp_id", AKey.getApiKeyFromManifest(_context, "com.valravan.cp_id"));
        params.put("cp_key", AKey.getApiKeyFromManifest(_context, "com.valravan.cp_key"));
        params.put("cp_os", AKey.getApiKeyFromManifest(_context, "com.valravan.cp_os"));
        client.post("https://api.vendor-backend.example/mobile/api/get_versioncode.php", params, new TextHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] header, String response) {
                // The response body is expected to be an integer, with or without surrounding
                // whitespace; any other answer (an error page, no body) means no update.
                try {
                    updateVersionCode = Integer.parseInt(response.trim());
                } catch (NullPointerException | NumberFormatException e) {
                    return;
                }

                nowAppVersionCode = 0;
                try {
                    nowAppVersionCode = _context.getPackageManager().getPackageInfo(_context.getPackageName(), 0).versionCode;
                } catch (PackageManager.NameNotFoundException e) {
                    // An unknown package leaves the installed code at 0, so any positive server
                    // code then triggers the dialog.
                    nowAppVersionCode = 0;
                }
                ATrace.trace("nowAppVersionCode : " + nowAppVersionCode + "/" + "updateVersionCode : " + updateVersionCode);

                // Example: if the server says 42 and the installed code is 40, the dialog shows. A
                // server answer of 40 or 0 shows nothing.
                if (updateVersionCode != 0 && updateVersionCode > nowAppVersionCode) {
                    // A Dialog needs an Activity context to show, so _context must be one, and not
                    // one that finished while the answer was on its way.
                    if (_context instanceof Activity && ((Activity) _context).isFinishing()) return;
                    final Dialog aupdate = new Dialog(_context);
                    aupdate.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    aupdate.setContentView(_context.getResources().getIdentifier("aupdate", "layout", _context.getPackageName()));
                    // Back presses cannot close the dialog, and the button does not dismiss it, so
                    // it stays up after the store is launched.
                    aupdate.setCancelable(false);

                    Button updateButton = aupdate.findViewById(_context.getResources().getIdentifier("btnAUpdate", "id", _context.getPackageName()));

                    updateButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent marketLaunch = new Intent(Intent.ACTION_VIEW);
                            // The market scheme sends the request to whichever app handles store
                            // links, keyed by this package name.
                            marketLaunch.setData(Uri.parse("market://details?id=" + _context.getPackageName()));
                            _context.startActivity(marketLaunch);
                        }
                    });

                    aupdate.show();
                }

            }

            // A failed request shows nothing and leaves both static fields unchanged.
            @Override
            public void onFailure(int statusCode, Header[] header, String response, Throwable t) {

            }
        });
    }
}
