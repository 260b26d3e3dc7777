/*
 * Declares a document type whose only accepted constructor id is 0x192acb64; it adds no fields or
 * params code beyond what it inherits from TLRPC.Document, and it reports that id from classId.
 * The Companion singleton's instance method forwards to the static TLdeserialize, so the factory
 * can be passed around as an object.
 */
package org.sylelin.tgnet.tl;

import java.util.ArrayList;

import org.sylelin.tgnet.InputSerializedData;
import org.sylelin.tgnet.OutputSerializedData;
import org.sylelin.tgnet.TLMethod;
import org.sylelin.tgnet.TLObject;
import org.sylelin.tgnet.TLRPC;
import org.sylelin.tgnet.Vector;

/**
 * TL schema types of CTypes (generated from the types and fields the app uses; each
 * constructor id is the CRC32 of "container.name").
 */
public class CTypes {

    public static class Document extends TLRPC.Document {
        public static final int constructor = 0x192acb64;

        public static Document TLdeserialize(InputSerializedData stream, int constructor, boolean ex) {
            Document result = null;
            switch (constructor) {
                // Any other id leaves result null when it reaches TLObject.finish.
                case 0x192acb64: result = new CTypes.Document(); break;
            }
            return TLObject.finish(result, stream, constructor, ex, "Document");
        }
        public static final Companion Companion = new Companion();
        public static class Companion {
            public Document TLdeserialize(InputSerializedData stream, int constructor, boolean ex) {
                return CTypes.Document.TLdeserialize(stream, constructor, ex);
            }
        }
        @Override public int classId() { return constructor; }
    }
}
