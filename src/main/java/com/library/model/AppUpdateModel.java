/*
 * Holds the answer to the version check; UpdateDownLoadService reads its url and passes it to the
 * downloader as the path of the APK to fetch.
 */
package com.library.model;

/**
 * Answer of the version check: version number, release notes and where to download the APK.
 */
public class AppUpdateModel {
    private Integer version;
    private String content;
    private String url;

    public Integer getVersion() {
        return version;
    }

    public String getContent() {
        return content;
    }

    public String getUrl() {
        return url;
    }
}
