/*
 * Decodes drawable resources at a fixed width and height on a background thread, filling the
 * shared provider's memory cache as it goes. It then hands the bitmaps, tagged with the request
 * id, to the client on the main thread. The provider starts it only when some requested key is
 * missing from its cache.
 */
package com.symebex.utils;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.util.Log;

import com.symebex.interfaces.BitmapsClientInterface;

class BitmapWorker extends AsyncTask<Integer, Void, Bitmap[]> {
	
	private int mWidth;
	private int mHeight;
	private int reqId; // request Id
	
	private BitmapsProvider mProvider = null;
	
	private BitmapsClientInterface mClient;

	
	public BitmapWorker(int width, int height, BitmapsClientInterface clientInstance, BitmapsProvider provider, int rId) {
		
		mWidth = width;
		mHeight = height;
		
		mClient = clientInstance;
		mProvider = provider;
		
		reqId = rId;
	}
	
	/**
	 * Same fields as the other constructor, with the arguments in a different order.
	 */
	public BitmapWorker(BitmapsClientInterface clientInstance, BitmapsProvider provider, int width, int height, int rId) {
		
		mWidth = width;
		mHeight = height;

		mProvider = provider;
		mClient = clientInstance;
		
		reqId = rId;
	}

	@Override
	protected Bitmap[] doInBackground(Integer... resIds) {
		
		int N = resIds.length;
		Bitmap[] out = new Bitmap[N];
		
		for (int nn = 0; nn < N; nn++) {
		
			// Keys come from BitmapsProvider.makeKey, e.g. resource 5 at 100x80 gives "5_100_80",
			// so entries match the provider's own lookups.
			String key = BitmapsProvider.makeKey(resIds[nn], mWidth, mHeight);
			
			Bitmap bm = mProvider.getBitmapFromMemCache(key);
			
			if (bm != null) {
				out[nn] = bm;
			} else {
				// On a miss the bitmap is decoded and scaled to exactly mWidth by mHeight, then
				// cached; each such put counts toward the provider's miss rate.
				out[nn] = BitmapsProvider.decodeSampledBitmapFromResource(resIds[nn], mWidth, mHeight);
				mProvider.addBitmapToMemoryCache(BitmapsProvider.makeKey(resIds[nn], mWidth, mHeight), out[nn]);
			}
		}
		
		return out;
	}
	
	@Override
	// Once complete, sends bitmaps (resized & cached) to the proper display (Activity/Fragment) by forwarding them to ClientInterface
	protected void onPostExecute(Bitmap[] group) {
		Log.d("bitmaps", "BitmapWorkerTask / onPostExecute()");
		if (group != null) {
			mClient.receiveBitmaps(group, reqId);
		}
	}
}
