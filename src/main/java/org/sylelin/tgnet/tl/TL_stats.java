/*
 * Holds the statistics TL types and one request. Each class pairs a constructor id with public
 * fields, and readParams and writeParams read and write those fields in one fixed positional
 * order. A static TLdeserialize switches on an id that has already been read, builds the matching
 * class and passes it to TLObject.finish. Base classes such as BroadcastRevenueTransaction,
 * PostInteractionCounters and PublicForward own the field layout, and their subclasses only report
 * a different classId. Container types nest the smaller ones through Vector.deserialize, which
 * gets a closure wrapping the element type's Companion, or through TLObject.readNullable.
 * TL_stats_getMessageStats is decoded into TL_stats_messageStats by its deserializeResponse.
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
 * TL schema types of TL_stats (generated from the types and fields the app uses; each
 * constructor id is the CRC32 of "container.name").
 */
public class TL_stats {

    /**
     * A graph payload made of a flag word, a nullable TL_dataJSON body and two nullable strings,
     * zoom_token and error. Only one constructor id is recognised, so any other id reaches
     * TLObject.finish with a null result.
     */
    public static class StatsGraph extends TLObject {
        public static final int constructor = 0xa9febb00;
        /**
         * Carried as an opaque int. No read in readParams is skipped because of its bits, so json,
         * zoom_token and error are always read after it, whatever flags holds.
         */
        public int flags;
        public TLRPC.TL_dataJSON json;
        public String zoom_token;
        public String error;

        /**
         * The switch only chooses which class to build. An unknown id leaves result null, and
         * TLObject.finish then gets null, the stream, the id, ex and the type name. Callers
         * receive whatever finish returns.
         */
        public static StatsGraph TLdeserialize(InputSerializedData stream, int constructor, boolean ex) {
            StatsGraph result = null;
            switch (constructor) {
                case 0xa9febb00: result = new TL_stats.StatsGraph(); break;
            }
            return TLObject.finish(result, stream, constructor, ex, "StatsGraph");
        }
        /**
         * A single shared instance that forwards to the static TLdeserialize, so the reader can be
         * passed around as an object rather than as a static method.
         */
        public static final Companion Companion = new Companion();
        public static class Companion {
            public StatsGraph TLdeserialize(InputSerializedData stream, int constructor, boolean ex) {
                return TL_stats.StatsGraph.TLdeserialize(stream, constructor, ex);
            }
        }
        @Override public int classId() { return constructor; }
        /**
         * Fields carry no tags on the wire, so this order must match writeParams exactly. Moving
         * one read without the matching write shifts every field after it.
         */
        @Override public void readParams(InputSerializedData stream, boolean ex) {
            flags = stream.readInt32(ex);
            // Nested objects go through readNullable with the nested type's TLdeserialize as the
            // factory. writeNullable is the counterpart used on the write side.
            json = TLObject.readNullable(stream, ex, TLRPC.TL_dataJSON::TLdeserialize);
            zoom_token = TLObject.readNullableString(stream, ex);
            error = TLObject.readNullableString(stream, ex);
        }
        /**
         * Writes the fields in exactly the order readParams reads them. Flags is written as
         * stored, and nothing here derives it from the other fields.
         */
        @Override protected void writeParams(OutputSerializedData stream) {
            stream.writeInt32(flags);
            TLObject.writeNullable(stream, json);
            TLObject.writeNullableString(stream, zoom_token);
            TLObject.writeNullableString(stream, error);
        }
    }

    /**
     * Base of the revenue transaction family. It holds the union of all fields: amount, four
     * timestamps, url and two state booleans. The Proceeds, Withdrawal and Refund subclasses
     * inherit this whole layout instead of declaring their own, so every variant reads and writes
     * every field.
     */
    public static class BroadcastRevenueTransaction extends TLObject {
        public static final int constructor = 0x20ccefe7;
        public long amount;
        public int date;
        public int from_date;
        public int to_date;
        public int transaction_date;
        public String url;
        public boolean pending;
        public boolean failed;

