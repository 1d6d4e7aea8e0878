// Stand-in for the app's in-app-billing helper (store billing service not available):
// one purchase, made only by tests.
package iabutils;

public class Purchase {

	/**
	 * Only the sku is kept; the public Purchase also holds order, token and signature data.
	 */
	private final String sku;

	Purchase(String sku) {
		this.sku = sku;
	}

	public String getSku() { return sku; }
}
