/*
 * Has two callbacks with no return value: payCallback carries an integer event code with a data
 * string, and googlePaySuccessCallback carries one purchase's fields as strings.
 */
package com.fenbetra.mbzj.googlePay;

/**
 * How GooglePay hands its results to the game: pay events for native code, and a delivered
 * purchase for the purchase log.
 */
public interface GooglePayCallbackInterface {
	void payCallback(int eventType, String data);

	void googlePaySuccessCallback(String productID, String orderID, String price, String ingot_param);
}
