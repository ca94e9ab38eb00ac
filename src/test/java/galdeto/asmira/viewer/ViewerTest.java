/*
 * Robolectric tests of how the viewer connects, lists rooms and reacts to connection and room
 * events, against the local server that the ViewerSession rule starts. Each test reaches the
 * viewer either through the connect dialog with session.open or by starting it from an intent. It
 * then waits on the room list, the panel texts, the message frame or the server's client count.
 * The status item's icon, read back by its drawable resource, stands for the visible connection
 * state. Reflection reaches the viewer's timer thread to check that a recreated viewer ends it.
 */
package galdeto.asmira.viewer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import galdeto.asmira.viewer.database.ServerShortcut;
import galdeto.asmira.viewer.dialog.PasswordEntryDialogFragment;
import galdeto.asmira.viewer.dialog.RoomListSelectionDialogFragment;
import galdeto.asmira.viewer.jni.AsmiraData;
import galdeto.asmira.viewer.tasks.TaskTimerThread;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.lang.reflect.Field;
import java.net.ServerSocket;

@RunWith(RobolectricTestRunner.class)
public class ViewerTest {
    @Rule
    public final ViewerSession session = new ViewerSession();

    /**
     * The resource the status icon was created from: icon_connecting, icon_connected or
     * icon_disconnected in these tests.
     */
    private int statusIcon() {
        MenuItem status = session.toolbar().getMenu().findItem(R.id.item_connection_status);
        return shadowOf(status.getIcon()).getCreatedFromResId();
    }

    @Test
    public void rightPasswordListsRoomsAndAJoinedRoomStreamsIntoThePanel() {
        GLViewerActivity viewer = session.open("secret");
        RoomListSelectionDialogFragment rooms = session.awaitRooms();
        // Once the rooms are listed, the status shows as connected.
        assertEquals(R.drawable.icon_connected, statusIcon());
        RecyclerView list = rooms.requireView().findViewById(R.id.recyclerView);
        assertEquals("Harbour", AppRun.text(list.getChildAt(0), R.id.room_name));
        // Harbour has a frames file, so its row shows the filled video icon; Empty has none and
        // shows the slashed one.
        assertEquals(R.drawable.ic_video_fill, shadowOf(((ImageView) list.getChildAt(0).findViewById(R.id.streaming_icon)).getDrawable()).getCreatedFromResId());
        assertEquals("Empty", AppRun.text(list.getChildAt(1), R.id.room_name));
        assertEquals(R.drawable.ic_video_slash, shadowOf(((ImageView) list.getChildAt(1).findViewById(R.id.streaming_icon)).getDrawable()).getCreatedFromResId());

        session.pick(rooms, 0);
        // The connected message names the host and the port the server chose.
        session.awaitMessage("Connected to 127.0.0.1:" + session.server.getPort(), 5000);
        // Waits until a frame has given the size and the frame rate has moved off zero.
        AppRun.idleUntil(() -> session.panelText(R.id.resolutionText).equals("Video: 32x24")
                && !session.panelText(R.id.fpsText).equals("Streaming FPS: 0.00"), 5000);
        assertTrue(session.panelText(R.id.fpsText).startsWith("Streaming FPS: "));
        assertEquals("Room: Harbour", session.panelText(R.id.roomTitleText));
        assertEquals(View.GONE, viewer.findViewById(R.id.progressBar).getVisibility());
        // 32 / 24 = 1.333, within 0.001.
        assertEquals(ViewerSession.WIDTH / (float) ViewerSession.HEIGHT,
                ((GLViewerActivity.GLES20SurfaceView) ((android.view.ViewGroup) viewer.findViewById(R.id.glFrame)).getChildAt(0)).renderer.getAspectRatio(), 0.001f);

        assertEquals("Temperature: 4.5", session.panelText(R.id.otherTemperatureText));
        // The humidity 81 from the config is shown with one decimal place and a percent sign.
        assertEquals("Humidity: 81.0%", session.panelText(R.id.otherHumidityText));
        assertEquals("Air Pressure: 1002.5", session.panelText(R.id.otherPressureText));
        assertEquals(View.VISIBLE, session.panel().requireView().findViewById(R.id.mapHolder).getVisibility());
        // As in the popup test, the map is read right after getMapAsync, so the callback must have
        // run within that call.
        GoogleMap[] map = new GoogleMap[1];
        ((SupportMapFragment) session.panel().getChildFragmentManager().findFragmentById(R.id.mapFragment)).getMapAsync(m -> map[0] = m);
        assertEquals(1, map[0].getMarkers().size());
        assertEquals(59.91, map[0].getMarkers().get(0).getPosition().latitude, 0.001);
        // The camera is centred on the room's longitude.
        assertEquals(10.75, map[0].getCameraTarget().longitude, 0.001);
    }

