/*
 * Displays a full-screen blocking dialog whose text view shows a support contact address. The
 * address is chosen in onCreate from the manifest's cp_id, and for one cp_id also from cp_os, with
 * a default when no case matches. showABlock logs the call and shows the dialog; the first show()
 * triggers onCreate, which inflates the layout by name and fills in the address. The theme, layout
 * and view id are all looked up by name, so the host app has to provide resources with those
 * names.
 */
package com.valravan.ablock;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.valravan.util.AKey;
import com.valravan.util.ATrace;

public class ABlockDialog extends Dialog {
	Context mContext = null;
	public ABlockDialog(Context _context) {
		// The theme is resolved by name, so the host app must define a style called
		// Theme_Translucent_NoTitleBar.
		super(_context, _context.getResources().getIdentifier("Theme_Translucent_NoTitleBar", "style", _context.getPackageName()));
		mContext = _context;
	}

	protected void onCreate(Bundle savedInstanceState) {
		// ATitle bar 없애기
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(mContext.getResources().getIdentifier("ablock", "layout", mContext.getPackageName()));

		getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
		// 전체 화면
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);		
		
		TextView tv_cs_address = findViewById(mContext.getResources().getIdentifier("tv_cs_address", "id", mContext.getPackageName()));
		// This default remains when cp_id matches none of the cases below.
		String cs_address = "google.cs@support.example";
		// A string switch, so cp_id must match a case label exactly, character for character.
		switch (AKey.getApiKeyFromManifest(mContext, "com.valravan.cp_id")) {		
		case "1414046566" :
			cs_address = "kakao.cs@support.example";
			break;
		case "1387874931" :
			// For this one cp_id, a cp_os of "3" selects a different address; any other cp_os
			// value takes the else branch.
			if (AKey.getApiKeyFromManifest(mContext, "com.valravan.cp_os").equals("3")) {
				cs_address = "naver.cs@support.example";
			} else {
				cs_address = "kakao.cs@support.example";
			}
			break;
		case "1415148815" :
			cs_address = "town.cs@support.example";
			break;
		case "1403656996" :
			cs_address = "jm.cs@support.example";
			break;
		case "1396428412" :
			cs_address = "pk.cs@support.example";
			break;
		case "1427155918" :
			cs_address = "sg.cs@support.example";
			break;
		case "1437702017" :
			cs_address = "google.cs@support.example";
			break;
		}
		tv_cs_address.setText(cs_address);
	}


	public void showABlock() {
	 	// The call is traced before show(), which on the first call also runs onCreate and fills
	 	// in the address.
	 	ATrace.trace("showABlock");		
	 	show();   
	}


}
