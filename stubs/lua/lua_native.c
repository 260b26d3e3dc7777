/*
 * Stand-in for the app's native Lua plugin engine behind org.sylelin.lua.LuaNative (a plain stand-in: the
 * real engine is a whole Lua runtime; this one runs no Lua). It keeps what the Kotlin side hands it and
 * reads back: the installed plugins with their enabled flags and grants and the filter order (SQLite at
 * the db_path that init gets), the package files (through the package store, stubs/packages), the engine
 * log (drainLogs) and the flight record files/lua/plugins.flight while it hands an event to plugins.
 * Replies are `{"ok":true}` or `{"ok":false,"error":"..."}`; lists are names joined with 0x1F.
 *
 * Host commands it sends to LuaHostBridge.onCommand: `heli/interest-changed/1` after each change of the
 * plugin set, and, in place of what a plugin's Lua code would ask for, packets `heli/<name>/1` with
 * '\n'-separated fields taken from the plugin's package:
 *   heli/timer-schedule/1 <plugin>:<timer> <intervalMs>   for each `[timers] <timer> = <seconds>` of its
 *                                                           manifest when the plugin is enabled;
 *   heli/timer-cancel-plugin/1 <plugin>                    when it is disabled or uninstalled;
 *   heli/ui-patch/1 <surface> <heli_ui_ops bytes>          its file ui/settings.ops when the UiEvent
 *                                                           {surface "settings:<plugin>", action "open"} comes.
 * Likewise the UI rules of an enabled plugin (uiRules, screensWithRules) are its files ui/<screen>.rules.
 */
#include "../packages/heli_store.h"

#include <arpa/inet.h>
#include <pthread.h>
#include <stdarg.h>
#include <sqlite3.h>
#include <stdint.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <unistd.h>

static pthread_mutex_t engine_lock = PTHREAD_MUTEX_INITIALIZER;
static sqlite3 *engine_db;
static char engine_files[4096];
static heli_buf engine_log;

/* ---- helpers ---- */

static uint32_t rd32(const unsigned char *p) { return p[0] | p[1] << 8 | p[2] << 16 | (uint32_t) p[3] << 24; }
static uint16_t rd16(const unsigned char *p) { return (uint16_t) (p[0] | p[1] << 8); }

static jbyteArray bytes_of(JNIEnv *env, const void *data, size_t len) {
    jbyteArray a = (*env)->NewByteArray(env, (jsize) len);
    if (a && len) (*env)->SetByteArrayRegion(env, a, 0, (jsize) len, (const jbyte *) data);
    return a;
}

static jbyteArray reply(JNIEnv *env, const char *error) {
    char text[256];
    if (!error) snprintf(text, sizeof text, "{\"ok\":true}");
    else snprintf(text, sizeof text, "{\"ok\":false,\"error\":\"%s\"}", error);
    return bytes_of(env, text, strlen(text));
}

static void log_line(const char *fmt, ...) __attribute__((format(printf, 1, 2)));
static void log_line(const char *fmt, ...) {
    char line[1024];
    va_list ap;
    va_start(ap, fmt);
    vsnprintf(line, sizeof line, fmt, ap);
    va_end(ap);
    if (engine_log.len > (256u << 10)) engine_log.len = 0;
    heli_buf_puts(&engine_log, line);
    heli_buf_add(&engine_log, "\n", 1);
}

static char *jstr(JNIEnv *env, jstring s) {
    if (!s) return NULL;
    const char *c = (*env)->GetStringUTFChars(env, s, NULL);
    char *copy = strdup(c);
    (*env)->ReleaseStringUTFChars(env, s, c);
    return copy;
}

static unsigned char *jbytes(JNIEnv *env, jbyteArray a, size_t *len) {
    *len = a ? (size_t) (*env)->GetArrayLength(env, a) : 0;
    unsigned char *b = malloc(*len + 1);
    if (b && *len) (*env)->GetByteArrayRegion(env, a, 0, (jsize) *len, (jbyte *) b);
    if (b) b[*len] = 0;
    return b;
}

