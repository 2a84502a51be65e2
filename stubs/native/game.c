/*
 * Stand-in for libgame.so, the SDK's prebuilt native safety library, which cannot be had here.
 * Plain C with JNI, built with gcc for the host (x86-64 or Arm Linux). It implements exactly the
 * native methods that the Java side declares:
 *   com.fenletix.plugin.sa.GSLib               gameA, gameB, gameC
 *   com.fenletix.plugin.sa.GSSensorManager     nativeInit, nativeStartCollecting,
 *                                              nativeStopCollecting, nativeConvertTimestamp,
 *                                              nativeRelease
 *   com.fenletix.plugin.sa.GSSimulatorDetector nativeInit, nativeRelease, nativeSetConfig,
 *                                              nativeStartDetection
 * PackageManager, Build and Settings data are read by calling back into Java; files under /proc,
 * /sys and /dev are read directly. This library reads no motion sensors, so the sensor collector
 * reports that through SensorCallback.onError and delivers no samples.
 *
 * Build: gcc -shared -fPIC -O2 -Wall -I"$JAVA_HOME/include" -I"$JAVA_HOME/include/linux" \
 *            -o target/native/libgame.so stubs/native/game.c
 */
#define _GNU_SOURCE
#include <jni.h>
#include <stdarg.h>
#include <stdint.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <strings.h>
#include <time.h>
#include <unistd.h>

/* ------------------------------------------------------------------ helpers */

/* Clears a pending Java exception; returns 1 when there was one. */
static int clear_exception(JNIEnv *env) {
    if ((*env)->ExceptionCheck(env)) {
        (*env)->ExceptionClear(env);
        return 1;
    }
    return 0;
}

/* Calls an object-returning instance method by name; NULL on a missing method or an exception. */
static jobject call_object(JNIEnv *env, jobject obj, const char *name, const char *sig, ...) {
    if (obj == NULL) {
        return NULL;
    }
    jclass cls = (*env)->GetObjectClass(env, obj);
    jmethodID mid = (*env)->GetMethodID(env, cls, name, sig);
    (*env)->DeleteLocalRef(env, cls);
    if (mid == NULL) {
        clear_exception(env);
        return NULL;
    }
    va_list args;
    va_start(args, sig);
    jobject result = (*env)->CallObjectMethodV(env, obj, mid, args);
    va_end(args);
    if (clear_exception(env)) {
        return NULL;
    }
    return result;
}

/* Copies a Java string into buf (always terminated); "" for NULL. */
static void copy_jstring(JNIEnv *env, jstring s, char *buf, size_t size) {
    buf[0] = '\0';
    if (s == NULL) {
        return;
    }
    const char *chars = (*env)->GetStringUTFChars(env, s, NULL);
    if (chars != NULL) {
        snprintf(buf, size, "%s", chars);
        (*env)->ReleaseStringUTFChars(env, s, chars);
    }
}

/* Reads a whole small text file into buf; returns the length, or -1 when it cannot be read. */
static int read_file(const char *path, char *buf, size_t size) {
    FILE *f = fopen(path, "r");
    if (f == NULL) {
        return -1;
    }
    size_t n = fread(buf, 1, size - 1, f);
    buf[n] = '\0';
    fclose(f);
    return (int) n;
}

static int contains_ci(const char *haystack, const char *needle) {
    return haystack != NULL && strcasestr(haystack, needle) != NULL;
}

static void to_hex(const unsigned char *bytes, size_t len, char *out) {
    static const char digits[] = "0123456789abcdef";
    for (size_t i = 0; i < len; i++) {
        out[2 * i] = digits[bytes[i] >> 4];
        out[2 * i + 1] = digits[bytes[i] & 0x0f];
    }
    out[2 * len] = '\0';
}

/* ---------------------------------------------------------------- MD5 (RFC 1321) */

static const uint32_t MD5_K[64] = {
    0xd76aa478, 0xe8c7b756, 0x242070db, 0xc1bdceee, 0xf57c0faf, 0x4787c62a, 0xa8304613, 0xfd469501,
    0x698098d8, 0x8b44f7af, 0xffff5bb1, 0x895cd7be, 0x6b901122, 0xfd987193, 0xa679438e, 0x49b40821,
    0xf61e2562, 0xc040b340, 0x265e5a51, 0xe9b6c7aa, 0xd62f105d, 0x02441453, 0xd8a1e681, 0xe7d3fbc8,
    0x21e1cde6, 0xc33707d6, 0xf4d50d87, 0x455a14ed, 0xa9e3e905, 0xfcefa3f8, 0x676f02d9, 0x8d2a4c8a,
    0xfffa3942, 0x8771f681, 0x6d9d6122, 0xfde5380c, 0xa4beea44, 0x4bdecfa9, 0xf6bb4b60, 0xbebfbc70,
    0x289b7ec6, 0xeaa127fa, 0xd4ef3085, 0x04881d05, 0xd9d4d039, 0xe6db99e5, 0x1fa27cf8, 0xc4ac5665,
    0xf4292244, 0x432aff97, 0xab9423a7, 0xfc93a039, 0x655b59c3, 0x8f0ccc92, 0xffeff47d, 0x85845dd1,
    0x6fa87e4f, 0xfe2ce6e0, 0xa3014314, 0x4e0811a1, 0xf7537e82, 0xbd3af235, 0x2ad7d2bb, 0xeb86d391
};
static const int MD5_R[64] = {
    7, 12, 17, 22, 7, 12, 17, 22, 7, 12, 17, 22, 7, 12, 17, 22,
    5, 9, 14, 20, 5, 9, 14, 20, 5, 9, 14, 20, 5, 9, 14, 20,
    4, 11, 16, 23, 4, 11, 16, 23, 4, 11, 16, 23, 4, 11, 16, 23,
    6, 10, 15, 21, 6, 10, 15, 21, 6, 10, 15, 21, 6, 10, 15, 21
};

