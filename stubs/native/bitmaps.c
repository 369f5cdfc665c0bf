/* Stand-in for libbitmaps, the native bitmap helpers of Fresco's image pipeline
 * (com.facebook.imagepipeline.nativecode.Bitmaps), whose Android build can't load here. Bitmaps loads it
 * before the pipeline's bitmap factory (ArtBitmapFactory) hands out a bitmap. Of its natives this SDK's
 * path calls only nativeCopyBitmap (BasePostprocessor): the pixels of one bitmap copied into another of
 * the same size and config, through the bitmaps' own copyPixelsToBuffer/copyPixelsFromBuffer. Pinning and
 * byte buffers serve the pre-Lollipop decoders only and are left out. */
#include <jni.h>
#include <stdlib.h>

JNIEXPORT void JNICALL Java_com_facebook_imagepipeline_nativecode_Bitmaps_nativeCopyBitmap(JNIEnv *env, jclass clazz,
        jobject dest, jint destStride, jobject src, jint srcStride, jint rows)
{
    /* same size and config: both bitmaps' rows have the same stride */
    jlong size = (jlong) srcStride * rows;
    void *pixels = malloc(size);
    jclass bitmap = (*env)->GetObjectClass(env, src);
    (*env)->CallVoidMethod(env, src, (*env)->GetMethodID(env, bitmap, "copyPixelsToBuffer", "(Ljava/nio/Buffer;)V"),
            (*env)->NewDirectByteBuffer(env, pixels, size));
    if (!(*env)->ExceptionCheck(env)) {
        (*env)->CallVoidMethod(env, dest, (*env)->GetMethodID(env, bitmap, "copyPixelsFromBuffer", "(Ljava/nio/Buffer;)V"),
                (*env)->NewDirectByteBuffer(env, pixels, size));
    }
    free(pixels);
}