static void send_command(JNIEnv *env, const void *packet, size_t len) {
    jclass bridge = (*env)->FindClass(env, "org/sylelin/lua/LuaHostBridge");
    if (!bridge) { (*env)->ExceptionClear(env); return; }
    jmethodID on = (*env)->GetStaticMethodID(env, bridge, "onCommand", "([B)V");
    if (!on) { (*env)->ExceptionClear(env); return; }
    jbyteArray a = bytes_of(env, packet, len);
    (*env)->CallStaticVoidMethod(env, bridge, on, a);
    if ((*env)->ExceptionCheck(env)) (*env)->ExceptionClear(env);
    (*env)->DeleteLocalRef(env, a);
}

static void send_text(JNIEnv *env, heli_buf *packets) {
    /* Packets are stored one after another, each prefixed with its u32 length. */
    for (size_t off = 0; off + 4 <= packets->len;) {
        uint32_t n = rd32((const unsigned char *) packets->s + off);
        send_command(env, packets->s + off + 4, n);
        off += 4 + n;
    }
    free(packets->s);
}

static void queue_packet(heli_buf *packets, const void *data, size_t len) {
    unsigned char n[4] = {len & 0xff, len >> 8 & 0xff, len >> 16 & 0xff, len >> 24 & 0xff};
    heli_buf_add(packets, (const char *) n, 4);
    heli_buf_add(packets, data, len);
}

static void queue_str(heli_buf *packets, const char *s) { queue_packet(packets, s, strlen(s)); }

/* The string of field `slot` of a FlatBuffers root table. */
static int fb_string(const unsigned char *b, size_t len, int slot, char *out, size_t cap) {
    *out = 0;
    if (len < 8) return 0;
    size_t table = rd32(b);
    if (table + 4 > len) return 0;
    size_t vt = table - (int32_t) rd32(b + table);
    if (vt + 4 > len) return 0;
    if ((size_t) (4 + 2 * slot + 2) > rd16(b + vt)) return 0;
    uint16_t fo = rd16(b + vt + 4 + 2 * slot);
    if (!fo || table + fo + 4 > len) return 0;
    size_t str = table + fo + rd32(b + table + fo);
    if (str + 4 > len) return 0;
    size_t n = rd32(b + str);
    if (str + 4 + n > len) return 0;
    if (n >= cap) n = cap - 1;
    memcpy(out, b + str + 4, n);
    out[n] = 0;
    return 1;
}

/* The string value of "key" in a flat JSON object. */
static int json_string(const char *json, const char *key, char *out, size_t cap) {
    char quoted[64];
    snprintf(quoted, sizeof quoted, "\"%s\"", key);
    const char *k = strstr(json, quoted);
    if (!k) return 0;
    const char *p = strchr(k + strlen(quoted), ':');
    if (!p) return 0;
    while (*++p == ' ');
    if (*p != '"') return 0;
    size_t n = 0;
    for (p++; *p && *p != '"' && n + 1 < cap; p++) {
        if (*p == '\\' && p[1]) p++;
        out[n++] = *p;
    }
    out[n] = 0;
    return *p == '"';
}

static int exec_sql(const char *sql) { return sqlite3_exec(engine_db, sql, NULL, NULL, NULL) == SQLITE_OK; }

/* Runs one statement with text parameters; returns the rows changed, or -1. */
static int run(const char *sql, const char *a, const char *b) {
    sqlite3_stmt *st;
    if (sqlite3_prepare_v2(engine_db, sql, -1, &st, NULL) != SQLITE_OK) return -1;
    if (a) sqlite3_bind_text(st, 1, a, -1, SQLITE_TRANSIENT);
    if (b) sqlite3_bind_text(st, 2, b, -1, SQLITE_TRANSIENT);
    int rc = sqlite3_step(st);
    sqlite3_finalize(st);
    return rc == SQLITE_DONE ? sqlite3_changes(engine_db) : -1;
}

static void ensure_plugin(const char *id) {
    run("INSERT OR IGNORE INTO plugins(id, enabled, grants) VALUES(?, 0, '')", id, NULL);
}

static int plugin_enabled(const char *id) {
    sqlite3_stmt *st;
    int on = 0;
    if (sqlite3_prepare_v2(engine_db, "SELECT enabled FROM plugins WHERE id = ?", -1, &st, NULL) != SQLITE_OK) return 0;
    sqlite3_bind_text(st, 1, id, -1, SQLITE_TRANSIENT);
    if (sqlite3_step(st) == SQLITE_ROW) on = sqlite3_column_int(st, 0);
    sqlite3_finalize(st);
    return on;
}

