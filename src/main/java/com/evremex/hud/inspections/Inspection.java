/*
 * Holds the state of one field inspection and moves it between three forms: a blank object with
 * defaults, a copy of another instance, and a JSONObject whose keys toJson() and the JSON
 * constructor must spell the same way. Each checklist item is an int selection index, often paired
 * with a free-text note, and spinnerLabel() turns the index into a report code. Photo attachments
 * go through ImageUtils under a key built from toString(), so inspectionNumber and the property's
 * text must match between saveAttachments() and loadAttachments(). attachmentsToXml() writes the
 * photos as an escaped XML fragment. Equality uses hmyKey with creationDate, or inspectionId with
 * the identical property object; ordering uses creationDate alone.
 */
package com.evremex.hud.inspections;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.util.Log;

import com.evremex.hud.inspections.attachments.ImageUtils;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One inspection record: identity keys, scheduling dates, routine lists, photo attachments and
 * per-item checklist answers. It is ordered by creation date. It round-trips through toJson() and
 * the JSONObject constructor.
 */
public final class Inspection implements Comparable {
	
	/**
	 * Compared in equals() together with the identity of property; both copy paths and copyFrom()
	 * carry it over unchanged.
	 */
	private int inspectionId;
	/**
	 * Unlike the other spinner fields this is a boolean, so it is read with getBoolean() and
	 * written as a JSON boolean rather than as a selection index.
	 */
	private boolean healthAndSafetyRemovedSpinner;
	/**
	 * Only markInProgress() sets it to true; within this class it goes back to false only by
	 * copying from an instance where it is false.
	 */
	private boolean inProgress;
	/**
	 * -1 means no number is assigned; toString() then shows only the property text, which also
	 * changes the attachment storage key.
	 */
	private int inspectionNumber;
	/**
	 * -1 until set; serialized as a single long under "routine", separate from the routineHistory
	 * list.
	 */
	private long routine;
	/**
	 * -1 until a value is set through setHmyKey() or the JSON constructor; equals() compares it
	 * together with creationDate.
	 */
	private long hmyKey;
	/**
	 * Holds FileAttachment objects; toJson(), deleteAttachments() and attachmentsToXml() cast each
	 * element, so any other type in the list throws ClassCastException there.
	 */
	private ArrayList attachments;
	/**
	 * Holds Strings and stays index-aligned with routineHistory, which holds Longs;
	 * addRoutineDueDate() keeps the two in step and toJson() casts each element to those types.
	 */
	private ArrayList routineDueDates;
	/**
	 * Routine ids as Long, one per entry of routineDueDates at the same index.
	 */
	private ArrayList routineHistory;
	/**
	 * equals() compares this by reference, so two distinct InspectionCase objects for the same
	 * case differ there. The id constructor never leaves it null, but the JSON constructor stores
	 * whatever it is given.
	 */
	private InspectionCase property;
	private String reasonNotApproved;
	private String inspectionStatus;
	private String inspectionCategory;
	private String type;
	/**
	 * The String setters for assignDate, inspectionDate, dueDate, fsmAssignedDate and creationDate
	 * keep only the day, parsed as midnight in the device's default time zone.
	 */
	private Date assignDate;
	private String inspectorName;
	private Date inspectionDate;
	/**
	 * May be null; toJson() then leaves out the duedate key and the JSON constructor turns the
	 * missing key back into null.
	 */
	private Date dueDate;
	/**
	 * May be null and round-trips like dueDate, under the fsmassignedndate key.
	 */
	private Date fsmAssignedDate;
	/**
	 * Set on this device through refreshDtUpdatedLocal(), while dtUpdated changes only by parsing
	 * a text timestamp in setDtUpdated().
	 */
	private Date dtUpdatedLocal;
	private Date dtUpdated;
	/**
	 * Drives compareTo() and one branch of equals(); it must be non-null for both, and for the
	 * copy constructor and copyFrom().
	 */
	private Date creationDate;

	/**
	 * The int spinner fields below hold selection indexes; spinnerLabel() maps 0, 1 and 2 to report
	 * codes, so the default of 0 reads as "N/A".
	 */
	private int vacant;
	
	/**
	 * The String notes below all start empty and must stay non-null: the copy constructor and
	 * copyFrom() pass each to new String(), and toJson() drops a null so the JSON constructor then
	 * throws.
	 */
	private int exteriorSignsSpinner;
	private int exteriorGarageSpinner;
	private int exteriorLockboxSpinner;
	private String exteriorLockboxText;
	private int exteriorLandscapeSpinner;
	private int exteriorBoardedSpinner;
	private String exteriorBoardedText;
	private int exteriorWindowsSpinner;
	private String exteriorWindowsText;
	private int exteriorDoorsSpinner;
	private String exteriorDoorsText;
	private int exteriorUnlockedSpinner;
	private String exteriorUnlockedText;
	private int exteriorVandalismSpinner;
	private String exteriorVandalismText;
	
	private int interiorSignInSpinner;
	private int interiorWinterizedSpinner;
	private int interiorBroomSpinner;
	private int interiorRepairSpinner;
	private String interiorRepairText;
	private int interiorVandalismSpinner;
	private String interiorVandalismText;
	private int interiorLeaksSpinner;
	private String interiorLeaksText;
	
	private int healthAndSafetyDefectsSpinner;
	private String healthAndSafetyDefectsText;
	private int healthAndSafetyWireSpinner;
	private String healthAndSafetyWireText;
	private int healthAndSafetyElecSpinner;
	private String healthAndSafetyElecText;
	private int healthAndSafetyGasSpinner;
	private String healthAndSafetyGasText;
	private int healthAndSafetyInPoolSpinner;
	private String healthAndSafetyInPoolText;
	private int healthAndSafetyDeckSpinner;
	private String healthAndSafetyDeckText;
	private int healthAndSafetyTrippingSpinner;
	private String healthAndSafetyTrippingText;
	private int healthAndSafetyRailingSpinner;
	private String healthAndSafetyRailingText;
	private int healthAndSafetyStepsSpinner;
	private String healthAndSafetyStepsText;
	private int healthAndSafetyAbovePoolSpinner;
	private String healthAndSafetyAbovePoolText;
	private int healthAndSafetyOtherSpinner;
	private String healthAndSafetyOtherText;
	
