/*
 * Snapshots the stream addresses from Config into a list and serves them through the FDLContents
 * accessors. Each getInstance call constructs a new object that copies the addresses Config holds
 * at that moment, so a later Config.reInit does not change instances already handed out.
 */
package com.dalvezo.sportmediapoc;

import java.util.ArrayList;

public final class DefaultContents implements FDLContents {

    /**
     * The keys are list indexes. The constructor's adds must stay in ascending key order, because
     * ArrayList.add(index, value) throws IndexOutOfBoundsException when the index exceeds the
     * current size. With keys 0 to 8 added in order, each add simply appends.
     */
    private final static int KEY_BROADCAST      = 0;
    private final static int KEY_POSITION_PITCHER = 1;
    private final static int KEY_POSITION_HITTER = 2;
    private final static int KEY_POSITION_1ST_BASE = 3;
    private final static int KEY_POSITION_2ND_BASE = 4;
    private final static int KEY_POSITION_3RD_BASE = 5;
    private final static int KEY_POSITION_1ST_2ND = 6;
    private final static int KEY_POSITION_2ND_3RD = 7;
    private final static int KEY_BIRD_VIEW      = 8;

    private final ArrayList<String> urls = new ArrayList<String>();

    private DefaultContents() {
        urls.add(KEY_BROADCAST, Config.getBroadcastUri());
        urls.add(KEY_POSITION_PITCHER, Config.getPitcherUri());
        urls.add(KEY_POSITION_HITTER, Config.getHitterUri());
        urls.add(KEY_POSITION_1ST_BASE, Config.get1stBaseUri());
        urls.add(KEY_POSITION_2ND_BASE, Config.get2ndBaseUri());
        urls.add(KEY_POSITION_3RD_BASE, Config.get3rdBaseUri());
        urls.add(KEY_POSITION_1ST_2ND, Config.get1st2ndUri());
        urls.add(KEY_POSITION_2ND_3RD, Config.get2nd3rdUri());
        urls.add(KEY_BIRD_VIEW, Config.getBirdViewUri());

    }

    /**
     * Returns a fresh instance on every call, not a shared one, re-reading Config each time.
     */
    public synchronized static DefaultContents getInstance() {
        return new DefaultContents();
    }

    @Override
    public String getDefaultUrl() { return getPitcherUrl(); }

    @Override
    public String getBroadcastUrl() {
        return urls.get(KEY_BROADCAST);
    }

    @Override
    public String getBirdViewUrl() { return urls.get(KEY_BIRD_VIEW); }

    @Override
    public String getPitcherUrl() {
        return urls.get(KEY_POSITION_PITCHER);
    }

    @Override
    public String getHitterUrl() { return urls.get(KEY_POSITION_HITTER); }

    @Override
    public String get1stBaseUrl() { return urls.get(KEY_POSITION_1ST_BASE); }

    @Override
    public String get2ndBaseUrl() { return urls.get(KEY_POSITION_2ND_BASE); }

    @Override
    public String get3rdBaseUrl() { return urls.get(KEY_POSITION_3RD_BASE); }

    @Override
    public String get1st2ndUrl() { return urls.get(KEY_POSITION_1ST_2ND); }

    @Override
    public String get2nd3rdUrl() { return urls.get(KEY_POSITION_2ND_3RD); }

    @Override
    public String getCameraCount() { return null; }

}
