/*
 * Defines wire types for star amounts, star gifts, saved gifts and star ratings, each readable
 * from and writable to the serialized streams. A caller passes a constructor id to a static
 * TLdeserialize, whose switch picks the concrete class, and TLObject.finish completes the result
 * using the stream and the ex flag. Subclasses add only a different classId and inherit the
 * parent's readParams and writeParams, so every variant of a type has the same field layout.
 * SavedStarGift nests a StarGift, so reading one saved gift also dispatches on the nested gift's
 * constructor.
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
 * TL schema types of TL_stars (generated from the types and fields the app uses; each
 * constructor id is the CRC32 of "container.name").
 */
public class TL_stars {

    /**
     * Holds a star amount as a 64-bit whole part plus a 32-bit nanos part, and is the base of both
     * amount variants.
     */
    public static class StarsAmount extends TLObject {
        public static final int constructor = 0x3fc91732;
        public long amount;
        public int nanos;

        /**
         * An id not in the switch leaves result null, so TLObject.finish gets null along with the
         * ex flag and the type name used for that case.
         */
        public static StarsAmount TLdeserialize(InputSerializedData stream, int constructor, boolean ex) {
            StarsAmount result = null;
            switch (constructor) {
                case 0x3fc91732: result = new TL_stars.StarsAmount(); break;
                case 0xff0342ac: result = new TL_stars.TL_starsAmount(); break;
                case 0xd71fbc61: result = new TL_stars.TL_starsTonAmount(); break;
            }
            return TLObject.finish(result, stream, constructor, ex, "StarsAmount");
        }
        /**
         * Instance holder whose method forwards to the static factory, so callers that need an
         * object to call through get the same dispatch.
         */
        public static final Companion Companion = new Companion();
        public static class Companion {
            public StarsAmount TLdeserialize(InputSerializedData stream, int constructor, boolean ex) {
                return TL_stars.StarsAmount.TLdeserialize(stream, constructor, ex);
            }
        }
        /**
         * Returns this class's own id, and each subclass overrides it, so writing an object sends
         * the id of its actual variant.
         */
        @Override public int classId() { return constructor; }
        /**
         * The read order must match writeParams exactly: amount first as int64, then nanos as
         * int32, twelve bytes in all, and swapping them would misread every stored value.
         */
        @Override public void readParams(InputSerializedData stream, boolean ex) {
            amount = stream.readInt64(ex);
            nanos = stream.readInt32(ex);
        }
        @Override protected void writeParams(OutputSerializedData stream) {
            stream.writeInt64(amount);
            stream.writeInt32(nanos);
        }
    }

    /**
     * Adds no fields, so it is read and written with the parent's amount and nanos layout and
     * differs only in classId.
     */
    public static class TL_starsAmount extends StarsAmount {
        public static final int constructor = 0xff0342ac;
        @Override public int classId() { return constructor; }
    }

    /**
     * Uses the same amount and nanos fields as the other variants; only the id it reports differs.
     */
    public static class TL_starsTonAmount extends StarsAmount {
        public static final int constructor = 0xd71fbc61;
        @Override public int classId() { return constructor; }
    }

    public static class StarGift extends TLObject {
        public static final int constructor = 0xab348277;
        /**
         * Read and written as a plain int and never consulted here, so the fields after it are
         * always present on the wire whatever bits it holds.
         */
        public int flags;
        public long id;
        public TLRPC.Document sticker;
        public long stars;
        public String title;
        public String slug;
        public int num;

        public static StarGift TLdeserialize(InputSerializedData stream, int constructor, boolean ex) {
            StarGift result = null;
            switch (constructor) {
                case 0xab348277: result = new TL_stars.StarGift(); break;
                case 0xdf57b785: result = new TL_stars.TL_starGift(); break;
                case 0x8b9b4738: result = new TL_stars.TL_starGiftUnique(); break;
            }
            return TLObject.finish(result, stream, constructor, ex, "StarGift");
        }
        public static final Companion Companion = new Companion();
        public static class Companion {
            public StarGift TLdeserialize(InputSerializedData stream, int constructor, boolean ex) {
                return TL_stars.StarGift.TLdeserialize(stream, constructor, ex);
            }
        }
        @Override public int classId() { return constructor; }
        @Override public void readParams(InputSerializedData stream, boolean ex) {
            flags = stream.readInt32(ex);
            id = stream.readInt64(ex);
            // Sticker, title and slug go through the nullable helpers, so each can be absent
            // without shifting the fields that follow.
            sticker = TLObject.readNullable(stream, ex, TLRPC.Document::TLdeserialize);
            stars = stream.readInt64(ex);
            title = TLObject.readNullableString(stream, ex);
            slug = TLObject.readNullableString(stream, ex);
            num = stream.readInt32(ex);
        }
        /**
         * Mirrors readParams field for field; a field added to one method must be added at the
         * same position in the other.
         */
        @Override protected void writeParams(OutputSerializedData stream) {
            stream.writeInt32(flags);
            stream.writeInt64(id);
            TLObject.writeNullable(stream, sticker);
            stream.writeInt64(stars);
            TLObject.writeNullableString(stream, title);
            TLObject.writeNullableString(stream, slug);
            stream.writeInt32(num);
        }
    }

