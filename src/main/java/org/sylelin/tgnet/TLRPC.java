package org.sylelin.tgnet;

import java.util.ArrayList;

/**
 * TL schema types of TLRPC (generated from the types and fields the app uses; each
 * constructor id is the CRC32 of "container.name").
 */
public class TLRPC {
    public static final int MESSAGE_FLAG_FWD = 0x00000004;
    public static final int MESSAGE_FLAG_REPLY = 0x00000008;
    public static final int MESSAGE_FLAG_HAS_MARKUP = 0x00000040;
    public static final int MESSAGE_FLAG_HAS_ENTITIES = 0x00000080;
    public static final int MESSAGE_FLAG_HAS_FROM_ID = 0x00000100;
    public static final int MESSAGE_FLAG_HAS_MEDIA = 0x00000200;
    public static final int MESSAGE_FLAG_HAS_VIEWS = 0x00000400;
    public static final int MESSAGE_FLAG_HAS_BOT_ID = 0x00000800;
    public static final int MESSAGE_FLAG_EDITED = 0x00008000;

    public static class Bool extends TLObject {
        public static final int constructor = 0x7ccf0c4c;


        public static Bool TLdeserialize(InputSerializedData stream, int constructor, boolean exception) {
            Bool result = null;
            switch (constructor) {
                case 0x7ccf0c4c: result = new Bool(); break;
                case 0x5e2f23fd: result = new TL_boolTrue(); break;
                case 0x7b6bca63: result = new TL_boolFalse(); break;
            }
            return TLObject.finish(result, stream, constructor, exception, "Bool");
        }

        public static final Companion Companion = new Companion();

        /** Kotlin-style access to {@link #TLdeserialize}. */
        public static class Companion {
            public Bool TLdeserialize(InputSerializedData stream, int constructor, boolean exception) {
                return Bool.TLdeserialize(stream, constructor, exception);
            }
        }

        @Override
        public int classId() {
            return constructor;
        }

        @Override
        public void readParams(InputSerializedData stream, boolean exception) {
        }

        @Override
        protected void writeParams(OutputSerializedData stream) {
        }
    }

    public static class TL_boolTrue extends Bool {
        public static final int constructor = 0x5e2f23fd;


        public static TL_boolTrue TLdeserialize(InputSerializedData stream, int constructor, boolean exception) {
            TL_boolTrue result = null;
            switch (constructor) {
                case 0x5e2f23fd: result = new TL_boolTrue(); break;
            }
            return TLObject.finish(result, stream, constructor, exception, "TL_boolTrue");
        }

        public static final Companion Companion = new Companion();

        /** Kotlin-style access to {@link #TLdeserialize}. */
        public static class Companion {
            public TL_boolTrue TLdeserialize(InputSerializedData stream, int constructor, boolean exception) {
                return TL_boolTrue.TLdeserialize(stream, constructor, exception);
            }
        }

        @Override
        public int classId() {
            return constructor;
        }
    }

    public static class TL_boolFalse extends Bool {
        public static final int constructor = 0x7b6bca63;


        public static TL_boolFalse TLdeserialize(InputSerializedData stream, int constructor, boolean exception) {
            TL_boolFalse result = null;
            switch (constructor) {
                case 0x7b6bca63: result = new TL_boolFalse(); break;
            }
            return TLObject.finish(result, stream, constructor, exception, "TL_boolFalse");
        }

        public static final Companion Companion = new Companion();

        /** Kotlin-style access to {@link #TLdeserialize}. */
        public static class Companion {
            public TL_boolFalse TLdeserialize(InputSerializedData stream, int constructor, boolean exception) {
                return TL_boolFalse.TLdeserialize(stream, constructor, exception);
            }
        }

        @Override
        public int classId() {
            return constructor;
        }
    }

    public static class TL_error extends TLObject {
        public static final int constructor = 0x6b8bfa4b;

        public int code;
        public String text;

        public static TL_error TLdeserialize(InputSerializedData stream, int constructor, boolean exception) {
            TL_error result = null;
            switch (constructor) {
                case 0x6b8bfa4b: result = new TL_error(); break;
            }
            return TLObject.finish(result, stream, constructor, exception, "TL_error");
        }

        public static final Companion Companion = new Companion();

        /** Kotlin-style access to {@link #TLdeserialize}. */
        public static class Companion {
            public TL_error TLdeserialize(InputSerializedData stream, int constructor, boolean exception) {
                return TL_error.TLdeserialize(stream, constructor, exception);
            }
        }

        @Override
        public int classId() {
            return constructor;
        }

        @Override
        public void readParams(InputSerializedData stream, boolean exception) {
            code = stream.readInt32(exception);
            text = stream.readString(exception);
        }

        @Override
        protected void writeParams(OutputSerializedData stream) {
            stream.writeInt32(code);
            stream.writeString(text);
        }
    }

    public static class Peer extends TLObject {
        public static final int constructor = 0x8ba8c367;

        public long user_id;
        public long chat_id;
        public long channel_id;

        public static Peer TLdeserialize(InputSerializedData stream, int constructor, boolean exception) {
            Peer result = null;
            switch (constructor) {
                case 0x8ba8c367: result = new Peer(); break;
                case 0xcae5daa4: result = new TL_peerUser(); break;
                case 0x22ebfe47: result = new TL_peerChat(); break;
                case 0x161056f6: result = new TL_peerChannel(); break;
                case 0x12cc4374: result = new TL_peerUser_layer131(); break;
                case 0xc6637044: result = new TL_peerChat_layer131(); break;
                case 0x1946733b: result = new TL_peerChannel_layer131(); break;
            }
            return TLObject.finish(result, stream, constructor, exception, "Peer");
        }

        public static final Companion Companion = new Companion();

        /** Kotlin-style access to {@link #TLdeserialize}. */
        public static class Companion {
            public Peer TLdeserialize(InputSerializedData stream, int constructor, boolean exception) {
                return Peer.TLdeserialize(stream, constructor, exception);
            }
        }

        @Override
        public int classId() {
            return constructor;
        }

        @Override
        public void readParams(InputSerializedData stream, boolean exception) {
            user_id = stream.readInt64(exception);
            chat_id = stream.readInt64(exception);
            channel_id = stream.readInt64(exception);
        }

        @Override
        protected void writeParams(OutputSerializedData stream) {
            stream.writeInt64(user_id);
            stream.writeInt64(chat_id);
            stream.writeInt64(channel_id);
        }
    }

    public static class TL_peerUser extends Peer {
        public static final int constructor = 0xcae5daa4;


        public static TL_peerUser TLdeserialize(InputSerializedData stream, int constructor, boolean exception) {
            TL_peerUser result = null;
            switch (constructor) {
                case 0xcae5daa4: result = new TL_peerUser(); break;
                case 0x12cc4374: result = new TL_peerUser_layer131(); break;
            }
            return TLObject.finish(result, stream, constructor, exception, "TL_peerUser");
        }

        public static final Companion Companion = new Companion();

        /** Kotlin-style access to {@link #TLdeserialize}. */
        public static class Companion {
            public TL_peerUser TLdeserialize(InputSerializedData stream, int constructor, boolean exception) {
                return TL_peerUser.TLdeserialize(stream, constructor, exception);
            }
        }

        @Override
        public int classId() {
            return constructor;
        }
    }

    public static class TL_peerChat extends Peer {
        public static final int constructor = 0x22ebfe47;


        public static TL_peerChat TLdeserialize(InputSerializedData stream, int constructor, boolean exception) {
            TL_peerChat result = null;
            switch (constructor) {
                case 0x22ebfe47: result = new TL_peerChat(); break;
                case 0xc6637044: result = new TL_peerChat_layer131(); break;
            }
            return TLObject.finish(result, stream, constructor, exception, "TL_peerChat");
        }

        public static final Companion Companion = new Companion();

        /** Kotlin-style access to {@link #TLdeserialize}. */
        public static class Companion {
            public TL_peerChat TLdeserialize(InputSerializedData stream, int constructor, boolean exception) {
                return TL_peerChat.TLdeserialize(stream, constructor, exception);
            }
        }

        @Override
        public int classId() {
            return constructor;
        }
    }

    public static class TL_peerChannel extends Peer {
        public static final int constructor = 0x161056f6;


        public static TL_peerChannel TLdeserialize(InputSerializedData stream, int constructor, boolean exception) {
            TL_peerChannel result = null;
            switch (constructor) {
                case 0x161056f6: result = new TL_peerChannel(); break;
                case 0x1946733b: result = new TL_peerChannel_layer131(); break;
            }
            return TLObject.finish(result, stream, constructor, exception, "TL_peerChannel");
        }

        public static final Companion Companion = new Companion();

        /** Kotlin-style access to {@link #TLdeserialize}. */
        public static class Companion {
            public TL_peerChannel TLdeserialize(InputSerializedData stream, int constructor, boolean exception) {
                return TL_peerChannel.TLdeserialize(stream, constructor, exception);
            }
        }

        @Override
        public int classId() {
            return constructor;
        }
    }

    public static class TL_peerUser_layer131 extends TL_peerUser {
        public static final int constructor = 0x12cc4374;


        public static TL_peerUser_layer131 TLdeserialize(InputSerializedData stream, int constructor, boolean exception) {
            TL_peerUser_layer131 result = null;
            switch (constructor) {
                case 0x12cc4374: result = new TL_peerUser_layer131(); break;
            }
            return TLObject.finish(result, stream, constructor, exception, "TL_peerUser_layer131");
        }

        public static final Companion Companion = new Companion();

        /** Kotlin-style access to {@link #TLdeserialize}. */
        public static class Companion {
            public TL_peerUser_layer131 TLdeserialize(InputSerializedData stream, int constructor, boolean exception) {
                return TL_peerUser_layer131.TLdeserialize(stream, constructor, exception);
            }
        }

        @Override
        public int classId() {
            return constructor;
        }
    }

    public static class TL_peerChat_layer131 extends TL_peerChat {
        public static final int constructor = 0xc6637044;


        public static TL_peerChat_layer131 TLdeserialize(InputSerializedData stream, int constructor, boolean exception) {
            TL_peerChat_layer131 result = null;
            switch (constructor) {
                case 0xc6637044: result = new TL_peerChat_layer131(); break;
            }
            return TLObject.finish(result, stream, constructor, exception, "TL_peerChat_layer131");
        }

        public static final Companion Companion = new Companion();

        /** Kotlin-style access to {@link #TLdeserialize}. */
        public static class Companion {
            public TL_peerChat_layer131 TLdeserialize(InputSerializedData stream, int constructor, boolean exception) {
                return TL_peerChat_layer131.TLdeserialize(stream, constructor, exception);
            }
        }

        @Override
        public int classId() {
            return constructor;
        }
    }

    public static class TL_peerChannel_layer131 extends TL_peerChannel {
        public static final int constructor = 0x1946733b;


        public static TL_peerChannel_layer131 TLdeserialize(InputSerializedData stream, int constructor, boolean exception) {
            TL_peerChannel_layer131 result = null;
            switch (constructor) {
                case 0x1946733b: result = new TL_peerChannel_layer131(); break;
            }
            return TLObject.finish(result, stream, constructor, exception, "TL_peerChannel_layer131");
        }

        public static final Companion Companion = new Companion();

        /** Kotlin-style access to {@link #TLdeserialize}. */
        public static class Companion {
            public TL_peerChannel_layer131 TLdeserialize(InputSerializedData stream, int constructor, boolean exception) {
                return TL_peerChannel_layer131.TLdeserialize(stream, constructor, exception);
            }
        }

        @Override
        public int classId() {
            return constructor;
        }
    }

    public static class InputPeer extends TLObject {
        public static final int constructor = 0xdcfcf4c9;

        public long user_id;
        public long chat_id;
        public long channel_id;
        public long access_hash;

        public static InputPeer TLdeserialize(InputSerializedData stream, int constructor, boolean exception) {
            InputPeer result = null;
            switch (constructor) {
                case 0xdcfcf4c9: result = new InputPeer(); break;
                case 0x8f6af900: result = new TL_inputPeerEmpty(); break;
                case 0x6ea2fa6d: result = new TL_inputPeerSelf(); break;
                case 0x987a1547: result = new TL_inputPeerUser(); break;
                case 0x707431a4: result = new TL_inputPeerChat(); break;
                case 0x91667d09: result = new TL_inputPeerChannel(); break;
            }
            return TLObject.finish(result, stream, constructor, exception, "InputPeer");
        }

        public static final Companion Companion = new Companion();

        /** Kotlin-style access to {@link #TLdeserialize}. */
        public static class Companion {
            public InputPeer TLdeserialize(InputSerializedData stream, int constructor, boolean exception) {
                return InputPeer.TLdeserialize(stream, constructor, exception);
            }
        }

        @Override
        public int classId() {
            return constructor;
        }

        @Override
        public void readParams(InputSerializedData stream, boolean exception) {
            user_id = stream.readInt64(exception);
            chat_id = stream.readInt64(exception);
            channel_id = stream.readInt64(exception);
            access_hash = stream.readInt64(exception);
        }

        @Override
        protected void writeParams(OutputSerializedData stream) {
            stream.writeInt64(user_id);
            stream.writeInt64(chat_id);
            stream.writeInt64(channel_id);
            stream.writeInt64(access_hash);
        }
    }

    public static class TL_inputPeerEmpty extends InputPeer {
        public static final int constructor = 0x8f6af900;


        public static TL_inputPeerEmpty TLdeserialize(InputSerializedData stream, int constructor, boolean exception) {
            TL_inputPeerEmpty result = null;
            switch (constructor) {
                case 0x8f6af900: result = new TL_inputPeerEmpty(); break;
            }
            return TLObject.finish(result, stream, constructor, exception, "TL_inputPeerEmpty");
        }

        public static final Companion Companion = new Companion();

        /** Kotlin-style access to {@link #TLdeserialize}. */
        public static class Companion {
            public TL_inputPeerEmpty TLdeserialize(InputSerializedData stream, int constructor, boolean exception) {
                return TL_inputPeerEmpty.TLdeserialize(stream, constructor, exception);
            }
        }

        @Override
        public int classId() {
            return constructor;
        }
    }

    public static class TL_inputPeerSelf extends InputPeer {
        public static final int constructor = 0x6ea2fa6d;


        public static TL_inputPeerSelf TLdeserialize(InputSerializedData stream, int constructor, boolean exception) {
            TL_inputPeerSelf result = null;
            switch (constructor) {
                case 0x6ea2fa6d: result = new TL_inputPeerSelf(); break;
            }
            return TLObject.finish(result, stream, constructor, exception, "TL_inputPeerSelf");
        }

        public static final Companion Companion = new Companion();

        /** Kotlin-style access to {@link #TLdeserialize}. */
        public static class Companion {
            public TL_inputPeerSelf TLdeserialize(InputSerializedData stream, int constructor, boolean exception) {
                return TL_inputPeerSelf.TLdeserialize(stream, constructor, exception);
            }
        }

        @Override
        public int classId() {
            return constructor;
        }
    }

    public static class TL_inputPeerUser extends InputPeer {
        public static final int constructor = 0x987a1547;


        public static TL_inputPeerUser TLdeserialize(InputSerializedData stream, int constructor, boolean exception) {
            TL_inputPeerUser result = null;
            switch (constructor) {
                case 0x987a1547: result = new TL_inputPeerUser(); break;
            }
            return TLObject.finish(result, stream, constructor, exception, "TL_inputPeerUser");
        }

        public static final Companion Companion = new Companion();

        /** Kotlin-style access to {@link #TLdeserialize}. */
        public static class Companion {
            public TL_inputPeerUser TLdeserialize(InputSerializedData stream, int constructor, boolean exception) {
                return TL_inputPeerUser.TLdeserialize(stream, constructor, exception);
            }
        }

        @Override
        public int classId() {
            return constructor;
        }
    }

    public static class TL_inputPeerChat extends InputPeer {
        public static final int constructor = 0x707431a4;


        public static TL_inputPeerChat TLdeserialize(InputSerializedData stream, int constructor, boolean exception) {
            TL_inputPeerChat result = null;
            switch (constructor) {
                case 0x707431a4: result = new TL_inputPeerChat(); break;
            }
            return TLObject.finish(result, stream, constructor, exception, "TL_inputPeerChat");
        }

        public static final Companion Companion = new Companion();

        /** Kotlin-style access to {@link #TLdeserialize}. */
        public static class Companion {
            public TL_inputPeerChat TLdeserialize(InputSerializedData stream, int constructor, boolean exception) {
                return TL_inputPeerChat.TLdeserialize(stream, constructor, exception);
            }
        }

        @Override
        public int classId() {
            return constructor;
        }
    }

    public static class TL_inputPeerChannel extends InputPeer {
        public static final int constructor = 0x91667d09;


        public static TL_inputPeerChannel TLdeserialize(InputSerializedData stream, int constructor, boolean exception) {
            TL_inputPeerChannel result = null;
            switch (constructor) {
                case 0x91667d09: result = new TL_inputPeerChannel(); break;
            }
            return TLObject.finish(result, stream, constructor, exception, "TL_inputPeerChannel");
        }

        public static final Companion Companion = new Companion();

        /** Kotlin-style access to {@link #TLdeserialize}. */
        public static class Companion {
            public TL_inputPeerChannel TLdeserialize(InputSerializedData stream, int constructor, boolean exception) {
                return TL_inputPeerChannel.TLdeserialize(stream, constructor, exception);
            }
        }

        @Override
        public int classId() {
            return constructor;
        }
    }

    public static class InputUser extends TLObject {
        public static final int constructor = 0xf389db39;

        public long user_id;
        public long access_hash;

        public static InputUser TLdeserialize(InputSerializedData stream, int constructor, boolean exception) {
            InputUser result = null;
            switch (constructor) {
                case 0xf389db39: result = new InputUser(); break;
                case 0x7f2984e3: result = new TL_inputUserEmpty(); break;
                case 0x224c5dfd: result = new TL_inputUserSelf(); break;
                case 0xac42bb19: result = new TL_inputUser(); break;
            }
            return TLObject.finish(result, stream, constructor, exception, "InputUser");
        }

        public static final Companion Companion = new Companion();

        /** Kotlin-style access to {@link #TLdeserialize}. */
        public static class Companion {
            public InputUser TLdeserialize(InputSerializedData stream, int constructor, boolean exception) {
                return InputUser.TLdeserialize(stream, constructor, exception);
            }
        }

        @Override
        public int classId() {
            return constructor;
        }

        @Override
        public void readParams(InputSerializedData stream, boolean exception) {
            user_id = stream.readInt64(exception);
            access_hash = stream.readInt64(exception);
        }

        @Override
        protected void writeParams(OutputSerializedData stream) {
            stream.writeInt64(user_id);
            stream.writeInt64(access_hash);
        }
    }

    public static class TL_inputUserEmpty extends InputUser {
        public static final int constructor = 0x7f2984e3;


        public static TL_inputUserEmpty TLdeserialize(InputSerializedData stream, int constructor, boolean exception) {
            TL_inputUserEmpty result = null;
            switch (constructor) {
                case 0x7f2984e3: result = new TL_inputUserEmpty(); break;
            }
            return TLObject.finish(result, stream, constructor, exception, "TL_inputUserEmpty");
        }

        public static final Companion Companion = new Companion();

        /** Kotlin-style access to {@link #TLdeserialize}. */
        public static class Companion {
            public TL_inputUserEmpty TLdeserialize(InputSerializedData stream, int constructor, boolean exception) {
                return TL_inputUserEmpty.TLdeserialize(stream, constructor, exception);
            }
        }

        @Override
        public int classId() {
            return constructor;
        }
    }

    public static class TL_inputUserSelf extends InputUser {
        public static final int constructor = 0x224c5dfd;


        public static TL_inputUserSelf TLdeserialize(InputSerializedData stream, int constructor, boolean exception) {
            TL_inputUserSelf result = null;
            switch (constructor) {
                case 0x224c5dfd: result = new TL_inputUserSelf(); break;
            }
            return TLObject.finish(result, stream, constructor, exception, "TL_inputUserSelf");
        }

        public static final Companion Companion = new Companion();

        /** Kotlin-style access to {@link #TLdeserialize}. */
        public static class Companion {
            public TL_inputUserSelf TLdeserialize(InputSerializedData stream, int constructor, boolean exception) {
                return TL_inputUserSelf.TLdeserialize(stream, constructor, exception);
            }
        }

        @Override
        public int classId() {
            return constructor;
        }
    }

    public static class TL_inputUser extends InputUser {
        public static final int constructor = 0xac42bb19;


        public static TL_inputUser TLdeserialize(InputSerializedData stream, int constructor, boolean exception) {
            TL_inputUser result = null;
            switch (constructor) {
                case 0xac42bb19: result = new TL_inputUser(); break;
            }
            return TLObject.finish(result, stream, constructor, exception, "TL_inputUser");
        }

        public static final Companion Companion = new Companion();

        /** Kotlin-style access to {@link #TLdeserialize}. */
        public static class Companion {
            public TL_inputUser TLdeserialize(InputSerializedData stream, int constructor, boolean exception) {
                return TL_inputUser.TLdeserialize(stream, constructor, exception);
            }
        }

        @Override
        public int classId() {
            return constructor;
        }
    }

    public static class InputChannel extends TLObject {
        public static final int constructor = 0xbec4615e;

        public long channel_id;
        public long access_hash;

        public static InputChannel TLdeserialize(InputSerializedData stream, int constructor, boolean exception) {
            InputChannel result = null;
            switch (constructor) {
                case 0xbec4615e: result = new InputChannel(); break;
                case 0xf2f3d678: result = new TL_inputChannelEmpty(); break;
                case 0xefc2577e: result = new TL_inputChannel(); break;
            }
            return TLObject.finish(result, stream, constructor, exception, "InputChannel");
        }

        public static final Companion Companion = new Companion();

        /** Kotlin-style access to {@link #TLdeserialize}. */
        public static class Companion {
            public InputChannel TLdeserialize(InputSerializedData stream, int constructor, boolean exception) {
                return InputChannel.TLdeserialize(stream, constructor, exception);
            }
        }

        @Override
        public int classId() {
            return constructor;
        }

        @Override
        public void readParams(InputSerializedData stream, boolean exception) {
            channel_id = stream.readInt64(exception);
            access_hash = stream.readInt64(exception);
        }

        @Override
        protected void writeParams(OutputSerializedData stream) {
            stream.writeInt64(channel_id);
            stream.writeInt64(access_hash);
        }
    }

    public static class TL_inputChannelEmpty extends InputChannel {
        public static final int constructor = 0xf2f3d678;


        public static TL_inputChannelEmpty TLdeserialize(InputSerializedData stream, int constructor, boolean exception) {
            TL_inputChannelEmpty result = null;
            switch (constructor) {
                case 0xf2f3d678: result = new TL_inputChannelEmpty(); break;
            }
            return TLObject.finish(result, stream, constructor, exception, "TL_inputChannelEmpty");
        }

        public static final Companion Companion = new Companion();

        /** Kotlin-style access to {@link #TLdeserialize}. */
        public static class Companion {
            public TL_inputChannelEmpty TLdeserialize(InputSerializedData stream, int constructor, boolean exception) {
                return TL_inputChannelEmpty.TLdeserialize(stream, constructor, exception);
            }
        }

        @Override
        public int classId() {
            return constructor;
        }
    }

    public static class TL_inputChannel extends InputChannel {
        public static final int constructor = 0xefc2577e;


        public static TL_inputChannel TLdeserialize(InputSerializedData stream, int constructor, boolean exception) {
            TL_inputChannel result = null;
            switch (constructor) {
                case 0xefc2577e: result = new TL_inputChannel(); break;
            }
            return TLObject.finish(result, stream, constructor, exception, "TL_inputChannel");
        }

        public static final Companion Companion = new Companion();

        /** Kotlin-style access to {@link #TLdeserialize}. */
        public static class Companion {
            public TL_inputChannel TLdeserialize(InputSerializedData stream, int constructor, boolean exception) {
                return TL_inputChannel.TLdeserialize(stream, constructor, exception);
            }
        }

        @Override
        public int classId() {
            return constructor;
        }
    }

    public static class FileLocation extends TLObject {
        public static final int constructor = 0x6ec10b80;

        public int dc_id;
        public long volume_id;
        public int local_id;
        public long secret;
        public byte[] file_reference;

        public static FileLocation TLdeserialize(InputSerializedData stream, int constructor, boolean exception) {
            FileLocation result = null;
            switch (constructor) {
                case 0x6ec10b80: result = new FileLocation(); break;
                case 0x02fdd8f2: result = new TL_fileLocationUnavailable(); break;
                case 0xf8367f8f: result = new TL_fileLocationToBeDeprecated(); break;
            }
            return TLObject.finish(result, stream, constructor, exception, "FileLocation");
        }

        public static final Companion Companion = new Companion();

        /** Kotlin-style access to {@link #TLdeserialize}. */
        public static class Companion {
            public FileLocation TLdeserialize(InputSerializedData stream, int constructor, boolean exception) {
                return FileLocation.TLdeserialize(stream, constructor, exception);
            }
        }

        @Override
        public int classId() {
            return constructor;
        }

        @Override
        public void readParams(InputSerializedData stream, boolean exception) {
            dc_id = stream.readInt32(exception);
            volume_id = stream.readInt64(exception);
            local_id = stream.readInt32(exception);
            secret = stream.readInt64(exception);
            file_reference = stream.readByteArray(exception);
        }

        @Override
        protected void writeParams(OutputSerializedData stream) {
            stream.writeInt32(dc_id);
            stream.writeInt64(volume_id);
            stream.writeInt32(local_id);
            stream.writeInt64(secret);
            stream.writeByteArray(file_reference);
        }
    }

    public static class TL_fileLocationUnavailable extends FileLocation {
        public static final int constructor = 0x02fdd8f2;


        public static TL_fileLocationUnavailable TLdeserialize(InputSerializedData stream, int constructor, boolean exception) {
            TL_fileLocationUnavailable result = null;
            switch (constructor) {
                case 0x02fdd8f2: result = new TL_fileLocationUnavailable(); break;
            }
            return TLObject.finish(result, stream, constructor, exception, "TL_fileLocationUnavailable");
        }

        public static final Companion Companion = new Companion();

        /** Kotlin-style access to {@link #TLdeserialize}. */
        public static class Companion {
            public TL_fileLocationUnavailable TLdeserialize(InputSerializedData stream, int constructor, boolean exception) {
                return TL_fileLocationUnavailable.TLdeserialize(stream, constructor, exception);
            }
        }

        @Override
        public int classId() {
            return constructor;
        }
    }

    public static class TL_fileLocationToBeDeprecated extends FileLocation {
        public static final int constructor = 0xf8367f8f;


        public static TL_fileLocationToBeDeprecated TLdeserialize(InputSerializedData stream, int constructor, boolean exception) {
            TL_fileLocationToBeDeprecated result = null;
            switch (constructor) {
                case 0xf8367f8f: result = new TL_fileLocationToBeDeprecated(); break;
            }
            return TLObject.finish(result, stream, constructor, exception, "TL_fileLocationToBeDeprecated");
        }

        public static final Companion Companion = new Companion();

        /** Kotlin-style access to {@link #TLdeserialize}. */
        public static class Companion {
            public TL_fileLocationToBeDeprecated TLdeserialize(InputSerializedData stream, int constructor, boolean exception) {
                return TL_fileLocationToBeDeprecated.TLdeserialize(stream, constructor, exception);
            }
        }

        @Override
        public int classId() {
            return constructor;
        }
    }

    public static class PhotoSize extends TLObject {
        public static final int constructor = 0x022c4da6;

        public String type;
        public int w;
        public int h;
        public int size;
        public FileLocation location;
        public byte[] bytes;
        public ArrayList<Integer> sizes = new ArrayList<>();

        public static PhotoSize TLdeserialize(InputSerializedData stream, int constructor, boolean exception) {
            PhotoSize result = null;
            switch (constructor) {
                case 0x022c4da6: result = new PhotoSize(); break;
                case 0x6640c52d: result = new TL_photoSizeEmpty(); break;
                case 0x5de72d86: result = new TL_photoSize(); break;
                case 0xb3de0aad: result = new TL_photoCachedSize(); break;
                case 0x075a4b93: result = new TL_photoStrippedSize(); break;
                case 0xea7fd2bd: result = new TL_photoSizeProgressive(); break;
                case 0xd44a1327: result = new TL_photoPathSize(); break;
            }
            return TLObject.finish(result, stream, constructor, exception, "PhotoSize");
        }

        public static final Companion Companion = new Companion();

        /** Kotlin-style access to {@link #TLdeserialize}. */
        public static class Companion {
            public PhotoSize TLdeserialize(InputSerializedData stream, int constructor, boolean exception) {
                return PhotoSize.TLdeserialize(stream, constructor, exception);
            }
        }

        @Override
        public int classId() {
            return constructor;
        }

        @Override
        public void readParams(InputSerializedData stream, boolean exception) {
            type = stream.readString(exception);
            w = stream.readInt32(exception);
            h = stream.readInt32(exception);
            size = stream.readInt32(exception);
            location = TLObject.readNullable(stream, exception, FileLocation::TLdeserialize);
            bytes = stream.readByteArray(exception);
            sizes = Vector.deserializeInt(stream, exception);
        }

        @Override
        protected void writeParams(OutputSerializedData stream) {
            stream.writeString(type);
            stream.writeInt32(w);
            stream.writeInt32(h);
            stream.writeInt32(size);
            TLObject.writeNullable(stream, location);
            stream.writeByteArray(bytes);
            Vector.serializeInt(stream, sizes);
        }
    }

    public static class TL_photoSizeEmpty extends PhotoSize {
        public static final int constructor = 0x6640c52d;


        public static TL_photoSizeEmpty TLdeserialize(InputSerializedData stream, int constructor, boolean exception) {
            TL_photoSizeEmpty result = null;
            switch (constructor) {
                case 0x6640c52d: result = new TL_photoSizeEmpty(); break;
            }
            return TLObject.finish(result, stream, constructor, exception, "TL_photoSizeEmpty");
        }

        public static final Companion Companion = new Companion();

        /** Kotlin-style access to {@link #TLdeserialize}. */
        public static class Companion {
            public TL_photoSizeEmpty TLdeserialize(InputSerializedData stream, int constructor, boolean exception) {
                return TL_photoSizeEmpty.TLdeserialize(stream, constructor, exception);
            }
        }

        @Override
        public int classId() {
            return constructor;
        }
    }

    public static class TL_photoSize extends PhotoSize {
        public static final int constructor = 0x5de72d86;


        public static TL_photoSize TLdeserialize(InputSerializedData stream, int constructor, boolean exception) {
            TL_photoSize result = null;
            switch (constructor) {
                case 0x5de72d86: result = new TL_photoSize(); break;
            }
            return TLObject.finish(result, stream, constructor, exception, "TL_photoSize");
        }

        public static final Companion Companion = new Companion();

        /** Kotlin-style access to {@link #TLdeserialize}. */
        public static class Companion {
            public TL_photoSize TLdeserialize(InputSerializedData stream, int constructor, boolean exception) {
                return TL_photoSize.TLdeserialize(stream, constructor, exception);
            }
        }

        @Override
        public int classId() {
            return constructor;
        }
    }

    public static class TL_photoCachedSize extends PhotoSize {
        public static final int constructor = 0xb3de0aad;


        public static TL_photoCachedSize TLdeserialize(InputSerializedData stream, int constructor, boolean exception) {
            TL_photoCachedSize result = null;
            switch (constructor) {
                case 0xb3de0aad: result = new TL_photoCachedSize(); break;
            }
            return TLObject.finish(result, stream, constructor, exception, "TL_photoCachedSize");
        }

        public static final Companion Companion = new Companion();

        /** Kotlin-style access to {@link #TLdeserialize}. */
        public static class Companion {
            public TL_photoCachedSize TLdeserialize(InputSerializedData stream, int constructor, boolean exception) {
                return TL_photoCachedSize.TLdeserialize(stream, constructor, exception);
            }
        }

        @Override
        public int classId() {
            return constructor;
        }
    }

    public static class TL_photoStrippedSize extends PhotoSize {
        public static final int constructor = 0x075a4b93;


        public static TL_photoStrippedSize TLdeserialize(InputSerializedData stream, int constructor, boolean exception) {
            TL_photoStrippedSize result = null;
            switch (constructor) {
                case 0x075a4b93: result = new TL_photoStrippedSize(); break;
            }
            return TLObject.finish(result, stream, constructor, exception, "TL_photoStrippedSize");
        }

        public static final Companion Companion = new Companion();

        /** Kotlin-style access to {@link #TLdeserialize}. */
        public static class Companion {
            public TL_photoStrippedSize TLdeserialize(InputSerializedData stream, int constructor, boolean exception) {
                return TL_photoStrippedSize.TLdeserialize(stream, constructor, exception);
            }
        }

        @Override
        public int classId() {
            return constructor;
        }
    }

    public static class TL_photoSizeProgressive extends PhotoSize {
        public static final int constructor = 0xea7fd2bd;


        public static TL_photoSizeProgressive TLdeserialize(InputSerializedData stream, int constructor, boolean exception) {
            TL_photoSizeProgressive result = null;
            switch (constructor) {
                case 0xea7fd2bd: result = new TL_photoSizeProgressive(); break;
            }
            return TLObject.finish(result, stream, constructor, exception, "TL_photoSizeProgressive");
        }

        public static final Companion Companion = new Companion();

        /** Kotlin-style access to {@link #TLdeserialize}. */
        public static class Companion {
            public TL_photoSizeProgressive TLdeserialize(InputSerializedData stream, int constructor, boolean exception) {
                return TL_photoSizeProgressive.TLdeserialize(stream, constructor, exception);
            }
        }

        @Override
        public int classId() {
            return constructor;
        }
    }

    public static class TL_photoPathSize extends PhotoSize {
        public static final int constructor = 0xd44a1327;


        public static TL_photoPathSize TLdeserialize(InputSerializedData stream, int constructor, boolean exception) {
            TL_photoPathSize result = null;
            switch (constructor) {
                case 0xd44a1327: result = new TL_photoPathSize(); break;
            }
            return TLObject.finish(result, stream, constructor, exception, "TL_photoPathSize");
        }

        public static final Companion Companion = new Companion();

        /** Kotlin-style access to {@link #TLdeserialize}. */
        public static class Companion {
            public TL_photoPathSize TLdeserialize(InputSerializedData stream, int constructor, boolean exception) {
                return TL_photoPathSize.TLdeserialize(stream, constructor, exception);
            }
        }

        @Override
        public int classId() {
            return constructor;
        }
    }

    public static class VideoSize extends TLObject {
        public static final int constructor = 0x7711b176;

        public String type;
        public int w;
        public int h;
        public int size;
        public double video_start_ts;

        public static VideoSize TLdeserialize(InputSerializedData stream, int constructor, boolean exception) {
            VideoSize result = null;
            switch (constructor) {
                case 0x7711b176: result = new VideoSize(); break;
                case 0x28dad156: result = new TL_videoSize(); break;
            }
            return TLObject.finish(result, stream, constructor, exception, "VideoSize");
        }

        public static final Companion Companion = new Companion();

        /** Kotlin-style access to {@link #TLdeserialize}. */
        public static class Companion {
            public VideoSize TLdeserialize(InputSerializedData stream, int constructor, boolean exception) {
                return VideoSize.TLdeserialize(stream, constructor, exception);
            }
        }

        @Override
        public int classId() {
            return constructor;
        }

        @Override
        public void readParams(InputSerializedData stream, boolean exception) {
            type = stream.readString(exception);
            w = stream.readInt32(exception);
            h = stream.readInt32(exception);
            size = stream.readInt32(exception);
            video_start_ts = stream.readDouble(exception);
        }

        @Override
        protected void writeParams(OutputSerializedData stream) {
            stream.writeString(type);
            stream.writeInt32(w);
            stream.writeInt32(h);
            stream.writeInt32(size);
            stream.writeDouble(video_start_ts);
        }
    }

    public static class TL_videoSize extends VideoSize {
        public static final int constructor = 0x28dad156;


        public static TL_videoSize TLdeserialize(InputSerializedData stream, int constructor, boolean exception) {
            TL_videoSize result = null;
            switch (constructor) {
                case 0x28dad156: result = new TL_videoSize(); break;
            }
            return TLObject.finish(result, stream, constructor, exception, "TL_videoSize");
        }

        public static final Companion Companion = new Companion();

        /** Kotlin-style access to {@link #TLdeserialize}. */
        public static class Companion {
            public TL_videoSize TLdeserialize(InputSerializedData stream, int constructor, boolean exception) {
                return TL_videoSize.TLdeserialize(stream, constructor, exception);
            }
        }

        @Override
        public int classId() {
            return constructor;
        }
    }

    public static class Photo extends TLObject {
        public static final int constructor = 0x75f535f1;

        public int flags;
        public boolean has_stickers;
        public long id;
        public long access_hash;
        public byte[] file_reference;
        public int date;
        public ArrayList<PhotoSize> sizes = new ArrayList<>();
        public ArrayList<VideoSize> video_sizes = new ArrayList<>();
        public int dc_id;

        public static Photo TLdeserialize(InputSerializedData stream, int constructor, boolean exception) {
            Photo result = null;
            switch (constructor) {
                case 0x75f535f1: result = new Photo(); break;
                case 0xc1d1b49e: result = new TL_photoEmpty(); break;
                case 0x22e1c222: result = new TL_photo(); break;
            }
            return TLObject.finish(result, stream, constructor, exception, "Photo");
        }

        public static final Companion Companion = new Companion();

        /** Kotlin-style access to {@link #TLdeserialize}. */
        public static class Companion {
            public Photo TLdeserialize(InputSerializedData stream, int constructor, boolean exception) {
                return Photo.TLdeserialize(stream, constructor, exception);
            }
        }

        @Override
        public int classId() {
            return constructor;
        }

