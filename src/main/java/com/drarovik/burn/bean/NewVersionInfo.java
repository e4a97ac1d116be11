/*
 * Reply of an update check: a forbidden flag, a download address, change notes, a version name and
 * a numeric version code.
 */
package com.drarovik.burn.bean;

public class NewVersionInfo {
    private String forbidden;
    private String apk_m_url;
    private String updateContent;
    private String version_name;
    /**
     * Boxed, so it may be null; unboxing a null value here throws a NullPointerException.
     */
    private Integer apk_version;

    public String getForbidden() {
        return forbidden;
    }

    public String getApk_m_url() {
        return apk_m_url;
    }

    public String getUpdateContent() {
        return updateContent;
    }

    public String getVersion_name() {
        return version_name;
    }

    public Integer getApk_version() {
        return apk_version;
    }
}
