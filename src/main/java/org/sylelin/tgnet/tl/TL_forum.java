/*
 * Models three forum topic requests: create, edit and delete history. Each can write its
 * parameters, read them back and parse the server's reply. Every class follows the same path: the
 * static TLdeserialize matches the constructor id, TLObject.finish receives the result, and
 * readParams mirrors writeParams field for field. deserializeResponse fixes the reply type. Create
 * and edit expect TLRPC.Updates, and delete history expects TLRPC.TL_messages_affectedMessages.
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
 * TL schema types of TL_forum (generated from the types and fields the app uses; each
 * constructor id is the CRC32 of "container.name").
 */
public class TL_forum {

    /**
     * The parameters for creating a topic. peer and send_as both use the nullable read and write
     * pair, at the second and last positions of the body.
     */
    public static class TL_messages_createForumTopic extends TLMethod {
        public static final int constructor = 0xd138f7c0;
        public int flags;
        public TLRPC.InputPeer peer;
        public String title;
        public int icon_color;
        public long icon_emoji_id;
        /**
         * This class never assigns random_id, so it stays 0 unless the caller sets it before
         * writing.
         */
        public long random_id;
        public TLRPC.InputPeer send_as;

        /**
         * Accepts only this request's own id. Any other id gives finish a null result.
         */
        public static TL_messages_createForumTopic TLdeserialize(InputSerializedData stream, int constructor, boolean ex) {
            TL_messages_createForumTopic result = null;
            switch (constructor) {
                case 0xd138f7c0: result = new TL_forum.TL_messages_createForumTopic(); break;
            }
            return TLObject.finish(result, stream, constructor, ex, "TL_messages_createForumTopic");
        }
        public static final Companion Companion = new Companion();
        public static class Companion {
            public TL_messages_createForumTopic TLdeserialize(InputSerializedData stream, int constructor, boolean ex) {
                return TL_forum.TL_messages_createForumTopic.TLdeserialize(stream, constructor, ex);
            }
        }
        @Override public int classId() { return constructor; }
        @Override public void readParams(InputSerializedData stream, boolean ex) {
            // Order is flags, peer, title, icon_color, icon_emoji_id, random_id, send_as.
            // writeParams must keep exactly this sequence, or every later field would be misread.
            flags = stream.readInt32(ex);
            peer = TLObject.readNullable(stream, ex, TLRPC.InputPeer::TLdeserialize);
            title = TLObject.readNullableString(stream, ex);
            icon_color = stream.readInt32(ex);
            icon_emoji_id = stream.readInt64(ex);
            random_id = stream.readInt64(ex);
            send_as = TLObject.readNullable(stream, ex, TLRPC.InputPeer::TLdeserialize);
        }
        @Override protected void writeParams(OutputSerializedData stream) {
            stream.writeInt32(flags);
            TLObject.writeNullable(stream, peer);
            TLObject.writeNullableString(stream, title);
            stream.writeInt32(icon_color);
            stream.writeInt64(icon_emoji_id);
            stream.writeInt64(random_id);
            TLObject.writeNullable(stream, send_as);
        }
        /**
         * Called with the reply's constructor id already read. That id and the stream go to
         * TLRPC.Updates.TLdeserialize.
         */
        @Override public TLObject deserializeResponse(InputSerializedData stream, int constructor, boolean ex) {
            return TLRPC.Updates.TLdeserialize(stream, constructor, ex);
        }
    }

    public static class TL_messages_deleteTopicHistory extends TLMethod {
        public static final int constructor = 0x3d863c6d;
        public TLRPC.InputPeer peer;
        /**
         * top_msg_id is written as a plain int32 after the nullable peer; it is the last field of
         * this request.
         */
        public int top_msg_id;

        public static TL_messages_deleteTopicHistory TLdeserialize(InputSerializedData stream, int constructor, boolean ex) {
            TL_messages_deleteTopicHistory result = null;
            switch (constructor) {
                case 0x3d863c6d: result = new TL_forum.TL_messages_deleteTopicHistory(); break;
            }
            return TLObject.finish(result, stream, constructor, ex, "TL_messages_deleteTopicHistory");
        }
        public static final Companion Companion = new Companion();
        public static class Companion {
            public TL_messages_deleteTopicHistory TLdeserialize(InputSerializedData stream, int constructor, boolean ex) {
                return TL_forum.TL_messages_deleteTopicHistory.TLdeserialize(stream, constructor, ex);
            }
        }
        @Override public int classId() { return constructor; }
        @Override public void readParams(InputSerializedData stream, boolean ex) {
            peer = TLObject.readNullable(stream, ex, TLRPC.InputPeer::TLdeserialize);
            top_msg_id = stream.readInt32(ex);
        }
        @Override protected void writeParams(OutputSerializedData stream) {
            TLObject.writeNullable(stream, peer);
            stream.writeInt32(top_msg_id);
        }
        /**
         * This request's reply is parsed as TLRPC.TL_messages_affectedMessages, not as Updates
         * like the other two requests.
         */
        @Override public TLObject deserializeResponse(InputSerializedData stream, int constructor, boolean ex) {
            return TLRPC.TL_messages_affectedMessages.TLdeserialize(stream, constructor, ex);
        }
    }

    public static class TL_messages_editForumTopic extends TLMethod {
        public static final int constructor = 0x62554521;
        public int flags;
        public TLRPC.InputPeer peer;
        public int topic_id;
        public String title;
        public long icon_emoji_id;
        /**
         * closed and hidden are standalone booleans. They come after icon_emoji_id and are read
         * regardless of any bit in flags.
         */
        public boolean closed;
        public boolean hidden;

        public static TL_messages_editForumTopic TLdeserialize(InputSerializedData stream, int constructor, boolean ex) {
            TL_messages_editForumTopic result = null;
            switch (constructor) {
                case 0x62554521: result = new TL_forum.TL_messages_editForumTopic(); break;
            }
            return TLObject.finish(result, stream, constructor, ex, "TL_messages_editForumTopic");
        }
        public static final Companion Companion = new Companion();
        public static class Companion {
            public TL_messages_editForumTopic TLdeserialize(InputSerializedData stream, int constructor, boolean ex) {
                return TL_forum.TL_messages_editForumTopic.TLdeserialize(stream, constructor, ex);
            }
        }
        @Override public int classId() { return constructor; }
        @Override public void readParams(InputSerializedData stream, boolean ex) {
            // topic_id sits between peer and title. Read and write must agree on this, since both
            // neighbours are variable-length fields.
            flags = stream.readInt32(ex);
            peer = TLObject.readNullable(stream, ex, TLRPC.InputPeer::TLdeserialize);
            topic_id = stream.readInt32(ex);
            title = TLObject.readNullableString(stream, ex);
            icon_emoji_id = stream.readInt64(ex);
            closed = stream.readBool(ex);
            hidden = stream.readBool(ex);
        }
        @Override protected void writeParams(OutputSerializedData stream) {
            stream.writeInt32(flags);
            TLObject.writeNullable(stream, peer);
            stream.writeInt32(topic_id);
            TLObject.writeNullableString(stream, title);
            stream.writeInt64(icon_emoji_id);
            stream.writeBool(closed);
            stream.writeBool(hidden);
        }
        /**
         * Like createForumTopic, the reply goes to TLRPC.Updates.TLdeserialize with the id the
         * caller already read.
         */
        @Override public TLObject deserializeResponse(InputSerializedData stream, int constructor, boolean ex) {
            return TLRPC.Updates.TLdeserialize(stream, constructor, ex);
        }
    }
}
