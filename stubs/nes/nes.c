/*
 * Stand-in for the native NES core, libnes.so, that com.elreto.fceux.GL2JNILib loads. It keeps the
 * state the Java side gives it and does no emulation: init keeps the screen size and the paths,
 * reads the ROM file for its size and the intro image through GL2JNILib's static helpers, step
 * counts frames, the buttons set and clear bits of a mask, and saveState writes that state as one
 * text line.
 */
#include <jni.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

static int screen_width;
static int screen_height;
static char *intro_path;
static char *rom_path;
static long rom_size = -1;
static int intro_width;
static int intro_height;
static unsigned long intro_crc;
static long frames;
static unsigned int buttons;
static int volume;
static int paused;

/* Replaces *kept with a copy of the Java string (an empty one for null). */
static void keep_string(JNIEnv *env, jstring s, char **kept)
{
	const char *chars;

	free(*kept);
	if (s == NULL) {
		*kept = strdup("");
		return;
	}
	chars = (*env)->GetStringUTFChars(env, s, NULL);
	*kept = strdup(chars);
	(*env)->ReleaseStringUTFChars(env, s, chars);
}

/* Reads the whole file and answers its size in bytes, -1 when it cannot be read. */
static long read_size(const char *path)
{
	FILE *in = fopen(path, "rb");
	char buffer[4096];
	size_t n;
	long size = 0;

	if (in == NULL)
		return -1;
	while ((n = fread(buffer, 1, sizeof buffer, in)) > 0)
		size += (long) n;
	if (ferror(in))
		size = -1;
	fclose(in);
	return size;
}

JNIEXPORT void JNICALL Java_com_elreto_fceux_GL2JNILib_init(JNIEnv *env, jobject thiz,
		jobject assetMgr, jint inScreenWidth, jint inScreenHeight, jstring inIntroPath,
		jstring inRomPath, jboolean soundEnable, jboolean useHDImage)
{
	jclass lib = (*env)->GetObjectClass(env, thiz);
	jmethodID getWidth = (*env)->GetStaticMethodID(env, lib, "getImageWidthInAsset", "(Ljava/lang/String;)I");
	jmethodID getHeight = (*env)->GetStaticMethodID(env, lib, "getImageHeightInAsset", "(Ljava/lang/String;)I");
	jmethodID getImage = (*env)->GetStaticMethodID(env, lib, "getImageFromAsset", "(Ljava/lang/String;)[I");
	jmethodID crc32 = (*env)->GetStaticMethodID(env, lib, "crc32", "([I)J");
	jobject pixels;

	screen_width = inScreenWidth;
	screen_height = inScreenHeight;
	keep_string(env, inIntroPath, &intro_path);
	keep_string(env, inRomPath, &rom_path);
	rom_size = read_size(rom_path);

	/* A Java exception in a helper is left pending, so init returns and Java sees it. */
	intro_width = (*env)->CallStaticIntMethod(env, lib, getWidth, inIntroPath);
	if ((*env)->ExceptionCheck(env))
		return;
	intro_height = (*env)->CallStaticIntMethod(env, lib, getHeight, inIntroPath);
	if ((*env)->ExceptionCheck(env))
		return;
	pixels = (*env)->CallStaticObjectMethod(env, lib, getImage, inIntroPath);
	if ((*env)->ExceptionCheck(env))
		return;
	intro_crc = 0;
	if (pixels != NULL)
		intro_crc = (unsigned long) (*env)->CallStaticLongMethod(env, lib, crc32, pixels);
}

JNIEXPORT void JNICALL Java_com_elreto_fceux_GL2JNILib_step(JNIEnv *env, jobject thiz)
{
	frames++;
}

/* Writes the state as one line to path, overwriting the file. */
static void save_state(JNIEnv *env, jstring path)
{
	const char *file = (*env)->GetStringUTFChars(env, path, NULL);
	FILE *out = fopen(file, "w");

	if (out != NULL) {
		fprintf(out, "frames=%ld buttons=%u volume=%d intro=%dx%d crc=%lx paused=%d rom=%s romsize=%ld\n",
				frames, buttons, volume, intro_width, intro_height, intro_crc, paused,
				rom_path != NULL ? rom_path : "", rom_size);
		fclose(out);
	}
	(*env)->ReleaseStringUTFChars(env, path, file);
}

JNIEXPORT void JNICALL Java_com_elreto_fceux_GL2JNILib_saveState(JNIEnv *env, jobject thiz, jstring path)
{
	save_state(env, path);
}

/* Pausing also saves the state to path. */
JNIEXPORT void JNICALL Java_com_elreto_fceux_GL2JNILib_setPause(JNIEnv *env, jobject thiz,
		jboolean enable, jstring path)
{
	paused = enable ? 1 : 0;
	if (enable)
		save_state(env, path);
}

JNIEXPORT void JNICALL Java_com_elreto_fceux_GL2JNILib_changeVolume(JNIEnv *env, jobject thiz, jint inVolume)
{
	volume = inVolume;
}

/* Button n down sets bit n-1 of the mask, up clears it. */
#define BUTTON(n) \
JNIEXPORT void JNICALL Java_com_elreto_fceux_GL2JNILib_button##n##TouchDown(JNIEnv *env, jobject thiz) \
{ \
	buttons |= 1u << ((n) - 1); \
} \
JNIEXPORT void JNICALL Java_com_elreto_fceux_GL2JNILib_button##n##TouchUp(JNIEnv *env, jobject thiz) \
{ \
	buttons &= ~(1u << ((n) - 1)); \
}

BUTTON(1)
BUTTON(2)
BUTTON(3)
BUTTON(4)
BUTTON(5)
BUTTON(6)
BUTTON(7)
BUTTON(8)
BUTTON(9)
BUTTON(10)
BUTTON(11)
BUTTON(12)