	/**
	 * Builds a blank inspection stamped with the current time: every note is empty, every
	 * selection index is 0, and hmyKey, routine and inspectionNumber are -1.
	 */
	public Inspection( int id, InspectionCase forProperty ) {
		Calendar c = Calendar.getInstance();
		// d goes by reference into assignDate, inspectionDate, dtUpdated and creationDate, so a
		// caller that mutates one of these returned Dates changes all four.
		Date d =  c.getTime();
		
		inspectionId = id;
		healthAndSafetyRemovedSpinner = false;
		inProgress = false;
		inspectionNumber = -1;
		routine = -1;
		hmyKey = -1;
		attachments = new ArrayList();
		routineDueDates = new ArrayList();
		routineHistory = new ArrayList();
		// Substitutes a placeholder case with id -1, so property is not null here and toString()
		// does not take its "New Inspection" branch.
		if( forProperty != null )
			property = forProperty;
		else
			property = new InspectionCase( -1 );
		reasonNotApproved = "";
		inspectionStatus = "";
		inspectionCategory = "";
		type = "FSM";
		assignDate = d;
		inspectorName = "";
		inspectionDate = d;
		// No due or FSM assignment date yet, so toJson() leaves out both keys until they are set.
		dueDate = null;
		fsmAssignedDate = null;
		// Own instance: refreshDtUpdatedLocal() changes this date in place
		dtUpdatedLocal = new Date( d.getTime() );
		dtUpdated = d;
		creationDate = d;
		
		vacant = 0;
		exteriorBoardedSpinner = 0;
		exteriorLandscapeSpinner = 0;
		exteriorLockboxSpinner = 0;
		exteriorGarageSpinner = 0;
		exteriorSignsSpinner = 0;
		exteriorVandalismSpinner = 0;
		exteriorUnlockedSpinner = 0;
		exteriorDoorsSpinner = 0;
		exteriorWindowsSpinner = 0;
		exteriorWindowsText = "";
		exteriorBoardedText = "";
		exteriorLockboxText = "";
		exteriorVandalismText = "";
		exteriorUnlockedText = "";
		exteriorDoorsText = "";
		interiorBroomSpinner = 0;
		interiorWinterizedSpinner = 0;
		interiorSignInSpinner = 0;
		interiorLeaksSpinner = 0;
		interiorVandalismSpinner = 0;
		interiorRepairSpinner = 0;
		interiorLeaksText = "";
		interiorVandalismText = "";
		interiorRepairText = "";
		healthAndSafetyDeckSpinner = 0;
		healthAndSafetyInPoolSpinner = 0;
		healthAndSafetyGasSpinner = 0;
		healthAndSafetyElecSpinner = 0;
		healthAndSafetyWireSpinner = 0;
		healthAndSafetyDefectsSpinner = 0;
		healthAndSafetyOtherSpinner = 0;
		healthAndSafetyAbovePoolSpinner = 0;
		healthAndSafetyStepsSpinner = 0;
		healthAndSafetyRailingSpinner = 0;
		healthAndSafetyTrippingSpinner = 0;
		healthAndSafetyGasText = "";
		healthAndSafetyElecText = "";
		healthAndSafetyWireText = "";
		healthAndSafetyDefectsText = "";
		healthAndSafetyRailingText = "";
		healthAndSafetyTrippingText = "";
		healthAndSafetyDeckText = "";
		healthAndSafetyInPoolText = "";
		healthAndSafetyOtherText = "";
		healthAndSafetyAbovePoolText = "";
		healthAndSafetyStepsText = "";
	}
	
	/**
	 * Copy that gets its own lists and Date objects, so refreshDtUpdatedLocal() or list edits on
	 * the copy leave the source untouched. The source's strings and its non-optional dates must be
	 * non-null or this throws; dueDate and fsmAssignedDate may be null.
	 */
	public Inspection( Inspection i ) {
		inspectionId = i.inspectionId;
		inProgress = i.inProgress;
		hmyKey = i.hmyKey;
		inspectionNumber = i.inspectionNumber;
		// The list is new, but its FileAttachment elements are the same objects as in the source.
		attachments = new ArrayList( i.attachments ); 		
		// Shared reference, so the copy equals the source through the inspectionId-and-property
		// branch as well as through hmyKey and creationDate.
		property = i.property;
		inspectionCategory = new String( i.inspectionCategory );
		inspectionStatus = new String( i.inspectionStatus );
		reasonNotApproved = new String( i.reasonNotApproved );
		type = new String( i.type );
		assignDate = new Date( i.assignDate.getTime() );
		inspectorName = new String( i.inspectorName );
		inspectionDate = new Date( i.inspectionDate.getTime() );
		// A null source list becomes an empty list, so toJson() on the copy does not fail on these
		// two lists.
		if( i.routineDueDates != null )
			routineDueDates = new ArrayList( i.routineDueDates );
		else
			routineDueDates = new ArrayList();
		if( i.routineHistory != null )
			routineHistory = new ArrayList( i.routineHistory );
		else
			routineHistory = new ArrayList();
		routine = i.routine;
		if( i.dueDate != null )
			dueDate = new Date( i.dueDate.getTime() );
		else
			dueDate = null;
		if( i.fsmAssignedDate != null )
			fsmAssignedDate = new Date( i.fsmAssignedDate.getTime() );
		else
			fsmAssignedDate = null;
		creationDate = new Date( i.creationDate.getTime() );
		dtUpdated = new Date( i.dtUpdated.getTime() );
		dtUpdatedLocal = new Date( i.dtUpdatedLocal.getTime() );
		
		vacant = i.vacant;
		exteriorSignsSpinner = i.exteriorSignsSpinner;
		exteriorGarageSpinner = i.exteriorGarageSpinner;
		exteriorLockboxSpinner = i.exteriorLockboxSpinner;
		exteriorLockboxText = new String( i.exteriorLockboxText );
		exteriorLandscapeSpinner = i.exteriorLandscapeSpinner;
		exteriorBoardedSpinner = i.exteriorBoardedSpinner;
		exteriorBoardedText = new String( i.exteriorBoardedText );
		exteriorWindowsSpinner = i.exteriorWindowsSpinner;
		exteriorWindowsText = new String( i.exteriorWindowsText );
		exteriorDoorsSpinner = i.exteriorDoorsSpinner;
		exteriorDoorsText = new String( i.exteriorDoorsText );
		exteriorUnlockedSpinner = i.exteriorUnlockedSpinner;
		exteriorUnlockedText = new String( i.exteriorUnlockedText );
		exteriorVandalismSpinner = i.exteriorVandalismSpinner;
		exteriorVandalismText = new String( i.exteriorVandalismText );
		interiorSignInSpinner = i.interiorSignInSpinner;
		interiorWinterizedSpinner = i.interiorWinterizedSpinner;
		interiorBroomSpinner = i.interiorBroomSpinner;
		interiorRepairSpinner = i.interiorRepairSpinner;
		interiorRepairText = new String( i.interiorRepairText );
		interiorVandalismSpinner = i.interiorVandalismSpinner;
		interiorVandalismText = new String( i.interiorVandalismText );
		interiorLeaksSpinner = i.interiorLeaksSpinner;
		interiorLeaksText = new String( i.interiorLeaksText );
		healthAndSafetyDefectsSpinner = i.healthAndSafetyDefectsSpinner;
		healthAndSafetyDefectsText = new String( i.healthAndSafetyDefectsText );
		healthAndSafetyWireSpinner = i.healthAndSafetyWireSpinner;
		healthAndSafetyWireText = new String( i.healthAndSafetyWireText );
		healthAndSafetyElecSpinner = i.healthAndSafetyElecSpinner;
		healthAndSafetyElecText = new String( i.healthAndSafetyElecText );
		healthAndSafetyGasSpinner = i.healthAndSafetyGasSpinner;
		healthAndSafetyGasText = new String( i.healthAndSafetyGasText );
		healthAndSafetyInPoolSpinner = i.healthAndSafetyInPoolSpinner;
		healthAndSafetyInPoolText = new String( i.healthAndSafetyInPoolText );
		healthAndSafetyDeckSpinner = i.healthAndSafetyDeckSpinner;
		healthAndSafetyDeckText = new String( i.healthAndSafetyDeckText );
		healthAndSafetyTrippingSpinner = i.healthAndSafetyTrippingSpinner;
		healthAndSafetyTrippingText = new String( i.healthAndSafetyTrippingText );
		healthAndSafetyRailingSpinner = i.healthAndSafetyRailingSpinner;
		healthAndSafetyRailingText = new String( i.healthAndSafetyRailingText );
		healthAndSafetyStepsSpinner = i.healthAndSafetyStepsSpinner;
		healthAndSafetyStepsText = new String( i.healthAndSafetyStepsText );
		healthAndSafetyAbovePoolSpinner = i.healthAndSafetyAbovePoolSpinner;
		healthAndSafetyAbovePoolText = new String( i.healthAndSafetyAbovePoolText );
		healthAndSafetyRemovedSpinner = i.healthAndSafetyRemovedSpinner;
		healthAndSafetyOtherSpinner = i.healthAndSafetyOtherSpinner;
		healthAndSafetyOtherText = new String( i.healthAndSafetyOtherText );
	}
	
