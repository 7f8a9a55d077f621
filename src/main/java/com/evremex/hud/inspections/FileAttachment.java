/*
 * Pairs a file Uri with a caption, both changeable through setters. Identity rests on the Uri
 * alone, so two attachments with the same Uri and different captions are equal and hash alike.
 */
package com.evremex.hud.inspections;

import android.net.Uri;

public final class FileAttachment {

    private Uri uri;
    private String caption;

    public FileAttachment(Uri uri) {
        this.uri = uri;
        this.caption = "";
    }

    public FileAttachment(Uri uri, String caption) {
        this.uri = uri;
        this.caption = caption;
    }

    public final Uri getUri() {
        return uri;
    }

    public final void setUri(Uri uri) {
        this.uri = uri;
    }

    public final String getCaption() {
        return caption;
    }

    public final void setCaption(String caption) {
        this.caption = caption;
    }

    @Override
    public final boolean equals(Object o) {
        if (o instanceof FileAttachment) {
            // The other attachment's Uri must be non-null here, and hashCode needs this one's Uri
            // to be non-null.
            return ((FileAttachment) o).uri.equals(this.uri);
        } else {
            return false;
        }
    }

    @Override
    public final int hashCode() {
        return uri.hashCode();
    }
}
