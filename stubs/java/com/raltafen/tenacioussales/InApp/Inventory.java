// Stand-in for the in-app billing helper's Inventory: the purchases owned, by sku (the stand-in owns none).
package com.raltafen.tenacioussales.InApp;

import java.util.HashMap;
import java.util.Map;

public class Inventory {

	private final Map<String, Purchase> purchases = new HashMap<String, Purchase>();

	public Purchase getPurchase(String sku) {
		return purchases.get(sku);
	}
}
