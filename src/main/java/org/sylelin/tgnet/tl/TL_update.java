/*
 * Defines update objects that carry the fields of one incoming update each and move them to and
 * from the binary stream, plus one plain payload object used by a revenue update. Every update
 * class extends TLRPC.Update: readParams first lets the base class read its part through
 * super.readParams, then reads its own fields in a fixed order. Plain numbers are read directly,
 * nested objects go through TLObject.readNullable with the target type's TLdeserialize, and lists
 * go through the Vector helpers. writeParams repeats the same order, so an object that is written
 * and read back keeps the same fields, and classId reports the constant that identifies the type.
 * No state is shared between classes, and each instance owns its fields and lists.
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
 * TL schema types of TL_update (generated from the types and fields the app uses; each
 * constructor id is the CRC32 of "container.name").
 */
public class TL_update {

    /**
     * Update naming a bot by bot_id, a peer that scopes it, and the bot's command list; on the
     * wire the base Update fields come first, then peer, bot_id and the vector of commands.
     */
    public static class TL_updateBotCommands extends TLRPC.Update {
        public static final int constructor = 0x28b0e0a7;
        public TLRPC.Peer peer;
        public long bot_id;
        /**
         * Starts as an empty list, so an instance that is written before it is ever read hands
         * Vector.serialize a list and not null; readParams replaces it with the list it reads.
         */
        public ArrayList<TLRPC.BotCommand> commands = new ArrayList<>();
        @Override public int classId() { return constructor; }
        @Override public void readParams(InputSerializedData stream, boolean ex) {
            // The base fields come first on the wire, so this call must run before any field of
            // this class is read; writeParams keeps the same lead through super.writeParams.
            super.readParams(stream, ex);
            peer = TLObject.readNullable(stream, ex, TLRPC.Peer::TLdeserialize);
            bot_id = stream.readInt64(ex);
            // The closure wraps TLRPC.BotCommand.Companion and provides the per-element reader
            // that Vector.deserialize calls for each entry of the vector.
            commands = Vector.deserialize(stream, new org.sylelin.tgnet.tl.TLUpdateTLUpdateBotCommandsReadParamsClosure(TLRPC.BotCommand.Companion)::deserialize, ex);
        }
        /**
         * Mirrors readParams exactly: base fields, peer, the 8-byte bot_id, then the vector. If
         * the peer and bot_id were swapped here, a reader would take the first bytes of the peer
         * as bot_id and lose its place in the stream for every later field.
         */
        @Override protected void writeParams(OutputSerializedData stream) {
            super.writeParams(stream);
            TLObject.writeNullable(stream, peer);
            stream.writeInt64(bot_id);
            Vector.serialize(stream, commands);
        }
    }

    /**
     * Update whose only own field is a vector of TL_dcOption entries, read and written right after
     * the base fields.
     */
    public static class TL_updateDcOptions extends TLRPC.Update {
        public static final int constructor = 0xf3a67c60;
        public ArrayList<TLRPC.TL_dcOption> dc_options = new ArrayList<>();
        @Override public int classId() { return constructor; }
        @Override public void readParams(InputSerializedData stream, boolean ex) {
            super.readParams(stream, ex);
            // The Companion of TL_dcOption, wrapped in a closure, reads each element. The whole
            // list is replaced, never merged into the one that existed before.
            dc_options = Vector.deserialize(stream, new org.sylelin.tgnet.tl.TLUpdateTLUpdateDcOptionsReadParamsClosure(TLRPC.TL_dcOption.Companion)::deserialize, ex);
        }
        @Override protected void writeParams(OutputSerializedData stream) {
            super.writeParams(stream);
            Vector.serialize(stream, dc_options);
        }
    }

    /**
     * Update whose only own field is a vector of TL_folderPeer entries.
     */
    public static class TL_updateFolderPeers extends TLRPC.Update {
        public static final int constructor = 0xec2c4655;
        public ArrayList<TLRPC.TL_folderPeer> folder_peers = new ArrayList<>();
        @Override public int classId() { return constructor; }
        @Override public void readParams(InputSerializedData stream, boolean ex) {
            super.readParams(stream, ex);
            folder_peers = Vector.deserialize(stream, new org.sylelin.tgnet.tl.TLUpdateTLUpdateFolderPeersReadParamsClosure(TLRPC.TL_folderPeer.Companion)::deserialize, ex);
        }
        @Override protected void writeParams(OutputSerializedData stream) {
            super.writeParams(stream);
            Vector.serialize(stream, folder_peers);
        }
    }

