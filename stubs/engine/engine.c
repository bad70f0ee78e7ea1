/*
 * Stand-in for the native engine libraries that the app loads by JNI. Each native method that the
 * Java code calls logs one line through android.util.Log, tag "engine", naming the call and its
 * arguments, and returns 0. It renders, plays and downloads nothing, and calls nothing back.
 */
#include <jni.h>
#include <stdarg.h>
#include <stdio.h>

#define LINE 1024

static void logline(JNIEnv *env, const char *fmt, ...)
{
    char line[LINE];
    va_list args;
    va_start(args, fmt);
    vsnprintf(line, sizeof line, fmt, args);
    va_end(args);
    jclass log = (*env)->FindClass(env, "android/util/Log");
    jmethodID i = (*env)->GetStaticMethodID(env, log, "i", "(Ljava/lang/String;Ljava/lang/String;)I");
    jstring tag = (*env)->NewStringUTF(env, "engine");
    jstring msg = (*env)->NewStringUTF(env, line);
    (*env)->CallStaticIntMethod(env, log, i, tag, msg);
    (*env)->DeleteLocalRef(env, msg);
    (*env)->DeleteLocalRef(env, tag);
    (*env)->DeleteLocalRef(env, log);
}

/* An object argument as text (its toString), in one of a few buffers so that a call can use several. */
static const char *text(JNIEnv *env, jobject value)
{
    static __thread char buffers[4][LINE];
    static __thread int next;
    char *out = buffers[next++ % 4];
    if (value == NULL) {
        snprintf(out, LINE, "null");
        return out;
    }
    jclass object = (*env)->FindClass(env, "java/lang/Object");
    jmethodID toString = (*env)->GetMethodID(env, object, "toString", "()Ljava/lang/String;");
    jstring s = (jstring) (*env)->CallObjectMethod(env, value, toString);
    const char *chars = (*env)->GetStringUTFChars(env, s, NULL);
    snprintf(out, LINE, "%s", chars);
    (*env)->ReleaseStringUTFChars(env, s, chars);
    (*env)->DeleteLocalRef(env, s);
    (*env)->DeleteLocalRef(env, object);
    return out;
}

/* The natives that XLaunch and XGame both declare. */
#define ACTIVITY_NATIVES(C) \
JNIEXPORT jint JNICALL Java_com_app_xjiajia_##C##_nativeInit(JNIEnv *env, jobject self, \
        jstring a, jstring b, jstring c, jstring d) \
{ logline(env, "nativeInit(%s, %s, %s, %s)", text(env, a), text(env, b), text(env, c), text(env, d)); return 0; } \
JNIEXPORT void JNICALL Java_com_app_xjiajia_##C##_nativeSetSystemInfo(JNIEnv *env, jobject self, jobject info) \
{ logline(env, "nativeSetSystemInfo(%s)", text(env, info)); } \
JNIEXPORT void JNICALL Java_com_app_xjiajia_##C##_nativeKeyDown(JNIEnv *env, jclass cls, jint code) \
{ logline(env, "nativeKeyDown(%d)", code); } \
JNIEXPORT void JNICALL Java_com_app_xjiajia_##C##_nativeKeyUp(JNIEnv *env, jclass cls, jint code) \
{ logline(env, "nativeKeyUp(%d)", code); } \
JNIEXPORT void JNICALL Java_com_app_xjiajia_##C##_nativeTouchEvent(JNIEnv *env, jobject self, \
        jint action, jfloat x, jfloat y) \
{ logline(env, "nativeTouchEvent(%d, %g, %g)", action, x, y); } \
JNIEXPORT void JNICALL Java_com_app_xjiajia_##C##_nativeOnSensorChanged(JNIEnv *env, jclass cls, \
        jfloat x, jfloat y, jfloat z) \
{ logline(env, "nativeOnSensorChanged(%g, %g, %g)", x, y, z); } \
JNIEXPORT void JNICALL Java_com_app_xjiajia_##C##_nativeShowMiniStats(JNIEnv *env, jobject self) \
{ logline(env, "nativeShowMiniStats()"); } \
JNIEXPORT void JNICALL Java_com_app_xjiajia_##C##_nativeStop(JNIEnv *env, jobject self) \
{ logline(env, "nativeStop()"); } \
JNIEXPORT void JNICALL Java_com_app_xjiajia_##C##_nativeGetControllerServiceInfo(JNIEnv *env, jobject self, \
        jstring params, jint state) \
{ logline(env, "nativeGetControllerServiceInfo(%s, %d)", text(env, params), state); } \
JNIEXPORT void JNICALL Java_com_app_xjiajia_##C##_nativeBluetoothPhoneMessage(JNIEnv *env, jobject self, \
        jint state, jbyte a0, jbyte a1, jbyte a2, jbyte a3, jbyte a4, jbyte a5, jbyte a6) \
{ logline(env, "nativeBluetoothPhoneMessage(%d, %d, %d, %d, %d, %d, %d, %d)", state, a0, a1, a2, a3, a4, a5, a6); }

ACTIVITY_NATIVES(XLaunch)
ACTIVITY_NATIVES(XGame)

JNIEXPORT void JNICALL Java_com_app_xjiajia_XGame_nativeExitGame(JNIEnv *env, jobject self)
{ logline(env, "nativeExitGame()"); }

/* The natives that DemoRenderer and GameRenderer both declare. */
#define RENDERER_NATIVES(C) \
JNIEXPORT void JNICALL Java_com_app_xjiajia_##C##_nativeResize(JNIEnv *env, jclass cls, \
        jint w, jint h, jint screenWidth, jint screenHeight) \
{ logline(env, "nativeResize(%d, %d, %d, %d)", w, h, screenWidth, screenHeight); } \
JNIEXPORT jint JNICALL Java_com_app_xjiajia_##C##_nativeRender(JNIEnv *env, jclass cls) \
{ logline(env, "nativeRender()"); return 0; }

RENDERER_NATIVES(DemoRenderer)
RENDERER_NATIVES(GameRenderer)

JNIEXPORT void JNICALL Java_com_app_xjiajia_DeamonService_nativeRun(JNIEnv *env, jobject self, jstring root)
{ logline(env, "nativeRun(%s)", text(env, root)); }
