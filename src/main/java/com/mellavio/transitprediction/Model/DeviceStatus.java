/*
 * Holds the status given to DeviceStatusTask's listener; nothing here sets its fields, and each
 * getter returns one of them unchanged.
 */
package com.mellavio.transitprediction.Model;

public class DeviceStatus {
    private boolean codeallowed;
    private String code;
    private int install;
    private boolean removeads;
    private String x_chavi;

    public boolean isCodeallowed() {
        return codeallowed;
    }

    public String getCode() {
        return code;
    }

    public int getInstall() {
        return install;
    }

    public boolean isremoveads() {
        return removeads;
    }

    public String getX_chavi() {
        return x_chavi;
    }
}
