package com.evremex.hud.inspections.attachments;

import com.evremex.hud.inspections.Inspection;
import com.evremex.hud.inspections.InspectionCase;

import java.util.ArrayList;
import java.util.Comparator;

final class InProgressComparator implements Comparator {
    
    /* This class takes two inspection cases and compares them. The ordering
     * is as follows:
     *     1. cases with local data, by the creation date of their first inspection
     *     2. cases without local data
     *     3. null entries
     */
    
    InProgressComparator(FileCabinet c) {}
    
    @Override
    public final int compare(Object a, Object b) {
        
        final InspectionCase lhs = (InspectionCase) a;
        final InspectionCase rhs = (InspectionCase) b;
        
        if (lhs != null && rhs != null) {
            
            if (lhs.hasLocal() && rhs.hasLocal()) {
                
                final ArrayList lhsI = lhs.getInspections();
                final ArrayList rhsI = rhs.getInspections();
                
                // A case whose inspections did not load comes after those with inspections
                if (lhsI.isEmpty() || rhsI.isEmpty()) {
                    return Boolean.compare(lhsI.isEmpty(), rhsI.isEmpty());
                }
                return ((Inspection) lhsI.get(0))
                    .compareCreationDate(((Inspection) rhsI.get(0)));
            }
            else if (lhs.hasLocal()) {
                return -1;
            }
            else if(rhs.hasLocal()) {
                return 1;
            }
            else {
                return 0;
            }
            
        }
        else if (lhs != null && rhs == null) {
            return -1;
        }
        else if (lhs == null && rhs == null) {
            return 0;
        }
        
        // This is reached only when lhs is null and rhs is not.
        return 1;
        
    }

}
