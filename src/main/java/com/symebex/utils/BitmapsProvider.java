package com.symebex.utils;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;
import android.util.LruCache;

import com.symebex.interfaces.BitmapsClientInterface;

/**
 * Resources are kept statically, so the most recently constructed provider decides which Resources
 * every static decode uses.
 */
public class BitmapsProvider {

	// receives a list of drawable Resources IDs,
	// caches them for speedy recalls,
	// and sends them to the display instance when needed
	
	private int noCacheReqs = 0;
	private int noCacheMisses = 0;
	
	private LruCache<String, Bitmap> mMemoryCache; // cache bitmaps to speed up
	private static Resources resources;			// static so that it can be easily used in static functions
	
    /**
     * Construct before any call to decodeSampledBitmapFromResource, because that method reads the
     * static resources.
     */
    public BitmapsProvider(Resources r) {
		resources = r;
		
		// Get max available VM memory, exceeding this would throw an OutOfMemory exception.
		// Stored in kilobytes instead of bytes as this is used by sizeOf() func below
	    int maxMemory = (int) (Runtime.getRuntime().maxMemory() / 1024);

	    // Use 1/8th of the available memory for this memory cache.
	    int cacheSize = maxMemory / 8;

	    // Example: a 64 MB heap gives 65536 KB, so the cache holds up to 8192 KB of bitmaps before
	    // evicting the least recently used.
	    mMemoryCache = new LruCache<String, Bitmap>(cacheSize) {
	        @Override
	        protected int sizeOf(String key, Bitmap bitmap) {
	            // The cache size will be measured in kilobytes rather than number of items.
	            return bitmap.getByteCount() / 1024;
	        }
	    };
	}
	
	/**
	 * Replies at once only when every id is cached. Otherwise the whole group goes to a background
	 * task, which still reuses any cached entries.
	 */
	public void requestBitmaps(BitmapsClientInterface client, int w, int h, Integer[] resIds, int reqId) {
		
		int N = resIds.length;
		String[] keys = new String[N];

		// Counts single bitmaps, not calls, so the logged miss rate is per bitmap.
		noCacheReqs += N;
		
		Log.d("bmcache", "BitmapsProvider / requestsBitmaps(): noCacheReqs=" + noCacheReqs);
		
		for (int nn = 0; nn < N; nn++) {
			keys[nn] = makeKey(resIds[nn], w, h);
		}
		
		//--- check if the bitmaps are already in the cache
	    Bitmap[] group = getBitmapGroupFromMemCache(keys);
		
	    if (group != null) {
	    	client.receiveBitmaps(group, reqId);
	    } else {
	    	BitmapWorker task = new BitmapWorker(w, h, client, this, reqId);			
			task.execute(resIds);	// bitmaps returned via onPostExecute()
	    }
	}
	
	/**
	 * Two passes: the first reads only the dimensions, the second decodes subsampled. The result
	 * is then stretched to exactly reqWidth x reqHeight, ignoring aspect ratio.
	 */
	public static Bitmap decodeSampledBitmapFromResource(int resId, int reqWidth, int reqHeight) {

	    // First decode with inJustDecodeBounds=true to check dimensions
	    final BitmapFactory.Options options = new BitmapFactory.Options();
	    options.inJustDecodeBounds = true;
	    
	    BitmapFactory.decodeResource(resources, resId, options);

	    // Calculate inSampleSize
	    options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
	    
	    // Decode bitmap with inSampleSize set
	    options.inJustDecodeBounds = false;
	    
	    Bitmap bm = BitmapFactory.decodeResource(resources, resId, options);

	    // scale to exactly the requested size
	    return Bitmap.createScaledBitmap(bm, reqWidth, reqHeight, false);
	}
	
	public void addBitmapToMemoryCache(String key, Bitmap bitmap) {
	    mMemoryCache.put(key, bitmap);
	    // Every put counts as a miss, because the worker adds a bitmap only after a cache lookup
	    // failed.
	    noCacheMisses++;
	    Log.d("bmcache", "BitmapsProvider / addBitmapToMemory(): cacheMissRate=" + Float.toString((float)noCacheMisses/(float)noCacheReqs));
	}

	public Bitmap getBitmapFromMemCache(String key) {
	    return mMemoryCache.get(key);
	}
	
	// returns null unless every key is in the cache
	private Bitmap[] getBitmapGroupFromMemCache(String[] keys) {		
		int N = keys.length;
		Bitmap[] out = new Bitmap[N];
		
		for (int nn = 0; nn < N; nn++) {
			Bitmap whatIfound = mMemoryCache.get(keys[nn]);
			if (whatIfound == null) { out = null; break; }
			else out[nn] = whatIfound;
		}
		
		return out;
	}
	
	/**
	 * The same id at different sizes gets distinct keys, e.g. id 42 at 100x50 gives "42_100_50".
	 */
	public static String makeKey(Integer resId, int w, int h) {
		return resId + "_" + String.valueOf(w) + "_" + String.valueOf(h);
	}
	
	/**
	 * Example: a 4000x3000 source with a 500x500 request halves to 2000x1500. The factor goes 1,
	 * 2, 4, and stops because 1500/4 is not above 500, so decoding yields 1000x750.
	 */
	private static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
	    // Raw height and width of image
	    final int height = options.outHeight;
	    final int width = options.outWidth;
	    int inSampleSize = 1;

	    if (height > reqHeight || width > reqWidth) {

	        final int halfHeight = (height / 2);
	        final int halfWidth = (width / 2);

	        // Calculate the largest inSampleSize value that is a power of 2 and keeps both
	        // height and width larger than the requested height and width.
	        while ((halfHeight / inSampleSize) > reqHeight
	                && (halfWidth / inSampleSize) > reqWidth) {
	            inSampleSize *= 2;
	        }
	    }

	    return inSampleSize;
	}
}
