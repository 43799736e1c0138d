/*
 * Plain data holder with public fields and no logic; state is an int and price is a string.
 */
package com.fenbetra.mbzj.googlePay;

/**
 * One row of DatabaseHelper's orders table.
 */
public class Order {
	public String orderId; // 游戏订单号
	public String g_orderId; // Google Play 订单号
	public String pId;
	public String role_id;
	public int state;
	public String token;
	public String price;
}
