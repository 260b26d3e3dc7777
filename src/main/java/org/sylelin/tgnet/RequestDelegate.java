/*
 * Single-method interface taking response and error in one call, so a lambda can implement it.
 */
package org.sylelin.tgnet;

/** Receives the answer or the error of a request. */
public interface RequestDelegate {
    void run(TLObject response, TLRPC.TL_error error);
}
