package com.evremex.hud.inspections.attachments;

import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.util.Log;

import com.evremex.hud.inspections.FileAttachment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.TreeMap;

/**
 * Copies each attachment from its cached location into the inspection's picture folder and writes
 * their captions to descriptions.txt, off the UI thread.
 */
final class SaveAttachmentsTask extends AsyncTask<Void, Integer, Void> {
	
	private ArrayList<FileAttachment> attachments;
	private ImageUtils host;
	private String folderName;
	
	public SaveAttachmentsTask(ImageUtils that, String folder, ArrayList<FileAttachment> attachments) {
		host = that; 
		folderName = folder;
		this.attachments = attachments;
	}
	
	@Override
	protected Void doInBackground(Void... params) {
		
		// Without mounted external storage or a pictures directory, nothing is copied and no
		// descriptions file is written.
		if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)
                   || host.context.getExternalFilesDir(Environment.DIRECTORY_PICTURES) == null) {

			return null;
		}
		
		File storageDir = new File(host.context.getExternalFilesDir(Environment.DIRECTORY_PICTURES)
										+ File.separator + "InspectionAttachments", folderName);
		
		if (!storageDir.exists() && !storageDir.mkdirs())
		{
			Log.e("ImageUtils", "Failed to create attachment directory");
			return null;
		}
		
		final StringBuilder descriptionBuilder = new StringBuilder();
		// Captions by file name, the order ImageUtils.getAttachments reads the files in
		final TreeMap<String, String> captions = new TreeMap<String, String>();
		
		for (FileAttachment attachment : attachments) {
			
			//create a new file in the inspection directory
			File localObject = new File(storageDir.getPath() + File.separator 
					+ attachment.getUri().getLastPathSegment());
			
			//get a reference to the cached file
			File cachedObject = new File(attachment.getUri().getPath());
			
			
			// An attachment already stored in this folder is not copied again, but its caption is
			// still listed.
			if (!localObject.getPath().equals(cachedObject.getPath()))
			{
				//localObject does not equal cachedObject so save it as a new file
				try {
					// A missing cached file is skipped; its URI stays unchanged and its caption is
					// still written.
					if (cachedObject.exists())
					{
						
						//open an input stream to the file in the cache directory and an output stream
						//to the local directory with the destination file name; both close at the end
						try (InputStream in = new FileInputStream(cachedObject);
								OutputStream out = new FileOutputStream(localObject)) {
							
							//transfer the bytes from in to out
							byte[] buf = new byte[1024];
							int len;
							
							while ((len = in.read(buf)) > 0)
							{
								out.write(buf, 0, len);
							}
							out.flush();
						}
						
						//delete the file from the cache directory
						cachedObject.delete();
						
						//change the attachment object's URI to the new destination
						attachment.setUri(Uri.fromFile(localObject));
					}
				} catch (IOException e) {
					Log.e("ImageUtils", "Error copying file to attachment storage: ", e);
					// One failed copy ends the task; attachments moved before it keep their new
					// URIs and no descriptions file is written.
					return null;
				}
				
			}
			
			//keep the attachment's description under its file name
			captions.put(localObject.getName(), attachment.getCaption());
		}
		for (String caption : captions.values()) {
			descriptionBuilder.append(caption + "\n");
		}
		
		//truncate any existing description file
		File descriptionFile = new File(storageDir.getPath() + File.separator + "descriptions.txt");
		if (descriptionFile.exists()) {
			try {
				new FileOutputStream(descriptionFile, false).getChannel().truncate(0).close();
			} catch (IOException e) {
				Log.e("ImageUtils", "Exception while truncating descriptions: ", e);
			}
		}
		
		//generate the description file
		try {
			OutputStream out =  new FileOutputStream(descriptionFile);
			// One caption per line in file name order, so a null caption is written as "null"; bytes
			// use the platform default charset.
			out.write(descriptionBuilder.toString().getBytes());
			out.flush(); out.close();
		} catch (IOException e) {
			Log.e("ImageUtils", "Error creating description file: ", e);
		}
		
		return null;
	}
	
}
