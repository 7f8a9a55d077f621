package com.evremex.hud.inspections.attachments;

import android.content.Context;
import android.preference.PreferenceManager;
import android.util.Log;

import com.evremex.hud.inspections.Inspection;
import com.evremex.hud.inspections.InspectionCase;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.text.ParseException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONTokener;

/**
 * Class used to read and write the JSONArray containing the case / inspection data
 */
public final class JSONSerializer
{
	private Context context;
	private String fileName;

	/**
	 * Initializes a new instance of the JSONSerializer class
	 * 
	 * @param c context
	 * @param f file name          
	 */
	public JSONSerializer(Context c, String f)
	{
		this.context = c;
		this.fileName = f;
	}

	/**
	 * Loads a list of cases with associated inspections (if on case is marked as local, the inspections will be loaded from the corresponding file as well) from
	 * persistent storage
	 * 
	 * @return returns an ArrayList of InspectionCase objects
	 * @throws IOException when input stream operation fails
	 * @throws JSONException when an error occurs while interpreting data as a JSONArray
	 */
	public ArrayList loadInspections() throws IOException, JSONException
	{
		// The list stays empty when the file does not exist, because FileNotFoundException is
		// swallowed below.
		ArrayList cases = new ArrayList();
		BufferedReader reader = null;
		try
		{
			// Get the file for storage
			FileInputStream in = context.openFileInput(this.fileName);
			reader = new BufferedReader(new InputStreamReader(in));
			StringBuilder builder = new StringBuilder();
			String line = null;
			// readLine drops line breaks and lines are joined with no separator. The save methods
			// write single-line JSON, so nothing is lost.
			while((line = reader.readLine()) != null)
			{
				builder.append(line);
			}
			// Convert JSON string data to JSON array
			JSONArray array = (JSONArray)new JSONTokener(builder.toString()).nextValue();
			// The active user, or "" when unset, prefixes each per-case file name. It must match
			// the name built in saveLocalInspections.
			String global = PreferenceManager.getDefaultSharedPreferences(context).getString("com.evremex.hud.mobinsp.activeuser", "");
            for(int i = 0; i < array.length(); i++)
            {
				InspectionCase c = new InspectionCase(array.getJSONObject(i));
				// Only cases flagged local have a per-case file to read.
				if(c.hasLocal())
				{
					try
					{
						// load case inspections
						c.setInspections(loadLocalInspections(c));
					}
					catch(IOException ioe)
					{
						// An unreadable per-case file is deleted. The case is still added below,
						// without setInspections being called.
						context.deleteFile(global + "_localForCase_" + c.getId() + ".json");
						Log.e("JSONSerializer", "Error loading local inspections. Local cleared");
					}
					catch(JSONException jsonex)
					{
						context.deleteFile(global + "_localForCase_" + c.getId() + ".json");
						Log.e("JSONSerializer", "Error loading local inspections. Local cleared");
					}
				}
				cases.add(c);
			}
		}
		catch(FileNotFoundException fnfe)
		{
		}
		finally
		{
			if(reader != null)
			{
				reader.close();
			}
		}
		return cases;
	}

	/**
	 * Reads "<activeuser>_localForCase_<id>.json", e.g. user "u1" and case 42 give
	 * "u1_localForCase_42.json". A missing file yields an empty list.
	 */
	private ArrayList loadLocalInspections(InspectionCase currentCase) throws IOException, JSONException
	{
		ArrayList inspections = new ArrayList();
		BufferedReader reader = null;
		try
		{
			// Get the file for storage
			String global = PreferenceManager.getDefaultSharedPreferences(context).getString("com.evremex.hud.mobinsp.activeuser", "");
			FileInputStream in = context.openFileInput(global + "_localForCase_" + currentCase.getId() + ".json");
			reader = new BufferedReader(new InputStreamReader(in));
			StringBuilder builder = new StringBuilder();
			String line = null;
			while((line = reader.readLine()) != null)
			{
				builder.append(line);
			}
			// Convert JSON string data to JSON array
			JSONArray array = (JSONArray)new JSONTokener(builder.toString()).nextValue();			
			for(int i = 0; i < array.length(); i++)
			{
				try
				{
					// A bad entry is logged and skipped, so the remaining inspections still load.
					inspections.add(new Inspection(array.getJSONObject(i), currentCase));
				}
				catch(Exception e)
				{
					Log.e("JSONSerializer", "Error while parsing inspection: ", e);
				}
			}
		}
		catch(FileNotFoundException fnfe)
		{
		}
		finally
		{
			if(reader != null)
			{
				reader.close();
			}
		}
		return inspections;
	}