    @Test
    public void wrongPasswordGivesAMessageThatOkCloses() {
        // The config's password is "secret", so this login fails.
        GLViewerActivity viewer = session.open("wrong");
        String message = "Wrong user or password for 127.0.0.1:" + session.server.getPort();
        session.awaitMessage(message, 5000);
        // messages() also lists button labels, so the presence of OK shows the indefinite
        // message's action.
        assertTrue("an indefinite message has OK", session.messages().contains("OK"));
        // The failed login leaves the server with no client even before OK is pressed.
        AppRun.idleUntil(() -> session.server.clientCount() == 0, 5000);
        viewer.findViewById(R.id.button).performClick();
        // OK removes the message, and the wait allows for its fade.
        AppRun.idleUntil(() -> session.messages().isEmpty(), 5000);
    }

    @Test
    public void nothingListeningGivesTheTimeoutMessage() throws IOException {
        int port;
        // Binding port 0 and then closing the socket yields a port with nothing listening on it.
        try (ServerSocket unused = new ServerSocket(0)) {
            port = unused.getLocalPort();
        }
        session.open(port, "demo", "secret");
        // The 12 s wait leaves room for the viewer to give up on the connection.
        session.awaitMessage("No answer from 127.0.0.1:" + port, 12000);
        assertEquals(R.drawable.icon_disconnected, statusIcon());
    }

    @Test
    public void statusIconTellsTheStateAndALostConnectionIsSaid() throws IOException {
        session.open("secret");
        session.awaitRooms();
        // Tapping the status item while connected shows the connected message.
        session.toolbar().getMenu().performIdentifierAction(R.id.item_connection_status, 0);
        session.awaitMessage("Connected to 127.0.0.1:" + session.server.getPort(), 5000);
        // Closing the server drops the connection; after() closes it again inside its try.
        session.server.close();
        session.awaitMessage("Lost the connection to the server", 5000);
        assertEquals(R.drawable.icon_disconnected, statusIcon());
    }

    @Test
    public void withNoStoredPasswordTheDialogAsksAndItsBackClosesTheViewer() {
        // An empty database, so the new shortcut is row 0 in the launcher's list.
        AppRun.freshDatabase();
        // A null password, so starting the viewer asks for one instead of connecting.
        ServerShortcut shortcut = AppRun.saveShortcut("Harbour", session.server.getPort(), null);
        AppCompatActivity launcher = AppRun.launch();
        AppRun.tapRow(launcher.findViewById(R.id.shortcutsRecyclerView), 0);
        // The intent the launcher started for the tapped shortcut, reused for both viewers below.
        Intent open = shadowOf(launcher).getNextStartedActivity();

        session.viewer = AppRun.start(open);
        DialogFragment ask = (DialogFragment) session.fragment("kPasswordDialogFragmentTag");
        assertEquals("Connect to Harbour", AppRun.text(ask.requireView(), R.id.title));
        // The subtitle joins the user, the host and the server's port.
        assertEquals("demo@127.0.0.1:" + shortcut.port, AppRun.text(ask.requireView(), R.id.subtitle));
        // Back on the password dialog leaves the viewer without it ever connecting.
        ask.requireDialog().onBackPressed();
        assertTrue(session.viewer.get().isFinishing());
        assertEquals(0, session.server.clientCount());
        // Destroyed here because session.viewer is replaced next, after which after() would never
        // close this one.
        session.viewer.pause().stop().destroy();

        session.viewer = AppRun.start(open);
        // The dialog must survive a recreation with its title intact.
        AppRun.recreate(session.viewer);
        // Every PasswordEntryDialogFragment present is checked, so a second one left by the
        // recreation is covered too.
        for (Fragment shown : session.viewer.get().getSupportFragmentManager().getFragments())
            if (shown instanceof PasswordEntryDialogFragment)
                assertEquals("after a turn too", "Connect to Harbour", AppRun.text(shown.requireView(), R.id.title));
        ask = (DialogFragment) session.fragment("kPasswordDialogFragmentTag");
        // Connect stays disabled while the password field is empty.
        assertFalse(ask.requireView().findViewById(R.id.connectButton).isEnabled());
        AppRun.type(ask.requireView(), R.id.passwordEditText, "secret");
        assertTrue(ask.requireView().findViewById(R.id.connectButton).isEnabled());
        ask.requireView().findViewById(R.id.connectButton).performClick();
        // With the typed password the viewer authenticates and lists the rooms.
        session.awaitRooms();
    }

