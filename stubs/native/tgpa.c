/*
 * Plain C stand-in for libtgpa, the native library behind com.belmeno.mgpa.MGPANative (the real
 * one is not available). Only the natives the Java code calls are here.
 * Router session: a TCP connection to the router's address (handleInit keeps host and port,
 * handleHandshake connects and sends "HELLO <appKey> <userId> <sdkVersion> <tuples>"), then one
 * line per call: "HEARTBEAT", "TUPLES <json>", "DATA <key> <json>", "CLOSE".
 * Thread affinity: sched_getaffinity / sched_setaffinity. getKey: a fixed key of this stand-in
 * (not the product's key).
 */
#define _GNU_SOURCE
#include <jni.h>
#include <sched.h>
#include <string.h>
#include <stdio.h>
#include <stdlib.h>
#include <unistd.h>
#include <fcntl.h>
#include <errno.h>
#include <poll.h>
#include <pthread.h>
#include <netdb.h>
#include <sys/socket.h>
#include <netinet/in.h>
#include <arpa/inet.h>

static pthread_mutex_t lock = PTHREAD_MUTEX_INITIALIZER;
static char session_host[256];
static int session_port = 0;
static int session_fd = -1;

/* Connects within timeout_ms; -1 on failure. */
static int connect_timeout(const char *host, int port, int timeout_ms) {
    struct sockaddr_in addr;
    memset(&addr, 0, sizeof(addr));
    addr.sin_family = AF_INET;
    addr.sin_port = htons((unsigned short) port);
    if (inet_pton(AF_INET, host, &addr.sin_addr) != 1) return -1;
    int fd = socket(AF_INET, SOCK_STREAM, 0);
    if (fd < 0) return -1;
    int flags = fcntl(fd, F_GETFL, 0);
    fcntl(fd, F_SETFL, flags | O_NONBLOCK);
    int rc = connect(fd, (struct sockaddr *) &addr, sizeof(addr));
    if (rc < 0 && errno == EINPROGRESS) {
        struct pollfd p = {fd, POLLOUT, 0};
        int err = 0;
        socklen_t len = sizeof(err);
        if (poll(&p, 1, timeout_ms) == 1 && getsockopt(fd, SOL_SOCKET, SO_ERROR, &err, &len) == 0 && err == 0) rc = 0;
    }
    if (rc != 0) { close(fd); return -1; }
    fcntl(fd, F_SETFL, flags);
    return fd;
}

static int send_line(const char *line) {
    pthread_mutex_lock(&lock);
    int rc = -1;
    if (session_fd >= 0) {
        size_t n = strlen(line);
        rc = (send(session_fd, line, n, MSG_NOSIGNAL) == (ssize_t) n && send(session_fd, "\n", 1, MSG_NOSIGNAL) == 1) ? 0 : -1;
    }
    pthread_mutex_unlock(&lock);
    return rc;
}

static char *join(JNIEnv *env, const char *head, jstring *parts, int count) {
    size_t size = strlen(head) + 1;
    const char *chars[4];
    for (int i = 0; i < count; i++) {
        chars[i] = parts[i] ? (*env)->GetStringUTFChars(env, parts[i], NULL) : "";
        size += strlen(chars[i]) + 1;
    }
    char *out = malloc(size);
    strcpy(out, head);
    for (int i = 0; i < count; i++) {
        strcat(out, " ");
        strcat(out, chars[i]);
        if (parts[i]) (*env)->ReleaseStringUTFChars(env, parts[i], chars[i]);
    }
    return out;
}

JNIEXPORT jboolean JNICALL Java_com_belmeno_mgpa_MGPANative_isRouterAvailable(JNIEnv *env, jclass c) {
    return JNI_TRUE;
}

JNIEXPORT jboolean JNICALL Java_com_belmeno_mgpa_MGPANative_isRouterSupported(JNIEnv *env, jclass c, jstring ip, jint port, jint timeout, jboolean debug) {
    if (ip == NULL) return JNI_FALSE;
    const char *host = (*env)->GetStringUTFChars(env, ip, NULL);
    int fd = connect_timeout(host, port, timeout);
    (*env)->ReleaseStringUTFChars(env, ip, host);
    if (fd < 0) return JNI_FALSE;
    close(fd);
    return JNI_TRUE;
}

