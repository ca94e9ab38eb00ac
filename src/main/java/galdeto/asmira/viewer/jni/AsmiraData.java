/*
 * Groups value types that describe video server connection state and rooms: two enums, and three
 * classes whose public final fields are set only in their constructors.
 */
package galdeto.asmira.viewer.jni;

public class AsmiraData {
    public enum VideoServerState {
        Undef(0), Disconnected(1), Connected(2), Authenticated(3), AuthenticateError(4);

        public final int code;

        VideoServerState(int code) {
            this.code = code;
        }

        /**
         * Maps codes 1 to 4 to the matching states, and 0 or any other byte, including negative
         * ones, to Undef; it repeats the code values by hand, so a new state needs a new case here
         * too.
         */
        static VideoServerState fromByteCode(byte code) {
            switch (code) {
                case 1: {
                    return Disconnected;
                }
                case 2: {
                    return Connected;
                }
                case 3: {
                    return Authenticated;
                }
                case 4: {
                    return AuthenticateError;
                }
                default: {
                    return Undef;
                }
            }
        }
    }

    /**
     * Summary of one room; its counts are ints here, while room state events carry shorts.
     */
    public static class VideoClientRoomInfo {
        public final String name;
        public final int receiverCount;
        public final int viewerCount;
        public final boolean isSenderPresent;

        public VideoClientRoomInfo(int receiverCount, int viewerCount, boolean isSenderPresent, String name) {
            this.receiverCount = receiverCount;
            this.viewerCount = viewerCount;
            this.isSenderPresent = isSenderPresent;
            this.name = name;
        }
    }

    public enum RoomEventType {
        Join,
        Leave
    }

    /**
     * Leave events are always built with success true and clientId 0, so only join events report
     * those fields.
     */
    public static class VideoClientRoomEvent {
        public final RoomEventType type;
        public final String name;
        public final boolean success;
        public final short clientId;

        public VideoClientRoomEvent(RoomEventType type, String name, boolean success, short clientId) {
            this.name = name;
            this.type = type;
            this.success = success;
            this.clientId = clientId;
        }
    }

    /**
     * Counts for the current room, held as 16-bit shorts.
     */
    public static class VideoClientRoomStateEvent {
        public final short senderCount;
        public final short receiverCount;
        public final short viewerCount;

        public VideoClientRoomStateEvent(short senderCount, short receiverCount, short viewerCount) {
            this.senderCount = senderCount;
            this.receiverCount = receiverCount;
            this.viewerCount = viewerCount;
        }
    }

}
