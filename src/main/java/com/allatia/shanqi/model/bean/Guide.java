package com.allatia.shanqi.model.bean;

import java.io.Serializable;

/**
 * One page of the user guide: its title (a GuideAdapter row) and the address GuideItemActivity opens.
 */
public class Guide implements Serializable {

    private String title;
    private String url;

    /**
     * Serializable, so a Guide can travel as an Intent extra.
     */
    public Guide(String title, String url) {
        this.title = title;
        this.url = url;
    }

    public String getTitle() {
        return title;
    }

    public String getUrl() {
        return url;
    }
}
