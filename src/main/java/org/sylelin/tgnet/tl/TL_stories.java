/*
 * Declares the story TL types and story requests. Each class has a constructor id, public fields,
 * and paired readParams and writeParams that fix the wire order of those fields. Static
 * TLdeserialize methods switch on an already-read id to pick a base class or a subclass that
 * shares the base layout and only overrides classId, then pass the result to TLObject.finish.
 * Compound results such as TL_stories_allStories, TL_stories_stories and TL_storyViewsList nest
 * StoryItem, PeerStories, StoryView and TLRPC chat and user lists through Vector.deserialize. Some
 * use a closure around a Companion and some use a direct method reference. The TLMethod requests
 * choose their response decoder in deserializeResponse: TLRPC.Updates, TLRPC.Bool, or a vector.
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
 * TL schema types of TL_stories (generated from the types and fields the app uses; each
 * constructor id is the CRC32 of "container.name").
 */
public class TL_stories {

    /**
     * View statistics of one story: a flag word, has_viewers, view and forward counts,
     * per-reaction counts, a reactions total and recent viewer ids. TL_storyViews shares this
     * layout and differs only in classId.
     */
    public static class StoryViews extends TLObject {
        public static final int constructor = 0x3bc749cb;
        public int flags;
        public boolean has_viewers;
        public int views_count;
        public int forwards_count;
        public ArrayList<TLRPC.ReactionCount> reactions = new ArrayList<>();
        public int reactions_count;
        /**
         * A boxed Long list that is read and written with Vector.deserializeLong and
         * Vector.serializeLong, so on the wire it is a vector of plain longs rather than of TL
         * objects.
         */
        public ArrayList<Long> recent_viewers = new ArrayList<>();

        /**
         * Accepts the base id and the TL_storyViews id. Any other id gives null to
         * TLObject.finish.
         */
        public static StoryViews TLdeserialize(InputSerializedData stream, int constructor, boolean ex) {
            StoryViews result = null;
            switch (constructor) {
                case 0x3bc749cb: result = new TL_stories.StoryViews(); break;
                case 0xb095b7b1: result = new TL_stories.TL_storyViews(); break;
            }
            return TLObject.finish(result, stream, constructor, ex, "StoryViews");
        }
        public static final Companion Companion = new Companion();
        public static class Companion {
            public StoryViews TLdeserialize(InputSerializedData stream, int constructor, boolean ex) {
                return TL_stories.StoryViews.TLdeserialize(stream, constructor, ex);
            }
        }
        @Override public int classId() { return constructor; }
        /**
         * has_viewers is read as its own boolean after flags rather than taken from a bit of
         * flags, so flags is carried as an opaque int.
         */
        @Override public void readParams(InputSerializedData stream, boolean ex) {
            flags = stream.readInt32(ex);
            has_viewers = stream.readBool(ex);
            views_count = stream.readInt32(ex);
            forwards_count = stream.readInt32(ex);
            // reactions holds per-reaction entries built through a closure wrapping
            // TLRPC.ReactionCount.Companion. reactions_count is read separately afterwards and is
            // not computed from the list, so the two can disagree.
            reactions = Vector.deserialize(stream, new org.sylelin.tgnet.tl.TLStoriesTLStoryViewsReadParamsClosure(TLRPC.ReactionCount.Companion)::deserialize, ex);
            reactions_count = stream.readInt32(ex);
            recent_viewers = Vector.deserializeLong(stream, ex);
        }
        /**
         * Writes the fields in exactly the order readParams reads them, including the two
         * primitive-vector writes. Changing one side alone breaks decoding of everything after the
         * change.
         */
        @Override protected void writeParams(OutputSerializedData stream) {
            stream.writeInt32(flags);
            stream.writeBool(has_viewers);
            stream.writeInt32(views_count);
            stream.writeInt32(forwards_count);
            Vector.serialize(stream, reactions);
            stream.writeInt32(reactions_count);
            Vector.serializeLong(stream, recent_viewers);
        }
    }

    public static class TL_storyViews extends StoryViews {
        public static final int constructor = 0xb095b7b1;
        @Override public int classId() { return constructor; }
    }

    /**
     * Base of the media area family. Venue, geo point, suggested reaction and url areas all share
     * the single coordinates field and differ only in classId. None of these classes has a field
     * of its own.
     */
    public static class MediaArea extends TLObject {
        public static final int constructor = 0x60ff3724;
        public TL_mediaAreaCoordinates coordinates;

        /**
         * Five ids are accepted: the base and four variants. For example, 0xc1af679e yields
         * TL_mediaAreaUrl, which still reads only coordinates.
         */
        public static MediaArea TLdeserialize(InputSerializedData stream, int constructor, boolean ex) {
            MediaArea result = null;
            switch (constructor) {
                case 0x60ff3724: result = new TL_stories.MediaArea(); break;
                case 0x9bb759c3: result = new TL_stories.TL_mediaAreaVenue(); break;
                case 0xa4159001: result = new TL_stories.TL_mediaAreaGeoPoint(); break;
                case 0x8b3c8910: result = new TL_stories.TL_mediaAreaSuggestedReaction(); break;
                case 0xc1af679e: result = new TL_stories.TL_mediaAreaUrl(); break;
            }
            return TLObject.finish(result, stream, constructor, ex, "MediaArea");
        }
        public static final Companion Companion = new Companion();
        public static class Companion {
            public MediaArea TLdeserialize(InputSerializedData stream, int constructor, boolean ex) {
                return TL_stories.MediaArea.TLdeserialize(stream, constructor, ex);
            }
        }
        @Override public int classId() { return constructor; }
        @Override public void readParams(InputSerializedData stream, boolean ex) {
            // The only field is the nullable coordinates object, decoded by
            // TL_mediaAreaCoordinates.TLdeserialize. That reader accepts a single id.
            coordinates = TLObject.readNullable(stream, ex, TL_mediaAreaCoordinates::TLdeserialize);
        }
        @Override protected void writeParams(OutputSerializedData stream) {
            TLObject.writeNullable(stream, coordinates);
        }
    }

    public static class TL_mediaAreaVenue extends MediaArea {
        public static final int constructor = 0x9bb759c3;
        @Override public int classId() { return constructor; }
    }

    public static class TL_mediaAreaGeoPoint extends MediaArea {
        public static final int constructor = 0xa4159001;
        @Override public int classId() { return constructor; }
    }

    public static class TL_mediaAreaSuggestedReaction extends MediaArea {
        public static final int constructor = 0x8b3c8910;
        @Override public int classId() { return constructor; }
    }

    public static class TL_mediaAreaUrl extends MediaArea {
        public static final int constructor = 0xc1af679e;
        @Override public int classId() { return constructor; }
    }

    /**
     * Placement of a media area: a flag int followed by six doubles, x, y, w, h, rotation and
     * radius.
     */
    public static class TL_mediaAreaCoordinates extends TLObject {
        public static final int constructor = 0x1909d7af;
        public int flags;
        public double x;
        public double y;
        public double w;
        public double h;
        public double rotation;
        public double radius;

