/*
 * Builds one blog post from a server JSON object, with each field read once in the constructor and
 * returned unchanged by its getter. Missing numeric keys give 0.
 */
package com.mivanix.tickets.blog.model;

import org.json.JSONObject;

/**
 * A blog post, read from the server's post JSON. The date is unix seconds.
 */
public class Post {
    private int id;
    private String title;
    private String content;
    private String imageUrl;
    private int commentCount;
    private long date;

    public Post(JSONObject object) {
        id = object.optInt("id");
        // A JSON null or absent title, content or image is stored as "", so the getters never
        // return null for these three. A number is stored as its text, e.g. 5 becomes "5".
        title = object.isNull("title") ? "" : object.optString("title");
        content = object.isNull("content") ? "" : object.optString("content");
        imageUrl = object.isNull("image") ? "" : object.optString("image");
        commentCount = object.optInt("comment_count");
        // Seconds, not milliseconds: multiply by 1000 before passing it to Date.
        date = object.optLong("date");
    }

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public int getCommentCount() {
        return commentCount;
    }

    public long getDate() {
        return date;
    }
}