        @Override
        public void readParams(InputSerializedData stream, boolean exception) {
            flags = stream.readInt32(exception);
            has_stickers = stream.readBool(exception);
            id = stream.readInt64(exception);
            access_hash = stream.readInt64(exception);
            file_reference = stream.readByteArray(exception);
            date = stream.readInt32(exception);
            sizes = Vector.deserialize(stream, PhotoSize::TLdeserialize, exception);
            video_sizes = Vector.deserialize(stream, VideoSize::TLdeserialize, exception);
            dc_id = stream.readInt32(exception);
        }

        @Override
        protected void writeParams(OutputSerializedData stream) {
            stream.writeInt32(flags);
            stream.writeBool(has_stickers);
            stream.writeInt64(id);
            stream.writeInt64(access_hash);
            stream.writeByteArray(file_reference);
            stream.writeInt32(date);
            Vector.serialize(stream, sizes);
            Vector.serialize(stream, video_sizes);
            stream.writeInt32(dc_id);
        }
    }

    public static class TL_photoEmpty extends Photo {
        public static final int constructor = 0xc1d1b49e;


        public static TL_photoEmpty TLdeserialize(InputSerializedData stream, int constructor, boolean exception) {
            TL_photoEmpty result = null;
            switch (constructor) {
                case 0xc1d1b49e: result = new TL_photoEmpty(); break;
            }
            return TLObject.finish(result, stream, constructor, exception, "TL_photoEmpty");
        }

        public static final Companion Companion = new Companion();

        /** Kotlin-style access to {@link #TLdeserialize}. */
        public static class Companion {
            public TL_photoEmpty TLdeserialize(InputSerializedData stream, int constructor, boolean exception) {
                return TL_photoEmpty.TLdeserialize(stream, constructor, exception);
            }
        }

        @Override
        public int classId() {
            return constructor;
        }
    }

    public static class TL_photo extends Photo {
        public static final int constructor = 0x22e1c222;


        public static TL_photo TLdeserialize(InputSerializedData stream, int constructor, boolean exception) {
            TL_photo result = null;
            switch (constructor) {
                case 0x22e1c222: result = new TL_photo(); break;
            }
            return TLObject.finish(result, stream, constructor, exception, "TL_photo");
        }

        public static final Companion Companion = new Companion();

        /** Kotlin-style access to {@link #TLdeserialize}. */
        public static class Companion {
            public TL_photo TLdeserialize(InputSerializedData stream, int constructor, boolean exception) {
                return TL_photo.TLdeserialize(stream, constructor, exception);
            }
        }

        @Override
        public int classId() {
            return constructor;
        }
    }

    public static class DocumentAttribute extends TLObject {
        public static final int constructor = 0x43e40321;

        public int flags;
        public int w;
        public int h;
        public double duration;
        public boolean voice;
        public boolean round_message;
        public boolean supports_streaming;
        public boolean nosound;
        public int preload_prefix_size;
        public String file_name;
        public String alt;
        public InputStickerSet stickerset;
        public boolean mask;
        public String title;
        public String performer;
        public byte[] waveform;

        public static DocumentAttribute TLdeserialize(InputSerializedData stream, int constructor, boolean exception) {
            DocumentAttribute result = null;
            switch (constructor) {
                case 0x43e40321: result = new DocumentAttribute(); break;
                case 0x995146b5: result = new TL_documentAttributeImageSize(); break;
                case 0xf74951f9: result = new TL_documentAttributeAnimated(); break;
                case 0x4b222cfe: result = new TL_documentAttributeSticker(); break;
                case 0x771669c4: result = new TL_documentAttributeVideo(); break;
                case 0x13ac857d: result = new TL_documentAttributeAudio(); break;
                case 0xa5c6774f: result = new TL_documentAttributeFilename(); break;
                case 0x0d8f9dd0: result = new TL_documentAttributeHasStickers(); break;
                case 0x1414bbe6: result = new TL_documentAttributeCustomEmoji(); break;
            }
            return TLObject.finish(result, stream, constructor, exception, "DocumentAttribute");
        }

        public static final Companion Companion = new Companion();

        /** Kotlin-style access to {@link #TLdeserialize}. */
        public static class Companion {
            public DocumentAttribute TLdeserialize(InputSerializedData stream, int constructor, boolean exception) {
                return DocumentAttribute.TLdeserialize(stream, constructor, exception);
            }
        }

        @Override
        public int classId() {
            return constructor;
        }

        @Override
        public void readParams(InputSerializedData stream, boolean exception) {
            flags = stream.readInt32(exception);
            w = stream.readInt32(exception);
            h = stream.readInt32(exception);
            duration = stream.readDouble(exception);
            voice = stream.readBool(exception);
            round_message = stream.readBool(exception);
            supports_streaming = stream.readBool(exception);
            nosound = stream.readBool(exception);
            preload_prefix_size = stream.readInt32(exception);
            file_name = stream.readString(exception);
            alt = stream.readString(exception);
            stickerset = TLObject.readNullable(stream, exception, InputStickerSet::TLdeserialize);
            mask = stream.readBool(exception);
            title = stream.readString(exception);
            performer = stream.readString(exception);
            waveform = stream.readByteArray(exception);
        }

        @Override
        protected void writeParams(OutputSerializedData stream) {
            stream.writeInt32(flags);
            stream.writeInt32(w);
            stream.writeInt32(h);
            stream.writeDouble(duration);
            stream.writeBool(voice);
            stream.writeBool(round_message);
            stream.writeBool(supports_streaming);
            stream.writeBool(nosound);
            stream.writeInt32(preload_prefix_size);
            stream.writeString(file_name);
            stream.writeString(alt);
            TLObject.writeNullable(stream, stickerset);
            stream.writeBool(mask);
            stream.writeString(title);
            stream.writeString(performer);
            stream.writeByteArray(waveform);
        }
    }

    public static class TL_documentAttributeImageSize extends DocumentAttribute {
        public static final int constructor = 0x995146b5;


        public static TL_documentAttributeImageSize TLdeserialize(InputSerializedData stream, int constructor, boolean exception) {
            TL_documentAttributeImageSize result = null;
            switch (constructor) {
                case 0x995146b5: result = new TL_documentAttributeImageSize(); break;
            }
            return TLObject.finish(result, stream, constructor, exception, "TL_documentAttributeImageSize");
        }

        public static final Companion Companion = new Companion();

        /** Kotlin-style access to {@link #TLdeserialize}. */
        public static class Companion {
            public TL_documentAttributeImageSize TLdeserialize(InputSerializedData stream, int constructor, boolean exception) {
                return TL_documentAttributeImageSize.TLdeserialize(stream, constructor, exception);
            }
        }

        @Override
        public int classId() {
            return constructor;
        }
    }

    public static class TL_documentAttributeAnimated extends DocumentAttribute {
        public static final int constructor = 0xf74951f9;


        public static TL_documentAttributeAnimated TLdeserialize(InputSerializedData stream, int constructor, boolean exception) {
            TL_documentAttributeAnimated result = null;
            switch (constructor) {
                case 0xf74951f9: result = new TL_documentAttributeAnimated(); break;
            }
            return TLObject.finish(result, stream, constructor, exception, "TL_documentAttributeAnimated");
        }

        public static final Companion Companion = new Companion();

        /** Kotlin-style access to {@link #TLdeserialize}. */
        public static class Companion {
            public TL_documentAttributeAnimated TLdeserialize(InputSerializedData stream, int constructor, boolean exception) {
                return TL_documentAttributeAnimated.TLdeserialize(stream, constructor, exception);
            }
        }

        @Override
        public int classId() {
            return constructor;
        }
    }

    public static class TL_documentAttributeSticker extends DocumentAttribute {
        public static final int constructor = 0x4b222cfe;


        public static TL_documentAttributeSticker TLdeserialize(InputSerializedData stream, int constructor, boolean exception) {
            TL_documentAttributeSticker result = null;
            switch (constructor) {
                case 0x4b222cfe: result = new TL_documentAttributeSticker(); break;
            }
            return TLObject.finish(result, stream, constructor, exception, "TL_documentAttributeSticker");
        }

        public static final Companion Companion = new Companion();

        /** Kotlin-style access to {@link #TLdeserialize}. */
        public static class Companion {
            public TL_documentAttributeSticker TLdeserialize(InputSerializedData stream, int constructor, boolean exception) {
                return TL_documentAttributeSticker.TLdeserialize(stream, constructor, exception);
            }
        }

        @Override
        public int classId() {
            return constructor;
        }
    }

    public static class TL_documentAttributeVideo extends DocumentAttribute {
        public static final int constructor = 0x771669c4;


        public static TL_documentAttributeVideo TLdeserialize(InputSerializedData stream, int constructor, boolean exception) {
            TL_documentAttributeVideo result = null;
            switch (constructor) {
                case 0x771669c4: result = new TL_documentAttributeVideo(); break;
            }
            return TLObject.finish(result, stream, constructor, exception, "TL_documentAttributeVideo");
        }

        public static final Companion Companion = new Companion();

        /** Kotlin-style access to {@link #TLdeserialize}. */
        public static class Companion {
            public TL_documentAttributeVideo TLdeserialize(InputSerializedData stream, int constructor, boolean exception) {
                return TL_documentAttributeVideo.TLdeserialize(stream, constructor, exception);
            }
        }

        @Override
        public int classId() {
            return constructor;
        }
    }

    public static class TL_documentAttributeAudio extends DocumentAttribute {
        public static final int constructor = 0x13ac857d;


        public static TL_documentAttributeAudio TLdeserialize(InputSerializedData stream, int constructor, boolean exception) {
            TL_documentAttributeAudio result = null;
            switch (constructor) {
                case 0x13ac857d: result = new TL_documentAttributeAudio(); break;
            }
            return TLObject.finish(result, stream, constructor, exception, "TL_documentAttributeAudio");
        }

        public static final Companion Companion = new Companion();

        /** Kotlin-style access to {@link #TLdeserialize}. */
        public static class Companion {
            public TL_documentAttributeAudio TLdeserialize(InputSerializedData stream, int constructor, boolean exception) {
                return TL_documentAttributeAudio.TLdeserialize(stream, constructor, exception);
            }
        }

        @Override
        public int classId() {
            return constructor;
        }
    }

    public static class TL_documentAttributeFilename extends DocumentAttribute {
        public static final int constructor = 0xa5c6774f;


        public static TL_documentAttributeFilename TLdeserialize(InputSerializedData stream, int constructor, boolean exception) {
            TL_documentAttributeFilename result = null;
            switch (constructor) {
                case 0xa5c6774f: result = new TL_documentAttributeFilename(); break;
            }
            return TLObject.finish(result, stream, constructor, exception, "TL_documentAttributeFilename");
        }

        public static final Companion Companion = new Companion();

        /** Kotlin-style access to {@link #TLdeserialize}. */
        public static class Companion {
            public TL_documentAttributeFilename TLdeserialize(InputSerializedData stream, int constructor, boolean exception) {
                return TL_documentAttributeFilename.TLdeserialize(stream, constructor, exception);
            }
        }

        @Override
        public int classId() {
            return constructor;
        }
    }

    public static class TL_documentAttributeHasStickers extends DocumentAttribute {
        public static final int constructor = 0x0d8f9dd0;


        public static TL_documentAttributeHasStickers TLdeserialize(InputSerializedData stream, int constructor, boolean exception) {
            TL_documentAttributeHasStickers result = null;
            switch (constructor) {
                case 0x0d8f9dd0: result = new TL_documentAttributeHasStickers(); break;
            }
            return TLObject.finish(result, stream, constructor, exception, "TL_documentAttributeHasStickers");
        }

        public static final Companion Companion = new Companion();

        /** Kotlin-style access to {@link #TLdeserialize}. */
        public static class Companion {
            public TL_documentAttributeHasStickers TLdeserialize(InputSerializedData stream, int constructor, boolean exception) {
                return TL_documentAttributeHasStickers.TLdeserialize(stream, constructor, exception);
            }
        }

        @Override
        public int classId() {
            return constructor;
        }
    }

    public static class TL_documentAttributeCustomEmoji extends DocumentAttribute {
        public static final int constructor = 0x1414bbe6;


        public static TL_documentAttributeCustomEmoji TLdeserialize(InputSerializedData stream, int constructor, boolean exception) {
            TL_documentAttributeCustomEmoji result = null;
            switch (constructor) {
                case 0x1414bbe6: result = new TL_documentAttributeCustomEmoji(); break;
            }
            return TLObject.finish(result, stream, constructor, exception, "TL_documentAttributeCustomEmoji");
        }

        public static final Companion Companion = new Companion();

        /** Kotlin-style access to {@link #TLdeserialize}. */
        public static class Companion {
            public TL_documentAttributeCustomEmoji TLdeserialize(InputSerializedData stream, int constructor, boolean exception) {
                return TL_documentAttributeCustomEmoji.TLdeserialize(stream, constructor, exception);
            }
        }

        @Override
        public int classId() {
            return constructor;
        }
    }

    public static class Document extends TLObject {
        public static final int constructor = 0x1b56de7d;

        public int flags;
        public long id;
        public long access_hash;
        public byte[] file_reference;
        public int date;
        public String mime_type;
        public long size;
        public ArrayList<PhotoSize> thumbs = new ArrayList<>();
        public ArrayList<VideoSize> video_thumbs = new ArrayList<>();
        public int dc_id;
        public ArrayList<DocumentAttribute> attributes = new ArrayList<>();
        public String file_name_fixed;
        public String localPath;
        public byte[] key;
        public byte[] iv;

        public static Document TLdeserialize(InputSerializedData stream, int constructor, boolean exception) {
            Document result = null;
            switch (constructor) {
                case 0x1b56de7d: result = new Document(); break;
                case 0x94f74772: result = new TL_documentEmpty(); break;
                case 0xd5bef644: result = new TL_document(); break;
                case 0x5d4a3477: result = new TL_documentEncrypted(); break;
            }
            return TLObject.finish(result, stream, constructor, exception, "Document");
        }

        public static final Companion Companion = new Companion();

        /** Kotlin-style access to {@link #TLdeserialize}. */
        public static class Companion {
            public Document TLdeserialize(InputSerializedData stream, int constructor, boolean exception) {
                return Document.TLdeserialize(stream, constructor, exception);
            }
        }

        @Override
        public int classId() {
            return constructor;
        }

        @Override
        public void readParams(InputSerializedData stream, boolean exception) {
            flags = stream.readInt32(exception);
            id = stream.readInt64(exception);
            access_hash = stream.readInt64(exception);
            file_reference = stream.readByteArray(exception);
            date = stream.readInt32(exception);
            mime_type = stream.readString(exception);
            size = stream.readInt64(exception);
            thumbs = Vector.deserialize(stream, PhotoSize::TLdeserialize, exception);
            video_thumbs = Vector.deserialize(stream, VideoSize::TLdeserialize, exception);
            dc_id = stream.readInt32(exception);
            attributes = Vector.deserialize(stream, DocumentAttribute::TLdeserialize, exception);
            key = stream.readByteArray(exception);
            iv = stream.readByteArray(exception);
        }

        @Override
        protected void writeParams(OutputSerializedData stream) {
            stream.writeInt32(flags);
            stream.writeInt64(id);
            stream.writeInt64(access_hash);
            stream.writeByteArray(file_reference);
            stream.writeInt32(date);
            stream.writeString(mime_type);
            stream.writeInt64(size);
            Vector.serialize(stream, thumbs);
            Vector.serialize(stream, video_thumbs);
            stream.writeInt32(dc_id);
            Vector.serialize(stream, attributes);
            stream.writeByteArray(key);
            stream.writeByteArray(iv);
        }
    }

    public static class TL_documentEmpty extends Document {
        public static final int constructor = 0x94f74772;


        public static TL_documentEmpty TLdeserialize(InputSerializedData stream, int constructor, boolean exception) {
            TL_documentEmpty result = null;
            switch (constructor) {
                case 0x94f74772: result = new TL_documentEmpty(); break;
            }
            return TLObject.finish(result, stream, constructor, exception, "TL_documentEmpty");
        }

        public static final Companion Companion = new Companion();

        /** Kotlin-style access to {@link #TLdeserialize}. */
        public static class Companion {
            public TL_documentEmpty TLdeserialize(InputSerializedData stream, int constructor, boolean exception) {
                return TL_documentEmpty.TLdeserialize(stream, constructor, exception);
            }
        }

        @Override
        public int classId() {
            return constructor;
        }
    }

    public static class TL_document extends Document {
        public static final int constructor = 0xd5bef644;


        public static TL_document TLdeserialize(InputSerializedData stream, int constructor, boolean exception) {
            TL_document result = null;
            switch (constructor) {
                case 0xd5bef644: result = new TL_document(); break;
            }
            return TLObject.finish(result, stream, constructor, exception, "TL_document");
        }

        public static final Companion Companion = new Companion();

        /** Kotlin-style access to {@link #TLdeserialize}. */
        public static class Companion {
            public TL_document TLdeserialize(InputSerializedData stream, int constructor, boolean exception) {
                return TL_document.TLdeserialize(stream, constructor, exception);
            }
        }

        @Override
        public int classId() {
            return constructor;
        }
    }

    public static class TL_documentEncrypted extends Document {
        public static final int constructor = 0x5d4a3477;


        public static TL_documentEncrypted TLdeserialize(InputSerializedData stream, int constructor, boolean exception) {
            TL_documentEncrypted result = null;
            switch (constructor) {
                case 0x5d4a3477: result = new TL_documentEncrypted(); break;
            }
            return TLObject.finish(result, stream, constructor, exception, "TL_documentEncrypted");
        }

        public static final Companion Companion = new Companion();

        /** Kotlin-style access to {@link #TLdeserialize}. */
        public static class Companion {
            public TL_documentEncrypted TLdeserialize(InputSerializedData stream, int constructor, boolean exception) {
                return TL_documentEncrypted.TLdeserialize(stream, constructor, exception);
            }
        }

        @Override
        public int classId() {
            return constructor;
        }
    }

    public static class InputStickerSet extends TLObject {
        public static final int constructor = 0x67f7c790;

        public long id;
        public long access_hash;
        public String short_name;

        public static InputStickerSet TLdeserialize(InputSerializedData stream, int constructor, boolean exception) {
            InputStickerSet result = null;
            switch (constructor) {
                case 0x67f7c790: result = new InputStickerSet(); break;
                case 0xe8428c02: result = new TL_inputStickerSetEmpty(); break;
                case 0xd63e411a: result = new TL_inputStickerSetID(); break;
                case 0xf8cc428e: result = new TL_inputStickerSetShortName(); break;
                case 0x4fe3e8c7: result = new TL_inputStickerSetAnimatedEmoji(); break;
            }
            return TLObject.finish(result, stream, constructor, exception, "InputStickerSet");
        }

        public static final Companion Companion = new Companion();

        /** Kotlin-style access to {@link #TLdeserialize}. */
        public static class Companion {
            public InputStickerSet TLdeserialize(InputSerializedData stream, int constructor, boolean exception) {
                return InputStickerSet.TLdeserialize(stream, constructor, exception);
            }
        }

        @Override
        public int classId() {
            return constructor;
        }

        @Override
        public void readParams(InputSerializedData stream, boolean exception) {
            id = stream.readInt64(exception);
            access_hash = stream.readInt64(exception);
            short_name = stream.readString(exception);
        }

        @Override
        protected void writeParams(OutputSerializedData stream) {
            stream.writeInt64(id);
            stream.writeInt64(access_hash);
            stream.writeString(short_name);
        }
    }

    public static class TL_inputStickerSetEmpty extends InputStickerSet {
        public static final int constructor = 0xe8428c02;


        public static TL_inputStickerSetEmpty TLdeserialize(InputSerializedData stream, int constructor, boolean exception) {
            TL_inputStickerSetEmpty result = null;
            switch (constructor) {
                case 0xe8428c02: result = new TL_inputStickerSetEmpty(); break;
            }
            return TLObject.finish(result, stream, constructor, exception, "TL_inputStickerSetEmpty");
        }

        public static final Companion Companion = new Companion();

        /** Kotlin-style access to {@link #TLdeserialize}. */
        public static class Companion {
            public TL_inputStickerSetEmpty TLdeserialize(InputSerializedData stream, int constructor, boolean exception) {
                return TL_inputStickerSetEmpty.TLdeserialize(stream, constructor, exception);
            }
        }

        @Override
        public int classId() {
            return constructor;
        }
    }

    public static class TL_inputStickerSetID extends InputStickerSet {
        public static final int constructor = 0xd63e411a;


        public static TL_inputStickerSetID TLdeserialize(InputSerializedData stream, int constructor, boolean exception) {
            TL_inputStickerSetID result = null;
            switch (constructor) {
                case 0xd63e411a: result = new TL_inputStickerSetID(); break;
            }
            return TLObject.finish(result, stream, constructor, exception, "TL_inputStickerSetID");
        }

        public static final Companion Companion = new Companion();

        /** Kotlin-style access to {@link #TLdeserialize}. */
        public static class Companion {
            public TL_inputStickerSetID TLdeserialize(InputSerializedData stream, int constructor, boolean exception) {
                return TL_inputStickerSetID.TLdeserialize(stream, constructor, exception);
            }
        }

        @Override
        public int classId() {
            return constructor;
        }
    }

    public static class TL_inputStickerSetShortName extends InputStickerSet {
        public static final int constructor = 0xf8cc428e;


        public static TL_inputStickerSetShortName TLdeserialize(InputSerializedData stream, int constructor, boolean exception) {
            TL_inputStickerSetShortName result = null;
            switch (constructor) {
                case 0xf8cc428e: result = new TL_inputStickerSetShortName(); break;
            }
            return TLObject.finish(result, stream, constructor, exception, "TL_inputStickerSetShortName");
        }

        public static final Companion Companion = new Companion();

        /** Kotlin-style access to {@link #TLdeserialize}. */
        public static class Companion {
            public TL_inputStickerSetShortName TLdeserialize(InputSerializedData stream, int constructor, boolean exception) {
                return TL_inputStickerSetShortName.TLdeserialize(stream, constructor, exception);
            }
        }

        @Override
        public int classId() {
            return constructor;
        }
    }

    public static class TL_inputStickerSetAnimatedEmoji extends InputStickerSet {
        public static final int constructor = 0x4fe3e8c7;


        public static TL_inputStickerSetAnimatedEmoji TLdeserialize(InputSerializedData stream, int constructor, boolean exception) {
            TL_inputStickerSetAnimatedEmoji result = null;
            switch (constructor) {
                case 0x4fe3e8c7: result = new TL_inputStickerSetAnimatedEmoji(); break;
            }
            return TLObject.finish(result, stream, constructor, exception, "TL_inputStickerSetAnimatedEmoji");
        }

        public static final Companion Companion = new Companion();

        /** Kotlin-style access to {@link #TLdeserialize}. */
        public static class Companion {
            public TL_inputStickerSetAnimatedEmoji TLdeserialize(InputSerializedData stream, int constructor, boolean exception) {
                return TL_inputStickerSetAnimatedEmoji.TLdeserialize(stream, constructor, exception);
            }
        }

        @Override
        public int classId() {
            return constructor;
        }
    }

    public static class StickerSet extends TLObject {
        public static final int constructor = 0x7a7c7358;

        public int flags;
        public long id;
        public long access_hash;
        public String title;
        public String short_name;
        public int count;
        public int hash;
        public boolean emojis;
        public boolean masks;

        public static StickerSet TLdeserialize(InputSerializedData stream, int constructor, boolean exception) {
            StickerSet result = null;
            switch (constructor) {
                case 0x7a7c7358: result = new StickerSet(); break;
                case 0x414d98f0: result = new TL_stickerSet(); break;
            }
            return TLObject.finish(result, stream, constructor, exception, "StickerSet");
        }

        public static final Companion Companion = new Companion();

        /** Kotlin-style access to {@link #TLdeserialize}. */
        public static class Companion {
            public StickerSet TLdeserialize(InputSerializedData stream, int constructor, boolean exception) {
                return StickerSet.TLdeserialize(stream, constructor, exception);
            }
        }

        @Override
        public int classId() {
            return constructor;
        }

        @Override
        public void readParams(InputSerializedData stream, boolean exception) {
            flags = stream.readInt32(exception);
            id = stream.readInt64(exception);
            access_hash = stream.readInt64(exception);
            title = stream.readString(exception);
            short_name = stream.readString(exception);
            count = stream.readInt32(exception);
            hash = stream.readInt32(exception);
            emojis = stream.readBool(exception);
            masks = stream.readBool(exception);
        }

        @Override
        protected void writeParams(OutputSerializedData stream) {
            stream.writeInt32(flags);
            stream.writeInt64(id);
            stream.writeInt64(access_hash);
            stream.writeString(title);
            stream.writeString(short_name);
            stream.writeInt32(count);
            stream.writeInt32(hash);
            stream.writeBool(emojis);
            stream.writeBool(masks);
        }
    }

    public static class TL_stickerSet extends StickerSet {
        public static final int constructor = 0x414d98f0;


        public static TL_stickerSet TLdeserialize(InputSerializedData stream, int constructor, boolean exception) {
            TL_stickerSet result = null;
            switch (constructor) {
                case 0x414d98f0: result = new TL_stickerSet(); break;
            }
            return TLObject.finish(result, stream, constructor, exception, "TL_stickerSet");
        }

        public static final Companion Companion = new Companion();

        /** Kotlin-style access to {@link #TLdeserialize}. */
        public static class Companion {
            public TL_stickerSet TLdeserialize(InputSerializedData stream, int constructor, boolean exception) {
                return TL_stickerSet.TLdeserialize(stream, constructor, exception);
            }
        }

        @Override
        public int classId() {
            return constructor;
        }
    }

    public static class MessageEntity extends TLObject {
        public static final int constructor = 0x8045dded;

        public int offset;
        public int length;
        public String url;
        public String language;
        public long user_id;
        public long document_id;
        public boolean collapsed;
        public Document document;

        public static MessageEntity TLdeserialize(InputSerializedData stream, int constructor, boolean exception) {
            MessageEntity result = null;
            switch (constructor) {
                case 0x8045dded: result = new MessageEntity(); break;
                case 0x32e9c027: result = new TL_messageEntityUnknown(); break;
                case 0x7dcd3e2d: result = new TL_messageEntityMention(); break;
                case 0xc57a4d81: result = new TL_messageEntityHashtag(); break;
                case 0xc9c6936c: result = new TL_messageEntityBotCommand(); break;
                case 0x95c3be88: result = new TL_messageEntityUrl(); break;
                case 0x0e23b571: result = new TL_messageEntityEmail(); break;
                case 0xa21bdd65: result = new TL_messageEntityBold(); break;
                case 0x403bbe56: result = new TL_messageEntityItalic(); break;
                case 0xa579009e: result = new TL_messageEntityCode(); break;
                case 0xead4c4c7: result = new TL_messageEntityPre(); break;
                case 0x5c3894d6: result = new TL_messageEntityTextUrl(); break;
                case 0xd25ccac3: result = new TL_messageEntityMentionName(); break;
                case 0x945fb35b: result = new TL_inputMessageEntityMentionName(); break;
                case 0xadfe5ed8: result = new TL_messageEntityPhone(); break;
                case 0xc77d197b: result = new TL_messageEntityCashtag(); break;
                case 0x4076963f: result = new TL_messageEntityUnderline(); break;
                case 0x7d446286: result = new TL_messageEntityStrike(); break;
                case 0x31c6d266: result = new TL_messageEntityBankCard(); break;
                case 0x6e019a4a: result = new TL_messageEntitySpoiler(); break;
                case 0x9cecb819: result = new TL_messageEntityCustomEmoji(); break;
                case 0x78bf1bea: result = new TL_messageEntityBlockquote(); break;
                case 0xf8829341: result = new TL_messageEntityFormattedDate(); break;
            }
            return TLObject.finish(result, stream, constructor, exception, "MessageEntity");
        }

        public static final Companion Companion = new Companion();

        /** Kotlin-style access to {@link #TLdeserialize}. */
        public static class Companion {
            public MessageEntity TLdeserialize(InputSerializedData stream, int constructor, boolean exception) {
                return MessageEntity.TLdeserialize(stream, constructor, exception);
            }
        }

        @Override
        public int classId() {
            return constructor;
        }

        @Override
        public void readParams(InputSerializedData stream, boolean exception) {
            offset = stream.readInt32(exception);
            length = stream.readInt32(exception);
            url = stream.readString(exception);
            language = stream.readString(exception);
            user_id = stream.readInt64(exception);
            document_id = stream.readInt64(exception);
            collapsed = stream.readBool(exception);
        }

        @Override
        protected void writeParams(OutputSerializedData stream) {
            stream.writeInt32(offset);
            stream.writeInt32(length);
            stream.writeString(url);
            stream.writeString(language);
            stream.writeInt64(user_id);
            stream.writeInt64(document_id);
            stream.writeBool(collapsed);
        }
    }

    public static class TL_messageEntityUnknown extends MessageEntity {
        public static final int constructor = 0x32e9c027;


        public static TL_messageEntityUnknown TLdeserialize(InputSerializedData stream, int constructor, boolean exception) {
            TL_messageEntityUnknown result = null;
            switch (constructor) {
                case 0x32e9c027: result = new TL_messageEntityUnknown(); break;
            }
            return TLObject.finish(result, stream, constructor, exception, "TL_messageEntityUnknown");
        }

        public static final Companion Companion = new Companion();

        /** Kotlin-style access to {@link #TLdeserialize}. */
        public static class Companion {
            public TL_messageEntityUnknown TLdeserialize(InputSerializedData stream, int constructor, boolean exception) {
                return TL_messageEntityUnknown.TLdeserialize(stream, constructor, exception);
            }
        }

        @Override
        public int classId() {
            return constructor;
        }
    }

    public static class TL_messageEntityMention extends MessageEntity {
        public static final int constructor = 0x7dcd3e2d;


        public static TL_messageEntityMention TLdeserialize(InputSerializedData stream, int constructor, boolean exception) {
            TL_messageEntityMention result = null;
            switch (constructor) {
                case 0x7dcd3e2d: result = new TL_messageEntityMention(); break;
            }
            return TLObject.finish(result, stream, constructor, exception, "TL_messageEntityMention");
        }

        public static final Companion Companion = new Companion();

        /** Kotlin-style access to {@link #TLdeserialize}. */
        public static class Companion {
            public TL_messageEntityMention TLdeserialize(InputSerializedData stream, int constructor, boolean exception) {
                return TL_messageEntityMention.TLdeserialize(stream, constructor, exception);
            }
        }

        @Override
        public int classId() {
            return constructor;
        }
    }

    public static class TL_messageEntityHashtag extends MessageEntity {
        public static final int constructor = 0xc57a4d81;


        public static TL_messageEntityHashtag TLdeserialize(InputSerializedData stream, int constructor, boolean exception) {
            TL_messageEntityHashtag result = null;
            switch (constructor) {
                case 0xc57a4d81: result = new TL_messageEntityHashtag(); break;
            }
            return TLObject.finish(result, stream, constructor, exception, "TL_messageEntityHashtag");
        }

        public static final Companion Companion = new Companion();

        /** Kotlin-style access to {@link #TLdeserialize}. */
        public static class Companion {
            public TL_messageEntityHashtag TLdeserialize(InputSerializedData stream, int constructor, boolean exception) {
                return TL_messageEntityHashtag.TLdeserialize(stream, constructor, exception);
            }
        }

        @Override
        public int classId() {
            return constructor;
        }
    }

    public static class TL_messageEntityBotCommand extends MessageEntity {
        public static final int constructor = 0xc9c6936c;


        public static TL_messageEntityBotCommand TLdeserialize(InputSerializedData stream, int constructor, boolean exception) {
            TL_messageEntityBotCommand result = null;
            switch (constructor) {
                case 0xc9c6936c: result = new TL_messageEntityBotCommand(); break;
            }
            return TLObject.finish(result, stream, constructor, exception, "TL_messageEntityBotCommand");
        }

        public static final Companion Companion = new Companion();

        /** Kotlin-style access to {@link #TLdeserialize}. */
        public static class Companion {
            public TL_messageEntityBotCommand TLdeserialize(InputSerializedData stream, int constructor, boolean exception) {
                return TL_messageEntityBotCommand.TLdeserialize(stream, constructor, exception);
            }
        }

        @Override
        public int classId() {
            return constructor;
        }
    }

    public static class TL_messageEntityUrl extends MessageEntity {
        public static final int constructor = 0x95c3be88;


        public static TL_messageEntityUrl TLdeserialize(InputSerializedData stream, int constructor, boolean exception) {
            TL_messageEntityUrl result = null;
            switch (constructor) {
                case 0x95c3be88: result = new TL_messageEntityUrl(); break;
            }
            return TLObject.finish(result, stream, constructor, exception, "TL_messageEntityUrl");
        }

        public static final Companion Companion = new Companion();

        /** Kotlin-style access to {@link #TLdeserialize}. */
        public static class Companion {
            public TL_messageEntityUrl TLdeserialize(InputSerializedData stream, int constructor, boolean exception) {
                return TL_messageEntityUrl.TLdeserialize(stream, constructor, exception);
            }
        }

        @Override
        public int classId() {
            return constructor;
        }
    }

    public static class TL_messageEntityEmail extends MessageEntity {
        public static final int constructor = 0x0e23b571;


        public static TL_messageEntityEmail TLdeserialize(InputSerializedData stream, int constructor, boolean exception) {
            TL_messageEntityEmail result = null;
            switch (constructor) {
                case 0x0e23b571: result = new TL_messageEntityEmail(); break;
            }
            return TLObject.finish(result, stream, constructor, exception, "TL_messageEntityEmail");
        }

        public static final Companion Companion = new Companion();

        /** Kotlin-style access to {@link #TLdeserialize}. */
        public static class Companion {
            public TL_messageEntityEmail TLdeserialize(InputSerializedData stream, int constructor, boolean exception) {
                return TL_messageEntityEmail.TLdeserialize(stream, constructor, exception);
            }
        }

        @Override
        public int classId() {
            return constructor;
        }
    }

    public static class TL_messageEntityBold extends MessageEntity {
        public static final int constructor = 0xa21bdd65;


        public static TL_messageEntityBold TLdeserialize(InputSerializedData stream, int constructor, boolean exception) {
            TL_messageEntityBold result = null;
            switch (constructor) {
                case 0xa21bdd65: result = new TL_messageEntityBold(); break;
            }
            return TLObject.finish(result, stream, constructor, exception, "TL_messageEntityBold");
        }

        public static final Companion Companion = new Companion();

        /** Kotlin-style access to {@link #TLdeserialize}. */
        public static class Companion {
            public TL_messageEntityBold TLdeserialize(InputSerializedData stream, int constructor, boolean exception) {
                return TL_messageEntityBold.TLdeserialize(stream, constructor, exception);
            }
        }

        @Override
        public int classId() {
            return constructor;
        }
    }

    public static class TL_messageEntityItalic extends MessageEntity {
        public static final int constructor = 0x403bbe56;


        public static TL_messageEntityItalic TLdeserialize(InputSerializedData stream, int constructor, boolean exception) {
            TL_messageEntityItalic result = null;
            switch (constructor) {
                case 0x403bbe56: result = new TL_messageEntityItalic(); break;
            }
            return TLObject.finish(result, stream, constructor, exception, "TL_messageEntityItalic");
        }

        public static final Companion Companion = new Companion();

        /** Kotlin-style access to {@link #TLdeserialize}. */
        public static class Companion {
            public TL_messageEntityItalic TLdeserialize(InputSerializedData stream, int constructor, boolean exception) {
                return TL_messageEntityItalic.TLdeserialize(stream, constructor, exception);
            }
        }

        @Override
        public int classId() {
            return constructor;
        }
    }

    public static class TL_messageEntityCode extends MessageEntity {
        public static final int constructor = 0xa579009e;


        public static TL_messageEntityCode TLdeserialize(InputSerializedData stream, int constructor, boolean exception) {
            TL_messageEntityCode result = null;
            switch (constructor) {
                case 0xa579009e: result = new TL_messageEntityCode(); break;
            }
            return TLObject.finish(result, stream, constructor, exception, "TL_messageEntityCode");
        }

        public static final Companion Companion = new Companion();

        /** Kotlin-style access to {@link #TLdeserialize}. */
        public static class Companion {
            public TL_messageEntityCode TLdeserialize(InputSerializedData stream, int constructor, boolean exception) {
                return TL_messageEntityCode.TLdeserialize(stream, constructor, exception);
            }
        }

        @Override
        public int classId() {
            return constructor;
        }
    }

    public static class TL_messageEntityPre extends MessageEntity {
        public static final int constructor = 0xead4c4c7;


        public static TL_messageEntityPre TLdeserialize(InputSerializedData stream, int constructor, boolean exception) {
            TL_messageEntityPre result = null;
            switch (constructor) {
                case 0xead4c4c7: result = new TL_messageEntityPre(); break;
            }
            return TLObject.finish(result, stream, constructor, exception, "TL_messageEntityPre");
        }

        public static final Companion Companion = new Companion();

        /** Kotlin-style access to {@link #TLdeserialize}. */
        public static class Companion {
            public TL_messageEntityPre TLdeserialize(InputSerializedData stream, int constructor, boolean exception) {
                return TL_messageEntityPre.TLdeserialize(stream, constructor, exception);
            }
        }

        @Override
        public int classId() {
            return constructor;
        }
    }

    public static class TL_messageEntityTextUrl extends MessageEntity {
        public static final int constructor = 0x5c3894d6;


        public static TL_messageEntityTextUrl TLdeserialize(InputSerializedData stream, int constructor, boolean exception) {
            TL_messageEntityTextUrl result = null;
            switch (constructor) {
                case 0x5c3894d6: result = new TL_messageEntityTextUrl(); break;
            }
            return TLObject.finish(result, stream, constructor, exception, "TL_messageEntityTextUrl");
        }

        public static final Companion Companion = new Companion();

        /** Kotlin-style access to {@link #TLdeserialize}. */
        public static class Companion {
            public TL_messageEntityTextUrl TLdeserialize(InputSerializedData stream, int constructor, boolean exception) {
                return TL_messageEntityTextUrl.TLdeserialize(stream, constructor, exception);
            }
        }

        @Override
        public int classId() {
            return constructor;
        }
    }

