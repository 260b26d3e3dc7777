/*
 * One no-argument callback, so a lambda can implement it.
 */
package org.sylelin.tgnet;

/** Told when a request has been written out. */
public interface WriteToSocketDelegate {
    void run();
}
