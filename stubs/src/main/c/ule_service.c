/*
 * Stand-in for the ULE service engine's native libraries (libule_service, libule_napi), which can't be had: the engine
 * runs a card service's JavaScript bundle. This one runs no JavaScript. It implements ULEServiceJNI's native methods:
 * it attaches a shell to the Java object, takes the bundle path (a readable bundle is loaded, else the load fails),
 * takes the card lifecycle calls and the UI events (with no JavaScript to run, they ask nothing of it), and hands a card's update data back to the card as
 * its data through the Java callbacks that ULEServiceJNI declares for the native side. The Maven build compiles it
 * twice: libule_service with the methods, and libule_napi (the engine's JavaScript binding) empty.
 */
#ifdef ULE_SERVICE
#include <jni.h>
#include <stdarg.h>
#include <stdint.h>
#include <stdlib.h>
#include <unistd.h>

typedef struct {
    jobject holder;   /* the ULEServiceJNI that attached */
    int loaded;
} Shell;

#define SHELL(id) ((Shell *) (intptr_t) (id))

static void call_void(JNIEnv *env, jobject holder, const char *name, const char *sig, ...) {
    jmethodID method = (*env)->GetMethodID(env, (*env)->GetObjectClass(env, holder), name, sig);
    if (method == NULL) return;
    va_list args;
    va_start(args, sig);
    (*env)->CallVoidMethodV(env, holder, method, args);
    va_end(args);
}

JNIEXPORT jlong JNICALL Java_com_oplus_ule_ULEServiceJNI_nativeAttach(JNIEnv *env, jobject self, jobject holder) {
    Shell *shell = calloc(1, sizeof(Shell));
    shell->holder = (*env)->NewGlobalRef(env, holder);
    return (jlong) (intptr_t) shell;
}

JNIEXPORT void JNICALL Java_com_oplus_ule_ULEServiceJNI_nativeInit(JNIEnv *env, jobject self, jlong id, jint mode) {
}

/* onLoad() for a bundle the engine can read, onError(3) for one it can't */
static void load(JNIEnv *env, Shell *shell, int readable) {
    shell->loaded = readable;
    if (readable) {
        call_void(env, shell->holder, "onLoad", "()V");
    } else {
        call_void(env, shell->holder, "onError", "(I)V", (jint) 3);
    }
}

JNIEXPORT void JNICALL Java_com_oplus_ule_ULEServiceJNI_nativeSetBundlePath(JNIEnv *env, jobject self, jlong id,
        jstring bundle, jstring libPath) {
    const char *path = bundle == NULL ? NULL : (*env)->GetStringUTFChars(env, bundle, NULL);
    int readable = path != NULL && access(path, R_OK) == 0;
    if (path != NULL) (*env)->ReleaseStringUTFChars(env, bundle, path);
    load(env, SHELL(id), readable);
}

/* the bundle in the app's assets: the asset manager holds it */
JNIEXPORT void JNICALL Java_com_oplus_ule_ULEServiceJNI_nativeSetJavaAssetManager(JNIEnv *env, jobject self, jlong id,
        jobject assets, jstring bundleType, jstring libPath) {
    load(env, SHELL(id), assets != NULL);
}

JNIEXPORT void JNICALL Java_com_oplus_ule_ULEServiceJNI_nativeDestroy(JNIEnv *env, jobject self, jlong id) {
    Shell *shell = SHELL(id);
    (*env)->DeleteGlobalRef(env, shell->holder);
    free(shell);
}

JNIEXPORT void JNICALL Java_com_oplus_ule_ULEServiceJNI_nativeOnCreate(JNIEnv *env, jobject self, jlong id, jstring c) {
}

JNIEXPORT void JNICALL Java_com_oplus_ule_ULEServiceJNI_nativeOnDestory(JNIEnv *env, jobject self, jlong id, jstring c) {
}

JNIEXPORT void JNICALL Java_com_oplus_ule_ULEServiceJNI_nativeOnShow(JNIEnv *env, jobject self, jlong id, jstring c) {
}

JNIEXPORT void JNICALL Java_com_oplus_ule_ULEServiceJNI_nativeOnHide(JNIEnv *env, jobject self, jlong id, jstring c) {
}

JNIEXPORT void JNICALL Java_com_oplus_ule_ULEServiceJNI_nativeOnUIEvent(JNIEnv *env, jobject self, jlong id,
        jstring cardId, jstring eventType, jstring eventData) {
}

/* the card's update data goes back to the card as its data, with no options, sent at once */
JNIEXPORT void JNICALL Java_com_oplus_ule_ULEServiceJNI_nativeOnUpdateData(JNIEnv *env, jobject self, jlong id,
        jstring cardId, jstring data) {
    Shell *shell = SHELL(id);
    if (!shell->loaded) return;
    call_void(env, shell->holder, "onSetData", "(Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;Z)V",
              cardId, data, NULL, JNI_FALSE);
}
#endif
