/*
 * A plain holder for the logged-in user's id, nickname and token.
 */
package com.lanbero.gamesdk.common.beans;

/**
 * The logged-in user, kept on the device under "userinfo".
 */
public class UserInfo {
    private String uniqueId;
    private String nickName;
    private String token;
}
