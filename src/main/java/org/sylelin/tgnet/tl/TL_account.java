/*
 * Account-related TL types and requests, each class pairing its constructor id with a fixed field
 * layout. Reading starts in a static TLdeserialize that is handed an id already read from the
 * stream. Its switch picks the class, mapping a second id to a TL_ subclass where one exists. The
 * result, null for an id it does not know, goes to TLObject.finish with the stream and the ex
 * flag. readParams and writeParams walk the fields in one shared order and hand lists to Vector.
 * The TLMethod subclasses are requests whose deserializeResponse picks the factory for the reply.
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
 * TL schema types of TL_account (generated from the types and fields the app uses; each
 * constructor id is the CRC32 of "container.name").
 */
public class TL_account {

    public static class Passkey extends TLObject {
        /**
         * Returned by classId and matched first in TLdeserialize. The subclass TL_passkey declares
         * a field of the same name that hides this one, and a static field is not dispatched by
         * type, so each class overrides classId to return its own id.
         */
        public static final int constructor = 0xc74a1d89;
        public String id;
        public String name;
        public int date;
        public long software_emoji_id;
        public int last_usage_date;

        /**
         * Two ids build objects here: 0xc74a1d89 makes a Passkey and 0xc9f346d9 a TL_passkey.
         * Since TL_passkey inherits readParams and writeParams, both read the same five fields.
         * Any other id, say 0x12345678, leaves result null, and that null goes to TLObject.finish
         * together with the stream, the id, ex and this type's name.
         */
        public static Passkey TLdeserialize(InputSerializedData stream, int constructor, boolean ex) {
            Passkey result = null;
            switch (constructor) {
                case 0xc74a1d89: result = new TL_account.Passkey(); break;
                case 0xc9f346d9: result = new TL_account.TL_passkey(); break;
            }
            return TLObject.finish(result, stream, constructor, ex, "Passkey");
        }
        /**
         * A singleton whose instance TLdeserialize just forwards to the static one, so the factory
         * exists as an object that can be passed on; readParams of passkeys hands
         * Passkey.Companion to its closure this way. Each class below repeats this pair.
         */
        public static final Companion Companion = new Companion();
        public static class Companion {
            public Passkey TLdeserialize(InputSerializedData stream, int constructor, boolean ex) {
                return TL_account.Passkey.TLdeserialize(stream, constructor, ex);
            }
        }
        @Override public int classId() { return constructor; }
        /**
         * The field order here is the wire order: id and name as strings through
         * readNullableString, then date as int32, software_emoji_id as int64 and last_usage_date
         * as int32. writeParams repeats it exactly. Moving one field on either side shifts every
         * field after it; reading date before name would take the date from the bytes where the
         * name starts.
         */
        @Override public void readParams(InputSerializedData stream, boolean ex) {
            id = TLObject.readNullableString(stream, ex);
            name = TLObject.readNullableString(stream, ex);
            date = stream.readInt32(ex);
            software_emoji_id = stream.readInt64(ex);
            last_usage_date = stream.readInt32(ex);
        }
        @Override protected void writeParams(OutputSerializedData stream) {
            TLObject.writeNullableString(stream, id);
            TLObject.writeNullableString(stream, name);
            stream.writeInt32(date);
            stream.writeInt64(software_emoji_id);
            stream.writeInt32(last_usage_date);
        }
    }

    /**
     * Adds no fields and no params code; it differs from Passkey only in the id classId returns,
     * 0xc9f346d9, which TLdeserialize maps to this class.
     */
    public static class TL_passkey extends Passkey {
        public static final int constructor = 0xc9f346d9;
        @Override public int classId() { return constructor; }
    }

    public static class passkeys extends TLObject {
        public static final int constructor = 0x76dbdcc4;
        /**
         * Starts as an empty list, so an object built in code and written before any read goes out
         * as an empty vector; readParams replaces the list with a new one instead of appending.
         */
        public ArrayList<Passkey> passkeys = new ArrayList<>();

        public static passkeys TLdeserialize(InputSerializedData stream, int constructor, boolean ex) {
            passkeys result = null;
            switch (constructor) {
                case 0x76dbdcc4: result = new TL_account.passkeys(); break;
            }
            return TLObject.finish(result, stream, constructor, ex, "passkeys");
        }
        public static final Companion Companion = new Companion();
        public static class Companion {
            public passkeys TLdeserialize(InputSerializedData stream, int constructor, boolean ex) {
                return TL_account.passkeys.TLdeserialize(stream, constructor, ex);
            }
        }
        @Override public int classId() { return constructor; }
        @Override public void readParams(InputSerializedData stream, boolean ex) {
            // Vector.deserialize reads the vector id, then the count, then each element's own
            // constructor id, which it passes with the stream to the deserialize method of a
            // closure built around Passkey.Companion. A wrong vector id gives an empty list when
            // ex is false, and a null element stops the list at the elements read so far.
            passkeys = Vector.deserialize(stream, new org.sylelin.tgnet.tl.TLAccountPasskeysReadParamsClosure(Passkey.Companion)::deserialize, ex);
        }
        @Override protected void writeParams(OutputSerializedData stream) {
            // Writes the vector id, the count (0 when the list is null) and then each Passkey in
            // full.
            Vector.serialize(stream, passkeys);
        }
    }

    public static class getPasskeys extends TLMethod {
        public static final int constructor = 0x1fda2d12;

        public static getPasskeys TLdeserialize(InputSerializedData stream, int constructor, boolean ex) {
            getPasskeys result = null;
            switch (constructor) {
                case 0x1fda2d12: result = new TL_account.getPasskeys(); break;
            }
            return TLObject.finish(result, stream, constructor, ex, "getPasskeys");
        }
        public static final Companion Companion = new Companion();
        public static class Companion {
            public getPasskeys TLdeserialize(InputSerializedData stream, int constructor, boolean ex) {
                return TL_account.getPasskeys.TLdeserialize(stream, constructor, ex);
            }
        }
        @Override public int classId() { return constructor; }
        /**
         * getPasskeys defines no params of its own. Its reply is read by passkeys.TLdeserialize,
         * which knows only 0x76dbdcc4; a reply carrying any other id reaches TLObject.finish with
         * a null result.
         */
        @Override public TLObject deserializeResponse(InputSerializedData stream, int constructor, boolean ex) {
            return passkeys.TLdeserialize(stream, constructor, ex);
        }
    }

    public static class deletePasskey extends TLMethod {
        public static final int constructor = 0xfbe138be;
        public String id;

