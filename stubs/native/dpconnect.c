/* Stand-in for libdpconnect, the native sealing of DPConnect (com.ralvavan.dp.connection.utils), which
 * can't be had. A plain seal that the server stand-in (stubs/com/ralvavan/backend) mirrors:
 *   K = 16 random bytes; crypt = UTF-8 of the data XOR K (cycled); crypted = "DPC1" XOR K;
 *   envKey = K XOR the server key's UTF-8 bytes (cycled); the three in standard Base64.
 * Opening reverses it and gives null when crypted doesn't open to "DPC1". */
#include <jni.h>
#include <stdint.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <time.h>

#define KEY_SIZE 16
static const char MARK[] = "DPC1";

typedef struct {
    char *serverKey;
    char *applicationKey;
} CCCrypto;

static char *copy_string(JNIEnv *env, jstring s)
{
    const char *chars = s ? (*env)->GetStringUTFChars(env, s, NULL) : "";
    char *copy = strdup(chars);
    if (s) (*env)->ReleaseStringUTFChars(env, s, chars);
    return copy;
}

/* XOR with the server key's bytes, cycled */
static void xor_server_key(const CCCrypto *cc, const unsigned char *in, unsigned char *out, size_t len)
{
    size_t keyLen = strlen(cc->serverKey);
    for (size_t i = 0; i < len; i++) {
        out[i] = keyLen ? in[i] ^ (unsigned char) cc->serverKey[i % keyLen] : in[i];
    }
}

static void random_key(unsigned char *k)
{
    FILE *f = fopen("/dev/urandom", "rb");
    size_t n = f ? fread(k, 1, KEY_SIZE, f) : 0;
    if (f) fclose(f);
    if (n != KEY_SIZE) {
        srand((unsigned) time(NULL) ^ (unsigned) clock());
        for (int i = 0; i < KEY_SIZE; i++) k[i] = (unsigned char) rand();
    }
}

static char *base64(const unsigned char *in, size_t len)
{
    static const char table[] = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/";
    char *out = malloc(4 * ((len + 2) / 3) + 1), *p = out;
    for (size_t i = 0; i < len; i += 3) {
        unsigned v = in[i] << 16 | (i + 1 < len ? in[i + 1] << 8 : 0) | (i + 2 < len ? in[i + 2] : 0);
        *p++ = table[v >> 18 & 63];
        *p++ = table[v >> 12 & 63];
        *p++ = i + 1 < len ? table[v >> 6 & 63] : '=';
        *p++ = i + 2 < len ? table[v & 63] : '=';
    }
    *p = 0;
    return out;
}

/* String.getBytes("UTF-8") and new String(bytes, "UTF-8"): JNI's own UTF is the modified form */
static jbyteArray utf8_bytes(JNIEnv *env, jstring s)
{
    jclass stringClass = (*env)->FindClass(env, "java/lang/String");
    jmethodID getBytes = (*env)->GetMethodID(env, stringClass, "getBytes", "(Ljava/lang/String;)[B");
    return (jbyteArray) (*env)->CallObjectMethod(env, s, getBytes, (*env)->NewStringUTF(env, "UTF-8"));
}

static jstring utf8_string(JNIEnv *env, const unsigned char *bytes, size_t len)
{
    jclass stringClass = (*env)->FindClass(env, "java/lang/String");
    jmethodID init = (*env)->GetMethodID(env, stringClass, "<init>", "([BLjava/lang/String;)V");
    jbyteArray array = (*env)->NewByteArray(env, (jsize) len);
    (*env)->SetByteArrayRegion(env, array, 0, (jsize) len, (const jbyte *) bytes);
    return (jstring) (*env)->NewObject(env, stringClass, init, array, (*env)->NewStringUTF(env, "UTF-8"));
}

