/*
 * Loads app settings from an XML file on external storage and turns them into the stream addresses
 * and the gesture and screen options that the rest of the app reads. One private AppConfig
 * instance is built when Config is first used. Its constructor runs configure, which makes the
 * 4DLive directory, writes a default file if none exists, and parses that file into fields.
 * Configure then always rebuilds the URI strings from whatever the fields hold. Every public
 * static accessor is synchronized on Config.class and forwards to that instance, and reInit
 * repeats the whole load so that later getter calls see the new values.
 */
package com.dalvezo.sportmediapoc;

import android.os.Environment;
import android.util.Xml;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;
import org.xmlpull.v1.XmlSerializer;

public final class Config {
    /**
     * Created during Config's class initialization, so the file is read the first time a Config
     * accessor is called, on whatever thread makes that call.
     */
    private final static AppConfig appConfig = new AppConfig();

    public final static int CAMERA_COUNT_PITCHER = 44;
    public final static int CAMERA_COUNT_HITTER = 48;
    public final static int CAMERA_COUNT_1ST_BASE = 10;
    public final static int CAMERA_COUNT_2ND_BASE = 10;
    public final static int CAMERA_COUNT_3RD_BASE = 10;
    public final static int CAMERA_COUNT_1ST_2ND = 1;
    public final static int CAMERA_COUNT_2ND_3RD = 1;
    public final static int CAMERA_COUNT_PITCHER_HITTER = 1;

    /**
     * These parameter names also form the path segment of each position URI, so changing one
     * changes the stream path; for example, position_p gives "/position_p.4ds?".
     */
    public final static String PARAM_POSITION_PITCHER = "position_p";
    public final static String PARAM_POSITION_HITTER = "position_c";
    public final static String PARAM_POSITION_1ST_BASE = "position_1";
    public final static String PARAM_POSITION_2ND_BASE = "position_2";
    public final static String PARAM_POSITION_3RD_BASE = "position_3";
    public final static String PARAM_POSITION_1ST_2ND = "position_1_2";
    public final static String PARAM_POSITION_2ND_3RD = "position_2_3";

    /**
     * Protocol values returned by getNetworkProtocol; parseProtocol maps any configured text to
     * exactly one of these two.
     */
    public final static String UDP = "UDP";
    public final static String TCP = "TCP";

    public synchronized static String getNetworkIP() {
        return appConfig.getNetworkIP();
    }

    public synchronized static String getNetworkProtocol() {
        return appConfig.getNetworkProtocol();
    }

    public synchronized static int getGestureRange() {
        return appConfig.getGestureRange();
    }

    public synchronized static int getGestureDivision() {
        return appConfig.getGestureDivision();
    }

    public synchronized static boolean canExternalScreen() {
        return appConfig.canExternalScreen();
    }

    public synchronized static String getBroadcastUri() {
        return appConfig.getBroadcastUri();
    }

    public synchronized static String getBirdViewUri() {
        return appConfig.getBirdViewUri();
    }

    public synchronized static String getPitcherUri() {
        return appConfig.getPitcherUri();
    }

    public synchronized static String getHitterUri() {
        return appConfig.getHitterUri();
    }

    public synchronized static String get1stBaseUri() {
        return appConfig.get1stBaseUri();
    }

    public synchronized static String get2ndBaseUri() {
        return appConfig.get2ndBaseUri();
    }

    public synchronized static String get3rdBaseUri() {
        return appConfig.get3rdBaseUri();
    }

    public synchronized static String get1st2ndUri() {
        return appConfig.get1st2ndUri();
    }

    public synchronized static String get2nd3rdUri() {
        return appConfig.get2nd3rdUri();
    }

    /**
     * Re-runs the full load and returns false if the directory could not be made or the file could
     * not be created, written or parsed; the URIs are rebuilt in either case from the values held
     * at that point. Because it is synchronized like the getters, it cannot interleave with a
     * single getter call, but two successive getter calls may see values from different loads.
     */
    public synchronized static boolean reInit() {
        return appConfig.configure();
    }