        public static deletePasskey TLdeserialize(InputSerializedData stream, int constructor, boolean ex) {
            deletePasskey result = null;
            switch (constructor) {
                case 0xfbe138be: result = new TL_account.deletePasskey(); break;
            }
            return TLObject.finish(result, stream, constructor, ex, "deletePasskey");
        }
        public static final Companion Companion = new Companion();
        public static class Companion {
            public deletePasskey TLdeserialize(InputSerializedData stream, int constructor, boolean ex) {
                return TL_account.deletePasskey.TLdeserialize(stream, constructor, ex);
            }
        }
        @Override public int classId() { return constructor; }
        /**
         * The id string is the request's only param, read and written with the same
         * nullable-string pair used for Passkey.id.
         */
        @Override public void readParams(InputSerializedData stream, boolean ex) {
            id = TLObject.readNullableString(stream, ex);
        }
        @Override protected void writeParams(OutputSerializedData stream) {
            TLObject.writeNullableString(stream, id);
        }
        /**
         * The reply is read as a TLRPC.Bool by that type's own factory, which receives the reply's
         * constructor id.
         */
        @Override public TLObject deserializeResponse(InputSerializedData stream, int constructor, boolean ex) {
            return TLRPC.Bool.TLdeserialize(stream, constructor, ex);
        }
    }

    public static class Password extends TLObject {
        public static final int constructor = 0xf8d28f6f;
        /**
         * Carried verbatim as an int32; the booleans below are read as separate values on the
         * wire, not derived from its bits, so changing flags alone changes none of them.
         */
        public int flags;
        public boolean has_recovery;
        public boolean has_secure_values;
        public boolean has_password;
        public String hint;
        public String email_unconfirmed_pattern;
        public int pending_reset_date;
        public String login_email_pattern;

        /**
         * Same two-id scheme as Passkey: 0xf8d28f6f builds a Password and 0x93b767c0 a
         * TL_password, which differs only in the id classId reports.
         */
        public static Password TLdeserialize(InputSerializedData stream, int constructor, boolean ex) {
            Password result = null;
            switch (constructor) {
                case 0xf8d28f6f: result = new TL_account.Password(); break;
                case 0x93b767c0: result = new TL_account.TL_password(); break;
            }
            return TLObject.finish(result, stream, constructor, ex, "Password");
        }
        public static final Companion Companion = new Companion();
        public static class Companion {
            public Password TLdeserialize(InputSerializedData stream, int constructor, boolean ex) {
                return TL_account.Password.TLdeserialize(stream, constructor, ex);
            }
        }
        @Override public int classId() { return constructor; }
        @Override public void readParams(InputSerializedData stream, boolean ex) {
            // Every field is always present, in this order: int32 flags, three bools, hint and
            // email_unconfirmed_pattern as strings, int32 pending_reset_date, then
            // login_email_pattern. writeParams walks the same sequence, so inserting a field means
            // changing both methods at the same spot.
            flags = stream.readInt32(ex);
            has_recovery = stream.readBool(ex);
            has_secure_values = stream.readBool(ex);
            has_password = stream.readBool(ex);
            hint = TLObject.readNullableString(stream, ex);
            email_unconfirmed_pattern = TLObject.readNullableString(stream, ex);
            pending_reset_date = stream.readInt32(ex);
            login_email_pattern = TLObject.readNullableString(stream, ex);
        }
        @Override protected void writeParams(OutputSerializedData stream) {
            stream.writeInt32(flags);
            stream.writeBool(has_recovery);
            stream.writeBool(has_secure_values);
            stream.writeBool(has_password);
            TLObject.writeNullableString(stream, hint);
            TLObject.writeNullableString(stream, email_unconfirmed_pattern);
            stream.writeInt32(pending_reset_date);
            TLObject.writeNullableString(stream, login_email_pattern);
        }
    }

    /**
     * Subclass for the second password id; its fields and params code come from Password, and only
     * classId differs.
     */
    public static class TL_password extends Password {
        public static final int constructor = 0x93b767c0;
        @Override public int classId() { return constructor; }
    }

    public static class getPassword extends TLMethod {
        public static final int constructor = 0x68a51cef;

        public static getPassword TLdeserialize(InputSerializedData stream, int constructor, boolean ex) {
            getPassword result = null;
            switch (constructor) {
                case 0x68a51cef: result = new TL_account.getPassword(); break;
            }
            return TLObject.finish(result, stream, constructor, ex, "getPassword");
        }
        public static final Companion Companion = new Companion();
        public static class Companion {
            public getPassword TLdeserialize(InputSerializedData stream, int constructor, boolean ex) {
                return TL_account.getPassword.TLdeserialize(stream, constructor, ex);
            }
        }
        @Override public int classId() { return constructor; }
        /**
         * The request has no params. Its reply goes through Password.TLdeserialize, so a reply
         * with either password id is accepted and yields the matching class.
         */
        @Override public TLObject deserializeResponse(InputSerializedData stream, int constructor, boolean ex) {
            return Password.TLdeserialize(stream, constructor, ex);
        }
    }

    public static class updateStatus extends TLMethod {
        public static final int constructor = 0xcd671aa1;
        public boolean offline;
        public boolean silent;

        public static updateStatus TLdeserialize(InputSerializedData stream, int constructor, boolean ex) {
            updateStatus result = null;
            switch (constructor) {
                case 0xcd671aa1: result = new TL_account.updateStatus(); break;
            }
            return TLObject.finish(result, stream, constructor, ex, "updateStatus");
        }
        public static final Companion Companion = new Companion();
        public static class Companion {
            public updateStatus TLdeserialize(InputSerializedData stream, int constructor, boolean ex) {
                return TL_account.updateStatus.TLdeserialize(stream, constructor, ex);
            }
        }
        @Override public int classId() { return constructor; }
        /**
         * offline is the request's only param, one bool read and written at the same position; the
         * reply is read as a TLRPC.Bool.
         */
        @Override public void readParams(InputSerializedData stream, boolean ex) {
            offline = stream.readBool(ex);
        }
        @Override protected void writeParams(OutputSerializedData stream) {
            stream.writeBool(offline);
        }
        @Override public TLObject deserializeResponse(InputSerializedData stream, int constructor, boolean ex) {
            return TLRPC.Bool.TLdeserialize(stream, constructor, ex);
        }
    }

    public static class TL_businessWeeklyOpen extends TLObject {
        public static final int constructor = 0xd1c03bfb;
        public int start_minute;
        public int end_minute;

