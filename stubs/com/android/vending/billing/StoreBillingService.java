// Stand-in for the store's billing service and its buy screen. It answers UNPAID: a buy ends as cancelled
// by the user and nothing is owned, unless a test's own call to payWith() makes it charge and sign.
package com.android.vending.billing;

import android.app.Activity;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Base64;

import java.security.PrivateKey;
import java.security.Signature;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import org.json.JSONObject;

public class StoreBillingService extends Service {
	/** Bought, not yet consumed items by sku: {purchase data, signature, purchase token}. */
	public static final Map<String, String[]> owned = new LinkedHashMap<>();
	private static PrivateKey payKey = null;
	private static int orders = 0;

	/** From now on buys are charged and their purchase data signed with this key (null: unpaid again). */
	public static void payWith(PrivateKey key) {
		synchronized (owned) {
			payKey = key;
		}
	}

	private final IInAppBillingService.Stub binder = new IInAppBillingService.Stub() {
		@Override
		public int isBillingSupported(int apiVersion, String packageName, String type) {
			return apiVersion >= 3 && "inapp".equals(type) ? 0 : 3;
		}

		@Override
		public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
			Bundle b = new Bundle();
			synchronized (owned) {
				b.putInt("RESPONSE_CODE", owned.containsKey(sku) ? 7 : 0); // 7: item already owned
			}
			Intent buy = new Intent(StoreBillingService.this, BuyActivity.class).putExtra("packageName", packageName)
					.putExtra("sku", sku).putExtra("developerPayload", developerPayload);
			b.putParcelable("BUY_INTENT",
					PendingIntent.getActivity(StoreBillingService.this, 0, buy, PendingIntent.FLAG_UPDATE_CURRENT));
			return b;
		}

		@Override
		public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
			// Type and continuation token are ignored: every owned item comes back in one bundle
			// with no INAPP_CONTINUATION_TOKEN, unlike the store, which lists by type and pages
			// long lists.
			ArrayList<String> skus = new ArrayList<>(), data = new ArrayList<>(), signatures = new ArrayList<>();
			synchronized (owned) {
				for (Map.Entry<String, String[]> e : owned.entrySet()) {
					skus.add(e.getKey());
					data.add(e.getValue()[0]);
					signatures.add(e.getValue()[1]);
				}
			}
			Bundle b = new Bundle();
			b.putInt("RESPONSE_CODE", 0);
			b.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", skus);
			b.putStringArrayList("INAPP_PURCHASE_DATA_LIST", data);
			b.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", signatures);
			return b;
		}

		@Override
		public int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
			synchronized (owned) {
				for (Iterator<String[]> it = owned.values().iterator(); it.hasNext();) {
					if (it.next()[2].equals(purchaseToken)) {
						it.remove();
						return 0;
					}
				}
			}
			return 8; // item not owned
		}
	};

	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}

	/** The store's buy screen: charges the item when the store is paid, else the user cancels. */
	public static class BuyActivity extends Activity {
		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			Intent in = getIntent(), result = new Intent();
			synchronized (owned) {
				if (payKey == null) {
					setResult(RESULT_CANCELED, result.putExtra("RESPONSE_CODE", 1));
				} else {
					try {
						String token = UUID.randomUUID().toString();
						String data = new JSONObject().put("orderId", "GPA.1234-5678-" + (++orders))
								.put("packageName", in.getStringExtra("packageName"))
								.put("productId", in.getStringExtra("sku")).put("purchaseTime", System.currentTimeMillis())
								.put("purchaseState", 0).put("developerPayload", in.getStringExtra("developerPayload"))
								.put("purchaseToken", token).toString();
						Signature s = Signature.getInstance("SHA1withRSA");
						s.initSign(payKey);
						s.update(data.getBytes("UTF-8"));
						String signature = Base64.encodeToString(s.sign(), Base64.NO_WRAP);
						owned.put(in.getStringExtra("sku"), new String[] { data, signature, token });
						setResult(RESULT_OK, result.putExtra("RESPONSE_CODE", 0).putExtra("INAPP_PURCHASE_DATA", data)
								.putExtra("INAPP_DATA_SIGNATURE", signature));
					} catch (Exception e) {
						setResult(RESULT_OK, result.putExtra("RESPONSE_CODE", 6)); // 6: error
					}
				}
			}
			// The result is set and the activity finishes within onCreate, with no screen shown,
			// where the store's buy flow waits for the user.
			finish();
		}
	}
}