/* The current manifest of an installed plugin; 1 when found. */
static int plugin_manifest(const char *id, heli_manifest *m, char *dir, size_t cap) {
    char pkg[4096], cur[256], path[4096], *text;
    size_t len;
    if (!heli_current(engine_files, "plugin", id, cur, sizeof cur)) return 0;
    heli_package_dir(engine_files, "plugin", id, pkg, sizeof pkg);
    snprintf(dir, cap, "%s/%s", pkg, cur);
    snprintf(path, sizeof path, "%s/manifest.toml", dir);
    if (!heli_read_file(path, &text, &len)) return 0;
    heli_parse_manifest(text, m);
    free(text);
    return 1;
}

static void flight(long plugin, int hook) {
    char path[4096];
    snprintf(path, sizeof path, "%s/lua/plugins.flight", engine_files);
    if (plugin < 0) { unlink(path); return; }
    unsigned char rec[24] = {0x48, 0x46, 0x4c, 0x54, 1, 0, 1, 0};
    for (int i = 0; i < 4; i++) rec[8 + i] = (unsigned char) (plugin >> (8 * i));
    rec[12] = (unsigned char) hook;
    rec[13] = (unsigned char) (hook >> 8);
    heli_write_file(path, rec, sizeof rec);
}

#define ENGINE_READY(env) do { if (!engine_db) { pthread_mutex_unlock(&engine_lock); return reply(env, "not-initialised"); } } while (0)

/* ---- JNI ---- */

JNIEXPORT jint JNICALL Java_org_sylelin_lua_LuaNative_init(JNIEnv *env, jobject thiz, jbyteArray caps) {
    (void) thiz;
    size_t len;
    char *json = (char *) jbytes(env, caps, &len), db_path[4096];
    int ok = json && json_string(json, "db_path", db_path, sizeof db_path);
    free(json);
    if (!ok) return 1;
    pthread_mutex_lock(&engine_lock);
    if (engine_db) sqlite3_close(engine_db);
    engine_db = NULL;
    int code = 0;
    if (!heli_files_dir(env, engine_files, sizeof engine_files)) code = 2;
    else if (sqlite3_open(db_path, &engine_db) != SQLITE_OK) code = 3;
    else if (!exec_sql("CREATE TABLE IF NOT EXISTS plugins(num INTEGER PRIMARY KEY, id TEXT UNIQUE NOT NULL, enabled INTEGER NOT NULL, grants TEXT NOT NULL);"
                       "CREATE TABLE IF NOT EXISTS filter_order(pos INTEGER NOT NULL, id TEXT NOT NULL);")) code = 4;
    if (code && engine_db) { sqlite3_close(engine_db); engine_db = NULL; }
    if (!code) log_line("init %s", db_path);
    pthread_mutex_unlock(&engine_lock);
    return code;
}

JNIEXPORT jbyteArray JNICALL Java_org_sylelin_lua_LuaNative_checkExit(JNIEnv *env, jobject thiz, jbyteArray info) {
    (void) thiz;
    size_t len;
    char *json = (char *) jbytes(env, info, &len), decision[256] = "{\"action\":\"none\"}";
    pthread_mutex_lock(&engine_lock);
    const char *p = json ? strstr(json, "\"plugin\"") : NULL;
    int unclean = json && strstr(json, "\"unclean\":true") != NULL;
    if (unclean && engine_db) {
        if (p && (p = strchr(p, ':'))) {
            sqlite3_stmt *st;
            int found = 0;
            if (sqlite3_prepare_v2(engine_db, "SELECT id FROM plugins WHERE num = ?", -1, &st, NULL) == SQLITE_OK) {
                sqlite3_bind_int64(st, 1, atoll(p + 1));
                if (sqlite3_step(st) == SQLITE_ROW) {
                    snprintf(decision, sizeof decision, "{\"action\":\"disable_plugin\",\"plugin\":\"%s\"}", sqlite3_column_text(st, 0));
                    found = 1;
                }
                sqlite3_finalize(st);
            }
            if (!found) snprintf(decision, sizeof decision, "{\"action\":\"safe_mode\"}");
        }
        flight(-1, 0);
    }
    log_line("checkExit %s", decision);
    pthread_mutex_unlock(&engine_lock);
    free(json);
    return bytes_of(env, decision, strlen(decision));
}