    public static class TL_messageEntityMentionName extends MessageEntity {
        public static final int constructor = 0xd25ccac3;


        public static TL_messageEntityMentionName TLdeserialize(InputSerializedData stream, int constructor, boolean exception) {
            TL_messageEntityMentionName result = null;
            switch (constructor) {
                case 0xd25ccac3: result = new TL_messageEntityMentionName(); break;
            }
            return TLObject.finish(result, stream, constructor, exception, "TL_messageEntityMentionName");
        }

        public static final Companion Companion = new Companion();

        /** Kotlin-style access to {@link #TLdeserialize}. */
        public static class Companion {
            public TL_messageEntityMentionName TLdeserialize(InputSerializedData stream, int constructor, boolean exception) {
                return TL_messageEntityMentionName.TLdeserialize(stream, constructor, exception);
            }
        }

        @Override
        public int classId() {
            return constructor;
        }
    }

    public static class TL_inputMessageEntityMentionName extends MessageEntity {
        public static final int constructor = 0x945fb35b;


        public static TL_inputMessageEntityMentionName TLdeserialize(InputSerializedData stream, int constructor, boolean exception) {
            TL_inputMessageEntityMentionName result = null;
            switch (constructor) {
                case 0x945fb35b: result = new TL_inputMessageEntityMentionName(); break;
            }
            return TLObject.finish(result, stream, constructor, exception, "TL_inputMessageEntityMentionName");
        }

        public static final Companion Companion = new Companion();

        /** Kotlin-style access to {@link #TLdeserialize}. */
        public static class Companion {
            public TL_inputMessageEntityMentionName TLdeserialize(InputSerializedData stream, int constructor, boolean exception) {
                return TL_inputMessageEntityMentionName.TLdeserialize(stream, constructor, exception);
            }
        }

        @Override
        public int classId() {
            return constructor;
        }
    }

    public static class TL_messageEntityPhone extends MessageEntity {
        public static final int constructor = 0xadfe5ed8;


        public static TL_messageEntityPhone TLdeserialize(InputSerializedData stream, int constructor, boolean exception) {
            TL_messageEntityPhone result = null;
            switch (constructor) {
                case 0xadfe5ed8: result = new TL_messageEntityPhone(); break;
            }
            return TLObject.finish(result, stream, constructor, exception, "TL_messageEntityPhone");
        }

        public static final Companion Companion = new Companion();

        /** Kotlin-style access to {@link #TLdeserialize}. */
        public static class Companion {
            public TL_messageEntityPhone TLdeserialize(InputSerializedData stream, int constructor, boolean exception) {
                return TL_messageEntityPhone.TLdeserialize(stream, constructor, exception);
            }
        }

        @Override
        public int classId() {
            return constructor;
        }
    }

    public static class TL_messageEntityCashtag extends MessageEntity {
        public static final int constructor = 0xc77d197b;


        public static TL_messageEntityCashtag TLdeserialize(InputSerializedData stream, int constructor, boolean exception) {
            TL_messageEntityCashtag result = null;
            switch (constructor) {
                case 0xc77d197b: result = new TL_messageEntityCashtag(); break;
            }
            return TLObject.finish(result, stream, constructor, exception, "TL_messageEntityCashtag");
        }

        public static final Companion Companion = new Companion();

        /** Kotlin-style access to {@link #TLdeserialize}. */
        public static class Companion {
            public TL_messageEntityCashtag TLdeserialize(InputSerializedData stream, int constructor, boolean exception) {
                return TL_messageEntityCashtag.TLdeserialize(stream, constructor, exception);
            }
        }

        @Override
        public int classId() {
            return constructor;
        }
    }

    public static class TL_messageEntityUnderline extends MessageEntity {
        public static final int constructor = 0x4076963f;


        public static TL_messageEntityUnderline TLdeserialize(InputSerializedData stream, int constructor, boolean exception) {
            TL_messageEntityUnderline result = null;
            switch (constructor) {
                case 0x4076963f: result = new TL_messageEntityUnderline(); break;
            }
            return TLObject.finish(result, stream, constructor, exception, "TL_messageEntityUnderline");
        }

        public static final Companion Companion = new Companion();

        /** Kotlin-style access to {@link #TLdeserialize}. */
        public static class Companion {
            public TL_messageEntityUnderline TLdeserialize(InputSerializedData stream, int constructor, boolean exception) {
                return TL_messageEntityUnderline.TLdeserialize(stream, constructor, exception);
            }
        }

        @Override
        public int classId() {
            return constructor;
        }
    }

    public static class TL_messageEntityStrike extends MessageEntity {
        public static final int constructor = 0x7d446286;


        public static TL_messageEntityStrike TLdeserialize(InputSerializedData stream, int constructor, boolean exception) {
            TL_messageEntityStrike result = null;
            switch (constructor) {
                case 0x7d446286: result = new TL_messageEntityStrike(); break;
            }
            return TLObject.finish(result, stream, constructor, exception, "TL_messageEntityStrike");
        }

        public static final Companion Companion = new Companion();

        /** Kotlin-style access to {@link #TLdeserialize}. */
        public static class Companion {
            public TL_messageEntityStrike TLdeserialize(InputSerializedData stream, int constructor, boolean exception) {
                return TL_messageEntityStrike.TLdeserialize(stream, constructor, exception);
            }
        }

        @Override
        public int classId() {
            return constructor;
        }
    }

    public static class TL_messageEntityBankCard extends MessageEntity {
        public static final int constructor = 0x31c6d266;


        public static TL_messageEntityBankCard TLdeserialize(InputSerializedData stream, int constructor, boolean exception) {
            TL_messageEntityBankCard result = null;
            switch (constructor) {
                case 0x31c6d266: result = new TL_messageEntityBankCard(); break;
            }
            return TLObject.finish(result, stream, constructor, exception, "TL_messageEntityBankCard");
        }

        public static final Companion Companion = new Companion();

        /** Kotlin-style access to {@link #TLdeserialize}. */
        public static class Companion {
            public TL_messageEntityBankCard TLdeserialize(InputSerializedData stream, int constructor, boolean exception) {
                return TL_messageEntityBankCard.TLdeserialize(stream, constructor, exception);
            }
        }

        @Override
        public int classId() {
            return constructor;
        }
    }

    public static class TL_messageEntitySpoiler extends MessageEntity {
        public static final int constructor = 0x6e019a4a;


        public static TL_messageEntitySpoiler TLdeserialize(InputSerializedData stream, int constructor, boolean exception) {
            TL_messageEntitySpoiler result = null;
            switch (constructor) {
                case 0x6e019a4a: result = new TL_messageEntitySpoiler(); break;
            }
            return TLObject.finish(result, stream, constructor, exception, "TL_messageEntitySpoiler");
        }

        public static final Companion Companion = new Companion();

        /** Kotlin-style access to {@link #TLdeserialize}. */
        public static class Companion {
            public TL_messageEntitySpoiler TLdeserialize(InputSerializedData stream, int constructor, boolean exception) {
                return TL_messageEntitySpoiler.TLdeserialize(stream, constructor, exception);
            }
        }

        @Override
        public int classId() {
            return constructor;
        }
    }

    public static class TL_messageEntityCustomEmoji extends MessageEntity {
        public static final int constructor = 0x9cecb819;


        public static TL_messageEntityCustomEmoji TLdeserialize(InputSerializedData stream, int constructor, boolean exception) {
            TL_messageEntityCustomEmoji result = null;
            switch (constructor) {
                case 0x9cecb819: result = new TL_messageEntityCustomEmoji(); break;
            }
            return TLObject.finish(result, stream, constructor, exception, "TL_messageEntityCustomEmoji");
        }

        public static final Companion Companion = new Companion();

        /** Kotlin-style access to {@link #TLdeserialize}. */
        public static class Companion {
            public TL_messageEntityCustomEmoji TLdeserialize(InputSerializedData stream, int constructor, boolean exception) {
                return TL_messageEntityCustomEmoji.TLdeserialize(stream, constructor, exception);
            }
        }

        @Override
        public int classId() {
            return constructor;
        }
    }

    public static class TL_messageEntityBlockquote extends MessageEntity {
        public static final int constructor = 0x78bf1bea;


        public static TL_messageEntityBlockquote TLdeserialize(InputSerializedData stream, int constructor, boolean exception) {
            TL_messageEntityBlockquote result = null;
            switch (constructor) {
                case 0x78bf1bea: result = new TL_messageEntityBlockquote(); break;
            }
            return TLObject.finish(result, stream, constructor, exception, "TL_messageEntityBlockquote");
        }

        public static final Companion Companion = new Companion();

        /** Kotlin-style access to {@link #TLdeserialize}. */
        public static class Companion {
            public TL_messageEntityBlockquote TLdeserialize(InputSerializedData stream, int constructor, boolean exception) {
                return TL_messageEntityBlockquote.TLdeserialize(stream, constructor, exception);
            }
        }

        @Override
        public int classId() {
            return constructor;
        }
    }

    public static class TL_messageEntityFormattedDate extends MessageEntity {
        public static final int constructor = 0xf8829341;

        public int flags;
        public boolean relative;
        public boolean short_time;
        public boolean long_time;
        public boolean short_date;
        public boolean long_date;
        public boolean day_of_week;
        public int date;

        public static TL_messageEntityFormattedDate TLdeserialize(InputSerializedData stream, int constructor, boolean exception) {
            TL_messageEntityFormattedDate result = null;
            switch (constructor) {
                case 0xf8829341: result = new TL_messageEntityFormattedDate(); break;
            }
            return TLObject.finish(result, stream, constructor, exception, "TL_messageEntityFormattedDate");
        }

        public static final Companion Companion = new Companion();

        /** Kotlin-style access to {@link #TLdeserialize}. */
        public static class Companion {
            public TL_messageEntityFormattedDate TLdeserialize(InputSerializedData stream, int constructor, boolean exception) {
                return TL_messageEntityFormattedDate.TLdeserialize(stream, constructor, exception);
            }
        }

        @Override
        public int classId() {
            return constructor;
        }

        @Override
        public void readParams(InputSerializedData stream, boolean exception) {
            super.readParams(stream, exception);
            flags = stream.readInt32(exception);
            relative = stream.readBool(exception);
            short_time = stream.readBool(exception);
            long_time = stream.readBool(exception);
            short_date = stream.readBool(exception);
            long_date = stream.readBool(exception);
            day_of_week = stream.readBool(exception);
            date = stream.readInt32(exception);
        }

        @Override
        protected void writeParams(OutputSerializedData stream) {
            super.writeParams(stream);
            stream.writeInt32(flags);
            stream.writeBool(relative);
            stream.writeBool(short_time);
            stream.writeBool(long_time);
            stream.writeBool(short_date);
            stream.writeBool(long_date);
            stream.writeBool(day_of_week);
            stream.writeInt32(date);
        }
    }

    public static class TL_textWithEntities extends TLObject {
        public static final int constructor = 0x997e3601;

        public String text;
        public ArrayList<MessageEntity> entities = new ArrayList<>();

        public static TL_textWithEntities TLdeserialize(InputSerializedData stream, int constructor, boolean exception) {
            TL_textWithEntities result = null;
            switch (constructor) {
                case 0x997e3601: result = new TL_textWithEntities(); break;
            }
            return TLObject.finish(result, stream, constructor, exception, "TL_textWithEntities");
        }

        public static final Companion Companion = new Companion();

        /** Kotlin-style access to {@link #TLdeserialize}. */
        public static class Companion {
            public TL_textWithEntities TLdeserialize(InputSerializedData stream, int constructor, boolean exception) {
                return TL_textWithEntities.TLdeserialize(stream, constructor, exception);
            }
        }

        @Override
        public int classId() {
            return constructor;
        }

        @Override
        public void readParams(InputSerializedData stream, boolean exception) {
            text = stream.readString(exception);
            entities = Vector.deserialize(stream, MessageEntity::TLdeserialize, exception);
        }

        @Override
        protected void writeParams(OutputSerializedData stream) {
            stream.writeString(text);
            Vector.serialize(stream, entities);
        }
    }

    public static class GeoPoint extends TLObject {
        public static final int constructor = 0xec59d730;

        public double lat;
        public double _long;
        public long access_hash;
        public int accuracy_radius;

        public static GeoPoint TLdeserialize(InputSerializedData stream, int constructor, boolean exception) {
            GeoPoint result = null;
            switch (constructor) {
                case 0xec59d730: result = new GeoPoint(); break;
                case 0x193da447: result = new TL_geoPointEmpty(); break;
                case 0x22b1ff09: result = new TL_geoPoint(); break;
            }
            return TLObject.finish(result, stream, constructor, exception, "GeoPoint");
        }

        public static final Companion Companion = new Companion();

        /** Kotlin-style access to {@link #TLdeserialize}. */
        public static class Companion {
            public GeoPoint TLdeserialize(InputSerializedData stream, int constructor, boolean exception) {
                return GeoPoint.TLdeserialize(stream, constructor, exception);
            }
        }

        @Override
        public int classId() {
            return constructor;
        }

        @Override
        public void readParams(InputSerializedData stream, boolean exception) {
            lat = stream.readDouble(exception);
            _long = stream.readDouble(exception);
            access_hash = stream.readInt64(exception);
            accuracy_radius = stream.readInt32(exception);
        }

        @Override
        protected void writeParams(OutputSerializedData stream) {
            stream.writeDouble(lat);
            stream.writeDouble(_long);
            stream.writeInt64(access_hash);
            stream.writeInt32(accuracy_radius);
        }
    }

    public static class TL_geoPointEmpty extends GeoPoint {
        public static final int constructor = 0x193da447;


        public static TL_geoPointEmpty TLdeserialize(InputSerializedData stream, int constructor, boolean exception) {
            TL_geoPointEmpty result = null;
            switch (constructor) {
                case 0x193da447: result = new TL_geoPointEmpty(); break;
            }
            return TLObject.finish(result, stream, constructor, exception, "TL_geoPointEmpty");
        }

        public static final Companion Companion = new Companion();

        /** Kotlin-style access to {@link #TLdeserialize}. */
        public static class Companion {
            public TL_geoPointEmpty TLdeserialize(InputSerializedData stream, int constructor, boolean exception) {
                return TL_geoPointEmpty.TLdeserialize(stream, constructor, exception);
            }
        }

        @Override
        public int classId() {
            return constructor;
        }
    }

    public static class TL_geoPoint extends GeoPoint {
        public static final int constructor = 0x22b1ff09;


        public static TL_geoPoint TLdeserialize(InputSerializedData stream, int constructor, boolean exception) {
            TL_geoPoint result = null;
            switch (constructor) {
                case 0x22b1ff09: result = new TL_geoPoint(); break;
            }
            return TLObject.finish(result, stream, constructor, exception, "TL_geoPoint");
        }

        public static final Companion Companion = new Companion();

        /** Kotlin-style access to {@link #TLdeserialize}. */
        public static class Companion {
            public TL_geoPoint TLdeserialize(InputSerializedData stream, int constructor, boolean exception) {
                return TL_geoPoint.TLdeserialize(stream, constructor, exception);
            }
        }

        @Override
        public int classId() {
            return constructor;
        }
    }

    public static class WebPage extends TLObject {
        public static final int constructor = 0xa9cee7e0;

        public int flags;
        public long id;
        public String url;
        public String display_url;
        public int hash;
        public String type;
        public String site_name;
        public String title;
        public String description;
        public Photo photo;
        public String embed_url;
        public int duration;
        public String author;
        public Document document;
        public int date;

        public static WebPage TLdeserialize(InputSerializedData stream, int constructor, boolean exception) {
            WebPage result = null;
            switch (constructor) {
                case 0xa9cee7e0: result = new WebPage(); break;
                case 0x7f882654: result = new TL_webPageEmpty(); break;
                case 0x2ff12e00: result = new TL_webPagePending(); break;
                case 0x20024197: result = new TL_webPage(); break;
            }
            return TLObject.finish(result, stream, constructor, exception, "WebPage");
        }

        public static final Companion Companion = new Companion();

        /** Kotlin-style access to {@link #TLdeserialize}. */
        public static class Companion {
            public WebPage TLdeserialize(InputSerializedData stream, int constructor, boolean exception) {
                return WebPage.TLdeserialize(stream, constructor, exception);
            }
        }

        @Override
        public int classId() {
            return constructor;
        }

        @Override
        public void readParams(InputSerializedData stream, boolean exception) {
            flags = stream.readInt32(exception);
            id = stream.readInt64(exception);
            url = stream.readString(exception);
            display_url = stream.readString(exception);
            hash = stream.readInt32(exception);
            type = stream.readString(exception);
            site_name = stream.readString(exception);
            title = stream.readString(exception);
            description = stream.readString(exception);
            photo = TLObject.readNullable(stream, exception, Photo::TLdeserialize);
            embed_url = stream.readString(exception);
            duration = stream.readInt32(exception);
            author = stream.readString(exception);
            document = TLObject.readNullable(stream, exception, Document::TLdeserialize);
            date = stream.readInt32(exception);
        }

        @Override
        protected void writeParams(OutputSerializedData stream) {
            stream.writeInt32(flags);
            stream.writeInt64(id);
            stream.writeString(url);
            stream.writeString(display_url);
            stream.writeInt32(hash);
            stream.writeString(type);
            stream.writeString(site_name);
            stream.writeString(title);
            stream.writeString(description);
            TLObject.writeNullable(stream, photo);
            stream.writeString(embed_url);
            stream.writeInt32(duration);
            stream.writeString(author);
            TLObject.writeNullable(stream, document);
            stream.writeInt32(date);
        }
    }

    public static class TL_webPageEmpty extends WebPage {
        public static final int constructor = 0x7f882654;


        public static TL_webPageEmpty TLdeserialize(InputSerializedData stream, int constructor, boolean exception) {
            TL_webPageEmpty result = null;
            switch (constructor) {
                case 0x7f882654: result = new TL_webPageEmpty(); break;
            }
            return TLObject.finish(result, stream, constructor, exception, "TL_webPageEmpty");
        }

        public static final Companion Companion = new Companion();

        /** Kotlin-style access to {@link #TLdeserialize}. */
        public static class Companion {
            public TL_webPageEmpty TLdeserialize(InputSerializedData stream, int constructor, boolean exception) {
                return TL_webPageEmpty.TLdeserialize(stream, constructor, exception);
            }
        }

        @Override
        public int classId() {
            return constructor;
        }
    }

    public static class TL_webPagePending extends WebPage {
        public static final int constructor = 0x2ff12e00;


        public static TL_webPagePending TLdeserialize(InputSerializedData stream, int constructor, boolean exception) {
            TL_webPagePending result = null;
            switch (constructor) {
                case 0x2ff12e00: result = new TL_webPagePending(); break;
            }
            return TLObject.finish(result, stream, constructor, exception, "TL_webPagePending");
        }

        public static final Companion Companion = new Companion();

        /** Kotlin-style access to {@link #TLdeserialize}. */
        public static class Companion {
            public TL_webPagePending TLdeserialize(InputSerializedData stream, int constructor, boolean exception) {
                return TL_webPagePending.TLdeserialize(stream, constructor, exception);
            }
        }

        @Override
        public int classId() {
            return constructor;
        }
    }

    public static class TL_webPage extends WebPage {
        public static final int constructor = 0x20024197;


        public static TL_webPage TLdeserialize(InputSerializedData stream, int constructor, boolean exception) {
            TL_webPage result = null;
            switch (constructor) {
                case 0x20024197: result = new TL_webPage(); break;
            }
            return TLObject.finish(result, stream, constructor, exception, "TL_webPage");
        }

        public static final Companion Companion = new Companion();

        /** Kotlin-style access to {@link #TLdeserialize}. */
        public static class Companion {
            public TL_webPage TLdeserialize(InputSerializedData stream, int constructor, boolean exception) {
                return TL_webPage.TLdeserialize(stream, constructor, exception);
            }
        }

        @Override
        public int classId() {
            return constructor;
        }
    }

    public static class MessageMedia extends TLObject {
        public static final int constructor = 0xb95add91;

        public int flags;
        public Photo photo;
        public Document document;
        public GeoPoint geo;
        public WebPage webpage;
        public int ttl_seconds;
        public boolean spoiler;
        public boolean video;
        public boolean round;
        public boolean voice;
        public String title;
        public String address;
        public String provider;
        public String venue_id;
        public String phone_number;
        public String first_name;
        public String last_name;
        public String vcard;
        public long user_id;
        public String emoticon;
        public int value;
        public int period;
        public int heading;
        public int proximity_notification_radius;
        public String description;
        public String currency;
        public long total_amount;
        public String start_param;
        public ArrayList<Long> channels = new ArrayList<>();
        public ArrayList<Long> winners = new ArrayList<>();
        public ArrayList<Document> alt_documents = new ArrayList<>();

        public static MessageMedia TLdeserialize(InputSerializedData stream, int constructor, boolean exception) {
            MessageMedia result = null;
            switch (constructor) {
                case 0xb95add91: result = new MessageMedia(); break;
                case 0x76de5b6d: result = new TL_messageMediaEmpty(); break;
                case 0x0aaee2b1: result = new TL_messageMediaPhoto(); break;
                case 0x590c8866: result = new TL_messageMediaDocument(); break;
                case 0x54d8024b: result = new TL_messageMediaGeo(); break;
                case 0x994b5239: result = new TL_messageMediaGeoLive(); break;
                case 0x97763bec: result = new TL_messageMediaContact(); break;
                case 0x8f887da4: result = new TL_messageMediaVenue(); break;
                case 0x410090c9: result = new TL_messageMediaWebPage(); break;
                case 0x3bbff01e: result = new TL_messageMediaGame(); break;
                case 0x4b71ca90: result = new TL_messageMediaInvoice(); break;
                case 0x9c283bd7: result = new TL_messageMediaPoll(); break;
                case 0xb99a23c6: result = new TL_messageMediaDice(); break;
                case 0x2bf516c1: result = new TL_messageMediaGiveaway(); break;
                case 0x181c5f23: result = new TL_messageMediaGiveawayResults(); break;
                case 0xf7593f57: result = new TL_messageMediaPaidMedia(); break;
                case 0xd71e5390: result = new TL_messageMediaToDo(); break;
                case 0x2939e090: result = new TL_messageMediaUnsupported(); break;
                case 0xf54f6291: result = new TL_messageMediaStory(); break;
                case 0xc9dedd61: result = new TL_messageMediaAudio_layer45(); break;
                case 0x13843d10: result = new TL_messageMediaVideo_layer45(); break;
                case 0xd8f26487: result = new TL_messageMediaVideo_old(); break;
            }
            return TLObject.finish(result, stream, constructor, exception, "MessageMedia");
        }

        public static final Companion Companion = new Companion();

        /** Kotlin-style access to {@link #TLdeserialize}. */
        public static class Companion {
            public MessageMedia TLdeserialize(InputSerializedData stream, int constructor, boolean exception) {
                return MessageMedia.TLdeserialize(stream, constructor, exception);
            }
        }

        @Override
        public int classId() {
            return constructor;
        }

        @Override
        public void readParams(InputSerializedData stream, boolean exception) {
            flags = stream.readInt32(exception);
            photo = TLObject.readNullable(stream, exception, Photo::TLdeserialize);
            document = TLObject.readNullable(stream, exception, Document::TLdeserialize);
            geo = TLObject.readNullable(stream, exception, GeoPoint::TLdeserialize);
            webpage = TLObject.readNullable(stream, exception, WebPage::TLdeserialize);
            ttl_seconds = stream.readInt32(exception);
            spoiler = stream.readBool(exception);
            video = stream.readBool(exception);
            round = stream.readBool(exception);
            voice = stream.readBool(exception);
            title = stream.readString(exception);
            address = stream.readString(exception);
            provider = stream.readString(exception);
            venue_id = stream.readString(exception);
            phone_number = stream.readString(exception);
            first_name = stream.readString(exception);
            last_name = stream.readString(exception);
            vcard = stream.readString(exception);
            user_id = stream.readInt64(exception);
            emoticon = stream.readString(exception);
            value = stream.readInt32(exception);
            period = stream.readInt32(exception);
            heading = stream.readInt32(exception);
            proximity_notification_radius = stream.readInt32(exception);
            description = stream.readString(exception);
            currency = stream.readString(exception);
            total_amount = stream.readInt64(exception);
            start_param = stream.readString(exception);
            channels = Vector.deserializeLong(stream, exception);
            winners = Vector.deserializeLong(stream, exception);
            alt_documents = Vector.deserialize(stream, Document::TLdeserialize, exception);
        }

        @Override
        protected void writeParams(OutputSerializedData stream) {
            stream.writeInt32(flags);
            TLObject.writeNullable(stream, photo);
            TLObject.writeNullable(stream, document);
            TLObject.writeNullable(stream, geo);
            TLObject.writeNullable(stream, webpage);
            stream.writeInt32(ttl_seconds);
            stream.writeBool(spoiler);
            stream.writeBool(video);
            stream.writeBool(round);
            stream.writeBool(voice);
            stream.writeString(title);
            stream.writeString(address);
            stream.writeString(provider);
            stream.writeString(venue_id);
            stream.writeString(phone_number);
            stream.writeString(first_name);
            stream.writeString(last_name);
            stream.writeString(vcard);
            stream.writeInt64(user_id);
            stream.writeString(emoticon);
            stream.writeInt32(value);
            stream.writeInt32(period);
            stream.writeInt32(heading);
            stream.writeInt32(proximity_notification_radius);
            stream.writeString(description);
            stream.writeString(currency);
            stream.writeInt64(total_amount);
            stream.writeString(start_param);
            Vector.serializeLong(stream, channels);
            Vector.serializeLong(stream, winners);
            Vector.serialize(stream, alt_documents);
        }
    }

    public static class TL_messageMediaEmpty extends MessageMedia {
        public static final int constructor = 0x76de5b6d;


        public static TL_messageMediaEmpty TLdeserialize(InputSerializedData stream, int constructor, boolean exception) {
            TL_messageMediaEmpty result = null;
            switch (constructor) {
                case 0x76de5b6d: result = new TL_messageMediaEmpty(); break;
            }
            return TLObject.finish(result, stream, constructor, exception, "TL_messageMediaEmpty");
        }

        public static final Companion Companion = new Companion();

        /** Kotlin-style access to {@link #TLdeserialize}. */
        public static class Companion {
            public TL_messageMediaEmpty TLdeserialize(InputSerializedData stream, int constructor, boolean exception) {
                return TL_messageMediaEmpty.TLdeserialize(stream, constructor, exception);
            }
        }

        @Override
        public int classId() {
            return constructor;
        }
    }

    public static class TL_messageMediaPhoto extends MessageMedia {
        public static final int constructor = 0x0aaee2b1;


        public static TL_messageMediaPhoto TLdeserialize(InputSerializedData stream, int constructor, boolean exception) {
            TL_messageMediaPhoto result = null;
            switch (constructor) {
                case 0x0aaee2b1: result = new TL_messageMediaPhoto(); break;
            }
            return TLObject.finish(result, stream, constructor, exception, "TL_messageMediaPhoto");
        }

        public static final Companion Companion = new Companion();

        /** Kotlin-style access to {@link #TLdeserialize}. */
        public static class Companion {
            public TL_messageMediaPhoto TLdeserialize(InputSerializedData stream, int constructor, boolean exception) {
                return TL_messageMediaPhoto.TLdeserialize(stream, constructor, exception);
            }
        }

        @Override
        public int classId() {
            return constructor;
        }
    }

    public static class TL_messageMediaDocument extends MessageMedia {
        public static final int constructor = 0x590c8866;


        public static TL_messageMediaDocument TLdeserialize(InputSerializedData stream, int constructor, boolean exception) {
            TL_messageMediaDocument result = null;
            switch (constructor) {
                case 0x590c8866: result = new TL_messageMediaDocument(); break;
            }
            return TLObject.finish(result, stream, constructor, exception, "TL_messageMediaDocument");
        }

        public static final Companion Companion = new Companion();

        /** Kotlin-style access to {@link #TLdeserialize}. */
        public static class Companion {
            public TL_messageMediaDocument TLdeserialize(InputSerializedData stream, int constructor, boolean exception) {
                return TL_messageMediaDocument.TLdeserialize(stream, constructor, exception);
            }
        }

        @Override
        public int classId() {
            return constructor;
        }
    }

    public static class TL_messageMediaGeo extends MessageMedia {
        public static final int constructor = 0x54d8024b;


        public static TL_messageMediaGeo TLdeserialize(InputSerializedData stream, int constructor, boolean exception) {
            TL_messageMediaGeo result = null;
            switch (constructor) {
                case 0x54d8024b: result = new TL_messageMediaGeo(); break;
            }
            return TLObject.finish(result, stream, constructor, exception, "TL_messageMediaGeo");
        }

        public static final Companion Companion = new Companion();

        /** Kotlin-style access to {@link #TLdeserialize}. */
        public static class Companion {
            public TL_messageMediaGeo TLdeserialize(InputSerializedData stream, int constructor, boolean exception) {
                return TL_messageMediaGeo.TLdeserialize(stream, constructor, exception);
            }
        }

        @Override
        public int classId() {
            return constructor;
        }
    }

    public static class TL_messageMediaGeoLive extends MessageMedia {
        public static final int constructor = 0x994b5239;


        public static TL_messageMediaGeoLive TLdeserialize(InputSerializedData stream, int constructor, boolean exception) {
            TL_messageMediaGeoLive result = null;
            switch (constructor) {
                case 0x994b5239: result = new TL_messageMediaGeoLive(); break;
            }
            return TLObject.finish(result, stream, constructor, exception, "TL_messageMediaGeoLive");
        }

        public static final Companion Companion = new Companion();

        /** Kotlin-style access to {@link #TLdeserialize}. */
        public static class Companion {
            public TL_messageMediaGeoLive TLdeserialize(InputSerializedData stream, int constructor, boolean exception) {
                return TL_messageMediaGeoLive.TLdeserialize(stream, constructor, exception);
            }
        }

        @Override
        public int classId() {
            return constructor;
        }
    }

    public static class TL_messageMediaContact extends MessageMedia {
        public static final int constructor = 0x97763bec;


        public static TL_messageMediaContact TLdeserialize(InputSerializedData stream, int constructor, boolean exception) {
            TL_messageMediaContact result = null;
            switch (constructor) {
                case 0x97763bec: result = new TL_messageMediaContact(); break;
            }
            return TLObject.finish(result, stream, constructor, exception, "TL_messageMediaContact");
        }

        public static final Companion Companion = new Companion();

        /** Kotlin-style access to {@link #TLdeserialize}. */
        public static class Companion {
            public TL_messageMediaContact TLdeserialize(InputSerializedData stream, int constructor, boolean exception) {
                return TL_messageMediaContact.TLdeserialize(stream, constructor, exception);
            }
        }

        @Override
        public int classId() {
            return constructor;
        }
    }

    public static class TL_messageMediaVenue extends MessageMedia {
        public static final int constructor = 0x8f887da4;


        public static TL_messageMediaVenue TLdeserialize(InputSerializedData stream, int constructor, boolean exception) {
            TL_messageMediaVenue result = null;
            switch (constructor) {
                case 0x8f887da4: result = new TL_messageMediaVenue(); break;
            }
            return TLObject.finish(result, stream, constructor, exception, "TL_messageMediaVenue");
        }

        public static final Companion Companion = new Companion();

        /** Kotlin-style access to {@link #TLdeserialize}. */
        public static class Companion {
            public TL_messageMediaVenue TLdeserialize(InputSerializedData stream, int constructor, boolean exception) {
                return TL_messageMediaVenue.TLdeserialize(stream, constructor, exception);
            }
        }

        @Override
        public int classId() {
            return constructor;
        }
    }

    public static class TL_messageMediaWebPage extends MessageMedia {
        public static final int constructor = 0x410090c9;


        public static TL_messageMediaWebPage TLdeserialize(InputSerializedData stream, int constructor, boolean exception) {
            TL_messageMediaWebPage result = null;
            switch (constructor) {
                case 0x410090c9: result = new TL_messageMediaWebPage(); break;
            }
            return TLObject.finish(result, stream, constructor, exception, "TL_messageMediaWebPage");
        }

        public static final Companion Companion = new Companion();

        /** Kotlin-style access to {@link #TLdeserialize}. */
        public static class Companion {
            public TL_messageMediaWebPage TLdeserialize(InputSerializedData stream, int constructor, boolean exception) {
                return TL_messageMediaWebPage.TLdeserialize(stream, constructor, exception);
            }
        }

        @Override
        public int classId() {
            return constructor;
        }
    }

    public static class TL_messageMediaGame extends MessageMedia {
        public static final int constructor = 0x3bbff01e;


        public static TL_messageMediaGame TLdeserialize(InputSerializedData stream, int constructor, boolean exception) {
            TL_messageMediaGame result = null;
            switch (constructor) {
                case 0x3bbff01e: result = new TL_messageMediaGame(); break;
            }
            return TLObject.finish(result, stream, constructor, exception, "TL_messageMediaGame");
        }

        public static final Companion Companion = new Companion();

        /** Kotlin-style access to {@link #TLdeserialize}. */
        public static class Companion {
            public TL_messageMediaGame TLdeserialize(InputSerializedData stream, int constructor, boolean exception) {
                return TL_messageMediaGame.TLdeserialize(stream, constructor, exception);
            }
        }

        @Override
        public int classId() {
            return constructor;
        }
    }

    public static class TL_messageMediaInvoice extends MessageMedia {
        public static final int constructor = 0x4b71ca90;


        public static TL_messageMediaInvoice TLdeserialize(InputSerializedData stream, int constructor, boolean exception) {
            TL_messageMediaInvoice result = null;
            switch (constructor) {
                case 0x4b71ca90: result = new TL_messageMediaInvoice(); break;
            }
            return TLObject.finish(result, stream, constructor, exception, "TL_messageMediaInvoice");
        }

        public static final Companion Companion = new Companion();

        /** Kotlin-style access to {@link #TLdeserialize}. */
        public static class Companion {
            public TL_messageMediaInvoice TLdeserialize(InputSerializedData stream, int constructor, boolean exception) {
                return TL_messageMediaInvoice.TLdeserialize(stream, constructor, exception);
            }
        }

        @Override
        public int classId() {
            return constructor;
        }
    }

    public static class TL_messageMediaPoll extends MessageMedia {
        public static final int constructor = 0x9c283bd7;


        public static TL_messageMediaPoll TLdeserialize(InputSerializedData stream, int constructor, boolean exception) {
            TL_messageMediaPoll result = null;
            switch (constructor) {
                case 0x9c283bd7: result = new TL_messageMediaPoll(); break;
            }
            return TLObject.finish(result, stream, constructor, exception, "TL_messageMediaPoll");
        }

        public static final Companion Companion = new Companion();

        /** Kotlin-style access to {@link #TLdeserialize}. */
        public static class Companion {
            public TL_messageMediaPoll TLdeserialize(InputSerializedData stream, int constructor, boolean exception) {
                return TL_messageMediaPoll.TLdeserialize(stream, constructor, exception);
            }
        }

        @Override
        public int classId() {
            return constructor;
        }
    }

    public static class TL_messageMediaDice extends MessageMedia {
        public static final int constructor = 0xb99a23c6;


        public static TL_messageMediaDice TLdeserialize(InputSerializedData stream, int constructor, boolean exception) {
            TL_messageMediaDice result = null;
            switch (constructor) {
                case 0xb99a23c6: result = new TL_messageMediaDice(); break;
            }
            return TLObject.finish(result, stream, constructor, exception, "TL_messageMediaDice");
        }

        public static final Companion Companion = new Companion();

        /** Kotlin-style access to {@link #TLdeserialize}. */
        public static class Companion {
            public TL_messageMediaDice TLdeserialize(InputSerializedData stream, int constructor, boolean exception) {
                return TL_messageMediaDice.TLdeserialize(stream, constructor, exception);
            }
        }

        @Override
        public int classId() {
            return constructor;
        }
    }

    public static class TL_messageMediaGiveaway extends MessageMedia {
        public static final int constructor = 0x2bf516c1;


        public static TL_messageMediaGiveaway TLdeserialize(InputSerializedData stream, int constructor, boolean exception) {
            TL_messageMediaGiveaway result = null;
            switch (constructor) {
                case 0x2bf516c1: result = new TL_messageMediaGiveaway(); break;
            }
            return TLObject.finish(result, stream, constructor, exception, "TL_messageMediaGiveaway");
        }

        public static final Companion Companion = new Companion();

        /** Kotlin-style access to {@link #TLdeserialize}. */
        public static class Companion {
            public TL_messageMediaGiveaway TLdeserialize(InputSerializedData stream, int constructor, boolean exception) {
                return TL_messageMediaGiveaway.TLdeserialize(stream, constructor, exception);
            }
        }

        @Override
        public int classId() {
            return constructor;
        }
    }

    public static class TL_messageMediaGiveawayResults extends MessageMedia {
        public static final int constructor = 0x181c5f23;


        public static TL_messageMediaGiveawayResults TLdeserialize(InputSerializedData stream, int constructor, boolean exception) {
            TL_messageMediaGiveawayResults result = null;
            switch (constructor) {
                case 0x181c5f23: result = new TL_messageMediaGiveawayResults(); break;
            }
            return TLObject.finish(result, stream, constructor, exception, "TL_messageMediaGiveawayResults");
        }

        public static final Companion Companion = new Companion();

        /** Kotlin-style access to {@link #TLdeserialize}. */
        public static class Companion {
            public TL_messageMediaGiveawayResults TLdeserialize(InputSerializedData stream, int constructor, boolean exception) {
                return TL_messageMediaGiveawayResults.TLdeserialize(stream, constructor, exception);
            }
        }

        @Override
        public int classId() {
            return constructor;
        }
    }

    public static class TL_messageMediaPaidMedia extends MessageMedia {
        public static final int constructor = 0xf7593f57;


        public static TL_messageMediaPaidMedia TLdeserialize(InputSerializedData stream, int constructor, boolean exception) {
            TL_messageMediaPaidMedia result = null;
            switch (constructor) {
                case 0xf7593f57: result = new TL_messageMediaPaidMedia(); break;
            }
            return TLObject.finish(result, stream, constructor, exception, "TL_messageMediaPaidMedia");
        }

