/*
 * Calls each FDRetrofitController request against the server on FourDServer.PORT. For each one it
 * checks the logged request line, its JSON body and the 200 answer, and then the session state the
 * server keeps. A second test passes a null session to every setter and checks that only the
 * stream server lookup reaches the server.
 */
package com.ralnovia.liveplayerlib.module;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import host.AppLauncher;
import server.FourDServer;

import static host.Waits.awaitRequest;
import static host.Waits.count;
import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class FDRetrofitControllerTest {
    private FourDServer server;
    private FDRetrofitController controller;
    /**
     * The nanoTime suffix keeps this id apart from sessions and requests left in the shared server
     * by earlier tests.
     */
    private final String session = "L1-" + System.nanoTime();

    @Before
    public void startController() throws Exception {
        server = AppLauncher.prepareHost();
        controller = new FDRetrofitController();
        controller.start("http://127.0.0.1:" + FourDServer.PORT + "/");
    }

    @Test
    public void requestsCarryJsonBodiesThatTheServerAnswers() {
        controller.setSwipe(session, "normal", "right", 1, 3);
        // The whole line is matched here, so the order of fields in the JSON body matters.
        awaitRequest(server, "POST /4dapp/movie/swipe {\"sessionId\":\"" + session
                + "\",\"actionType\":\"normal\",\"direction\":\"right\",\"speed\":1,\"moveFrame\":3} -> 200");
        controller.setTimeshift(session, "rewind", "stop", 1, 2);
        awaitRequest(server, "/4dapp/movie/timeshift", session, "\"playType\":\"rewind\"", "-> 200");
        controller.setMode(session, "timeshift");
        awaitRequest(server, "/4dapp/service/mode", session, "\"serviceType\":\"timeshift\"", "-> 200");
        controller.setSeek(session, 40, 7);
        awaitRequest(server, "/4dapp/movie/seek", session, "\"cycle\":40,\"frameNo\":7", "-> 200");
        controller.setPositionChange(session, "position_1");
        awaitRequest(server, "/4dapp/movie/zapping", session, "\"position\":\"position_1\"", "-> 200");

        // The server folds the calls above into one session record: mode from setMode, frame from
        // setSeek and position from zapping.
        assertEquals("timeshift", server.session(session).get("mode"));
        assertEquals(0, server.session(session).get("channel"));
        assertEquals(7, server.session(session).get("frame"));
        assertEquals("position_1", server.session(session).get("position"));
    }

    @Test
    public void nothingIsSentWithoutASessionButTheStreamServerIsAsked() {
        // The session text goes in the other arguments, so counting it shows whether any of these
        // calls was sent.
        controller.setSwipe(null, session, "left", 1, 1);
        controller.setMode(null, session);
        controller.setTimeshift(null, session, "stop", 1, 1);
        controller.setSeek(null, 1, 1);
        controller.setPositionChange(null, session);
        controller.getRealStreamServerIP(session);
        awaitRequest(server, "GET /Terminal/RTSPListener?", "mode=VOD&FILENAME=" + session, "-> 200 127.0.0.1");
        // 300 ms gives any stray request time to arrive before counting; the single match must be
        // the RTSPListener GET.
        AppLauncher.run(300);
        assertEquals(1, count(server, session));
    }
}
