package com.mivanix.tickets.section;

/**
 * One home-screen section from the start-up data: an ActionRouter type, its title, and the
 * category id and content that the action takes.
 */
public class SectionItem {

    private String type;
    private String title;
    private String catId;
    private String content;

    public SectionItem(String type, String title, String catId, String content) {
        this.type = type;
        this.title = title;
        this.catId = catId;
        this.content = content;
    }

    public String getType() {
        return type;
    }

    public String getTitle() {
        return title;
    }

    public String getCatId() {
        return catId;
    }

    public String getContent() {
        return content;
    }
}