        public static TL_businessWeeklyOpen TLdeserialize(InputSerializedData stream, int constructor, boolean ex) {
            TL_businessWeeklyOpen result = null;
            switch (constructor) {
                case 0xd1c03bfb: result = new TL_account.TL_businessWeeklyOpen(); break;
            }
            return TLObject.finish(result, stream, constructor, ex, "TL_businessWeeklyOpen");
        }
        public static final Companion Companion = new Companion();
        public static class Companion {
            public TL_businessWeeklyOpen TLdeserialize(InputSerializedData stream, int constructor, boolean ex) {
                return TL_account.TL_businessWeeklyOpen.TLdeserialize(stream, constructor, ex);
            }
        }
        @Override public int classId() { return constructor; }
        /**
         * Two int32 values, start_minute then end_minute. Neither method checks their range or
         * that one comes before the other, so any pair read is kept as it is.
         */
        @Override public void readParams(InputSerializedData stream, boolean ex) {
            start_minute = stream.readInt32(ex);
            end_minute = stream.readInt32(ex);
        }
        @Override protected void writeParams(OutputSerializedData stream) {
            stream.writeInt32(start_minute);
            stream.writeInt32(end_minute);
        }
    }

    public static class TL_businessWorkHours extends TLObject {
        public static final int constructor = 0xe9a2f276;
        public int flags;
        public boolean open_now;
        public String timezone_id;
        public ArrayList<TL_businessWeeklyOpen> weekly_open = new ArrayList<>();

        public static TL_businessWorkHours TLdeserialize(InputSerializedData stream, int constructor, boolean ex) {
            TL_businessWorkHours result = null;
            switch (constructor) {
                case 0xe9a2f276: result = new TL_account.TL_businessWorkHours(); break;
            }
            return TLObject.finish(result, stream, constructor, ex, "TL_businessWorkHours");
        }
        public static final Companion Companion = new Companion();
        public static class Companion {
            public TL_businessWorkHours TLdeserialize(InputSerializedData stream, int constructor, boolean ex) {
                return TL_account.TL_businessWorkHours.TLdeserialize(stream, constructor, ex);
            }
        }
        @Override public int classId() { return constructor; }
        /**
         * Wire order: flags, open_now as a bool, timezone_id as a string, then a vector of
         * weekly-open entries. flags is passed through untouched and gates none of the fields
         * after it.
         */
        @Override public void readParams(InputSerializedData stream, boolean ex) {
            flags = stream.readInt32(ex);
            open_now = stream.readBool(ex);
            timezone_id = TLObject.readNullableString(stream, ex);
            // Each entry carries its own constructor id, which the vector reader hands to the
            // deserialize method of the closure built around TL_businessWeeklyOpen.Companion. An
            // empty vector leaves weekly_open as an empty list, not null.
            weekly_open = Vector.deserialize(stream, new org.sylelin.tgnet.tl.TLAccountTLBusinessWorkHoursReadParamsClosure(TL_businessWeeklyOpen.Companion)::deserialize, ex);
        }
        @Override protected void writeParams(OutputSerializedData stream) {
            stream.writeInt32(flags);
            stream.writeBool(open_now);
            TLObject.writeNullableString(stream, timezone_id);
            Vector.serialize(stream, weekly_open);
        }
    }

    public static class TL_businessChatLink extends TLObject {
        public static final int constructor = 0xd22bcad5;
        public int flags;
        public String link;
        public String message;
        public ArrayList<TLRPC.MessageEntity> entities = new ArrayList<>();
        public String title;
        public int views;

        public static TL_businessChatLink TLdeserialize(InputSerializedData stream, int constructor, boolean ex) {
            TL_businessChatLink result = null;
            switch (constructor) {
                case 0xd22bcad5: result = new TL_account.TL_businessChatLink(); break;
            }
            return TLObject.finish(result, stream, constructor, ex, "TL_businessChatLink");
        }
        public static final Companion Companion = new Companion();
        public static class Companion {
            public TL_businessChatLink TLdeserialize(InputSerializedData stream, int constructor, boolean ex) {
                return TL_account.TL_businessChatLink.TLdeserialize(stream, constructor, ex);
            }
        }
        @Override public int classId() { return constructor; }
        /**
         * Six fields in fixed order: flags, link, message, the entity vector, title and the int32
         * views; writeParams emits the same sequence. Because entities sits between message and
         * title, title is read only after the whole entity vector has been consumed.
         */
        @Override public void readParams(InputSerializedData stream, boolean ex) {
            flags = stream.readInt32(ex);
            link = TLObject.readNullableString(stream, ex);
            message = TLObject.readNullableString(stream, ex);
            entities = Vector.deserialize(stream, new org.sylelin.tgnet.tl.TLAccountTLBusinessChatLinkReadParamsClosure(TLRPC.MessageEntity.Companion)::deserialize, ex);
            title = TLObject.readNullableString(stream, ex);
            views = stream.readInt32(ex);
        }
        @Override protected void writeParams(OutputSerializedData stream) {
            stream.writeInt32(flags);
            TLObject.writeNullableString(stream, link);
            TLObject.writeNullableString(stream, message);
            Vector.serialize(stream, entities);
            TLObject.writeNullableString(stream, title);
            stream.writeInt32(views);
        }
    }

    public static class TL_inputBusinessChatLink extends TLObject {
        public static final int constructor = 0x3d2026b2;
        public int flags;
        public String message;
        public ArrayList<TLRPC.MessageEntity> entities = new ArrayList<>();
        public String title;

        public static TL_inputBusinessChatLink TLdeserialize(InputSerializedData stream, int constructor, boolean ex) {
            TL_inputBusinessChatLink result = null;
            switch (constructor) {
                case 0x3d2026b2: result = new TL_account.TL_inputBusinessChatLink(); break;
            }
            return TLObject.finish(result, stream, constructor, ex, "TL_inputBusinessChatLink");
        }
        public static final Companion Companion = new Companion();
        public static class Companion {
            public TL_inputBusinessChatLink TLdeserialize(InputSerializedData stream, int constructor, boolean ex) {
                return TL_account.TL_inputBusinessChatLink.TLdeserialize(stream, constructor, ex);
            }
        }
        @Override public int classId() { return constructor; }
        /**
         * The input form drops link and views: flags, message, entity vector, title. Its entity
         * vector is read through its own closure class over TLRPC.MessageEntity.Companion rather
         * than the one TL_businessChatLink uses.
         */
        @Override public void readParams(InputSerializedData stream, boolean ex) {
            flags = stream.readInt32(ex);
            message = TLObject.readNullableString(stream, ex);
            entities = Vector.deserialize(stream, new org.sylelin.tgnet.tl.TLAccountTLInputBusinessChatLinkReadParamsClosure(TLRPC.MessageEntity.Companion)::deserialize, ex);
            title = TLObject.readNullableString(stream, ex);
        }
        @Override protected void writeParams(OutputSerializedData stream) {
            stream.writeInt32(flags);
            TLObject.writeNullableString(stream, message);
            Vector.serialize(stream, entities);
            TLObject.writeNullableString(stream, title);
        }
    }