static void md5_block(uint32_t h[4], const unsigned char *p) {
    uint32_t w[16];
    for (int i = 0; i < 16; i++) {
        w[i] = (uint32_t) p[4 * i] | ((uint32_t) p[4 * i + 1] << 8)
               | ((uint32_t) p[4 * i + 2] << 16) | ((uint32_t) p[4 * i + 3] << 24);
    }
    uint32_t a = h[0], b = h[1], c = h[2], d = h[3];
    for (int i = 0; i < 64; i++) {
        uint32_t f;
        int g;
        if (i < 16) {
            f = (b & c) | (~b & d);
            g = i;
        } else if (i < 32) {
            f = (d & b) | (~d & c);
            g = (5 * i + 1) % 16;
        } else if (i < 48) {
            f = b ^ c ^ d;
            g = (3 * i + 5) % 16;
        } else {
            f = c ^ (b | ~d);
            g = (7 * i) % 16;
        }
        uint32_t t = d;
        d = c;
        c = b;
        uint32_t x = a + f + MD5_K[i] + w[g];
        b = b + ((x << MD5_R[i]) | (x >> (32 - MD5_R[i])));
        a = t;
    }
    h[0] += a;
    h[1] += b;
    h[2] += c;
    h[3] += d;
}

static void md5(const unsigned char *data, size_t len, unsigned char out[16]) {
    uint32_t h[4] = {0x67452301, 0xefcdab89, 0x98badcfe, 0x10325476};
    size_t i = 0;
    for (; i + 64 <= len; i += 64) {
        md5_block(h, data + i);
    }
    unsigned char tail[128];
    size_t rest = len - i;
    memset(tail, 0, sizeof(tail));
    memcpy(tail, data + i, rest);
    tail[rest] = 0x80;
    size_t tail_len = rest < 56 ? 64 : 128;
    uint64_t bits = (uint64_t) len * 8;
    for (int k = 0; k < 8; k++) {
        tail[tail_len - 8 + k] = (unsigned char) (bits >> (8 * k));
    }
    md5_block(h, tail);
    if (tail_len == 128) {
        md5_block(h, tail + 64);
    }
    for (int k = 0; k < 4; k++) {
        out[4 * k] = (unsigned char) h[k];
        out[4 * k + 1] = (unsigned char) (h[k] >> 8);
        out[4 * k + 2] = (unsigned char) (h[k] >> 16);
        out[4 * k + 3] = (unsigned char) (h[k] >> 24);
    }
}

/* ---------------------------------------------------------------- GSLib */

#define GET_SIGNATURES 0x40
#define FLAG_DEBUGGABLE 0x2

/*
 * The encoded first signing certificate of a package (context.getPackageManager()
 * .getPackageInfo(pkg, GET_SIGNATURES).signatures[0].toByteArray()), or NULL.
 */
static jbyteArray signing_cert(JNIEnv *env, jobject context, jstring pkg) {
    jobject pm = call_object(env, context, "getPackageManager", "()Landroid/content/pm/PackageManager;");
    if (pm == NULL) {
        return NULL;
    }
    jobject info = call_object(env, pm, "getPackageInfo",
                               "(Ljava/lang/String;I)Landroid/content/pm/PackageInfo;", pkg, (jint) GET_SIGNATURES);
    (*env)->DeleteLocalRef(env, pm);
    if (info == NULL) {
        return NULL;
    }
    jclass info_cls = (*env)->GetObjectClass(env, info);
    jfieldID fid = (*env)->GetFieldID(env, info_cls, "signatures", "[Landroid/content/pm/Signature;");
    (*env)->DeleteLocalRef(env, info_cls);
    if (fid == NULL) {
        clear_exception(env);
        (*env)->DeleteLocalRef(env, info);
        return NULL;
    }
    jobjectArray sigs = (jobjectArray) (*env)->GetObjectField(env, info, fid);
    (*env)->DeleteLocalRef(env, info);
    if (sigs == NULL || (*env)->GetArrayLength(env, sigs) == 0) {
        return NULL;
    }
    jobject sig = (*env)->GetObjectArrayElement(env, sigs, 0);
    (*env)->DeleteLocalRef(env, sigs);
    jbyteArray bytes = (jbyteArray) call_object(env, sig, "toByteArray", "()[B");
    if (sig != NULL) {
        (*env)->DeleteLocalRef(env, sig);
    }
    return bytes;
}

