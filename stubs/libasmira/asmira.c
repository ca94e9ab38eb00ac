/*
 * Stand-in for libasmira, the native ASMIRA video client that AsmiraJNInterface loads. The real
 * library can't be had here. This one speaks a plain protocol with the stand-in video server in
 * stubs/server over TCP: lines of tab-separated fields, each frame's YUV420P planes as raw bytes.
 *
 *   client -> server   HELLO user password | LIST | JOIN room | LEAVE room | BYE
 *   server -> client   AUTH OK|FAIL | ROOMS n, then n lines ROOM receivers viewers sender(0/1) name
 *                      | JOINED success(0/1) clientId room | LEFT room | PING
 *                      | FRAME width height, then width*height*3/2 bytes Y, U, V
 *                      | LOCATION lat lon alt groundSpeed direction accuracy
 *                      | METEO humidity pressure temperature
 *
 * It connects on its own reader thread and calls AsmiraJNInterface back from there, with the
 * VideoServerState codes: 1 Disconnected, 2 Connected, 3 Authenticated, 4 AuthenticateError.
 * One connection at a time, owned by the interface object that called initJNI last.
 */
#include <jni.h>
#include <netdb.h>
#include <pthread.h>
#include <stdarg.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <sys/socket.h>
#include <unistd.h>

static JavaVM *jvm;
static jobject iface;              /* global ref to the current AsmiraJNInterface */
static jclass roomInfoClass;       /* global ref: FindClass on the reader thread can't see it */
static jmethodID midState, midPing, midFrame, midLocation, midMeteo, midRooms, midJoin, midLeave,
        midRoomInfo;

static pthread_mutex_t sockLock = PTHREAD_MUTEX_INITIALIZER;
static int sock = -1;
static volatile int closing;
static pthread_t reader;
static int readerStarted;
static char host[256], user[256], password[256];
static unsigned short port;

static unsigned char *planes;      /* one frame: Y, then U, then V, reused between frames */
static int planesWidth, planesHeight;
static jobject yBuffer, uBuffer, vBuffer;

static int sendLine(const char *fmt, ...) {
    char line[1024];
    va_list ap;
    va_start(ap, fmt);
    int n = vsnprintf(line, sizeof line - 1, fmt, ap);
    va_end(ap);
    if (n < 0 || n > (int) sizeof line - 2) return 0;
    line[n++] = '\n';
    pthread_mutex_lock(&sockLock);
    int ok = sock >= 0 && send(sock, line, n, MSG_NOSIGNAL) == n;
    pthread_mutex_unlock(&sockLock);
    return ok;
}

static void check(JNIEnv *env) {
    if ((*env)->ExceptionCheck(env)) {
        (*env)->ExceptionDescribe(env);
        (*env)->ExceptionClear(env);
    }
}

static void setState(JNIEnv *env, jbyte code) {
    (*env)->CallVoidMethod(env, iface, midState, code);
    check(env);
}

static void callWithString(JNIEnv *env, jmethodID method, const char *s, jboolean flag, jshort id, int withFlag) {
    jstring js = (*env)->NewStringUTF(env, s);
    if (withFlag) (*env)->CallVoidMethod(env, iface, method, flag, js, id);
    else (*env)->CallVoidMethod(env, iface, method, js);
    check(env);
    (*env)->DeleteLocalRef(env, js);
}

/* Splits a line on tabs in place; returns the number of fields. */
static int split(char *line, char **fields, int max) {
    int n = 0;
    line[strcspn(line, "\r\n")] = 0;
    while (n < max) {
        fields[n++] = line;
        char *tab = strchr(line, '\t');
        if (!tab) break;
        *tab = 0;
        line = tab + 1;
    }
    return n;
}

static void freePlanes(JNIEnv *env) {
    if (yBuffer) {
        (*env)->DeleteGlobalRef(env, yBuffer);
        (*env)->DeleteGlobalRef(env, uBuffer);
        (*env)->DeleteGlobalRef(env, vBuffer);
        yBuffer = uBuffer = vBuffer = NULL;
    }
    free(planes);
    planes = NULL;
}

static int ensurePlanes(JNIEnv *env, int width, int height) {
    if (planes && width == planesWidth && height == planesHeight) return 1;
    freePlanes(env);
    long ySize = (long) width * height;
    planes = malloc(ySize * 3 / 2);
    if (!planes) return 0;
    planesWidth = width;
    planesHeight = height;
    jobject y = (*env)->NewDirectByteBuffer(env, planes, ySize);
    jobject u = (*env)->NewDirectByteBuffer(env, planes + ySize, ySize / 4);
    jobject v = (*env)->NewDirectByteBuffer(env, planes + ySize + ySize / 4, ySize / 4);
    yBuffer = (*env)->NewGlobalRef(env, y);
    uBuffer = (*env)->NewGlobalRef(env, u);
    vBuffer = (*env)->NewGlobalRef(env, v);
    (*env)->DeleteLocalRef(env, y);
    (*env)->DeleteLocalRef(env, u);
    (*env)->DeleteLocalRef(env, v);
    return 1;
}

