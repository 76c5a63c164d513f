package com.jalbeno.aigene.bean;

/**
 * A tag label shown in a flow layout.
 */
public class TagBean {

    private String title;

    /**
     * The no-argument constructor leaves title null until setTitle is called.
     */
    public TagBean() {
    }

    public TagBean(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
