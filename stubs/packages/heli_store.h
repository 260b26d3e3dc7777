/*
 * Stand-in for the app's native package store (the core behind org.sylelin.packages.PackageNative and the
 * install step of org.sylelin.lua.LuaNative): declarations shared by package_store.c and lua_native.c.
 */
#ifndef HELI_STORE_H
#define HELI_STORE_H

#include <jni.h>
#include <stddef.h>

/* A growing text buffer. */
typedef struct { char *s; size_t len, cap; } heli_buf;
void heli_buf_add(heli_buf *b, const char *s, size_t n);
void heli_buf_puts(heli_buf *b, const char *s);
void heli_buf_printf(heli_buf *b, const char *fmt, ...);

/* The app's files dir (ApplicationLoader.getFilesDirFixed), or 0 on failure. */
int heli_files_dir(JNIEnv *env, char *out, size_t cap);
int heli_mkdirs(const char *path);
int heli_rm_rf(const char *path);
int heli_read_file(const char *path, char **data, size_t *len);
int heli_write_file(const char *path, const void *data, size_t len);
int heli_is_dir(const char *path);
/* Letters, digits, '_', '-', '.'; not "." or ".."; 1..128 chars. */
int heli_safe_name(const char *s);

/* The [package] and [sdk] fields and the [timers] entries of a manifest.toml. */
typedef struct {
    char name[256], kind[32], id[129], version[129], author[256], publisher[256], sdk_min[32], sdk_max[32];
    int timer_count;
    char timer_id[16][65];
    long timer_secs[16];
} heli_manifest;
void heli_parse_manifest(const char *text, heli_manifest *m);

/* Reads manifest.toml of a zip archive in memory; 1 on success. */
int heli_zip_manifest(JNIEnv *env, const unsigned char *zip, size_t len, heli_manifest *m, char *err, size_t errcap);
/* Unpacks a zip archive into dir (created); 1 on success. */
int heli_zip_extract(JNIEnv *env, const unsigned char *zip, size_t len, const char *dir, char *err, size_t errcap);

/* files/heli-packages/<kind>/<id>: path of the package's folder. */
void heli_package_dir(const char *files, const char *kind, const char *id, char *out, size_t cap);
/* Makes version the current one of kind/id (the former current becomes the rollback target). */
int heli_activate(const char *files, const char *kind, const char *id, const char *version);
/* Reads the current version of kind/id into out; 1 when installed. */
int heli_current(const char *files, const char *kind, const char *id, char *out, size_t cap);

#endif
