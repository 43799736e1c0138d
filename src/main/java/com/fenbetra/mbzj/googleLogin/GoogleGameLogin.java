/*
 * Wraps Google Sign-In for the game activity and passes a successful sign-in to native code
 * through NativeConnector.callLogin. getInstance returns one shared instance. init must run before
 * login, signOut or disConnected, because they use the GoogleApiClient it builds, which requests
 * email and an ID token for the server client id. login starts the sign-in activity, and the
 * activity must pass its result to onActivityResult, which handles only the RC_SIGN_IN request
 * code.
 */
package com.fenbetra.mbzj.googleLogin;

import android.content.Intent;
import android.util.Log;
import android.widget.Toast;

import com.valravan.mbzj.R;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.fenbetra.mbzj.GameActivity;
import com.fenbetra.mbzj.NativeConnector;

import java.util.UUID;

public class GoogleGameLogin {

	private static final String TAG = "GoogleGameLogin";
	/**
	 * Request code attached to the sign-in activity; onActivityResult ignores results that carry
	 * any other code.
	 */
	private static final int RC_SIGN_IN = 9001;

	private GameActivity mActivity = null;
	private String m_appChannel = null;
	private static GoogleGameLogin googleLogin = null;
	 
	private GoogleApiClient mGoogleApiClient;
	 
	public static GoogleGameLogin getInstance()
	{
		if( googleLogin == null )
		{
			googleLogin = new GoogleGameLogin();
		}
		
		return googleLogin;
	}
	 
	public void init( final GameActivity ctx,  final String appChannel )
	{
		mActivity = ctx;
		m_appChannel = appChannel;
		
		final GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN).requestEmail()
				.requestIdToken(mActivity.getString(R.string.server_client_id)).build();

		// enableAutoManage ties the client connection to the activity lifecycle, and the activity
		// is also passed as the connection-failure listener.
		mGoogleApiClient = new GoogleApiClient.Builder(mActivity).enableAutoManage(mActivity, mActivity).addApi(Auth.GOOGLE_SIGN_IN_API, gso)
				.build();
	}
	
	
	 public void login()
	 {
		Intent signInIntent = Auth.GoogleSignInApi.getSignInIntent(mGoogleApiClient);
		mActivity.startActivityForResult(signInIntent, RC_SIGN_IN);
	 }
	 
	 private boolean isAutoLogin()
	 {
		 return false;
	 }
	 
	public class LoginType{
		public final static int NORMAL_LOGIN = 0;
		public final static int SWITCH_LOGIN = 1;
	}
	 
	 public void signOut()
	 {
		Auth.GoogleSignInApi.signOut(mGoogleApiClient);
	 }
	 
	 public void disConnected()
	 {
		Auth.GoogleSignInApi.revokeAccess(mGoogleApiClient);
	 }
	 
	 
	 public void onStart()
	 {
		Log.i( "====GoogleLoginSign", "onStart" );
	 }
	 

	 public void onActivityResult( int requestCode, int resultCode, Intent data )
	 {
		 if(requestCode == RC_SIGN_IN)
		 {
		 	GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);
		 	handleSignInResult(result);
		 }
	 }
	 
	 /**
	  * On success, shows a short toast and then, on the GL thread, calls native login with the
	  * account id, device id, the channel from init, a fresh random UUID and the ID token. On
	  * failure only a toast is shown, and a null result does nothing.
	  */
	 private void handleSignInResult(GoogleSignInResult result)
	 {
		 if( result != null )
		 {
			 Log.i( "====handleSignInResult", "Login result " + result.isSuccess() );
			 
		 	if(result.isSuccess()) 
		 	{
		 		final GoogleSignInAccount acct = result.getSignInAccount();
		 		
		 		Log.i( "====id", "" + acct.getId() );
		 			
		 		 Toast toast = Toast.makeText(mActivity.getApplicationContext(), "로그인 성공", Toast.LENGTH_SHORT);
				 toast.show();
				 mActivity.runOnGLThread(new Runnable() {
							@Override
							public void run() {
							
								String uuid = UUID.randomUUID().toString();
								if( uuid == null )
								{
									uuid = "";
								}
								
								// The literal arguments are passed as they stand; only the account
								// id, device id, channel, UUID and ID token vary from call to
								// call.
								NativeConnector.callLogin(
										acct.getId() , "1" , "111111111" 
										, mActivity.getDeviceId_2() , "ANDROID-KOREA" , "1" , m_appChannel , 1 , uuid , "4.14.1"
										, acct.getIdToken() );
					
							}
				});
		      }else
		      {
		    	  Toast toast = Toast.makeText(mActivity.getApplicationContext(), "로그인 실패", Toast.LENGTH_SHORT);
		    	  toast.show();
		      }
		 }
	 }

}