        public static TL_mediaAreaCoordinates TLdeserialize(InputSerializedData stream, int constructor, boolean ex) {
            TL_mediaAreaCoordinates result = null;
            switch (constructor) {
                case 0x1909d7af: result = new TL_stories.TL_mediaAreaCoordinates(); break;
            }
            return TLObject.finish(result, stream, constructor, ex, "TL_mediaAreaCoordinates");
        }
        public static final Companion Companion = new Companion();
        public static class Companion {
            public TL_mediaAreaCoordinates TLdeserialize(InputSerializedData stream, int constructor, boolean ex) {
                return TL_stories.TL_mediaAreaCoordinates.TLdeserialize(stream, constructor, ex);
            }
        }
        @Override public int classId() { return constructor; }
        /**
         * All six doubles are always read, whatever flags holds, so radius is present in every
         * encoding this class produces.
         */
        @Override public void readParams(InputSerializedData stream, boolean ex) {
            flags = stream.readInt32(ex);
            x = stream.readDouble(ex);
            y = stream.readDouble(ex);
            w = stream.readDouble(ex);
            h = stream.readDouble(ex);
            rotation = stream.readDouble(ex);
            radius = stream.readDouble(ex);
        }
        @Override protected void writeParams(OutputSerializedData stream) {
            stream.writeInt32(flags);
            stream.writeDouble(x);
            stream.writeDouble(y);
            stream.writeDouble(w);
            stream.writeDouble(h);
            stream.writeDouble(rotation);
            stream.writeDouble(radius);
        }
    }

    /**
     * The central story record. PeerStories, TL_stories_stories, TL_updateStory and
     * TL_stats.PublicForward all read it. The base class defines the whole layout, and
     * TL_storyItemDeleted, TL_storyItemSkipped and TL_storyItem reuse it, so even a deleted item
     * reads and writes every field.
     */
    public static class StoryItem extends TLObject {
        public static final int constructor = 0x47e5fde5;
        /**
         * Carried as a raw int. The nine booleans below are separate readBool values, not bits of
         * flags, so changing flags does not change any of them and they do not change flags.
         */
        public int flags;
        public boolean pinned;
        public boolean isPublic;
        public boolean close_friends;
        public boolean min;
        public boolean noforwards;
        public boolean edited;
        public boolean contacts;
        public boolean selected_contacts;
        public boolean out;
        public int id;
        public int date;
        public TLRPC.Peer from_id;
        public int expire_date;
        public String caption;
        /**
         * entities, media_areas and privacy start as empty lists so that a hand-built item can be
         * written before any read. readParams replaces each list object.
         */
        public ArrayList<TLRPC.MessageEntity> entities = new ArrayList<>();
        public TLRPC.MessageMedia media;
        public ArrayList<MediaArea> media_areas = new ArrayList<>();
        public ArrayList<TLRPC.PrivacyRule> privacy = new ArrayList<>();
        public StoryViews views;
        public TLRPC.Reaction sent_reaction;
        /**
         * dialogId and justUploaded appear in neither readParams nor writeParams, so they never
         * travel on the wire. A freshly deserialized item has 0 and false until other code sets
         * them in memory.
         */
        public long dialogId;
        public boolean justUploaded;

        /**
         * Five ids are accepted. For example, 0xaba36dbf yields TL_storyItem, and 0x0e691809
         * yields TL_storyItem_layer160, which extends TL_storyItem, so an instanceof TL_storyItem
         * check matches both. A deleted or skipped id yields the matching marker subclass with the
         * same full layout.
         */
        public static StoryItem TLdeserialize(InputSerializedData stream, int constructor, boolean ex) {
            StoryItem result = null;
            switch (constructor) {
                case 0x47e5fde5: result = new TL_stories.StoryItem(); break;
                case 0xeb3c2f20: result = new TL_stories.TL_storyItemDeleted(); break;
                case 0xdb616c11: result = new TL_stories.TL_storyItemSkipped(); break;
                case 0xaba36dbf: result = new TL_stories.TL_storyItem(); break;
                case 0x0e691809: result = new TL_stories.TL_storyItem_layer160(); break;
            }
            return TLObject.finish(result, stream, constructor, ex, "StoryItem");
        }
        public static final Companion Companion = new Companion();
        public static class Companion {
            public StoryItem TLdeserialize(InputSerializedData stream, int constructor, boolean ex) {
                return TL_stories.StoryItem.TLdeserialize(stream, constructor, ex);
            }
        }
        @Override public int classId() { return constructor; }
        /**
         * Reads flags, the nine booleans in a fixed order, then id and date. The order of the
         * booleans matters just as much as the order of the ints, because they are
         * indistinguishable on the wire.
         */
        @Override public void readParams(InputSerializedData stream, boolean ex) {
            flags = stream.readInt32(ex);
            pinned = stream.readBool(ex);
            isPublic = stream.readBool(ex);
            close_friends = stream.readBool(ex);
            min = stream.readBool(ex);
            noforwards = stream.readBool(ex);
            edited = stream.readBool(ex);
            contacts = stream.readBool(ex);
            selected_contacts = stream.readBool(ex);
            out = stream.readBool(ex);
            id = stream.readInt32(ex);
            date = stream.readInt32(ex);
            // from_id is nullable and is read before expire_date. caption follows as a nullable
            // string.
            from_id = TLObject.readNullable(stream, ex, TLRPC.Peer::TLdeserialize);
            expire_date = stream.readInt32(ex);
            caption = TLObject.readNullableString(stream, ex);
            // Three vectors follow, each through its own closure wrapping the element type's
            // Companion: entities, then (after the nullable media) media_areas, then privacy.
            // Their order must match the Vector.serialize calls in writeParams.
            entities = Vector.deserialize(stream, new org.sylelin.tgnet.tl.TLStoriesTLStoryItemReadParamsClosure(TLRPC.MessageEntity.Companion)::deserialize, ex);
            media = TLObject.readNullable(stream, ex, TLRPC.MessageMedia::TLdeserialize);
            media_areas = Vector.deserialize(stream, new org.sylelin.tgnet.tl.TLStoriesTLStoryItemReadParamsClosure2(MediaArea.Companion)::deserialize, ex);
            privacy = Vector.deserialize(stream, new org.sylelin.tgnet.tl.TLStoriesTLStoryItemReadParamsClosure3(TLRPC.PrivacyRule.Companion)::deserialize, ex);
            // views and sent_reaction close the record. Both are nullable, and views is decoded by
            // StoryViews.TLdeserialize, so it may be the base or TL_storyViews.
            views = TLObject.readNullable(stream, ex, StoryViews::TLdeserialize);
            sent_reaction = TLObject.readNullable(stream, ex, TLRPC.Reaction::TLdeserialize);
        }
        /**
         * An exact mirror of readParams. Any new field must be added at the same position in both
         * methods, or every field after it shifts.
         */
        @Override protected void writeParams(OutputSerializedData stream) {
            stream.writeInt32(flags);
            stream.writeBool(pinned);
            stream.writeBool(isPublic);
            stream.writeBool(close_friends);
            stream.writeBool(min);
            stream.writeBool(noforwards);
            stream.writeBool(edited);
            stream.writeBool(contacts);
            stream.writeBool(selected_contacts);
            stream.writeBool(out);
            stream.writeInt32(id);
            stream.writeInt32(date);
            TLObject.writeNullable(stream, from_id);
            stream.writeInt32(expire_date);
            TLObject.writeNullableString(stream, caption);
            Vector.serialize(stream, entities);
            TLObject.writeNullable(stream, media);
            Vector.serialize(stream, media_areas);
            Vector.serialize(stream, privacy);
            TLObject.writeNullable(stream, views);
            TLObject.writeNullable(stream, sent_reaction);
        }
    }

