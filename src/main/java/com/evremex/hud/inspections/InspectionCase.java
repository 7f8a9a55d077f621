/*
 * Holds one case: its ids, case number, step, location and two groups of contact fields prefixed
 * fsm and am, plus the inspections recorded locally for it. Cases round-trip through JSON with
 * prop_ keys, but the inspection list is not part of that JSON. A case read back therefore starts
 * with an empty list while keeping its saved hasLocal flag. addInspection and removeInspection
 * keep hasLocal in step with whether the list is empty, and nextInspectionNumber relies on it.
 * Sorting puts newer timestamps first, and equality depends on myId alone.
 */
package com.evremex.hud.inspections;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Inspection Case
 */
public final class InspectionCase implements Comparable
{
    private int                 id;
    /**
     * Starts at -1 in the int constructor and stays there until setMyId is called; equals compares
     * cases by this value alone.
     */
    private long                myId;
    private String              caseNumber;
    private String              step;
    private String              address;
    private String              city;
    private String              state;
    private String              zip;
    private String              fsmCompany;
    private String              fsmContact;
    private String              fsmAddress;
    private String              fsmPhone;
    private String              fsmFax;
    private String              fsmEmail;
    private String              fsmWeb;
    private String              amCompany;
    private String              amContact;
    private String              amAddress;
    private String              amPhone;
    private String              amFax;
    private String              amEmail;
    private String              amWeb;
    private ArrayList           inspections;
    /**
     * Becomes true when an inspection is added to an empty list and false when the list empties;
     * nextInspectionNumber reads it.
     */
    private boolean             hasLocal;
    /**
     * Defaults to the time of construction; compareTo orders cases by it, newest first.
     */
    private Date                timestamp;

    public InspectionCase(int id)
    {
        Calendar now = Calendar.getInstance();
        this.id=id;
        this.hasLocal = false;
        this.inspections = new ArrayList();
        this.timestamp = now.getTime();
        this.myId = -1;
        // Every string starts empty rather than null, so toJson writes each key. JSONObject.put
        // drops a key whose value is null, and the JSON constructor's getString would then throw
        // for it.
        zip = "";
        state = "";
        city = "";
        address = "";
        step = "";
        caseNumber = "";
        fsmPhone = "";
        fsmAddress = "";
        fsmContact = "";
        fsmCompany = "";
        fsmWeb = "";
        fsmEmail = "";
        fsmFax = "";
        amPhone = "";
        amAddress = "";
        amContact = "";
        amCompany = "";
        amWeb = "";
        amEmail = "";
        amFax = "";
    }
    
    /**
     * Reads every field from its prop_ key; a missing key, or a value that cannot be read as the
     * requested type, throws JSONException. The inspection list is not in the JSON, so it starts
     * empty even when prop_haslocal is true.
     */
    public InspectionCase(JSONObject jsonCase) throws JSONException
    {
        this.id = jsonCase.getInt("prop_id");
        this.inspections = new ArrayList();
        this.hasLocal = jsonCase.getBoolean("prop_haslocal");
        // prop_timestamp holds milliseconds since the epoch, the same value toJson writes from
        // getTime.
        this.timestamp = new Date(jsonCase.getLong("prop_timestamp"));
        this.myId = jsonCase.getLong("prop_my");
        this.caseNumber = jsonCase.getString("prop_casenumber");
        this.step = jsonCase.getString("prop_step");
        this.address = jsonCase.getString("prop_address");
        this.city = jsonCase.getString("prop_city");
        this.state = jsonCase.getString("prop_state");
        this.zip = jsonCase.getString("prop_zip");
        this.fsmCompany = jsonCase.getString("prop_fsmcompany");
        this.fsmContact = jsonCase.getString("prop_fsmcontact");
        this.fsmAddress = jsonCase.getString("prop_fsmaddress");
        this.fsmPhone = jsonCase.getString("prop_fsmphone");
        this.fsmFax = jsonCase.getString("prop_fsmfax");
        this.fsmEmail = jsonCase.getString("prop_fsmemail");
        this.fsmWeb = jsonCase.getString("prop_fsmweb");
        this.amCompany = jsonCase.getString("prop_amcompany");
        this.amContact = jsonCase.getString("prop_amcontact");
        this.amAddress = jsonCase.getString("prop_amaddress");
        this.amPhone = jsonCase.getString("prop_amphone");
        this.amFax = jsonCase.getString("prop_amfax");
        this.amEmail = jsonCase.getString("prop_amemail");
        this.amWeb = jsonCase.getString("prop_amweb");
    }

