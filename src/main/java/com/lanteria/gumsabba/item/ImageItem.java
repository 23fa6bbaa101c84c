package com.lanteria.gumsabba.item;

/**
 * One photo of a pager: its server idx, URL and flag ("F" = main photo).
 */
public class ImageItem {
    private String idx = "";
    private String url = "";
    private String flag = "";

    public void setIdx(String value){
        idx = value;
    }

    public void setUrl(String value){
        url = value;
    }
    public String getUrl(){
        return url;
    }

    public void setFlag(String value){
        flag = value;
    }
}
