/*
 * Defines the phone and group call records and three call methods that are sent to the server and
 * read back from it. PhoneCall is the base for every call state. Its TLdeserialize maps a
 * constructor id to a subclass, and all subclasses inherit the same readParams and writeParams, so
 * they share one field layout and differ only in classId. Lists are read through
 * Vector.deserialize with small closure objects wrapping another type's Companion. They are
 * written back with Vector.serialize. requestCall, acceptCall and confirmCall each take a
 * TL_phoneCallProtocol and read their reply as a TL_phone_phoneCall. The other types are plain
 * result containers for call, participant, donor, stream-channel and peer lists.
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
 * TL schema types of TL_phone (generated from the types and fields the app uses; each
 * constructor id is the CRC32 of "container.name").
 */
public class TL_phone {

    /**
     * Base call record holding every field any call state uses. None of the subclasses below
     * override readParams or writeParams. A TL_phoneCallDiscarded therefore reads and writes ids,
     * key material, connections, reason and conference_call exactly like a full call.
     */
    public static class PhoneCall extends TLObject {
        public static final int constructor = 0x75296b60;
        public int flags;
        public boolean p2p_allowed;
        public boolean video;
        public long id;
        public long access_hash;
        public int date;
        public long admin_id;
        public long participant_id;
        public byte[] g_a_hash;
        public byte[] g_a_or_b;
        public long key_fingerprint;
        public TL_phoneCallProtocol protocol;
        /**
         * The list starts empty so a freshly built object serializes an empty vector. readParams
         * replaces it with the list that Vector.deserialize returns.
         */
        public ArrayList<TLRPC.PhoneConnection> connections = new ArrayList<>();
        public int start_date;
        public int duration;
        public boolean need_rating;
        public boolean need_debug;
        public TLRPC.PhoneCallDiscardReason reason;
        public TLRPC.InputGroupCall conference_call;

