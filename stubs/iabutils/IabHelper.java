// Stand-in for the app's in-app-billing helper (store billing service not available).
// It answers UNPAID: setup succeeds, the inventory holds no purchase, a purchase flow ends
// unpaid. Only a test may set a purchase, through setPurchasedForTest.
package iabutils;

import android.app.Activity;
import android.content.Context;

public class IabHelper {

	private static String purchasedSku; // set only by tests

	private boolean disposed;

	public interface OnIabSetupFinishedListener {
		void onIabSetupFinished(IabResult result);
	}

	public interface QueryInventoryFinishedListener {
		void onQueryInventoryFinished(IabResult result, Inventory inv);
	}

	public interface OnIabPurchaseFinishedListener {
		void onIabPurchaseFinished(IabResult result, Purchase info);
	}

	public IabHelper(Context ctx, String base64PublicKey) {
	}

	/** For tests only: the store then reports sku as purchased (null: unpaid again). */
	public static void setPurchasedForTest(String sku) {
		purchasedSku = sku;
	}

	public void startSetup(OnIabSetupFinishedListener listener) {
		// Once disposed, this returns silently, unlike IabHelper, which throws
		// IllegalStateException.
		if (disposed) return;
		listener.onIabSetupFinished(new IabResult(true));
	}

	public void queryInventoryAsync(QueryInventoryFinishedListener listener) {
		if (disposed) return;
		Inventory inv = new Inventory();
		if (purchasedSku != null) inv.addPurchase(new Purchase(purchasedSku));
		listener.onQueryInventoryFinished(new IabResult(true), inv);
	}

	public void launchPurchaseFlow(Activity act, String sku, int requestCode,
			OnIabPurchaseFinishedListener listener, String extraData) {
		if (disposed) return;
		// The answer comes at once and act, requestCode and extraData are ignored, whereas
		// IabHelper opens the store's purchase screen.
		if (sku.equals(purchasedSku))
			listener.onIabPurchaseFinished(new IabResult(true), new Purchase(sku));
		else
			listener.onIabPurchaseFinished(new IabResult(false), null);
	}

	public void flagEndAsync() {
	}

	public void dispose() {
		disposed = true;
	}
}
