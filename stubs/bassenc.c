/* Stand-in for un4seen's native BASSenc libraries: built with -DCORE into libbassenc.so, which hands
   each call to the Java stand-in com.un4seen.bass.BASSenc, and with -DADDON=OPUS or MP3 into the
   add-ons, whose JNI functions go through libbassenc.so, as the real add-ons need the core. */
#include <jni.h>

jint bassenc_call(JNIEnv *env, const char *name, const char *sig, ...)
#ifdef CORE
{
	jclass c = (*env)->FindClass(env, "com/un4seen/bass/BASSenc");
	va_list args;
	va_start(args, sig);
	jint r = (*env)->CallStaticIntMethodV(env, c, (*env)->GetStaticMethodID(env, c, name, sig), args);
	va_end(args);
	return r;
}
#else
;
#define START "(ILjava/lang/String;ILjava/lang/Object;Ljava/lang/Object;Ljava/lang/String;)I"
#define JNAME(A, F) Java_com_un4seen_bass_BASSenc_1##A##_BASS_1Encode_1##A##_1##F
#define FUNCTIONS(A) \
JNIEXPORT jint JNICALL JNAME(A, Start)(JNIEnv *e, jclass k, jint h, jstring o, jint f, jobject p, jobject u) { return bassenc_call(e, "EncodeStart", START, h, o, f, p, u, NULL); } \
JNIEXPORT jint JNICALL JNAME(A, StartFile)(JNIEnv *e, jclass k, jint h, jstring o, jint f, jstring file) { return bassenc_call(e, "EncodeStart", START, h, o, f, NULL, NULL, file); } \
JNIEXPORT jint JNICALL JNAME(A, GetVersion)(JNIEnv *e, jclass k) { return bassenc_call(e, "BASS_Encode_GetVersion", "()I"); }
FUNCTIONS(ADDON)
#endif