    /**
     * Update that names a group call, lists participants and ends with an int32 version.
     */
    public static class TL_updateGroupCallParticipants extends TLRPC.Update {
        public static final int constructor = 0x8d20ce45;
        public TLRPC.InputGroupCall call;
        public ArrayList<TLRPC.GroupCallParticipant> participants = new ArrayList<>();
        public int version;
        @Override public int classId() { return constructor; }
        @Override public void readParams(InputSerializedData stream, boolean ex) {
            super.readParams(stream, ex);
            call = TLObject.readNullable(stream, ex, TLRPC.InputGroupCall::TLdeserialize);
            participants = Vector.deserialize(stream, new org.sylelin.tgnet.tl.TLUpdateTLUpdateGroupCallParticipantsReadParamsClosure(TLRPC.GroupCallParticipant.Companion)::deserialize, ex);
            // version comes after the vector, so it is read correctly only once Vector.deserialize
            // has used up every participant entry.
            version = stream.readInt32(ex);
        }
        @Override protected void writeParams(OutputSerializedData stream) {
            super.writeParams(stream);
            TLObject.writeNullable(stream, call);
            Vector.serialize(stream, participants);
            stream.writeInt32(version);
        }
    }

    /**
     * Update that targets one message, by peer plus the int32 msg_id, and carries its list of
     * extended media.
     */
    public static class TL_updateMessageExtendedMedia extends TLRPC.Update {
        public static final int constructor = 0x7094b65b;
        public TLRPC.Peer peer;
        public int msg_id;
        public ArrayList<TLRPC.MessageExtendedMedia> extended_media = new ArrayList<>();
        @Override public int classId() { return constructor; }
        @Override public void readParams(InputSerializedData stream, boolean ex) {
            super.readParams(stream, ex);
            peer = TLObject.readNullable(stream, ex, TLRPC.Peer::TLdeserialize);
            msg_id = stream.readInt32(ex);
            extended_media = Vector.deserialize(stream, new org.sylelin.tgnet.tl.TLUpdateTLUpdateMessageExtendedMediaReadParamsClosure(TLRPC.MessageExtendedMedia.Companion)::deserialize, ex);
        }
        @Override protected void writeParams(OutputSerializedData stream) {
            super.writeParams(stream);
            TLObject.writeNullable(stream, peer);
            stream.writeInt32(msg_id);
            Vector.serialize(stream, extended_media);
        }
    }

    /**
     * Update whose only own field is a vector of PeerLocated entries.
     */
    public static class TL_updatePeerLocated extends TLRPC.Update {
        public static final int constructor = 0xbc00a6fe;
        public ArrayList<TLRPC.PeerLocated> peers = new ArrayList<>();
        @Override public int classId() { return constructor; }
        @Override public void readParams(InputSerializedData stream, boolean ex) {
            super.readParams(stream, ex);
            peers = Vector.deserialize(stream, new org.sylelin.tgnet.tl.TLUpdateTLUpdatePeerLocatedReadParamsClosure(TLRPC.PeerLocated.Companion)::deserialize, ex);
        }
        @Override protected void writeParams(OutputSerializedData stream) {
            super.writeParams(stream);
            Vector.serialize(stream, peers);
        }
    }

    /**
     * Update with a leading int32 folder_id followed by the ordered list of dialog peers.
     */
    public static class TL_updatePinnedDialogs extends TLRPC.Update {
        public static final int constructor = 0x4076071c;
        public int folder_id;
        public ArrayList<TLRPC.DialogPeer> order = new ArrayList<>();
        @Override public int classId() { return constructor; }
        @Override public void readParams(InputSerializedData stream, boolean ex) {
            super.readParams(stream, ex);
            folder_id = stream.readInt32(ex);
            // Vector.deserialize keeps the order of the elements in the vector, and writeParams
            // writes them back in that same list order.
            order = Vector.deserialize(stream, new org.sylelin.tgnet.tl.TLUpdateTLUpdatePinnedDialogsReadParamsClosure(TLRPC.DialogPeer.Companion)::deserialize, ex);
        }
        @Override protected void writeParams(OutputSerializedData stream) {
            super.writeParams(stream);
            stream.writeInt32(folder_id);
            Vector.serialize(stream, order);
        }
    }

    /**
     * Uses the same element type as TL_updatePinnedDialogs but has no folder_id. The two layouts
     * differ only by that leading int32, so only classId tells them apart.
     */
    public static class TL_updatePinnedSavedDialogs extends TLRPC.Update {
        public static final int constructor = 0x81997e2b;
        public ArrayList<TLRPC.DialogPeer> order = new ArrayList<>();
        @Override public int classId() { return constructor; }
        @Override public void readParams(InputSerializedData stream, boolean ex) {
            super.readParams(stream, ex);
            order = Vector.deserialize(stream, new org.sylelin.tgnet.tl.TLUpdateTLUpdatePinnedSavedDialogsReadParamsClosure(TLRPC.DialogPeer.Companion)::deserialize, ex);
        }
        @Override protected void writeParams(OutputSerializedData stream) {
            super.writeParams(stream);
            Vector.serialize(stream, order);
        }
    }

