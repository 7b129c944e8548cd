package host;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.SurfaceTexture;
import android.media.projection.MediaProjectionManager;
import android.os.Binder;
import android.os.Bundle;
import android.os.Environment;
import android.os.IInterface;
import android.os.Looper;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;

import com.dalvezo.sportmediapoc.Config;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Array;
import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;

import server.FourDServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * Stand-in for the device that hosts the two apps: Robolectric runs them, and this class does the
 * host's part and no more. It writes the settings file with IP 127.0.0.1 before anything reads
 * it, grants the storage permission as a user would, answers the screen-capture consent screen as
 * the system does, tells Robolectric's MediaPlayer about the
 * broadcast file (Robolectric plays no file), and stands in for the compositor, which under
 * Robolectric never gives a TextureView its SurfaceTexture. Its launch methods are the start of
 * each app: mvn test -Dtest='AppLauncher#sportMedia' -Dlaunch.seconds=20 (or #sportMediaTablet,
 * #libTestApp). They keep the app running for the seconds asked, print what it logs and what the
 * 4D server stand-in received, and save a screenshot under target/screenshots.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppLauncher {
    /** Broadcast clip length the MediaPlayer is told about: the 302 s the seek bar maps. */
    public static final int BROADCAST_MS = 302_000;

    private static File configFile;

    /**
     * Writes config.txt where Config reads it (Config fixes that path on first use in a JVM) and
     * makes Config read it again.
     */
    public static void writeSettings(String protocol, String range, String division, String external) throws IOException {
        settingsFile().getParentFile().mkdirs();
        Files.writeString(configFile.toPath(), "<config><network><IP>127.0.0.1</IP><protocol>" + protocol + "</protocol></network>"
                + "<gesture><range>" + range + "</range><division>" + division + "</division></gesture>"
                + "<screen><external>" + external + "</external></screen></config>", StandardCharsets.UTF_8);
        Config.reInit();
    }

    public static File settingsFile() {
        if (configFile == null) {
            configFile = new File(Environment.getExternalStorageDirectory(), "4DLive/config.txt");
        }
        return configFile;
    }

    /** Settings, the broadcast file and the server: what the host has ready before an app starts. */
    public static FourDServer prepareHost() throws IOException {
        writeSettings("TCP", "1", "100", "1");
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(Config.getBroadcastUri()),
                new ShadowMediaPlayer.MediaInfo(BROADCAST_MS, 0));
        return FourDServer.shared();
    }

    /** The user answers the storage permission request of the activity. */
    public static void grantStorage(Activity activity, boolean granted) {
        String[] permissions = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
        if (granted) {
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(permissions);
        }
        activity.onRequestPermissionsResult(1, permissions,
                new int[]{granted ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED});
    }

    /**
     * The consent screen's part: answers the activity's screen-capture request as the user chose.
     * A grant carries, as the system's does, the projection's binder in the hidden extra
     * EXTRA_MEDIA_PROJECTION; its IMediaProjection gives plain answers (true, 0 or null).
     */
    public static void answerScreenCapture(Activity activity, boolean granted) throws ClassNotFoundException {
        Intent consent = activity.getSystemService(MediaProjectionManager.class).createScreenCaptureIntent();
        ShadowActivity.IntentForResult request;
        do {
            request = shadowOf(activity).getNextStartedActivityForResult();
        } while (!request.intent.filterEquals(consent));
        if (!granted) {
            shadowOf(activity).receiveResult(request.intent, Activity.RESULT_CANCELED, null);
            return;
        }
        Class<?> type = Class.forName("android.media.projection.IMediaProjection");
        IInterface projection = (IInterface) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type},
                (proxy, method, args) -> {
                    Class<?> answer = method.getReturnType();
                    return answer == boolean.class ? Boolean.TRUE
                            : answer.isPrimitive() && answer != void.class ? Array.get(Array.newInstance(answer, 1), 0) : null;
                });
        Bundle extras = new Bundle();
        extras.putBinder("android.media.projection.extra.EXTRA_MEDIA_PROJECTION", new Binder() {
            @Override
            public IInterface queryLocalInterface(String descriptor) {
                return projection;
            }
        });
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, new Intent().putExtras(extras));
    }

    /**
     * The compositor's part: each TextureView without a SurfaceTexture gets one, and its listener
     * hears that it is available.
     */
    public static void giveSurfaces(View view) {
        if (view instanceof TextureView && ((TextureView) view).getSurfaceTexture() == null) {
            TextureView textureView = (TextureView) view;
            SurfaceTexture surfaceTexture = new SurfaceTexture(0);
            textureView.setSurfaceTexture(surfaceTexture);
            if (textureView.getSurfaceTextureListener() != null) {
                textureView.getSurfaceTextureListener().onSurfaceTextureAvailable(surfaceTexture,
                        textureView.getWidth(), textureView.getHeight());
            }
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                giveSurfaces(((ViewGroup) view).getChildAt(i));
            }
        }
    }

    /**
     * Lets the main looper and the app's threads run for the given time, the looper's clock
     * following the real one a millisecond at a time.
     */
    public static void run(long millis) {
        long end = System.nanoTime() + millis * 1_000_000;
        while (System.nanoTime() < end) {
            try {
                Thread.sleep(1);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
        }
    }

    public static void screenshot(Activity activity, String name) throws IOException {
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File file = new File("target/screenshots/" + name + ".png");
        file.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screenshot: " + file.getAbsolutePath());
    }

    private static long seconds() {
        return Long.getLong("launch.seconds", 10);
    }

    private void launch(Class<? extends Activity> activityClass, String name) throws IOException {
        ShadowLog.stream = System.out;
        FourDServer server = prepareHost();
        Activity activity = Robolectric.buildActivity(activityClass).setup().get();
        giveSurfaces(activity.getWindow().getDecorView());
        if (shadowOf(activity).getLastRequestedPermission() != null) {
            grantStorage(activity, true);
        }
        run(seconds() * 1000);
        screenshot(activity, name);
        System.out.println("4D server received " + server.received().size() + " requests:");
        server.received().forEach(System.out::println);
    }

    @Test
    @org.robolectric.annotation.Config(qualifiers = "w360dp-h740dp-xxxhdpi")
    public void sportMedia() throws IOException {
        launch(com.dalvezo.sportmediapoc.MainActivity.class, "sportmedia-phone");
    }

    @Test
    @org.robolectric.annotation.Config(qualifiers = "sw800dp-w800dp-h1280dp-xhdpi")
    public void sportMediaTablet() throws IOException {
        launch(com.dalvezo.sportmediapoc.MainActivity.class, "sportmedia-tablet");
    }

    @Test
    @org.robolectric.annotation.Config(qualifiers = "w360dp-h740dp-xxxhdpi")
    public void libTestApp() throws IOException {
        launch(com.ralnovia.a4dlivelibapp.MainActivity.class, "libtestapp");
    }
}