    /**
     * Holds the settings as mutable fields; the initial values below stay in effect for any tag
     * the file lacks, or when loading fails before that tag is read.
     */
    private static class AppConfig {
        private final String URL_SCHEME = "rtsp://";

        /**
         * Path segments appended after the host; the query that makeUri adds follows the trailing
         * "?".
         */
        private final String SEGMENT_BROADCAST      = "/broadcast.4ds?";
        private final String SEGMENT_BIRD_VIEW      = "/birdsview.4ds?";
        private final String SEGMENT_POSITION_PITCHER = "/"+PARAM_POSITION_PITCHER+".4ds?";
        private final String SEGMENT_POSITION_HITTER = "/"+PARAM_POSITION_HITTER+".4ds?";
        private final String SEGMENT_POSITION_1ST_BASE = "/"+PARAM_POSITION_1ST_BASE+".4ds?";
        private final String SEGMENT_POSITION_2ND_BASE = "/"+PARAM_POSITION_2ND_BASE+".4ds?";
        private final String SEGMENT_POSITION_3RD_BASE = "/"+PARAM_POSITION_3RD_BASE+".4ds?";
        private final String SEGMENT_POSITION_1ST_2ND = "/"+PARAM_POSITION_1ST_2ND+".4ds?";
        private final String SEGMENT_POSITION_2ND_3RD = "/"+PARAM_POSITION_2ND_3RD+".4ds?";

        private final String QUERY_SERVICE_LIVE     = "type=live";
        private final String QUERY_SERVICE_VOD      = "type=vod";
        private final String QUERY_QUALITY_SD       = "quality=sd";
        private final String QUERY_QUALITY_FHD      = "quality=fhd";
        private final String QUERY_QUALITY_UHD      = "quality=uhd";

        /**
         * Used until readConfig finds the matching tag in the file.
         */
        private String networkIP = "192.168.0.27";
        private String networkProtocol = TCP;

        private final String NAME_NETWORK_IP = "IP";
        private final String NAME_NETWORK_PROTOCOL = "protocol";
        private final String NAME_GESTURE_RANGE = "range";
        private final String NAME_GESTURE_DIVISION = "division";
        private final String NAME_SCREEN_EXTERNAL = "external";

        /**
         * Gesture and screen defaults; the gesture getters also replace any stored value of zero
         * or less with 1 and 100.
         */
        private int gestureRange = 1;
        private int gestureDivision = 100;
        private boolean screenExternal = true;

        /**
         * The constructor body runs after every field initializer, including CONFIG_DIR and
         * CONFIG_FILE declared further down, so configure already sees the file path.
         */
        private AppConfig() {
            configure();
        }

        private boolean configure() {

            boolean ret = true;

            // If the directory cannot be created, all file I/O is skipped and only the URIs are
            // rebuilt from the current fields.
            if (createDirIfNotExists()) {
                try {
                    File xmlFile = new File(CONFIG_FILE);
                    // A missing file is created and filled with defaults first, so readConfig
                    // always has a document to parse on the first run; the values just written
                    // then replace the field defaults.
                    if (!xmlFile.exists()) {
                        xmlFile.createNewFile();
                        writeConfig();
                    }
                    readConfig();

                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                    ret = false;
                } catch (IOException e) {
                    e.printStackTrace();
                    ret = false;
                } catch (XmlPullParserException e) {
                    e.printStackTrace();
                    ret = false;
                }
            } else {
                ret = false;
            }

            // Runs after both success and failure, so every URI field is set once construction
            // finishes, even when reading stopped part way.
            makeUri();
            return ret;
        }