    /**
     * Update that pairs a peer, held in the field key, with its list of PrivacyRule entries.
     */
    public static class TL_updatePrivacy extends TLRPC.Update {
        public static final int constructor = 0x966fbd09;
        public TLRPC.Peer key;
        public ArrayList<TLRPC.PrivacyRule> rules = new ArrayList<>();
        @Override public int classId() { return constructor; }
        @Override public void readParams(InputSerializedData stream, boolean ex) {
            super.readParams(stream, ex);
            key = TLObject.readNullable(stream, ex, TLRPC.Peer::TLdeserialize);
            rules = Vector.deserialize(stream, new org.sylelin.tgnet.tl.TLUpdateTLUpdatePrivacyReadParamsClosure(TLRPC.PrivacyRule.Companion)::deserialize, ex);
        }
        @Override protected void writeParams(OutputSerializedData stream) {
            super.writeParams(stream);
            TLObject.writeNullable(stream, key);
            Vector.serialize(stream, rules);
        }
    }

    /**
     * Update whose only own field is a vector of TL_quickReply entries.
     */
    public static class TL_updateQuickReplies extends TLRPC.Update {
        public static final int constructor = 0xe1116b09;
        public ArrayList<TLRPC.TL_quickReply> quick_replies = new ArrayList<>();
        @Override public int classId() { return constructor; }
        @Override public void readParams(InputSerializedData stream, boolean ex) {
            super.readParams(stream, ex);
            quick_replies = Vector.deserialize(stream, new org.sylelin.tgnet.tl.TLUpdateTLUpdateQuickRepliesReadParamsClosure(TLRPC.TL_quickReply.Companion)::deserialize, ex);
        }
        @Override protected void writeParams(OutputSerializedData stream) {
            super.writeParams(stream);
            Vector.serialize(stream, quick_replies);
        }
    }

    /**
     * Update for a notification: two booleans, an int32 date, a nullable type string, nullable
     * media and an entity list.
     */
    public static class TL_updateServiceNotification extends TLRPC.Update {
        public static final int constructor = 0x18844e7a;
        public boolean popup;
        public boolean invert_media;
        public int inbox_date;
        public String type;
        public TLRPC.MessageMedia media;
        public ArrayList<TLRPC.MessageEntity> entities = new ArrayList<>();
        @Override public int classId() { return constructor; }
        @Override public void readParams(InputSerializedData stream, boolean ex) {
            super.readParams(stream, ex);
            // popup and invert_media are each read as a separate boolean value and not taken from
            // bits of a flags word, so both are always present in the stream.
            popup = stream.readBool(ex);
            invert_media = stream.readBool(ex);
            inbox_date = stream.readInt32(ex);
            // type goes through the nullable-string helper, and writeParams uses the matching
            // writeNullableString, so the read and write sides stay in step.
            type = TLObject.readNullableString(stream, ex);
            media = TLObject.readNullable(stream, ex, TLRPC.MessageMedia::TLdeserialize);
            entities = Vector.deserialize(stream, new org.sylelin.tgnet.tl.TLUpdateTLUpdateServiceNotificationReadParamsClosure(TLRPC.MessageEntity.Companion)::deserialize, ex);
        }
        /**
         * Writes the fields in the same order readParams reads them: popup, invert_media,
         * inbox_date, type, media, then entities.
         */
        @Override protected void writeParams(OutputSerializedData stream) {
            super.writeParams(stream);
            stream.writeBool(popup);
            stream.writeBool(invert_media);
            stream.writeInt32(inbox_date);
            TLObject.writeNullableString(stream, type);
            TLObject.writeNullable(stream, media);
            Vector.serialize(stream, entities);
        }
    }

