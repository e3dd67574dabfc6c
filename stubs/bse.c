/*
 * Stand-in for the game's native engine (libbse). It does no game work: each JNI call appends one
 * line "name(args)" to the file named by $BSE_LOG, or to stderr when that is unset. nativeRender
 * logs its first call only and, like the engine after drawing, calls EngineProxy.swapBuffers().
 */
#include <jni.h>
#include <stdarg.h>
#include <stdio.h>
#include <stdlib.h>

static void say(const char *format, ...)
{
    const char *path = getenv("BSE_LOG");
    FILE *out = path ? fopen(path, "a") : stderr;
    va_list args;
    if (!out)
        return;
    va_start(args, format);
    vfprintf(out, format, args);
    va_end(args);
    fputc('\n', out);
    if (out == stderr)
        fflush(out);
    else
        fclose(out);
}

/* A Java string as one line of text: "null" for null, line breaks written as \n. */
static char *text(JNIEnv *env, jstring s)
{
    const char *chars;
    char *line, *p;
    size_t i;
    if (!s)
        return NULL;
    chars = (*env)->GetStringUTFChars(env, s, NULL);
    p = line = malloc(2 * (size_t)(*env)->GetStringUTFLength(env, s) + 1);
    for (i = 0; chars[i]; i++) {
        if (chars[i] == '\n') {
            *p++ = '\\';
            *p++ = 'n';
        } else {
            *p++ = chars[i];
        }
    }
    *p = 0;
    (*env)->ReleaseStringUTFChars(env, s, chars);
    return line;
}

#define FN(name) JNIEXPORT void JNICALL Java_com_sylarix_bse_EngineProxy_##name
#define NONE(name) FN(name)(JNIEnv *env, jclass cls) { say(#name "()"); }
#define INT(name) FN(name)(JNIEnv *env, jclass cls, jint a) { say(#name "(%d)", a); }
#define INT2(name) FN(name)(JNIEnv *env, jclass cls, jint a, jint b) { say(#name "(%d, %d)", a, b); }
#define STR(name) FN(name)(JNIEnv *env, jclass cls, jstring s) \
    { char *t = text(env, s); say(#name "(%s)", t ? t : "null"); free(t); }

INT2(nativeTouchStart)
INT2(nativeTouch)
INT2(nativeTouchEnd)
INT(insertText)
INT2(nativeResize)
NONE(nativePause)
NONE(nativeResume)
NONE(nativeDestroy)
NONE(nativeUnloadGPUResources)
NONE(nativeUploadGPUResources)
STR(nativeMpgXmlLoaded)
NONE(nativeBackPressed)
NONE(nativeMailSplashSent)
NONE(nativeOnExitConfirm)
NONE(nativeOnDismissExitConfirm)
INT(nativeOnKeyDown)
STR(nativeOnInsertText)
NONE(nativeOnSuccessfullMpgPageOpened)
STR(nativeOnMpgUrlDownloadComplete)
STR(nativeOnMarketingXMLDownloadComplete)
NONE(nativeOnPurchase)
NONE(nativeLockBuyButton)

FN(buyFullVersionCallback)(JNIEnv *env, jclass cls, jboolean full)
{
    say("buyFullVersionCallback(%s)", full ? "true" : "false");
}

JNIEXPORT jboolean JNICALL Java_com_sylarix_bse_EngineProxy_nativeInit(JNIEnv *env, jclass cls,
        jstring mainPath, jstring patchPath, jstring docPath)
{
    char *m = text(env, mainPath), *p = text(env, patchPath), *d = text(env, docPath);
    say("nativeInit(%s, %s, %s)", m ? m : "null", p ? p : "null", d ? d : "null");
    free(m);
    free(p);
    free(d);
    return JNI_TRUE;
}

FN(nativeRender)(JNIEnv *env, jclass cls)
{
    static int rendered;
    if (!rendered) {
        rendered = 1;
        say("nativeRender()");
    }
    (*env)->CallStaticVoidMethod(env, cls, (*env)->GetStaticMethodID(env, cls, "swapBuffers", "()V"));
}
