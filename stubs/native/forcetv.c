/*
 * Plain stand-in for ForceTV's native engine libforcetv (a closed P2P engine, not rebuilt).
 * com.drarilin.android.ForceTV loads it and calls start, startWithLog and stop; here they start
 * nothing and answer 0, so nothing serves the engine's local address 127.0.0.1:9906 and a player
 * takes its own failure path. The build compiles it with the machine's gcc (x86 or Arm).
 */
#include <jni.h>

JNIEXPORT jint JNICALL Java_com_drarilin_android_ForceTV_start(JNIEnv *env, jobject self, jint port, jint size) {
    return 0;
}

JNIEXPORT jint JNICALL Java_com_drarilin_android_ForceTV_startWithLog(JNIEnv *env, jobject self, jint port, jint size,
                                                                      jbyteArray data) {
    return 0;
}

JNIEXPORT jint JNICALL Java_com_drarilin_android_ForceTV_stop(JNIEnv *env, jobject self) {
    return 0;
}
