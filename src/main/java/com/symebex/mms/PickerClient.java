/*
 * Receives a picked result as a Bundle together with a fragment tag.
 */
package com.symebex.mms;

import android.os.Bundle;

public interface PickerClient {
	
	public void onPicked( Bundle b, String fragmentTag );

}
