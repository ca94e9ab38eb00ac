/*
 * Robolectric tests of what the viewer shows and does once it is connected to the local video
 * server that the ViewerSession rule starts before each test. The touch tests build multi-finger
 * MotionEvents by hand and send them to the activity, advancing the main looper clock between
 * events. They then read the renderer's zoom and its private centre offset. The panel tests join a
 * room through the room list, toggle the info panel from the toolbar, and check the panel's texts,
 * the map's visibility and the map popup. The message tests advance time in small steps so that
 * SnackbarFragment timeouts and fades run, including across a recreation and a restart from saved
 * state.
 */
package galdeto.asmira.viewer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.PointF;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.DialogFragment;

import galdeto.asmira.viewer.fragment.SnackbarFragment;
import galdeto.asmira.viewer.opengl.GLCanvasRenderer;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class ViewerPanelsTest {
    @Rule
    public final ViewerSession session = new ViewerSession();

    /**
     * Opens the viewer with the configured password, waits for the room list and taps the given
     * row. It then waits up to 5 s until the panel's room title names the room. Row 0 is expected
     * to be Harbour and any other row Empty, following the order of the two rooms in the server's
     * config.
     */
    private GLViewerActivity watch(int room) {
        GLViewerActivity viewer = session.open("secret");
        session.pick(session.awaitRooms(), room);
        AppRun.idleUntil(() -> "Room: ".concat(room == 0 ? "Harbour" : "Empty").equals(session.panelText(R.id.roomTitleText)), 5000);
        return viewer;
    }

    /**
     * Assumes the GL surface view is the first child of the glFrame container and reads its
     * renderer field directly.
     */
    private static GLCanvasRenderer renderer(GLViewerActivity viewer) {
        return ((GLViewerActivity.GLES20SurfaceView) ((ViewGroup) viewer.findViewById(R.id.glFrame)).getChildAt(0)).renderer;
    }

    /**
     * The offset is private to the renderer, so it is read by reflection; a non-zero x shows that
     * the canvas has been panned.
     */
    private static PointF centreOffset(GLCanvasRenderer renderer) throws ReflectiveOperationException {
        Field offset = GLCanvasRenderer.class.getDeclaredField("centreOffset");
        offset.setAccessible(true);
        return (PointF) offset.get(renderer);
    }

    /**
     * Builds one event of a gesture with one pointer per entry of xs. Pointer ids equal their
     * indexes and every y is 200. The shared down time ties all events of one gesture together,
     * while the event time is the current uptime.
     */
    private static MotionEvent event(long down, int action, float[] xs) {
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[xs.length];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[xs.length];
        for (int f = 0; f < xs.length; f++) {
            properties[f] = new MotionEvent.PointerProperties();
            properties[f].id = f;
            properties[f].toolType = MotionEvent.TOOL_TYPE_FINGER;
            coords[f] = new MotionEvent.PointerCoords();
            coords[f].x = xs[f];
            coords[f].y = 200;
            coords[f].pressure = 1;
            coords[f].size = 1;
        }
        // Both precisions are 1; meta state, button state, device id, edge flags, source and flags
        // are all 0.
        return MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, xs.length, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    /**
     * One touch gesture, 20 ms a step: each step gives every finger's x (all at y 200); a second
     * finger comes down and goes up within it. Then 400 ms pass, so a tap is confirmed.
     */
    private static void gesture(GLViewerActivity viewer, float[]... steps) {
        // This one down time is passed to every event of the gesture.
        long down = SystemClock.uptimeMillis();
        int last = steps.length - 1;
        // Runs one pass more than there are steps, and the extra pass sends ACTION_UP for finger 0
        // at the last step's x. For example, the steps {150},{120},{90},{60},{60} send DOWN 150,
        // MOVE 120, MOVE 90 and MOVE 60, skip the fifth step, then send UP 60.
        for (int i = 0; i <= last + 1; i++) {
            float[] xs = steps[Math.min(i, last)];
            int action = MotionEvent.ACTION_MOVE;
            // The pointer index 1 shifted into the action marks the second finger as the one going
            // down or up, and a step that adds a finger wins over the later cases. The pinch
            // {100},{100,290},…,{10,310},{10,310} sends DOWN, POINTER_DOWN, five MOVEs, POINTER_UP
            // with both fingers, then UP for finger 0 at 10.
            if (i == 0) action = MotionEvent.ACTION_DOWN;
            else if (xs.length > steps[i - 1].length) action = MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT);
            else if (i == last && xs.length > 1) action = MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT);
            else if (i > last) {
                // At the final UP only finger 0 is left, so that event carries a single pointer.
                action = MotionEvent.ACTION_UP;
                xs = new float[] {xs[0]};
            }
            // The last step of a one-finger gesture is not sent as a move; its x only places the
            // final UP. So the tap {150},{150} becomes a DOWN and then an UP at the same place, 20
            // ms apart.
            if (i == last && xs.length == 1) continue;
            MotionEvent event = event(down, action, xs);
            viewer.dispatchTouchEvent(event);
            event.recycle();
            // Idling the paused looper also advances the clock, so consecutive events are 20 ms
            // apart and any handlers due in that time run.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
    }

    @Test
    public void pinchZoomsDragPansAfterTheFirstFrameResetUndoesAndATapGoesFullScreen() throws Exception {
        GLViewerActivity viewer = session.open("secret");
        // Only the room list is up and no room has been joined, so no frame has been drawn when
        // the drag below is sent.
        session.awaitRooms();
        // A drag of 90 pixels to the left.
        gesture(viewer, new float[] {150}, new float[] {120}, new float[] {90}, new float[] {60}, new float[] {60});
        assertEquals("no pan before the first frame", 0, centreOffset(renderer(viewer)).x, 0);
        // awaitRooms is called again to get the same room-list dialog, which is still up.
        session.pick(session.awaitRooms(), 0);
        // The resolution text turns to 32x24 once a frame has arrived, so the later gestures act
        // on a drawn canvas.
        AppRun.idleUntil(() -> session.panelText(R.id.resolutionText).equals("Video: 32x24"), 5000);

        View reset = viewer.findViewById(R.id.canvasResizeButton);
        // With zoom 1 and no offset, the reset button is hidden.
        assertEquals(View.GONE, reset.getVisibility());
        gesture(viewer, new float[] {150}, new float[] {120}, new float[] {90}, new float[] {60}, new float[] {60});
        // Dragging to the left gives a positive x offset.
        assertTrue("dragged left pans", centreOffset(renderer(viewer)).x > 0);
        assertEquals(View.VISIBLE, reset.getVisibility());
        // Finger 0 moves from 100 to 10 while finger 1 moves from 290 to 310, so the distance
        // between them grows from 190 to 300 pixels.
        gesture(viewer, new float[] {100}, new float[] {100, 290}, new float[] {90, 300}, new float[] {70, 310},
                new float[] {50, 310}, new float[] {30, 310}, new float[] {10, 310}, new float[] {10, 310});
        // Only a scale above 1.2 is required, not a set ratio.
        assertTrue("spread fingers zoom in", renderer(viewer).getZoomScale() > 1.2f);

        reset.performClick();
        assertEquals(1, renderer(viewer).getZoomScale(), 0);
        assertEquals(0, centreOffset(renderer(viewer)).x, 0);
        assertEquals(View.GONE, reset.getVisibility());

        // A tap is a down and an up at x 150 with no move between them, followed by the 400 ms
        // wait that confirms it as a single tap.
        gesture(viewer, new float[] {150}, new float[] {150});
        assertEquals("a single tap goes full screen", View.GONE, viewer.findViewById(R.id.toolbarLayout).getVisibility());
        // Going full screen also hides the info panel.
        assertTrue(session.panel().isHidden());
        gesture(viewer, new float[] {150}, new float[] {150});
        // A second tap brings the toolbar back.
        assertEquals(View.VISIBLE, viewer.findViewById(R.id.toolbarLayout).getVisibility());
    }

    /**
     * The info item's icon is identified by the drawable resource it was created from, which tells
     * the pressed icon from the plain one.
     */
    private int infoIcon() {
        return shadowOf(session.toolbar().getMenu().findItem(R.id.item_info).getIcon()).getCreatedFromResId();
    }

    @Test
    public void infoItemShowsAndHidesThePanelWhichKeepsItsInfoAcrossPause() {
        watch(0);
        // Waits for the first frame so that the panel has the video size before it is shown.
        AppRun.idleUntil(() -> session.panelText(R.id.resolutionText).equals("Video: 32x24"), 5000);
        // Joining a room leaves the panel hidden until the info item is used.
        assertTrue(session.panel().isHidden());
        session.toolbar().getMenu().performIdentifierAction(R.id.item_info, 0);
        AppRun.idle();
        assertFalse(session.panel().isHidden());
        // The pressed icon marks the panel as shown.
        assertEquals(R.drawable.ic_help_depress, infoIcon());
        // 4.5 is the temperature on the Harbour room's config line.
        assertTrue(AppRun.texts(session.panel().requireView()).contains("Temperature: 4.5"));
        assertEquals(View.VISIBLE, session.panel().requireView().findViewById(R.id.mapHolder).getVisibility());
        // The room has a location, so the map is shown and the no-location text is not.
        assertEquals(View.GONE, session.panel().requireView().findViewById(R.id.noLocationInfoText).getVisibility());

        // A pause and a resume must keep the room, size and weather texts that the panel already
        // shows.
        session.viewer.pause();
        session.viewer.resume();
        assertEquals("Room: Harbour", session.panelText(R.id.roomTitleText));
        assertEquals("Video: 32x24", session.panelText(R.id.resolutionText));
        assertEquals("Air Pressure: 1002.5", session.panelText(R.id.otherPressureText));

        // The same item hides the panel again and restores the plain icon.
        session.toolbar().getMenu().performIdentifierAction(R.id.item_info, 0);
        AppRun.idle();
        assertTrue(session.panel().isHidden());
        assertEquals(R.drawable.ic_help, infoIcon());
    }

    @Test
    public void aRoomAtZeroZeroWithoutMeteoShowsNoLocationAndNoMeteo() {
        // The Empty room's config line has no frames, location or weather, so the panel hides the
        // map and the weather block and shows "-" for the video size.
        watch(1);
        View panel = session.panel().requireView();
        assertEquals(View.GONE, panel.findViewById(R.id.mapHolder).getVisibility());
        assertEquals(View.VISIBLE, panel.findViewById(R.id.noLocationInfoText).getVisibility());
        assertEquals(View.GONE, panel.findViewById(R.id.otherInfoLayout).getVisibility());
        assertEquals("Video: -", session.panelText(R.id.resolutionText));
    }

    @Test
    public void tappingThePanelsMapOpensThePopupWithAMarkerAtTheLocation() {
        watch(0);
        session.toolbar().getMenu().performIdentifierAction(R.id.item_info, 0);
        AppRun.idle();
        // The panel's map is a child fragment found by its container id, and a click on its view
        // opens the popup.
        SupportMapFragment panelMap = (SupportMapFragment) session.panel().getChildFragmentManager().findFragmentById(R.id.mapFragment);
        panelMap.requireView().performClick();
        AppRun.idle();

        // The popup is a dialog fragment added under the tag "MapPopup".
        DialogFragment popup = (DialogFragment) session.fragment("MapPopup");
        assertTrue(popup.requireDialog().isShowing());
        // The array receives the map handed to the callback. It is read straight after
        // getMapAsync, so the callback must have run within that call.
        GoogleMap[] map = new GoogleMap[1];
        ((SupportMapFragment) popup.getChildFragmentManager().findFragmentByTag("mapFragment")).getMapAsync(m -> map[0] = m);
        assertEquals(1, map[0].getMarkers().size());
        // The marker sits at the Harbour room's latitude 59.91 and longitude 10.75, within 0.001.
        assertEquals(59.91, map[0].getMarkers().get(0).getPosition().latitude, 0.001);
        assertEquals(10.75, map[0].getMarkers().get(0).getPosition().longitude, 0.001);
        // The popup's camera zoom is expected to be exactly 6.
        assertEquals(6, map[0].getCameraZoom(), 0);
    }

    /** Lets the time pass frame by frame, so the fades run. */
    private static void frames(long millis) {
        // Calls AppRun.idle once per 17 ms of the span, rounded up; frames(2900) makes 171 calls,
        // for t = 0, 17, …, 2890.
        for (long t = 0; t < millis; t += 17) AppRun.idle();
    }

    /**
     * Matches whole texts only, and the tests count an action button's label as a shown text too.
     */
    private boolean showing(String text) {
        return session.messages().contains(text);
    }

    @Test
    public void messagesLastShortLongOrUntilOk() {
        GLViewerActivity viewer = session.open("secret");
        session.awaitRooms();
        // The assertions below pair the durations -1, 0 and -2 with 3 s, 6 s and no end at all.
        SnackbarFragment.make("short", -1, 0xff00ff00).show(R.id.snackbarFragFrame, viewer.getSupportFragmentManager());
        SnackbarFragment.make("long", 0).show(R.id.snackbarFragFrame, viewer.getSupportFragmentManager());
        SnackbarFragment forever = SnackbarFragment.make("forever", -2);
        // The OK action dismisses this message itself, which is the only way the test ends it.
        forever.setActionButton("OK", 0xffeeeeee, forever::dismiss);
        forever.show(R.id.snackbarFragFrame, viewer.getSupportFragmentManager());
        AppRun.idle();
        // All three messages and the OK label are up at once, so the messages stack in the one
        // frame.
        assertTrue(showing("short") && showing("long") && showing("forever") && showing("OK"));

        // The checks fall at 2900, 3400, 6000 and 6500 ms in total, bracketing the 3 s and 6 s
        // ends with slack for the fade.
        frames(2900);
        assertTrue(showing("short"));
        frames(500);
        assertFalse("short lasts 3 s", showing("short"));
        assertTrue(showing("long"));
        frames(2600);
        assertTrue(showing("long"));
        frames(500);
        assertFalse("long lasts 6 s", showing("long"));
        // Ten minutes of looper time, far past either fixed length, still leave the indefinite
        // message up.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(10));
        assertTrue(showing("forever"));
        // Only its view remains in the frame, so the ended messages were removed rather than just
        // hidden.
        assertEquals(1, ((ViewGroup) viewer.findViewById(R.id.snackbarFragFrame)).getChildCount());

        // The only message left owns the one action button, so this click hits its OK.
        viewer.findViewById(R.id.button).performClick();
        // 400 ms lets the fade-out finish.
        frames(400);
        assertFalse(showing("forever"));
        assertEquals("removed after fading out", 0, ((ViewGroup) viewer.findViewById(R.id.snackbarFragFrame)).getChildCount());
    }

    @Test
    public void aMessageStillEndsAfterTheViewerIsRecreatedAndComesBackAfterARestart() {
        // A bare intent with no shortcut, so the viewer starts without connecting and only the
        // message handling is exercised.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GLViewerActivity.class);
        // Stored in the rule so that after() closes this viewer.
        session.viewer = AppRun.start(intent);
        SnackbarFragment.make("short", -1).show(R.id.snackbarFragFrame, session.viewer.get().getSupportFragmentManager());
        frames(1000);
        // The recreation comes 1000 ms after the message appeared.
        AppRun.recreate(session.viewer);
        assertTrue(showing("short"));
        // At 1000 + 3400 ms after it appeared, the message is gone, so the recreation does not
        // keep it up.
        frames(3400);
        assertFalse("short lasts 3 s after the recreation too", showing("short"));

        SnackbarFragment.make("long", 0).show(R.id.snackbarFragFrame, session.viewer.get().getSupportFragmentManager());
        AppRun.idle();
        Bundle state = new Bundle();
        // The old activity is taken down with its state saved into the bundle, and a new one is
        // built from that state.
        session.viewer.pause().stop().saveInstanceState(state).destroy();
        session.viewer = Robolectric.buildActivity(GLViewerActivity.class, intent).setup(state);
        AppRun.idle();
        // The message fragment is found again by its tag in the new activity's fragment manager.
        assertNotNull("restored from the saved state", session.fragment(SnackbarFragment.kCustomSnackbarFragmentTag));
    }
}
