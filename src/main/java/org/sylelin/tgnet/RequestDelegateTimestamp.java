/*
 * Like RequestDelegate plus a long responseTime, and also usable as a lambda.
 */
package org.sylelin.tgnet;

/** Receives the answer or the error of a request with the time it arrived. */
public interface RequestDelegateTimestamp {
    void run(TLObject response, TLRPC.TL_error error, long responseTime);
}
