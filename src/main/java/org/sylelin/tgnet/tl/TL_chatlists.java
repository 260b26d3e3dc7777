/*
 * Models chat folder invite records and the request for leave suggestions, and moves each of them
 * between objects and the serialized stream. Each class's static TLdeserialize maps a constructor
 * id to an instance and passes it to TLObject.finish, and readParams then mirrors writeParams
 * field by field. TL_chatlists_exportedInvites nests a list of TL_exportedChatlistInvite entries
 * beside chat and user lists. TL_chatlists_getLeaveChatlistSuggestions is a request: it carries a
 * TL_inputChatlistDialogFilter and reads its reply as a vector of TLRPC.Peer.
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
 * TL schema types of TL_chatlists (generated from the types and fields the app uses; each
 * constructor id is the CRC32 of "container.name").
 */
public class TL_chatlists {

    public static class TL_exportedChatlistInvite extends TLObject {
        public static final int constructor = 0x66f2ef90;
        public int flags;
        public String title;
        public String url;
        /**
         * Starts as an empty list, so a fresh instance can be written without a prior read.
         * readParams replaces it with whatever Vector.deserialize returns.
         */
        public ArrayList<TLRPC.Peer> peers = new ArrayList<>();

        /**
         * A mismatched id leaves result null. TLObject.finish receives that null together with ex
         * and decides the outcome, so callers must not assume a non-null return from this method
         * alone.
         */
        public static TL_exportedChatlistInvite TLdeserialize(InputSerializedData stream, int constructor, boolean ex) {
            TL_exportedChatlistInvite result = null;
            switch (constructor) {
                case 0x66f2ef90: result = new TL_chatlists.TL_exportedChatlistInvite(); break;
            }
            return TLObject.finish(result, stream, constructor, ex, "TL_exportedChatlistInvite");
        }
        public static final Companion Companion = new Companion();
        /**
         * Instance wrapper around the static TLdeserialize, for code that needs an object rather
         * than a static method reference.
         */
        public static class Companion {
            public TL_exportedChatlistInvite TLdeserialize(InputSerializedData stream, int constructor, boolean ex) {
                return TL_chatlists.TL_exportedChatlistInvite.TLdeserialize(stream, constructor, ex);
            }
        }
        @Override public int classId() { return constructor; }
        @Override public void readParams(InputSerializedData stream, boolean ex) {
            // flags, title and url come first and peers last. writeParams emits them in this same
            // order, so a reordering in one method alone would shift every later field.
            flags = stream.readInt32(ex);
            title = TLObject.readNullableString(stream, ex);
            url = TLObject.readNullableString(stream, ex);
            // Elements are read through a method reference on a closure object built around
            // TLRPC.Peer.Companion, rather than a direct TLdeserialize reference.
            peers = Vector.deserialize(stream, new org.sylelin.tgnet.tl.TLChatlistsTLExportedChatlistInviteReadParamsClosure(TLRPC.Peer.Companion)::deserialize, ex);
        }
        @Override protected void writeParams(OutputSerializedData stream) {
            stream.writeInt32(flags);
            TLObject.writeNullableString(stream, title);
            TLObject.writeNullableString(stream, url);
            Vector.serialize(stream, peers);
        }
    }

    public static class TL_chatlists_exportedInvites extends TLObject {
        public static final int constructor = 0xd02ce052;
        /**
         * All three lists start empty, so writing a freshly built instance emits three empty
         * vectors instead of failing on null.
         */
        public ArrayList<TL_exportedChatlistInvite> invites = new ArrayList<>();
        public ArrayList<TLRPC.Chat> chats = new ArrayList<>();
        public ArrayList<TLRPC.User> users = new ArrayList<>();