    /**
     * A marker subclass. It inherits the full StoryItem layout, so only classId tells it apart
     * from a live story.
     */
    public static class TL_storyItemDeleted extends StoryItem {
        public static final int constructor = 0xeb3c2f20;
        @Override public int classId() { return constructor; }
    }

    /**
     * A marker subclass like TL_storyItemDeleted. Its fields are read and written exactly as for a
     * full StoryItem.
     */
    public static class TL_storyItemSkipped extends StoryItem {
        public static final int constructor = 0xdb616c11;
        @Override public int classId() { return constructor; }
    }

    /**
     * Declares its own static TLdeserialize and Companion, which hide the ones inherited from
     * StoryItem. This reader accepts only the two TL_storyItem ids, while StoryItem.TLdeserialize
     * accepts all five.
     */
    public static class TL_storyItem extends StoryItem {
        public static final int constructor = 0xaba36dbf;

        /**
         * Unlike StoryItem.TLdeserialize, a deleted or skipped id gives null here. Choose the
         * reader by which ids the caller must tolerate.
         */
        public static TL_storyItem TLdeserialize(InputSerializedData stream, int constructor, boolean ex) {
            TL_storyItem result = null;
            switch (constructor) {
                case 0xaba36dbf: result = new TL_stories.TL_storyItem(); break;
                case 0x0e691809: result = new TL_stories.TL_storyItem_layer160(); break;
            }
            return TLObject.finish(result, stream, constructor, ex, "TL_storyItem");
        }
        /**
         * Hides StoryItem.Companion. TL_storyItem.Companion and StoryItem.Companion are distinct
         * objects that accept different sets of ids.
         */
        public static final Companion Companion = new Companion();
        public static class Companion {
            public TL_storyItem TLdeserialize(InputSerializedData stream, int constructor, boolean ex) {
                return TL_stories.TL_storyItem.TLdeserialize(stream, constructor, ex);
            }
        }
        @Override public int classId() { return constructor; }
    }

    /**
     * Extends TL_storyItem rather than StoryItem, so it inherits the full StoryItem layout, passes
     * TL_storyItem type checks and differs only in classId.
     */
    public static class TL_storyItem_layer160 extends TL_storyItem {
        public static final int constructor = 0x0e691809;
        @Override public int classId() { return constructor; }
    }

    /**
     * One entry in a viewers list: a flag word, two blocking booleans, user_id, date, a nullable
     * reaction and a nullable peer_id. The plain, public-forward and public-repost variants share
     * this layout.
     */
    public static class StoryView extends TLObject {
        public static final int constructor = 0xa6037375;
        public int flags;
        public boolean blocked;
        public boolean blocked_my_stories_from;
        public long user_id;
        public int date;
        public TLRPC.Reaction reaction;
        public TLRPC.Peer peer_id;

        /**
         * Four ids are accepted. For example, 0xe71278cf yields TL_storyViewPublicForward, which
         * reads the same seven fields as the base.
         */
        public static StoryView TLdeserialize(InputSerializedData stream, int constructor, boolean ex) {
            StoryView result = null;
            switch (constructor) {
                case 0xa6037375: result = new TL_stories.StoryView(); break;
                case 0x4a45e32f: result = new TL_stories.TL_storyView(); break;
                case 0xe71278cf: result = new TL_stories.TL_storyViewPublicForward(); break;
                case 0x5e630fc5: result = new TL_stories.TL_storyViewPublicRepost(); break;
            }
            return TLObject.finish(result, stream, constructor, ex, "StoryView");
        }
        public static final Companion Companion = new Companion();
        public static class Companion {
            public StoryView TLdeserialize(InputSerializedData stream, int constructor, boolean ex) {
                return TL_stories.StoryView.TLdeserialize(stream, constructor, ex);
            }
        }
        @Override public int classId() { return constructor; }
        /**
         * Both blocking flags are separate booleans after flags. user_id (int64) and peer_id are
         * both always read, so every variant carries both and neither is derived from the other.
         */
        @Override public void readParams(InputSerializedData stream, boolean ex) {
            flags = stream.readInt32(ex);
            blocked = stream.readBool(ex);
            blocked_my_stories_from = stream.readBool(ex);
            user_id = stream.readInt64(ex);
            date = stream.readInt32(ex);
            reaction = TLObject.readNullable(stream, ex, TLRPC.Reaction::TLdeserialize);
            peer_id = TLObject.readNullable(stream, ex, TLRPC.Peer::TLdeserialize);
        }
        @Override protected void writeParams(OutputSerializedData stream) {
            stream.writeInt32(flags);
            stream.writeBool(blocked);
            stream.writeBool(blocked_my_stories_from);
            stream.writeInt64(user_id);
            stream.writeInt32(date);
            TLObject.writeNullable(stream, reaction);
            TLObject.writeNullable(stream, peer_id);
        }
    }

    public static class TL_storyView extends StoryView {
        public static final int constructor = 0x4a45e32f;
        @Override public int classId() { return constructor; }
    }

    public static class TL_storyViewPublicForward extends StoryView {
        public static final int constructor = 0xe71278cf;
        @Override public int classId() { return constructor; }
    }

    public static class TL_storyViewPublicRepost extends StoryView {
        public static final int constructor = 0x5e630fc5;
        @Override public int classId() { return constructor; }
    }

    /**
     * The stories of one peer: a flag word, a nullable peer, max_read_id and a vector of
     * StoryItem. TL_peerStories shares this layout.
     */
    public static class PeerStories extends TLObject {
        public static final int constructor = 0xba2476f7;
        public int flags;
        public TLRPC.Peer peer;
        public int max_read_id;
        public ArrayList<StoryItem> stories = new ArrayList<>();

        /**
         * Accepts the base id and the TL_peerStories id. Both TL_stories_allStories and
         * TL_stories_peerStories read through this method.
         */
        public static PeerStories TLdeserialize(InputSerializedData stream, int constructor, boolean ex) {
            PeerStories result = null;
            switch (constructor) {
                case 0xba2476f7: result = new TL_stories.PeerStories(); break;
                case 0x0a7fbc2b: result = new TL_stories.TL_peerStories(); break;
            }
            return TLObject.finish(result, stream, constructor, ex, "PeerStories");
        }
        public static final Companion Companion = new Companion();
        public static class Companion {
            public PeerStories TLdeserialize(InputSerializedData stream, int constructor, boolean ex) {
                return TL_stories.PeerStories.TLdeserialize(stream, constructor, ex);
            }
        }
        @Override public int classId() { return constructor; }
        @Override public void readParams(InputSerializedData stream, boolean ex) {
            flags = stream.readInt32(ex);
            peer = TLObject.readNullable(stream, ex, TLRPC.Peer::TLdeserialize);
            max_read_id = stream.readInt32(ex);
            // The element reader is the static StoryItem.TLdeserialize passed as a method
            // reference rather than through a Companion closure, so each element may be any of the
            // five StoryItem classes.
            stories = Vector.deserialize(stream, StoryItem::TLdeserialize, ex);
        }
        @Override protected void writeParams(OutputSerializedData stream) {
            stream.writeInt32(flags);
            TLObject.writeNullable(stream, peer);
            stream.writeInt32(max_read_id);
            Vector.serialize(stream, stories);
        }
    }

