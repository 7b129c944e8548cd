/*
 * Stand-in for the native player library FDLivePlayerLib (the device-side RTSP player, which is
 * not rebuilt here). It implements the natives of
 * com.dalvezo.sportmediapoc.module.FDLivePlayerLibJNI and com.ralnovia.a4dlivelibapp.a4DLiveLibJNI
 * as a table of sessions: an rtsp:// URL opens a session at once and gets an RTSP session id made
 * for it, which is handed back through onRtspSessionID; the play state is kept; stop and release
 * end the session. Like the player, it reports each FDLivePlayerLibJNI session's play position
 * through onCurruntPlayInfo from a thread of its own, five times a second while the session is
 * open. It opens no connection and decodes nothing.
 */
#include <jni.h>
#include <pthread.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <time.h>
#include <unistd.h>

#define MAX_SESSIONS 64
#define REPORT_INTERVAL_US 200000
#define FRAMES_PER_SECOND 30

typedef struct {
    int used;
    int open;
    int play_state;
    unsigned int serial;
    long long played_ms;  /* played before play_since_ms */
    long long play_since_ms;
} session_t;

static session_t sessions[MAX_SESSIONS];
static unsigned int opened_count;
static pthread_mutex_t lock = PTHREAD_MUTEX_INITIALIZER;
static JavaVM *java_vm;

JNIEXPORT jint JNICALL JNI_OnLoad(JavaVM *vm, void *reserved) {
    java_vm = vm;
    return JNI_VERSION_1_6;
}

static long long now_ms(void) {
    struct timespec ts;
    clock_gettime(CLOCK_MONOTONIC, &ts);
    return ts.tv_sec * 1000LL + ts.tv_nsec / 1000000;
}

/* Milliseconds the session has played: real time advances it while its play state is 1. */
static long long played(const session_t *s) {
    return s->played_ms + (s->play_state == 1 ? now_ms() - s->play_since_ms : 0);
}

static session_t *find(jint id) {
    return (id >= 0 && id < MAX_SESSIONS && sessions[id].used) ? &sessions[id] : NULL;
}

/* Opens a session for an rtsp:// URL and calls thiz.onRtspSessionID with its id; -1 otherwise. */
static jint open_session(JNIEnv *env, jobject thiz, jstring url, jint param, unsigned int *serial) {
    const char *chars = url ? (*env)->GetStringUTFChars(env, url, NULL) : NULL;
    int rtsp = chars && strncmp(chars, "rtsp://", 7) == 0;
    if (chars) (*env)->ReleaseStringUTFChars(env, url, chars);
    if (!rtsp) return -1;

    jint id = -1;
    char session_id[32];
    pthread_mutex_lock(&lock);
    for (int i = 0; i < MAX_SESSIONS && id < 0; i++) {
        if (!sessions[i].used) {
            sessions[i] = (session_t){1, 1, 1, ++opened_count, 0, now_ms()};
            id = i;
            if (serial) *serial = opened_count;
            snprintf(session_id, sizeof session_id, "%lX%04X", (unsigned long) time(NULL), opened_count);
        }
    }
    pthread_mutex_unlock(&lock);
    if (id < 0) return -1;

    jclass cls = (*env)->GetObjectClass(env, thiz);
    jmethodID cb = (*env)->GetMethodID(env, cls, "onRtspSessionID", "(IILjava/lang/String;)V");
    (*env)->CallVoidMethod(env, thiz, cb, id, param, (*env)->NewStringUTF(env, session_id));
    return id;
}

typedef struct {
    jint id;
    unsigned int serial;
    jobject bridge; /* global reference, released when the session ends */
} reporter_t;

/* Calls bridge.onCurruntPlayInfo(channel 0, frame, major 0, played ms) until the session ends. */
static void *report_play_info(void *arg) {
    reporter_t r = *(reporter_t *) arg;
    free(arg);
    JNIEnv *env;
    (*java_vm)->AttachCurrentThreadAsDaemon(java_vm, (void **) &env, NULL);
    jmethodID cb = (*env)->GetMethodID(env, (*env)->GetObjectClass(env, r.bridge), "onCurruntPlayInfo", "(IIII)V");
    for (;;) {
        usleep(REPORT_INTERVAL_US);
        pthread_mutex_lock(&lock);
        session_t *s = find(r.id);
        int open = s && s->open && s->serial == r.serial;
        long long ms = open ? played(s) : 0;
        pthread_mutex_unlock(&lock);
        if (!open) break;
        (*env)->CallVoidMethod(env, r.bridge, cb, 0, (jint) (ms * FRAMES_PER_SECOND / 1000), 0, (jint) ms);
        if ((*env)->ExceptionCheck(env)) (*env)->ExceptionDescribe(env);
    }
    (*env)->DeleteGlobalRef(env, r.bridge);
    (*java_vm)->DetachCurrentThread(java_vm);
    return NULL;
}

static jint state_of(jint id, int stopped) {
    pthread_mutex_lock(&lock);
    session_t *s = find(id);
    jint state = !s ? -1 : (s->open != stopped ? 0 : 1);
    pthread_mutex_unlock(&lock);
    return state;
}

static jint set_open(jint id, int open, int release) {
    pthread_mutex_lock(&lock);
    session_t *s = find(id);
    if (s) {
        s->open = open;
        if (release) s->used = 0;
    }
    pthread_mutex_unlock(&lock);
    return s ? 0 : -1;
}

/* ---- com.dalvezo.sportmediapoc.module.FDLivePlayerLibJNI ---- */

