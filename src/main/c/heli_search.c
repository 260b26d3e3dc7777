/* HeliSearchStore.nativeScanTopK: steps a statement over (dialog_id, mid, vec) rows, scores each
 * little-endian float32 vector against the query by cosine similarity and keeps the best k. */
#include <jni.h>
#include <math.h>
#include <sqlite3.h>
#include <stdint.h>
#include <stdlib.h>
#include <string.h>

static float read_le_float(const unsigned char *p) {
    uint32_t bits = (uint32_t) p[0] | (uint32_t) p[1] << 8 | (uint32_t) p[2] << 16 | (uint32_t) p[3] << 24;
    float value;
    memcpy(&value, &bits, sizeof(value));
    return value;
}

/* Returns how many hits were written, best first; 0 when the scan was stopped because gen moved
 * on from genSnapshot (a newer search superseded it). Vectors of another length than the query,
 * or of zero length, are skipped. */
JNIEXPORT jint JNICALL Java_org_sylelin_search_HeliSearchStore_nativeScanTopK(
        JNIEnv *env, jobject thiz, jlong statementHandle, jobject gen, jint genSnapshot, jfloatArray query,
        jint k, jlongArray outDialogIds, jintArray outMids) {
    (void) thiz;
    sqlite3_stmt *stmt = (sqlite3_stmt *) (intptr_t) statementHandle;
    jsize dim = (*env)->GetArrayLength(env, query);
    jsize capacity = (*env)->GetArrayLength(env, outDialogIds);
    jsize midCapacity = (*env)->GetArrayLength(env, outMids);
    if (midCapacity < capacity) {
        capacity = midCapacity;
    }
    if (k > capacity) {
        k = capacity;
    }
    if (stmt == NULL || k <= 0 || dim <= 0) {
        return 0;
    }
    jmethodID genGet = (*env)->GetMethodID(env, (*env)->GetObjectClass(env, gen), "get", "()I");
    if (genGet == NULL) {
        return 0;
    }

    float *q = malloc(sizeof(float) * (size_t) dim);
    double *scores = malloc(sizeof(double) * (size_t) k);
    jlong *dialogs = malloc(sizeof(jlong) * (size_t) k);
    jint *mids = malloc(sizeof(jint) * (size_t) k);
    int count = 0;
    int stopped = 0;
    if (q == NULL || scores == NULL || dialogs == NULL || mids == NULL) {
        goto done;
    }
    (*env)->GetFloatArrayRegion(env, query, 0, dim, q);
    double queryNorm = 0;
    for (jsize i = 0; i < dim; i++) {
        queryNorm += (double) q[i] * q[i];
    }
    queryNorm = sqrt(queryNorm);

    int rc;
    while ((rc = sqlite3_step(stmt)) == SQLITE_ROW) {
        if ((*env)->CallIntMethod(env, gen, genGet) != genSnapshot || (*env)->ExceptionCheck(env)) {
            stopped = 1;
            break;
        }
        const unsigned char *blob = sqlite3_column_blob(stmt, 2);
        int bytes = sqlite3_column_bytes(stmt, 2);
        if (blob == NULL || bytes != dim * 4 || queryNorm == 0) {
            continue;
        }
        double dot = 0, norm = 0;
        for (jsize i = 0; i < dim; i++) {
            double v = read_le_float(blob + 4 * i);
            dot += v * q[i];
            norm += v * v;
        }
        if (norm == 0) {
            continue;
        }
        double score = dot / (sqrt(norm) * queryNorm);
        if (count == k && score <= scores[k - 1]) {
            continue;
        }
        /* Insert into the sorted list; among equal scores the earlier row stays first. */
        int at = count < k ? count : k - 1;
        while (at > 0 && scores[at - 1] < score) {
            if (at < k) {
                scores[at] = scores[at - 1];
                dialogs[at] = dialogs[at - 1];
                mids[at] = mids[at - 1];
            }
            at--;
        }
        scores[at] = score;
        dialogs[at] = sqlite3_column_int64(stmt, 0);
        mids[at] = sqlite3_column_int(stmt, 1);
        if (count < k) {
            count++;
        }
    }
    if (!stopped && rc != SQLITE_DONE) {
        jclass cls = (*env)->FindClass(env, "org/sylelin/SQLite/SQLiteException");
        if (cls != NULL) {
            (*env)->ThrowNew(env, cls, sqlite3_errmsg(sqlite3_db_handle(stmt)));
        }
        count = 0;
    }
    if (stopped) {
        count = 0;
    }
    if (count > 0) {
        (*env)->SetLongArrayRegion(env, outDialogIds, 0, count, dialogs);
        (*env)->SetIntArrayRegion(env, outMids, 0, count, mids);
    }

done:
    free(q);
    free(scores);
    free(dialogs);
    free(mids);
    return count;
}
