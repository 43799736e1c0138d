/*
 * Builds a dialog without a title that fills the window, inflates a layout chosen by orientation,
 * loads the URL into its WebView and shows it. Layouts and view ids are looked up by name at
 * runtime through getIdentifier, so the layouts awebview and awebview_landscape must exist, and
 * each must contain views with the ids AWebview and btnCloseAWebview.
 */
package com.valravan.webview;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Configuration;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;

import com.valravan.util.ATrace;

/**
 * Full-screen dialog with a WebView showing the given URL and a close button.
 */
public class AWebviewManager {
    public static void showAWebview(Context _context, String _url) {
        ATrace.trace("showAWebview " + _url);
        final Dialog awebview = new Dialog(_context);
        // requestWindowFeature has to come before setContentView, or the dialog throws.
        awebview.requestWindowFeature(Window.FEATURE_NO_TITLE);
        if (_context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            awebview.setContentView(_context.getResources().getIdentifier("awebview", "layout", _context.getPackageName()));
        } else {
            awebview.setContentView(_context.getResources().getIdentifier("awebview_landscape", "layout", _context.getPackageName()));
        }
        awebview.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);

        WebView webView = awebview.findViewById(_context.getResources().getIdentifier("AWebview", "id", _context.getPackageName()));
        // links open inside the web view
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(_url);

        Button btnClose = awebview.findViewById(_context.getResources().getIdentifier("btnCloseAWebview", "id", _context.getPackageName()));
        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                awebview.dismiss();
            }
        });
        awebview.show();
    }
}
