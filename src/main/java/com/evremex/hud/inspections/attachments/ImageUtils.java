package com.evremex.hud.inspections.attachments;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.hardware.Camera;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.util.LruCache;
import android.util.Base64;
import android.util.Log;
import android.widget.ImageView;

import com.evremex.hud.inspections.FileAttachment;
import com.evremex.hud.inspections.R;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Locale;

/**
 * Contains utility functions for processing bitmap files
 */
public final class ImageUtils
{

	/**
	 * Single process-wide instance. The context passed on first use is kept for its lifetime.
	 */
	private static ImageUtils instance;
	Context context;

	private LruCache memoryCache;
	private Bitmap placeholderBitmap;

	private ImageUtils(Context context)
	{
		this.context = context;
		Resources res = this.context.getResources();
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		// A bounds-only decode fills outWidth/outHeight without allocating pixels; those values
		// choose the sample size.
		BitmapFactory.decodeResource(res, R.drawable.placeholder, options);
		options.inSampleSize = ImageUtils.calculateInSampleSize(options, 256, 256);
		options.inJustDecodeBounds = false;
		options.inPurgeable = true;
		this.placeholderBitmap = BitmapFactory.decodeResource(res, R.drawable.placeholder, options);
		// Capacity is in KiB: one eighth of the max heap. E.g. 64 MiB max gives 65536 / 8 = 8192
		// KiB. sizeOf also reports KiB, so the units match.
		int cacheSize = (int)(Runtime.getRuntime().maxMemory() / 1024) / 8;
		this.memoryCache = new BitmapMemoryCache(this, cacheSize);
	}

	public static ImageUtils getInstance(Context context)
	{
		if(instance == null)
		{
			instance = new ImageUtils(context);
		}
		return instance;
	}

	/**
	 * Background loads the bitmap from the URL provided and sets the bitmap on the ImageView provided
	 * 
	 * @param url uri to the image file
	 * @param imageView view on which to display the bitmap
	 * @param cropImage if true sets the image to centerCrop, fitCenter otherwise
	 */
	public void displayImage(String url, ImageView imageView, boolean cropImage)
	{
		// The cache key is the whole url, the same key BitmapLoadTask stores under.
		Bitmap bitmap = this.getBitmapFromCache(url);
		if(bitmap != null)
		{
			// Set bitmap retrieved from the memory cache
			imageView.setImageBitmap(bitmap);
		}
		else
		{

			boolean cancelPotentialWork = true;
			// Get the task currently bound to this view
			BitmapLoadTask bitmapWorkerTask = getBitmapTask(imageView);

			if(bitmapWorkerTask != null)
			{
				// If this view already loads the same url, that task is left running. Otherwise
				// the old task is cancelled so it cannot overwrite the view later.
				if(bitmapWorkerTask.url.equals(url))
				{
					// The same work is already in progress
					cancelPotentialWork = false;
				}
				else
				{
					// Cancel previous task
					bitmapWorkerTask.cancel(true);
				}
			}

			if(cancelPotentialWork)
			{
				// Create a new task
				BitmapLoadTask task;
				if(cropImage)
				{
					task = new BitmapLoadTask(this, imageView, ImageView.ScaleType.CENTER_CROP);
				}
				else
				{
					task = new BitmapLoadTask(this, imageView, ImageView.ScaleType.FIT_CENTER);
				}
				// Set placeholder bitmap
				imageView.setImageDrawable(new AsyncDrawable(this.context.getResources(), placeholderBitmap, task));
				task.execute(new String[] { url });
			}

		}
	}

	/**
	 * Adds the bitmap provided to the memory cache using the name provided
	 * 
	 * @param name name of the bitmap
	 * @param bitmap bitmap object to store in cache
	 */
	public void addBitmapToCache(String name, Bitmap bitmap)
	{
		// Fallback cache with the same capacity as the one built in the constructor.
		if(memoryCache == null)
		{
			int cacheSize = (int)(Runtime.getRuntime().maxMemory() / 1024) / 8;
			memoryCache = new BitmapLazyCache(this, cacheSize);
		}
		// An existing entry is kept: the first bitmap stored under a key wins.
		if(getBitmapFromCache(name) == null)
		{
			memoryCache.put(name, bitmap);
		}
	}

