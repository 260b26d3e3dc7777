package org.sylelin.tgnet.tl;

import java.util.ArrayList;

import org.sylelin.tgnet.InputSerializedData;
import org.sylelin.tgnet.OutputSerializedData;
import org.sylelin.tgnet.TLMethod;
import org.sylelin.tgnet.TLObject;
import org.sylelin.tgnet.TLRPC;
import org.sylelin.tgnet.Vector;

/**
 * TL schema types of TL_ephemeral (generated from the types and fields the app uses; each
 * constructor id is the CRC32 of "container.name").
 */
public class TL_ephemeral {

    public static class EphemeralMessage extends TLObject {
        public static final int constructor = 0xa5469230;
        public int flags;
        public int id;
        public int date;
        public TLRPC.Peer peer_id;
        public TLRPC.Peer from_id;
        public TLRPC.MessageReplyHeader reply_to;
        public int top_msg_id;
        public int anchor_msg_id;
        public boolean out;
        public long via_bot_id;
        public boolean welcome;
        public String message;
        public ArrayList<TLRPC.MessageEntity> entities = new ArrayList<>();
        public TLRPC.MessageMedia media;
        public TLRPC.ReplyMarkup reply_markup;

        public static EphemeralMessage TLdeserialize(InputSerializedData stream, int constructor, boolean ex) {
            EphemeralMessage result = null;
            switch (constructor) {
                case 0xa5469230: result = new TL_ephemeral.EphemeralMessage(); break;
                case 0xb1ba48be: result = new TL_ephemeral.TL_ephemeralMessage(); break;
            }
            return TLObject.finish(result, stream, constructor, ex, "EphemeralMessage");
        }
        public static final Companion Companion = new Companion();
        public static class Companion {
            public EphemeralMessage TLdeserialize(InputSerializedData stream, int constructor, boolean ex) {
                return TL_ephemeral.EphemeralMessage.TLdeserialize(stream, constructor, ex);
            }
        }
        @Override public int classId() { return constructor; }
        @Override public void readParams(InputSerializedData stream, boolean ex) {
            flags = stream.readInt32(ex);
            id = stream.readInt32(ex);
            date = stream.readInt32(ex);
            peer_id = TLObject.readNullable(stream, ex, TLRPC.Peer::TLdeserialize);
            from_id = TLObject.readNullable(stream, ex, TLRPC.Peer::TLdeserialize);
            reply_to = TLObject.readNullable(stream, ex, TLRPC.MessageReplyHeader::TLdeserialize);
            top_msg_id = stream.readInt32(ex);
            anchor_msg_id = stream.readInt32(ex);
            out = stream.readBool(ex);
            via_bot_id = stream.readInt64(ex);
            welcome = stream.readBool(ex);
            message = TLObject.readNullableString(stream, ex);
            entities = Vector.deserialize(stream, TLRPC.MessageEntity::TLdeserialize, ex);
            media = TLObject.readNullable(stream, ex, TLRPC.MessageMedia::TLdeserialize);
            reply_markup = TLObject.readNullable(stream, ex, TLRPC.ReplyMarkup::TLdeserialize);
        }
        @Override protected void writeParams(OutputSerializedData stream) {
            stream.writeInt32(flags);
            stream.writeInt32(id);
            stream.writeInt32(date);
            TLObject.writeNullable(stream, peer_id);
            TLObject.writeNullable(stream, from_id);
            TLObject.writeNullable(stream, reply_to);
            stream.writeInt32(top_msg_id);
            stream.writeInt32(anchor_msg_id);
            stream.writeBool(out);
            stream.writeInt64(via_bot_id);
            stream.writeBool(welcome);
            TLObject.writeNullableString(stream, message);
            Vector.serialize(stream, entities);
            TLObject.writeNullable(stream, media);
            TLObject.writeNullable(stream, reply_markup);
        }
    }

    public static class TL_ephemeralMessage extends EphemeralMessage {
        public static final int constructor = 0xb1ba48be;
        @Override public int classId() { return constructor; }
    }
}