        /**
         * Four ids are accepted: the base id and one per subclass. For example, id 0xad748b26
         * yields a TL_broadcastRevenueTransactionWithdrawal, which uses the inherited readParams.
         * Any id outside the four hands null to TLObject.finish.
         */
        public static BroadcastRevenueTransaction TLdeserialize(InputSerializedData stream, int constructor, boolean ex) {
            BroadcastRevenueTransaction result = null;
            switch (constructor) {
                case 0x20ccefe7: result = new TL_stats.BroadcastRevenueTransaction(); break;
                case 0xa009d2be: result = new TL_stats.TL_broadcastRevenueTransactionProceeds(); break;
                case 0xad748b26: result = new TL_stats.TL_broadcastRevenueTransactionWithdrawal(); break;
                case 0x8d9f6e05: result = new TL_stats.TL_broadcastRevenueTransactionRefund(); break;
            }
            return TLObject.finish(result, stream, constructor, ex, "BroadcastRevenueTransaction");
        }
        public static final Companion Companion = new Companion();
        public static class Companion {
            public BroadcastRevenueTransaction TLdeserialize(InputSerializedData stream, int constructor, boolean ex) {
                return TL_stats.BroadcastRevenueTransaction.TLdeserialize(stream, constructor, ex);
            }
        }
        @Override public int classId() { return constructor; }
        /**
         * Every field is read unconditionally in this order: an int64 amount, four int32 dates, a
         * nullable url, then pending and failed. No subclass overrides this, so all four classes
         * consume exactly the same bytes.
         */
        @Override public void readParams(InputSerializedData stream, boolean ex) {
            amount = stream.readInt64(ex);
            date = stream.readInt32(ex);
            from_date = stream.readInt32(ex);
            to_date = stream.readInt32(ex);
            transaction_date = stream.readInt32(ex);
            url = TLObject.readNullableString(stream, ex);
            pending = stream.readBool(ex);
            failed = stream.readBool(ex);
        }
        /**
         * Mirrors readParams field for field. Adding a field to one method without the other
         * breaks round-tripping for all four transaction classes at once.
         */
        @Override protected void writeParams(OutputSerializedData stream) {
            stream.writeInt64(amount);
            stream.writeInt32(date);
            stream.writeInt32(from_date);
            stream.writeInt32(to_date);
            stream.writeInt32(transaction_date);
            TLObject.writeNullableString(stream, url);
            stream.writeBool(pending);
            stream.writeBool(failed);
        }
    }

    /**
     * Differs from the base only in classId, so code must use instanceof or classId to tell
     * proceeds from the other kinds. The next two subclasses follow the same pattern.
     */
    public static class TL_broadcastRevenueTransactionProceeds extends BroadcastRevenueTransaction {
        public static final int constructor = 0xa009d2be;
        @Override public int classId() { return constructor; }
    }

    public static class TL_broadcastRevenueTransactionWithdrawal extends BroadcastRevenueTransaction {
        public static final int constructor = 0xad748b26;
        @Override public int classId() { return constructor; }
    }

    public static class TL_broadcastRevenueTransactionRefund extends BroadcastRevenueTransaction {
        public static final int constructor = 0x8d9f6e05;
        @Override public int classId() { return constructor; }
    }

    /**
     * A page of revenue transactions made of an int count followed by a vector of transactions.
     */
    public static class TL_broadcastRevenueTransactions extends TLObject {
        public static final int constructor = 0xa75db1df;
        /**
         * Stored separately from transactions.size(). writeParams writes whatever count holds, so
         * code that edits the list must update count itself if the two are meant to agree.
         */
        public int count;
        /**
         * Starts empty so that a hand-built instance has a list to fill and write before
         * readParams runs. readParams replaces this list object rather than appending to it.
         */
        public ArrayList<BroadcastRevenueTransaction> transactions = new ArrayList<>();

        public static TL_broadcastRevenueTransactions TLdeserialize(InputSerializedData stream, int constructor, boolean ex) {
            TL_broadcastRevenueTransactions result = null;
            switch (constructor) {
                case 0xa75db1df: result = new TL_stats.TL_broadcastRevenueTransactions(); break;
            }
            return TLObject.finish(result, stream, constructor, ex, "TL_broadcastRevenueTransactions");
        }
        public static final Companion Companion = new Companion();
        public static class Companion {
            public TL_broadcastRevenueTransactions TLdeserialize(InputSerializedData stream, int constructor, boolean ex) {
                return TL_stats.TL_broadcastRevenueTransactions.TLdeserialize(stream, constructor, ex);
            }
        }
        @Override public int classId() { return constructor; }
        @Override public void readParams(InputSerializedData stream, boolean ex) {
            count = stream.readInt32(ex);
            // The closure wraps BroadcastRevenueTransaction.Companion, whose TLdeserialize can
            // produce any of the four transaction classes, so list elements may be of mixed
            // subclasses.
            transactions = Vector.deserialize(stream, new org.sylelin.tgnet.tl.TLStatsTLBroadcastRevenueTransactionsReadParamsClosure(BroadcastRevenueTransaction.Companion)::deserialize, ex);
        }
        @Override protected void writeParams(OutputSerializedData stream) {
            stream.writeInt32(count);
            Vector.serialize(stream, transactions);
        }
    }

