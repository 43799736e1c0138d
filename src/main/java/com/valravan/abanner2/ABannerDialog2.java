/*
 * Shows a full-screen, transparent dialog that presents image banners one at a time: either a list
 * fetched from the server, or a single banner the caller supplies. requestABannerList posts the
 * manifest keys and stores the returned array. It then calls show() and checkABanner("now"), which
 * moves the shared cursor past entries whose URL lacks "jpg" or that were hidden today, then
 * either displays the entry through showABanner(int) or dismisses the dialog. The close button
 * saves today's date under the entry's UNIQUE_NO when the checkbox is ticked, then advances with
 * checkABanner("next"). Views and prefs are only set in onCreate, which Dialog runs on the first
 * show(), so show() must come before anything that touches them.
 */
package com.valravan.abanner2;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;

import com.valravan.util.AKey;
import com.valravan.util.AValue;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.loopj.android.image.SmartImageView;

import cz.msebera.android.httpclient.Header;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ABannerDialog2 extends Dialog {
    private CheckBox chkToday;

    /**
     * Static, so every dialog instance posts through the same client and the same parameter set;
     * each put replaces the earlier value for that key.
     */
    private static AsyncHttpClient client = new AsyncHttpClient();
    private static RequestParams params = new RequestParams();

    /**
     * Views are looked up by name in onCreate and stay null until the dialog is first shown.
     */
    private SmartImageView ivABanner = null;
    private ImageButton ibtnTarget = null;
    private ImageButton ibtnTarget2 = null;
    private ImageButton ibtnTarget3 = null;
    private Button btnCloseABanner = null;
    /**
     * Static, so the pending "hide today" choice is shared across instances.
     */
    private static Boolean isChkToday = false;
    /**
     * Holds the last launched intent; each target listener overwrites it.
     */
    private Intent intent;
    private Context mContext = null;
    /**
     * The IMAGE_VIEW array from the last successful response; null until then.
     */
    private JSONArray bannerJArray = null;
    /**
     * Index of the banner on screen. The close handler and the target listeners read it at click
     * time, so they always act on the current banner.
     */
    private int nowABannerCount = 0;
    private int totalABannerCount = 0;
    /**
     * Opened in onCreate from a file named "today_" plus cp_id; it maps "chkedday_" plus UNIQUE_NO
     * to the yyyyMMdd day the banner was hidden.
     */
    SharedPreferences prefs;

    /**
     * The context is kept because layouts and ids are resolved by name at runtime through
     * getIdentifier, not through generated R constants.
     */
    public ABannerDialog2(Context _context) {
        super(_context);
        mContext = _context;
    }

    /**
     * Orientation is read once here, so a rotation after creation keeps the layout chosen at first
     * show.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // ATitle bar 없애기
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        //스크린이 세로인지 확인
        if(mContext.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT)
        {
            setContentView(mContext.getResources().getIdentifier("abanner", "layout", mContext.getPackageName()));
        }else{
            setContentView(mContext.getResources().getIdentifier("abanner_landscape", "layout", mContext.getPackageName()));
        }


        // 배경 어둡게 하지 않기
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        // MATCH_PARENT makes the transparent window cover the whole screen, so the layout decides
        // where the banner sits.
        getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);

        // 전체 화면
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // Transparent background
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        // The host app must define these ids in both the portrait and landscape layouts, because
        // findViewById is given whatever id the name lookup returns.
        ibtnTarget = findViewById(mContext.getResources().getIdentifier("ibtnTarget", "id", mContext.getPackageName()));
        ibtnTarget2 = findViewById(mContext.getResources().getIdentifier("ibtnTarget2", "id", mContext.getPackageName()));
        ibtnTarget3 = findViewById(mContext.getResources().getIdentifier("ibtnTarget3", "id", mContext.getPackageName()));
        ivABanner = findViewById(mContext.getResources().getIdentifier("ivABanner", "id", mContext.getPackageName()));

        //하루동안 안보기 프리퍼런스
        prefs = mContext.getSharedPreferences("today_" + AKey.getApiKeyFromManifest(mContext, "com.valravan.cp_id"), Context.MODE_PRIVATE);

        //하루동안 안보기 체크박스
        chkToday = findViewById(mContext.getResources().getIdentifier("chkToday", "id", mContext.getPackageName()));
        // Ticking the box only records the choice in the static flag; nothing is saved until the
        // close button is pressed.
        chkToday.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (buttonView.getId() == mContext.getResources().getIdentifier("chkToday", "id", mContext.getPackageName())) {
                    isChkToday = isChecked;
                }
            }
        });

        //닫기 버튼
        btnCloseABanner = findViewById(mContext.getResources().getIdentifier("btnCloseABanner", "id", mContext.getPackageName()));
        // Order matters here: the date must be saved before checkABanner("next") moves the cursor,
        // so it is stored under the banner being closed.
        btnCloseABanner.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //닫기 전에 하루동안 안보기가 체크되어있으면 유니크넘버를 붙인 키에 오늘 날짜를 저장함

                if (isChkToday == true) {
                    SharedPreferences.Editor editor = prefs.edit();
                    // The value is the eight-digit day from getToday; checkABanner later compares
                    // it as a string against the current day.
                    editor.putString("chkedday_" + bannerJArray.optJSONObject(nowABannerCount).optString("UNIQUE_NO"), getToday());
                    editor.commit();

                    isChkToday = false;
                }
                // Unchecking also fires the change listener, which sets the static flag to false
                // for the next banner.
                chkToday.setChecked(false);

                //닫기 버튼깐 다음 새로운 배너 보여주는 함수 실행
                checkABanner("next");
            }
        });

    }


    // 배너 url list 요청
    public void requestABannerList() {
        // All three values come from the host manifest and are resent on every request.
        params.put("cp_id", AKey.getApiKeyFromManifest(mContext, "com.valravan.cp_id"));
        params.put("cp_key", AKey.getApiKeyFromManifest(mContext, "com.valravan.cp_key"));
        params.put("cp_os", AKey.getApiKeyFromManifest(mContext, "com.valravan.cp_os"));
        client.post("https://api.example/mobile/api/get_images_banner.php?version=2", params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                try {
                    // Any STAT_CODE other than "1" leaves the dialog unshown and the method does
                    // nothing more.
                    if (response.getString("STAT_CODE").equals("1")) {
                        bannerJArray = response.getJSONArray("IMAGE_VIEW");

                        // The cursor is reset so that a repeated request starts again from the
                        // first entry.
                        nowABannerCount = 0;
                        totalABannerCount = bannerJArray.length();

                        // The activity may have finished while the list was on its way.
                        if (mContext instanceof Activity && ((Activity) mContext).isFinishing()) return;
                        // show() runs before checkABanner so that onCreate has created the views
                        // and prefs it reads.
                        show();
                        checkABanner("now");
                    }
                } catch (JSONException e) {
                    // A missing STAT_CODE or IMAGE_VIEW lands here before show(), so the user sees
                    // nothing.
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Example with three entries, where entry 0 is a png and entries 1 and 2 are jpg and not
     * hidden, called with "now". At i=0 entry 0 fails the jpg test and the cursor becomes 1; entry
     * 1 passes both tests, and so does every later pass. The result is showABanner(1). The tests
     * read the cursor, not i, and optJSONObject returns null past the end, so the checks stop once
     * the cursor reaches the array length.
     */
    private void checkABanner(String _kind) {
        //'now'는 처음 실행할 때 시작 카운트 0을 위해서, 'next'는 닫았을 때 다음 카운트를 위해 쓰는 파라미터

        //너는 next면 지금 현재 위치에서 다른 애로 바꿔야하니까카운트 하나 올려주는거고 now면 처음 실행해서 하는거니까 카운트 그대로 두는거고~
        if(_kind == "next"){
            nowABannerCount = nowABannerCount + 1;
        }

        //필터링 함
        for (int i = nowABannerCount; i < totalABannerCount; i++) {
            if (bannerJArray.optJSONObject(nowABannerCount) != null && !bannerJArray.optJSONObject(nowABannerCount).optString("IMAGE_URL").matches(".*jpg.*")) { // jpg 이미지가 아니면 건너뜀
                nowABannerCount = nowABannerCount + 1;
            }
            if (bannerJArray.optJSONObject(nowABannerCount) != null && prefs.getString("chkedday_" + bannerJArray.optJSONObject(nowABannerCount).optString("UNIQUE_NO"),"").equals(getToday())) {
                //하루동안 안보기 값이 오늘 날짜와 같으면 건너뜀
                nowABannerCount = nowABannerCount + 1;
            }
        }

        //더이상 보여줄게 없으면 디스미스 아니면 다시 실행하는 함수
        if (nowABannerCount < totalABannerCount) {
            // An empty array gives 0 < 0, which is false, so the dialog is dismissed straight
            // away.
            showABanner(nowABannerCount);
        } else {
            //더 이상 보여줄게 없으면 페이지 닫아줘
            dismiss();
        }
    }

    //지정한 순서의 배너 보여주기
    public void showABanner(int _order) {
        // The checkbox is shown here because list banners have a UNIQUE_NO that the close button
        // can save.
        chkToday.setVisibility(View.VISIBLE);
        // Setting the cursor means a direct call with an index also changes which entry the close
        // button and target buttons act on.
        nowABannerCount = _order;

        //jpg 이미지인 경우만 보여줌
        if (bannerJArray.optJSONObject(nowABannerCount).optString("IMAGE_URL").matches(".*jpg.*")) {
            ivABanner.setImageUrl(bannerJArray.optJSONObject(nowABannerCount).optString("IMAGE_URL"));

            // target1
            ibtnTarget.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // optString returns "" for a missing key, so the empty-string test is what
                    // disables a button with no target.
                    if (bannerJArray.optJSONObject(nowABannerCount).optString("TARGET") != null && bannerJArray.optJSONObject(nowABannerCount).optString("TARGET").equals("") == false) {
                        // The user ID is appended as "&kakao_id=…", so the target URL needs to
                        // contain a query string already.
                        intent = new Intent(Intent.ACTION_VIEW, Uri.parse(bannerJArray.optJSONObject(nowABannerCount).optString("TARGET") + "&kakao_id=" + AValue.getUniqueUserID()));
                        mContext.startActivity(intent);
                    }
                }
            });

            // target2
            ibtnTarget2.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    if (bannerJArray.optJSONObject(nowABannerCount).optString("TARGET2") != null && bannerJArray.optJSONObject(nowABannerCount).optString("TARGET2").equals("") == false) {
                        intent = new Intent(Intent.ACTION_VIEW, Uri.parse(bannerJArray.optJSONObject(nowABannerCount).optString("TARGET2") + "&kakao_id=" + AValue.getUniqueUserID()));
                        mContext.startActivity(intent);
                    }
                }
            });

            // target3
            ibtnTarget3.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    if (bannerJArray.optJSONObject(nowABannerCount).optString("TARGET3") != null && bannerJArray.optJSONObject(nowABannerCount).optString("TARGET3").equals("") == false) {
                        intent = new Intent(Intent.ACTION_VIEW, Uri.parse(bannerJArray.optJSONObject(nowABannerCount).optString("TARGET3") + "&kakao_id=" + AValue.getUniqueUserID()));
                        mContext.startActivity(intent);
                    }
                }
            });
        }
    }


    /**
     * Shows one banner from caller-supplied URLs with no server list. show() comes first so that
     * onCreate has created the views. The checkbox is hidden because there is no UNIQUE_NO to
     * store a hide date under.
     */
    public void showABanner(Context _context, String _bannerImageURL, String _targetURL, String _target2URL, String _target3URL) {
        show();

        //하루동안 안보기 체크박스 숨김
        chkToday.setVisibility(View.INVISIBLE);

        //이미지 불러오기
        ivABanner.setImageUrl(_bannerImageURL);

        // target1
        ibtnTarget.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // A null or empty URL makes that button do nothing when pressed.
                if (_targetURL != null && _targetURL.equals("") == false) {
                    intent = new Intent(Intent.ACTION_VIEW, Uri.parse(_targetURL + "&kakao_id=" + AValue.getUniqueUserID()));
                    // Launches from the context passed to this method, not from mContext.
                    _context.startActivity(intent);
                }
            }
        });

        // target2
        ibtnTarget2.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (_target2URL != null && _target2URL.equals("") == false) {
                    intent = new Intent(Intent.ACTION_VIEW, Uri.parse(_target2URL + "&kakao_id=" + AValue.getUniqueUserID()));
                    _context.startActivity(intent);
                }
            }
        });

        // target3
        ibtnTarget3.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (_target3URL != null && _target3URL.equals("") == false) {
                    intent = new Intent(Intent.ACTION_VIEW, Uri.parse(_target3URL + "&kakao_id=" + AValue.getUniqueUserID()));
                    _context.startActivity(intent);
                }
            }
        });
    }

    /**
     * Returns the device's local day as yyyyMMdd. A hidden banner therefore reappears once the
     * local date changes.
     */
    private String getToday() {
        SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMdd", Locale.KOREA);
        return formatter.format(new Date());
    }


}