    public int getId()
    {
        return this.id;
    }
    
    public long getMyId()
    {
        return this.myId;
    }
    
    public void setMyId(long id)
    {
        this.myId = id;
    }
    
    public String getCaseNumber()
    {
        return this.caseNumber;
    }
    
    public void setCaseNumber(String value)
    {
        this.caseNumber = value;
    }
    
    public String getStep()
    {
        return this.step;
    }
    
    public void setStep(String value)
    {
        this.step = value;
    }
    
    public String getAddress()
    {
        return this.address;
    }
    
    public void setAddress(String value)
    {
        this.address = value;
    }
    
    public String getCity()
    {
        return this.city;
    }
    
    public void setCity(String value)
    {
        this.city = value;
    }
    
    public String getState()
    {
        return this.state;
    }
    
    public void setState(String value)
    {
        this.state = value;
    }
    
    public String getZip()
    {
        return this.zip;
    }
    
    public void setZip(String value)
    {
        this.zip = value;
    }
    
    public String getFsmCompany()
    {
        return this.fsmCompany;
    }
    
    public void setFsmCompany(String value)
    {
        this.fsmCompany = value;
    }
    
    public String getFsmContact()
    {
        return this.fsmContact;
    }
    
    public void setFsmContact(String value)
    {
        this.fsmContact = value;
    }
    
    public String getFsmAddress()
    {
        return this.fsmAddress;
    }
    
    public void setFsmAddress(String value)
    {
        this.fsmAddress = value;
    }
    
    public String getFsmPhone()
    {
        return this.fsmPhone;
    }
    
    public void setFsmPhone(String value)
    {
        this.fsmPhone = value;
    }
    
    public String getFsmFax()
    {
        return this.fsmFax;
    }
    
    public void setFsmFax(String value)
    {
        this.fsmFax = value;
    }
        
    public String getFsmEmail()
    {
        return this.fsmEmail;
    }

    public void setFsmEmail(String value)
    {
        this.fsmEmail = value;
    }
    
    public String getFsmWeb()
    {
        return this.fsmWeb;
    }
    
    public void setFsmWeb(String value)
    {
        this.fsmWeb = value;
    }
    
    public String getAmCompany()
    {
        return this.amCompany;
    }
    
    public void setAmCompany(String value)
    {
        this.amCompany = value;
    }
    
    public String getAmContact()
    {
        return this.amContact;
    }
    
    public void setAmContact(String value)
    {
        this.amContact = value;
    }
    
    public String getAmAddress()
    {
        return this.amAddress;
    }
    
    public void setAmAddress(String value)
    {
        this.amAddress = value;
    }
    
    public String getAmPhone()
    {
        return this.amPhone;
    }
    
    public void setAmPhone(String value)
    {
        this.amPhone = value;
    }
    
    public String getAmFax()
    {
        return this.amFax;
    }
    
    public void setAmFax(String value)
    {
        this.amFax = value;
    }

    public String getAmEmail()
    {
        return this.amEmail;
    }
    
    public void setAmEmail(String value)
    {
        this.amEmail = value;
    }

    public String getAmWeb()
    {
        return amWeb;
    }
    
    public void setAmWeb(String value)
    {
        amWeb = value;
    }

    public boolean hasLocal()
    {
        return this.hasLocal;
    }

    /**
     * Replaces the whole list and leaves hasLocal as it was.
     */
    public void setInspections(ArrayList value)
    {
        this.inspections = value;
    }
    
    /**
     * Returns the live list, so changes made through it skip the hasLocal bookkeeping in
     * addInspection and removeInspection.
     */
    public ArrayList getInspections()
    {
        return this.inspections;
    }
    
    /**
     * Find an inspection by inspection number or create a new one if not found
     * @param id Inspection number
     * @return Inspection instance
     */
    public Inspection findInspection(int id)
    {
        // Does a linear scan comparing inspection ids. A miss returns a new Inspection bound to
        // this case but not added to the list, so addInspection must be called to keep it.
        for(int i=0;i<this.inspections.size();i++)
        {
            if (((Inspection)this.inspections.get(i)).getInspectionId() == id)
                return (Inspection)this.inspections.get(i);
        }
        return new Inspection(id,this);
    }

