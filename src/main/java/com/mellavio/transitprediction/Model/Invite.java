/*
 * Describes one device and user for an invite: app name, city, code, device id, user name and app
 * version, plus platform fields. The platform fields are read from android.os.Build when the
 * object is constructed. Callers fill the remaining fields through the setters before the object
 * is passed on.
 */
package com.mellavio.transitprediction.Model;

import android.os.Build;

public class Invite {
    private String appname;
    private String city;
    /**
     * Boxed Boolean, so it is null until set; unboxing an unset value into a boolean throws
     * NullPointerException.
     */
    private Boolean codeallowed;
    private String code;
    private String deviceid;
    private String username;
    private int version;
    /**
     * The platform fields below are read from Build once, when the Invite is created, and they
     * describe the device running the app; setOs and the other setters can overwrite them
     * afterwards.
     */
    private String os = "android";
    private String device = Build.DEVICE;
    private String model = Build.MODEL;
    private String product = Build.PRODUCT;
    /**
     * osversion and osversion_name have no getter or setter, so they are read or changed only
     * through direct field access.
     */
    private int osversion = Build.VERSION.SDK_INT;
    private String osversion_name = Build.VERSION.CODENAME;

    public String getAppname() {
        return appname;
    }

    public void setAppname(String appname) {
        this.appname = appname;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    /**
     * May return null when setCodeallowed was never called.
     */
    public Boolean getCodeallowed() {
        return codeallowed;
    }

    public void setCodeallowed(Boolean codeallowed) {
        this.codeallowed = codeallowed;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getDeviceid() {
        return deviceid;
    }

    public void setDeviceid(String deviceid) {
        this.deviceid = deviceid;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public int getVersion() {
        return version;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    public String getOs() {
        return os;
    }

    public void setOs(String os) {
        this.os = os;
    }

    public String getDevice() {
        return device;
    }

    public void setDevice(String device) {
        this.device = device;
    }

    public String getModel() {
        return model;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public String getProduct() {
        return product;
    }

    public void setProduct(String product) {
        this.product = product;
    }
}
