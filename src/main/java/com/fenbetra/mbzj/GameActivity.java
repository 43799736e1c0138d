/*
 * Hosts the Cocos2d-x engine view and connects it to SDKManager. onCreate records the activity in
 * the static instance, lets the engine build its view through onCreateView, then sets up
 * SDKManager with the fixed channel and the app's version name and starts PushService. Every later
 * lifecycle callback, activity result, new intent and key press goes on to SDKManager, so
 * SDKManager has to be set up in onCreate before any of them arrives.
 */
package com.fenbetra.mbzj;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.KeyEvent;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxGLSurfaceView;

/**
 * The engine activity: shows LuaGLSurfaceView and hands every lifecycle step to SDKManager.
 */
public class GameActivity extends Cocos2dxActivity implements GoogleApiClient.OnConnectionFailedListener {

    private static final String CHANNEL = "google";

    public static GameActivity instance = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate, so code that runs during the engine's own setup can already
        // reach this activity through instance.
        instance = this;
        super.onCreate(savedInstanceState);
        // If the package lookup fails, SDKManager is set up with an empty version name.
        String versionName = "";
        try {
            versionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        SDKManager.getInstance().init(this, CHANNEL, versionName);
        // The push service keeps the stored pushes scheduled and posts them when their alarms fire.
        startService(new Intent(this, PushService.class));
    }

    @Override
    public Cocos2dxGLSurfaceView onCreateView() {
        return new LuaGLSurfaceView(this);
    }

    public String getDeviceId_2() {
        // Returns the Settings.Secure ANDROID_ID string of this device.
        return Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    @Override
    public void onConnectionFailed(ConnectionResult result) {
        Log.i("GameActivity", "onConnectionFailed " + result);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // SDKManager sees the result first. The activity's own handling runs only when SDKManager
        // returns false.
        if (!SDKManager.getInstance().onActivityResult(requestCode, resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        SDKManager.getInstance().onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        SDKManager.getInstance().onPause();
    }

    @Override
    protected void onStart() {
        super.onStart();
        SDKManager.getInstance().onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
        SDKManager.getInstance().onStop();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        SDKManager.getInstance().onRestart();
    }

    @Override
    protected void onDestroy() {
        // SDKManager is torn down before the engine's onDestroy, which reverses the order used in
        // onCreate.
        SDKManager.getInstance().onDestroy();
        super.onDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        SDKManager.getInstance().onNewIntent(intent);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The key press is never passed to super, so SDKManager's return value alone decides
        // whether it counts as handled.
        return SDKManager.getInstance().onKeyDown(keyCode, event);
    }
}