/* Signature as lower-case hex of its encoded bytes (the same text as Signature.toCharsString()). */
JNIEXPORT jstring JNICALL
Java_com_fenletix_plugin_sa_GSLib_gameA(JNIEnv *env, jobject thiz, jobject activity) {
    jstring pkg = (jstring) call_object(env, activity, "getPackageName", "()Ljava/lang/String;");
    jbyteArray cert = pkg != NULL ? signing_cert(env, activity, pkg) : NULL;
    if (cert == NULL) {
        return (*env)->NewStringUTF(env, "");
    }
    jsize len = (*env)->GetArrayLength(env, cert);
    char *hex = malloc((size_t) len * 2 + 1);
    if (hex == NULL) {
        return (*env)->NewStringUTF(env, "");
    }
    jbyte *bytes = (*env)->GetByteArrayElements(env, cert, NULL);
    to_hex((const unsigned char *) bytes, (size_t) len, hex);
    (*env)->ReleaseByteArrayElements(env, cert, bytes, JNI_ABORT);
    jstring result = (*env)->NewStringUTF(env, hex);
    free(hex);
    return result;
}

/* The pid tracing this process (a debugger or ptrace-based tool), 0 when none. */
static int tracer_pid(void) {
    char status[4096];
    if (read_file("/proc/self/status", status, sizeof(status)) < 0) {
        return 0;
    }
    const char *line = strstr(status, "TracerPid:");
    return line != NULL ? atoi(line + strlen("TracerPid:")) : 0;
}

/* Debuggable build (ApplicationInfo.FLAG_DEBUGGABLE) or a tracer attached. */
JNIEXPORT jboolean JNICALL
Java_com_fenletix_plugin_sa_GSLib_gameB(JNIEnv *env, jobject thiz, jobject activity) {
    int debuggable = 0;
    jobject app_info = call_object(env, activity, "getApplicationInfo", "()Landroid/content/pm/ApplicationInfo;");
    if (app_info != NULL) {
        jclass cls = (*env)->GetObjectClass(env, app_info);
        jfieldID fid = (*env)->GetFieldID(env, cls, "flags", "I");
        if (fid != NULL) {
            debuggable = ((*env)->GetIntField(env, app_info, fid) & FLAG_DEBUGGABLE) != 0;
        } else {
            clear_exception(env);
        }
        (*env)->DeleteLocalRef(env, cls);
        (*env)->DeleteLocalRef(env, app_info);
    }
    return (debuggable || tracer_pid() != 0) ? JNI_TRUE : JNI_FALSE;
}

/* MD5 of the named package's signing certificate, 32 lower-case hex digits; "" when unreadable. */
JNIEXPORT jstring JNICALL
Java_com_fenletix_plugin_sa_GSLib_gameC(JNIEnv *env, jobject thiz, jobject activity, jstring package_name) {
    jstring pkg = package_name;
    if (pkg == NULL) {
        pkg = (jstring) call_object(env, activity, "getPackageName", "()Ljava/lang/String;");
    }
    jbyteArray cert = pkg != NULL ? signing_cert(env, activity, pkg) : NULL;
    if (cert == NULL) {
        return (*env)->NewStringUTF(env, "");
    }
    jsize len = (*env)->GetArrayLength(env, cert);
    jbyte *bytes = (*env)->GetByteArrayElements(env, cert, NULL);
    unsigned char digest[16];
    char hex[33];
    md5((const unsigned char *) bytes, (size_t) len, digest);
    (*env)->ReleaseByteArrayElements(env, cert, bytes, JNI_ABORT);
    to_hex(digest, sizeof(digest), hex);
    return (*env)->NewStringUTF(env, hex);
}

/* ---------------------------------------------------------------- GSSensorManager */

typedef struct {
    jobject callback;   /* global ref to the SensorCallback */
    int collecting;
    int64_t deadline_ms; /* CLOCK_MONOTONIC ms after which collection ends; 0 = none */
} SensorCollector;

static int64_t clock_ns(clockid_t id) {
    struct timespec ts;
    clock_gettime(id, &ts);
    return (int64_t) ts.tv_sec * 1000000000LL + ts.tv_nsec;
}

static void sensor_error(JNIEnv *env, SensorCollector *c, const char *message) {
    jclass cls = (*env)->GetObjectClass(env, c->callback);
    jmethodID mid = (*env)->GetMethodID(env, cls, "onError", "(Ljava/lang/String;)V");
    (*env)->DeleteLocalRef(env, cls);
    if (mid == NULL) {
        clear_exception(env);
        return;
    }
    jstring text = (*env)->NewStringUTF(env, message);
    (*env)->CallVoidMethod(env, c->callback, mid, text);
    clear_exception(env);
    (*env)->DeleteLocalRef(env, text);
}

