/*
 * Parses the store's purchase-data JSON once in the constructor and keeps the original text for
 * toString. Fields are read with optString and optInt, so a missing field becomes an empty string
 * or 0 rather than an error; only text that is not a JSON object throws JSONException.
 */
package com.fenbetra.mbzj.googlePay;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A purchase as the store's purchase data JSON describes it.
 */
public class Purchase {
	private final String mOriginalJson;
	private final String mOrderId;
	private final String mSku;
	private final int mPurchaseState;
	private final String mDeveloperPayload;
	private final String mToken;

	public Purchase(String jsonPurchaseInfo) throws JSONException {
		mOriginalJson = jsonPurchaseInfo;
		JSONObject o = new JSONObject(jsonPurchaseInfo);
		mOrderId = o.optString("orderId");
		mSku = o.optString("productId");
		mPurchaseState = o.optInt("purchaseState");
		mDeveloperPayload = o.optString("developerPayload");
		mToken = o.optString("purchaseToken");
	}

	public String getOrderId() {
		return mOrderId;
	}

	public String getSku() {
		return mSku;
	}

	public int getPurchaseState() {
		return mPurchaseState;
	}

	public String getDeveloperPayload() {
		return mDeveloperPayload;
	}

	public String getToken() {
		return mToken;
	}

	public String toString() {
		return "PurchaseInfo:" + mOriginalJson;
	}
}