	/**
	 * Rebuilds an inspection from the object toJson() produces; every key must match the names
	 * written there. Only duedate and fsmassignedndate may be absent. Any other missing key throws
	 * JSONException, and a malformed date throws ParseException.
	 */
	public Inspection( JSONObject jsonObject, InspectionCase forProperty ) throws ParseException, JSONException {
		// Reads the text Date.toString() produces, which is how the Date values put by toJson()
		// come out as strings. In SimpleDateFormat, a "Z" pattern also accepts a named zone when
		// parsing.
		final SimpleDateFormat df = new SimpleDateFormat( "EEE MMM dd HH:mm:ss ZZZZ yyyy", Locale.US );
		int i = 0;
		
		// Begin parsing the JSONObject storing the Inspection's information
		inspectionId = jsonObject.getInt("id");
		inProgress = jsonObject.getBoolean("progress");
		// Read as a long, matching the long that toJson() puts under "hmy".
		hmyKey = jsonObject.getLong("hmy");	
		inspectionNumber = jsonObject.getInt("inspectionnumber");
		inspectionCategory = jsonObject.getString("inspectioncategory");
		inspectionStatus = jsonObject.getString("inspectionstatus");
		reasonNotApproved = jsonObject.getString("reasoninspectionwasnotapproved");
		// uris and descriptions are parallel: entry i of each forms one attachment. A descriptions
		// array shorter than uris throws JSONException at the first missing index; extra
		// descriptions are ignored.
		JSONArray uris = jsonObject.getJSONArray("imageuriattachments"); 
		JSONArray descriptions = jsonObject.getJSONArray("descriptionsattachments"); 
		attachments = new ArrayList();
		for( i = 0; i < uris.length(); i++ ) {
			attachments.add( new FileAttachment( Uri.parse( uris.getString( i ) ), descriptions.getString( i ) ) );
		}
		// Stored as given, with no placeholder; a null here makes toString() return "New
		// Inspection", and the attachment key is built from that text.
		property = forProperty;
		type = jsonObject.getString("type");
		// Date.toString() keeps only whole seconds, so a Date that goes through toJson() comes
		// back with its milliseconds dropped, e.g. 12:00:00.750 returns as 12:00:00.000; the
		// creationDate test in equals() compares exact milliseconds.
		assignDate = df.parse( jsonObject.getString("assigndate") );
		inspectorName = jsonObject.getString("inspectorname");
		inspectionDate = df.parse( jsonObject.getString("inspectiondate") );
		JSONArray dueDates = jsonObject.getJSONArray( "routineduedates" );
		routineDueDates = new ArrayList();
		for( i = 0; i < dueDates.length(); i++ ) {
			// Kept as the stored text, already in the form addRoutineDueDate() writes, so its
			// duplicate check still matches after reloading.
			routineDueDates.add( dueDates.getString( i ) );
		}
		// toJson() puts a null dueDate, and org.json drops a key put with null, so a missing key
		// here means "no due date" and is turned back into null. A ParseException is not caught
		// and still propagates.
		try {
			dueDate = df.parse( jsonObject.getString("duedate") );
		} catch (JSONException e) {
			Log.e( "Inspection", "No value found for mDueDate: ", e );
			dueDate = null;
		}
		JSONArray routineIds = jsonObject.getJSONArray( "hroutine" );
		routineHistory = new ArrayList();
		for( i = 0; i < routineIds.length(); i++ ) {
			// getLong() values are autoboxed to Long, which is the type toJson() casts these
			// elements to.
			routineHistory.add( routineIds.getLong( i ) );
		}
		routine = jsonObject.getLong("routine");
		// The key spelling "fsmassignedndate" must stay identical in toJson(); a missing key means
		// the date was null.
		try {
			fsmAssignedDate = df.parse( jsonObject.getString("fsmassignedndate") );
		} catch( JSONException e ) {
			Log.e( "Inspection", "No value found for mFSMAssigned: ", e );
			fsmAssignedDate = null;
		}
		// These three are required; unlike duedate, a missing key here throws JSONException
		// instead of becoming null.
		creationDate = df.parse( jsonObject.getString("creationdate") );
		dtUpdated = df.parse( jsonObject.getString("dtupdated") );
		dtUpdatedLocal = df.parse( jsonObject.getString("dtupdatedlocal") );
		// Selection indexes are taken as stored with no range check; a value outside 0 to 2 later
		// reaches spinnerLabel() and gives an empty label.
		vacant = jsonObject.getInt("vacant");
		exteriorSignsSpinner = jsonObject.getInt("exteriorsignsspinner");
		exteriorGarageSpinner = jsonObject.getInt("exteriorgaragespinner");
		exteriorLockboxSpinner = jsonObject.getInt("exteriorlockboxspinner");
		exteriorLockboxText = jsonObject.getString("exteriorlockboxtext");
		exteriorLandscapeSpinner = jsonObject.getInt("exteriorlandscapespinner");
		exteriorBoardedSpinner = jsonObject.getInt("exteriorboardedspinner");
		exteriorBoardedText = jsonObject.getString("exteriorboardedtext");
		exteriorWindowsSpinner = jsonObject.getInt("exteriorwindowsspinner");
		exteriorWindowsText = jsonObject.getString("exteriorwindowstext");
		exteriorDoorsSpinner = jsonObject.getInt("exteriordoorsspinner");
		exteriorDoorsText = jsonObject.getString("exteriordoorstext");
		exteriorUnlockedSpinner = jsonObject.getInt("exteriorunlockedspinner");
		exteriorUnlockedText = jsonObject.getString("exteriorunlockedtext");
		exteriorVandalismSpinner = jsonObject.getInt("exteriorvandalismspinner");
		exteriorVandalismText = jsonObject.getString("exteriorvandalismtext");
		interiorSignInSpinner = jsonObject.getInt("interiorsigninspinner");
		interiorWinterizedSpinner = jsonObject.getInt("interiorwinterizedspinner");
		interiorBroomSpinner = jsonObject.getInt("interiorbroomspinner");
		interiorRepairSpinner = jsonObject.getInt("interiorrepairspinner");
		interiorRepairText = jsonObject.getString("interiorrepairtext");
		interiorVandalismSpinner = jsonObject.getInt("interiorvandalismspinner");
		interiorVandalismText = jsonObject.getString("interiorvandalismtext");
		interiorLeaksSpinner = jsonObject.getInt("interiorleaksspinner");
		interiorLeaksText = jsonObject.getString("interiorleakstext");
		healthAndSafetyDefectsSpinner = jsonObject.getInt("healthandsafetydefectsspinner");
		healthAndSafetyDefectsText = jsonObject.getString("healthandsafetydefectstext");
		healthAndSafetyWireSpinner = jsonObject.getInt("healthandsafetywirespinner");
		healthAndSafetyWireText = jsonObject.getString("healthandsafetywiretext");
		healthAndSafetyElecSpinner = jsonObject.getInt("healthandsafetyelecspinner");
		healthAndSafetyElecText = jsonObject.getString("healthandsafetyelectext");
		healthAndSafetyGasSpinner = jsonObject.getInt("healthandsafetygasspinner");
		healthAndSafetyGasText = jsonObject.getString("healthandsafetygastext");
		healthAndSafetyInPoolSpinner = jsonObject.getInt("healthandsafetyinpoolspinner");
		healthAndSafetyInPoolText = jsonObject.getString("healthandsafetyinpooltext");
		healthAndSafetyDeckSpinner = jsonObject.getInt("healthandsafetydeckspinner");
		healthAndSafetyDeckText = jsonObject.getString("healthandsafetydecktext");
		healthAndSafetyTrippingSpinner = jsonObject.getInt("healthandsafetytrippingspinner");
		healthAndSafetyTrippingText = jsonObject.getString("healthandsafetytrippingtext");
		healthAndSafetyRailingSpinner = jsonObject.getInt("healthandsafetyrailingspinner");
		healthAndSafetyRailingText = jsonObject.getString("healthandsafetyrailingtext");
		healthAndSafetyStepsSpinner = jsonObject.getInt("healthandsafetystepsspinner");
		healthAndSafetyStepsText = jsonObject.getString("healthandsafetystepstext");
		healthAndSafetyAbovePoolSpinner = jsonObject.getInt("healthandsafetyabovepoolspinner");
		healthAndSafetyAbovePoolText = jsonObject.getString("healthandsafetyabovepooltext");
		// Read as a boolean to match the boolean put by toJson(); a numeric value under this key
		// throws JSONException.
		healthAndSafetyRemovedSpinner = jsonObject.getBoolean("healthandsafetyremovedspinner");
		healthAndSafetyOtherSpinner = jsonObject.getInt("healthandsafetyotherspinner");
		healthAndSafetyOtherText = jsonObject.getString("healthandsafetyothertext");
	}
	