JNIEXPORT jlong JNICALL Java_com_ralvavan_dp_connection_utils_DPConnect_nInitCCCrypto(JNIEnv *env, jclass clazz,
        jstring serverKey, jstring applicationKey)
{
    CCCrypto *cc = malloc(sizeof(CCCrypto));
    cc->serverKey = copy_string(env, serverKey);
    cc->applicationKey = copy_string(env, applicationKey);
    return (jlong) (intptr_t) cc;
}

JNIEXPORT void JNICALL Java_com_ralvavan_dp_connection_utils_DPConnect_nFreeCCCrypto(JNIEnv *env, jclass clazz, jlong ctx)
{
    CCCrypto *cc = (CCCrypto *) (intptr_t) ctx;
    if (cc) {
        free(cc->serverKey);
        free(cc->applicationKey);
        free(cc);
    }
}

JNIEXPORT jstring JNICALL Java_com_ralvavan_dp_connection_utils_DPConnect_nEncodedDataWithString(JNIEnv *env, jclass clazz,
        jlong ctx, jstring data)
{
    CCCrypto *cc = (CCCrypto *) (intptr_t) ctx;
    if (!cc || !data) return NULL;

    unsigned char k[KEY_SIZE], crypted[4], envKey[KEY_SIZE];
    random_key(k);

    jbyteArray array = utf8_bytes(env, data);
    jsize len = (*env)->GetArrayLength(env, array);
    unsigned char *crypt = malloc(len ? len : 1);
    (*env)->GetByteArrayRegion(env, array, 0, len, (jbyte *) crypt);
    for (jsize i = 0; i < len; i++) crypt[i] ^= k[i % KEY_SIZE];
    for (int i = 0; i < 4; i++) crypted[i] = (unsigned char) MARK[i] ^ k[i];
    xor_server_key(cc, k, envKey, KEY_SIZE);

    char *b64Crypt = base64(crypt, len), *b64Crypted = base64(crypted, 4), *b64EnvKey = base64(envKey, KEY_SIZE);
    size_t size = strlen(b64Crypt) + strlen(b64Crypted) + strlen(b64EnvKey) + 64;
    char *json = malloc(size);
    snprintf(json, size, "{\"crypt\":\"%s\",\"seal\":{\"crypted\":\"%s\",\"envKey\":\"%s\"}}", b64Crypt, b64Crypted, b64EnvKey);
    jstring result = (*env)->NewStringUTF(env, json);

    free(json);
    free(b64Crypt);
    free(b64Crypted);
    free(b64EnvKey);
    free(crypt);
    return result;
}

JNIEXPORT jstring JNICALL Java_com_ralvavan_dp_connection_utils_DPConnect_nStringWithDataDictionary(JNIEnv *env, jclass clazz,
        jlong ctx, jbyteArray crypt, jbyteArray crypted, jbyteArray envKey)
{
    CCCrypto *cc = (CCCrypto *) (intptr_t) ctx;
    if (!cc || !crypt || !crypted || !envKey) return NULL;

    jsize keyLen = (*env)->GetArrayLength(env, envKey);
    if (keyLen == 0 || (*env)->GetArrayLength(env, crypted) != 4) return NULL;

    unsigned char *k = malloc(keyLen), mark[4];
    (*env)->GetByteArrayRegion(env, envKey, 0, keyLen, (jbyte *) k);
    xor_server_key(cc, k, k, keyLen);
    (*env)->GetByteArrayRegion(env, crypted, 0, 4, (jbyte *) mark);
    for (int i = 0; i < 4; i++) {
        if ((mark[i] ^ k[i % keyLen]) != (unsigned char) MARK[i]) {
            free(k);
            return NULL;
        }
    }

    jsize len = (*env)->GetArrayLength(env, crypt);
    unsigned char *plain = malloc(len ? len : 1);
    (*env)->GetByteArrayRegion(env, crypt, 0, len, (jbyte *) plain);
    for (jsize i = 0; i < len; i++) plain[i] ^= k[i % keyLen];
    jstring result = utf8_string(env, plain, len);

    free(plain);
    free(k);
    return result;
}
