/*
 * Schedules local notifications with AlarmManager, choosing what to do from the action of each
 * intent that starts the service. Daily items are read and stored through PushDataItemMng, and
 * fireNextPush sets one alarm for the item that getNextItem picks. One-time pushes get their own
 * alarm after a delay. The clear action wipes stored items and cancels the PendingIntents recorded
 * in sentIntents. pushNotification, reached through the static instance set in onCreate, posts a
 * notification that opens GameActivity.
 */
package com.fenbetra.mbzj;

import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.IBinder;
import android.util.Log;

import com.valravan.mbzj.R;

import java.util.ArrayList;
import java.util.Calendar;

@SuppressLint("NewApi")
public class PushService extends Service {
	public static final String SERVICE_ACTION_PUSH = "com.service.fenbetra.push";
	public static final String SERVICE_ACTION_PUSH_ADD = "com.service.fenbetra.push.add";
	public static final String SERVICE_ACTION_PUSH_ADD_ONETIME = "com.service.fenbetra.push.add.onetime";
	public static final String SERVICE_ACTION_PUSH_CLEAR = "com.service.fenbetra.push.clear";

	public static final String RECEIVER_ACTION_PUSH = "com.receiver.fenbetra.action.push";
	public static final String RECEIVER_ACTION_PUSH_ADD_ONETIME = "com.receiver.fenbetra.action.push.onetime";

	private static PushService mInstance = null;

	private PushDataItemMng mMng = null;
	/**
	 * Holds only PendingIntents created by this service instance, so the clear action cancels
	 * those alarms and no others. The list starts empty whenever the service is recreated.
	 */
	ArrayList<PendingIntent> sentIntents = new ArrayList<PendingIntent>();

	public static PushService getInstance() {
		return mInstance;
	}

	@Override
	public void onCreate() {

		super.onCreate();

		mInstance = this;

		mMng = new PushDataItemMng(this);
	}
	

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {

		super.onStartCommand(intent, START_STICKY, startId);
		if (intent != null) {
			if (intent.getAction() != null) {
				// 添加一条推进
				if (intent.getAction().equals(SERVICE_ACTION_PUSH_ADD)) {
					PushDataItem item = new PushDataItem();

					item.setTitle(intent.getStringExtra("title"));

					item.setMsg(intent.getStringExtra("msg"));

					item.setExt(intent.getStringExtra("ext"));

					// Extras arrive as strings, and Integer.parseInt throws NumberFormatException
					// when hour, minute or second is missing or not a number.
					item.setHour(Integer.parseInt(intent.getStringExtra("hour")));

					item.setMinute(Integer.parseInt(intent.getStringExtra("minute")));

					item.setSecond(Integer.parseInt(intent.getStringExtra("second")));

					ArrayList<PushDataItem> items = mMng.readItems();

					// The item is persisted only when newItem returns true. fireNextPush then
					// receives the list that was read before saveItem.
					if (mMng.newItem(items, item)) {
						mMng.saveItem(item);
					}
					// 立即决定是否发出下一个推送
					fireNextPush(items);

				} else if (intent.getAction().equals(SERVICE_ACTION_PUSH_ADD_ONETIME)) {
					// 添加一次性推送
					String title = intent.getStringExtra("title");
					String msg = intent.getStringExtra("msg");
					String ext = intent.getStringExtra("ext");
					int delaySecond = Integer.parseInt(intent.getStringExtra("delaySecond"));
					firePush(title, msg, ext, delaySecond);
				} else if (intent.getAction().equals(SERVICE_ACTION_PUSH)) {
					// 重新安排下一个推送
					fireNextPush(mMng.readItems());
				} else if (intent.getAction().equals(SERVICE_ACTION_PUSH_CLEAR)) {
					System.out.println("pushNotification:SERVICE_ACTION_PUSH_CLEAR");
					// 清除所有推送数据
					mMng.clear();
					for (int i = 0; i < sentIntents.size(); i++) {
						System.out.println("pushNotification:cancel AlarmManager");

						AlarmManager am = (AlarmManager) getSystemService(ALARM_SERVICE);
						am.cancel(sentIntents.get(i));
					}
					sentIntents.clear();
				}
			}
		} else {
			// A null intent is what a START_STICKY restart delivers, so the next daily alarm is
			// set again from the stored items.
			fireNextPush(mMng.readItems());
		}
		return START_STICKY;
	}

	@Override
	public IBinder onBind(Intent arg0) {

		return null;
	}