	public int getInspectionId() {
		return inspectionId;
	}
	
	public void setInspectionId( int id ) {
		inspectionId = id;
	}
	
	public boolean getInProgress() {
		return inProgress;
	}
	
	public void markInProgress() {
		inProgress = true;
	}
	
	public long getHmyKey() {
		return hmyKey;
	}
	
	public void setHmyKey( long h ) {
		hmyKey = h;
	}
	
	public InspectionCase getProperty() {
		return property;
	}
	
	public void setProperty( InspectionCase i ) {
		property = i;
	}
	
	/**
	 * Returns the live list; removing an entry without removing the same index from routineHistory
	 * breaks the pairing that addRoutineDueDate() relies on.
	 */
	public ArrayList getRoutineDueDates() {
		return routineDueDates;
	}
	
	/**
	 * Stores the caller's list itself, which must hold Strings aligned with routineHistory. A null
	 * is replaced with an empty list by addRoutineDueDate(), but makes toJson() throw
	 * NullPointerException.
	 */
	public void setRoutineDueDates( ArrayList mDuedDates ) {
		routineDueDates = mDuedDates;
	}
	
	public ArrayList getRoutineHistory() {
		return routineHistory;
	}
	
	/**
	 * Stores the caller's list itself; it must hold Long values, because an Integer element makes
	 * toJson() throw ClassCastException.
	 */
	public void setRoutineHistory( ArrayList rH ) {
		routineHistory = rH;
	}
	
	public long getRoutine() {
		return routine;
	}
	
	public void setRoutine( long r ) {
		routine = r;
	}
	
	/**
	 * Appends a due date with its routine id and keeps one entry per formatted date: a matching
	 * date and its paired id are removed first, then both go to the end. Example: dates [A, B, C]
	 * with ids [10, 20, 30]; adding B with id 40 gives [A, C, B] and [10, 30, 40]. Either list, if
	 * null, is created empty first.
	 */
	public void addRoutineDueDate( String date, long routineId ) {
		if( routineDueDates == null )
			routineDueDates = new ArrayList();
		if( routineHistory == null )
			routineHistory = new ArrayList();
		try {
			// Input must be MM/dd/yyyy. SimpleDateFormat is lenient by default, so an out-of-range
			// month or day rolls over into a later month or year instead of failing.
			SimpleDateFormat df = new SimpleDateFormat("MM/dd/yyyy", Locale.US );
			Date d = df.parse( date );
			// The stored form is abbreviated month name, unpadded day and four-digit year; the
			// duplicate check compares this text, so "1/5/yyyy" and "01/05/yyyy" inputs for the
			// same year collide.
			String d2 = DateFormat.format("MMM d, yyyy", d ).toString();
			if( routineDueDates.contains( d2 ) ) {
				// indexOf() returns an int, so this calls remove(int) by position and takes out
				// the id paired with the old date rather than searching for a Long. It must run
				// before the date itself is removed, while that index is still valid.
				routineHistory.remove( routineDueDates.indexOf( d2 ) );
				routineDueDates.remove( d2 );
			}
			routineDueDates.add( DateFormat.format("MMM d, yyyy", d ).toString() );
		} catch( ParseException e ) {
			// Unparseable input is stored raw and skips the duplicate check; the id is still
			// appended below, so both lists grow by one and stay aligned.
			routineDueDates.add( date );
			Log.e( "Inspection", "Error parsing routine due date: ", e );
		}
		// Autoboxed to Long, the element type toJson() casts to.
		routineHistory.add( routineId );
	}
	
	public int getInspectionNumber() {
		return inspectionNumber;
	}
	
	public void setInspectionNumber( int num ) {
		inspectionNumber = num;
	}
	
	public String getInspectionCategory() {
		return inspectionCategory;
	}
	
	public void setInspectionCategory( String category ) {
		inspectionCategory = category;
	}
	
	public String getInspectionStatus() {
		return inspectionStatus;
	}
	
	public void setInspectionStatus( String status ) {
		inspectionStatus = status;
	}
	
	public String getReasonNotApproved() {
		return reasonNotApproved;
	}
	
	public void setReasonNotApproved( String r ) {
		reasonNotApproved = r;
	}
	
	public int getVacant() {
		return vacant;
	}
	
	public void setVacant( int v ) {
		vacant = v;
	}
	
	public int getExteriorSignsSpinner() {
		return exteriorSignsSpinner;
	}
	
	public void setExteriorSignsSpinner( int e ) {
		exteriorSignsSpinner = e;
	}
	
	public int getExteriorGarageSpinner() {
		return exteriorGarageSpinner;
	}
	
	public void setExteriorGarageSpinner( int e ) {
		exteriorGarageSpinner = e;
	}
	
	public int getExteriorLockboxSpinner() {
		return exteriorLockboxSpinner;
	}
	
	public void setExteriorLockboxSpinner( int e ) {
		exteriorLockboxSpinner = e;
	}
	
	public int getExteriorLandscapeSpinner() {
		return exteriorLandscapeSpinner;
	}
	
	public void setExteriorLandscapeSpinner( int e ) {
		exteriorLandscapeSpinner = e;
	}
	
	public int getExteriorBoardedSpinner() {
		return exteriorBoardedSpinner;
	}
	
	public void setExteriorBoardedSpinner( int e ) {
		exteriorBoardedSpinner = e;
	}
	
	public int getExteriorWindowsSpinner() {
		return exteriorWindowsSpinner;
	}
	
	public void setExteriorWindowsSpinner( int e ) {
		exteriorWindowsSpinner = e;
	}
	
	public int getExteriorDoorsSpinner() {
		return exteriorDoorsSpinner;
	}
	
	public void setExteriorDoorsSpinner( int e ) {
		exteriorDoorsSpinner = e;
	}
	
	public int getExteriorUnlockedSpinner() {
		return exteriorUnlockedSpinner;
	}
	
	public void setExteriorUnlockedSpinner( int e ) {
		exteriorUnlockedSpinner = e;
	}
	
	public int getExteriorVandalismSpinner() {
		return exteriorVandalismSpinner;
	}
	
	public void setExteriorVandalismSpinner( int e ) {
		exteriorVandalismSpinner = e;
	}
	
	public int getInteriorSignInSpinner() {
		return interiorSignInSpinner;
	}
	
	public void setInteriorSignInSpinner( int i ) {
		interiorSignInSpinner = i;
	}
	
	public int getInteriorWinterizedSpinner() {
		return interiorWinterizedSpinner;
	}
	
	public void setInteriorWinterizedSpinner( int i ) {
		interiorWinterizedSpinner = i;
	}
	
	public int getInteriorBroomSpinner() {
		return interiorBroomSpinner;
	}
	
	public void setInteriorBroomSpinner( int i ) {
		interiorBroomSpinner = i;
	}
	
	public int getInteriorRepairSpinner() {
		return interiorRepairSpinner;
	}
	