JNIEXPORT jlong JNICALL
Java_com_fenletix_plugin_sa_GSSensorManager_nativeInit(JNIEnv *env, jobject thiz, jobject callback) {
    if (callback == NULL) {
        return 0;
    }
    SensorCollector *c = calloc(1, sizeof(SensorCollector));
    if (c == NULL) {
        return 0;
    }
    c->callback = (*env)->NewGlobalRef(env, callback);
    return (jlong) (intptr_t) c;
}

/*
 * Marks the collector active until the timeout (0: no limit). No motion sensor can be read by
 * this library, so it says so through onError and no sample follows.
 */
JNIEXPORT void JNICALL
Java_com_fenletix_plugin_sa_GSSensorManager_nativeStartCollecting(JNIEnv *env, jobject thiz, jlong ptr, jlong timeout) {
    SensorCollector *c = (SensorCollector *) (intptr_t) ptr;
    if (c == NULL) {
        return;
    }
    c->collecting = 1;
    c->deadline_ms = timeout > 0 ? clock_ns(CLOCK_MONOTONIC) / 1000000 + timeout : 0;
    sensor_error(env, c, "No motion sensor is readable by this native library; no sensor samples will be reported");
}

JNIEXPORT void JNICALL
Java_com_fenletix_plugin_sa_GSSensorManager_nativeStopCollecting(JNIEnv *env, jobject thiz, jlong ptr) {
    SensorCollector *c = (SensorCollector *) (intptr_t) ptr;
    if (c != NULL) {
        c->collecting = 0;
    }
}

/*
 * Sensor event timestamps are nanoseconds of CLOCK_BOOTTIME (time since boot); this turns one
 * into wall-clock milliseconds.
 */
JNIEXPORT jlong JNICALL
Java_com_fenletix_plugin_sa_GSSensorManager_nativeConvertTimestamp(JNIEnv *env, jobject thiz, jlong timestamp) {
    int64_t now_wall_ms = clock_ns(CLOCK_REALTIME) / 1000000;
    int64_t now_boot_ns = clock_ns(CLOCK_BOOTTIME);
    return (jlong) (now_wall_ms - (now_boot_ns - timestamp) / 1000000);
}

JNIEXPORT void JNICALL
Java_com_fenletix_plugin_sa_GSSensorManager_nativeRelease(JNIEnv *env, jobject thiz, jlong ptr) {
    SensorCollector *c = (SensorCollector *) (intptr_t) ptr;
    if (c == NULL) {
        return;
    }
    (*env)->DeleteGlobalRef(env, c->callback);
    free(c);
}

/* ---------------------------------------------------------------- GSSimulatorDetector */

enum {
    ITEM_FEATURE_FILE, ITEM_CPU_ARCH, ITEM_BUILD_PROP, ITEM_SENSOR, ITEM_ANDROID_VERSION,
    ITEM_DEVICE_ID, ITEM_DEVELOPER_MODE, ITEM_CPU_TEMP, ITEM_FUNCTION_VERIFY, ITEM_COUNT
};

/* Item names (also the DetectionConfig switch suffixes) and their weights; the weights sum to 1. */
static const char *ITEM_NAMES[ITEM_COUNT] = {
    "featureFile", "cpuArch", "buildProp", "sensor", "androidVersion",
    "deviceId", "developerMode", "cpuTemp", "functionVerify"
};
static const char *ITEM_SWITCHES[ITEM_COUNT] = {
    "enableFeatureFile", "enableCpuArch", "enableBuildProp", "enableSensor", "enableAndroidVersion",
    "enableDeviceId", "enableDeveloperMode", "enableCpuTemp", "enableFunctionVerify"
};
static const float ITEM_WEIGHTS[ITEM_COUNT] = {
    0.25f, 0.15f, 0.20f, 0.10f, 0.05f, 0.05f, 0.05f, 0.05f, 0.10f
};

typedef struct {
    jobject callback;             /* global ref to the DetectionCallback */
    int enabled[ITEM_COUNT];
    float threshold;
} SimulatorDetector;

JNIEXPORT jlong JNICALL
Java_com_fenletix_plugin_sa_GSSimulatorDetector_nativeInit(JNIEnv *env, jobject thiz, jobject callback) {
    if (callback == NULL) {
        return 0;
    }
    SimulatorDetector *d = calloc(1, sizeof(SimulatorDetector));
    if (d == NULL) {
        return 0;
    }
    d->callback = (*env)->NewGlobalRef(env, callback);
    /* Same defaults as DetectionConfig, for a detection started without setConfig. */
    for (int i = 0; i < ITEM_COUNT; i++) {
        d->enabled[i] = 1;
    }
    d->threshold = 0.3f;
    return (jlong) (intptr_t) d;
}

JNIEXPORT void JNICALL
Java_com_fenletix_plugin_sa_GSSimulatorDetector_nativeRelease(JNIEnv *env, jobject thiz, jlong ptr) {
    SimulatorDetector *d = (SimulatorDetector *) (intptr_t) ptr;
    if (d == NULL) {
        return;
    }
    (*env)->DeleteGlobalRef(env, d->callback);
    free(d);
}