	private void fireNextPush(ArrayList<PushDataItem> items) {
		// 取得下一个需要通知的推送项
		PushDataItem item = mMng.getNextItem(items);
		if (item != null) {

			Calendar calendar = Calendar.getInstance();
			calendar.setTimeInMillis(System.currentTimeMillis());
			calendar.set(Calendar.HOUR_OF_DAY, item.getHour());
			calendar.set(Calendar.MINUTE, item.getMinute());
			calendar.set(Calendar.SECOND, item.getSecond());
			// Today's time is kept only if it is more than one second away; otherwise the alarm
			// moves a day ahead. Example: at 20:00:00, an item for 09:30:00 gives today at 09:30,
			// which has passed, so the alarm is set for 09:30 tomorrow.
			if (calendar.getTimeInMillis() <= (System.currentTimeMillis() + 1000)) {
				calendar.add(Calendar.DAY_OF_YEAR, 1);
			}

			long nextTime = calendar.getTimeInMillis();

			Intent intent = new Intent();

			intent.setAction(RECEIVER_ACTION_PUSH);
			intent.putExtra("title", item.getTitle());
			intent.putExtra("msg", item.getMsg());
			intent.putExtra("ext", item.getExt());
			// The request code is item.hashCode() and FLAG_UPDATE_CURRENT replaces the extras of a
			// matching PendingIntent. Items with equal hash codes therefore share one
			// PendingIntent carrying the latest title, msg and ext.
			PendingIntent pi = PendingIntent.getBroadcast(this, item.hashCode(), intent,
					PendingIntent.FLAG_UPDATE_CURRENT);
			this.sentIntents.add(pi);
			AlarmManager am = (AlarmManager) this.getSystemService(ALARM_SERVICE);
			// Cancelling first drops any alarm already set for this PendingIntent, so only the new
			// time remains.
			am.cancel(pi);
			Log.i("fireNextPush", "fireNextPush," + "now time:" + System.currentTimeMillis() + "" + ",next time:"
					+ nextTime);

			if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
				// From KitKat on, set may fire inexactly, which is why setExact is used there.
				am.setExact(AlarmManager.RTC_WAKEUP, nextTime, pi);

			} else {

				am.set(AlarmManager.RTC_WAKEUP, nextTime, pi);
			}
		}
	}

	private void firePush(String title, String msg, String ext, int delaySecond) {
		Calendar calendar = Calendar.getInstance();
		// delaySecond * 1000 is int arithmetic, so delays must stay under 2147484 seconds to avoid
		// overflow.
		calendar.setTimeInMillis(System.currentTimeMillis() + (delaySecond * 1000));
		long nextTime = calendar.getTimeInMillis();

		Intent intent = new Intent();

		intent.setAction(RECEIVER_ACTION_PUSH_ADD_ONETIME);
		intent.putExtra("title", title);
		intent.putExtra("msg", msg);
		intent.putExtra("ext", ext);

		AlarmManager am = (AlarmManager) this.getSystemService(ALARM_SERVICE);
		// The request code comes from the text and the target second. FLAG_CANCEL_CURRENT replaces
		// any matching PendingIntent, so distinct one-time pushes keep separate alarms, while a
		// repeat of the same push for the same second replaces the earlier one.
		PendingIntent pi = PendingIntent.getBroadcast(this, hashCode(title, msg, ext, nextTime), intent,
				PendingIntent.FLAG_CANCEL_CURRENT);
		this.sentIntents.add(pi);
		am.cancel(pi);

		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
			am.setExact(AlarmManager.RTC_WAKEUP, nextTime, pi);
		} else {

			am.set(AlarmManager.RTC_WAKEUP, nextTime, pi);
		}
	}

	private int hashCode(String title, String msg, String ext, long millis) {
		// Milliseconds are cut to whole seconds before joining. Example: title "A", msg "B", ext
		// "C" and millis 1500 hash the string "ABC1".
		return (title + msg + ext + millis / 1000).hashCode();
	}

	public void pushNotification(String title, String msg, String ext) {

		System.out.println("pushNotification in pushservice:" + title + ",msg:" + msg);
		NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

		long when = System.currentTimeMillis();

		Notification.Builder mBuilder = new Notification.Builder(this);

		mBuilder.setWhen(when);
		mBuilder.setContentTitle(title);
		mBuilder.setTicker(title);
		mBuilder.setAutoCancel(true);
		// The pattern is in milliseconds: wait 0, vibrate 100, pause 200, vibrate 300. The light
		// then blinks blue, 5000 ms on and 5000 ms off.
		long[] vibrate = { 0, 100, 200, 300 };
		mBuilder.setVibrate(vibrate);
		mBuilder.setLights(Color.BLUE, 5000, 5000);

		Notification notification = mBuilder.getNotification();
		notification.icon = R.drawable.icon;
		Intent notificationIntent = new Intent(this, GameActivity.class);
		notificationIntent.setAction(Intent.ACTION_MAIN);
		notificationIntent.addCategory(Intent.CATEGORY_LAUNCHER);
		notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
				| Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);

		PendingIntent contentIntent = PendingIntent.getActivity(this, 0, notificationIntent, 0);

		notification.setLatestEventInfo(this, title, msg, contentIntent);

		// The notification id is always 0, so each new push replaces the one still showing.
		mNotificationManager.notify(0, notification);

	}

}
