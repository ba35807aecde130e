/*
 * Keeps photo and type private behind getters and setters, unlike the public-field beans beside
 * it; both values are plain strings.
 */
package com.dorronor.mall.model;

/**
 * One banner entry of a goods detail: a photo, or a video when type is "video".
 */
public class PhotoInfoBean {
    private String photo;
    private String type;
    
    public String getPhoto() {
        return photo;
    }
    
    public void setPhoto(String photo) {
        this.photo = photo;
    }
    
    public String getType() {
        return type;
    }
    
    public void setType(String type) {
        this.type = type;
    }
}
