/* Stand-in for libgame.so, the native game: prints each result that SysFunc hands it on stderr. */
#include <jni.h>
#include <stdio.h>

JNIEXPORT void JNICALL Java_com_bf_sysfunc_SysFunc_nativeButtonClickReturn(JNIEnv *env, jclass cls, jint id, jint ret)
{
	fprintf(stderr, "game: ButtonClickReturn %d %d\n", id, ret);
}

JNIEXPORT void JNICALL Java_com_bf_sysfunc_SysFunc_nativeShareFinish(JNIEnv *env, jclass cls, jint ret)
{
	fprintf(stderr, "game: ShareFinish %d\n", ret);
}