JNIEXPORT jbyteArray JNICALL Java_org_sylelin_lua_LuaNative_install(JNIEnv *env, jobject thiz, jstring jid, jbyteArray archive) {
    (void) thiz;
    size_t len;
    char *id = jstr(env, jid), err[64] = "", dir[4096], ver[4096], path[4096];
    unsigned char *zip = jbytes(env, archive, &len);
    heli_manifest m;
    const char *error = NULL;
    pthread_mutex_lock(&engine_lock);
    if (!engine_db) error = "not-initialised";
    else if (!id || !zip || !heli_zip_manifest(env, zip, len, &m, err, sizeof err)) error = *err ? err : "not-a-package";
    else if (strcmp(m.id, id) != 0 || !heli_safe_name(m.kind)) error = "id-mismatch";
    else {
        heli_package_dir(engine_files, m.kind, id, dir, sizeof dir);
        snprintf(ver, sizeof ver, "%s/%s", dir, m.version);
        if (!heli_zip_extract(env, zip, len, ver, err, sizeof err)) error = err;
        else if (!heli_activate(engine_files, m.kind, id, m.version)) error = "io-error";
        else {
            snprintf(path, sizeof path, "%s/badge", dir);
            if (access(path, F_OK) != 0) heli_write_file(path, "unofficial", 10);
            if (!strcmp(m.kind, "plugin")) ensure_plugin(id);
            log_line("install %s %s %s", m.kind, id, m.version);
        }
    }
    pthread_mutex_unlock(&engine_lock);
    if (!error) send_command(env, "heli/interest-changed/1", 23);
    jbyteArray out = reply(env, error);
    free(id);
    free(zip);
    return out;
}

JNIEXPORT jbyteArray JNICALL Java_org_sylelin_lua_LuaNative_uninstall(JNIEnv *env, jobject thiz, jstring jid) {
    (void) thiz;
    char *id = jstr(env, jid), dir[4096];
    heli_buf packets = {0};
    pthread_mutex_lock(&engine_lock);
    ENGINE_READY(env);
    const char *error = NULL;
    heli_package_dir(engine_files, "plugin", id ? id : "", dir, sizeof dir);
    int known = id && heli_safe_name(id) && run("DELETE FROM plugins WHERE id = ?", id, NULL) > 0;
    if (id && heli_safe_name(id) && heli_rm_rf(dir)) known = 1;
    if (!known) error = "unknown-plugin";
    else {
        run("DELETE FROM filter_order WHERE id = ?", id, NULL);
        log_line("uninstall %s", id);
        char packet[256];
        snprintf(packet, sizeof packet, "heli/timer-cancel-plugin/1\n%s", id);
        queue_str(&packets, packet);
        queue_str(&packets, "heli/interest-changed/1");
    }
    pthread_mutex_unlock(&engine_lock);
    send_text(env, &packets);
    free(id);
    return reply(env, error);
}

JNIEXPORT jbyteArray JNICALL Java_org_sylelin_lua_LuaNative_setEnabled(JNIEnv *env, jobject thiz, jstring jid, jboolean on) {
    (void) thiz;
    char *id = jstr(env, jid), dir[4096], packet[512];
    heli_manifest m;
    heli_buf packets = {0};
    const char *error = NULL;
    pthread_mutex_lock(&engine_lock);
    ENGINE_READY(env);
    if (!id || run("UPDATE plugins SET enabled = ? WHERE id = ?", on ? "1" : "0", id) <= 0) error = "unknown-plugin";
    else if (on && !plugin_manifest(id, &m, dir, sizeof dir)) {
        run("UPDATE plugins SET enabled = 0 WHERE id = ?", id, NULL);
        error = "not-installed";
    } else {
        log_line("setEnabled %s %d", id, on ? 1 : 0);
        if (on) {
            for (int i = 0; i < m.timer_count; i++) {
                snprintf(packet, sizeof packet, "heli/timer-schedule/1\n%s:%s\n%ld", id, m.timer_id[i], m.timer_secs[i] * 1000L);
                queue_str(&packets, packet);
            }
        } else {
            snprintf(packet, sizeof packet, "heli/timer-cancel-plugin/1\n%s", id);
            queue_str(&packets, packet);
        }
        queue_str(&packets, "heli/interest-changed/1");
    }
    pthread_mutex_unlock(&engine_lock);
    send_text(env, &packets);
    free(id);
    return reply(env, error);
}