    /**
     * Update for a user's name: an int64 user_id, two nullable name strings and a list of
     * TL_username.
     */
    public static class TL_updateUserName extends TLRPC.Update {
        public static final int constructor = 0x2f3e727b;
        public long user_id;
        public String first_name;
        public String last_name;
        public ArrayList<TLRPC.TL_username> usernames = new ArrayList<>();
        @Override public int classId() { return constructor; }
        @Override public void readParams(InputSerializedData stream, boolean ex) {
            super.readParams(stream, ex);
            user_id = stream.readInt64(ex);
            // first_name and last_name are both read through the same nullable-string helper.
            // Their order on the wire is first_name, then last_name, and writeParams keeps that
            // order.
            first_name = TLObject.readNullableString(stream, ex);
            last_name = TLObject.readNullableString(stream, ex);
            usernames = Vector.deserialize(stream, new org.sylelin.tgnet.tl.TLUpdateTLUpdateUserNameReadParamsClosure(TLRPC.TL_username.Companion)::deserialize, ex);
        }
        @Override protected void writeParams(OutputSerializedData stream) {
            super.writeParams(stream);
            stream.writeInt64(user_id);
            TLObject.writeNullableString(stream, first_name);
            TLObject.writeNullableString(stream, last_name);
            Vector.serialize(stream, usernames);
        }
    }

    /**
     * Update with a nullable EncryptedChat followed by an int32 date; it has no lists.
     */
    public static class TL_updateEncryption extends TLRPC.Update {
        public static final int constructor = 0xa7ccf3c4;
        public TLRPC.EncryptedChat chat;
        public int date;
        @Override public int classId() { return constructor; }
        @Override public void readParams(InputSerializedData stream, boolean ex) {
            super.readParams(stream, ex);
            chat = TLObject.readNullable(stream, ex, TLRPC.EncryptedChat::TLdeserialize);
            date = stream.readInt32(ex);
        }
        @Override protected void writeParams(OutputSerializedData stream) {
            super.writeParams(stream);
            TLObject.writeNullable(stream, chat);
            stream.writeInt32(date);
        }
    }

    /**
     * Update for a group call that carries a sub_chain_id, a list of raw byte-array blocks and an
     * int32 next_offset.
     */
    public static class TL_updateGroupCallChainBlocks extends TLRPC.Update {
        public static final int constructor = 0xb7018628;
        public TLRPC.InputGroupCall call;
        public int sub_chain_id;
        public ArrayList<byte[]> blocks = new ArrayList<>();
        public int next_offset;
        @Override public int classId() { return constructor; }
        @Override public void readParams(InputSerializedData stream, boolean ex) {
            super.readParams(stream, ex);
            call = TLObject.readNullable(stream, ex, TLRPC.InputGroupCall::TLdeserialize);
            sub_chain_id = stream.readInt32(ex);
            // The elements are plain byte arrays and not TL objects, so the byte-array vector
            // helper is used in place of an element closure, and writeParams pairs it with
            // serializeByteArray.
            blocks = Vector.deserializeByteArray(stream, ex);
            // next_offset comes after the blocks, so its position depends on how many blocks there
            // are and how long each one is.
            next_offset = stream.readInt32(ex);
        }
        @Override protected void writeParams(OutputSerializedData stream) {
            super.writeParams(stream);
            TLObject.writeNullable(stream, call);
            stream.writeInt32(sub_chain_id);
            Vector.serializeByteArray(stream, blocks);
            stream.writeInt32(next_offset);
        }
    }

    /**
     * Update with an int64 phone_call_id and an opaque byte payload.
     */
    public static class TL_updatePhoneCallSignalingData extends TLRPC.Update {
        public static final int constructor = 0xc13025cc;
        public long phone_call_id;
        public byte[] data;
        @Override public int classId() { return constructor; }
        @Override public void readParams(InputSerializedData stream, boolean ex) {
            super.readParams(stream, ex);
            phone_call_id = stream.readInt64(ex);
            // data is read through the nullable-bytes helper, which matches writeNullableBytes in
            // writeParams.
            data = TLObject.readNullableBytes(stream, ex);
        }
        @Override protected void writeParams(OutputSerializedData stream) {
            super.writeParams(stream);
            stream.writeInt64(phone_call_id);
            TLObject.writeNullableBytes(stream, data);
        }
    }

    /**
     * Update that pairs a peer with a TL_starsRevenueStatus. The status is read through that
     * class's static TLdeserialize, which is defined below.
     */
    public static class TL_updateStarsRevenueStatus extends TLRPC.Update {
        public static final int constructor = 0xa4a3b03e;
        public TLRPC.Peer peer;
        public TL_starsRevenueStatus status;
        @Override public int classId() { return constructor; }
        @Override public void readParams(InputSerializedData stream, boolean ex) {
            super.readParams(stream, ex);
            peer = TLObject.readNullable(stream, ex, TLRPC.Peer::TLdeserialize);
            status = TLObject.readNullable(stream, ex, TL_starsRevenueStatus::TLdeserialize);
        }
        @Override protected void writeParams(OutputSerializedData stream) {
            super.writeParams(stream);
            TLObject.writeNullable(stream, peer);
            TLObject.writeNullable(stream, status);
        }
    }