    /**
     * Interaction counters for one post. msg_id and story_id both live on the base, so the message
     * and story subclasses each carry both ids and all three counts.
     */
    public static class PostInteractionCounters extends TLObject {
        public static final int constructor = 0x3e5e769e;
        public int msg_id;
        public int story_id;
        public int views;
        public int forwards;
        public int reactions;

        /**
         * Accepts the base id and the two subclass ids. The chosen class affects only classId,
         * because the field layout is shared.
         */
        public static PostInteractionCounters TLdeserialize(InputSerializedData stream, int constructor, boolean ex) {
            PostInteractionCounters result = null;
            switch (constructor) {
                case 0x3e5e769e: result = new TL_stats.PostInteractionCounters(); break;
                case 0x392b53a8: result = new TL_stats.TL_postInteractionCountersMessage(); break;
                case 0xaf0f902a: result = new TL_stats.TL_postInteractionCountersStory(); break;
            }
            return TLObject.finish(result, stream, constructor, ex, "PostInteractionCounters");
        }
        public static final Companion Companion = new Companion();
        public static class Companion {
            public PostInteractionCounters TLdeserialize(InputSerializedData stream, int constructor, boolean ex) {
                return TL_stats.PostInteractionCounters.TLdeserialize(stream, constructor, ex);
            }
        }
        @Override public int classId() { return constructor; }
        /**
         * Five int32 values are read in fixed order: msg_id, story_id, views, forwards, reactions.
         * writeParams must keep the same sequence.
         */
        @Override public void readParams(InputSerializedData stream, boolean ex) {
            msg_id = stream.readInt32(ex);
            story_id = stream.readInt32(ex);
            views = stream.readInt32(ex);
            forwards = stream.readInt32(ex);
            reactions = stream.readInt32(ex);
        }
        @Override protected void writeParams(OutputSerializedData stream) {
            stream.writeInt32(msg_id);
            stream.writeInt32(story_id);
            stream.writeInt32(views);
            stream.writeInt32(forwards);
            stream.writeInt32(reactions);
        }
    }

    public static class TL_postInteractionCountersMessage extends PostInteractionCounters {
        public static final int constructor = 0x392b53a8;
        @Override public int classId() { return constructor; }
    }

    public static class TL_postInteractionCountersStory extends PostInteractionCounters {
        public static final int constructor = 0xaf0f902a;
        @Override public int classId() { return constructor; }
    }

    /**
     * A pair of doubles, current and previous. TL_stories.TL_premium_boostsStatus also reads this
     * type for premium_audience, so changing its layout affects that type too.
     */
    public static class TL_statsAbsValueAndPrev extends TLObject {
        public static final int constructor = 0xd17bfd73;
        public double current;
        public double previous;

        public static TL_statsAbsValueAndPrev TLdeserialize(InputSerializedData stream, int constructor, boolean ex) {
            TL_statsAbsValueAndPrev result = null;
            switch (constructor) {
                case 0xd17bfd73: result = new TL_stats.TL_statsAbsValueAndPrev(); break;
            }
            return TLObject.finish(result, stream, constructor, ex, "TL_statsAbsValueAndPrev");
        }
        public static final Companion Companion = new Companion();
        public static class Companion {
            public TL_statsAbsValueAndPrev TLdeserialize(InputSerializedData stream, int constructor, boolean ex) {
                return TL_stats.TL_statsAbsValueAndPrev.TLdeserialize(stream, constructor, ex);
            }
        }
        @Override public int classId() { return constructor; }
        /**
         * current is read before previous. Swapping either the reads or the writes would exchange
         * the two values on every round trip.
         */
        @Override public void readParams(InputSerializedData stream, boolean ex) {
            current = stream.readDouble(ex);
            previous = stream.readDouble(ex);
        }
        @Override protected void writeParams(OutputSerializedData stream) {
            stream.writeDouble(current);
            stream.writeDouble(previous);
        }
    }

