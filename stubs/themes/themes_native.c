/*
 * Stand-in for the app's native theme compiler behind org.sylelin.themes.ThemesNative (a plain stand-in: the
 * real core compiles theme packages into snapshots). Its colour keys are the colour keys Theme has (the
 * `key_<name>` fields of org.sylelin.ui.ActionBar.Theme, by their index). A snapshot is read from the
 * manifest.toml of an installed theme version, files/heli-packages/theme/<id>/<version>/:
 *
 *   [theme]
 *   base = "night"            # day | night | arctic | darkblue | bluebubbles  -> enums[0]
 *   bubble-radius = 12        # dp, every bubble context                    -> params[ctx*4 .. ctx*4+3]
 *   tail = "curved"           # none | classic | curved, every context        -> enums[1 + ctx]
 *   [colors]
 *   windowBackgroundWhite = "#ff202020"   # Theme key name = #RRGGBB or #AARRGGBB -> colors[i], bit i set
 *
 * No assets are listed.
 */
#include "../packages/heli_store.h"

#include <stdint.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

#define THEME_COLORS 819
#define BUBBLE_CONTEXTS 32

static char *key_names[THEME_COLORS];
static int key_names_ready;

/* Reads the names of Theme's key_ fields once, each at the index the field holds. */
static int load_key_names(JNIEnv *env) {
    if (key_names_ready) return 1;
    jclass theme = (*env)->FindClass(env, "org/sylelin/ui/ActionBar/Theme");
    if (!theme) { (*env)->ExceptionClear(env); return 0; }
    jclass classClass = (*env)->FindClass(env, "java/lang/Class");
    jclass fieldClass = (*env)->FindClass(env, "java/lang/reflect/Field");
    jmethodID getFields = (*env)->GetMethodID(env, classClass, "getFields", "()[Ljava/lang/reflect/Field;");
    jmethodID getName = (*env)->GetMethodID(env, fieldClass, "getName", "()Ljava/lang/String;");
    jmethodID getInt = (*env)->GetMethodID(env, fieldClass, "getInt", "(Ljava/lang/Object;)I");
    jobjectArray fields = (jobjectArray) (*env)->CallObjectMethod(env, theme, getFields);
    if ((*env)->ExceptionCheck(env) || !fields) { (*env)->ExceptionClear(env); return 0; }
    jsize n = (*env)->GetArrayLength(env, fields);
    for (jsize i = 0; i < n; i++) {
        jobject field = (*env)->GetObjectArrayElement(env, fields, i);
        jstring name = (jstring) (*env)->CallObjectMethod(env, field, getName);
        const char *s = (*env)->GetStringUTFChars(env, name, NULL);
        if (!strncmp(s, "key_", 4)) {
            jint index = (*env)->CallIntMethod(env, field, getInt, NULL);
            if ((*env)->ExceptionCheck(env)) (*env)->ExceptionClear(env);
            else if (index >= 0 && index < THEME_COLORS && !key_names[index]) key_names[index] = strdup(s + 4);
        }
        (*env)->ReleaseStringUTFChars(env, name, s);
        (*env)->DeleteLocalRef(env, name);
        (*env)->DeleteLocalRef(env, field);
    }
    key_names_ready = 1;
    return 1;
}

static int key_index(const char *name) {
    for (int i = 0; i < THEME_COLORS; i++) if (key_names[i] && !strcmp(key_names[i], name)) return i;
    return -1;
}

static char *trim(char *s) {
    while (*s == ' ' || *s == '\t' || *s == '\r') s++;
    char *e = s + strlen(s);
    while (e > s && (e[-1] == ' ' || e[-1] == '\t' || e[-1] == '\r')) *--e = 0;
    return s;
}

static char *unquote(char *s) {
    size_t n = strlen(s);
    if (n >= 2 && s[0] == '"' && s[n - 1] == '"') { s[n - 1] = 0; return s + 1; }
    return s;
}

/* #RRGGBB (opaque) or #AARRGGBB; 0 when it is neither. */
static int parse_color(const char *v, int32_t *out) {
    if (*v != '#') return 0;
    size_t n = strlen(v + 1);
    char *end;
    unsigned long c = strtoul(v + 1, &end, 16);
    if (*end || (n != 6 && n != 8)) return 0;
    *out = (int32_t) (n == 6 ? (c | 0xFF000000UL) : c);
    return 1;
}

