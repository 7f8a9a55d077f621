package com.evremex.hud.inspections.attachments;

import android.graphics.Bitmap;
import android.support.v4.util.LruCache;

/**
 * Memory cache for bitmaps, created lazily when no cache exists yet
 */
final class BitmapLazyCache extends LruCache
{

	BitmapLazyCache(ImageUtils imageUtils, int i)
	{
		super(i);
	}

	/**
	 * Returns the size of the given bitmap
	 */
	@Override
	protected final int sizeOf(Object key, Object value)
	{
		Bitmap bitmap = (Bitmap)value;
		// Same KiB sizing as BitmapMemoryCache, so either cache has the same capacity.
		return bitmap.getRowBytes() * bitmap.getHeight() / 1024;
	}
}
