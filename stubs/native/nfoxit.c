/* Stand-in for libnfoxit, the reader's native glue to the PDF SDK, which no registry serves. Its one
 * call, ZalteroUtils.openCrypted (an encrypted issue's PDF opened from its decrypted data), is
 * refused like every call of the never-unlocked SDK stand-in (fsdk_android.c): no handle is written,
 * and ZalteroUtils turns the nonzero status into the exception its callers catch. */
#include <jni.h>

#define ERR_UNLICENSED (-10)

JNIEXPORT jint JNICALL JNI_OnLoad(JavaVM *vm, void *reserved)
{
    return JNI_VERSION_1_6;
}

JNIEXPORT jint JNICALL Java_com_ralvavan_dp_reader_layoutelements_pdf_tile_ZalteroUtils_openCrypted(JNIEnv *env,
        jclass cls, jstring path, jbyteArray data, jint offset, jint modes, jobject docHandle, jobject fileHandle)
{
    return ERR_UNLICENSED;
}
