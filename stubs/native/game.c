/* Stands in for the native game library (libgame.so), a host program that is not rebuilt: each JNI method prints its name and arguments. */
#include <jni.h>
#include <stdarg.h>
#include <stdio.h>
#include <stdlib.h>

/* Prints one line to stdout and appends it to the file named by GAME_NATIVE_LOG, if set. */
static void emit(const char *fmt, ...) {
	char line[32768];
	va_list ap;
	va_start(ap, fmt);
	vsnprintf(line, sizeof line, fmt, ap);
	va_end(ap);
	printf("%s\n", line);
	fflush(stdout);
	const char *path = getenv("GAME_NATIVE_LOG");
	FILE *f = path ? fopen(path, "a") : NULL;
	if (f) {
		fprintf(f, "%s\n", line);
		fclose(f);
	}
}

static const char *str(JNIEnv *env, jstring s, char *buf, size_t n) {
	if (!s) return "null";
	const char *c = (*env)->GetStringUTFChars(env, s, NULL);
	snprintf(buf, n, "%s", c);
	(*env)->ReleaseStringUTFChars(env, s, c);
	return buf;
}

#define VOID_FN(cls, name) JNIEXPORT void JNICALL Java_com_belrevex_sango2_##cls##_##name(JNIEnv *env, jclass c) { emit(#name); }
#define STR_FN(cls, name) JNIEXPORT void JNICALL Java_com_belrevex_sango2_##cls##_##name(JNIEnv *env, jclass c, jstring s) { \
	char b[16384]; emit(#name " %s", str(env, s, b, sizeof b)); }

STR_FN(MainJniHelper, imagePickerDidFinishPickingNative)
VOID_FN(MainJniHelper, imagePickerDidCancelNative)
VOID_FN(MainJniHelper, cameraUnusableNative)
STR_FN(MainJniHelper, onLocationUpdateNative)
VOID_FN(MainJniHelper, onLocationFailNative)
VOID_FN(MainJniHelper, onBackPressedNative)
STR_FN(MainJniHelper, onWebViewCallback)
STR_FN(SDKHelper, onLoginFailedNative)
STR_FN(SDKHelper, onGetProductInfoSuccessNative)
VOID_FN(SDKHelper, onLoginoutNative)
STR_FN(SDKHelper, onPayFailNative)
VOID_FN(SDKHelper, onPaySuccessNative)

JNIEXPORT void JNICALL Java_com_belrevex_sango2_SDKHelper_onInitNative(JNIEnv *env, jclass c, jint status, jstring msg) {
	char b[4096];
	emit("onInitNative %d %s", status, str(env, msg, b, sizeof b));
}

JNIEXPORT void JNICALL Java_com_belrevex_sango2_SDKHelper_onSupportShorttermOrCashcard(JNIEnv *env, jclass c, jboolean is) {
	emit("onSupportShorttermOrCashcard %s", is ? "true" : "false");
}

JNIEXPORT void JNICALL Java_com_belrevex_sango2_SDKHelper_onLoginSuccessNative(JNIEnv *env, jclass c, jobject u) {
	static const char *names[] = {"username", "channelUid", "channel", "access_token", "expires_in", "loginChannel",
			"recovery_code", "recovery_id", "device_id", "email"};
	jclass k = (*env)->GetObjectClass(env, u);
	char line[16384], b[4096];
	int n = snprintf(line, sizeof line, "uid=%lld", (long long) (*env)->GetLongField(env, u, (*env)->GetFieldID(env, k, "uid", "J")));
	for (int i = 0; i < 10; i++) {
		jstring s = (*env)->GetObjectField(env, u, (*env)->GetFieldID(env, k, names[i], "Ljava/lang/String;"));
		n += snprintf(line + n, sizeof line - n, " %s=%s", names[i], str(env, s, b, sizeof b));
	}
	emit("onLoginSuccessNative %s", line);
}
