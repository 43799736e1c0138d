/*
 * Stores daily push items as one JSON array string in the private "push_items" preferences.
 * readItems parses the whole array into a list; newItem adds an item to such a list in memory only
 * when no equal item is already there; saveItem appends one item to the stored array; clear drops
 * the array. getNextItem picks from a list the item whose next occurrence comes first. Nothing is
 * cached between calls, so every read and every save goes back to the preferences.
 */
package com.fenbetra.mbzj;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Calendar;

/**
 * Keeps the daily push items in the app's SharedPreferences (a JSON array), so they survive
 * restarts.
 */
public class PushDataItemMng {
	private static final String PREFS = "push_items";
	private static final String KEY = "items";

	private SharedPreferences mPrefs;

	public PushDataItemMng(Context context) {
		mPrefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
	}

	public ArrayList<PushDataItem> readItems() {
		ArrayList<PushDataItem> items = new ArrayList<PushDataItem>();
		try {
			// A missing key reads as an empty array. A parse error, such as a missing hour, stops
			// the loop, and the items parsed before it are still returned.
			JSONArray array = new JSONArray(mPrefs.getString(KEY, "[]"));
			for (int i = 0; i < array.length(); i++) {
				JSONObject o = array.getJSONObject(i);
				PushDataItem item = new PushDataItem();
				// Falling back to null keeps a missing text as null. saveItem leaves a null text
				// out of the object, so it reads back as null.
				item.setTitle(o.optString("title", null));
				item.setMsg(o.optString("msg", null));
				item.setExt(o.optString("ext", null));
				item.setHour(o.getInt("hour"));
				item.setMinute(o.getInt("minute"));
				item.setSecond(o.getInt("second"));
				items.add(item);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return items;
	}

	/**
	 * Adds the item to the list and returns true, unless an equal item is already in it.
	 */
	public boolean newItem(ArrayList<PushDataItem> items, PushDataItem item) {
		if (items.contains(item)) {
			return false;
		}
		items.add(item);
		return true;
	}

	public void saveItem(PushDataItem item) {
		try {
			// Reads the stored array again and appends to it, without comparing against the items
			// already stored.
			JSONArray array = new JSONArray(mPrefs.getString(KEY, "[]"));
			JSONObject o = new JSONObject();
			o.put("title", item.getTitle());
			o.put("msg", item.getMsg());
			o.put("ext", item.getExt());
			o.put("hour", item.getHour());
			o.put("minute", item.getMinute());
			o.put("second", item.getSecond());
			array.put(o);
			// commit writes before it returns.
			mPrefs.edit().putString(KEY, array.toString()).commit();
		} catch (JSONException e) {
			// A JSON error leaves the stored array unchanged, because the commit is never reached.
			e.printStackTrace();
		}
	}

	/**
	 * The item due soonest from now: its time today, or tomorrow when that is not at least 1 s
	 * ahead (the rule PushService.fireNextPush arms the alarm by). Null when there are none.
	 */
	public PushDataItem getNextItem(ArrayList<PushDataItem> items) {
		PushDataItem next = null;
		long nextTime = 0;
		long now = System.currentTimeMillis();
		for (PushDataItem item : items) {
			Calendar calendar = Calendar.getInstance();
			calendar.setTimeInMillis(now);
			calendar.set(Calendar.HOUR_OF_DAY, item.getHour());
			calendar.set(Calendar.MINUTE, item.getMinute());
			calendar.set(Calendar.SECOND, item.getSecond());
			// Only hour, minute and second are set, so the milliseconds of now stay in the time.
			// Checked at 08:59:59.500, an item due at 09:00:00 becomes 09:00:00.500, which is not
			// more than now + 1000, so it moves to tomorrow. Checked at 08:59:58, it stays today.
			if (calendar.getTimeInMillis() <= now + 1000) {
				calendar.add(Calendar.DAY_OF_YEAR, 1);
			}
			// The strict less-than keeps the earlier item of the list when two are due at the same
			// time.
			if (next == null || calendar.getTimeInMillis() < nextTime) {
				next = item;
				nextTime = calendar.getTimeInMillis();
			}
		}
		return next;
	}

	public void clear() {
		mPrefs.edit().remove(KEY).commit();
	}
}
