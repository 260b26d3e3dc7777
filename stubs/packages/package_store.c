/*
 * Stand-in for the app's native package store, the core behind org.sylelin.packages.PackageNative (a plain
 * stand-in: the real core is a whole signed-package engine). It keeps the installed packages as folders
 * under the app's files dir, files/heli-packages/<kind>/<id>/<version>/, with the files `current`,
 * `previous` (rollback target), `badge` and `auto-update` beside the versions, and a staging area
 * files/heli-packages/.staged/<kind>/<id>/. A package file is a zip archive (stored or deflated entries)
 * with manifest.toml at its root. Signatures are not checked: an opened file is `unofficial`, a dev
 * folder `dev`.
 *
 * Replies are the text report that PackageReport parses: line 1 `heli-package-report/1`, then
 * `key: value` lines (status, error, error-detail, kind, id, version, name, author, publisher, fingerprint,
 * badge, gate, staged) and one `package: kind id current badge autoUpdate` line per installed package.
 * packageStore(op, arg): list "", stage-dev <dir>, install "<kind> <id>", activate "<kind> <id> <ver>",
 * set-auto-update "<kind> <id> 1|0", rollback "<kind> <id>", remove "<kind> <id>".
 */
#define _XOPEN_SOURCE 700
#include "heli_store.h"

#include <dirent.h>
#include <errno.h>
#include <ftw.h>
#include <stdarg.h>
#include <stdint.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <sys/stat.h>
#include <unistd.h>

/* The plugin SDK major version this app hosts. */
#define HOST_SDK_MAJOR 1

/* ---- buffers and files ---- */

void heli_buf_add(heli_buf *b, const char *s, size_t n) {
    if (b->len + n + 1 > b->cap) {
        size_t cap = b->cap ? b->cap : 256;
        while (cap < b->len + n + 1) cap *= 2;
        char *p = realloc(b->s, cap);
        if (!p) return;
        b->s = p;
        b->cap = cap;
    }
    memcpy(b->s + b->len, s, n);
    b->len += n;
    b->s[b->len] = 0;
}

void heli_buf_puts(heli_buf *b, const char *s) { heli_buf_add(b, s, strlen(s)); }

void heli_buf_printf(heli_buf *b, const char *fmt, ...) {
    char tmp[4096];
    va_list ap;
    va_start(ap, fmt);
    int n = vsnprintf(tmp, sizeof tmp, fmt, ap);
    va_end(ap);
    if (n > 0) heli_buf_add(b, tmp, (size_t) n < sizeof tmp ? (size_t) n : sizeof tmp - 1);
}

int heli_files_dir(JNIEnv *env, char *out, size_t cap) {
    jclass loader = (*env)->FindClass(env, "org/sylelin/messenger/ApplicationLoader");
    if (!loader) { (*env)->ExceptionClear(env); return 0; }
    jmethodID get = (*env)->GetStaticMethodID(env, loader, "getFilesDirFixed", "()Ljava/io/File;");
    if (!get) { (*env)->ExceptionClear(env); return 0; }
    jobject file = (*env)->CallStaticObjectMethod(env, loader, get);
    if ((*env)->ExceptionCheck(env) || !file) { (*env)->ExceptionClear(env); return 0; }
    jclass fileClass = (*env)->GetObjectClass(env, file);
    jmethodID abs = (*env)->GetMethodID(env, fileClass, "getAbsolutePath", "()Ljava/lang/String;");
    jstring path = (jstring) (*env)->CallObjectMethod(env, file, abs);
    if ((*env)->ExceptionCheck(env) || !path) { (*env)->ExceptionClear(env); return 0; }
    const char *s = (*env)->GetStringUTFChars(env, path, NULL);
    snprintf(out, cap, "%s", s);
    (*env)->ReleaseStringUTFChars(env, path, s);
    return 1;
}

int heli_mkdirs(const char *path) {
    char tmp[4096];
    snprintf(tmp, sizeof tmp, "%s", path);
    for (char *p = tmp + 1; *p; p++) {
        if (*p == '/') {
            *p = 0;
            if (mkdir(tmp, 0700) != 0 && errno != EEXIST) return 0;
            *p = '/';
        }
    }
    return mkdir(tmp, 0700) == 0 || errno == EEXIST;
}

