/*
 * Reads one payment request from the host's SDKParams into fields once, in the constructor. After
 * that the values are only read back through the getters.
 */
package cn.dallevan.channel.dingtuo.bean;

import cn.dallevan.base.param.SDKParams;

/**
 * The product that the game asks to pay for; amount is in cents.
 */
public class Product {

	private String orderID;
	private String productID;
	private String productName;
	private String productDescribe;
	private double amount;

	public Product(SDKParams params) {
		orderID = String.valueOf(params.get("orderID", ""));
		productID = String.valueOf(params.get("productID", ""));
		productName = String.valueOf(params.get("productName", ""));
		productDescribe = String.valueOf(params.get("productDescribe", ""));
		// A missing amount falls back to 0. The value is turned to text and parsed, so 650 becomes
		// 650.0. Text that is not a number makes parseDouble throw NumberFormatException out of
		// the constructor.
		amount = Double.parseDouble(String.valueOf(params.get("amount", 0)));
	}

	public String getOrderID() {
		return orderID;
	}

	public String getProductID() {
		return productID;
	}

	public String getProductName() {
		return productName;
	}

	public String getProductDescribe() {
		return productDescribe;
	}

	public double getAmount() {
		return amount;
	}
}
