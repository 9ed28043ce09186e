/*
 * Stand-in for the game's C++ library (the engine and its game code are not here).
 * It implements every native method of the Java classes: the IAP key and the product ids
 * that InApp asks for, and the callbacks through which the Java side answers the game.
 * Each call is written to the Android log under the tag "GameLib", so a run or a test
 * reads what the game was told.
 */
#include <jni.h>
#include <stdio.h>

#define TAG "GameLib"

/* Index 0 is the non-consumable product; the others are consumable (InApp.isConsumable). */
static const char *PRODUCT_IDS[6] = {
    "remove_ads", "gold_100", "gold_300", "gold_500", "gold_1000", "gold_3000"
};

static void log_line(JNIEnv *env, const char *line) {
    jclass log = (*env)->FindClass(env, "android/util/Log");
    jmethodID d = (*env)->GetStaticMethodID(env, log, "d", "(Ljava/lang/String;Ljava/lang/String;)I");
    (*env)->CallStaticIntMethod(env, log, d, (*env)->NewStringUTF(env, TAG), (*env)->NewStringUTF(env, line));
}

JNIEXPORT jstring JNICALL Java_com_velrevan_zikirifree_InApp_cplusCallGetIAPKey(JNIEnv *env, jobject self) {
    /* No licence key is made here: the stand-in hands over an empty one. */
    log_line(env, "cplusCallGetIAPKey()");
    return (*env)->NewStringUTF(env, "");
}

JNIEXPORT jstring JNICALL Java_com_velrevan_zikirifree_InApp_cplusCallGetProductID(JNIEnv *env, jclass cls, jint index) {
    char line[64];
    snprintf(line, sizeof line, "cplusCallGetProductID(%d)", (int) index);
    log_line(env, line);
    return (*env)->NewStringUTF(env, index >= 0 && index < 6 ? PRODUCT_IDS[index] : "");
}

JNIEXPORT void JNICALL Java_com_velrevan_zikirifree_InApp_cplusCallBuyProductMethod(JNIEnv *env, jclass cls, jstring sku, jstring json, jstring signature) {
    const char *s = (*env)->GetStringUTFChars(env, sku, NULL);
    const char *j = (*env)->GetStringUTFChars(env, json, NULL);
    const char *g = (*env)->GetStringUTFChars(env, signature, NULL);
    char line[8192];
    snprintf(line, sizeof line, "cplusCallBuyProductMethod(%s|%s|%s)", s, j, g);
    (*env)->ReleaseStringUTFChars(env, sku, s);
    (*env)->ReleaseStringUTFChars(env, json, j);
    (*env)->ReleaseStringUTFChars(env, signature, g);
    log_line(env, line);
}

JNIEXPORT void JNICALL Java_com_velrevan_zikirifree_TapjoyHelper_cplusCallcallBackAd(JNIEnv *env, jclass cls, jint value) {
    char line[64];
    snprintf(line, sizeof line, "cplusCallcallBackAd(%d)", (int) value);
    log_line(env, line);
}

JNIEXPORT void JNICALL Java_com_velrevan_zikirifree_UnityAdsHelper_cplusCallcallBackShow(JNIEnv *env, jclass cls, jboolean skipped) {
    log_line(env, skipped ? "UnityAds cplusCallcallBackShow(true)" : "UnityAds cplusCallcallBackShow(false)");
}

JNIEXPORT void JNICALL Java_com_velrevan_zikirifree_VungleHelper_cplusCallcallBackShow(JNIEnv *env, jclass cls, jboolean skipped) {
    log_line(env, skipped ? "Vungle cplusCallcallBackShow(true)" : "Vungle cplusCallcallBackShow(false)");
}

JNIEXPORT void JNICALL Java_com_velrevan_zikirifree_GameCenter_cplusCallrevealAchievementMethod(JNIEnv *env, jclass cls, jlong xp) {
    char line[64];
    snprintf(line, sizeof line, "cplusCallrevealAchievementMethod(%lld)", (long long) xp);
    log_line(env, line);
}

JNIEXPORT void JNICALL Java_com_velrevan_zikirifree_GameCenter_cplusCallgetRankMethod(JNIEnv *env, jclass cls, jlong rank, jlong score) {
    char line[128];
    snprintf(line, sizeof line, "cplusCallgetRankMethod(%lld, %lld)", (long long) rank, (long long) score);
    log_line(env, line);
}

JNIEXPORT void JNICALL Java_com_velrevan_zikirifree_GameCenter_cplusCallCloudCallback(JNIEnv *env, jclass cls, jint code, jstring data) {
    const char *s = (*env)->GetStringUTFChars(env, data, NULL);
    char line[8192];
    snprintf(line, sizeof line, "cplusCallCloudCallback(%d, %s)", (int) code, s);
    (*env)->ReleaseStringUTFChars(env, data, s);
    log_line(env, line);
}