        /**
         * This is the dispatcher for every call state. For example, id 0xe4eaf14d creates a
         * TL_phoneCallDiscarded, whose classId then reports 0xe4eaf14d again. Id 0x428cca0a
         * creates a TL_phoneCall_layer176, which is also a TL_phoneCall. An id outside these eight
         * cases reaches TLObject.finish with a null result.
         */
        public static PhoneCall TLdeserialize(InputSerializedData stream, int constructor, boolean ex) {
            PhoneCall result = null;
            switch (constructor) {
                case 0x75296b60: result = new TL_phone.PhoneCall(); break;
                case 0xd4964cb5: result = new TL_phone.TL_phoneCallEmpty(); break;
                case 0x79fc38e2: result = new TL_phone.TL_phoneCallWaiting(); break;
                case 0x7f954d83: result = new TL_phone.TL_phoneCallRequested(); break;
                case 0x0966dd40: result = new TL_phone.TL_phoneCallAccepted(); break;
                case 0x19c9658c: result = new TL_phone.TL_phoneCall(); break;
                case 0xe4eaf14d: result = new TL_phone.TL_phoneCallDiscarded(); break;
                case 0x428cca0a: result = new TL_phone.TL_phoneCall_layer176(); break;
            }
            return TLObject.finish(result, stream, constructor, ex, "PhoneCall");
        }
        /**
         * The Companion wraps the static dispatcher so it can be passed where an object is needed.
         * TL_phone_phoneCall does not use it; it uses the static PhoneCall::TLdeserialize
         * reference instead.
         */
        public static final Companion Companion = new Companion();
        public static class Companion {
            public PhoneCall TLdeserialize(InputSerializedData stream, int constructor, boolean ex) {
                return TL_phone.PhoneCall.TLdeserialize(stream, constructor, ex);
            }
        }
        @Override public int classId() { return constructor; }
        /**
         * Fields are read in a fixed order. 32-bit and 64-bit numbers and booleans come first.
         * Then come two nullable byte arrays, the fingerprint, a nullable protocol and the
         * connection vector. The tail is the timing ints, two more booleans, and nullable reason
         * and conference_call.
         */
        @Override public void readParams(InputSerializedData stream, boolean ex) {
            flags = stream.readInt32(ex);
            p2p_allowed = stream.readBool(ex);
            video = stream.readBool(ex);
            id = stream.readInt64(ex);
            access_hash = stream.readInt64(ex);
            date = stream.readInt32(ex);
            admin_id = stream.readInt64(ex);
            participant_id = stream.readInt64(ex);
            g_a_hash = TLObject.readNullableBytes(stream, ex);
            g_a_or_b = TLObject.readNullableBytes(stream, ex);
            key_fingerprint = stream.readInt64(ex);
            // protocol goes through TLObject.readNullable with the TL_phoneCallProtocol
            // dispatcher. writeParams pairs it with TLObject.writeNullable, so both sides agree on
            // how an absent value is encoded.
            protocol = TLObject.readNullable(stream, ex, TL_phoneCallProtocol::TLdeserialize);
            // Each connection element is produced by the closure's deserialize, which is built
            // around TLRPC.PhoneConnection.Companion. The ex flag is passed through unchanged.
            connections = Vector.deserialize(stream, new org.sylelin.tgnet.tl.TLPhoneTLPhoneCallReadParamsClosure(TLRPC.PhoneConnection.Companion)::deserialize, ex);
            start_date = stream.readInt32(ex);
            duration = stream.readInt32(ex);
            need_rating = stream.readBool(ex);
            need_debug = stream.readBool(ex);
            reason = TLObject.readNullable(stream, ex, TLRPC.PhoneCallDiscardReason::TLdeserialize);
            conference_call = TLObject.readNullable(stream, ex, TLRPC.InputGroupCall::TLdeserialize);
        }
        /**
         * Mirrors readParams one step at a time. Nullable objects and byte arrays use the
         * writeNullable helpers that match their readNullable counterparts. Lists use
         * Vector.serialize. Keep both methods in lockstep when adding a field.
         */
        @Override protected void writeParams(OutputSerializedData stream) {
            stream.writeInt32(flags);
            stream.writeBool(p2p_allowed);
            stream.writeBool(video);
            stream.writeInt64(id);
            stream.writeInt64(access_hash);
            stream.writeInt32(date);
            stream.writeInt64(admin_id);
            stream.writeInt64(participant_id);
            TLObject.writeNullableBytes(stream, g_a_hash);
            TLObject.writeNullableBytes(stream, g_a_or_b);
            stream.writeInt64(key_fingerprint);
            TLObject.writeNullable(stream, protocol);
            Vector.serialize(stream, connections);
            stream.writeInt32(start_date);
            stream.writeInt32(duration);
            stream.writeBool(need_rating);
            stream.writeBool(need_debug);
            TLObject.writeNullable(stream, reason);
            TLObject.writeNullable(stream, conference_call);
        }
    }

    /**
     * TL_phoneCallEmpty and the waiting, requested and accepted states below only change classId.
     * Their static constructor hides PhoneCall's, and each carries the full PhoneCall field set.
     */
    public static class TL_phoneCallEmpty extends PhoneCall {
        public static final int constructor = 0xd4964cb5;
        @Override public int classId() { return constructor; }
    }

    public static class TL_phoneCallWaiting extends PhoneCall {
        public static final int constructor = 0x79fc38e2;
        @Override public int classId() { return constructor; }
    }

    public static class TL_phoneCallRequested extends PhoneCall {
        public static final int constructor = 0x7f954d83;
        @Override public int classId() { return constructor; }
    }

    public static class TL_phoneCallAccepted extends PhoneCall {
        public static final int constructor = 0x0966dd40;
        @Override public int classId() { return constructor; }
    }

    /**
     * The active-call state. It is also the parent of TL_phoneCall_layer176, so code that checks
     * for TL_phoneCall accepts both ids.
     */
    public static class TL_phoneCall extends PhoneCall {
        public static final int constructor = 0x19c9658c;

        /**
         * This static method hides PhoneCall.TLdeserialize rather than overriding it. Calling it
         * directly accepts only 0x19c9658c and 0x428cca0a. Any other id, including the other call
         * states, leaves result null before finish.
         */
        public static TL_phoneCall TLdeserialize(InputSerializedData stream, int constructor, boolean ex) {
            TL_phoneCall result = null;
            switch (constructor) {
                case 0x19c9658c: result = new TL_phone.TL_phoneCall(); break;
                case 0x428cca0a: result = new TL_phone.TL_phoneCall_layer176(); break;
            }
            return TLObject.finish(result, stream, constructor, ex, "TL_phoneCall");
        }
        /**
         * Returns TL_phoneCall, which is narrower than PhoneCall's Companion and limited to the
         * two ids above.
         */
        public static final Companion Companion = new Companion();
        public static class Companion {
            public TL_phoneCall TLdeserialize(InputSerializedData stream, int constructor, boolean ex) {
                return TL_phone.TL_phoneCall.TLdeserialize(stream, constructor, ex);
            }
        }
        @Override public int classId() { return constructor; }
    }

