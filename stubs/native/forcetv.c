/*
 * Stand-in for ForceTV's native engine libforcetv (a closed P2P engine, not rebuilt).
 * com.drarilin.android.ForceTV loads it and calls start, startWithLog and stop; here they start and
 * stop the engine's smallest working form, the Java class forcetv.ForceTvEngine (stubs/forcetv),
 * which serves the engine's local address 127.0.0.1:<port>. The build compiles it with the
 * machine's gcc (x86 or Arm).
 */
#include <jni.h>

static jint call(JNIEnv *env, const char *name, const char *signature, jint port) {
    jclass engine = (*env)->FindClass(env, "forcetv/ForceTvEngine");
    if (engine == NULL) {
        (*env)->ExceptionClear(env);
        return -1;
    }
    jmethodID method = (*env)->GetStaticMethodID(env, engine, name, signature);
    if (method == NULL) {
        (*env)->ExceptionClear(env);
        return -1;
    }
    return port < 0 ? (*env)->CallStaticIntMethod(env, engine, method)
                    : (*env)->CallStaticIntMethod(env, engine, method, port);
}

JNIEXPORT jint JNICALL Java_com_drarilin_android_ForceTV_start(JNIEnv *env, jobject self, jint port, jint size) {
    return call(env, "start", "(I)I", port);
}

JNIEXPORT jint JNICALL Java_com_drarilin_android_ForceTV_startWithLog(JNIEnv *env, jobject self, jint port, jint size,
                                                                      jbyteArray data) {
    return call(env, "start", "(I)I", port);
}

JNIEXPORT jint JNICALL Java_com_drarilin_android_ForceTV_stop(JNIEnv *env, jobject self) {
    return call(env, "stop", "()I", -1);
}