        public static final Companion Companion = new Companion();

        /** Kotlin-style access to {@link #TLdeserialize}. */
        public static class Companion {
            public TL_messageMediaPaidMedia TLdeserialize(InputSerializedData stream, int constructor, boolean exception) {
                return TL_messageMediaPaidMedia.TLdeserialize(stream, constructor, exception);
            }
        }

        @Override
        public int classId() {
            return constructor;
        }
    }

    public static class TL_messageMediaToDo extends MessageMedia {
        public static final int constructor = 0xd71e5390;


        public static TL_messageMediaToDo TLdeserialize(InputSerializedData stream, int constructor, boolean exception) {
            TL_messageMediaToDo result = null;
            switch (constructor) {
                case 0xd71e5390: result = new TL_messageMediaToDo(); break;
            }
            return TLObject.finish(result, stream, constructor, exception, "TL_messageMediaToDo");
        }

        public static final Companion Companion = new Companion();

        /** Kotlin-style access to {@link #TLdeserialize}. */
        public static class Companion {
            public TL_messageMediaToDo TLdeserialize(InputSerializedData stream, int constructor, boolean exception) {
                return TL_messageMediaToDo.TLdeserialize(stream, constructor, exception);
            }
        }

        @Override
        public int classId() {
            return constructor;
        }
    }

    public static class TL_messageMediaUnsupported extends MessageMedia {
        public static final int constructor = 0x2939e090;


        public static TL_messageMediaUnsupported TLdeserialize(InputSerializedData stream, int constructor, boolean exception) {
            TL_messageMediaUnsupported result = null;
            switch (constructor) {
                case 0x2939e090: result = new TL_messageMediaUnsupported(); break;
            }
            return TLObject.finish(result, stream, constructor, exception, "TL_messageMediaUnsupported");
        }

        public static final Companion Companion = new Companion();

        /** Kotlin-style access to {@link #TLdeserialize}. */
        public static class Companion {
            public TL_messageMediaUnsupported TLdeserialize(InputSerializedData stream, int constructor, boolean exception) {
                return TL_messageMediaUnsupported.TLdeserialize(stream, constructor, exception);
            }
        }

        @Override
        public int classId() {
            return constructor;
        }
    }

    public static class TL_messageMediaStory extends MessageMedia {
        public static final int constructor = 0xf54f6291;


        public static TL_messageMediaStory TLdeserialize(InputSerializedData stream, int constructor, boolean exception) {
            TL_messageMediaStory result = null;
            switch (constructor) {
                case 0xf54f6291: result = new TL_messageMediaStory(); break;
            }
            return TLObject.finish(result, stream, constructor, exception, "TL_messageMediaStory");
        }

        public static final Companion Companion = new Companion();

        /** Kotlin-style access to {@link #TLdeserialize}. */
        public static class Companion {
            public TL_messageMediaStory TLdeserialize(InputSerializedData stream, int constructor, boolean exception) {
                return TL_messageMediaStory.TLdeserialize(stream, constructor, exception);
            }
        }

        @Override
        public int classId() {
            return constructor;
        }
    }

    public static class TL_messageMediaAudio_layer45 extends MessageMedia {
        public static final int constructor = 0xc9dedd61;


        public static TL_messageMediaAudio_layer45 TLdeserialize(InputSerializedData stream, int constructor, boolean exception) {
            TL_messageMediaAudio_layer45 result = null;
            switch (constructor) {
                case 0xc9dedd61: result = new TL_messageMediaAudio_layer45(); break;
            }
            return TLObject.finish(result, stream, constructor, exception, "TL_messageMediaAudio_layer45");
        }

        public static final Companion Companion = new Companion();

        /** Kotlin-style access to {@link #TLdeserialize}. */
        public static class Companion {
            public TL_messageMediaAudio_layer45 TLdeserialize(InputSerializedData stream, int constructor, boolean exception) {
                return TL_messageMediaAudio_layer45.TLdeserialize(stream, constructor, exception);
            }
        }

        @Override
        public int classId() {
            return constructor;
        }
    }

    public static class TL_messageMediaVideo_layer45 extends MessageMedia {
        public static final int constructor = 0x13843d10;


        public static TL_messageMediaVideo_layer45 TLdeserialize(InputSerializedData stream, int constructor, boolean exception) {
            TL_messageMediaVideo_layer45 result = null;
            switch (constructor) {
                case 0x13843d10: result = new TL_messageMediaVideo_layer45(); break;
            }
            return TLObject.finish(result, stream, constructor, exception, "TL_messageMediaVideo_layer45");
        }

        public static final Companion Companion = new Companion();

        /** Kotlin-style access to {@link #TLdeserialize}. */
        public static class Companion {
            public TL_messageMediaVideo_layer45 TLdeserialize(InputSerializedData stream, int constructor, boolean exception) {
                return TL_messageMediaVideo_layer45.TLdeserialize(stream, constructor, exception);
            }
        }

        @Override
        public int classId() {
            return constructor;
        }
    }

    public static class TL_messageMediaVideo_old extends MessageMedia {
        public static final int constructor = 0xd8f26487;


        public static TL_messageMediaVideo_old TLdeserialize(InputSerializedData stream, int constructor, boolean exception) {
            TL_messageMediaVideo_old result = null;
            switch (constructor) {
                case 0xd8f26487: result = new TL_messageMediaVideo_old(); break;
            }
            return TLObject.finish(result, stream, constructor, exception, "TL_messageMediaVideo_old");
        }

        public static final Companion Companion = new Companion();

        /** Kotlin-style access to {@link #TLdeserialize}. */
        public static class Companion {
            public TL_messageMediaVideo_old TLdeserialize(InputSerializedData stream, int constructor, boolean exception) {
                return TL_messageMediaVideo_old.TLdeserialize(stream, constructor, exception);
            }
        }

        @Override
        public int classId() {
            return constructor;
        }
    }

    public static class MessageFwdHeader extends TLObject {
        public static final int constructor = 0xbc7ee5f8;

        public int flags;
        public boolean imported;
        public Peer from_id;
        public String from_name;
        public int date;
        public int channel_post;
        public String post_author;
        public Peer saved_from_peer;
        public int saved_from_msg_id;
        public Peer saved_from_id;
        public String saved_from_name;
        public int saved_date;
        public String psa_type;

        public static MessageFwdHeader TLdeserialize(InputSerializedData stream, int constructor, boolean exception) {
            MessageFwdHeader result = null;
            switch (constructor) {
                case 0xbc7ee5f8: result = new MessageFwdHeader(); break;
                case 0x769c1500: result = new TL_messageFwdHeader(); break;
            }
            return TLObject.finish(result, stream, constructor, exception, "MessageFwdHeader");
        }

        public static final Companion Companion = new Companion();

        /** Kotlin-style access to {@link #TLdeserialize}. */
        public static class Companion {
            public MessageFwdHeader TLdeserialize(InputSerializedData stream, int constructor, boolean exception) {
                return MessageFwdHeader.TLdeserialize(stream, constructor, exception);
            }
        }

        @Override
        public int classId() {
            return constructor;
        }

        @Override
        public void readParams(InputSerializedData stream, boolean exception) {
            flags = stream.readInt32(exception);
            imported = stream.readBool(exception);
            from_id = TLObject.readNullable(stream, exception, Peer::TLdeserialize);
            from_name = stream.readString(exception);
            date = stream.readInt32(exception);
            channel_post = stream.readInt32(exception);
            post_author = stream.readString(exception);
            saved_from_peer = TLObject.readNullable(stream, exception, Peer::TLdeserialize);
            saved_from_msg_id = stream.readInt32(exception);
            saved_from_id = TLObject.readNullable(stream, exception, Peer::TLdeserialize);
            saved_from_name = stream.readString(exception);
            saved_date = stream.readInt32(exception);
            psa_type = stream.readString(exception);
        }

        @Override
        protected void writeParams(OutputSerializedData stream) {
            stream.writeInt32(flags);
            stream.writeBool(imported);
            TLObject.writeNullable(stream, from_id);
            stream.writeString(from_name);
            stream.writeInt32(date);
            stream.writeInt32(channel_post);
            stream.writeString(post_author);
            TLObject.writeNullable(stream, saved_from_peer);
            stream.writeInt32(saved_from_msg_id);
            TLObject.writeNullable(stream, saved_from_id);
            stream.writeString(saved_from_name);
            stream.writeInt32(saved_date);
            stream.writeString(psa_type);
        }
    }

    public static class TL_messageFwdHeader extends MessageFwdHeader {
        public static final int constructor = 0x769c1500;


        public static TL_messageFwdHeader TLdeserialize(InputSerializedData stream, int constructor, boolean exception) {
            TL_messageFwdHeader result = null;
            switch (constructor) {
                case 0x769c1500: result = new TL_messageFwdHeader(); break;
            }
            return TLObject.finish(result, stream, constructor, exception, "TL_messageFwdHeader");
        }

        public static final Companion Companion = new Companion();

        /** Kotlin-style access to {@link #TLdeserialize}. */
        public static class Companion {
            public TL_messageFwdHeader TLdeserialize(InputSerializedData stream, int constructor, boolean exception) {
                return TL_messageFwdHeader.TLdeserialize(stream, constructor, exception);
            }
        }

        @Override
        public int classId() {
            return constructor;
        }
    }

    public static class MessageReplyHeader extends TLObject {
        public static final int constructor = 0x704d061d;

        public int flags;
        public boolean reply_to_scheduled;
        public boolean forum_topic;
        public boolean quote;
        public int reply_to_msg_id;
        public Peer reply_to_peer_id;
        public MessageFwdHeader reply_from;
        public MessageMedia reply_media;
        public int reply_to_top_id;
        public String quote_text;
        public ArrayList<MessageEntity> quote_entities = new ArrayList<>();
        public int quote_offset;
        public int story_id;
        public Peer peer;
        public boolean reply_to_ephemeral;

        public static MessageReplyHeader TLdeserialize(InputSerializedData stream, int constructor, boolean exception) {
            MessageReplyHeader result = null;
            switch (constructor) {
                case 0x704d061d: result = new MessageReplyHeader(); break;
                case 0x11955556: result = new TL_messageReplyHeader(); break;
                case 0x2c8677ae: result = new TL_messageReplyStoryHeader(); break;
            }
            return TLObject.finish(result, stream, constructor, exception, "MessageReplyHeader");
        }

        public static final Companion Companion = new Companion();

        /** Kotlin-style access to {@link #TLdeserialize}. */
        public static class Companion {
            public MessageReplyHeader TLdeserialize(InputSerializedData stream, int constructor, boolean exception) {
                return MessageReplyHeader.TLdeserialize(stream, constructor, exception);
            }
        }

        @Override
        public int classId() {
            return constructor;
        }

        @Override
        public void readParams(InputSerializedData stream, boolean exception) {
            flags = stream.readInt32(exception);
            reply_to_scheduled = stream.readBool(exception);
            forum_topic = stream.readBool(exception);
            quote = stream.readBool(exception);
            reply_to_msg_id = stream.readInt32(exception);
            reply_to_peer_id = TLObject.readNullable(stream, exception, Peer::TLdeserialize);
            reply_from = TLObject.readNullable(stream, exception, MessageFwdHeader::TLdeserialize);
            reply_media = TLObject.readNullable(stream, exception, MessageMedia::TLdeserialize);
            reply_to_top_id = stream.readInt32(exception);
            quote_text = stream.readString(exception);
            quote_entities = Vector.deserialize(stream, MessageEntity::TLdeserialize, exception);
            quote_offset = stream.readInt32(exception);
            story_id = stream.readInt32(exception);
            peer = TLObject.readNullable(stream, exception, Peer::TLdeserialize);
            reply_to_ephemeral = stream.readBool(exception);
        }

        @Override
        protected void writeParams(OutputSerializedData stream) {
            stream.writeInt32(flags);
            stream.writeBool(reply_to_scheduled);
            stream.writeBool(forum_topic);
            stream.writeBool(quote);
            stream.writeInt32(reply_to_msg_id);
            TLObject.writeNullable(stream, reply_to_peer_id);
            TLObject.writeNullable(stream, reply_from);
            TLObject.writeNullable(stream, reply_media);
            stream.writeInt32(reply_to_top_id);
            stream.writeString(quote_text);
            Vector.serialize(stream, quote_entities);
            stream.writeInt32(quote_offset);
            stream.writeInt32(story_id);
            TLObject.writeNullable(stream, peer);
            stream.writeBool(reply_to_ephemeral);
        }
    }

    public static class TL_messageReplyHeader extends MessageReplyHeader {
        public static final int constructor = 0x11955556;


        public static TL_messageReplyHeader TLdeserialize(InputSerializedData stream, int constructor, boolean exception) {
            TL_messageReplyHeader result = null;
            switch (constructor) {
                case 0x11955556: result = new TL_messageReplyHeader(); break;
            }
            return TLObject.finish(result, stream, constructor, exception, "TL_messageReplyHeader");
        }

        public static final Companion Companion = new Companion();

        /** Kotlin-style access to {@link #TLdeserialize}. */
        public static class Companion {
            public TL_messageReplyHeader TLdeserialize(InputSerializedData stream, int constructor, boolean exception) {
                return TL_messageReplyHeader.TLdeserialize(stream, constructor, exception);
            }
        }

        @Override
        public int classId() {
            return constructor;
        }
    }

    public static class TL_messageReplyStoryHeader extends MessageReplyHeader {
        public static final int constructor = 0x2c8677ae;


        public static TL_messageReplyStoryHeader TLdeserialize(InputSerializedData stream, int constructor, boolean exception) {
            TL_messageReplyStoryHeader result = null;
            switch (constructor) {
                case 0x2c8677ae: result = new TL_messageReplyStoryHeader(); break;
            }
            return TLObject.finish(result, stream, constructor, exception, "TL_messageReplyStoryHeader");
        }

        public static final Companion Companion = new Companion();

        /** Kotlin-style access to {@link #TLdeserialize}. */
        public static class Companion {
            public TL_messageReplyStoryHeader TLdeserialize(InputSerializedData stream, int constructor, boolean exception) {
                return TL_messageReplyStoryHeader.TLdeserialize(stream, constructor, exception);
            }
        }

        @Override
        public int classId() {
            return constructor;
        }
    }

    public static class MessageAction extends TLObject {
        public static final int constructor = 0xc9a11517;

        public int flags;
        public String title;
        public ArrayList<Long> users = new ArrayList<>();
        public long chat_id;
        public long channel_id;
        public Photo photo;
        public String message;
        public long call_id;
        public int duration;
        public PhoneCallDiscardReason reason;
        public boolean video;
        public String currency;
        public long total_amount;
        public long icon_emoji_id;
        public boolean closed;
        public boolean hidden;

        public static MessageAction TLdeserialize(InputSerializedData stream, int constructor, boolean exception) {
            MessageAction result = null;
            switch (constructor) {
                case 0xc9a11517: result = new MessageAction(); break;
                case 0xbf5bf6e4: result = new TL_messageActionEmpty(); break;
                case 0x59c2b085: result = new TL_messageActionChatCreate(); break;
                case 0xf81a5432: result = new TL_messageActionChatEditTitle(); break;
                case 0xc79ba841: result = new TL_messageActionChatEditPhoto(); break;
                case 0x8cf049e4: result = new TL_messageActionChatDeletePhoto(); break;
                case 0xf4f4eaee: result = new TL_messageActionChatAddUser(); break;
                case 0x187e960b: result = new TL_messageActionChatDeleteUser(); break;
                case 0xd37edd9f: result = new TL_messageActionChannelCreate(); break;
                case 0x9ef3ea4a: result = new TL_messageActionPinMessage(); break;
                case 0x698742bf: result = new TL_messageActionHistoryClear(); break;
                case 0xbe05cd8c: result = new TL_messageActionPhoneCall(); break;
                case 0x4858fe4a: result = new TL_messageActionScreenshotTaken(); break;
                case 0x12b2018b: result = new TL_messageActionCustomAction(); break;
                case 0x5f480466: result = new TL_messageActionTopicCreate(); break;
                case 0xa7444d82: result = new TL_messageActionTopicEdit(); break;
                case 0x8cc7ffa0: result = new TL_messageActionPaymentRefunded(); break;
                case 0xc6584227: result = new TL_messageActionStarGiftPurchaseOffer(); break;
                case 0x86c7fc0c: result = new TL_messageActionPaymentSent(); break;
            }
            return TLObject.finish(result, stream, constructor, exception, "MessageAction");
        }

        public static final Companion Companion = new Companion();

        /** Kotlin-style access to {@link #TLdeserialize}. */
        public static class Companion {
            public MessageAction TLdeserialize(InputSerializedData stream, int constructor, boolean exception) {
                return MessageAction.TLdeserialize(stream, constructor, exception);
            }
        }

        @Override
        public int classId() {
            return constructor;
        }

        @Override
        public void readParams(InputSerializedData stream, boolean exception) {
            flags = stream.readInt32(exception);
            title = stream.readString(exception);
            users = Vector.deserializeLong(stream, exception);
            chat_id = stream.readInt64(exception);
            channel_id = stream.readInt64(exception);
            photo = TLObject.readNullable(stream, exception, Photo::TLdeserialize);
            message = stream.readString(exception);
            call_id = stream.readInt64(exception);
            duration = stream.readInt32(exception);
            reason = TLObject.readNullable(stream, exception, PhoneCallDiscardReason::TLdeserialize);
            video = stream.readBool(exception);
            currency = stream.readString(exception);
            total_amount = stream.readInt64(exception);
            icon_emoji_id = stream.readInt64(exception);
            closed = stream.readBool(exception);
            hidden = stream.readBool(exception);
        }

        @Override
        protected void writeParams(OutputSerializedData stream) {
            stream.writeInt32(flags);
            stream.writeString(title);
            Vector.serializeLong(stream, users);
            stream.writeInt64(chat_id);
            stream.writeInt64(channel_id);
            TLObject.writeNullable(stream, photo);
            stream.writeString(message);
            stream.writeInt64(call_id);
            stream.writeInt32(duration);
            TLObject.writeNullable(stream, reason);
            stream.writeBool(video);
            stream.writeString(currency);
            stream.writeInt64(total_amount);
            stream.writeInt64(icon_emoji_id);
            stream.writeBool(closed);
            stream.writeBool(hidden);
        }
    }

    public static class TL_messageActionEmpty extends MessageAction {
        public static final int constructor = 0xbf5bf6e4;


        public static TL_messageActionEmpty TLdeserialize(InputSerializedData stream, int constructor, boolean exception) {
            TL_messageActionEmpty result = null;
            switch (constructor) {
                case 0xbf5bf6e4: result = new TL_messageActionEmpty(); break;
            }
            return TLObject.finish(result, stream, constructor, exception, "TL_messageActionEmpty");
        }

        public static final Companion Companion = new Companion();

        /** Kotlin-style access to {@link #TLdeserialize}. */
        public static class Companion {
            public TL_messageActionEmpty TLdeserialize(InputSerializedData stream, int constructor, boolean exception) {
                return TL_messageActionEmpty.TLdeserialize(stream, constructor, exception);
            }
        }

        @Override
        public int classId() {
            return constructor;
        }
    }

    public static class TL_messageActionChatCreate extends MessageAction {
        public static final int constructor = 0x59c2b085;


        public static TL_messageActionChatCreate TLdeserialize(InputSerializedData stream, int constructor, boolean exception) {
            TL_messageActionChatCreate result = null;
            switch (constructor) {
                case 0x59c2b085: result = new TL_messageActionChatCreate(); break;
            }
            return TLObject.finish(result, stream, constructor, exception, "TL_messageActionChatCreate");
        }

        public static final Companion Companion = new Companion();

        /** Kotlin-style access to {@link #TLdeserialize}. */
        public static class Companion {
            public TL_messageActionChatCreate TLdeserialize(InputSerializedData stream, int constructor, boolean exception) {
                return TL_messageActionChatCreate.TLdeserialize(stream, constructor, exception);
            }
        }

        @Override
        public int classId() {
            return constructor;
        }
    }

    public static class TL_messageActionChatEditTitle extends MessageAction {
        public static final int constructor = 0xf81a5432;


        public static TL_messageActionChatEditTitle TLdeserialize(InputSerializedData stream, int constructor, boolean exception) {
            TL_messageActionChatEditTitle result = null;
            switch (constructor) {
                case 0xf81a5432: result = new TL_messageActionChatEditTitle(); break;
            }
            return TLObject.finish(result, stream, constructor, exception, "TL_messageActionChatEditTitle");
        }

        public static final Companion Companion = new Companion();

        /** Kotlin-style access to {@link #TLdeserialize}. */
        public static class Companion {
            public TL_messageActionChatEditTitle TLdeserialize(InputSerializedData stream, int constructor, boolean exception) {
                return TL_messageActionChatEditTitle.TLdeserialize(stream, constructor, exception);
            }
        }

        @Override
        public int classId() {
            return constructor;
        }
    }

    public static class TL_messageActionChatEditPhoto extends MessageAction {
        public static final int constructor = 0xc79ba841;


        public static TL_messageActionChatEditPhoto TLdeserialize(InputSerializedData stream, int constructor, boolean exception) {
            TL_messageActionChatEditPhoto result = null;
            switch (constructor) {
                case 0xc79ba841: result = new TL_messageActionChatEditPhoto(); break;
            }
            return TLObject.finish(result, stream, constructor, exception, "TL_messageActionChatEditPhoto");
        }

        public static final Companion Companion = new Companion();

        /** Kotlin-style access to {@link #TLdeserialize}. */
        public static class Companion {
            public TL_messageActionChatEditPhoto TLdeserialize(InputSerializedData stream, int constructor, boolean exception) {
                return TL_messageActionChatEditPhoto.TLdeserialize(stream, constructor, exception);
            }
        }

        @Override
        public int classId() {
            return constructor;
        }
    }

    public static class TL_messageActionChatDeletePhoto extends MessageAction {
        public static final int constructor = 0x8cf049e4;


        public static TL_messageActionChatDeletePhoto TLdeserialize(InputSerializedData stream, int constructor, boolean exception) {
            TL_messageActionChatDeletePhoto result = null;
            switch (constructor) {
                case 0x8cf049e4: result = new TL_messageActionChatDeletePhoto(); break;
            }
            return TLObject.finish(result, stream, constructor, exception, "TL_messageActionChatDeletePhoto");
        }

        public static final Companion Companion = new Companion();

        /** Kotlin-style access to {@link #TLdeserialize}. */
        public static class Companion {
            public TL_messageActionChatDeletePhoto TLdeserialize(InputSerializedData stream, int constructor, boolean exception) {
                return TL_messageActionChatDeletePhoto.TLdeserialize(stream, constructor, exception);
            }
        }

        @Override
        public int classId() {
            return constructor;
        }
    }

    public static class TL_messageActionChatAddUser extends MessageAction {
        public static final int constructor = 0xf4f4eaee;


        public static TL_messageActionChatAddUser TLdeserialize(InputSerializedData stream, int constructor, boolean exception) {
            TL_messageActionChatAddUser result = null;
            switch (constructor) {
                case 0xf4f4eaee: result = new TL_messageActionChatAddUser(); break;
            }
            return TLObject.finish(result, stream, constructor, exception, "TL_messageActionChatAddUser");
        }

        public static final Companion Companion = new Companion();

        /** Kotlin-style access to {@link #TLdeserialize}. */
        public static class Companion {
            public TL_messageActionChatAddUser TLdeserialize(InputSerializedData stream, int constructor, boolean exception) {
                return TL_messageActionChatAddUser.TLdeserialize(stream, constructor, exception);
            }
        }

        @Override
        public int classId() {
            return constructor;
        }
    }

    public static class TL_messageActionChatDeleteUser extends MessageAction {
        public static final int constructor = 0x187e960b;


        public static TL_messageActionChatDeleteUser TLdeserialize(InputSerializedData stream, int constructor, boolean exception) {
            TL_messageActionChatDeleteUser result = null;
            switch (constructor) {
                case 0x187e960b: result = new TL_messageActionChatDeleteUser(); break;
            }
            return TLObject.finish(result, stream, constructor, exception, "TL_messageActionChatDeleteUser");
        }

        public static final Companion Companion = new Companion();

        /** Kotlin-style access to {@link #TLdeserialize}. */
        public static class Companion {
            public TL_messageActionChatDeleteUser TLdeserialize(InputSerializedData stream, int constructor, boolean exception) {
                return TL_messageActionChatDeleteUser.TLdeserialize(stream, constructor, exception);
            }
        }

        @Override
        public int classId() {
            return constructor;
        }
    }

    public static class TL_messageActionChannelCreate extends MessageAction {
        public static final int constructor = 0xd37edd9f;


        public static TL_messageActionChannelCreate TLdeserialize(InputSerializedData stream, int constructor, boolean exception) {
            TL_messageActionChannelCreate result = null;
            switch (constructor) {
                case 0xd37edd9f: result = new TL_messageActionChannelCreate(); break;
            }
            return TLObject.finish(result, stream, constructor, exception, "TL_messageActionChannelCreate");
        }

        public static final Companion Companion = new Companion();

        /** Kotlin-style access to {@link #TLdeserialize}. */
        public static class Companion {
            public TL_messageActionChannelCreate TLdeserialize(InputSerializedData stream, int constructor, boolean exception) {
                return TL_messageActionChannelCreate.TLdeserialize(stream, constructor, exception);
            }
        }

        @Override
        public int classId() {
            return constructor;
        }
    }

    public static class TL_messageActionPinMessage extends MessageAction {
        public static final int constructor = 0x9ef3ea4a;


        public static TL_messageActionPinMessage TLdeserialize(InputSerializedData stream, int constructor, boolean exception) {
            TL_messageActionPinMessage result = null;
            switch (constructor) {
                case 0x9ef3ea4a: result = new TL_messageActionPinMessage(); break;
            }
            return TLObject.finish(result, stream, constructor, exception, "TL_messageActionPinMessage");
        }

        public static final Companion Companion = new Companion();

        /** Kotlin-style access to {@link #TLdeserialize}. */
        public static class Companion {
            public TL_messageActionPinMessage TLdeserialize(InputSerializedData stream, int constructor, boolean exception) {
                return TL_messageActionPinMessage.TLdeserialize(stream, constructor, exception);
            }
        }

        @Override
        public int classId() {
            return constructor;
        }
    }

    public static class TL_messageActionHistoryClear extends MessageAction {
        public static final int constructor = 0x698742bf;


        public static TL_messageActionHistoryClear TLdeserialize(InputSerializedData stream, int constructor, boolean exception) {
            TL_messageActionHistoryClear result = null;
            switch (constructor) {
                case 0x698742bf: result = new TL_messageActionHistoryClear(); break;
            }
            return TLObject.finish(result, stream, constructor, exception, "TL_messageActionHistoryClear");
        }

        public static final Companion Companion = new Companion();

        /** Kotlin-style access to {@link #TLdeserialize}. */
        public static class Companion {
            public TL_messageActionHistoryClear TLdeserialize(InputSerializedData stream, int constructor, boolean exception) {
                return TL_messageActionHistoryClear.TLdeserialize(stream, constructor, exception);
            }
        }

        @Override
        public int classId() {
            return constructor;
        }
    }

    public static class TL_messageActionPhoneCall extends MessageAction {
        public static final int constructor = 0xbe05cd8c;


        public static TL_messageActionPhoneCall TLdeserialize(InputSerializedData stream, int constructor, boolean exception) {
            TL_messageActionPhoneCall result = null;
            switch (constructor) {
                case 0xbe05cd8c: result = new TL_messageActionPhoneCall(); break;
            }
            return TLObject.finish(result, stream, constructor, exception, "TL_messageActionPhoneCall");
        }

        public static final Companion Companion = new Companion();

        /** Kotlin-style access to {@link #TLdeserialize}. */
        public static class Companion {
            public TL_messageActionPhoneCall TLdeserialize(InputSerializedData stream, int constructor, boolean exception) {
                return TL_messageActionPhoneCall.TLdeserialize(stream, constructor, exception);
            }
        }

        @Override
        public int classId() {
            return constructor;
        }
    }

    public static class TL_messageActionScreenshotTaken extends MessageAction {
        public static final int constructor = 0x4858fe4a;


        public static TL_messageActionScreenshotTaken TLdeserialize(InputSerializedData stream, int constructor, boolean exception) {
            TL_messageActionScreenshotTaken result = null;
            switch (constructor) {
                case 0x4858fe4a: result = new TL_messageActionScreenshotTaken(); break;
            }
            return TLObject.finish(result, stream, constructor, exception, "TL_messageActionScreenshotTaken");
        }

        public static final Companion Companion = new Companion();

        /** Kotlin-style access to {@link #TLdeserialize}. */
        public static class Companion {
            public TL_messageActionScreenshotTaken TLdeserialize(InputSerializedData stream, int constructor, boolean exception) {
                return TL_messageActionScreenshotTaken.TLdeserialize(stream, constructor, exception);
            }
        }

        @Override
        public int classId() {
            return constructor;
        }
    }

    public static class TL_messageActionCustomAction extends MessageAction {
        public static final int constructor = 0x12b2018b;


        public static TL_messageActionCustomAction TLdeserialize(InputSerializedData stream, int constructor, boolean exception) {
            TL_messageActionCustomAction result = null;
            switch (constructor) {
                case 0x12b2018b: result = new TL_messageActionCustomAction(); break;
            }
            return TLObject.finish(result, stream, constructor, exception, "TL_messageActionCustomAction");
        }

        public static final Companion Companion = new Companion();

        /** Kotlin-style access to {@link #TLdeserialize}. */
        public static class Companion {
            public TL_messageActionCustomAction TLdeserialize(InputSerializedData stream, int constructor, boolean exception) {
                return TL_messageActionCustomAction.TLdeserialize(stream, constructor, exception);
            }
        }

        @Override
        public int classId() {
            return constructor;
        }
    }

    public static class TL_messageActionTopicCreate extends MessageAction {
        public static final int constructor = 0x5f480466;


        public static TL_messageActionTopicCreate TLdeserialize(InputSerializedData stream, int constructor, boolean exception) {
            TL_messageActionTopicCreate result = null;
            switch (constructor) {
                case 0x5f480466: result = new TL_messageActionTopicCreate(); break;
            }
            return TLObject.finish(result, stream, constructor, exception, "TL_messageActionTopicCreate");
        }

        public static final Companion Companion = new Companion();

        /** Kotlin-style access to {@link #TLdeserialize}. */
        public static class Companion {
            public TL_messageActionTopicCreate TLdeserialize(InputSerializedData stream, int constructor, boolean exception) {
                return TL_messageActionTopicCreate.TLdeserialize(stream, constructor, exception);
            }
        }

        @Override
        public int classId() {
            return constructor;
        }
    }

    public static class TL_messageActionTopicEdit extends MessageAction {
        public static final int constructor = 0xa7444d82;


        public static TL_messageActionTopicEdit TLdeserialize(InputSerializedData stream, int constructor, boolean exception) {
            TL_messageActionTopicEdit result = null;
            switch (constructor) {
                case 0xa7444d82: result = new TL_messageActionTopicEdit(); break;
            }
            return TLObject.finish(result, stream, constructor, exception, "TL_messageActionTopicEdit");
        }

        public static final Companion Companion = new Companion();

        /** Kotlin-style access to {@link #TLdeserialize}. */
        public static class Companion {
            public TL_messageActionTopicEdit TLdeserialize(InputSerializedData stream, int constructor, boolean exception) {
                return TL_messageActionTopicEdit.TLdeserialize(stream, constructor, exception);
            }
        }

        @Override
        public int classId() {
            return constructor;
        }
    }

    public static class TL_messageActionPaymentRefunded extends MessageAction {
        public static final int constructor = 0x8cc7ffa0;


        public static TL_messageActionPaymentRefunded TLdeserialize(InputSerializedData stream, int constructor, boolean exception) {
            TL_messageActionPaymentRefunded result = null;
            switch (constructor) {
                case 0x8cc7ffa0: result = new TL_messageActionPaymentRefunded(); break;
            }
            return TLObject.finish(result, stream, constructor, exception, "TL_messageActionPaymentRefunded");
        }

        public static final Companion Companion = new Companion();

        /** Kotlin-style access to {@link #TLdeserialize}. */
        public static class Companion {
            public TL_messageActionPaymentRefunded TLdeserialize(InputSerializedData stream, int constructor, boolean exception) {
                return TL_messageActionPaymentRefunded.TLdeserialize(stream, constructor, exception);
            }
        }

        @Override
        public int classId() {
            return constructor;
        }
    }

    public static class TL_messageActionStarGiftPurchaseOffer extends MessageAction {
        public static final int constructor = 0xc6584227;


        public static TL_messageActionStarGiftPurchaseOffer TLdeserialize(InputSerializedData stream, int constructor, boolean exception) {
            TL_messageActionStarGiftPurchaseOffer result = null;
            switch (constructor) {
                case 0xc6584227: result = new TL_messageActionStarGiftPurchaseOffer(); break;
            }
            return TLObject.finish(result, stream, constructor, exception, "TL_messageActionStarGiftPurchaseOffer");
        }

        public static final Companion Companion = new Companion();

        /** Kotlin-style access to {@link #TLdeserialize}. */
        public static class Companion {
            public TL_messageActionStarGiftPurchaseOffer TLdeserialize(InputSerializedData stream, int constructor, boolean exception) {
                return TL_messageActionStarGiftPurchaseOffer.TLdeserialize(stream, constructor, exception);
            }
        }

        @Override
        public int classId() {
            return constructor;
        }
    }

    public static class TL_messageActionPaymentSent extends MessageAction {
        public static final int constructor = 0x86c7fc0c;


        public static TL_messageActionPaymentSent TLdeserialize(InputSerializedData stream, int constructor, boolean exception) {
            TL_messageActionPaymentSent result = null;
            switch (constructor) {
                case 0x86c7fc0c: result = new TL_messageActionPaymentSent(); break;
            }
            return TLObject.finish(result, stream, constructor, exception, "TL_messageActionPaymentSent");
        }

        public static final Companion Companion = new Companion();

        /** Kotlin-style access to {@link #TLdeserialize}. */
        public static class Companion {
            public TL_messageActionPaymentSent TLdeserialize(InputSerializedData stream, int constructor, boolean exception) {
                return TL_messageActionPaymentSent.TLdeserialize(stream, constructor, exception);
            }
        }

        @Override
        public int classId() {
            return constructor;
        }
    }

    public static class PhoneCallDiscardReason extends TLObject {
        public static final int constructor = 0x88f9baf0;


        public static PhoneCallDiscardReason TLdeserialize(InputSerializedData stream, int constructor, boolean exception) {
            PhoneCallDiscardReason result = null;
            switch (constructor) {
                case 0x88f9baf0: result = new PhoneCallDiscardReason(); break;
                case 0x655fff50: result = new TL_phoneCallDiscardReasonMissed(); break;
                case 0xa897b866: result = new TL_phoneCallDiscardReasonDisconnect(); break;
                case 0xeca667e0: result = new TL_phoneCallDiscardReasonHangup(); break;
                case 0x3befd715: result = new TL_phoneCallDiscardReasonBusy(); break;
            }
            return TLObject.finish(result, stream, constructor, exception, "PhoneCallDiscardReason");
        }

        public static final Companion Companion = new Companion();

        /** Kotlin-style access to {@link #TLdeserialize}. */
        public static class Companion {
            public PhoneCallDiscardReason TLdeserialize(InputSerializedData stream, int constructor, boolean exception) {
                return PhoneCallDiscardReason.TLdeserialize(stream, constructor, exception);
            }
        }

        @Override
        public int classId() {
            return constructor;
        }

        @Override
        public void readParams(InputSerializedData stream, boolean exception) {
        }

        @Override
        protected void writeParams(OutputSerializedData stream) {
        }
    }

    public static class TL_phoneCallDiscardReasonMissed extends PhoneCallDiscardReason {
        public static final int constructor = 0x655fff50;


        public static TL_phoneCallDiscardReasonMissed TLdeserialize(InputSerializedData stream, int constructor, boolean exception) {
            TL_phoneCallDiscardReasonMissed result = null;
            switch (constructor) {
                case 0x655fff50: result = new TL_phoneCallDiscardReasonMissed(); break;
            }
            return TLObject.finish(result, stream, constructor, exception, "TL_phoneCallDiscardReasonMissed");
        }

        public static final Companion Companion = new Companion();

        /** Kotlin-style access to {@link #TLdeserialize}. */
        public static class Companion {
            public TL_phoneCallDiscardReasonMissed TLdeserialize(InputSerializedData stream, int constructor, boolean exception) {
                return TL_phoneCallDiscardReasonMissed.TLdeserialize(stream, constructor, exception);
            }
        }

        @Override
        public int classId() {
            return constructor;
        }
    }

    public static class TL_phoneCallDiscardReasonDisconnect extends PhoneCallDiscardReason {
        public static final int constructor = 0xa897b866;


        public static TL_phoneCallDiscardReasonDisconnect TLdeserialize(InputSerializedData stream, int constructor, boolean exception) {
            TL_phoneCallDiscardReasonDisconnect result = null;
            switch (constructor) {
                case 0xa897b866: result = new TL_phoneCallDiscardReasonDisconnect(); break;
            }
            return TLObject.finish(result, stream, constructor, exception, "TL_phoneCallDiscardReasonDisconnect");
        }

        public static final Companion Companion = new Companion();

        /** Kotlin-style access to {@link #TLdeserialize}. */
        public static class Companion {
            public TL_phoneCallDiscardReasonDisconnect TLdeserialize(InputSerializedData stream, int constructor, boolean exception) {
                return TL_phoneCallDiscardReasonDisconnect.TLdeserialize(stream, constructor, exception);
            }
        }

        @Override
        public int classId() {
            return constructor;
        }
    }

    public static class TL_phoneCallDiscardReasonHangup extends PhoneCallDiscardReason {
        public static final int constructor = 0xeca667e0;