    public static class TL_peerStories extends PeerStories {
        public static final int constructor = 0x0a7fbc2b;
        @Override public int classId() { return constructor; }
    }

    /**
     * A flag word followed by active_until_date and cooldown_until_date as int32. Both dates are
     * always read, whatever flags holds.
     */
    public static class TL_storiesStealthMode extends TLObject {
        public static final int constructor = 0x76c68c4b;
        public int flags;
        public int active_until_date;
        public int cooldown_until_date;

        public static TL_storiesStealthMode TLdeserialize(InputSerializedData stream, int constructor, boolean ex) {
            TL_storiesStealthMode result = null;
            switch (constructor) {
                case 0x76c68c4b: result = new TL_stories.TL_storiesStealthMode(); break;
            }
            return TLObject.finish(result, stream, constructor, ex, "TL_storiesStealthMode");
        }
        public static final Companion Companion = new Companion();
        public static class Companion {
            public TL_storiesStealthMode TLdeserialize(InputSerializedData stream, int constructor, boolean ex) {
                return TL_stories.TL_storiesStealthMode.TLdeserialize(stream, constructor, ex);
            }
        }
        @Override public int classId() { return constructor; }
        @Override public void readParams(InputSerializedData stream, boolean ex) {
            flags = stream.readInt32(ex);
            active_until_date = stream.readInt32(ex);
            cooldown_until_date = stream.readInt32(ex);
        }
        @Override protected void writeParams(OutputSerializedData stream) {
            stream.writeInt32(flags);
            stream.writeInt32(active_until_date);
            stream.writeInt32(cooldown_until_date);
        }
    }

    /**
     * An aggregate result: flags, has_more, count, a nullable state string, per-peer story lists,
     * chats, users, and stealth_mode last.
     */
    public static class TL_stories_allStories extends TLObject {
        public static final int constructor = 0x27fcee54;
        public int flags;
        public boolean has_more;
        public int count;
        public String state;
        public ArrayList<PeerStories> peer_stories = new ArrayList<>();
        public ArrayList<TLRPC.Chat> chats = new ArrayList<>();
        public ArrayList<TLRPC.User> users = new ArrayList<>();
        public TL_storiesStealthMode stealth_mode;

        public static TL_stories_allStories TLdeserialize(InputSerializedData stream, int constructor, boolean ex) {
            TL_stories_allStories result = null;
            switch (constructor) {
                case 0x27fcee54: result = new TL_stories.TL_stories_allStories(); break;
            }
            return TLObject.finish(result, stream, constructor, ex, "TL_stories_allStories");
        }
        public static final Companion Companion = new Companion();
        public static class Companion {
            public TL_stories_allStories TLdeserialize(InputSerializedData stream, int constructor, boolean ex) {
                return TL_stories.TL_stories_allStories.TLdeserialize(stream, constructor, ex);
            }
        }
        @Override public int classId() { return constructor; }
        /**
         * has_more is its own boolean rather than a bit of flags. count is read before state and
         * is stored independently of peer_stories.size().
         */
        @Override public void readParams(InputSerializedData stream, boolean ex) {
            flags = stream.readInt32(ex);
            has_more = stream.readBool(ex);
            count = stream.readInt32(ex);
            state = TLObject.readNullableString(stream, ex);
            // peer_stories and chats use direct method references, while users goes through a
            // closure wrapping TLRPC.User.Companion. The element types match those of other lists;
            // only the reader plumbing differs.
            peer_stories = Vector.deserialize(stream, PeerStories::TLdeserialize, ex);
            chats = Vector.deserialize(stream, TLRPC.Chat::TLdeserialize, ex);
            users = Vector.deserialize(stream, new org.sylelin.tgnet.tl.TLStoriesTLStoriesAllStoriesReadParamsClosure3(TLRPC.User.Companion)::deserialize, ex);
            // stealth_mode is the last field on the wire. It is nullable and accepts only the
            // single TL_storiesStealthMode id.
            stealth_mode = TLObject.readNullable(stream, ex, TL_storiesStealthMode::TLdeserialize);
        }
        @Override protected void writeParams(OutputSerializedData stream) {
            stream.writeInt32(flags);
            stream.writeBool(has_more);
            stream.writeInt32(count);
            TLObject.writeNullableString(stream, state);
            Vector.serialize(stream, peer_stories);
            Vector.serialize(stream, chats);
            Vector.serialize(stream, users);
            TLObject.writeNullable(stream, stealth_mode);
        }
    }

    /**
     * One peer's stories: a nullable PeerStories, followed by the chats and users vectors that go
     * with it.
     */
    public static class TL_stories_peerStories extends TLObject {
        public static final int constructor = 0x14dc780e;
        public PeerStories stories;
        public ArrayList<TLRPC.Chat> chats = new ArrayList<>();
        public ArrayList<TLRPC.User> users = new ArrayList<>();

        public static TL_stories_peerStories TLdeserialize(InputSerializedData stream, int constructor, boolean ex) {
            TL_stories_peerStories result = null;
            switch (constructor) {
                case 0x14dc780e: result = new TL_stories.TL_stories_peerStories(); break;
            }
            return TLObject.finish(result, stream, constructor, ex, "TL_stories_peerStories");
        }
        public static final Companion Companion = new Companion();
        public static class Companion {
            public TL_stories_peerStories TLdeserialize(InputSerializedData stream, int constructor, boolean ex) {
                return TL_stories.TL_stories_peerStories.TLdeserialize(stream, constructor, ex);
            }
        }
        @Override public int classId() { return constructor; }
        @Override public void readParams(InputSerializedData stream, boolean ex) {
            // The nested stories object comes first and may be either PeerStories class. The chat
            // and user vectors then use separate closures over the Chat and User Companions.
            stories = TLObject.readNullable(stream, ex, PeerStories::TLdeserialize);
            chats = Vector.deserialize(stream, new org.sylelin.tgnet.tl.TLStoriesTLStoriesPeerStoriesReadParamsClosure(TLRPC.Chat.Companion)::deserialize, ex);
            users = Vector.deserialize(stream, new org.sylelin.tgnet.tl.TLStoriesTLStoriesPeerStoriesReadParamsClosure2(TLRPC.User.Companion)::deserialize, ex);
        }
        @Override protected void writeParams(OutputSerializedData stream) {
            TLObject.writeNullable(stream, stories);
            Vector.serialize(stream, chats);
            Vector.serialize(stream, users);
        }
    }

    /**
     * A page of stories: flags, count, the stories vector, a pinned_to_top id list, then chats and
     * users.
     */
    public static class TL_stories_stories extends TLObject {
        public static final int constructor = 0xd172dd78;
        public int flags;
        public int count;
        public ArrayList<StoryItem> stories = new ArrayList<>();
        /**
         * A boxed Integer list that travels as a primitive int vector through
         * Vector.deserializeInt and serializeInt, not as TL objects.
         */
        public ArrayList<Integer> pinned_to_top = new ArrayList<>();
        public ArrayList<TLRPC.Chat> chats = new ArrayList<>();
        public ArrayList<TLRPC.User> users = new ArrayList<>();