    /**
     * Channel statistics made of a nullable followers pair followed by a vector of per-post
     * interaction counters.
     */
    public static class TL_broadcastStats extends TLObject {
        public static final int constructor = 0xb238aea2;
        public TL_statsAbsValueAndPrev followers;
        public ArrayList<PostInteractionCounters> recent_posts_interactions = new ArrayList<>();

        public static TL_broadcastStats TLdeserialize(InputSerializedData stream, int constructor, boolean ex) {
            TL_broadcastStats result = null;
            switch (constructor) {
                case 0xb238aea2: result = new TL_stats.TL_broadcastStats(); break;
            }
            return TLObject.finish(result, stream, constructor, ex, "TL_broadcastStats");
        }
        public static final Companion Companion = new Companion();
        public static class Companion {
            public TL_broadcastStats TLdeserialize(InputSerializedData stream, int constructor, boolean ex) {
                return TL_stats.TL_broadcastStats.TLdeserialize(stream, constructor, ex);
            }
        }
        @Override public int classId() { return constructor; }
        @Override public void readParams(InputSerializedData stream, boolean ex) {
            // followers must come before the vector. The closure wraps
            // PostInteractionCounters.Companion, so vector elements may be the base class or
            // either of its two subclasses.
            followers = TLObject.readNullable(stream, ex, TL_statsAbsValueAndPrev::TLdeserialize);
            recent_posts_interactions = Vector.deserialize(stream, new org.sylelin.tgnet.tl.TLStatsTLBroadcastStatsReadParamsClosure(PostInteractionCounters.Companion)::deserialize, ex);
        }
        @Override protected void writeParams(OutputSerializedData stream) {
            TLObject.writeNullable(stream, followers);
            Vector.serialize(stream, recent_posts_interactions);
        }
    }

    /**
     * A row for one poster: an int64 user_id followed by messages and avg_chars as int32.
     */
    public static class TL_statsGroupTopPoster extends TLObject {
        public static final int constructor = 0x91713860;
        public long user_id;
        public int messages;
        public int avg_chars;

        public static TL_statsGroupTopPoster TLdeserialize(InputSerializedData stream, int constructor, boolean ex) {
            TL_statsGroupTopPoster result = null;
            switch (constructor) {
                case 0x91713860: result = new TL_stats.TL_statsGroupTopPoster(); break;
            }
            return TLObject.finish(result, stream, constructor, ex, "TL_statsGroupTopPoster");
        }
        public static final Companion Companion = new Companion();
        public static class Companion {
            public TL_statsGroupTopPoster TLdeserialize(InputSerializedData stream, int constructor, boolean ex) {
                return TL_stats.TL_statsGroupTopPoster.TLdeserialize(stream, constructor, ex);
            }
        }
        @Override public int classId() { return constructor; }
        /**
         * Reads user_id as int64 first. Reading it as int32 would misalign the two counters after
         * it.
         */
        @Override public void readParams(InputSerializedData stream, boolean ex) {
            user_id = stream.readInt64(ex);
            messages = stream.readInt32(ex);
            avg_chars = stream.readInt32(ex);
        }
        @Override protected void writeParams(OutputSerializedData stream) {
            stream.writeInt64(user_id);
            stream.writeInt32(messages);
            stream.writeInt32(avg_chars);
        }
    }

    /**
     * A row for one admin: an int64 user_id followed by three int32 counters in the order deleted,
     * kicked, banned.
     */
    public static class TL_statsGroupTopAdmin extends TLObject {
        public static final int constructor = 0xeeb985c7;
        public long user_id;
        public int deleted;
        public int kicked;
        public int banned;