JNIEXPORT jbyteArray JNICALL Java_org_sylelin_lua_LuaNative_setGrants(JNIEnv *env, jobject thiz, jstring jid, jbyteArray sections) {
    (void) thiz;
    size_t len;
    char *id = jstr(env, jid), *grants = (char *) jbytes(env, sections, &len);
    const char *error = NULL;
    pthread_mutex_lock(&engine_lock);
    ENGINE_READY(env);
    if (!id || !heli_safe_name(id)) error = "bad-id";
    else {
        /* Grants may come before the install (the install screen confirms them first). */
        ensure_plugin(id);
        run("UPDATE plugins SET grants = ? WHERE id = ?", grants ? grants : "", id);
        log_line("setGrants %s %zu", id, len);
    }
    pthread_mutex_unlock(&engine_lock);
    free(id);
    free(grants);
    return reply(env, error);
}

JNIEXPORT jbyteArray JNICALL Java_org_sylelin_lua_LuaNative_setFilterOrder(JNIEnv *env, jobject thiz, jbyteArray names) {
    (void) thiz;
    size_t len;
    char *list = (char *) jbytes(env, names, &len), pos[16];
    pthread_mutex_lock(&engine_lock);
    ENGINE_READY(env);
    exec_sql("BEGIN; DELETE FROM filter_order;");
    int n = 0;
    for (char *s = list, *e; s && len && s <= list + len; s = e + 1) {
        e = memchr(s, 0x1F, (size_t) (list + len - s));
        if (!e) e = list + len;
        *e = 0;
        snprintf(pos, sizeof pos, "%d", n++);
        if (*s) run("INSERT INTO filter_order(pos, id) VALUES(?, ?)", pos, s);
    }
    exec_sql("COMMIT;");
    log_line("setFilterOrder %d", n);
    pthread_mutex_unlock(&engine_lock);
    free(list);
    return reply(env, NULL);
}

JNIEXPORT jbyteArray JNICALL Java_org_sylelin_lua_LuaNative_interest(JNIEnv *env, jobject thiz) {
    (void) thiz;
    heli_buf b = {0};
    sqlite3_stmt *st;
    pthread_mutex_lock(&engine_lock);
    if (!engine_db) { pthread_mutex_unlock(&engine_lock); return NULL; }
    if (sqlite3_prepare_v2(engine_db, "SELECT id FROM plugins WHERE enabled = 1 ORDER BY num", -1, &st, NULL) == SQLITE_OK) {
        while (sqlite3_step(st) == SQLITE_ROW) {
            if (b.len) heli_buf_add(&b, "\x1F", 1);
            heli_buf_puts(&b, (const char *) sqlite3_column_text(st, 0));
        }
        sqlite3_finalize(st);
    }
    pthread_mutex_unlock(&engine_lock);
    jbyteArray out = bytes_of(env, b.s, b.len);
    free(b.s);
    return out;
}

/* The screens UiModify asks rules for. */
static const char *const rule_screens[] = {"chat_list", "chat", "drawer", "settings", "profile"};

/*
 * In place of the ui_rules a plugin's Lua code would set: the file ui/<screen>.rules (UiModify's screen rule
 * blob: u16 count, then the entries) of each enabled plugin, their entries joined under one count into
 * [out] (when not NULL). 1 when any plugin has rules for [screen]. Called with engine_lock held.
 */
static int collect_rules(const char *screen, heli_buf *out) {
    sqlite3_stmt *st;
    unsigned count = 0;
    heli_buf body = {0};
    if (!engine_db || sqlite3_prepare_v2(engine_db, "SELECT id FROM plugins WHERE enabled = 1 ORDER BY num", -1, &st, NULL) != SQLITE_OK) return 0;
    while (sqlite3_step(st) == SQLITE_ROW) {
        heli_manifest m;
        char dir[4096], path[4200], *data;
        size_t len;
        if (!plugin_manifest((const char *) sqlite3_column_text(st, 0), &m, dir, sizeof dir)) continue;
        snprintf(path, sizeof path, "%s/ui/%s.rules", dir, screen);
        if (!heli_read_file(path, &data, &len)) continue;
        if (len >= 2 && rd16((const unsigned char *) data)) {
            count += rd16((const unsigned char *) data);
            heli_buf_add(&body, data + 2, len - 2);
        }
        free(data);
    }
    sqlite3_finalize(st);
    if (count && out) {
        char head[2] = {(char) (count & 0xff), (char) (count >> 8 & 0xff)};
        heli_buf_add(out, head, 2);
        heli_buf_add(out, body.s, body.len);
    }
    free(body.s);
    return count != 0;
}