JNIEXPORT void JNICALL
Java_com_fenletix_plugin_sa_GSSimulatorDetector_nativeSetConfig(JNIEnv *env, jobject thiz, jlong ptr, jobject config) {
    SimulatorDetector *d = (SimulatorDetector *) (intptr_t) ptr;
    if (d == NULL || config == NULL) {
        return;
    }
    jclass cls = (*env)->GetObjectClass(env, config);
    for (int i = 0; i < ITEM_COUNT; i++) {
        jfieldID fid = (*env)->GetFieldID(env, cls, ITEM_SWITCHES[i], "Z");
        if (fid != NULL) {
            d->enabled[i] = (*env)->GetBooleanField(env, config, fid) == JNI_TRUE;
        } else {
            clear_exception(env);
        }
    }
    jfieldID tid = (*env)->GetFieldID(env, cls, "threshold", "F");
    if (tid != NULL) {
        d->threshold = (*env)->GetFloatField(env, config, tid);
    } else {
        clear_exception(env);
    }
    (*env)->DeleteLocalRef(env, cls);
}

/* --- Java boxing and collection helpers (each consumes the value's local ref) --- */

static jobject new_object(JNIEnv *env, const char *cls_name, const char *ctor_sig, ...) {
    jclass cls = (*env)->FindClass(env, cls_name);
    if (cls == NULL) {
        clear_exception(env);
        return NULL;
    }
    jmethodID ctor = (*env)->GetMethodID(env, cls, "<init>", ctor_sig);
    jobject obj = NULL;
    if (ctor != NULL) {
        va_list args;
        va_start(args, ctor_sig);
        obj = (*env)->NewObjectV(env, cls, ctor, args);
        va_end(args);
    }
    clear_exception(env);
    (*env)->DeleteLocalRef(env, cls);
    return obj;
}

static void map_put(JNIEnv *env, jobject map, const char *key, jobject value) {
    jclass cls = (*env)->GetObjectClass(env, map);
    jmethodID put = (*env)->GetMethodID(env, cls, "put", "(Ljava/lang/Object;Ljava/lang/Object;)Ljava/lang/Object;");
    jstring jkey = (*env)->NewStringUTF(env, key);
    jobject old = (*env)->CallObjectMethod(env, map, put, jkey, value);
    clear_exception(env);
    if (old != NULL) {
        (*env)->DeleteLocalRef(env, old);
    }
    (*env)->DeleteLocalRef(env, jkey);
    if (value != NULL) {
        (*env)->DeleteLocalRef(env, value);
    }
    (*env)->DeleteLocalRef(env, cls);
}

static void list_add(JNIEnv *env, jobject list, jobject value) {
    jclass cls = (*env)->GetObjectClass(env, list);
    jmethodID add = (*env)->GetMethodID(env, cls, "add", "(Ljava/lang/Object;)Z");
    (*env)->CallBooleanMethod(env, list, add, value);
    clear_exception(env);
    if (value != NULL) {
        (*env)->DeleteLocalRef(env, value);
    }
    (*env)->DeleteLocalRef(env, cls);
}

static jobject box_bool(JNIEnv *env, int v) {
    return new_object(env, "java/lang/Boolean", "(Z)V", v ? JNI_TRUE : JNI_FALSE);
}

static jobject box_int(JNIEnv *env, int v) {
    return new_object(env, "java/lang/Integer", "(I)V", (jint) v);
}

static jobject box_float(JNIEnv *env, float v) {
    return new_object(env, "java/lang/Float", "(F)V", (jdouble) v);
}

static jobject jstr(JNIEnv *env, const char *s) {
    return (*env)->NewStringUTF(env, s != NULL ? s : "");
}

/* A static String field, e.g. android.os.Build.MODEL, into buf ("" when absent). */
static void static_string(JNIEnv *env, const char *cls_name, const char *field, char *buf, size_t size) {
    buf[0] = '\0';
    jclass cls = (*env)->FindClass(env, cls_name);
    if (cls == NULL) {
        clear_exception(env);
        return;
    }
    jfieldID fid = (*env)->GetStaticFieldID(env, cls, field, "Ljava/lang/String;");
    if (fid != NULL) {
        jstring value = (jstring) (*env)->GetStaticObjectField(env, cls, fid);
        clear_exception(env);
        copy_jstring(env, value, buf, size);
        if (value != NULL) {
            (*env)->DeleteLocalRef(env, value);
        }
    } else {
        clear_exception(env);
    }
    (*env)->DeleteLocalRef(env, cls);
}

/* --- the checks; each returns 1 on a hit and adds its raw data to details --- */