    public static class TL_phoneCallDiscarded extends PhoneCall {
        public static final int constructor = 0xe4eaf14d;
        @Override public int classId() { return constructor; }
    }

    /**
     * Reached from both dispatchers through id 0x428cca0a. Because it subclasses TL_phoneCall, it
     * inherits the shared PhoneCall layout and overrides only classId.
     */
    public static class TL_phoneCall_layer176 extends TL_phoneCall {
        public static final int constructor = 0x428cca0a;
        @Override public int classId() { return constructor; }
    }

    /**
     * The protocol block: flags, two booleans, a min and max int, and a list of strings. The same
     * object type is sent in all three call methods and stored on PhoneCall.
     */
    public static class TL_phoneCallProtocol extends TLObject {
        public static final int constructor = 0xb7bb9742;
        public int flags;
        public boolean udp_p2p;
        public boolean udp_reflector;
        public int min_layer;
        public int max_layer;
        public ArrayList<String> library_versions = new ArrayList<>();

        public static TL_phoneCallProtocol TLdeserialize(InputSerializedData stream, int constructor, boolean ex) {
            TL_phoneCallProtocol result = null;
            switch (constructor) {
                case 0xb7bb9742: result = new TL_phone.TL_phoneCallProtocol(); break;
            }
            return TLObject.finish(result, stream, constructor, ex, "TL_phoneCallProtocol");
        }
        public static final Companion Companion = new Companion();
        public static class Companion {
            public TL_phoneCallProtocol TLdeserialize(InputSerializedData stream, int constructor, boolean ex) {
                return TL_phone.TL_phoneCallProtocol.TLdeserialize(stream, constructor, ex);
            }
        }
        @Override public int classId() { return constructor; }
        @Override public void readParams(InputSerializedData stream, boolean ex) {
            flags = stream.readInt32(ex);
            udp_p2p = stream.readBool(ex);
            udp_reflector = stream.readBool(ex);
            min_layer = stream.readInt32(ex);
            max_layer = stream.readInt32(ex);
            // Strings use the dedicated Vector.deserializeString and serializeString pair rather
            // than a closure, since elements are not TL objects.
            library_versions = Vector.deserializeString(stream, ex);
        }
        @Override protected void writeParams(OutputSerializedData stream) {
            stream.writeInt32(flags);
            stream.writeBool(udp_p2p);
            stream.writeBool(udp_reflector);
            stream.writeInt32(min_layer);
            stream.writeInt32(max_layer);
            Vector.serializeString(stream, library_versions);
        }
    }

    /**
     * A call reference made of id and access_hash only, 8 + 8 = 16 bytes after the constructor id.
     * acceptCall and confirmCall use it as peer.
     */
    public static class TL_inputPhoneCall extends TLObject {
        public static final int constructor = 0x028c1765;
        public long id;
        public long access_hash;

        public static TL_inputPhoneCall TLdeserialize(InputSerializedData stream, int constructor, boolean ex) {
            TL_inputPhoneCall result = null;
            switch (constructor) {
                case 0x028c1765: result = new TL_phone.TL_inputPhoneCall(); break;
            }
            return TLObject.finish(result, stream, constructor, ex, "TL_inputPhoneCall");
        }
        public static final Companion Companion = new Companion();
        public static class Companion {
            public TL_inputPhoneCall TLdeserialize(InputSerializedData stream, int constructor, boolean ex) {
                return TL_phone.TL_inputPhoneCall.TLdeserialize(stream, constructor, ex);
            }
        }
        @Override public int classId() { return constructor; }
        @Override public void readParams(InputSerializedData stream, boolean ex) {
            id = stream.readInt64(ex);
            access_hash = stream.readInt64(ex);
        }
        @Override protected void writeParams(OutputSerializedData stream) {
            stream.writeInt64(id);
            stream.writeInt64(access_hash);
        }
    }