static void readRooms(JNIEnv *env, FILE *in, int count) {
    jobjectArray rooms = (*env)->NewObjectArray(env, count, roomInfoClass, NULL);
    char line[1024], *f[5];
    for (int i = 0; i < count && fgets(line, sizeof line, in); i++) {
        if (split(line, f, 5) < 5 || strcmp(f[0], "ROOM") != 0) continue;
        jstring name = (*env)->NewStringUTF(env, f[4]);
        jobject room = (*env)->NewObject(env, roomInfoClass, midRoomInfo, atoi(f[1]), atoi(f[2]),
                                         (jboolean) (atoi(f[3]) != 0), name);
        (*env)->SetObjectArrayElement(env, rooms, i, room);
        (*env)->DeleteLocalRef(env, room);
        (*env)->DeleteLocalRef(env, name);
    }
    (*env)->CallVoidMethod(env, iface, midRooms, rooms);
    check(env);
    (*env)->DeleteLocalRef(env, rooms);
}

static void *readLoop(void *unused) {
    (void) unused;
    JNIEnv *env;
    (*jvm)->AttachCurrentThread(jvm, (void **) &env, NULL);

    char portText[8];
    snprintf(portText, sizeof portText, "%u", port);
    struct addrinfo hints = {0}, *found = NULL;
    hints.ai_socktype = SOCK_STREAM;
    int fd = -1;
    if (getaddrinfo(host, portText, &hints, &found) == 0) {
        for (struct addrinfo *a = found; a && fd < 0; a = a->ai_next) {
            fd = socket(a->ai_family, a->ai_socktype, a->ai_protocol);
            if (fd >= 0 && connect(fd, a->ai_addr, a->ai_addrlen) != 0) {
                close(fd);
                fd = -1;
            }
        }
        freeaddrinfo(found);
    }
    if (fd < 0) {
        if (!closing) setState(env, 1);
        (*jvm)->DetachCurrentThread(jvm);
        return NULL;
    }
    pthread_mutex_lock(&sockLock);
    sock = fd;
    pthread_mutex_unlock(&sockLock);
    if (closing) shutdown(fd, SHUT_RDWR);

    setState(env, 2);
    sendLine("HELLO\t%s\t%s", user, password);

    FILE *in = fdopen(dup(fd), "rb");
    char line[1024], *f[7];
    while (in && fgets(line, sizeof line, in)) {
        int n = split(line, f, 7);
        if (!strcmp(f[0], "AUTH") && n >= 2) {
            setState(env, strcmp(f[1], "OK") == 0 ? 3 : 4);
        } else if (!strcmp(f[0], "ROOMS") && n >= 2) {
            readRooms(env, in, atoi(f[1]));
        } else if (!strcmp(f[0], "JOINED") && n >= 4) {
            callWithString(env, midJoin, f[3], (jboolean) (atoi(f[1]) != 0), (jshort) atoi(f[2]), 1);
        } else if (!strcmp(f[0], "LEFT") && n >= 2) {
            callWithString(env, midLeave, f[1], 0, 0, 0);
        } else if (!strcmp(f[0], "PING")) {
            (*env)->CallVoidMethod(env, iface, midPing);
            check(env);
        } else if (!strcmp(f[0], "FRAME") && n >= 3) {
            int width = atoi(f[1]), height = atoi(f[2]);
            if (width <= 0 || height <= 0 || !ensurePlanes(env, width, height)) break;
            if (fread(planes, 1, (size_t) width * height * 3 / 2, in) != (size_t) width * height * 3 / 2) break;
            (*env)->CallVoidMethod(env, iface, midFrame, width, height, yBuffer, uBuffer, vBuffer);
            check(env);
        } else if (!strcmp(f[0], "LOCATION") && n >= 7) {
            (*env)->CallVoidMethod(env, iface, midLocation, (jfloat) atof(f[1]), (jfloat) atof(f[2]),
                                   (jfloat) atof(f[3]), (jfloat) atof(f[4]), (jfloat) atof(f[5]),
                                   (jfloat) atof(f[6]));
            check(env);
        } else if (!strcmp(f[0], "METEO") && n >= 4) {
            (*env)->CallVoidMethod(env, iface, midMeteo, (jfloat) atof(f[1]), (jfloat) atof(f[2]),
                                   (jfloat) atof(f[3]));
            check(env);
        }
    }
    if (in) fclose(in);

    pthread_mutex_lock(&sockLock);
    close(sock);
    sock = -1;
    pthread_mutex_unlock(&sockLock);
    /* A connection that the app closed itself reports nothing more. */
    if (!closing) setState(env, 1);
    (*jvm)->DetachCurrentThread(jvm);
    return NULL;
}

/* Ends the connection, if any, and waits for the reader thread. */
static int stopConnection(void) {
    if (!readerStarted) return 0;
    closing = 1;
    sendLine("BYE");
    pthread_mutex_lock(&sockLock);
    if (sock >= 0) shutdown(sock, SHUT_RDWR);
    pthread_mutex_unlock(&sockLock);
    pthread_join(reader, NULL);
    readerStarted = 0;
    return 1;
}

