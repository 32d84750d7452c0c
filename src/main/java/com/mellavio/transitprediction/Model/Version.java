/*
 * Holds the read-only version answer: versionCode, whether an update is forced, and
 * minVersionForce.
 */
package com.mellavio.transitprediction.Model;

public class Version {
    private int versionCode;
    private boolean force;
    private int minVersionForce;

    public int getVersionCode() {
        return versionCode;
    }

    public boolean isForce() {
        return force;
    }

    public int getMinVersionForce() {
        return minVersionForce;
    }
}