    public static class TL_starGift extends StarGift {
        public static final int constructor = 0xdf57b785;
        @Override public int classId() { return constructor; }
    }

    /**
     * Shares StarGift's full field layout; the unique variant is told apart only by the id the
     * deserializer switches on.
     */
    public static class TL_starGiftUnique extends StarGift {
        public static final int constructor = 0x8b9b4738;
        @Override public int classId() { return constructor; }
    }

    /**
     * Records a gift received from a peer, together with its message, the message id and a saved
     * id.
     */
    public static class SavedStarGift extends TLObject {
        public static final int constructor = 0xd826f9b5;
        public int flags;
        /**
         * These two flags travel as separate bool values right after flags, not as bits inside
         * flags.
         */
        public boolean name_hidden;
        public boolean unsaved;
        public TLRPC.Peer from_id;
        public int date;
        public StarGift gift;
        public TLRPC.TL_textWithEntities message;
        public int msg_id;
        public long saved_id;

        public static SavedStarGift TLdeserialize(InputSerializedData stream, int constructor, boolean ex) {
            SavedStarGift result = null;
            switch (constructor) {
                case 0xd826f9b5: result = new TL_stars.SavedStarGift(); break;
                case 0x2ce53b90: result = new TL_stars.TL_savedStarGift(); break;
            }
            return TLObject.finish(result, stream, constructor, ex, "SavedStarGift");
        }
        public static final Companion Companion = new Companion();
        public static class Companion {
            public SavedStarGift TLdeserialize(InputSerializedData stream, int constructor, boolean ex) {
                return TL_stars.SavedStarGift.TLdeserialize(stream, constructor, ex);
            }
        }
        @Override public int classId() { return constructor; }
        @Override public void readParams(InputSerializedData stream, boolean ex) {
            flags = stream.readInt32(ex);
            name_hidden = stream.readBool(ex);
            unsaved = stream.readBool(ex);
            // Read through Peer's own factory, so any Peer subtype that factory knows can appear
            // here.
            from_id = TLObject.readNullable(stream, ex, TLRPC.Peer::TLdeserialize);
            date = stream.readInt32(ex);
            // Dispatches through StarGift's switch, so the nested gift may be the base class,
            // TL_starGift or TL_starGiftUnique, and is null when absent.
            gift = TLObject.readNullable(stream, ex, StarGift::TLdeserialize);
            message = TLObject.readNullable(stream, ex, TLRPC.TL_textWithEntities::TLdeserialize);
            msg_id = stream.readInt32(ex);
            saved_id = stream.readInt64(ex);
        }
        @Override protected void writeParams(OutputSerializedData stream) {
            stream.writeInt32(flags);
            stream.writeBool(name_hidden);
            stream.writeBool(unsaved);
            TLObject.writeNullable(stream, from_id);
            stream.writeInt32(date);
            TLObject.writeNullable(stream, gift);
            TLObject.writeNullable(stream, message);
            stream.writeInt32(msg_id);
            stream.writeInt64(saved_id);
        }
    }

    /**
     * Same layout as SavedStarGift; TLdeserialize builds this class only for its own id.
     */
    public static class TL_savedStarGift extends SavedStarGift {
        public static final int constructor = 0x2ce53b90;
        @Override public int classId() { return constructor; }
    }

    /**
     * Stores a level and three star counts: current_level_stars and next_level_stars are the
     * bounds for the level and stars is the present total, all as int64.
     */
    public static class Tl_starsRating extends TLObject {
        public static final int constructor = 0x1a555f39;
        public int flags;
        public int level;
        public long current_level_stars;
        public long stars;
        public long next_level_stars;

        /**
         * Has a single accepted id, so every other id reaches TLObject.finish with a null result.
         */
        public static Tl_starsRating TLdeserialize(InputSerializedData stream, int constructor, boolean ex) {
            Tl_starsRating result = null;
            switch (constructor) {
                case 0x1a555f39: result = new TL_stars.Tl_starsRating(); break;
            }
            return TLObject.finish(result, stream, constructor, ex, "Tl_starsRating");
        }
        public static final Companion Companion = new Companion();
        public static class Companion {
            public Tl_starsRating TLdeserialize(InputSerializedData stream, int constructor, boolean ex) {
                return TL_stars.Tl_starsRating.TLdeserialize(stream, constructor, ex);
            }
        }
        @Override public int classId() { return constructor; }
        /**
         * All five fields are always read in this fixed order; flags does not make any of them
         * optional.
         */
        @Override public void readParams(InputSerializedData stream, boolean ex) {
            flags = stream.readInt32(ex);
            level = stream.readInt32(ex);
            current_level_stars = stream.readInt64(ex);
            stars = stream.readInt64(ex);
            next_level_stars = stream.readInt64(ex);
        }
        @Override protected void writeParams(OutputSerializedData stream) {
            stream.writeInt32(flags);
            stream.writeInt32(level);
            stream.writeInt64(current_level_stars);
            stream.writeInt64(stars);
            stream.writeInt64(next_level_stars);
        }
    }
}