    /**
     * Result wrapper that pairs one call, in any state, with a list of users. The three call
     * methods below read their responses as this type.
     */
    public static class TL_phone_phoneCall extends TLObject {
        public static final int constructor = 0x8c8f5e76;
        public PhoneCall phone_call;
        public ArrayList<TLRPC.User> users = new ArrayList<>();

        public static TL_phone_phoneCall TLdeserialize(InputSerializedData stream, int constructor, boolean ex) {
            TL_phone_phoneCall result = null;
            switch (constructor) {
                case 0x8c8f5e76: result = new TL_phone.TL_phone_phoneCall(); break;
            }
            return TLObject.finish(result, stream, constructor, ex, "TL_phone_phoneCall");
        }
        public static final Companion Companion = new Companion();
        public static class Companion {
            public TL_phone_phoneCall TLdeserialize(InputSerializedData stream, int constructor, boolean ex) {
                return TL_phone.TL_phone_phoneCall.TLdeserialize(stream, constructor, ex);
            }
        }
        @Override public int classId() { return constructor; }
        @Override public void readParams(InputSerializedData stream, boolean ex) {
            // Goes through PhoneCall::TLdeserialize, so phone_call can hold any of the eight call
            // subclasses, decided by the nested constructor id.
            phone_call = TLObject.readNullable(stream, ex, PhoneCall::TLdeserialize);
            users = Vector.deserialize(stream, new org.sylelin.tgnet.tl.TLPhoneTLPhonePhoneCallReadParamsClosure(TLRPC.User.Companion)::deserialize, ex);
        }
        @Override protected void writeParams(OutputSerializedData stream) {
            TLObject.writeNullable(stream, phone_call);
            Vector.serialize(stream, users);
        }
    }

    /**
     * A method object: its fields are the request written by writeParams. The readParams and
     * TLdeserialize pair lets the same request be read back from a stream.
     */
    public static class requestCall extends TLMethod {
        public static final int constructor = 0x41268725;
        public int flags;
        public boolean video;
        public TLRPC.InputUser user_id;
        public int random_id;
        public byte[] g_a_hash;
        public TL_phoneCallProtocol protocol;

        public static requestCall TLdeserialize(InputSerializedData stream, int constructor, boolean ex) {
            requestCall result = null;
            switch (constructor) {
                case 0x41268725: result = new TL_phone.requestCall(); break;
            }
            return TLObject.finish(result, stream, constructor, ex, "requestCall");
        }
        public static final Companion Companion = new Companion();
        public static class Companion {
            public requestCall TLdeserialize(InputSerializedData stream, int constructor, boolean ex) {
                return TL_phone.requestCall.TLdeserialize(stream, constructor, ex);
            }
        }
        @Override public int classId() { return constructor; }
        @Override public void readParams(InputSerializedData stream, boolean ex) {
            flags = stream.readInt32(ex);
            video = stream.readBool(ex);
            // user_id is read through TLRPC.InputUser's dispatcher, so the concrete InputUser
            // subclass depends on the nested id.
            user_id = TLObject.readNullable(stream, ex, TLRPC.InputUser::TLdeserialize);
            random_id = stream.readInt32(ex);
            g_a_hash = TLObject.readNullableBytes(stream, ex);
            protocol = TLObject.readNullable(stream, ex, TL_phoneCallProtocol::TLdeserialize);
        }
        @Override protected void writeParams(OutputSerializedData stream) {
            stream.writeInt32(flags);
            stream.writeBool(video);
            TLObject.writeNullable(stream, user_id);
            stream.writeInt32(random_id);
            TLObject.writeNullableBytes(stream, g_a_hash);
            TLObject.writeNullable(stream, protocol);
        }
        /**
         * The caller reads the reply's constructor id and passes it here. This always parses it
         * with the TL_phone_phoneCall dispatcher, so any other id gives a null result into finish.
         */
        @Override public TLObject deserializeResponse(InputSerializedData stream, int constructor, boolean ex) {
            return TL_phone_phoneCall.TLdeserialize(stream, constructor, ex);
        }
    }

    /**
     * Sends a call reference, the g_b byte array and a protocol. The reply is read as
     * TL_phone_phoneCall, the same as requestCall.
     */
    public static class acceptCall extends TLMethod {
        public static final int constructor = 0xc9f4bffb;
        public TL_inputPhoneCall peer;
        public byte[] g_b;
        public TL_phoneCallProtocol protocol;