	public void setInteriorRepairSpinner( int i ) {
		interiorRepairSpinner = i;
	}
	
	public int getInteriorVandalismSpinner() {
		return interiorVandalismSpinner;
	}
	
	public void setInteriorVandalismSpinner( int i ) {
		interiorVandalismSpinner = i;
	}
	
	public int getInteriorLeaksSpinner() {
		return interiorLeaksSpinner;
	}
	
	public void setInteriorLeaksSpinner( int i ) {
		interiorLeaksSpinner = i;
	}
	
	public int getHealthAndSafetyDefectsSpinner() {
		return healthAndSafetyDefectsSpinner;
	}
	
	public void setHealthAndSafetyDefectsSpinner( int h ) {
		healthAndSafetyDefectsSpinner = h;
	}
	
	public int getHealthAndSafetyWireSpinner() {
		return healthAndSafetyWireSpinner;
	}
	
	public void setHealthAndSafetyWireSpinner( int h ) {
		healthAndSafetyWireSpinner = h;
	}
	
	public int getHealthAndSafetyElecSpinner() {
		return healthAndSafetyElecSpinner;
	}
	
	public void setHealthAndSafetyElecSpinner( int h ) {
		healthAndSafetyElecSpinner = h;
	}
	
	public int getHealthAndSafetyGasSpinner() {
		return healthAndSafetyGasSpinner;
	}
	
	public void setHealthAndSafetyGasSpinner( int h ) {
		healthAndSafetyGasSpinner = h;
	}
	
	public int getHealthAndSafetyInPoolSpinner() {
		return healthAndSafetyInPoolSpinner;
	}
	
	public void setHealthAndSafetyInPoolSpinner( int h ) {
		healthAndSafetyInPoolSpinner = h;
	}
	
	public int getHealthAndSafetyDeckSpinner() {
		return healthAndSafetyDeckSpinner;
	}
	
	public void setHealthAndSafetyDeckSpinner( int h ) {
		healthAndSafetyDeckSpinner = h;
	}
	
	public int getHealthAndSafetyTrippingSpinner() {
		return healthAndSafetyTrippingSpinner;
	}
	
	public void setHealthAndSafetyTrippingSpinner( int h ) {
		healthAndSafetyTrippingSpinner = h;
	}
	
	public int getHealthAndSafetyRailingSpinner() {
		return healthAndSafetyRailingSpinner;
	}
	
	public void setHealthAndSafetyRailingSpinner( int h ) {
		healthAndSafetyRailingSpinner = h;
	}
	
	public int getHealthAndSafetyStepsSpinner() {
		return healthAndSafetyStepsSpinner;
	}
	
	public void setHealthAndSafetyStepsSpinner( int h ) {
		healthAndSafetyStepsSpinner = h;
	}
	
	public int getHealthAndSafetyAbovePoolSpinner() {
		return healthAndSafetyAbovePoolSpinner;
	}
	
	public void setHealthAndSafetyAbovePoolSpinner( int h ) {
		healthAndSafetyAbovePoolSpinner = h;
	}
	
	public boolean getHealthAndSafetyRemovedSpinner() {
		return healthAndSafetyRemovedSpinner;
	}
	
	public void setHealthAndSafetyRemoved( boolean h ) {
		healthAndSafetyRemovedSpinner = h;
	}
	
	public int getHealthAndSafetyOtherSpinner() {
		return healthAndSafetyOtherSpinner;
	}
	
	public void setHealthAndSafetyOtherSpinner( int h ) {
		healthAndSafetyOtherSpinner = h;
	}
	
	public String getType() {
		return type;
	}
	
	public void setType( String t ) {
		type = t;
	}
	
	public String getInspectorName() {
		return inspectorName;
	}
	
	public void setInspectorName( String t ) {
		inspectorName = t;
	}
	
	public String getExteriorLockboxText() {
		return exteriorLockboxText;
	}
	
	public void setExteriorLockboxText( String t ) {
		exteriorLockboxText = t;
	}
	
	public String getExteriorBoardedText() {
		return exteriorBoardedText;
	}
	
	public void setExteriorBoardedText( String t ) {
		exteriorBoardedText = t;
	}
	
	public String getExteriorWindowsText() {
		return exteriorWindowsText;
	}
	
	public void setExteriorWindowsText( String t ) {
		exteriorWindowsText = t;
	}
	
	public String getExteriorDoorsText() {
		return exteriorDoorsText;
	}
	
	public void setExteriorDoorsText( String t ) {
		exteriorDoorsText = t;
	}
	
	public String getExteriorUnlockedText() {
		return exteriorUnlockedText;
	}
	
	public void setExteriorUnlockedText( String t ) {
		exteriorUnlockedText = t;
	}
	
	public String getExteriorVandalismText() {
		return exteriorVandalismText;
	}
	
	public void setExteriorVandalismText( String t ) {
		exteriorVandalismText = t;
	}
	
	public String getInteriorRepairText() {
		return interiorRepairText;
	}
	
	public void setInteriorRepairText( String t ) {
		interiorRepairText = t;
	}
	
	public String getInteriorVandalismText() {
		return interiorVandalismText;
	}
	
	public void setInteriorVandalismText( String t ) {
		interiorVandalismText = t;
	}
	
	public String getInteriorLeaksText() {
		return interiorLeaksText;
	}
	
	public void setInteriorLeaksText( String t ) {
		interiorLeaksText = t;
	}
	
	public String getHealthAndSafetyDefectsText() {
		return healthAndSafetyDefectsText;
	}
	
	public void setHealthAndSafetyDefectsText( String t ) {
		healthAndSafetyDefectsText = t;
	}
	
	public String getHealthAndSafetyWireText() {
		return healthAndSafetyWireText;
	}
	
	public void setHealthAndSafetyWireText( String t ) {
		healthAndSafetyWireText = t;
	}
	
	public String getHealthAndSafetyElecText() {
		return healthAndSafetyElecText;
	}
	
	public void setHealthAndSafetyElecText( String t ) {
		healthAndSafetyElecText = t;
	}
	
	public String getHealthAndSafetyGasText() {
		return healthAndSafetyGasText;
	}
	
	public void setHealthAndSafetyGasText( String t ) {
		healthAndSafetyGasText = t;
	}
	
	public String getHealthAndSafetyInPoolText() {
		return healthAndSafetyInPoolText;
	}
	
	public void setHealthAndSafetyInPoolText( String t ) {
		healthAndSafetyInPoolText = t;
	}
	
	public String getHealthAndSafetyDeckText() {
		return healthAndSafetyDeckText;
	}
	
	public void setHealthAndSafetyDeckText( String t ) {
		healthAndSafetyDeckText = t;
	}
	
	public String getHealthAndSafetyTrippingText() {
		return healthAndSafetyTrippingText;
	}
	
	public void setHealthAndSafetyTrippingText( String t ) {
		healthAndSafetyTrippingText = t;
	}
	
	public String getHealthAndSafetyRailingText() {
		return healthAndSafetyRailingText;
	}
	
	public void setHealthAndSafetyRailingText( String t ) {
		healthAndSafetyRailingText = t;
	}
	
	public String getHealthAndSafetyStepsText() {
		return healthAndSafetyStepsText;
	}
	
	public void setHealthAndSafetyStepsText( String t ) {
		healthAndSafetyStepsText = t;
	}
	
	public String getHealthAndSafetyAbovePoolText() {
		return healthAndSafetyAbovePoolText;
	}
	
	public void setHealthAndSafetyAbovePoolText( String t ) {
		healthAndSafetyAbovePoolText = t;
	}
	
	public String getHealthAndSafetyOtherText() {
		return healthAndSafetyOtherText;
	}
	
	public void setHealthAndSafetyOtherText( String t ) {
		healthAndSafetyOtherText = t;
	}
	
	public Date getAssignDate() {
		return assignDate;
	}
	
