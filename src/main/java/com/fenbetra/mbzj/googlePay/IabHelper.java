/*
 * Wraps version 3 of the billing service's AIDL interface for one-time "inapp" products.
 * startSetup binds the service and checks support. launchPurchaseFlow, queryInventoryAsync and
 * consumeAsync all call through mService, so setup must have connected first; dispose unbinds the
 * service and forgets it. A purchase takes two steps: launchPurchaseFlow stores a request code and
 * a listener, then the activity's onActivityResult must pass its result to handleActivityResult,
 * which checks the data and signature and calls the listener once.
 */
package com.fenbetra.mbzj.googlePay;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.android.vending.billing.IInAppBillingService;

import java.security.KeyFactory;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;

import org.json.JSONException;

/**
 * In-app billing over the store's billing service, version 3 of its interface. Every purchase's
 * signature is checked against the app's public key (X.509, base64), and an unverified purchase
 * is a failure. Query and consume run on a thread of their own; their listeners, like the
 * others, are called on the main thread.
 */
public class IabHelper {
	/**
	 * Non-negative codes come from the store. The codes from -1001 to -1005 are defined here for
	 * failures on the device side, so the two ranges never overlap.
	 */
	public static final int BILLING_RESPONSE_RESULT_OK = 0;
	public static final int BILLING_RESPONSE_RESULT_USER_CANCELED = 1;
	public static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;
	public static final int IABHELPER_REMOTE_EXCEPTION = -1001;
	public static final int IABHELPER_BAD_RESPONSE = -1002;
	public static final int IABHELPER_VERIFICATION_FAILED = -1003;
	public static final int IABHELPER_SEND_INTENT_FAILED = -1004;
	public static final int IABHELPER_USER_CANCELLED = -1005;

	private static final String TAG = "IabHelper";
	private static final String ITEM_TYPE_INAPP = "inapp";

	public interface OnIabSetupFinishedListener {
		void onIabSetupFinished(IabResult result);
	}

	public interface QueryInventoryFinishedListener {
		void onQueryInventoryFinished(IabResult result, Inventory inv);
	}

	public interface OnIabPurchaseFinishedListener {
		void onIabPurchaseFinished(IabResult result, Purchase info);
	}

	public interface OnConsumeFinishedListener {
		void onConsumeFinished(Purchase purchase, IabResult result);
	}

	private final Context mContext;
	private final String mSignatureBase64;
	/**
	 * Runs on the main looper; the worker threads post their listener calls through it.
	 */
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private boolean mDebugLog = false;
	private IInAppBillingService mService;
	private ServiceConnection mServiceConn;
	/**
	 * Request code of the purchase in flight, with mPurchaseListener below. Only one purchase is
	 * tracked, so a second launch replaces both.
	 */
	private int mRequestCode;
	private OnIabPurchaseFinishedListener mPurchaseListener;

	public IabHelper(Context ctx, String base64PublicKey) {
		// Keeping the application context means the helper holds no reference to the activity that
		// created it.
		mContext = ctx.getApplicationContext();
		mSignatureBase64 = base64PublicKey;
	}

	public void enableDebugLogging(boolean enable) {
		mDebugLog = enable;
	}

	private void logDebug(String msg) {
		if (mDebugLog)
			Log.d(TAG, msg);
	}

