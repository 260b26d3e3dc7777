/* JNI for org.sylelin.SQLite over the system libsqlite3: connections and statements are passed to
 * Kotlin as jlong handles (sqlite3 * and sqlite3_stmt *). Text crosses as UTF-16, so every
 * character, emoji included, round-trips unchanged. */
#include <jni.h>
#include <sqlite3.h>
#include <stdint.h>
#include <stdlib.h>
#include <string.h>

static void throw_sqlite(JNIEnv *env, const char *message) {
    jclass cls = (*env)->FindClass(env, "org/sylelin/SQLite/SQLiteException");
    if (cls != NULL) {
        (*env)->ThrowNew(env, cls, message);
    }
}

static void throw_db(JNIEnv *env, sqlite3 *db) {
    throw_sqlite(env, db != NULL ? sqlite3_errmsg(db) : "out of memory");
}

static sqlite3_stmt *statement(JNIEnv *env, jlong handle) {
    if (handle == 0) {
        throw_sqlite(env, "statement is disposed");
    }
    return (sqlite3_stmt *) (intptr_t) handle;
}

static void check_bind(JNIEnv *env, sqlite3_stmt *stmt, int rc) {
    if (rc != SQLITE_OK) {
        throw_db(env, sqlite3_db_handle(stmt));
    }
}

/* ---- SQLiteDatabase ---- */

JNIEXPORT jlong JNICALL Java_org_sylelin_SQLite_SQLiteDatabase_opendb(JNIEnv *env, jobject thiz, jstring path) {
    (void) thiz;
    const char *cpath = (*env)->GetStringUTFChars(env, path, NULL);
    sqlite3 *db = NULL;
    int rc = sqlite3_open_v2(cpath, &db, SQLITE_OPEN_READWRITE | SQLITE_OPEN_CREATE, NULL);
    (*env)->ReleaseStringUTFChars(env, path, cpath);
    if (rc != SQLITE_OK) {
        throw_db(env, db);
        sqlite3_close(db);
        return 0;
    }
    return (jlong) (intptr_t) db;
}

JNIEXPORT void JNICALL Java_org_sylelin_SQLite_SQLiteDatabase_closedb(JNIEnv *env, jobject thiz, jlong handle) {
    (void) env;
    (void) thiz;
    sqlite3_close_v2((sqlite3 *) (intptr_t) handle);
}

/* ---- SQLitePreparedStatement ---- */

JNIEXPORT jlong JNICALL Java_org_sylelin_SQLite_SQLitePreparedStatement_nativePrepare(JNIEnv *env, jobject thiz, jlong dbHandle, jstring sql) {
    (void) thiz;
    sqlite3 *db = (sqlite3 *) (intptr_t) dbHandle;
    if (db == NULL) {
        throw_sqlite(env, "database is closed");
        return 0;
    }
    const jchar *chars = (*env)->GetStringChars(env, sql, NULL);
    jsize length = (*env)->GetStringLength(env, sql);
    sqlite3_stmt *stmt = NULL;
    int rc = sqlite3_prepare16_v2(db, chars, length * (int) sizeof(jchar), &stmt, NULL);
    (*env)->ReleaseStringChars(env, sql, chars);
    if (rc != SQLITE_OK) {
        throw_db(env, db);
        sqlite3_finalize(stmt);
        return 0;
    }
    return (jlong) (intptr_t) stmt;
}

JNIEXPORT jboolean JNICALL Java_org_sylelin_SQLite_SQLitePreparedStatement_nativeStep(JNIEnv *env, jobject thiz, jlong handle) {
    (void) thiz;
    sqlite3_stmt *stmt = statement(env, handle);
    if (stmt == NULL) {
        return JNI_FALSE;
    }
    int rc = sqlite3_step(stmt);
    if (rc == SQLITE_ROW) {
        return JNI_TRUE;
    }
    if (rc != SQLITE_DONE) {
        throw_db(env, sqlite3_db_handle(stmt));
    }
    return JNI_FALSE;
}

JNIEXPORT void JNICALL Java_org_sylelin_SQLite_SQLitePreparedStatement_nativeReset(JNIEnv *env, jobject thiz, jlong handle) {
    (void) thiz;
    sqlite3_stmt *stmt = statement(env, handle);
    if (stmt != NULL) {
        /* The code of reset repeats the last step's error, which that step already raised. */
        sqlite3_reset(stmt);
        sqlite3_clear_bindings(stmt);
    }
}

JNIEXPORT void JNICALL Java_org_sylelin_SQLite_SQLitePreparedStatement_nativeFinalizeStatement(JNIEnv *env, jobject thiz, jlong handle) {
    (void) env;
    (void) thiz;
    sqlite3_finalize((sqlite3_stmt *) (intptr_t) handle);
}

JNIEXPORT void JNICALL Java_org_sylelin_SQLite_SQLitePreparedStatement_nativeBindLong(JNIEnv *env, jobject thiz, jlong handle, jint index, jlong value) {
    (void) thiz;
    sqlite3_stmt *stmt = statement(env, handle);
    if (stmt != NULL) {
        check_bind(env, stmt, sqlite3_bind_int64(stmt, index, value));
    }
}