    @Test
    public void backDisconnectsAndLeaves() {
        GLViewerActivity viewer = session.open("secret");
        session.pick(session.awaitRooms(), 0);
        AppRun.idleUntil(() -> session.panelText(R.id.resolutionText).equals("Video: 32x24"), 5000);
        // One client is connected while a room is being watched.
        assertEquals(1, session.server.clientCount());
        viewer.onBackPressed();
        assertTrue(viewer.isFinishing());
        // Leaving removes all fragments, the panel and any dialogs included.
        assertTrue(viewer.getSupportFragmentManager().getFragments().isEmpty());
        // The server sees the connection end after the viewer leaves.
        AppRun.idleUntil(() -> session.server.clientCount() == 0, 5000);
        // Destroyed here, so after() finds it destroyed and skips it.
        session.viewer.pause().stop().destroy();
    }

    /**
     * Reads the viewer's private delayedTaskThread field, then the private thread field of that
     * TaskTimerThread, giving the Java thread behind the timer.
     */
    private static Thread timerThread(GLViewerActivity viewer) throws ReflectiveOperationException {
        Field timer = GLViewerActivity.class.getDeclaredField("delayedTaskThread");
        timer.setAccessible(true);
        Field thread = TaskTimerThread.class.getDeclaredField("thread");
        thread.setAccessible(true);
        return (Thread) thread.get(timer.get(viewer));
    }

    @Test
    public void turningThePhoneWhileTheRoomsAreListedEndsTheOldViewersTimerAndConnectsAgain() throws Exception {
        GLViewerActivity first = session.open("secret");
        session.awaitRooms();
        // The first viewer's timer thread is taken before the recreation replaces the activity.
        Thread timer = timerThread(first);
        AppRun.recreate(session.viewer);
        // The old timer thread must stop within 5 s.
        AppRun.idleUntil(() -> !timer.isAlive(), 5000);
        assertFalse(session.viewer.get().isFinishing());
        // The new viewer connects again, with one client on the server and a last state of
        // Authenticated.
        AppRun.idleUntil(() -> session.server.clientCount() == 1 && ((GLViewerActivity) session.viewer.get()).lastServerState == AsmiraData.VideoServerState.Authenticated, 5000);
    }

    @Test
    public void closingTheRoomListWithoutAPickLeavesTheViewer() {
        GLViewerActivity viewer = session.open("secret");
        // Pressing back on the room list without a pick closes the viewer.
        session.awaitRooms().requireDialog().onBackPressed();
        AppRun.idle();
        assertTrue(viewer.isFinishing());
    }

    @Test
    public void aRoomWithoutASenderWarnsAndOtherRoomEventsListTheRoomsAgain() {
        GLViewerActivity viewer = session.open("secret");
        RoomListSelectionDialogFragment first = session.awaitRooms();
        session.pick(first, 1);
        // Picking the Empty room, which has no frames, must bring up the waiting-for-frame text,
        // and 12 s are allowed for that.
        AppRun.idleUntil(() -> viewer.findViewById(R.id.waitingForFrameText).getVisibility() == View.VISIBLE, 12000);
        assertEquals("Room: Empty", session.panelText(R.id.roomTitleText));

        // A Leave event for the joined room is fed straight to the viewer.
        viewer.onRoomEvent(new AsmiraData.VideoClientRoomEvent(AsmiraData.RoomEventType.Leave, "Empty", true, (short) 0));
        // awaitRooms runs inside each poll, and the wait ends once a new room-list dialog instance
        // has replaced the first.
        AppRun.idleUntil(() -> session.awaitRooms() != first, 5000);
    }

    @Test
    public void withoutAShortcutNothingConnects() {
        // A bare intent with no shortcut.
        session.viewer = AppRun.start(new Intent(RuntimeEnvironment.getApplication(), GLViewerActivity.class));
        // The viewer shows no progress bar, the server gets no client, and the status icon stays
        // at connecting.
        assertEquals(View.GONE, session.viewer.get().findViewById(R.id.progressBar).getVisibility());
        assertEquals(0, session.server.clientCount());
        assertEquals(R.drawable.icon_connecting, statusIcon());
    }
}
