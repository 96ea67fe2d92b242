/*
 * A plain holder for the player's SDK account: a unique id, a birthday and a real-name flag, each
 * set or read through its accessor.
 */
package com.lanbero.gamesdk.common.beans;

/**
 * The player's SDK account, kept on the device under "sdk_info".
 */
public class CombSdkInfo {
    private String  uniqueId;
    private String  birthday;
    private boolean realName;

    public String getUniqueId() {
        return uniqueId;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    public void setRealName(boolean realName) {
        this.realName = realName;
    }
}
