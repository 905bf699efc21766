package com.allatia.shanqi.model.bean;

/**
 * One school of the school list (school/list): its name and code.
 */
public class ChangeSchoolBean {

    private final String schoolName;
    private final String schoolCode;

    /**
     * Immutable. The name is what the list shows, and the code identifies the school.
     */
    public ChangeSchoolBean(String schoolName, String schoolCode) {
        this.schoolName = schoolName;
        this.schoolCode = schoolCode;
    }

    public String getSchoolName() {
        return schoolName;
    }

    public String getSchoolCode() {
        return schoolCode;
    }
}