        public static acceptCall TLdeserialize(InputSerializedData stream, int constructor, boolean ex) {
            acceptCall result = null;
            switch (constructor) {
                case 0xc9f4bffb: result = new TL_phone.acceptCall(); break;
            }
            return TLObject.finish(result, stream, constructor, ex, "acceptCall");
        }
        public static final Companion Companion = new Companion();
        public static class Companion {
            public acceptCall TLdeserialize(InputSerializedData stream, int constructor, boolean ex) {
                return TL_phone.acceptCall.TLdeserialize(stream, constructor, ex);
            }
        }
        @Override public int classId() { return constructor; }
        @Override public void readParams(InputSerializedData stream, boolean ex) {
            peer = TLObject.readNullable(stream, ex, TL_inputPhoneCall::TLdeserialize);
            g_b = TLObject.readNullableBytes(stream, ex);
            protocol = TLObject.readNullable(stream, ex, TL_phoneCallProtocol::TLdeserialize);
        }
        @Override protected void writeParams(OutputSerializedData stream) {
            TLObject.writeNullable(stream, peer);
            TLObject.writeNullableBytes(stream, g_b);
            TLObject.writeNullable(stream, protocol);
        }
        @Override public TLObject deserializeResponse(InputSerializedData stream, int constructor, boolean ex) {
            return TL_phone_phoneCall.TLdeserialize(stream, constructor, ex);
        }
    }

    /**
     * Sends a call reference, the g_a byte array, a 64-bit key_fingerprint and a protocol. The
     * reply is parsed as TL_phone_phoneCall.
     */
    public static class confirmCall extends TLMethod {
        public static final int constructor = 0xd93dfbad;
        public TL_inputPhoneCall peer;
        public byte[] g_a;
        public long key_fingerprint;
        public TL_phoneCallProtocol protocol;

        public static confirmCall TLdeserialize(InputSerializedData stream, int constructor, boolean ex) {
            confirmCall result = null;
            switch (constructor) {
                case 0xd93dfbad: result = new TL_phone.confirmCall(); break;
            }
            return TLObject.finish(result, stream, constructor, ex, "confirmCall");
        }
        public static final Companion Companion = new Companion();
        public static class Companion {
            public confirmCall TLdeserialize(InputSerializedData stream, int constructor, boolean ex) {
                return TL_phone.confirmCall.TLdeserialize(stream, constructor, ex);
            }
        }
        @Override public int classId() { return constructor; }
        @Override public void readParams(InputSerializedData stream, boolean ex) {
            peer = TLObject.readNullable(stream, ex, TL_inputPhoneCall::TLdeserialize);
            g_a = TLObject.readNullableBytes(stream, ex);
            key_fingerprint = stream.readInt64(ex);
            protocol = TLObject.readNullable(stream, ex, TL_phoneCallProtocol::TLdeserialize);
        }
        @Override protected void writeParams(OutputSerializedData stream) {
            TLObject.writeNullable(stream, peer);
            TLObject.writeNullableBytes(stream, g_a);
            stream.writeInt64(key_fingerprint);
            TLObject.writeNullable(stream, protocol);
        }
        @Override public TLObject deserializeResponse(InputSerializedData stream, int constructor, boolean ex) {
            return TL_phone_phoneCall.TLdeserialize(stream, constructor, ex);
        }
    }

    /**
     * A group call with one page of participants, participants_next_offset for the next page, and
     * the chats and users those participants refer to. The nullable offset string sits between two
     * vectors, so its position must match on read and write.
     */
    public static class groupCall extends TLObject {
        public static final int constructor = 0x13130132;
        public TLRPC.GroupCall call;
        public ArrayList<TLRPC.GroupCallParticipant> participants = new ArrayList<>();
        public String participants_next_offset;
        public ArrayList<TLRPC.Chat> chats = new ArrayList<>();
        public ArrayList<TLRPC.User> users = new ArrayList<>();

