/*
 * Stand-in for libnccr.so, the crash reporter's native crash handler (Breakpad-based, not served anywhere).
 * It keeps the handler state that BreakpadManager's natives set, and when CrashNullReference is called
 * while the handler is installed it writes what the handler leaves for the next start: a minidump file
 * (header only: this stand-in does not walk the process) and its <name>.logcat beside it, in the dump folder.
 * Unlike a real crash it then returns, so the test process lives on.
 */
#include <jni.h>
#include <stdint.h>
#include <stdio.h>
#include <string.h>
#include <time.h>
#include <unistd.h>
#include <sys/stat.h>

static char dump_dir[4096];
static int handler_installed = 0;
static int real_device = 0;

/* 1 = installed with the packed module (libnccrid.so) present, 2 = without it, 0 = failure */
JNIEXPORT jint JNICALL Java_com_sybenex_crashreport_BreakpadManager_InitBreakPad(JNIEnv *env, jclass cls, jstring dumpPath, jstring packedModulePath)
{
    struct stat st;
    const char *dir;
    int result = 2;

    if (dumpPath == NULL)
        return 0;
    dir = (*env)->GetStringUTFChars(env, dumpPath, NULL);
    if (dir == NULL)
        return 0;
    if (stat(dir, &st) != 0 || !S_ISDIR(st.st_mode) || access(dir, W_OK) != 0 || strlen(dir) >= sizeof(dump_dir) - 64) {
        (*env)->ReleaseStringUTFChars(env, dumpPath, dir);
        return 0;
    }
    strcpy(dump_dir, dir);
    (*env)->ReleaseStringUTFChars(env, dumpPath, dir);

    if (packedModulePath != NULL) {
        const char *module = (*env)->GetStringUTFChars(env, packedModulePath, NULL);
        if (module != NULL) {
            if (access(module, R_OK) == 0)
                result = 1;
            (*env)->ReleaseStringUTFChars(env, packedModulePath, module);
        }
    }
    handler_installed = 1;
    return result;
}

JNIEXPORT jboolean JNICALL Java_com_sybenex_crashreport_BreakpadManager_Terminate(JNIEnv *env, jclass cls)
{
    handler_installed = 0;
    return JNI_TRUE;
}

JNIEXPORT void JNICALL Java_com_sybenex_crashreport_BreakpadManager_SetAndroidRealDeviceMode(JNIEnv *env, jclass cls, jboolean enable)
{
    real_device = enable ? 1 : 0;
}

static void put32(unsigned char *p, uint32_t v)
{
    p[0] = v & 0xff; p[1] = (v >> 8) & 0xff; p[2] = (v >> 16) & 0xff; p[3] = (v >> 24) & 0xff;
}

JNIEXPORT void JNICALL Java_com_sybenex_crashreport_BreakpadManager_CrashNullReference(JNIEnv *env, jclass cls)
{
    unsigned char id[16], header[32];
    char name[40], path[4200];
    time_t now = time(NULL);
    FILE *f;
    int i;

    if (!handler_installed)
        return;

    f = fopen("/dev/urandom", "rb");
    if (f == NULL || fread(id, 1, sizeof(id), f) != sizeof(id)) {
        if (f != NULL) fclose(f);
        return;
    }
    fclose(f);
    for (i = 0; i < 16; i++)
        sprintf(name + i * 2, "%02x", id[i]);

    /* MINIDUMP_HEADER: signature "MDMP", version 0xA793, no streams, directory at 32, time stamp */
    memset(header, 0, sizeof(header));
    put32(header, 0x504d444d);
    put32(header + 4, 0xa793);
    put32(header + 12, 32);
    put32(header + 20, (uint32_t) now);
    snprintf(path, sizeof(path), "%s/%s.dmp", dump_dir, name);
    f = fopen(path, "wb");
    if (f == NULL)
        return;
    fwrite(header, 1, sizeof(header), f);
    fclose(f);

    snprintf(path, sizeof(path), "%s/%s.logcat", dump_dir, name);
    f = fopen(path, "w");
    if (f == NULL)
        return;
    fprintf(f, "F/libc    (%d): Fatal signal 11 (SIGSEGV), code 1, fault addr 0x0 (CrashNullReference, %s device)\n",
            (int) getpid(), real_device ? "real" : "virtual");
    fclose(f);
}
