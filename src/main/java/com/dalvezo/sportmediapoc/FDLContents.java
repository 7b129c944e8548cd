/*
 * Declares accessors for a stream address per camera view and a default address, plus a camera
 * count returned as a string.
 */
package com.dalvezo.sportmediapoc;

public interface FDLContents {

    public String getBroadcastUrl();

    public String getDefaultUrl();
    public String getBirdViewUrl();
    public String getPitcherUrl();
    public String getHitterUrl();
    public String get1stBaseUrl();
    public String get2ndBaseUrl();
    public String get3rdBaseUrl();
    public String get1st2ndUrl();
    public String get2nd3rdUrl();

    public String getCameraCount();
}