JNIEXPORT jint JNICALL Java_com_belmeno_mgpa_MGPANative_handleInit(JNIEnv *env, jclass c, jstring id, jstring pkg, jstring host, jint port, jint appId) {
    if (host == NULL) return -1;
    const char *h = (*env)->GetStringUTFChars(env, host, NULL);
    pthread_mutex_lock(&lock);
    snprintf(session_host, sizeof(session_host), "%s", h);
    session_port = port;
    pthread_mutex_unlock(&lock);
    (*env)->ReleaseStringUTFChars(env, host, h);
    return 0;
}

JNIEXPORT jint JNICALL Java_com_belmeno_mgpa_MGPANative_handleHandshake(JNIEnv *env, jclass c, jstring appKey, jstring userId, jint sdkVersion, jstring tuples) {
    pthread_mutex_lock(&lock);
    if (session_fd < 0 && session_port > 0) session_fd = connect_timeout(session_host, session_port, 2000);
    int fd = session_fd;
    pthread_mutex_unlock(&lock);
    if (fd < 0) return -1;
    char version[16];
    snprintf(version, sizeof(version), "%d", (int) sdkVersion);
    jstring parts[3] = {appKey, userId, tuples};
    char *line = join(env, "HELLO", parts, 2);
    size_t n = strlen(line) + strlen(version) + 2;
    const char *t = tuples ? (*env)->GetStringUTFChars(env, tuples, NULL) : "";
    char *full = malloc(n + strlen(t) + 1);
    sprintf(full, "%s %s %s", line, version, t);
    if (tuples) (*env)->ReleaseStringUTFChars(env, tuples, t);
    int rc = send_line(full);
    free(line);
    free(full);
    return rc;
}

JNIEXPORT jint JNICALL Java_com_belmeno_mgpa_MGPANative_handleHeartBeat(JNIEnv *env, jclass c) {
    return send_line("HEARTBEAT");
}

JNIEXPORT jint JNICALL Java_com_belmeno_mgpa_MGPANative_handleUpdateTuples(JNIEnv *env, jclass c, jstring tuples) {
    jstring parts[1] = {tuples};
    char *line = join(env, "TUPLES", parts, 1);
    int rc = send_line(line);
    free(line);
    return rc;
}

JNIEXPORT jint JNICALL Java_com_belmeno_mgpa_MGPANative_handleReportData(JNIEnv *env, jclass c, jstring key, jstring value) {
    jstring parts[2] = {key, value};
    char *line = join(env, "DATA", parts, 2);
    int rc = send_line(line);
    free(line);
    return rc;
}

JNIEXPORT jint JNICALL Java_com_belmeno_mgpa_MGPANative_handleClose(JNIEnv *env, jclass c) {
    send_line("CLOSE");
    pthread_mutex_lock(&lock);
    if (session_fd >= 0) close(session_fd);
    session_fd = -1;
    pthread_mutex_unlock(&lock);
    return 0;
}

/* The CPU mask of thread tid (0 = the calling thread), CPUs 0..cpu_count-1; -1 on failure. */
JNIEXPORT jlong JNICALL Java_com_belmeno_mgpa_MGPANative_getThreadAffinity(JNIEnv *env, jclass c, jint tid, jint cpu_count) {
    cpu_set_t set;
    CPU_ZERO(&set);
    if (sched_getaffinity(tid, sizeof(set), &set) != 0) return -1;
    jlong mask = 0;
    for (int i = 0; i < cpu_count && i < 64; i++) if (CPU_ISSET(i, &set)) mask |= (1LL << i);
    return mask;
}

JNIEXPORT jboolean JNICALL Java_com_belmeno_mgpa_MGPANative_setThreadAffinity(JNIEnv *env, jclass c, jint tid, jintArray cores, jint count) {
    if (cores == NULL) return JNI_FALSE;
    jsize length = (*env)->GetArrayLength(env, cores);
    jint *values = (*env)->GetIntArrayElements(env, cores, NULL);
    cpu_set_t set;
    CPU_ZERO(&set);
    for (int i = 0; i < count && i < length; i++) if (values[i] >= 0 && values[i] < CPU_SETSIZE) CPU_SET(values[i], &set);
    (*env)->ReleaseIntArrayElements(env, cores, values, JNI_ABORT);
    return sched_setaffinity(tid, sizeof(set), &set) == 0 ? JNI_TRUE : JNI_FALSE;
}

JNIEXPORT jstring JNICALL Java_com_belmeno_mgpa_MGPANative_getKey(JNIEnv *env, jclass c) {
    return (*env)->NewStringUTF(env, "tgpa-stand-in-key-0001");
}
