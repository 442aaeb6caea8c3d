// Stand-in for the in-app billing helper's Inventory: the purchases owned; the stand-in owns none.
package com.raltafen.tenacioussales.InApp;

public class Inventory {

	public Purchase getPurchase(String sku) {
		return null;
	}
}
