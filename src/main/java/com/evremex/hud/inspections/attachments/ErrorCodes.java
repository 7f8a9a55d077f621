/*
 * Holds one shared Integer constant, DEFAULT_ID, fixed at zero.
 */
package com.evremex.hud.inspections.attachments;

public final class ErrorCodes {
    
    public static final Integer DEFAULT_ID = 0;
    
}