    public static class businessChatLinks extends TLObject {
        public static final int constructor = 0x13531f52;
        public ArrayList<TL_businessChatLink> links = new ArrayList<>();
        public ArrayList<TLRPC.Chat> chats = new ArrayList<>();
        public ArrayList<TLRPC.User> users = new ArrayList<>();

        public static businessChatLinks TLdeserialize(InputSerializedData stream, int constructor, boolean ex) {
            businessChatLinks result = null;
            switch (constructor) {
                case 0x13531f52: result = new TL_account.businessChatLinks(); break;
            }
            return TLObject.finish(result, stream, constructor, ex, "businessChatLinks");
        }
        public static final Companion Companion = new Companion();
        public static class Companion {
            public businessChatLinks TLdeserialize(InputSerializedData stream, int constructor, boolean ex) {
                return TL_account.businessChatLinks.TLdeserialize(stream, constructor, ex);
            }
        }
        @Override public int classId() { return constructor; }
        @Override public void readParams(InputSerializedData stream, boolean ex) {
            // Three vectors back to back, links then chats then users, each with its own vector id
            // and count. The element factories are passed directly as method references, which fit
            // TLObject.Reader's shape of stream, id and ex without a closure object. writeParams
            // writes the three lists in the same order.
            links = Vector.deserialize(stream, TL_businessChatLink::TLdeserialize, ex);
            chats = Vector.deserialize(stream, TLRPC.Chat::TLdeserialize, ex);
            users = Vector.deserialize(stream, TLRPC.User::TLdeserialize, ex);
        }
        @Override protected void writeParams(OutputSerializedData stream) {
            Vector.serialize(stream, links);
            Vector.serialize(stream, chats);
            Vector.serialize(stream, users);
        }
    }

    public static class resolvedBusinessChatLinks extends TLObject {
        public static final int constructor = 0x65a0f703;
        /**
         * Read and written as a plain int32; peer and message follow it unconditionally.
         */
        public int flags;
        public TLRPC.Peer peer;
        public String message;
        public ArrayList<TLRPC.MessageEntity> entities = new ArrayList<>();
        public ArrayList<TLRPC.Chat> chats = new ArrayList<>();
        public ArrayList<TLRPC.User> users = new ArrayList<>();

        public static resolvedBusinessChatLinks TLdeserialize(InputSerializedData stream, int constructor, boolean ex) {
            resolvedBusinessChatLinks result = null;
            switch (constructor) {
                case 0x65a0f703: result = new TL_account.resolvedBusinessChatLinks(); break;
            }
            return TLObject.finish(result, stream, constructor, ex, "resolvedBusinessChatLinks");
        }
        public static final Companion Companion = new Companion();
        public static class Companion {
            public resolvedBusinessChatLinks TLdeserialize(InputSerializedData stream, int constructor, boolean ex) {
                return TL_account.resolvedBusinessChatLinks.TLdeserialize(stream, constructor, ex);
            }
        }
        @Override public int classId() { return constructor; }
        @Override public void readParams(InputSerializedData stream, boolean ex) {
            flags = stream.readInt32(ex);
            // peer is read through TLObject.readNullable with the Peer factory and written by its
            // writeNullable counterpart at the same position, between flags and message.
            peer = TLObject.readNullable(stream, ex, TLRPC.Peer::TLdeserialize);
            message = TLObject.readNullableString(stream, ex);
            // Unlike in TL_businessChatLink, the entity vector here takes the MessageEntity
            // factory as a method reference; chats and users follow it in that order.
            entities = Vector.deserialize(stream, TLRPC.MessageEntity::TLdeserialize, ex);
            chats = Vector.deserialize(stream, TLRPC.Chat::TLdeserialize, ex);
            users = Vector.deserialize(stream, TLRPC.User::TLdeserialize, ex);
        }
        @Override protected void writeParams(OutputSerializedData stream) {
            stream.writeInt32(flags);
            TLObject.writeNullable(stream, peer);
            TLObject.writeNullableString(stream, message);
            Vector.serialize(stream, entities);
            Vector.serialize(stream, chats);
            Vector.serialize(stream, users);
        }
    }

    public static class TL_businessBotRights extends TLObject {
        public static final int constructor = 0x34e12fe9;
        public int flags;
        public boolean reply;
        public boolean read_messages;
        public boolean delete_sent_messages;
        public boolean delete_received_messages;
        public boolean edit_name;
        public boolean edit_bio;
        public boolean edit_profile_photo;
        public boolean edit_username;
        public boolean view_gifts;
        public boolean sell_gifts;
        public boolean change_gift_settings;
        public boolean transfer_and_upgrade_gifts;
        public boolean transfer_stars;
        public boolean manage_stories;

