/*
 * Plain holder for one free-heart task row; every field starts as an empty string rather than
 * null, so a getter returns "" until its setter runs, and setters store whatever they are given,
 * null included.
 */
package com.lanteria.gumsabba.item;

/**
 * One free-heart task row: title, contents, memo and the next_layer it jumps to.
 */
public class FreeShopItem {
    private String title = "";
    private String contents = "";
    private String memo = "";
    private String nextLayer = "";

    public void setTitle(String value){
        title = value;
    }
    public String getTitle(){
        return title;
    }

    public void setContents(String value){
        contents = value;
    }
    public String getContents(){
        return contents;
    }

    public void setMemo(String value){
        memo = value;
    }
    public String getMemo(){
        return memo;
    }

    public void setNextLayer(String value){
        nextLayer = value;
    }
    public String getNextLayer(){
        return nextLayer;
    }
}