static int base_code(const char *v) {
    static const char *bases[] = {"day", "night", "arctic", "darkblue", "bluebubbles"};
    for (int i = 0; i < 5; i++) if (!strcmp(v, bases[i])) return i;
    return 1;
}

static int tail_code(const char *v) {
    if (!strcmp(v, "none")) return 0;
    if (!strcmp(v, "curved")) return 2;
    return 1;
}

JNIEXPORT jobjectArray JNICALL Java_org_sylelin_themes_ThemesNative_nativeColorKeyNames(JNIEnv *env, jobject thiz) {
    (void) thiz;
    if (!load_key_names(env)) return NULL;
    jclass stringClass = (*env)->FindClass(env, "java/lang/String");
    jobjectArray out = (*env)->NewObjectArray(env, THEME_COLORS, stringClass, NULL);
    for (int i = 0; i < THEME_COLORS; i++) {
        jstring s = (*env)->NewStringUTF(env, key_names[i] ? key_names[i] : "");
        (*env)->SetObjectArrayElement(env, out, i, s);
        (*env)->DeleteLocalRef(env, s);
    }
    return out;
}

JNIEXPORT jobjectArray JNICALL Java_org_sylelin_themes_ThemesNative_nativeSnapshot(
        JNIEnv *env, jobject thiz, jstring name, jintArray colors, jlongArray colorSet, jfloatArray params, jintArray enums) {
    (void) thiz;
    if (!load_key_names(env)) return NULL;
    const char *dir = (*env)->GetStringUTFChars(env, name, NULL);
    char path[4096];
    snprintf(path, sizeof path, "%s/manifest.toml", dir);
    (*env)->ReleaseStringUTFChars(env, name, dir);
    char *text;
    size_t len;
    if (!heli_read_file(path, &text, &len)) return NULL;

    jsize ncolors = (*env)->GetArrayLength(env, colors), nset = (*env)->GetArrayLength(env, colorSet);
    jsize nparams = (*env)->GetArrayLength(env, params), nenums = (*env)->GetArrayLength(env, enums);
    jint *c = (*env)->GetIntArrayElements(env, colors, NULL);
    jlong *set = (*env)->GetLongArrayElements(env, colorSet, NULL);
    jfloat *par = (*env)->GetFloatArrayElements(env, params, NULL);
    jint *en = (*env)->GetIntArrayElements(env, enums, NULL);
    float radius = 16;
    int tail = 1;
    if (nenums > 0) en[0] = 1;

    char section[64] = "";
    for (char *line = strtok(text, "\n"); line; line = strtok(NULL, "\n")) {
        char *hash = strchr(line, '#');
        char *eq = strchr(line, '=');
        if (hash && (!eq || hash < eq)) *hash = 0;
        char *t = trim(line);
        if (*t == '[') {
            char *close = strchr(t, ']');
            if (close) { *close = 0; snprintf(section, sizeof section, "%s", trim(t + 1)); }
            continue;
        }
        if (!eq) continue;
        *eq = 0;
        char *key = unquote(trim(t)), *value = unquote(trim(eq + 1));
        if (!strcmp(section, "theme")) {
            if (!strcmp(key, "base") && nenums > 0) en[0] = base_code(value);
            else if (!strcmp(key, "bubble-radius")) radius = strtof(value, NULL);
            else if (!strcmp(key, "tail")) tail = tail_code(value);
        } else if (!strcmp(section, "colors")) {
            int i = key_index(key);
            int32_t color;
            if (i >= 0 && i < ncolors && (i >> 6) < nset && parse_color(value, &color)) {
                c[i] = color;
                set[i >> 6] |= (jlong) ((uint64_t) 1 << (i & 63));
            }
        }
    }
    free(text);
    for (int ctx = 0; ctx < BUBBLE_CONTEXTS; ctx++) {
        for (int k = 0; k < 4 && ctx * 4 + k < nparams; k++) par[ctx * 4 + k] = radius;
        if (ctx + 1 < nenums) en[ctx + 1] = tail;
    }
    (*env)->ReleaseIntArrayElements(env, colors, c, 0);
    (*env)->ReleaseLongArrayElements(env, colorSet, set, 0);
    (*env)->ReleaseFloatArrayElements(env, params, par, 0);
    (*env)->ReleaseIntArrayElements(env, enums, en, 0);
    return (*env)->NewObjectArray(env, 0, (*env)->FindClass(env, "java/lang/String"), NULL);
}