        public static TL_phoneCallDiscardReasonHangup TLdeserialize(InputSerializedData stream, int constructor, boolean exception) {
            TL_phoneCallDiscardReasonHangup result = null;
            switch (constructor) {
                case 0xeca667e0: result = new TL_phoneCallDiscardReasonHangup(); break;
            }
            return TLObject.finish(result, stream, constructor, exception, "TL_phoneCallDiscardReasonHangup");
        }

        public static final Companion Companion = new Companion();

        /** Kotlin-style access to {@link #TLdeserialize}. */
        public static class Companion {
            public TL_phoneCallDiscardReasonHangup TLdeserialize(InputSerializedData stream, int constructor, boolean exception) {
                return TL_phoneCallDiscardReasonHangup.TLdeserialize(stream, constructor, exception);
            }
        }

        @Override
        public int classId() {
            return constructor;
        }
    }

    public static class TL_phoneCallDiscardReasonBusy extends PhoneCallDiscardReason {
        public static final int constructor = 0x3befd715;


        public static TL_phoneCallDiscardReasonBusy TLdeserialize(InputSerializedData stream, int constructor, boolean exception) {
            TL_phoneCallDiscardReasonBusy result = null;
            switch (constructor) {
                case 0x3befd715: result = new TL_phoneCallDiscardReasonBusy(); break;
            }
            return TLObject.finish(result, stream, constructor, exception, "TL_phoneCallDiscardReasonBusy");
        }

        public static final Companion Companion = new Companion();

        /** Kotlin-style access to {@link #TLdeserialize}. */
        public static class Companion {
            public TL_phoneCallDiscardReasonBusy TLdeserialize(InputSerializedData stream, int constructor, boolean exception) {
                return TL_phoneCallDiscardReasonBusy.TLdeserialize(stream, constructor, exception);
            }
        }

        @Override
        public int classId() {
            return constructor;
        }
    }

    public static class KeyboardButtonRow extends TLObject {
        public static final int constructor = 0x30bad814;

        public ArrayList<KeyboardButton> buttons = new ArrayList<>();

        public static KeyboardButtonRow TLdeserialize(InputSerializedData stream, int constructor, boolean exception) {
            KeyboardButtonRow result = null;
            switch (constructor) {
                case 0x30bad814: result = new KeyboardButtonRow(); break;
                case 0x831640ca: result = new TL_keyboardButtonRow(); break;
            }
            return TLObject.finish(result, stream, constructor, exception, "KeyboardButtonRow");
        }

        public static final Companion Companion = new Companion();

        /** Kotlin-style access to {@link #TLdeserialize}. */
        public static class Companion {
            public KeyboardButtonRow TLdeserialize(InputSerializedData stream, int constructor, boolean exception) {
                return KeyboardButtonRow.TLdeserialize(stream, constructor, exception);
            }
        }

        @Override
        public int classId() {
            return constructor;
        }

        @Override
        public void readParams(InputSerializedData stream, boolean exception) {
            buttons = Vector.deserialize(stream, KeyboardButton::TLdeserialize, exception);
        }

        @Override
        protected void writeParams(OutputSerializedData stream) {
            Vector.serialize(stream, buttons);
        }
    }

    public static class TL_keyboardButtonRow extends KeyboardButtonRow {
        public static final int constructor = 0x831640ca;


        public static TL_keyboardButtonRow TLdeserialize(InputSerializedData stream, int constructor, boolean exception) {
            TL_keyboardButtonRow result = null;
            switch (constructor) {
                case 0x831640ca: result = new TL_keyboardButtonRow(); break;
            }
            return TLObject.finish(result, stream, constructor, exception, "TL_keyboardButtonRow");
        }

        public static final Companion Companion = new Companion();

        /** Kotlin-style access to {@link #TLdeserialize}. */
        public static class Companion {
            public TL_keyboardButtonRow TLdeserialize(InputSerializedData stream, int constructor, boolean exception) {
                return TL_keyboardButtonRow.TLdeserialize(stream, constructor, exception);
            }
        }

        @Override
        public int classId() {
            return constructor;
        }
    }

    public static class KeyboardButton extends TLObject {
        public static final int constructor = 0x5a3c555d;

        public int flags;
        public String text;
        public String url;
        public byte[] data;
        public String query;
        public boolean same_peer;
        public long user_id;
        public int button_id;

        public static KeyboardButton TLdeserialize(InputSerializedData stream, int constructor, boolean exception) {
            KeyboardButton result = null;
            switch (constructor) {
                case 0x5a3c555d: result = new KeyboardButton(); break;
                case 0x0002b560: result = new TL_keyboardButton(); break;
                case 0xf350f3bf: result = new TL_keyboardButtonUrl(); break;
                case 0x6fe177c7: result = new TL_keyboardButtonCallback(); break;
                case 0x7dd786cc: result = new TL_keyboardButtonSwitchInline(); break;
                case 0xbd465a34: result = new TL_keyboardButtonRequestPhone(); break;
                case 0x42ea1e39: result = new TL_keyboardButtonUserProfile(); break;
                case 0x042ff46c: result = new TL_keyboardButtonWebView(); break;
            }
            return TLObject.finish(result, stream, constructor, exception, "KeyboardButton");
        }

        public static final Companion Companion = new Companion();

        /** Kotlin-style access to {@link #TLdeserialize}. */
        public static class Companion {
            public KeyboardButton TLdeserialize(InputSerializedData stream, int constructor, boolean exception) {
                return KeyboardButton.TLdeserialize(stream, constructor, exception);
            }
        }

        @Override
        public int classId() {
            return constructor;
        }

        @Override
        public void readParams(InputSerializedData stream, boolean exception) {
            flags = stream.readInt32(exception);
            text = stream.readString(exception);
            url = stream.readString(exception);
            data = stream.readByteArray(exception);
            query = stream.readString(exception);
            same_peer = stream.readBool(exception);
            user_id = stream.readInt64(exception);
            button_id = stream.readInt32(exception);
        }

        @Override
        protected void writeParams(OutputSerializedData stream) {
            stream.writeInt32(flags);
            stream.writeString(text);
            stream.writeString(url);
            stream.writeByteArray(data);
            stream.writeString(query);
            stream.writeBool(same_peer);
            stream.writeInt64(user_id);
            stream.writeInt32(button_id);
        }
    }

    public static class TL_keyboardButton extends KeyboardButton {
        public static final int constructor = 0x0002b560;


        public static TL_keyboardButton TLdeserialize(InputSerializedData stream, int constructor, boolean exception) {
            TL_keyboardButton result = null;
            switch (constructor) {
                case 0x0002b560: result = new TL_keyboardButton(); break;
            }
            return TLObject.finish(result, stream, constructor, exception, "TL_keyboardButton");
        }

        public static final Companion Companion = new Companion();

        /** Kotlin-style access to {@link #TLdeserialize}. */
        public static class Companion {
            public TL_keyboardButton TLdeserialize(InputSerializedData stream, int constructor, boolean exception) {
                return TL_keyboardButton.TLdeserialize(stream, constructor, exception);
            }
        }

        @Override
        public int classId() {
            return constructor;
        }
    }

    public static class TL_keyboardButtonUrl extends KeyboardButton {
        public static final int constructor = 0xf350f3bf;


        public static TL_keyboardButtonUrl TLdeserialize(InputSerializedData stream, int constructor, boolean exception) {
            TL_keyboardButtonUrl result = null;
            switch (constructor) {
                case 0xf350f3bf: result = new TL_keyboardButtonUrl(); break;
            }
            return TLObject.finish(result, stream, constructor, exception, "TL_keyboardButtonUrl");
        }

        public static final Companion Companion = new Companion();

        /** Kotlin-style access to {@link #TLdeserialize}. */
        public static class Companion {
            public TL_keyboardButtonUrl TLdeserialize(InputSerializedData stream, int constructor, boolean exception) {
                return TL_keyboardButtonUrl.TLdeserialize(stream, constructor, exception);
            }
        }

        @Override
        public int classId() {
            return constructor;
        }
    }

    public static class TL_keyboardButtonCallback extends KeyboardButton {
        public static final int constructor = 0x6fe177c7;


        public static TL_keyboardButtonCallback TLdeserialize(InputSerializedData stream, int constructor, boolean exception) {
            TL_keyboardButtonCallback result = null;
            switch (constructor) {
                case 0x6fe177c7: result = new TL_keyboardButtonCallback(); break;
            }
            return TLObject.finish(result, stream, constructor, exception, "TL_keyboardButtonCallback");
        }

        public static final Companion Companion = new Companion();

        /** Kotlin-style access to {@link #TLdeserialize}. */
        public static class Companion {
            public TL_keyboardButtonCallback TLdeserialize(InputSerializedData stream, int constructor, boolean exception) {
                return TL_keyboardButtonCallback.TLdeserialize(stream, constructor, exception);
            }
        }

        @Override
        public int classId() {
            return constructor;
        }
    }

    public static class TL_keyboardButtonSwitchInline extends KeyboardButton {
        public static final int constructor = 0x7dd786cc;


        public static TL_keyboardButtonSwitchInline TLdeserialize(InputSerializedData stream, int constructor, boolean exception) {
            TL_keyboardButtonSwitchInline result = null;
            switch (constructor) {
                case 0x7dd786cc: result = new TL_keyboardButtonSwitchInline(); break;
            }
            return TLObject.finish(result, stream, constructor, exception, "TL_keyboardButtonSwitchInline");
        }

        public static final Companion Companion = new Companion();

        /** Kotlin-style access to {@link #TLdeserialize}. */
        public static class Companion {
            public TL_keyboardButtonSwitchInline TLdeserialize(InputSerializedData stream, int constructor, boolean exception) {
                return TL_keyboardButtonSwitchInline.TLdeserialize(stream, constructor, exception);
            }
        }

        @Override
        public int classId() {
            return constructor;
        }
    }

    public static class TL_keyboardButtonRequestPhone extends KeyboardButton {
        public static final int constructor = 0xbd465a34;


        public static TL_keyboardButtonRequestPhone TLdeserialize(InputSerializedData stream, int constructor, boolean exception) {
            TL_keyboardButtonRequestPhone result = null;
            switch (constructor) {
                case 0xbd465a34: result = new TL_keyboardButtonRequestPhone(); break;
            }
            return TLObject.finish(result, stream, constructor, exception, "TL_keyboardButtonRequestPhone");
        }

        public static final Companion Companion = new Companion();

        /** Kotlin-style access to {@link #TLdeserialize}. */
        public static class Companion {
            public TL_keyboardButtonRequestPhone TLdeserialize(InputSerializedData stream, int constructor, boolean exception) {
                return TL_keyboardButtonRequestPhone.TLdeserialize(stream, constructor, exception);
            }
        }

        @Override
        public int classId() {
            return constructor;
        }
    }

    public static class TL_keyboardButtonUserProfile extends KeyboardButton {
        public static final int constructor = 0x42ea1e39;


        public static TL_keyboardButtonUserProfile TLdeserialize(InputSerializedData stream, int constructor, boolean exception) {
            TL_keyboardButtonUserProfile result = null;
            switch (constructor) {
                case 0x42ea1e39: result = new TL_keyboardButtonUserProfile(); break;
            }
            return TLObject.finish(result, stream, constructor, exception, "TL_keyboardButtonUserProfile");
        }

        public static final Companion Companion = new Companion();

        /** Kotlin-style access to {@link #TLdeserialize}. */
        public static class Companion {
            public TL_keyboardButtonUserProfile TLdeserialize(InputSerializedData stream, int constructor, boolean exception) {
                return TL_keyboardButtonUserProfile.TLdeserialize(stream, constructor, exception);
            }
        }

        @Override
        public int classId() {
            return constructor;
        }
    }

    public static class TL_keyboardButtonWebView extends KeyboardButton {
        public static final int constructor = 0x042ff46c;


        public static TL_keyboardButtonWebView TLdeserialize(InputSerializedData stream, int constructor, boolean exception) {
            TL_keyboardButtonWebView result = null;
            switch (constructor) {
                case 0x042ff46c: result = new TL_keyboardButtonWebView(); break;
            }
            return TLObject.finish(result, stream, constructor, exception, "TL_keyboardButtonWebView");
        }

        public static final Companion Companion = new Companion();

        /** Kotlin-style access to {@link #TLdeserialize}. */
        public static class Companion {
            public TL_keyboardButtonWebView TLdeserialize(InputSerializedData stream, int constructor, boolean exception) {
                return TL_keyboardButtonWebView.TLdeserialize(stream, constructor, exception);
            }
        }

        @Override
        public int classId() {
            return constructor;
        }
    }

    public static class ReplyMarkup extends TLObject {
        public static final int constructor = 0x0099db6a;

        public int flags;
        public boolean selective;
        public boolean single_use;
        public boolean resize;
        public boolean persistent;
        public String placeholder;
        public ArrayList<KeyboardButtonRow> rows = new ArrayList<>();

        public static ReplyMarkup TLdeserialize(InputSerializedData stream, int constructor, boolean exception) {
            ReplyMarkup result = null;
            switch (constructor) {
                case 0x0099db6a: result = new ReplyMarkup(); break;
                case 0xbdae123e: result = new TL_replyKeyboardHide(); break;
                case 0xe305c456: result = new TL_replyKeyboardForceReply(); break;
                case 0xeeb9c6d0: result = new TL_replyKeyboardMarkup(); break;
                case 0x9659ca41: result = new TL_replyInlineMarkup(); break;
            }
            return TLObject.finish(result, stream, constructor, exception, "ReplyMarkup");
        }

        public static final Companion Companion = new Companion();

        /** Kotlin-style access to {@link #TLdeserialize}. */
        public static class Companion {
            public ReplyMarkup TLdeserialize(InputSerializedData stream, int constructor, boolean exception) {
                return ReplyMarkup.TLdeserialize(stream, constructor, exception);
            }
        }

        @Override
        public int classId() {
            return constructor;
        }

        @Override
        public void readParams(InputSerializedData stream, boolean exception) {
            flags = stream.readInt32(exception);
            selective = stream.readBool(exception);
            single_use = stream.readBool(exception);
            resize = stream.readBool(exception);
            persistent = stream.readBool(exception);
            placeholder = stream.readString(exception);
            rows = Vector.deserialize(stream, KeyboardButtonRow::TLdeserialize, exception);
        }

        @Override
        protected void writeParams(OutputSerializedData stream) {
            stream.writeInt32(flags);
            stream.writeBool(selective);
            stream.writeBool(single_use);
            stream.writeBool(resize);
            stream.writeBool(persistent);
            stream.writeString(placeholder);
            Vector.serialize(stream, rows);
        }
    }

    public static class TL_replyKeyboardHide extends ReplyMarkup {
        public static final int constructor = 0xbdae123e;


        public static TL_replyKeyboardHide TLdeserialize(InputSerializedData stream, int constructor, boolean exception) {
            TL_replyKeyboardHide result = null;
            switch (constructor) {
                case 0xbdae123e: result = new TL_replyKeyboardHide(); break;
            }
            return TLObject.finish(result, stream, constructor, exception, "TL_replyKeyboardHide");
        }

        public static final Companion Companion = new Companion();

        /** Kotlin-style access to {@link #TLdeserialize}. */
        public static class Companion {
            public TL_replyKeyboardHide TLdeserialize(InputSerializedData stream, int constructor, boolean exception) {
                return TL_replyKeyboardHide.TLdeserialize(stream, constructor, exception);
            }
        }

        @Override
        public int classId() {
            return constructor;
        }
    }

    public static class TL_replyKeyboardForceReply extends ReplyMarkup {
        public static final int constructor = 0xe305c456;


        public static TL_replyKeyboardForceReply TLdeserialize(InputSerializedData stream, int constructor, boolean exception) {
            TL_replyKeyboardForceReply result = null;
            switch (constructor) {
                case 0xe305c456: result = new TL_replyKeyboardForceReply(); break;
            }
            return TLObject.finish(result, stream, constructor, exception, "TL_replyKeyboardForceReply");
        }

        public static final Companion Companion = new Companion();

        /** Kotlin-style access to {@link #TLdeserialize}. */
        public static class Companion {
            public TL_replyKeyboardForceReply TLdeserialize(InputSerializedData stream, int constructor, boolean exception) {
                return TL_replyKeyboardForceReply.TLdeserialize(stream, constructor, exception);
            }
        }

        @Override
        public int classId() {
            return constructor;
        }
    }

    public static class TL_replyKeyboardMarkup extends ReplyMarkup {
        public static final int constructor = 0xeeb9c6d0;


        public static TL_replyKeyboardMarkup TLdeserialize(InputSerializedData stream, int constructor, boolean exception) {
            TL_replyKeyboardMarkup result = null;
            switch (constructor) {
                case 0xeeb9c6d0: result = new TL_replyKeyboardMarkup(); break;
            }
            return TLObject.finish(result, stream, constructor, exception, "TL_replyKeyboardMarkup");
        }

        public static final Companion Companion = new Companion();

        /** Kotlin-style access to {@link #TLdeserialize}. */
        public static class Companion {
            public TL_replyKeyboardMarkup TLdeserialize(InputSerializedData stream, int constructor, boolean exception) {
                return TL_replyKeyboardMarkup.TLdeserialize(stream, constructor, exception);
            }
        }

        @Override
        public int classId() {
            return constructor;
        }
    }

    public static class TL_replyInlineMarkup extends ReplyMarkup {
        public static final int constructor = 0x9659ca41;


        public static TL_replyInlineMarkup TLdeserialize(InputSerializedData stream, int constructor, boolean exception) {
            TL_replyInlineMarkup result = null;
            switch (constructor) {
                case 0x9659ca41: result = new TL_replyInlineMarkup(); break;
            }
            return TLObject.finish(result, stream, constructor, exception, "TL_replyInlineMarkup");
        }

        public static final Companion Companion = new Companion();

        /** Kotlin-style access to {@link #TLdeserialize}. */
        public static class Companion {
            public TL_replyInlineMarkup TLdeserialize(InputSerializedData stream, int constructor, boolean exception) {
                return TL_replyInlineMarkup.TLdeserialize(stream, constructor, exception);
            }
        }

        @Override
        public int classId() {
            return constructor;
        }
    }

    public static class MessageReplies extends TLObject {
        public static final int constructor = 0x3d5c7d1c;

        public int flags;
        public boolean comments;
        public int replies;
        public int replies_pts;
        public ArrayList<Peer> recent_repliers = new ArrayList<>();
        public long channel_id;
        public int max_id;
        public int read_max_id;

        public static MessageReplies TLdeserialize(InputSerializedData stream, int constructor, boolean exception) {
            MessageReplies result = null;
            switch (constructor) {
                case 0x3d5c7d1c: result = new MessageReplies(); break;
                case 0x67629d21: result = new TL_messageReplies(); break;
            }
            return TLObject.finish(result, stream, constructor, exception, "MessageReplies");
        }

        public static final Companion Companion = new Companion();

        /** Kotlin-style access to {@link #TLdeserialize}. */
        public static class Companion {
            public MessageReplies TLdeserialize(InputSerializedData stream, int constructor, boolean exception) {
                return MessageReplies.TLdeserialize(stream, constructor, exception);
            }
        }

        @Override
        public int classId() {
            return constructor;
        }

        @Override
        public void readParams(InputSerializedData stream, boolean exception) {
            flags = stream.readInt32(exception);
            comments = stream.readBool(exception);
            replies = stream.readInt32(exception);
            replies_pts = stream.readInt32(exception);
            recent_repliers = Vector.deserialize(stream, Peer::TLdeserialize, exception);
            channel_id = stream.readInt64(exception);
            max_id = stream.readInt32(exception);
            read_max_id = stream.readInt32(exception);
        }

        @Override
        protected void writeParams(OutputSerializedData stream) {
            stream.writeInt32(flags);
            stream.writeBool(comments);
            stream.writeInt32(replies);
            stream.writeInt32(replies_pts);
            Vector.serialize(stream, recent_repliers);
            stream.writeInt64(channel_id);
            stream.writeInt32(max_id);
            stream.writeInt32(read_max_id);
        }
    }

    public static class TL_messageReplies extends MessageReplies {
        public static final int constructor = 0x67629d21;


        public static TL_messageReplies TLdeserialize(InputSerializedData stream, int constructor, boolean exception) {
            TL_messageReplies result = null;
            switch (constructor) {
                case 0x67629d21: result = new TL_messageReplies(); break;
            }
            return TLObject.finish(result, stream, constructor, exception, "TL_messageReplies");
        }

        public static final Companion Companion = new Companion();

        /** Kotlin-style access to {@link #TLdeserialize}. */
        public static class Companion {
            public TL_messageReplies TLdeserialize(InputSerializedData stream, int constructor, boolean exception) {
                return TL_messageReplies.TLdeserialize(stream, constructor, exception);
            }
        }

        @Override
        public int classId() {
            return constructor;
        }
    }

    public static class Reaction extends TLObject {
        public static final int constructor = 0x67e853fc;

        public String emoticon;
        public long document_id;

        public static Reaction TLdeserialize(InputSerializedData stream, int constructor, boolean exception) {
            Reaction result = null;
            switch (constructor) {
                case 0x67e853fc: result = new Reaction(); break;
                case 0x4b085556: result = new TL_reactionEmpty(); break;
                case 0x95849ea0: result = new TL_reactionEmoji(); break;
                case 0xc610ecfd: result = new TL_reactionCustomEmoji(); break;
                case 0xeb8186cf: result = new TL_reactionPaid(); break;
            }
            return TLObject.finish(result, stream, constructor, exception, "Reaction");
        }

        public static final Companion Companion = new Companion();

        /** Kotlin-style access to {@link #TLdeserialize}. */
        public static class Companion {
            public Reaction TLdeserialize(InputSerializedData stream, int constructor, boolean exception) {
                return Reaction.TLdeserialize(stream, constructor, exception);
            }
        }

        @Override
        public int classId() {
            return constructor;
        }

        @Override
        public void readParams(InputSerializedData stream, boolean exception) {
            emoticon = stream.readString(exception);
            document_id = stream.readInt64(exception);
        }

        @Override
        protected void writeParams(OutputSerializedData stream) {
            stream.writeString(emoticon);
            stream.writeInt64(document_id);
        }
    }

    public static class TL_reactionEmpty extends Reaction {
        public static final int constructor = 0x4b085556;


        public static TL_reactionEmpty TLdeserialize(InputSerializedData stream, int constructor, boolean exception) {
            TL_reactionEmpty result = null;
            switch (constructor) {
                case 0x4b085556: result = new TL_reactionEmpty(); break;
            }
            return TLObject.finish(result, stream, constructor, exception, "TL_reactionEmpty");
        }

        public static final Companion Companion = new Companion();

        /** Kotlin-style access to {@link #TLdeserialize}. */
        public static class Companion {
            public TL_reactionEmpty TLdeserialize(InputSerializedData stream, int constructor, boolean exception) {
                return TL_reactionEmpty.TLdeserialize(stream, constructor, exception);
            }
        }

        @Override
        public int classId() {
            return constructor;
        }
    }

    public static class TL_reactionEmoji extends Reaction {
        public static final int constructor = 0x95849ea0;


        public static TL_reactionEmoji TLdeserialize(InputSerializedData stream, int constructor, boolean exception) {
            TL_reactionEmoji result = null;
            switch (constructor) {
                case 0x95849ea0: result = new TL_reactionEmoji(); break;
            }
            return TLObject.finish(result, stream, constructor, exception, "TL_reactionEmoji");
        }

        public static final Companion Companion = new Companion();

        /** Kotlin-style access to {@link #TLdeserialize}. */
        public static class Companion {
            public TL_reactionEmoji TLdeserialize(InputSerializedData stream, int constructor, boolean exception) {
                return TL_reactionEmoji.TLdeserialize(stream, constructor, exception);
            }
        }

        @Override
        public int classId() {
            return constructor;
        }
    }

    public static class TL_reactionCustomEmoji extends Reaction {
        public static final int constructor = 0xc610ecfd;


        public static TL_reactionCustomEmoji TLdeserialize(InputSerializedData stream, int constructor, boolean exception) {
            TL_reactionCustomEmoji result = null;
            switch (constructor) {
                case 0xc610ecfd: result = new TL_reactionCustomEmoji(); break;
            }
            return TLObject.finish(result, stream, constructor, exception, "TL_reactionCustomEmoji");
        }

        public static final Companion Companion = new Companion();

        /** Kotlin-style access to {@link #TLdeserialize}. */
        public static class Companion {
            public TL_reactionCustomEmoji TLdeserialize(InputSerializedData stream, int constructor, boolean exception) {
                return TL_reactionCustomEmoji.TLdeserialize(stream, constructor, exception);
            }
        }

        @Override
        public int classId() {
            return constructor;
        }
    }

    public static class TL_reactionPaid extends Reaction {
        public static final int constructor = 0xeb8186cf;


        public static TL_reactionPaid TLdeserialize(InputSerializedData stream, int constructor, boolean exception) {
            TL_reactionPaid result = null;
            switch (constructor) {
                case 0xeb8186cf: result = new TL_reactionPaid(); break;
            }
            return TLObject.finish(result, stream, constructor, exception, "TL_reactionPaid");
        }

        public static final Companion Companion = new Companion();

        /** Kotlin-style access to {@link #TLdeserialize}. */
        public static class Companion {
            public TL_reactionPaid TLdeserialize(InputSerializedData stream, int constructor, boolean exception) {
                return TL_reactionPaid.TLdeserialize(stream, constructor, exception);
            }
        }

        @Override
        public int classId() {
            return constructor;
        }
    }

    public static class ReactionCount extends TLObject {
        public static final int constructor = 0x9d290a0e;

        public int flags;
        public int chosen_order;
        public boolean chosen;
        public Reaction reaction;
        public int count;

        public static ReactionCount TLdeserialize(InputSerializedData stream, int constructor, boolean exception) {
            ReactionCount result = null;
            switch (constructor) {
                case 0x9d290a0e: result = new ReactionCount(); break;
                case 0xa6162cf0: result = new TL_reactionCount(); break;
            }
            return TLObject.finish(result, stream, constructor, exception, "ReactionCount");
        }

        public static final Companion Companion = new Companion();

        /** Kotlin-style access to {@link #TLdeserialize}. */
        public static class Companion {
            public ReactionCount TLdeserialize(InputSerializedData stream, int constructor, boolean exception) {
                return ReactionCount.TLdeserialize(stream, constructor, exception);
            }
        }

        @Override
        public int classId() {
            return constructor;
        }

        @Override
        public void readParams(InputSerializedData stream, boolean exception) {
            flags = stream.readInt32(exception);
            chosen_order = stream.readInt32(exception);
            chosen = stream.readBool(exception);
            reaction = TLObject.readNullable(stream, exception, Reaction::TLdeserialize);
            count = stream.readInt32(exception);
        }

        @Override
        protected void writeParams(OutputSerializedData stream) {
            stream.writeInt32(flags);
            stream.writeInt32(chosen_order);
            stream.writeBool(chosen);
            TLObject.writeNullable(stream, reaction);
            stream.writeInt32(count);
        }
    }

    public static class TL_reactionCount extends ReactionCount {
        public static final int constructor = 0xa6162cf0;


        public static TL_reactionCount TLdeserialize(InputSerializedData stream, int constructor, boolean exception) {
            TL_reactionCount result = null;
            switch (constructor) {
                case 0xa6162cf0: result = new TL_reactionCount(); break;
            }
            return TLObject.finish(result, stream, constructor, exception, "TL_reactionCount");
        }

        public static final Companion Companion = new Companion();

        /** Kotlin-style access to {@link #TLdeserialize}. */
        public static class Companion {
            public TL_reactionCount TLdeserialize(InputSerializedData stream, int constructor, boolean exception) {
                return TL_reactionCount.TLdeserialize(stream, constructor, exception);
            }
        }

        @Override
        public int classId() {
            return constructor;
        }
    }

    public static class MessagePeerReaction extends TLObject {
        public static final int constructor = 0x1f883a10;

        public int flags;
        public boolean big;
        public boolean unread;
        public boolean my;
        public Peer peer_id;
        public int date;
        public Reaction reaction;

        public static MessagePeerReaction TLdeserialize(InputSerializedData stream, int constructor, boolean exception) {
            MessagePeerReaction result = null;
            switch (constructor) {
                case 0x1f883a10: result = new MessagePeerReaction(); break;
                case 0xfee77a5b: result = new TL_messagePeerReaction(); break;
            }
            return TLObject.finish(result, stream, constructor, exception, "MessagePeerReaction");
        }

        public static final Companion Companion = new Companion();

        /** Kotlin-style access to {@link #TLdeserialize}. */
        public static class Companion {
            public MessagePeerReaction TLdeserialize(InputSerializedData stream, int constructor, boolean exception) {
                return MessagePeerReaction.TLdeserialize(stream, constructor, exception);
            }
        }

        @Override
        public int classId() {
            return constructor;
        }

        @Override
        public void readParams(InputSerializedData stream, boolean exception) {
            flags = stream.readInt32(exception);
            big = stream.readBool(exception);
            unread = stream.readBool(exception);
            my = stream.readBool(exception);
            peer_id = TLObject.readNullable(stream, exception, Peer::TLdeserialize);
            date = stream.readInt32(exception);
            reaction = TLObject.readNullable(stream, exception, Reaction::TLdeserialize);
        }

        @Override
        protected void writeParams(OutputSerializedData stream) {
            stream.writeInt32(flags);
            stream.writeBool(big);
            stream.writeBool(unread);
            stream.writeBool(my);
            TLObject.writeNullable(stream, peer_id);
            stream.writeInt32(date);
            TLObject.writeNullable(stream, reaction);
        }
    }

    public static class TL_messagePeerReaction extends MessagePeerReaction {
        public static final int constructor = 0xfee77a5b;


        public static TL_messagePeerReaction TLdeserialize(InputSerializedData stream, int constructor, boolean exception) {
            TL_messagePeerReaction result = null;
            switch (constructor) {
                case 0xfee77a5b: result = new TL_messagePeerReaction(); break;
            }
            return TLObject.finish(result, stream, constructor, exception, "TL_messagePeerReaction");
        }

        public static final Companion Companion = new Companion();

        /** Kotlin-style access to {@link #TLdeserialize}. */
        public static class Companion {
            public TL_messagePeerReaction TLdeserialize(InputSerializedData stream, int constructor, boolean exception) {
                return TL_messagePeerReaction.TLdeserialize(stream, constructor, exception);
            }
        }

        @Override
        public int classId() {
            return constructor;
        }
    }

    public static class MessageReactions extends TLObject {
        public static final int constructor = 0x4c0d8ae0;

        public int flags;
        public boolean min;
        public boolean can_see_list;
        public boolean reactions_as_tags;
        public ArrayList<ReactionCount> results = new ArrayList<>();
        public ArrayList<MessagePeerReaction> recent_reactions = new ArrayList<>();

        public static MessageReactions TLdeserialize(InputSerializedData stream, int constructor, boolean exception) {
            MessageReactions result = null;
            switch (constructor) {
                case 0x4c0d8ae0: result = new MessageReactions(); break;
                case 0x86ef7a18: result = new TL_messageReactions(); break;
            }
            return TLObject.finish(result, stream, constructor, exception, "MessageReactions");
        }

        public static final Companion Companion = new Companion();

        /** Kotlin-style access to {@link #TLdeserialize}. */
        public static class Companion {
            public MessageReactions TLdeserialize(InputSerializedData stream, int constructor, boolean exception) {
                return MessageReactions.TLdeserialize(stream, constructor, exception);
            }
        }

        @Override
        public int classId() {
            return constructor;
        }

        @Override
        public void readParams(InputSerializedData stream, boolean exception) {
            flags = stream.readInt32(exception);
            min = stream.readBool(exception);
            can_see_list = stream.readBool(exception);
            reactions_as_tags = stream.readBool(exception);
            results = Vector.deserialize(stream, ReactionCount::TLdeserialize, exception);
            recent_reactions = Vector.deserialize(stream, MessagePeerReaction::TLdeserialize, exception);
        }

        @Override
        protected void writeParams(OutputSerializedData stream) {
            stream.writeInt32(flags);
            stream.writeBool(min);
            stream.writeBool(can_see_list);
            stream.writeBool(reactions_as_tags);
            Vector.serialize(stream, results);
            Vector.serialize(stream, recent_reactions);
        }
    }

    public static class TL_messageReactions extends MessageReactions {
        public static final int constructor = 0x86ef7a18;


        public static TL_messageReactions TLdeserialize(InputSerializedData stream, int constructor, boolean exception) {
            TL_messageReactions result = null;
            switch (constructor) {
                case 0x86ef7a18: result = new TL_messageReactions(); break;
            }
            return TLObject.finish(result, stream, constructor, exception, "TL_messageReactions");
        }

        public static final Companion Companion = new Companion();

        /** Kotlin-style access to {@link #TLdeserialize}. */
        public static class Companion {
            public TL_messageReactions TLdeserialize(InputSerializedData stream, int constructor, boolean exception) {
                return TL_messageReactions.TLdeserialize(stream, constructor, exception);
            }
        }

        @Override
        public int classId() {
            return constructor;
        }
    }

    public static class RestrictionReason extends TLObject {
        public static final int constructor = 0xb2607d17;

        public String platform;
        public String reason;
        public String text;

        public static RestrictionReason TLdeserialize(InputSerializedData stream, int constructor, boolean exception) {
            RestrictionReason result = null;
            switch (constructor) {
                case 0xb2607d17: result = new RestrictionReason(); break;
                case 0x01cce5c9: result = new TL_restrictionReason(); break;
            }
            return TLObject.finish(result, stream, constructor, exception, "RestrictionReason");
        }

        public static final Companion Companion = new Companion();

        /** Kotlin-style access to {@link #TLdeserialize}. */
        public static class Companion {
            public RestrictionReason TLdeserialize(InputSerializedData stream, int constructor, boolean exception) {
                return RestrictionReason.TLdeserialize(stream, constructor, exception);
            }
        }

        @Override
        public int classId() {
            return constructor;
        }

        @Override
        public void readParams(InputSerializedData stream, boolean exception) {
            platform = stream.readString(exception);
            reason = stream.readString(exception);
            text = stream.readString(exception);
        }

        @Override
        protected void writeParams(OutputSerializedData stream) {
            stream.writeString(platform);
            stream.writeString(reason);
            stream.writeString(text);
        }
    }

    public static class TL_restrictionReason extends RestrictionReason {
        public static final int constructor = 0x01cce5c9;


        public static TL_restrictionReason TLdeserialize(InputSerializedData stream, int constructor, boolean exception) {
            TL_restrictionReason result = null;
            switch (constructor) {
                case 0x01cce5c9: result = new TL_restrictionReason(); break;
            }
            return TLObject.finish(result, stream, constructor, exception, "TL_restrictionReason");
        }

        public static final Companion Companion = new Companion();

        /** Kotlin-style access to {@link #TLdeserialize}. */
        public static class Companion {
            public TL_restrictionReason TLdeserialize(InputSerializedData stream, int constructor, boolean exception) {
                return TL_restrictionReason.TLdeserialize(stream, constructor, exception);
            }
        }

        @Override
        public int classId() {
            return constructor;
        }
    }

    public static class Message extends TLObject {
        public static final int constructor = 0x85679a82;

        public int flags;
        public int flags2;
        public int id;
        public Peer from_id;
        public int from_boosts_applied;
        public Peer peer_id;
        public Peer saved_peer_id;
        public MessageFwdHeader fwd_from;
        public long via_bot_id;
        public long via_business_bot_id;
        public MessageReplyHeader reply_to;
        public int date;
        public String message;
        public MessageMedia media;
        public ReplyMarkup reply_markup;
        public ArrayList<MessageEntity> entities = new ArrayList<>();
        public int views;
        public int forwards;
        public MessageReplies replies;
        public int edit_date;
        public String post_author;
        public long grouped_id;
        public MessageReactions reactions;
        public ArrayList<RestrictionReason> restriction_reason = new ArrayList<>();
        public int ttl_period;
        public int quick_reply_shortcut_id;
        public long effect;
        public MessageAction action;
        public boolean out;
        public boolean mentioned;
        public boolean media_unread;
        public boolean silent;
        public boolean post;
        public boolean from_scheduled;
        public boolean legacy;
        public boolean edit_hide;
        public boolean pinned;
        public boolean noforwards;
        public boolean invert_media;
        public boolean offline;
        public boolean unread;
        public int ttl;
        public int realId;
        public long ephemeralReceiverBotId;
        public int ephemeralAnchorMsgId;
        public Peer guestchat_via_from;
        public long dialog_id;
        public int send_state;
        public int fwd_msg_id;
        public String attachPath = "";
        public java.util.HashMap<String,String> params;
        public int local_id;
        public long random_id;
        public long destroyTime;
        public int stickerVerified;
        public boolean isThreadMessage;
        public Object rich_message;

        public static Message TLdeserialize(InputSerializedData stream, int constructor, boolean exception) {
            Message result = null;
            switch (constructor) {
                case 0x85679a82: result = new Message(); break;
                case 0x0cab3cf5: result = new TL_message(); break;
                case 0xeab77779: result = new TL_messageEmpty(); break;
                case 0x26ff60d9: result = new TL_messageService(); break;
                case 0xad4eccf1: result = new TL_message_secret(); break;
            }
            return TLObject.finish(result, stream, constructor, exception, "Message");
        }

        public static final Companion Companion = new Companion();

        /** Kotlin-style access to {@link #TLdeserialize}. */
        public static class Companion {
            public Message TLdeserialize(InputSerializedData stream, int constructor, boolean exception) {
                return Message.TLdeserialize(stream, constructor, exception);
            }
        }

        @Override
        public int classId() {
            return constructor;
        }