        private void makeUri() {
            String urlHead = URL_SCHEME + networkIP;

            //This variable is used to play live video.
            uriBroadcast = (Environment.getExternalStorageDirectory().getPath() + "/4DLive/live/broadcast.mp4");

            uriBirdView         = (urlHead + SEGMENT_BIRD_VIEW+ QUERY_SERVICE_VOD + "&" + QUERY_QUALITY_SD);
            
            uriPositionPitcher  = (urlHead + SEGMENT_POSITION_PITCHER+ QUERY_SERVICE_VOD + "&" + QUERY_QUALITY_FHD);
            uriPositionHitter   = (urlHead + SEGMENT_POSITION_HITTER+ QUERY_SERVICE_VOD + "&" + QUERY_QUALITY_FHD);
            uriPosition1stBase  = (urlHead + SEGMENT_POSITION_1ST_BASE+ QUERY_SERVICE_VOD + "&" + QUERY_QUALITY_FHD);
            uriPosition2ndBase  = (urlHead + SEGMENT_POSITION_2ND_BASE+ QUERY_SERVICE_VOD + "&" + QUERY_QUALITY_FHD);
            uriPosition3rdBase  = (urlHead + SEGMENT_POSITION_3RD_BASE+ QUERY_SERVICE_VOD + "&" + QUERY_QUALITY_FHD);
            uriPosition1st2nd   = (urlHead + SEGMENT_POSITION_1ST_2ND+ QUERY_SERVICE_VOD + "&" + QUERY_QUALITY_FHD);
            uriPosition2nd3rd   = (urlHead + SEGMENT_POSITION_2ND_3RD+ QUERY_SERVICE_VOD + "&" + QUERY_QUALITY_FHD);
        }

        /**
         * Walks the pull-parser events, remembering the name of the latest start tag. A text event
         * is stored only while that name matches a known leaf, and an end tag clears it. Nesting
         * is ignored, so a leaf tag is recognized anywhere in the document, and indentation
         * whitespace falls under a cleared or container name and is dropped. For
         * "<range>abc</range>", gestureRange becomes 0, which getGestureRange then reports as 1.
         */
        private void readConfig() throws IOException, XmlPullParserException {
            FileInputStream fis = new FileInputStream(CONFIG_FILE);

            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            XmlPullParser parser = factory.newPullParser();
            // A null encoding makes the parser determine the encoding from the document itself, as
            // the XML declaration written by writeConfig states.
            parser.setInput(fis, null);

            int eventType = parser.getEventType();
            String tag = null;

            while(XmlPullParser.END_DOCUMENT != eventType) {
                switch (eventType) {
                    case XmlPullParser.START_TAG: {
                        tag = parser.getName();
                        break;
                    }
                    case XmlPullParser.TEXT: {
                        // Text is stored as it stands, without trimming, so the tag content must
                        // be exactly the address.
                        if(NAME_NETWORK_IP.equals(tag))
                            networkIP = parser.getText();
                        else if(NAME_NETWORK_PROTOCOL.equals(tag)) {
                            networkProtocol = parseProtocol(parser.getText());
                        } else if (NAME_GESTURE_RANGE.equals(tag)) {
                            gestureRange = string2Int(parser.getText());
                        } else if (NAME_GESTURE_DIVISION.equals(tag)) {
                            gestureDivision = string2Int(parser.getText());
                        } else if (NAME_SCREEN_EXTERNAL.equals(tag)) {
                            screenExternal = string2Boolean(parser.getText());
                        }
                        break;
                    }
                    case XmlPullParser.END_TAG: {
                        tag = null;
                        break;
                    }
                }
                eventType = parser.next();
            }

            fis.close();
        }

        /**
         * Writes the default document: a config root holding network (IP, protocol TCP), gesture
         * (range 1, division 100) and screen (external "1") groups. The group tags exist only in
         * the file, because readConfig matches leaf names alone.
         */
        private void writeConfig() throws IOException {
            FileOutputStream fos = new FileOutputStream(CONFIG_FILE);

            XmlSerializer serializer = Xml.newSerializer();
            // Indented output adds whitespace text between tags; readConfig drops it because it
            // never falls under a leaf tag name.
            serializer.setFeature("http://xmlpull.org/v1/doc/features.html#indent-output",  true);
            serializer.setOutput(fos, null);
            // Declares UTF-8 with standalone set to yes.
            serializer.startDocument("UTF-8",  true);
            serializer.startTag(null, "config");

            serializer.startTag(null, "network");
            serializer.startTag(null, NAME_NETWORK_IP);
            serializer.text("192.168.0.25");
            serializer.endTag(null, NAME_NETWORK_IP);
            serializer.startTag(null, NAME_NETWORK_PROTOCOL);
            serializer.text(TCP);
            serializer.endTag(null, NAME_NETWORK_PROTOCOL);
            serializer.endTag(null,  "network");

            serializer.startTag(null, "gesture");
            serializer.startTag(null, NAME_GESTURE_RANGE);
            serializer.text("1");
            serializer.endTag(null, NAME_GESTURE_RANGE);
            serializer.startTag(null, NAME_GESTURE_DIVISION);
            serializer.text("100");
            serializer.endTag(null, NAME_GESTURE_DIVISION);
            serializer.endTag(null, "gesture");

            serializer.startTag(null, "screen");
            serializer.startTag(null, NAME_SCREEN_EXTERNAL);
            // "1" is the only text string2Boolean treats as true, so a newly written file enables
            // the external screen.
            serializer.text("1");
            serializer.endTag(null, NAME_SCREEN_EXTERNAL);
            serializer.endTag(null, "screen");

            serializer.endTag(null, "config");
            serializer.endDocument();
            // Pushes the serializer's buffered output into the stream before the stream is closed.
            serializer.flush();

            fos.close();
        }

