/* Stand-in for libmemchunk, the native memory of Fresco's image pipeline
 * (com.facebook.imagepipeline.memory.NativeMemoryChunk), whose Android build can't load here. The same
 * work for this machine: a chunk is malloc'ed memory, its address the Java side's mNativePtr; bytes are
 * copied in and out of Java arrays, between chunks, and read one at a time. */
#include <jni.h>
#include <stdint.h>
#include <stdlib.h>
#include <string.h>

#define PTR(address) ((void *) (intptr_t) (address))

JNIEXPORT jlong JNICALL Java_com_facebook_imagepipeline_memory_NativeMemoryChunk_nativeAllocate(JNIEnv *env, jclass clazz, jint size)
{
    void *chunk = malloc(size);
    if (!chunk) {
        (*env)->ThrowNew(env, (*env)->FindClass(env, "java/lang/OutOfMemoryError"), "could not allocate native memory");
    }
    return (jlong) (intptr_t) chunk;
}

JNIEXPORT void JNICALL Java_com_facebook_imagepipeline_memory_NativeMemoryChunk_nativeFree(JNIEnv *env, jclass clazz, jlong address)
{
    free(PTR(address));
}

JNIEXPORT void JNICALL Java_com_facebook_imagepipeline_memory_NativeMemoryChunk_nativeCopyToByteArray(JNIEnv *env, jclass clazz,
        jlong address, jbyteArray array, jint offset, jint count)
{
    (*env)->SetByteArrayRegion(env, array, offset, count, PTR(address));
}

JNIEXPORT void JNICALL Java_com_facebook_imagepipeline_memory_NativeMemoryChunk_nativeCopyFromByteArray(JNIEnv *env, jclass clazz,
        jlong address, jbyteArray array, jint offset, jint count)
{
    (*env)->GetByteArrayRegion(env, array, offset, count, PTR(address));
}

JNIEXPORT void JNICALL Java_com_facebook_imagepipeline_memory_NativeMemoryChunk_nativeMemcpy(JNIEnv *env, jclass clazz,
        jlong destination, jlong source, jint count)
{
    memcpy(PTR(destination), PTR(source), count);
}

JNIEXPORT jbyte JNICALL Java_com_facebook_imagepipeline_memory_NativeMemoryChunk_nativeReadByte(JNIEnv *env, jclass clazz, jlong address)
{
    return *(jbyte *) PTR(address);
}
