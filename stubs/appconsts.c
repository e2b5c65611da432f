/*
 * Stand-in for the native library "appconsts", which AppConsts loads in its static block.
 * It holds no licence key: getAppLicenseKey answers null.
 */
#include <jni.h>

JNIEXPORT jstring JNICALL Java_jp_valdefen_wcatkr_AppConsts_getAppLicenseKey(JNIEnv *env, jclass cls) {
    return NULL;
}