        public static TL_chatlists_exportedInvites TLdeserialize(InputSerializedData stream, int constructor, boolean ex) {
            TL_chatlists_exportedInvites result = null;
            switch (constructor) {
                case 0xd02ce052: result = new TL_chatlists.TL_chatlists_exportedInvites(); break;
            }
            return TLObject.finish(result, stream, constructor, ex, "TL_chatlists_exportedInvites");
        }
        public static final Companion Companion = new Companion();
        public static class Companion {
            public TL_chatlists_exportedInvites TLdeserialize(InputSerializedData stream, int constructor, boolean ex) {
                return TL_chatlists.TL_chatlists_exportedInvites.TLdeserialize(stream, constructor, ex);
            }
        }
        @Override public int classId() { return constructor; }
        @Override public void readParams(InputSerializedData stream, boolean ex) {
            // invites use TL_exportedChatlistInvite's static TLdeserialize directly, while chats
            // and users go through closure objects built around the TLRPC Companions. The order
            // must stay invites, chats, users, because writeParams emits the vectors in that
            // order.
            invites = Vector.deserialize(stream, TL_exportedChatlistInvite::TLdeserialize, ex);
            chats = Vector.deserialize(stream, new org.sylelin.tgnet.tl.TLChatlistsTLChatlistsExportedInvitesReadParamsClosure2(TLRPC.Chat.Companion)::deserialize, ex);
            users = Vector.deserialize(stream, new org.sylelin.tgnet.tl.TLChatlistsTLChatlistsExportedInvitesReadParamsClosure3(TLRPC.User.Companion)::deserialize, ex);
        }
        @Override protected void writeParams(OutputSerializedData stream) {
            Vector.serialize(stream, invites);
            Vector.serialize(stream, chats);
            Vector.serialize(stream, users);
        }
    }

    /**
     * A request object: besides writing and reading its own parameters, it parses the server's
     * reply through deserializeResponse.
     */
    public static class TL_chatlists_getLeaveChatlistSuggestions extends TLMethod {
        public static final int constructor = 0xee4998f1;
        public TL_inputChatlistDialogFilter chatlist;

        public static TL_chatlists_getLeaveChatlistSuggestions TLdeserialize(InputSerializedData stream, int constructor, boolean ex) {
            TL_chatlists_getLeaveChatlistSuggestions result = null;
            switch (constructor) {
                case 0xee4998f1: result = new TL_chatlists.TL_chatlists_getLeaveChatlistSuggestions(); break;
            }
            return TLObject.finish(result, stream, constructor, ex, "TL_chatlists_getLeaveChatlistSuggestions");
        }
        public static final Companion Companion = new Companion();
        public static class Companion {
            public TL_chatlists_getLeaveChatlistSuggestions TLdeserialize(InputSerializedData stream, int constructor, boolean ex) {
                return TL_chatlists.TL_chatlists_getLeaveChatlistSuggestions.TLdeserialize(stream, constructor, ex);
            }
        }
        @Override public int classId() { return constructor; }
        @Override public void readParams(InputSerializedData stream, boolean ex) {
            // chatlist goes through the nullable read, matching the nullable write in writeParams
            // at the same position.
            chatlist = TLObject.readNullable(stream, ex, TL_inputChatlistDialogFilter::TLdeserialize);
        }
        @Override protected void writeParams(OutputSerializedData stream) {
            TLObject.writeNullable(stream, chatlist);
        }
        /**
         * The reply is a vector, not a single object. TLObject.readVectorResponse gets the
         * constructor id the caller has already read, plus an element reader on a closure built
         * around TLRPC.Peer.Companion.
         */
        @Override public TLObject deserializeResponse(InputSerializedData stream, int constructor, boolean ex) {
            return TLObject.readVectorResponse(stream, constructor, ex, new org.sylelin.tgnet.tl.TLChatlistsTLChatlistsGetLeaveChatlistSuggestionsDeserializeResponseClosure(TLRPC.Peer.Companion)::deserialize);
        }
    }

    /**
     * Names one folder by its integer filter_id. That is its only field, so its body is a single
     * int32.
     */
    public static class TL_inputChatlistDialogFilter extends TLObject {
        public static final int constructor = 0x315ed5b6;
        public int filter_id;

        public static TL_inputChatlistDialogFilter TLdeserialize(InputSerializedData stream, int constructor, boolean ex) {
            TL_inputChatlistDialogFilter result = null;
            switch (constructor) {
                case 0x315ed5b6: result = new TL_chatlists.TL_inputChatlistDialogFilter(); break;
            }
            return TLObject.finish(result, stream, constructor, ex, "TL_inputChatlistDialogFilter");
        }
        public static final Companion Companion = new Companion();
        public static class Companion {
            public TL_inputChatlistDialogFilter TLdeserialize(InputSerializedData stream, int constructor, boolean ex) {
                return TL_chatlists.TL_inputChatlistDialogFilter.TLdeserialize(stream, constructor, ex);
            }
        }
        @Override public int classId() { return constructor; }
        @Override public void readParams(InputSerializedData stream, boolean ex) {
            filter_id = stream.readInt32(ex);
        }
        @Override protected void writeParams(OutputSerializedData stream) {
            stream.writeInt32(filter_id);
        }
    }
}