	private Bitmap getBitmapFromCache(String name)
	{
		return (Bitmap)memoryCache.get(name);
	}

	/**
	 * Clears the image cache
	 */
	public void clearCache()
	{
		this.memoryCache.evictAll();
	}

	/**
	 * Decodes a file URI at a minimum resolution of 256x256 pixels
	 * 
	 * @param imagePath path to the image file
	 * @return returns a decoded Bitmap
	 */
	public static Bitmap decodeSampledFile(String imagePath)
	{
		// First decode with inJustDecodeBounds=true to check dimensions
		final BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(imagePath, options);

		options.inSampleSize = ImageUtils.calculateInSampleSize(options, 256, 256);

		// Decode bitmap with inSampleSize set
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeFile(imagePath, options);
	}

	/**
	 * Copies the image referenced by the Uri provided to the app's attachment directory and resizes and rotates the copy accordingly
	 * 
	 * @param uri content Uri of the original image
	 * @return the Uri of the copied image; or null
	 */
	public Uri copyToAppStorage(Uri uri)
	{
		Uri processedImageUri = null;
		// check if Uri contains disk path to file
		String[] projection =
		{
			MediaStore.MediaColumns.DATA
		};
		// get the cursor for the original image file
		Cursor cursor = context.getContentResolver().query(uri, projection, null, null, null);
		// No provider answers for the Uri
		if(cursor == null)
		{
			return null;
		}
		// get reference to file column
		int column_index_data = cursor.getColumnIndex(MediaStore.MediaColumns.DATA);
		// The index is -1 when the provider has no DATA column; null is then returned.
		if(column_index_data != -1 && cursor.moveToFirst())
		{
			// get original image file path
			String filePath = cursor.getString(column_index_data);
			// A path whose file is gone gives null
			if(filePath != null && new File(filePath).exists())
			{
				File file = new File(filePath);
				// Stays at the current time if EXIF cannot be read or its date cannot be parsed.
				Date exifDateTaken = new Date();
				// get date taken from exif and fallback to last modified date
				try
				{
					ExifInterface exif = new ExifInterface(filePath);
					if(exif.getAttribute(ExifInterface.TAG_DATETIME) != null)
					{
						// EXIF dates separate the date part with colons. Locale.US keeps the
						// digits parseable on any device locale.
						exifDateTaken = new SimpleDateFormat("yyyy:MM:dd HH:mm:ss", Locale.US).parse(exif.getAttribute(ExifInterface.TAG_DATETIME));
					}
					else
					{
						exifDateTaken = new Date(file.lastModified());
					}
				}
				catch(IOException e)
				{
					Log.e("ImageUtils", "Error getting ExifInterface: ", e);
				}
				catch(ParseException e1)
				{
					Log.e("ImageUtils", "Error parsing date time from exif: ", e1);
				}
				// generate Uri to new image file
				processedImageUri = ImageUtils.createImageUri(context, exifDateTaken);
				// No storage for the copy
				if(processedImageUri == null)
				{
					cursor.close();
					return null;
				}
				// create new image file and copy data from original
				File newImageFile = new File(processedImageUri.getPath());
				try
				{
					if(file.exists())
					{
						try(InputStream in = new FileInputStream(file); OutputStream out = new FileOutputStream(newImageFile))
						{
							byte[] buf = new byte[1024];
							int len;
							while((len = in.read(buf)) > 0)
							{
								out.write(buf, 0, len);
							}
							out.flush();
						}
					}
				}
				catch(IOException e)
				{
					Log.e("ImageUtils", "Error copying file to appspace storage: ", e);
					cursor.close();
					return null;
				}
				// The copy is resized and rotated in place. The boolean result is not used.
				ImageUtils.resizeAndRotateImage(processedImageUri);
			}
		}
		cursor.close();
		return processedImageUri;
	}

