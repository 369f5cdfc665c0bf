/* Stand-in for libfsdk_android, the native core of the Zaltero PDF SDK (com.zaltero.gsdk), which no
 * registry serves. It renders nothing: it answers as a library that was never unlocked. Initializing
 * the memory needs no licence and succeeds; unlock refuses every key, as none is held here; a file
 * handler is then refused with the same status, so no document, page or renderer is ever opened and
 * each PDF call of the reader ends in the PDFException its caller handles. Only the natives reached
 * before that refusal are here: every other SDK native takes a handle that none of these hands out. */
#include <jni.h>

/* The status of a call the library refuses while it is not unlocked. */
#define ERR_UNLICENSED (-10)

JNIEXPORT jint JNICALL JNI_OnLoad(JavaVM *vm, void *reserved)
{
    return JNI_VERSION_1_6;
}

JNIEXPORT jint JNICALL Java_com_zaltero_gsdk_PDFLibrary_Na_1initialize(JNIEnv *env, jobject library,
        jint memorySize, jboolean scalable)
{
    return 0;
}

JNIEXPORT jint JNICALL Java_com_zaltero_gsdk_PDFLibrary_Na_1unlock(JNIEnv *env, jobject library,
        jstring licenseId, jstring unlockCode)
{
    return ERR_UNLICENSED;
}

JNIEXPORT jint JNICALL Java_com_zaltero_gsdk_utils_FileHandler_Na_1createFromFileName(JNIEnv *env, jclass cls,
        jstring fileName, jint mode, jobject outHandle)
{
    return ERR_UNLICENSED;
}