	public void setAssignDate( Date d ) {
		assignDate = d;
	}
	
	/**
	 * Parses MM/dd/yyyy; on a ParseException the previous assignDate is kept and only a log line
	 * is written, so the caller gets no sign that the update failed.
	 */
	public void setAssignDate( String assignDate ) {
		SimpleDateFormat df = new SimpleDateFormat( "MM/dd/yyyy", Locale.US );
		try {
			this.assignDate = df.parse( assignDate );
		} catch( ParseException e ) {
			Log.e( "devuser", "Error parsing Assigned Date: ", e );
		}
		
	}
	
	public Date getInspectionDate() {
		return inspectionDate;
	}
	
	public void setInspectionDate( Date d ) {
		inspectionDate = d;
	}
	
	/**
	 * Same format and failure rule as setAssignDate(String): a bad string leaves inspectionDate
	 * unchanged.
	 */
	public void setInspectionDate( String inspectionDate ) {
		SimpleDateFormat df = new SimpleDateFormat( "MM/dd/yyyy", Locale.US );
		try {
			this.inspectionDate = df.parse( inspectionDate );
		} catch( ParseException e ) {
			Log.e( "Inspection", "Error parsing Inspection Date: ", e );
		}
	}
	
	public Date getDueDate() {
		return dueDate;
	}
	
	/**
	 * Passing null makes the next toJson() leave out the duedate key.
	 */
	public void setDueDate( Date d ) {
		dueDate = d;
	}
	
	/**
	 * A string that fails to parse leaves dueDate at its previous value, which may still be null.
	 */
	public void setDueDate( String dueDate ) {
		SimpleDateFormat df = new SimpleDateFormat( "MM/dd/yyyy", Locale.US );
		try {
			this.dueDate = df.parse( dueDate );
		} catch( ParseException e ) {
			Log.e( "Inspection", "Error parsing Due Date: ", e );
		}
	}
	
	public Date getFsmAssignedDate() {
		return fsmAssignedDate;
	}
	
	public void setFsmAssignedDate( Date d ) {
		fsmAssignedDate = d;
	}
	
	/**
	 * Same format and failure rule as the other day setters; a bad string leaves fsmAssignedDate
	 * unchanged.
	 */
	public void setFsmAssignedDate( String fsmAssignedDate ) {
		SimpleDateFormat df = new SimpleDateFormat( "MM/dd/yyyy", Locale.US );
		try {
			this.fsmAssignedDate = df.parse( fsmAssignedDate );
		} catch( ParseException e ) {
			Log.e( "Inspection", "Error parsing FSM Assignment Date: ", e );
		}
	}
	
	public Date getCreationDate() {
		return creationDate;
	}
	
	/**
	 * A null here breaks compareTo(), equals(), the copy constructor and copyFrom(), which all
	 * dereference creationDate.
	 */
	public void setCreationDate( Date d ) {
		creationDate = d;
	}
	
	/**
	 * Parsing keeps only the day, so inspections created on the same day through this setter
	 * compare as equal in compareTo().
	 */
	public void setCreationDate( String creationDate ) {
		SimpleDateFormat df = new SimpleDateFormat( "MM/dd/yyyy", Locale.US );
		try {
			this.creationDate = df.parse( creationDate );
		} catch( ParseException e ) {
			Log.e( "Inspection", "Error parsing Creation Date: ", e );
		}
	}
	
	/**
	 * Returns the live Date that refreshDtUpdatedLocal() changes in place, so a caller holding it
	 * sees later updates.
	 */
	public Date getDtUpdatedLocal() {
		return dtUpdatedLocal;
	}
	
	/**
	 * Changes the existing Date object rather than assigning a new one, so any Date obtained
	 * earlier from getDtUpdatedLocal() moves too. The Locale argument does not affect the instant
	 * taken.
	 */
	public void refreshDtUpdatedLocal() {
		dtUpdatedLocal.setTime( Calendar.getInstance(Locale.US).getTime().getTime() );
	}
	
	public Date getDtUpdated() {
		return dtUpdated;
	}
	
	/**
	 * Unlike the other String setters this format carries a 24-hour time of day; a failed parse
	 * keeps the old value and only logs.
	 */
	public void setDtUpdated( String dtUpdated ) {
		SimpleDateFormat df = new SimpleDateFormat( "MM/dd/yyyy HH:mm:ss", Locale.US );
		try {
			this.dtUpdated = df.parse( dtUpdated );
		} catch( ParseException e ) {
			Log.e( "Inspection", "Error parsing Update Date: ", e );
		}
	}
	
	/**
	 * Returns the live list; changes made by callers alter this inspection and what toJson()
	 * writes.
	 */
	public ArrayList getAttachments() {
		return attachments;
	}
	
	/**
	 * Only changes the in-memory list; saveAttachments() is what hands the list to ImageUtils.
	 */
	public void addAttachment( FileAttachment a ) {
		attachments.add( a );
	}
	
	public void loadAttachments( Context c ) {
		// Builds the storage key from toString(): with inspectionNumber 7 and property text "P Q",
		// "Inspection #7 for P Q" becomes "Inspection7 for P Q" and then "Inspection7_for_P_Q".
		// Changing the number or the property between a save and a load reads a different key.
		String key = toString().replace( " #", "" ).replace( " ", "_" );
		// Replaces the list object, so a list obtained earlier through getAttachments() is no
		// longer this inspection's list.
		this.attachments = ImageUtils.getInstance( c ).getAttachments( key );
	}
	
	public void saveAttachments( Context c ) {
		// Must build the key exactly as loadAttachments() does, or the saved photos are not found
		// again.
		String key = toString().replace( " #", "" ).replace( " ", "_" );
		ImageUtils.getInstance( c ).saveAttachments( key, attachments );
	}
	
	/**
	 * Deletes each attachment's file at its URI path and empties the list from the front. The
	 * boolean that File.delete() returns is ignored, so an entry is dropped even when its file
	 * stays on disk.
	 */
	public void deleteAttachments() {
		while( attachments.size() > 0 ) {
			Uri fileLocation = ((FileAttachment) attachments.get( 0 ) ).getUri();
			File deleteImage = new File( fileLocation.getPath() );
			deleteImage.delete();
			attachments.remove(0);
		}
	}
	
	/**
	 * Each attachment gives one photo element holding its caption and a photoId cut from its file
	 * path. With no attachments it returns an empty string rather than an empty photos element.
	 */
	public String attachmentsToXml() {
		StringBuilder xml = new StringBuilder();
		if( attachments.size() > 0 ) {
			// The tags are written already escaped as &lt; and &gt;, so the result is text meant
			// to be embedded in another value, not markup on its own.
			xml.append( "&lt;photos&gt;" );
			Iterator i = attachments.iterator();
			final String endPhoto = "&lt;/photo&gt;";
			while( i.hasNext() ) {
				FileAttachment f = (FileAttachment) i.next();
				xml.append( "&lt;photo&gt;" );
				// The caption is escaped for the markup, then again with the tags
				xml.append( "&lt;description&gt;" + TextUtils.htmlEncode( TextUtils.htmlEncode( f.getCaption() ) ) + "&lt;/description&gt;" );
				String uri = f.getUri().getPath();
				// Keeps the last 23 characters of the path: a 40-character path yields characters
				// 17 through 39. A path shorter than 23 characters throws
				// StringIndexOutOfBoundsException.
				xml.append( "&lt;photoId&gt;" + uri.substring( uri.length() - 23 ) + "&lt;/photoId&gt;" );
				xml.append( endPhoto );
			}
			xml.append( "&lt;/photos&gt;" );
		}
		return xml.toString();
	}
	