        @Override
        public void readParams(InputSerializedData stream, boolean exception) {
            flags = stream.readInt32(exception);
            flags2 = stream.readInt32(exception);
            id = stream.readInt32(exception);
            from_id = TLObject.readNullable(stream, exception, Peer::TLdeserialize);
            from_boosts_applied = stream.readInt32(exception);
            peer_id = TLObject.readNullable(stream, exception, Peer::TLdeserialize);
            saved_peer_id = TLObject.readNullable(stream, exception, Peer::TLdeserialize);
            fwd_from = TLObject.readNullable(stream, exception, MessageFwdHeader::TLdeserialize);
            via_bot_id = stream.readInt64(exception);
            via_business_bot_id = stream.readInt64(exception);
            reply_to = TLObject.readNullable(stream, exception, MessageReplyHeader::TLdeserialize);
            date = stream.readInt32(exception);
            message = stream.readString(exception);
            media = TLObject.readNullable(stream, exception, MessageMedia::TLdeserialize);
            reply_markup = TLObject.readNullable(stream, exception, ReplyMarkup::TLdeserialize);
            entities = Vector.deserialize(stream, MessageEntity::TLdeserialize, exception);
            views = stream.readInt32(exception);
            forwards = stream.readInt32(exception);
            replies = TLObject.readNullable(stream, exception, MessageReplies::TLdeserialize);
            edit_date = stream.readInt32(exception);
            post_author = stream.readString(exception);
            grouped_id = stream.readInt64(exception);
            reactions = TLObject.readNullable(stream, exception, MessageReactions::TLdeserialize);
            restriction_reason = Vector.deserialize(stream, RestrictionReason::TLdeserialize, exception);
            ttl_period = stream.readInt32(exception);
            quick_reply_shortcut_id = stream.readInt32(exception);
            effect = stream.readInt64(exception);
            action = TLObject.readNullable(stream, exception, MessageAction::TLdeserialize);
            out = stream.readBool(exception);
            mentioned = stream.readBool(exception);
            media_unread = stream.readBool(exception);
            silent = stream.readBool(exception);
            post = stream.readBool(exception);
            from_scheduled = stream.readBool(exception);
            legacy = stream.readBool(exception);
            edit_hide = stream.readBool(exception);
            pinned = stream.readBool(exception);
            noforwards = stream.readBool(exception);
            invert_media = stream.readBool(exception);
            offline = stream.readBool(exception);
            unread = stream.readBool(exception);
            ttl = stream.readInt32(exception);
            realId = stream.readInt32(exception);
            ephemeralReceiverBotId = stream.readInt64(exception);
            ephemeralAnchorMsgId = stream.readInt32(exception);
            guestchat_via_from = TLObject.readNullable(stream, exception, Peer::TLdeserialize);
        }

        @Override
        protected void writeParams(OutputSerializedData stream) {
            stream.writeInt32(flags);
            stream.writeInt32(flags2);
            stream.writeInt32(id);
            TLObject.writeNullable(stream, from_id);
            stream.writeInt32(from_boosts_applied);
            TLObject.writeNullable(stream, peer_id);
            TLObject.writeNullable(stream, saved_peer_id);
            TLObject.writeNullable(stream, fwd_from);
            stream.writeInt64(via_bot_id);
            stream.writeInt64(via_business_bot_id);
            TLObject.writeNullable(stream, reply_to);
            stream.writeInt32(date);
            stream.writeString(message);
            TLObject.writeNullable(stream, media);
            TLObject.writeNullable(stream, reply_markup);
            Vector.serialize(stream, entities);
            stream.writeInt32(views);
            stream.writeInt32(forwards);
            TLObject.writeNullable(stream, replies);
            stream.writeInt32(edit_date);
            stream.writeString(post_author);
            stream.writeInt64(grouped_id);
            TLObject.writeNullable(stream, reactions);
            Vector.serialize(stream, restriction_reason);
            stream.writeInt32(ttl_period);
            stream.writeInt32(quick_reply_shortcut_id);
            stream.writeInt64(effect);
            TLObject.writeNullable(stream, action);
            stream.writeBool(out);
            stream.writeBool(mentioned);
            stream.writeBool(media_unread);
            stream.writeBool(silent);
            stream.writeBool(post);
            stream.writeBool(from_scheduled);
            stream.writeBool(legacy);
            stream.writeBool(edit_hide);
            stream.writeBool(pinned);
            stream.writeBool(noforwards);
            stream.writeBool(invert_media);
            stream.writeBool(offline);
            stream.writeBool(unread);
            stream.writeInt32(ttl);
            stream.writeInt32(realId);
            stream.writeInt64(ephemeralReceiverBotId);
            stream.writeInt32(ephemeralAnchorMsgId);
            TLObject.writeNullable(stream, guestchat_via_from);
        }
        /** Reads the local file path written after a stored message (empty when none). */
        public void readAttachPath(InputSerializedData stream, long currentUserId) {
            if (stream.remaining() > 0) {
                attachPath = stream.readString(false);
            }
        }
        /** Writes the local file path after the message, as {@link #readAttachPath} reads it. */
        public void writeAttachPath(OutputSerializedData stream) {
            stream.writeString(attachPath == null ? "" : attachPath);
        }
    }

    public static class TL_message extends Message {
        public static final int constructor = 0x0cab3cf5;


        public static TL_message TLdeserialize(InputSerializedData stream, int constructor, boolean exception) {
            TL_message result = null;
            switch (constructor) {
                case 0x0cab3cf5: result = new TL_message(); break;
                case 0xad4eccf1: result = new TL_message_secret(); break;
            }
            return TLObject.finish(result, stream, constructor, exception, "TL_message");
        }

        public static final Companion Companion = new Companion();

        /** Kotlin-style access to {@link #TLdeserialize}. */
        public static class Companion {
            public TL_message TLdeserialize(InputSerializedData stream, int constructor, boolean exception) {
                return TL_message.TLdeserialize(stream, constructor, exception);
            }
        }

        @Override
        public int classId() {
            return constructor;
        }
    }

    public static class TL_messageEmpty extends Message {
        public static final int constructor = 0xeab77779;


        public static TL_messageEmpty TLdeserialize(InputSerializedData stream, int constructor, boolean exception) {
            TL_messageEmpty result = null;
            switch (constructor) {
                case 0xeab77779: result = new TL_messageEmpty(); break;
            }
            return TLObject.finish(result, stream, constructor, exception, "TL_messageEmpty");
        }

        public static final Companion Companion = new Companion();

        /** Kotlin-style access to {@link #TLdeserialize}. */
        public static class Companion {
            public TL_messageEmpty TLdeserialize(InputSerializedData stream, int constructor, boolean exception) {
                return TL_messageEmpty.TLdeserialize(stream, constructor, exception);
            }
        }

        @Override
        public int classId() {
            return constructor;
        }
    }

    public static class TL_messageService extends Message {
        public static final int constructor = 0x26ff60d9;


        public static TL_messageService TLdeserialize(InputSerializedData stream, int constructor, boolean exception) {
            TL_messageService result = null;
            switch (constructor) {
                case 0x26ff60d9: result = new TL_messageService(); break;
            }
            return TLObject.finish(result, stream, constructor, exception, "TL_messageService");
        }

        public static final Companion Companion = new Companion();

        /** Kotlin-style access to {@link #TLdeserialize}. */
        public static class Companion {
            public TL_messageService TLdeserialize(InputSerializedData stream, int constructor, boolean exception) {
                return TL_messageService.TLdeserialize(stream, constructor, exception);
            }
        }

        @Override
        public int classId() {
            return constructor;
        }
    }

    public static class TL_message_secret extends TL_message {
        public static final int constructor = 0xad4eccf1;


        public static TL_message_secret TLdeserialize(InputSerializedData stream, int constructor, boolean exception) {
            TL_message_secret result = null;
            switch (constructor) {
                case 0xad4eccf1: result = new TL_message_secret(); break;
            }
            return TLObject.finish(result, stream, constructor, exception, "TL_message_secret");
        }

        public static final Companion Companion = new Companion();

        /** Kotlin-style access to {@link #TLdeserialize}. */
        public static class Companion {
            public TL_message_secret TLdeserialize(InputSerializedData stream, int constructor, boolean exception) {
                return TL_message_secret.TLdeserialize(stream, constructor, exception);
            }
        }

        @Override
        public int classId() {
            return constructor;
        }
    }

    public static class UserStatus extends TLObject {
        public static final int constructor = 0x9ba4f8f7;

        public int expires;
        public boolean by_me;

        public static UserStatus TLdeserialize(InputSerializedData stream, int constructor, boolean exception) {
            UserStatus result = null;
            switch (constructor) {
                case 0x9ba4f8f7: result = new UserStatus(); break;
                case 0x04367459: result = new TL_userStatusEmpty(); break;
                case 0x10e0a05a: result = new TL_userStatusOnline(); break;
                case 0x13f287a0: result = new TL_userStatusOffline(); break;
                case 0xfb311f89: result = new TL_userStatusRecently(); break;
                case 0x8aa51047: result = new TL_userStatusLastWeek(); break;
                case 0xfdbbf9fc: result = new TL_userStatusLastMonth(); break;
            }
            return TLObject.finish(result, stream, constructor, exception, "UserStatus");
        }

        public static final Companion Companion = new Companion();

        /** Kotlin-style access to {@link #TLdeserialize}. */
        public static class Companion {
            public UserStatus TLdeserialize(InputSerializedData stream, int constructor, boolean exception) {
                return UserStatus.TLdeserialize(stream, constructor, exception);
            }
        }

        @Override
        public int classId() {
            return constructor;
        }

        @Override
        public void readParams(InputSerializedData stream, boolean exception) {
            expires = stream.readInt32(exception);
            by_me = stream.readBool(exception);
        }

        @Override
        protected void writeParams(OutputSerializedData stream) {
            stream.writeInt32(expires);
            stream.writeBool(by_me);
        }
    }

    public static class TL_userStatusEmpty extends UserStatus {
        public static final int constructor = 0x04367459;


        public static TL_userStatusEmpty TLdeserialize(InputSerializedData stream, int constructor, boolean exception) {
            TL_userStatusEmpty result = null;
            switch (constructor) {
                case 0x04367459: result = new TL_userStatusEmpty(); break;
            }
            return TLObject.finish(result, stream, constructor, exception, "TL_userStatusEmpty");
        }

        public static final Companion Companion = new Companion();

        /** Kotlin-style access to {@link #TLdeserialize}. */
        public static class Companion {
            public TL_userStatusEmpty TLdeserialize(InputSerializedData stream, int constructor, boolean exception) {
                return TL_userStatusEmpty.TLdeserialize(stream, constructor, exception);
            }
        }

        @Override
        public int classId() {
            return constructor;
        }
    }

    public static class TL_userStatusOnline extends UserStatus {
        public static final int constructor = 0x10e0a05a;


        public static TL_userStatusOnline TLdeserialize(InputSerializedData stream, int constructor, boolean exception) {
            TL_userStatusOnline result = null;
            switch (constructor) {
                case 0x10e0a05a: result = new TL_userStatusOnline(); break;
            }
            return TLObject.finish(result, stream, constructor, exception, "TL_userStatusOnline");
        }

        public static final Companion Companion = new Companion();

        /** Kotlin-style access to {@link #TLdeserialize}. */
        public static class Companion {
            public TL_userStatusOnline TLdeserialize(InputSerializedData stream, int constructor, boolean exception) {
                return TL_userStatusOnline.TLdeserialize(stream, constructor, exception);
            }
        }

        @Override
        public int classId() {
            return constructor;
        }
    }

    public static class TL_userStatusOffline extends UserStatus {
        public static final int constructor = 0x13f287a0;


        public static TL_userStatusOffline TLdeserialize(InputSerializedData stream, int constructor, boolean exception) {
            TL_userStatusOffline result = null;
            switch (constructor) {
                case 0x13f287a0: result = new TL_userStatusOffline(); break;
            }
            return TLObject.finish(result, stream, constructor, exception, "TL_userStatusOffline");
        }

        public static final Companion Companion = new Companion();

        /** Kotlin-style access to {@link #TLdeserialize}. */
        public static class Companion {
            public TL_userStatusOffline TLdeserialize(InputSerializedData stream, int constructor, boolean exception) {
                return TL_userStatusOffline.TLdeserialize(stream, constructor, exception);
            }
        }

        @Override
        public int classId() {
            return constructor;
        }
    }

    public static class TL_userStatusRecently extends UserStatus {
        public static final int constructor = 0xfb311f89;


        public static TL_userStatusRecently TLdeserialize(InputSerializedData stream, int constructor, boolean exception) {
            TL_userStatusRecently result = null;
            switch (constructor) {
                case 0xfb311f89: result = new TL_userStatusRecently(); break;
            }
            return TLObject.finish(result, stream, constructor, exception, "TL_userStatusRecently");
        }

        public static final Companion Companion = new Companion();

        /** Kotlin-style access to {@link #TLdeserialize}. */
        public static class Companion {
            public TL_userStatusRecently TLdeserialize(InputSerializedData stream, int constructor, boolean exception) {
                return TL_userStatusRecently.TLdeserialize(stream, constructor, exception);
            }
        }

        @Override
        public int classId() {
            return constructor;
        }
    }

    public static class TL_userStatusLastWeek extends UserStatus {
        public static final int constructor = 0x8aa51047;


        public static TL_userStatusLastWeek TLdeserialize(InputSerializedData stream, int constructor, boolean exception) {
            TL_userStatusLastWeek result = null;
            switch (constructor) {
                case 0x8aa51047: result = new TL_userStatusLastWeek(); break;
            }
            return TLObject.finish(result, stream, constructor, exception, "TL_userStatusLastWeek");
        }

        public static final Companion Companion = new Companion();

        /** Kotlin-style access to {@link #TLdeserialize}. */
        public static class Companion {
            public TL_userStatusLastWeek TLdeserialize(InputSerializedData stream, int constructor, boolean exception) {
                return TL_userStatusLastWeek.TLdeserialize(stream, constructor, exception);
            }
        }

        @Override
        public int classId() {
            return constructor;
        }
    }

    public static class TL_userStatusLastMonth extends UserStatus {
        public static final int constructor = 0xfdbbf9fc;


        public static TL_userStatusLastMonth TLdeserialize(InputSerializedData stream, int constructor, boolean exception) {
            TL_userStatusLastMonth result = null;
            switch (constructor) {
                case 0xfdbbf9fc: result = new TL_userStatusLastMonth(); break;
            }
            return TLObject.finish(result, stream, constructor, exception, "TL_userStatusLastMonth");
        }

        public static final Companion Companion = new Companion();

        /** Kotlin-style access to {@link #TLdeserialize}. */
        public static class Companion {
            public TL_userStatusLastMonth TLdeserialize(InputSerializedData stream, int constructor, boolean exception) {
                return TL_userStatusLastMonth.TLdeserialize(stream, constructor, exception);
            }
        }

        @Override
        public int classId() {
            return constructor;
        }
    }

    public static class UserProfilePhoto extends TLObject {
        public static final int constructor = 0x00650281;

        public int flags;
        public boolean has_video;
        public boolean personal;
        public long photo_id;
        public byte[] stripped_thumb;
        public int dc_id;

        public static UserProfilePhoto TLdeserialize(InputSerializedData stream, int constructor, boolean exception) {
            UserProfilePhoto result = null;
            switch (constructor) {
                case 0x00650281: result = new UserProfilePhoto(); break;
                case 0xa4c47c93: result = new TL_userProfilePhotoEmpty(); break;
                case 0xca87f279: result = new TL_userProfilePhoto(); break;
            }
            return TLObject.finish(result, stream, constructor, exception, "UserProfilePhoto");
        }

        public static final Companion Companion = new Companion();

        /** Kotlin-style access to {@link #TLdeserialize}. */
        public static class Companion {
            public UserProfilePhoto TLdeserialize(InputSerializedData stream, int constructor, boolean exception) {
                return UserProfilePhoto.TLdeserialize(stream, constructor, exception);
            }
        }

        @Override
        public int classId() {
            return constructor;
        }

        @Override
        public void readParams(InputSerializedData stream, boolean exception) {
            flags = stream.readInt32(exception);
            has_video = stream.readBool(exception);
            personal = stream.readBool(exception);
            photo_id = stream.readInt64(exception);
            stripped_thumb = stream.readByteArray(exception);
            dc_id = stream.readInt32(exception);
        }

        @Override
        protected void writeParams(OutputSerializedData stream) {
            stream.writeInt32(flags);
            stream.writeBool(has_video);
            stream.writeBool(personal);
            stream.writeInt64(photo_id);
            stream.writeByteArray(stripped_thumb);
            stream.writeInt32(dc_id);
        }
    }

    public static class TL_userProfilePhotoEmpty extends UserProfilePhoto {
        public static final int constructor = 0xa4c47c93;


        public static TL_userProfilePhotoEmpty TLdeserialize(InputSerializedData stream, int constructor, boolean exception) {
            TL_userProfilePhotoEmpty result = null;
            switch (constructor) {
                case 0xa4c47c93: result = new TL_userProfilePhotoEmpty(); break;
            }
            return TLObject.finish(result, stream, constructor, exception, "TL_userProfilePhotoEmpty");
        }

        public static final Companion Companion = new Companion();

        /** Kotlin-style access to {@link #TLdeserialize}. */
        public static class Companion {
            public TL_userProfilePhotoEmpty TLdeserialize(InputSerializedData stream, int constructor, boolean exception) {
                return TL_userProfilePhotoEmpty.TLdeserialize(stream, constructor, exception);
            }
        }

        @Override
        public int classId() {
            return constructor;
        }
    }

    public static class TL_userProfilePhoto extends UserProfilePhoto {
        public static final int constructor = 0xca87f279;


        public static TL_userProfilePhoto TLdeserialize(InputSerializedData stream, int constructor, boolean exception) {
            TL_userProfilePhoto result = null;
            switch (constructor) {
                case 0xca87f279: result = new TL_userProfilePhoto(); break;
            }
            return TLObject.finish(result, stream, constructor, exception, "TL_userProfilePhoto");
        }

        public static final Companion Companion = new Companion();

        /** Kotlin-style access to {@link #TLdeserialize}. */
        public static class Companion {
            public TL_userProfilePhoto TLdeserialize(InputSerializedData stream, int constructor, boolean exception) {
                return TL_userProfilePhoto.TLdeserialize(stream, constructor, exception);
            }
        }

        @Override
        public int classId() {
            return constructor;
        }
    }

    public static class PeerColor extends TLObject {
        public static final int constructor = 0xe761c000;

        public int flags;
        public int color;
        public long background_emoji_id;

        public static PeerColor TLdeserialize(InputSerializedData stream, int constructor, boolean exception) {
            PeerColor result = null;
            switch (constructor) {
                case 0xe761c000: result = new PeerColor(); break;
                case 0xb8aaa020: result = new TL_peerColor(); break;
                case 0xc0de58df: result = new TL_peerColorCollectible(); break;
            }
            return TLObject.finish(result, stream, constructor, exception, "PeerColor");
        }

        public static final Companion Companion = new Companion();

        /** Kotlin-style access to {@link #TLdeserialize}. */
        public static class Companion {
            public PeerColor TLdeserialize(InputSerializedData stream, int constructor, boolean exception) {
                return PeerColor.TLdeserialize(stream, constructor, exception);
            }
        }

        @Override
        public int classId() {
            return constructor;
        }

        @Override
        public void readParams(InputSerializedData stream, boolean exception) {
            flags = stream.readInt32(exception);
            color = stream.readInt32(exception);
            background_emoji_id = stream.readInt64(exception);
        }

        @Override
        protected void writeParams(OutputSerializedData stream) {
            stream.writeInt32(flags);
            stream.writeInt32(color);
            stream.writeInt64(background_emoji_id);
        }
    }

    public static class TL_peerColor extends PeerColor {
        public static final int constructor = 0xb8aaa020;


        public static TL_peerColor TLdeserialize(InputSerializedData stream, int constructor, boolean exception) {
            TL_peerColor result = null;
            switch (constructor) {
                case 0xb8aaa020: result = new TL_peerColor(); break;
            }
            return TLObject.finish(result, stream, constructor, exception, "TL_peerColor");
        }

        public static final Companion Companion = new Companion();

        /** Kotlin-style access to {@link #TLdeserialize}. */
        public static class Companion {
            public TL_peerColor TLdeserialize(InputSerializedData stream, int constructor, boolean exception) {
                return TL_peerColor.TLdeserialize(stream, constructor, exception);
            }
        }

        @Override
        public int classId() {
            return constructor;
        }
    }

    public static class TL_peerColorCollectible extends PeerColor {
        public static final int constructor = 0xc0de58df;


        public static TL_peerColorCollectible TLdeserialize(InputSerializedData stream, int constructor, boolean exception) {
            TL_peerColorCollectible result = null;
            switch (constructor) {
                case 0xc0de58df: result = new TL_peerColorCollectible(); break;
            }
            return TLObject.finish(result, stream, constructor, exception, "TL_peerColorCollectible");
        }

        public static final Companion Companion = new Companion();

        /** Kotlin-style access to {@link #TLdeserialize}. */
        public static class Companion {
            public TL_peerColorCollectible TLdeserialize(InputSerializedData stream, int constructor, boolean exception) {
                return TL_peerColorCollectible.TLdeserialize(stream, constructor, exception);
            }
        }

        @Override
        public int classId() {
            return constructor;
        }
    }

    public static class EmojiStatus extends TLObject {
        public static final int constructor = 0x1b4864a0;

        public int flags;
        public long document_id;
        public int until;

        public static EmojiStatus TLdeserialize(InputSerializedData stream, int constructor, boolean exception) {
            EmojiStatus result = null;
            switch (constructor) {
                case 0x1b4864a0: result = new EmojiStatus(); break;
                case 0x70380a18: result = new TL_emojiStatusEmpty(); break;
                case 0xc37e7e91: result = new TL_emojiStatus(); break;
            }
            return TLObject.finish(result, stream, constructor, exception, "EmojiStatus");
        }

        public static final Companion Companion = new Companion();

        /** Kotlin-style access to {@link #TLdeserialize}. */
        public static class Companion {
            public EmojiStatus TLdeserialize(InputSerializedData stream, int constructor, boolean exception) {
                return EmojiStatus.TLdeserialize(stream, constructor, exception);
            }
        }

        @Override
        public int classId() {
            return constructor;
        }

        @Override
        public void readParams(InputSerializedData stream, boolean exception) {
            flags = stream.readInt32(exception);
            document_id = stream.readInt64(exception);
            until = stream.readInt32(exception);
        }

        @Override
        protected void writeParams(OutputSerializedData stream) {
            stream.writeInt32(flags);
            stream.writeInt64(document_id);
            stream.writeInt32(until);
        }
    }

    public static class TL_emojiStatusEmpty extends EmojiStatus {
        public static final int constructor = 0x70380a18;


        public static TL_emojiStatusEmpty TLdeserialize(InputSerializedData stream, int constructor, boolean exception) {
            TL_emojiStatusEmpty result = null;
            switch (constructor) {
                case 0x70380a18: result = new TL_emojiStatusEmpty(); break;
            }
            return TLObject.finish(result, stream, constructor, exception, "TL_emojiStatusEmpty");
        }

        public static final Companion Companion = new Companion();

        /** Kotlin-style access to {@link #TLdeserialize}. */
        public static class Companion {
            public TL_emojiStatusEmpty TLdeserialize(InputSerializedData stream, int constructor, boolean exception) {
                return TL_emojiStatusEmpty.TLdeserialize(stream, constructor, exception);
            }
        }

        @Override
        public int classId() {
            return constructor;
        }
    }

    public static class TL_emojiStatus extends EmojiStatus {
        public static final int constructor = 0xc37e7e91;


        public static TL_emojiStatus TLdeserialize(InputSerializedData stream, int constructor, boolean exception) {
            TL_emojiStatus result = null;
            switch (constructor) {
                case 0xc37e7e91: result = new TL_emojiStatus(); break;
            }
            return TLObject.finish(result, stream, constructor, exception, "TL_emojiStatus");
        }

        public static final Companion Companion = new Companion();

        /** Kotlin-style access to {@link #TLdeserialize}. */
        public static class Companion {
            public TL_emojiStatus TLdeserialize(InputSerializedData stream, int constructor, boolean exception) {
                return TL_emojiStatus.TLdeserialize(stream, constructor, exception);
            }
        }

        @Override
        public int classId() {
            return constructor;
        }
    }

    public static class TL_username extends TLObject {
        public static final int constructor = 0xf5897a45;

        public int flags;
        public boolean editable;
        public boolean active;
        public String username;

        public static TL_username TLdeserialize(InputSerializedData stream, int constructor, boolean exception) {
            TL_username result = null;
            switch (constructor) {
                case 0xf5897a45: result = new TL_username(); break;
            }
            return TLObject.finish(result, stream, constructor, exception, "TL_username");
        }

        public static final Companion Companion = new Companion();

        /** Kotlin-style access to {@link #TLdeserialize}. */
        public static class Companion {
            public TL_username TLdeserialize(InputSerializedData stream, int constructor, boolean exception) {
                return TL_username.TLdeserialize(stream, constructor, exception);
            }
        }

        @Override
        public int classId() {
            return constructor;
        }

        @Override
        public void readParams(InputSerializedData stream, boolean exception) {
            flags = stream.readInt32(exception);
            editable = stream.readBool(exception);
            active = stream.readBool(exception);
            username = stream.readString(exception);
        }

        @Override
        protected void writeParams(OutputSerializedData stream) {
            stream.writeInt32(flags);
            stream.writeBool(editable);
            stream.writeBool(active);
            stream.writeString(username);
        }
    }

    public static class User extends TLObject {
        public static final int constructor = 0xa4ddec97;

        public int flags;
        public int flags2;
        public long id;
        public long access_hash;
        public String first_name;
        public String last_name;
        public String username;
        public String phone;
        public UserProfilePhoto photo;
        public UserStatus status;
        public int bot_info_version;
        public ArrayList<RestrictionReason> restriction_reason = new ArrayList<>();
        public String bot_inline_placeholder;
        public String lang_code;
        public EmojiStatus emoji_status;
        public ArrayList<TL_username> usernames = new ArrayList<>();
        public int stories_max_id;
        public PeerColor color;
        public PeerColor profile_color;
        public int bot_active_users;
        public boolean self;
        public boolean contact;
        public boolean mutual_contact;
        public boolean deleted;
        public boolean bot;
        public boolean bot_chat_history;
        public boolean bot_nochats;
        public boolean verified;
        public boolean restricted;
        public boolean min;
        public boolean bot_inline_geo;
        public boolean support;
        public boolean scam;
        public boolean apply_min_photo;
        public boolean fake;
        public boolean bot_attach_menu;
        public boolean premium;
        public boolean attach_menu_enabled;
        public boolean bot_can_edit;
        public boolean close_friend;
        public boolean stories_hidden;
        public boolean stories_unavailable;
        public boolean contact_require_premium;
        public boolean bot_business;
        public boolean bot_has_main_app;
        public long send_paid_messages_stars;

        public static User TLdeserialize(InputSerializedData stream, int constructor, boolean exception) {
            User result = null;
            switch (constructor) {
                case 0xa4ddec97: result = new User(); break;
                case 0x4678a8ee: result = new TL_userEmpty(); break;
                case 0xd89f1ae3: result = new TL_user(); break;
            }
            return TLObject.finish(result, stream, constructor, exception, "User");
        }

        public static final Companion Companion = new Companion();

        /** Kotlin-style access to {@link #TLdeserialize}. */
        public static class Companion {
            public User TLdeserialize(InputSerializedData stream, int constructor, boolean exception) {
                return User.TLdeserialize(stream, constructor, exception);
            }
        }

        @Override
        public int classId() {
            return constructor;
        }

        @Override
        public void readParams(InputSerializedData stream, boolean exception) {
            flags = stream.readInt32(exception);
            flags2 = stream.readInt32(exception);
            id = stream.readInt64(exception);
            access_hash = stream.readInt64(exception);
            first_name = stream.readString(exception);
            last_name = stream.readString(exception);
            username = stream.readString(exception);
            phone = stream.readString(exception);
            photo = TLObject.readNullable(stream, exception, UserProfilePhoto::TLdeserialize);
            status = TLObject.readNullable(stream, exception, UserStatus::TLdeserialize);
            bot_info_version = stream.readInt32(exception);
            restriction_reason = Vector.deserialize(stream, RestrictionReason::TLdeserialize, exception);
            bot_inline_placeholder = stream.readString(exception);
            lang_code = stream.readString(exception);
            emoji_status = TLObject.readNullable(stream, exception, EmojiStatus::TLdeserialize);
            usernames = Vector.deserialize(stream, TL_username::TLdeserialize, exception);
            stories_max_id = stream.readInt32(exception);
            color = TLObject.readNullable(stream, exception, PeerColor::TLdeserialize);
            profile_color = TLObject.readNullable(stream, exception, PeerColor::TLdeserialize);
            bot_active_users = stream.readInt32(exception);
            self = stream.readBool(exception);
            contact = stream.readBool(exception);
            mutual_contact = stream.readBool(exception);
            deleted = stream.readBool(exception);
            bot = stream.readBool(exception);
            bot_chat_history = stream.readBool(exception);
            bot_nochats = stream.readBool(exception);
            verified = stream.readBool(exception);
            restricted = stream.readBool(exception);
            min = stream.readBool(exception);
            bot_inline_geo = stream.readBool(exception);
            support = stream.readBool(exception);
            scam = stream.readBool(exception);
            apply_min_photo = stream.readBool(exception);
            fake = stream.readBool(exception);
            bot_attach_menu = stream.readBool(exception);
            premium = stream.readBool(exception);
            attach_menu_enabled = stream.readBool(exception);
            bot_can_edit = stream.readBool(exception);
            close_friend = stream.readBool(exception);
            stories_hidden = stream.readBool(exception);
            stories_unavailable = stream.readBool(exception);
            contact_require_premium = stream.readBool(exception);
            bot_business = stream.readBool(exception);
            bot_has_main_app = stream.readBool(exception);
            send_paid_messages_stars = stream.readInt64(exception);
        }

        @Override
        protected void writeParams(OutputSerializedData stream) {
            stream.writeInt32(flags);
            stream.writeInt32(flags2);
            stream.writeInt64(id);
            stream.writeInt64(access_hash);
            stream.writeString(first_name);
            stream.writeString(last_name);
            stream.writeString(username);
            stream.writeString(phone);
            TLObject.writeNullable(stream, photo);
            TLObject.writeNullable(stream, status);
            stream.writeInt32(bot_info_version);
            Vector.serialize(stream, restriction_reason);
            stream.writeString(bot_inline_placeholder);
            stream.writeString(lang_code);
            TLObject.writeNullable(stream, emoji_status);
            Vector.serialize(stream, usernames);
            stream.writeInt32(stories_max_id);
            TLObject.writeNullable(stream, color);
            TLObject.writeNullable(stream, profile_color);
            stream.writeInt32(bot_active_users);
            stream.writeBool(self);
            stream.writeBool(contact);
            stream.writeBool(mutual_contact);
            stream.writeBool(deleted);
            stream.writeBool(bot);
            stream.writeBool(bot_chat_history);
            stream.writeBool(bot_nochats);
            stream.writeBool(verified);
            stream.writeBool(restricted);
            stream.writeBool(min);
            stream.writeBool(bot_inline_geo);
            stream.writeBool(support);
            stream.writeBool(scam);
            stream.writeBool(apply_min_photo);
            stream.writeBool(fake);
            stream.writeBool(bot_attach_menu);
            stream.writeBool(premium);
            stream.writeBool(attach_menu_enabled);
            stream.writeBool(bot_can_edit);
            stream.writeBool(close_friend);
            stream.writeBool(stories_hidden);
            stream.writeBool(stories_unavailable);
            stream.writeBool(contact_require_premium);
            stream.writeBool(bot_business);
            stream.writeBool(bot_has_main_app);
            stream.writeInt64(send_paid_messages_stars);
        }
    }

    public static class TL_userEmpty extends User {
        public static final int constructor = 0x4678a8ee;


        public static TL_userEmpty TLdeserialize(InputSerializedData stream, int constructor, boolean exception) {
            TL_userEmpty result = null;
            switch (constructor) {
                case 0x4678a8ee: result = new TL_userEmpty(); break;
            }
            return TLObject.finish(result, stream, constructor, exception, "TL_userEmpty");
        }

        public static final Companion Companion = new Companion();

        /** Kotlin-style access to {@link #TLdeserialize}. */
        public static class Companion {
            public TL_userEmpty TLdeserialize(InputSerializedData stream, int constructor, boolean exception) {
                return TL_userEmpty.TLdeserialize(stream, constructor, exception);
            }
        }

        @Override
        public int classId() {
            return constructor;
        }
    }

    public static class TL_user extends User {
        public static final int constructor = 0xd89f1ae3;


        public static TL_user TLdeserialize(InputSerializedData stream, int constructor, boolean exception) {
            TL_user result = null;
            switch (constructor) {
                case 0xd89f1ae3: result = new TL_user(); break;
            }
            return TLObject.finish(result, stream, constructor, exception, "TL_user");
        }

        public static final Companion Companion = new Companion();

        /** Kotlin-style access to {@link #TLdeserialize}. */
        public static class Companion {
            public TL_user TLdeserialize(InputSerializedData stream, int constructor, boolean exception) {
                return TL_user.TLdeserialize(stream, constructor, exception);
            }
        }

        @Override
        public int classId() {
            return constructor;
        }
    }

    public static class ChatPhoto extends TLObject {
        public static final int constructor = 0xb9dea09a;

        public int flags;
        public boolean has_video;
        public long photo_id;
        public byte[] stripped_thumb;
        public int dc_id;

        public static ChatPhoto TLdeserialize(InputSerializedData stream, int constructor, boolean exception) {
            ChatPhoto result = null;
            switch (constructor) {
                case 0xb9dea09a: result = new ChatPhoto(); break;
                case 0x97f5d982: result = new TL_chatPhotoEmpty(); break;
                case 0xe615c0ba: result = new TL_chatPhoto(); break;
            }
            return TLObject.finish(result, stream, constructor, exception, "ChatPhoto");
        }

        public static final Companion Companion = new Companion();

        /** Kotlin-style access to {@link #TLdeserialize}. */
        public static class Companion {
            public ChatPhoto TLdeserialize(InputSerializedData stream, int constructor, boolean exception) {
                return ChatPhoto.TLdeserialize(stream, constructor, exception);
            }
        }

        @Override
        public int classId() {
            return constructor;
        }

        @Override
        public void readParams(InputSerializedData stream, boolean exception) {
            flags = stream.readInt32(exception);
            has_video = stream.readBool(exception);
            photo_id = stream.readInt64(exception);
            stripped_thumb = stream.readByteArray(exception);
            dc_id = stream.readInt32(exception);
        }

        @Override
        protected void writeParams(OutputSerializedData stream) {
            stream.writeInt32(flags);
            stream.writeBool(has_video);
            stream.writeInt64(photo_id);
            stream.writeByteArray(stripped_thumb);
            stream.writeInt32(dc_id);
        }
    }

    public static class TL_chatPhotoEmpty extends ChatPhoto {
        public static final int constructor = 0x97f5d982;


        public static TL_chatPhotoEmpty TLdeserialize(InputSerializedData stream, int constructor, boolean exception) {
            TL_chatPhotoEmpty result = null;
            switch (constructor) {
                case 0x97f5d982: result = new TL_chatPhotoEmpty(); break;
            }
            return TLObject.finish(result, stream, constructor, exception, "TL_chatPhotoEmpty");
        }

        public static final Companion Companion = new Companion();

        /** Kotlin-style access to {@link #TLdeserialize}. */
        public static class Companion {
            public TL_chatPhotoEmpty TLdeserialize(InputSerializedData stream, int constructor, boolean exception) {
                return TL_chatPhotoEmpty.TLdeserialize(stream, constructor, exception);
            }
        }

        @Override
        public int classId() {
            return constructor;
        }
    }

    public static class TL_chatPhoto extends ChatPhoto {
        public static final int constructor = 0xe615c0ba;


        public static TL_chatPhoto TLdeserialize(InputSerializedData stream, int constructor, boolean exception) {
            TL_chatPhoto result = null;
            switch (constructor) {
                case 0xe615c0ba: result = new TL_chatPhoto(); break;
            }
            return TLObject.finish(result, stream, constructor, exception, "TL_chatPhoto");
        }

        public static final Companion Companion = new Companion();

        /** Kotlin-style access to {@link #TLdeserialize}. */
        public static class Companion {
            public TL_chatPhoto TLdeserialize(InputSerializedData stream, int constructor, boolean exception) {
                return TL_chatPhoto.TLdeserialize(stream, constructor, exception);
            }
        }

        @Override
        public int classId() {
            return constructor;
        }
    }

    public static class ChatAdminRights extends TLObject {
        public static final int constructor = 0xdc6989fe;

        public int flags;
        public boolean change_info;
        public boolean post_messages;
        public boolean edit_messages;
        public boolean delete_messages;
        public boolean ban_users;
        public boolean invite_users;
        public boolean pin_messages;
        public boolean add_admins;
        public boolean anonymous;
        public boolean manage_call;
        public boolean other;
        public boolean manage_topics;

        public static ChatAdminRights TLdeserialize(InputSerializedData stream, int constructor, boolean exception) {
            ChatAdminRights result = null;
            switch (constructor) {
                case 0xdc6989fe: result = new ChatAdminRights(); break;
                case 0x845bfb0f: result = new TL_chatAdminRights(); break;
            }
            return TLObject.finish(result, stream, constructor, exception, "ChatAdminRights");
        }

        public static final Companion Companion = new Companion();

        /** Kotlin-style access to {@link #TLdeserialize}. */
        public static class Companion {
            public ChatAdminRights TLdeserialize(InputSerializedData stream, int constructor, boolean exception) {
                return ChatAdminRights.TLdeserialize(stream, constructor, exception);
            }
        }

        @Override
        public int classId() {
            return constructor;
        }

        @Override
        public void readParams(InputSerializedData stream, boolean exception) {
            flags = stream.readInt32(exception);
            change_info = stream.readBool(exception);
            post_messages = stream.readBool(exception);
            edit_messages = stream.readBool(exception);
            delete_messages = stream.readBool(exception);
            ban_users = stream.readBool(exception);
            invite_users = stream.readBool(exception);
            pin_messages = stream.readBool(exception);
            add_admins = stream.readBool(exception);
            anonymous = stream.readBool(exception);
            manage_call = stream.readBool(exception);
            other = stream.readBool(exception);
            manage_topics = stream.readBool(exception);
        }