	/**
	 * Binds the store's billing service; without one on the device, setup fails at once.
	 */
	public void startSetup(final OnIabSetupFinishedListener listener) {
		Intent intent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
		intent.setPackage("com.android.vending");
		mServiceConn = new ServiceConnection() {
			@Override
			public void onServiceConnected(ComponentName name, IBinder service) {
				mService = IInAppBillingService.Stub.asInterface(service);
				// Starts as billing-unavailable, so a null interface reports that code.
				int response = BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE;
				try {
					if (mService != null)
						response = mService.isBillingSupported(3, mContext.getPackageName(), ITEM_TYPE_INAPP);
				} catch (RemoteException e) {
					response = IABHELPER_REMOTE_EXCEPTION;
				}
				// bindService delivers onServiceConnected on the main thread, so the listener runs
				// there.
				listener.onIabSetupFinished(new IabResult(response, response == BILLING_RESPONSE_RESULT_OK
						? "Setup successful." : "Error checking for billing v3 support."));
			}

			@Override
			public void onServiceDisconnected(ComponentName name) {
				// Only the interface is dropped; the binding stays. mService stays null until
				// onServiceConnected runs again.
				mService = null;
			}
		};
		// No matching service means the device has no store, and bindService returning false is
		// treated the same way. In either case the listener is called at once on the caller's
		// thread, and no connection is kept for dispose to unbind.
		if (mContext.getPackageManager().queryIntentServices(intent, 0).isEmpty()
				|| !mContext.bindService(intent, mServiceConn, Context.BIND_AUTO_CREATE)) {
			mServiceConn = null;
			listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE,
					"Billing service unavailable on device."));
		}
	}

	public void dispose() {
		// Unbinds only if a binding was made, so calling dispose twice, or after a failed setup,
		// does nothing more.
		if (mServiceConn != null)
			mContext.unbindService(mServiceConn);
		mServiceConn = null;
		mService = null;
		// With the listener gone, handleActivityResult returns false for any later result.
		mPurchaseListener = null;
	}

	/**
	 * Starts the store's buy screen; its answer comes back through handleActivityResult.
	 */
	public void launchPurchaseFlow(Activity act, String sku, int requestCode, OnIabPurchaseFinishedListener listener,
			String extraData) {
		IabResult result;
		try {
			// extraData goes to the store as the developer payload, which comes back inside the
			// purchase data.
			Bundle buyIntentBundle = mService.getBuyIntent(3, mContext.getPackageName(), sku, ITEM_TYPE_INAPP, extraData);
			int response = getResponseCode(buyIntentBundle);
			if (response == BILLING_RESPONSE_RESULT_OK) {
				logDebug("Launching buy intent for " + sku + ". Request code: " + requestCode);
				// Stored before the buy screen starts, so handleActivityResult can match the
				// answer. On every failure path neither value is set, and the listener is called
				// here with a null purchase.
				mRequestCode = requestCode;
				mPurchaseListener = listener;
				PendingIntent pendingIntent = buyIntentBundle.getParcelable("BUY_INTENT");
				act.startIntentSenderForResult(pendingIntent.getIntentSender(), requestCode, new Intent(), 0, 0, 0);
				return;
			}
			result = new IabResult(response, "Unable to buy item");
		} catch (RemoteException | IntentSender.SendIntentException e) {
			result = new IabResult(IABHELPER_SEND_INTENT_FAILED, "Failed to send intent: " + e);
		}
		listener.onIabPurchaseFinished(result, null);
	}

	/**
	 * Returns false for results of other requests.
	 */
	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		// A result with another request code, or one that arrives after the listener was used or
		// disposed, is left to the caller.
		if (requestCode != mRequestCode || mPurchaseListener == null)
			return false;
		OnIabPurchaseFinishedListener listener = mPurchaseListener;
		// Cleared before the checks, so the listener is called at most once per launch.
		mPurchaseListener = null;
		// A missing intent counts as a bad response. An intent without RESPONSE_CODE counts as OK
		// (see getResponseCode).
		int response = data == null ? IABHELPER_BAD_RESPONSE : getResponseCode(data.getExtras());
		logDebug("Purchase result: " + resultCode + ", response " + response);
		String purchaseData = data == null ? null : data.getStringExtra("INAPP_PURCHASE_DATA");
		String dataSignature = data == null ? null : data.getStringExtra("INAPP_DATA_SIGNATURE");
		IabResult result;
		Purchase purchase = null;
		// The checks run in this order: a cancel from either the activity result or the store's
		// code, then any other non-OK code, then missing data, then the signature. For example,
		// RESULT_OK with response 5 gives response 5 and "Problem purchasing item.".
		if (resultCode == Activity.RESULT_CANCELED || response == BILLING_RESPONSE_RESULT_USER_CANCELED) {
			result = new IabResult(IABHELPER_USER_CANCELLED, "User canceled.");
		} else if (resultCode != Activity.RESULT_OK || response != BILLING_RESPONSE_RESULT_OK) {
			result = new IabResult(response, "Problem purchasing item.");
		} else if (purchaseData == null || dataSignature == null) {
			result = new IabResult(IABHELPER_BAD_RESPONSE, "No purchase data or signature in the result.");
		} else {
			try {
				// The purchase is parsed before the check, so on a signature failure the listener
				// still receives it, paired with a failure result.
				purchase = new Purchase(purchaseData);
				result = verifyPurchase(purchaseData, dataSignature) ? new IabResult(response, "Success")
						: new IabResult(IABHELPER_VERIFICATION_FAILED, "Signature verification failed for sku "
								+ purchase.getSku());
			} catch (JSONException e) {
				result = new IabResult(IABHELPER_BAD_RESPONSE, "Failed to parse purchase data.");
			}
		}
		listener.onIabPurchaseFinished(result, purchase);
		return true;
	}

	public void queryInventoryAsync(final QueryInventoryFinishedListener listener) {
		// The service calls block, so they run off the main thread and the listener is posted back
		// through mHandler.
		new Thread(new Runnable() {
			@Override
			public void run() {
				final Inventory inv = new Inventory();
				final IabResult result = queryPurchases(inv);
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						listener.onQueryInventoryFinished(result, inv);
					}
				});
			}
		}).start();
	}

	/**
	 * Adds the verified owned purchases to inv; any unverified one makes the result a failure.
	 */
	private IabResult queryPurchases(Inventory inv) {
		boolean verified = true;
		String continueToken = null;
		try {
			do {
				// Each page is requested with the token from the previous page. A null or empty
				// token ends the loop.
				Bundle owned = mService.getPurchases(3, mContext.getPackageName(), ITEM_TYPE_INAPP, continueToken);
				int response = getResponseCode(owned);
				if (response != BILLING_RESPONSE_RESULT_OK)
					return new IabResult(response, "Error refreshing inventory (querying owned items).");
				ArrayList<String> purchaseDataList = owned.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
				ArrayList<String> signatureList = owned.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");
				// Signature i is taken to belong to purchase data i.
				for (int i = 0; i < purchaseDataList.size(); i++) {
					// An unverified purchase is left out of inv and the loop continues, so inv
					// holds every verified purchase even when the result is a failure.
					if (verifyPurchase(purchaseDataList.get(i), signatureList.get(i)))
						inv.addPurchase(new Purchase(purchaseDataList.get(i)));
					else
						verified = false;
				}
				continueToken = owned.getString("INAPP_CONTINUATION_TOKEN");
			} while (!TextUtils.isEmpty(continueToken));
		} catch (RemoteException e) {
			return new IabResult(IABHELPER_REMOTE_EXCEPTION, "Remote exception while refreshing inventory.");
		} catch (JSONException e) {
			return new IabResult(IABHELPER_BAD_RESPONSE, "Error parsing JSON response while refreshing inventory.");
		}
		return verified ? new IabResult(BILLING_RESPONSE_RESULT_OK, "Inventory refresh successful.")
				: new IabResult(IABHELPER_VERIFICATION_FAILED, "Signature verification failed.");
	}

	public void consumeAsync(final Purchase purchase, final OnConsumeFinishedListener listener) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				IabResult result;
				try {
					// Consumes by the purchase token. A successful consume lets the same sku be
					// bought again.
					int response = mService.consumePurchase(3, mContext.getPackageName(), purchase.getToken());
					result = new IabResult(response, (response == BILLING_RESPONSE_RESULT_OK ? "Consumed " : "Error consuming ")
							+ purchase.getSku());
				} catch (RemoteException e) {
					result = new IabResult(IABHELPER_REMOTE_EXCEPTION, "Remote exception while consuming " + purchase.getSku());
				}
				final IabResult consumeResult = result;
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						listener.onConsumeFinished(purchase, consumeResult);
					}
				});
			}
		}).start();
	}

	/**
	 * SHA1withRSA over the purchase data; a missing or malformed key or signature fails.
	 */
	private boolean verifyPurchase(String signedData, String signature) {
		try {
			// The public key is decoded and built again for every purchase checked, and the data
			// is verified as its UTF-8 bytes.
			Signature sig = Signature.getInstance("SHA1withRSA");
			sig.initVerify(KeyFactory.getInstance("RSA")
					.generatePublic(new X509EncodedKeySpec(Base64.decode(mSignatureBase64, Base64.DEFAULT))));
			sig.update(signedData.getBytes("UTF-8"));
			return sig.verify(Base64.decode(signature, Base64.DEFAULT));
		} catch (Exception e) {
			Log.e(TAG, "Purchase signature verification failed: " + e);
			return false;
		}
	}

	/**
	 * The store leaves RESPONSE_CODE out when it is 0.
	 */
	private static int getResponseCode(Bundle b) {
		// A null bundle, or a missing or non-numeric entry, yields OK. Integer and Long values
		// both work through Number.
		Object o = b == null ? null : b.get("RESPONSE_CODE");
		return o instanceof Number ? ((Number) o).intValue() : BILLING_RESPONSE_RESULT_OK;
	}
}
