/*
 * Holds the six text fields of one server attachment. ServerApi.keepAttachments builds one for
 * each entry of an answer's "attachments" array and keeps them in its shared list. All fields are
 * final and set only in the constructor, so a summary never changes once built.
 */
package com.evremex.hud.inspections;

/**
 * One attachment kept on the server for an inspection, as ServerApi lists it. The url is where
 * the server serves the file.
 */
public final class InspectionSummary {

    private final String url;
    private final String address;
    private final String owner;
    private final String state;
    private final String createdDate;
    private final String description;

    /**
     * When ServerApi builds a summary, missing JSON keys arrive as "" through optString, so the
     * fields are empty rather than null.
     */
    public InspectionSummary(String url, String address, String owner, String state,
            String createdDate, String description) {
        this.url = url;
        this.address = address;
        this.owner = owner;
        this.state = state;
        this.createdDate = createdDate;
        this.description = description;
    }

    public final String getUrl() {
        return url;
    }

    public final String getAddress() {
        return address;
    }

    public final String getOwner() {
        return owner;
    }

    public final String getState() {
        return state;
    }

    public final String getCreatedDate() {
        return createdDate;
    }

    public final String getDescription() {
        return description;
    }
}
