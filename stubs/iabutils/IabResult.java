// Stand-in for the app's in-app-billing helper (store billing service not available):
// the outcome of a billing operation.
package iabutils;

public class IabResult {

	/**
	 * Only a success flag is kept; the public IabResult also carries a response code and a
	 * message.
	 */
	private final boolean success;

	IabResult(boolean success) {
		this.success = success;
	}

	public boolean isSuccess() { return success; }
	public boolean isFailure() { return !success; }
}
