/*
 * Single-method interface, so a Java or Kotlin lambda can implement it.
 */
package org.sylelin.tgnet;

/** Told when the server acknowledges that a request arrived. */
public interface QuickAckDelegate {
    void run();
}