        public static TL_businessBotRights TLdeserialize(InputSerializedData stream, int constructor, boolean ex) {
            TL_businessBotRights result = null;
            switch (constructor) {
                case 0x34e12fe9: result = new TL_account.TL_businessBotRights(); break;
            }
            return TLObject.finish(result, stream, constructor, ex, "TL_businessBotRights");
        }
        public static final Companion Companion = new Companion();
        public static class Companion {
            public TL_businessBotRights TLdeserialize(InputSerializedData stream, int constructor, boolean ex) {
                return TL_account.TL_businessBotRights.TLdeserialize(stream, constructor, ex);
            }
        }
        @Override public int classId() { return constructor; }
        /**
         * After flags come fourteen separate bool values in the order the fields are declared, and
         * writeParams must list them in the same order. A bool carries no field name, so swapping
         * edit_name and edit_bio in only one method would silently swap those two rights on a
         * round trip.
         */
        @Override public void readParams(InputSerializedData stream, boolean ex) {
            flags = stream.readInt32(ex);
            reply = stream.readBool(ex);
            read_messages = stream.readBool(ex);
            delete_sent_messages = stream.readBool(ex);
            delete_received_messages = stream.readBool(ex);
            edit_name = stream.readBool(ex);
            edit_bio = stream.readBool(ex);
            edit_profile_photo = stream.readBool(ex);
            edit_username = stream.readBool(ex);
            view_gifts = stream.readBool(ex);
            sell_gifts = stream.readBool(ex);
            change_gift_settings = stream.readBool(ex);
            transfer_and_upgrade_gifts = stream.readBool(ex);
            transfer_stars = stream.readBool(ex);
            manage_stories = stream.readBool(ex);
        }
        @Override protected void writeParams(OutputSerializedData stream) {
            stream.writeInt32(flags);
            stream.writeBool(reply);
            stream.writeBool(read_messages);
            stream.writeBool(delete_sent_messages);
            stream.writeBool(delete_received_messages);
            stream.writeBool(edit_name);
            stream.writeBool(edit_bio);
            stream.writeBool(edit_profile_photo);
            stream.writeBool(edit_username);
            stream.writeBool(view_gifts);
            stream.writeBool(sell_gifts);
            stream.writeBool(change_gift_settings);
            stream.writeBool(transfer_and_upgrade_gifts);
            stream.writeBool(transfer_stars);
            stream.writeBool(manage_stories);
        }
    }

    public static class TL_businessBotRecipients extends TLObject {
        public static final int constructor = 0x66d5a06b;
        public int flags;
        public boolean existing_chats;
        public boolean new_chats;
        public boolean contacts;
        public boolean non_contacts;
        public boolean exclude_selected;
        public ArrayList<Long> users = new ArrayList<>();
        public ArrayList<Long> exclude_users = new ArrayList<>();

        public static TL_businessBotRecipients TLdeserialize(InputSerializedData stream, int constructor, boolean ex) {
            TL_businessBotRecipients result = null;
            switch (constructor) {
                case 0x66d5a06b: result = new TL_account.TL_businessBotRecipients(); break;
            }
            return TLObject.finish(result, stream, constructor, ex, "TL_businessBotRecipients");
        }
        public static final Companion Companion = new Companion();
        public static class Companion {
            public TL_businessBotRecipients TLdeserialize(InputSerializedData stream, int constructor, boolean ex) {
                return TL_account.TL_businessBotRecipients.TLdeserialize(stream, constructor, ex);
            }
        }
        @Override public int classId() { return constructor; }
        @Override public void readParams(InputSerializedData stream, boolean ex) {
            flags = stream.readInt32(ex);
            // The five booleans are separate bools on the wire, in declaration order, just as in
            // the rights object.
            existing_chats = stream.readBool(ex);
            new_chats = stream.readBool(ex);
            contacts = stream.readBool(ex);
            non_contacts = stream.readBool(ex);
            exclude_selected = stream.readBool(ex);
            // users and exclude_users are vectors of bare int64 values, read by deserializeLong
            // and written by serializeLong. After the vector id and count come the values
            // themselves, with no per-element constructor id. The input form below holds InputUser
            // objects instead, each with its own id.
            users = Vector.deserializeLong(stream, ex);
            exclude_users = Vector.deserializeLong(stream, ex);
        }
        @Override protected void writeParams(OutputSerializedData stream) {
            stream.writeInt32(flags);
            stream.writeBool(existing_chats);
            stream.writeBool(new_chats);
            stream.writeBool(contacts);
            stream.writeBool(non_contacts);
            stream.writeBool(exclude_selected);
            Vector.serializeLong(stream, users);
            Vector.serializeLong(stream, exclude_users);
        }
    }

    public static class TL_inputBusinessBotRecipients extends TLObject {
        public static final int constructor = 0x04ddf574;
        public int flags;
        public boolean existing_chats;
        public boolean new_chats;
        public boolean contacts;
        public boolean non_contacts;
        public boolean exclude_selected;
        public ArrayList<TLRPC.InputUser> users = new ArrayList<>();
        public ArrayList<TLRPC.InputUser> exclude_users = new ArrayList<>();

        public static TL_inputBusinessBotRecipients TLdeserialize(InputSerializedData stream, int constructor, boolean ex) {
            TL_inputBusinessBotRecipients result = null;
            switch (constructor) {
                case 0x04ddf574: result = new TL_account.TL_inputBusinessBotRecipients(); break;
            }
            return TLObject.finish(result, stream, constructor, ex, "TL_inputBusinessBotRecipients");
        }
        public static final Companion Companion = new Companion();
        public static class Companion {
            public TL_inputBusinessBotRecipients TLdeserialize(InputSerializedData stream, int constructor, boolean ex) {
                return TL_account.TL_inputBusinessBotRecipients.TLdeserialize(stream, constructor, ex);
            }
        }
        @Override public int classId() { return constructor; }
        @Override public void readParams(InputSerializedData stream, boolean ex) {
            flags = stream.readInt32(ex);
            existing_chats = stream.readBool(ex);
            new_chats = stream.readBool(ex);
            contacts = stream.readBool(ex);
            non_contacts = stream.readBool(ex);
            exclude_selected = stream.readBool(ex);
            // Here each user is a full InputUser object with its own constructor id. The two lists
            // are read through two different closure classes, both built around
            // TLRPC.InputUser.Companion, and written back with Vector.serialize, users first.
            users = Vector.deserialize(stream, new org.sylelin.tgnet.tl.TLAccountTLInputBusinessBotRecipientsReadParamsClosure(TLRPC.InputUser.Companion)::deserialize, ex);
            exclude_users = Vector.deserialize(stream, new org.sylelin.tgnet.tl.TLAccountTLInputBusinessBotRecipientsReadParamsClosure2(TLRPC.InputUser.Companion)::deserialize, ex);
        }
        @Override protected void writeParams(OutputSerializedData stream) {
            stream.writeInt32(flags);
            stream.writeBool(existing_chats);
            stream.writeBool(new_chats);
            stream.writeBool(contacts);
            stream.writeBool(non_contacts);
            stream.writeBool(exclude_selected);
            Vector.serialize(stream, users);
            Vector.serialize(stream, exclude_users);
        }
    }

    public static class TL_inputBusinessRecipients extends TLObject {
        public static final int constructor = 0x18058fa2;
        public int flags;
        public boolean existing_chats;
        public boolean new_chats;
        public boolean contacts;
        public boolean non_contacts;
        public boolean exclude_selected;
        public ArrayList<TLRPC.InputUser> users = new ArrayList<>();