        @Override
        protected void writeParams(OutputSerializedData stream) {
            stream.writeInt32(flags);
            stream.writeBool(change_info);
            stream.writeBool(post_messages);
            stream.writeBool(edit_messages);
            stream.writeBool(delete_messages);
            stream.writeBool(ban_users);
            stream.writeBool(invite_users);
            stream.writeBool(pin_messages);
            stream.writeBool(add_admins);
            stream.writeBool(anonymous);
            stream.writeBool(manage_call);
            stream.writeBool(other);
            stream.writeBool(manage_topics);
        }
    }

    public static class TL_chatAdminRights extends ChatAdminRights {
        public static final int constructor = 0x845bfb0f;


        public static TL_chatAdminRights TLdeserialize(InputSerializedData stream, int constructor, boolean exception) {
            TL_chatAdminRights result = null;
            switch (constructor) {
                case 0x845bfb0f: result = new TL_chatAdminRights(); break;
            }
            return TLObject.finish(result, stream, constructor, exception, "TL_chatAdminRights");
        }

        public static final Companion Companion = new Companion();

        /** Kotlin-style access to {@link #TLdeserialize}. */
        public static class Companion {
            public TL_chatAdminRights TLdeserialize(InputSerializedData stream, int constructor, boolean exception) {
                return TL_chatAdminRights.TLdeserialize(stream, constructor, exception);
            }
        }

        @Override
        public int classId() {
            return constructor;
        }
    }

    public static class ChatBannedRights extends TLObject {
        public static final int constructor = 0x8d02c855;

        public int flags;
        public boolean view_messages;
        public boolean send_messages;
        public boolean send_media;
        public boolean send_stickers;
        public boolean send_gifs;
        public boolean send_games;
        public boolean send_inline;
        public boolean embed_links;
        public boolean send_polls;
        public boolean change_info;
        public boolean invite_users;
        public boolean pin_messages;
        public boolean manage_topics;
        public int until_date;

        public static ChatBannedRights TLdeserialize(InputSerializedData stream, int constructor, boolean exception) {
            ChatBannedRights result = null;
            switch (constructor) {
                case 0x8d02c855: result = new ChatBannedRights(); break;
                case 0x47e038ad: result = new TL_chatBannedRights(); break;
            }
            return TLObject.finish(result, stream, constructor, exception, "ChatBannedRights");
        }

        public static final Companion Companion = new Companion();

        /** Kotlin-style access to {@link #TLdeserialize}. */
        public static class Companion {
            public ChatBannedRights TLdeserialize(InputSerializedData stream, int constructor, boolean exception) {
                return ChatBannedRights.TLdeserialize(stream, constructor, exception);
            }
        }

        @Override
        public int classId() {
            return constructor;
        }

        @Override
        public void readParams(InputSerializedData stream, boolean exception) {
            flags = stream.readInt32(exception);
            view_messages = stream.readBool(exception);
            send_messages = stream.readBool(exception);
            send_media = stream.readBool(exception);
            send_stickers = stream.readBool(exception);
            send_gifs = stream.readBool(exception);
            send_games = stream.readBool(exception);
            send_inline = stream.readBool(exception);
            embed_links = stream.readBool(exception);
            send_polls = stream.readBool(exception);
            change_info = stream.readBool(exception);
            invite_users = stream.readBool(exception);
            pin_messages = stream.readBool(exception);
            manage_topics = stream.readBool(exception);
            until_date = stream.readInt32(exception);
        }

        @Override
        protected void writeParams(OutputSerializedData stream) {
            stream.writeInt32(flags);
            stream.writeBool(view_messages);
            stream.writeBool(send_messages);
            stream.writeBool(send_media);
            stream.writeBool(send_stickers);
            stream.writeBool(send_gifs);
            stream.writeBool(send_games);
            stream.writeBool(send_inline);
            stream.writeBool(embed_links);
            stream.writeBool(send_polls);
            stream.writeBool(change_info);
            stream.writeBool(invite_users);
            stream.writeBool(pin_messages);
            stream.writeBool(manage_topics);
            stream.writeInt32(until_date);
        }
    }

    public static class TL_chatBannedRights extends ChatBannedRights {
        public static final int constructor = 0x47e038ad;


        public static TL_chatBannedRights TLdeserialize(InputSerializedData stream, int constructor, boolean exception) {
            TL_chatBannedRights result = null;
            switch (constructor) {
                case 0x47e038ad: result = new TL_chatBannedRights(); break;
            }
            return TLObject.finish(result, stream, constructor, exception, "TL_chatBannedRights");
        }

        public static final Companion Companion = new Companion();

        /** Kotlin-style access to {@link #TLdeserialize}. */
        public static class Companion {
            public TL_chatBannedRights TLdeserialize(InputSerializedData stream, int constructor, boolean exception) {
                return TL_chatBannedRights.TLdeserialize(stream, constructor, exception);
            }
        }

        @Override
        public int classId() {
            return constructor;
        }
    }

    public static class Chat extends TLObject {
        public static final int constructor = 0x4cd3c874;

        public int flags;
        public int flags2;
        public long id;
        public String title;
        public ChatPhoto photo;
        public int participants_count;
        public int date;
        public int version;
        public InputChannel migrated_to;
        public ChatAdminRights admin_rights;
        public ChatBannedRights default_banned_rights;
        public ChatBannedRights banned_rights;
        public long access_hash;
        public String username;
        public ArrayList<RestrictionReason> restriction_reason = new ArrayList<>();
        public ArrayList<TL_username> usernames = new ArrayList<>();
        public int stories_max_id;
        public PeerColor color;
        public PeerColor profile_color;
        public EmojiStatus emoji_status;
        public int level;
        public boolean creator;
        public boolean left;
        public boolean deactivated;
        public boolean call_active;
        public boolean call_not_empty;
        public boolean noforwards;
        public boolean broadcast;
        public boolean verified;
        public boolean megagroup;
        public boolean restricted;
        public boolean signatures;
        public boolean min;
        public boolean scam;
        public boolean has_link;
        public boolean has_geo;
        public boolean slowmode_enabled;
        public boolean gigagroup;
        public boolean fake;
        public boolean forum;
        public boolean join_to_send;
        public boolean join_request;
        public boolean stories_hidden;
        public boolean stories_unavailable;
        public boolean signature_profiles;
        public boolean kicked;
        public int until_date;
        public long send_paid_messages_stars;

        public static Chat TLdeserialize(InputSerializedData stream, int constructor, boolean exception) {
            Chat result = null;
            switch (constructor) {
                case 0x4cd3c874: result = new Chat(); break;
                case 0x9a657966: result = new TL_chatEmpty(); break;
                case 0x30913e00: result = new TL_chat(); break;
                case 0x7c3b4d24: result = new TL_chatForbidden(); break;
                case 0x18ef82cd: result = new TL_channel(); break;
                case 0xe34246fe: result = new TL_channelForbidden(); break;
                case 0x7bd06340: result = new TL_channel_layer185(); break;
                case 0x62cb5201: result = new TL_channel_layer195(); break;
                case 0x6b7d1e2a: result = new TL_channel_layer199(); break;
                case 0x582cf224: result = new TL_channel_layer203(); break;
                case 0x315d37ea: result = new TL_channel_layer216(); break;
                case 0x6d7754bf: result = new TL_channel_layer227(); break;
            }
            return TLObject.finish(result, stream, constructor, exception, "Chat");
        }

        public static final Companion Companion = new Companion();

        /** Kotlin-style access to {@link #TLdeserialize}. */
        public static class Companion {
            public Chat TLdeserialize(InputSerializedData stream, int constructor, boolean exception) {
                return Chat.TLdeserialize(stream, constructor, exception);
            }
        }

        @Override
        public int classId() {
            return constructor;
        }

        @Override
        public void readParams(InputSerializedData stream, boolean exception) {
            flags = stream.readInt32(exception);
            flags2 = stream.readInt32(exception);
            id = stream.readInt64(exception);
            title = stream.readString(exception);
            photo = TLObject.readNullable(stream, exception, ChatPhoto::TLdeserialize);
            participants_count = stream.readInt32(exception);
            date = stream.readInt32(exception);
            version = stream.readInt32(exception);
            migrated_to = TLObject.readNullable(stream, exception, InputChannel::TLdeserialize);
            admin_rights = TLObject.readNullable(stream, exception, ChatAdminRights::TLdeserialize);
            default_banned_rights = TLObject.readNullable(stream, exception, ChatBannedRights::TLdeserialize);
            banned_rights = TLObject.readNullable(stream, exception, ChatBannedRights::TLdeserialize);
            access_hash = stream.readInt64(exception);
            username = stream.readString(exception);
            restriction_reason = Vector.deserialize(stream, RestrictionReason::TLdeserialize, exception);
            usernames = Vector.deserialize(stream, TL_username::TLdeserialize, exception);
            stories_max_id = stream.readInt32(exception);
            color = TLObject.readNullable(stream, exception, PeerColor::TLdeserialize);
            profile_color = TLObject.readNullable(stream, exception, PeerColor::TLdeserialize);
            emoji_status = TLObject.readNullable(stream, exception, EmojiStatus::TLdeserialize);
            level = stream.readInt32(exception);
            creator = stream.readBool(exception);
            left = stream.readBool(exception);
            deactivated = stream.readBool(exception);
            call_active = stream.readBool(exception);
            call_not_empty = stream.readBool(exception);
            noforwards = stream.readBool(exception);
            broadcast = stream.readBool(exception);
            verified = stream.readBool(exception);
            megagroup = stream.readBool(exception);
            restricted = stream.readBool(exception);
            signatures = stream.readBool(exception);
            min = stream.readBool(exception);
            scam = stream.readBool(exception);
            has_link = stream.readBool(exception);
            has_geo = stream.readBool(exception);
            slowmode_enabled = stream.readBool(exception);
            gigagroup = stream.readBool(exception);
            fake = stream.readBool(exception);
            forum = stream.readBool(exception);
            join_to_send = stream.readBool(exception);
            join_request = stream.readBool(exception);
            stories_hidden = stream.readBool(exception);
            stories_unavailable = stream.readBool(exception);
            signature_profiles = stream.readBool(exception);
            kicked = stream.readBool(exception);
            until_date = stream.readInt32(exception);
            send_paid_messages_stars = stream.readInt64(exception);
        }

        @Override
        protected void writeParams(OutputSerializedData stream) {
            stream.writeInt32(flags);
            stream.writeInt32(flags2);
            stream.writeInt64(id);
            stream.writeString(title);
            TLObject.writeNullable(stream, photo);
            stream.writeInt32(participants_count);
            stream.writeInt32(date);
            stream.writeInt32(version);
            TLObject.writeNullable(stream, migrated_to);
            TLObject.writeNullable(stream, admin_rights);
            TLObject.writeNullable(stream, default_banned_rights);
            TLObject.writeNullable(stream, banned_rights);
            stream.writeInt64(access_hash);
            stream.writeString(username);
            Vector.serialize(stream, restriction_reason);
            Vector.serialize(stream, usernames);
            stream.writeInt32(stories_max_id);
            TLObject.writeNullable(stream, color);
            TLObject.writeNullable(stream, profile_color);
            TLObject.writeNullable(stream, emoji_status);
            stream.writeInt32(level);
            stream.writeBool(creator);
            stream.writeBool(left);
            stream.writeBool(deactivated);
            stream.writeBool(call_active);
            stream.writeBool(call_not_empty);
            stream.writeBool(noforwards);
            stream.writeBool(broadcast);
            stream.writeBool(verified);
            stream.writeBool(megagroup);
            stream.writeBool(restricted);
            stream.writeBool(signatures);
            stream.writeBool(min);
            stream.writeBool(scam);
            stream.writeBool(has_link);
            stream.writeBool(has_geo);
            stream.writeBool(slowmode_enabled);
            stream.writeBool(gigagroup);
            stream.writeBool(fake);
            stream.writeBool(forum);
            stream.writeBool(join_to_send);
            stream.writeBool(join_request);
            stream.writeBool(stories_hidden);
            stream.writeBool(stories_unavailable);
            stream.writeBool(signature_profiles);
            stream.writeBool(kicked);
            stream.writeInt32(until_date);
            stream.writeInt64(send_paid_messages_stars);
        }
    }

    public static class TL_chatEmpty extends Chat {
        public static final int constructor = 0x9a657966;


        public static TL_chatEmpty TLdeserialize(InputSerializedData stream, int constructor, boolean exception) {
            TL_chatEmpty result = null;
            switch (constructor) {
                case 0x9a657966: result = new TL_chatEmpty(); break;
            }
            return TLObject.finish(result, stream, constructor, exception, "TL_chatEmpty");
        }

        public static final Companion Companion = new Companion();

        /** Kotlin-style access to {@link #TLdeserialize}. */
        public static class Companion {
            public TL_chatEmpty TLdeserialize(InputSerializedData stream, int constructor, boolean exception) {
                return TL_chatEmpty.TLdeserialize(stream, constructor, exception);
            }
        }

        @Override
        public int classId() {
            return constructor;
        }
    }

    public static class TL_chat extends Chat {
        public static final int constructor = 0x30913e00;


        public static TL_chat TLdeserialize(InputSerializedData stream, int constructor, boolean exception) {
            TL_chat result = null;
            switch (constructor) {
                case 0x30913e00: result = new TL_chat(); break;
            }
            return TLObject.finish(result, stream, constructor, exception, "TL_chat");
        }

        public static final Companion Companion = new Companion();

        /** Kotlin-style access to {@link #TLdeserialize}. */
        public static class Companion {
            public TL_chat TLdeserialize(InputSerializedData stream, int constructor, boolean exception) {
                return TL_chat.TLdeserialize(stream, constructor, exception);
            }
        }

        @Override
        public int classId() {
            return constructor;
        }
    }

    public static class TL_chatForbidden extends Chat {
        public static final int constructor = 0x7c3b4d24;


        public static TL_chatForbidden TLdeserialize(InputSerializedData stream, int constructor, boolean exception) {
            TL_chatForbidden result = null;
            switch (constructor) {
                case 0x7c3b4d24: result = new TL_chatForbidden(); break;
            }
            return TLObject.finish(result, stream, constructor, exception, "TL_chatForbidden");
        }

        public static final Companion Companion = new Companion();

        /** Kotlin-style access to {@link #TLdeserialize}. */
        public static class Companion {
            public TL_chatForbidden TLdeserialize(InputSerializedData stream, int constructor, boolean exception) {
                return TL_chatForbidden.TLdeserialize(stream, constructor, exception);
            }
        }

        @Override
        public int classId() {
            return constructor;
        }
    }

    public static class TL_channel extends Chat {
        public static final int constructor = 0x18ef82cd;


        public static TL_channel TLdeserialize(InputSerializedData stream, int constructor, boolean exception) {
            TL_channel result = null;
            switch (constructor) {
                case 0x18ef82cd: result = new TL_channel(); break;
                case 0x7bd06340: result = new TL_channel_layer185(); break;
                case 0x62cb5201: result = new TL_channel_layer195(); break;
                case 0x6b7d1e2a: result = new TL_channel_layer199(); break;
                case 0x582cf224: result = new TL_channel_layer203(); break;
                case 0x315d37ea: result = new TL_channel_layer216(); break;
                case 0x6d7754bf: result = new TL_channel_layer227(); break;
            }
            return TLObject.finish(result, stream, constructor, exception, "TL_channel");
        }

        public static final Companion Companion = new Companion();

        /** Kotlin-style access to {@link #TLdeserialize}. */
        public static class Companion {
            public TL_channel TLdeserialize(InputSerializedData stream, int constructor, boolean exception) {
                return TL_channel.TLdeserialize(stream, constructor, exception);
            }
        }

        @Override
        public int classId() {
            return constructor;
        }
    }

    public static class TL_channelForbidden extends Chat {
        public static final int constructor = 0xe34246fe;


        public static TL_channelForbidden TLdeserialize(InputSerializedData stream, int constructor, boolean exception) {
            TL_channelForbidden result = null;
            switch (constructor) {
                case 0xe34246fe: result = new TL_channelForbidden(); break;
            }
            return TLObject.finish(result, stream, constructor, exception, "TL_channelForbidden");
        }

        public static final Companion Companion = new Companion();

        /** Kotlin-style access to {@link #TLdeserialize}. */
        public static class Companion {
            public TL_channelForbidden TLdeserialize(InputSerializedData stream, int constructor, boolean exception) {
                return TL_channelForbidden.TLdeserialize(stream, constructor, exception);
            }
        }

        @Override
        public int classId() {
            return constructor;
        }
    }

    public static class TL_channel_layer185 extends TL_channel {
        public static final int constructor = 0x7bd06340;


        public static TL_channel_layer185 TLdeserialize(InputSerializedData stream, int constructor, boolean exception) {
            TL_channel_layer185 result = null;
            switch (constructor) {
                case 0x7bd06340: result = new TL_channel_layer185(); break;
            }
            return TLObject.finish(result, stream, constructor, exception, "TL_channel_layer185");
        }

        public static final Companion Companion = new Companion();

        /** Kotlin-style access to {@link #TLdeserialize}. */
        public static class Companion {
            public TL_channel_layer185 TLdeserialize(InputSerializedData stream, int constructor, boolean exception) {
                return TL_channel_layer185.TLdeserialize(stream, constructor, exception);
            }
        }

        @Override
        public int classId() {
            return constructor;
        }
    }

    public static class TL_channel_layer195 extends TL_channel {
        public static final int constructor = 0x62cb5201;


        public static TL_channel_layer195 TLdeserialize(InputSerializedData stream, int constructor, boolean exception) {
            TL_channel_layer195 result = null;
            switch (constructor) {
                case 0x62cb5201: result = new TL_channel_layer195(); break;
            }
            return TLObject.finish(result, stream, constructor, exception, "TL_channel_layer195");
        }

        public static final Companion Companion = new Companion();

        /** Kotlin-style access to {@link #TLdeserialize}. */
        public static class Companion {
            public TL_channel_layer195 TLdeserialize(InputSerializedData stream, int constructor, boolean exception) {
                return TL_channel_layer195.TLdeserialize(stream, constructor, exception);
            }
        }

        @Override
        public int classId() {
            return constructor;
        }
    }

    public static class TL_channel_layer199 extends TL_channel {
        public static final int constructor = 0x6b7d1e2a;


        public static TL_channel_layer199 TLdeserialize(InputSerializedData stream, int constructor, boolean exception) {
            TL_channel_layer199 result = null;
            switch (constructor) {
                case 0x6b7d1e2a: result = new TL_channel_layer199(); break;
            }
            return TLObject.finish(result, stream, constructor, exception, "TL_channel_layer199");
        }

        public static final Companion Companion = new Companion();

        /** Kotlin-style access to {@link #TLdeserialize}. */
        public static class Companion {
            public TL_channel_layer199 TLdeserialize(InputSerializedData stream, int constructor, boolean exception) {
                return TL_channel_layer199.TLdeserialize(stream, constructor, exception);
            }
        }

        @Override
        public int classId() {
            return constructor;
        }
    }

    public static class TL_channel_layer203 extends TL_channel {
        public static final int constructor = 0x582cf224;


        public static TL_channel_layer203 TLdeserialize(InputSerializedData stream, int constructor, boolean exception) {
            TL_channel_layer203 result = null;
            switch (constructor) {
                case 0x582cf224: result = new TL_channel_layer203(); break;
            }
            return TLObject.finish(result, stream, constructor, exception, "TL_channel_layer203");
        }

        public static final Companion Companion = new Companion();

        /** Kotlin-style access to {@link #TLdeserialize}. */
        public static class Companion {
            public TL_channel_layer203 TLdeserialize(InputSerializedData stream, int constructor, boolean exception) {
                return TL_channel_layer203.TLdeserialize(stream, constructor, exception);
            }
        }

        @Override
        public int classId() {
            return constructor;
        }
    }

    public static class TL_channel_layer216 extends TL_channel {
        public static final int constructor = 0x315d37ea;


        public static TL_channel_layer216 TLdeserialize(InputSerializedData stream, int constructor, boolean exception) {
            TL_channel_layer216 result = null;
            switch (constructor) {
                case 0x315d37ea: result = new TL_channel_layer216(); break;
            }
            return TLObject.finish(result, stream, constructor, exception, "TL_channel_layer216");
        }

        public static final Companion Companion = new Companion();

        /** Kotlin-style access to {@link #TLdeserialize}. */
        public static class Companion {
            public TL_channel_layer216 TLdeserialize(InputSerializedData stream, int constructor, boolean exception) {
                return TL_channel_layer216.TLdeserialize(stream, constructor, exception);
            }
        }

        @Override
        public int classId() {
            return constructor;
        }
    }

    public static class TL_channel_layer227 extends TL_channel {
        public static final int constructor = 0x6d7754bf;


        public static TL_channel_layer227 TLdeserialize(InputSerializedData stream, int constructor, boolean exception) {
            TL_channel_layer227 result = null;
            switch (constructor) {
                case 0x6d7754bf: result = new TL_channel_layer227(); break;
            }
            return TLObject.finish(result, stream, constructor, exception, "TL_channel_layer227");
        }

        public static final Companion Companion = new Companion();

        /** Kotlin-style access to {@link #TLdeserialize}. */
        public static class Companion {
            public TL_channel_layer227 TLdeserialize(InputSerializedData stream, int constructor, boolean exception) {
                return TL_channel_layer227.TLdeserialize(stream, constructor, exception);
            }
        }

        @Override
        public int classId() {
            return constructor;
        }
    }

    public static class DraftMessage extends TLObject {
        public static final int constructor = 0xcde21ce6;

        public int flags;
        public boolean no_webpage;
        public boolean invert_media;
        public InputReplyTo reply_to;
        public String message;
        public ArrayList<MessageEntity> entities = new ArrayList<>();
        public int date;
        public long effect;

        public static DraftMessage TLdeserialize(InputSerializedData stream, int constructor, boolean exception) {
            DraftMessage result = null;
            switch (constructor) {
                case 0xcde21ce6: result = new DraftMessage(); break;
                case 0x73c3fd8b: result = new TL_draftMessageEmpty(); break;
                case 0x9ce42ac6: result = new TL_draftMessage(); break;
                case 0x66ab04f9: result = new TL_draftMessage_layer226(); break;
            }
            return TLObject.finish(result, stream, constructor, exception, "DraftMessage");
        }

        public static final Companion Companion = new Companion();

        /** Kotlin-style access to {@link #TLdeserialize}. */
        public static class Companion {
            public DraftMessage TLdeserialize(InputSerializedData stream, int constructor, boolean exception) {
                return DraftMessage.TLdeserialize(stream, constructor, exception);
            }
        }

        @Override
        public int classId() {
            return constructor;
        }

        @Override
        public void readParams(InputSerializedData stream, boolean exception) {
            flags = stream.readInt32(exception);
            no_webpage = stream.readBool(exception);
            invert_media = stream.readBool(exception);
            reply_to = TLObject.readNullable(stream, exception, InputReplyTo::TLdeserialize);
            message = stream.readString(exception);
            entities = Vector.deserialize(stream, MessageEntity::TLdeserialize, exception);
            date = stream.readInt32(exception);
            effect = stream.readInt64(exception);
        }

        @Override
        protected void writeParams(OutputSerializedData stream) {
            stream.writeInt32(flags);
            stream.writeBool(no_webpage);
            stream.writeBool(invert_media);
            TLObject.writeNullable(stream, reply_to);
            stream.writeString(message);
            Vector.serialize(stream, entities);
            stream.writeInt32(date);
            stream.writeInt64(effect);
        }
    }

    public static class TL_draftMessageEmpty extends DraftMessage {
        public static final int constructor = 0x73c3fd8b;


        public static TL_draftMessageEmpty TLdeserialize(InputSerializedData stream, int constructor, boolean exception) {
            TL_draftMessageEmpty result = null;
            switch (constructor) {
                case 0x73c3fd8b: result = new TL_draftMessageEmpty(); break;
            }
            return TLObject.finish(result, stream, constructor, exception, "TL_draftMessageEmpty");
        }

        public static final Companion Companion = new Companion();

        /** Kotlin-style access to {@link #TLdeserialize}. */
        public static class Companion {
            public TL_draftMessageEmpty TLdeserialize(InputSerializedData stream, int constructor, boolean exception) {
                return TL_draftMessageEmpty.TLdeserialize(stream, constructor, exception);
            }
        }

        @Override
        public int classId() {
            return constructor;
        }
    }

    public static class TL_draftMessage extends DraftMessage {
        public static final int constructor = 0x9ce42ac6;


        public static TL_draftMessage TLdeserialize(InputSerializedData stream, int constructor, boolean exception) {
            TL_draftMessage result = null;
            switch (constructor) {
                case 0x9ce42ac6: result = new TL_draftMessage(); break;
                case 0x66ab04f9: result = new TL_draftMessage_layer226(); break;
            }
            return TLObject.finish(result, stream, constructor, exception, "TL_draftMessage");
        }

        public static final Companion Companion = new Companion();

        /** Kotlin-style access to {@link #TLdeserialize}. */
        public static class Companion {
            public TL_draftMessage TLdeserialize(InputSerializedData stream, int constructor, boolean exception) {
                return TL_draftMessage.TLdeserialize(stream, constructor, exception);
            }
        }

        @Override
        public int classId() {
            return constructor;
        }
    }

    public static class TL_draftMessage_layer226 extends TL_draftMessage {
        public static final int constructor = 0x66ab04f9;


        public static TL_draftMessage_layer226 TLdeserialize(InputSerializedData stream, int constructor, boolean exception) {
            TL_draftMessage_layer226 result = null;
            switch (constructor) {
                case 0x66ab04f9: result = new TL_draftMessage_layer226(); break;
            }
            return TLObject.finish(result, stream, constructor, exception, "TL_draftMessage_layer226");
        }

        public static final Companion Companion = new Companion();

        /** Kotlin-style access to {@link #TLdeserialize}. */
        public static class Companion {
            public TL_draftMessage_layer226 TLdeserialize(InputSerializedData stream, int constructor, boolean exception) {
                return TL_draftMessage_layer226.TLdeserialize(stream, constructor, exception);
            }
        }

        @Override
        public int classId() {
            return constructor;
        }
    }

    public static class InputReplyTo extends TLObject {
        public static final int constructor = 0x724770be;

        public int flags;
        public int reply_to_msg_id;
        public int top_msg_id;
        public InputPeer reply_to_peer_id;
        public String quote_text;
        public ArrayList<MessageEntity> quote_entities = new ArrayList<>();
        public int quote_offset;
        public InputPeer peer;
        public int story_id;

        public static InputReplyTo TLdeserialize(InputSerializedData stream, int constructor, boolean exception) {
            InputReplyTo result = null;
            switch (constructor) {
                case 0x724770be: result = new InputReplyTo(); break;
                case 0xc8e29cda: result = new TL_inputReplyToMessage(); break;
                case 0x352f253a: result = new TL_inputReplyToStory(); break;
            }
            return TLObject.finish(result, stream, constructor, exception, "InputReplyTo");
        }

        public static final Companion Companion = new Companion();

        /** Kotlin-style access to {@link #TLdeserialize}. */
        public static class Companion {
            public InputReplyTo TLdeserialize(InputSerializedData stream, int constructor, boolean exception) {
                return InputReplyTo.TLdeserialize(stream, constructor, exception);
            }
        }

        @Override
        public int classId() {
            return constructor;
        }

        @Override
        public void readParams(InputSerializedData stream, boolean exception) {
            flags = stream.readInt32(exception);
            reply_to_msg_id = stream.readInt32(exception);
            top_msg_id = stream.readInt32(exception);
            reply_to_peer_id = TLObject.readNullable(stream, exception, InputPeer::TLdeserialize);
            quote_text = stream.readString(exception);
            quote_entities = Vector.deserialize(stream, MessageEntity::TLdeserialize, exception);
            quote_offset = stream.readInt32(exception);
            peer = TLObject.readNullable(stream, exception, InputPeer::TLdeserialize);
            story_id = stream.readInt32(exception);
        }

        @Override
        protected void writeParams(OutputSerializedData stream) {
            stream.writeInt32(flags);
            stream.writeInt32(reply_to_msg_id);
            stream.writeInt32(top_msg_id);
            TLObject.writeNullable(stream, reply_to_peer_id);
            stream.writeString(quote_text);
            Vector.serialize(stream, quote_entities);
            stream.writeInt32(quote_offset);
            TLObject.writeNullable(stream, peer);
            stream.writeInt32(story_id);
        }
    }

    public static class TL_inputReplyToMessage extends InputReplyTo {
        public static final int constructor = 0xc8e29cda;


        public static TL_inputReplyToMessage TLdeserialize(InputSerializedData stream, int constructor, boolean exception) {
            TL_inputReplyToMessage result = null;
            switch (constructor) {
                case 0xc8e29cda: result = new TL_inputReplyToMessage(); break;
            }
            return TLObject.finish(result, stream, constructor, exception, "TL_inputReplyToMessage");
        }

        public static final Companion Companion = new Companion();

        /** Kotlin-style access to {@link #TLdeserialize}. */
        public static class Companion {
            public TL_inputReplyToMessage TLdeserialize(InputSerializedData stream, int constructor, boolean exception) {
                return TL_inputReplyToMessage.TLdeserialize(stream, constructor, exception);
            }
        }

        @Override
        public int classId() {
            return constructor;
        }
    }

    public static class TL_inputReplyToStory extends InputReplyTo {
        public static final int constructor = 0x352f253a;


        public static TL_inputReplyToStory TLdeserialize(InputSerializedData stream, int constructor, boolean exception) {
            TL_inputReplyToStory result = null;
            switch (constructor) {
                case 0x352f253a: result = new TL_inputReplyToStory(); break;
            }
            return TLObject.finish(result, stream, constructor, exception, "TL_inputReplyToStory");
        }

        public static final Companion Companion = new Companion();

        /** Kotlin-style access to {@link #TLdeserialize}. */
        public static class Companion {
            public TL_inputReplyToStory TLdeserialize(InputSerializedData stream, int constructor, boolean exception) {
                return TL_inputReplyToStory.TLdeserialize(stream, constructor, exception);
            }
        }

        @Override
        public int classId() {
            return constructor;
        }
    }

    public static class PeerNotifySettings extends TLObject {
        public static final int constructor = 0xe420570e;

        public int flags;
        public boolean show_previews;
        public boolean silent;
        public int mute_until;

        public static PeerNotifySettings TLdeserialize(InputSerializedData stream, int constructor, boolean exception) {
            PeerNotifySettings result = null;
            switch (constructor) {
                case 0xe420570e: result = new PeerNotifySettings(); break;
                case 0x85f80445: result = new TL_peerNotifySettings(); break;
            }
            return TLObject.finish(result, stream, constructor, exception, "PeerNotifySettings");
        }

        public static final Companion Companion = new Companion();

        /** Kotlin-style access to {@link #TLdeserialize}. */
        public static class Companion {
            public PeerNotifySettings TLdeserialize(InputSerializedData stream, int constructor, boolean exception) {
                return PeerNotifySettings.TLdeserialize(stream, constructor, exception);
            }
        }

        @Override
        public int classId() {
            return constructor;
        }

        @Override
        public void readParams(InputSerializedData stream, boolean exception) {
            flags = stream.readInt32(exception);
            show_previews = stream.readBool(exception);
            silent = stream.readBool(exception);
            mute_until = stream.readInt32(exception);
        }

        @Override
        protected void writeParams(OutputSerializedData stream) {
            stream.writeInt32(flags);
            stream.writeBool(show_previews);
            stream.writeBool(silent);
            stream.writeInt32(mute_until);
        }
    }

    public static class TL_peerNotifySettings extends PeerNotifySettings {
        public static final int constructor = 0x85f80445;


        public static TL_peerNotifySettings TLdeserialize(InputSerializedData stream, int constructor, boolean exception) {
            TL_peerNotifySettings result = null;
            switch (constructor) {
                case 0x85f80445: result = new TL_peerNotifySettings(); break;
            }
            return TLObject.finish(result, stream, constructor, exception, "TL_peerNotifySettings");
        }

        public static final Companion Companion = new Companion();

        /** Kotlin-style access to {@link #TLdeserialize}. */
        public static class Companion {
            public TL_peerNotifySettings TLdeserialize(InputSerializedData stream, int constructor, boolean exception) {
                return TL_peerNotifySettings.TLdeserialize(stream, constructor, exception);
            }
        }

        @Override
        public int classId() {
            return constructor;
        }
    }

    public static class Dialog extends TLObject {
        public static final int constructor = 0x9cd6c00f;

        public int flags;
        public boolean pinned;
        public boolean unread_mark;
        public boolean view_forum_as_messages;
        public Peer peer;
        public int top_message;
        public int read_inbox_max_id;
        public int read_outbox_max_id;
        public int unread_count;
        public int unread_mentions_count;
        public int unread_reactions_count;
        public PeerNotifySettings notify_settings;
        public int pts;
        public DraftMessage draft;
        public int folder_id;
        public int ttl_period;
        public long id;
        public int last_message_date;

        public static Dialog TLdeserialize(InputSerializedData stream, int constructor, boolean exception) {
            Dialog result = null;
            switch (constructor) {
                case 0x9cd6c00f: result = new Dialog(); break;
                case 0x835b5796: result = new TL_dialog(); break;
                case 0x557dc704: result = new TL_dialogFolder(); break;
            }
            return TLObject.finish(result, stream, constructor, exception, "Dialog");
        }

        public static final Companion Companion = new Companion();

        /** Kotlin-style access to {@link #TLdeserialize}. */
        public static class Companion {
            public Dialog TLdeserialize(InputSerializedData stream, int constructor, boolean exception) {
                return Dialog.TLdeserialize(stream, constructor, exception);
            }
        }

        @Override
        public int classId() {
            return constructor;
        }

        @Override
        public void readParams(InputSerializedData stream, boolean exception) {
            flags = stream.readInt32(exception);
            pinned = stream.readBool(exception);
            unread_mark = stream.readBool(exception);
            view_forum_as_messages = stream.readBool(exception);
            peer = TLObject.readNullable(stream, exception, Peer::TLdeserialize);
            top_message = stream.readInt32(exception);
            read_inbox_max_id = stream.readInt32(exception);
            read_outbox_max_id = stream.readInt32(exception);
            unread_count = stream.readInt32(exception);
            unread_mentions_count = stream.readInt32(exception);
            unread_reactions_count = stream.readInt32(exception);
            notify_settings = TLObject.readNullable(stream, exception, PeerNotifySettings::TLdeserialize);
            pts = stream.readInt32(exception);
            draft = TLObject.readNullable(stream, exception, DraftMessage::TLdeserialize);
            folder_id = stream.readInt32(exception);
            ttl_period = stream.readInt32(exception);
        }

        @Override
        protected void writeParams(OutputSerializedData stream) {
            stream.writeInt32(flags);
            stream.writeBool(pinned);
            stream.writeBool(unread_mark);
            stream.writeBool(view_forum_as_messages);
            TLObject.writeNullable(stream, peer);
            stream.writeInt32(top_message);
            stream.writeInt32(read_inbox_max_id);
            stream.writeInt32(read_outbox_max_id);
            stream.writeInt32(unread_count);
            stream.writeInt32(unread_mentions_count);
            stream.writeInt32(unread_reactions_count);
            TLObject.writeNullable(stream, notify_settings);
            stream.writeInt32(pts);
            TLObject.writeNullable(stream, draft);
            stream.writeInt32(folder_id);
            stream.writeInt32(ttl_period);
        }
    }

    public static class TL_dialog extends Dialog {
        public static final int constructor = 0x835b5796;


        public static TL_dialog TLdeserialize(InputSerializedData stream, int constructor, boolean exception) {
            TL_dialog result = null;
            switch (constructor) {
                case 0x835b5796: result = new TL_dialog(); break;
            }
            return TLObject.finish(result, stream, constructor, exception, "TL_dialog");
        }

        public static final Companion Companion = new Companion();

        /** Kotlin-style access to {@link #TLdeserialize}. */
        public static class Companion {
            public TL_dialog TLdeserialize(InputSerializedData stream, int constructor, boolean exception) {
                return TL_dialog.TLdeserialize(stream, constructor, exception);
            }
        }

        @Override
        public int classId() {
            return constructor;
        }
    }

    public static class TL_dialogFolder extends Dialog {
        public static final int constructor = 0x557dc704;


        public static TL_dialogFolder TLdeserialize(InputSerializedData stream, int constructor, boolean exception) {
            TL_dialogFolder result = null;
            switch (constructor) {
                case 0x557dc704: result = new TL_dialogFolder(); break;
            }
            return TLObject.finish(result, stream, constructor, exception, "TL_dialogFolder");
        }

        public static final Companion Companion = new Companion();

        /** Kotlin-style access to {@link #TLdeserialize}. */
        public static class Companion {
            public TL_dialogFolder TLdeserialize(InputSerializedData stream, int constructor, boolean exception) {
                return TL_dialogFolder.TLdeserialize(stream, constructor, exception);
            }
        }

        @Override
        public int classId() {
            return constructor;
        }
    }

    public static class DialogPeer extends TLObject {
        public static final int constructor = 0xe5c36d67;

        public Peer peer;
        public int folder_id;

        public static DialogPeer TLdeserialize(InputSerializedData stream, int constructor, boolean exception) {
            DialogPeer result = null;
            switch (constructor) {
                case 0xe5c36d67: result = new DialogPeer(); break;
                case 0xdef286cf: result = new TL_dialogPeer(); break;
                case 0x9e6e23be: result = new TL_dialogPeerFolder(); break;
            }
            return TLObject.finish(result, stream, constructor, exception, "DialogPeer");
        }

        public static final Companion Companion = new Companion();

        /** Kotlin-style access to {@link #TLdeserialize}. */
        public static class Companion {
            public DialogPeer TLdeserialize(InputSerializedData stream, int constructor, boolean exception) {
                return DialogPeer.TLdeserialize(stream, constructor, exception);
            }
        }