        public static TL_statsGroupTopAdmin TLdeserialize(InputSerializedData stream, int constructor, boolean ex) {
            TL_statsGroupTopAdmin result = null;
            switch (constructor) {
                case 0xeeb985c7: result = new TL_stats.TL_statsGroupTopAdmin(); break;
            }
            return TLObject.finish(result, stream, constructor, ex, "TL_statsGroupTopAdmin");
        }
        public static final Companion Companion = new Companion();
        public static class Companion {
            public TL_statsGroupTopAdmin TLdeserialize(InputSerializedData stream, int constructor, boolean ex) {
                return TL_stats.TL_statsGroupTopAdmin.TLdeserialize(stream, constructor, ex);
            }
        }
        @Override public int classId() { return constructor; }
        @Override public void readParams(InputSerializedData stream, boolean ex) {
            user_id = stream.readInt64(ex);
            deleted = stream.readInt32(ex);
            kicked = stream.readInt32(ex);
            banned = stream.readInt32(ex);
        }
        @Override protected void writeParams(OutputSerializedData stream) {
            stream.writeInt64(user_id);
            stream.writeInt32(deleted);
            stream.writeInt32(kicked);
            stream.writeInt32(banned);
        }
    }

    /**
     * A row for one inviter: an int64 user_id followed by an int32 invitations count.
     */
    public static class TL_statsGroupTopInviter extends TLObject {
        public static final int constructor = 0x6ac4a8a6;
        public long user_id;
        public int invitations;

        public static TL_statsGroupTopInviter TLdeserialize(InputSerializedData stream, int constructor, boolean ex) {
            TL_statsGroupTopInviter result = null;
            switch (constructor) {
                case 0x6ac4a8a6: result = new TL_stats.TL_statsGroupTopInviter(); break;
            }
            return TLObject.finish(result, stream, constructor, ex, "TL_statsGroupTopInviter");
        }
        public static final Companion Companion = new Companion();
        public static class Companion {
            public TL_statsGroupTopInviter TLdeserialize(InputSerializedData stream, int constructor, boolean ex) {
                return TL_stats.TL_statsGroupTopInviter.TLdeserialize(stream, constructor, ex);
            }
        }
        @Override public int classId() { return constructor; }
        @Override public void readParams(InputSerializedData stream, boolean ex) {
            user_id = stream.readInt64(ex);
            invitations = stream.readInt32(ex);
        }
        @Override protected void writeParams(OutputSerializedData stream) {
            stream.writeInt64(user_id);
            stream.writeInt32(invitations);
        }
    }

    /**
     * Group statistics made of four vectors in a fixed order. The three row types hold only
     * user_id values, while full TLRPC.User objects travel in the separate users vector.
     */
    public static class TL_megagroupStats extends TLObject {
        public static final int constructor = 0x96934407;
        public ArrayList<TL_statsGroupTopPoster> top_posters = new ArrayList<>();
        public ArrayList<TL_statsGroupTopAdmin> top_admins = new ArrayList<>();
        public ArrayList<TL_statsGroupTopInviter> top_inviters = new ArrayList<>();
        public ArrayList<TLRPC.User> users = new ArrayList<>();

        public static TL_megagroupStats TLdeserialize(InputSerializedData stream, int constructor, boolean ex) {
            TL_megagroupStats result = null;
            switch (constructor) {
                case 0x96934407: result = new TL_stats.TL_megagroupStats(); break;
            }
            return TLObject.finish(result, stream, constructor, ex, "TL_megagroupStats");
        }
        public static final Companion Companion = new Companion();
        public static class Companion {
            public TL_megagroupStats TLdeserialize(InputSerializedData stream, int constructor, boolean ex) {
                return TL_stats.TL_megagroupStats.TLdeserialize(stream, constructor, ex);
            }
        }
        @Override public int classId() { return constructor; }
        @Override public void readParams(InputSerializedData stream, boolean ex) {
            // Each vector has its own closure class (Closure, Closure2, Closure3, Closure4), and
            // each wraps its element type's Companion. These four reads must stay in the same
            // order as the four Vector.serialize calls in writeParams.
            top_posters = Vector.deserialize(stream, new org.sylelin.tgnet.tl.TLStatsTLMegagroupStatsReadParamsClosure(TL_statsGroupTopPoster.Companion)::deserialize, ex);
            top_admins = Vector.deserialize(stream, new org.sylelin.tgnet.tl.TLStatsTLMegagroupStatsReadParamsClosure2(TL_statsGroupTopAdmin.Companion)::deserialize, ex);
            top_inviters = Vector.deserialize(stream, new org.sylelin.tgnet.tl.TLStatsTLMegagroupStatsReadParamsClosure3(TL_statsGroupTopInviter.Companion)::deserialize, ex);
            users = Vector.deserialize(stream, new org.sylelin.tgnet.tl.TLStatsTLMegagroupStatsReadParamsClosure4(TLRPC.User.Companion)::deserialize, ex);
        }
        @Override protected void writeParams(OutputSerializedData stream) {
            Vector.serialize(stream, top_posters);
            Vector.serialize(stream, top_admins);
            Vector.serialize(stream, top_inviters);
            Vector.serialize(stream, users);
        }
    }