static int rm_entry(const char *path, const struct stat *st, int flag, struct FTW *ftw) {
    (void) st; (void) flag; (void) ftw;
    return remove(path);
}

int heli_rm_rf(const char *path) {
    if (access(path, F_OK) != 0) return 0;
    return nftw(path, rm_entry, 16, FTW_DEPTH | FTW_PHYS) == 0;
}

int heli_read_file(const char *path, char **data, size_t *len) {
    FILE *f = fopen(path, "rb");
    if (!f) return 0;
    heli_buf b = {0};
    char chunk[8192];
    size_t n;
    while ((n = fread(chunk, 1, sizeof chunk, f)) > 0) heli_buf_add(&b, chunk, n);
    fclose(f);
    if (!b.s) heli_buf_add(&b, "", 0);
    *data = b.s;
    *len = b.len;
    return 1;
}

int heli_write_file(const char *path, const void *data, size_t len) {
    FILE *f = fopen(path, "wb");
    if (!f) return 0;
    int ok = fwrite(data, 1, len, f) == len;
    return fclose(f) == 0 && ok;
}

int heli_is_dir(const char *path) {
    struct stat st;
    return stat(path, &st) == 0 && S_ISDIR(st.st_mode);
}

int heli_safe_name(const char *s) {
    size_t n = strlen(s);
    if (n == 0 || n > 128 || !strcmp(s, ".") || !strcmp(s, "..")) return 0;
    for (size_t i = 0; i < n; i++) {
        char c = s[i];
        if (!((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9') || c == '_' || c == '-' || c == '.'))
            return 0;
    }
    return 1;
}

/* ---- manifest.toml ---- */

static char *trim(char *s) {
    while (*s == ' ' || *s == '\t' || *s == '\r') s++;
    size_t n = strlen(s);
    while (n > 0 && (s[n - 1] == ' ' || s[n - 1] == '\t' || s[n - 1] == '\r')) s[--n] = 0;
    return s;
}

static char *unquote(char *s) {
    size_t n = strlen(s);
    if (n >= 2 && s[0] == '"' && s[n - 1] == '"') { s[n - 1] = 0; return s + 1; }
    return s;
}

void heli_parse_manifest(const char *text, heli_manifest *m) {
    memset(m, 0, sizeof *m);
    char section[64] = "";
    const char *p = text;
    while (*p) {
        const char *end = strchr(p, '\n');
        size_t n = end ? (size_t) (end - p) : strlen(p);
        char line[1024];
        if (n >= sizeof line) n = sizeof line - 1;
        memcpy(line, p, n);
        line[n] = 0;
        p = end ? end + 1 : p + strlen(p);
        int quoted = 0;
        for (char *c = line; *c; c++) {
            if (*c == '"') quoted = !quoted;
            else if (*c == '#' && !quoted) { *c = 0; break; }
        }
        char *t = trim(line);
        if (*t == '[') {
            char *close = strchr(t, ']');
            if (close) { *close = 0; snprintf(section, sizeof section, "%s", trim(t + 1)); }
            continue;
        }
        char *eq = strchr(t, '=');
        if (!eq) continue;
        *eq = 0;
        char *key = unquote(trim(t)), *value = unquote(trim(eq + 1));
        if (!strcmp(section, "package")) {
            if (!strcmp(key, "name")) snprintf(m->name, sizeof m->name, "%s", value);
            else if (!strcmp(key, "kind")) snprintf(m->kind, sizeof m->kind, "%s", value);
            else if (!strcmp(key, "id")) snprintf(m->id, sizeof m->id, "%s", value);
            else if (!strcmp(key, "version")) snprintf(m->version, sizeof m->version, "%s", value);
            else if (!strcmp(key, "author")) snprintf(m->author, sizeof m->author, "%s", value);
            else if (!strcmp(key, "publisher")) snprintf(m->publisher, sizeof m->publisher, "%s", value);
        } else if (!strcmp(section, "sdk")) {
            if (!strcmp(key, "min")) snprintf(m->sdk_min, sizeof m->sdk_min, "%s", value);
            else if (!strcmp(key, "max")) snprintf(m->sdk_max, sizeof m->sdk_max, "%s", value);
        } else if (!strcmp(section, "timers") && m->timer_count < 16 && *key) {
            snprintf(m->timer_id[m->timer_count], sizeof m->timer_id[0], "%s", key);
            m->timer_secs[m->timer_count++] = atol(value);
        }
    }
}

/* ---- zip archives ---- */

static uint32_t le32(const unsigned char *p) { return p[0] | p[1] << 8 | p[2] << 16 | (uint32_t) p[3] << 24; }
static uint16_t le16(const unsigned char *p) { return (uint16_t) (p[0] | p[1] << 8); }

/* Raw deflate through java.util.zip.Inflater. */
static int inflate_raw(JNIEnv *env, const unsigned char *src, size_t srclen, unsigned char *dst, size_t dstlen) {
    if (dstlen == 0) return 1;
    jclass cls = (*env)->FindClass(env, "java/util/zip/Inflater");
    if (!cls) { (*env)->ExceptionClear(env); return 0; }
    jobject inf = (*env)->NewObject(env, cls, (*env)->GetMethodID(env, cls, "<init>", "(Z)V"), JNI_TRUE);
    jbyteArray in = (*env)->NewByteArray(env, (jsize) srclen + 1);
    jbyteArray out = (*env)->NewByteArray(env, (jsize) dstlen);
    if (!inf || !in || !out) { (*env)->ExceptionClear(env); return 0; }
    (*env)->SetByteArrayRegion(env, in, 0, (jsize) srclen, (const jbyte *) src);
    (*env)->CallVoidMethod(env, inf, (*env)->GetMethodID(env, cls, "setInput", "([B)V"), in);
    jmethodID inflate = (*env)->GetMethodID(env, cls, "inflate", "([BII)I");
    size_t off = 0;
    while (off < dstlen && !(*env)->ExceptionCheck(env)) {
        jint n = (*env)->CallIntMethod(env, inf, inflate, out, (jint) off, (jint) (dstlen - off));
        if ((*env)->ExceptionCheck(env) || n <= 0) break;
        off += (size_t) n;
    }
    int done = !(*env)->ExceptionCheck(env) && off == dstlen;
    (*env)->ExceptionClear(env);
    (*env)->CallVoidMethod(env, inf, (*env)->GetMethodID(env, cls, "end", "()V"));
    if (done) (*env)->GetByteArrayRegion(env, out, 0, (jsize) dstlen, (jbyte *) dst);
    (*env)->DeleteLocalRef(env, in);
    (*env)->DeleteLocalRef(env, out);
    (*env)->DeleteLocalRef(env, inf);
    return done;
}

typedef int (*zip_visit)(void *ctx, const char *name, const unsigned char *data, size_t len);

/* Walks the central directory and hands each file entry's data to visit; 1 when all entries were read. */
static int zip_walk(JNIEnv *env, const unsigned char *zip, size_t len, zip_visit visit, void *ctx, char *err, size_t errcap) {
    if (len < 22) { snprintf(err, errcap, "not-a-package"); return 0; }
    size_t eocd = len - 22;
    while (le32(zip + eocd) != 0x06054b50) {
        if (eocd == 0 || len - eocd > 22 + 65535) { snprintf(err, errcap, "not-a-package"); return 0; }
        eocd--;
    }
    size_t count = le16(zip + eocd + 10), cd = le32(zip + eocd + 16);
    for (size_t i = 0; i < count; i++) {
        if (cd + 46 > len || le32(zip + cd) != 0x02014b50) { snprintf(err, errcap, "corrupt-archive"); return 0; }
        uint16_t method = le16(zip + cd + 10), nlen = le16(zip + cd + 28), xlen = le16(zip + cd + 30), clen_ = le16(zip + cd + 32);
        size_t csize = le32(zip + cd + 20), usize = le32(zip + cd + 24), local = le32(zip + cd + 42);
        if (cd + 46 + nlen > len || nlen >= 512) { snprintf(err, errcap, "corrupt-archive"); return 0; }
        char name[512];
        memcpy(name, zip + cd + 46, nlen);
        name[nlen] = 0;
        cd += 46 + nlen + xlen + clen_;
        if (nlen > 0 && name[nlen - 1] == '/') continue;
        if (local + 30 > len || le32(zip + local) != 0x04034b50) { snprintf(err, errcap, "corrupt-archive"); return 0; }
        size_t data = local + 30 + le16(zip + local + 26) + le16(zip + local + 28);
        if (data + csize > len || usize > (64u << 20)) { snprintf(err, errcap, "corrupt-archive"); return 0; }
        unsigned char *buf = malloc(usize ? usize : 1);
        if (!buf) { snprintf(err, errcap, "too-large"); return 0; }
        int ok;
        if (method == 0 && csize == usize) { memcpy(buf, zip + data, usize); ok = 1; }
        else if (method == 8) ok = inflate_raw(env, zip + data, csize, buf, usize);
        else ok = 0;
        if (!ok) { free(buf); snprintf(err, errcap, "corrupt-archive"); return 0; }
        int go = visit(ctx, name, buf, usize);
        free(buf);
        if (go < 0) { snprintf(err, errcap, "bad-entry"); return 0; }
        if (go == 0) return 1;
    }
    return 1;
}

typedef struct { heli_manifest *m; int found; } manifest_ctx;

static int visit_manifest(void *ctx, const char *name, const unsigned char *data, size_t len) {
    manifest_ctx *c = ctx;
    if (strcmp(name, "manifest.toml") != 0) return 1;
    char *text = malloc(len + 1);
    if (!text) return -1;
    memcpy(text, data, len);
    text[len] = 0;
    heli_parse_manifest(text, c->m);
    free(text);
    c->found = 1;
    return 0;
}

int heli_zip_manifest(JNIEnv *env, const unsigned char *zip, size_t len, heli_manifest *m, char *err, size_t errcap) {
    manifest_ctx c = {m, 0};
    if (!zip_walk(env, zip, len, visit_manifest, &c, err, errcap)) return 0;
    if (!c.found) { snprintf(err, errcap, "no-manifest"); return 0; }
    if (!heli_safe_name(m->id) || !heli_safe_name(m->version) || !*m->kind) { snprintf(err, errcap, "bad-manifest"); return 0; }
    return 1;
}

static int visit_extract(void *ctx, const char *name, const unsigned char *data, size_t len) {
    const char *dir = ctx;
    if (name[0] == '/' || strstr(name, "..") || strchr(name, '\\')) return -1;
    char path[4096];
    snprintf(path, sizeof path, "%s/%s", dir, name);
    char *slash = strrchr(path, '/');
    *slash = 0;
    if (!heli_mkdirs(path)) return -1;
    *slash = '/';
    return heli_write_file(path, data, len) ? 1 : -1;
}

int heli_zip_extract(JNIEnv *env, const unsigned char *zip, size_t len, const char *dir, char *err, size_t errcap) {
    heli_rm_rf(dir);
    if (!heli_mkdirs(dir)) { snprintf(err, errcap, "io-error"); return 0; }
    return zip_walk(env, zip, len, visit_extract, (void *) dir, err, errcap);
}

/* ---- the store ---- */

void heli_package_dir(const char *files, const char *kind, const char *id, char *out, size_t cap) {
    snprintf(out, cap, "%s/heli-packages/%s/%s", files, kind, id);
}

static void read_small(const char *dir, const char *name, char *out, size_t cap, const char *fallback) {
    char path[4096], *data;
    size_t len;
    snprintf(path, sizeof path, "%s/%s", dir, name);
    snprintf(out, cap, "%s", fallback);
    if (!heli_read_file(path, &data, &len)) return;
    snprintf(out, cap, "%s", trim(data));
    free(data);
}

static int write_small(const char *dir, const char *name, const char *value) {
    char path[4096];
    snprintf(path, sizeof path, "%s/%s", dir, name);
    return heli_write_file(path, value, strlen(value));
}

int heli_current(const char *files, const char *kind, const char *id, char *out, size_t cap) {
    char dir[4096], ver[4096];
    heli_package_dir(files, kind, id, dir, sizeof dir);
    read_small(dir, "current", out, cap, "");
    snprintf(ver, sizeof ver, "%s/%s", dir, out);
    return *out && heli_is_dir(ver);
}

int heli_activate(const char *files, const char *kind, const char *id, const char *version) {
    char dir[4096], ver[4096], cur[256];
    heli_package_dir(files, kind, id, dir, sizeof dir);
    snprintf(ver, sizeof ver, "%s/%s", dir, version);
    if (!heli_is_dir(ver)) return 0;
    read_small(dir, "current", cur, sizeof cur, "");
    if (*cur && strcmp(cur, version) != 0) write_small(dir, "previous", cur);
    return write_small(dir, "current", version);
}

static int sdk_major(const char *v, int fallback) {
    if (!*v || *v < '0' || *v > '9') return fallback;
    return atoi(v);
}

static void report_manifest(heli_buf *r, const heli_manifest *m, const char *badge) {
    heli_buf_printf(r, "kind: %s\nid: %s\nversion: %s\nname: %s\nauthor: %s\npublisher: %s\nfingerprint: \nbadge: %s\n",
                    m->kind, m->id, m->version, *m->name ? m->name : m->id, m->author, m->publisher, badge);
    if (strcmp(m->kind, "plugin") != 0 && strcmp(m->kind, "theme") != 0) heli_buf_puts(r, "gate: unsupported\n");
    else if (sdk_major(m->sdk_min, 0) > HOST_SDK_MAJOR) heli_buf_printf(r, "gate: needs-newer-app %s\n", m->sdk_min);
    else if (sdk_major(m->sdk_max, HOST_SDK_MAJOR) < HOST_SDK_MAJOR) heli_buf_printf(r, "gate: package-too-old %s\n", m->sdk_max);
    else heli_buf_puts(r, "gate: ok\n");
}

static jstring finish(JNIEnv *env, heli_buf *r) {
    jstring s = (*env)->NewStringUTF(env, r->s ? r->s : "");
    free(r->s);
    return s;
}

static jstring error_report(JNIEnv *env, const char *error, const char *detail) {
    heli_buf r = {0};
    heli_buf_printf(&r, "heli-package-report/1\nstatus: error\nerror: %s\n", error);
    if (detail && *detail) heli_buf_printf(&r, "error-detail: %s\n", detail);
    return finish(env, &r);
}

static int cmp_str(const void *a, const void *b) { return strcmp(*(char *const *) a, *(char *const *) b); }

/* The sorted names of a folder's subfolders (hidden ones left out); free each and the array. */
static char **subdirs(const char *dir, size_t *count) {
    *count = 0;
    DIR *d = opendir(dir);
    if (!d) return NULL;
    char **names = NULL;
    struct dirent *e;
    while ((e = readdir(d))) {
        char path[4096];
        if (e->d_name[0] == '.') continue;
        snprintf(path, sizeof path, "%s/%s", dir, e->d_name);
        if (!heli_is_dir(path)) continue;
        char **grown = realloc(names, (*count + 1) * sizeof *names);
        if (!grown) break;
        names = grown;
        names[(*count)++] = strdup(e->d_name);
    }
    closedir(d);
    if (*count) qsort(names, *count, sizeof *names, cmp_str);
    return names;
}

static void list_packages(const char *files, heli_buf *r) {
    char root[4096];
    snprintf(root, sizeof root, "%s/heli-packages", files);
    size_t nk, ni;
    char **kinds = subdirs(root, &nk);
    for (size_t k = 0; k < nk; k++) {
        char kdir[4096];
        snprintf(kdir, sizeof kdir, "%s/%s", root, kinds[k]);
        char **ids = subdirs(kdir, &ni);
        for (size_t i = 0; i < ni; i++) {
            char dir[4096], cur[256], badge[64], autoUpdate[8];
            heli_package_dir(files, kinds[k], ids[i], dir, sizeof dir);
            if (heli_current(files, kinds[k], ids[i], cur, sizeof cur)) {
                read_small(dir, "badge", badge, sizeof badge, "unofficial");
                read_small(dir, "auto-update", autoUpdate, sizeof autoUpdate, "0");
                heli_buf_printf(r, "package: %s %s %s %s %s\n", kinds[k], ids[i], cur, badge, autoUpdate);
            }
            free(ids[i]);
        }
        free(ids);
        free(kinds[k]);
    }
    free(kinds);
}

static int copy_tree(const char *from, const char *to) {
    if (!heli_mkdirs(to)) return 0;
    DIR *d = opendir(from);
    if (!d) return 0;
    struct dirent *e;
    int ok = 1;
    while (ok && (e = readdir(d))) {
        if (!strcmp(e->d_name, ".") || !strcmp(e->d_name, "..")) continue;
        char src[4096], dst[4096], *data;
        size_t len;
        snprintf(src, sizeof src, "%s/%s", from, e->d_name);
        snprintf(dst, sizeof dst, "%s/%s", to, e->d_name);
        if (heli_is_dir(src)) ok = copy_tree(src, dst);
        else if (heli_read_file(src, &data, &len)) { ok = heli_write_file(dst, data, len); free(data); }
        else ok = 0;
    }
    closedir(d);
    return ok;
}

/* Splits "a b c" into at most n words (in place). */
static int words(char *s, char **out, int n) {
    int count = 0;
    for (char *t = strtok(s, " "); t && count < n; t = strtok(NULL, " ")) out[count++] = t;
    return count;
}

static jstring store_op(JNIEnv *env, const char *files, const char *op, char *arg) {
    heli_buf r = {0};
    char *w[4];
    int nw = words(arg, w, 4);
    char dir[4096], path[4096];
    if (!strcmp(op, "list")) {
        heli_buf_puts(&r, "heli-package-report/1\nstatus: ok\n");
        list_packages(files, &r);
        return finish(env, &r);
    }
    if (!strcmp(op, "stage-dev")) {
        char *text;
        size_t len;
        heli_manifest m;
        if (nw < 1) return error_report(env, "bad-argument", op);
        snprintf(path, sizeof path, "%s/manifest.toml", w[0]);
        if (!heli_read_file(path, &text, &len)) return error_report(env, "no-manifest", w[0]);
        heli_parse_manifest(text, &m);
        free(text);
        if (!*m.id) { const char *base = strrchr(w[0], '/'); snprintf(m.id, sizeof m.id, "%s", base ? base + 1 : w[0]); }
        if (!heli_safe_name(m.id) || !heli_safe_name(m.version) || !*m.kind) return error_report(env, "bad-manifest", w[0]);
        snprintf(dir, sizeof dir, "%s/heli-packages/.staged/%s/%s", files, m.kind, m.id);
        heli_rm_rf(dir);
        if (!copy_tree(w[0], dir)) return error_report(env, "io-error", dir);
        write_small(dir, ".badge", "dev");
        heli_buf_puts(&r, "heli-package-report/1\nstatus: ok\n");
        report_manifest(&r, &m, "dev");
        heli_buf_printf(&r, "staged: %s\n", dir);
        return finish(env, &r);
    }
    if (nw < 2 || !heli_safe_name(w[0]) || !heli_safe_name(w[1])) return error_report(env, "bad-argument", op);
    heli_package_dir(files, w[0], w[1], dir, sizeof dir);
    if (!strcmp(op, "install")) {
        char staged[4096], *text, badge[64];
        size_t len;
        heli_manifest m;
        snprintf(staged, sizeof staged, "%s/heli-packages/.staged/%s/%s", files, w[0], w[1]);
        snprintf(path, sizeof path, "%s/manifest.toml", staged);
        if (!heli_read_file(path, &text, &len)) return error_report(env, "not-staged", w[1]);
        heli_parse_manifest(text, &m);
        free(text);
        if (!heli_safe_name(m.version)) return error_report(env, "bad-manifest", w[1]);
        read_small(staged, ".badge", badge, sizeof badge, "unofficial");
        snprintf(path, sizeof path, "%s/%s", dir, m.version);
        heli_rm_rf(path);
        if (!heli_mkdirs(dir) || rename(staged, path) != 0) return error_report(env, "io-error", path);
        write_small(dir, "badge", badge);
        heli_buf_printf(&r, "heli-package-report/1\nstatus: ok\nkind: %s\nid: %s\nversion: %s\nbadge: %s\n", w[0], w[1], m.version, badge);
        return finish(env, &r);
    }
    if (!strcmp(op, "activate")) {
        if (nw < 3 || !heli_safe_name(w[2])) return error_report(env, "bad-argument", op);
        if (!heli_activate(files, w[0], w[1], w[2])) return error_report(env, "not-installed", w[2]);
        heli_buf_printf(&r, "heli-package-report/1\nstatus: ok\nkind: %s\nid: %s\nversion: %s\n", w[0], w[1], w[2]);
        return finish(env, &r);
    }
    if (!heli_is_dir(dir)) return error_report(env, "not-installed", w[1]);
    if (!strcmp(op, "set-auto-update")) {
        if (nw < 3 || (strcmp(w[2], "1") != 0 && strcmp(w[2], "0") != 0)) return error_report(env, "bad-argument", op);
        if (!write_small(dir, "auto-update", w[2])) return error_report(env, "io-error", dir);
    } else if (!strcmp(op, "rollback")) {
        char prev[256], cur[256];
        read_small(dir, "previous", prev, sizeof prev, "");
        read_small(dir, "current", cur, sizeof cur, "");
        snprintf(path, sizeof path, "%s/%s", dir, prev);
        if (!*prev || !heli_is_dir(path)) return error_report(env, "no-previous-version", w[1]);
        write_small(dir, "current", prev);
        write_small(dir, "previous", cur);
    } else if (!strcmp(op, "remove")) {
        if (!heli_rm_rf(dir)) return error_report(env, "io-error", dir);
    } else {
        return error_report(env, "unknown-op", op);
    }
    heli_buf_printf(&r, "heli-package-report/1\nstatus: ok\nkind: %s\nid: %s\n", w[0], w[1]);
    return finish(env, &r);
}

JNIEXPORT jstring JNICALL Java_org_sylelin_packages_PackageNative_packageStore(JNIEnv *env, jobject thiz, jstring jop, jstring jarg) {
    (void) thiz;
    char files[4096];
    if (!jop || !heli_files_dir(env, files, sizeof files)) return error_report(env, "no-files-dir", NULL);
    const char *op = (*env)->GetStringUTFChars(env, jop, NULL);
    const char *a = jarg ? (*env)->GetStringUTFChars(env, jarg, NULL) : "";
    char *arg = strdup(a);
    jstring out = store_op(env, files, op, arg);
    free(arg);
    if (jarg) (*env)->ReleaseStringUTFChars(env, jarg, a);
    (*env)->ReleaseStringUTFChars(env, jop, op);
    return out;
}

JNIEXPORT jstring JNICALL Java_org_sylelin_packages_PackageNative_packageOpen(JNIEnv *env, jobject thiz, jbyteArray jbytes) {
    (void) thiz;
    char files[4096], err[64] = "", dir[4096];
    heli_manifest m;
    if (!jbytes) return error_report(env, "not-a-package", NULL);
    if (!heli_files_dir(env, files, sizeof files)) return error_report(env, "no-files-dir", NULL);
    jsize len = (*env)->GetArrayLength(env, jbytes);
    unsigned char *zip = malloc(len ? (size_t) len : 1);
    if (!zip) return error_report(env, "too-large", NULL);
    (*env)->GetByteArrayRegion(env, jbytes, 0, len, (jbyte *) zip);
    int ok = heli_zip_manifest(env, zip, (size_t) len, &m, err, sizeof err);
    if (ok) {
        snprintf(dir, sizeof dir, "%s/heli-packages/.staged/%s/%s", files, m.kind, m.id);
        ok = heli_safe_name(m.kind) && heli_zip_extract(env, zip, (size_t) len, dir, err, sizeof err);
        if (!ok && !*err) snprintf(err, sizeof err, "bad-manifest");
    }
    free(zip);
    if (!ok) return error_report(env, err, NULL);
    heli_buf r = {0};
    heli_buf_puts(&r, "heli-package-report/1\nstatus: ok\n");
    report_manifest(&r, &m, "unofficial");
    heli_buf_printf(&r, "staged: %s\n", dir);
    return finish(env, &r);
}
