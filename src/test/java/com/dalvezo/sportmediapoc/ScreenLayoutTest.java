/*
 * Checks pinch zoom and panning on the main texture view, and how the layout reacts to the bird
 * view panel, the info pager, rotation and a tablet configuration. Pinches are built from raw
 * two-pointer events. Rotations change Robolectric qualifiers and send a configuration change.
 * Timers and animations run by idling the main looper.
 */
package com.dalvezo.sportmediapoc;

import android.graphics.Matrix;
import android.os.Looper;
import android.os.SystemClock;
import android.support.design.widget.AppBarLayout;
import android.view.MotionEvent;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.dalvezo.sportmediapoc.info.FirstFragment;
import com.dalvezo.sportmediapoc.video.CustomTextureView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;


import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ScreenLayoutTest extends SportMediaTestBase {

    /**
     * Both fingers sit at y 400, at 700 minus and plus spread, so they are twice the spread apart
     * and their mean stays at x 700 whatever the spread.
     */
    private static MotionEvent twoFingers(long down, int action, float spread) {
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[2];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[2];
        for (int i = 0; i < 2; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = i;
            properties[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = 700 + (i == 0 ? -spread : spread);
            coords[i].y = 400;
        }
        // The pointer count of 2 matches both arrays; meta and button state are 0, both precisions
        // are 1, and device, edge flags, source and flags are 0.
        return MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, 2, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    /**
     * Plays one pinch: the first finger goes down, the second is added as pointer index 1, ten
     * moves step the spread linearly, then the second and first fingers lift. Example: from 400 to
     * 600 the spreads are 420, 440 … 600. Returns the scale afterwards.
     */
    private float pinch(CustomTextureView view, float from, float to) {
        long down = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 700 - from, 400, 0));
        // OR-ing 1 into the pointer index bits marks index 1 as the finger going down; the lift
        // below uses the same index.
        view.dispatchTouchEvent(twoFingers(down, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), from));
        for (int i = 1; i <= 10; i++) {
            // The 10 ms sleeps give each move a later event time.
            SystemClock.sleep(10);
            view.dispatchTouchEvent(twoFingers(down, MotionEvent.ACTION_MOVE, from + (to - from) * i / 10));
        }
        view.dispatchTouchEvent(twoFingers(down, MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), to));
        view.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 700 - to, 400, 0));
        return view.getScaleFactor();
    }

    @Test
    public void pinchZoomsBetweenOneAndFourTimesAndDragPansWhenZoomed() {
        start();
        CustomTextureView view = activity.findViewById(R.id.id_textureview);
        // A spread from 400 to 600 is a ratio of 1.5, and the resulting zoom is expected above 1.2
        // and below 4.
        float zoom = pinch(view, 400, 600);
        assertTrue(zoom > 1.2f && zoom < 4f);
        for (int i = 0; i < 3; i++) {
            // Three pinches that each double the spread would go past 4, and the scale must stop
            // at exactly 4.
            pinch(view, 350, 700);
        }
        assertEquals(4f, view.getScaleFactor(), 0f);

        float[] before = new float[9];
        view.getTransform(new Matrix()).getValues(before);
        // At 4x, a one-finger drag of 150 by 100 must shift the matrix translation by the same
        // amounts, within a pixel.
        host.Waits.drag(view, 700, 400, 150, 100);
        float[] after = new float[9];
        view.getTransform(new Matrix()).getValues(after);
        assertEquals(before[Matrix.MTRANS_X] + 150, after[Matrix.MTRANS_X], 1f);
        assertEquals(before[Matrix.MTRANS_Y] + 100, after[Matrix.MTRANS_Y], 1f);
        for (int i = 0; i < 4; i++) {
            // Four pinches that halve the spread would take 4 down to 0.25, and the scale must
            // stop at 1.
            pinch(view, 700, 350);
        }
        assertEquals(1f, view.getScaleFactor(), 0f);
    }

    @Test
    public void birdViewPanelHidesAfterFiveSecondsAndPhoneInfoPagerTakesItsPlace() {
        start();
        // getInstance returns the page the pager shows, so its view reflects the scroll setting
        // the activity applies; scrolling starts off.
        FirstFragment page = FirstFragment.getInstance();
        assertFalse(page.getView().isNestedScrollingEnabled());
        // Five seconds after start the bird view panel hides and a button to bring it back
        // appears.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals(GONE, visibility(R.id.rlBirdView));
        assertEquals(VISIBLE, visibility(R.id.btnBirdView));
        click(R.id.btnBirdView);
        assertEquals(VISIBLE, visibility(R.id.rlBirdView));
        assertEquals(GONE, visibility(R.id.btnBirdView));

        // More information lets the toolbar collapse and the page scroll, showing the camera
        // layout in place of the bird view; the cameras button reverses all of this.
        click(R.id.btnMoreInformation);
        AppBarLayout.LayoutParams toolbar = (AppBarLayout.LayoutParams)
                activity.findViewById(R.id.layout_collapsing_toolbar).getLayoutParams();
        assertNotEquals(0, toolbar.getScrollFlags());
        assertTrue(page.getView().isNestedScrollingEnabled());
        assertEquals(GONE, visibility(R.id.rlBirdView));
        assertEquals(VISIBLE, visibility(R.id.layout_camera));
        assertEquals(GONE, visibility(R.id.btnMoreInformation));

        click(R.id.btn_cameras);
        assertEquals(0, toolbar.getScrollFlags());
        assertFalse(page.getView().isNestedScrollingEnabled());
        assertEquals(VISIBLE, visibility(R.id.rlBirdView));
        assertEquals(GONE, visibility(R.id.layout_camera));
    }

    /**
     * The "+" adds the orientation to the current qualifiers; the one-second idle lets relayout
     * and slide animations finish.
     */
    private void rotate(String orientation) {
        RuntimeEnvironment.setQualifiers("+" + orientation);
        controller.configurationChange();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    @Test
    public void phoneRotationReLaysTheScreenAndSlidesTheBirdView() {
        start();
        rotate("land");
        // In landscape the texture area takes the expected height, the top bar is gone, and the
        // bird view sits low with an open button. Opening slides it up by translation, and closing
        // brings it back to 0.
        assertEquals(1440, activity.findViewById(R.id.rlTexture).getLayoutParams().height);
        assertEquals(GONE, visibility(R.id.rlTop));
        RelativeLayout.LayoutParams bird = (RelativeLayout.LayoutParams)
                activity.findViewById(R.id.layout_bird_view).getLayoutParams();
        assertEquals(1399, bird.topMargin);
        assertEquals(VISIBLE, visibility(R.id.btnBirdViewOpen));
        click(R.id.btnBirdViewOpen);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(-1354f, activity.findViewById(R.id.layout_bird_view).getTranslationY(), 0f);
        click(R.id.btnBirdViewClose);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(0f, activity.findViewById(R.id.layout_bird_view).getTranslationY(), 0f);

        rotate("port");
        // Back in portrait the top bar returns and the bird view again fills its parent's height.
        assertEquals(810, activity.findViewById(R.id.rlTexture).getLayoutParams().height);
        assertEquals(VISIBLE, visibility(R.id.rlTop));
        assertEquals(RelativeLayout.LayoutParams.MATCH_PARENT,
                activity.findViewById(R.id.layout_bird_view).getLayoutParams().height);
    }

    @Test
    @org.robolectric.annotation.Config(qualifiers = "sw800dp-w800dp-h1280dp-xhdpi")
    public void tabletUsesItsOwnHeightsIconsAndBirdViewButton() {
        start();
        assertEquals(900, activity.findViewById(R.id.rlTexture).getLayoutParams().height);
        openCamera(R.id.btn_textureview1, Config.getPitcherUri());
        click(R.id.btnPlay);
        ImageView icon = activity.findViewById(R.id.ivPlay);
        assertEquals(R.drawable.play, shadowOf(icon.getDrawable()).getCreatedFromResId());
        click(R.id.btnPlay);
        assertEquals(R.drawable.pause, shadowOf(icon.getDrawable()).getCreatedFromResId());

        rotate("land");
        assertEquals(1600, activity.findViewById(R.id.rlTexture).getLayoutParams().height);
        assertEquals(GONE, visibility(R.id.rlTop));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals(VISIBLE, visibility(R.id.btnBirdView));
    }
}