JNIEXPORT void JNICALL Java_com_dalvezo_sportmediapoc_module_FDLivePlayerLibJNI_fdJavaPrepared(JNIEnv *env, jobject thiz) {
}

JNIEXPORT jint JNICALL Java_com_dalvezo_sportmediapoc_module_FDLivePlayerLibJNI_fdInitModule(JNIEnv *env, jobject thiz) {
    return 0;
}

JNIEXPORT jint JNICALL Java_com_dalvezo_sportmediapoc_module_FDLivePlayerLibJNI_fdOpenURL(JNIEnv *env, jobject thiz,
        jstring url, jobject surface, jboolean use_tcp, jboolean mute, jint allow_ch, jstring uuid) {
    unsigned int serial;
    jint id = open_session(env, thiz, url, allow_ch, &serial);
    if (id >= 0) {
        reporter_t *r = malloc(sizeof *r);
        *r = (reporter_t){id, serial, (*env)->NewGlobalRef(env, thiz)};
        pthread_t thread;
        pthread_create(&thread, NULL, report_play_info, r);
        pthread_detach(thread);
    }
    return id;
}

/* 0 once open, -1 for no such session. */
JNIEXPORT jint JNICALL Java_com_dalvezo_sportmediapoc_module_FDLivePlayerLibJNI_fdGetOpenState(JNIEnv *env, jobject thiz, jint id) {
    return state_of(id, 0);
}

JNIEXPORT jint JNICALL Java_com_dalvezo_sportmediapoc_module_FDLivePlayerLibJNI_fdSetPlayState(JNIEnv *env, jobject thiz, jint id, jint next_state) {
    pthread_mutex_lock(&lock);
    session_t *s = find(id);
    jint ret = s && s->open ? 0 : -1;
    if (ret == 0) {
        s->played_ms = played(s);
        s->play_since_ms = now_ms();
        s->play_state = next_state;
    }
    pthread_mutex_unlock(&lock);
    return ret;
}

JNIEXPORT jboolean JNICALL Java_com_dalvezo_sportmediapoc_module_FDLivePlayerLibJNI_fdIsOpenURL(JNIEnv *env, jobject thiz, jint id) {
    return state_of(id, 0) == 0;
}

JNIEXPORT jint JNICALL Java_com_dalvezo_sportmediapoc_module_FDLivePlayerLibJNI_fdStop(JNIEnv *env, jobject thiz, jint id) {
    return set_open(id, 0, 0);
}

/* 0 once stopped, -1 for no such session. */
JNIEXPORT jint JNICALL Java_com_dalvezo_sportmediapoc_module_FDLivePlayerLibJNI_fdGetStopState(JNIEnv *env, jobject thiz, jint id) {
    return state_of(id, 1);
}

JNIEXPORT jint JNICALL Java_com_dalvezo_sportmediapoc_module_FDLivePlayerLibJNI_fdRelease(JNIEnv *env, jobject thiz, jint id) {
    return set_open(id, 0, 1);
}

/* ---- com.ralnovia.a4dlivelibapp.a4DLiveLibJNI: one stream, its id in the field mSessionID ---- */

static jfieldID session_field(JNIEnv *env, jobject thiz) {
    return (*env)->GetFieldID(env, (*env)->GetObjectClass(env, thiz), "mSessionID", "I");
}

JNIEXPORT jint JNICALL Java_com_ralnovia_a4dlivelibapp_a4DLiveLibJNI_avOpenURL(JNIEnv *env, jobject thiz,
        jstring url, jobject surface, jboolean use_tcp, jboolean hw_decoder, jboolean av_sync) {
    jint id = open_session(env, thiz, url, 0, NULL);
    (*env)->SetIntField(env, thiz, session_field(env, thiz), id);
    return id;
}

JNIEXPORT jboolean JNICALL Java_com_ralnovia_a4dlivelibapp_a4DLiveLibJNI_avIsPlaying(JNIEnv *env, jobject thiz) {
    return state_of((*env)->GetIntField(env, thiz, session_field(env, thiz)), 0) == 0;
}

JNIEXPORT jint JNICALL Java_com_ralnovia_a4dlivelibapp_a4DLiveLibJNI_avStop(JNIEnv *env, jobject thiz) {
    jint ret = set_open((*env)->GetIntField(env, thiz, session_field(env, thiz)), 0, 1);
    (*env)->SetIntField(env, thiz, session_field(env, thiz), -1);
    return ret;
}

/* The stand-in receives no media, so its buffers stay empty. */
JNIEXPORT jstring JNICALL Java_com_ralnovia_a4dlivelibapp_a4DLiveLibJNI_avGetBufferInfo(JNIEnv *env, jobject thiz) {
    jint id = (*env)->GetIntField(env, thiz, session_field(env, thiz));
    char info[64];
    if (state_of(id, 0) == 0) {
        snprintf(info, sizeof info, "session %d buffer video 0 audio 0", id);
    } else {
        snprintf(info, sizeof info, "no stream");
    }
    return (*env)->NewStringUTF(env, info);
}

JNIEXPORT void JNICALL Java_com_ralnovia_a4dlivelibapp_a4DLiveLibJNI_avGLSurfaceInit(JNIEnv *env, jobject thiz) {
}

JNIEXPORT void JNICALL Java_com_ralnovia_a4dlivelibapp_a4DLiveLibJNI_avGLSurfaceChange(JNIEnv *env, jobject thiz, jint width, jint height) {
}

JNIEXPORT void JNICALL Java_com_ralnovia_a4dlivelibapp_a4DLiveLibJNI_avGLSurfaceDraw(JNIEnv *env, jobject thiz) {
}