    public void addInspection(Inspection insp)
    {
        // first local inspection
        if (this.inspections.size() == 0)
            this.hasLocal = true;
            
        // hasLocal is set before the add whenever the list was empty. indexOf uses
        // Inspection.equals, so a matching element is replaced in place instead of duplicated.
        int index = this.inspections.indexOf(insp);
        if (index >= 0)
            inspections.set(index,insp);
        else
            inspections.add(insp);
    }
    
    public void removeInspection(Inspection insp)
    {
        // remove drops only the first element equal to insp, and hasLocal goes false once nothing
        // is left.
        this.inspections.remove(insp);
        if (this.inspections.size() == 0)
            this.hasLocal = false;
    }
    
    /**
     * Returns one more than the highest inspection id, or 1 when hasLocal is false. For example,
     * ids 2, 5 and 3 give 6. With hasLocal true and an empty list, highest stays 0 and the result
     * is 1.
     */
    public int nextInspectionNumber()
    {
        int number = 1;
        if (this.hasLocal)
        {
            int highest = 0;
            for(int i=0;i<this.inspections.size();i++)
            {
                if (((Inspection)inspections.get(i)).getInspectionId() > highest)
                    highest = ((Inspection)inspections.get(i)).getInspectionId();
            }
            return highest + 1;
        }
        return number;
    }

    public void setTimestamp(Date value)
    {
        timestamp = value;
    }

    @Override
    public int compareTo(Object another)
    {
        InspectionCase oc2 = (InspectionCase)another;
        // The arguments are reversed so the later timestamp sorts first. For example, this at 100
        // ms against another at 200 ms gives a positive result, which places this after the other.
        // Passing an object that is not an InspectionCase throws ClassCastException.
        return oc2.timestamp.compareTo(this.timestamp);
    }
    
    /**
     * Writes the same prop_ keys the JSON constructor reads, with the timestamp as epoch
     * milliseconds; the inspection list is not included.
     */
    public JSONObject toJson() throws JSONException
    {
        JSONObject jsonCase = new JSONObject();
        jsonCase.put("prop_id",this.id);
        jsonCase.put("prop_haslocal",this.hasLocal);
        jsonCase.put("prop_timestamp",this.timestamp.getTime());
        jsonCase.put("prop_my",this.myId);
        jsonCase.put("prop_casenumber",this.caseNumber);
        jsonCase.put("prop_step",this.step);
        jsonCase.put("prop_address",this.address);
        jsonCase.put("prop_city",this.city);
        jsonCase.put("prop_state",this.state);
        jsonCase.put("prop_zip",this.zip);
        jsonCase.put("prop_fsmcompany",this.fsmCompany);
        jsonCase.put("prop_fsmcontact",this.fsmContact);
        jsonCase.put("prop_fsmaddress",this.fsmAddress);
        jsonCase.put("prop_fsmphone",this.fsmPhone);
        jsonCase.put("prop_fsmfax",this.fsmFax);
        jsonCase.put("prop_fsmemail",this.fsmEmail);
        jsonCase.put("prop_fsmweb",this.fsmWeb);
        jsonCase.put("prop_amcompany",this.amCompany);
        jsonCase.put("prop_amcontact",this.amContact);
        jsonCase.put("prop_amaddress",this.amAddress);
        jsonCase.put("prop_amphone",this.amPhone);
        jsonCase.put("prop_amfax",this.amFax);
        jsonCase.put("prop_amemail",this.amEmail);
        jsonCase.put("prop_amweb",this.amWeb);
        
        return jsonCase;
    }
    
    @Override
    public boolean equals(Object o)
    {
        // Only myId is compared, so two cases with the same myId are equal whatever their other
        // fields. Two cases still at the constructor's -1 also compare equal.
        if (o instanceof InspectionCase)
        {
            if (((InspectionCase)o).myId == this.myId)
                return true;
        }

        return false;
    }

    @Override
    public String toString()
    {
        // For example, a case number of 123 gives "Case #123".
        return "Case #"+this.caseNumber;
    }
}
