package com.evremex.hud.inspections.attachments;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.widget.ImageView;

import java.lang.ref.WeakReference;

/**
 * AsyncTask for loading bitmap objects into image views from a file Uri
 */
final class BitmapLoadTask extends AsyncTask
{

	String url = "";
	private ImageUtils imageUtils;
	private final WeakReference imageViewReference;
	private final ImageView.ScaleType scaleType;

	/**
	 * Decodes and caches the bitmap found at the specified Url
	 */
	@Override
	protected final Object doInBackground(Object aobj[])
	{
		// url stays "" until this runs, so a pending task never matches a url in displayImage.
		url = ((String[])aobj)[0];
		Bitmap bitmap = ImageUtils.decodeSampledFile(url);
		// Stored under the url, the key displayImage looks up.
		imageUtils.addBitmapToCache(url, bitmap);
		return bitmap;
	}

	/**
	 * Once complete, sets the bitmap on the imageView if this task is still bound to it
	 */
	@Override
	protected final void onPostExecute(Object obj)
	{
		Bitmap bitmap = (Bitmap)obj;
		// A cancelled task's bitmap is dropped, although it was already added to the cache.
		if(isCancelled())
		{
			bitmap = null;
		}
		if(imageViewReference != null && bitmap != null)
		{
			ImageView imageView = (ImageView)imageViewReference.get();
			BitmapLoadTask bitmaploadtask = ImageUtils.getBitmapTask(imageView);
			// The bitmap is set only if the view still holds this task. This stops a recycled view
			// from showing a stale image.
			if(this == bitmaploadtask && imageView != null)
			{

				// The requested scale type applies only to square views; other views keep their
				// current scale type.
				if(imageView.getWidth() == imageView.getHeight())
				{
					imageView.setScaleType(scaleType);
				}
				imageView.setImageBitmap(bitmap);
			}
		}
	}

	public BitmapLoadTask(ImageUtils imageUtils, ImageView imageview, ImageView.ScaleType scaleType)
	{
		super();
		this.imageUtils = imageUtils;
		this.imageViewReference = new WeakReference(imageview);
		this.scaleType = scaleType;
	}
}
