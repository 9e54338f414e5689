/* Stand-in for the game's C++ (libcocos2dcpp): PockGame's two native methods print the value
   they get and keep it as a Java system property of the method's name, for a test to read. */
#include <jni.h>
#include <stdio.h>

static void keep(JNIEnv *env, const char *name, jint value) {
	char text[16];
	printf("%s(%d)\n", name, value);
	fflush(stdout);
	snprintf(text, sizeof text, "%d", value);
	jclass system = (*env)->FindClass(env, "java/lang/System");
	jmethodID set = (*env)->GetStaticMethodID(env, system, "setProperty",
			"(Ljava/lang/String;Ljava/lang/String;)Ljava/lang/String;");
	(*env)->CallStaticObjectMethod(env, system, set, (*env)->NewStringUTF(env, name),
			(*env)->NewStringUTF(env, text));
}

JNIEXPORT void JNICALL Java_jp_co_zenvanex_pock_PockGame_onYesNoDialogResult(JNIEnv *env, jobject game, jint value) {
	keep(env, "onYesNoDialogResult", value);
}

JNIEXPORT void JNICALL Java_jp_co_zenvanex_pock_PockGame_onContactConfirmDialogResult(JNIEnv *env, jobject game, jint value) {
	keep(env, "onContactConfirmDialogResult", value);
}