        public static TL_inputBusinessRecipients TLdeserialize(InputSerializedData stream, int constructor, boolean ex) {
            TL_inputBusinessRecipients result = null;
            switch (constructor) {
                case 0x18058fa2: result = new TL_account.TL_inputBusinessRecipients(); break;
            }
            return TLObject.finish(result, stream, constructor, ex, "TL_inputBusinessRecipients");
        }
        public static final Companion Companion = new Companion();
        public static class Companion {
            public TL_inputBusinessRecipients TLdeserialize(InputSerializedData stream, int constructor, boolean ex) {
                return TL_account.TL_inputBusinessRecipients.TLdeserialize(stream, constructor, ex);
            }
        }
        @Override public int classId() { return constructor; }
        @Override public void readParams(InputSerializedData stream, boolean ex) {
            flags = stream.readInt32(ex);
            existing_chats = stream.readBool(ex);
            new_chats = stream.readBool(ex);
            contacts = stream.readBool(ex);
            non_contacts = stream.readBool(ex);
            exclude_selected = stream.readBool(ex);
            // Shares its first six fields with TL_inputBusinessBotRecipients but ends after a
            // single users vector with no exclude list, so the two layouts are not interchangeable
            // on the wire.
            users = Vector.deserialize(stream, new org.sylelin.tgnet.tl.TLAccountTLInputBusinessRecipientsReadParamsClosure(TLRPC.InputUser.Companion)::deserialize, ex);
        }
        @Override protected void writeParams(OutputSerializedData stream) {
            stream.writeInt32(flags);
            stream.writeBool(existing_chats);
            stream.writeBool(new_chats);
            stream.writeBool(contacts);
            stream.writeBool(non_contacts);
            stream.writeBool(exclude_selected);
            Vector.serialize(stream, users);
        }
    }

    public static class TL_connectedBot extends TLObject {
        public static final int constructor = 0x1e6cc072;
        public int flags;
        public long bot_id;
        public TL_businessBotRecipients recipients;
        public TL_businessBotRights rights;

        public static TL_connectedBot TLdeserialize(InputSerializedData stream, int constructor, boolean ex) {
            TL_connectedBot result = null;
            switch (constructor) {
                case 0x1e6cc072: result = new TL_account.TL_connectedBot(); break;
            }
            return TLObject.finish(result, stream, constructor, ex, "TL_connectedBot");
        }
        public static final Companion Companion = new Companion();
        public static class Companion {
            public TL_connectedBot TLdeserialize(InputSerializedData stream, int constructor, boolean ex) {
                return TL_account.TL_connectedBot.TLdeserialize(stream, constructor, ex);
            }
        }
        @Override public int classId() { return constructor; }
        @Override public void readParams(InputSerializedData stream, boolean ex) {
            flags = stream.readInt32(ex);
            bot_id = stream.readInt64(ex);
            // recipients and rights are nested objects read by TLObject.readNullable with each
            // type's factory, after flags and the int64 bot_id. writeParams writes them with
            // writeNullable in the same order, recipients first.
            recipients = TLObject.readNullable(stream, ex, TL_businessBotRecipients::TLdeserialize);
            rights = TLObject.readNullable(stream, ex, TL_businessBotRights::TLdeserialize);
        }
        @Override protected void writeParams(OutputSerializedData stream) {
            stream.writeInt32(flags);
            stream.writeInt64(bot_id);
            TLObject.writeNullable(stream, recipients);
            TLObject.writeNullable(stream, rights);
        }
    }

    public static class connectedBots extends TLObject {
        public static final int constructor = 0x3fcc2219;
        public ArrayList<TL_connectedBot> connected_bots = new ArrayList<>();
        public ArrayList<TLRPC.User> users = new ArrayList<>();

        public static connectedBots TLdeserialize(InputSerializedData stream, int constructor, boolean ex) {
            connectedBots result = null;
            switch (constructor) {
                case 0x3fcc2219: result = new TL_account.connectedBots(); break;
            }
            return TLObject.finish(result, stream, constructor, ex, "connectedBots");
        }
        public static final Companion Companion = new Companion();
        public static class Companion {
            public connectedBots TLdeserialize(InputSerializedData stream, int constructor, boolean ex) {
                return TL_account.connectedBots.TLdeserialize(stream, constructor, ex);
            }
        }
        @Override public int classId() { return constructor; }
        @Override public void readParams(InputSerializedData stream, boolean ex) {
            // Two vectors in order, connected bots then users. Each element is built by its
            // factory from the constructor id read just before it, and the connected-bot factory's
            // switch knows only 0x1e6cc072.
            connected_bots = Vector.deserialize(stream, TL_connectedBot::TLdeserialize, ex);
            users = Vector.deserialize(stream, TLRPC.User::TLdeserialize, ex);
        }
        @Override protected void writeParams(OutputSerializedData stream) {
            Vector.serialize(stream, connected_bots);
            Vector.serialize(stream, users);
        }
    }

    public static class WebDomainException extends TLObject {
        public static final int constructor = 0xb556181c;
        public String domain;

        /**
         * Accepts 0xb556181c for the base and 0x7d51dc73 for TL_webDomainException; both read and
         * write the single domain string.
         */
        public static WebDomainException TLdeserialize(InputSerializedData stream, int constructor, boolean ex) {
            WebDomainException result = null;
            switch (constructor) {
                case 0xb556181c: result = new TL_account.WebDomainException(); break;
                case 0x7d51dc73: result = new TL_account.TL_webDomainException(); break;
            }
            return TLObject.finish(result, stream, constructor, ex, "WebDomainException");
        }
        public static final Companion Companion = new Companion();
        public static class Companion {
            public WebDomainException TLdeserialize(InputSerializedData stream, int constructor, boolean ex) {
                return TL_account.WebDomainException.TLdeserialize(stream, constructor, ex);
            }
        }
        @Override public int classId() { return constructor; }
        @Override public void readParams(InputSerializedData stream, boolean ex) {
            domain = TLObject.readNullableString(stream, ex);
        }
        @Override protected void writeParams(OutputSerializedData stream) {
            TLObject.writeNullableString(stream, domain);
        }
    }

    /**
     * Subclass for 0x7d51dc73 with no fields of its own; a domain read under that id keeps this
     * class, and classId reports the matching id.
     */
    public static class TL_webDomainException extends WebDomainException {
        public static final int constructor = 0x7d51dc73;
        @Override public int classId() { return constructor; }
    }

