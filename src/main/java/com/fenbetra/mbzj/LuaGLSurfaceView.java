/*
 * Handles the back key on the cocos2d-x GL surface. Once native code reports that resources are
 * loaded, it asks native code on the GL thread whether to quit. If the answer is yes, it shows a
 * confirm dialog on the UI thread whose positive button shuts the game down. Both thread hops go
 * through the static GameActivity.instance, which must be set before any back press.
 */
package com.fenbetra.mbzj;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.Log;
import android.view.KeyEvent;

import org.cocos2dx.lib.Cocos2dxGLSurfaceView;

class LuaGLSurfaceView extends Cocos2dxGLSurfaceView{

	public LuaGLSurfaceView(Context context){
		super(context);
	}
	// 退出游戏弹出框
	private void exitLayer() {

		GameActivity.instance.runOnGLThread(new Runnable() {
			@Override
			public void run() {
				boolean result = NativeConnector.onBackKeyDown();
				Log.i("=========exitLayer", "result =" + result);
				if (result) {
					exitGame();
				}
			}
		});
	}

	/**
	 * Description 退出游戏
	 */
	private void exitGame(){
            GameActivity.instance.runOnUiThread(new Runnable()
            {
        		@Override
        		public void run() {
        			new AlertDialog.Builder(GameActivity.instance)
        					.setMessage("\uac8c\uc784\uc744 \uc885\ub8cc\ud560\uae4c\uc694?")
        					.setPositiveButton(
        							"\ud655\uc778",
        							new DialogInterface.OnClickListener() {
        								@Override
        								public void onClick(
        										DialogInterface dialog,
        										int which) {
        									// Native exit runs before finish, and System.exit(0)
        									// then ends the process, so nothing after it runs.
        									dialog.cancel();
        									NativeConnector
        											.exitApplication();
        									GameActivity.instance
        											.finish();
        									System.exit(0);
        								}
        							})
        					.setNegativeButton(
        							"\ucde8\uc18c",
        							new DialogInterface.OnClickListener() {
        								@Override
        								public void onClick(
        										DialogInterface dialog,
        										int which) {
        								}
        							}).show();

        		}
        	});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// 资源加载完成后才响应返回键
			if(NativeConnector.getIsFinishLoadingRes().equals("1")){
				Log.i("onKeyDown:", "loadingfinish");
				exitLayer();
			}else{
				Log.i("onKeyDown:", "loadingunfinish");
			}
		}
		// super.onKeyDown still runs for every key, including back presses that opened the dialog.
		return super.onKeyDown(keyCode, event);
	}
}