static int isCurrent(JNIEnv *env, jobject thiz) {
    return iface && (*env)->IsSameObject(env, thiz, iface);
}

JNIEXPORT void JNICALL Java_galdeto_asmira_viewer_jni_AsmiraJNInterface_initJNI(JNIEnv *env, jobject thiz) {
    stopConnection();
    (*env)->GetJavaVM(env, &jvm);
    if (iface) (*env)->DeleteGlobalRef(env, iface);
    iface = (*env)->NewGlobalRef(env, thiz);
    jclass c = (*env)->GetObjectClass(env, thiz);
    midState = (*env)->GetMethodID(env, c, "onServerStateUpdate", "(B)V");
    midPing = (*env)->GetMethodID(env, c, "onPing", "()V");
    midFrame = (*env)->GetMethodID(env, c, "receiveFrameYUV420P",
                                   "(IILjava/nio/ByteBuffer;Ljava/nio/ByteBuffer;Ljava/nio/ByteBuffer;)V");
    midLocation = (*env)->GetMethodID(env, c, "onLocationUpdate", "(FFFFFF)V");
    midMeteo = (*env)->GetMethodID(env, c, "onMeteoUpdate", "(FFF)V");
    midRooms = (*env)->GetMethodID(env, c, "onRoomListing",
                                   "([Lgaldeto/asmira/viewer/jni/AsmiraData$VideoClientRoomInfo;)V");
    midJoin = (*env)->GetMethodID(env, c, "onRoomDidJoinEvent", "(ZLjava/lang/String;S)V");
    midLeave = (*env)->GetMethodID(env, c, "onRoomDidLeaveEvent", "(Ljava/lang/String;)V");
    jclass room = (*env)->FindClass(env, "galdeto/asmira/viewer/jni/AsmiraData$VideoClientRoomInfo");
    if (roomInfoClass) (*env)->DeleteGlobalRef(env, roomInfoClass);
    roomInfoClass = (*env)->NewGlobalRef(env, room);
    midRoomInfo = (*env)->GetMethodID(env, room, "<init>", "(IIZLjava/lang/String;)V");
}

static void copyString(JNIEnv *env, jstring from, char *to, size_t size) {
    const char *s = from ? (*env)->GetStringUTFChars(env, from, NULL) : NULL;
    snprintf(to, size, "%s", s ? s : "");
    if (s) (*env)->ReleaseStringUTFChars(env, from, s);
}

JNIEXPORT jboolean JNICALL Java_galdeto_asmira_viewer_jni_AsmiraJNInterface_connectVideoClient(
        JNIEnv *env, jobject thiz, jstring jHost, jshort jPort, jstring jUser, jstring jPassword) {
    if (!isCurrent(env, thiz)) return JNI_FALSE;
    stopConnection();
    copyString(env, jHost, host, sizeof host);
    copyString(env, jUser, user, sizeof user);
    copyString(env, jPassword, password, sizeof password);
    port = (unsigned short) jPort;   /* a port above 32767 arrives as a negative short */
    closing = 0;
    readerStarted = pthread_create(&reader, NULL, readLoop, NULL) == 0;
    return readerStarted ? JNI_TRUE : JNI_FALSE;
}

JNIEXPORT jboolean JNICALL Java_galdeto_asmira_viewer_jni_AsmiraJNInterface_disconnect(JNIEnv *env, jobject thiz) {
    return isCurrent(env, thiz) && stopConnection() ? JNI_TRUE : JNI_FALSE;
}

JNIEXPORT jboolean JNICALL Java_galdeto_asmira_viewer_jni_AsmiraJNInterface_sendServerRoomListRequest(JNIEnv *env, jobject thiz) {
    return isCurrent(env, thiz) && sendLine("LIST") ? JNI_TRUE : JNI_FALSE;
}

static jboolean sendWithRoom(JNIEnv *env, jobject thiz, const char *command, jstring jRoom) {
    char room[256];
    if (!isCurrent(env, thiz)) return JNI_FALSE;
    copyString(env, jRoom, room, sizeof room);
    return sendLine("%s\t%s", command, room) ? JNI_TRUE : JNI_FALSE;
}

JNIEXPORT jboolean JNICALL Java_galdeto_asmira_viewer_jni_AsmiraJNInterface_sendRoomJoinRequest(JNIEnv *env, jobject thiz, jstring jRoom) {
    return sendWithRoom(env, thiz, "JOIN", jRoom);
}

JNIEXPORT jboolean JNICALL Java_galdeto_asmira_viewer_jni_AsmiraJNInterface_sendRoomLeaveRequest(JNIEnv *env, jobject thiz, jstring jRoom) {
    return sendWithRoom(env, thiz, "LEAVE", jRoom);
}

JNIEXPORT void JNICALL Java_galdeto_asmira_viewer_jni_AsmiraJNInterface_freeNativeMemory(JNIEnv *env, jobject thiz) {
    if (!isCurrent(env, thiz)) return;
    stopConnection();
    freePlanes(env);
    (*env)->DeleteGlobalRef(env, iface);
    iface = NULL;
}
