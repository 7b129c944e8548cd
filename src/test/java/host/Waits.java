package host;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import java.util.function.BooleanSupplier;

import server.FourDServer;

import static org.junit.Assert.fail;

/** Waiting on the app's threads and the 4D server stand-in, and touches, for the tests. */
public final class Waits {
    private Waits() {
    }

    public static void await(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("condition not met in 10 s");
            }
            AppLauncher.run(10);
        }
    }

    /** Waits for a request whose line holds every part, and returns that line. */
    public static String awaitRequest(FourDServer server, String... parts) {
        String[] found = new String[1];
        await(() -> {
            for (String line : server.received()) {
                boolean all = true;
                for (String part : parts) {
                    all &= line.contains(part);
                }
                if (all) {
                    found[0] = line;
                    return true;
                }
            }
            return false;
        });
        return found[0];
    }

    public static long count(FourDServer server, String part) {
        return server.received().stream().filter(line -> line.contains(part)).count();
    }

    /** One finger down at (x, y), moved by (dx, dy), then lifted. */
    public static void drag(View view, float x, float y, float dx, float dy) {
        long t = SystemClock.uptimeMillis();
        touch(view, MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        touch(view, MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, x + dx, y + dy, 0));
        touch(view, MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, x + dx, y + dy, 0));
    }

    private static void touch(View view, MotionEvent event) {
        view.dispatchTouchEvent(event);
        event.recycle();
    }
}
