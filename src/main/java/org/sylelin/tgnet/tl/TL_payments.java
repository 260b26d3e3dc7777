/*
 * Defines two payment records that are read from and written to the serialized stream. Each class
 * pairs a static TLdeserialize, which picks the concrete object from a constructor id, with
 * readParams and writeParams, which move every field in one fixed order. A nested Companion
 * forwards to that static method so callers can hold it as an object. No fields are gated on
 * flags: flags is stored as its own int, and each boolean and value after it is always read and
 * written.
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
 * TL schema types of TL_payments (generated from the types and fields the app uses; each
 * constructor id is the CRC32 of "container.name").
 */
public class TL_payments {

    /**
     * A connected bot's record: a revoked boolean, a nullable url, a date, the bot id and
     * commission and duration ints, then participants and revenue as 64-bit counts.
     */
    public static class connectedBotStarRef extends TLObject {
        public static final int constructor = 0xb5f28950;
        public int flags;
        public boolean revoked;
        public String url;
        public int date;
        public long bot_id;
        public int commission_permille;
        public int duration_months;
        public long participants;
        public long revenue;

        /**
         * The switch uses the constructor parameter, which shadows the static field of the same
         * name. Only one id is matched. Any other id leaves result null, and that null is still
         * handed to TLObject.finish along with the stream, the id, ex and the type name.
         */
        public static connectedBotStarRef TLdeserialize(InputSerializedData stream, int constructor, boolean ex) {
            connectedBotStarRef result = null;
            switch (constructor) {
                case 0xb5f28950: result = new TL_payments.connectedBotStarRef(); break;
            }
            return TLObject.finish(result, stream, constructor, ex, "connectedBotStarRef");
        }
        /**
         * The Companion instance gives other code a non-static handle whose TLdeserialize does the
         * same as the static one.
         */
        public static final Companion Companion = new Companion();
        public static class Companion {
            public connectedBotStarRef TLdeserialize(InputSerializedData stream, int constructor, boolean ex) {
                return TL_payments.connectedBotStarRef.TLdeserialize(stream, constructor, ex);
            }
        }
        @Override public int classId() { return constructor; }
        /**
         * The read order must match writeParams field for field. Reordering or inserting a field
         * in only one of them shifts every later field on the wire.
         */
        @Override public void readParams(InputSerializedData stream, boolean ex) {
            flags = stream.readInt32(ex);
            revoked = stream.readBool(ex);
            url = TLObject.readNullableString(stream, ex);
            date = stream.readInt32(ex);
            bot_id = stream.readInt64(ex);
            commission_permille = stream.readInt32(ex);
            duration_months = stream.readInt32(ex);
            participants = stream.readInt64(ex);
            revenue = stream.readInt64(ex);
        }
        @Override protected void writeParams(OutputSerializedData stream) {
            stream.writeInt32(flags);
            stream.writeBool(revoked);
            TLObject.writeNullableString(stream, url);
            stream.writeInt32(date);
            stream.writeInt64(bot_id);
            stream.writeInt32(commission_permille);
            stream.writeInt32(duration_months);
            stream.writeInt64(participants);
            stream.writeInt64(revenue);
        }
    }

    /**
     * A program record: flags, bot id, commission, duration and end date. All are fixed-width
     * numbers with no nested objects.
     */
    public static class starRefProgram extends TLObject {
        public static final int constructor = 0xcece7c00;
        public int flags;
        public long bot_id;
        public int commission_permille;
        public int duration_months;
        public int end_date;

        public static starRefProgram TLdeserialize(InputSerializedData stream, int constructor, boolean ex) {
            starRefProgram result = null;
            switch (constructor) {
                case 0xcece7c00: result = new TL_payments.starRefProgram(); break;
            }
            return TLObject.finish(result, stream, constructor, ex, "starRefProgram");
        }
        public static final Companion Companion = new Companion();
        public static class Companion {
            public starRefProgram TLdeserialize(InputSerializedData stream, int constructor, boolean ex) {
                return TL_payments.starRefProgram.TLdeserialize(stream, constructor, ex);
            }
        }
        @Override public int classId() { return constructor; }
        /**
         * The fixed part after the constructor id is 4 + 8 + 4 + 4 + 4 = 24 bytes. That is three
         * 32-bit ints around one 64-bit bot_id, followed by end_date.
         */
        @Override public void readParams(InputSerializedData stream, boolean ex) {
            flags = stream.readInt32(ex);
            bot_id = stream.readInt64(ex);
            commission_permille = stream.readInt32(ex);
            duration_months = stream.readInt32(ex);
            end_date = stream.readInt32(ex);
        }
        @Override protected void writeParams(OutputSerializedData stream) {
            stream.writeInt32(flags);
            stream.writeInt64(bot_id);
            stream.writeInt32(commission_permille);
            stream.writeInt32(duration_months);
            stream.writeInt32(end_date);
        }
    }
}