        public static groupCall TLdeserialize(InputSerializedData stream, int constructor, boolean ex) {
            groupCall result = null;
            switch (constructor) {
                case 0x13130132: result = new TL_phone.groupCall(); break;
            }
            return TLObject.finish(result, stream, constructor, ex, "groupCall");
        }
        public static final Companion Companion = new Companion();
        public static class Companion {
            public groupCall TLdeserialize(InputSerializedData stream, int constructor, boolean ex) {
                return TL_phone.groupCall.TLdeserialize(stream, constructor, ex);
            }
        }
        @Override public int classId() { return constructor; }
        @Override public void readParams(InputSerializedData stream, boolean ex) {
            call = TLObject.readNullable(stream, ex, TLRPC.GroupCall::TLdeserialize);
            // Each vector uses its own closure class wrapping a different Companion: participants,
            // then Chat, then User. Swapping one reads elements with the wrong type's dispatcher.
            participants = Vector.deserialize(stream, new org.sylelin.tgnet.tl.TLPhoneGroupCallReadParamsClosure(TLRPC.GroupCallParticipant.Companion)::deserialize, ex);
            participants_next_offset = TLObject.readNullableString(stream, ex);
            chats = Vector.deserialize(stream, new org.sylelin.tgnet.tl.TLPhoneGroupCallReadParamsClosure2(TLRPC.Chat.Companion)::deserialize, ex);
            users = Vector.deserialize(stream, new org.sylelin.tgnet.tl.TLPhoneGroupCallReadParamsClosure3(TLRPC.User.Companion)::deserialize, ex);
        }
        @Override protected void writeParams(OutputSerializedData stream) {
            TLObject.writeNullable(stream, call);
            Vector.serialize(stream, participants);
            TLObject.writeNullableString(stream, participants_next_offset);
            Vector.serialize(stream, chats);
            Vector.serialize(stream, users);
        }
    }

    /**
     * A participant page with a leading count and a trailing version int, with next_offset, chats
     * and users in between. count is read from the stream and is not derived from the participants
     * list size.
     */
    public static class groupParticipants extends TLObject {
        public static final int constructor = 0x1319ca09;
        public int count;
        public ArrayList<TLRPC.GroupCallParticipant> participants = new ArrayList<>();
        public String next_offset;
        public ArrayList<TLRPC.Chat> chats = new ArrayList<>();
        public ArrayList<TLRPC.User> users = new ArrayList<>();
        public int version;

        public static groupParticipants TLdeserialize(InputSerializedData stream, int constructor, boolean ex) {
            groupParticipants result = null;
            switch (constructor) {
                case 0x1319ca09: result = new TL_phone.groupParticipants(); break;
            }
            return TLObject.finish(result, stream, constructor, ex, "groupParticipants");
        }
        public static final Companion Companion = new Companion();
        public static class Companion {
            public groupParticipants TLdeserialize(InputSerializedData stream, int constructor, boolean ex) {
                return TL_phone.groupParticipants.TLdeserialize(stream, constructor, ex);
            }
        }
        @Override public int classId() { return constructor; }
        @Override public void readParams(InputSerializedData stream, boolean ex) {
            count = stream.readInt32(ex);
            participants = Vector.deserialize(stream, new org.sylelin.tgnet.tl.TLPhoneGroupParticipantsReadParamsClosure(TLRPC.GroupCallParticipant.Companion)::deserialize, ex);
            next_offset = TLObject.readNullableString(stream, ex);
            chats = Vector.deserialize(stream, new org.sylelin.tgnet.tl.TLPhoneGroupParticipantsReadParamsClosure2(TLRPC.Chat.Companion)::deserialize, ex);
            users = Vector.deserialize(stream, new org.sylelin.tgnet.tl.TLPhoneGroupParticipantsReadParamsClosure3(TLRPC.User.Companion)::deserialize, ex);
            // version is the last field. Any field added to this type must keep it in the same
            // relative place in both methods.
            version = stream.readInt32(ex);
        }
        @Override protected void writeParams(OutputSerializedData stream) {
            stream.writeInt32(count);
            Vector.serialize(stream, participants);
            TLObject.writeNullableString(stream, next_offset);
            Vector.serialize(stream, chats);
            Vector.serialize(stream, users);
            stream.writeInt32(version);
        }
    }

    /**
     * One donor entry: flags, three booleans, a nullable peer_id parsed by TLRPC.Peer's
     * dispatcher, and a 64-bit stars count.
     */
    public static class groupCallDonor extends TLObject {
        public static final int constructor = 0x0ae1bfab;
        public int flags;
        public boolean top;
        public boolean my;
        public boolean anonymous;
        public TLRPC.Peer peer_id;
        public long stars;