static int check_feature_file(JNIEnv *env, jobject details) {
    static const char *files[] = {
        "/dev/qemu_pipe", "/dev/goldfish_pipe", "/dev/socket/qemud", "/dev/socket/genyd",
        "/dev/socket/baseband_genyd", "/sys/qemu_trace", "/system/bin/qemud", "/system/bin/qemu-props",
        "/system/lib/libc_malloc_debug_qemu.so", "/system/bin/nox-prop", "/system/bin/ttVM-prop",
        "/system/bin/droid4x-prop", "/system/bin/microvirt-prop", "/system/lib/vboxsf.ko",
        "/system/lib/vboxguest.ko", "/ueventd.android_x86.rc", "/init.vbox86.rc", "/fstab.vbox86",
        "/init.goldfish.rc", "/fstab.goldfish", "/init.ranchu.rc", "/fstab.ranchu"
    };
    int found = 0;
    for (size_t i = 0; i < sizeof(files) / sizeof(files[0]); i++) {
        if (access(files[i], F_OK) == 0) {
            found++;
        }
    }
    map_put(env, details, "hasFeatureFile", box_bool(env, found > 0));
    map_put(env, details, "featureFileCount", box_int(env, found));
    return found > 0;
}

static int check_cpu_arch(JNIEnv *env, jobject details) {
#if defined(__aarch64__)
    const char *abi = "arm64-v8a";
#elif defined(__arm__)
    const char *abi = "armeabi-v7a";
#elif defined(__x86_64__)
    const char *abi = "x86_64";
#elif defined(__i386__)
    const char *abi = "x86";
#else
    const char *abi = "unknown";
#endif
    const size_t cpuinfo_size = 65536;
    char *cpuinfo = malloc(cpuinfo_size);
    char hardware[128] = "";
    if (cpuinfo != NULL && read_file("/proc/cpuinfo", cpuinfo, cpuinfo_size) > 0) {
        /* "Hardware" on Arm kernels, else the first "model name". */
        const char *line = strstr(cpuinfo, "Hardware");
        if (line == NULL) {
            line = strstr(cpuinfo, "model name");
        }
        if (line != NULL && (line = strchr(line, ':')) != NULL) {
            line++;
            while (*line == ' ' || *line == '\t') {
                line++;
            }
            size_t n = strcspn(line, "\n");
            if (n >= sizeof(hardware)) {
                n = sizeof(hardware) - 1;
            }
            memcpy(hardware, line, n);
            hardware[n] = '\0';
        }
    }
    free(cpuinfo);
    /* Phones run Arm; an x86 process or an emulator board name means a virtual device. */
    int hit = strncmp(abi, "x86", 3) == 0
              || contains_ci(hardware, "goldfish") || contains_ci(hardware, "ranchu")
              || contains_ci(hardware, "vbox") || contains_ci(hardware, "qemu");
    map_put(env, details, "cpuArch", jstr(env, abi));
    map_put(env, details, "cpuHardware", jstr(env, hardware));
    return hit;
}

static int check_build_prop(JNIEnv *env, jobject details) {
    static const char *fields[] = {"FINGERPRINT", "MODEL", "MANUFACTURER", "BRAND", "DEVICE", "PRODUCT", "HARDWARE"};
    static const char *keys[] = {"fingerprint", "model", "manufacturer", "brand", "device", "product", "hardware"};
    static const char *markers[] = {
        "generic", "emulator", "android sdk built for", "sdk_gphone", "google_sdk", "goldfish",
        "ranchu", "vbox86", "genymotion", "nox", "ttvm"
    };
    int hits = 0;
    for (size_t i = 0; i < sizeof(fields) / sizeof(fields[0]); i++) {
        char value[256];
        static_string(env, "android/os/Build", fields[i], value, sizeof(value));
        for (size_t m = 0; m < sizeof(markers) / sizeof(markers[0]); m++) {
            if (contains_ci(value, markers[m])) {
                hits++;
                break;
            }
        }
        map_put(env, details, keys[i], jstr(env, value));
    }
    map_put(env, details, "buildPropHits", box_int(env, hits));
    return hits > 0;
}

static int check_sensor(JNIEnv *env, jobject context, jobject details) {
    jstring service = (*env)->NewStringUTF(env, "sensor");
    jobject sm = call_object(env, context, "getSystemService", "(Ljava/lang/String;)Ljava/lang/Object;", service);
    (*env)->DeleteLocalRef(env, service);
    jobject names = new_object(env, "java/util/ArrayList", "()V");
    int count = 0;
    int goldfish = 0;
    /* Sensor.TYPE_ALL is -1. */
    jobject list = call_object(env, sm, "getSensorList", "(I)Ljava/util/List;", (jint) -1);
    if (list != NULL) {
        jclass list_cls = (*env)->GetObjectClass(env, list);
        jmethodID size = (*env)->GetMethodID(env, list_cls, "size", "()I");
        jmethodID get = (*env)->GetMethodID(env, list_cls, "get", "(I)Ljava/lang/Object;");
        count = (*env)->CallIntMethod(env, list, size);
        if (clear_exception(env)) {
            count = 0;
        }
        for (int i = 0; i < count; i++) {
            jobject sensor = (*env)->CallObjectMethod(env, list, get, (jint) i);
            clear_exception(env);
            jstring name = (jstring) call_object(env, sensor, "getName", "()Ljava/lang/String;");
            char buf[256];
            copy_jstring(env, name, buf, sizeof(buf));
            if (contains_ci(buf, "goldfish")) {
                goldfish = 1;
            }
            if (names != NULL && name != NULL) {
                list_add(env, names, name);
            } else if (name != NULL) {
                (*env)->DeleteLocalRef(env, name);
            }
            if (sensor != NULL) {
                (*env)->DeleteLocalRef(env, sensor);
            }
        }
        (*env)->DeleteLocalRef(env, list_cls);
        (*env)->DeleteLocalRef(env, list);
    }
    if (sm != NULL) {
        (*env)->DeleteLocalRef(env, sm);
    }
    map_put(env, details, "sensorList", names);
    map_put(env, details, "sensorCount", box_int(env, count));
    /* A phone has at least an accelerometer, a magnetometer and a proximity sensor. */
    return count < 3 || goldfish;
}

