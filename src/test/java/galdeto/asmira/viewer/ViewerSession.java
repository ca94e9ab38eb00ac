/*
 * JUnit rule shared by the viewer tests. before() writes a temporary directory holding three raw
 * frames and a server.conf, then starts a VideoServer from it on a port the system chooses.
 * after() closes any viewer still alive, then the server. In between, tests call open() to go from
 * the launcher to the viewer, then awaitRooms(), pick() and the lookup helpers. All of these reach
 * the viewer through the viewer field, which tests may also set or replace themselves.
 */
package galdeto.asmira.viewer;

import static org.robolectric.Shadows.shadowOf;

import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import galdeto.asmira.viewer.dialog.RoomListSelectionDialogFragment;
import galdeto.asmira.viewer.fragment.InfoPanelFragment;

import org.junit.rules.ExternalResource;
import org.robolectric.android.controller.ActivityController;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import stubserver.VideoServer;

/**
 * The stand-in video server on this machine with two rooms, and a viewer opened from the app's
 * start through the connect dialog; the viewer is closed when the test ends.
 */
final class ViewerSession extends ExternalResource {
    /**
     * The frame size written to both the frames file and the server config; the tests expect
     * "Video: 32x24" and an aspect ratio of 32/24.
     */
    static final int WIDTH = 32, HEIGHT = 24;
    VideoServer server;
    ActivityController<? extends AppCompatActivity> viewer;

    @Override
    protected void before() throws IOException {
        Path dir = Files.createTempDirectory("asmira-server");
        // Three frames at 1.5 bytes per pixel, the YUV 4:2:0 size: 3 * 32 * 24 * 3 / 2 = 3456
        // bytes. The multiplications come before the division, so nothing is rounded away.
        byte[] frames = new byte[3 * WIDTH * HEIGHT * 3 / 2];
        // The cast wraps i modulo 256, so the bytes cycle through all 256 values and the frames
        // are not uniform.
        for (int i = 0; i < frames.length; i++) frames[i] = (byte) i;
        Files.write(dir.resolve("harbour.yuv"), frames);
        // One user with the password "secret", a Harbour room with frames, rate, location and
        // weather, and an Empty room with no settings; the tests assert these values back.
        Files.write(dir.resolve("server.conf"), List.of(
                "user demo secret",
                "room Harbour frames=harbour.yuv width=" + WIDTH + " height=" + HEIGHT
                        + " fps=25 lat=59.91 lon=10.75 temperature=4.5 humidity=81 pressure=1002.5",
                "room Empty"));
        // Port 0 lets the system pick a free port; the tests read the chosen one with getPort().
        server = new VideoServer(0, dir.resolve("server.conf"));
    }

    @Override
    protected void after() {
        // Closing the viewer frees the native side, which ends the connection. A room list still
        // up is closed first, the user's way, which leaves the viewer.
        if (viewer != null && !viewer.get().isDestroyed()) {
            DialogFragment rooms = (DialogFragment) fragment("kRoomInfoDialogFragmentTag");
            // The back press is sent only while the dialog exists and the viewer is not already
            // finishing.
            if (rooms != null && rooms.getDialog() != null && !viewer.get().isFinishing())
                rooms.getDialog().onBackPressed();
            // Lets the back press take effect before the lifecycle is driven to destroy.
            AppRun.idle();
            viewer.pause().stop().destroy();
        }
        try {
            server.close();
        } catch (IOException ignored) {
            // closed already
        }
    }

    /** From the launcher screen: the add button, the dialog's fields, Connect; then the viewer. */
    GLViewerActivity open(int port, String user, String password) {
        AppCompatActivity launcher = AppRun.launch();
        View dialog = AppRun.openConnectDialog(launcher);
        // The server listens on this machine.
        AppRun.type(dialog, R.id.hostEditText, "127.0.0.1");
        AppRun.type(dialog, R.id.portEditText, String.valueOf(port));
        AppRun.type(dialog, R.id.usernameEditText, user);
        AppRun.type(dialog, R.id.passwordEditText, password);
        dialog.findViewById(R.id.connectButton).performClick();
        AppRun.idle();
        // The Connect click starts the viewer through an intent that Robolectric records. The
        // viewer is built from that intent and kept in the field that after() closes.
        viewer = AppRun.start(shadowOf(launcher).getNextStartedActivity());
        return (GLViewerActivity) viewer.get();
    }

    GLViewerActivity open(String password) {
        // Uses the user "demo" and the port the server chose, so only the password varies between
        // tests.
        return open(server.getPort(), "demo", password);
    }

    RoomListSelectionDialogFragment awaitRooms() {
        // Polls for up to 5 s until the room-list fragment is added, has a view and its list shows
        // at least one row. The fragment is looked up anew on each poll because it appears later.
        AppRun.idleUntil(() -> fragment("kRoomInfoDialogFragmentTag") != null
                && fragment("kRoomInfoDialogFragmentTag").getView() != null
                && ((RecyclerView) fragment("kRoomInfoDialogFragmentTag").getView().findViewById(R.id.recyclerView)).getChildCount() > 0, 5000);
        return (RoomListSelectionDialogFragment) fragment("kRoomInfoDialogFragmentTag");
    }

    /** Taps the room's row in the room list. */
    void pick(RoomListSelectionDialogFragment rooms, int row) {
        // Row indexes follow the config order: 0 is Harbour and 1 is Empty.
        AppRun.tapRow(rooms.requireView().findViewById(R.id.recyclerView), row);
        AppRun.idle();
    }

    Fragment fragment(String tag) {
        // Returns null when no fragment has the tag.
        return viewer.get().getSupportFragmentManager().findFragmentByTag(tag);
    }

    InfoPanelFragment panel() {
        // Callers need the panel to be present, because panelText goes straight to requireView().
        return (InfoPanelFragment) fragment("kInfoPanelFragmentTag");
    }

    String panelText(int id) {
        return AppRun.text(panel().requireView(), id);
    }

    List<String> messages() {
        // Every text shown in the message frame, action labels included, since the tests look for
        // "OK" in this list.
        return AppRun.texts(viewer.get().findViewById(R.id.snackbarFragFrame));
    }

    void awaitMessage(String message, long timeoutMillis) {
        // Polls for up to timeoutMillis until the text is among the shown messages.
        AppRun.idleUntil(() -> messages().contains(message), timeoutMillis);
    }

    Toolbar toolbar() {
        return viewer.get().findViewById(R.id.asmira_toolbar);
    }
}