        public static groupCallDonor TLdeserialize(InputSerializedData stream, int constructor, boolean ex) {
            groupCallDonor result = null;
            switch (constructor) {
                case 0x0ae1bfab: result = new TL_phone.groupCallDonor(); break;
            }
            return TLObject.finish(result, stream, constructor, ex, "groupCallDonor");
        }
        public static final Companion Companion = new Companion();
        public static class Companion {
            public groupCallDonor TLdeserialize(InputSerializedData stream, int constructor, boolean ex) {
                return TL_phone.groupCallDonor.TLdeserialize(stream, constructor, ex);
            }
        }
        @Override public int classId() { return constructor; }
        @Override public void readParams(InputSerializedData stream, boolean ex) {
            flags = stream.readInt32(ex);
            top = stream.readBool(ex);
            my = stream.readBool(ex);
            anonymous = stream.readBool(ex);
            peer_id = TLObject.readNullable(stream, ex, TLRPC.Peer::TLdeserialize);
            stars = stream.readInt64(ex);
        }
        @Override protected void writeParams(OutputSerializedData stream) {
            stream.writeInt32(flags);
            stream.writeBool(top);
            stream.writeBool(my);
            stream.writeBool(anonymous);
            TLObject.writeNullable(stream, peer_id);
            stream.writeInt64(stars);
        }
    }

    /**
     * Totals plus a top-donor list and the chats and users those donors refer to. total_stars is
     * read as its own 64-bit value, not summed from top_donors.
     */
    public static class groupCallStars extends TLObject {
        public static final int constructor = 0xdc0e3f10;
        public long total_stars;
        public ArrayList<groupCallDonor> top_donors = new ArrayList<>();
        public ArrayList<TLRPC.Chat> chats = new ArrayList<>();
        public ArrayList<TLRPC.User> users = new ArrayList<>();

        public static groupCallStars TLdeserialize(InputSerializedData stream, int constructor, boolean ex) {
            groupCallStars result = null;
            switch (constructor) {
                case 0xdc0e3f10: result = new TL_phone.groupCallStars(); break;
            }
            return TLObject.finish(result, stream, constructor, ex, "groupCallStars");
        }
        public static final Companion Companion = new Companion();
        public static class Companion {
            public groupCallStars TLdeserialize(InputSerializedData stream, int constructor, boolean ex) {
                return TL_phone.groupCallStars.TLdeserialize(stream, constructor, ex);
            }
        }
        @Override public int classId() { return constructor; }
        @Override public void readParams(InputSerializedData stream, boolean ex) {
            total_stars = stream.readInt64(ex);
            // Elements come from this file's groupCallDonor.Companion, not a TLRPC type, so donor
            // entries use the layout defined above.
            top_donors = Vector.deserialize(stream, new org.sylelin.tgnet.tl.TLPhoneGroupCallStarsReadParamsClosure(groupCallDonor.Companion)::deserialize, ex);
            chats = Vector.deserialize(stream, new org.sylelin.tgnet.tl.TLPhoneGroupCallStarsReadParamsClosure2(TLRPC.Chat.Companion)::deserialize, ex);
            users = Vector.deserialize(stream, new org.sylelin.tgnet.tl.TLPhoneGroupCallStarsReadParamsClosure3(TLRPC.User.Companion)::deserialize, ex);
        }
        @Override protected void writeParams(OutputSerializedData stream) {
            stream.writeInt64(total_stars);
            Vector.serialize(stream, top_donors);
            Vector.serialize(stream, chats);
            Vector.serialize(stream, users);
        }
    }

    /**
     * One stream channel: two 32-bit ints and a 64-bit last_timestamp_ms, which is 4 + 4 + 8 = 16
     * bytes after the id.
     */
    public static class TL_groupCallStreamChannel extends TLObject {
        public static final int constructor = 0x43480784;
        public int channel;
        public int scale;
        public long last_timestamp_ms;