    public static class TL_webBrowserSettings extends TLObject {
        public static final int constructor = 0x05563090;
        public int flags;
        /**
         * Both lists start empty, so an object built in code writes two empty vectors until they
         * are filled.
         */
        public ArrayList<WebDomainException> exceptions = new ArrayList<>();
        public ArrayList<WebDomainException> allowed = new ArrayList<>();

        public static TL_webBrowserSettings TLdeserialize(InputSerializedData stream, int constructor, boolean ex) {
            TL_webBrowserSettings result = null;
            switch (constructor) {
                case 0x05563090: result = new TL_account.TL_webBrowserSettings(); break;
            }
            return TLObject.finish(result, stream, constructor, ex, "TL_webBrowserSettings");
        }
        public static final Companion Companion = new Companion();
        public static class Companion {
            public TL_webBrowserSettings TLdeserialize(InputSerializedData stream, int constructor, boolean ex) {
                return TL_account.TL_webBrowserSettings.TLdeserialize(stream, constructor, ex);
            }
        }
        @Override public int classId() { return constructor; }
        @Override public void readParams(InputSerializedData stream, boolean ex) {
            flags = stream.readInt32(ex);
            // exceptions and allowed are separate vectors of the same element type, read in that
            // order after flags. Each goes through its own closure class over
            // WebDomainException.Companion, and writeParams writes them back in the same order.
            exceptions = Vector.deserialize(stream, new org.sylelin.tgnet.tl.TLAccountTLWebBrowserSettingsReadParamsClosure(WebDomainException.Companion)::deserialize, ex);
            allowed = Vector.deserialize(stream, new org.sylelin.tgnet.tl.TLAccountTLWebBrowserSettingsReadParamsClosure2(WebDomainException.Companion)::deserialize, ex);
        }
        @Override protected void writeParams(OutputSerializedData stream) {
            stream.writeInt32(flags);
            Vector.serialize(stream, exceptions);
            Vector.serialize(stream, allowed);
        }
    }

    public static class TL_emojiStatuses extends TLObject {
        public static final int constructor = 0x923141c2;
        /**
         * Read as the first field and written back unchanged; nothing here computes or checks it.
         */
        public long hash;
        public ArrayList<TLRPC.EmojiStatus> statuses = new ArrayList<>();

        public static TL_emojiStatuses TLdeserialize(InputSerializedData stream, int constructor, boolean ex) {
            TL_emojiStatuses result = null;
            switch (constructor) {
                case 0x923141c2: result = new TL_account.TL_emojiStatuses(); break;
            }
            return TLObject.finish(result, stream, constructor, ex, "TL_emojiStatuses");
        }
        public static final Companion Companion = new Companion();
        public static class Companion {
            public TL_emojiStatuses TLdeserialize(InputSerializedData stream, int constructor, boolean ex) {
                return TL_account.TL_emojiStatuses.TLdeserialize(stream, constructor, ex);
            }
        }
        @Override public int classId() { return constructor; }
        @Override public void readParams(InputSerializedData stream, boolean ex) {
            // An int64 hash, then a vector of EmojiStatus entries read through the closure over
            // TLRPC.EmojiStatus.Companion; writeParams also writes hash first.
            hash = stream.readInt64(ex);
            statuses = Vector.deserialize(stream, new org.sylelin.tgnet.tl.TLAccountTLEmojiStatusesReadParamsClosure(TLRPC.EmojiStatus.Companion)::deserialize, ex);
        }
        @Override protected void writeParams(OutputSerializedData stream) {
            stream.writeInt64(hash);
            Vector.serialize(stream, statuses);
        }
    }

    /** The emoji statuses the server offers to all. */
    public static class getDefaultEmojiStatuses extends TLMethod {
        public static final int constructor = 0xd6753386;
        public long hash;
        /**
         * Only the writing side exists: there is no TLdeserialize, Companion or readParams, so
         * this request is built in code and sent, never parsed back. Its only param is the int64
         * hash.
         */
        @Override public int classId() { return constructor; }
        @Override protected void writeParams(OutputSerializedData stream) {
            stream.writeInt64(hash);
        }
        /**
         * The reply is always read as TL_emojiStatuses, whose factory accepts only 0x923141c2.
         */
        @Override public TLObject deserializeResponse(InputSerializedData stream, int constructor, boolean ex) {
            return TL_emojiStatuses.TLdeserialize(stream, constructor, ex);
        }
    }

    /** Sets the account's emoji status. */
    public static class updateEmojiStatus extends TLMethod {
        public static final int constructor = 0xfbd3de6b;
        /**
         * Passed to writeNullable as it is, so a null here takes whatever path that helper has for
         * null.
         */
        public TLRPC.EmojiStatus emoji_status;
        @Override public int classId() { return constructor; }
        /**
         * Like getDefaultEmojiStatuses, this request only has a write side; its single param goes
         * out through TLObject.writeNullable, and the reply is read as a TLRPC.Bool.
         */
        @Override protected void writeParams(OutputSerializedData stream) {
            TLObject.writeNullable(stream, emoji_status);
        }
        @Override public TLObject deserializeResponse(InputSerializedData stream, int constructor, boolean ex) {
            return TLRPC.Bool.TLdeserialize(stream, constructor, ex);
        }
    }

    public static class TL_savedRingtones extends TLObject {
        public static final int constructor = 0x29269028;
        public long hash;
        public ArrayList<TLRPC.Document> ringtones = new ArrayList<>();

        public static TL_savedRingtones TLdeserialize(InputSerializedData stream, int constructor, boolean ex) {
            TL_savedRingtones result = null;
            switch (constructor) {
                case 0x29269028: result = new TL_account.TL_savedRingtones(); break;
            }
            return TLObject.finish(result, stream, constructor, ex, "TL_savedRingtones");
        }
        public static final Companion Companion = new Companion();
        public static class Companion {
            public TL_savedRingtones TLdeserialize(InputSerializedData stream, int constructor, boolean ex) {
                return TL_account.TL_savedRingtones.TLdeserialize(stream, constructor, ex);
            }
        }
        @Override public int classId() { return constructor; }
        /**
         * An int64 hash, then a vector of TLRPC.Document entries built through the closure over
         * TLRPC.Document.Companion.
         */
        @Override public void readParams(InputSerializedData stream, boolean ex) {
            hash = stream.readInt64(ex);
            ringtones = Vector.deserialize(stream, new org.sylelin.tgnet.tl.TLAccountTLSavedRingtonesReadParamsClosure(TLRPC.Document.Companion)::deserialize, ex);
        }
        @Override protected void writeParams(OutputSerializedData stream) {
            stream.writeInt64(hash);
            Vector.serialize(stream, ringtones);
        }
    }

