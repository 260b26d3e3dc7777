/* org.sylelin.sign.Ed25519: the app's Ed25519 natives over libsodium. A private key is the 32-byte seed. */
#include <jni.h>
#include <sodium.h>

static int seed_keypair(JNIEnv *env, jbyteArray seed, unsigned char *pk, unsigned char *sk) {
    unsigned char s[crypto_sign_SEEDBYTES];
    if (seed == NULL || sodium_init() < 0) return 0;
    if ((*env)->GetArrayLength(env, seed) != crypto_sign_SEEDBYTES) return 0;
    (*env)->GetByteArrayRegion(env, seed, 0, crypto_sign_SEEDBYTES, (jbyte *) s);
    crypto_sign_seed_keypair(pk, sk, s);
    sodium_memzero(s, sizeof s);
    return 1;
}

static jbyteArray to_array(JNIEnv *env, const unsigned char *bytes, jsize len) {
    jbyteArray out = (*env)->NewByteArray(env, len);
    if (out != NULL) (*env)->SetByteArrayRegion(env, out, 0, len, (const jbyte *) bytes);
    return out;
}

JNIEXPORT jbyteArray JNICALL Java_org_sylelin_sign_Ed25519_publicKey(JNIEnv *env, jclass cls, jbyteArray privateKey) {
    unsigned char pk[crypto_sign_PUBLICKEYBYTES], sk[crypto_sign_SECRETKEYBYTES];
    (void) cls;
    if (!seed_keypair(env, privateKey, pk, sk)) return NULL;
    sodium_memzero(sk, sizeof sk);
    return to_array(env, pk, sizeof pk);
}

JNIEXPORT jbyteArray JNICALL Java_org_sylelin_sign_Ed25519_sign(JNIEnv *env, jclass cls, jbyteArray message, jbyteArray privateKey) {
    unsigned char pk[crypto_sign_PUBLICKEYBYTES], sk[crypto_sign_SECRETKEYBYTES], sig[crypto_sign_BYTES];
    jbyte *msg;
    jsize len;
    (void) cls;
    if (message == NULL || !seed_keypair(env, privateKey, pk, sk)) return NULL;
    len = (*env)->GetArrayLength(env, message);
    msg = (*env)->GetByteArrayElements(env, message, NULL);
    if (msg == NULL) { sodium_memzero(sk, sizeof sk); return NULL; }
    crypto_sign_detached(sig, NULL, (const unsigned char *) msg, (unsigned long long) len, sk);
    (*env)->ReleaseByteArrayElements(env, message, msg, JNI_ABORT);
    sodium_memzero(sk, sizeof sk);
    return to_array(env, sig, sizeof sig);
}

JNIEXPORT jboolean JNICALL Java_org_sylelin_sign_Ed25519_verify(JNIEnv *env, jclass cls, jbyteArray publicKey, jbyteArray message, jbyteArray signature) {
    unsigned char pk[crypto_sign_PUBLICKEYBYTES], sig[crypto_sign_BYTES];
    jbyte *msg;
    jsize len;
    int ok;
    (void) cls;
    if (publicKey == NULL || message == NULL || signature == NULL || sodium_init() < 0) return JNI_FALSE;
    if ((*env)->GetArrayLength(env, publicKey) != crypto_sign_PUBLICKEYBYTES
        || (*env)->GetArrayLength(env, signature) != crypto_sign_BYTES) return JNI_FALSE;
    (*env)->GetByteArrayRegion(env, publicKey, 0, sizeof pk, (jbyte *) pk);
    (*env)->GetByteArrayRegion(env, signature, 0, sizeof sig, (jbyte *) sig);
    len = (*env)->GetArrayLength(env, message);
    msg = (*env)->GetByteArrayElements(env, message, NULL);
    if (msg == NULL) return JNI_FALSE;
    ok = crypto_sign_verify_detached(sig, (const unsigned char *) msg, (unsigned long long) len, pk) == 0;
    (*env)->ReleaseByteArrayElements(env, message, msg, JNI_ABORT);
    return ok ? JNI_TRUE : JNI_FALSE;
}