	/**
	 * Returns the largest power of 2 that keeps both halved sides above the request. E.g.
	 * 4000x3000 for 640x480: 2000x1500 passes, 1000x750 passes, 500 fails, so 4 is returned and
	 * the decode is 1000x750.
	 */
	private static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight)
	{
		// Raw height and width of image
		final int height = options.outHeight;
		final int width = options.outWidth;
		int inSampleSize = 1;

		if(height > reqHeight || width > reqWidth)
		{

			final int halfHeight = height / 2;
			final int halfWidth = width / 2;

			// Calculate the largest inSampleSize value that is a power of 2 and keeps both
			// height and width larger than the requested height and width.
			while ((halfWidth / inSampleSize) > reqWidth && (halfHeight / inSampleSize) > reqHeight)
			{
				inSampleSize *= 2;
			}
		}

		return inSampleSize;
	}

	static BitmapLoadTask getBitmapTask(ImageView imageView)
	{
		if(imageView != null)
		{
			final Drawable drawable = imageView.getDrawable();
			if(drawable instanceof AsyncDrawable)
			{
				final AsyncDrawable asyncDrawable = (AsyncDrawable)drawable;
				return asyncDrawable.getTask();
			}
		}
		return null;
	}

	/**
	 * Checks if the device has a camera
	 * 
	 * @param c current context
	 * @return true if the device has a camera, false otherwise
	 */
	public static boolean hasCamera(Context c)
	{
		PackageManager packageManager = c.getPackageManager();
		// Both a camera and an activity handling ACTION_IMAGE_CAPTURE are required.
		if(Camera.getNumberOfCameras() != 0 && packageManager.queryIntentActivities(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), PackageManager.MATCH_DEFAULT_ONLY)
				.size() > 0)
		{
			return true;
		}
		else
		{
			return false;
		}
	}

	/**
	 * Creates a Uri to a file used for saving camera images to persistent storage
	 * 
	 * @return the generated Uri
	 */
	public static Uri createImageUri(Context c, Date exifDateTaken)
	{
		File imageFile = createImageFile(c, exifDateTaken);
		// null when there is no storage for the file
		return imageFile == null ? null : Uri.fromFile(imageFile);
	}

	/**
	 * Only picks a free name; no file is created. Returns null if external storage is not mounted,
	 * the directory is unavailable, or it cannot be created.
	 */
	private static File createImageFile(Context c, Date exifDateTaken)
	{
		File mediaStorageDir = null;
		String imageFileName = null;
		String mediaStorageDirPath = null;
		// SD Card Mounted
		if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
		{
			if(c.getExternalFilesDir(Environment.DIRECTORY_PICTURES) != null)
			{
				// Get the external storage directory
				mediaStorageDirPath = c.getExternalFilesDir(Environment.DIRECTORY_PICTURES) + File.separator + "InspectionAttachments";
				mediaStorageDir = new File(mediaStorageDirPath);
				// Create the storage directory if it does not exist
				if(!mediaStorageDir.exists() && !mediaStorageDir.mkdirs())
				{
					Log.e("ImageUtils", "Failed to create output directory");
					return null;
				}
				else
				{
					// Create .nomedia file to disallow media scanner for this folder
					File nomedia = new File(mediaStorageDir, ".nomedia");
					try
					{
						if(!nomedia.exists())
						{
							nomedia.createNewFile();
						}
					}
					catch(IOException e)
					{
						Log.e("ImageUtils", "Error creating no media file: ", e);
					}
					// Create a file object for output
					// Example: [appStorage]/InspectionAttachments/[exifDateTaken yyyy-mm-dd hh-mm-ss][_#].jpg
					String timeStamp = new SimpleDateFormat("yyyy-MM-dd HH-mm-ss", Locale.US).format(exifDateTaken);
					imageFileName = mediaStorageDir.getPath() + File.separator + timeStamp + "_0.jpg";
					File imageFile = new File(imageFileName);
					// Takes the first free suffix. If "<stamp>_0.jpg" and "<stamp>_1.jpg" exist,
					// "<stamp>_2.jpg" is used.
					if(imageFile.exists())
					{
						// appends incrementing int to file name if a file with the original file name exists 
						int i = 1;
						while(imageFile.exists())
						{
							imageFileName = mediaStorageDir.getPath() + File.separator + timeStamp + '_' + i + ".jpg";
							imageFile = new File(imageFileName);
							i++;
						}
					}
					return imageFile;
				}
			}
			else
			{
				return null;
			}
		}
		else
		{
			return null;
		}
	}

	/**
	 * Resizes the bitmap to fit within a 640, 480 (or 480, 640 for portrait) projection and rotates it based on the rotation specified in the exif data for the file
	 * 
	 * @param imageUri the Uri of the image
	 * @return returns true if the image was successfully resized and rotated, false otherwise
	 */
	public static boolean resizeAndRotateImage(Uri imageUri)
	{
		// Load bitmap
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(imageUri.getPath(), options);
		// if width is greater than height (aka landscape)
		// 640 x 480 is max size
		if(options.outWidth > options.outHeight)
		{
			options.inSampleSize = ImageUtils.calculateInSampleSize(options, 640, 480);
		}
		else
		// 480 x 640 is max size
		{
			options.inSampleSize = ImageUtils.calculateInSampleSize(options, 480, 640);
		}
		options.inJustDecodeBounds = false;
		Bitmap original = BitmapFactory.decodeFile(imageUri.getPath(), options);
		if(original == null)
		{
			return false;
		}

		// Get new dimensions to fit in a 640x480 frame while maintaining aspect ratio
		int originalWidth = original.getWidth();
		int originalHeight = original.getHeight();
		float aspectRatio = 0.0F;
		int newWidth = 0;
		int newHeight = 0;
		if(originalWidth > originalHeight)
		// Landscape
		{
			// 4:3 is 1.3333334F. E.g. 1600x900 (1.78) gives 640x360. A decoded 1000x750 is not
			// above 4:3, so it gives 480 height and (int)(480 * 1.3333334) = 640 width.
			aspectRatio = (float)originalWidth / (float)originalHeight;
			if(aspectRatio > 1.3333334F)
			// wider than 4:3 - set width to 640, adjust new height
			{
				newWidth = 640;
				newHeight = (int)(640F / aspectRatio);
			}
			else
			// set height to 480, adjust new width
			{
				newHeight = 480;
				newWidth = (int)(480F * aspectRatio);
			}
		}
		// Portrait
		else
		{
			// Mirror of the landscape case, using height/width. E.g. 900x1600 gives 360x640.
			aspectRatio = (float)originalHeight / (float)originalWidth;
			if(aspectRatio > 1.3333334F)
			// taller than 4:3 - set height to 640, adjust new width
			{
				newHeight = 640;
				newWidth = (int)(640F / aspectRatio);
			}
			else
			// set width to 480, adjust new height
			{
				newWidth = 480;
				newHeight = (int)(480F * aspectRatio);
			}
		}
		Bitmap scaled = Bitmap.createScaledBitmap(original, newWidth, newHeight, true);
		File imageFile = new File(imageUri.getPath());
		FileOutputStream newImageFile = null;
		try
		{
			// Get the rotation info for the image
			ExifInterface exif = new ExifInterface(imageFile.getAbsolutePath());
			// Only the plain 90, 180 and 270 tags rotate; any other value, including mirrored
			// ones, leaves rotate at 0.
			int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);

			int rotate = 0;
			switch(orientation)
			{
				case ExifInterface.ORIENTATION_ROTATE_270:
					rotate = 270;
				break;
				case ExifInterface.ORIENTATION_ROTATE_180:
					rotate = 180;
				break;
				case ExifInterface.ORIENTATION_ROTATE_90:
					rotate = 90;
				break;
			}

			// Rotate the bitmap
			Matrix matrix = new Matrix();
			matrix.setRotate(rotate, scaled.getWidth() / 2, scaled.getHeight() / 2);
			// With a rotation matrix, createBitmap computes the new bounds, so 90 and 270 swap
			// width and height.
			Bitmap rotated = Bitmap.createBitmap(scaled, 0, 0, scaled.getWidth(), scaled.getHeight(), matrix, true);

			// Save file
			newImageFile = new FileOutputStream(imageFile);
			// Overwrites the image file in place at JPEG quality 75.
			rotated.compress(Bitmap.CompressFormat.JPEG, 75, newImageFile);
		}
		catch(FileNotFoundException e)
		{
			Log.e("ImageUtils", "Error opening FileOutputStream: ", e);
			return false;
		}
		catch(IOException e)
		{
			Log.e("ImageUtils", "Error getting ExifInterface:", e);
			return false;
		}
		finally
		{
			// A failed flush or close returns false even after the bitmap was written.
			if(newImageFile != null)
			{
				try
				{
					newImageFile.flush();
					newImageFile.close();
				}
				catch(IOException e1)
				{
					Log.e("ImageUtils", "Error closing FileOutputStream: ", e1);
					return false;
				}
			}
		}
		return true;
	}

	/**
	 * Converts a bitmap associated with the provided Uri to a Base64 encoded string
	 * 
	 * @param imagePath uri path to the bitmap file
	 * @return Base64 encoded string representing the bitmap
	 */
	public static String convertToBase64(Uri imagePath)
	{
		Bitmap bmp = BitmapFactory.decodeFile(imagePath.getPath());
		if(bmp != null)
		{
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			// Re-encodes at quality 100. Flag 0 is Base64.DEFAULT, whose output contains line
			// breaks.
			if(bmp.compress(Bitmap.CompressFormat.JPEG, 100, baos))
			{
				byte[] baBytes = baos.toByteArray();
				// Recycled only after its bytes are captured. Returns null if decode or compress
				// fails.
				bmp.recycle();
				try
				{
					baos.close();
				}
				catch(IOException exc)
				{
					Log.e("ImageUtils", "Error closing ByteArrayOutputStream in convertToBase64String: ", exc);
					return null;
				}

				return Base64.encodeToString(baBytes, 0);
			}
		}
		return null;
	}

	/**
	 * Deletes all attachments from persistent storage
	 */
	public static void deleteAttachments(Context c)
	{
		File mediaStorageDir = new File(c.getExternalFilesDir(Environment.DIRECTORY_PICTURES), "InspectionAttachments");
		if(mediaStorageDir.exists())
		{
			File files[] = mediaStorageDir.listFiles();
			for(int i = 0; i < files.length; i++)
			{
				// Hidden files such as .nomedia and any subfolders are left in place.
				if(!files[i].isHidden() && files[i].isFile())
				{
					files[i].delete();
				}
			}
		}
	}

	/**
	 * Saves the attachments to persistent storage in a subfolder, named using the caseNumber of the case
	 * 
	 * @param caseNumber caseNumber of the active case
	 * @param attachments list of FileAttachment objects
	 */
	public void saveAttachments(String caseNumber, ArrayList attachments)
	{
		// Runs in the background, so this returns before the files are written.
		new SaveAttachmentsTask(this, caseNumber, attachments).execute(new Void[0]);
	}

	/**
	 * Retrieves a list of attachments associated with the given subfolder path
	 * 
	 * @param caseNumber subfolder name
	 * @return returns a list of FileAttachment objects
	 */
	public ArrayList getAttachments(String caseNumber)
	{
		ArrayList data = new ArrayList();
		if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
		{
			if(context.getExternalFilesDir(Environment.DIRECTORY_PICTURES) != null)
			{
				File mediaStorageDir = new File(context.getExternalFilesDir(Environment.DIRECTORY_PICTURES) + File.separator + "InspectionAttachments", caseNumber);
				if(mediaStorageDir.exists() && mediaStorageDir.isDirectory())
				{
					File[] files = mediaStorageDir.listFiles();
					if(files != null)
					{
						// By name, the order SaveAttachmentsTask writes the captions in
						Arrays.sort(files);
						File descFile = null;
						for(int i = 0; i < files.length; i++)
						{
							// Only .jpg files become attachments, in the order of their names.
							if(files[i].getPath().endsWith(".jpg"))
							{
								data.add(new FileAttachment(Uri.fromFile(files[i])));
							}
							else if(files[i].getName().equalsIgnoreCase("descriptions.txt"))
							{
								descFile = files[i];
							}
						}
						if(descFile != null)
						{
							try
							{
								ArrayList captions = new ArrayList();
								String nextLine;
								try(BufferedReader descReader = new BufferedReader(new FileReader(descFile)))
								{
									while((nextLine = descReader.readLine()) != null)
									{
										captions.add(nextLine);
									}
								}
								// Captions pair with attachments by line index, and only when the
								// counts match exactly; otherwise no caption is set.
								if(captions.size() == data.size())
								{
									for(int i = 0; i < data.size(); i++)
									{
										((FileAttachment)data.get(i)).setCaption((String)captions.get(i));
									}
								}
							}
							catch(IOException e)
							{
								Log.e("ImageUtils", "Error creating description file: ", e);
							}

						}
					}
				}
			}
		}
		return data;
	}

}
