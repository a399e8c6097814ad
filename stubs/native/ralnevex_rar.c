/*
 * Stand-in for the maker's native archive engine (library "ralnevex_rar"), which can't be had.
 * Each JNI function hands its call to the Java stand-in engine com.ralnevex.rar.EngineStub
 * (stubs/java), which does the work with junrar and java.util.zip.
 * Build: gcc -shared -fPIC -I$JAVA_HOME/include -I$JAVA_HOME/include/linux
 *          -o libralnevex_rar.so ralnevex_rar.c
 */
#include <jni.h>
#include <stdlib.h>

#define ENGINE_CLASS "com/ralnevex/rar/EngineStub"

/* The year this library was built, from __DATE__ ("Mmm dd yyyy"). */
JNIEXPORT jint JNICALL Java_com_ralnevex_rar_RarJni_libGetBuildYear(JNIEnv *env, jclass cls)
{
  return atoi(__DATE__ + 7);
}

JNIEXPORT jint JNICALL Java_com_ralnevex_rar_RarJni_libRunCommand(JNIEnv *env, jclass cls,
  jint op, jobject data, jobject api, jobject listResult, jobject arcInfo)
{
  jclass engine = (*env)->FindClass(env, ENGINE_CLASS);
  if (engine == NULL) {
    (*env)->ExceptionClear(env);
    return 2;
  }
  jmethodID run = (*env)->GetStaticMethodID(env, engine, "runCommand",
    "(ILcom/ralnevex/rar/RarJni$LibCmdData;Lcom/ralnevex/rar/BackgroundAPI;"
    "Ljava/util/ArrayList;Lcom/ralnevex/rar/InfoArchive$ArcInfo;)I");
  if (run == NULL) {
    (*env)->ExceptionClear(env);
    return 2;
  }
  jint res = (*env)->CallStaticIntMethod(env, engine, run, op, data, api, listResult, arcInfo);
  (*env)->DeleteLocalRef(env, engine);
  if ((*env)->ExceptionCheck(env)) { /* The library reports errors by its result code alone. */
    (*env)->ExceptionDescribe(env);
    (*env)->ExceptionClear(env);
    return 2;
  }
  return res;
}
