/*
 * Stand-in for the game's native library behind GRobot's JNIManager and VoiceEngine (the game itself is not
 * rebuilt). Each call GRobot makes into the game is appended as a line "name(arguments)" to the Java system
 * property grobot.native.calls, where the game's side (a test or the example host) reads it. The answers GRobot
 * asks for come from settings that side makes: the system properties grobot.native.remote.<key> for
 * getStringFromRemote (unset: null), and grobot.native.msdk.openId / .token / .channelId for getMSDKAccount
 * (no openId: no account, null).
 */
#include <jni.h>
#include <pthread.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

static pthread_mutex_t calls_lock = PTHREAD_MUTEX_INITIALIZER;

static jstring get_property(JNIEnv *env, const char *key) {
    jclass system = (*env)->FindClass(env, "java/lang/System");
    jmethodID get = (*env)->GetStaticMethodID(env, system, "getProperty", "(Ljava/lang/String;)Ljava/lang/String;");
    return (jstring) (*env)->CallStaticObjectMethod(env, system, get, (*env)->NewStringUTF(env, key));
}

static void set_property(JNIEnv *env, const char *key, const char *value) {
    jclass system = (*env)->FindClass(env, "java/lang/System");
    jmethodID set = (*env)->GetStaticMethodID(env, system, "setProperty",
                                              "(Ljava/lang/String;Ljava/lang/String;)Ljava/lang/String;");
    (*env)->CallStaticObjectMethod(env, system, set, (*env)->NewStringUTF(env, key), (*env)->NewStringUTF(env, value));
}

/* Appends "name(code,text)" (code left out when has_code is 0, text when it is NULL). */
static void record(JNIEnv *env, const char *name, int has_code, jint code, jstring text) {
    const char *chars = text ? (*env)->GetStringUTFChars(env, text, NULL) : NULL;
    char head[64] = "";
    if (has_code) {
        snprintf(head, sizeof head, chars ? "%d," : "%d", (int) code);
    }
    pthread_mutex_lock(&calls_lock);
    jstring old = get_property(env, "grobot.native.calls");
    const char *old_chars = old ? (*env)->GetStringUTFChars(env, old, NULL) : "";
    size_t size = strlen(old_chars) + strlen(name) + strlen(head) + (chars ? strlen(chars) : 0) + 4;
    char *line = malloc(size);
    snprintf(line, size, "%s%s(%s%s)\n", old_chars, name, head, chars ? chars : "");
    if (old) {
        (*env)->ReleaseStringUTFChars(env, old, old_chars);
    }
    set_property(env, "grobot.native.calls", line);
    pthread_mutex_unlock(&calls_lock);
    free(line);
    if (chars) {
        (*env)->ReleaseStringUTFChars(env, text, chars);
    }
}

JNIEXPORT void JNICALL Java_com_tencent_grobot_jni_JNIManager_globalCallback(JNIEnv *env, jclass c, jint code, jstring json) {
    record(env, "globalCallback", 1, code, json);
}

JNIEXPORT void JNICALL Java_com_tencent_grobot_jni_JNIManager_onGRobotShow(JNIEnv *env, jclass c) {
    record(env, "onGRobotShow", 0, 0, NULL);
}

JNIEXPORT void JNICALL Java_com_tencent_grobot_jni_JNIManager_onGRobotClose(JNIEnv *env, jclass c) {
    record(env, "onGRobotClose", 0, 0, NULL);
}

JNIEXPORT void JNICALL Java_com_tencent_grobot_jni_JNIManager_reportClose(JNIEnv *env, jclass c) {
    record(env, "reportClose", 0, 0, NULL);
}

JNIEXPORT void JNICALL Java_com_tencent_grobot_jni_JNIManager_nbOpenCallback(JNIEnv *env, jclass c, jint code, jstring msg) {
    record(env, "nbOpenCallback", 1, code, msg);
}

JNIEXPORT void JNICALL Java_com_tencent_grobot_jni_JNIManager_nbCloseCallback(JNIEnv *env, jclass c, jint code, jstring msg) {
    record(env, "nbCloseCallback", 1, code, msg);
}

JNIEXPORT void JNICALL Java_com_tencent_grobot_jni_JNIManager_urlCallback(JNIEnv *env, jclass c, jstring url) {
    record(env, "urlCallback", 0, 0, url);
}

JNIEXPORT void JNICALL Java_com_tencent_grobot_jni_JNIManager_reportEvent(JNIEnv *env, jclass c, jstring certificate, jstring json) {
    record(env, "reportEvent.certificate", 0, 0, certificate);
    record(env, "reportEvent", 0, 0, json);
}

JNIEXPORT jstring JNICALL Java_com_tencent_grobot_jni_JNIManager_getStringFromRemote(JNIEnv *env, jclass c, jstring key) {
    const char *chars = (*env)->GetStringUTFChars(env, key, NULL);
    char name[256];
    snprintf(name, sizeof name, "grobot.native.remote.%s", chars);
    (*env)->ReleaseStringUTFChars(env, key, chars);
    record(env, "getStringFromRemote", 0, 0, key);
    return get_property(env, name);
}

JNIEXPORT jobject JNICALL Java_com_tencent_grobot_jni_JNIManager_getMSDKAccount(JNIEnv *env, jclass c) {
    jstring open_id = get_property(env, "grobot.native.msdk.openId");
    if (open_id == NULL) {
        return NULL;
    }
    jclass account_class = (*env)->FindClass(env, "com/tencent/grobot/gcloud/account/MSDKAccount");
    jobject account = (*env)->NewObject(env, account_class, (*env)->GetMethodID(env, account_class, "<init>", "()V"));
    (*env)->SetObjectField(env, account, (*env)->GetFieldID(env, account_class, "openID", "Ljava/lang/String;"), open_id);
    jstring token = get_property(env, "grobot.native.msdk.token");
    if (token != NULL) {
        (*env)->SetObjectField(env, account, (*env)->GetFieldID(env, account_class, "token", "Ljava/lang/String;"), token);
    }
    jstring channel = get_property(env, "grobot.native.msdk.channelId");
    if (channel != NULL) {
        const char *chars = (*env)->GetStringUTFChars(env, channel, NULL);
        (*env)->SetIntField(env, account, (*env)->GetFieldID(env, account_class, "channelID", "I"), atoi(chars));
        (*env)->ReleaseStringUTFChars(env, channel, chars);
    }
    return account;
}

JNIEXPORT void JNICALL Java_com_tencent_grobot_jni_VoiceEngine_disableGVoice(JNIEnv *env, jclass c) {
    record(env, "disableGVoice", 0, 0, NULL);
}