        public static TL_stories_stories TLdeserialize(InputSerializedData stream, int constructor, boolean ex) {
            TL_stories_stories result = null;
            switch (constructor) {
                case 0xd172dd78: result = new TL_stories.TL_stories_stories(); break;
            }
            return TLObject.finish(result, stream, constructor, ex, "TL_stories_stories");
        }
        public static final Companion Companion = new Companion();
        public static class Companion {
            public TL_stories_stories TLdeserialize(InputSerializedData stream, int constructor, boolean ex) {
                return TL_stories.TL_stories_stories.TLdeserialize(stream, constructor, ex);
            }
        }
        @Override public int classId() { return constructor; }
        @Override public void readParams(InputSerializedData stream, boolean ex) {
            flags = stream.readInt32(ex);
            count = stream.readInt32(ex);
            // The closure wraps StoryItem.Companion, not TL_storyItem.Companion, so deleted and
            // skipped items are accepted in this list as well.
            stories = Vector.deserialize(stream, new org.sylelin.tgnet.tl.TLStoriesTLStoriesStoriesReadParamsClosure(StoryItem.Companion)::deserialize, ex);
            pinned_to_top = Vector.deserializeInt(stream, ex);
            chats = Vector.deserialize(stream, new org.sylelin.tgnet.tl.TLStoriesTLStoriesStoriesReadParamsClosure2(TLRPC.Chat.Companion)::deserialize, ex);
            users = Vector.deserialize(stream, new org.sylelin.tgnet.tl.TLStoriesTLStoriesStoriesReadParamsClosure3(TLRPC.User.Companion)::deserialize, ex);
        }
        @Override protected void writeParams(OutputSerializedData stream) {
            stream.writeInt32(flags);
            stream.writeInt32(count);
            Vector.serialize(stream, stories);
            Vector.serializeInt(stream, pinned_to_top);
            Vector.serialize(stream, chats);
            Vector.serialize(stream, users);
        }
    }

    /**
     * Holds a vector of StoryViews followed by a vector of users.
     */
    public static class TL_stories_storyViews extends TLObject {
        public static final int constructor = 0x12a3fa23;
        public ArrayList<StoryViews> views = new ArrayList<>();
        public ArrayList<TLRPC.User> users = new ArrayList<>();

        public static TL_stories_storyViews TLdeserialize(InputSerializedData stream, int constructor, boolean ex) {
            TL_stories_storyViews result = null;
            switch (constructor) {
                case 0x12a3fa23: result = new TL_stories.TL_stories_storyViews(); break;
            }
            return TLObject.finish(result, stream, constructor, ex, "TL_stories_storyViews");
        }
        public static final Companion Companion = new Companion();
        public static class Companion {
            public TL_stories_storyViews TLdeserialize(InputSerializedData stream, int constructor, boolean ex) {
                return TL_stories.TL_stories_storyViews.TLdeserialize(stream, constructor, ex);
            }
        }
        @Override public int classId() { return constructor; }
        @Override public void readParams(InputSerializedData stream, boolean ex) {
            // Each StoryViews element is built through a closure over StoryViews.Companion, so it
            // may be the base or TL_storyViews.
            views = Vector.deserialize(stream, new org.sylelin.tgnet.tl.TLStoriesTLStoriesStoryViewsReadParamsClosure(StoryViews.Companion)::deserialize, ex);
            users = Vector.deserialize(stream, new org.sylelin.tgnet.tl.TLStoriesTLStoriesStoryViewsReadParamsClosure2(TLRPC.User.Companion)::deserialize, ex);
        }
        @Override protected void writeParams(OutputSerializedData stream) {
            Vector.serialize(stream, views);
            Vector.serialize(stream, users);
        }
    }

    /**
     * A page of viewers: flags, count, three aggregate counters, the views vector, chats, users,
     * and next_offset at the very end. TL_storyViewsList_layer167 shares this layout.
     */
    public static class TL_storyViewsList extends TLObject {
        public static final int constructor = 0x46725b9f;
        public int flags;
        public int count;
        public int views_count;
        public int forwards_count;
        public int reactions_count;
        public ArrayList<StoryView> views = new ArrayList<>();
        public ArrayList<TLRPC.Chat> chats = new ArrayList<>();
        public ArrayList<TLRPC.User> users = new ArrayList<>();
        public String next_offset;

        /**
         * Two ids are accepted: this class and TL_storyViewsList_layer167, which extends it and
         * differs only in classId.
         */
        public static TL_storyViewsList TLdeserialize(InputSerializedData stream, int constructor, boolean ex) {
            TL_storyViewsList result = null;
            switch (constructor) {
                case 0x46725b9f: result = new TL_stories.TL_storyViewsList(); break;
                case 0xf630555e: result = new TL_stories.TL_storyViewsList_layer167(); break;
            }
            return TLObject.finish(result, stream, constructor, ex, "TL_storyViewsList");
        }
        public static final Companion Companion = new Companion();
        public static class Companion {
            public TL_storyViewsList TLdeserialize(InputSerializedData stream, int constructor, boolean ex) {
                return TL_stories.TL_storyViewsList.TLdeserialize(stream, constructor, ex);
            }
        }
        @Override public int classId() { return constructor; }
        @Override public void readParams(InputSerializedData stream, boolean ex) {
            flags = stream.readInt32(ex);
            // count and the three aggregate counters are read as plain ints and are never computed
            // from the views list. writeParams writes them back exactly as stored.
            count = stream.readInt32(ex);
            views_count = stream.readInt32(ex);
            forwards_count = stream.readInt32(ex);
            reactions_count = stream.readInt32(ex);
            views = Vector.deserialize(stream, new org.sylelin.tgnet.tl.TLStoriesTLStoryViewsListReadParamsClosure(StoryView.Companion)::deserialize, ex);
            chats = Vector.deserialize(stream, new org.sylelin.tgnet.tl.TLStoriesTLStoryViewsListReadParamsClosure2(TLRPC.Chat.Companion)::deserialize, ex);
            users = Vector.deserialize(stream, new org.sylelin.tgnet.tl.TLStoriesTLStoryViewsListReadParamsClosure3(TLRPC.User.Companion)::deserialize, ex);
            // next_offset comes after users here, whereas TL_stats.TL_publicForwards places it
            // before chats. Layouts must not be copied between these types.
            next_offset = TLObject.readNullableString(stream, ex);
        }
        @Override protected void writeParams(OutputSerializedData stream) {
            stream.writeInt32(flags);
            stream.writeInt32(count);
            stream.writeInt32(views_count);
            stream.writeInt32(forwards_count);
            stream.writeInt32(reactions_count);
            Vector.serialize(stream, views);
            Vector.serialize(stream, chats);
            Vector.serialize(stream, users);
            TLObject.writeNullableString(stream, next_offset);
        }
    }

    /**
     * Differs from TL_storyViewsList only in classId. Every field and its order are inherited.
     */
    public static class TL_storyViewsList_layer167 extends TL_storyViewsList {
        public static final int constructor = 0xf630555e;
        @Override public int classId() { return constructor; }
    }

    /**
     * One reaction entry: a nullable peer_id, an int32 date and a nullable reaction, in that
     * order.
     */
    public static class TL_storyReaction extends TLObject {
        public static final int constructor = 0xcf99f6ca;
        public TLRPC.Peer peer_id;
        public int date;
        public TLRPC.Reaction reaction;