	/**
	 * Writes every field under the key the JSON constructor reads; renaming a key on only one side
	 * breaks loading. Dates are put as Date objects, and any null field drops its key.
	 */
	public JSONObject toJson() throws JSONException {
		JSONObject jsonObject = new JSONObject();
		jsonObject.put( "id", inspectionId );
		jsonObject.put( "progress", inProgress );
		
		JSONArray uris = new JSONArray();
		JSONArray descriptions = new JSONArray();
		
		Iterator i = attachments.iterator();
		while( i.hasNext() ) {
			FileAttachment current = (FileAttachment) i.next();
			// Uri.toString() is written so that Uri.parse() in the constructor rebuilds the URI;
			// each URI and its caption land at the same index of their arrays.
			uris.put( current.getUri().toString() );
			descriptions.put( current.getCaption() );
		}
		jsonObject.put( "imageuriattachments", uris );
		jsonObject.put( "descriptionsattachments", descriptions );
		jsonObject.put( "hmy", hmyKey );
		
		JSONArray dueDates = new JSONArray();
		for( Iterator j = routineDueDates.iterator(); j.hasNext(); ) {
			// Cast to String; a list set through setRoutineDueDates() that holds anything else
			// throws ClassCastException here.
			String current = (String) j.next();
			dueDates.put( current );
		}
		jsonObject.put( "routineduedates", dueDates );
		jsonObject.put( "duedate", dueDate );
		JSONArray routineHistoryJSON = new JSONArray();
		for( Iterator j = routineHistory.iterator(); j.hasNext(); ) {
			// Cast to Long; an Integer element throws ClassCastException, which is why
			// addRoutineDueDate() adds a long.
			Long current = (Long) j.next();
			routineHistoryJSON.put( current.longValue() );
		}
		jsonObject.put( "hroutine", routineHistoryJSON );
		jsonObject.put( "routine", routine );
		jsonObject.put( "inspectionnumber", inspectionNumber );
		jsonObject.put( "inspectioncategory", inspectionCategory );
		jsonObject.put( "inspectionstatus", inspectionStatus );
		jsonObject.put( "reasoninspectionwasnotapproved", reasonNotApproved );
		jsonObject.put( "type", type );
		jsonObject.put( "assigndate", assignDate );
		jsonObject.put( "inspectorname", inspectorName );
		jsonObject.put( "inspectiondate", inspectionDate );
		jsonObject.put( "fsmassignedndate", fsmAssignedDate );
		jsonObject.put( "creationdate", creationDate );
		jsonObject.put( "dtupdated", dtUpdated );
		jsonObject.put( "dtupdatedlocal", dtUpdatedLocal );
		jsonObject.put( "vacant", vacant );
		jsonObject.put( "exteriorsignsspinner", exteriorSignsSpinner );
		jsonObject.put( "exteriorgaragespinner", exteriorGarageSpinner );
		jsonObject.put( "exteriorlockboxspinner", exteriorLockboxSpinner );
		jsonObject.put( "exteriorlockboxtext", exteriorLockboxText );
		jsonObject.put( "exteriorlandscapespinner", exteriorLandscapeSpinner );
		jsonObject.put( "exteriorboardedspinner", exteriorBoardedSpinner );
		jsonObject.put( "exteriorboardedtext", exteriorBoardedText );
		jsonObject.put( "exteriorwindowsspinner", exteriorWindowsSpinner );
		jsonObject.put( "exteriorwindowstext", exteriorWindowsText );
		jsonObject.put( "exteriordoorsspinner", exteriorDoorsSpinner );
		jsonObject.put( "exteriordoorstext", exteriorDoorsText );
		jsonObject.put( "exteriorunlockedspinner", exteriorUnlockedSpinner );
		jsonObject.put( "exteriorunlockedtext", exteriorUnlockedText );
		jsonObject.put( "exteriorvandalismspinner", exteriorVandalismSpinner );
		jsonObject.put( "exteriorvandalismtext", exteriorVandalismText );
		jsonObject.put( "interiorsigninspinner", interiorSignInSpinner );
		jsonObject.put( "interiorwinterizedspinner", interiorWinterizedSpinner );
		jsonObject.put( "interiorbroomspinner", interiorBroomSpinner );
		jsonObject.put( "interiorrepairspinner", interiorRepairSpinner );
		jsonObject.put( "interiorrepairtext", interiorRepairText );
		jsonObject.put( "interiorvandalismspinner", interiorVandalismSpinner );
		jsonObject.put( "interiorvandalismtext", interiorVandalismText );
		jsonObject.put( "interiorleaksspinner", interiorLeaksSpinner );
		jsonObject.put( "interiorleakstext", interiorLeaksText );
		jsonObject.put( "healthandsafetydefectsspinner", healthAndSafetyDefectsSpinner );
		jsonObject.put( "healthandsafetydefectstext", healthAndSafetyDefectsText );
		jsonObject.put( "healthandsafetywirespinner", healthAndSafetyWireSpinner );
		jsonObject.put( "healthandsafetywiretext", healthAndSafetyWireText );
		jsonObject.put( "healthandsafetyelecspinner", healthAndSafetyElecSpinner );
		jsonObject.put( "healthandsafetyelectext", healthAndSafetyElecText );
		jsonObject.put( "healthandsafetygasspinner", healthAndSafetyGasSpinner );
		jsonObject.put( "healthandsafetygastext", healthAndSafetyGasText );
		jsonObject.put( "healthandsafetyinpoolspinner", healthAndSafetyInPoolSpinner );
		jsonObject.put( "healthandsafetyinpooltext", healthAndSafetyInPoolText );
		jsonObject.put( "healthandsafetydeckspinner", healthAndSafetyDeckSpinner );
		jsonObject.put( "healthandsafetydecktext", healthAndSafetyDeckText );
		jsonObject.put( "healthandsafetytrippingspinner", healthAndSafetyTrippingSpinner );
		jsonObject.put( "healthandsafetytrippingtext", healthAndSafetyTrippingText );
		jsonObject.put( "healthandsafetyrailingspinner", healthAndSafetyRailingSpinner );
		jsonObject.put( "healthandsafetyrailingtext", healthAndSafetyRailingText );
		jsonObject.put( "healthandsafetystepsspinner", healthAndSafetyStepsSpinner );
		jsonObject.put( "healthandsafetystepstext", healthAndSafetyStepsText );
		jsonObject.put( "healthandsafetyabovepoolspinner", healthAndSafetyAbovePoolSpinner );
		jsonObject.put( "healthandsafetyabovepooltext", healthAndSafetyAbovePoolText );
		// Put as a boolean, matching the getBoolean() read in the constructor.
		jsonObject.put( "healthandsafetyremovedspinner", healthAndSafetyRemovedSpinner );
		jsonObject.put( "healthandsafetyotherspinner", healthAndSafetyOtherSpinner );
		jsonObject.put( "healthandsafetyothertext", healthAndSafetyOtherText );
		return jsonObject;
	}

	
	/**
	 * Overwrites this object in place with the same field-by-field copy the copy constructor
	 * makes, including inspectionId, hmyKey and the shared property reference, so afterwards this
	 * equals lastInspection. Fields are assigned in order, so a null date or string in
	 * lastInspection throws partway through and leaves this object partly overwritten.
	 */
	public void copyFrom( Inspection lastInspection ) {
		inspectionId = lastInspection.inspectionId;
		inProgress = lastInspection.inProgress;
		hmyKey = lastInspection.hmyKey;
		inspectionNumber = lastInspection.inspectionNumber;
		// New list objects replace the old ones, so references obtained earlier from
		// getAttachments() or the routine list getters stop tracking this object.
		attachments = new ArrayList( lastInspection.attachments ); 		
		property = lastInspection.property;
		inspectionCategory = new String( lastInspection.inspectionCategory );
		inspectionStatus = new String( lastInspection.inspectionStatus );
		reasonNotApproved = new String( lastInspection.reasonNotApproved );
		type = new String( lastInspection.type );
		assignDate = new Date( lastInspection.assignDate.getTime() );
		inspectorName = new String( lastInspection.inspectorName );
		inspectionDate = new Date( lastInspection.inspectionDate.getTime() );
		if( lastInspection.routineDueDates != null )
			routineDueDates = new ArrayList( lastInspection.routineDueDates );
		else
			routineDueDates = new ArrayList();
		if( lastInspection.routineHistory != null )
			routineHistory = new ArrayList( lastInspection.routineHistory );
		else
			routineHistory = new ArrayList();
		routine = lastInspection.routine;
		if( lastInspection.dueDate != null )
			dueDate = new Date( lastInspection.dueDate.getTime() );
		else
			dueDate = null;
		if( lastInspection.fsmAssignedDate != null )
			fsmAssignedDate = new Date( lastInspection.fsmAssignedDate.getTime() );
		else
			fsmAssignedDate = null;
		creationDate = new Date( lastInspection.creationDate.getTime() );
		dtUpdated = new Date( lastInspection.dtUpdated.getTime() );
		dtUpdatedLocal = new Date( lastInspection.dtUpdatedLocal.getTime() );
		
		vacant = lastInspection.vacant;
		exteriorSignsSpinner = lastInspection.exteriorSignsSpinner;
		exteriorGarageSpinner = lastInspection.exteriorGarageSpinner;
		exteriorLockboxSpinner = lastInspection.exteriorLockboxSpinner;
		exteriorLockboxText = new String( lastInspection.exteriorLockboxText );
		exteriorLandscapeSpinner = lastInspection.exteriorLandscapeSpinner;
		exteriorBoardedSpinner = lastInspection.exteriorBoardedSpinner;
		exteriorBoardedText = new String( lastInspection.exteriorBoardedText );
		exteriorWindowsSpinner = lastInspection.exteriorWindowsSpinner;
		exteriorWindowsText = new String( lastInspection.exteriorWindowsText );
		exteriorDoorsSpinner = lastInspection.exteriorDoorsSpinner;
		exteriorDoorsText = new String( lastInspection.exteriorDoorsText );
		exteriorUnlockedSpinner = lastInspection.exteriorUnlockedSpinner;
		exteriorUnlockedText = new String( lastInspection.exteriorUnlockedText );
		exteriorVandalismSpinner = lastInspection.exteriorVandalismSpinner;
		exteriorVandalismText = new String( lastInspection.exteriorVandalismText );
		interiorSignInSpinner = lastInspection.interiorSignInSpinner;
		interiorWinterizedSpinner = lastInspection.interiorWinterizedSpinner;
		interiorBroomSpinner = lastInspection.interiorBroomSpinner;
		interiorRepairSpinner = lastInspection.interiorRepairSpinner;
		interiorRepairText = new String( lastInspection.interiorRepairText );
		interiorVandalismSpinner = lastInspection.interiorVandalismSpinner;
		interiorVandalismText = new String( lastInspection.interiorVandalismText );
		interiorLeaksSpinner = lastInspection.interiorLeaksSpinner;
		interiorLeaksText = new String( lastInspection.interiorLeaksText );
		healthAndSafetyDefectsSpinner = lastInspection.healthAndSafetyDefectsSpinner;
		healthAndSafetyDefectsText = new String( lastInspection.healthAndSafetyDefectsText );
		healthAndSafetyWireSpinner = lastInspection.healthAndSafetyWireSpinner;
		healthAndSafetyWireText = new String( lastInspection.healthAndSafetyWireText );
		healthAndSafetyElecSpinner = lastInspection.healthAndSafetyElecSpinner;
		healthAndSafetyElecText = new String( lastInspection.healthAndSafetyElecText );
		healthAndSafetyGasSpinner = lastInspection.healthAndSafetyGasSpinner;
		healthAndSafetyGasText = new String( lastInspection.healthAndSafetyGasText );
		healthAndSafetyInPoolSpinner = lastInspection.healthAndSafetyInPoolSpinner;
		healthAndSafetyInPoolText = new String( lastInspection.healthAndSafetyInPoolText );
		healthAndSafetyDeckSpinner = lastInspection.healthAndSafetyDeckSpinner;
		healthAndSafetyDeckText = new String( lastInspection.healthAndSafetyDeckText );
		healthAndSafetyTrippingSpinner = lastInspection.healthAndSafetyTrippingSpinner;
		healthAndSafetyTrippingText = new String( lastInspection.healthAndSafetyTrippingText );
		healthAndSafetyRailingSpinner = lastInspection.healthAndSafetyRailingSpinner;
		healthAndSafetyRailingText = new String( lastInspection.healthAndSafetyRailingText );
		healthAndSafetyStepsSpinner = lastInspection.healthAndSafetyStepsSpinner;
		healthAndSafetyStepsText = new String( lastInspection.healthAndSafetyStepsText );
		healthAndSafetyAbovePoolSpinner = lastInspection.healthAndSafetyAbovePoolSpinner;
		healthAndSafetyAbovePoolText = new String( lastInspection.healthAndSafetyAbovePoolText );
		healthAndSafetyRemovedSpinner = lastInspection.healthAndSafetyRemovedSpinner;
		healthAndSafetyOtherSpinner = lastInspection.healthAndSafetyOtherSpinner;
		healthAndSafetyOtherText = new String( lastInspection.healthAndSafetyOtherText );
	}
	
