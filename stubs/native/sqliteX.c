/* Stand-in for libsqliteX, the native part of the SQLite Android bindings, which no registry serves.
 * The Java side (stubs/org/sqlite/database/sqlite) hands every call on to android.database.sqlite, so
 * the library only has to load: System.loadLibrary("sqliteX") succeeds. */
#include <jni.h>

JNIEXPORT jint JNICALL JNI_OnLoad(JavaVM *vm, void *reserved)
{
    return JNI_VERSION_1_6;
}
