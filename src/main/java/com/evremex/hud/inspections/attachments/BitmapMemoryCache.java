package com.evremex.hud.inspections.attachments;

import android.graphics.Bitmap;
import android.support.v4.util.LruCache;

/**
 * Memory cache for keeping recently used bitmaps in memory
 */
final class BitmapMemoryCache extends LruCache
{

	BitmapMemoryCache(ImageUtils imageUtils, int i)
	{
		super(i);
	}

	/**
	 * Return the size of the given bitmap
	 */
	@Override
	protected final int sizeOf(Object key, Object value)
	{
		Bitmap bitmap = (Bitmap)value;
		// Size in KiB to match the capacity unit. A bitmap under 1 KiB counts as 0.
		return bitmap.getRowBytes() * bitmap.getHeight() / 1024;
	}
}
