/*
 * Holds one ad category as read from the "categories" table. toJson writes it back in the start-up
 * JSON shape that Database.replaceRows reads.
 */
package com.mivanix.tickets.models;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * An ad category (a row of the "categories" table).
 */
public class Category {
    private int id;
    private String name;
    private int parentId;
    private String image;
    private String blogId;

    /**
     * parentId links to another category's id. BaseFragment treats 0 as the top level.
     */
    public Category(int id, String name, int parentId, String image, String blogId) {
        this.id = id;
        this.name = name;
        this.parentId = parentId;
        this.image = image;
        this.blogId = blogId;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public int getParentId() {
        return parentId;
    }

    public String getImage() {
        return image;
    }

    public String getBlogId() {
        return blogId;
    }

    /**
     * {"id","name","parent","image","blog_id"}, the keys of the start-up data.
     */
    public static String toJson(Category category) {
        // The key is "id", not the column name "id_cat", so the output can be fed back through
        // replaceRows, which maps "id" to "id_cat".
        JSONObject json = new JSONObject();
        try {
            json.put("id", category.getId());
            json.put("name", category.getName());
            json.put("parent", category.getParentId());
            json.put("image", category.getImage());
            json.put("blog_id", category.getBlogId());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json.toString();
    }
}
