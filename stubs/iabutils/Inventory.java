// Stand-in for the app's in-app-billing helper (store billing service not available):
// the purchases owned; empty unless a test set one.
package iabutils;

import java.util.HashMap;
import java.util.Map;

public class Inventory {

	/**
	 * Holds purchases only, with no SKU details as the public Inventory has.
	 */
	private final Map<String, Purchase> purchases = new HashMap<String, Purchase>();

	void addPurchase(Purchase p) {
		purchases.put(p.getSku(), p);
	}

	public Purchase getPurchase(String sku) {
		return purchases.get(sku);
	}
}