	/**
	 * Loads a list of standalone inspections
	 * 
	 * @return returns an ArrayList of Inspection objects
	 * @throws IOException when reading from storage fails
	 * @throws ParseException when converting json dates fails
	 * @throws JSONException when converting data fails
	 */
	public ArrayList loadStandaloneInspections() throws IOException, ParseException, JSONException
	{
		ArrayList data = new ArrayList();
		BufferedReader reader = null;
		try
		{
			// Get the file for storage
			FileInputStream in = context.openFileInput(this.fileName);
			reader = new BufferedReader(new InputStreamReader(in));
			StringBuilder builder = new StringBuilder();
			String line = null;
			while((line = reader.readLine()) != null)
			{
				builder.append(line);
			}
			JSONArray array = (JSONArray)new JSONTokener(builder.toString()).nextValue();
			// Every standalone inspection shares this one InspectionCase, built with -1.
			InspectionCase standAlone = new InspectionCase(-1);
			for(int i = 0; i < array.length(); i++)
			{
				// Unlike loadLocalInspections, one bad entry here ends the whole load with an
				// exception.
				data.add(new Inspection(array.getJSONObject(i), standAlone));
			}
		}
		catch(FileNotFoundException fnfe)
		{
		}
		finally
		{
			if(reader != null)
			{
				reader.close();
			}
		}
		return data;
	}
	
	/**
	 * Save the case and inspection info locally
	 * 
	 * @param inspectionCases list of InspectionCase objects
	 * @throws IOException when writing or closing stream fails
	 * @throws JSONException when converting and parsing data fails
	 */
	public void saveInspections(ArrayList inspectionCases) throws IOException, JSONException
	{
		JSONArray array = new JSONArray();
		// Per-case files are written before the main file, so a failure there throws before the
		// main file is rewritten.
		for(InspectionCase insp : (ArrayList<InspectionCase>)inspectionCases)
		{
			array.put(insp.toJson());
			if(insp.hasLocal())
			{
				saveLocalInspections(insp.getId(), insp.getInspections());
			}
		}
		Writer writer = null;
		try
		{
			// Mode 0 (MODE_PRIVATE) replaces any previous contents of the file.
			FileOutputStream out = context.openFileOutput(this.fileName, 0);
			writer = new OutputStreamWriter(out);
			writer.write(array.toString());
		}
		finally
		{
			if(writer != null)
			{
				writer.close();
			}
		}
	}

	/**
	 * Writes the file that loadLocalInspections reads. The active user is read at write time, so
	 * each user gets a separate set of files.
	 */
	private void saveLocalInspections(int currentCaseId, ArrayList inspections) throws IOException, JSONException
	{
		JSONArray array = new JSONArray();
		for(Inspection insp : (ArrayList<Inspection>)inspections)
		{
			array.put(insp.toJson());
		}
		Writer writer = null;
		try
		{
			String global = PreferenceManager.getDefaultSharedPreferences(context).getString("com.evremex.hud.mobinsp.activeuser", "");
			FileOutputStream out = context.openFileOutput(global + "_localForCase_" + currentCaseId + ".json", 0);
			writer = new OutputStreamWriter(out);
			writer.write(array.toString());
		}
		finally
		{
			if(writer != null)
			{
				writer.close();
			}
		}
	}

	/**
	 * Save the standalone inspections info locally
	 * 
	 * @param inspections list of standalone Inspection objects
	 * @throws IOException when writing or closing stream fails
	 * @throws JSONException when converting and parsing data fails
	 */
	public void saveStandaloneInspections(ArrayList inspections) throws IOException, JSONException
	{
		JSONArray array = new JSONArray();
		for(Inspection insp : (ArrayList<Inspection>)inspections)
		{
			array.put(insp.toJson());
		}
		Writer writer = null;
		try
		{
			FileOutputStream out = context.openFileOutput(this.fileName, 0);
			writer = new OutputStreamWriter(out);
			writer.write(array.toString());
		}
		finally
		{
			if(writer != null)
			{
				writer.close();
			}
		}
	}

}
