/*
 * Holds one shared LRU cache of bitmaps keyed by URL, sized in kilobytes to an eighth of the
 * maximum heap. getBitmap answers from the cache, or else downloads and decodes the URL on the
 * calling thread and caches the result.
 */
package com.solbeno.freshfood.view;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.LruCache;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

/**
 * Loads pictures synchronously (call it off the main thread), keeping them in a memory cache.
 */
public class ImageStore {

	private static ImageStore mInstance;

	private LruCache<String, Bitmap> mCache = new LruCache<String, Bitmap>(
			(int) (Runtime.getRuntime().maxMemory() / 1024 / 8)) {
		@Override
		protected int sizeOf(String key, Bitmap bitmap) {
			// Counts each entry in KB, the same unit as the capacity.
			return bitmap.getByteCount() / 1024;
		}
	};

	public static synchronized ImageStore getInstance() {
		if (mInstance == null) {
			mInstance = new ImageStore();
		}
		return mInstance;
	}

	/**
	 * Returns null when the data is not a picture.
	 */
	public Bitmap getBitmap(String url) throws IOException {
		Bitmap bitmap = mCache.get(url);
		if (bitmap != null) {
			return bitmap;
		}
		// Blocking network read; the stream is closed in finally even when decoding fails.
		InputStream in = new URL(url).openStream();
		try {
			bitmap = BitmapFactory.decodeStream(in);
		} finally {
			in.close();
		}
		// A failed decode is not cached, so the next call downloads again.
		if (bitmap != null) {
			mCache.put(url, bitmap);
		}
		return bitmap;
	}
}
