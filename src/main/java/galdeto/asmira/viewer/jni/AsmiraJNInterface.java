package galdeto.asmira.viewer.jni;

import java.nio.ByteBuffer;
import java.nio.IntBuffer;
import java.util.Arrays;
import java.util.List;

import timber.log.Timber;

public class AsmiraJNInterface {
    static {
        // Runs once when the class is first loaded; if libasmira is missing, an
        // UnsatisfiedLinkError is thrown and no native method here can be used.
        System.loadLibrary("asmira");
    }

    // Delegate
    private Delegate delegate;
    public interface Delegate {

        /**
         * Called when the JNI Interface receives a ping
         */
        void onPing();

        /**
         * Callback to receive video frames in YUV420P format.
         *
         * @param width   frame width
         * @param height  frame height
         * @param yBuffer Y luminance component
         * @param uBuffer U chrominance component
         * @param vBuffer V chrominance component
         */
        void onReceiveFrameYUV420P(int width, int height, ByteBuffer yBuffer, ByteBuffer uBuffer, ByteBuffer vBuffer);

        /**
         * Same as AsmiraJNInterface.Delegate.onReceiveFrameYUV420P(), with the frame in RGBA format.
         *
         * @param width   frame width
         * @param height  frame height
         * @param rgbaBuffer RGBA storage
         */
        default void onReceiveFrameRGBA(int width, int height, IntBuffer rgbaBuffer) {
            // The default only logs, so RGBA frames are dropped unless the delegate overrides
            // this.
            Timber.e("onReceiveFrameRGB not implemented!");
        }

        void onServerStateUpdate(AsmiraData.VideoServerState state);

        void onLocationUpdate(float lat, float lon, float alt, float groundSpeed, float direction, float accuracy);

        void onMeteoUpdate(float humidity, float pressure, float temperature);

        void onRoomListing(List<AsmiraData.VideoClientRoomInfo> rooms);

        void onRoomEvent(AsmiraData.VideoClientRoomEvent roomEvt);

        default void onRoomStateEvent(AsmiraData.VideoClientRoomStateEvent event) {
            // The default only logs the counts; override it to act on room state changes.
            Timber.v("Room state update. For your info, current room has " + event.senderCount + " senders, " + event.receiverCount + " receivers, " + event.viewerCount + " viewers");
        }
    }

    public AsmiraJNInterface(Delegate callbackDelegate) {
        // Native setup runs before the delegate is stored, so callbacks must not arrive until the
        // constructor returns.
        initJNI();
        delegate = callbackDelegate;
    }

    /* Calls from java to native */

    private native void initJNI();

    /**
     * Init connection to video server
     *
     * @param host       Video server hostname
     * @param port       Video server port
     * @param username   Video server username
     * @param password   Video server password
     * @return `true` on success
     */
    public native boolean connectVideoClient(String host, short port, String username, String password);

    /**
     * Disconnect from video server
     *
     * @return `true` on success
     */
    public native boolean disconnect();

    /**
     * Request a list of rooms on video server
     *
     * @return `true` on success
     */
    public native boolean sendServerRoomListRequest();

    /**
     * Request joining room
     *
     * @param roomName Room name
     * @return `true` on success
     */
    public native boolean sendRoomJoinRequest(String roomName);

    /**
     * Request leaving room
     *
     * @param roomName Room name
     * @return `true` on success
     */
    public native boolean sendRoomLeaveRequest(String roomName);

    /**
     * Free memory allocated by the native layer.
     */
    public native void freeNativeMemory();

    /* Calls from native to java */

    public void onPing() {
        delegate.onPing();
    }

    public void onReceiveFrameRGBA(int width, int height, IntBuffer rgbaBuffer) {
        delegate.onReceiveFrameRGBA(width, height, rgbaBuffer);
    }

    /**
     * Unlike its neighbours this callback has no on prefix; native code finds these methods by
     * exact name and signature, so keep both.
     */
    public void receiveFrameYUV420P(int width, int height, ByteBuffer yBuffer, ByteBuffer uBuffer, ByteBuffer vBuffer) {
        delegate.onReceiveFrameYUV420P(width, height, yBuffer, uBuffer, vBuffer);
    }

    public void onServerStateUpdate(byte code) {
        // Zero or unknown bytes reach the delegate as Undef.
        delegate.onServerStateUpdate(AsmiraData.VideoServerState.fromByteCode(code));
    }

    public void onLocationUpdate(float lat, float lon, float alt, float groundSpeed, float direction, float accuracy) {
        delegate.onLocationUpdate(lat, lon, alt, groundSpeed, direction, accuracy);
    }

    public void onMeteoUpdate(float humidity, float pressure, float temperature) {
        delegate.onMeteoUpdate(humidity, pressure, temperature);
    }

    public void onRoomListing(AsmiraData.VideoClientRoomInfo[] roomList) {
        // Arrays.asList wraps the native array as a fixed-size list; the delegate cannot add or
        // remove entries, and a null array throws.
        delegate.onRoomListing(Arrays.asList(roomList));
    }

    public void onRoomDidJoinEvent(boolean success, String roomName, short clientId) {
        delegate.onRoomEvent(new AsmiraData.VideoClientRoomEvent(AsmiraData.RoomEventType.Join, roomName, success, clientId));
    }

    public void onRoomDidLeaveEvent(String roomName) {
        // Native passes only the room name, so leave events always report success with clientId 0.
        delegate.onRoomEvent(new AsmiraData.VideoClientRoomEvent(AsmiraData.RoomEventType.Leave, roomName, true, (short) 0));
    }

    public void onRoomStateEvent(short senderCount, short receiverCount, short viewerCount) {
        delegate.onRoomStateEvent(new AsmiraData.VideoClientRoomStateEvent(senderCount, receiverCount, viewerCount));
    }

}