        public static TL_groupCallStreamChannel TLdeserialize(InputSerializedData stream, int constructor, boolean ex) {
            TL_groupCallStreamChannel result = null;
            switch (constructor) {
                case 0x43480784: result = new TL_phone.TL_groupCallStreamChannel(); break;
            }
            return TLObject.finish(result, stream, constructor, ex, "TL_groupCallStreamChannel");
        }
        public static final Companion Companion = new Companion();
        public static class Companion {
            public TL_groupCallStreamChannel TLdeserialize(InputSerializedData stream, int constructor, boolean ex) {
                return TL_phone.TL_groupCallStreamChannel.TLdeserialize(stream, constructor, ex);
            }
        }
        @Override public int classId() { return constructor; }
        @Override public void readParams(InputSerializedData stream, boolean ex) {
            channel = stream.readInt32(ex);
            scale = stream.readInt32(ex);
            last_timestamp_ms = stream.readInt64(ex);
        }
        @Override protected void writeParams(OutputSerializedData stream) {
            stream.writeInt32(channel);
            stream.writeInt32(scale);
            stream.writeInt64(last_timestamp_ms);
        }
    }

    /**
     * Holds only a vector of TL_groupCallStreamChannel, read through a closure around that type's
     * Companion.
     */
    public static class groupCallStreamChannels extends TLObject {
        public static final int constructor = 0x3e9b36ec;
        public ArrayList<TL_groupCallStreamChannel> channels = new ArrayList<>();

        public static groupCallStreamChannels TLdeserialize(InputSerializedData stream, int constructor, boolean ex) {
            groupCallStreamChannels result = null;
            switch (constructor) {
                case 0x3e9b36ec: result = new TL_phone.groupCallStreamChannels(); break;
            }
            return TLObject.finish(result, stream, constructor, ex, "groupCallStreamChannels");
        }
        public static final Companion Companion = new Companion();
        public static class Companion {
            public groupCallStreamChannels TLdeserialize(InputSerializedData stream, int constructor, boolean ex) {
                return TL_phone.groupCallStreamChannels.TLdeserialize(stream, constructor, ex);
            }
        }
        @Override public int classId() { return constructor; }
        @Override public void readParams(InputSerializedData stream, boolean ex) {
            channels = Vector.deserialize(stream, new org.sylelin.tgnet.tl.TLPhoneGroupCallStreamChannelsReadParamsClosure(TL_groupCallStreamChannel.Companion)::deserialize, ex);
        }
        @Override protected void writeParams(OutputSerializedData stream) {
            Vector.serialize(stream, channels);
        }
    }

    /**
     * Three parallel vectors: peers, then the chats and users they point to. Each list is read and
     * written in this order with its own closure.
     */
    public static class joinAsPeers extends TLObject {
        public static final int constructor = 0xa0520129;
        public ArrayList<TLRPC.Peer> peers = new ArrayList<>();
        public ArrayList<TLRPC.Chat> chats = new ArrayList<>();
        public ArrayList<TLRPC.User> users = new ArrayList<>();

        public static joinAsPeers TLdeserialize(InputSerializedData stream, int constructor, boolean ex) {
            joinAsPeers result = null;
            switch (constructor) {
                case 0xa0520129: result = new TL_phone.joinAsPeers(); break;
            }
            return TLObject.finish(result, stream, constructor, ex, "joinAsPeers");
        }
        public static final Companion Companion = new Companion();
        public static class Companion {
            public joinAsPeers TLdeserialize(InputSerializedData stream, int constructor, boolean ex) {
                return TL_phone.joinAsPeers.TLdeserialize(stream, constructor, ex);
            }
        }
        @Override public int classId() { return constructor; }
        @Override public void readParams(InputSerializedData stream, boolean ex) {
            // Peers are built by TLRPC.Peer's dispatcher, so each element's concrete subclass
            // depends on its own nested constructor id.
            peers = Vector.deserialize(stream, new org.sylelin.tgnet.tl.TLPhoneJoinAsPeersReadParamsClosure(TLRPC.Peer.Companion)::deserialize, ex);
            chats = Vector.deserialize(stream, new org.sylelin.tgnet.tl.TLPhoneJoinAsPeersReadParamsClosure2(TLRPC.Chat.Companion)::deserialize, ex);
            users = Vector.deserialize(stream, new org.sylelin.tgnet.tl.TLPhoneJoinAsPeersReadParamsClosure3(TLRPC.User.Companion)::deserialize, ex);
        }
        @Override protected void writeParams(OutputSerializedData stream) {
            Vector.serialize(stream, peers);
            Vector.serialize(stream, chats);
            Vector.serialize(stream, users);
        }
    }
}