        @Override
        public int classId() {
            return constructor;
        }

        @Override
        public void readParams(InputSerializedData stream, boolean exception) {
            peer = TLObject.readNullable(stream, exception, Peer::TLdeserialize);
            folder_id = stream.readInt32(exception);
        }

        @Override
        protected void writeParams(OutputSerializedData stream) {
            TLObject.writeNullable(stream, peer);
            stream.writeInt32(folder_id);
        }
    }

    public static class TL_dialogPeer extends DialogPeer {
        public static final int constructor = 0xdef286cf;


        public static TL_dialogPeer TLdeserialize(InputSerializedData stream, int constructor, boolean exception) {
            TL_dialogPeer result = null;
            switch (constructor) {
                case 0xdef286cf: result = new TL_dialogPeer(); break;
            }
            return TLObject.finish(result, stream, constructor, exception, "TL_dialogPeer");
        }

        public static final Companion Companion = new Companion();

        /** Kotlin-style access to {@link #TLdeserialize}. */
        public static class Companion {
            public TL_dialogPeer TLdeserialize(InputSerializedData stream, int constructor, boolean exception) {
                return TL_dialogPeer.TLdeserialize(stream, constructor, exception);
            }
        }

        @Override
        public int classId() {
            return constructor;
        }
    }

    public static class TL_dialogPeerFolder extends DialogPeer {
        public static final int constructor = 0x9e6e23be;


        public static TL_dialogPeerFolder TLdeserialize(InputSerializedData stream, int constructor, boolean exception) {
            TL_dialogPeerFolder result = null;
            switch (constructor) {
                case 0x9e6e23be: result = new TL_dialogPeerFolder(); break;
            }
            return TLObject.finish(result, stream, constructor, exception, "TL_dialogPeerFolder");
        }

        public static final Companion Companion = new Companion();

        /** Kotlin-style access to {@link #TLdeserialize}. */
        public static class Companion {
            public TL_dialogPeerFolder TLdeserialize(InputSerializedData stream, int constructor, boolean exception) {
                return TL_dialogPeerFolder.TLdeserialize(stream, constructor, exception);
            }
        }

        @Override
        public int classId() {
            return constructor;
        }
    }

    public static class InputFile extends TLObject {
        public static final int constructor = 0xf2853b60;

        public long id;
        public int parts;
        public String name;
        public String md5_checksum;

        public static InputFile TLdeserialize(InputSerializedData stream, int constructor, boolean exception) {
            InputFile result = null;
            switch (constructor) {
                case 0xf2853b60: result = new InputFile(); break;
                case 0xad4e5b40: result = new TL_inputFile(); break;
                case 0x5307c1cc: result = new TL_inputFileBig(); break;
            }
            return TLObject.finish(result, stream, constructor, exception, "InputFile");
        }

        public static final Companion Companion = new Companion();

        /** Kotlin-style access to {@link #TLdeserialize}. */
        public static class Companion {
            public InputFile TLdeserialize(InputSerializedData stream, int constructor, boolean exception) {
                return InputFile.TLdeserialize(stream, constructor, exception);
            }
        }

        @Override
        public int classId() {
            return constructor;
        }

        @Override
        public void readParams(InputSerializedData stream, boolean exception) {
            id = stream.readInt64(exception);
            parts = stream.readInt32(exception);
            name = stream.readString(exception);
            md5_checksum = stream.readString(exception);
        }

        @Override
        protected void writeParams(OutputSerializedData stream) {
            stream.writeInt64(id);
            stream.writeInt32(parts);
            stream.writeString(name);
            stream.writeString(md5_checksum);
        }
    }

    public static class TL_inputFile extends InputFile {
        public static final int constructor = 0xad4e5b40;


        public static TL_inputFile TLdeserialize(InputSerializedData stream, int constructor, boolean exception) {
            TL_inputFile result = null;
            switch (constructor) {
                case 0xad4e5b40: result = new TL_inputFile(); break;
            }
            return TLObject.finish(result, stream, constructor, exception, "TL_inputFile");
        }

        public static final Companion Companion = new Companion();

        /** Kotlin-style access to {@link #TLdeserialize}. */
        public static class Companion {
            public TL_inputFile TLdeserialize(InputSerializedData stream, int constructor, boolean exception) {
                return TL_inputFile.TLdeserialize(stream, constructor, exception);
            }
        }

        @Override
        public int classId() {
            return constructor;
        }
    }

    public static class TL_inputFileBig extends InputFile {
        public static final int constructor = 0x5307c1cc;


        public static TL_inputFileBig TLdeserialize(InputSerializedData stream, int constructor, boolean exception) {
            TL_inputFileBig result = null;
            switch (constructor) {
                case 0x5307c1cc: result = new TL_inputFileBig(); break;
            }
            return TLObject.finish(result, stream, constructor, exception, "TL_inputFileBig");
        }

        public static final Companion Companion = new Companion();

        /** Kotlin-style access to {@link #TLdeserialize}. */
        public static class Companion {
            public TL_inputFileBig TLdeserialize(InputSerializedData stream, int constructor, boolean exception) {
                return TL_inputFileBig.TLdeserialize(stream, constructor, exception);
            }
        }

        @Override
        public int classId() {
            return constructor;
        }
    }

    public static class InputFileLocation extends TLObject {
        public static final int constructor = 0xa1ee3cd8;

        public long id;
        public long access_hash;
        public byte[] file_reference;
        public String thumb_size;
        public long volume_id;
        public int local_id;
        public long secret;
        public long photo_id;
        public boolean big;
        public InputPeer peer;
        public InputStickerSet stickerset;
        public int thumb_version;

        public static InputFileLocation TLdeserialize(InputSerializedData stream, int constructor, boolean exception) {
            InputFileLocation result = null;
            switch (constructor) {
                case 0xa1ee3cd8: result = new InputFileLocation(); break;
                case 0x1242a406: result = new TL_inputFileLocation(); break;
                case 0x6d154545: result = new TL_inputDocumentFileLocation(); break;
                case 0x11e43303: result = new TL_inputPhotoFileLocation(); break;
                case 0xb554ae83: result = new TL_inputEncryptedFileLocation(); break;
                case 0xfbcc8877: result = new TL_inputSecureFileLocation(); break;
                case 0x80fee7df: result = new TL_inputPeerPhotoFileLocation(); break;
                case 0x95b2601d: result = new TL_inputStickerSetThumb(); break;
            }
            return TLObject.finish(result, stream, constructor, exception, "InputFileLocation");
        }

        public static final Companion Companion = new Companion();

        /** Kotlin-style access to {@link #TLdeserialize}. */
        public static class Companion {
            public InputFileLocation TLdeserialize(InputSerializedData stream, int constructor, boolean exception) {
                return InputFileLocation.TLdeserialize(stream, constructor, exception);
            }
        }

        @Override
        public int classId() {
            return constructor;
        }

        @Override
        public void readParams(InputSerializedData stream, boolean exception) {
            id = stream.readInt64(exception);
            access_hash = stream.readInt64(exception);
            file_reference = stream.readByteArray(exception);
            thumb_size = stream.readString(exception);
            volume_id = stream.readInt64(exception);
            local_id = stream.readInt32(exception);
            secret = stream.readInt64(exception);
            photo_id = stream.readInt64(exception);
            big = stream.readBool(exception);
            peer = TLObject.readNullable(stream, exception, InputPeer::TLdeserialize);
            stickerset = TLObject.readNullable(stream, exception, InputStickerSet::TLdeserialize);
            thumb_version = stream.readInt32(exception);
        }

        @Override
        protected void writeParams(OutputSerializedData stream) {
            stream.writeInt64(id);
            stream.writeInt64(access_hash);
            stream.writeByteArray(file_reference);
            stream.writeString(thumb_size);
            stream.writeInt64(volume_id);
            stream.writeInt32(local_id);
            stream.writeInt64(secret);
            stream.writeInt64(photo_id);
            stream.writeBool(big);
            TLObject.writeNullable(stream, peer);
            TLObject.writeNullable(stream, stickerset);
            stream.writeInt32(thumb_version);
        }
    }

    public static class TL_inputFileLocation extends InputFileLocation {
        public static final int constructor = 0x1242a406;


        public static TL_inputFileLocation TLdeserialize(InputSerializedData stream, int constructor, boolean exception) {
            TL_inputFileLocation result = null;
            switch (constructor) {
                case 0x1242a406: result = new TL_inputFileLocation(); break;
            }
            return TLObject.finish(result, stream, constructor, exception, "TL_inputFileLocation");
        }

        public static final Companion Companion = new Companion();

        /** Kotlin-style access to {@link #TLdeserialize}. */
        public static class Companion {
            public TL_inputFileLocation TLdeserialize(InputSerializedData stream, int constructor, boolean exception) {
                return TL_inputFileLocation.TLdeserialize(stream, constructor, exception);
            }
        }

        @Override
        public int classId() {
            return constructor;
        }
    }

    public static class TL_inputDocumentFileLocation extends InputFileLocation {
        public static final int constructor = 0x6d154545;


        public static TL_inputDocumentFileLocation TLdeserialize(InputSerializedData stream, int constructor, boolean exception) {
            TL_inputDocumentFileLocation result = null;
            switch (constructor) {
                case 0x6d154545: result = new TL_inputDocumentFileLocation(); break;
            }
            return TLObject.finish(result, stream, constructor, exception, "TL_inputDocumentFileLocation");
        }

        public static final Companion Companion = new Companion();

        /** Kotlin-style access to {@link #TLdeserialize}. */
        public static class Companion {
            public TL_inputDocumentFileLocation TLdeserialize(InputSerializedData stream, int constructor, boolean exception) {
                return TL_inputDocumentFileLocation.TLdeserialize(stream, constructor, exception);
            }
        }

        @Override
        public int classId() {
            return constructor;
        }
    }

    public static class TL_inputPhotoFileLocation extends InputFileLocation {
        public static final int constructor = 0x11e43303;


        public static TL_inputPhotoFileLocation TLdeserialize(InputSerializedData stream, int constructor, boolean exception) {
            TL_inputPhotoFileLocation result = null;
            switch (constructor) {
                case 0x11e43303: result = new TL_inputPhotoFileLocation(); break;
            }
            return TLObject.finish(result, stream, constructor, exception, "TL_inputPhotoFileLocation");
        }

        public static final Companion Companion = new Companion();

        /** Kotlin-style access to {@link #TLdeserialize}. */
        public static class Companion {
            public TL_inputPhotoFileLocation TLdeserialize(InputSerializedData stream, int constructor, boolean exception) {
                return TL_inputPhotoFileLocation.TLdeserialize(stream, constructor, exception);
            }
        }

        @Override
        public int classId() {
            return constructor;
        }
    }

    public static class TL_inputEncryptedFileLocation extends InputFileLocation {
        public static final int constructor = 0xb554ae83;


        public static TL_inputEncryptedFileLocation TLdeserialize(InputSerializedData stream, int constructor, boolean exception) {
            TL_inputEncryptedFileLocation result = null;
            switch (constructor) {
                case 0xb554ae83: result = new TL_inputEncryptedFileLocation(); break;
            }
            return TLObject.finish(result, stream, constructor, exception, "TL_inputEncryptedFileLocation");
        }

        public static final Companion Companion = new Companion();

        /** Kotlin-style access to {@link #TLdeserialize}. */
        public static class Companion {
            public TL_inputEncryptedFileLocation TLdeserialize(InputSerializedData stream, int constructor, boolean exception) {
                return TL_inputEncryptedFileLocation.TLdeserialize(stream, constructor, exception);
            }
        }

        @Override
        public int classId() {
            return constructor;
        }
    }

    public static class TL_inputSecureFileLocation extends InputFileLocation {
        public static final int constructor = 0xfbcc8877;


        public static TL_inputSecureFileLocation TLdeserialize(InputSerializedData stream, int constructor, boolean exception) {
            TL_inputSecureFileLocation result = null;
            switch (constructor) {
                case 0xfbcc8877: result = new TL_inputSecureFileLocation(); break;
            }
            return TLObject.finish(result, stream, constructor, exception, "TL_inputSecureFileLocation");
        }

        public static final Companion Companion = new Companion();

        /** Kotlin-style access to {@link #TLdeserialize}. */
        public static class Companion {
            public TL_inputSecureFileLocation TLdeserialize(InputSerializedData stream, int constructor, boolean exception) {
                return TL_inputSecureFileLocation.TLdeserialize(stream, constructor, exception);
            }
        }

        @Override
        public int classId() {
            return constructor;
        }
    }

    public static class TL_inputPeerPhotoFileLocation extends InputFileLocation {
        public static final int constructor = 0x80fee7df;


        public static TL_inputPeerPhotoFileLocation TLdeserialize(InputSerializedData stream, int constructor, boolean exception) {
            TL_inputPeerPhotoFileLocation result = null;
            switch (constructor) {
                case 0x80fee7df: result = new TL_inputPeerPhotoFileLocation(); break;
            }
            return TLObject.finish(result, stream, constructor, exception, "TL_inputPeerPhotoFileLocation");
        }

        public static final Companion Companion = new Companion();

        /** Kotlin-style access to {@link #TLdeserialize}. */
        public static class Companion {
            public TL_inputPeerPhotoFileLocation TLdeserialize(InputSerializedData stream, int constructor, boolean exception) {
                return TL_inputPeerPhotoFileLocation.TLdeserialize(stream, constructor, exception);
            }
        }

        @Override
        public int classId() {
            return constructor;
        }
    }

    public static class TL_inputStickerSetThumb extends InputFileLocation {
        public static final int constructor = 0x95b2601d;


        public static TL_inputStickerSetThumb TLdeserialize(InputSerializedData stream, int constructor, boolean exception) {
            TL_inputStickerSetThumb result = null;
            switch (constructor) {
                case 0x95b2601d: result = new TL_inputStickerSetThumb(); break;
            }
            return TLObject.finish(result, stream, constructor, exception, "TL_inputStickerSetThumb");
        }

        public static final Companion Companion = new Companion();

        /** Kotlin-style access to {@link #TLdeserialize}. */
        public static class Companion {
            public TL_inputStickerSetThumb TLdeserialize(InputSerializedData stream, int constructor, boolean exception) {
                return TL_inputStickerSetThumb.TLdeserialize(stream, constructor, exception);
            }
        }

        @Override
        public int classId() {
            return constructor;
        }
    }

    public static class InputDocument extends TLObject {
        public static final int constructor = 0xbc1e1f59;

        public long id;
        public long access_hash;
        public byte[] file_reference;

        public static InputDocument TLdeserialize(InputSerializedData stream, int constructor, boolean exception) {
            InputDocument result = null;
            switch (constructor) {
                case 0xbc1e1f59: result = new InputDocument(); break;
                case 0xab6fc436: result = new TL_inputDocumentEmpty(); break;
                case 0x872139a7: result = new TL_inputDocument(); break;
            }
            return TLObject.finish(result, stream, constructor, exception, "InputDocument");
        }

        public static final Companion Companion = new Companion();

        /** Kotlin-style access to {@link #TLdeserialize}. */
        public static class Companion {
            public InputDocument TLdeserialize(InputSerializedData stream, int constructor, boolean exception) {
                return InputDocument.TLdeserialize(stream, constructor, exception);
            }
        }

        @Override
        public int classId() {
            return constructor;
        }

        @Override
        public void readParams(InputSerializedData stream, boolean exception) {
            id = stream.readInt64(exception);
            access_hash = stream.readInt64(exception);
            file_reference = stream.readByteArray(exception);
        }

        @Override
        protected void writeParams(OutputSerializedData stream) {
            stream.writeInt64(id);
            stream.writeInt64(access_hash);
            stream.writeByteArray(file_reference);
        }
    }

    public static class TL_inputDocumentEmpty extends InputDocument {
        public static final int constructor = 0xab6fc436;


        public static TL_inputDocumentEmpty TLdeserialize(InputSerializedData stream, int constructor, boolean exception) {
            TL_inputDocumentEmpty result = null;
            switch (constructor) {
                case 0xab6fc436: result = new TL_inputDocumentEmpty(); break;
            }
            return TLObject.finish(result, stream, constructor, exception, "TL_inputDocumentEmpty");
        }

        public static final Companion Companion = new Companion();

        /** Kotlin-style access to {@link #TLdeserialize}. */
        public static class Companion {
            public TL_inputDocumentEmpty TLdeserialize(InputSerializedData stream, int constructor, boolean exception) {
                return TL_inputDocumentEmpty.TLdeserialize(stream, constructor, exception);
            }
        }

        @Override
        public int classId() {
            return constructor;
        }
    }

    public static class TL_inputDocument extends InputDocument {
        public static final int constructor = 0x872139a7;


        public static TL_inputDocument TLdeserialize(InputSerializedData stream, int constructor, boolean exception) {
            TL_inputDocument result = null;
            switch (constructor) {
                case 0x872139a7: result = new TL_inputDocument(); break;
            }
            return TLObject.finish(result, stream, constructor, exception, "TL_inputDocument");
        }

        public static final Companion Companion = new Companion();

        /** Kotlin-style access to {@link #TLdeserialize}. */
        public static class Companion {
            public TL_inputDocument TLdeserialize(InputSerializedData stream, int constructor, boolean exception) {
                return TL_inputDocument.TLdeserialize(stream, constructor, exception);
            }
        }

        @Override
        public int classId() {
            return constructor;
        }
    }

    public static class InputPhoto extends TLObject {
        public static final int constructor = 0x44ccef29;

        public long id;
        public long access_hash;
        public byte[] file_reference;

        public static InputPhoto TLdeserialize(InputSerializedData stream, int constructor, boolean exception) {
            InputPhoto result = null;
            switch (constructor) {
                case 0x44ccef29: result = new InputPhoto(); break;
                case 0xbf59990f: result = new TL_inputPhotoEmpty(); break;
                case 0x7ffd0481: result = new TL_inputPhoto(); break;
            }
            return TLObject.finish(result, stream, constructor, exception, "InputPhoto");
        }

        public static final Companion Companion = new Companion();

        /** Kotlin-style access to {@link #TLdeserialize}. */
        public static class Companion {
            public InputPhoto TLdeserialize(InputSerializedData stream, int constructor, boolean exception) {
                return InputPhoto.TLdeserialize(stream, constructor, exception);
            }
        }

        @Override
        public int classId() {
            return constructor;
        }

        @Override
        public void readParams(InputSerializedData stream, boolean exception) {
            id = stream.readInt64(exception);
            access_hash = stream.readInt64(exception);
            file_reference = stream.readByteArray(exception);
        }

        @Override
        protected void writeParams(OutputSerializedData stream) {
            stream.writeInt64(id);
            stream.writeInt64(access_hash);
            stream.writeByteArray(file_reference);
        }
    }

    public static class TL_inputPhotoEmpty extends InputPhoto {
        public static final int constructor = 0xbf59990f;


        public static TL_inputPhotoEmpty TLdeserialize(InputSerializedData stream, int constructor, boolean exception) {
            TL_inputPhotoEmpty result = null;
            switch (constructor) {
                case 0xbf59990f: result = new TL_inputPhotoEmpty(); break;
            }
            return TLObject.finish(result, stream, constructor, exception, "TL_inputPhotoEmpty");
        }

        public static final Companion Companion = new Companion();

        /** Kotlin-style access to {@link #TLdeserialize}. */
        public static class Companion {
            public TL_inputPhotoEmpty TLdeserialize(InputSerializedData stream, int constructor, boolean exception) {
                return TL_inputPhotoEmpty.TLdeserialize(stream, constructor, exception);
            }
        }

        @Override
        public int classId() {
            return constructor;
        }
    }

    public static class TL_inputPhoto extends InputPhoto {
        public static final int constructor = 0x7ffd0481;


        public static TL_inputPhoto TLdeserialize(InputSerializedData stream, int constructor, boolean exception) {
            TL_inputPhoto result = null;
            switch (constructor) {
                case 0x7ffd0481: result = new TL_inputPhoto(); break;
            }
            return TLObject.finish(result, stream, constructor, exception, "TL_inputPhoto");
        }

        public static final Companion Companion = new Companion();

        /** Kotlin-style access to {@link #TLdeserialize}. */
        public static class Companion {
            public TL_inputPhoto TLdeserialize(InputSerializedData stream, int constructor, boolean exception) {
                return TL_inputPhoto.TLdeserialize(stream, constructor, exception);
            }
        }

        @Override
        public int classId() {
            return constructor;
        }
    }

    public static class Updates extends TLObject {
        public static final int constructor = 0x7692b9cd;

        public int flags;
        public boolean out;
        public int id;
        public long user_id;
        public long chat_id;
        public String message;
        public int pts;
        public int pts_count;
        public int date;
        public int seq;
        public int seq_start;
        public ArrayList<Update> updates = new ArrayList<>();
        public ArrayList<User> users = new ArrayList<>();
        public ArrayList<Chat> chats = new ArrayList<>();
        public ArrayList<MessageEntity> entities = new ArrayList<>();

        public static Updates TLdeserialize(InputSerializedData stream, int constructor, boolean exception) {
            Updates result = null;
            switch (constructor) {
                case 0x7692b9cd: result = new Updates(); break;
                case 0x3d744178: result = new TL_updatesTooLong(); break;
                case 0x5c348050: result = new TL_updateShortMessage(); break;
                case 0x707eb05d: result = new TL_updateShortChatMessage(); break;
                case 0x7b72d85c: result = new TL_updateShort(); break;
                case 0x9424f281: result = new TL_updatesCombined(); break;
                case 0xff5e1fba: result = new TL_updates(); break;
                case 0xf4cf30f7: result = new TL_updateShortSentMessage(); break;
            }
            return TLObject.finish(result, stream, constructor, exception, "Updates");
        }

        public static final Companion Companion = new Companion();

        /** Kotlin-style access to {@link #TLdeserialize}. */
        public static class Companion {
            public Updates TLdeserialize(InputSerializedData stream, int constructor, boolean exception) {
                return Updates.TLdeserialize(stream, constructor, exception);
            }
        }

        @Override
        public int classId() {
            return constructor;
        }

        @Override
        public void readParams(InputSerializedData stream, boolean exception) {
            flags = stream.readInt32(exception);
            out = stream.readBool(exception);
            id = stream.readInt32(exception);
            user_id = stream.readInt64(exception);
            chat_id = stream.readInt64(exception);
            message = stream.readString(exception);
            pts = stream.readInt32(exception);
            pts_count = stream.readInt32(exception);
            date = stream.readInt32(exception);
            seq = stream.readInt32(exception);
            seq_start = stream.readInt32(exception);
            updates = Vector.deserialize(stream, Update::TLdeserialize, exception);
            users = Vector.deserialize(stream, User::TLdeserialize, exception);
            chats = Vector.deserialize(stream, Chat::TLdeserialize, exception);
            entities = Vector.deserialize(stream, MessageEntity::TLdeserialize, exception);
        }

        @Override
        protected void writeParams(OutputSerializedData stream) {
            stream.writeInt32(flags);
            stream.writeBool(out);
            stream.writeInt32(id);
            stream.writeInt64(user_id);
            stream.writeInt64(chat_id);
            stream.writeString(message);
            stream.writeInt32(pts);
            stream.writeInt32(pts_count);
            stream.writeInt32(date);
            stream.writeInt32(seq);
            stream.writeInt32(seq_start);
            Vector.serialize(stream, updates);
            Vector.serialize(stream, users);
            Vector.serialize(stream, chats);
            Vector.serialize(stream, entities);
        }
    }

    public static class TL_updatesTooLong extends Updates {
        public static final int constructor = 0x3d744178;


        public static TL_updatesTooLong TLdeserialize(InputSerializedData stream, int constructor, boolean exception) {
            TL_updatesTooLong result = null;
            switch (constructor) {
                case 0x3d744178: result = new TL_updatesTooLong(); break;
            }
            return TLObject.finish(result, stream, constructor, exception, "TL_updatesTooLong");
        }

        public static final Companion Companion = new Companion();

        /** Kotlin-style access to {@link #TLdeserialize}. */
        public static class Companion {
            public TL_updatesTooLong TLdeserialize(InputSerializedData stream, int constructor, boolean exception) {
                return TL_updatesTooLong.TLdeserialize(stream, constructor, exception);
            }
        }

        @Override
        public int classId() {
            return constructor;
        }
    }

    public static class TL_updateShortMessage extends Updates {
        public static final int constructor = 0x5c348050;


        public static TL_updateShortMessage TLdeserialize(InputSerializedData stream, int constructor, boolean exception) {
            TL_updateShortMessage result = null;
            switch (constructor) {
                case 0x5c348050: result = new TL_updateShortMessage(); break;
            }
            return TLObject.finish(result, stream, constructor, exception, "TL_updateShortMessage");
        }

        public static final Companion Companion = new Companion();

        /** Kotlin-style access to {@link #TLdeserialize}. */
        public static class Companion {
            public TL_updateShortMessage TLdeserialize(InputSerializedData stream, int constructor, boolean exception) {
                return TL_updateShortMessage.TLdeserialize(stream, constructor, exception);
            }
        }

        @Override
        public int classId() {
            return constructor;
        }
    }

    public static class TL_updateShortChatMessage extends Updates {
        public static final int constructor = 0x707eb05d;


        public static TL_updateShortChatMessage TLdeserialize(InputSerializedData stream, int constructor, boolean exception) {
            TL_updateShortChatMessage result = null;
            switch (constructor) {
                case 0x707eb05d: result = new TL_updateShortChatMessage(); break;
            }
            return TLObject.finish(result, stream, constructor, exception, "TL_updateShortChatMessage");
        }

        public static final Companion Companion = new Companion();

        /** Kotlin-style access to {@link #TLdeserialize}. */
        public static class Companion {
            public TL_updateShortChatMessage TLdeserialize(InputSerializedData stream, int constructor, boolean exception) {
                return TL_updateShortChatMessage.TLdeserialize(stream, constructor, exception);
            }
        }

        @Override
        public int classId() {
            return constructor;
        }
    }

    public static class TL_updateShort extends Updates {
        public static final int constructor = 0x7b72d85c;


        public static TL_updateShort TLdeserialize(InputSerializedData stream, int constructor, boolean exception) {
            TL_updateShort result = null;
            switch (constructor) {
                case 0x7b72d85c: result = new TL_updateShort(); break;
            }
            return TLObject.finish(result, stream, constructor, exception, "TL_updateShort");
        }

        public static final Companion Companion = new Companion();

        /** Kotlin-style access to {@link #TLdeserialize}. */
        public static class Companion {
            public TL_updateShort TLdeserialize(InputSerializedData stream, int constructor, boolean exception) {
                return TL_updateShort.TLdeserialize(stream, constructor, exception);
            }
        }

        @Override
        public int classId() {
            return constructor;
        }
    }

    public static class TL_updatesCombined extends Updates {
        public static final int constructor = 0x9424f281;


        public static TL_updatesCombined TLdeserialize(InputSerializedData stream, int constructor, boolean exception) {
            TL_updatesCombined result = null;
            switch (constructor) {
                case 0x9424f281: result = new TL_updatesCombined(); break;
            }
            return TLObject.finish(result, stream, constructor, exception, "TL_updatesCombined");
        }

        public static final Companion Companion = new Companion();

        /** Kotlin-style access to {@link #TLdeserialize}. */
        public static class Companion {
            public TL_updatesCombined TLdeserialize(InputSerializedData stream, int constructor, boolean exception) {
                return TL_updatesCombined.TLdeserialize(stream, constructor, exception);
            }
        }

        @Override
        public int classId() {
            return constructor;
        }
    }

    public static class TL_updates extends Updates {
        public static final int constructor = 0xff5e1fba;


        public static TL_updates TLdeserialize(InputSerializedData stream, int constructor, boolean exception) {
            TL_updates result = null;
            switch (constructor) {
                case 0xff5e1fba: result = new TL_updates(); break;
            }
            return TLObject.finish(result, stream, constructor, exception, "TL_updates");
        }

        public static final Companion Companion = new Companion();

        /** Kotlin-style access to {@link #TLdeserialize}. */
        public static class Companion {
            public TL_updates TLdeserialize(InputSerializedData stream, int constructor, boolean exception) {
                return TL_updates.TLdeserialize(stream, constructor, exception);
            }
        }

        @Override
        public int classId() {
            return constructor;
        }
    }

    public static class TL_updateShortSentMessage extends Updates {
        public static final int constructor = 0xf4cf30f7;


        public static TL_updateShortSentMessage TLdeserialize(InputSerializedData stream, int constructor, boolean exception) {
            TL_updateShortSentMessage result = null;
            switch (constructor) {
                case 0xf4cf30f7: result = new TL_updateShortSentMessage(); break;
            }
            return TLObject.finish(result, stream, constructor, exception, "TL_updateShortSentMessage");
        }

        public static final Companion Companion = new Companion();

        /** Kotlin-style access to {@link #TLdeserialize}. */
        public static class Companion {
            public TL_updateShortSentMessage TLdeserialize(InputSerializedData stream, int constructor, boolean exception) {
                return TL_updateShortSentMessage.TLdeserialize(stream, constructor, exception);
            }
        }

        @Override
        public int classId() {
            return constructor;
        }
    }

    public static class Update extends TLObject {
        public static final int constructor = 0x41922d15;

        public int flags;
        public Message message;
        public int pts;
        public int pts_count;
        public int id;
        public long random_id;

        public static Update TLdeserialize(InputSerializedData stream, int constructor, boolean exception) {
            Update result = null;
            switch (constructor) {
                case 0x41922d15: result = new Update(); break;
                case 0xc0f6c77b: result = new TL_updateNewMessage(); break;
                case 0x7d19be25: result = new TL_updateMessageID(); break;
                case 0x5827654d: result = new TL_updateDeleteMessages(); break;
                case 0xe3ff4fb4: result = new TL_updateNewChannelMessage(); break;
                case 0xffd80ebf: result = new TL_updateEditMessage(); break;
                case 0x3bf3c2c2: result = new TL_updateEditChannelMessage(); break;
            }
            return TLObject.finish(result, stream, constructor, exception, "Update");
        }

        public static final Companion Companion = new Companion();

        /** Kotlin-style access to {@link #TLdeserialize}. */
        public static class Companion {
            public Update TLdeserialize(InputSerializedData stream, int constructor, boolean exception) {
                return Update.TLdeserialize(stream, constructor, exception);
            }
        }

        @Override
        public int classId() {
            return constructor;
        }

        @Override
        public void readParams(InputSerializedData stream, boolean exception) {
            flags = stream.readInt32(exception);
            message = TLObject.readNullable(stream, exception, Message::TLdeserialize);
            pts = stream.readInt32(exception);
            pts_count = stream.readInt32(exception);
            id = stream.readInt32(exception);
            random_id = stream.readInt64(exception);
        }

        @Override
        protected void writeParams(OutputSerializedData stream) {
            stream.writeInt32(flags);
            TLObject.writeNullable(stream, message);
            stream.writeInt32(pts);
            stream.writeInt32(pts_count);
            stream.writeInt32(id);
            stream.writeInt64(random_id);
        }
    }

    public static class TL_updateNewMessage extends Update {
        public static final int constructor = 0xc0f6c77b;


        public static TL_updateNewMessage TLdeserialize(InputSerializedData stream, int constructor, boolean exception) {
            TL_updateNewMessage result = null;
            switch (constructor) {
                case 0xc0f6c77b: result = new TL_updateNewMessage(); break;
            }
            return TLObject.finish(result, stream, constructor, exception, "TL_updateNewMessage");
        }

        public static final Companion Companion = new Companion();

        /** Kotlin-style access to {@link #TLdeserialize}. */
        public static class Companion {
            public TL_updateNewMessage TLdeserialize(InputSerializedData stream, int constructor, boolean exception) {
                return TL_updateNewMessage.TLdeserialize(stream, constructor, exception);
            }
        }

        @Override
        public int classId() {
            return constructor;
        }
    }

    public static class TL_updateMessageID extends Update {
        public static final int constructor = 0x7d19be25;


        public static TL_updateMessageID TLdeserialize(InputSerializedData stream, int constructor, boolean exception) {
            TL_updateMessageID result = null;
            switch (constructor) {
                case 0x7d19be25: result = new TL_updateMessageID(); break;
            }
            return TLObject.finish(result, stream, constructor, exception, "TL_updateMessageID");
        }

        public static final Companion Companion = new Companion();

        /** Kotlin-style access to {@link #TLdeserialize}. */
        public static class Companion {
            public TL_updateMessageID TLdeserialize(InputSerializedData stream, int constructor, boolean exception) {
                return TL_updateMessageID.TLdeserialize(stream, constructor, exception);
            }
        }

        @Override
        public int classId() {
            return constructor;
        }
    }

    public static class TL_updateDeleteMessages extends Update {
        public static final int constructor = 0x5827654d;


        public static TL_updateDeleteMessages TLdeserialize(InputSerializedData stream, int constructor, boolean exception) {
            TL_updateDeleteMessages result = null;
            switch (constructor) {
                case 0x5827654d: result = new TL_updateDeleteMessages(); break;
            }
            return TLObject.finish(result, stream, constructor, exception, "TL_updateDeleteMessages");
        }

        public static final Companion Companion = new Companion();

        /** Kotlin-style access to {@link #TLdeserialize}. */
        public static class Companion {
            public TL_updateDeleteMessages TLdeserialize(InputSerializedData stream, int constructor, boolean exception) {
                return TL_updateDeleteMessages.TLdeserialize(stream, constructor, exception);
            }
        }

        @Override
        public int classId() {
            return constructor;
        }
    }

    public static class TL_updateNewChannelMessage extends Update {
        public static final int constructor = 0xe3ff4fb4;


        public static TL_updateNewChannelMessage TLdeserialize(InputSerializedData stream, int constructor, boolean exception) {
            TL_updateNewChannelMessage result = null;
            switch (constructor) {
                case 0xe3ff4fb4: result = new TL_updateNewChannelMessage(); break;
            }
            return TLObject.finish(result, stream, constructor, exception, "TL_updateNewChannelMessage");
        }

        public static final Companion Companion = new Companion();

        /** Kotlin-style access to {@link #TLdeserialize}. */
        public static class Companion {
            public TL_updateNewChannelMessage TLdeserialize(InputSerializedData stream, int constructor, boolean exception) {
                return TL_updateNewChannelMessage.TLdeserialize(stream, constructor, exception);
            }
        }

        @Override
        public int classId() {
            return constructor;
        }
    }

    public static class TL_updateEditMessage extends Update {
        public static final int constructor = 0xffd80ebf;


        public static TL_updateEditMessage TLdeserialize(InputSerializedData stream, int constructor, boolean exception) {
            TL_updateEditMessage result = null;
            switch (constructor) {
                case 0xffd80ebf: result = new TL_updateEditMessage(); break;
            }
            return TLObject.finish(result, stream, constructor, exception, "TL_updateEditMessage");
        }

        public static final Companion Companion = new Companion();

        /** Kotlin-style access to {@link #TLdeserialize}. */
        public static class Companion {
            public TL_updateEditMessage TLdeserialize(InputSerializedData stream, int constructor, boolean exception) {
                return TL_updateEditMessage.TLdeserialize(stream, constructor, exception);
            }
        }

        @Override
        public int classId() {
            return constructor;
        }
    }

    public static class TL_updateEditChannelMessage extends Update {
        public static final int constructor = 0x3bf3c2c2;


        public static TL_updateEditChannelMessage TLdeserialize(InputSerializedData stream, int constructor, boolean exception) {
            TL_updateEditChannelMessage result = null;
            switch (constructor) {
                case 0x3bf3c2c2: result = new TL_updateEditChannelMessage(); break;
            }
            return TLObject.finish(result, stream, constructor, exception, "TL_updateEditChannelMessage");
        }

        public static final Companion Companion = new Companion();

        /** Kotlin-style access to {@link #TLdeserialize}. */
        public static class Companion {
            public TL_updateEditChannelMessage TLdeserialize(InputSerializedData stream, int constructor, boolean exception) {
                return TL_updateEditChannelMessage.TLdeserialize(stream, constructor, exception);
            }
        }

        @Override
        public int classId() {
            return constructor;
        }
    }

    public static class TL_dcOption extends TLObject {
        public static final int constructor = 0x6ae2ff47;

        public int flags;
        public boolean ipv6;
        public boolean media_only;
        public boolean tcpo_only;
        public boolean cdn;
        public boolean is_static;
        public int id;
        public String ip_address;
        public int port;
        public byte[] secret;

        public static TL_dcOption TLdeserialize(InputSerializedData stream, int constructor, boolean exception) {
            TL_dcOption result = null;
            switch (constructor) {
                case 0x6ae2ff47: result = new TL_dcOption(); break;
            }
            return TLObject.finish(result, stream, constructor, exception, "TL_dcOption");
        }

        public static final Companion Companion = new Companion();

        /** Kotlin-style access to {@link #TLdeserialize}. */
        public static class Companion {
            public TL_dcOption TLdeserialize(InputSerializedData stream, int constructor, boolean exception) {
                return TL_dcOption.TLdeserialize(stream, constructor, exception);
            }
        }

        @Override
        public int classId() {
            return constructor;
        }

        @Override
        public void readParams(InputSerializedData stream, boolean exception) {
            flags = stream.readInt32(exception);
            ipv6 = stream.readBool(exception);
            media_only = stream.readBool(exception);
            tcpo_only = stream.readBool(exception);
            cdn = stream.readBool(exception);
            is_static = stream.readBool(exception);
            id = stream.readInt32(exception);
            ip_address = stream.readString(exception);
            port = stream.readInt32(exception);
            secret = stream.readByteArray(exception);
        }

        @Override
        protected void writeParams(OutputSerializedData stream) {
            stream.writeInt32(flags);
            stream.writeBool(ipv6);
            stream.writeBool(media_only);
            stream.writeBool(tcpo_only);
            stream.writeBool(cdn);
            stream.writeBool(is_static);
            stream.writeInt32(id);
            stream.writeString(ip_address);
            stream.writeInt32(port);
            stream.writeByteArray(secret);
        }
    }
}