JNIEXPORT jbyteArray JNICALL Java_org_sylelin_lua_LuaNative_uiRules(JNIEnv *env, jobject thiz, jstring jscreen) {
    (void) thiz;
    char *screen = jstr(env, jscreen);
    heli_buf b = {0};
    pthread_mutex_lock(&engine_lock);
    int found = screen && collect_rules(screen, &b);
    pthread_mutex_unlock(&engine_lock);
    jbyteArray out = found ? bytes_of(env, b.s, b.len) : NULL;
    free(b.s);
    free(screen);
    return out;
}

JNIEXPORT jbyteArray JNICALL Java_org_sylelin_lua_LuaNative_screensWithRules(JNIEnv *env, jobject thiz) {
    (void) thiz;
    heli_buf b = {0};
    pthread_mutex_lock(&engine_lock);
    for (size_t i = 0; i < sizeof rule_screens / sizeof *rule_screens; i++) {
        if (!collect_rules(rule_screens[i], NULL)) continue;
        if (b.len) heli_buf_add(&b, "\x1F", 1);
        heli_buf_puts(&b, rule_screens[i]);
    }
    pthread_mutex_unlock(&engine_lock);
    jbyteArray out = bytes_of(env, b.s, b.len);
    free(b.s);
    return out;
}

JNIEXPORT void JNICALL Java_org_sylelin_lua_LuaNative_submitEvents(JNIEnv *env, jobject thiz, jstring jname, jbyteArray events) {
    (void) thiz;
    size_t len;
    char *name = jstr(env, jname), detail[256] = "";
    unsigned char *b = jbytes(env, events, &len);
    int hook = 0;
    if (name && !strcmp(name, "timer")) { hook = 1; fb_string(b, len, 0, detail, sizeof detail); }
    else if (name && !strcmp(name, "chat.opened")) hook = 2;
    else if (name && !strcmp(name, "chat.closed")) hook = 3;
    pthread_mutex_lock(&engine_lock);
    sqlite3_stmt *st;
    if (engine_db && name && sqlite3_prepare_v2(engine_db, "SELECT num, id FROM plugins WHERE enabled = 1 ORDER BY num", -1, &st, NULL) == SQLITE_OK) {
        while (sqlite3_step(st) == SQLITE_ROW) {
            const char *id = (const char *) sqlite3_column_text(st, 1);
            size_t n = strlen(id);
            /* A timer key "<plugin>:<timer>" goes to its plugin only. */
            if (hook == 1 && strchr(detail, ':') && !(strncmp(detail, id, n) == 0 && detail[n] == ':')) continue;
            flight(sqlite3_column_int64(st, 0), hook);
            log_line("event %s %s -> %s", name, detail, id);
            flight(-1, 0);
        }
        sqlite3_finalize(st);
    }
    pthread_mutex_unlock(&engine_lock);
    free(name);
    free(b);
}

/* No plugin code runs here: the input comes back without suggestions. */
JNIEXPORT jbyteArray JNICALL Java_org_sylelin_lua_LuaNative_decorate(JNIEnv *env, jobject thiz, jbyteArray command, jint budget) {
    (void) thiz; (void) budget;
    size_t len;
    unsigned char *b = jbytes(env, command, &len);
    jbyteArray out = b ? bytes_of(env, b, len) : NULL;
    free(b);
    return out;
}

/* null: the notification stays unchanged. */
JNIEXPORT jbyteArray JNICALL Java_org_sylelin_lua_LuaNative_filterNotice(JNIEnv *env, jobject thiz, jbyteArray notice, jint budget) {
    (void) env; (void) thiz; (void) notice; (void) budget;
    return NULL;
}

JNIEXPORT jbyteArray JNICALL Java_org_sylelin_lua_LuaNative_filterSend(JNIEnv *env, jobject thiz, jbyteArray command, jint budget) {
    (void) env; (void) thiz; (void) command; (void) budget;
    return NULL;
}

