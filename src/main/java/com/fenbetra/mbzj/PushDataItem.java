/*
 * Holds one daily push: its title, message and extra text, and the time of day it is due. Equality
 * and the hash code both come from toString, which joins all six fields, so two items are equal
 * exactly when every field matches. A null text joins as "null", the same as the text "null".
 */
package com.fenbetra.mbzj;

/**
 * One daily push: its texts and the time of day (hour, minute, second) it is due.
 * Equal items share a hash code, so PushService reuses one alarm for them.
 */
public class PushDataItem {
	private String title;
	private String msg;
	private String ext;
	private int hour;
	private int minute;
	private int second;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getMsg() {
		return msg;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}

	public String getExt() {
		return ext;
	}

	public void setExt(String ext) {
		this.ext = ext;
	}

	public int getHour() {
		return hour;
	}

	public void setHour(int hour) {
		this.hour = hour;
	}

	public int getMinute() {
		return minute;
	}

	public void setMinute(int minute) {
		this.minute = minute;
	}

	public int getSecond() {
		return second;
	}

	public void setSecond(int second) {
		this.second = second;
	}

	@Override
	public boolean equals(Object o) {
		// Compares the joined strings. For example, title "a", msg "b", ext null at 9:0:0 gives
		// "a|b|null|9:0:0".
		return o instanceof PushDataItem && toString().equals(o.toString());
	}

	@Override
	public int hashCode() {
		// Matches equals because both use the same string. The hash changes when a setter runs, so
		// an item must not be changed while it sits in a hash-based collection.
		return toString().hashCode();
	}

	@Override
	public String toString() {
		return title + "|" + msg + "|" + ext + "|" + hour + ":" + minute + ":" + second;
	}
}