    /**
     * Base of the public forward family, with three nullable slots: message, peer and story.
     * TL_publicForwardMessage and TL_publicForwardStory inherit all three, so every variant reads
     * and writes every slot.
     */
    public static class PublicForward extends TLObject {
        public static final int constructor = 0x670cb996;
        public TLRPC.Message message;
        public TLRPC.Peer peer;
        public TL_stories.StoryItem story;

        /**
         * Three ids are accepted. Only the instance's class and classId depend on which id
         * arrives, because the fields are identical across variants.
         */
        public static PublicForward TLdeserialize(InputSerializedData stream, int constructor, boolean ex) {
            PublicForward result = null;
            switch (constructor) {
                case 0x670cb996: result = new TL_stats.PublicForward(); break;
                case 0x1fdc3f57: result = new TL_stats.TL_publicForwardMessage(); break;
                case 0x47512157: result = new TL_stats.TL_publicForwardStory(); break;
            }
            return TLObject.finish(result, stream, constructor, ex, "PublicForward");
        }
        public static final Companion Companion = new Companion();
        public static class Companion {
            public PublicForward TLdeserialize(InputSerializedData stream, int constructor, boolean ex) {
                return TL_stats.PublicForward.TLdeserialize(stream, constructor, ex);
            }
        }
        @Override public int classId() { return constructor; }
        @Override public void readParams(InputSerializedData stream, boolean ex) {
            // Three nullable reads in fixed order. The story slot is decoded with
            // TL_stories.StoryItem.TLdeserialize, so it can hold any of that family's five
            // classes.
            message = TLObject.readNullable(stream, ex, TLRPC.Message::TLdeserialize);
            peer = TLObject.readNullable(stream, ex, TLRPC.Peer::TLdeserialize);
            story = TLObject.readNullable(stream, ex, TL_stories.StoryItem::TLdeserialize);
        }
        @Override protected void writeParams(OutputSerializedData stream) {
            TLObject.writeNullable(stream, message);
            TLObject.writeNullable(stream, peer);
            TLObject.writeNullable(stream, story);
        }
    }

    public static class TL_publicForwardMessage extends PublicForward {
        public static final int constructor = 0x1fdc3f57;
        @Override public int classId() { return constructor; }
    }

    public static class TL_publicForwardStory extends PublicForward {
        public static final int constructor = 0x47512157;
        @Override public int classId() { return constructor; }
    }

    /**
     * One page of public forwards: flags, count, the forwards vector, a nullable next_offset
     * string, then chats and users vectors.
     */
    public static class TL_publicForwards extends TLObject {
        public static final int constructor = 0x6ae2c89b;
        public int flags;
        public int count;
        public ArrayList<PublicForward> forwards = new ArrayList<>();
        public String next_offset;
        public ArrayList<TLRPC.Chat> chats = new ArrayList<>();
        public ArrayList<TLRPC.User> users = new ArrayList<>();

        public static TL_publicForwards TLdeserialize(InputSerializedData stream, int constructor, boolean ex) {
            TL_publicForwards result = null;
            switch (constructor) {
                case 0x6ae2c89b: result = new TL_stats.TL_publicForwards(); break;
            }
            return TLObject.finish(result, stream, constructor, ex, "TL_publicForwards");
        }
        public static final Companion Companion = new Companion();
        public static class Companion {
            public TL_publicForwards TLdeserialize(InputSerializedData stream, int constructor, boolean ex) {
                return TL_stats.TL_publicForwards.TLdeserialize(stream, constructor, ex);
            }
        }
        @Override public int classId() { return constructor; }
        @Override public void readParams(InputSerializedData stream, boolean ex) {
            // Read as an opaque int. next_offset is read unconditionally after the forwards
            // vector, not gated by any bit of flags.
            flags = stream.readInt32(ex);
            // Stored independently of forwards.size(). writeParams writes it back unchanged.
            count = stream.readInt32(ex);
            // The closure wraps PublicForward.Companion, so each element can be the base class or
            // either subclass.
            forwards = Vector.deserialize(stream, new org.sylelin.tgnet.tl.TLStatsTLPublicForwardsReadParamsClosure(PublicForward.Companion)::deserialize, ex);
            // next_offset sits between the forwards vector and the chats vector. Reading it
            // anywhere else would misalign chats and users.
            next_offset = TLObject.readNullableString(stream, ex);
            chats = Vector.deserialize(stream, new org.sylelin.tgnet.tl.TLStatsTLPublicForwardsReadParamsClosure2(TLRPC.Chat.Companion)::deserialize, ex);
            users = Vector.deserialize(stream, new org.sylelin.tgnet.tl.TLStatsTLPublicForwardsReadParamsClosure3(TLRPC.User.Companion)::deserialize, ex);
        }
        @Override protected void writeParams(OutputSerializedData stream) {
            stream.writeInt32(flags);
            stream.writeInt32(count);
            Vector.serialize(stream, forwards);
            TLObject.writeNullableString(stream, next_offset);
            Vector.serialize(stream, chats);
            Vector.serialize(stream, users);
        }
    }

