/*
 * Generic parent row keeping an idx, a title and a date plus an ordered list of child items of
 * type C, appended by addChild and read back by index.
 */
package com.lanteria.gumsabba.item;

import java.util.ArrayList;

/**
 * A titled question row with its answer items (of type C) as ordered children.
 */
public class QuestionGroupItem<C> {
    private String idx = "";
    private String title = "";
    /**
     * Protected so subclasses can read the date directly.
     */
    protected String date = "";

    private ArrayList<C> childViews = new ArrayList<>();
    public void addChild(C item) {
        childViews.add(item);
    }
    /**
     * Throws IndexOutOfBoundsException for any position outside 0 to getChildSize() - 1.
     */
    public C getChild(int position) {
        return childViews.get(position);
    }
    public int getChildSize() {
        return childViews.size();
    }

    public void setIdx(String value){
        idx = value;
    }

    public void setTitle(String value){
        title = value;
    }
    public String getTitle(){
        return title;
    }

    public void setDate(String value){
        date = value;
    }
}
