/*
 * Mutable holder for one message: its creation time as a long, its title, its image and its
 * redirect address, all set and read through plain accessors.
 */
package com.allatia.shanqi.model.bean;

/**
 * One message of the message list (message/list).
 */
public class MymessageBean {

    /**
     * Stored as the long given; no time zone or unit conversion happens here.
     */
    private long createDate;
    private String title;
    private String image;
    private String redirectUrl;

    public long getCreateDate() {
        return createDate;
    }

    public void setCreateDate(long createDate) {
        this.createDate = createDate;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getRedirectUrl() {
        return redirectUrl;
    }

    public void setRedirectUrl(String redirectUrl) {
        this.redirectUrl = redirectUrl;
    }
}
