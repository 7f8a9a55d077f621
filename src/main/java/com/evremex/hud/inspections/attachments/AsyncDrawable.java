package com.evremex.hud.inspections.attachments;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

import java.lang.ref.WeakReference;

/**
 * Placeholder drawable holding a weak reference to the BitmapLoadTask that loads the image for its view
 */
final class AsyncDrawable extends BitmapDrawable
{
	private final WeakReference taskReference;

	public AsyncDrawable(Resources resources, Bitmap bitmap, BitmapLoadTask bitmapWorkerTask)
	{
		super(resources, bitmap);
		// The reference is weak, so this drawable does not keep a finished task alive. getTask
		// returns null once the task is collected.
		taskReference = new WeakReference(bitmapWorkerTask);
	}

	public final BitmapLoadTask getTask()
	{
		return (BitmapLoadTask)taskReference.get();
	}
}
