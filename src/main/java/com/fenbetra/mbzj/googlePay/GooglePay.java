/*
 * Drives Google Play in-app purchases through IabHelper and keeps each order in the DatabaseHelper
 * table until the game server confirms delivery. init starts billing setup asynchronously, and
 * doPay only works after setup succeeds; doPay stores the order in state 0 and launches the
 * purchase with an orderId#roleId#price payload. A successful purchase moves the row to state 1,
 * consumes it and reports it through payCallback. The game answers through submitDataFromCpp,
 * which deletes the row on success or resends it after a delay on failure. A Handler-based timer
 * calls checkPayOrders to re-query the inventory, recover purchases whose result was lost and
 * resend every state-1 order of the current role.
 */
package com.fenbetra.mbzj.googlePay;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.util.Log;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class GooglePay {
	public static class EventType {
		public static int kEventTypeSDKPaySucc = 0;
		public static int kEventTypeSDKInitSucc = 1;
	}

	/**
	 * Highest failure_count at which a failed delivery is still resent: an order is resent after
	 * up to five failures and dropped on the sixth.
	 */
	private static final int kMAXTIME = 5;

	private static final String TAG = "====GooglyPay";
	private static final int RC_REQUEST = 10001; // arbitrary request code for
	// the purchase

	private static GooglePay googlePay = null;
	private static int reqTimes = 0;

	private static final long GOOGLE_RETRY_DELAY = 10 * 1000; // retry interval (ms)
	/**
	 * With 10, the timer stops once google_retried_time reaches 11, so checkPayOrders runs at most
	 * eleven times per start, ten seconds apart.
	 */
	private static final int GOOGLE_RETRY_MAX_TIME = 10;
	private static int google_retried_time = 0; // googleplay重试次数
	private static Handler google_timer = null;
	private static Runnable google_runnable = null;
	/**
	 * While false, the timer keeps rescheduling itself without querying or counting; doPay and
	 * onResume set it, and onPause clears it.
	 */
	private static boolean googleNeedRetry = false; // googleplay登录失败是否需要重试

	/**
	 * Static map from orderId to its delivery retry state, shared by all calls; an entry is added
	 * on the first failed delivery and removed on success or once kMAXTIME is reached.
	 */
	private static Map<String, DeliveryFailureOrder> payedOrders = new HashMap<>();

	public static GooglePay getInstance() {
		if (googlePay == null) {
			googlePay = new GooglePay();
		}
		return googlePay;
	}

	private Activity mContext = null;
	// The helper object
	private IabHelper mHelper = null;
	/**
	 * Set only by a successful setup callback; doPay and checkPayOrders do nothing until then.
	 */
	private boolean iap_is_ok = false;
	private String curr_sku = null;
	/**
	 * Role attached to new orders and used to filter which stored orders are resent, so setRoleId
	 * should run before doPay or checkPayOrders.
	 */
	private String roleId = "default";
	/**
	 * Order id from the last doPay call; the purchase listener deletes this row on failure.
	 */
	private String orderId = "";

	String base64EncodedPublicKey = "";
	List<String> additionalSkuList = null;

	private GooglePayCallbackInterface mCallbackInterface = null;

	public void init(Activity context, String publickey) {
		mContext = context;
		base64EncodedPublicKey = publickey;
		// Creates the shared database helper before anything else queries it.
		DatabaseHelper.getInstance(mContext); // 初始化数据库
		if (base64EncodedPublicKey.contains("CONSTRUCT_YOUR")) {
			throw new RuntimeException("Please put your app's public key in GooglePay.java. See README.");
		}
		if (context.getPackageName().startsWith("com.example")) {
			throw new RuntimeException("Please change the sample's package name! See README.");
		}
		// Create the helper, passing it our context and the
		// public key to verify signatures with
		mHelper = new IabHelper(context, base64EncodedPublicKey);

		// enable debug logging (for a production application, you should set
		// this to false).
		mHelper.enableDebugLogging(false);

		// Start setup. This is asynchronous and the specified listener
		// will be called once setup completes.
		Log.i(TAG, "Starting setup");
		// Setup finishes asynchronously; iap_is_ok stays false until this listener reports success
		// while the helper still exists.
		mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
			public void onIabSetupFinished(IabResult result) {
				Log.i("====onIabSetupFinished", "onIabSetupFinished");
				if (!result.isSuccess()) {
					// Oh noes, there was a problem.
					Log.i(TAG, "Problem setting up In-app Billing: " + result);
					return;
				}

				// Have we been disposed of in the meantime? If so, quit.
				if (mHelper == null)
					return;

				// IAB is fully set up.
				Log.d(TAG, "Setup successful. Querying inventory.");
				iap_is_ok = true;
			}
		});

		clearDatabase();
	}

	/**
	 * State -1 marks a failed purchase and state 3 a delivered one; both are dropped here, while
	 * rows in states 0 and 1 stay for the inventory check to reconcile.
	 */
	private void clearDatabase() {
		DatabaseHelper.getInstance(mContext).delOrdersByState(-1);
		DatabaseHelper.getInstance(mContext).delOrdersByState(3);
	}

	public void setRoleId(String roleid) {
		Log.i("====setRoleId =", "roleid = " + roleid);
		roleId = roleid;
	}

	public void initPayCallback(GooglePayCallbackInterface callbackInterface) {
		mCallbackInterface = callbackInterface;
	}

	// Listener that's called when we finish querying the items and
	// subscriptions we own
	IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
		// Reconciles every purchase that Play reports with the table, then resends pending
		// deliveries through confirmOrdersWithServer.
		public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
			Log.d(TAG, "Query inventory finished.");

			// Have we been disposed of in the meantime? If so, quit.
			if (mHelper == null)
				return;

			// Is it a failure?
			if (result.isFailure()) {
				Log.i(TAG, "Failed to query inventory: " + result);
				return;
			}

			Log.d(TAG, "Query inventory was successful.");
			// A successful query ends the retry timer started by doPay and resets its count.
			stopTimer();
			// 获取所有订单
			List<Purchase> goods = inventory.getAllPurchases();
			List<String> goodsStr = inventory.getAllOwnedSkus();
			Log.i("=========goodsStr", "" + goodsStr.size());
			for (int i = 0; i < goodsStr.size(); i++) {
				Log.i("=====goodsStr", "" + goodsStr.get(i));
			}
			for (int i = 0; i < goods.size(); i++) {
				Purchase purchase = goods.get(i);
				// The payload is expected in the orderId#roleId#price form written by doPay, so
				// index 0 is the order id, 1 the role and 2 the price.
				String[] payload = purchase.getDeveloperPayload().split("#");
				/*
				 * 检查purchase的state, 失败、取消、退款的order均删除; 成功订单在数据库中状态为0，则未发货
				 * 订单状态为1，说明已经验证发货，直接发货即可
				 */
				if (purchase.getPurchaseState() != 0) {
					// A purchase whose state is not 0 removes its row only when the row belongs to
					// the current role; rows of other roles are left in place.
					if (roleId.equals(payload[1])) {
						DatabaseHelper.getInstance(mContext).delete(payload[0]);
					}
					continue;
				}
				Map<String, Object> param = new HashMap<>();
				param.put("orderId", payload[0]);
				List<Order> orders = DatabaseHelper.getInstance(mContext).query(param);
				// Consumption starts before the row is written, and its result is only logged, so
				// the row and the later resend do not depend on it.
				mHelper.consumeAsync(purchase, getConsumeFinishedListener());
				
				Order order = new Order();
				order.g_orderId = purchase.getOrderId();
				// An empty Play order id is replaced by the current time in milliseconds so that
				// sdk_order_id is never empty; the same fallback appears wherever an order is
				// sent.
				if (order.g_orderId == null || "".equals(order.g_orderId)) {
					order.g_orderId = "" + System.currentTimeMillis();
				}
				order.orderId = payload[0];
				order.pId = purchase.getSku();
				order.role_id = payload[1];
				order.state = 1;
				order.token = purchase.getToken();
				order.price = payload[2];
				// A missing row is inserted in state 1. An existing row is updated only while it
				// is still in state 0, so a row already at 1 or 3 keeps its values.
				if (orders.size() == 0) {// 缓存不存在直接插入
					DatabaseHelper.getInstance(mContext).insert(order);
				} else {
					for (Order or : orders) {
						// 已经存在更新数据库
						if (or.orderId.equals(payload[0]) && or.state == 0) {
							DatabaseHelper.getInstance(mContext).updateOrder(order);
						}
					}
				}
			}
			// Runs after all purchases are written, so rows inserted or updated above are included
			// in the resend.
			confirmOrdersWithServer();
			Log.d(TAG, "Initial inventory query finished; enabling main UI.");
		}
	};

	private IabHelper.OnConsumeFinishedListener getConsumeFinishedListener() {
		return new IabHelper.OnConsumeFinishedListener() {

			@Override
			public void onConsumeFinished(Purchase purchase, IabResult result) {
				if (result.isFailure()) {
					Log.i("onConsumeFinishedLister", "failure");
				}
				if (result.isSuccess()) {
					Log.i("onConsumeFinishedLister", "successful");
				}
			}
		};
	}

	// 发货失败的订单辅助类
	public class DeliveryFailureOrder {
		public Order order = null;
		public int failure_count = 0;
	}

	/**
	 * Handles the game's delivery answer: role_data holds ret_code plus one other key, which is
	 * taken as the orderId. ret_code 1 reports success and removes the order, ret_code -1
	 * schedules a resend, and any other value does nothing. A role_data without ret_code makes
	 * getInt throw, and the catch below only prints it.
	 */
	public void submitDataFromCpp(String connectJSONStr) {
		try {
			JSONObject jsonObject = new JSONObject(connectJSONStr);
			if (jsonObject != null) {
				int triggle_type = jsonObject.getInt("triggle_type");
				if (jsonObject.has("role_data")) {
					JSONObject jsonObject2 = jsonObject.getJSONObject("role_data");
					Log.i("=====kSubmitTypeServerChargeVerifySucc", connectJSONStr);
					if (jsonObject2.has("ret_code")) {
						int ret = jsonObject2.getInt("ret_code");
						if (ret == 1) {
							Log.i(TAG, "发货支付成功");
							reqTimes = 0;
							// 发货成功后删除缓存记录
							Iterator<String> iterator = jsonObject2.keys();
							String data = "";

							// The first key other than ret_code is the orderId; if there is none,
							// data stays empty.
							while (iterator.hasNext()) {
								String key = iterator.next();
								if (!"ret_code".equals(key)) {
									data = key;
									break;
								}
							}
							Map<String, Object> params0 = new HashMap<>();
							params0.put("orderId", data);
							List<Order> orders = DatabaseHelper.getInstance(mContext).query(params0);
							if (orders.size() > 0) {
								Order o = orders.get(0);
								String price = o.price;
								if (price == null) {
									price = "0";
								}
								// A missing role_ingot or role_last_ingot throws here, which skips
								// the state update and delete below. Example: last 100 and current
								// 160 give 100/60/160.
								int role_ingot = jsonObject.getInt("role_ingot");
								int role_last_ingot = jsonObject.getInt("role_last_ingot");
								String ingot_param = role_last_ingot + "/" + (role_ingot - role_last_ingot) + "/"
										+ role_ingot;
								mCallbackInterface.googlePaySuccessCallback(o.pId, o.g_orderId, price, ingot_param);
							}
							// Setting state 3 before the delete means a row that somehow survives
							// is still removed by clearDatabase at the next init.
							DatabaseHelper.getInstance(mContext).updateOrderState(data, 3);
							DatabaseHelper.getInstance(mContext).delete(data);
							if (payedOrders.containsKey(data)) {
								payedOrders.remove(data);
							}
							Log.i(TAG, ">>>>发货成功");
							return;
						}
					}
					Log.i("pay fail ====", connectJSONStr);
					JSONObject postData = new JSONObject();
					DeliveryFailureOrder order = null;
					String data = "";
					Iterator<String> iterator = jsonObject2.keys();
					int ret = jsonObject2.getInt("ret_code");
					if (ret == -1) {
						while (iterator.hasNext()) {
							String key = iterator.next();
							if (!"ret_code".equals(key)) {
								// this is data
								data = key;
								break;
							}
						}
						// A cached entry keeps its failure_count across calls; otherwise the
						// stored row is loaded with a count of zero and cached.
						for (String key : payedOrders.keySet()) {
							if (key.equals(data)) {
								if (payedOrders.containsKey(data)) {
									order = payedOrders.get(data);
								}
								break;
							}
						}
						// payedOrders中没有,尝试从数据库中读取
						if (order == null) {
							Log.i("============deliveryFailureOrder", "null");
							Map<String, Object> params0 = new HashMap<>();
							params0.put("orderId", data);
							List<Order> orders = DatabaseHelper.getInstance(mContext).query(params0);
							if (orders.size() > 0) {
								order = new DeliveryFailureOrder();
								order.order = orders.get(0);
								order.failure_count = 0;
								payedOrders.put(data, order);
							}
						}
						// With no cached entry and no stored row, there is nothing to resend.
						if (order == null) {
							return;
						}
						// 尝试达到kMAXTIME次，不再尝试，从payedOrders清除
						if (order.failure_count >= kMAXTIME) {
							if (payedOrders.containsKey(data)) {
								payedOrders.remove(data);
							}
							return;
						}

						Order o = order.order;
						postData.put("p_id", o.orderId);
						postData.put("token", o.token);
						String oid = o.g_orderId;
						if (oid == null || "".equals(oid)) {
							
							oid = "" + System.currentTimeMillis();
						}
						postData.put("sdk_order_id", oid);
						// Counted before the resend is scheduled, so the kMAXTIME check above sees
						// every attempt.
						order.failure_count++;
						Log.i(TAG, ">>>>发货失败ret_code="+ret);
						final String deliveryData = postData.toString();

						// 延后发货
						Timer timer = new Timer();
						// Fires once 4 seconds later: the task cancels its own Timer on its first
						// run, so the 4-second period never repeats.
						TimerTask task = new TimerTask() {

							@Override
							public void run() {
								mCallbackInterface.payCallback(EventType.kEventTypeSDKPaySucc, deliveryData);
								timer.cancel();
							}
						};
						timer.schedule(task, 4000, 4000);
					}

				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Re-queries the Play inventory only after billing setup has succeeded; the retry timer calls
	 * this every ten seconds.
	 */
	public void checkPayOrders() {
		Log.i("====loginGameServer", "loginGameServer");
		if (iap_is_ok) {
			mHelper.queryInventoryAsync(mGotInventoryListener);
		}
	}

	// 取出缓存订单，对未发货的订单进行发货
	private void confirmOrdersWithServer() {
		Log.i("=====", "取出缓存订单，对未发货的订单进行发货");
		// The integer state 1 is written into the SQL and role_id is bound, so this selects the
		// paid but undelivered orders of the current role.
		Map<String, Object> params = new HashMap<>();
		params.put("order_state", 1);
		params.put("role_id", roleId);
		List<Order> orders = DatabaseHelper.getInstance(mContext).query(params);
		for (Order o : orders) {
			JSONObject jsonObject = new JSONObject();
			try {
				jsonObject.put("token", o.token);
				jsonObject.put("p_id", o.orderId);
				String oid = o.g_orderId;
				if (oid == null || "".equals(oid)) {
					oid = "" + System.currentTimeMillis();
				}
				jsonObject.put("sdk_order_id", oid);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			Log.i(TAG, "game start to gain....>>" + o.orderId + ">>>" + o.state + ">>>" + o.token);
			// Each order is sent even if building its JSON failed; the object then holds only the
			// fields put before the failure.
			mCallbackInterface.payCallback(EventType.kEventTypeSDKPaySucc, jsonObject.toString());
		}
		// Rows of this role still at 0 were not moved to 1 by the inventory loop, so Play reported
		// no completed purchase for them, and they are removed.
		DatabaseHelper.getInstance(mContext).delOrdersByState(roleId, 0);
		Log.i("====confirmOrderswithServer", "confirmOrderswithServer end");
	}

	public void doPay(String p_id, String p_orderId, String p_orderDesc, String p_orderEtc, String p_price,
			String p_callbackUrl, String p_gameGrade, String p_gameVipGradeStr) {
		if (iap_is_ok) {
			Log.i("====Google Pay", "doPay");
			Log.i("========p_price", p_price + "====");

			Order o = new Order();
			o.orderId = p_orderId;
			o.g_orderId = "";
			o.pId = p_id;
			o.role_id = roleId;
			o.state = 0;
			o.token = "";
			o.price = p_price;
			// The order is stored at state 0 before the purchase starts, so a purchase whose
			// result is lost can still be matched by orderId in the inventory listener.
			DatabaseHelper.getInstance(mContext).insert(o);
			orderId = p_orderId;
			// The payload joins orderId, roleId and price with #, the form both listeners split
			// apart again.
			mHelper.launchPurchaseFlow(mContext, p_id, RC_REQUEST, getPurchaseListener(),
					p_orderId + "#" + roleId + "#" + p_price);
			// Restarting the timer resets the retry count, so each purchase gets a fresh series of
			// inventory checks.
			googleNeedRetry = true;
			stopTimer();
			startTimer();

		}
	}

	private IabHelper.OnIabPurchaseFinishedListener getPurchaseListener() {
		// Callback for when a purchase is finished
		return new IabHelper.OnIabPurchaseFinishedListener() {

			@Override
			public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
				Log.d(TAG, "Purchase finished: " + result + ", purchase: " + purchase);
				if (mHelper == null)
					return;
				// Any purchase result ends the retry timer.
				stopTimer();

				if (result.isFailure()) {
					if (purchase != null) {
						String payload = purchase.getDeveloperPayload();
						String[] py = payload.split("#");
						DatabaseHelper.getInstance(mContext).updateOrderState(py[0], -1);
					}
					// On failure, the row of the last doPay order is deleted; the -1 mark above
					// covers a purchase whose payload names a different order.
					DatabaseHelper.getInstance(mContext).delete(orderId);
				}

				if (result.isSuccess()) {
					Log.i("====pay successful", " role_id =" + roleId + "p_id = " + purchase.getSku());
					Order o = new Order();
					String payload = purchase.getDeveloperPayload();
					String[] py = payload.split("#");
					o.g_orderId = purchase.getOrderId();
					if (o.g_orderId == null || "".equals(o.g_orderId)) {
						o.g_orderId = "" + System.currentTimeMillis();
					}
					o.orderId = py[0];
					o.pId = purchase.getSku();
					// role_id comes from the current roleId, not from the payload.
					o.role_id = roleId;
					o.state = 1;
					o.token = purchase.getToken();
					o.price = py[2];
					// The stored price stays as it was, since updateOrder does not write that
					// column.
					DatabaseHelper.getInstance(mContext).updateOrder(o);
					mHelper.consumeAsync(purchase, getConsumeFinishedListener());
					JSONObject jsonObject = new JSONObject();
					try {
						jsonObject.put("token", purchase.getToken());
						jsonObject.put("p_id", py[0]);
						jsonObject.put("sdk_order_id", o.g_orderId);
					} catch (JSONException e) {
						e.printStackTrace();
					}
					// Delivery is requested at once; the game's answer comes back through
					// submitDataFromCpp.
					mCallbackInterface.payCallback(EventType.kEventTypeSDKPaySucc, jsonObject.toString());
				}

			}
		};
	}

	/**
	 * The Handler and Runnable are created once and reused; the first run comes ten seconds after
	 * this call.
	 */
	private void startTimer() {
		if (google_timer == null) {
			google_timer = new Handler();
		}

		if (google_runnable == null) {
			google_runnable = new Runnable() {

				@Override
				public void run() {
					Log.i(TAG, ">>>timer start work...");
					if (!googleNeedRetry) {
						google_timer.postDelayed(this, GOOGLE_RETRY_DELAY);
						return;
					}
					Log.i(TAG, ">>>timer start do work...");
					GooglePay.getInstance().checkPayOrders();
					google_retried_time += 1;
					// Example: after the eleventh check google_retried_time is 11, which exceeds
					// 10, so the timer stops.
					if (GOOGLE_RETRY_MAX_TIME < google_retried_time) {
						stopTimer();
						return;
					}
					google_timer.postDelayed(this, GOOGLE_RETRY_DELAY);
				}
			};
		}
		google_timer.postDelayed(google_runnable, GOOGLE_RETRY_DELAY);
	}

	private void stopTimer() {
		Log.i(TAG, ">>>timer stop work...");
		if (google_timer != null && google_runnable != null) {
			// The count is reset only when the timer exists, and any pending run is then
			// cancelled.
			google_retried_time = 0;
			google_timer.removeCallbacks(google_runnable);
		}
	}

	// interface.
	// =================================
	public void onResume() {
		// Google pay's onResume()
		googleNeedRetry = true;
	}

	public void onPause() {
		// Google pay's onPause()
		googleNeedRetry = false;
	}

	/**
	 * Returns true only when the helper handled the result, which is how the purchase listener
	 * gets called.
	 */
	public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.d(TAG, "onActivityResult(" + requestCode + "," + resultCode + "," + data);
		if (mHelper == null)
			return false;

		// Pass on the activity result to the helper for handling
		if (!mHelper.handleActivityResult(requestCode, resultCode, data)) {
			// not handled by the helper
			return false;
		}
		Log.d(TAG, "onActivityResult handled by IABUtil.");
		return true;
	}

	public void onDestroy() {
		Log.i(TAG, "onDestroy");
		stopTimer();
		if (mHelper != null) {
			mHelper.dispose();
			mHelper = null;
			// The database is closed only when a helper existed; afterwards insert and delete do
			// nothing, and getInstance does not reopen the database.
			DatabaseHelper.getInstance(mContext).close();
		}
	}
}
