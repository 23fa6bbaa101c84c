package com.lanteria.gumsabba.item;

import java.util.ArrayList;

/**
 * A titled question row with its answer items as ordered children.
 */
public class EventQuestionItem {
    private String idx = "";
    private String title = "";
    private String date = "";

    private ArrayList<EventAnswerItem> childViews = new ArrayList<>();
    public void addChild(EventAnswerItem item) {
        childViews.add(item);
    }
    public EventAnswerItem getChild(int position) {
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
    public String getDate(){
        return date;
    }
}
