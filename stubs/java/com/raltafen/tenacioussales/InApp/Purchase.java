// Stand-in for the in-app billing helper's Purchase: a completed purchase of one sku.
package com.raltafen.tenacioussales.InApp;

public class Purchase {

	private final String orderId;
	private final String sku;

	Purchase(String orderId, String sku) {
		this.orderId = orderId;
		this.sku = sku;
	}

	public String getOrderId() {
		return orderId;
	}

	public String getSku() {
		return sku;
	}
}