    /**
     * Payload object that extends TLObject and not Update, so its readParams and writeParams call
     * no super method and have no base fields before its own.
     */
    public static class TL_starsRevenueStatus extends TLObject {
        public static final int constructor = 0x465af56d;
        /**
         * flags is read and written as a plain int32. No field below depends on its value, so
         * every field is always read.
         */
        public int flags;
        public boolean withdrawal_enabled;
        public TL_stars.StarsAmount current_balance;
        public TL_stars.StarsAmount available_balance;
        public TL_stars.StarsAmount overall_revenue;
        public int next_withdrawal_at;

        /**
         * Picks the instance by constructor id: only 0x465af56d creates an object. For any other
         * id, result stays null and is passed to TLObject.finish along with the type name, so what
         * happens then depends on finish and on ex.
         */
        public static TL_starsRevenueStatus TLdeserialize(InputSerializedData stream, int constructor, boolean ex) {
            TL_starsRevenueStatus result = null;
            switch (constructor) {
                case 0x465af56d: result = new TL_update.TL_starsRevenueStatus(); break;
            }
            return TLObject.finish(result, stream, constructor, ex, "TL_starsRevenueStatus");
        }
        /**
         * A single shared Companion instance that exposes the static TLdeserialize as an instance
         * method, in the same form as the Companions that the update classes above pass to their
         * element-reader closures.
         */
        public static final Companion Companion = new Companion();
        public static class Companion {
            public TL_starsRevenueStatus TLdeserialize(InputSerializedData stream, int constructor, boolean ex) {
                return TL_update.TL_starsRevenueStatus.TLdeserialize(stream, constructor, ex);
            }
        }
        @Override public int classId() { return constructor; }
        /**
         * Reads a fixed sequence: flags, withdrawal_enabled, three nullable StarsAmount values
         * (current, available, overall), then next_withdrawal_at. writeParams must keep this exact
         * order.
         */
        @Override public void readParams(InputSerializedData stream, boolean ex) {
            flags = stream.readInt32(ex);
            withdrawal_enabled = stream.readBool(ex);
            current_balance = TLObject.readNullable(stream, ex, TL_stars.StarsAmount::TLdeserialize);
            available_balance = TLObject.readNullable(stream, ex, TL_stars.StarsAmount::TLdeserialize);
            overall_revenue = TLObject.readNullable(stream, ex, TL_stars.StarsAmount::TLdeserialize);
            next_withdrawal_at = stream.readInt32(ex);
        }
        /**
         * Mirrors readParams field for field. Writing the three balances in any other order would
         * swap their meaning when read back, because all three are StarsAmount and nothing in the
         * stream labels which is which.
         */
        @Override protected void writeParams(OutputSerializedData stream) {
            stream.writeInt32(flags);
            stream.writeBool(withdrawal_enabled);
            TLObject.writeNullable(stream, current_balance);
            TLObject.writeNullable(stream, available_balance);
            TLObject.writeNullable(stream, overall_revenue);
            stream.writeInt32(next_withdrawal_at);
        }
    }

    /**
     * Update whose only own field is a nullable TL_account.WebDomainException, read through that
     * type's TLdeserialize.
     */
    public static class TL_updateWebBrowserException extends TLRPC.Update {
        public static final int constructor = 0xe0c6276a;
        public TL_account.WebDomainException exception;
        @Override public int classId() { return constructor; }
        @Override public void readParams(InputSerializedData stream, boolean ex) {
            super.readParams(stream, ex);
            exception = TLObject.readNullable(stream, ex, TL_account.WebDomainException::TLdeserialize);
        }
        @Override protected void writeParams(OutputSerializedData stream) {
            super.writeParams(stream);
            TLObject.writeNullable(stream, exception);
        }
    }

    /**
     * Update whose only own field is a nullable TL_account.TL_webBrowserSettings, read and written
     * right after the base Update fields.
     */
    public static class TL_updateWebBrowserSettings extends TLRPC.Update {
        public static final int constructor = 0x55080283;
        public TL_account.TL_webBrowserSettings settings;
        @Override public int classId() { return constructor; }
        @Override public void readParams(InputSerializedData stream, boolean ex) {
            super.readParams(stream, ex);
            settings = TLObject.readNullable(stream, ex, TL_account.TL_webBrowserSettings::TLdeserialize);
        }
        @Override protected void writeParams(OutputSerializedData stream) {
            super.writeParams(stream);
            TLObject.writeNullable(stream, settings);
        }
    }
}