    /** The views and reactions graphs of one channel post. */
    public static class TL_stats_messageStats extends TLObject {
        /**
         * Unlike most types here, this class has no Companion, so it is read only through the
         * static TLdeserialize, which is how TL_stats_getMessageStats.deserializeResponse uses it.
         */
        public static final int constructor = 0x7fe91c14;
        public StatsGraph views_graph;
        public StatsGraph reactions_by_emotion_graph;

        public static TL_stats_messageStats TLdeserialize(InputSerializedData stream, int constructor, boolean ex) {
            TL_stats_messageStats result = null;
            switch (constructor) {
                case 0x7fe91c14: result = new TL_stats.TL_stats_messageStats(); break;
            }
            return TLObject.finish(result, stream, constructor, ex, "TL_stats_messageStats");
        }
        @Override public int classId() { return constructor; }
        @Override public void readParams(InputSerializedData stream, boolean ex) {
            // Both graphs are read with StatsGraph.TLdeserialize, views_graph first and
            // reactions_by_emotion_graph second.
            views_graph = TLObject.readNullable(stream, ex, StatsGraph::TLdeserialize);
            reactions_by_emotion_graph = TLObject.readNullable(stream, ex, StatsGraph::TLdeserialize);
        }
        @Override protected void writeParams(OutputSerializedData stream) {
            TLObject.writeNullable(stream, views_graph);
            TLObject.writeNullable(stream, reactions_by_emotion_graph);
        }
    }

    /** Asks for [TL_stats_messageStats] of post msg_id in channel. */
    public static class TL_stats_getMessageStats extends TLMethod {
        /**
         * A request: it has neither a static TLdeserialize nor a Companion. The type of its answer
         * is fixed by deserializeResponse.
         */
        public static final int constructor = 0xb6e0a3f5;
        /**
         * Bit 0 mirrors dark on both read and write. The other bits pass through unchanged.
         */
        public int flags;
        public boolean dark;
        public TLRPC.InputChannel channel;
        public int msg_id;

        @Override public int classId() { return constructor; }
        @Override public void readParams(InputSerializedData stream, boolean ex) {
            flags = stream.readInt32(ex);
            // dark is derived from bit 0. For example, flags 5 (binary 101) gives dark true and
            // flags 4 gives false.
            dark = (flags & 1) != 0;
            channel = TLObject.readNullable(stream, ex, TLRPC.InputChannel::TLdeserialize);
            msg_id = stream.readInt32(ex);
        }
        @Override protected void writeParams(OutputSerializedData stream) {
            // Bit 0 is forced to match dark before writing, so callers only set the boolean. For
            // example, flags 4 with dark true becomes 5, and flags 5 with dark false becomes 4.
            // The updated value stays in the field afterwards.
            flags = dark ? (flags | 1) : (flags & ~1);
            stream.writeInt32(flags);
            TLObject.writeNullable(stream, channel);
            stream.writeInt32(msg_id);
        }
        /**
         * The response is always decoded as TL_stats_messageStats, so any other constructor id
         * ends as a null result passed to TLObject.finish.
         */
        @Override public TLObject deserializeResponse(InputSerializedData stream, int constructor, boolean ex) {
            return TL_stats_messageStats.TLdeserialize(stream, constructor, ex);
        }
    }
}