        public static TL_storyReaction TLdeserialize(InputSerializedData stream, int constructor, boolean ex) {
            TL_storyReaction result = null;
            switch (constructor) {
                case 0xcf99f6ca: result = new TL_stories.TL_storyReaction(); break;
            }
            return TLObject.finish(result, stream, constructor, ex, "TL_storyReaction");
        }
        public static final Companion Companion = new Companion();
        public static class Companion {
            public TL_storyReaction TLdeserialize(InputSerializedData stream, int constructor, boolean ex) {
                return TL_stories.TL_storyReaction.TLdeserialize(stream, constructor, ex);
            }
        }
        @Override public int classId() { return constructor; }
        @Override public void readParams(InputSerializedData stream, boolean ex) {
            peer_id = TLObject.readNullable(stream, ex, TLRPC.Peer::TLdeserialize);
            date = stream.readInt32(ex);
            reaction = TLObject.readNullable(stream, ex, TLRPC.Reaction::TLdeserialize);
        }
        @Override protected void writeParams(OutputSerializedData stream) {
            TLObject.writeNullable(stream, peer_id);
            stream.writeInt32(date);
            TLObject.writeNullable(stream, reaction);
        }
    }

    /**
     * A page of reactions that mirrors TL_storyViewsList: flags, count, reactions, chats, users,
     * then next_offset last.
     */
    public static class TL_storyReactionsList extends TLObject {
        public static final int constructor = 0x03e614c7;
        public int flags;
        public int count;
        public ArrayList<TL_storyReaction> reactions = new ArrayList<>();
        public ArrayList<TLRPC.Chat> chats = new ArrayList<>();
        public ArrayList<TLRPC.User> users = new ArrayList<>();
        public String next_offset;

        public static TL_storyReactionsList TLdeserialize(InputSerializedData stream, int constructor, boolean ex) {
            TL_storyReactionsList result = null;
            switch (constructor) {
                case 0x03e614c7: result = new TL_stories.TL_storyReactionsList(); break;
            }
            return TLObject.finish(result, stream, constructor, ex, "TL_storyReactionsList");
        }
        public static final Companion Companion = new Companion();
        public static class Companion {
            public TL_storyReactionsList TLdeserialize(InputSerializedData stream, int constructor, boolean ex) {
                return TL_stories.TL_storyReactionsList.TLdeserialize(stream, constructor, ex);
            }
        }
        @Override public int classId() { return constructor; }
        @Override public void readParams(InputSerializedData stream, boolean ex) {
            flags = stream.readInt32(ex);
            count = stream.readInt32(ex);
            // reactions and chats use direct method references. TL_storyReaction.TLdeserialize
            // accepts only its own id, so any other element id gives a null element result to
            // TLObject.finish.
            reactions = Vector.deserialize(stream, TL_storyReaction::TLdeserialize, ex);
            chats = Vector.deserialize(stream, TLRPC.Chat::TLdeserialize, ex);
            users = Vector.deserialize(stream, new org.sylelin.tgnet.tl.TLStoriesTLStoryReactionsListReadParamsClosure3(TLRPC.User.Companion)::deserialize, ex);
            next_offset = TLObject.readNullableString(stream, ex);
        }
        @Override protected void writeParams(OutputSerializedData stream) {
            stream.writeInt32(flags);
            stream.writeInt32(count);
            Vector.serialize(stream, reactions);
            Vector.serialize(stream, chats);
            Vector.serialize(stream, users);
            TLObject.writeNullableString(stream, next_offset);
        }
    }

    /**
     * A request that carries a vector of TLRPC.InputPeer and expects a vector in return.
     */
    public static class TL_stories_getPeerMaxIDs extends TLMethod {
        public static final int constructor = 0x94d9741e;
        public ArrayList<TLRPC.InputPeer> id = new ArrayList<>();

        public static TL_stories_getPeerMaxIDs TLdeserialize(InputSerializedData stream, int constructor, boolean ex) {
            TL_stories_getPeerMaxIDs result = null;
            switch (constructor) {
                case 0x94d9741e: result = new TL_stories.TL_stories_getPeerMaxIDs(); break;
            }
            return TLObject.finish(result, stream, constructor, ex, "TL_stories_getPeerMaxIDs");
        }
        public static final Companion Companion = new Companion();
        public static class Companion {
            public TL_stories_getPeerMaxIDs TLdeserialize(InputSerializedData stream, int constructor, boolean ex) {
                return TL_stories.TL_stories_getPeerMaxIDs.TLdeserialize(stream, constructor, ex);
            }
        }
        @Override public int classId() { return constructor; }
        @Override public void readParams(InputSerializedData stream, boolean ex) {
            // The request body is just the peer vector, and every element is decoded by
            // InputPeer.TLdeserialize.
            id = Vector.deserialize(stream, TLRPC.InputPeer::TLdeserialize, ex);
        }
        @Override protected void writeParams(OutputSerializedData stream) {
            Vector.serialize(stream, id);
        }
        @Override public TLObject deserializeResponse(InputSerializedData stream, int constructor, boolean ex) {
            // The answer is read by TLObject.readVectorResponse with a closure wrapping
            // TLRPC.TL_recentStory.Companion, so it is a list of recent-story entries rather than
            // a single object of this file.
            return TLObject.readVectorResponse(stream, constructor, ex, new org.sylelin.tgnet.tl.TLStoriesTLStoriesGetPeerMaxIDsDeserializeResponseTClosure(TLRPC.TL_recentStory.Companion)::deserialize);
        }
    }

    /**
     * A request made of a nullable peer and a list of int story ids.
     */
    public static class TL_stories_incrementStoryViews extends TLMethod {
        public static final int constructor = 0xf149d11c;
        public TLRPC.InputPeer peer;
        public ArrayList<Integer> id = new ArrayList<>();

        public static TL_stories_incrementStoryViews TLdeserialize(InputSerializedData stream, int constructor, boolean ex) {
            TL_stories_incrementStoryViews result = null;
            switch (constructor) {
                case 0xf149d11c: result = new TL_stories.TL_stories_incrementStoryViews(); break;
            }
            return TLObject.finish(result, stream, constructor, ex, "TL_stories_incrementStoryViews");
        }
        public static final Companion Companion = new Companion();
        public static class Companion {
            public TL_stories_incrementStoryViews TLdeserialize(InputSerializedData stream, int constructor, boolean ex) {
                return TL_stories.TL_stories_incrementStoryViews.TLdeserialize(stream, constructor, ex);
            }
        }
        @Override public int classId() { return constructor; }
        @Override public void readParams(InputSerializedData stream, boolean ex) {
            peer = TLObject.readNullable(stream, ex, TLRPC.InputPeer::TLdeserialize);
            // ids travel as a primitive int vector. An empty list is still written as a vector.
            id = Vector.deserializeInt(stream, ex);
        }
        @Override protected void writeParams(OutputSerializedData stream) {
            TLObject.writeNullable(stream, peer);
            Vector.serializeInt(stream, id);
        }
        @Override public TLObject deserializeResponse(InputSerializedData stream, int constructor, boolean ex) {
            // The response is decoded as TLRPC.Bool.
            return TLRPC.Bool.TLdeserialize(stream, constructor, ex);
        }
    }

    public static class TL_stories_readStories extends TLMethod {
        public static final int constructor = 0xab88a86f;
        public TLRPC.InputPeer peer;
        public int max_id;
        public int msg_id;
        public TLRPC.InputChannel channel;
        public TLRPC.InputPeer to_peer;
        public ArrayList<Integer> id = new ArrayList<>();
        public TLRPC.InputPeer parent_peer;

