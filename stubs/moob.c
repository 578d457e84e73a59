/*
 * Stand-in for the game's native library "moob" (the game's engine and renderer, not rebuilt):
 * no game logic and no drawing. It records what the app passes in and answers each poll with the
 * next value that moob.Engine queued for it, or 0 (false) when none is.
 */
#include <jni.h>
#include <string.h>

enum { PLAY_SOUND, PLAY_SOUND_LOOP, STOP_SOUND, AD_HIDE, VOID_CALL, BACK, POLLS };
#define QUEUE 64
#define TOUCHES 32768

static int queue[POLLS][QUEUE], head[POLLS], tail[POLLS];
static char path[4096];
static int width, height, frames, touch_count, touches[TOUCHES][5];

static int next(int poll) {
	return head[poll] < tail[poll] ? queue[poll][head[poll]++ % QUEUE] : 0;
}

#define RENDERER(name) Java_com_quamefen_HappyTravel_MoobRenderer_##name

JNIEXPORT void JNICALL RENDERER(nativeInit)(JNIEnv *env, jclass c, jstring str) {
	const char *chars = (*env)->GetStringUTFChars(env, str, NULL);
	strncpy(path, chars, sizeof(path) - 1);
	(*env)->ReleaseStringUTFChars(env, str, chars);
}

JNIEXPORT void JNICALL RENDERER(nativeResize)(JNIEnv *env, jclass c, jint w, jint h) {
	width = w;
	height = h;
}

JNIEXPORT void JNICALL RENDERER(nativeTouch)(JNIEnv *env, jclass c, jint act, jint x, jint y, jint id) {
	if (touch_count < TOUCHES) {
		int *t = touches[touch_count++];
		t[0] = act; t[1] = x; t[2] = y; t[3] = id; t[4] = frames;
	}
}

JNIEXPORT void JNICALL RENDERER(nativeRender)(JNIEnv *env, jclass c) { frames++; }
JNIEXPORT jint JNICALL RENDERER(nativePlaySound)(JNIEnv *env, jclass c) { return next(PLAY_SOUND); }
JNIEXPORT jint JNICALL RENDERER(nativePlaySoundLoop)(JNIEnv *env, jclass c) { return next(PLAY_SOUND_LOOP); }
JNIEXPORT jint JNICALL RENDERER(nativeStopSound)(JNIEnv *env, jclass c) { return next(STOP_SOUND); }
JNIEXPORT jint JNICALL RENDERER(nativeAdHide)(JNIEnv *env, jclass c) { return next(AD_HIDE); }
JNIEXPORT jint JNICALL RENDERER(nativeVoidCall)(JNIEnv *env, jclass c) { return next(VOID_CALL); }

JNIEXPORT jboolean JNICALL Java_com_quamefen_HappyTravel_MoobGLSurface_nativeBack(JNIEnv *env, jclass c) {
	return next(BACK) != 0;
}

/* moob.Engine: what a run or a test says the game asks for, and what reached the engine. */
JNIEXPORT void JNICALL Java_moob_Engine_reset(JNIEnv *env, jclass c) {
	memset(head, 0, sizeof(head));
	memset(tail, 0, sizeof(tail));
	path[0] = 0;
	width = height = frames = touch_count = 0;
}

JNIEXPORT void JNICALL Java_moob_Engine_queue(JNIEnv *env, jclass c, jint poll, jint value) {
	if (tail[poll] - head[poll] < QUEUE) queue[poll][tail[poll]++ % QUEUE] = value;
}

JNIEXPORT jstring JNICALL Java_moob_Engine_initPath(JNIEnv *env, jclass c) {
	return (*env)->NewStringUTF(env, path);
}

JNIEXPORT jintArray JNICALL Java_moob_Engine_size(JNIEnv *env, jclass c) {
	jint size[2] = { width, height };
	jintArray array = (*env)->NewIntArray(env, 2);
	(*env)->SetIntArrayRegion(env, array, 0, 2, size);
	return array;
}

JNIEXPORT jintArray JNICALL Java_moob_Engine_touches(JNIEnv *env, jclass c) {
	jintArray array = (*env)->NewIntArray(env, touch_count * 5);
	(*env)->SetIntArrayRegion(env, array, 0, touch_count * 5, (jint *) touches);
	return array;
}

JNIEXPORT jint JNICALL Java_moob_Engine_frames(JNIEnv *env, jclass c) { return frames; }