JNIEXPORT void JNICALL Java_org_sylelin_lua_LuaNative_onUiEvent(JNIEnv *env, jobject thiz, jbyteArray frame) {
    (void) thiz;
    size_t len;
    unsigned char *b = jbytes(env, frame, &len);
    char surface[256], action[256], args[256], dir[4096], path[4096], *ops = NULL;
    size_t opslen = 0;
    heli_manifest m;
    fb_string(b, len, 0, surface, sizeof surface);
    fb_string(b, len, 1, action, sizeof action);
    fb_string(b, len, 2, args, sizeof args);
    pthread_mutex_lock(&engine_lock);
    log_line("ui %s %s %s", surface, action, args);
    const char *id = strncmp(surface, "settings:", 9) == 0 ? surface + 9 : NULL;
    if (engine_db && id && !strcmp(action, "open") && plugin_enabled(id) && plugin_manifest(id, &m, dir, sizeof dir)) {
        snprintf(path, sizeof path, "%s/ui/settings.ops", dir);
        if (!heli_read_file(path, &ops, &opslen)) ops = NULL;
    }
    pthread_mutex_unlock(&engine_lock);
    if (ops) {
        heli_buf packet = {0};
        heli_buf_printf(&packet, "heli/ui-patch/1\n%s\n", surface);
        heli_buf_add(&packet, ops, opslen);
        send_command(env, packet.s, packet.len);
        free(packet.s);
        free(ops);
    }
    free(b);
}

JNIEXPORT void JNICALL Java_org_sylelin_lua_LuaNative_onHostResult(JNIEnv *env, jobject thiz, jlong task, jbyteArray result) {
    (void) thiz;
    size_t len;
    char *text = (char *) jbytes(env, result, &len);
    pthread_mutex_lock(&engine_lock);
    log_line("result %lld %.200s", (long long) task, text ? text : "");
    pthread_mutex_unlock(&engine_lock);
    free(text);
}

JNIEXPORT void JNICALL Java_org_sylelin_lua_LuaNative_onTrimMemory(JNIEnv *env, jobject thiz, jint level) {
    (void) env; (void) thiz;
    pthread_mutex_lock(&engine_lock);
    if (engine_db) sqlite3_db_release_memory(engine_db);
    log_line("trim %d", (int) level);
    pthread_mutex_unlock(&engine_lock);
}

/* True for an IP literal outside the private, loopback, link-local, shared, reserved and multicast ranges. */
JNIEXPORT jboolean JNICALL Java_org_sylelin_lua_LuaNative_isPublicAddress(JNIEnv *env, jobject thiz, jstring jaddr) {
    (void) thiz;
    char *addr = jstr(env, jaddr);
    unsigned char a[16];
    int pub = 0;
    if (addr && inet_pton(AF_INET6, addr, a) == 1) {
        static const unsigned char mapped[12] = {0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0xff, 0xff};
        if (!memcmp(a, mapped, 12)) memmove(a, a + 12, 4);
        else {
            int zero = 1;
            for (int i = 0; i < 15; i++) zero &= a[i] == 0;
            pub = !zero && (a[0] & 0xfe) != 0xfc && !(a[0] == 0xfe && (a[1] & 0xc0) == 0x80) && a[0] != 0xff
                  && !(a[0] == 0x20 && a[1] == 0x01 && a[2] == 0x0d && a[3] == 0xb8);
            goto done;
        }
    } else if (!addr || inet_pton(AF_INET, addr, a) != 1) goto done;
    pub = !(a[0] == 0 || a[0] == 10 || a[0] == 127 || a[0] >= 224 || (a[0] == 100 && (a[1] & 0xc0) == 64)
            || (a[0] == 169 && a[1] == 254) || (a[0] == 172 && (a[1] & 0xf0) == 16) || (a[0] == 192 && a[1] == 168)
            || (a[0] == 192 && a[1] == 0 && (a[2] == 0 || a[2] == 2)) || (a[0] == 198 && (a[1] & 0xfe) == 18)
            || (a[0] == 198 && a[1] == 51 && a[2] == 100) || (a[0] == 203 && a[1] == 0 && a[2] == 113));
done:
    free(addr);
    return pub ? JNI_TRUE : JNI_FALSE;
}

JNIEXPORT jbyteArray JNICALL Java_org_sylelin_lua_LuaNative_drainLogs(JNIEnv *env, jobject thiz) {
    (void) thiz;
    pthread_mutex_lock(&engine_lock);
    jbyteArray out = engine_log.len ? bytes_of(env, engine_log.s, engine_log.len) : NULL;
    engine_log.len = 0;
    pthread_mutex_unlock(&engine_lock);
    return out;
}