        /**
         * The match ignores case, so "udp" or "Udp" yields UDP, while any other text yields TCP.
         */
        private String parseProtocol(String protocol) {
            if(UDP.equals(protocol.toUpperCase()))
                return UDP;
            else
                return TCP;
        }

        /**
         * Any text that Integer.parseInt rejects, such as "1.5" or " 1", becomes 0, which the
         * gesture getters then treat as unset.
         */
        private int string2Int(String value) {
            int ival = 0;
            try {
                ival = Integer.parseInt(value);
            } catch (NumberFormatException e) {
                ival = 0;
            }
            return ival;
        }

        /**
         * Only the exact text "1" is true; "true", "yes" or "1 " are all false.
         */
        private boolean string2Boolean(String value) {
            return "1".equals(value);
        }

        public String getNetworkIP() { return networkIP; }
        private String getNetworkProtocol() { return networkProtocol; }
        /**
         * Zero or negative stored values fall back to defaults: a range of -3 reports 1, and a
         * division of 0 reports 100.
         */
        private int getGestureRange() { return ( (gestureRange > 0) ? gestureRange : 1); }
        private int getGestureDivision() { return ( (gestureDivision > 0) ? gestureDivision : 100); }
        public boolean canExternalScreen() { return screenExternal; }

        // Config XML file path
        private final String CONFIG_DIR  = Environment.getExternalStorageDirectory().getAbsolutePath() + "/4DLive";
        /**
         * Both paths are computed once when AppConfig is built; reInit does not look up the
         * external storage location again.
         */
        private final String CONFIG_FILE = CONFIG_DIR + "/config.txt";
        /**
         * Returns false only when nothing exists at the path and mkdirs fails; an existing
         * directory, or even an existing file with that name, counts as success.
         */
        private boolean createDirIfNotExists() {
            boolean ret = true;

            File dirFile = new File(CONFIG_DIR);
            if (!dirFile.exists()) {	// Create directory if not exist
                if (!dirFile.mkdirs()) {
                    ret = false;
                }
            }

            return ret;
        }

        /**
         * Each URI field is set only by makeUri, so each getter returns the string built by the
         * most recent configure.
         */
        private String uriBroadcast;
        public String getBroadcastUri() {   return uriBroadcast;    }
        private String uriBirdView;
        public String getBirdViewUri() {    return uriBirdView;     }
        private String uriPositionPitcher;
        public String getPitcherUri() {     return uriPositionPitcher; }
        private String uriPositionHitter;
        public String getHitterUri() {      return uriPositionHitter; }
        private String uriPosition1stBase;
        public String get1stBaseUri() {     return uriPosition1stBase; }
        private String uriPosition2ndBase;
        public String get2ndBaseUri() {     return uriPosition2ndBase; }
        private String uriPosition3rdBase;
        public String get3rdBaseUri() {     return uriPosition3rdBase; }
        private String uriPosition1st2nd;
        public String get1st2ndUri() {      return uriPosition1st2nd; }
        private String uriPosition2nd3rd;
        public String get2nd3rdUri() {      return uriPosition2nd3rd; }
    }

}
