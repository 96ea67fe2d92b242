/*
 * Describes one offered update for an update dialog. It holds the title and content, the new
 * version's name and code, where to fetch it, and the two codes that choose how it is fetched and
 * whether it can be skipped.
 */
package com.lanbero.gamesdk.common.beans;

/**
 * A new version that the caller offers. updateType 1 installs the APK from link, 2 opens
 * jumpLink; upgradeMethod 1 lets the player cancel.
 */
public class UpdateInfoDate {
    private String content;
    private String title;
    private int    upgradeMethod;
    private int    updateType;
    private String jumpLink;
    private String link;
    private String versionName;
    private int    versionCode;

    public String getContent() {
        return content;
    }

    public String getTitle() {
        return title;
    }

    public int getUpgradeMethod() {
        return upgradeMethod;
    }

    public int getUpdateType() {
        return updateType;
    }

    public String getJumpLink() {
        return jumpLink;
    }

    public String getLink() {
        return link;
    }

    public String getVersionName() {
        return versionName;
    }

    public int getVersionCode() {
        return versionCode;
    }
}
