/*
 * Stands in for libpwmsdk_android, the JNI part of the PWM SDK: every native method of Presenter,
 * EventClient and FrameBuffer (jp.co.branevan.projector.sdk). The ones the app calls forward, with
 * the same arguments, to the static methods of pwmsdk.PwmSdk (stubs/pwmsdk/PwmSdk.java), which
 * talk to the projector over TCP and report back through EventClient's callbacks. The others
 * answer as an SDK without that feature.
 */
#include <jni.h>
#include <stdarg.h>

/* FindClass in a native method uses the loader of the class declaring it, so PwmSdk is found
   beside the SDK classes. A Java exception thrown there reaches the Java caller. */
static jint forward(JNIEnv *env, const char *name, const char *sig, ...)
{
	va_list args;
	jint ret;
	jmethodID method;
	jclass sdk = (*env)->FindClass(env, "pwmsdk/PwmSdk");
	if (sdk == NULL)
		return -1;
	method = (*env)->GetStaticMethodID(env, sdk, name, sig);
	if (method == NULL) {
		(*env)->DeleteLocalRef(env, sdk);
		return -1;
	}
	va_start(args, sig);
	ret = (*env)->CallStaticIntMethodV(env, sdk, method, args);
	va_end(args);
	(*env)->DeleteLocalRef(env, sdk);
	return ret;
}

#define FN(cls, name) JNIEXPORT jint JNICALL Java_jp_co_branevan_projector_sdk_##cls##_##name
#define STR "Ljava/lang/String;"

/* EventClient */
FN(EventClient, initNative)(JNIEnv *env, jobject self) { return 1; }
FN(EventClient, destroyNative)(JNIEnv *env, jobject self) { return 1; }

/* Presenter */
FN(Presenter, initNative)(JNIEnv *env, jobject self) { return 1; }
FN(Presenter, quitNative)(JNIEnv *env, jobject self) { return 1; }

FN(Presenter, loginNative)(JNIEnv *env, jobject self, jstring name, jstring pswd, jint flags, jint port,
		jobject devData, jint sessionID, jint clientID)
{
	return forward(env, "login", "(" STR STR "IILjp/co/branevan/projector/sdk/NDInfo;II)I",
			name, pswd, flags, port, devData, sessionID, clientID);
}

FN(Presenter, disconnectSessionNative)(JNIEnv *env, jobject self, jlong ses)
{
	return forward(env, "disconnectSession", "(J)I", ses);
}

FN(Presenter, changeDisplayPortionNative)(JNIEnv *env, jobject self, jint portion, jlong ses, jstring ip, jint region)
{
	return forward(env, "changeDisplayPortion", "(IJ" STR "I)I", portion, ses, ip, region);
}

FN(Presenter, setPresenPsWdNative)(JNIEnv *env, jobject self, jstring pass, jint loginType)
{
	return forward(env, "setPresenPsWd", "(" STR "I)I", pass, loginType);
}

FN(Presenter, setOptionServiceNative)(JNIEnv *env, jobject self, jint type, jboolean illustrate, jboolean hasName,
		jstring name, jstring ip)
{
	/* jboolean arrives in the va_list promoted to int, which is how the JVM reads it */
	return forward(env, "setOptionService", "(IZZ" STR STR ")I", type, illustrate, hasName, name, ip);
}

FN(Presenter, getPresenterModeNative)(JNIEnv *env, jobject self, jint ses)
{
	return forward(env, "getPresenterMode", "(I)I", ses);
}

FN(Presenter, changePresenPsWdNative)(JNIEnv *env, jobject self, jint ses, jstring pw, jint len, jstring ip)
{
	return forward(env, "changePresenPsWd", "(I" STR "I" STR ")I", ses, pw, len, ip);
}

FN(Presenter, sendConfirmMsgRstNative)(JNIEnv *env, jobject self, jlong ses, jint confirmID, jint result) { return 0; }
FN(Presenter, sendControlMsgNative)(JNIEnv *env, jobject self, jint cmdMsgID) { return 0; }
FN(Presenter, setRemoteControlNative)(JNIEnv *env, jobject self, jlong ses, jint mode) { return 0; }
FN(Presenter, connectToAPNative)(JNIEnv *env, jobject self, jstring ssid, jstring pswd) { return 0; }
FN(Presenter, startConferenceNative)(JNIEnv *env, jobject self, jlong ses) { return 0; }
FN(Presenter, stopConferenceNative)(JNIEnv *env, jobject self, jlong ses) { return 0; }
FN(Presenter, disconnectHostNative)(JNIEnv *env, jobject self, jlong ses, jstring ip) { return 0; }
FN(Presenter, isHostPortOccupiedNative)(JNIEnv *env, jobject self, jint portID) { return 0; }
FN(Presenter, setMulticastNative)(JNIEnv *env, jobject self, jint session, jstring ip, jboolean multicast,
		jboolean fromOpen) { return 0; }
FN(Presenter, isInBlackListNative)(JNIEnv *env, jobject self, jstring ip) { return 0; }
FN(Presenter, isInWhiteListNative)(JNIEnv *env, jobject self, jstring ip) { return 0; }

/* FrameBuffer: each frame goes out whole through sendImagePixelsNative */
FN(FrameBuffer, setupNative)(JNIEnv *env, jobject self, jint width, jint height, jint colorType) { return 1; }
FN(FrameBuffer, destroyNative)(JNIEnv *env, jobject self) { return 1; }
FN(FrameBuffer, clearNative)(JNIEnv *env, jobject self) { return 0; }
FN(FrameBuffer, bitBltBitmapNative)(JNIEnv *env, jobject self, jobject bitmap, jint left, jint top) { return 0; }
FN(FrameBuffer, bitBltPixelsNative)(JNIEnv *env, jobject self, jintArray pixels, jint left, jint top,
		jint width, jint height) { return 0; }
FN(FrameBuffer, sendImageBitmapNative)(JNIEnv *env, jobject self, jobject bitmap) { return 0; }

FN(FrameBuffer, sendImagePixelsNative)(JNIEnv *env, jobject self, jintArray pixels, jint width, jint height)
{
	return forward(env, "sendImagePixels", "([III)I", pixels, width, height);
}