JNIEXPORT void JNICALL Java_org_sylelin_SQLite_SQLitePreparedStatement_nativeBindString(JNIEnv *env, jobject thiz, jlong handle, jint index, jstring value) {
    (void) thiz;
    sqlite3_stmt *stmt = statement(env, handle);
    if (stmt == NULL) {
        return;
    }
    const jchar *chars = (*env)->GetStringChars(env, value, NULL);
    jsize length = (*env)->GetStringLength(env, value);
    int rc = sqlite3_bind_text16(stmt, index, chars, length * (int) sizeof(jchar), SQLITE_TRANSIENT);
    (*env)->ReleaseStringChars(env, value, chars);
    check_bind(env, stmt, rc);
}

JNIEXPORT void JNICALL Java_org_sylelin_SQLite_SQLitePreparedStatement_nativeBindNull(JNIEnv *env, jobject thiz, jlong handle, jint index) {
    (void) thiz;
    sqlite3_stmt *stmt = statement(env, handle);
    if (stmt != NULL) {
        check_bind(env, stmt, sqlite3_bind_null(stmt, index));
    }
}

/* Copies the array into malloc'd memory; an empty array becomes an empty blob, not NULL. */
static void *copy_bytes(JNIEnv *env, jbyteArray value, jsize *length) {
    *length = (*env)->GetArrayLength(env, value);
    void *copy = malloc(*length > 0 ? (size_t) *length : 1);
    if (copy != NULL && *length > 0) {
        (*env)->GetByteArrayRegion(env, value, 0, *length, (jbyte *) copy);
    }
    return copy;
}

JNIEXPORT void JNICALL Java_org_sylelin_SQLite_SQLitePreparedStatement_nativeBindBytes(JNIEnv *env, jobject thiz, jlong handle, jint index, jbyteArray value) {
    (void) thiz;
    sqlite3_stmt *stmt = statement(env, handle);
    if (stmt == NULL) {
        return;
    }
    jsize length;
    void *copy = copy_bytes(env, value, &length);
    check_bind(env, stmt, sqlite3_bind_blob(stmt, index, copy, length, free));
}

JNIEXPORT jlong JNICALL Java_org_sylelin_SQLite_SQLitePreparedStatement_nativeBindBlobCopy(JNIEnv *env, jobject thiz, jlong handle, jint index, jbyteArray value) {
    (void) thiz;
    sqlite3_stmt *stmt = statement(env, handle);
    if (stmt == NULL) {
        return 0;
    }
    jsize length;
    void *copy = copy_bytes(env, value, &length);
    int rc = sqlite3_bind_blob(stmt, index, copy, length, SQLITE_STATIC);
    if (rc != SQLITE_OK) {
        free(copy);
        check_bind(env, stmt, rc);
        return 0;
    }
    return (jlong) (intptr_t) copy;
}

/* The statement is reset first (binding needs a statement that is not mid-run); the code of reset
 * repeats an error the last step already raised. */
JNIEXPORT void JNICALL Java_org_sylelin_SQLite_SQLitePreparedStatement_nativeReleaseBlob(JNIEnv *env, jobject thiz, jlong handle, jint index, jlong copy) {
    (void) env;
    (void) thiz;
    sqlite3_stmt *stmt = (sqlite3_stmt *) (intptr_t) handle;
    if (stmt != NULL) {
        sqlite3_reset(stmt);
        sqlite3_bind_null(stmt, index);
    }
    free((void *) (intptr_t) copy);
}

/* ---- SQLiteCursor ---- */

JNIEXPORT jlong JNICALL Java_org_sylelin_SQLite_SQLiteCursor_columnLong(JNIEnv *env, jobject thiz, jlong handle, jint column) {
    (void) thiz;
    sqlite3_stmt *stmt = statement(env, handle);
    return stmt != NULL ? sqlite3_column_int64(stmt, column) : 0;
}

JNIEXPORT jstring JNICALL Java_org_sylelin_SQLite_SQLiteCursor_columnString(JNIEnv *env, jobject thiz, jlong handle, jint column) {
    (void) thiz;
    sqlite3_stmt *stmt = statement(env, handle);
    if (stmt == NULL || sqlite3_column_type(stmt, column) == SQLITE_NULL) {
        return NULL;
    }
    static const jchar empty = 0;
    const void *text = sqlite3_column_text16(stmt, column);
    int bytes = sqlite3_column_bytes16(stmt, column);
    return (*env)->NewString(env, text != NULL ? (const jchar *) text : &empty, bytes / (int) sizeof(jchar));
}

JNIEXPORT jbyteArray JNICALL Java_org_sylelin_SQLite_SQLiteCursor_columnBytes(JNIEnv *env, jobject thiz, jlong handle, jint column) {
    (void) thiz;
    sqlite3_stmt *stmt = statement(env, handle);
    if (stmt == NULL || sqlite3_column_type(stmt, column) == SQLITE_NULL) {
        return NULL;
    }
    const void *data = sqlite3_column_blob(stmt, column);
    int length = sqlite3_column_bytes(stmt, column);
    jbyteArray array = (*env)->NewByteArray(env, length);
    if (array != NULL && length > 0) {
        (*env)->SetByteArrayRegion(env, array, 0, length, (const jbyte *) data);
    }
    return array;
}
