package com.mivanix.tickets.blog.model;

/**
 * A blog category (a row of the "blog_categories" table).
 */
public class Category {
    private int id;
    private String name;

    public Category(int id, String name) {
        this.id = id;
        this.name = name;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