        public static TL_stories_readStories TLdeserialize(InputSerializedData stream, int constructor, boolean ex) {
            TL_stories_readStories result = null;
            switch (constructor) {
                case 0xab88a86f: result = new TL_stories.TL_stories_readStories(); break;
            }
            return TLObject.finish(result, stream, constructor, ex, "TL_stories_readStories");
        }
        public static final Companion Companion = new Companion();
        public static class Companion {
            public TL_stories_readStories TLdeserialize(InputSerializedData stream, int constructor, boolean ex) {
                return TL_stories.TL_stories_readStories.TLdeserialize(stream, constructor, ex);
            }
        }
        @Override public int classId() { return constructor; }
        /**
         * The wire layout is a nullable peer followed by an int32 max_id.
         */
        @Override public void readParams(InputSerializedData stream, boolean ex) {
            peer = TLObject.readNullable(stream, ex, TLRPC.InputPeer::TLdeserialize);
            max_id = stream.readInt32(ex);
        }
        @Override protected void writeParams(OutputSerializedData stream) {
            TLObject.writeNullable(stream, peer);
            stream.writeInt32(max_id);
        }
        @Override public TLObject deserializeResponse(InputSerializedData stream, int constructor, boolean ex) {
            // The response is read by readPrimitiveVectorResponse with the element type name
            // "int", giving a vector of ints rather than a TL object.
            return TLObject.readPrimitiveVectorResponse(stream, constructor, ex, "int");
        }
    }

    /**
     * A reaction request: flags, the add_to_recent boolean, the target peer, story_id and a
     * nullable reaction.
     */
    public static class TL_stories_sendReaction extends TLMethod {
        public static final int constructor = 0xe897238c;
        public int flags;
        public boolean add_to_recent;
        public TLRPC.InputPeer peer;
        public int story_id;
        public TLRPC.Reaction reaction;

        public static TL_stories_sendReaction TLdeserialize(InputSerializedData stream, int constructor, boolean ex) {
            TL_stories_sendReaction result = null;
            switch (constructor) {
                case 0xe897238c: result = new TL_stories.TL_stories_sendReaction(); break;
            }
            return TLObject.finish(result, stream, constructor, ex, "TL_stories_sendReaction");
        }
        public static final Companion Companion = new Companion();
        public static class Companion {
            public TL_stories_sendReaction TLdeserialize(InputSerializedData stream, int constructor, boolean ex) {
                return TL_stories.TL_stories_sendReaction.TLdeserialize(stream, constructor, ex);
            }
        }
        @Override public int classId() { return constructor; }
        @Override public void readParams(InputSerializedData stream, boolean ex) {
            // add_to_recent is read as its own boolean after flags, not taken from a bit of flags,
            // so the two must be set independently.
            flags = stream.readInt32(ex);
            add_to_recent = stream.readBool(ex);
            peer = TLObject.readNullable(stream, ex, TLRPC.InputPeer::TLdeserialize);
            story_id = stream.readInt32(ex);
            reaction = TLObject.readNullable(stream, ex, TLRPC.Reaction::TLdeserialize);
        }
        @Override protected void writeParams(OutputSerializedData stream) {
            stream.writeInt32(flags);
            stream.writeBool(add_to_recent);
            TLObject.writeNullable(stream, peer);
            stream.writeInt32(story_id);
            TLObject.writeNullable(stream, reaction);
        }
        /**
         * The server answer is decoded as TLRPC.Updates.
         */
        @Override public TLObject deserializeResponse(InputSerializedData stream, int constructor, boolean ex) {
            return TLRPC.Updates.TLdeserialize(stream, constructor, ex);
        }
    }

    /**
     * A story upload request. Its fields are written in a fixed order from flags through random_id
     * and period, and the answer is decoded as TLRPC.Updates.
     */
    public static class TL_stories_sendStory extends TLMethod {
        public static final int constructor = 0xbf6c5db8;
        public int flags;
        public boolean pinned;
        public boolean noforwards;
        public TLRPC.InputPeer peer;
        public TLRPC.InputMedia media;
        public ArrayList<MediaArea> media_areas = new ArrayList<>();
        public String caption;
        public ArrayList<TLRPC.MessageEntity> entities = new ArrayList<>();
        public ArrayList<TLRPC.PrivacyRule> privacy_rules = new ArrayList<>();
        public long random_id;
        public int period;

        public static TL_stories_sendStory TLdeserialize(InputSerializedData stream, int constructor, boolean ex) {
            TL_stories_sendStory result = null;
            switch (constructor) {
                case 0xbf6c5db8: result = new TL_stories.TL_stories_sendStory(); break;
            }
            return TLObject.finish(result, stream, constructor, ex, "TL_stories_sendStory");
        }
        public static final Companion Companion = new Companion();
        public static class Companion {
            public TL_stories_sendStory TLdeserialize(InputSerializedData stream, int constructor, boolean ex) {
                return TL_stories.TL_stories_sendStory.TLdeserialize(stream, constructor, ex);
            }
        }
        @Override public int classId() { return constructor; }
        @Override public void readParams(InputSerializedData stream, boolean ex) {
            // pinned and noforwards are separate booleans right after flags. Neither is derived
            // from flags on read, and neither is folded into it on write.
            flags = stream.readInt32(ex);
            pinned = stream.readBool(ex);
            noforwards = stream.readBool(ex);
            peer = TLObject.readNullable(stream, ex, TLRPC.InputPeer::TLdeserialize);
            media = TLObject.readNullable(stream, ex, TLRPC.InputMedia::TLdeserialize);
            // The three vectors (media_areas, entities, privacy_rules) use direct method
            // references. A nullable caption sits between media_areas and entities.
            media_areas = Vector.deserialize(stream, MediaArea::TLdeserialize, ex);
            caption = TLObject.readNullableString(stream, ex);
            entities = Vector.deserialize(stream, TLRPC.MessageEntity::TLdeserialize, ex);
            privacy_rules = Vector.deserialize(stream, TLRPC.PrivacyRule::TLdeserialize, ex);
            // random_id is an int64 and period an int32. Both are always written and come last.
            random_id = stream.readInt64(ex);
            period = stream.readInt32(ex);
        }
        @Override protected void writeParams(OutputSerializedData stream) {
            stream.writeInt32(flags);
            stream.writeBool(pinned);
            stream.writeBool(noforwards);
            TLObject.writeNullable(stream, peer);
            TLObject.writeNullable(stream, media);
            Vector.serialize(stream, media_areas);
            TLObject.writeNullableString(stream, caption);
            Vector.serialize(stream, entities);
            Vector.serialize(stream, privacy_rules);
            stream.writeInt64(random_id);
            stream.writeInt32(period);
        }
        @Override public TLObject deserializeResponse(InputSerializedData stream, int constructor, boolean ex) {
            return TLRPC.Updates.TLdeserialize(stream, constructor, ex);
        }
    }

    /**
     * A story update: a nullable peer and a nullable StoryItem. The story is decoded by
     * StoryItem.TLdeserialize, so it may be a deleted or skipped marker.
     */
    public static class TL_updateStory extends TLObject {
        public static final int constructor = 0x3d11b503;
        public TLRPC.Peer peer;
        public StoryItem story;