    public static class TL_themes extends TLObject {
        public static final int constructor = 0x6f1011ad;
        public long hash;
        public ArrayList<TLRPC.TL_theme> themes = new ArrayList<>();

        public static TL_themes TLdeserialize(InputSerializedData stream, int constructor, boolean ex) {
            TL_themes result = null;
            switch (constructor) {
                case 0x6f1011ad: result = new TL_account.TL_themes(); break;
            }
            return TLObject.finish(result, stream, constructor, ex, "TL_themes");
        }
        public static final Companion Companion = new Companion();
        public static class Companion {
            public TL_themes TLdeserialize(InputSerializedData stream, int constructor, boolean ex) {
                return TL_account.TL_themes.TLdeserialize(stream, constructor, ex);
            }
        }
        @Override public int classId() { return constructor; }
        @Override public void readParams(InputSerializedData stream, boolean ex) {
            hash = stream.readInt64(ex);
            // Same hash-then-vector layout as TL_savedRingtones; the theme entries are read
            // through the closure over TLRPC.Theme.Companion.
            themes = Vector.deserialize(stream, new org.sylelin.tgnet.tl.TLAccountTLThemesReadParamsClosure(TLRPC.Theme.Companion)::deserialize, ex);
        }
        @Override protected void writeParams(OutputSerializedData stream) {
            stream.writeInt64(hash);
            Vector.serialize(stream, themes);
        }
    }

    public static class TL_wallPapers extends TLObject {
        public static final int constructor = 0x55736485;
        public long hash;
        public ArrayList<TLRPC.WallPaper> wallpapers = new ArrayList<>();

        public static TL_wallPapers TLdeserialize(InputSerializedData stream, int constructor, boolean ex) {
            TL_wallPapers result = null;
            switch (constructor) {
                case 0x55736485: result = new TL_account.TL_wallPapers(); break;
            }
            return TLObject.finish(result, stream, constructor, ex, "TL_wallPapers");
        }
        public static final Companion Companion = new Companion();
        public static class Companion {
            public TL_wallPapers TLdeserialize(InputSerializedData stream, int constructor, boolean ex) {
                return TL_account.TL_wallPapers.TLdeserialize(stream, constructor, ex);
            }
        }
        @Override public int classId() { return constructor; }
        @Override public void readParams(InputSerializedData stream, boolean ex) {
            hash = stream.readInt64(ex);
            // Same hash-then-vector layout, with wallpaper entries read through the closure over
            // TLRPC.WallPaper.Companion.
            wallpapers = Vector.deserialize(stream, new org.sylelin.tgnet.tl.TLAccountTLWallPapersReadParamsClosure(TLRPC.WallPaper.Companion)::deserialize, ex);
        }
        @Override protected void writeParams(OutputSerializedData stream) {
            stream.writeInt64(hash);
            Vector.serialize(stream, wallpapers);
        }
    }

    public static class TL_chatThemes extends TLObject {
        public static final int constructor = 0xe27766d0;
        public int flags;
        public long hash;
        public ArrayList<TLRPC.ChatTheme> themes = new ArrayList<>();
        public ArrayList<TLRPC.Chat> chats = new ArrayList<>();
        public ArrayList<TLRPC.User> users = new ArrayList<>();

        public static TL_chatThemes TLdeserialize(InputSerializedData stream, int constructor, boolean ex) {
            TL_chatThemes result = null;
            switch (constructor) {
                case 0xe27766d0: result = new TL_account.TL_chatThemes(); break;
            }
            return TLObject.finish(result, stream, constructor, ex, "TL_chatThemes");
        }
        public static final Companion Companion = new Companion();
        public static class Companion {
            public TL_chatThemes TLdeserialize(InputSerializedData stream, int constructor, boolean ex) {
                return TL_account.TL_chatThemes.TLdeserialize(stream, constructor, ex);
            }
        }
        @Override public int classId() { return constructor; }
        /**
         * Five fields: int32 flags, int64 hash, then three vectors of themes, chats and users.
         * Only the theme vector goes through a closure, while chats and users take factory method
         * references; writeParams keeps the same order.
         */
        @Override public void readParams(InputSerializedData stream, boolean ex) {
            flags = stream.readInt32(ex);
            hash = stream.readInt64(ex);
            themes = Vector.deserialize(stream, new org.sylelin.tgnet.tl.TLAccountTlChatThemesReadParamsClosure(TLRPC.ChatTheme.Companion)::deserialize, ex);
            chats = Vector.deserialize(stream, TLRPC.Chat::TLdeserialize, ex);
            users = Vector.deserialize(stream, TLRPC.User::TLdeserialize, ex);
        }
        @Override protected void writeParams(OutputSerializedData stream) {
            stream.writeInt32(flags);
            stream.writeInt64(hash);
            Vector.serialize(stream, themes);
            Vector.serialize(stream, chats);
            Vector.serialize(stream, users);
        }
    }

    public static class webPagePreview extends TLObject {
        public static final int constructor = 0xdf34527f;
        public TLRPC.MessageMedia media;
        public ArrayList<TLRPC.User> users = new ArrayList<>();

        public static webPagePreview TLdeserialize(InputSerializedData stream, int constructor, boolean ex) {
            webPagePreview result = null;
            switch (constructor) {
                case 0xdf34527f: result = new TL_account.webPagePreview(); break;
            }
            return TLObject.finish(result, stream, constructor, ex, "webPagePreview");
        }
        public static final Companion Companion = new Companion();
        public static class Companion {
            public webPagePreview TLdeserialize(InputSerializedData stream, int constructor, boolean ex) {
                return TL_account.webPagePreview.TLdeserialize(stream, constructor, ex);
            }
        }
        @Override public int classId() { return constructor; }
        @Override public void readParams(InputSerializedData stream, boolean ex) {
            // media comes first, read through TLObject.readNullable with the MessageMedia factory,
            // followed by the users vector. writeParams writes them back in that order with
            // writeNullable and Vector.serialize.
            media = TLObject.readNullable(stream, ex, TLRPC.MessageMedia::TLdeserialize);
            users = Vector.deserialize(stream, new org.sylelin.tgnet.tl.TLAccountWebPagePreviewReadParamsClosure2(TLRPC.User.Companion)::deserialize, ex);
        }
        @Override protected void writeParams(OutputSerializedData stream) {
            TLObject.writeNullable(stream, media);
            Vector.serialize(stream, users);
        }
    }
}