	@Override
	public int compareTo( Object other ) {
		// Casts without a type check, so comparing with a non-Inspection throws
		// ClassCastException; sorting puts the oldest creationDate first.
		Inspection otherInspection = (Inspection) other;
		return compareCreationDate( otherInspection );
	}
	
	public int compareCreationDate( Inspection other ) {
		// Compares to the millisecond; inspections created in the same millisecond return 0.
		return creationDate.compareTo( other.creationDate );
	}
	
	// Maps a spinner selection index to its report code
	public static String spinnerLabel( int spinner ) {
		String text;		
		// Any value outside 0 to 2, such as -1, falls to the default and yields an empty label.
		switch( spinner ) {
			case 0: text = "N/A";
					break;
			case 1: text = "N";
					break;
			case 2: text = "Y";
					break;
			default: text = "";
		}
		return text;
	}
	
	/**
	 * true gives "Y" and false gives "N", the same codes spinnerLabel() gives for 2 and 1.
	 */
	public static String yesNoLabel( boolean yesOrNo ) {
		String result;
		
		if( yesOrNo ) {
			result = "Y";
		} else {
			result = "N";
		}
		return result;
	}
	
	@Override
	public boolean equals( Object other ) {
		// Two routes to equality: the same hmyKey with an exactly equal creationDate, or the same
		// inspectionId with the very same property object. Example: two blank inspections with
		// hmyKey -1 made in the same millisecond are equal by the first route even when their ids
		// differ. A null creationDate on the other object throws NullPointerException.
		return ( other instanceof Inspection ) &&
				( ( ( ((Inspection) other).hmyKey == this.hmyKey ) &&
				    ( ((Inspection) other).creationDate.equals( this.creationDate ) ) )
				  || ( ( ((Inspection) other).inspectionId == this.inspectionId ) &&
  						( ((Inspection) other).property == this.property ) ) );
				  
	}
	
	@Override
	public String toString() {
		// Example: number 7 gives "Inspection #7 for " followed by the property's own text; with
		// number -1 only the property text appears. This string is also the base of the attachment
		// storage key.
		String result;
		// The id constructor never leaves property null; null comes from setProperty(), the JSON
		// constructor, or a copy of such an instance.
		if( property == null ) {
			result = "New Inspection";
		} else {
			if( inspectionNumber == -1 )
				result = property.toString();
			else
				result = new String( "Inspection #" ) + inspectionNumber + " for " + property.toString();
		}
		return result;
	}
}
