/*
 * Base callback whose methods all do nothing, so a subclass overrides only the events it handles.
 * FDLivePlayerLibJNI calls these methods from its private event handlers.
 */
package com.dalvezo.sportmediapoc.module;

public class FDLivePlayerCallback {

    public interface callback {}

    public void getStart(int playerID) {}

    public void getPlay() {}

    public void getPause() {}

    /**
     * The JNI side passes an int timestamp, which is widened to long here.
     */
    public void getCurrentPlayInfo(int channel, int frame, int major, long timestamp) {}

    public void getVideoStreamInfo(int width, int height, int fps) {}

    public void getStop(int playerID) {}

    public void getError(int errType, String msg) {}

    public void getPlayDone() {}

    public void getSlowReceiveFrame() {}
}
