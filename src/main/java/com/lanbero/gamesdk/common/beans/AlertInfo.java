/*
 * A plain holder for one alert: title and message for its text, and an int code chosen by the
 * caller for its buttons.
 */
package com.lanbero.gamesdk.common.beans;

/**
 * The text of an alert dialog and its button type.
 */
public class AlertInfo {
    private int    buttonTp;
    private String title;
    private String msg;

    public void setButtonTp(int buttonTp) {
        this.buttonTp = buttonTp;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }
}
