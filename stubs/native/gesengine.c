/*
 * Stand-in for the native game engine's library behind the ges bridge
 * (com.sybenex.sdk.community.ges.CommunityThirdPartySupport). It implements the bridge's native
 * callbacks the way an engine receives them: each call is kept, in order, as one line
 * ("name arg1 arg2 ..."), which ges.engine.GesEngine.takeEvents() reads back.
 */
#include <jni.h>
#include <pthread.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

static pthread_mutex_t lock = PTHREAD_MUTEX_INITIALIZER;
static char *events = NULL;
static size_t length = 0;

static void record(JNIEnv *env, const char *name, jstring a, const char *b, jstring c) {
    const char *sa = a ? (*env)->GetStringUTFChars(env, a, NULL) : NULL;
    const char *sc = c ? (*env)->GetStringUTFChars(env, c, NULL) : NULL;
    char line[2048];
    int n = snprintf(line, sizeof line, "%s%s%s%s%s%s%s\n", name,
                     sa ? " " : "", sa ? sa : "", b ? " " : "", b ? b : "", sc ? " " : "", sc ? sc : "");
    if (n >= (int) sizeof line) n = sizeof line - 1;
    if (sa) (*env)->ReleaseStringUTFChars(env, a, sa);
    if (sc) (*env)->ReleaseStringUTFChars(env, c, sc);
    pthread_mutex_lock(&lock);
    char *grown = realloc(events, length + n + 1);
    if (grown) {
        events = grown;
        memcpy(events + length, line, n + 1);
        length += n;
    }
    pthread_mutex_unlock(&lock);
}

#define BRIDGE(name) Java_com_sybenex_sdk_community_ges_CommunityThirdPartySupport_##name

JNIEXPORT void JNICALL BRIDGE(nativeRequestPermissionsResult)(JNIEnv *env, jobject self, jboolean result) {
    record(env, "nativeRequestPermissionsResult", NULL, result ? "true" : "false", NULL);
}

JNIEXPORT void JNICALL BRIDGE(nativeTTSOnInit)(JNIEnv *env, jobject self) {
    record(env, "nativeTTSOnInit", NULL, NULL, NULL);
}

JNIEXPORT void JNICALL BRIDGE(nativeTTSOnSetVoice)(JNIEnv *env, jobject self) {
    record(env, "nativeTTSOnSetVoice", NULL, NULL, NULL);
}

JNIEXPORT void JNICALL BRIDGE(nativeTTSOnStart)(JNIEnv *env, jobject self, jstring key) {
    record(env, "nativeTTSOnStart", key, NULL, NULL);
}

JNIEXPORT void JNICALL BRIDGE(nativeTTSOnDone)(JNIEnv *env, jobject self, jstring key) {
    record(env, "nativeTTSOnDone", key, NULL, NULL);
}

JNIEXPORT void JNICALL BRIDGE(nativeTTSOnError)(JNIEnv *env, jobject self, jstring key, jint error, jstring errorMsg) {
    char code[16];
    snprintf(code, sizeof code, "%d", (int) error);
    record(env, "nativeTTSOnError", key, code, errorMsg);
}

JNIEXPORT void JNICALL BRIDGE(nativeVoiceRecordResult)(JNIEnv *env, jobject self, jstring filePath) {
    record(env, "nativeVoiceRecordResult", filePath, NULL, NULL);
}

JNIEXPORT void JNICALL BRIDGE(nativeVoiceRecordError)(JNIEnv *env, jobject self, jint error, jstring errorMsg) {
    char code[16];
    snprintf(code, sizeof code, "%d", (int) error);
    record(env, "nativeVoiceRecordError", NULL, code, errorMsg);
}

/* The engine's own side: the callbacks received since the last call, one per line. */
JNIEXPORT jstring JNICALL Java_ges_engine_GesEngine_takeEvents(JNIEnv *env, jclass cls) {
    pthread_mutex_lock(&lock);
    jstring result = (*env)->NewStringUTF(env, events ? events : "");
    free(events);
    events = NULL;
    length = 0;
    pthread_mutex_unlock(&lock);
    return result;
}