static int check_android_version(JNIEnv *env, jobject details) {
    char release[64];
    static_string(env, "android/os/Build$VERSION", "RELEASE", release, sizeof(release));
    int sdk_int = 0;
    jclass cls = (*env)->FindClass(env, "android/os/Build$VERSION");
    if (cls != NULL) {
        jfieldID fid = (*env)->GetStaticFieldID(env, cls, "SDK_INT", "I");
        if (fid != NULL) {
            sdk_int = (*env)->GetStaticIntField(env, cls, fid);
        }
        clear_exception(env);
        (*env)->DeleteLocalRef(env, cls);
    } else {
        clear_exception(env);
    }
    char version[1024] = "";
    read_file("/proc/version", version, sizeof(version));
    version[strcspn(version, "\n")] = '\0';
    map_put(env, details, "sdkInt", box_int(env, sdk_int));
    map_put(env, details, "release", jstr(env, release));
    map_put(env, details, "kernel", jstr(env, version));
    /* Emulator kernels are built from the goldfish/ranchu trees. */
    return contains_ci(version, "goldfish") || contains_ci(version, "ranchu") || contains_ci(version, "qemu");
}

static jobject content_resolver(JNIEnv *env, jobject context) {
    return call_object(env, context, "getContentResolver", "()Landroid/content/ContentResolver;");
}

static int check_device_id(JNIEnv *env, jobject context, jobject details) {
    char android_id[128] = "";
    jobject cr = content_resolver(env, context);
    jclass cls = (*env)->FindClass(env, "android/provider/Settings$Secure");
    if (cls != NULL && cr != NULL) {
        jmethodID get = (*env)->GetStaticMethodID(env, cls, "getString",
                                                  "(Landroid/content/ContentResolver;Ljava/lang/String;)Ljava/lang/String;");
        if (get != NULL) {
            jstring name = (*env)->NewStringUTF(env, "android_id");
            jstring value = (jstring) (*env)->CallStaticObjectMethod(env, cls, get, cr, name);
            if (!clear_exception(env)) {
                copy_jstring(env, value, android_id, sizeof(android_id));
            }
            (*env)->DeleteLocalRef(env, name);
            if (value != NULL) {
                (*env)->DeleteLocalRef(env, value);
            }
        }
    }
    clear_exception(env);
    if (cls != NULL) {
        (*env)->DeleteLocalRef(env, cls);
    }
    if (cr != NULL) {
        (*env)->DeleteLocalRef(env, cr);
    }
    /* Missing, all zeros, or the id that old emulator images share. */
    int valid = android_id[0] != '\0' && strspn(android_id, "0") != strlen(android_id)
                && strcmp(android_id, "9774d56d682e549c") != 0;
    map_put(env, details, "androidIdValid", box_bool(env, valid));
    return !valid;
}

static int global_setting(JNIEnv *env, jobject cr, const char *name) {
    jclass cls = (*env)->FindClass(env, "android/provider/Settings$Global");
    if (cls == NULL || cr == NULL) {
        clear_exception(env);
        return 0;
    }
    int value = 0;
    jmethodID get = (*env)->GetStaticMethodID(env, cls, "getInt", "(Landroid/content/ContentResolver;Ljava/lang/String;I)I");
    if (get != NULL) {
        jstring jname = (*env)->NewStringUTF(env, name);
        value = (*env)->CallStaticIntMethod(env, cls, get, cr, jname, (jint) 0);
        if (clear_exception(env)) {
            value = 0;
        }
        (*env)->DeleteLocalRef(env, jname);
    }
    clear_exception(env);
    (*env)->DeleteLocalRef(env, cls);
    return value;
}

static int check_developer_mode(JNIEnv *env, jobject context, jobject details) {
    jobject cr = content_resolver(env, context);
    int developer = global_setting(env, cr, "development_settings_enabled") != 0;
    int adb = global_setting(env, cr, "adb_enabled") != 0;
    if (cr != NULL) {
        (*env)->DeleteLocalRef(env, cr);
    }
    map_put(env, details, "developerMode", box_bool(env, developer));
    map_put(env, details, "adbEnabled", box_bool(env, adb));
    /* Emulator images come with USB debugging switched on. */
    return adb;
}

