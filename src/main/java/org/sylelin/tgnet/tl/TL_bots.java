/*
 * Represents the bot verifier settings record and moves it between objects and the serialized
 * stream. The static TLdeserialize chooses the class by constructor id and hands the result, the
 * stream, the id and ex to TLObject.finish. readParams and writeParams cover the same five fields
 * in one fixed order, so a field added to one must be added at the same place in the other.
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
 * TL schema types of TL_bots (generated from the types and fields the app uses; each
 * constructor id is the CRC32 of "container.name").
 */
public class TL_bots {

    public static class botVerifierSettings extends TLObject {
        public static final int constructor = 0xa7fe07a7;
        public int flags;
        public boolean can_modify_custom_description;
        public long icon;
        public String company;
        public String custom_description;

        /**
         * Only the class's own id yields an instance. Any other id leaves result null, and that
         * null still goes to TLObject.finish along with ex and the type name.
         */
        public static botVerifierSettings TLdeserialize(InputSerializedData stream, int constructor, boolean ex) {
            botVerifierSettings result = null;
            switch (constructor) {
                case 0xa7fe07a7: result = new TL_bots.botVerifierSettings(); break;
            }
            return TLObject.finish(result, stream, constructor, ex, "botVerifierSettings");
        }
        public static final Companion Companion = new Companion();
        /**
         * Stateless holder whose instance method forwards to the static TLdeserialize, for callers
         * that need an object to call rather than a static method reference.
         */
        public static class Companion {
            public botVerifierSettings TLdeserialize(InputSerializedData stream, int constructor, boolean ex) {
                return TL_bots.botVerifierSettings.TLdeserialize(stream, constructor, ex);
            }
        }
        @Override public int classId() { return constructor; }
        @Override public void readParams(InputSerializedData stream, boolean ex) {
            // flags is a standalone int32 and the boolean after it is read on its own, so no field
            // here is skipped because of a flags bit.
            flags = stream.readInt32(ex);
            can_modify_custom_description = stream.readBool(ex);
            icon = stream.readInt64(ex);
            company = TLObject.readNullableString(stream, ex);
            custom_description = TLObject.readNullableString(stream, ex);
        }
        @Override protected void writeParams(OutputSerializedData stream) {
            stream.writeInt32(flags);
            stream.writeBool(can_modify_custom_description);
            stream.writeInt64(icon);
            TLObject.writeNullableString(stream, company);
            TLObject.writeNullableString(stream, custom_description);
        }
    }
}
