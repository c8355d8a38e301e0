package com.mivanix.tickets.model;

import android.graphics.Bitmap;

/**
 * An image picked for an ad: its path (file or url) and, once loaded, its bitmap.
 */
public class TicketImage {
    public String path;
    public Bitmap bitmap;

    public TicketImage(String path) {
        this.path = path;
    }

    public String getPath() {
        return path;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }
}
