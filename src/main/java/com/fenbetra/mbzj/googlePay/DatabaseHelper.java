/*
 * Stores payment orders in one SQLite table keyed by orderId, and gives the payment flow lookups,
 * inserts, state updates and deletes. getInstance creates one shared helper and opens its database
 * handle once. Every other method works through that handle, so getInstance must run first. query
 * builds a where clause from a column-to-value map, and insert and delete reuse it to test for an
 * existing row first. After close the handle is null, and getInstance does not reopen it because
 * the instance already exists.
 */
package com.fenbetra.mbzj.googlePay;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class DatabaseHelper extends SQLiteOpenHelper {
	private static final String DB_NAME = "order_data.db";
	private static final String TABLE_NAME = "orders";
	private static final int version = 1;
	private static final String TAG = "DatabaseHelper";

	/**
	 * Shared instance created on the first getInstance call; any Context passed to later calls is
	 * ignored.
	 */
	private static DatabaseHelper databaseHelper = null;
	/**
	 * Handle opened once in getInstance and set to null by close; insert and delete do nothing
	 * while it is null.
	 */
	private SQLiteDatabase db = null;

	public DatabaseHelper(Context context) {
		super(context, DB_NAME, null, version);
	}

	public static DatabaseHelper getInstance(Context context) {
		if (databaseHelper == null) {
			databaseHelper = new DatabaseHelper(context);
			databaseHelper.db = databaseHelper.getReadableDatabase();
		}
		return databaseHelper;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		Log.i("======database", "oncreate");
		// orderId is the primary key, so two rows can never share an orderId even with different
		// role_id values; order_state holds the integer status codes set by the payment flow.
		String sql = "CREATE TABLE " + TABLE_NAME + " (" + "orderId varchar(128) primary key, "
				+ "g_orderId varchar(128)," + "role_id varchar," + "p_id varchar(64)," + "order_state integer,"
				+ "token TEXT, " + "price varchar(64));";
		db.execSQL(sql);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	/**
	 * Inserts only when no row matches both orderId and role_id. A row with the same orderId but
	 * another role_id passes this check, and SQLiteDatabase.insert then reports the key conflict
	 * by returning -1 instead of throwing.
	 */
	public void insert(Order order) {
		if (db != null) {
			Map<String, Object> param = new HashMap<>();
			param.put("orderId", order.orderId);
			param.put("role_id", order.role_id);
			List<Order> result = query(param);
			if (result.size() <= 0) {
				Log.i("=======insert", "role_id = " + order.role_id);
				ContentValues values = new ContentValues();
				values.put("orderId", order.orderId);
				values.put("g_orderId", order.g_orderId);
				values.put("p_id", order.pId);
				values.put("order_state", order.state);
				values.put("token", order.token);
				values.put("role_id", order.role_id);
				values.put("price", order.price);
				db.insert(TABLE_NAME, null, values);
			}
		}
	}

	/**
	 * Builds select * with one equality per map entry, joined by and; an empty map selects every
	 * row. Integer values are written into the SQL text, and anything else becomes a ? placeholder
	 * whose String value is added to args in the same loop, so placeholder and argument order
	 * always match. Example: {order_state=1, role_id=r} gives order_state=1 and role_id=? with
	 * args [r], in HashMap key order.
	 */
	public List<Order> query(Map<String, Object> param) {
		Log.i(TAG, ">>>query orders");
		List<Order> ret = new ArrayList<>();
		StringBuffer sql = new StringBuffer();
		List<String> args = new ArrayList<>();
		if (param.size() <= 0)
			sql.append("select * from " + TABLE_NAME);
		else
			sql.append("select * from " + TABLE_NAME + " where ");
		boolean isFirst = true;
		Set<String> keys = param.keySet();
		for (String key : keys) {
			if (!isFirst)
				sql.append(" and ");
			sql.append(key);
			sql.append("=");
			Object obj = param.get(key);
			if (obj instanceof Integer)
				sql.append(param.get(key));
			else {
				// non-integer values are bound as parameters
				sql.append("?");
				args.add(String.valueOf(param.get(key)));
			}
			isFirst = false;
		}
		Cursor cursor = db.rawQuery(sql.toString(), args.toArray(new String[0]));
		// Each row becomes a new Order, and the cursor is closed after the last row.
		if (cursor != null) {
			while (cursor.moveToNext()) {
				Order order = new Order();
				order.g_orderId = cursor.getString(cursor.getColumnIndex("g_orderId"));
				order.orderId = cursor.getString(cursor.getColumnIndex("orderId"));
				order.pId = cursor.getString(cursor.getColumnIndex("p_id"));
				order.state = cursor.getInt(cursor.getColumnIndex("order_state"));
				order.token = cursor.getString(cursor.getColumnIndex("token"));
				order.role_id = cursor.getString(cursor.getColumnIndex("role_id"));
				order.price = cursor.getString(cursor.getColumnIndex("price"));
				ret.add(order);
			}
			cursor.close();
		}
		return ret;
	}

	// 根据订单id删除某条记录
	public void delete(String orderId) {
		// Deletes only after query confirms that a row with this orderId exists, whatever its
		// role_id.
		if (db != null) {
			Map<String, Object> param = new HashMap<>();
			param.put("orderId", orderId);
			List<Order> result = query(param);
			Log.i("=======result.size =", "" + result.size());
			if (result.size() > 0) {
				Log.i("==delete g_orderId", "orderId");
				String sql = "DELETE from " + TABLE_NAME + " where orderId=?;";
				db.execSQL(sql, new Object[] { orderId });
			}
		}
	}

	// 根据状态删除一批订单
	public void delOrdersByState(String role_id, int state) {
		Log.i("delete order ====", "role_id = " + role_id + " state =" + state);
		db.delete(TABLE_NAME, "role_id=? and order_state=?", new String[] { role_id, String.valueOf(state) });
	}

	// 根据orderID更新订单状态
	public void updateOrder(Order order) {
		// Overwrites every column except orderId and price in the row whose orderId matches;
		// nothing changes if no row matches.
		Log.i(TAG, "updateOrder>>>>>>");
		ContentValues values = new ContentValues();
		values.put("g_orderId", order.g_orderId);
		values.put("p_id", order.pId);
		values.put("order_state", order.state);
		values.put("token", order.token);
		values.put("role_id", order.role_id);
		db.update(TABLE_NAME, values, "orderId=?", new String[] { order.orderId });
	}

	public void updateOrderState(String order_id, int code) {
		// Null or empty ids are skipped without touching the table.
		if (order_id != null && !"".equals(order_id)) {
			ContentValues values = new ContentValues();
			values.put("order_state", code);
			db.update(TABLE_NAME, values, "orderId=?", new String[] { order_id });
			Log.i(TABLE_NAME, ">>>>updateOrderState>>>" + order_id + ">>>" + code);
		}
	}

	// 根据状态删除一批订单
	public void delOrdersByState(int state) {
		// Removes rows in the given state for all roles, unlike the overload that also filters by
		// role_id.
		db.delete(TABLE_NAME, "order_state=?", new String[] { String.valueOf(state) });
	}

	public void close() {
		if (db != null) {
			db.close();
			db = null;
		}
	}

}
