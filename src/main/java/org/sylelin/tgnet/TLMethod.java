package org.sylelin.tgnet;

/** A TL request (a method of the schema): a TLObject sent to the server that names its answer's type. */
public abstract class TLMethod extends TLObject {
}
