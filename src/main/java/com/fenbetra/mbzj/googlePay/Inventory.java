/*
 * Maps sku to purchase, filled by IabHelper in the order the store lists them. A later purchase
 * with the same sku replaces the earlier one but keeps its position. Both getters return new
 * lists.
 */
package com.fenbetra.mbzj.googlePay;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The verified purchases the store reports as owned, by sku.
 */
public class Inventory {
	private final Map<String, Purchase> mPurchaseMap = new LinkedHashMap<>();

	void addPurchase(Purchase p) {
		mPurchaseMap.put(p.getSku(), p);
	}

	public List<String> getAllOwnedSkus() {
		return new ArrayList<>(mPurchaseMap.keySet());
	}

	public List<Purchase> getAllPurchases() {
		return new ArrayList<>(mPurchaseMap.values());
	}
}
