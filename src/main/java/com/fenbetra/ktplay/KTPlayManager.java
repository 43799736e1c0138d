/*
 * Starts the KTPlay SDK for a GameActivity. It registers listeners that turn each SDK callback
 * into a JSON string passed to NativeConnector.onEventFromJava, and it forwards show, availability
 * and lifecycle calls to KTPlay. The activity given to doInit is kept in a static field that
 * onResume and onPause reuse, so doInit must run before either of them. Only the activity-status
 * callback is moved onto the GL thread. The other callbacks call native code on whatever thread
 * KTPlay invokes them.
 */
package com.fenbetra.ktplay;

import android.util.Log;

import com.ktplay.open.KTPlay;
import com.ktplay.open.KTPlay.OnActivityStatusChangedListener;
import com.ktplay.open.KTPlay.OnAppearListener;
import com.ktplay.open.KTPlay.OnAvailabilityChangedListener;
import com.ktplay.open.KTPlay.OnDisappearListener;
import com.ktplay.open.KTPlay.OnSoundStartListener;
import com.ktplay.open.KTPlay.OnSoundStopListener;
import com.fenbetra.mbzj.GameActivity;
import com.fenbetra.mbzj.NativeConnector;
import com.fenbetra.mbzj.NativeConnector.EventType;

import org.json.JSONException;
import org.json.JSONObject;

public class KTPlayManager
{

	private final String APP_KEY = "YOUR_KTPLAY_APP_KEY";
	private final String APP_SECRET = "YOUR_KTPLAY_APP_SECRET";
	/**
	 * Shared instance, created lazily by getInstance. The public constructor still lets callers
	 * make other instances, and those all share the static mContext.
	 */
	private static KTPlayManager inst;
	private static GameActivity mContext;

	private final static String TAG = "Tests";

	public KTPlayManager()
	{
	}

	public static KTPlayManager getInstance()
	{
		if (inst == null)
		{
			inst = new KTPlayManager();
		}
		return inst;
	}

	public void doInit(GameActivity context)
	{
		mContext = context;
		KTPlay.startWithAppKey(context, APP_KEY, APP_SECRET);

		KTPlay.setOnActivityStatusChangedListener(new OnActivityStatusChangedListener() {
			
			@Override
			public void onActivityChanged(final boolean hasMessage)
			{
				Log.i(TAG,"onActivityChanged = " + hasMessage);
				// The event is posted through runOnGLThread, so native code receives it on the GL
				// thread. hasMessage is final so that the Runnable can capture it.
				mContext.runOnGLThread(new Runnable() {

					@Override
					public void run()
					{
						JSONObject json = new JSONObject();
						// If put fails, the stack trace is printed and the event is still sent,
						// with the empty object "{}".
						try
						{
							json.put("has_msg", hasMessage);
						} catch (JSONException e)
						{
							e.printStackTrace();
						}
						NativeConnector.onEventFromJava(
								EventType.kEventTypeSDKActivityChanged,
								json.toString());

					}
				});

			}
		});
		
		// Appear and disappear share kEventTypeSDKIsViewAppearOrDisappear and are told apart by
		// is_appear, which is true here and false in onDisappear.
		KTPlay.setOnAppearListener(new OnAppearListener() {
		    @Override
		    public void onAppear() {
		    	JSONObject json = new JSONObject();
			    try {
					json.put("is_appear", true);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			    NativeConnector.onEventFromJava(EventType.kEventTypeSDKIsViewAppearOrDisappear,json.toString());
		    	Log.i(TAG,"onAppear = true" );
		    }
		});
		
		KTPlay.setOnDisappearListener(new OnDisappearListener() {
		    @Override
		    public void onDisappear() {
		        JSONObject json = new JSONObject();
			    try {
					json.put("is_appear", false);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			    NativeConnector.onEventFromJava(EventType.kEventTypeSDKIsViewAppearOrDisappear,json.toString());
			    Log.i(TAG, "onDisappear = false");
		    }
		});
		
		// Sound start and stop share kEventTypeSDKSoundStartOrStop and are told apart by
		// is_sound_start.
		KTPlay.setOnSoundStartListener(new OnSoundStartListener() {
		    @Override
		    public void onSoundStart() {
		    	 JSONObject json = new JSONObject();
				    try {
						json.put("is_sound_start", true);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				    NativeConnector.onEventFromJava(EventType.kEventTypeSDKSoundStartOrStop,json.toString());
			    Log.i(TAG, "onSoundStart = false");
		    	
		    }
		});
		
		KTPlay.setOnSoundStopListener(new OnSoundStopListener() {
		    @Override
		    public void onSoundStop() {
		    	 JSONObject json = new JSONObject();
				    try {
						json.put("is_sound_start", false);
					} catch (JSONException e) {
						e.printStackTrace();
					}
					NativeConnector.onEventFromJava(EventType.kEventTypeSDKSoundStartOrStop,json.toString());
					
		    	    Log.i(TAG, "onSoundStop = false");
		    }
		});
		
		KTPlay.setOnAvailabilityChangedListener(new OnAvailabilityChangedListener() {
		    @Override
		    public void onAvailabilityChanged(boolean isAvailable) {
		        Log.i(TAG,"onAvailabilityChanged1 = " + isAvailable);
		    	JSONObject json = new JSONObject();
			    try {
					// The payload key is "is_avilable" exactly as written, for example
					// {"is_avilable":true}.
					json.put("is_avilable", isAvailable);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			    NativeConnector.onEventFromJava(EventType.kEventTypeSDKAvailabilityChanged,json.toString());
		        Log.i(TAG,"onAvailabilityChanged = " + isAvailable);
		    }
		});
	}

	public void showCommunityView()
	{
		KTPlay.show();
	}
	/*
	 * 判断社区是否可用
	 */
	public boolean isCommunityAvailable()
	{
		return KTPlay.isEnabled();
	}
	public void onResume()
	{
		// Uses the activity stored by the latest doInit call, not one passed in here.
		KTPlay.onResume(mContext);
	}

	public void onRestart()
	{
	}

	public void onPause()
	{
		KTPlay.onPause(mContext);
	}

	public void onStart()
	{
	}

}