        public static TL_updateStory TLdeserialize(InputSerializedData stream, int constructor, boolean ex) {
            TL_updateStory result = null;
            switch (constructor) {
                case 0x3d11b503: result = new TL_stories.TL_updateStory(); break;
            }
            return TLObject.finish(result, stream, constructor, ex, "TL_updateStory");
        }
        public static final Companion Companion = new Companion();
        public static class Companion {
            public TL_updateStory TLdeserialize(InputSerializedData stream, int constructor, boolean ex) {
                return TL_stories.TL_updateStory.TLdeserialize(stream, constructor, ex);
            }
        }
        @Override public int classId() { return constructor; }
        @Override public void readParams(InputSerializedData stream, boolean ex) {
            peer = TLObject.readNullable(stream, ex, TLRPC.Peer::TLdeserialize);
            story = TLObject.readNullable(stream, ex, StoryItem::TLdeserialize);
        }
        @Override protected void writeParams(OutputSerializedData stream) {
            TLObject.writeNullable(stream, peer);
            TLObject.writeNullable(stream, story);
        }
    }

    /**
     * One boost slot: flags, slot, a nullable peer, then date, expires and cooldown_until_date as
     * int32.
     */
    public static class TL_myBoost extends TLObject {
        public static final int constructor = 0x1f3d34cd;
        public int flags;
        public int slot;
        public TLRPC.Peer peer;
        public int date;
        public int expires;
        public int cooldown_until_date;

        public static TL_myBoost TLdeserialize(InputSerializedData stream, int constructor, boolean ex) {
            TL_myBoost result = null;
            switch (constructor) {
                case 0x1f3d34cd: result = new TL_stories.TL_myBoost(); break;
            }
            return TLObject.finish(result, stream, constructor, ex, "TL_myBoost");
        }
        public static final Companion Companion = new Companion();
        public static class Companion {
            public TL_myBoost TLdeserialize(InputSerializedData stream, int constructor, boolean ex) {
                return TL_stories.TL_myBoost.TLdeserialize(stream, constructor, ex);
            }
        }
        @Override public int classId() { return constructor; }
        @Override public void readParams(InputSerializedData stream, boolean ex) {
            // flags is read as an opaque int. The nullable peer sits between slot and the three
            // dates, and every field is always read.
            flags = stream.readInt32(ex);
            slot = stream.readInt32(ex);
            peer = TLObject.readNullable(stream, ex, TLRPC.Peer::TLdeserialize);
            date = stream.readInt32(ex);
            expires = stream.readInt32(ex);
            cooldown_until_date = stream.readInt32(ex);
        }
        @Override protected void writeParams(OutputSerializedData stream) {
            stream.writeInt32(flags);
            stream.writeInt32(slot);
            TLObject.writeNullable(stream, peer);
            stream.writeInt32(date);
            stream.writeInt32(expires);
            stream.writeInt32(cooldown_until_date);
        }
    }

    /**
     * Three vectors in fixed order: boosts, chats and users. Each is decoded with a direct method
     * reference.
     */
    public static class TL_premium_myBoosts extends TLObject {
        public static final int constructor = 0xc1c7e9e7;
        public ArrayList<TL_myBoost> my_boosts = new ArrayList<>();
        public ArrayList<TLRPC.Chat> chats = new ArrayList<>();
        public ArrayList<TLRPC.User> users = new ArrayList<>();

        public static TL_premium_myBoosts TLdeserialize(InputSerializedData stream, int constructor, boolean ex) {
            TL_premium_myBoosts result = null;
            switch (constructor) {
                case 0xc1c7e9e7: result = new TL_stories.TL_premium_myBoosts(); break;
            }
            return TLObject.finish(result, stream, constructor, ex, "TL_premium_myBoosts");
        }
        public static final Companion Companion = new Companion();
        public static class Companion {
            public TL_premium_myBoosts TLdeserialize(InputSerializedData stream, int constructor, boolean ex) {
                return TL_stories.TL_premium_myBoosts.TLdeserialize(stream, constructor, ex);
            }
        }
        @Override public int classId() { return constructor; }
        @Override public void readParams(InputSerializedData stream, boolean ex) {
            my_boosts = Vector.deserialize(stream, TL_myBoost::TLdeserialize, ex);
            chats = Vector.deserialize(stream, TLRPC.Chat::TLdeserialize, ex);
            users = Vector.deserialize(stream, TLRPC.User::TLdeserialize, ex);
        }
        @Override protected void writeParams(OutputSerializedData stream) {
            Vector.serialize(stream, my_boosts);
            Vector.serialize(stream, chats);
            Vector.serialize(stream, users);
        }
    }

    /**
     * Boost status: flags, the my_boost boolean, five int32 level and boost counters, a nullable
     * premium_audience, a nullable boost_url, then my_boost_slots.
     */
    public static class TL_premium_boostsStatus extends TLObject {
        public static final int constructor = 0xa2f96fdd;
        public int flags;
        public boolean my_boost;
        public int level;
        public int current_level_boosts;
        public int boosts;
        public int gift_boosts;
        public int next_level_boosts;
        public TL_stats.TL_statsAbsValueAndPrev premium_audience;
        public String boost_url;
        public ArrayList<Integer> my_boost_slots = new ArrayList<>();

        public static TL_premium_boostsStatus TLdeserialize(InputSerializedData stream, int constructor, boolean ex) {
            TL_premium_boostsStatus result = null;
            switch (constructor) {
                case 0xa2f96fdd: result = new TL_stories.TL_premium_boostsStatus(); break;
            }
            return TLObject.finish(result, stream, constructor, ex, "TL_premium_boostsStatus");
        }
        public static final Companion Companion = new Companion();
        public static class Companion {
            public TL_premium_boostsStatus TLdeserialize(InputSerializedData stream, int constructor, boolean ex) {
                return TL_stories.TL_premium_boostsStatus.TLdeserialize(stream, constructor, ex);
            }
        }
        @Override public int classId() { return constructor; }
        @Override public void readParams(InputSerializedData stream, boolean ex) {
            // my_boost is its own boolean rather than a bit of flags. The five counters follow in
            // the order level, current_level_boosts, boosts, gift_boosts, next_level_boosts.
            flags = stream.readInt32(ex);
            my_boost = stream.readBool(ex);
            level = stream.readInt32(ex);
            current_level_boosts = stream.readInt32(ex);
            boosts = stream.readInt32(ex);
            gift_boosts = stream.readInt32(ex);
            next_level_boosts = stream.readInt32(ex);
            // premium_audience reuses TL_stats.TL_statsAbsValueAndPrev, so its two doubles follow
            // that class's layout.
            premium_audience = TLObject.readNullable(stream, ex, TL_stats.TL_statsAbsValueAndPrev::TLdeserialize);
            boost_url = TLObject.readNullableString(stream, ex);
            // my_boost_slots is a primitive int vector and the last field, handled by
            // Vector.deserializeInt and serializeInt.
            my_boost_slots = Vector.deserializeInt(stream, ex);
        }
        @Override protected void writeParams(OutputSerializedData stream) {
            stream.writeInt32(flags);
            stream.writeBool(my_boost);
            stream.writeInt32(level);
            stream.writeInt32(current_level_boosts);
            stream.writeInt32(boosts);
            stream.writeInt32(gift_boosts);
            stream.writeInt32(next_level_boosts);
            TLObject.writeNullable(stream, premium_audience);
            TLObject.writeNullableString(stream, boost_url);
            Vector.serializeInt(stream, my_boost_slots);
        }
    }
}