static int check_cpu_temp(JNIEnv *env, jobject details) {
    float max_temp = -1.0f;
    for (int i = 0; i < 32; i++) {
        char path[64];
        char buf[32];
        snprintf(path, sizeof(path), "/sys/class/thermal/thermal_zone%d/temp", i);
        if (read_file(path, buf, sizeof(buf)) <= 0) {
            continue;
        }
        float t = (float) atof(buf);
        if (t > 1000.0f) {
            t /= 1000.0f; /* millidegrees */
        }
        if (t > max_temp) {
            max_temp = t;
        }
    }
    map_put(env, details, "cpuTemp", box_float(env, max_temp));
    /* Virtual devices expose no thermal zone. */
    return max_temp <= 0.0f;
}

static int check_function_verify(JNIEnv *env, jobject details) {
    /* Arm-on-x86 translators (native bridge) and emulator libraries mapped into this process. */
    static const char *libs[] = {"libhoudini", "libnb.so", "libqemu", "goldfish"};
    int hit = 0;
    FILE *f = fopen("/proc/self/maps", "r");
    if (f != NULL) {
        char line[1024];
        while (!hit && fgets(line, sizeof(line), f) != NULL) {
            for (size_t i = 0; i < sizeof(libs) / sizeof(libs[0]); i++) {
                if (strstr(line, libs[i]) != NULL) {
                    hit = 1;
                    break;
                }
            }
        }
        fclose(f);
    }
    map_put(env, details, "nativeBridge", box_bool(env, hit));
    return hit;
}

/*
 * Runs every enabled check, scores the hits (sum of hit weights over the sum of enabled weights)
 * and delivers SimulatorDetectionResult to DetectionCallback.onDetectionResult on this thread.
 */
JNIEXPORT void JNICALL
Java_com_fenletix_plugin_sa_GSSimulatorDetector_nativeStartDetection(JNIEnv *env, jobject thiz, jlong ptr, jobject context) {
    SimulatorDetector *d = (SimulatorDetector *) (intptr_t) ptr;
    if (d == NULL || context == NULL) {
        return;
    }
    jobject detected = new_object(env, "java/util/ArrayList", "()V");
    jobject scores = new_object(env, "java/util/HashMap", "()V");
    jobject details = new_object(env, "java/util/HashMap", "()V");
    if (detected == NULL || scores == NULL || details == NULL) {
        return;
    }
    float enabled_weight = 0.0f;
    float hit_weight = 0.0f;
    for (int i = 0; i < ITEM_COUNT; i++) {
        if (!d->enabled[i]) {
            continue;
        }
        int hit = 0;
        switch (i) {
            case ITEM_FEATURE_FILE: hit = check_feature_file(env, details); break;
            case ITEM_CPU_ARCH: hit = check_cpu_arch(env, details); break;
            case ITEM_BUILD_PROP: hit = check_build_prop(env, details); break;
            case ITEM_SENSOR: hit = check_sensor(env, context, details); break;
            case ITEM_ANDROID_VERSION: hit = check_android_version(env, details); break;
            case ITEM_DEVICE_ID: hit = check_device_id(env, context, details); break;
            case ITEM_DEVELOPER_MODE: hit = check_developer_mode(env, context, details); break;
            case ITEM_CPU_TEMP: hit = check_cpu_temp(env, details); break;
            case ITEM_FUNCTION_VERIFY: hit = check_function_verify(env, details); break;
            default: break;
        }
        enabled_weight += ITEM_WEIGHTS[i];
        if (hit) {
            hit_weight += ITEM_WEIGHTS[i];
            list_add(env, detected, jstr(env, ITEM_NAMES[i]));
        }
        map_put(env, scores, ITEM_NAMES[i], box_float(env, hit ? ITEM_WEIGHTS[i] : 0.0f));
    }
    float total = enabled_weight > 0.0f ? hit_weight / enabled_weight : 0.0f;
    int is_simulator = enabled_weight > 0.0f && total >= d->threshold;

    jobject result = new_object(env, "com/fenletix/plugin/sa/SimulatorDetectionResult",
                                "(ZFLjava/util/List;Ljava/util/Map;Ljava/util/Map;)V",
                                is_simulator ? JNI_TRUE : JNI_FALSE, (jdouble) total, detected, scores, details);
    jclass cb_cls = (*env)->GetObjectClass(env, d->callback);
    jmethodID on_result = (*env)->GetMethodID(env, cb_cls, "onDetectionResult",
                                              "(Lcom/fenletix/plugin/sa/SimulatorDetectionResult;)V");
    /* An exception thrown by the callback is left pending for the Java caller. */
    if (on_result != NULL) {
        (*env)->CallVoidMethod(env, d->callback, on_result, result);
    } else {
        clear_exception(env);
    }
    (*env)->DeleteLocalRef(env, cb_cls);
    if (result != NULL) {
        (*env)->DeleteLocalRef(env, result);
    }
    (*env)->DeleteLocalRef(env, detected);
    (*env)->DeleteLocalRef(env, scores);
    (*env)->DeleteLocalRef(env, details);
}
