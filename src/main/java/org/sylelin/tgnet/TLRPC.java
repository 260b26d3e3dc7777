package org.sylelin.tgnet;

import java.util.ArrayList;

import org.sylelin.tgnet.tl.*;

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

        public static Bool TLdeserialize(InputSerializedData stream, int constructor, boolean ex) {
            Bool result = null;
            switch (constructor) {
                case 0x7ccf0c4c: result = new TLRPC.Bool(); break;
                case 0x5e2f23fd: result = new TLRPC.TL_boolTrue(); break;
                case 0x7b6bca63: result = new TLRPC.TL_boolFalse(); break;
            }
            return TLObject.finish(result, stream, constructor, ex, "Bool");
        }
        public static final Companion Companion = new Companion();
        public static class Companion {
            public Bool TLdeserialize(InputSerializedData stream, int constructor, boolean ex) {
                return TLRPC.Bool.TLdeserialize(stream, constructor, ex);
            }
        }
        @Override public int classId() { return constructor; }
    }

    public static class TL_boolTrue extends Bool {
        public static final int constructor = 0x5e2f23fd;
        @Override public int classId() { return constructor; }
    }

    public static class TL_boolFalse extends Bool {
        public static final int constructor = 0x7b6bca63;
        @Override public int classId() { return constructor; }
    }

    public static class TL_error extends TLObject {
        public static final int constructor = 0x6b8bfa4b;
        public int code;
        public String text;

        public static TL_error TLdeserialize(InputSerializedData stream, int constructor, boolean ex) {
            TL_error result = null;
            switch (constructor) {
                case 0x6b8bfa4b: result = new TLRPC.TL_error(); break;
            }
            return TLObject.finish(result, stream, constructor, ex, "TL_error");
        }
        public static final Companion Companion = new Companion();
        public static class Companion {
            public TL_error TLdeserialize(InputSerializedData stream, int constructor, boolean ex) {
                return TLRPC.TL_error.TLdeserialize(stream, constructor, ex);
            }
        }
        @Override public int classId() { return constructor; }
        @Override public void readParams(InputSerializedData stream, boolean ex) {
            code = stream.readInt32(ex);
            text = TLObject.readNullableString(stream, ex);
        }
        @Override protected void writeParams(OutputSerializedData stream) {
            stream.writeInt32(code);
            TLObject.writeNullableString(stream, text);
        }
    }

    public static class Peer extends TLObject {
        public static final int constructor = 0x8ba8c367;
        public long user_id;
        public long chat_id;
        public long channel_id;

        public static Peer TLdeserialize(InputSerializedData stream, int constructor, boolean ex) {
            Peer result = null;
            switch (constructor) {
                case 0x8ba8c367: result = new TLRPC.Peer(); break;
                case 0xcae5daa4: result = new TLRPC.TL_peerUser(); break;
                case 0x22ebfe47: result = new TLRPC.TL_peerChat(); break;
                case 0x161056f6: result = new TLRPC.TL_peerChannel(); break;
                case 0x12cc4374: result = new TLRPC.TL_peerUser_layer131(); break;
                case 0xc6637044: result = new TLRPC.TL_peerChat_layer131(); break;
                case 0x1946733b: result = new TLRPC.TL_peerChannel_layer131(); break;
            }
            return TLObject.finish(result, stream, constructor, ex, "Peer");
        }
        public static final Companion Companion = new Companion();
        public static class Companion {
            public Peer TLdeserialize(InputSerializedData stream, int constructor, boolean ex) {
                return TLRPC.Peer.TLdeserialize(stream, constructor, ex);
            }
        }
        @Override public int classId() { return constructor; }
        @Override public void readParams(InputSerializedData stream, boolean ex) {
            user_id = stream.readInt64(ex);
            chat_id = stream.readInt64(ex);
            channel_id = stream.readInt64(ex);
        }
        @Override protected void writeParams(OutputSerializedData stream) {
            stream.writeInt64(user_id);
            stream.writeInt64(chat_id);
            stream.writeInt64(channel_id);
        }
    }

    public static class TL_peerUser extends Peer {
        public static final int constructor = 0xcae5daa4;

        public static TL_peerUser TLdeserialize(InputSerializedData stream, int constructor, boolean ex) {
            TL_peerUser result = null;
            switch (constructor) {
                case 0xcae5daa4: result = new TLRPC.TL_peerUser(); break;
                case 0x12cc4374: result = new TLRPC.TL_peerUser_layer131(); break;
            }
            return TLObject.finish(result, stream, constructor, ex, "TL_peerUser");
        }
        public static final Companion Companion = new Companion();
        public static class Companion {
            public TL_peerUser TLdeserialize(InputSerializedData stream, int constructor, boolean ex) {
                return TLRPC.TL_peerUser.TLdeserialize(stream, constructor, ex);
            }
        }
        @Override public int classId() { return constructor; }
    }

    public static class TL_peerChat extends Peer {
        public static final int constructor = 0x22ebfe47;

        public static TL_peerChat TLdeserialize(InputSerializedData stream, int constructor, boolean ex) {
            TL_peerChat result = null;
            switch (constructor) {
                case 0x22ebfe47: result = new TLRPC.TL_peerChat(); break;
                case 0xc6637044: result = new TLRPC.TL_peerChat_layer131(); break;
            }
            return TLObject.finish(result, stream, constructor, ex, "TL_peerChat");
        }
        public static final Companion Companion = new Companion();
        public static class Companion {
            public TL_peerChat TLdeserialize(InputSerializedData stream, int constructor, boolean ex) {
                return TLRPC.TL_peerChat.TLdeserialize(stream, constructor, ex);
            }
        }
        @Override public int classId() { return constructor; }
    }

    public static class TL_peerChannel extends Peer {
        public static final int constructor = 0x161056f6;

        public static TL_peerChannel TLdeserialize(InputSerializedData stream, int constructor, boolean ex) {
            TL_peerChannel result = null;
            switch (constructor) {
                case 0x161056f6: result = new TLRPC.TL_peerChannel(); break;
                case 0x1946733b: result = new TLRPC.TL_peerChannel_layer131(); break;
            }
            return TLObject.finish(result, stream, constructor, ex, "TL_peerChannel");
        }
        public static final Companion Companion = new Companion();
        public static class Companion {
            public TL_peerChannel TLdeserialize(InputSerializedData stream, int constructor, boolean ex) {
                return TLRPC.TL_peerChannel.TLdeserialize(stream, constructor, ex);
            }
        }
        @Override public int classId() { return constructor; }
    }

    public static class TL_peerUser_layer131 extends TL_peerUser {
        public static final int constructor = 0x12cc4374;
        @Override public int classId() { return constructor; }
    }

    public static class TL_peerChat_layer131 extends TL_peerChat {
        public static final int constructor = 0xc6637044;
        @Override public int classId() { return constructor; }
    }

    public static class TL_peerChannel_layer131 extends TL_peerChannel {
        public static final int constructor = 0x1946733b;
        @Override public int classId() { return constructor; }
    }

    public static class InputPeer extends TLObject {
        public static final int constructor = 0xdcfcf4c9;
        public long user_id;
        public long chat_id;
        public long channel_id;
        public long access_hash;

        public static InputPeer TLdeserialize(InputSerializedData stream, int constructor, boolean ex) {
            InputPeer result = null;
            switch (constructor) {
                case 0xdcfcf4c9: result = new TLRPC.InputPeer(); break;
                case 0x8f6af900: result = new TLRPC.TL_inputPeerEmpty(); break;
                case 0x6ea2fa6d: result = new TLRPC.TL_inputPeerSelf(); break;
                case 0x987a1547: result = new TLRPC.TL_inputPeerUser(); break;
                case 0x707431a4: result = new TLRPC.TL_inputPeerChat(); break;
                case 0x91667d09: result = new TLRPC.TL_inputPeerChannel(); break;
            }
            return TLObject.finish(result, stream, constructor, ex, "InputPeer");
        }
        public static final Companion Companion = new Companion();
        public static class Companion {
            public InputPeer TLdeserialize(InputSerializedData stream, int constructor, boolean ex) {
                return TLRPC.InputPeer.TLdeserialize(stream, constructor, ex);
            }
        }
        @Override public int classId() { return constructor; }
        @Override public void readParams(InputSerializedData stream, boolean ex) {
            user_id = stream.readInt64(ex);
            chat_id = stream.readInt64(ex);
            channel_id = stream.readInt64(ex);
            access_hash = stream.readInt64(ex);
        }
        @Override protected void writeParams(OutputSerializedData stream) {
            stream.writeInt64(user_id);
            stream.writeInt64(chat_id);
            stream.writeInt64(channel_id);
            stream.writeInt64(access_hash);
        }
    }

    public static class TL_inputPeerEmpty extends InputPeer {
        public static final int constructor = 0x8f6af900;
        @Override public int classId() { return constructor; }
    }

    public static class TL_inputPeerSelf extends InputPeer {
        public static final int constructor = 0x6ea2fa6d;
        @Override public int classId() { return constructor; }
    }

    public static class TL_inputPeerUser extends InputPeer {
        public static final int constructor = 0x987a1547;
        @Override public int classId() { return constructor; }
    }

    public static class TL_inputPeerChat extends InputPeer {
        public static final int constructor = 0x707431a4;
        @Override public int classId() { return constructor; }
    }

    public static class TL_inputPeerChannel extends InputPeer {
        public static final int constructor = 0x91667d09;
        @Override public int classId() { return constructor; }
    }

    public static class InputUser extends TLObject {
        public static final int constructor = 0xf389db39;
        public long user_id;
        public long access_hash;

        public static InputUser TLdeserialize(InputSerializedData stream, int constructor, boolean ex) {
            InputUser result = null;
            switch (constructor) {
                case 0xf389db39: result = new TLRPC.InputUser(); break;
                case 0x7f2984e3: result = new TLRPC.TL_inputUserEmpty(); break;
                case 0x224c5dfd: result = new TLRPC.TL_inputUserSelf(); break;
                case 0xac42bb19: result = new TLRPC.TL_inputUser(); break;
            }
            return TLObject.finish(result, stream, constructor, ex, "InputUser");
        }
        public static final Companion Companion = new Companion();
        public static class Companion {
            public InputUser TLdeserialize(InputSerializedData stream, int constructor, boolean ex) {
                return TLRPC.InputUser.TLdeserialize(stream, constructor, ex);
            }
        }
        @Override public int classId() { return constructor; }
        @Override public void readParams(InputSerializedData stream, boolean ex) {
            user_id = stream.readInt64(ex);
            access_hash = stream.readInt64(ex);
        }
        @Override protected void writeParams(OutputSerializedData stream) {
            stream.writeInt64(user_id);
            stream.writeInt64(access_hash);
        }
    }

    public static class TL_inputUserEmpty extends InputUser {
        public static final int constructor = 0x7f2984e3;
        @Override public int classId() { return constructor; }
    }

    public static class TL_inputUserSelf extends InputUser {
        public static final int constructor = 0x224c5dfd;
        @Override public int classId() { return constructor; }
    }

    public static class TL_inputUser extends InputUser {
        public static final int constructor = 0xac42bb19;
        @Override public int classId() { return constructor; }
    }

    public static class InputChannel extends TLObject {
        public static final int constructor = 0xbec4615e;
        public long channel_id;
        public long access_hash;

        public static InputChannel TLdeserialize(InputSerializedData stream, int constructor, boolean ex) {
            InputChannel result = null;
            switch (constructor) {
                case 0xbec4615e: result = new TLRPC.InputChannel(); break;
                case 0xf2f3d678: result = new TLRPC.TL_inputChannelEmpty(); break;
                case 0xefc2577e: result = new TLRPC.TL_inputChannel(); break;
            }
            return TLObject.finish(result, stream, constructor, ex, "InputChannel");
        }
        public static final Companion Companion = new Companion();
        public static class Companion {
            public InputChannel TLdeserialize(InputSerializedData stream, int constructor, boolean ex) {
                return TLRPC.InputChannel.TLdeserialize(stream, constructor, ex);
            }
        }
        @Override public int classId() { return constructor; }
        @Override public void readParams(InputSerializedData stream, boolean ex) {
            channel_id = stream.readInt64(ex);
            access_hash = stream.readInt64(ex);
        }
        @Override protected void writeParams(OutputSerializedData stream) {
            stream.writeInt64(channel_id);
            stream.writeInt64(access_hash);
        }
    }

    public static class TL_inputChannelEmpty extends InputChannel {
        public static final int constructor = 0xf2f3d678;
        @Override public int classId() { return constructor; }
    }

    public static class TL_inputChannel extends InputChannel {
        public static final int constructor = 0xefc2577e;
        @Override public int classId() { return constructor; }
    }

    public static class FileLocation extends TLObject {
        public static final int constructor = 0x6ec10b80;
        public int dc_id;
        public long volume_id;
        public int local_id;
        public long secret;
        public byte[] file_reference;

        public static FileLocation TLdeserialize(InputSerializedData stream, int constructor, boolean ex) {
            FileLocation result = null;
            switch (constructor) {
                case 0x6ec10b80: result = new TLRPC.FileLocation(); break;
                case 0x02fdd8f2: result = new TLRPC.TL_fileLocationUnavailable(); break;
                case 0xf8367f8f: result = new TLRPC.TL_fileLocationToBeDeprecated(); break;
            }
            return TLObject.finish(result, stream, constructor, ex, "FileLocation");
        }
        public static final Companion Companion = new Companion();
        public static class Companion {
            public FileLocation TLdeserialize(InputSerializedData stream, int constructor, boolean ex) {
                return TLRPC.FileLocation.TLdeserialize(stream, constructor, ex);
            }
        }
        @Override public int classId() { return constructor; }
        @Override public void readParams(InputSerializedData stream, boolean ex) {
            dc_id = stream.readInt32(ex);
            volume_id = stream.readInt64(ex);
            local_id = stream.readInt32(ex);
            secret = stream.readInt64(ex);
            file_reference = TLObject.readNullableBytes(stream, ex);
        }
        @Override protected void writeParams(OutputSerializedData stream) {
            stream.writeInt32(dc_id);
            stream.writeInt64(volume_id);
            stream.writeInt32(local_id);
            stream.writeInt64(secret);
            TLObject.writeNullableBytes(stream, file_reference);
        }
    }

    public static class TL_fileLocationUnavailable extends FileLocation {
        public static final int constructor = 0x02fdd8f2;
        @Override public int classId() { return constructor; }
    }

    public static class TL_fileLocationToBeDeprecated extends FileLocation {
        public static final int constructor = 0xf8367f8f;
        @Override public int classId() { return constructor; }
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
        /** Placeholder gradient taken from the loaded picture (0 until known); not sent. */
        public int gradientTopColor;
        public int gradientBottomColor;

        public static PhotoSize TLdeserialize(InputSerializedData stream, int constructor, boolean ex) {
            PhotoSize result = null;
            switch (constructor) {
                case 0x022c4da6: result = new TLRPC.PhotoSize(); break;
                case 0x6640c52d: result = new TLRPC.TL_photoSizeEmpty(); break;
                case 0x5de72d86: result = new TLRPC.TL_photoSize(); break;
                case 0xb3de0aad: result = new TLRPC.TL_photoCachedSize(); break;
                case 0x075a4b93: result = new TLRPC.TL_photoStrippedSize(); break;
                case 0xea7fd2bd: result = new TLRPC.TL_photoSizeProgressive(); break;
                case 0xd44a1327: result = new TLRPC.TL_photoPathSize(); break;
            }
            return TLObject.finish(result, stream, constructor, ex, "PhotoSize");
        }
        public static final Companion Companion = new Companion();
        public static class Companion {
            public PhotoSize TLdeserialize(InputSerializedData stream, int constructor, boolean ex) {
                return TLRPC.PhotoSize.TLdeserialize(stream, constructor, ex);
            }
        }
        @Override public int classId() { return constructor; }
        @Override public void readParams(InputSerializedData stream, boolean ex) {
            type = TLObject.readNullableString(stream, ex);
            w = stream.readInt32(ex);
            h = stream.readInt32(ex);
            size = stream.readInt32(ex);
            location = TLObject.readNullable(stream, ex, FileLocation::TLdeserialize);
            bytes = TLObject.readNullableBytes(stream, ex);
            sizes = Vector.deserializeInt(stream, ex);
        }
        @Override protected void writeParams(OutputSerializedData stream) {
            TLObject.writeNullableString(stream, type);
            stream.writeInt32(w);
            stream.writeInt32(h);
            stream.writeInt32(size);
            TLObject.writeNullable(stream, location);
            TLObject.writeNullableBytes(stream, bytes);
            Vector.serializeInt(stream, sizes);
        }
    }

    public static class TL_photoSizeEmpty extends PhotoSize {
        public static final int constructor = 0x6640c52d;
        @Override public int classId() { return constructor; }
    }

    public static class TL_photoSize extends PhotoSize {
        public static final int constructor = 0x5de72d86;
        @Override public int classId() { return constructor; }
    }

    public static class TL_photoCachedSize extends PhotoSize {
        public static final int constructor = 0xb3de0aad;
        @Override public int classId() { return constructor; }
    }

    public static class TL_photoStrippedSize extends PhotoSize {
        public static final int constructor = 0x075a4b93;
        @Override public int classId() { return constructor; }
    }

    public static class TL_photoSizeProgressive extends PhotoSize {
        public static final int constructor = 0xea7fd2bd;
        @Override public int classId() { return constructor; }
    }

    public static class TL_photoPathSize extends PhotoSize {
        public static final int constructor = 0xd44a1327;
        @Override public int classId() { return constructor; }
    }

    public static class VideoSize extends TLObject {
        public static final int constructor = 0x7711b176;
        public String type;
        public int w;
        public int h;
        public int size;
        public double video_start_ts;

        public static VideoSize TLdeserialize(InputSerializedData stream, int constructor, boolean ex) {
            VideoSize result = null;
            switch (constructor) {
                case 0x7711b176: result = new TLRPC.VideoSize(); break;
                case 0x28dad156: result = new TLRPC.TL_videoSize(); break;
            }
            return TLObject.finish(result, stream, constructor, ex, "VideoSize");
        }
        public static final Companion Companion = new Companion();
        public static class Companion {
            public VideoSize TLdeserialize(InputSerializedData stream, int constructor, boolean ex) {
                return TLRPC.VideoSize.TLdeserialize(stream, constructor, ex);
            }
        }
        @Override public int classId() { return constructor; }
        @Override public void readParams(InputSerializedData stream, boolean ex) {
            type = TLObject.readNullableString(stream, ex);
            w = stream.readInt32(ex);
            h = stream.readInt32(ex);
            size = stream.readInt32(ex);
            video_start_ts = stream.readDouble(ex);
        }
        @Override protected void writeParams(OutputSerializedData stream) {
            TLObject.writeNullableString(stream, type);
            stream.writeInt32(w);
            stream.writeInt32(h);
            stream.writeInt32(size);
            stream.writeDouble(video_start_ts);
        }
    }

    public static class TL_videoSize extends VideoSize {
        public static final int constructor = 0x28dad156;
        @Override public int classId() { return constructor; }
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

        public static Photo TLdeserialize(InputSerializedData stream, int constructor, boolean ex) {
            Photo result = null;
            switch (constructor) {
                case 0x75f535f1: result = new TLRPC.Photo(); break;
                case 0xc1d1b49e: result = new TLRPC.TL_photoEmpty(); break;
                case 0x22e1c222: result = new TLRPC.TL_photo(); break;
            }
            return TLObject.finish(result, stream, constructor, ex, "Photo");
        }
        public static final Companion Companion = new Companion();
        public static class Companion {
            public Photo TLdeserialize(InputSerializedData stream, int constructor, boolean ex) {
                return TLRPC.Photo.TLdeserialize(stream, constructor, ex);
            }
        }
        @Override public int classId() { return constructor; }
        @Override public void readParams(InputSerializedData stream, boolean ex) {
            flags = stream.readInt32(ex);
            has_stickers = stream.readBool(ex);
            id = stream.readInt64(ex);
            access_hash = stream.readInt64(ex);
            file_reference = TLObject.readNullableBytes(stream, ex);
            date = stream.readInt32(ex);
            sizes = Vector.deserialize(stream, PhotoSize::TLdeserialize, ex);
            video_sizes = Vector.deserialize(stream, VideoSize::TLdeserialize, ex);
            dc_id = stream.readInt32(ex);
        }
        @Override protected void writeParams(OutputSerializedData stream) {
            stream.writeInt32(flags);
            stream.writeBool(has_stickers);
            stream.writeInt64(id);
            stream.writeInt64(access_hash);
            TLObject.writeNullableBytes(stream, file_reference);
            stream.writeInt32(date);
            Vector.serialize(stream, sizes);
            Vector.serialize(stream, video_sizes);
            stream.writeInt32(dc_id);
        }
    }

    public static class TL_photoEmpty extends Photo {
        public static final int constructor = 0xc1d1b49e;
        @Override public int classId() { return constructor; }
    }

    public static class TL_photo extends Photo {
        public static final int constructor = 0x22e1c222;
        @Override public int classId() { return constructor; }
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

        public static DocumentAttribute TLdeserialize(InputSerializedData stream, int constructor, boolean ex) {
            DocumentAttribute result = null;
            switch (constructor) {
                case 0x43e40321: result = new TLRPC.DocumentAttribute(); break;
                case 0x995146b5: result = new TLRPC.TL_documentAttributeImageSize(); break;
                case 0xf74951f9: result = new TLRPC.TL_documentAttributeAnimated(); break;
                case 0x4b222cfe: result = new TLRPC.TL_documentAttributeSticker(); break;
                case 0x771669c4: result = new TLRPC.TL_documentAttributeVideo(); break;
                case 0x13ac857d: result = new TLRPC.TL_documentAttributeAudio(); break;
                case 0xa5c6774f: result = new TLRPC.TL_documentAttributeFilename(); break;
                case 0x0d8f9dd0: result = new TLRPC.TL_documentAttributeHasStickers(); break;
                case 0x1414bbe6: result = new TLRPC.TL_documentAttributeCustomEmoji(); break;
            }
            return TLObject.finish(result, stream, constructor, ex, "DocumentAttribute");
        }
        public static final Companion Companion = new Companion();
        public static class Companion {
            public DocumentAttribute TLdeserialize(InputSerializedData stream, int constructor, boolean ex) {
                return TLRPC.DocumentAttribute.TLdeserialize(stream, constructor, ex);
            }
        }
        @Override public int classId() { return constructor; }
        @Override public void readParams(InputSerializedData stream, boolean ex) {
            flags = stream.readInt32(ex);
            w = stream.readInt32(ex);
            h = stream.readInt32(ex);
            duration = stream.readDouble(ex);
            voice = stream.readBool(ex);
            round_message = stream.readBool(ex);
            supports_streaming = stream.readBool(ex);
            nosound = stream.readBool(ex);
            preload_prefix_size = stream.readInt32(ex);
            file_name = TLObject.readNullableString(stream, ex);
            alt = TLObject.readNullableString(stream, ex);
            stickerset = TLObject.readNullable(stream, ex, InputStickerSet::TLdeserialize);
            mask = stream.readBool(ex);
            title = TLObject.readNullableString(stream, ex);
            performer = TLObject.readNullableString(stream, ex);
            waveform = TLObject.readNullableBytes(stream, ex);
        }
        @Override protected void writeParams(OutputSerializedData stream) {
            stream.writeInt32(flags);
            stream.writeInt32(w);
            stream.writeInt32(h);
            stream.writeDouble(duration);
            stream.writeBool(voice);
            stream.writeBool(round_message);
            stream.writeBool(supports_streaming);
            stream.writeBool(nosound);
            stream.writeInt32(preload_prefix_size);
            TLObject.writeNullableString(stream, file_name);
            TLObject.writeNullableString(stream, alt);
            TLObject.writeNullable(stream, stickerset);
            stream.writeBool(mask);
            TLObject.writeNullableString(stream, title);
            TLObject.writeNullableString(stream, performer);
            TLObject.writeNullableBytes(stream, waveform);
        }
    }

    public static class TL_documentAttributeImageSize extends DocumentAttribute {
        public static final int constructor = 0x995146b5;
        @Override public int classId() { return constructor; }
    }

    public static class TL_documentAttributeAnimated extends DocumentAttribute {
        public static final int constructor = 0xf74951f9;
        @Override public int classId() { return constructor; }
    }

    public static class TL_documentAttributeSticker extends DocumentAttribute {
        public static final int constructor = 0x4b222cfe;
        @Override public int classId() { return constructor; }
    }

    public static class TL_documentAttributeVideo extends DocumentAttribute {
        public static final int constructor = 0x771669c4;
        @Override public int classId() { return constructor; }
    }

    public static class TL_documentAttributeAudio extends DocumentAttribute {
        public static final int constructor = 0x13ac857d;
        @Override public int classId() { return constructor; }
    }

    public static class TL_documentAttributeFilename extends DocumentAttribute {
        public static final int constructor = 0xa5c6774f;
        @Override public int classId() { return constructor; }
    }

    public static class TL_documentAttributeHasStickers extends DocumentAttribute {
        public static final int constructor = 0x0d8f9dd0;
        @Override public int classId() { return constructor; }
    }

    public static class TL_documentAttributeCustomEmoji extends DocumentAttribute {
        public static final int constructor = 0x1414bbe6;
        @Override public int classId() { return constructor; }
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

        public static Document TLdeserialize(InputSerializedData stream, int constructor, boolean ex) {
            Document result = null;
            switch (constructor) {
                case 0x1b56de7d: result = new TLRPC.Document(); break;
                case 0x94f74772: result = new TLRPC.TL_documentEmpty(); break;
                case 0xd5bef644: result = new TLRPC.TL_document(); break;
                case 0x5d4a3477: result = new TLRPC.TL_documentEncrypted(); break;
                case 0x192acb64: result = new CTypes.Document(); break;
            }
            return TLObject.finish(result, stream, constructor, ex, "Document");
        }
        public static final Companion Companion = new Companion();
        public static class Companion {
            public Document TLdeserialize(InputSerializedData stream, int constructor, boolean ex) {
                return TLRPC.Document.TLdeserialize(stream, constructor, ex);
            }
        }
        @Override public int classId() { return constructor; }
        @Override public void readParams(InputSerializedData stream, boolean ex) {
            flags = stream.readInt32(ex);
            id = stream.readInt64(ex);
            access_hash = stream.readInt64(ex);
            file_reference = TLObject.readNullableBytes(stream, ex);
            date = stream.readInt32(ex);
            mime_type = TLObject.readNullableString(stream, ex);
            size = stream.readInt64(ex);
            thumbs = Vector.deserialize(stream, PhotoSize::TLdeserialize, ex);
            video_thumbs = Vector.deserialize(stream, VideoSize::TLdeserialize, ex);
            dc_id = stream.readInt32(ex);
            attributes = Vector.deserialize(stream, DocumentAttribute::TLdeserialize, ex);
            key = TLObject.readNullableBytes(stream, ex);
            iv = TLObject.readNullableBytes(stream, ex);
        }
        @Override protected void writeParams(OutputSerializedData stream) {
            stream.writeInt32(flags);
            stream.writeInt64(id);
            stream.writeInt64(access_hash);
            TLObject.writeNullableBytes(stream, file_reference);
            stream.writeInt32(date);
            TLObject.writeNullableString(stream, mime_type);
            stream.writeInt64(size);
            Vector.serialize(stream, thumbs);
            Vector.serialize(stream, video_thumbs);
            stream.writeInt32(dc_id);
            Vector.serialize(stream, attributes);
            TLObject.writeNullableBytes(stream, key);
            TLObject.writeNullableBytes(stream, iv);
        }
    }

    public static class TL_documentEmpty extends Document {
        public static final int constructor = 0x94f74772;
        @Override public int classId() { return constructor; }
    }

    public static class TL_document extends Document {
        public static final int constructor = 0xd5bef644;
        @Override public int classId() { return constructor; }
    }

    public static class TL_documentEncrypted extends Document {
        public static final int constructor = 0x5d4a3477;
        @Override public int classId() { return constructor; }
    }

    public static class InputStickerSet extends TLObject {
        public static final int constructor = 0x67f7c790;
        public long id;
        public long access_hash;
        public String short_name;

        public static InputStickerSet TLdeserialize(InputSerializedData stream, int constructor, boolean ex) {
            InputStickerSet result = null;
            switch (constructor) {
                case 0x67f7c790: result = new TLRPC.InputStickerSet(); break;
                case 0xe8428c02: result = new TLRPC.TL_inputStickerSetEmpty(); break;
                case 0xd63e411a: result = new TLRPC.TL_inputStickerSetID(); break;
                case 0xf8cc428e: result = new TLRPC.TL_inputStickerSetShortName(); break;
                case 0x4fe3e8c7: result = new TLRPC.TL_inputStickerSetAnimatedEmoji(); break;
            }
            return TLObject.finish(result, stream, constructor, ex, "InputStickerSet");
        }
        public static final Companion Companion = new Companion();
        public static class Companion {
            public InputStickerSet TLdeserialize(InputSerializedData stream, int constructor, boolean ex) {
                return TLRPC.InputStickerSet.TLdeserialize(stream, constructor, ex);
            }
        }
        @Override public int classId() { return constructor; }
        @Override public void readParams(InputSerializedData stream, boolean ex) {
            id = stream.readInt64(ex);
            access_hash = stream.readInt64(ex);
            short_name = TLObject.readNullableString(stream, ex);
        }
        @Override protected void writeParams(OutputSerializedData stream) {
            stream.writeInt64(id);
            stream.writeInt64(access_hash);
            TLObject.writeNullableString(stream, short_name);
        }
    }

    public static class TL_inputStickerSetEmpty extends InputStickerSet {
        public static final int constructor = 0xe8428c02;
        @Override public int classId() { return constructor; }
    }

    public static class TL_inputStickerSetID extends InputStickerSet {
        public static final int constructor = 0xd63e411a;
        @Override public int classId() { return constructor; }
    }

    public static class TL_inputStickerSetShortName extends InputStickerSet {
        public static final int constructor = 0xf8cc428e;
        @Override public int classId() { return constructor; }
    }

    public static class TL_inputStickerSetAnimatedEmoji extends InputStickerSet {
        public static final int constructor = 0x4fe3e8c7;
        @Override public int classId() { return constructor; }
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

        public static StickerSet TLdeserialize(InputSerializedData stream, int constructor, boolean ex) {
            StickerSet result = null;
            switch (constructor) {
                case 0x7a7c7358: result = new TLRPC.StickerSet(); break;
                case 0x414d98f0: result = new TLRPC.TL_stickerSet(); break;
            }
            return TLObject.finish(result, stream, constructor, ex, "StickerSet");
        }
        public static final Companion Companion = new Companion();
        public static class Companion {
            public StickerSet TLdeserialize(InputSerializedData stream, int constructor, boolean ex) {
                return TLRPC.StickerSet.TLdeserialize(stream, constructor, ex);
            }
        }
        @Override public int classId() { return constructor; }
        @Override public void readParams(InputSerializedData stream, boolean ex) {
            flags = stream.readInt32(ex);
            id = stream.readInt64(ex);
            access_hash = stream.readInt64(ex);
            title = TLObject.readNullableString(stream, ex);
            short_name = TLObject.readNullableString(stream, ex);
            count = stream.readInt32(ex);
            hash = stream.readInt32(ex);
            emojis = stream.readBool(ex);
            masks = stream.readBool(ex);
        }
        @Override protected void writeParams(OutputSerializedData stream) {
            stream.writeInt32(flags);
            stream.writeInt64(id);
            stream.writeInt64(access_hash);
            TLObject.writeNullableString(stream, title);
            TLObject.writeNullableString(stream, short_name);
            stream.writeInt32(count);
            stream.writeInt32(hash);
            stream.writeBool(emojis);
            stream.writeBool(masks);
        }
    }

    public static class TL_stickerSet extends StickerSet {
        public static final int constructor = 0x414d98f0;
        @Override public int classId() { return constructor; }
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

        public static MessageEntity TLdeserialize(InputSerializedData stream, int constructor, boolean ex) {
            MessageEntity result = null;
            switch (constructor) {
                case 0x8045dded: result = new TLRPC.MessageEntity(); break;
                case 0x32e9c027: result = new TLRPC.TL_messageEntityUnknown(); break;
                case 0x7dcd3e2d: result = new TLRPC.TL_messageEntityMention(); break;
                case 0xc57a4d81: result = new TLRPC.TL_messageEntityHashtag(); break;
                case 0xc9c6936c: result = new TLRPC.TL_messageEntityBotCommand(); break;
                case 0x95c3be88: result = new TLRPC.TL_messageEntityUrl(); break;
                case 0x0e23b571: result = new TLRPC.TL_messageEntityEmail(); break;
                case 0xa21bdd65: result = new TLRPC.TL_messageEntityBold(); break;
                case 0x403bbe56: result = new TLRPC.TL_messageEntityItalic(); break;
                case 0xa579009e: result = new TLRPC.TL_messageEntityCode(); break;
                case 0xead4c4c7: result = new TLRPC.TL_messageEntityPre(); break;
                case 0x5c3894d6: result = new TLRPC.TL_messageEntityTextUrl(); break;
                case 0xd25ccac3: result = new TLRPC.TL_messageEntityMentionName(); break;
                case 0x945fb35b: result = new TLRPC.TL_inputMessageEntityMentionName(); break;
                case 0xadfe5ed8: result = new TLRPC.TL_messageEntityPhone(); break;
                case 0xc77d197b: result = new TLRPC.TL_messageEntityCashtag(); break;
                case 0x4076963f: result = new TLRPC.TL_messageEntityUnderline(); break;
                case 0x7d446286: result = new TLRPC.TL_messageEntityStrike(); break;
                case 0x31c6d266: result = new TLRPC.TL_messageEntityBankCard(); break;
                case 0x6e019a4a: result = new TLRPC.TL_messageEntitySpoiler(); break;
                case 0x9cecb819: result = new TLRPC.TL_messageEntityCustomEmoji(); break;
                case 0x78bf1bea: result = new TLRPC.TL_messageEntityBlockquote(); break;
                case 0xf8829341: result = new TLRPC.TL_messageEntityFormattedDate(); break;
            }
            return TLObject.finish(result, stream, constructor, ex, "MessageEntity");
        }
        public static final Companion Companion = new Companion();
        public static class Companion {
            public MessageEntity TLdeserialize(InputSerializedData stream, int constructor, boolean ex) {
                return TLRPC.MessageEntity.TLdeserialize(stream, constructor, ex);
            }
        }
        @Override public int classId() { return constructor; }
        @Override public void readParams(InputSerializedData stream, boolean ex) {
            offset = stream.readInt32(ex);
            length = stream.readInt32(ex);
            url = TLObject.readNullableString(stream, ex);
            language = TLObject.readNullableString(stream, ex);
            user_id = stream.readInt64(ex);
            document_id = stream.readInt64(ex);
            collapsed = stream.readBool(ex);
        }
        @Override protected void writeParams(OutputSerializedData stream) {
            stream.writeInt32(offset);
            stream.writeInt32(length);
            TLObject.writeNullableString(stream, url);
            TLObject.writeNullableString(stream, language);
            stream.writeInt64(user_id);
            stream.writeInt64(document_id);
            stream.writeBool(collapsed);
        }
    }

    public static class TL_messageEntityUnknown extends MessageEntity {
        public static final int constructor = 0x32e9c027;
        @Override public int classId() { return constructor; }
    }

    public static class TL_messageEntityMention extends MessageEntity {
        public static final int constructor = 0x7dcd3e2d;
        @Override public int classId() { return constructor; }
    }

    public static class TL_messageEntityHashtag extends MessageEntity {
        public static final int constructor = 0xc57a4d81;
        @Override public int classId() { return constructor; }
    }

    public static class TL_messageEntityBotCommand extends MessageEntity {
        public static final int constructor = 0xc9c6936c;
        @Override public int classId() { return constructor; }
    }

    public static class TL_messageEntityUrl extends MessageEntity {
        public static final int constructor = 0x95c3be88;
        @Override public int classId() { return constructor; }
    }

    public static class TL_messageEntityEmail extends MessageEntity {
        public static final int constructor = 0x0e23b571;
        @Override public int classId() { return constructor; }
    }

    public static class TL_messageEntityBold extends MessageEntity {
        public static final int constructor = 0xa21bdd65;
        @Override public int classId() { return constructor; }
    }

    public static class TL_messageEntityItalic extends MessageEntity {
        public static final int constructor = 0x403bbe56;
        @Override public int classId() { return constructor; }
    }

    public static class TL_messageEntityCode extends MessageEntity {
        public static final int constructor = 0xa579009e;
        @Override public int classId() { return constructor; }
    }

    public static class TL_messageEntityPre extends MessageEntity {
        public static final int constructor = 0xead4c4c7;
        @Override public int classId() { return constructor; }
    }

    public static class TL_messageEntityTextUrl extends MessageEntity {
        public static final int constructor = 0x5c3894d6;
        @Override public int classId() { return constructor; }
    }

    public static class TL_messageEntityMentionName extends MessageEntity {
        public static final int constructor = 0xd25ccac3;
        @Override public int classId() { return constructor; }
    }

    public static class TL_inputMessageEntityMentionName extends MessageEntity {
        public static final int constructor = 0x945fb35b;
        @Override public int classId() { return constructor; }
    }

    public static class TL_messageEntityPhone extends MessageEntity {
        public static final int constructor = 0xadfe5ed8;
        @Override public int classId() { return constructor; }
    }

    public static class TL_messageEntityCashtag extends MessageEntity {
        public static final int constructor = 0xc77d197b;
        @Override public int classId() { return constructor; }
    }

    public static class TL_messageEntityUnderline extends MessageEntity {
        public static final int constructor = 0x4076963f;
        @Override public int classId() { return constructor; }
    }

    public static class TL_messageEntityStrike extends MessageEntity {
        public static final int constructor = 0x7d446286;
        @Override public int classId() { return constructor; }
    }

    public static class TL_messageEntityBankCard extends MessageEntity {
        public static final int constructor = 0x31c6d266;
        @Override public int classId() { return constructor; }
    }

    public static class TL_messageEntitySpoiler extends MessageEntity {
        public static final int constructor = 0x6e019a4a;
        @Override public int classId() { return constructor; }
    }

    public static class TL_messageEntityCustomEmoji extends MessageEntity {
        public static final int constructor = 0x9cecb819;
        @Override public int classId() { return constructor; }
    }

    public static class TL_messageEntityBlockquote extends MessageEntity {
        public static final int constructor = 0x78bf1bea;
        @Override public int classId() { return constructor; }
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
        @Override public int classId() { return constructor; }
        @Override public void readParams(InputSerializedData stream, boolean ex) {
            super.readParams(stream, ex);
            flags = stream.readInt32(ex);
            relative = stream.readBool(ex);
            short_time = stream.readBool(ex);
            long_time = stream.readBool(ex);
            short_date = stream.readBool(ex);
            long_date = stream.readBool(ex);
            day_of_week = stream.readBool(ex);
            date = stream.readInt32(ex);
        }
        @Override protected void writeParams(OutputSerializedData stream) {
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

        public static TL_textWithEntities TLdeserialize(InputSerializedData stream, int constructor, boolean ex) {
            TL_textWithEntities result = null;
            switch (constructor) {
                case 0x997e3601: result = new TLRPC.TL_textWithEntities(); break;
            }
            return TLObject.finish(result, stream, constructor, ex, "TL_textWithEntities");
        }
        public static final Companion Companion = new Companion();
        public static class Companion {
            public TL_textWithEntities TLdeserialize(InputSerializedData stream, int constructor, boolean ex) {
                return TLRPC.TL_textWithEntities.TLdeserialize(stream, constructor, ex);
            }
        }
        @Override public int classId() { return constructor; }
        @Override public void readParams(InputSerializedData stream, boolean ex) {
            text = TLObject.readNullableString(stream, ex);
            entities = Vector.deserialize(stream, MessageEntity::TLdeserialize, ex);
        }
        @Override protected void writeParams(OutputSerializedData stream) {
            TLObject.writeNullableString(stream, text);
            Vector.serialize(stream, entities);
        }
    }

    public static class GeoPoint extends TLObject {
        public static final int constructor = 0xec59d730;
        public double lat;
        public double _long;
        public long access_hash;
        public int accuracy_radius;

        public static GeoPoint TLdeserialize(InputSerializedData stream, int constructor, boolean ex) {
            GeoPoint result = null;
            switch (constructor) {
                case 0xec59d730: result = new TLRPC.GeoPoint(); break;
                case 0x193da447: result = new TLRPC.TL_geoPointEmpty(); break;
                case 0x22b1ff09: result = new TLRPC.TL_geoPoint(); break;
            }
            return TLObject.finish(result, stream, constructor, ex, "GeoPoint");
        }
        public static final Companion Companion = new Companion();
        public static class Companion {
            public GeoPoint TLdeserialize(InputSerializedData stream, int constructor, boolean ex) {
                return TLRPC.GeoPoint.TLdeserialize(stream, constructor, ex);
            }
        }
        @Override public int classId() { return constructor; }
        @Override public void readParams(InputSerializedData stream, boolean ex) {
            lat = stream.readDouble(ex);
            _long = stream.readDouble(ex);
            access_hash = stream.readInt64(ex);
            accuracy_radius = stream.readInt32(ex);
        }
        @Override protected void writeParams(OutputSerializedData stream) {
            stream.writeDouble(lat);
            stream.writeDouble(_long);
            stream.writeInt64(access_hash);
            stream.writeInt32(accuracy_radius);
        }
    }

    public static class TL_geoPointEmpty extends GeoPoint {
        public static final int constructor = 0x193da447;
        @Override public int classId() { return constructor; }
    }

    public static class TL_geoPoint extends GeoPoint {
        public static final int constructor = 0x22b1ff09;
        @Override public int classId() { return constructor; }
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

        public static WebPage TLdeserialize(InputSerializedData stream, int constructor, boolean ex) {
            WebPage result = null;
            switch (constructor) {
                case 0xa9cee7e0: result = new TLRPC.WebPage(); break;
                case 0x7f882654: result = new TLRPC.TL_webPageEmpty(); break;
                case 0x2ff12e00: result = new TLRPC.TL_webPagePending(); break;
                case 0x20024197: result = new TLRPC.TL_webPage(); break;
            }
            return TLObject.finish(result, stream, constructor, ex, "WebPage");
        }
        public static final Companion Companion = new Companion();
        public static class Companion {
            public WebPage TLdeserialize(InputSerializedData stream, int constructor, boolean ex) {
                return TLRPC.WebPage.TLdeserialize(stream, constructor, ex);
            }
        }
        @Override public int classId() { return constructor; }
        @Override public void readParams(InputSerializedData stream, boolean ex) {
            flags = stream.readInt32(ex);
            id = stream.readInt64(ex);
            url = TLObject.readNullableString(stream, ex);
            display_url = TLObject.readNullableString(stream, ex);
            hash = stream.readInt32(ex);
            type = TLObject.readNullableString(stream, ex);
            site_name = TLObject.readNullableString(stream, ex);
            title = TLObject.readNullableString(stream, ex);
            description = TLObject.readNullableString(stream, ex);
            photo = TLObject.readNullable(stream, ex, Photo::TLdeserialize);
            embed_url = TLObject.readNullableString(stream, ex);
            duration = stream.readInt32(ex);
            author = TLObject.readNullableString(stream, ex);
            document = TLObject.readNullable(stream, ex, Document::TLdeserialize);
            date = stream.readInt32(ex);
        }
        @Override protected void writeParams(OutputSerializedData stream) {
            stream.writeInt32(flags);
            stream.writeInt64(id);
            TLObject.writeNullableString(stream, url);
            TLObject.writeNullableString(stream, display_url);
            stream.writeInt32(hash);
            TLObject.writeNullableString(stream, type);
            TLObject.writeNullableString(stream, site_name);
            TLObject.writeNullableString(stream, title);
            TLObject.writeNullableString(stream, description);
            TLObject.writeNullable(stream, photo);
            TLObject.writeNullableString(stream, embed_url);
            stream.writeInt32(duration);
            TLObject.writeNullableString(stream, author);
            TLObject.writeNullable(stream, document);
            stream.writeInt32(date);
        }
    }

    public static class TL_webPageEmpty extends WebPage {
        public static final int constructor = 0x7f882654;
        @Override public int classId() { return constructor; }
    }

    public static class TL_webPagePending extends WebPage {
        public static final int constructor = 0x2ff12e00;
        @Override public int classId() { return constructor; }
    }

    public static class TL_webPage extends WebPage {
        public static final int constructor = 0x20024197;
        @Override public int classId() { return constructor; }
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
        /** The caption that older layers kept on the media itself. */
        public String captionLegacy;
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
        public Poll poll;
        public PollResults results;
        public TL_game game;
        public TL_todoList todo;
        public ArrayList<MessageExtendedMedia> extended_media = new ArrayList<>();

        public static MessageMedia TLdeserialize(InputSerializedData stream, int constructor, boolean ex) {
            MessageMedia result = null;
            switch (constructor) {
                case 0xb95add91: result = new TLRPC.MessageMedia(); break;
                case 0x76de5b6d: result = new TLRPC.TL_messageMediaEmpty(); break;
                case 0x0aaee2b1: result = new TLRPC.TL_messageMediaPhoto(); break;
                case 0x590c8866: result = new TLRPC.TL_messageMediaDocument(); break;
                case 0x54d8024b: result = new TLRPC.TL_messageMediaGeo(); break;
                case 0x994b5239: result = new TLRPC.TL_messageMediaGeoLive(); break;
                case 0x97763bec: result = new TLRPC.TL_messageMediaContact(); break;
                case 0x8f887da4: result = new TLRPC.TL_messageMediaVenue(); break;
                case 0x410090c9: result = new TLRPC.TL_messageMediaWebPage(); break;
                case 0x3bbff01e: result = new TLRPC.TL_messageMediaGame(); break;
                case 0x4b71ca90: result = new TLRPC.TL_messageMediaInvoice(); break;
                case 0x9c283bd7: result = new TLRPC.TL_messageMediaPoll(); break;
                case 0xb99a23c6: result = new TLRPC.TL_messageMediaDice(); break;
                case 0x2bf516c1: result = new TLRPC.TL_messageMediaGiveaway(); break;
                case 0x181c5f23: result = new TLRPC.TL_messageMediaGiveawayResults(); break;
                case 0xf7593f57: result = new TLRPC.TL_messageMediaPaidMedia(); break;
                case 0xd71e5390: result = new TLRPC.TL_messageMediaToDo(); break;
                case 0x2939e090: result = new TLRPC.TL_messageMediaUnsupported(); break;
                case 0xf54f6291: result = new TLRPC.TL_messageMediaStory(); break;
                case 0xc9dedd61: result = new TLRPC.TL_messageMediaAudio_layer45(); break;
                case 0x13843d10: result = new TLRPC.TL_messageMediaVideo_layer45(); break;
                case 0xd8f26487: result = new TLRPC.TL_messageMediaVideo_old(); break;
            }
            return TLObject.finish(result, stream, constructor, ex, "MessageMedia");
        }
        public static final Companion Companion = new Companion();
        public static class Companion {
            public MessageMedia TLdeserialize(InputSerializedData stream, int constructor, boolean ex) {
                return TLRPC.MessageMedia.TLdeserialize(stream, constructor, ex);
            }
        }
        @Override public int classId() { return constructor; }
        @Override public void readParams(InputSerializedData stream, boolean ex) {
            flags = stream.readInt32(ex);
            photo = TLObject.readNullable(stream, ex, Photo::TLdeserialize);
            document = TLObject.readNullable(stream, ex, Document::TLdeserialize);
            geo = TLObject.readNullable(stream, ex, GeoPoint::TLdeserialize);
            webpage = TLObject.readNullable(stream, ex, WebPage::TLdeserialize);
            ttl_seconds = stream.readInt32(ex);
            spoiler = stream.readBool(ex);
            video = stream.readBool(ex);
            round = stream.readBool(ex);
            voice = stream.readBool(ex);
            title = TLObject.readNullableString(stream, ex);
            address = TLObject.readNullableString(stream, ex);
            provider = TLObject.readNullableString(stream, ex);
            venue_id = TLObject.readNullableString(stream, ex);
            phone_number = TLObject.readNullableString(stream, ex);
            first_name = TLObject.readNullableString(stream, ex);
            last_name = TLObject.readNullableString(stream, ex);
            vcard = TLObject.readNullableString(stream, ex);
            user_id = stream.readInt64(ex);
            emoticon = TLObject.readNullableString(stream, ex);
            value = stream.readInt32(ex);
            period = stream.readInt32(ex);
            heading = stream.readInt32(ex);
            proximity_notification_radius = stream.readInt32(ex);
            description = TLObject.readNullableString(stream, ex);
            currency = TLObject.readNullableString(stream, ex);
            total_amount = stream.readInt64(ex);
            start_param = TLObject.readNullableString(stream, ex);
            channels = Vector.deserializeLong(stream, ex);
            winners = Vector.deserializeLong(stream, ex);
            alt_documents = Vector.deserialize(stream, Document::TLdeserialize, ex);
            poll = TLObject.readNullable(stream, ex, Poll::TLdeserialize);
            results = TLObject.readNullable(stream, ex, PollResults::TLdeserialize);
            game = TLObject.readNullable(stream, ex, TL_game::TLdeserialize);
            todo = TLObject.readNullable(stream, ex, TL_todoList::TLdeserialize);
            extended_media = Vector.deserialize(stream, MessageExtendedMedia::TLdeserialize, ex);
        }
        @Override protected void writeParams(OutputSerializedData stream) {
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
            TLObject.writeNullableString(stream, title);
            TLObject.writeNullableString(stream, address);
            TLObject.writeNullableString(stream, provider);
            TLObject.writeNullableString(stream, venue_id);
            TLObject.writeNullableString(stream, phone_number);
            TLObject.writeNullableString(stream, first_name);
            TLObject.writeNullableString(stream, last_name);
            TLObject.writeNullableString(stream, vcard);
            stream.writeInt64(user_id);
            TLObject.writeNullableString(stream, emoticon);
            stream.writeInt32(value);
            stream.writeInt32(period);
            stream.writeInt32(heading);
            stream.writeInt32(proximity_notification_radius);
            TLObject.writeNullableString(stream, description);
            TLObject.writeNullableString(stream, currency);
            stream.writeInt64(total_amount);
            TLObject.writeNullableString(stream, start_param);
            Vector.serializeLong(stream, channels);
            Vector.serializeLong(stream, winners);
            Vector.serialize(stream, alt_documents);
            TLObject.writeNullable(stream, poll);
            TLObject.writeNullable(stream, results);
            TLObject.writeNullable(stream, game);
            TLObject.writeNullable(stream, todo);
            Vector.serialize(stream, extended_media);
        }
    }

    public static class TL_messageMediaEmpty extends MessageMedia {
        public static final int constructor = 0x76de5b6d;
        @Override public int classId() { return constructor; }
    }

    public static class TL_messageMediaPhoto extends MessageMedia {
        public static final int constructor = 0x0aaee2b1;
        @Override public int classId() { return constructor; }
    }

    public static class TL_messageMediaDocument extends MessageMedia {
        public static final int constructor = 0x590c8866;
        @Override public int classId() { return constructor; }
    }

    public static class TL_messageMediaGeo extends MessageMedia {
        public static final int constructor = 0x54d8024b;
        @Override public int classId() { return constructor; }
    }

    public static class TL_messageMediaGeoLive extends MessageMedia {
        public static final int constructor = 0x994b5239;
        @Override public int classId() { return constructor; }
    }

    public static class TL_messageMediaContact extends MessageMedia {
        public static final int constructor = 0x97763bec;
        @Override public int classId() { return constructor; }
    }

    public static class TL_messageMediaVenue extends MessageMedia {
        public static final int constructor = 0x8f887da4;
        @Override public int classId() { return constructor; }
    }

    public static class TL_messageMediaWebPage extends MessageMedia {
        public static final int constructor = 0x410090c9;
        @Override public int classId() { return constructor; }
    }

    public static class TL_messageMediaGame extends MessageMedia {
        public static final int constructor = 0x3bbff01e;
        @Override public int classId() { return constructor; }
    }

    public static class TL_messageMediaInvoice extends MessageMedia {
        public static final int constructor = 0x4b71ca90;
        @Override public int classId() { return constructor; }
    }

    public static class TL_messageMediaPoll extends MessageMedia {
        public static final int constructor = 0x9c283bd7;
        @Override public int classId() { return constructor; }
    }

    public static class TL_messageMediaDice extends MessageMedia {
        public static final int constructor = 0xb99a23c6;
        @Override public int classId() { return constructor; }
    }

    public static class TL_messageMediaGiveaway extends MessageMedia {
        public static final int constructor = 0x2bf516c1;
        @Override public int classId() { return constructor; }
    }

    public static class TL_messageMediaGiveawayResults extends MessageMedia {
        public static final int constructor = 0x181c5f23;
        @Override public int classId() { return constructor; }
    }

    public static class TL_messageMediaPaidMedia extends MessageMedia {
        public static final int constructor = 0xf7593f57;
        @Override public int classId() { return constructor; }
    }

    public static class TL_messageMediaToDo extends MessageMedia {
        public static final int constructor = 0xd71e5390;
        @Override public int classId() { return constructor; }
    }

    public static class TL_messageMediaUnsupported extends MessageMedia {
        public static final int constructor = 0x2939e090;
        @Override public int classId() { return constructor; }
    }

    public static class TL_messageMediaStory extends MessageMedia {
        public static final int constructor = 0xf54f6291;
        @Override public int classId() { return constructor; }
    }

    public static class TL_messageMediaAudio_layer45 extends MessageMedia {
        public static final int constructor = 0xc9dedd61;
        @Override public int classId() { return constructor; }
    }

    public static class TL_messageMediaVideo_layer45 extends MessageMedia {
        public static final int constructor = 0x13843d10;
        @Override public int classId() { return constructor; }
    }

    public static class TL_messageMediaVideo_old extends MessageMedia {
        public static final int constructor = 0xd8f26487;
        @Override public int classId() { return constructor; }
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

        public static MessageFwdHeader TLdeserialize(InputSerializedData stream, int constructor, boolean ex) {
            MessageFwdHeader result = null;
            switch (constructor) {
                case 0xbc7ee5f8: result = new TLRPC.MessageFwdHeader(); break;
                case 0x769c1500: result = new TLRPC.TL_messageFwdHeader(); break;
            }
            return TLObject.finish(result, stream, constructor, ex, "MessageFwdHeader");
        }
        public static final Companion Companion = new Companion();
        public static class Companion {
            public MessageFwdHeader TLdeserialize(InputSerializedData stream, int constructor, boolean ex) {
                return TLRPC.MessageFwdHeader.TLdeserialize(stream, constructor, ex);
            }
        }
        @Override public int classId() { return constructor; }
        @Override public void readParams(InputSerializedData stream, boolean ex) {
            flags = stream.readInt32(ex);
            imported = stream.readBool(ex);
            from_id = TLObject.readNullable(stream, ex, Peer::TLdeserialize);
            from_name = TLObject.readNullableString(stream, ex);
            date = stream.readInt32(ex);
            channel_post = stream.readInt32(ex);
            post_author = TLObject.readNullableString(stream, ex);
            saved_from_peer = TLObject.readNullable(stream, ex, Peer::TLdeserialize);
            saved_from_msg_id = stream.readInt32(ex);
            saved_from_id = TLObject.readNullable(stream, ex, Peer::TLdeserialize);
            saved_from_name = TLObject.readNullableString(stream, ex);
            saved_date = stream.readInt32(ex);
            psa_type = TLObject.readNullableString(stream, ex);
        }
        @Override protected void writeParams(OutputSerializedData stream) {
            stream.writeInt32(flags);
            stream.writeBool(imported);
            TLObject.writeNullable(stream, from_id);
            TLObject.writeNullableString(stream, from_name);
            stream.writeInt32(date);
            stream.writeInt32(channel_post);
            TLObject.writeNullableString(stream, post_author);
            TLObject.writeNullable(stream, saved_from_peer);
            stream.writeInt32(saved_from_msg_id);
            TLObject.writeNullable(stream, saved_from_id);
            TLObject.writeNullableString(stream, saved_from_name);
            stream.writeInt32(saved_date);
            TLObject.writeNullableString(stream, psa_type);
        }
    }

    public static class TL_messageFwdHeader extends MessageFwdHeader {
        public static final int constructor = 0x769c1500;
        @Override public int classId() { return constructor; }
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

        public static MessageReplyHeader TLdeserialize(InputSerializedData stream, int constructor, boolean ex) {
            MessageReplyHeader result = null;
            switch (constructor) {
                case 0x704d061d: result = new TLRPC.MessageReplyHeader(); break;
                case 0x11955556: result = new TLRPC.TL_messageReplyHeader(); break;
                case 0x2c8677ae: result = new TLRPC.TL_messageReplyStoryHeader(); break;
            }
            return TLObject.finish(result, stream, constructor, ex, "MessageReplyHeader");
        }
        public static final Companion Companion = new Companion();
        public static class Companion {
            public MessageReplyHeader TLdeserialize(InputSerializedData stream, int constructor, boolean ex) {
                return TLRPC.MessageReplyHeader.TLdeserialize(stream, constructor, ex);
            }
        }
        @Override public int classId() { return constructor; }
        @Override public void readParams(InputSerializedData stream, boolean ex) {
            flags = stream.readInt32(ex);
            reply_to_scheduled = stream.readBool(ex);
            forum_topic = stream.readBool(ex);
            quote = stream.readBool(ex);
            reply_to_msg_id = stream.readInt32(ex);
            reply_to_peer_id = TLObject.readNullable(stream, ex, Peer::TLdeserialize);
            reply_from = TLObject.readNullable(stream, ex, MessageFwdHeader::TLdeserialize);
            reply_media = TLObject.readNullable(stream, ex, MessageMedia::TLdeserialize);
            reply_to_top_id = stream.readInt32(ex);
            quote_text = TLObject.readNullableString(stream, ex);
            quote_entities = Vector.deserialize(stream, MessageEntity::TLdeserialize, ex);
            quote_offset = stream.readInt32(ex);
            story_id = stream.readInt32(ex);
            peer = TLObject.readNullable(stream, ex, Peer::TLdeserialize);
            reply_to_ephemeral = stream.readBool(ex);
        }
        @Override protected void writeParams(OutputSerializedData stream) {
            stream.writeInt32(flags);
            stream.writeBool(reply_to_scheduled);
            stream.writeBool(forum_topic);
            stream.writeBool(quote);
            stream.writeInt32(reply_to_msg_id);
            TLObject.writeNullable(stream, reply_to_peer_id);
            TLObject.writeNullable(stream, reply_from);
            TLObject.writeNullable(stream, reply_media);
            stream.writeInt32(reply_to_top_id);
            TLObject.writeNullableString(stream, quote_text);
            Vector.serialize(stream, quote_entities);
            stream.writeInt32(quote_offset);
            stream.writeInt32(story_id);
            TLObject.writeNullable(stream, peer);
            stream.writeBool(reply_to_ephemeral);
        }
    }

    public static class TL_messageReplyHeader extends MessageReplyHeader {
        public static final int constructor = 0x11955556;
        @Override public int classId() { return constructor; }
    }

    public static class TL_messageReplyStoryHeader extends MessageReplyHeader {
        public static final int constructor = 0x2c8677ae;
        @Override public int classId() { return constructor; }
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

        public static MessageAction TLdeserialize(InputSerializedData stream, int constructor, boolean ex) {
            MessageAction result = null;
            switch (constructor) {
                case 0xc9a11517: result = new TLRPC.MessageAction(); break;
                case 0xbf5bf6e4: result = new TLRPC.TL_messageActionEmpty(); break;
                case 0x59c2b085: result = new TLRPC.TL_messageActionChatCreate(); break;
                case 0xf81a5432: result = new TLRPC.TL_messageActionChatEditTitle(); break;
                case 0xc79ba841: result = new TLRPC.TL_messageActionChatEditPhoto(); break;
                case 0x8cf049e4: result = new TLRPC.TL_messageActionChatDeletePhoto(); break;
                case 0xf4f4eaee: result = new TLRPC.TL_messageActionChatAddUser(); break;
                case 0x187e960b: result = new TLRPC.TL_messageActionChatDeleteUser(); break;
                case 0xd37edd9f: result = new TLRPC.TL_messageActionChannelCreate(); break;
                case 0x9ef3ea4a: result = new TLRPC.TL_messageActionPinMessage(); break;
                case 0x698742bf: result = new TLRPC.TL_messageActionHistoryClear(); break;
                case 0xbe05cd8c: result = new TLRPC.TL_messageActionPhoneCall(); break;
                case 0x4858fe4a: result = new TLRPC.TL_messageActionScreenshotTaken(); break;
                case 0x12b2018b: result = new TLRPC.TL_messageActionCustomAction(); break;
                case 0x5f480466: result = new TLRPC.TL_messageActionTopicCreate(); break;
                case 0xa7444d82: result = new TLRPC.TL_messageActionTopicEdit(); break;
                case 0x8cc7ffa0: result = new TLRPC.TL_messageActionPaymentRefunded(); break;
                case 0xc6584227: result = new TLRPC.TL_messageActionStarGiftPurchaseOffer(); break;
                case 0x86c7fc0c: result = new TLRPC.TL_messageActionPaymentSent(); break;
            }
            return TLObject.finish(result, stream, constructor, ex, "MessageAction");
        }
        public static final Companion Companion = new Companion();
        public static class Companion {
            public MessageAction TLdeserialize(InputSerializedData stream, int constructor, boolean ex) {
                return TLRPC.MessageAction.TLdeserialize(stream, constructor, ex);
            }
        }
        @Override public int classId() { return constructor; }
        @Override public void readParams(InputSerializedData stream, boolean ex) {
            flags = stream.readInt32(ex);
            title = TLObject.readNullableString(stream, ex);
            users = Vector.deserializeLong(stream, ex);
            chat_id = stream.readInt64(ex);
            channel_id = stream.readInt64(ex);
            photo = TLObject.readNullable(stream, ex, Photo::TLdeserialize);
            message = TLObject.readNullableString(stream, ex);
            call_id = stream.readInt64(ex);
            duration = stream.readInt32(ex);
            reason = TLObject.readNullable(stream, ex, PhoneCallDiscardReason::TLdeserialize);
            video = stream.readBool(ex);
            currency = TLObject.readNullableString(stream, ex);
            total_amount = stream.readInt64(ex);
            icon_emoji_id = stream.readInt64(ex);
            closed = stream.readBool(ex);
            hidden = stream.readBool(ex);
        }
        @Override protected void writeParams(OutputSerializedData stream) {
            stream.writeInt32(flags);
            TLObject.writeNullableString(stream, title);
            Vector.serializeLong(stream, users);
            stream.writeInt64(chat_id);
            stream.writeInt64(channel_id);
            TLObject.writeNullable(stream, photo);
            TLObject.writeNullableString(stream, message);
            stream.writeInt64(call_id);
            stream.writeInt32(duration);
            TLObject.writeNullable(stream, reason);
            stream.writeBool(video);
            TLObject.writeNullableString(stream, currency);
            stream.writeInt64(total_amount);
            stream.writeInt64(icon_emoji_id);
            stream.writeBool(closed);
            stream.writeBool(hidden);
        }
    }

    public static class TL_messageActionEmpty extends MessageAction {
        public static final int constructor = 0xbf5bf6e4;
        @Override public int classId() { return constructor; }
    }

    public static class TL_messageActionChatCreate extends MessageAction {
        public static final int constructor = 0x59c2b085;
        @Override public int classId() { return constructor; }
    }

    public static class TL_messageActionChatEditTitle extends MessageAction {
        public static final int constructor = 0xf81a5432;
        @Override public int classId() { return constructor; }
    }

    public static class TL_messageActionChatEditPhoto extends MessageAction {
        public static final int constructor = 0xc79ba841;
        @Override public int classId() { return constructor; }
    }

    public static class TL_messageActionChatDeletePhoto extends MessageAction {
        public static final int constructor = 0x8cf049e4;
        @Override public int classId() { return constructor; }
    }

    public static class TL_messageActionChatAddUser extends MessageAction {
        public static final int constructor = 0xf4f4eaee;
        @Override public int classId() { return constructor; }
    }

    public static class TL_messageActionChatDeleteUser extends MessageAction {
        public static final int constructor = 0x187e960b;
        @Override public int classId() { return constructor; }
    }

    public static class TL_messageActionChannelCreate extends MessageAction {
        public static final int constructor = 0xd37edd9f;
        @Override public int classId() { return constructor; }
    }

    public static class TL_messageActionPinMessage extends MessageAction {
        public static final int constructor = 0x9ef3ea4a;
        @Override public int classId() { return constructor; }
    }

    public static class TL_messageActionHistoryClear extends MessageAction {
        public static final int constructor = 0x698742bf;
        @Override public int classId() { return constructor; }
    }

    public static class TL_messageActionPhoneCall extends MessageAction {
        public static final int constructor = 0xbe05cd8c;
        @Override public int classId() { return constructor; }
    }

    public static class TL_messageActionScreenshotTaken extends MessageAction {
        public static final int constructor = 0x4858fe4a;
        @Override public int classId() { return constructor; }
    }

    public static class TL_messageActionCustomAction extends MessageAction {
        public static final int constructor = 0x12b2018b;
        @Override public int classId() { return constructor; }
    }

    public static class TL_messageActionTopicCreate extends MessageAction {
        public static final int constructor = 0x5f480466;
        @Override public int classId() { return constructor; }
    }

    public static class TL_messageActionTopicEdit extends MessageAction {
        public static final int constructor = 0xa7444d82;
        @Override public int classId() { return constructor; }
    }

    public static class TL_messageActionPaymentRefunded extends MessageAction {
        public static final int constructor = 0x8cc7ffa0;
        @Override public int classId() { return constructor; }
    }

    public static class TL_messageActionStarGiftPurchaseOffer extends MessageAction {
        public static final int constructor = 0xc6584227;
        @Override public int classId() { return constructor; }
    }

    public static class TL_messageActionPaymentSent extends MessageAction {
        public static final int constructor = 0x86c7fc0c;
        @Override public int classId() { return constructor; }
    }

    public static class PhoneCallDiscardReason extends TLObject {
        public static final int constructor = 0x88f9baf0;

        public static PhoneCallDiscardReason TLdeserialize(InputSerializedData stream, int constructor, boolean ex) {
            PhoneCallDiscardReason result = null;
            switch (constructor) {
                case 0x88f9baf0: result = new TLRPC.PhoneCallDiscardReason(); break;
                case 0x655fff50: result = new TLRPC.TL_phoneCallDiscardReasonMissed(); break;
                case 0xa897b866: result = new TLRPC.TL_phoneCallDiscardReasonDisconnect(); break;
                case 0xeca667e0: result = new TLRPC.TL_phoneCallDiscardReasonHangup(); break;
                case 0x3befd715: result = new TLRPC.TL_phoneCallDiscardReasonBusy(); break;
            }
            return TLObject.finish(result, stream, constructor, ex, "PhoneCallDiscardReason");
        }
        public static final Companion Companion = new Companion();
        public static class Companion {
            public PhoneCallDiscardReason TLdeserialize(InputSerializedData stream, int constructor, boolean ex) {
                return TLRPC.PhoneCallDiscardReason.TLdeserialize(stream, constructor, ex);
            }
        }
        @Override public int classId() { return constructor; }
    }

    public static class TL_phoneCallDiscardReasonMissed extends PhoneCallDiscardReason {
        public static final int constructor = 0x655fff50;
        @Override public int classId() { return constructor; }
    }

    public static class TL_phoneCallDiscardReasonDisconnect extends PhoneCallDiscardReason {
        public static final int constructor = 0xa897b866;
        @Override public int classId() { return constructor; }
    }

    public static class TL_phoneCallDiscardReasonHangup extends PhoneCallDiscardReason {
        public static final int constructor = 0xeca667e0;
        @Override public int classId() { return constructor; }
    }

    public static class TL_phoneCallDiscardReasonBusy extends PhoneCallDiscardReason {
        public static final int constructor = 0x3befd715;
        @Override public int classId() { return constructor; }
    }

    public static class ReplyMarkup extends TLObject {
        public static final int constructor = 0x0099db6a;
        public int flags;
        public boolean selective;
        public boolean single_use;
        public boolean resize;
        public boolean is_persistent;
        public String placeholder;
        public ArrayList<TL_keyboard.KeyboardButtonRow> rows = new ArrayList<>();

        public static ReplyMarkup TLdeserialize(InputSerializedData stream, int constructor, boolean ex) {
            ReplyMarkup result = null;
            switch (constructor) {
                case 0x0099db6a: result = new TLRPC.ReplyMarkup(); break;
                case 0xbdae123e: result = new TLRPC.TL_replyKeyboardHide(); break;
                case 0xe305c456: result = new TLRPC.TL_replyKeyboardForceReply(); break;
                case 0xeeb9c6d0: result = new TLRPC.TL_replyKeyboardMarkup(); break;
                case 0x9659ca41: result = new TLRPC.TL_replyInlineMarkup(); break;
            }
            return TLObject.finish(result, stream, constructor, ex, "ReplyMarkup");
        }
        public static final Companion Companion = new Companion();
        public static class Companion {
            public ReplyMarkup TLdeserialize(InputSerializedData stream, int constructor, boolean ex) {
                return TLRPC.ReplyMarkup.TLdeserialize(stream, constructor, ex);
            }
        }
        @Override public int classId() { return constructor; }
        @Override public void readParams(InputSerializedData stream, boolean ex) {
            flags = stream.readInt32(ex);
            selective = stream.readBool(ex);
            single_use = stream.readBool(ex);
            resize = stream.readBool(ex);
            is_persistent = stream.readBool(ex);
            placeholder = TLObject.readNullableString(stream, ex);
            rows = Vector.deserialize(stream, TL_keyboard.KeyboardButtonRow::TLdeserialize, ex);
        }
        @Override protected void writeParams(OutputSerializedData stream) {
            stream.writeInt32(flags);
            stream.writeBool(selective);
            stream.writeBool(single_use);
            stream.writeBool(resize);
            stream.writeBool(is_persistent);
            TLObject.writeNullableString(stream, placeholder);
            Vector.serialize(stream, rows);
        }
    }

    public static class TL_replyKeyboardHide extends ReplyMarkup {
        public static final int constructor = 0xbdae123e;
        @Override public int classId() { return constructor; }
    }

    public static class TL_replyKeyboardForceReply extends ReplyMarkup {
        public static final int constructor = 0xe305c456;
        @Override public int classId() { return constructor; }
    }

    public static class TL_replyKeyboardMarkup extends ReplyMarkup {
        public static final int constructor = 0xeeb9c6d0;
        @Override public int classId() { return constructor; }
    }

    public static class TL_replyInlineMarkup extends ReplyMarkup {
        public static final int constructor = 0x9659ca41;
        @Override public int classId() { return constructor; }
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

        public static MessageReplies TLdeserialize(InputSerializedData stream, int constructor, boolean ex) {
            MessageReplies result = null;
            switch (constructor) {
                case 0x3d5c7d1c: result = new TLRPC.MessageReplies(); break;
                case 0x67629d21: result = new TLRPC.TL_messageReplies(); break;
            }
            return TLObject.finish(result, stream, constructor, ex, "MessageReplies");
        }
        public static final Companion Companion = new Companion();
        public static class Companion {
            public MessageReplies TLdeserialize(InputSerializedData stream, int constructor, boolean ex) {
                return TLRPC.MessageReplies.TLdeserialize(stream, constructor, ex);
            }
        }
        @Override public int classId() { return constructor; }
        @Override public void readParams(InputSerializedData stream, boolean ex) {
            flags = stream.readInt32(ex);
            comments = stream.readBool(ex);
            replies = stream.readInt32(ex);
            replies_pts = stream.readInt32(ex);
            recent_repliers = Vector.deserialize(stream, Peer::TLdeserialize, ex);
            channel_id = stream.readInt64(ex);
            max_id = stream.readInt32(ex);
            read_max_id = stream.readInt32(ex);
        }
        @Override protected void writeParams(OutputSerializedData stream) {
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
        @Override public int classId() { return constructor; }
    }

    public static class Reaction extends TLObject {
        public static final int constructor = 0x67e853fc;
        public String emoticon;
        public long document_id;

        public static Reaction TLdeserialize(InputSerializedData stream, int constructor, boolean ex) {
            Reaction result = null;
            switch (constructor) {
                case 0x67e853fc: result = new TLRPC.Reaction(); break;
                case 0x4b085556: result = new TLRPC.TL_reactionEmpty(); break;
                case 0x95849ea0: result = new TLRPC.TL_reactionEmoji(); break;
                case 0xc610ecfd: result = new TLRPC.TL_reactionCustomEmoji(); break;
                case 0xeb8186cf: result = new TLRPC.TL_reactionPaid(); break;
            }
            return TLObject.finish(result, stream, constructor, ex, "Reaction");
        }
        public static final Companion Companion = new Companion();
        public static class Companion {
            public Reaction TLdeserialize(InputSerializedData stream, int constructor, boolean ex) {
                return TLRPC.Reaction.TLdeserialize(stream, constructor, ex);
            }
        }
        @Override public int classId() { return constructor; }
        @Override public void readParams(InputSerializedData stream, boolean ex) {
            emoticon = TLObject.readNullableString(stream, ex);
            document_id = stream.readInt64(ex);
        }
        @Override protected void writeParams(OutputSerializedData stream) {
            TLObject.writeNullableString(stream, emoticon);
            stream.writeInt64(document_id);
        }
    }

    public static class TL_reactionEmpty extends Reaction {
        public static final int constructor = 0x4b085556;
        @Override public int classId() { return constructor; }
    }

    public static class TL_reactionEmoji extends Reaction {
        public static final int constructor = 0x95849ea0;
        @Override public int classId() { return constructor; }
    }

    public static class TL_reactionCustomEmoji extends Reaction {
        public static final int constructor = 0xc610ecfd;
        @Override public int classId() { return constructor; }
    }

    public static class TL_reactionPaid extends Reaction {
        public static final int constructor = 0xeb8186cf;
        @Override public int classId() { return constructor; }
    }

    public static class ReactionCount extends TLObject {
        public static final int constructor = 0x9d290a0e;
        public int flags;
        public int chosen_order;
        public boolean chosen;
        public Reaction reaction;
        public int count;

        public static ReactionCount TLdeserialize(InputSerializedData stream, int constructor, boolean ex) {
            ReactionCount result = null;
            switch (constructor) {
                case 0x9d290a0e: result = new TLRPC.ReactionCount(); break;
                case 0xa6162cf0: result = new TLRPC.TL_reactionCount(); break;
            }
            return TLObject.finish(result, stream, constructor, ex, "ReactionCount");
        }
        public static final Companion Companion = new Companion();
        public static class Companion {
            public ReactionCount TLdeserialize(InputSerializedData stream, int constructor, boolean ex) {
                return TLRPC.ReactionCount.TLdeserialize(stream, constructor, ex);
            }
        }
        @Override public int classId() { return constructor; }
        @Override public void readParams(InputSerializedData stream, boolean ex) {
            flags = stream.readInt32(ex);
            chosen_order = stream.readInt32(ex);
            chosen = stream.readBool(ex);
            reaction = TLObject.readNullable(stream, ex, Reaction::TLdeserialize);
            count = stream.readInt32(ex);
        }
        @Override protected void writeParams(OutputSerializedData stream) {
            stream.writeInt32(flags);
            stream.writeInt32(chosen_order);
            stream.writeBool(chosen);
            TLObject.writeNullable(stream, reaction);
            stream.writeInt32(count);
        }
    }

    public static class TL_reactionCount extends ReactionCount {
        public static final int constructor = 0xa6162cf0;
        @Override public int classId() { return constructor; }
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

        public static MessagePeerReaction TLdeserialize(InputSerializedData stream, int constructor, boolean ex) {
            MessagePeerReaction result = null;
            switch (constructor) {
                case 0x1f883a10: result = new TLRPC.MessagePeerReaction(); break;
                case 0xfee77a5b: result = new TLRPC.TL_messagePeerReaction(); break;
            }
            return TLObject.finish(result, stream, constructor, ex, "MessagePeerReaction");
        }
        public static final Companion Companion = new Companion();
        public static class Companion {
            public MessagePeerReaction TLdeserialize(InputSerializedData stream, int constructor, boolean ex) {
                return TLRPC.MessagePeerReaction.TLdeserialize(stream, constructor, ex);
            }
        }
        @Override public int classId() { return constructor; }
        @Override public void readParams(InputSerializedData stream, boolean ex) {
            flags = stream.readInt32(ex);
            big = stream.readBool(ex);
            unread = stream.readBool(ex);
            my = stream.readBool(ex);
            peer_id = TLObject.readNullable(stream, ex, Peer::TLdeserialize);
            date = stream.readInt32(ex);
            reaction = TLObject.readNullable(stream, ex, Reaction::TLdeserialize);
        }
        @Override protected void writeParams(OutputSerializedData stream) {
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
        @Override public int classId() { return constructor; }
    }

    public static class MessageReactions extends TLObject {
        public static final int constructor = 0x4c0d8ae0;
        public int flags;
        public boolean min;
        public boolean can_see_list;
        public boolean reactions_as_tags;
        public ArrayList<ReactionCount> results = new ArrayList<>();
        public ArrayList<MessagePeerReaction> recent_reactions = new ArrayList<>();

        public static MessageReactions TLdeserialize(InputSerializedData stream, int constructor, boolean ex) {
            MessageReactions result = null;
            switch (constructor) {
                case 0x4c0d8ae0: result = new TLRPC.MessageReactions(); break;
                case 0x86ef7a18: result = new TLRPC.TL_messageReactions(); break;
            }
            return TLObject.finish(result, stream, constructor, ex, "MessageReactions");
        }
        public static final Companion Companion = new Companion();
        public static class Companion {
            public MessageReactions TLdeserialize(InputSerializedData stream, int constructor, boolean ex) {
                return TLRPC.MessageReactions.TLdeserialize(stream, constructor, ex);
            }
        }
        @Override public int classId() { return constructor; }
        @Override public void readParams(InputSerializedData stream, boolean ex) {
            flags = stream.readInt32(ex);
            min = stream.readBool(ex);
            can_see_list = stream.readBool(ex);
            reactions_as_tags = stream.readBool(ex);
            results = Vector.deserialize(stream, ReactionCount::TLdeserialize, ex);
            recent_reactions = Vector.deserialize(stream, MessagePeerReaction::TLdeserialize, ex);
        }
        @Override protected void writeParams(OutputSerializedData stream) {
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
        @Override public int classId() { return constructor; }
    }

    public static class RestrictionReason extends TLObject {
        public static final int constructor = 0xb2607d17;
        public String platform;
        public String reason;
        public String text;

        public static RestrictionReason TLdeserialize(InputSerializedData stream, int constructor, boolean ex) {
            RestrictionReason result = null;
            switch (constructor) {
                case 0xb2607d17: result = new TLRPC.RestrictionReason(); break;
                case 0x01cce5c9: result = new TLRPC.TL_restrictionReason(); break;
            }
            return TLObject.finish(result, stream, constructor, ex, "RestrictionReason");
        }
        public static final Companion Companion = new Companion();
        public static class Companion {
            public RestrictionReason TLdeserialize(InputSerializedData stream, int constructor, boolean ex) {
                return TLRPC.RestrictionReason.TLdeserialize(stream, constructor, ex);
            }
        }
        @Override public int classId() { return constructor; }
        @Override public void readParams(InputSerializedData stream, boolean ex) {
            platform = TLObject.readNullableString(stream, ex);
            reason = TLObject.readNullableString(stream, ex);
            text = TLObject.readNullableString(stream, ex);
        }
        @Override protected void writeParams(OutputSerializedData stream) {
            TLObject.writeNullableString(stream, platform);
            TLObject.writeNullableString(stream, reason);
            TLObject.writeNullableString(stream, text);
        }
    }

    public static class TL_restrictionReason extends RestrictionReason {
        public static final int constructor = 0x01cce5c9;
        @Override public int classId() { return constructor; }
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

        public static Message TLdeserialize(InputSerializedData stream, int constructor, boolean ex) {
            Message result = null;
            switch (constructor) {
                case 0x85679a82: result = new TLRPC.Message(); break;
                case 0x0cab3cf5: result = new TLRPC.TL_message(); break;
                case 0xeab77779: result = new TLRPC.TL_messageEmpty(); break;
                case 0x26ff60d9: result = new TLRPC.TL_messageService(); break;
                case 0xad4eccf1: result = new TLRPC.TL_message_secret(); break;
            }
            return TLObject.finish(result, stream, constructor, ex, "Message");
        }
        public static final Companion Companion = new Companion();
        public static class Companion {
            public Message TLdeserialize(InputSerializedData stream, int constructor, boolean ex) {
                return TLRPC.Message.TLdeserialize(stream, constructor, ex);
            }
        }
        @Override public int classId() { return constructor; }
        @Override public void readParams(InputSerializedData stream, boolean ex) {
            flags = stream.readInt32(ex);
            flags2 = stream.readInt32(ex);
            id = stream.readInt32(ex);
            from_id = TLObject.readNullable(stream, ex, Peer::TLdeserialize);
            from_boosts_applied = stream.readInt32(ex);
            peer_id = TLObject.readNullable(stream, ex, Peer::TLdeserialize);
            saved_peer_id = TLObject.readNullable(stream, ex, Peer::TLdeserialize);
            fwd_from = TLObject.readNullable(stream, ex, MessageFwdHeader::TLdeserialize);
            via_bot_id = stream.readInt64(ex);
            via_business_bot_id = stream.readInt64(ex);
            reply_to = TLObject.readNullable(stream, ex, MessageReplyHeader::TLdeserialize);
            date = stream.readInt32(ex);
            message = TLObject.readNullableString(stream, ex);
            media = TLObject.readNullable(stream, ex, MessageMedia::TLdeserialize);
            reply_markup = TLObject.readNullable(stream, ex, ReplyMarkup::TLdeserialize);
            entities = Vector.deserialize(stream, MessageEntity::TLdeserialize, ex);
            views = stream.readInt32(ex);
            forwards = stream.readInt32(ex);
            replies = TLObject.readNullable(stream, ex, MessageReplies::TLdeserialize);
            edit_date = stream.readInt32(ex);
            post_author = TLObject.readNullableString(stream, ex);
            grouped_id = stream.readInt64(ex);
            reactions = TLObject.readNullable(stream, ex, MessageReactions::TLdeserialize);
            restriction_reason = Vector.deserialize(stream, RestrictionReason::TLdeserialize, ex);
            ttl_period = stream.readInt32(ex);
            quick_reply_shortcut_id = stream.readInt32(ex);
            effect = stream.readInt64(ex);
            action = TLObject.readNullable(stream, ex, MessageAction::TLdeserialize);
            out = stream.readBool(ex);
            mentioned = stream.readBool(ex);
            media_unread = stream.readBool(ex);
            silent = stream.readBool(ex);
            post = stream.readBool(ex);
            from_scheduled = stream.readBool(ex);
            legacy = stream.readBool(ex);
            edit_hide = stream.readBool(ex);
            pinned = stream.readBool(ex);
            noforwards = stream.readBool(ex);
            invert_media = stream.readBool(ex);
            offline = stream.readBool(ex);
            unread = stream.readBool(ex);
            ttl = stream.readInt32(ex);
            realId = stream.readInt32(ex);
            ephemeralReceiverBotId = stream.readInt64(ex);
            ephemeralAnchorMsgId = stream.readInt32(ex);
            guestchat_via_from = TLObject.readNullable(stream, ex, Peer::TLdeserialize);
            rich_message = TLObject.readNullable(stream, ex, TL_iv.RichMessage::TLdeserialize);
        }
        @Override protected void writeParams(OutputSerializedData stream) {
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
            TLObject.writeNullableString(stream, message);
            TLObject.writeNullable(stream, media);
            TLObject.writeNullable(stream, reply_markup);
            Vector.serialize(stream, entities);
            stream.writeInt32(views);
            stream.writeInt32(forwards);
            TLObject.writeNullable(stream, replies);
            stream.writeInt32(edit_date);
            TLObject.writeNullableString(stream, post_author);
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
            TLObject.writeNullable(stream, (TLObject) rich_message);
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

        public static TL_message TLdeserialize(InputSerializedData stream, int constructor, boolean ex) {
            TL_message result = null;
            switch (constructor) {
                case 0x0cab3cf5: result = new TLRPC.TL_message(); break;
                case 0xad4eccf1: result = new TLRPC.TL_message_secret(); break;
            }
            return TLObject.finish(result, stream, constructor, ex, "TL_message");
        }
        public static final Companion Companion = new Companion();
        public static class Companion {
            public TL_message TLdeserialize(InputSerializedData stream, int constructor, boolean ex) {
                return TLRPC.TL_message.TLdeserialize(stream, constructor, ex);
            }
        }
        @Override public int classId() { return constructor; }
    }

    public static class TL_messageEmpty extends Message {
        public static final int constructor = 0xeab77779;
        @Override public int classId() { return constructor; }
    }

    public static class TL_messageService extends Message {
        public static final int constructor = 0x26ff60d9;
        @Override public int classId() { return constructor; }
    }

    public static class TL_message_secret extends TL_message {
        public static final int constructor = 0xad4eccf1;
        @Override public int classId() { return constructor; }
    }

    public static class UserStatus extends TLObject {
        public static final int constructor = 0x9ba4f8f7;
        public int expires;
        public boolean by_me;

        public static UserStatus TLdeserialize(InputSerializedData stream, int constructor, boolean ex) {
            UserStatus result = null;
            switch (constructor) {
                case 0x9ba4f8f7: result = new TLRPC.UserStatus(); break;
                case 0x04367459: result = new TLRPC.TL_userStatusEmpty(); break;
                case 0x10e0a05a: result = new TLRPC.TL_userStatusOnline(); break;
                case 0x13f287a0: result = new TLRPC.TL_userStatusOffline(); break;
                case 0xfb311f89: result = new TLRPC.TL_userStatusRecently(); break;
                case 0x8aa51047: result = new TLRPC.TL_userStatusLastWeek(); break;
                case 0xfdbbf9fc: result = new TLRPC.TL_userStatusLastMonth(); break;
            }
            return TLObject.finish(result, stream, constructor, ex, "UserStatus");
        }
        public static final Companion Companion = new Companion();
        public static class Companion {
            public UserStatus TLdeserialize(InputSerializedData stream, int constructor, boolean ex) {
                return TLRPC.UserStatus.TLdeserialize(stream, constructor, ex);
            }
        }
        @Override public int classId() { return constructor; }
        @Override public void readParams(InputSerializedData stream, boolean ex) {
            expires = stream.readInt32(ex);
            by_me = stream.readBool(ex);
        }
        @Override protected void writeParams(OutputSerializedData stream) {
            stream.writeInt32(expires);
            stream.writeBool(by_me);
        }
    }

    public static class TL_userStatusEmpty extends UserStatus {
        public static final int constructor = 0x04367459;
        @Override public int classId() { return constructor; }
    }

    public static class TL_userStatusOnline extends UserStatus {
        public static final int constructor = 0x10e0a05a;
        @Override public int classId() { return constructor; }
    }

    public static class TL_userStatusOffline extends UserStatus {
        public static final int constructor = 0x13f287a0;
        @Override public int classId() { return constructor; }
    }

    public static class TL_userStatusRecently extends UserStatus {
        public static final int constructor = 0xfb311f89;
        @Override public int classId() { return constructor; }
    }

    public static class TL_userStatusLastWeek extends UserStatus {
        public static final int constructor = 0x8aa51047;
        @Override public int classId() { return constructor; }
    }

    public static class TL_userStatusLastMonth extends UserStatus {
        public static final int constructor = 0xfdbbf9fc;
        @Override public int classId() { return constructor; }
    }

    public static class UserProfilePhoto extends TLObject {
        public static final int constructor = 0x00650281;
        public int flags;
        public boolean has_video;
        public boolean personal;
        public long photo_id;
        public byte[] stripped_thumb;
        public int dc_id;

        public static UserProfilePhoto TLdeserialize(InputSerializedData stream, int constructor, boolean ex) {
            UserProfilePhoto result = null;
            switch (constructor) {
                case 0x00650281: result = new TLRPC.UserProfilePhoto(); break;
                case 0xa4c47c93: result = new TLRPC.TL_userProfilePhotoEmpty(); break;
                case 0xca87f279: result = new TLRPC.TL_userProfilePhoto(); break;
            }
            return TLObject.finish(result, stream, constructor, ex, "UserProfilePhoto");
        }
        public static final Companion Companion = new Companion();
        public static class Companion {
            public UserProfilePhoto TLdeserialize(InputSerializedData stream, int constructor, boolean ex) {
                return TLRPC.UserProfilePhoto.TLdeserialize(stream, constructor, ex);
            }
        }
        @Override public int classId() { return constructor; }
        @Override public void readParams(InputSerializedData stream, boolean ex) {
            flags = stream.readInt32(ex);
            has_video = stream.readBool(ex);
            personal = stream.readBool(ex);
            photo_id = stream.readInt64(ex);
            stripped_thumb = TLObject.readNullableBytes(stream, ex);
            dc_id = stream.readInt32(ex);
        }
        @Override protected void writeParams(OutputSerializedData stream) {
            stream.writeInt32(flags);
            stream.writeBool(has_video);
            stream.writeBool(personal);
            stream.writeInt64(photo_id);
            TLObject.writeNullableBytes(stream, stripped_thumb);
            stream.writeInt32(dc_id);
        }
    }

    public static class TL_userProfilePhotoEmpty extends UserProfilePhoto {
        public static final int constructor = 0xa4c47c93;
        @Override public int classId() { return constructor; }
    }

    public static class TL_userProfilePhoto extends UserProfilePhoto {
        public static final int constructor = 0xca87f279;
        @Override public int classId() { return constructor; }
    }

    public static class PeerColor extends TLObject {
        public static final int constructor = 0xe761c000;
        public int flags;
        public int color;
        public long background_emoji_id;

        public static PeerColor TLdeserialize(InputSerializedData stream, int constructor, boolean ex) {
            PeerColor result = null;
            switch (constructor) {
                case 0xe761c000: result = new TLRPC.PeerColor(); break;
                case 0xb8aaa020: result = new TLRPC.TL_peerColor(); break;
                case 0xc0de58df: result = new TLRPC.TL_peerColorCollectible(); break;
            }
            return TLObject.finish(result, stream, constructor, ex, "PeerColor");
        }
        public static final Companion Companion = new Companion();
        public static class Companion {
            public PeerColor TLdeserialize(InputSerializedData stream, int constructor, boolean ex) {
                return TLRPC.PeerColor.TLdeserialize(stream, constructor, ex);
            }
        }
        @Override public int classId() { return constructor; }
        @Override public void readParams(InputSerializedData stream, boolean ex) {
            flags = stream.readInt32(ex);
            color = stream.readInt32(ex);
            background_emoji_id = stream.readInt64(ex);
        }
        @Override protected void writeParams(OutputSerializedData stream) {
            stream.writeInt32(flags);
            stream.writeInt32(color);
            stream.writeInt64(background_emoji_id);
        }
    }

    public static class TL_peerColor extends PeerColor {
        public static final int constructor = 0xb8aaa020;
        @Override public int classId() { return constructor; }
    }

    public static class TL_peerColorCollectible extends PeerColor {
        public static final int constructor = 0xc0de58df;
        @Override public int classId() { return constructor; }
    }

    public static class EmojiStatus extends TLObject {
        public static final int constructor = 0x1b4864a0;
        public int flags;
        public long document_id;
        public int until;

        public static EmojiStatus TLdeserialize(InputSerializedData stream, int constructor, boolean ex) {
            EmojiStatus result = null;
            switch (constructor) {
                case 0x1b4864a0: result = new TLRPC.EmojiStatus(); break;
                case 0x70380a18: result = new TLRPC.TL_emojiStatusEmpty(); break;
                case 0xc37e7e91: result = new TLRPC.TL_emojiStatus(); break;
            }
            return TLObject.finish(result, stream, constructor, ex, "EmojiStatus");
        }
        public static final Companion Companion = new Companion();
        public static class Companion {
            public EmojiStatus TLdeserialize(InputSerializedData stream, int constructor, boolean ex) {
                return TLRPC.EmojiStatus.TLdeserialize(stream, constructor, ex);
            }
        }
        @Override public int classId() { return constructor; }
        @Override public void readParams(InputSerializedData stream, boolean ex) {
            flags = stream.readInt32(ex);
            document_id = stream.readInt64(ex);
            until = stream.readInt32(ex);
        }
        @Override protected void writeParams(OutputSerializedData stream) {
            stream.writeInt32(flags);
            stream.writeInt64(document_id);
            stream.writeInt32(until);
        }
    }

    public static class TL_emojiStatusEmpty extends EmojiStatus {
        public static final int constructor = 0x70380a18;
        @Override public int classId() { return constructor; }
    }

    public static class TL_emojiStatus extends EmojiStatus {
        public static final int constructor = 0xc37e7e91;
        @Override public int classId() { return constructor; }
    }

    public static class TL_username extends TLObject {
        public static final int constructor = 0xf5897a45;
        public int flags;
        public boolean editable;
        public boolean active;
        public String username;

        public static TL_username TLdeserialize(InputSerializedData stream, int constructor, boolean ex) {
            TL_username result = null;
            switch (constructor) {
                case 0xf5897a45: result = new TLRPC.TL_username(); break;
            }
            return TLObject.finish(result, stream, constructor, ex, "TL_username");
        }
        public static final Companion Companion = new Companion();
        public static class Companion {
            public TL_username TLdeserialize(InputSerializedData stream, int constructor, boolean ex) {
                return TLRPC.TL_username.TLdeserialize(stream, constructor, ex);
            }
        }
        @Override public int classId() { return constructor; }
        @Override public void readParams(InputSerializedData stream, boolean ex) {
            flags = stream.readInt32(ex);
            editable = stream.readBool(ex);
            active = stream.readBool(ex);
            username = TLObject.readNullableString(stream, ex);
        }
        @Override protected void writeParams(OutputSerializedData stream) {
            stream.writeInt32(flags);
            stream.writeBool(editable);
            stream.writeBool(active);
            TLObject.writeNullableString(stream, username);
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

        public static User TLdeserialize(InputSerializedData stream, int constructor, boolean ex) {
            User result = null;
            switch (constructor) {
                case 0xa4ddec97: result = new TLRPC.User(); break;
                case 0x4678a8ee: result = new TLRPC.TL_userEmpty(); break;
                case 0xd89f1ae3: result = new TLRPC.TL_user(); break;
            }
            return TLObject.finish(result, stream, constructor, ex, "User");
        }
        public static final Companion Companion = new Companion();
        public static class Companion {
            public User TLdeserialize(InputSerializedData stream, int constructor, boolean ex) {
                return TLRPC.User.TLdeserialize(stream, constructor, ex);
            }
        }
        @Override public int classId() { return constructor; }
        @Override public void readParams(InputSerializedData stream, boolean ex) {
            flags = stream.readInt32(ex);
            flags2 = stream.readInt32(ex);
            id = stream.readInt64(ex);
            access_hash = stream.readInt64(ex);
            first_name = TLObject.readNullableString(stream, ex);
            last_name = TLObject.readNullableString(stream, ex);
            username = TLObject.readNullableString(stream, ex);
            phone = TLObject.readNullableString(stream, ex);
            photo = TLObject.readNullable(stream, ex, UserProfilePhoto::TLdeserialize);
            status = TLObject.readNullable(stream, ex, UserStatus::TLdeserialize);
            bot_info_version = stream.readInt32(ex);
            restriction_reason = Vector.deserialize(stream, RestrictionReason::TLdeserialize, ex);
            bot_inline_placeholder = TLObject.readNullableString(stream, ex);
            lang_code = TLObject.readNullableString(stream, ex);
            emoji_status = TLObject.readNullable(stream, ex, EmojiStatus::TLdeserialize);
            usernames = Vector.deserialize(stream, TL_username::TLdeserialize, ex);
            stories_max_id = stream.readInt32(ex);
            color = TLObject.readNullable(stream, ex, PeerColor::TLdeserialize);
            profile_color = TLObject.readNullable(stream, ex, PeerColor::TLdeserialize);
            bot_active_users = stream.readInt32(ex);
            self = stream.readBool(ex);
            contact = stream.readBool(ex);
            mutual_contact = stream.readBool(ex);
            deleted = stream.readBool(ex);
            bot = stream.readBool(ex);
            bot_chat_history = stream.readBool(ex);
            bot_nochats = stream.readBool(ex);
            verified = stream.readBool(ex);
            restricted = stream.readBool(ex);
            min = stream.readBool(ex);
            bot_inline_geo = stream.readBool(ex);
            support = stream.readBool(ex);
            scam = stream.readBool(ex);
            apply_min_photo = stream.readBool(ex);
            fake = stream.readBool(ex);
            bot_attach_menu = stream.readBool(ex);
            premium = stream.readBool(ex);
            attach_menu_enabled = stream.readBool(ex);
            bot_can_edit = stream.readBool(ex);
            close_friend = stream.readBool(ex);
            stories_hidden = stream.readBool(ex);
            stories_unavailable = stream.readBool(ex);
            contact_require_premium = stream.readBool(ex);
            bot_business = stream.readBool(ex);
            bot_has_main_app = stream.readBool(ex);
            send_paid_messages_stars = stream.readInt64(ex);
        }
        @Override protected void writeParams(OutputSerializedData stream) {
            stream.writeInt32(flags);
            stream.writeInt32(flags2);
            stream.writeInt64(id);
            stream.writeInt64(access_hash);
            TLObject.writeNullableString(stream, first_name);
            TLObject.writeNullableString(stream, last_name);
            TLObject.writeNullableString(stream, username);
            TLObject.writeNullableString(stream, phone);
            TLObject.writeNullable(stream, photo);
            TLObject.writeNullable(stream, status);
            stream.writeInt32(bot_info_version);
            Vector.serialize(stream, restriction_reason);
            TLObject.writeNullableString(stream, bot_inline_placeholder);
            TLObject.writeNullableString(stream, lang_code);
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
        @Override public int classId() { return constructor; }
    }

    public static class TL_user extends User {
        public static final int constructor = 0xd89f1ae3;
        @Override public int classId() { return constructor; }
    }

    public static class ChatPhoto extends TLObject {
        public static final int constructor = 0xb9dea09a;
        public int flags;
        public boolean has_video;
        public long photo_id;
        public byte[] stripped_thumb;
        public int dc_id;

        public static ChatPhoto TLdeserialize(InputSerializedData stream, int constructor, boolean ex) {
            ChatPhoto result = null;
            switch (constructor) {
                case 0xb9dea09a: result = new TLRPC.ChatPhoto(); break;
                case 0x97f5d982: result = new TLRPC.TL_chatPhotoEmpty(); break;
                case 0xe615c0ba: result = new TLRPC.TL_chatPhoto(); break;
            }
            return TLObject.finish(result, stream, constructor, ex, "ChatPhoto");
        }
        public static final Companion Companion = new Companion();
        public static class Companion {
            public ChatPhoto TLdeserialize(InputSerializedData stream, int constructor, boolean ex) {
                return TLRPC.ChatPhoto.TLdeserialize(stream, constructor, ex);
            }
        }
        @Override public int classId() { return constructor; }
        @Override public void readParams(InputSerializedData stream, boolean ex) {
            flags = stream.readInt32(ex);
            has_video = stream.readBool(ex);
            photo_id = stream.readInt64(ex);
            stripped_thumb = TLObject.readNullableBytes(stream, ex);
            dc_id = stream.readInt32(ex);
        }
        @Override protected void writeParams(OutputSerializedData stream) {
            stream.writeInt32(flags);
            stream.writeBool(has_video);
            stream.writeInt64(photo_id);
            TLObject.writeNullableBytes(stream, stripped_thumb);
            stream.writeInt32(dc_id);
        }
    }

    public static class TL_chatPhotoEmpty extends ChatPhoto {
        public static final int constructor = 0x97f5d982;
        @Override public int classId() { return constructor; }
    }

    public static class TL_chatPhoto extends ChatPhoto {
        public static final int constructor = 0xe615c0ba;
        @Override public int classId() { return constructor; }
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

        public static ChatAdminRights TLdeserialize(InputSerializedData stream, int constructor, boolean ex) {
            ChatAdminRights result = null;
            switch (constructor) {
                case 0xdc6989fe: result = new TLRPC.ChatAdminRights(); break;
                case 0x845bfb0f: result = new TLRPC.TL_chatAdminRights(); break;
            }
            return TLObject.finish(result, stream, constructor, ex, "ChatAdminRights");
        }
        public static final Companion Companion = new Companion();
        public static class Companion {
            public ChatAdminRights TLdeserialize(InputSerializedData stream, int constructor, boolean ex) {
                return TLRPC.ChatAdminRights.TLdeserialize(stream, constructor, ex);
            }
        }
        @Override public int classId() { return constructor; }
        @Override public void readParams(InputSerializedData stream, boolean ex) {
            flags = stream.readInt32(ex);
            change_info = stream.readBool(ex);
            post_messages = stream.readBool(ex);
            edit_messages = stream.readBool(ex);
            delete_messages = stream.readBool(ex);
            ban_users = stream.readBool(ex);
            invite_users = stream.readBool(ex);
            pin_messages = stream.readBool(ex);
            add_admins = stream.readBool(ex);
            anonymous = stream.readBool(ex);
            manage_call = stream.readBool(ex);
            other = stream.readBool(ex);
            manage_topics = stream.readBool(ex);
        }
        @Override protected void writeParams(OutputSerializedData stream) {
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
        @Override public int classId() { return constructor; }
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

        public static ChatBannedRights TLdeserialize(InputSerializedData stream, int constructor, boolean ex) {
            ChatBannedRights result = null;
            switch (constructor) {
                case 0x8d02c855: result = new TLRPC.ChatBannedRights(); break;
                case 0x47e038ad: result = new TLRPC.TL_chatBannedRights(); break;
            }
            return TLObject.finish(result, stream, constructor, ex, "ChatBannedRights");
        }
        public static final Companion Companion = new Companion();
        public static class Companion {
            public ChatBannedRights TLdeserialize(InputSerializedData stream, int constructor, boolean ex) {
                return TLRPC.ChatBannedRights.TLdeserialize(stream, constructor, ex);
            }
        }
        @Override public int classId() { return constructor; }
        @Override public void readParams(InputSerializedData stream, boolean ex) {
            flags = stream.readInt32(ex);
            view_messages = stream.readBool(ex);
            send_messages = stream.readBool(ex);
            send_media = stream.readBool(ex);
            send_stickers = stream.readBool(ex);
            send_gifs = stream.readBool(ex);
            send_games = stream.readBool(ex);
            send_inline = stream.readBool(ex);
            embed_links = stream.readBool(ex);
            send_polls = stream.readBool(ex);
            change_info = stream.readBool(ex);
            invite_users = stream.readBool(ex);
            pin_messages = stream.readBool(ex);
            manage_topics = stream.readBool(ex);
            until_date = stream.readInt32(ex);
        }
        @Override protected void writeParams(OutputSerializedData stream) {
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
        @Override public int classId() { return constructor; }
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

        public static Chat TLdeserialize(InputSerializedData stream, int constructor, boolean ex) {
            Chat result = null;
            switch (constructor) {
                case 0x4cd3c874: result = new TLRPC.Chat(); break;
                case 0x9a657966: result = new TLRPC.TL_chatEmpty(); break;
                case 0x30913e00: result = new TLRPC.TL_chat(); break;
                case 0x7c3b4d24: result = new TLRPC.TL_chatForbidden(); break;
                case 0x18ef82cd: result = new TLRPC.TL_channel(); break;
                case 0xe34246fe: result = new TLRPC.TL_channelForbidden(); break;
                case 0x7bd06340: result = new TLRPC.TL_channel_layer185(); break;
                case 0x62cb5201: result = new TLRPC.TL_channel_layer195(); break;
                case 0x6b7d1e2a: result = new TLRPC.TL_channel_layer199(); break;
                case 0x582cf224: result = new TLRPC.TL_channel_layer203(); break;
                case 0x315d37ea: result = new TLRPC.TL_channel_layer216(); break;
                case 0x6d7754bf: result = new TLRPC.TL_channel_layer227(); break;
            }
            return TLObject.finish(result, stream, constructor, ex, "Chat");
        }
        public static final Companion Companion = new Companion();
        public static class Companion {
            public Chat TLdeserialize(InputSerializedData stream, int constructor, boolean ex) {
                return TLRPC.Chat.TLdeserialize(stream, constructor, ex);
            }
        }
        @Override public int classId() { return constructor; }
        @Override public void readParams(InputSerializedData stream, boolean ex) {
            flags = stream.readInt32(ex);
            flags2 = stream.readInt32(ex);
            id = stream.readInt64(ex);
            title = TLObject.readNullableString(stream, ex);
            photo = TLObject.readNullable(stream, ex, ChatPhoto::TLdeserialize);
            participants_count = stream.readInt32(ex);
            date = stream.readInt32(ex);
            version = stream.readInt32(ex);
            migrated_to = TLObject.readNullable(stream, ex, InputChannel::TLdeserialize);
            admin_rights = TLObject.readNullable(stream, ex, ChatAdminRights::TLdeserialize);
            default_banned_rights = TLObject.readNullable(stream, ex, ChatBannedRights::TLdeserialize);
            banned_rights = TLObject.readNullable(stream, ex, ChatBannedRights::TLdeserialize);
            access_hash = stream.readInt64(ex);
            username = TLObject.readNullableString(stream, ex);
            restriction_reason = Vector.deserialize(stream, new org.sylelin.tgnet.TLRPC_TL_channel_layer195_readParams_1(RestrictionReason.Companion)::deserialize, ex);
            usernames = Vector.deserialize(stream, new org.sylelin.tgnet.TLRPC_TL_channel_layer185_readParams_2(TL_username.Companion)::deserialize, ex);
            stories_max_id = stream.readInt32(ex);
            color = TLObject.readNullable(stream, ex, PeerColor::TLdeserialize);
            profile_color = TLObject.readNullable(stream, ex, PeerColor::TLdeserialize);
            emoji_status = TLObject.readNullable(stream, ex, EmojiStatus::TLdeserialize);
            level = stream.readInt32(ex);
            creator = stream.readBool(ex);
            left = stream.readBool(ex);
            deactivated = stream.readBool(ex);
            call_active = stream.readBool(ex);
            call_not_empty = stream.readBool(ex);
            noforwards = stream.readBool(ex);
            broadcast = stream.readBool(ex);
            verified = stream.readBool(ex);
            megagroup = stream.readBool(ex);
            restricted = stream.readBool(ex);
            signatures = stream.readBool(ex);
            min = stream.readBool(ex);
            scam = stream.readBool(ex);
            has_link = stream.readBool(ex);
            has_geo = stream.readBool(ex);
            slowmode_enabled = stream.readBool(ex);
            gigagroup = stream.readBool(ex);
            fake = stream.readBool(ex);
            forum = stream.readBool(ex);
            join_to_send = stream.readBool(ex);
            join_request = stream.readBool(ex);
            stories_hidden = stream.readBool(ex);
            stories_unavailable = stream.readBool(ex);
            signature_profiles = stream.readBool(ex);
            kicked = stream.readBool(ex);
            until_date = stream.readInt32(ex);
            send_paid_messages_stars = stream.readInt64(ex);
        }
        @Override protected void writeParams(OutputSerializedData stream) {
            stream.writeInt32(flags);
            stream.writeInt32(flags2);
            stream.writeInt64(id);
            TLObject.writeNullableString(stream, title);
            TLObject.writeNullable(stream, photo);
            stream.writeInt32(participants_count);
            stream.writeInt32(date);
            stream.writeInt32(version);
            TLObject.writeNullable(stream, migrated_to);
            TLObject.writeNullable(stream, admin_rights);
            TLObject.writeNullable(stream, default_banned_rights);
            TLObject.writeNullable(stream, banned_rights);
            stream.writeInt64(access_hash);
            TLObject.writeNullableString(stream, username);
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
        @Override public int classId() { return constructor; }
    }

    public static class TL_chat extends Chat {
        public static final int constructor = 0x30913e00;
        @Override public int classId() { return constructor; }
    }

    public static class TL_chatForbidden extends Chat {
        public static final int constructor = 0x7c3b4d24;
        @Override public int classId() { return constructor; }
    }

    public static class TL_channel extends Chat {
        public static final int constructor = 0x18ef82cd;

        public static TL_channel TLdeserialize(InputSerializedData stream, int constructor, boolean ex) {
            TL_channel result = null;
            switch (constructor) {
                case 0x18ef82cd: result = new TLRPC.TL_channel(); break;
                case 0x7bd06340: result = new TLRPC.TL_channel_layer185(); break;
                case 0x62cb5201: result = new TLRPC.TL_channel_layer195(); break;
                case 0x6b7d1e2a: result = new TLRPC.TL_channel_layer199(); break;
                case 0x582cf224: result = new TLRPC.TL_channel_layer203(); break;
                case 0x315d37ea: result = new TLRPC.TL_channel_layer216(); break;
                case 0x6d7754bf: result = new TLRPC.TL_channel_layer227(); break;
            }
            return TLObject.finish(result, stream, constructor, ex, "TL_channel");
        }
        public static final Companion Companion = new Companion();
        public static class Companion {
            public TL_channel TLdeserialize(InputSerializedData stream, int constructor, boolean ex) {
                return TLRPC.TL_channel.TLdeserialize(stream, constructor, ex);
            }
        }
        @Override public int classId() { return constructor; }
    }

    public static class TL_channelForbidden extends Chat {
        public static final int constructor = 0xe34246fe;
        @Override public int classId() { return constructor; }
    }

    public static class TL_channel_layer185 extends TL_channel {
        public static final int constructor = 0x7bd06340;
        @Override public int classId() { return constructor; }
    }

    public static class TL_channel_layer195 extends TL_channel {
        public static final int constructor = 0x62cb5201;
        @Override public int classId() { return constructor; }
    }

    public static class TL_channel_layer199 extends TL_channel {
        public static final int constructor = 0x6b7d1e2a;
        @Override public int classId() { return constructor; }
    }

    public static class TL_channel_layer203 extends TL_channel {
        public static final int constructor = 0x582cf224;
        @Override public int classId() { return constructor; }
    }

    public static class TL_channel_layer216 extends TL_channel {
        public static final int constructor = 0x315d37ea;
        @Override public int classId() { return constructor; }
    }

    public static class TL_channel_layer227 extends TL_channel {
        public static final int constructor = 0x6d7754bf;
        @Override public int classId() { return constructor; }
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

        public static DraftMessage TLdeserialize(InputSerializedData stream, int constructor, boolean ex) {
            DraftMessage result = null;
            switch (constructor) {
                case 0xcde21ce6: result = new TLRPC.DraftMessage(); break;
                case 0x73c3fd8b: result = new TLRPC.TL_draftMessageEmpty(); break;
                case 0x9ce42ac6: result = new TLRPC.TL_draftMessage(); break;
                case 0x66ab04f9: result = new TLRPC.TL_draftMessage_layer226(); break;
            }
            return TLObject.finish(result, stream, constructor, ex, "DraftMessage");
        }
        public static final Companion Companion = new Companion();
        public static class Companion {
            public DraftMessage TLdeserialize(InputSerializedData stream, int constructor, boolean ex) {
                return TLRPC.DraftMessage.TLdeserialize(stream, constructor, ex);
            }
        }
        @Override public int classId() { return constructor; }
        @Override public void readParams(InputSerializedData stream, boolean ex) {
            flags = stream.readInt32(ex);
            no_webpage = stream.readBool(ex);
            invert_media = stream.readBool(ex);
            reply_to = TLObject.readNullable(stream, ex, InputReplyTo::TLdeserialize);
            message = TLObject.readNullableString(stream, ex);
            entities = Vector.deserialize(stream, new org.sylelin.tgnet.TLRPCTLDraftMessageLayer226ReadParamsClosure(MessageEntity.Companion)::deserialize, ex);
            date = stream.readInt32(ex);
            effect = stream.readInt64(ex);
        }
        @Override protected void writeParams(OutputSerializedData stream) {
            stream.writeInt32(flags);
            stream.writeBool(no_webpage);
            stream.writeBool(invert_media);
            TLObject.writeNullable(stream, reply_to);
            TLObject.writeNullableString(stream, message);
            Vector.serialize(stream, entities);
            stream.writeInt32(date);
            stream.writeInt64(effect);
        }
    }

    public static class TL_draftMessageEmpty extends DraftMessage {
        public static final int constructor = 0x73c3fd8b;
        @Override public int classId() { return constructor; }
    }

    public static class TL_draftMessage extends DraftMessage {
        public static final int constructor = 0x9ce42ac6;

        public static TL_draftMessage TLdeserialize(InputSerializedData stream, int constructor, boolean ex) {
            TL_draftMessage result = null;
            switch (constructor) {
                case 0x9ce42ac6: result = new TLRPC.TL_draftMessage(); break;
                case 0x66ab04f9: result = new TLRPC.TL_draftMessage_layer226(); break;
            }
            return TLObject.finish(result, stream, constructor, ex, "TL_draftMessage");
        }
        public static final Companion Companion = new Companion();
        public static class Companion {
            public TL_draftMessage TLdeserialize(InputSerializedData stream, int constructor, boolean ex) {
                return TLRPC.TL_draftMessage.TLdeserialize(stream, constructor, ex);
            }
        }
        @Override public int classId() { return constructor; }
    }

    public static class TL_draftMessage_layer226 extends TL_draftMessage {
        public static final int constructor = 0x66ab04f9;
        @Override public int classId() { return constructor; }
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

        public static InputReplyTo TLdeserialize(InputSerializedData stream, int constructor, boolean ex) {
            InputReplyTo result = null;
            switch (constructor) {
                case 0x724770be: result = new TLRPC.InputReplyTo(); break;
                case 0xc8e29cda: result = new TLRPC.TL_inputReplyToMessage(); break;
                case 0x352f253a: result = new TLRPC.TL_inputReplyToStory(); break;
            }
            return TLObject.finish(result, stream, constructor, ex, "InputReplyTo");
        }
        public static final Companion Companion = new Companion();
        public static class Companion {
            public InputReplyTo TLdeserialize(InputSerializedData stream, int constructor, boolean ex) {
                return TLRPC.InputReplyTo.TLdeserialize(stream, constructor, ex);
            }
        }
        @Override public int classId() { return constructor; }
        @Override public void readParams(InputSerializedData stream, boolean ex) {
            flags = stream.readInt32(ex);
            reply_to_msg_id = stream.readInt32(ex);
            top_msg_id = stream.readInt32(ex);
            reply_to_peer_id = TLObject.readNullable(stream, ex, InputPeer::TLdeserialize);
            quote_text = TLObject.readNullableString(stream, ex);
            quote_entities = Vector.deserialize(stream, MessageEntity::TLdeserialize, ex);
            quote_offset = stream.readInt32(ex);
            peer = TLObject.readNullable(stream, ex, InputPeer::TLdeserialize);
            story_id = stream.readInt32(ex);
        }
        @Override protected void writeParams(OutputSerializedData stream) {
            stream.writeInt32(flags);
            stream.writeInt32(reply_to_msg_id);
            stream.writeInt32(top_msg_id);
            TLObject.writeNullable(stream, reply_to_peer_id);
            TLObject.writeNullableString(stream, quote_text);
            Vector.serialize(stream, quote_entities);
            stream.writeInt32(quote_offset);
            TLObject.writeNullable(stream, peer);
            stream.writeInt32(story_id);
        }
    }

    public static class TL_inputReplyToMessage extends InputReplyTo {
        public static final int constructor = 0xc8e29cda;
        @Override public int classId() { return constructor; }
    }

    public static class TL_inputReplyToStory extends InputReplyTo {
        public static final int constructor = 0x352f253a;
        @Override public int classId() { return constructor; }
    }

    public static class PeerNotifySettings extends TLObject {
        public static final int constructor = 0xe420570e;
        public int flags;
        public boolean show_previews;
        public boolean silent;
        public int mute_until;

        public static PeerNotifySettings TLdeserialize(InputSerializedData stream, int constructor, boolean ex) {
            PeerNotifySettings result = null;
            switch (constructor) {
                case 0xe420570e: result = new TLRPC.PeerNotifySettings(); break;
                case 0x85f80445: result = new TLRPC.TL_peerNotifySettings(); break;
            }
            return TLObject.finish(result, stream, constructor, ex, "PeerNotifySettings");
        }
        public static final Companion Companion = new Companion();
        public static class Companion {
            public PeerNotifySettings TLdeserialize(InputSerializedData stream, int constructor, boolean ex) {
                return TLRPC.PeerNotifySettings.TLdeserialize(stream, constructor, ex);
            }
        }
        @Override public int classId() { return constructor; }
        @Override public void readParams(InputSerializedData stream, boolean ex) {
            flags = stream.readInt32(ex);
            show_previews = stream.readBool(ex);
            silent = stream.readBool(ex);
            mute_until = stream.readInt32(ex);
        }
        @Override protected void writeParams(OutputSerializedData stream) {
            stream.writeInt32(flags);
            stream.writeBool(show_previews);
            stream.writeBool(silent);
            stream.writeInt32(mute_until);
        }
    }


    public static class InputNotifyPeer extends TLObject {
        public static final int constructor = 0xb8bc5b0c;
        public InputPeer peer;
        @Override public int classId() { return constructor; }
        @Override protected void writeParams(OutputSerializedData stream) {
            TLObject.writeNullable(stream, peer);
        }
    }

    public static class TL_inputNotifyPeer extends InputNotifyPeer {
    }

    public static class TL_inputNotifyForumTopic extends InputNotifyPeer {
        public static final int constructor = 0x5c467992;
        public int top_msg_id;
        @Override public int classId() { return constructor; }
        @Override protected void writeParams(OutputSerializedData stream) {
            TLObject.writeNullable(stream, peer);
            stream.writeInt32(top_msg_id);
        }
    }

    public static class TL_inputPeerNotifySettings extends TLObject {
        public static final int constructor = 0xcacb6ae2;
        public int flags;
        public int mute_until;
        @Override public int classId() { return constructor; }
        @Override protected void writeParams(OutputSerializedData stream) {
            stream.writeInt32(flags);
            if ((flags & 4) != 0) stream.writeInt32(mute_until);
        }
    }

    public static class TL_account_updateNotifySettings extends TLMethod {
        public static final int constructor = 0x84be5b93;
        public InputNotifyPeer peer;
        public TL_inputPeerNotifySettings settings;
        @Override public int classId() { return constructor; }
        @Override protected void writeParams(OutputSerializedData stream) {
            TLObject.writeNullable(stream, peer);
            TLObject.writeNullable(stream, settings);
        }
        @Override public TLObject deserializeResponse(InputSerializedData stream, int constructor, boolean ex) {
            return Bool.TLdeserialize(stream, constructor, ex);
        }
    }

    public static class TL_contacts_addContact extends TLMethod {
        public static final int constructor = 0xe8f463d0;
        public int flags;
        public boolean add_phone_privacy_exception;
        public InputUser id;
        public String first_name;
        public String last_name;
        public String phone;
        @Override public int classId() { return constructor; }
        @Override protected void writeParams(OutputSerializedData stream) {
            stream.writeInt32(flags);
            TLObject.writeNullable(stream, id);
            TLObject.writeNullableString(stream, first_name);
            TLObject.writeNullableString(stream, last_name);
            TLObject.writeNullableString(stream, phone);
        }
        @Override public TLObject deserializeResponse(InputSerializedData stream, int constructor, boolean ex) {
            return Updates.TLdeserialize(stream, constructor, ex);
        }
    }

    public static class TL_contacts_resolveUsername extends TLMethod {
        public static final int constructor = 0x725afbbc;
        public int flags;
        public String username;
        public String referer;
        @Override public int classId() { return constructor; }
        @Override protected void writeParams(OutputSerializedData stream) {
            flags = referer != null ? flags | 1 : flags & ~1;
            stream.writeInt32(flags);
            TLObject.writeNullableString(stream, username);
            if ((flags & 1) != 0) TLObject.writeNullableString(stream, referer);
        }
    }

    public static class TL_contacts_resolvedPeer extends TLObject {
        public static final int constructor = 0x7f077ad9;
        public Peer peer;
        public ArrayList<Chat> chats = new ArrayList<>();
        public ArrayList<User> users = new ArrayList<>();
        @Override public int classId() { return constructor; }
    }

    public static class TL_help_dismissSuggestion extends TLMethod {
        public static final int constructor = 0xf50dbaa1;
        public InputPeer peer;
        public String suggestion;
        @Override public int classId() { return constructor; }
        @Override protected void writeParams(OutputSerializedData stream) {
            TLObject.writeNullable(stream, peer);
            TLObject.writeNullableString(stream, suggestion);
        }
        @Override public TLObject deserializeResponse(InputSerializedData stream, int constructor, boolean ex) {
            return Bool.TLdeserialize(stream, constructor, ex);
        }
    }

    public static class TL_peerNotifySettings extends PeerNotifySettings {
        public static final int constructor = 0x85f80445;
        @Override public int classId() { return constructor; }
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

        public static Dialog TLdeserialize(InputSerializedData stream, int constructor, boolean ex) {
            Dialog result = null;
            switch (constructor) {
                case 0x9cd6c00f: result = new TLRPC.Dialog(); break;
                case 0x835b5796: result = new TLRPC.TL_dialog(); break;
                case 0x557dc704: result = new TLRPC.TL_dialogFolder(); break;
            }
            return TLObject.finish(result, stream, constructor, ex, "Dialog");
        }
        public static final Companion Companion = new Companion();
        public static class Companion {
            public Dialog TLdeserialize(InputSerializedData stream, int constructor, boolean ex) {
                return TLRPC.Dialog.TLdeserialize(stream, constructor, ex);
            }
        }
        @Override public int classId() { return constructor; }
        @Override public void readParams(InputSerializedData stream, boolean ex) {
            flags = stream.readInt32(ex);
            pinned = stream.readBool(ex);
            unread_mark = stream.readBool(ex);
            view_forum_as_messages = stream.readBool(ex);
            peer = TLObject.readNullable(stream, ex, Peer::TLdeserialize);
            top_message = stream.readInt32(ex);
            read_inbox_max_id = stream.readInt32(ex);
            read_outbox_max_id = stream.readInt32(ex);
            unread_count = stream.readInt32(ex);
            unread_mentions_count = stream.readInt32(ex);
            unread_reactions_count = stream.readInt32(ex);
            notify_settings = TLObject.readNullable(stream, ex, PeerNotifySettings::TLdeserialize);
            pts = stream.readInt32(ex);
            draft = TLObject.readNullable(stream, ex, DraftMessage::TLdeserialize);
            folder_id = stream.readInt32(ex);
            ttl_period = stream.readInt32(ex);
        }
        @Override protected void writeParams(OutputSerializedData stream) {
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
        @Override public int classId() { return constructor; }
    }

    public static class TL_dialogFolder extends Dialog {
        public static final int constructor = 0x557dc704;
        @Override public int classId() { return constructor; }
    }

    public static class DialogPeer extends TLObject {
        public static final int constructor = 0xe5c36d67;
        public Peer peer;
        public int folder_id;

        public static DialogPeer TLdeserialize(InputSerializedData stream, int constructor, boolean ex) {
            DialogPeer result = null;
            switch (constructor) {
                case 0xe5c36d67: result = new TLRPC.DialogPeer(); break;
                case 0xdef286cf: result = new TLRPC.TL_dialogPeer(); break;
                case 0x9e6e23be: result = new TLRPC.TL_dialogPeerFolder(); break;
            }
            return TLObject.finish(result, stream, constructor, ex, "DialogPeer");
        }
        public static final Companion Companion = new Companion();
        public static class Companion {
            public DialogPeer TLdeserialize(InputSerializedData stream, int constructor, boolean ex) {
                return TLRPC.DialogPeer.TLdeserialize(stream, constructor, ex);
            }
        }
        @Override public int classId() { return constructor; }
        @Override public void readParams(InputSerializedData stream, boolean ex) {
            peer = TLObject.readNullable(stream, ex, Peer::TLdeserialize);
            folder_id = stream.readInt32(ex);
        }
        @Override protected void writeParams(OutputSerializedData stream) {
            TLObject.writeNullable(stream, peer);
            stream.writeInt32(folder_id);
        }
    }

    public static class TL_dialogPeer extends DialogPeer {
        public static final int constructor = 0xdef286cf;
        @Override public int classId() { return constructor; }
    }

    public static class TL_dialogPeerFolder extends DialogPeer {
        public static final int constructor = 0x9e6e23be;
        @Override public int classId() { return constructor; }
    }

    public static class InputFile extends TLObject {
        public static final int constructor = 0xf2853b60;
        public long id;
        public int parts;
        public String name;
        public String md5_checksum;

        public static InputFile TLdeserialize(InputSerializedData stream, int constructor, boolean ex) {
            InputFile result = null;
            switch (constructor) {
                case 0xf2853b60: result = new TLRPC.InputFile(); break;
                case 0xad4e5b40: result = new TLRPC.TL_inputFile(); break;
                case 0x5307c1cc: result = new TLRPC.TL_inputFileBig(); break;
            }
            return TLObject.finish(result, stream, constructor, ex, "InputFile");
        }
        public static final Companion Companion = new Companion();
        public static class Companion {
            public InputFile TLdeserialize(InputSerializedData stream, int constructor, boolean ex) {
                return TLRPC.InputFile.TLdeserialize(stream, constructor, ex);
            }
        }
        @Override public int classId() { return constructor; }
        @Override public void readParams(InputSerializedData stream, boolean ex) {
            id = stream.readInt64(ex);
            parts = stream.readInt32(ex);
            name = TLObject.readNullableString(stream, ex);
            md5_checksum = TLObject.readNullableString(stream, ex);
        }
        @Override protected void writeParams(OutputSerializedData stream) {
            stream.writeInt64(id);
            stream.writeInt32(parts);
            TLObject.writeNullableString(stream, name);
            TLObject.writeNullableString(stream, md5_checksum);
        }
    }

    public static class TL_inputFile extends InputFile {
        public static final int constructor = 0xad4e5b40;
        @Override public int classId() { return constructor; }
    }

    public static class TL_inputFileBig extends InputFile {
        public static final int constructor = 0x5307c1cc;
        @Override public int classId() { return constructor; }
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

        public static InputFileLocation TLdeserialize(InputSerializedData stream, int constructor, boolean ex) {
            InputFileLocation result = null;
            switch (constructor) {
                case 0xa1ee3cd8: result = new TLRPC.InputFileLocation(); break;
                case 0x1242a406: result = new TLRPC.TL_inputFileLocation(); break;
                case 0x6d154545: result = new TLRPC.TL_inputDocumentFileLocation(); break;
                case 0x11e43303: result = new TLRPC.TL_inputPhotoFileLocation(); break;
                case 0xb554ae83: result = new TLRPC.TL_inputEncryptedFileLocation(); break;
                case 0xfbcc8877: result = new TLRPC.TL_inputSecureFileLocation(); break;
                case 0x80fee7df: result = new TLRPC.TL_inputPeerPhotoFileLocation(); break;
                case 0x95b2601d: result = new TLRPC.TL_inputStickerSetThumb(); break;
            }
            return TLObject.finish(result, stream, constructor, ex, "InputFileLocation");
        }
        public static final Companion Companion = new Companion();
        public static class Companion {
            public InputFileLocation TLdeserialize(InputSerializedData stream, int constructor, boolean ex) {
                return TLRPC.InputFileLocation.TLdeserialize(stream, constructor, ex);
            }
        }
        @Override public int classId() { return constructor; }
        @Override public void readParams(InputSerializedData stream, boolean ex) {
            id = stream.readInt64(ex);
            access_hash = stream.readInt64(ex);
            file_reference = TLObject.readNullableBytes(stream, ex);
            thumb_size = TLObject.readNullableString(stream, ex);
            volume_id = stream.readInt64(ex);
            local_id = stream.readInt32(ex);
            secret = stream.readInt64(ex);
            photo_id = stream.readInt64(ex);
            big = stream.readBool(ex);
            peer = TLObject.readNullable(stream, ex, InputPeer::TLdeserialize);
            stickerset = TLObject.readNullable(stream, ex, InputStickerSet::TLdeserialize);
            thumb_version = stream.readInt32(ex);
        }
        @Override protected void writeParams(OutputSerializedData stream) {
            stream.writeInt64(id);
            stream.writeInt64(access_hash);
            TLObject.writeNullableBytes(stream, file_reference);
            TLObject.writeNullableString(stream, thumb_size);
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
        @Override public int classId() { return constructor; }
    }

    public static class TL_inputDocumentFileLocation extends InputFileLocation {
        public static final int constructor = 0x6d154545;
        @Override public int classId() { return constructor; }
    }

    public static class TL_inputPhotoFileLocation extends InputFileLocation {
        public static final int constructor = 0x11e43303;
        @Override public int classId() { return constructor; }
    }

    public static class TL_inputEncryptedFileLocation extends InputFileLocation {
        public static final int constructor = 0xb554ae83;
        @Override public int classId() { return constructor; }
    }

    public static class TL_inputSecureFileLocation extends InputFileLocation {
        public static final int constructor = 0xfbcc8877;
        @Override public int classId() { return constructor; }
    }

    public static class SecureFile extends TLObject {
        public static final int constructor = 0x7d09c27e;
        public long id;
        public long access_hash;
        public long size;
        public int dc_id;
        public int date;
        public byte[] file_hash;
        public byte[] secret;

        public static SecureFile TLdeserialize(InputSerializedData stream, int constructor, boolean ex) {
            SecureFile result = null;
            switch (constructor) {
                case 0x7d09c27e: result = new TLRPC.TL_secureFile(); break;
            }
            return TLObject.finish(result, stream, constructor, ex, "SecureFile");
        }
        @Override public int classId() { return constructor; }
        @Override public void readParams(InputSerializedData stream, boolean ex) {
            id = stream.readInt64(ex);
            access_hash = stream.readInt64(ex);
            size = stream.readInt64(ex);
            dc_id = stream.readInt32(ex);
            date = stream.readInt32(ex);
            file_hash = TLObject.readNullableBytes(stream, ex);
            secret = TLObject.readNullableBytes(stream, ex);
        }
        @Override protected void writeParams(OutputSerializedData stream) {
            stream.writeInt64(id);
            stream.writeInt64(access_hash);
            stream.writeInt64(size);
            stream.writeInt32(dc_id);
            stream.writeInt32(date);
            TLObject.writeNullableBytes(stream, file_hash);
            TLObject.writeNullableBytes(stream, secret);
        }
    }

    public static class TL_secureFile extends SecureFile {
        public static final int constructor = 0x7d09c27e;
        @Override public int classId() { return constructor; }
    }

    public static class TL_inputPeerPhotoFileLocation extends InputFileLocation {
        public static final int constructor = 0x80fee7df;
        @Override public int classId() { return constructor; }
    }

    public static class TL_inputStickerSetThumb extends InputFileLocation {
        public static final int constructor = 0x95b2601d;
        @Override public int classId() { return constructor; }
    }

    public static class InputDocument extends TLObject {
        public static final int constructor = 0xbc1e1f59;
        public long id;
        public long access_hash;
        public byte[] file_reference;

        public static InputDocument TLdeserialize(InputSerializedData stream, int constructor, boolean ex) {
            InputDocument result = null;
            switch (constructor) {
                case 0xbc1e1f59: result = new TLRPC.InputDocument(); break;
                case 0xab6fc436: result = new TLRPC.TL_inputDocumentEmpty(); break;
                case 0x872139a7: result = new TLRPC.TL_inputDocument(); break;
            }
            return TLObject.finish(result, stream, constructor, ex, "InputDocument");
        }
        public static final Companion Companion = new Companion();
        public static class Companion {
            public InputDocument TLdeserialize(InputSerializedData stream, int constructor, boolean ex) {
                return TLRPC.InputDocument.TLdeserialize(stream, constructor, ex);
            }
        }
        @Override public int classId() { return constructor; }
        @Override public void readParams(InputSerializedData stream, boolean ex) {
            id = stream.readInt64(ex);
            access_hash = stream.readInt64(ex);
            file_reference = TLObject.readNullableBytes(stream, ex);
        }
        @Override protected void writeParams(OutputSerializedData stream) {
            stream.writeInt64(id);
            stream.writeInt64(access_hash);
            TLObject.writeNullableBytes(stream, file_reference);
        }
    }

    public static class TL_inputDocumentEmpty extends InputDocument {
        public static final int constructor = 0xab6fc436;
        @Override public int classId() { return constructor; }
    }

    public static class TL_inputDocument extends InputDocument {
        public static final int constructor = 0x872139a7;
        @Override public int classId() { return constructor; }
    }

    public static class InputPhoto extends TLObject {
        public static final int constructor = 0x44ccef29;
        public long id;
        public long access_hash;
        public byte[] file_reference;

        public static InputPhoto TLdeserialize(InputSerializedData stream, int constructor, boolean ex) {
            InputPhoto result = null;
            switch (constructor) {
                case 0x44ccef29: result = new TLRPC.InputPhoto(); break;
                case 0xbf59990f: result = new TLRPC.TL_inputPhotoEmpty(); break;
                case 0x7ffd0481: result = new TLRPC.TL_inputPhoto(); break;
            }
            return TLObject.finish(result, stream, constructor, ex, "InputPhoto");
        }
        public static final Companion Companion = new Companion();
        public static class Companion {
            public InputPhoto TLdeserialize(InputSerializedData stream, int constructor, boolean ex) {
                return TLRPC.InputPhoto.TLdeserialize(stream, constructor, ex);
            }
        }
        @Override public int classId() { return constructor; }
        @Override public void readParams(InputSerializedData stream, boolean ex) {
            id = stream.readInt64(ex);
            access_hash = stream.readInt64(ex);
            file_reference = TLObject.readNullableBytes(stream, ex);
        }
        @Override protected void writeParams(OutputSerializedData stream) {
            stream.writeInt64(id);
            stream.writeInt64(access_hash);
            TLObject.writeNullableBytes(stream, file_reference);
        }
    }

    public static class TL_inputPhotoEmpty extends InputPhoto {
        public static final int constructor = 0xbf59990f;
        @Override public int classId() { return constructor; }
    }

    public static class TL_inputPhoto extends InputPhoto {
        public static final int constructor = 0x7ffd0481;
        @Override public int classId() { return constructor; }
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

        public static Updates TLdeserialize(InputSerializedData stream, int constructor, boolean ex) {
            Updates result = null;
            switch (constructor) {
                case 0x7692b9cd: result = new TLRPC.Updates(); break;
                case 0x3d744178: result = new TLRPC.TL_updatesTooLong(); break;
                case 0x5c348050: result = new TLRPC.TL_updateShortMessage(); break;
                case 0x707eb05d: result = new TLRPC.TL_updateShortChatMessage(); break;
                case 0x7b72d85c: result = new TLRPC.TL_updateShort(); break;
                case 0x9424f281: result = new TLRPC.TL_updatesCombined(); break;
                case 0xff5e1fba: result = new TLRPC.TL_updates(); break;
                case 0xf4cf30f7: result = new TLRPC.TL_updateShortSentMessage(); break;
            }
            return TLObject.finish(result, stream, constructor, ex, "Updates");
        }
        public static final Companion Companion = new Companion();
        public static class Companion {
            public Updates TLdeserialize(InputSerializedData stream, int constructor, boolean ex) {
                return TLRPC.Updates.TLdeserialize(stream, constructor, ex);
            }
        }
        @Override public int classId() { return constructor; }
        @Override public void readParams(InputSerializedData stream, boolean ex) {
            flags = stream.readInt32(ex);
            out = stream.readBool(ex);
            id = stream.readInt32(ex);
            user_id = stream.readInt64(ex);
            chat_id = stream.readInt64(ex);
            message = TLObject.readNullableString(stream, ex);
            pts = stream.readInt32(ex);
            pts_count = stream.readInt32(ex);
            date = stream.readInt32(ex);
            seq = stream.readInt32(ex);
            seq_start = stream.readInt32(ex);
            updates = Vector.deserialize(stream, Update::TLdeserialize, ex);
            users = Vector.deserialize(stream, User::TLdeserialize, ex);
            chats = Vector.deserialize(stream, Chat::TLdeserialize, ex);
            entities = Vector.deserialize(stream, MessageEntity::TLdeserialize, ex);
        }
        @Override protected void writeParams(OutputSerializedData stream) {
            stream.writeInt32(flags);
            stream.writeBool(out);
            stream.writeInt32(id);
            stream.writeInt64(user_id);
            stream.writeInt64(chat_id);
            TLObject.writeNullableString(stream, message);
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
        @Override public int classId() { return constructor; }
    }

    public static class TL_updateShortMessage extends Updates {
        public static final int constructor = 0x5c348050;
        @Override public int classId() { return constructor; }
    }

    public static class TL_updateShortChatMessage extends Updates {
        public static final int constructor = 0x707eb05d;
        @Override public int classId() { return constructor; }
    }

    public static class TL_updateShort extends Updates {
        public static final int constructor = 0x7b72d85c;
        @Override public int classId() { return constructor; }
    }

    public static class TL_updatesCombined extends Updates {
        public static final int constructor = 0x9424f281;
        @Override public int classId() { return constructor; }
    }

    public static class TL_updates extends Updates {
        public static final int constructor = 0xff5e1fba;
        @Override public int classId() { return constructor; }
    }

    public static class TL_updateShortSentMessage extends Updates {
        public static final int constructor = 0xf4cf30f7;
        @Override public int classId() { return constructor; }
    }

    public static class Update extends TLObject {
        public static final int constructor = 0x41922d15;
        public int flags;
        public Message message;
        public int pts;
        public int pts_count;
        public int id;
        public long random_id;

        public static Update TLdeserialize(InputSerializedData stream, int constructor, boolean ex) {
            Update result = null;
            switch (constructor) {
                case 0x41922d15: result = new TLRPC.Update(); break;
                case 0xc0f6c77b: result = new TLRPC.TL_updateNewMessage(); break;
                case 0x7d19be25: result = new TLRPC.TL_updateMessageID(); break;
                case 0x5827654d: result = new TLRPC.TL_updateDeleteMessages(); break;
                case 0xe3ff4fb4: result = new TLRPC.TL_updateNewChannelMessage(); break;
                case 0xffd80ebf: result = new TLRPC.TL_updateEditMessage(); break;
                case 0x3bf3c2c2: result = new TLRPC.TL_updateEditChannelMessage(); break;
                case 0xe5bdf8de: result = new TLRPC.TL_updateUserStatus(); break;
                case 0x2a17bf5c: result = new TLRPC.TL_updateUserTyping(); break;
                case 0x83487af0: result = new TLRPC.TL_updateChatUserTyping(); break;
                case 0x2f2f21bf: result = new TLRPC.TL_updateReadHistoryOutbox(); break;
                case 0x28b0e0a7: result = new TL_update.TL_updateBotCommands(); break;
                case 0xf3a67c60: result = new TL_update.TL_updateDcOptions(); break;
                case 0xec2c4655: result = new TL_update.TL_updateFolderPeers(); break;
                case 0x8d20ce45: result = new TL_update.TL_updateGroupCallParticipants(); break;
                case 0x7094b65b: result = new TL_update.TL_updateMessageExtendedMedia(); break;
                case 0xbc00a6fe: result = new TL_update.TL_updatePeerLocated(); break;
                case 0x4076071c: result = new TL_update.TL_updatePinnedDialogs(); break;
                case 0x81997e2b: result = new TL_update.TL_updatePinnedSavedDialogs(); break;
                case 0x966fbd09: result = new TL_update.TL_updatePrivacy(); break;
                case 0xe1116b09: result = new TL_update.TL_updateQuickReplies(); break;
                case 0x18844e7a: result = new TL_update.TL_updateServiceNotification(); break;
                case 0x2f3e727b: result = new TL_update.TL_updateUserName(); break;
                case 0xa7ccf3c4: result = new TL_update.TL_updateEncryption(); break;
                case 0xb7018628: result = new TL_update.TL_updateGroupCallChainBlocks(); break;
                case 0xc13025cc: result = new TL_update.TL_updatePhoneCallSignalingData(); break;
                case 0xa4a3b03e: result = new TL_update.TL_updateStarsRevenueStatus(); break;
                case 0xe0c6276a: result = new TL_update.TL_updateWebBrowserException(); break;
                case 0x55080283: result = new TL_update.TL_updateWebBrowserSettings(); break;
                case 0xc91d9752: result = new TL_ephemeral.TL_updateNewEphemeralMessage(); break;
                case 0x87d205f0: result = new TL_ephemeral.TL_updateEditEphemeralMessage(); break;
                case 0xa917355f: result = new TL_ephemeral.TL_updateDeleteEphemeralMessages(); break;
            }
            return TLObject.finish(result, stream, constructor, ex, "Update");
        }
        public static final Companion Companion = new Companion();
        public static class Companion {
            public Update TLdeserialize(InputSerializedData stream, int constructor, boolean ex) {
                return TLRPC.Update.TLdeserialize(stream, constructor, ex);
            }
        }
        @Override public int classId() { return constructor; }
        @Override public void readParams(InputSerializedData stream, boolean ex) {
            flags = stream.readInt32(ex);
            message = TLObject.readNullable(stream, ex, Message::TLdeserialize);
            pts = stream.readInt32(ex);
            pts_count = stream.readInt32(ex);
            id = stream.readInt32(ex);
            random_id = stream.readInt64(ex);
        }
        @Override protected void writeParams(OutputSerializedData stream) {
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
        @Override public int classId() { return constructor; }
    }

    public static class TL_updateMessageID extends Update {
        public static final int constructor = 0x7d19be25;
        @Override public int classId() { return constructor; }
    }

    public static class TL_updateDeleteMessages extends Update {
        public static final int constructor = 0x5827654d;
        @Override public int classId() { return constructor; }
    }

    public static class TL_updateNewChannelMessage extends Update {
        public static final int constructor = 0xe3ff4fb4;
        @Override public int classId() { return constructor; }
    }

    public static class TL_updateEditMessage extends Update {
        public static final int constructor = 0xffd80ebf;
        @Override public int classId() { return constructor; }
    }

    public static class TL_updateEditChannelMessage extends Update {
        public static final int constructor = 0x3bf3c2c2;
        @Override public int classId() { return constructor; }
    }

    /** A user's presence changed. */
    public static class TL_updateUserStatus extends Update {
        public static final int constructor = 0xe5bdf8de;
        public long user_id;
        public UserStatus status;

        @Override public int classId() { return constructor; }
        @Override public void readParams(InputSerializedData stream, boolean ex) {
            user_id = stream.readInt64(ex);
            status = TLObject.readNullable(stream, ex, UserStatus::TLdeserialize);
        }
        @Override protected void writeParams(OutputSerializedData stream) {
            stream.writeInt64(user_id);
            TLObject.writeNullable(stream, status);
        }
    }

    /** A user is typing (or stopped) in the private chat with us. */
    public static class TL_updateUserTyping extends Update {
        public static final int constructor = 0x2a17bf5c;
        public long user_id;
        public int top_msg_id;
        public SendMessageAction action;

        @Override public int classId() { return constructor; }
        @Override public void readParams(InputSerializedData stream, boolean ex) {
            flags = stream.readInt32(ex);
            user_id = stream.readInt64(ex);
            top_msg_id = stream.readInt32(ex);
            action = TLObject.readNullable(stream, ex, SendMessageAction::TLdeserialize);
        }
        @Override protected void writeParams(OutputSerializedData stream) {
            stream.writeInt32(flags);
            stream.writeInt64(user_id);
            stream.writeInt32(top_msg_id);
            TLObject.writeNullable(stream, action);
        }
    }

    /** The peer read our messages of a chat up to max_id. */
    public static class TL_updateReadHistoryOutbox extends Update {
        public static final int constructor = 0x2f2f21bf;
        public Peer peer;
        public int max_id;

        @Override public int classId() { return constructor; }
        @Override public void readParams(InputSerializedData stream, boolean ex) {
            peer = TLObject.readNullable(stream, ex, Peer::TLdeserialize);
            max_id = stream.readInt32(ex);
            pts = stream.readInt32(ex);
            pts_count = stream.readInt32(ex);
        }
        @Override protected void writeParams(OutputSerializedData stream) {
            TLObject.writeNullable(stream, peer);
            stream.writeInt32(max_id);
            stream.writeInt32(pts);
            stream.writeInt32(pts_count);
        }
    }

    /** Someone is typing (or stopped) in a group. */
    public static class TL_updateChatUserTyping extends Update {
        public static final int constructor = 0x83487af0;
        public long chat_id;
        public Peer from_id;
        public SendMessageAction action;

        @Override public int classId() { return constructor; }
        @Override public void readParams(InputSerializedData stream, boolean ex) {
            chat_id = stream.readInt64(ex);
            from_id = TLObject.readNullable(stream, ex, Peer::TLdeserialize);
            action = TLObject.readNullable(stream, ex, SendMessageAction::TLdeserialize);
        }
        @Override protected void writeParams(OutputSerializedData stream) {
            stream.writeInt64(chat_id);
            TLObject.writeNullable(stream, from_id);
            TLObject.writeNullable(stream, action);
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

        public static TL_dcOption TLdeserialize(InputSerializedData stream, int constructor, boolean ex) {
            TL_dcOption result = null;
            switch (constructor) {
                case 0x6ae2ff47: result = new TLRPC.TL_dcOption(); break;
            }
            return TLObject.finish(result, stream, constructor, ex, "TL_dcOption");
        }
        public static final Companion Companion = new Companion();
        public static class Companion {
            public TL_dcOption TLdeserialize(InputSerializedData stream, int constructor, boolean ex) {
                return TLRPC.TL_dcOption.TLdeserialize(stream, constructor, ex);
            }
        }
        @Override public int classId() { return constructor; }
        @Override public void readParams(InputSerializedData stream, boolean ex) {
            flags = stream.readInt32(ex);
            ipv6 = stream.readBool(ex);
            media_only = stream.readBool(ex);
            tcpo_only = stream.readBool(ex);
            cdn = stream.readBool(ex);
            is_static = stream.readBool(ex);
            id = stream.readInt32(ex);
            ip_address = TLObject.readNullableString(stream, ex);
            port = stream.readInt32(ex);
            secret = TLObject.readNullableBytes(stream, ex);
        }
        @Override protected void writeParams(OutputSerializedData stream) {
            stream.writeInt32(flags);
            stream.writeBool(ipv6);
            stream.writeBool(media_only);
            stream.writeBool(tcpo_only);
            stream.writeBool(cdn);
            stream.writeBool(is_static);
            stream.writeInt32(id);
            TLObject.writeNullableString(stream, ip_address);
            stream.writeInt32(port);
            TLObject.writeNullableBytes(stream, secret);
        }
    }

    public static class BotCommand extends TLObject {
        public static final int constructor = 0xceb1ee0b;
        public String command;
        public String description;

        public static BotCommand TLdeserialize(InputSerializedData stream, int constructor, boolean ex) {
            BotCommand result = null;
            switch (constructor) {
                case 0xceb1ee0b: result = new TLRPC.BotCommand(); break;
                case 0xf58005a3: result = new TLRPC.TL_botCommand(); break;
            }
            return TLObject.finish(result, stream, constructor, ex, "BotCommand");
        }
        public static final Companion Companion = new Companion();
        public static class Companion {
            public BotCommand TLdeserialize(InputSerializedData stream, int constructor, boolean ex) {
                return TLRPC.BotCommand.TLdeserialize(stream, constructor, ex);
            }
        }
        @Override public int classId() { return constructor; }
        @Override public void readParams(InputSerializedData stream, boolean ex) {
            command = TLObject.readNullableString(stream, ex);
            description = TLObject.readNullableString(stream, ex);
        }
        @Override protected void writeParams(OutputSerializedData stream) {
            TLObject.writeNullableString(stream, command);
            TLObject.writeNullableString(stream, description);
        }
    }

    public static class TL_botCommand extends BotCommand {
        public static final int constructor = 0xf58005a3;
        @Override public int classId() { return constructor; }
    }

    public static class BotInfo extends TLObject {
        public static final int constructor = 0x0d9092ba;
        public int flags;
        public long user_id;
        public String description;
        public Photo description_photo;
        public Document description_document;
        public ArrayList<BotCommand> commands = new ArrayList<>();
        public BotMenuButton menu_button;
        public String privacy_policy_url;
        public boolean has_preview_medias;

        public static BotInfo TLdeserialize(InputSerializedData stream, int constructor, boolean ex) {
            BotInfo result = null;
            switch (constructor) {
                case 0x0d9092ba: result = new TLRPC.BotInfo(); break;
                case 0x845c34cd: result = new TLRPC.TL_botInfo(); break;
            }
            return TLObject.finish(result, stream, constructor, ex, "BotInfo");
        }
        public static final Companion Companion = new Companion();
        public static class Companion {
            public BotInfo TLdeserialize(InputSerializedData stream, int constructor, boolean ex) {
                return TLRPC.BotInfo.TLdeserialize(stream, constructor, ex);
            }
        }
        @Override public int classId() { return constructor; }
        @Override public void readParams(InputSerializedData stream, boolean ex) {
            flags = stream.readInt32(ex);
            user_id = stream.readInt64(ex);
            description = TLObject.readNullableString(stream, ex);
            description_photo = TLObject.readNullable(stream, ex, Photo::TLdeserialize);
            description_document = TLObject.readNullable(stream, ex, Document::TLdeserialize);
            commands = Vector.deserialize(stream, BotCommand::TLdeserialize, ex);
            menu_button = TLObject.readNullable(stream, ex, BotMenuButton::TLdeserialize);
            privacy_policy_url = TLObject.readNullableString(stream, ex);
            has_preview_medias = stream.readBool(ex);
        }
        @Override protected void writeParams(OutputSerializedData stream) {
            stream.writeInt32(flags);
            stream.writeInt64(user_id);
            TLObject.writeNullableString(stream, description);
            TLObject.writeNullable(stream, description_photo);
            TLObject.writeNullable(stream, description_document);
            Vector.serialize(stream, commands);
            TLObject.writeNullable(stream, menu_button);
            TLObject.writeNullableString(stream, privacy_policy_url);
            stream.writeBool(has_preview_medias);
        }
    }

    public static class TL_botInfo extends BotInfo {
        public static final int constructor = 0x845c34cd;
        @Override public int classId() { return constructor; }
    }

    public static class BotMenuButton extends TLObject {
        public static final int constructor = 0x0350790d;
        public String text;
        public String url;

        public static BotMenuButton TLdeserialize(InputSerializedData stream, int constructor, boolean ex) {
            BotMenuButton result = null;
            switch (constructor) {
                case 0x0350790d: result = new TLRPC.BotMenuButton(); break;
                case 0xaa5093f7: result = new TLRPC.TL_botMenuButtonDefault(); break;
                case 0xafc2b545: result = new TLRPC.TL_botMenuButtonCommands(); break;
                case 0x386f5ff3: result = new TLRPC.TL_botMenuButton(); break;
            }
            return TLObject.finish(result, stream, constructor, ex, "BotMenuButton");
        }
        public static final Companion Companion = new Companion();
        public static class Companion {
            public BotMenuButton TLdeserialize(InputSerializedData stream, int constructor, boolean ex) {
                return TLRPC.BotMenuButton.TLdeserialize(stream, constructor, ex);
            }
        }
        @Override public int classId() { return constructor; }
        @Override public void readParams(InputSerializedData stream, boolean ex) {
            text = TLObject.readNullableString(stream, ex);
            url = TLObject.readNullableString(stream, ex);
        }
        @Override protected void writeParams(OutputSerializedData stream) {
            TLObject.writeNullableString(stream, text);
            TLObject.writeNullableString(stream, url);
        }
    }

    public static class TL_botMenuButtonDefault extends BotMenuButton {
        public static final int constructor = 0xaa5093f7;
        @Override public int classId() { return constructor; }
    }

    public static class TL_botMenuButtonCommands extends BotMenuButton {
        public static final int constructor = 0xafc2b545;
        @Override public int classId() { return constructor; }
    }

    public static class TL_botMenuButton extends BotMenuButton {
        public static final int constructor = 0x386f5ff3;
        @Override public int classId() { return constructor; }
    }

    public static class BotApp extends TLObject {
        public static final int constructor = 0xdc142ff5;
        public int flags;
        public long id;
        public long access_hash;
        public String short_name;
        public String title;
        public String description;
        public Photo photo;
        public Document document;
        public long hash;

        public static BotApp TLdeserialize(InputSerializedData stream, int constructor, boolean ex) {
            BotApp result = null;
            switch (constructor) {
                case 0xdc142ff5: result = new TLRPC.BotApp(); break;
                case 0xf4d5e431: result = new TLRPC.TL_botAppNotModified(); break;
                case 0xc399b86c: result = new TLRPC.TL_botApp(); break;
            }
            return TLObject.finish(result, stream, constructor, ex, "BotApp");
        }
        public static final Companion Companion = new Companion();
        public static class Companion {
            public BotApp TLdeserialize(InputSerializedData stream, int constructor, boolean ex) {
                return TLRPC.BotApp.TLdeserialize(stream, constructor, ex);
            }
        }
        @Override public int classId() { return constructor; }
        @Override public void readParams(InputSerializedData stream, boolean ex) {
            flags = stream.readInt32(ex);
            id = stream.readInt64(ex);
            access_hash = stream.readInt64(ex);
            short_name = TLObject.readNullableString(stream, ex);
            title = TLObject.readNullableString(stream, ex);
            description = TLObject.readNullableString(stream, ex);
            photo = TLObject.readNullable(stream, ex, Photo::TLdeserialize);
            document = TLObject.readNullable(stream, ex, Document::TLdeserialize);
            hash = stream.readInt64(ex);
        }
        @Override protected void writeParams(OutputSerializedData stream) {
            stream.writeInt32(flags);
            stream.writeInt64(id);
            stream.writeInt64(access_hash);
            TLObject.writeNullableString(stream, short_name);
            TLObject.writeNullableString(stream, title);
            TLObject.writeNullableString(stream, description);
            TLObject.writeNullable(stream, photo);
            TLObject.writeNullable(stream, document);
            stream.writeInt64(hash);
        }
    }

    public static class TL_botAppNotModified extends BotApp {
        public static final int constructor = 0xf4d5e431;
        @Override public int classId() { return constructor; }
    }

    public static class TL_botApp extends BotApp {
        public static final int constructor = 0xc399b86c;
        @Override public int classId() { return constructor; }
    }

    public static class TL_messages_botApp extends TLObject {
        public static final int constructor = 0x48629f5b;
        public int flags;
        public boolean inactive;
        public boolean request_write_access;
        public boolean has_settings;
        public BotApp app;

        public static TL_messages_botApp TLdeserialize(InputSerializedData stream, int constructor, boolean ex) {
            TL_messages_botApp result = null;
            switch (constructor) {
                case 0x48629f5b: result = new TLRPC.TL_messages_botApp(); break;
            }
            return TLObject.finish(result, stream, constructor, ex, "TL_messages_botApp");
        }
        public static final Companion Companion = new Companion();
        public static class Companion {
            public TL_messages_botApp TLdeserialize(InputSerializedData stream, int constructor, boolean ex) {
                return TLRPC.TL_messages_botApp.TLdeserialize(stream, constructor, ex);
            }
        }
        @Override public int classId() { return constructor; }
        @Override public void readParams(InputSerializedData stream, boolean ex) {
            flags = stream.readInt32(ex);
            inactive = stream.readBool(ex);
            request_write_access = stream.readBool(ex);
            has_settings = stream.readBool(ex);
            app = TLObject.readNullable(stream, ex, BotApp::TLdeserialize);
        }
        @Override protected void writeParams(OutputSerializedData stream) {
            stream.writeInt32(flags);
            stream.writeBool(inactive);
            stream.writeBool(request_write_access);
            stream.writeBool(has_settings);
            TLObject.writeNullable(stream, app);
        }
    }

    public static class InputBotApp extends TLObject {
        public static final int constructor = 0x542d4cc9;
        public long id;
        public long access_hash;
        public InputUser bot_id;
        public String short_name;

        public static InputBotApp TLdeserialize(InputSerializedData stream, int constructor, boolean ex) {
            InputBotApp result = null;
            switch (constructor) {
                case 0x542d4cc9: result = new TLRPC.InputBotApp(); break;
                case 0x4fbe7055: result = new TLRPC.TL_inputBotAppID(); break;
                case 0xf4078daa: result = new TLRPC.TL_inputBotAppShortName(); break;
            }
            return TLObject.finish(result, stream, constructor, ex, "InputBotApp");
        }
        public static final Companion Companion = new Companion();
        public static class Companion {
            public InputBotApp TLdeserialize(InputSerializedData stream, int constructor, boolean ex) {
                return TLRPC.InputBotApp.TLdeserialize(stream, constructor, ex);
            }
        }
        @Override public int classId() { return constructor; }
        @Override public void readParams(InputSerializedData stream, boolean ex) {
            id = stream.readInt64(ex);
            access_hash = stream.readInt64(ex);
            bot_id = TLObject.readNullable(stream, ex, InputUser::TLdeserialize);
            short_name = TLObject.readNullableString(stream, ex);
        }
        @Override protected void writeParams(OutputSerializedData stream) {
            stream.writeInt64(id);
            stream.writeInt64(access_hash);
            TLObject.writeNullable(stream, bot_id);
            TLObject.writeNullableString(stream, short_name);
        }
    }

    public static class TL_inputBotAppID extends InputBotApp {
        public static final int constructor = 0x4fbe7055;
        @Override public int classId() { return constructor; }
    }

    public static class TL_inputBotAppShortName extends InputBotApp {
        public static final int constructor = 0xf4078daa;
        @Override public int classId() { return constructor; }
    }

    public static class WebDocument extends TLObject {
        public static final int constructor = 0xd91cfd8c;
        public String url;
        public long access_hash;
        public int size;
        public String mime_type;
        public ArrayList<DocumentAttribute> attributes = new ArrayList<>();

        public static WebDocument TLdeserialize(InputSerializedData stream, int constructor, boolean ex) {
            WebDocument result = null;
            switch (constructor) {
                case 0xd91cfd8c: result = new TLRPC.WebDocument(); break;
                case 0x012ae7bd: result = new TLRPC.TL_webDocument(); break;
                case 0x7d4528e8: result = new TLRPC.TL_webDocumentNoProxy(); break;
            }
            return TLObject.finish(result, stream, constructor, ex, "WebDocument");
        }
        public static final Companion Companion = new Companion();
        public static class Companion {
            public WebDocument TLdeserialize(InputSerializedData stream, int constructor, boolean ex) {
                return TLRPC.WebDocument.TLdeserialize(stream, constructor, ex);
            }
        }
        @Override public int classId() { return constructor; }
        @Override public void readParams(InputSerializedData stream, boolean ex) {
            url = TLObject.readNullableString(stream, ex);
            access_hash = stream.readInt64(ex);
            size = stream.readInt32(ex);
            mime_type = TLObject.readNullableString(stream, ex);
            attributes = Vector.deserialize(stream, DocumentAttribute::TLdeserialize, ex);
        }
        @Override protected void writeParams(OutputSerializedData stream) {
            TLObject.writeNullableString(stream, url);
            stream.writeInt64(access_hash);
            stream.writeInt32(size);
            TLObject.writeNullableString(stream, mime_type);
            Vector.serialize(stream, attributes);
        }
    }

    public static class TL_webDocument extends WebDocument {
        public static final int constructor = 0x012ae7bd;
        @Override public int classId() { return constructor; }
    }

    public static class TL_webDocumentNoProxy extends WebDocument {
        public static final int constructor = 0x7d4528e8;
        @Override public int classId() { return constructor; }
    }

    public static class BotInlineMessage extends TLObject {
        public static final int constructor = 0x02c78274;
        public int flags;
        public String message;
        public ArrayList<MessageEntity> entities = new ArrayList<>();
        public ReplyMarkup reply_markup;

        public static BotInlineMessage TLdeserialize(InputSerializedData stream, int constructor, boolean ex) {
            BotInlineMessage result = null;
            switch (constructor) {
                case 0x02c78274: result = new TLRPC.BotInlineMessage(); break;
                case 0x4c698c34: result = new TLRPC.TL_botInlineMessageMediaAuto(); break;
                case 0x160f2721: result = new TLRPC.TL_botInlineMessageText(); break;
            }
            return TLObject.finish(result, stream, constructor, ex, "BotInlineMessage");
        }
        public static final Companion Companion = new Companion();
        public static class Companion {
            public BotInlineMessage TLdeserialize(InputSerializedData stream, int constructor, boolean ex) {
                return TLRPC.BotInlineMessage.TLdeserialize(stream, constructor, ex);
            }
        }
        @Override public int classId() { return constructor; }
        @Override public void readParams(InputSerializedData stream, boolean ex) {
            flags = stream.readInt32(ex);
            message = TLObject.readNullableString(stream, ex);
            entities = Vector.deserialize(stream, MessageEntity::TLdeserialize, ex);
            reply_markup = TLObject.readNullable(stream, ex, ReplyMarkup::TLdeserialize);
        }
        @Override protected void writeParams(OutputSerializedData stream) {
            stream.writeInt32(flags);
            TLObject.writeNullableString(stream, message);
            Vector.serialize(stream, entities);
            TLObject.writeNullable(stream, reply_markup);
        }
    }

    public static class TL_botInlineMessageMediaAuto extends BotInlineMessage {
        public static final int constructor = 0x4c698c34;
        @Override public int classId() { return constructor; }
    }

    public static class TL_botInlineMessageText extends BotInlineMessage {
        public static final int constructor = 0x160f2721;
        @Override public int classId() { return constructor; }
    }

    public static class BotInlineResult extends TLObject {
        public static final int constructor = 0x6266fdef;
        public int flags;
        public String id;
        public String type;
        public String title;
        public String description;
        public String url;
        public WebDocument thumb;
        public WebDocument content;
        public Photo photo;
        public Document document;
        public BotInlineMessage send_message;
        public long query_id;

        public static BotInlineResult TLdeserialize(InputSerializedData stream, int constructor, boolean ex) {
            BotInlineResult result = null;
            switch (constructor) {
                case 0x6266fdef: result = new TLRPC.BotInlineResult(); break;
                case 0x3a548f1e: result = new TLRPC.TL_botInlineResult(); break;
                case 0x680f50c6: result = new TLRPC.TL_botInlineMediaResult(); break;
            }
            return TLObject.finish(result, stream, constructor, ex, "BotInlineResult");
        }
        public static final Companion Companion = new Companion();
        public static class Companion {
            public BotInlineResult TLdeserialize(InputSerializedData stream, int constructor, boolean ex) {
                return TLRPC.BotInlineResult.TLdeserialize(stream, constructor, ex);
            }
        }
        @Override public int classId() { return constructor; }
        @Override public void readParams(InputSerializedData stream, boolean ex) {
            flags = stream.readInt32(ex);
            id = TLObject.readNullableString(stream, ex);
            type = TLObject.readNullableString(stream, ex);
            title = TLObject.readNullableString(stream, ex);
            description = TLObject.readNullableString(stream, ex);
            url = TLObject.readNullableString(stream, ex);
            thumb = TLObject.readNullable(stream, ex, WebDocument::TLdeserialize);
            content = TLObject.readNullable(stream, ex, WebDocument::TLdeserialize);
            photo = TLObject.readNullable(stream, ex, Photo::TLdeserialize);
            document = TLObject.readNullable(stream, ex, Document::TLdeserialize);
            send_message = TLObject.readNullable(stream, ex, BotInlineMessage::TLdeserialize);
            query_id = stream.readInt64(ex);
        }
        @Override protected void writeParams(OutputSerializedData stream) {
            stream.writeInt32(flags);
            TLObject.writeNullableString(stream, id);
            TLObject.writeNullableString(stream, type);
            TLObject.writeNullableString(stream, title);
            TLObject.writeNullableString(stream, description);
            TLObject.writeNullableString(stream, url);
            TLObject.writeNullable(stream, thumb);
            TLObject.writeNullable(stream, content);
            TLObject.writeNullable(stream, photo);
            TLObject.writeNullable(stream, document);
            TLObject.writeNullable(stream, send_message);
            stream.writeInt64(query_id);
        }
    }

    public static class TL_botInlineResult extends BotInlineResult {
        public static final int constructor = 0x3a548f1e;
        @Override public int classId() { return constructor; }
    }

    public static class TL_botInlineMediaResult extends BotInlineResult {
        public static final int constructor = 0x680f50c6;
        @Override public int classId() { return constructor; }
    }

    public static class TL_inlineBotSwitchPM extends TLObject {
        public static final int constructor = 0x85d0875f;
        public String text;
        public String start_param;

        public static TL_inlineBotSwitchPM TLdeserialize(InputSerializedData stream, int constructor, boolean ex) {
            TL_inlineBotSwitchPM result = null;
            switch (constructor) {
                case 0x85d0875f: result = new TLRPC.TL_inlineBotSwitchPM(); break;
            }
            return TLObject.finish(result, stream, constructor, ex, "TL_inlineBotSwitchPM");
        }
        public static final Companion Companion = new Companion();
        public static class Companion {
            public TL_inlineBotSwitchPM TLdeserialize(InputSerializedData stream, int constructor, boolean ex) {
                return TLRPC.TL_inlineBotSwitchPM.TLdeserialize(stream, constructor, ex);
            }
        }
        @Override public int classId() { return constructor; }
        @Override public void readParams(InputSerializedData stream, boolean ex) {
            text = TLObject.readNullableString(stream, ex);
            start_param = TLObject.readNullableString(stream, ex);
        }
        @Override protected void writeParams(OutputSerializedData stream) {
            TLObject.writeNullableString(stream, text);
            TLObject.writeNullableString(stream, start_param);
        }
    }

    public static class TL_inlineBotWebView extends TLObject {
        public static final int constructor = 0x605468ee;
        public String text;
        public String url;

        public static TL_inlineBotWebView TLdeserialize(InputSerializedData stream, int constructor, boolean ex) {
            TL_inlineBotWebView result = null;
            switch (constructor) {
                case 0x605468ee: result = new TLRPC.TL_inlineBotWebView(); break;
            }
            return TLObject.finish(result, stream, constructor, ex, "TL_inlineBotWebView");
        }
        public static final Companion Companion = new Companion();
        public static class Companion {
            public TL_inlineBotWebView TLdeserialize(InputSerializedData stream, int constructor, boolean ex) {
                return TLRPC.TL_inlineBotWebView.TLdeserialize(stream, constructor, ex);
            }
        }
        @Override public int classId() { return constructor; }
        @Override public void readParams(InputSerializedData stream, boolean ex) {
            text = TLObject.readNullableString(stream, ex);
            url = TLObject.readNullableString(stream, ex);
        }
        @Override protected void writeParams(OutputSerializedData stream) {
            TLObject.writeNullableString(stream, text);
            TLObject.writeNullableString(stream, url);
        }
    }

    public static class ChatParticipant extends TLObject {
        public static final int constructor = 0x272821bc;
        public long user_id;
        public long inviter_id;
        public int date;

        public static ChatParticipant TLdeserialize(InputSerializedData stream, int constructor, boolean ex) {
            ChatParticipant result = null;
            switch (constructor) {
                case 0x272821bc: result = new TLRPC.ChatParticipant(); break;
                case 0x7f1a534d: result = new TLRPC.TL_chatParticipant(); break;
                case 0xc57182f6: result = new TLRPC.TL_chatParticipantCreator(); break;
                case 0x89025d59: result = new TLRPC.TL_chatParticipantAdmin(); break;
            }
            return TLObject.finish(result, stream, constructor, ex, "ChatParticipant");
        }
        public static final Companion Companion = new Companion();
        public static class Companion {
            public ChatParticipant TLdeserialize(InputSerializedData stream, int constructor, boolean ex) {
                return TLRPC.ChatParticipant.TLdeserialize(stream, constructor, ex);
            }
        }
        @Override public int classId() { return constructor; }
        @Override public void readParams(InputSerializedData stream, boolean ex) {
            user_id = stream.readInt64(ex);
            inviter_id = stream.readInt64(ex);
            date = stream.readInt32(ex);
        }
        @Override protected void writeParams(OutputSerializedData stream) {
            stream.writeInt64(user_id);
            stream.writeInt64(inviter_id);
            stream.writeInt32(date);
        }
    }

    public static class TL_chatParticipant extends ChatParticipant {
        public static final int constructor = 0x7f1a534d;
        @Override public int classId() { return constructor; }
    }

    public static class TL_chatParticipantCreator extends ChatParticipant {
        public static final int constructor = 0xc57182f6;
        @Override public int classId() { return constructor; }
    }

    public static class TL_chatParticipantAdmin extends ChatParticipant {
        public static final int constructor = 0x89025d59;
        @Override public int classId() { return constructor; }
    }

    public static class ChatParticipants extends TLObject {
        public static final int constructor = 0xd9fe188d;
        public int flags;
        public long chat_id;
        public ArrayList<ChatParticipant> participants = new ArrayList<>();
        public int version;

        public static ChatParticipants TLdeserialize(InputSerializedData stream, int constructor, boolean ex) {
            ChatParticipants result = null;
            switch (constructor) {
                case 0xd9fe188d: result = new TLRPC.ChatParticipants(); break;
                case 0x6e84488f: result = new TLRPC.TL_chatParticipantsForbidden(); break;
                case 0x131ce875: result = new TLRPC.TL_chatParticipants(); break;
            }
            return TLObject.finish(result, stream, constructor, ex, "ChatParticipants");
        }
        public static final Companion Companion = new Companion();
        public static class Companion {
            public ChatParticipants TLdeserialize(InputSerializedData stream, int constructor, boolean ex) {
                return TLRPC.ChatParticipants.TLdeserialize(stream, constructor, ex);
            }
        }
        @Override public int classId() { return constructor; }
        @Override public void readParams(InputSerializedData stream, boolean ex) {
            flags = stream.readInt32(ex);
            chat_id = stream.readInt64(ex);
            participants = Vector.deserialize(stream, ChatParticipant::TLdeserialize, ex);
            version = stream.readInt32(ex);
        }
        @Override protected void writeParams(OutputSerializedData stream) {
            stream.writeInt32(flags);
            stream.writeInt64(chat_id);
            Vector.serialize(stream, participants);
            stream.writeInt32(version);
        }
    }

    public static class TL_chatParticipantsForbidden extends ChatParticipants {
        public static final int constructor = 0x6e84488f;
        @Override public int classId() { return constructor; }
    }

    public static class TL_chatParticipants extends ChatParticipants {
        public static final int constructor = 0x131ce875;
        @Override public int classId() { return constructor; }
    }

    public static class ChatReactions extends TLObject {
        public static final int constructor = 0x5c3fe084;
        public int flags;
        public boolean allow_custom;
        public ArrayList<Reaction> reactions = new ArrayList<>();

        public static ChatReactions TLdeserialize(InputSerializedData stream, int constructor, boolean ex) {
            ChatReactions result = null;
            switch (constructor) {
                case 0x5c3fe084: result = new TLRPC.ChatReactions(); break;
                case 0x9dd4f100: result = new TLRPC.TL_chatReactionsNone(); break;
                case 0xc793aa14: result = new TLRPC.TL_chatReactionsAll(); break;
                case 0x148a2d81: result = new TLRPC.TL_chatReactionsSome(); break;
            }
            return TLObject.finish(result, stream, constructor, ex, "ChatReactions");
        }
        public static final Companion Companion = new Companion();
        public static class Companion {
            public ChatReactions TLdeserialize(InputSerializedData stream, int constructor, boolean ex) {
                return TLRPC.ChatReactions.TLdeserialize(stream, constructor, ex);
            }
        }
        @Override public int classId() { return constructor; }
        @Override public void readParams(InputSerializedData stream, boolean ex) {
            flags = stream.readInt32(ex);
            allow_custom = stream.readBool(ex);
            reactions = Vector.deserialize(stream, Reaction::TLdeserialize, ex);
        }
        @Override protected void writeParams(OutputSerializedData stream) {
            stream.writeInt32(flags);
            stream.writeBool(allow_custom);
            Vector.serialize(stream, reactions);
        }
    }

    public static class TL_chatReactionsNone extends ChatReactions {
        public static final int constructor = 0x9dd4f100;
        @Override public int classId() { return constructor; }
    }

    public static class TL_chatReactionsAll extends ChatReactions {
        public static final int constructor = 0xc793aa14;
        @Override public int classId() { return constructor; }
    }

    public static class TL_chatReactionsSome extends ChatReactions {
        public static final int constructor = 0x148a2d81;
        @Override public int classId() { return constructor; }
    }

    public static class ExportedChatInvite extends TLObject {
        public static final int constructor = 0x9f741d22;
        public int flags;
        public boolean revoked;
        public boolean permanent;
        public boolean request_needed;
        public String link;
        public long admin_id;
        public int date;
        public int start_date;
        public int expire_date;
        public int usage_limit;
        public int usage;
        public int requested;
        public String title;

        public static ExportedChatInvite TLdeserialize(InputSerializedData stream, int constructor, boolean ex) {
            ExportedChatInvite result = null;
            switch (constructor) {
                case 0x9f741d22: result = new TLRPC.ExportedChatInvite(); break;
                case 0x8f578368: result = new TLRPC.TL_chatInviteExported(); break;
                case 0x003ae5f9: result = new TLRPC.TL_chatInvitePublicJoinRequests(); break;
            }
            return TLObject.finish(result, stream, constructor, ex, "ExportedChatInvite");
        }
        public static final Companion Companion = new Companion();
        public static class Companion {
            public ExportedChatInvite TLdeserialize(InputSerializedData stream, int constructor, boolean ex) {
                return TLRPC.ExportedChatInvite.TLdeserialize(stream, constructor, ex);
            }
        }
        @Override public int classId() { return constructor; }
        @Override public void readParams(InputSerializedData stream, boolean ex) {
            flags = stream.readInt32(ex);
            revoked = stream.readBool(ex);
            permanent = stream.readBool(ex);
            request_needed = stream.readBool(ex);
            link = TLObject.readNullableString(stream, ex);
            admin_id = stream.readInt64(ex);
            date = stream.readInt32(ex);
            start_date = stream.readInt32(ex);
            expire_date = stream.readInt32(ex);
            usage_limit = stream.readInt32(ex);
            usage = stream.readInt32(ex);
            requested = stream.readInt32(ex);
            title = TLObject.readNullableString(stream, ex);
        }
        @Override protected void writeParams(OutputSerializedData stream) {
            stream.writeInt32(flags);
            stream.writeBool(revoked);
            stream.writeBool(permanent);
            stream.writeBool(request_needed);
            TLObject.writeNullableString(stream, link);
            stream.writeInt64(admin_id);
            stream.writeInt32(date);
            stream.writeInt32(start_date);
            stream.writeInt32(expire_date);
            stream.writeInt32(usage_limit);
            stream.writeInt32(usage);
            stream.writeInt32(requested);
            TLObject.writeNullableString(stream, title);
        }
    }

    public static class TL_chatInviteExported extends ExportedChatInvite {
        public static final int constructor = 0x8f578368;
        @Override public int classId() { return constructor; }
    }

    public static class TL_chatInvitePublicJoinRequests extends ExportedChatInvite {
        public static final int constructor = 0x003ae5f9;
        @Override public int classId() { return constructor; }
    }

    public static class ChatInvite extends TLObject {
        public static final int constructor = 0xc4f99bff;
        public int flags;
        public boolean channel;
        public boolean broadcast;
        public boolean isPublic;
        public boolean megagroup;
        public boolean request_needed;
        public String title;
        public String about;
        public Photo photo;
        public int participants_count;
        public ArrayList<User> participants = new ArrayList<>();
        public Chat chat;
        public int expires;

        public static ChatInvite TLdeserialize(InputSerializedData stream, int constructor, boolean ex) {
            ChatInvite result = null;
            switch (constructor) {
                case 0xc4f99bff: result = new TLRPC.ChatInvite(); break;
                case 0x04a16333: result = new TLRPC.TL_chatInviteAlready(); break;
                case 0xffc87057: result = new TLRPC.TL_chatInvite(); break;
                case 0x4ab513c7: result = new TLRPC.TL_chatInvitePeek(); break;
            }
            return TLObject.finish(result, stream, constructor, ex, "ChatInvite");
        }
        public static final Companion Companion = new Companion();
        public static class Companion {
            public ChatInvite TLdeserialize(InputSerializedData stream, int constructor, boolean ex) {
                return TLRPC.ChatInvite.TLdeserialize(stream, constructor, ex);
            }
        }
        @Override public int classId() { return constructor; }
        @Override public void readParams(InputSerializedData stream, boolean ex) {
            flags = stream.readInt32(ex);
            channel = stream.readBool(ex);
            broadcast = stream.readBool(ex);
            isPublic = stream.readBool(ex);
            megagroup = stream.readBool(ex);
            request_needed = stream.readBool(ex);
            title = TLObject.readNullableString(stream, ex);
            about = TLObject.readNullableString(stream, ex);
            photo = TLObject.readNullable(stream, ex, Photo::TLdeserialize);
            participants_count = stream.readInt32(ex);
            participants = Vector.deserialize(stream, User::TLdeserialize, ex);
            chat = TLObject.readNullable(stream, ex, Chat::TLdeserialize);
            expires = stream.readInt32(ex);
        }
        @Override protected void writeParams(OutputSerializedData stream) {
            stream.writeInt32(flags);
            stream.writeBool(channel);
            stream.writeBool(broadcast);
            stream.writeBool(isPublic);
            stream.writeBool(megagroup);
            stream.writeBool(request_needed);
            TLObject.writeNullableString(stream, title);
            TLObject.writeNullableString(stream, about);
            TLObject.writeNullable(stream, photo);
            stream.writeInt32(participants_count);
            Vector.serialize(stream, participants);
            TLObject.writeNullable(stream, chat);
            stream.writeInt32(expires);
        }
    }

    public static class TL_chatInviteAlready extends ChatInvite {
        public static final int constructor = 0x04a16333;
        @Override public int classId() { return constructor; }
    }

    public static class TL_chatInvite extends ChatInvite {
        public static final int constructor = 0xffc87057;
        @Override public int classId() { return constructor; }
    }

    public static class TL_chatInvitePeek extends ChatInvite {
        public static final int constructor = 0x4ab513c7;
        @Override public int classId() { return constructor; }
    }

    public static class ChatFull extends TLObject {
        public static final int constructor = 0xeed310ca;
        public int flags;
        public int flags2;
        public long id;
        public String about;
        public int participants_count;
        public int admins_count;
        public int kicked_count;
        public int banned_count;
        public int online_count;
        public int read_inbox_max_id;
        public int read_outbox_max_id;
        public int unread_count;
        public Photo chat_photo;
        public PeerNotifySettings notify_settings;
        public ExportedChatInvite exported_invite;
        public ArrayList<BotInfo> bot_info = new ArrayList<>();
        public long migrated_from_chat_id;
        public int migrated_from_max_id;
        public int pinned_msg_id;
        public StickerSet stickerset;
        public int available_min_id;
        public int folder_id;
        public long linked_chat_id;
        public ChannelLocation location;
        public int slowmode_seconds;
        public int slowmode_next_send_date;
        public int stats_dc;
        public int pts;
        public InputGroupCall call;
        public int ttl_period;
        public ArrayList<String> pending_suggestions = new ArrayList<>();
        public Peer groupcall_default_join_as;
        public String theme_emoticon;
        public int requests_pending;
        public ArrayList<Long> recent_requesters = new ArrayList<>();
        public Peer default_send_as;
        public ChatReactions available_reactions;
        public int reactions_limit;
        public ChatParticipants participants;
        public boolean can_view_participants;
        public boolean can_set_username;
        public boolean can_set_stickers;
        public boolean hidden_prehistory;
        public boolean can_set_location;
        public boolean has_scheduled;
        public boolean can_view_stats;
        public boolean blocked;
        public boolean can_delete_channel;
        public boolean antispam;
        public boolean participants_hidden;
        public boolean translations_disabled;
        public boolean stories_pinned_available;
        public boolean view_forum_as_messages;
        public boolean paid_media_allowed;
        public boolean can_view_revenue;
        public boolean paid_reactions_available;
        public boolean stargifts_available;
        public int boosts_applied;
        public int boosts_unrestrict;
        public StickerSet emojiset;
        public long send_paid_messages_stars;

        public static ChatFull TLdeserialize(InputSerializedData stream, int constructor, boolean ex) {
            ChatFull result = null;
            switch (constructor) {
                case 0xeed310ca: result = new TLRPC.ChatFull(); break;
                case 0x203b38f3: result = new TLRPC.TL_chatFull(); break;
                case 0xec51f5de: result = new TLRPC.TL_channelFull(); break;
            }
            return TLObject.finish(result, stream, constructor, ex, "ChatFull");
        }
        public static final Companion Companion = new Companion();
        public static class Companion {
            public ChatFull TLdeserialize(InputSerializedData stream, int constructor, boolean ex) {
                return TLRPC.ChatFull.TLdeserialize(stream, constructor, ex);
            }
        }
        @Override public int classId() { return constructor; }
        @Override public void readParams(InputSerializedData stream, boolean ex) {
            flags = stream.readInt32(ex);
            flags2 = stream.readInt32(ex);
            id = stream.readInt64(ex);
            about = TLObject.readNullableString(stream, ex);
            participants_count = stream.readInt32(ex);
            admins_count = stream.readInt32(ex);
            kicked_count = stream.readInt32(ex);
            banned_count = stream.readInt32(ex);
            online_count = stream.readInt32(ex);
            read_inbox_max_id = stream.readInt32(ex);
            read_outbox_max_id = stream.readInt32(ex);
            unread_count = stream.readInt32(ex);
            chat_photo = TLObject.readNullable(stream, ex, Photo::TLdeserialize);
            notify_settings = TLObject.readNullable(stream, ex, PeerNotifySettings::TLdeserialize);
            exported_invite = TLObject.readNullable(stream, ex, ExportedChatInvite::TLdeserialize);
            bot_info = Vector.deserialize(stream, BotInfo::TLdeserialize, ex);
            migrated_from_chat_id = stream.readInt64(ex);
            migrated_from_max_id = stream.readInt32(ex);
            pinned_msg_id = stream.readInt32(ex);
            stickerset = TLObject.readNullable(stream, ex, StickerSet::TLdeserialize);
            available_min_id = stream.readInt32(ex);
            folder_id = stream.readInt32(ex);
            linked_chat_id = stream.readInt64(ex);
            location = TLObject.readNullable(stream, ex, ChannelLocation::TLdeserialize);
            slowmode_seconds = stream.readInt32(ex);
            slowmode_next_send_date = stream.readInt32(ex);
            stats_dc = stream.readInt32(ex);
            pts = stream.readInt32(ex);
            call = TLObject.readNullable(stream, ex, InputGroupCall::TLdeserialize);
            ttl_period = stream.readInt32(ex);
            pending_suggestions = Vector.deserializeString(stream, ex);
            groupcall_default_join_as = TLObject.readNullable(stream, ex, Peer::TLdeserialize);
            theme_emoticon = TLObject.readNullableString(stream, ex);
            requests_pending = stream.readInt32(ex);
            recent_requesters = Vector.deserializeLong(stream, ex);
            default_send_as = TLObject.readNullable(stream, ex, Peer::TLdeserialize);
            available_reactions = TLObject.readNullable(stream, ex, ChatReactions::TLdeserialize);
            reactions_limit = stream.readInt32(ex);
            participants = TLObject.readNullable(stream, ex, ChatParticipants::TLdeserialize);
            can_view_participants = stream.readBool(ex);
            can_set_username = stream.readBool(ex);
            can_set_stickers = stream.readBool(ex);
            hidden_prehistory = stream.readBool(ex);
            can_set_location = stream.readBool(ex);
            has_scheduled = stream.readBool(ex);
            can_view_stats = stream.readBool(ex);
            blocked = stream.readBool(ex);
            can_delete_channel = stream.readBool(ex);
            antispam = stream.readBool(ex);
            participants_hidden = stream.readBool(ex);
            translations_disabled = stream.readBool(ex);
            stories_pinned_available = stream.readBool(ex);
            view_forum_as_messages = stream.readBool(ex);
            paid_media_allowed = stream.readBool(ex);
            can_view_revenue = stream.readBool(ex);
            paid_reactions_available = stream.readBool(ex);
            stargifts_available = stream.readBool(ex);
            boosts_applied = stream.readInt32(ex);
            boosts_unrestrict = stream.readInt32(ex);
            emojiset = TLObject.readNullable(stream, ex, StickerSet::TLdeserialize);
            send_paid_messages_stars = stream.readInt64(ex);
        }
        @Override protected void writeParams(OutputSerializedData stream) {
            stream.writeInt32(flags);
            stream.writeInt32(flags2);
            stream.writeInt64(id);
            TLObject.writeNullableString(stream, about);
            stream.writeInt32(participants_count);
            stream.writeInt32(admins_count);
            stream.writeInt32(kicked_count);
            stream.writeInt32(banned_count);
            stream.writeInt32(online_count);
            stream.writeInt32(read_inbox_max_id);
            stream.writeInt32(read_outbox_max_id);
            stream.writeInt32(unread_count);
            TLObject.writeNullable(stream, chat_photo);
            TLObject.writeNullable(stream, notify_settings);
            TLObject.writeNullable(stream, exported_invite);
            Vector.serialize(stream, bot_info);
            stream.writeInt64(migrated_from_chat_id);
            stream.writeInt32(migrated_from_max_id);
            stream.writeInt32(pinned_msg_id);
            TLObject.writeNullable(stream, stickerset);
            stream.writeInt32(available_min_id);
            stream.writeInt32(folder_id);
            stream.writeInt64(linked_chat_id);
            TLObject.writeNullable(stream, location);
            stream.writeInt32(slowmode_seconds);
            stream.writeInt32(slowmode_next_send_date);
            stream.writeInt32(stats_dc);
            stream.writeInt32(pts);
            TLObject.writeNullable(stream, call);
            stream.writeInt32(ttl_period);
            Vector.serializeString(stream, pending_suggestions);
            TLObject.writeNullable(stream, groupcall_default_join_as);
            TLObject.writeNullableString(stream, theme_emoticon);
            stream.writeInt32(requests_pending);
            Vector.serializeLong(stream, recent_requesters);
            TLObject.writeNullable(stream, default_send_as);
            TLObject.writeNullable(stream, available_reactions);
            stream.writeInt32(reactions_limit);
            TLObject.writeNullable(stream, participants);
            stream.writeBool(can_view_participants);
            stream.writeBool(can_set_username);
            stream.writeBool(can_set_stickers);
            stream.writeBool(hidden_prehistory);
            stream.writeBool(can_set_location);
            stream.writeBool(has_scheduled);
            stream.writeBool(can_view_stats);
            stream.writeBool(blocked);
            stream.writeBool(can_delete_channel);
            stream.writeBool(antispam);
            stream.writeBool(participants_hidden);
            stream.writeBool(translations_disabled);
            stream.writeBool(stories_pinned_available);
            stream.writeBool(view_forum_as_messages);
            stream.writeBool(paid_media_allowed);
            stream.writeBool(can_view_revenue);
            stream.writeBool(paid_reactions_available);
            stream.writeBool(stargifts_available);
            stream.writeInt32(boosts_applied);
            stream.writeInt32(boosts_unrestrict);
            TLObject.writeNullable(stream, emojiset);
            stream.writeInt64(send_paid_messages_stars);
        }
    }

    public static class TL_chatFull extends ChatFull {
        public static final int constructor = 0x203b38f3;
        @Override public int classId() { return constructor; }
    }

    public static class TL_channelFull extends ChatFull {
        public static final int constructor = 0xec51f5de;
        @Override public int classId() { return constructor; }
    }

    public static class ChannelLocation extends TLObject {
        public static final int constructor = 0xb6724545;
        public GeoPoint geo_point;
        public String address;

        public static ChannelLocation TLdeserialize(InputSerializedData stream, int constructor, boolean ex) {
            ChannelLocation result = null;
            switch (constructor) {
                case 0xb6724545: result = new TLRPC.ChannelLocation(); break;
                case 0x91da2fae: result = new TLRPC.TL_channelLocationEmpty(); break;
                case 0xee4037b4: result = new TLRPC.TL_channelLocation(); break;
            }
            return TLObject.finish(result, stream, constructor, ex, "ChannelLocation");
        }
        public static final Companion Companion = new Companion();
        public static class Companion {
            public ChannelLocation TLdeserialize(InputSerializedData stream, int constructor, boolean ex) {
                return TLRPC.ChannelLocation.TLdeserialize(stream, constructor, ex);
            }
        }
        @Override public int classId() { return constructor; }
        @Override public void readParams(InputSerializedData stream, boolean ex) {
            geo_point = TLObject.readNullable(stream, ex, GeoPoint::TLdeserialize);
            address = TLObject.readNullableString(stream, ex);
        }
        @Override protected void writeParams(OutputSerializedData stream) {
            TLObject.writeNullable(stream, geo_point);
            TLObject.writeNullableString(stream, address);
        }
    }

    public static class TL_channelLocationEmpty extends ChannelLocation {
        public static final int constructor = 0x91da2fae;
        @Override public int classId() { return constructor; }
    }

    public static class TL_channelLocation extends ChannelLocation {
        public static final int constructor = 0xee4037b4;
        @Override public int classId() { return constructor; }
    }

    public static class TL_businessLocation extends TLObject {
        public static final int constructor = 0x9518b7d4;
        public int flags;
        public GeoPoint geo_point;
        public String address;

        public static TL_businessLocation TLdeserialize(InputSerializedData stream, int constructor, boolean ex) {
            TL_businessLocation result = null;
            switch (constructor) {
                case 0x9518b7d4: result = new TLRPC.TL_businessLocation(); break;
            }
            return TLObject.finish(result, stream, constructor, ex, "TL_businessLocation");
        }
        public static final Companion Companion = new Companion();
        public static class Companion {
            public TL_businessLocation TLdeserialize(InputSerializedData stream, int constructor, boolean ex) {
                return TLRPC.TL_businessLocation.TLdeserialize(stream, constructor, ex);
            }
        }
        @Override public int classId() { return constructor; }
        @Override public void readParams(InputSerializedData stream, boolean ex) {
            flags = stream.readInt32(ex);
            geo_point = TLObject.readNullable(stream, ex, GeoPoint::TLdeserialize);
            address = TLObject.readNullableString(stream, ex);
        }
        @Override protected void writeParams(OutputSerializedData stream) {
            stream.writeInt32(flags);
            TLObject.writeNullable(stream, geo_point);
            TLObject.writeNullableString(stream, address);
        }
    }

    public static class TL_businessIntro extends TLObject {
        public static final int constructor = 0x111a3108;
        public int flags;
        public String title;
        public String description;
        public Document sticker;

        public static TL_businessIntro TLdeserialize(InputSerializedData stream, int constructor, boolean ex) {
            TL_businessIntro result = null;
            switch (constructor) {
                case 0x111a3108: result = new TLRPC.TL_businessIntro(); break;
            }
            return TLObject.finish(result, stream, constructor, ex, "TL_businessIntro");
        }
        public static final Companion Companion = new Companion();
        public static class Companion {
            public TL_businessIntro TLdeserialize(InputSerializedData stream, int constructor, boolean ex) {
                return TLRPC.TL_businessIntro.TLdeserialize(stream, constructor, ex);
            }
        }
        @Override public int classId() { return constructor; }
        @Override public void readParams(InputSerializedData stream, boolean ex) {
            flags = stream.readInt32(ex);
            title = TLObject.readNullableString(stream, ex);
            description = TLObject.readNullableString(stream, ex);
            sticker = TLObject.readNullable(stream, ex, Document::TLdeserialize);
        }
        @Override protected void writeParams(OutputSerializedData stream) {
            stream.writeInt32(flags);
            TLObject.writeNullableString(stream, title);
            TLObject.writeNullableString(stream, description);
            TLObject.writeNullable(stream, sticker);
        }
    }

    public static class UserFull extends TLObject {
        public static final int constructor = 0x250f57e4;
        public int flags;
        public int flags2;
        public long id;
        public String about;
        public PeerSettings settings;
        public Photo personal_photo;
        public Photo profile_photo;
        public Photo fallback_photo;
        public PeerNotifySettings notify_settings;
        public BotInfo bot_info;
        public int pinned_msg_id;
        public int common_chats_count;
        public int folder_id;
        public int ttl_period;
        public String theme_emoticon;
        public String private_forward_name;
        public ChatAdminRights bot_group_admin_rights;
        public ChatAdminRights bot_broadcast_admin_rights;
        public WallPaper wallpaper;
        public boolean blocked;
        public boolean phone_calls_available;
        public boolean phone_calls_private;
        public boolean can_pin_message;
        public boolean has_scheduled;
        public boolean video_calls_available;
        public boolean voice_messages_forbidden;
        public boolean translations_disabled;
        public boolean stories_pinned_available;
        public boolean blocked_my_stories_from;
        public boolean wallpaper_overridden;
        public boolean contact_require_premium;
        public boolean read_dates_private;
        public TL_businessLocation business_location;
        public TL_businessIntro business_intro;
        public TL_account.TL_businessWorkHours business_work_hours;
        public TL_birthday birthday;
        public long personal_channel_id;
        public int personal_channel_message;
        public int stargifts_count;
        public long send_paid_messages_stars;
        public TL_payments.starRefProgram starref_program;

        public static UserFull TLdeserialize(InputSerializedData stream, int constructor, boolean ex) {
            UserFull result = null;
            switch (constructor) {
                case 0x250f57e4: result = new TLRPC.UserFull(); break;
                case 0xebe77fdd: result = new TLRPC.TL_userFull(); break;
            }
            return TLObject.finish(result, stream, constructor, ex, "UserFull");
        }
        public static final Companion Companion = new Companion();
        public static class Companion {
            public UserFull TLdeserialize(InputSerializedData stream, int constructor, boolean ex) {
                return TLRPC.UserFull.TLdeserialize(stream, constructor, ex);
            }
        }
        @Override public int classId() { return constructor; }
        @Override public void readParams(InputSerializedData stream, boolean ex) {
            flags = stream.readInt32(ex);
            flags2 = stream.readInt32(ex);
            id = stream.readInt64(ex);
            about = TLObject.readNullableString(stream, ex);
            settings = TLObject.readNullable(stream, ex, PeerSettings::TLdeserialize);
            personal_photo = TLObject.readNullable(stream, ex, Photo::TLdeserialize);
            profile_photo = TLObject.readNullable(stream, ex, Photo::TLdeserialize);
            fallback_photo = TLObject.readNullable(stream, ex, Photo::TLdeserialize);
            notify_settings = TLObject.readNullable(stream, ex, PeerNotifySettings::TLdeserialize);
            bot_info = TLObject.readNullable(stream, ex, BotInfo::TLdeserialize);
            pinned_msg_id = stream.readInt32(ex);
            common_chats_count = stream.readInt32(ex);
            folder_id = stream.readInt32(ex);
            ttl_period = stream.readInt32(ex);
            theme_emoticon = TLObject.readNullableString(stream, ex);
            private_forward_name = TLObject.readNullableString(stream, ex);
            bot_group_admin_rights = TLObject.readNullable(stream, ex, ChatAdminRights::TLdeserialize);
            bot_broadcast_admin_rights = TLObject.readNullable(stream, ex, ChatAdminRights::TLdeserialize);
            wallpaper = TLObject.readNullable(stream, ex, WallPaper::TLdeserialize);
            blocked = stream.readBool(ex);
            phone_calls_available = stream.readBool(ex);
            phone_calls_private = stream.readBool(ex);
            can_pin_message = stream.readBool(ex);
            has_scheduled = stream.readBool(ex);
            video_calls_available = stream.readBool(ex);
            voice_messages_forbidden = stream.readBool(ex);
            translations_disabled = stream.readBool(ex);
            stories_pinned_available = stream.readBool(ex);
            blocked_my_stories_from = stream.readBool(ex);
            wallpaper_overridden = stream.readBool(ex);
            contact_require_premium = stream.readBool(ex);
            read_dates_private = stream.readBool(ex);
            business_location = TLObject.readNullable(stream, ex, TL_businessLocation::TLdeserialize);
            business_intro = TLObject.readNullable(stream, ex, TL_businessIntro::TLdeserialize);
            business_work_hours = TLObject.readNullable(stream, ex, TL_account.TL_businessWorkHours::TLdeserialize);
            birthday = TLObject.readNullable(stream, ex, TL_birthday::TLdeserialize);
            personal_channel_id = stream.readInt64(ex);
            personal_channel_message = stream.readInt32(ex);
            stargifts_count = stream.readInt32(ex);
            send_paid_messages_stars = stream.readInt64(ex);
            starref_program = TLObject.readNullable(stream, ex, TL_payments.starRefProgram::TLdeserialize);
        }
        @Override protected void writeParams(OutputSerializedData stream) {
            stream.writeInt32(flags);
            stream.writeInt32(flags2);
            stream.writeInt64(id);
            TLObject.writeNullableString(stream, about);
            TLObject.writeNullable(stream, settings);
            TLObject.writeNullable(stream, personal_photo);
            TLObject.writeNullable(stream, profile_photo);
            TLObject.writeNullable(stream, fallback_photo);
            TLObject.writeNullable(stream, notify_settings);
            TLObject.writeNullable(stream, bot_info);
            stream.writeInt32(pinned_msg_id);
            stream.writeInt32(common_chats_count);
            stream.writeInt32(folder_id);
            stream.writeInt32(ttl_period);
            TLObject.writeNullableString(stream, theme_emoticon);
            TLObject.writeNullableString(stream, private_forward_name);
            TLObject.writeNullable(stream, bot_group_admin_rights);
            TLObject.writeNullable(stream, bot_broadcast_admin_rights);
            TLObject.writeNullable(stream, wallpaper);
            stream.writeBool(blocked);
            stream.writeBool(phone_calls_available);
            stream.writeBool(phone_calls_private);
            stream.writeBool(can_pin_message);
            stream.writeBool(has_scheduled);
            stream.writeBool(video_calls_available);
            stream.writeBool(voice_messages_forbidden);
            stream.writeBool(translations_disabled);
            stream.writeBool(stories_pinned_available);
            stream.writeBool(blocked_my_stories_from);
            stream.writeBool(wallpaper_overridden);
            stream.writeBool(contact_require_premium);
            stream.writeBool(read_dates_private);
            TLObject.writeNullable(stream, business_location);
            TLObject.writeNullable(stream, business_intro);
            TLObject.writeNullable(stream, business_work_hours);
            TLObject.writeNullable(stream, birthday);
            stream.writeInt64(personal_channel_id);
            stream.writeInt32(personal_channel_message);
            stream.writeInt32(stargifts_count);
            stream.writeInt64(send_paid_messages_stars);
            TLObject.writeNullable(stream, starref_program);
        }
    }

    public static class TL_userFull extends UserFull {
        public static final int constructor = 0xebe77fdd;
        @Override public int classId() { return constructor; }
    }

    public static class TL_birthday extends TLObject {
        public static final int constructor = 0x4adec800;
        public int flags;
        public int day;
        public int month;
        public int year;

        public static TL_birthday TLdeserialize(InputSerializedData stream, int constructor, boolean ex) {
            TL_birthday result = null;
            switch (constructor) {
                case 0x4adec800: result = new TLRPC.TL_birthday(); break;
            }
            return TLObject.finish(result, stream, constructor, ex, "TL_birthday");
        }
        public static final Companion Companion = new Companion();
        public static class Companion {
            public TL_birthday TLdeserialize(InputSerializedData stream, int constructor, boolean ex) {
                return TLRPC.TL_birthday.TLdeserialize(stream, constructor, ex);
            }
        }
        @Override public int classId() { return constructor; }
        @Override public void readParams(InputSerializedData stream, boolean ex) {
            flags = stream.readInt32(ex);
            day = stream.readInt32(ex);
            month = stream.readInt32(ex);
            year = stream.readInt32(ex);
        }
        @Override protected void writeParams(OutputSerializedData stream) {
            stream.writeInt32(flags);
            stream.writeInt32(day);
            stream.writeInt32(month);
            stream.writeInt32(year);
        }
    }

    public static class PeerSettings extends TLObject {
        public static final int constructor = 0x0891fc27;
        public int flags;
        public boolean report_spam;
        public boolean add_contact;
        public boolean block_contact;
        public boolean share_contact;
        public boolean need_contacts_exception;
        public boolean report_geo;
        public boolean autoarchived;
        public boolean invite_members;
        public int geo_distance;

        public static PeerSettings TLdeserialize(InputSerializedData stream, int constructor, boolean ex) {
            PeerSettings result = null;
            switch (constructor) {
                case 0x0891fc27: result = new TLRPC.PeerSettings(); break;
                case 0x5997ca07: result = new TLRPC.TL_peerSettings(); break;
            }
            return TLObject.finish(result, stream, constructor, ex, "PeerSettings");
        }
        public static final Companion Companion = new Companion();
        public static class Companion {
            public PeerSettings TLdeserialize(InputSerializedData stream, int constructor, boolean ex) {
                return TLRPC.PeerSettings.TLdeserialize(stream, constructor, ex);
            }
        }
        @Override public int classId() { return constructor; }
        @Override public void readParams(InputSerializedData stream, boolean ex) {
            flags = stream.readInt32(ex);
            report_spam = stream.readBool(ex);
            add_contact = stream.readBool(ex);
            block_contact = stream.readBool(ex);
            share_contact = stream.readBool(ex);
            need_contacts_exception = stream.readBool(ex);
            report_geo = stream.readBool(ex);
            autoarchived = stream.readBool(ex);
            invite_members = stream.readBool(ex);
            geo_distance = stream.readInt32(ex);
        }
        @Override protected void writeParams(OutputSerializedData stream) {
            stream.writeInt32(flags);
            stream.writeBool(report_spam);
            stream.writeBool(add_contact);
            stream.writeBool(block_contact);
            stream.writeBool(share_contact);
            stream.writeBool(need_contacts_exception);
            stream.writeBool(report_geo);
            stream.writeBool(autoarchived);
            stream.writeBool(invite_members);
            stream.writeInt32(geo_distance);
        }
    }

    public static class TL_peerSettings extends PeerSettings {
        public static final int constructor = 0x5997ca07;
        @Override public int classId() { return constructor; }
    }

    public static class ChatTheme extends TLObject {
        public static final int constructor = 0x3a1cc38a;
        public String emoticon;

        public static ChatTheme TLdeserialize(InputSerializedData stream, int constructor, boolean ex) {
            ChatTheme result = null;
            switch (constructor) {
                case 0x3a1cc38a: result = new TLRPC.ChatTheme(); break;
                case 0x65d7a3aa: result = new TLRPC.TL_chatTheme(); break;
                case 0x349faa55: result = new TLRPC.TL_chatThemeUniqueGift(); break;
            }
            return TLObject.finish(result, stream, constructor, ex, "ChatTheme");
        }
        public static final Companion Companion = new Companion();
        public static class Companion {
            public ChatTheme TLdeserialize(InputSerializedData stream, int constructor, boolean ex) {
                return TLRPC.ChatTheme.TLdeserialize(stream, constructor, ex);
            }
        }
        @Override public int classId() { return constructor; }
        @Override public void readParams(InputSerializedData stream, boolean ex) {
            emoticon = TLObject.readNullableString(stream, ex);
        }
        @Override protected void writeParams(OutputSerializedData stream) {
            TLObject.writeNullableString(stream, emoticon);
        }
    }

    public static class TL_chatTheme extends ChatTheme {
        public static final int constructor = 0x65d7a3aa;
        @Override public int classId() { return constructor; }
    }

    public static class TL_chatThemeUniqueGift extends ChatTheme {
        public static final int constructor = 0x349faa55;
        @Override public int classId() { return constructor; }
    }

    public static class Theme extends TLObject {
        public static final int constructor = 0xf63756e1;
        public int flags;
        public boolean creator;
        public boolean for_chat;
        public long id;
        public long access_hash;
        public String slug;
        public String title;
        public Document document;
        public ArrayList<ThemeSettings> settings = new ArrayList<>();
        public String emoticon;
        public int installs_count;

        public static Theme TLdeserialize(InputSerializedData stream, int constructor, boolean ex) {
            Theme result = null;
            switch (constructor) {
                case 0xf63756e1: result = new TLRPC.Theme(); break;
                case 0xa123a132: result = new TLRPC.TL_theme(); break;
            }
            return TLObject.finish(result, stream, constructor, ex, "Theme");
        }
        public static final Companion Companion = new Companion();
        public static class Companion {
            public Theme TLdeserialize(InputSerializedData stream, int constructor, boolean ex) {
                return TLRPC.Theme.TLdeserialize(stream, constructor, ex);
            }
        }
        @Override public int classId() { return constructor; }
        @Override public void readParams(InputSerializedData stream, boolean ex) {
            flags = stream.readInt32(ex);
            creator = stream.readBool(ex);
            for_chat = stream.readBool(ex);
            id = stream.readInt64(ex);
            access_hash = stream.readInt64(ex);
            slug = TLObject.readNullableString(stream, ex);
            title = TLObject.readNullableString(stream, ex);
            document = TLObject.readNullable(stream, ex, Document::TLdeserialize);
            settings = Vector.deserialize(stream, ThemeSettings::TLdeserialize, ex);
            emoticon = TLObject.readNullableString(stream, ex);
            installs_count = stream.readInt32(ex);
        }
        @Override protected void writeParams(OutputSerializedData stream) {
            stream.writeInt32(flags);
            stream.writeBool(creator);
            stream.writeBool(for_chat);
            stream.writeInt64(id);
            stream.writeInt64(access_hash);
            TLObject.writeNullableString(stream, slug);
            TLObject.writeNullableString(stream, title);
            TLObject.writeNullable(stream, document);
            Vector.serialize(stream, settings);
            TLObject.writeNullableString(stream, emoticon);
            stream.writeInt32(installs_count);
        }
    }

    public static class TL_theme extends Theme {
        public static final int constructor = 0xa123a132;

        public static TL_theme TLdeserialize(InputSerializedData stream, int constructor, boolean ex) {
            TL_theme result = null;
            switch (constructor) {
                case 0xa123a132: result = new TLRPC.TL_theme(); break;
            }
            return TLObject.finish(result, stream, constructor, ex, "TL_theme");
        }
        public static final Companion Companion = new Companion();
        public static class Companion {
            public TL_theme TLdeserialize(InputSerializedData stream, int constructor, boolean ex) {
                return TLRPC.TL_theme.TLdeserialize(stream, constructor, ex);
            }
        }
        @Override public int classId() { return constructor; }
    }

    public static class ThemeSettings extends TLObject {
        public static final int constructor = 0xcd47a909;
        public int flags;
        public boolean message_colors_animated;
        public BaseTheme base_theme;
        public int accent_color;
        public int outbox_accent_color;
        public ArrayList<Integer> message_colors = new ArrayList<>();
        public WallPaper wallpaper;

        public static ThemeSettings TLdeserialize(InputSerializedData stream, int constructor, boolean ex) {
            ThemeSettings result = null;
            switch (constructor) {
                case 0xcd47a909: result = new TLRPC.ThemeSettings(); break;
                case 0xf6788ff7: result = new TLRPC.TL_themeSettings(); break;
            }
            return TLObject.finish(result, stream, constructor, ex, "ThemeSettings");
        }
        public static final Companion Companion = new Companion();
        public static class Companion {
            public ThemeSettings TLdeserialize(InputSerializedData stream, int constructor, boolean ex) {
                return TLRPC.ThemeSettings.TLdeserialize(stream, constructor, ex);
            }
        }
        @Override public int classId() { return constructor; }
        @Override public void readParams(InputSerializedData stream, boolean ex) {
            flags = stream.readInt32(ex);
            message_colors_animated = stream.readBool(ex);
            base_theme = TLObject.readNullable(stream, ex, BaseTheme::TLdeserialize);
            accent_color = stream.readInt32(ex);
            outbox_accent_color = stream.readInt32(ex);
            message_colors = Vector.deserializeInt(stream, ex);
            wallpaper = TLObject.readNullable(stream, ex, WallPaper::TLdeserialize);
        }
        @Override protected void writeParams(OutputSerializedData stream) {
            stream.writeInt32(flags);
            stream.writeBool(message_colors_animated);
            TLObject.writeNullable(stream, base_theme);
            stream.writeInt32(accent_color);
            stream.writeInt32(outbox_accent_color);
            Vector.serializeInt(stream, message_colors);
            TLObject.writeNullable(stream, wallpaper);
        }
    }

    public static class TL_themeSettings extends ThemeSettings {
        public static final int constructor = 0xf6788ff7;
        @Override public int classId() { return constructor; }
    }

    public static class BaseTheme extends TLObject {
        public static final int constructor = 0x0ae3903b;

        public static BaseTheme TLdeserialize(InputSerializedData stream, int constructor, boolean ex) {
            BaseTheme result = null;
            switch (constructor) {
                case 0x0ae3903b: result = new TLRPC.BaseTheme(); break;
                case 0x017b5249: result = new TLRPC.TL_baseThemeClassic(); break;
                case 0xec976af3: result = new TLRPC.TL_baseThemeDay(); break;
                case 0xb0df2eee: result = new TLRPC.TL_baseThemeNight(); break;
                case 0x467f4dee: result = new TLRPC.TL_baseThemeTinted(); break;
                case 0xc2ef7a27: result = new TLRPC.TL_baseThemeArctic(); break;
            }
            return TLObject.finish(result, stream, constructor, ex, "BaseTheme");
        }
        public static final Companion Companion = new Companion();
        public static class Companion {
            public BaseTheme TLdeserialize(InputSerializedData stream, int constructor, boolean ex) {
                return TLRPC.BaseTheme.TLdeserialize(stream, constructor, ex);
            }
        }
        @Override public int classId() { return constructor; }
    }

    public static class TL_baseThemeClassic extends BaseTheme {
        public static final int constructor = 0x017b5249;
        @Override public int classId() { return constructor; }
    }

    public static class TL_baseThemeDay extends BaseTheme {
        public static final int constructor = 0xec976af3;
        @Override public int classId() { return constructor; }
    }

    public static class TL_baseThemeNight extends BaseTheme {
        public static final int constructor = 0xb0df2eee;
        @Override public int classId() { return constructor; }
    }

    public static class TL_baseThemeTinted extends BaseTheme {
        public static final int constructor = 0x467f4dee;
        @Override public int classId() { return constructor; }
    }

    public static class TL_baseThemeArctic extends BaseTheme {
        public static final int constructor = 0xc2ef7a27;
        @Override public int classId() { return constructor; }
    }

    public static class WallPaperSettings extends TLObject {
        public static final int constructor = 0xf5b80ba8;
        public int flags;
        public boolean blur;
        public boolean motion;
        public int background_color;
        public int second_background_color;
        public int third_background_color;
        public int fourth_background_color;
        public int intensity;
        public int rotation;
        public String emoticon;

        public static WallPaperSettings TLdeserialize(InputSerializedData stream, int constructor, boolean ex) {
            WallPaperSettings result = null;
            switch (constructor) {
                case 0xf5b80ba8: result = new TLRPC.WallPaperSettings(); break;
                case 0x46149376: result = new TLRPC.TL_wallPaperSettings(); break;
            }
            return TLObject.finish(result, stream, constructor, ex, "WallPaperSettings");
        }
        public static final Companion Companion = new Companion();
        public static class Companion {
            public WallPaperSettings TLdeserialize(InputSerializedData stream, int constructor, boolean ex) {
                return TLRPC.WallPaperSettings.TLdeserialize(stream, constructor, ex);
            }
        }
        @Override public int classId() { return constructor; }
        @Override public void readParams(InputSerializedData stream, boolean ex) {
            flags = stream.readInt32(ex);
            blur = stream.readBool(ex);
            motion = stream.readBool(ex);
            background_color = stream.readInt32(ex);
            second_background_color = stream.readInt32(ex);
            third_background_color = stream.readInt32(ex);
            fourth_background_color = stream.readInt32(ex);
            intensity = stream.readInt32(ex);
            rotation = stream.readInt32(ex);
            emoticon = TLObject.readNullableString(stream, ex);
        }
        @Override protected void writeParams(OutputSerializedData stream) {
            stream.writeInt32(flags);
            stream.writeBool(blur);
            stream.writeBool(motion);
            stream.writeInt32(background_color);
            stream.writeInt32(second_background_color);
            stream.writeInt32(third_background_color);
            stream.writeInt32(fourth_background_color);
            stream.writeInt32(intensity);
            stream.writeInt32(rotation);
            TLObject.writeNullableString(stream, emoticon);
        }
    }

    public static class TL_wallPaperSettings extends WallPaperSettings {
        public static final int constructor = 0x46149376;
        @Override public int classId() { return constructor; }
    }

    public static class WallPaper extends TLObject {
        public static final int constructor = 0x8342adf4;
        public int flags;
        public long id;
        public boolean creator;
        public boolean isDefault;
        public boolean pattern;
        public boolean dark;
        public long access_hash;
        public String slug;
        public Document document;
        public WallPaperSettings settings;

        public static WallPaper TLdeserialize(InputSerializedData stream, int constructor, boolean ex) {
            WallPaper result = null;
            switch (constructor) {
                case 0x8342adf4: result = new TLRPC.WallPaper(); break;
                case 0xdc89cdd4: result = new TLRPC.TL_wallPaper(); break;
                case 0x1ef32ba7: result = new TLRPC.TL_wallPaperNoFile(); break;
            }
            return TLObject.finish(result, stream, constructor, ex, "WallPaper");
        }
        public static final Companion Companion = new Companion();
        public static class Companion {
            public WallPaper TLdeserialize(InputSerializedData stream, int constructor, boolean ex) {
                return TLRPC.WallPaper.TLdeserialize(stream, constructor, ex);
            }
        }
        @Override public int classId() { return constructor; }
        @Override public void readParams(InputSerializedData stream, boolean ex) {
            flags = stream.readInt32(ex);
            id = stream.readInt64(ex);
            creator = stream.readBool(ex);
            isDefault = stream.readBool(ex);
            pattern = stream.readBool(ex);
            dark = stream.readBool(ex);
            access_hash = stream.readInt64(ex);
            slug = TLObject.readNullableString(stream, ex);
            document = TLObject.readNullable(stream, ex, Document::TLdeserialize);
            settings = TLObject.readNullable(stream, ex, WallPaperSettings::TLdeserialize);
        }
        @Override protected void writeParams(OutputSerializedData stream) {
            stream.writeInt32(flags);
            stream.writeInt64(id);
            stream.writeBool(creator);
            stream.writeBool(isDefault);
            stream.writeBool(pattern);
            stream.writeBool(dark);
            stream.writeInt64(access_hash);
            TLObject.writeNullableString(stream, slug);
            TLObject.writeNullable(stream, document);
            TLObject.writeNullable(stream, settings);
        }
    }

    public static class TL_wallPaper extends WallPaper {
        public static final int constructor = 0xdc89cdd4;
        @Override public int classId() { return constructor; }
    }

    public static class TL_wallPaperNoFile extends WallPaper {
        public static final int constructor = 0x1ef32ba7;
        @Override public int classId() { return constructor; }
    }

    public static class EmojiKeyword extends TLObject {
        public static final int constructor = 0x9824c69d;
        public String keyword;
        public ArrayList<String> emoticons = new ArrayList<>();

        public static EmojiKeyword TLdeserialize(InputSerializedData stream, int constructor, boolean ex) {
            EmojiKeyword result = null;
            switch (constructor) {
                case 0x9824c69d: result = new TLRPC.EmojiKeyword(); break;
                case 0xc922f0bd: result = new TLRPC.TL_emojiKeyword(); break;
                case 0xc0f29d3e: result = new TLRPC.TL_emojiKeywordDeleted(); break;
            }
            return TLObject.finish(result, stream, constructor, ex, "EmojiKeyword");
        }
        public static final Companion Companion = new Companion();
        public static class Companion {
            public EmojiKeyword TLdeserialize(InputSerializedData stream, int constructor, boolean ex) {
                return TLRPC.EmojiKeyword.TLdeserialize(stream, constructor, ex);
            }
        }
        @Override public int classId() { return constructor; }
        @Override public void readParams(InputSerializedData stream, boolean ex) {
            keyword = TLObject.readNullableString(stream, ex);
            emoticons = Vector.deserializeString(stream, ex);
        }
        @Override protected void writeParams(OutputSerializedData stream) {
            TLObject.writeNullableString(stream, keyword);
            Vector.serializeString(stream, emoticons);
        }
    }

    public static class TL_emojiKeyword extends EmojiKeyword {
        public static final int constructor = 0xc922f0bd;
        @Override public int classId() { return constructor; }
    }

    public static class TL_emojiKeywordDeleted extends EmojiKeyword {
        public static final int constructor = 0xc0f29d3e;
        @Override public int classId() { return constructor; }
    }

    public static class TL_emojiKeywordsDifference extends TLObject {
        public static final int constructor = 0x3e1bed12;
        public String lang_code;
        public int from_version;
        public int version;
        public ArrayList<EmojiKeyword> keywords = new ArrayList<>();

        public static TL_emojiKeywordsDifference TLdeserialize(InputSerializedData stream, int constructor, boolean ex) {
            TL_emojiKeywordsDifference result = null;
            switch (constructor) {
                case 0x3e1bed12: result = new TLRPC.TL_emojiKeywordsDifference(); break;
            }
            return TLObject.finish(result, stream, constructor, ex, "TL_emojiKeywordsDifference");
        }
        public static final Companion Companion = new Companion();
        public static class Companion {
            public TL_emojiKeywordsDifference TLdeserialize(InputSerializedData stream, int constructor, boolean ex) {
                return TLRPC.TL_emojiKeywordsDifference.TLdeserialize(stream, constructor, ex);
            }
        }
        @Override public int classId() { return constructor; }
        @Override public void readParams(InputSerializedData stream, boolean ex) {
            lang_code = TLObject.readNullableString(stream, ex);
            from_version = stream.readInt32(ex);
            version = stream.readInt32(ex);
            keywords = Vector.deserialize(stream, new org.sylelin.tgnet.TLRPCTLEmojiKeywordsDifferenceReadParamsClosure(EmojiKeyword.Companion)::deserialize, ex);
        }
        @Override protected void writeParams(OutputSerializedData stream) {
            TLObject.writeNullableString(stream, lang_code);
            stream.writeInt32(from_version);
            stream.writeInt32(version);
            Vector.serialize(stream, keywords);
        }
    }

    public static class EncryptedChat extends TLObject {
        public static final int constructor = 0x2209674b;
        public int id;
        public long access_hash;
        public int date;
        public long admin_id;
        public long participant_id;
        public byte[] g_a;
        public byte[] g_a_or_b;
        public long key_fingerprint;
        public int folder_id;
        public byte[] auth_key;
        public long user_id;
        public int ttl;
        public int layer;
        public int seq_in;
        public int seq_out;
        public int in_seq_no;
        public int mtproto_seq;
        public int key_use_count_in;
        public int key_use_count_out;
        public long exchange_id;
        public int key_create_date;
        public long future_key_fingerprint;
        public byte[] future_auth_key;
        public byte[] key_hash;
        public byte[] a_or_b;

        public static EncryptedChat TLdeserialize(InputSerializedData stream, int constructor, boolean ex) {
            EncryptedChat result = null;
            switch (constructor) {
                case 0x2209674b: result = new TLRPC.EncryptedChat(); break;
                case 0xe96f9ac6: result = new TLRPC.TL_encryptedChatEmpty(); break;
                case 0x125e58cf: result = new TLRPC.TL_encryptedChatWaiting(); break;
                case 0x120d1d96: result = new TLRPC.TL_encryptedChatRequested(); break;
                case 0x193641b5: result = new TLRPC.TL_encryptedChat(); break;
                case 0x8972a158: result = new TLRPC.TL_encryptedChatDiscarded(); break;
            }
            return TLObject.finish(result, stream, constructor, ex, "EncryptedChat");
        }
        public static final Companion Companion = new Companion();
        public static class Companion {
            public EncryptedChat TLdeserialize(InputSerializedData stream, int constructor, boolean ex) {
                return TLRPC.EncryptedChat.TLdeserialize(stream, constructor, ex);
            }
        }
        @Override public int classId() { return constructor; }
        @Override public void readParams(InputSerializedData stream, boolean ex) {
            id = stream.readInt32(ex);
            access_hash = stream.readInt64(ex);
            date = stream.readInt32(ex);
            admin_id = stream.readInt64(ex);
            participant_id = stream.readInt64(ex);
            g_a = TLObject.readNullableBytes(stream, ex);
            g_a_or_b = TLObject.readNullableBytes(stream, ex);
            key_fingerprint = stream.readInt64(ex);
            folder_id = stream.readInt32(ex);
        }
        @Override protected void writeParams(OutputSerializedData stream) {
            stream.writeInt32(id);
            stream.writeInt64(access_hash);
            stream.writeInt32(date);
            stream.writeInt64(admin_id);
            stream.writeInt64(participant_id);
            TLObject.writeNullableBytes(stream, g_a);
            TLObject.writeNullableBytes(stream, g_a_or_b);
            stream.writeInt64(key_fingerprint);
            stream.writeInt32(folder_id);
        }
    }

    public static class TL_encryptedChatEmpty extends EncryptedChat {
        public static final int constructor = 0xe96f9ac6;
        @Override public int classId() { return constructor; }
    }

    public static class TL_encryptedChatWaiting extends EncryptedChat {
        public static final int constructor = 0x125e58cf;
        @Override public int classId() { return constructor; }
    }

    public static class TL_encryptedChatRequested extends EncryptedChat {
        public static final int constructor = 0x120d1d96;
        @Override public int classId() { return constructor; }
    }

    public static class TL_encryptedChat extends EncryptedChat {
        public static final int constructor = 0x193641b5;
        @Override public int classId() { return constructor; }
    }

    public static class TL_encryptedChatDiscarded extends EncryptedChat {
        public static final int constructor = 0x8972a158;
        @Override public int classId() { return constructor; }
    }

    public static class EncryptedFile extends TLObject {
        public static final int constructor = 0xcb0ba3f1;
        public long id;
        public long access_hash;
        public long size;
        public int dc_id;
        public int key_fingerprint;

        public static EncryptedFile TLdeserialize(InputSerializedData stream, int constructor, boolean ex) {
            EncryptedFile result = null;
            switch (constructor) {
                case 0xcb0ba3f1: result = new TLRPC.EncryptedFile(); break;
                case 0xc60f6fe9: result = new TLRPC.TL_encryptedFileEmpty(); break;
                case 0xf034850f: result = new TLRPC.TL_encryptedFile(); break;
            }
            return TLObject.finish(result, stream, constructor, ex, "EncryptedFile");
        }
        public static final Companion Companion = new Companion();
        public static class Companion {
            public EncryptedFile TLdeserialize(InputSerializedData stream, int constructor, boolean ex) {
                return TLRPC.EncryptedFile.TLdeserialize(stream, constructor, ex);
            }
        }
        @Override public int classId() { return constructor; }
        @Override public void readParams(InputSerializedData stream, boolean ex) {
            id = stream.readInt64(ex);
            access_hash = stream.readInt64(ex);
            size = stream.readInt64(ex);
            dc_id = stream.readInt32(ex);
            key_fingerprint = stream.readInt32(ex);
        }
        @Override protected void writeParams(OutputSerializedData stream) {
            stream.writeInt64(id);
            stream.writeInt64(access_hash);
            stream.writeInt64(size);
            stream.writeInt32(dc_id);
            stream.writeInt32(key_fingerprint);
        }
    }

    public static class TL_encryptedFileEmpty extends EncryptedFile {
        public static final int constructor = 0xc60f6fe9;
        @Override public int classId() { return constructor; }
    }

    public static class TL_encryptedFile extends EncryptedFile {
        public static final int constructor = 0xf034850f;
        @Override public int classId() { return constructor; }
    }

    public static class EncryptedMessage extends TLObject {
        public static final int constructor = 0xe5c9a3ad;
        public long random_id;
        public int chat_id;
        public int date;
        public byte[] bytes;
        public EncryptedFile file;

        public static EncryptedMessage TLdeserialize(InputSerializedData stream, int constructor, boolean ex) {
            EncryptedMessage result = null;
            switch (constructor) {
                case 0xe5c9a3ad: result = new TLRPC.EncryptedMessage(); break;
                case 0x2f2b5355: result = new TLRPC.TL_encryptedMessage(); break;
                case 0x9b97be7a: result = new TLRPC.TL_encryptedMessageService(); break;
            }
            return TLObject.finish(result, stream, constructor, ex, "EncryptedMessage");
        }
        public static final Companion Companion = new Companion();
        public static class Companion {
            public EncryptedMessage TLdeserialize(InputSerializedData stream, int constructor, boolean ex) {
                return TLRPC.EncryptedMessage.TLdeserialize(stream, constructor, ex);
            }
        }
        @Override public int classId() { return constructor; }
        @Override public void readParams(InputSerializedData stream, boolean ex) {
            random_id = stream.readInt64(ex);
            chat_id = stream.readInt32(ex);
            date = stream.readInt32(ex);
            bytes = TLObject.readNullableBytes(stream, ex);
            file = TLObject.readNullable(stream, ex, EncryptedFile::TLdeserialize);
        }
        @Override protected void writeParams(OutputSerializedData stream) {
            stream.writeInt64(random_id);
            stream.writeInt32(chat_id);
            stream.writeInt32(date);
            TLObject.writeNullableBytes(stream, bytes);
            TLObject.writeNullable(stream, file);
        }
    }

    public static class TL_encryptedMessage extends EncryptedMessage {
        public static final int constructor = 0x2f2b5355;
        @Override public int classId() { return constructor; }
    }

    public static class TL_encryptedMessageService extends EncryptedMessage {
        public static final int constructor = 0x9b97be7a;
        @Override public int classId() { return constructor; }
    }

    public static class InputEncryptedFile extends TLObject {
        public static final int constructor = 0xae745500;
        public long id;
        public long access_hash;
        public int parts;
        public int key_fingerprint;
        public String md5_checksum;

        public static InputEncryptedFile TLdeserialize(InputSerializedData stream, int constructor, boolean ex) {
            InputEncryptedFile result = null;
            switch (constructor) {
                case 0xae745500: result = new TLRPC.InputEncryptedFile(); break;
                case 0x3f4e4bc1: result = new TLRPC.TL_inputEncryptedFileEmpty(); break;
                case 0x7c75517a: result = new TLRPC.TL_inputEncryptedFileUploaded(); break;
                case 0xcfac064b: result = new TLRPC.TL_inputEncryptedFile(); break;
                case 0xa2d9d397: result = new TLRPC.TL_inputEncryptedFileBigUploaded(); break;
            }
            return TLObject.finish(result, stream, constructor, ex, "InputEncryptedFile");
        }
        public static final Companion Companion = new Companion();
        public static class Companion {
            public InputEncryptedFile TLdeserialize(InputSerializedData stream, int constructor, boolean ex) {
                return TLRPC.InputEncryptedFile.TLdeserialize(stream, constructor, ex);
            }
        }
        @Override public int classId() { return constructor; }
        @Override public void readParams(InputSerializedData stream, boolean ex) {
            id = stream.readInt64(ex);
            access_hash = stream.readInt64(ex);
            parts = stream.readInt32(ex);
            key_fingerprint = stream.readInt32(ex);
            md5_checksum = TLObject.readNullableString(stream, ex);
        }
        @Override protected void writeParams(OutputSerializedData stream) {
            stream.writeInt64(id);
            stream.writeInt64(access_hash);
            stream.writeInt32(parts);
            stream.writeInt32(key_fingerprint);
            TLObject.writeNullableString(stream, md5_checksum);
        }
    }

    public static class TL_inputEncryptedFileEmpty extends InputEncryptedFile {
        public static final int constructor = 0x3f4e4bc1;
        @Override public int classId() { return constructor; }
    }

    public static class TL_inputEncryptedFileUploaded extends InputEncryptedFile {
        public static final int constructor = 0x7c75517a;
        @Override public int classId() { return constructor; }
    }

    public static class TL_inputEncryptedFile extends InputEncryptedFile {
        public static final int constructor = 0xcfac064b;
        @Override public int classId() { return constructor; }
    }

    public static class TL_inputEncryptedFileBigUploaded extends InputEncryptedFile {
        public static final int constructor = 0xa2d9d397;
        @Override public int classId() { return constructor; }
    }

    public static class TL_inputEncryptedChat extends TLObject {
        public static final int constructor = 0x26aec2f1;
        public long chat_id;
        public long access_hash;

        public static TL_inputEncryptedChat TLdeserialize(InputSerializedData stream, int constructor, boolean ex) {
            TL_inputEncryptedChat result = null;
            switch (constructor) {
                case 0x26aec2f1: result = new TLRPC.TL_inputEncryptedChat(); break;
            }
            return TLObject.finish(result, stream, constructor, ex, "TL_inputEncryptedChat");
        }
        public static final Companion Companion = new Companion();
        public static class Companion {
            public TL_inputEncryptedChat TLdeserialize(InputSerializedData stream, int constructor, boolean ex) {
                return TLRPC.TL_inputEncryptedChat.TLdeserialize(stream, constructor, ex);
            }
        }
        @Override public int classId() { return constructor; }
        @Override public void readParams(InputSerializedData stream, boolean ex) {
            chat_id = stream.readInt64(ex);
            access_hash = stream.readInt64(ex);
        }
        @Override protected void writeParams(OutputSerializedData stream) {
            stream.writeInt64(chat_id);
            stream.writeInt64(access_hash);
        }
    }

    public static class DecryptedMessageMedia extends TLObject {
        public static final int constructor = 0x6c5bd144;
        public byte[] thumb;
        public int thumb_w;
        public int thumb_h;
        public long size;
        public String mime_type;
        public byte[] key;
        public byte[] iv;
        public String caption;

        public static DecryptedMessageMedia TLdeserialize(InputSerializedData stream, int constructor, boolean ex) {
            DecryptedMessageMedia result = null;
            switch (constructor) {
                case 0x6c5bd144: result = new TLRPC.DecryptedMessageMedia(); break;
                case 0x0fc93a61: result = new TLRPC.TL_decryptedMessageMediaEmpty(); break;
                case 0x73b983bd: result = new TLRPC.TL_decryptedMessageMediaPhoto(); break;
                case 0xaf23ae5a: result = new TLRPC.TL_decryptedMessageMediaDocument(); break;
            }
            return TLObject.finish(result, stream, constructor, ex, "DecryptedMessageMedia");
        }
        public static final Companion Companion = new Companion();
        public static class Companion {
            public DecryptedMessageMedia TLdeserialize(InputSerializedData stream, int constructor, boolean ex) {
                return TLRPC.DecryptedMessageMedia.TLdeserialize(stream, constructor, ex);
            }
        }
        @Override public int classId() { return constructor; }
        @Override public void readParams(InputSerializedData stream, boolean ex) {
            thumb = TLObject.readNullableBytes(stream, ex);
            thumb_w = stream.readInt32(ex);
            thumb_h = stream.readInt32(ex);
            size = stream.readInt64(ex);
            mime_type = TLObject.readNullableString(stream, ex);
            key = TLObject.readNullableBytes(stream, ex);
            iv = TLObject.readNullableBytes(stream, ex);
            caption = TLObject.readNullableString(stream, ex);
        }
        @Override protected void writeParams(OutputSerializedData stream) {
            TLObject.writeNullableBytes(stream, thumb);
            stream.writeInt32(thumb_w);
            stream.writeInt32(thumb_h);
            stream.writeInt64(size);
            TLObject.writeNullableString(stream, mime_type);
            TLObject.writeNullableBytes(stream, key);
            TLObject.writeNullableBytes(stream, iv);
            TLObject.writeNullableString(stream, caption);
        }
    }

    public static class TL_decryptedMessageMediaEmpty extends DecryptedMessageMedia {
        public static final int constructor = 0x0fc93a61;
        @Override public int classId() { return constructor; }
    }

    public static class TL_decryptedMessageMediaPhoto extends DecryptedMessageMedia {
        public static final int constructor = 0x73b983bd;
        @Override public int classId() { return constructor; }
    }

    public static class TL_decryptedMessageMediaDocument extends DecryptedMessageMedia {
        public static final int constructor = 0xaf23ae5a;
        @Override public int classId() { return constructor; }
    }

    public static class DecryptedMessageAction extends TLObject {
        public static final int constructor = 0x3fcd3240;
        public int ttl_seconds;
        public ArrayList<Long> random_ids = new ArrayList<>();

        public static DecryptedMessageAction TLdeserialize(InputSerializedData stream, int constructor, boolean ex) {
            DecryptedMessageAction result = null;
            switch (constructor) {
                case 0x3fcd3240: result = new TLRPC.DecryptedMessageAction(); break;
                case 0x48d96aa5: result = new TLRPC.TL_decryptedMessageActionSetMessageTTL(); break;
                case 0x61438168: result = new TLRPC.TL_decryptedMessageActionReadMessages(); break;
                case 0x29097855: result = new TLRPC.TL_decryptedMessageActionDeleteMessages(); break;
                case 0x3a5fa01a: result = new TLRPC.TL_decryptedMessageActionScreenshotMessages(); break;
                case 0x7c9b55fd: result = new TLRPC.TL_decryptedMessageActionTyping(); break;
            }
            return TLObject.finish(result, stream, constructor, ex, "DecryptedMessageAction");
        }
        public static final Companion Companion = new Companion();
        public static class Companion {
            public DecryptedMessageAction TLdeserialize(InputSerializedData stream, int constructor, boolean ex) {
                return TLRPC.DecryptedMessageAction.TLdeserialize(stream, constructor, ex);
            }
        }
        @Override public int classId() { return constructor; }
        @Override public void readParams(InputSerializedData stream, boolean ex) {
            ttl_seconds = stream.readInt32(ex);
            random_ids = Vector.deserializeLong(stream, ex);
        }
        @Override protected void writeParams(OutputSerializedData stream) {
            stream.writeInt32(ttl_seconds);
            Vector.serializeLong(stream, random_ids);
        }
    }

    public static class TL_decryptedMessageActionSetMessageTTL extends DecryptedMessageAction {
        public static final int constructor = 0x48d96aa5;
        @Override public int classId() { return constructor; }
    }

    public static class TL_decryptedMessageActionReadMessages extends DecryptedMessageAction {
        public static final int constructor = 0x61438168;
        @Override public int classId() { return constructor; }
    }

    public static class TL_decryptedMessageActionDeleteMessages extends DecryptedMessageAction {
        public static final int constructor = 0x29097855;
        @Override public int classId() { return constructor; }
    }

    public static class TL_decryptedMessageActionScreenshotMessages extends DecryptedMessageAction {
        public static final int constructor = 0x3a5fa01a;
        @Override public int classId() { return constructor; }
    }

    public static class TL_decryptedMessageActionTyping extends DecryptedMessageAction {
        public static final int constructor = 0x7c9b55fd;
        @Override public int classId() { return constructor; }
    }

    public static class DecryptedMessage extends TLObject {
        public static final int constructor = 0x955594c2;
        public int flags;
        public long random_id;
        public int ttl;
        public String message;
        public DecryptedMessageMedia media;
        public DecryptedMessageAction action;
        public ArrayList<MessageEntity> entities = new ArrayList<>();
        public String via_bot_name;
        public long reply_to_random_id;
        public long grouped_id;
        public boolean silent;

        public static DecryptedMessage TLdeserialize(InputSerializedData stream, int constructor, boolean ex) {
            DecryptedMessage result = null;
            switch (constructor) {
                case 0x955594c2: result = new TLRPC.DecryptedMessage(); break;
                case 0x5fb7643a: result = new TLRPC.TL_decryptedMessage(); break;
                case 0x80dfdfee: result = new TLRPC.TL_decryptedMessageService(); break;
            }
            return TLObject.finish(result, stream, constructor, ex, "DecryptedMessage");
        }
        public static final Companion Companion = new Companion();
        public static class Companion {
            public DecryptedMessage TLdeserialize(InputSerializedData stream, int constructor, boolean ex) {
                return TLRPC.DecryptedMessage.TLdeserialize(stream, constructor, ex);
            }
        }
        @Override public int classId() { return constructor; }
        @Override public void readParams(InputSerializedData stream, boolean ex) {
            flags = stream.readInt32(ex);
            random_id = stream.readInt64(ex);
            ttl = stream.readInt32(ex);
            message = TLObject.readNullableString(stream, ex);
            media = TLObject.readNullable(stream, ex, DecryptedMessageMedia::TLdeserialize);
            action = TLObject.readNullable(stream, ex, DecryptedMessageAction::TLdeserialize);
            entities = Vector.deserialize(stream, MessageEntity::TLdeserialize, ex);
            via_bot_name = TLObject.readNullableString(stream, ex);
            reply_to_random_id = stream.readInt64(ex);
            grouped_id = stream.readInt64(ex);
            silent = stream.readBool(ex);
        }
        @Override protected void writeParams(OutputSerializedData stream) {
            stream.writeInt32(flags);
            stream.writeInt64(random_id);
            stream.writeInt32(ttl);
            TLObject.writeNullableString(stream, message);
            TLObject.writeNullable(stream, media);
            TLObject.writeNullable(stream, action);
            Vector.serialize(stream, entities);
            TLObject.writeNullableString(stream, via_bot_name);
            stream.writeInt64(reply_to_random_id);
            stream.writeInt64(grouped_id);
            stream.writeBool(silent);
        }
    }

    public static class TL_decryptedMessage extends DecryptedMessage {
        public static final int constructor = 0x5fb7643a;
        @Override public int classId() { return constructor; }
    }

    public static class TL_decryptedMessageService extends DecryptedMessage {
        public static final int constructor = 0x80dfdfee;
        @Override public int classId() { return constructor; }
    }

    public static class InputGroupCall extends TLObject {
        public static final int constructor = 0x09f03b4f;
        public long id;
        public long access_hash;
        public String slug;
        public int msg_id;

        public static InputGroupCall TLdeserialize(InputSerializedData stream, int constructor, boolean ex) {
            InputGroupCall result = null;
            switch (constructor) {
                case 0x09f03b4f: result = new TLRPC.InputGroupCall(); break;
                case 0x53cedb72: result = new TLRPC.TL_inputGroupCall(); break;
                case 0xdf5e7c14: result = new TLRPC.TL_inputGroupCallSlug(); break;
                case 0x48385d56: result = new TLRPC.TL_inputGroupCallInviteMessage(); break;
            }
            return TLObject.finish(result, stream, constructor, ex, "InputGroupCall");
        }
        public static final Companion Companion = new Companion();
        public static class Companion {
            public InputGroupCall TLdeserialize(InputSerializedData stream, int constructor, boolean ex) {
                return TLRPC.InputGroupCall.TLdeserialize(stream, constructor, ex);
            }
        }
        @Override public int classId() { return constructor; }
        @Override public void readParams(InputSerializedData stream, boolean ex) {
            id = stream.readInt64(ex);
            access_hash = stream.readInt64(ex);
            slug = TLObject.readNullableString(stream, ex);
            msg_id = stream.readInt32(ex);
        }
        @Override protected void writeParams(OutputSerializedData stream) {
            stream.writeInt64(id);
            stream.writeInt64(access_hash);
            TLObject.writeNullableString(stream, slug);
            stream.writeInt32(msg_id);
        }
    }

    public static class TL_inputGroupCall extends InputGroupCall {
        public static final int constructor = 0x53cedb72;
        @Override public int classId() { return constructor; }
    }

    public static class TL_inputGroupCallSlug extends InputGroupCall {
        public static final int constructor = 0xdf5e7c14;
        @Override public int classId() { return constructor; }
    }

    public static class TL_inputGroupCallInviteMessage extends InputGroupCall {
        public static final int constructor = 0x48385d56;
        @Override public int classId() { return constructor; }
    }

    public static class GroupCall extends TLObject {
        public static final int constructor = 0x3554975f;
        public int flags;
        public long id;
        public long access_hash;
        public int participants_count;
        public String title;
        public int stream_dc_id;
        public int record_start_date;
        public int schedule_date;
        public int unmuted_video_count;
        public int unmuted_video_limit;
        public int version;
        public boolean join_muted;
        public boolean can_change_join_muted;
        public boolean rtmp_stream;

        public static GroupCall TLdeserialize(InputSerializedData stream, int constructor, boolean ex) {
            GroupCall result = null;
            switch (constructor) {
                case 0x3554975f: result = new TLRPC.GroupCall(); break;
                case 0xeb871e7c: result = new TLRPC.TL_groupCallDiscarded(); break;
                case 0x6a9ff77f: result = new TLRPC.TL_groupCall(); break;
            }
            return TLObject.finish(result, stream, constructor, ex, "GroupCall");
        }
        public static final Companion Companion = new Companion();
        public static class Companion {
            public GroupCall TLdeserialize(InputSerializedData stream, int constructor, boolean ex) {
                return TLRPC.GroupCall.TLdeserialize(stream, constructor, ex);
            }
        }
        @Override public int classId() { return constructor; }
        @Override public void readParams(InputSerializedData stream, boolean ex) {
            flags = stream.readInt32(ex);
            id = stream.readInt64(ex);
            access_hash = stream.readInt64(ex);
            participants_count = stream.readInt32(ex);
            title = TLObject.readNullableString(stream, ex);
            stream_dc_id = stream.readInt32(ex);
            record_start_date = stream.readInt32(ex);
            schedule_date = stream.readInt32(ex);
            unmuted_video_count = stream.readInt32(ex);
            unmuted_video_limit = stream.readInt32(ex);
            version = stream.readInt32(ex);
            join_muted = stream.readBool(ex);
            can_change_join_muted = stream.readBool(ex);
            rtmp_stream = stream.readBool(ex);
        }
        @Override protected void writeParams(OutputSerializedData stream) {
            stream.writeInt32(flags);
            stream.writeInt64(id);
            stream.writeInt64(access_hash);
            stream.writeInt32(participants_count);
            TLObject.writeNullableString(stream, title);
            stream.writeInt32(stream_dc_id);
            stream.writeInt32(record_start_date);
            stream.writeInt32(schedule_date);
            stream.writeInt32(unmuted_video_count);
            stream.writeInt32(unmuted_video_limit);
            stream.writeInt32(version);
            stream.writeBool(join_muted);
            stream.writeBool(can_change_join_muted);
            stream.writeBool(rtmp_stream);
        }
    }

    public static class TL_groupCallDiscarded extends GroupCall {
        public static final int constructor = 0xeb871e7c;
        @Override public int classId() { return constructor; }
    }

    public static class TL_groupCall extends GroupCall {
        public static final int constructor = 0x6a9ff77f;
        @Override public int classId() { return constructor; }
    }

    public static class TL_groupCallParticipantVideoSourceGroup extends TLObject {
        public static final int constructor = 0x72239fd2;
        public String semantics;
        public ArrayList<Integer> sources = new ArrayList<>();

        public static TL_groupCallParticipantVideoSourceGroup TLdeserialize(InputSerializedData stream, int constructor, boolean ex) {
            TL_groupCallParticipantVideoSourceGroup result = null;
            switch (constructor) {
                case 0x72239fd2: result = new TLRPC.TL_groupCallParticipantVideoSourceGroup(); break;
            }
            return TLObject.finish(result, stream, constructor, ex, "TL_groupCallParticipantVideoSourceGroup");
        }
        public static final Companion Companion = new Companion();
        public static class Companion {
            public TL_groupCallParticipantVideoSourceGroup TLdeserialize(InputSerializedData stream, int constructor, boolean ex) {
                return TLRPC.TL_groupCallParticipantVideoSourceGroup.TLdeserialize(stream, constructor, ex);
            }
        }
        @Override public int classId() { return constructor; }
        @Override public void readParams(InputSerializedData stream, boolean ex) {
            semantics = TLObject.readNullableString(stream, ex);
            sources = Vector.deserializeInt(stream, ex);
        }
        @Override protected void writeParams(OutputSerializedData stream) {
            TLObject.writeNullableString(stream, semantics);
            Vector.serializeInt(stream, sources);
        }
    }

    public static class TL_groupCallParticipantVideo extends TLObject {
        public static final int constructor = 0x2607c65e;
        public int flags;
        public String endpoint;
        public ArrayList<TL_groupCallParticipantVideoSourceGroup> source_groups = new ArrayList<>();
        public boolean paused;
        public int audio_source;

        public static TL_groupCallParticipantVideo TLdeserialize(InputSerializedData stream, int constructor, boolean ex) {
            TL_groupCallParticipantVideo result = null;
            switch (constructor) {
                case 0x2607c65e: result = new TLRPC.TL_groupCallParticipantVideo(); break;
            }
            return TLObject.finish(result, stream, constructor, ex, "TL_groupCallParticipantVideo");
        }
        public static final Companion Companion = new Companion();
        public static class Companion {
            public TL_groupCallParticipantVideo TLdeserialize(InputSerializedData stream, int constructor, boolean ex) {
                return TLRPC.TL_groupCallParticipantVideo.TLdeserialize(stream, constructor, ex);
            }
        }
        @Override public int classId() { return constructor; }
        @Override public void readParams(InputSerializedData stream, boolean ex) {
            flags = stream.readInt32(ex);
            endpoint = TLObject.readNullableString(stream, ex);
            source_groups = Vector.deserialize(stream, new org.sylelin.tgnet.TLRPCTLGroupCallParticipantVideoReadParamsClosure(TL_groupCallParticipantVideoSourceGroup.Companion)::deserialize, ex);
            paused = stream.readBool(ex);
            audio_source = stream.readInt32(ex);
        }
        @Override protected void writeParams(OutputSerializedData stream) {
            stream.writeInt32(flags);
            TLObject.writeNullableString(stream, endpoint);
            Vector.serialize(stream, source_groups);
            stream.writeBool(paused);
            stream.writeInt32(audio_source);
        }
    }

    public static class GroupCallParticipant extends TLObject {
        public static final int constructor = 0x7ba113d7;
        public int flags;
        public boolean muted;
        public boolean left;
        public boolean can_self_unmute;
        public boolean just_joined;
        public boolean versioned;
        public boolean min;
        public boolean muted_by_you;
        public boolean volume_by_admin;
        public boolean self;
        public boolean video_joined;
        public Peer peer;
        public int date;
        public int active_date;
        public int source;
        public int volume;
        public String about;
        public long raise_hand_rating;
        public TL_groupCallParticipantVideo video;
        public TL_groupCallParticipantVideo presentation;
        public long lastSpeakTime;
        public int lastActiveDate;
        public int lastVisibleDate;
        public boolean hasVoice;
        public float amplitude;

        public static GroupCallParticipant TLdeserialize(InputSerializedData stream, int constructor, boolean ex) {
            GroupCallParticipant result = null;
            switch (constructor) {
                case 0x7ba113d7: result = new TLRPC.GroupCallParticipant(); break;
                case 0x9a4ee48f: result = new TLRPC.TL_groupCallParticipant(); break;
            }
            return TLObject.finish(result, stream, constructor, ex, "GroupCallParticipant");
        }
        public static final Companion Companion = new Companion();
        public static class Companion {
            public GroupCallParticipant TLdeserialize(InputSerializedData stream, int constructor, boolean ex) {
                return TLRPC.GroupCallParticipant.TLdeserialize(stream, constructor, ex);
            }
        }
        @Override public int classId() { return constructor; }
        @Override public void readParams(InputSerializedData stream, boolean ex) {
            flags = stream.readInt32(ex);
            muted = stream.readBool(ex);
            left = stream.readBool(ex);
            can_self_unmute = stream.readBool(ex);
            just_joined = stream.readBool(ex);
            versioned = stream.readBool(ex);
            min = stream.readBool(ex);
            muted_by_you = stream.readBool(ex);
            volume_by_admin = stream.readBool(ex);
            self = stream.readBool(ex);
            video_joined = stream.readBool(ex);
            peer = TLObject.readNullable(stream, ex, Peer::TLdeserialize);
            date = stream.readInt32(ex);
            active_date = stream.readInt32(ex);
            source = stream.readInt32(ex);
            volume = stream.readInt32(ex);
            about = TLObject.readNullableString(stream, ex);
            raise_hand_rating = stream.readInt64(ex);
            video = TLObject.readNullable(stream, ex, TL_groupCallParticipantVideo::TLdeserialize);
            presentation = TLObject.readNullable(stream, ex, TL_groupCallParticipantVideo::TLdeserialize);
        }
        @Override protected void writeParams(OutputSerializedData stream) {
            stream.writeInt32(flags);
            stream.writeBool(muted);
            stream.writeBool(left);
            stream.writeBool(can_self_unmute);
            stream.writeBool(just_joined);
            stream.writeBool(versioned);
            stream.writeBool(min);
            stream.writeBool(muted_by_you);
            stream.writeBool(volume_by_admin);
            stream.writeBool(self);
            stream.writeBool(video_joined);
            TLObject.writeNullable(stream, peer);
            stream.writeInt32(date);
            stream.writeInt32(active_date);
            stream.writeInt32(source);
            stream.writeInt32(volume);
            TLObject.writeNullableString(stream, about);
            stream.writeInt64(raise_hand_rating);
            TLObject.writeNullable(stream, video);
            TLObject.writeNullable(stream, presentation);
        }
    }

    public static class TL_groupCallParticipant extends GroupCallParticipant {
        public static final int constructor = 0x9a4ee48f;
        @Override public int classId() { return constructor; }
    }

    public static class PhoneConnection extends TLObject {
        public static final int constructor = 0xf0d9aa37;
        public int flags;
        public boolean tcp;
        public long id;
        public String ip;
        public String ipv6;
        public int port;
        public byte[] peer_tag;
        public boolean turn;
        public boolean stun;
        public String username;
        public String password;

        public static PhoneConnection TLdeserialize(InputSerializedData stream, int constructor, boolean ex) {
            PhoneConnection result = null;
            switch (constructor) {
                case 0xf0d9aa37: result = new TLRPC.PhoneConnection(); break;
                case 0xa8ebd8c6: result = new TLRPC.TL_phoneConnection(); break;
                case 0x00086da7: result = new TLRPC.TL_phoneConnectionWebrtc(); break;
            }
            return TLObject.finish(result, stream, constructor, ex, "PhoneConnection");
        }
        public static final Companion Companion = new Companion();
        public static class Companion {
            public PhoneConnection TLdeserialize(InputSerializedData stream, int constructor, boolean ex) {
                return TLRPC.PhoneConnection.TLdeserialize(stream, constructor, ex);
            }
        }
        @Override public int classId() { return constructor; }
        @Override public void readParams(InputSerializedData stream, boolean ex) {
            flags = stream.readInt32(ex);
            tcp = stream.readBool(ex);
            id = stream.readInt64(ex);
            ip = TLObject.readNullableString(stream, ex);
            ipv6 = TLObject.readNullableString(stream, ex);
            port = stream.readInt32(ex);
            peer_tag = TLObject.readNullableBytes(stream, ex);
            turn = stream.readBool(ex);
            stun = stream.readBool(ex);
            username = TLObject.readNullableString(stream, ex);
            password = TLObject.readNullableString(stream, ex);
        }
        @Override protected void writeParams(OutputSerializedData stream) {
            stream.writeInt32(flags);
            stream.writeBool(tcp);
            stream.writeInt64(id);
            TLObject.writeNullableString(stream, ip);
            TLObject.writeNullableString(stream, ipv6);
            stream.writeInt32(port);
            TLObject.writeNullableBytes(stream, peer_tag);
            stream.writeBool(turn);
            stream.writeBool(stun);
            TLObject.writeNullableString(stream, username);
            TLObject.writeNullableString(stream, password);
        }
    }

    public static class TL_phoneConnection extends PhoneConnection {
        public static final int constructor = 0xa8ebd8c6;
        @Override public int classId() { return constructor; }
    }

    public static class TL_phoneConnectionWebrtc extends PhoneConnection {
        public static final int constructor = 0x00086da7;
        @Override public int classId() { return constructor; }
    }

    public static class InputCheckPasswordSRP extends TLObject {
        public static final int constructor = 0xb37c0410;
        public long srp_id;
        public byte[] A;
        public byte[] M1;

        public static InputCheckPasswordSRP TLdeserialize(InputSerializedData stream, int constructor, boolean ex) {
            InputCheckPasswordSRP result = null;
            switch (constructor) {
                case 0xb37c0410: result = new TLRPC.InputCheckPasswordSRP(); break;
                case 0x18be39ee: result = new TLRPC.TL_inputCheckPasswordEmpty(); break;
                case 0xd62d3221: result = new TLRPC.TL_inputCheckPasswordSRP(); break;
            }
            return TLObject.finish(result, stream, constructor, ex, "InputCheckPasswordSRP");
        }
        public static final Companion Companion = new Companion();
        public static class Companion {
            public InputCheckPasswordSRP TLdeserialize(InputSerializedData stream, int constructor, boolean ex) {
                return TLRPC.InputCheckPasswordSRP.TLdeserialize(stream, constructor, ex);
            }
        }
        @Override public int classId() { return constructor; }
        @Override public void readParams(InputSerializedData stream, boolean ex) {
            srp_id = stream.readInt64(ex);
            A = TLObject.readNullableBytes(stream, ex);
            M1 = TLObject.readNullableBytes(stream, ex);
        }
        @Override protected void writeParams(OutputSerializedData stream) {
            stream.writeInt64(srp_id);
            TLObject.writeNullableBytes(stream, A);
            TLObject.writeNullableBytes(stream, M1);
        }
    }

    public static class TL_inputCheckPasswordEmpty extends InputCheckPasswordSRP {
        public static final int constructor = 0x18be39ee;
        @Override public int classId() { return constructor; }
    }

    public static class TL_inputCheckPasswordSRP extends InputCheckPasswordSRP {
        public static final int constructor = 0xd62d3221;
        @Override public int classId() { return constructor; }
    }

    public static class InlineQueryPeerType extends TLObject {
        public static final int constructor = 0x1f4b62aa;

        public static InlineQueryPeerType TLdeserialize(InputSerializedData stream, int constructor, boolean ex) {
            InlineQueryPeerType result = null;
            switch (constructor) {
                case 0x1f4b62aa: result = new TLRPC.InlineQueryPeerType(); break;
                case 0x21e3a318: result = new TLRPC.TL_inlineQueryPeerTypeSameBotPM(); break;
                case 0x610a0feb: result = new TLRPC.TL_inlineQueryPeerTypePM(); break;
                case 0x3b48d7fa: result = new TLRPC.TL_inlineQueryPeerTypeChat(); break;
                case 0xf5f0d608: result = new TLRPC.TL_inlineQueryPeerTypeMegagroup(); break;
                case 0x9b746b33: result = new TLRPC.TL_inlineQueryPeerTypeBroadcast(); break;
                case 0xcc8e1041: result = new TLRPC.TL_inlineQueryPeerTypeBotPM(); break;
            }
            return TLObject.finish(result, stream, constructor, ex, "InlineQueryPeerType");
        }
        public static final Companion Companion = new Companion();
        public static class Companion {
            public InlineQueryPeerType TLdeserialize(InputSerializedData stream, int constructor, boolean ex) {
                return TLRPC.InlineQueryPeerType.TLdeserialize(stream, constructor, ex);
            }
        }
        @Override public int classId() { return constructor; }
    }

    public static class TL_inlineQueryPeerTypeSameBotPM extends InlineQueryPeerType {
        public static final int constructor = 0x21e3a318;
        @Override public int classId() { return constructor; }
    }

    public static class TL_inlineQueryPeerTypePM extends InlineQueryPeerType {
        public static final int constructor = 0x610a0feb;
        @Override public int classId() { return constructor; }
    }

    public static class TL_inlineQueryPeerTypeChat extends InlineQueryPeerType {
        public static final int constructor = 0x3b48d7fa;
        @Override public int classId() { return constructor; }
    }

    public static class TL_inlineQueryPeerTypeMegagroup extends InlineQueryPeerType {
        public static final int constructor = 0xf5f0d608;
        @Override public int classId() { return constructor; }
    }

    public static class TL_inlineQueryPeerTypeBroadcast extends InlineQueryPeerType {
        public static final int constructor = 0x9b746b33;
        @Override public int classId() { return constructor; }
    }

    public static class TL_inlineQueryPeerTypeBotPM extends InlineQueryPeerType {
        public static final int constructor = 0xcc8e1041;
        @Override public int classId() { return constructor; }
    }

    public static class RequestPeerType extends TLObject {
        public static final int constructor = 0xb3f4a62e;
        public int flags;
        public boolean bot;
        public boolean creator;
        public boolean has_username;
        public boolean forum;

        public static RequestPeerType TLdeserialize(InputSerializedData stream, int constructor, boolean ex) {
            RequestPeerType result = null;
            switch (constructor) {
                case 0xb3f4a62e: result = new TLRPC.RequestPeerType(); break;
                case 0x736e066c: result = new TLRPC.TL_requestPeerTypeUser(); break;
                case 0x9b60228f: result = new TLRPC.TL_requestPeerTypeChat(); break;
                case 0x83a749a8: result = new TLRPC.TL_requestPeerTypeBroadcast(); break;
            }
            return TLObject.finish(result, stream, constructor, ex, "RequestPeerType");
        }
        public static final Companion Companion = new Companion();
        public static class Companion {
            public RequestPeerType TLdeserialize(InputSerializedData stream, int constructor, boolean ex) {
                return TLRPC.RequestPeerType.TLdeserialize(stream, constructor, ex);
            }
        }
        @Override public int classId() { return constructor; }
        @Override public void readParams(InputSerializedData stream, boolean ex) {
            flags = stream.readInt32(ex);
            bot = stream.readBool(ex);
            creator = stream.readBool(ex);
            has_username = stream.readBool(ex);
            forum = stream.readBool(ex);
        }
        @Override protected void writeParams(OutputSerializedData stream) {
            stream.writeInt32(flags);
            stream.writeBool(bot);
            stream.writeBool(creator);
            stream.writeBool(has_username);
            stream.writeBool(forum);
        }
    }

    public static class TL_requestPeerTypeUser extends RequestPeerType {
        public static final int constructor = 0x736e066c;
        @Override public int classId() { return constructor; }
    }

    public static class TL_requestPeerTypeChat extends RequestPeerType {
        public static final int constructor = 0x9b60228f;
        @Override public int classId() { return constructor; }
    }

    public static class TL_requestPeerTypeBroadcast extends RequestPeerType {
        public static final int constructor = 0x83a749a8;
        @Override public int classId() { return constructor; }
    }

    public static class InputInvoice extends TLObject {
        public static final int constructor = 0x8c58f85d;
        public InputPeer peer;
        public int msg_id;
        public String slug;

        public static InputInvoice TLdeserialize(InputSerializedData stream, int constructor, boolean ex) {
            InputInvoice result = null;
            switch (constructor) {
                case 0x8c58f85d: result = new TLRPC.InputInvoice(); break;
                case 0x8c40d722: result = new TLRPC.TL_inputInvoiceMessage(); break;
                case 0xe69129e4: result = new TLRPC.TL_inputInvoiceSlug(); break;
                case 0x05b8ea8b: result = new TLRPC.TL_inputInvoiceStars(); break;
            }
            return TLObject.finish(result, stream, constructor, ex, "InputInvoice");
        }
        public static final Companion Companion = new Companion();
        public static class Companion {
            public InputInvoice TLdeserialize(InputSerializedData stream, int constructor, boolean ex) {
                return TLRPC.InputInvoice.TLdeserialize(stream, constructor, ex);
            }
        }
        @Override public int classId() { return constructor; }
        @Override public void readParams(InputSerializedData stream, boolean ex) {
            peer = TLObject.readNullable(stream, ex, InputPeer::TLdeserialize);
            msg_id = stream.readInt32(ex);
            slug = TLObject.readNullableString(stream, ex);
        }
        @Override protected void writeParams(OutputSerializedData stream) {
            TLObject.writeNullable(stream, peer);
            stream.writeInt32(msg_id);
            TLObject.writeNullableString(stream, slug);
        }
    }

    public static class TL_inputInvoiceMessage extends InputInvoice {
        public static final int constructor = 0x8c40d722;
        @Override public int classId() { return constructor; }
    }

    public static class TL_inputInvoiceSlug extends InputInvoice {
        public static final int constructor = 0xe69129e4;
        @Override public int classId() { return constructor; }
    }

    public static class TL_inputInvoiceStars extends InputInvoice {
        public static final int constructor = 0x05b8ea8b;
        @Override public int classId() { return constructor; }
    }

    public static class TL_labeledPrice extends TLObject {
        public static final int constructor = 0xb3b451f9;
        public String label;
        public long amount;

        public static TL_labeledPrice TLdeserialize(InputSerializedData stream, int constructor, boolean ex) {
            TL_labeledPrice result = null;
            switch (constructor) {
                case 0xb3b451f9: result = new TLRPC.TL_labeledPrice(); break;
            }
            return TLObject.finish(result, stream, constructor, ex, "TL_labeledPrice");
        }
        public static final Companion Companion = new Companion();
        public static class Companion {
            public TL_labeledPrice TLdeserialize(InputSerializedData stream, int constructor, boolean ex) {
                return TLRPC.TL_labeledPrice.TLdeserialize(stream, constructor, ex);
            }
        }
        @Override public int classId() { return constructor; }
        @Override public void readParams(InputSerializedData stream, boolean ex) {
            label = TLObject.readNullableString(stream, ex);
            amount = stream.readInt64(ex);
        }
        @Override protected void writeParams(OutputSerializedData stream) {
            TLObject.writeNullableString(stream, label);
            stream.writeInt64(amount);
        }
    }

    public static class TL_invoice extends TLObject {
        public static final int constructor = 0x2a731bce;
        public int flags;
        public boolean test;
        public boolean name_requested;
        public boolean phone_requested;
        public boolean email_requested;
        public boolean shipping_address_requested;
        public boolean flexible;
        public String currency;
        public ArrayList<TL_labeledPrice> prices = new ArrayList<>();

        public static TL_invoice TLdeserialize(InputSerializedData stream, int constructor, boolean ex) {
            TL_invoice result = null;
            switch (constructor) {
                case 0x2a731bce: result = new TLRPC.TL_invoice(); break;
            }
            return TLObject.finish(result, stream, constructor, ex, "TL_invoice");
        }
        public static final Companion Companion = new Companion();
        public static class Companion {
            public TL_invoice TLdeserialize(InputSerializedData stream, int constructor, boolean ex) {
                return TLRPC.TL_invoice.TLdeserialize(stream, constructor, ex);
            }
        }
        @Override public int classId() { return constructor; }
        @Override public void readParams(InputSerializedData stream, boolean ex) {
            flags = stream.readInt32(ex);
            test = stream.readBool(ex);
            name_requested = stream.readBool(ex);
            phone_requested = stream.readBool(ex);
            email_requested = stream.readBool(ex);
            shipping_address_requested = stream.readBool(ex);
            flexible = stream.readBool(ex);
            currency = TLObject.readNullableString(stream, ex);
            prices = Vector.deserialize(stream, TL_labeledPrice::TLdeserialize, ex);
        }
        @Override protected void writeParams(OutputSerializedData stream) {
            stream.writeInt32(flags);
            stream.writeBool(test);
            stream.writeBool(name_requested);
            stream.writeBool(phone_requested);
            stream.writeBool(email_requested);
            stream.writeBool(shipping_address_requested);
            stream.writeBool(flexible);
            TLObject.writeNullableString(stream, currency);
            Vector.serialize(stream, prices);
        }
    }

    public static class TL_postAddress extends TLObject {
        public static final int constructor = 0xb7301585;
        public String street_line1;
        public String street_line2;
        public String city;
        public String state;
        public String country_iso2;
        public String post_code;

        public static TL_postAddress TLdeserialize(InputSerializedData stream, int constructor, boolean ex) {
            TL_postAddress result = null;
            switch (constructor) {
                case 0xb7301585: result = new TLRPC.TL_postAddress(); break;
            }
            return TLObject.finish(result, stream, constructor, ex, "TL_postAddress");
        }
        public static final Companion Companion = new Companion();
        public static class Companion {
            public TL_postAddress TLdeserialize(InputSerializedData stream, int constructor, boolean ex) {
                return TLRPC.TL_postAddress.TLdeserialize(stream, constructor, ex);
            }
        }
        @Override public int classId() { return constructor; }
        @Override public void readParams(InputSerializedData stream, boolean ex) {
            street_line1 = TLObject.readNullableString(stream, ex);
            street_line2 = TLObject.readNullableString(stream, ex);
            city = TLObject.readNullableString(stream, ex);
            state = TLObject.readNullableString(stream, ex);
            country_iso2 = TLObject.readNullableString(stream, ex);
            post_code = TLObject.readNullableString(stream, ex);
        }
        @Override protected void writeParams(OutputSerializedData stream) {
            TLObject.writeNullableString(stream, street_line1);
            TLObject.writeNullableString(stream, street_line2);
            TLObject.writeNullableString(stream, city);
            TLObject.writeNullableString(stream, state);
            TLObject.writeNullableString(stream, country_iso2);
            TLObject.writeNullableString(stream, post_code);
        }
    }

    public static class TL_paymentRequestedInfo extends TLObject {
        public static final int constructor = 0xd7e47a85;
        public int flags;
        public String name;
        public String phone;
        public String email;
        public TL_postAddress shipping_address;

        public static TL_paymentRequestedInfo TLdeserialize(InputSerializedData stream, int constructor, boolean ex) {
            TL_paymentRequestedInfo result = null;
            switch (constructor) {
                case 0xd7e47a85: result = new TLRPC.TL_paymentRequestedInfo(); break;
            }
            return TLObject.finish(result, stream, constructor, ex, "TL_paymentRequestedInfo");
        }
        public static final Companion Companion = new Companion();
        public static class Companion {
            public TL_paymentRequestedInfo TLdeserialize(InputSerializedData stream, int constructor, boolean ex) {
                return TLRPC.TL_paymentRequestedInfo.TLdeserialize(stream, constructor, ex);
            }
        }
        @Override public int classId() { return constructor; }
        @Override public void readParams(InputSerializedData stream, boolean ex) {
            flags = stream.readInt32(ex);
            name = TLObject.readNullableString(stream, ex);
            phone = TLObject.readNullableString(stream, ex);
            email = TLObject.readNullableString(stream, ex);
            shipping_address = TLObject.readNullable(stream, ex, TL_postAddress::TLdeserialize);
        }
        @Override protected void writeParams(OutputSerializedData stream) {
            stream.writeInt32(flags);
            TLObject.writeNullableString(stream, name);
            TLObject.writeNullableString(stream, phone);
            TLObject.writeNullableString(stream, email);
            TLObject.writeNullable(stream, shipping_address);
        }
    }

    public static class TL_paymentSavedCredentialsCard extends TLObject {
        public static final int constructor = 0xd8698e06;
        public String id;
        public String title;

        public static TL_paymentSavedCredentialsCard TLdeserialize(InputSerializedData stream, int constructor, boolean ex) {
            TL_paymentSavedCredentialsCard result = null;
            switch (constructor) {
                case 0xd8698e06: result = new TLRPC.TL_paymentSavedCredentialsCard(); break;
            }
            return TLObject.finish(result, stream, constructor, ex, "TL_paymentSavedCredentialsCard");
        }
        public static final Companion Companion = new Companion();
        public static class Companion {
            public TL_paymentSavedCredentialsCard TLdeserialize(InputSerializedData stream, int constructor, boolean ex) {
                return TLRPC.TL_paymentSavedCredentialsCard.TLdeserialize(stream, constructor, ex);
            }
        }
        @Override public int classId() { return constructor; }
        @Override public void readParams(InputSerializedData stream, boolean ex) {
            id = TLObject.readNullableString(stream, ex);
            title = TLObject.readNullableString(stream, ex);
        }
        @Override protected void writeParams(OutputSerializedData stream) {
            TLObject.writeNullableString(stream, id);
            TLObject.writeNullableString(stream, title);
        }
    }

    public static class TL_paymentFormMethod extends TLObject {
        public static final int constructor = 0x38a0b872;
        public String url;
        public String title;

        public static TL_paymentFormMethod TLdeserialize(InputSerializedData stream, int constructor, boolean ex) {
            TL_paymentFormMethod result = null;
            switch (constructor) {
                case 0x38a0b872: result = new TLRPC.TL_paymentFormMethod(); break;
            }
            return TLObject.finish(result, stream, constructor, ex, "TL_paymentFormMethod");
        }
        public static final Companion Companion = new Companion();
        public static class Companion {
            public TL_paymentFormMethod TLdeserialize(InputSerializedData stream, int constructor, boolean ex) {
                return TLRPC.TL_paymentFormMethod.TLdeserialize(stream, constructor, ex);
            }
        }
        @Override public int classId() { return constructor; }
        @Override public void readParams(InputSerializedData stream, boolean ex) {
            url = TLObject.readNullableString(stream, ex);
            title = TLObject.readNullableString(stream, ex);
        }
        @Override protected void writeParams(OutputSerializedData stream) {
            TLObject.writeNullableString(stream, url);
            TLObject.writeNullableString(stream, title);
        }
    }

    public static class TL_shippingOption extends TLObject {
        public static final int constructor = 0xff468dbb;
        public String id;
        public String title;
        public ArrayList<TL_labeledPrice> prices = new ArrayList<>();

        public static TL_shippingOption TLdeserialize(InputSerializedData stream, int constructor, boolean ex) {
            TL_shippingOption result = null;
            switch (constructor) {
                case 0xff468dbb: result = new TLRPC.TL_shippingOption(); break;
            }
            return TLObject.finish(result, stream, constructor, ex, "TL_shippingOption");
        }
        public static final Companion Companion = new Companion();
        public static class Companion {
            public TL_shippingOption TLdeserialize(InputSerializedData stream, int constructor, boolean ex) {
                return TLRPC.TL_shippingOption.TLdeserialize(stream, constructor, ex);
            }
        }
        @Override public int classId() { return constructor; }
        @Override public void readParams(InputSerializedData stream, boolean ex) {
            id = TLObject.readNullableString(stream, ex);
            title = TLObject.readNullableString(stream, ex);
            prices = Vector.deserialize(stream, TL_labeledPrice::TLdeserialize, ex);
        }
        @Override protected void writeParams(OutputSerializedData stream) {
            TLObject.writeNullableString(stream, id);
            TLObject.writeNullableString(stream, title);
            Vector.serialize(stream, prices);
        }
    }

    public static class PaymentForm extends TLObject {
        public static final int constructor = 0xec56d0f0;
        public int flags;
        public long form_id;
        public long bot_id;
        public String title;
        public String description;
        public WebDocument photo;
        public TL_invoice invoice;
        public long provider_id;
        public String url;
        public String native_provider;
        public TL_paymentRequestedInfo saved_info;
        public ArrayList<TL_paymentSavedCredentialsCard> saved_credentials = new ArrayList<>();
        public ArrayList<TL_paymentFormMethod> additional_methods = new ArrayList<>();
        public ArrayList<User> users = new ArrayList<>();
        public boolean can_save_credentials;
        public boolean password_missing;

        public static PaymentForm TLdeserialize(InputSerializedData stream, int constructor, boolean ex) {
            PaymentForm result = null;
            switch (constructor) {
                case 0xec56d0f0: result = new TLRPC.PaymentForm(); break;
                case 0xd993669d: result = new TLRPC.TL_payments_paymentForm(); break;
                case 0x58a8dca9: result = new TLRPC.TL_payments_paymentFormStars(); break;
            }
            return TLObject.finish(result, stream, constructor, ex, "PaymentForm");
        }
        public static final Companion Companion = new Companion();
        public static class Companion {
            public PaymentForm TLdeserialize(InputSerializedData stream, int constructor, boolean ex) {
                return TLRPC.PaymentForm.TLdeserialize(stream, constructor, ex);
            }
        }
        @Override public int classId() { return constructor; }
        @Override public void readParams(InputSerializedData stream, boolean ex) {
            flags = stream.readInt32(ex);
            form_id = stream.readInt64(ex);
            bot_id = stream.readInt64(ex);
            title = TLObject.readNullableString(stream, ex);
            description = TLObject.readNullableString(stream, ex);
            photo = TLObject.readNullable(stream, ex, WebDocument::TLdeserialize);
            invoice = TLObject.readNullable(stream, ex, TL_invoice::TLdeserialize);
            provider_id = stream.readInt64(ex);
            url = TLObject.readNullableString(stream, ex);
            native_provider = TLObject.readNullableString(stream, ex);
            saved_info = TLObject.readNullable(stream, ex, TL_paymentRequestedInfo::TLdeserialize);
            saved_credentials = Vector.deserialize(stream, TL_paymentSavedCredentialsCard::TLdeserialize, ex);
            additional_methods = Vector.deserialize(stream, TL_paymentFormMethod::TLdeserialize, ex);
            users = Vector.deserialize(stream, User::TLdeserialize, ex);
            can_save_credentials = stream.readBool(ex);
            password_missing = stream.readBool(ex);
        }
        @Override protected void writeParams(OutputSerializedData stream) {
            stream.writeInt32(flags);
            stream.writeInt64(form_id);
            stream.writeInt64(bot_id);
            TLObject.writeNullableString(stream, title);
            TLObject.writeNullableString(stream, description);
            TLObject.writeNullable(stream, photo);
            TLObject.writeNullable(stream, invoice);
            stream.writeInt64(provider_id);
            TLObject.writeNullableString(stream, url);
            TLObject.writeNullableString(stream, native_provider);
            TLObject.writeNullable(stream, saved_info);
            Vector.serialize(stream, saved_credentials);
            Vector.serialize(stream, additional_methods);
            Vector.serialize(stream, users);
            stream.writeBool(can_save_credentials);
            stream.writeBool(password_missing);
        }
    }

    public static class TL_payments_paymentForm extends PaymentForm {
        public static final int constructor = 0xd993669d;
        @Override public int classId() { return constructor; }
    }

    public static class TL_payments_paymentFormStars extends PaymentForm {
        public static final int constructor = 0x58a8dca9;
        @Override public int classId() { return constructor; }
    }

    public static class PaymentReceipt extends TLObject {
        public static final int constructor = 0xdcdaaaea;
        public int flags;
        public int date;
        public long bot_id;
        public long provider_id;
        public String title;
        public String description;
        public WebDocument photo;
        public TL_invoice invoice;
        public TL_paymentRequestedInfo info;
        public TL_shippingOption shipping;
        public long tip_amount;
        public String currency;
        public long total_amount;
        public String credentials_title;
        public ArrayList<User> users = new ArrayList<>();
        public String transaction_id;

        public static PaymentReceipt TLdeserialize(InputSerializedData stream, int constructor, boolean ex) {
            PaymentReceipt result = null;
            switch (constructor) {
                case 0xdcdaaaea: result = new TLRPC.PaymentReceipt(); break;
                case 0xc544cdad: result = new TLRPC.TL_payments_paymentReceipt(); break;
                case 0x0d5284c3: result = new TLRPC.TL_payments_paymentReceiptStars(); break;
            }
            return TLObject.finish(result, stream, constructor, ex, "PaymentReceipt");
        }
        public static final Companion Companion = new Companion();
        public static class Companion {
            public PaymentReceipt TLdeserialize(InputSerializedData stream, int constructor, boolean ex) {
                return TLRPC.PaymentReceipt.TLdeserialize(stream, constructor, ex);
            }
        }
        @Override public int classId() { return constructor; }
        @Override public void readParams(InputSerializedData stream, boolean ex) {
            flags = stream.readInt32(ex);
            date = stream.readInt32(ex);
            bot_id = stream.readInt64(ex);
            provider_id = stream.readInt64(ex);
            title = TLObject.readNullableString(stream, ex);
            description = TLObject.readNullableString(stream, ex);
            photo = TLObject.readNullable(stream, ex, WebDocument::TLdeserialize);
            invoice = TLObject.readNullable(stream, ex, TL_invoice::TLdeserialize);
            info = TLObject.readNullable(stream, ex, TL_paymentRequestedInfo::TLdeserialize);
            shipping = TLObject.readNullable(stream, ex, TL_shippingOption::TLdeserialize);
            tip_amount = stream.readInt64(ex);
            currency = TLObject.readNullableString(stream, ex);
            total_amount = stream.readInt64(ex);
            credentials_title = TLObject.readNullableString(stream, ex);
            users = Vector.deserialize(stream, User::TLdeserialize, ex);
            transaction_id = TLObject.readNullableString(stream, ex);
        }
        @Override protected void writeParams(OutputSerializedData stream) {
            stream.writeInt32(flags);
            stream.writeInt32(date);
            stream.writeInt64(bot_id);
            stream.writeInt64(provider_id);
            TLObject.writeNullableString(stream, title);
            TLObject.writeNullableString(stream, description);
            TLObject.writeNullable(stream, photo);
            TLObject.writeNullable(stream, invoice);
            TLObject.writeNullable(stream, info);
            TLObject.writeNullable(stream, shipping);
            stream.writeInt64(tip_amount);
            TLObject.writeNullableString(stream, currency);
            stream.writeInt64(total_amount);
            TLObject.writeNullableString(stream, credentials_title);
            Vector.serialize(stream, users);
            TLObject.writeNullableString(stream, transaction_id);
        }
    }

    public static class TL_payments_paymentReceipt extends PaymentReceipt {
        public static final int constructor = 0xc544cdad;
        @Override public int classId() { return constructor; }
    }

    public static class TL_payments_paymentReceiptStars extends PaymentReceipt {
        public static final int constructor = 0x0d5284c3;
        @Override public int classId() { return constructor; }
    }

    public static class TL_payments_validatedRequestedInfo extends TLObject {
        public static final int constructor = 0x28f4fa77;
        public int flags;
        public String id;
        public ArrayList<TL_shippingOption> shipping_options = new ArrayList<>();

        public static TL_payments_validatedRequestedInfo TLdeserialize(InputSerializedData stream, int constructor, boolean ex) {
            TL_payments_validatedRequestedInfo result = null;
            switch (constructor) {
                case 0x28f4fa77: result = new TLRPC.TL_payments_validatedRequestedInfo(); break;
            }
            return TLObject.finish(result, stream, constructor, ex, "TL_payments_validatedRequestedInfo");
        }
        public static final Companion Companion = new Companion();
        public static class Companion {
            public TL_payments_validatedRequestedInfo TLdeserialize(InputSerializedData stream, int constructor, boolean ex) {
                return TLRPC.TL_payments_validatedRequestedInfo.TLdeserialize(stream, constructor, ex);
            }
        }
        @Override public int classId() { return constructor; }
        @Override public void readParams(InputSerializedData stream, boolean ex) {
            flags = stream.readInt32(ex);
            id = TLObject.readNullableString(stream, ex);
            shipping_options = Vector.deserialize(stream, TL_shippingOption::TLdeserialize, ex);
        }
        @Override protected void writeParams(OutputSerializedData stream) {
            stream.writeInt32(flags);
            TLObject.writeNullableString(stream, id);
            Vector.serialize(stream, shipping_options);
        }
    }

    public static class TL_payments_validateRequestedInfo extends TLMethod {
        public static final int constructor = 0xd1c7cacc;
        public int flags;
        public boolean save;
        public InputInvoice invoice;
        public TL_paymentRequestedInfo info;

        public static TL_payments_validateRequestedInfo TLdeserialize(InputSerializedData stream, int constructor, boolean ex) {
            TL_payments_validateRequestedInfo result = null;
            switch (constructor) {
                case 0xd1c7cacc: result = new TLRPC.TL_payments_validateRequestedInfo(); break;
            }
            return TLObject.finish(result, stream, constructor, ex, "TL_payments_validateRequestedInfo");
        }
        public static final Companion Companion = new Companion();
        public static class Companion {
            public TL_payments_validateRequestedInfo TLdeserialize(InputSerializedData stream, int constructor, boolean ex) {
                return TLRPC.TL_payments_validateRequestedInfo.TLdeserialize(stream, constructor, ex);
            }
        }
        @Override public int classId() { return constructor; }
        @Override public void readParams(InputSerializedData stream, boolean ex) {
            flags = stream.readInt32(ex);
            save = stream.readBool(ex);
            invoice = TLObject.readNullable(stream, ex, InputInvoice::TLdeserialize);
            info = TLObject.readNullable(stream, ex, TL_paymentRequestedInfo::TLdeserialize);
        }
        @Override protected void writeParams(OutputSerializedData stream) {
            stream.writeInt32(flags);
            stream.writeBool(save);
            TLObject.writeNullable(stream, invoice);
            TLObject.writeNullable(stream, info);
        }
        @Override public TLObject deserializeResponse(InputSerializedData stream, int constructor, boolean ex) {
            return TL_payments_validatedRequestedInfo.TLdeserialize(stream, constructor, ex);
        }
    }

    public static class TL_payments_getPaymentForm extends TLMethod {
        public static final int constructor = 0x37148dbb;
        public int flags;
        public InputInvoice invoice;
        public TL_dataJSON theme_params;

        public static TL_payments_getPaymentForm TLdeserialize(InputSerializedData stream, int constructor, boolean ex) {
            TL_payments_getPaymentForm result = null;
            switch (constructor) {
                case 0x37148dbb: result = new TLRPC.TL_payments_getPaymentForm(); break;
            }
            return TLObject.finish(result, stream, constructor, ex, "TL_payments_getPaymentForm");
        }
        @Override public int classId() { return constructor; }
        @Override public void readParams(InputSerializedData stream, boolean ex) {
            flags = stream.readInt32(ex);
            invoice = TLObject.readNullable(stream, ex, InputInvoice::TLdeserialize);
            theme_params = TLObject.readNullable(stream, ex, TL_dataJSON::TLdeserialize);
        }
        @Override protected void writeParams(OutputSerializedData stream) {
            stream.writeInt32(flags);
            TLObject.writeNullable(stream, invoice);
            TLObject.writeNullable(stream, theme_params);
        }
        @Override public TLObject deserializeResponse(InputSerializedData stream, int constructor, boolean ex) {
            return PaymentForm.TLdeserialize(stream, constructor, ex);
        }
    }

    public static class InputPaymentCredentials extends TLObject {
        public static final int constructor = 0x3417d728;
        public int flags;
        public boolean save;
        public TL_dataJSON data;
        public String id;
        public byte[] tmp_password;

        public static InputPaymentCredentials TLdeserialize(InputSerializedData stream, int constructor, boolean ex) {
            InputPaymentCredentials result = null;
            switch (constructor) {
                case 0x3417d728: result = new TLRPC.TL_inputPaymentCredentials(); break;
                case 0xc10eb2cf: result = new TLRPC.TL_inputPaymentCredentialsSaved(); break;
            }
            return TLObject.finish(result, stream, constructor, ex, "InputPaymentCredentials");
        }
        @Override public int classId() { return constructor; }
        @Override public void readParams(InputSerializedData stream, boolean ex) {
            flags = stream.readInt32(ex);
            save = stream.readBool(ex);
            data = TLObject.readNullable(stream, ex, TL_dataJSON::TLdeserialize);
            id = TLObject.readNullableString(stream, ex);
            tmp_password = stream.readByteArray(ex);
        }
        @Override protected void writeParams(OutputSerializedData stream) {
            stream.writeInt32(flags);
            stream.writeBool(save);
            TLObject.writeNullable(stream, data);
            TLObject.writeNullableString(stream, id);
            stream.writeByteArray(tmp_password != null ? tmp_password : new byte[0]);
        }
    }

    public static class TL_inputPaymentCredentials extends InputPaymentCredentials {
        public static final int constructor = 0x3417d728;
        @Override public int classId() { return constructor; }
    }

    public static class TL_inputPaymentCredentialsSaved extends InputPaymentCredentials {
        public static final int constructor = 0xc10eb2cf;
        @Override public int classId() { return constructor; }
    }

    public static class TL_payments_sendPaymentForm extends TLMethod {
        public static final int constructor = 0x2d03522f;
        public int flags;
        public long form_id;
        public InputInvoice invoice;
        public String requested_info_id;
        public String shipping_option_id;
        public InputPaymentCredentials credentials;
        public long tip_amount;

        public static TL_payments_sendPaymentForm TLdeserialize(InputSerializedData stream, int constructor, boolean ex) {
            TL_payments_sendPaymentForm result = null;
            switch (constructor) {
                case 0x2d03522f: result = new TLRPC.TL_payments_sendPaymentForm(); break;
            }
            return TLObject.finish(result, stream, constructor, ex, "TL_payments_sendPaymentForm");
        }
        @Override public int classId() { return constructor; }
        @Override public void readParams(InputSerializedData stream, boolean ex) {
            flags = stream.readInt32(ex);
            form_id = stream.readInt64(ex);
            invoice = TLObject.readNullable(stream, ex, InputInvoice::TLdeserialize);
            requested_info_id = TLObject.readNullableString(stream, ex);
            shipping_option_id = TLObject.readNullableString(stream, ex);
            credentials = TLObject.readNullable(stream, ex, InputPaymentCredentials::TLdeserialize);
            tip_amount = stream.readInt64(ex);
        }
        @Override protected void writeParams(OutputSerializedData stream) {
            stream.writeInt32(flags);
            stream.writeInt64(form_id);
            TLObject.writeNullable(stream, invoice);
            TLObject.writeNullableString(stream, requested_info_id);
            TLObject.writeNullableString(stream, shipping_option_id);
            TLObject.writeNullable(stream, credentials);
            stream.writeInt64(tip_amount);
        }
        @Override public TLObject deserializeResponse(InputSerializedData stream, int constructor, boolean ex) {
            return TL_payments_paymentResult.TLdeserialize(stream, constructor, ex);
        }
    }

    /** The answer to a payment that was made: the updates it brought (the invoice's message marked paid ...). */
    public static class TL_payments_paymentResult extends TLObject {
        public static final int constructor = 0x4e5f810d;
        public Updates updates;

        public static TL_payments_paymentResult TLdeserialize(InputSerializedData stream, int constructor, boolean ex) {
            TL_payments_paymentResult result = null;
            switch (constructor) {
                case 0x4e5f810d: result = new TLRPC.TL_payments_paymentResult(); break;
            }
            return TLObject.finish(result, stream, constructor, ex, "TL_payments_paymentResult");
        }
        @Override public int classId() { return constructor; }
        @Override public void readParams(InputSerializedData stream, boolean ex) {
            updates = TLObject.readNullable(stream, ex, Updates::TLdeserialize);
        }
        @Override protected void writeParams(OutputSerializedData stream) {
            TLObject.writeNullable(stream, updates);
        }
    }

    public static class TL_dataJSON extends TLObject {
        public static final int constructor = 0x59a24c8c;
        public String data;

        public static TL_dataJSON TLdeserialize(InputSerializedData stream, int constructor, boolean ex) {
            TL_dataJSON result = null;
            switch (constructor) {
                case 0x59a24c8c: result = new TLRPC.TL_dataJSON(); break;
            }
            return TLObject.finish(result, stream, constructor, ex, "TL_dataJSON");
        }
        public static final Companion Companion = new Companion();
        public static class Companion {
            public TL_dataJSON TLdeserialize(InputSerializedData stream, int constructor, boolean ex) {
                return TLRPC.TL_dataJSON.TLdeserialize(stream, constructor, ex);
            }
        }
        @Override public int classId() { return constructor; }
        @Override public void readParams(InputSerializedData stream, boolean ex) {
            data = TLObject.readNullableString(stream, ex);
        }
        @Override protected void writeParams(OutputSerializedData stream) {
            TLObject.writeNullableString(stream, data);
        }
    }

    public static class TL_inputPaymentCredentialsGooglePay extends TLObject {
        public static final int constructor = 0x7d2be862;
        public TL_dataJSON payment_token;

        public static TL_inputPaymentCredentialsGooglePay TLdeserialize(InputSerializedData stream, int constructor, boolean ex) {
            TL_inputPaymentCredentialsGooglePay result = null;
            switch (constructor) {
                case 0x7d2be862: result = new TLRPC.TL_inputPaymentCredentialsGooglePay(); break;
            }
            return TLObject.finish(result, stream, constructor, ex, "TL_inputPaymentCredentialsGooglePay");
        }
        public static final Companion Companion = new Companion();
        public static class Companion {
            public TL_inputPaymentCredentialsGooglePay TLdeserialize(InputSerializedData stream, int constructor, boolean ex) {
                return TLRPC.TL_inputPaymentCredentialsGooglePay.TLdeserialize(stream, constructor, ex);
            }
        }
        @Override public int classId() { return constructor; }
        @Override public void readParams(InputSerializedData stream, boolean ex) {
            payment_token = TLObject.readNullable(stream, ex, TL_dataJSON::TLdeserialize);
        }
        @Override protected void writeParams(OutputSerializedData stream) {
            TLObject.writeNullable(stream, payment_token);
        }
    }

    public static class TL_payments_connectedStarRefBots extends TLObject {
        public static final int constructor = 0xd767a87f;
        public int count;
        public ArrayList<TL_payments.connectedBotStarRef> connected_bots = new ArrayList<>();
        public ArrayList<User> users = new ArrayList<>();

        public static TL_payments_connectedStarRefBots TLdeserialize(InputSerializedData stream, int constructor, boolean ex) {
            TL_payments_connectedStarRefBots result = null;
            switch (constructor) {
                case 0xd767a87f: result = new TLRPC.TL_payments_connectedStarRefBots(); break;
            }
            return TLObject.finish(result, stream, constructor, ex, "TL_payments_connectedStarRefBots");
        }
        public static final Companion Companion = new Companion();
        public static class Companion {
            public TL_payments_connectedStarRefBots TLdeserialize(InputSerializedData stream, int constructor, boolean ex) {
                return TLRPC.TL_payments_connectedStarRefBots.TLdeserialize(stream, constructor, ex);
            }
        }
        @Override public int classId() { return constructor; }
        @Override public void readParams(InputSerializedData stream, boolean ex) {
            count = stream.readInt32(ex);
            connected_bots = Vector.deserialize(stream, TL_payments.connectedBotStarRef::TLdeserialize, ex);
            users = Vector.deserialize(stream, User::TLdeserialize, ex);
        }
        @Override protected void writeParams(OutputSerializedData stream) {
            stream.writeInt32(count);
            Vector.serialize(stream, connected_bots);
            Vector.serialize(stream, users);
        }
    }

    public static class TL_langPackString extends TLObject {
        public static final int constructor = 0xd7b85b7a;
        public String key;
        public String value;

        public static TL_langPackString TLdeserialize(InputSerializedData stream, int constructor, boolean ex) {
            TL_langPackString result = null;
            switch (constructor) {
                case 0xd7b85b7a: result = new TLRPC.TL_langPackString(); break;
            }
            return TLObject.finish(result, stream, constructor, ex, "TL_langPackString");
        }
        public static final Companion Companion = new Companion();
        public static class Companion {
            public TL_langPackString TLdeserialize(InputSerializedData stream, int constructor, boolean ex) {
                return TLRPC.TL_langPackString.TLdeserialize(stream, constructor, ex);
            }
        }
        @Override public int classId() { return constructor; }
        @Override public void readParams(InputSerializedData stream, boolean ex) {
            key = TLObject.readNullableString(stream, ex);
            value = TLObject.readNullableString(stream, ex);
        }
        @Override protected void writeParams(OutputSerializedData stream) {
            TLObject.writeNullableString(stream, key);
            TLObject.writeNullableString(stream, value);
        }
    }

    public static class LangPackString extends TLObject {
        public static final int constructor = 0x8d86bb47;
        public String key;
        public String value;
        public String zero_value;
        public String one_value;
        public String two_value;
        public String few_value;
        public String many_value;
        public String other_value;

        public static LangPackString TLdeserialize(InputSerializedData stream, int constructor, boolean ex) {
            LangPackString result = null;
            switch (constructor) {
                case 0x8d86bb47: result = new TLRPC.LangPackString(); break;
                case 0xd7e2d144: result = new TLRPC.TL_langPackStringPluralized(); break;
                case 0x91e3c20b: result = new TLRPC.TL_langPackStringDeleted(); break;
            }
            return TLObject.finish(result, stream, constructor, ex, "LangPackString");
        }
        public static final Companion Companion = new Companion();
        public static class Companion {
            public LangPackString TLdeserialize(InputSerializedData stream, int constructor, boolean ex) {
                return TLRPC.LangPackString.TLdeserialize(stream, constructor, ex);
            }
        }
        @Override public int classId() { return constructor; }
        @Override public void readParams(InputSerializedData stream, boolean ex) {
            key = TLObject.readNullableString(stream, ex);
            value = TLObject.readNullableString(stream, ex);
            zero_value = TLObject.readNullableString(stream, ex);
            one_value = TLObject.readNullableString(stream, ex);
            two_value = TLObject.readNullableString(stream, ex);
            few_value = TLObject.readNullableString(stream, ex);
            many_value = TLObject.readNullableString(stream, ex);
            other_value = TLObject.readNullableString(stream, ex);
        }
        @Override protected void writeParams(OutputSerializedData stream) {
            TLObject.writeNullableString(stream, key);
            TLObject.writeNullableString(stream, value);
            TLObject.writeNullableString(stream, zero_value);
            TLObject.writeNullableString(stream, one_value);
            TLObject.writeNullableString(stream, two_value);
            TLObject.writeNullableString(stream, few_value);
            TLObject.writeNullableString(stream, many_value);
            TLObject.writeNullableString(stream, other_value);
        }
    }

    public static class TL_langPackStringPluralized extends LangPackString {
        public static final int constructor = 0xd7e2d144;
        @Override public int classId() { return constructor; }
    }

    public static class TL_langPackStringDeleted extends LangPackString {
        public static final int constructor = 0x91e3c20b;
        @Override public int classId() { return constructor; }
    }

    public static class TL_langpack_getStrings extends TLMethod {
        public static final int constructor = 0x2512621d;
        public String lang_pack;
        public String lang_code;
        public ArrayList<String> keys = new ArrayList<>();

        public static TL_langpack_getStrings TLdeserialize(InputSerializedData stream, int constructor, boolean ex) {
            TL_langpack_getStrings result = null;
            switch (constructor) {
                case 0x2512621d: result = new TLRPC.TL_langpack_getStrings(); break;
            }
            return TLObject.finish(result, stream, constructor, ex, "TL_langpack_getStrings");
        }
        public static final Companion Companion = new Companion();
        public static class Companion {
            public TL_langpack_getStrings TLdeserialize(InputSerializedData stream, int constructor, boolean ex) {
                return TLRPC.TL_langpack_getStrings.TLdeserialize(stream, constructor, ex);
            }
        }
        @Override public int classId() { return constructor; }
        @Override public void readParams(InputSerializedData stream, boolean ex) {
            lang_pack = TLObject.readNullableString(stream, ex);
            lang_code = TLObject.readNullableString(stream, ex);
            keys = Vector.deserializeString(stream, ex);
        }
        @Override protected void writeParams(OutputSerializedData stream) {
            TLObject.writeNullableString(stream, lang_pack);
            TLObject.writeNullableString(stream, lang_code);
            Vector.serializeString(stream, keys);
        }
        @Override public TLObject deserializeResponse(InputSerializedData stream, int constructor, boolean ex) {
            return TLObject.readVectorResponse(stream, constructor, ex, LangPackString::TLdeserialize);
        }
    }

    public static class MessageExtendedMedia extends TLObject {
        public static final int constructor = 0x2c9c65c6;
        public int w;
        public int h;
        public PhotoSize thumb;
        public double video_duration;
        public MessageMedia media;

        public static MessageExtendedMedia TLdeserialize(InputSerializedData stream, int constructor, boolean ex) {
            MessageExtendedMedia result = null;
            switch (constructor) {
                case 0x2c9c65c6: result = new TLRPC.MessageExtendedMedia(); break;
                case 0xa3340041: result = new TLRPC.TL_messageExtendedMediaPreview(); break;
                case 0xcd73929e: result = new TLRPC.TL_messageExtendedMedia(); break;
            }
            return TLObject.finish(result, stream, constructor, ex, "MessageExtendedMedia");
        }
        public static final Companion Companion = new Companion();
        public static class Companion {
            public MessageExtendedMedia TLdeserialize(InputSerializedData stream, int constructor, boolean ex) {
                return TLRPC.MessageExtendedMedia.TLdeserialize(stream, constructor, ex);
            }
        }
        @Override public int classId() { return constructor; }
        @Override public void readParams(InputSerializedData stream, boolean ex) {
            w = stream.readInt32(ex);
            h = stream.readInt32(ex);
            thumb = TLObject.readNullable(stream, ex, PhotoSize::TLdeserialize);
            video_duration = stream.readDouble(ex);
            media = TLObject.readNullable(stream, ex, MessageMedia::TLdeserialize);
        }
        @Override protected void writeParams(OutputSerializedData stream) {
            stream.writeInt32(w);
            stream.writeInt32(h);
            TLObject.writeNullable(stream, thumb);
            stream.writeDouble(video_duration);
            TLObject.writeNullable(stream, media);
        }
    }

    public static class TL_messageExtendedMediaPreview extends MessageExtendedMedia {
        public static final int constructor = 0xa3340041;
        @Override public int classId() { return constructor; }
    }

    public static class TL_messageExtendedMedia extends MessageExtendedMedia {
        public static final int constructor = 0xcd73929e;
        @Override public int classId() { return constructor; }
    }

    public static class messages_Chats extends TLObject {
        public static final int constructor = 0x083a348e;
        public int count;
        public ArrayList<Chat> chats = new ArrayList<>();

        public static messages_Chats TLdeserialize(InputSerializedData stream, int constructor, boolean ex) {
            messages_Chats result = null;
            switch (constructor) {
                case 0x083a348e: result = new TLRPC.messages_Chats(); break;
                case 0x5ea1836f: result = new TLRPC.TL_messages_chats(); break;
                case 0xe463e965: result = new TLRPC.TL_messages_chatsSlice(); break;
            }
            return TLObject.finish(result, stream, constructor, ex, "messages_Chats");
        }
        public static final Companion Companion = new Companion();
        public static class Companion {
            public messages_Chats TLdeserialize(InputSerializedData stream, int constructor, boolean ex) {
                return TLRPC.messages_Chats.TLdeserialize(stream, constructor, ex);
            }
        }
        @Override public int classId() { return constructor; }
        @Override public void readParams(InputSerializedData stream, boolean ex) {
            count = stream.readInt32(ex);
            chats = Vector.deserialize(stream, Chat::TLdeserialize, ex);
        }
        @Override protected void writeParams(OutputSerializedData stream) {
            stream.writeInt32(count);
            Vector.serialize(stream, chats);
        }
    }

    public static class TL_messages_chats extends messages_Chats {
        public static final int constructor = 0x5ea1836f;
        @Override public int classId() { return constructor; }
    }

    public static class TL_messages_chatsSlice extends messages_Chats {
        public static final int constructor = 0xe463e965;
        @Override public int classId() { return constructor; }
    }

    public static class PeerLocated extends TLObject {
        public static final int constructor = 0x18a2e134;
        public Peer peer;
        public int expires;
        public int distance;

        public static PeerLocated TLdeserialize(InputSerializedData stream, int constructor, boolean ex) {
            PeerLocated result = null;
            switch (constructor) {
                case 0x18a2e134: result = new TLRPC.PeerLocated(); break;
                case 0xc094fb05: result = new TLRPC.TL_peerLocated(); break;
                case 0xd41226b7: result = new TLRPC.TL_peerSelfLocated(); break;
            }
            return TLObject.finish(result, stream, constructor, ex, "PeerLocated");
        }
        public static final Companion Companion = new Companion();
        public static class Companion {
            public PeerLocated TLdeserialize(InputSerializedData stream, int constructor, boolean ex) {
                return TLRPC.PeerLocated.TLdeserialize(stream, constructor, ex);
            }
        }
        @Override public int classId() { return constructor; }
        @Override public void readParams(InputSerializedData stream, boolean ex) {
            peer = TLObject.readNullable(stream, ex, Peer::TLdeserialize);
            expires = stream.readInt32(ex);
            distance = stream.readInt32(ex);
        }
        @Override protected void writeParams(OutputSerializedData stream) {
            TLObject.writeNullable(stream, peer);
            stream.writeInt32(expires);
            stream.writeInt32(distance);
        }
    }

    public static class TL_peerLocated extends PeerLocated {
        public static final int constructor = 0xc094fb05;
        @Override public int classId() { return constructor; }
    }

    public static class TL_peerSelfLocated extends PeerLocated {
        public static final int constructor = 0xd41226b7;
        @Override public int classId() { return constructor; }
    }

    public static class PollAnswer extends TLObject {
        public static final int constructor = 0xbe0a5157;
        public TL_textWithEntities text;
        public byte[] option;

        public static PollAnswer TLdeserialize(InputSerializedData stream, int constructor, boolean ex) {
            PollAnswer result = null;
            switch (constructor) {
                case 0xbe0a5157: result = new TLRPC.PollAnswer(); break;
                case 0x853bbaff: result = new TLRPC.TL_pollAnswer(); break;
            }
            return TLObject.finish(result, stream, constructor, ex, "PollAnswer");
        }
        public static final Companion Companion = new Companion();
        public static class Companion {
            public PollAnswer TLdeserialize(InputSerializedData stream, int constructor, boolean ex) {
                return TLRPC.PollAnswer.TLdeserialize(stream, constructor, ex);
            }
        }
        @Override public int classId() { return constructor; }
        @Override public void readParams(InputSerializedData stream, boolean ex) {
            text = TLObject.readNullable(stream, ex, TL_textWithEntities::TLdeserialize);
            option = TLObject.readNullableBytes(stream, ex);
        }
        @Override protected void writeParams(OutputSerializedData stream) {
            TLObject.writeNullable(stream, text);
            TLObject.writeNullableBytes(stream, option);
        }
    }

    public static class TL_pollAnswer extends PollAnswer {
        public static final int constructor = 0x853bbaff;
        @Override public int classId() { return constructor; }
    }

    public static class TL_pollAnswerVoters extends TLObject {
        public static final int constructor = 0x7054b295;
        public int flags;
        public boolean chosen;
        public boolean correct;
        public byte[] option;
        public int voters;

        public static TL_pollAnswerVoters TLdeserialize(InputSerializedData stream, int constructor, boolean ex) {
            TL_pollAnswerVoters result = null;
            switch (constructor) {
                case 0x7054b295: result = new TLRPC.TL_pollAnswerVoters(); break;
            }
            return TLObject.finish(result, stream, constructor, ex, "TL_pollAnswerVoters");
        }
        public static final Companion Companion = new Companion();
        public static class Companion {
            public TL_pollAnswerVoters TLdeserialize(InputSerializedData stream, int constructor, boolean ex) {
                return TLRPC.TL_pollAnswerVoters.TLdeserialize(stream, constructor, ex);
            }
        }
        @Override public int classId() { return constructor; }
        @Override public void readParams(InputSerializedData stream, boolean ex) {
            flags = stream.readInt32(ex);
            chosen = stream.readBool(ex);
            correct = stream.readBool(ex);
            option = TLObject.readNullableBytes(stream, ex);
            voters = stream.readInt32(ex);
        }
        @Override protected void writeParams(OutputSerializedData stream) {
            stream.writeInt32(flags);
            stream.writeBool(chosen);
            stream.writeBool(correct);
            TLObject.writeNullableBytes(stream, option);
            stream.writeInt32(voters);
        }
    }

    public static class PollResults extends TLObject {
        public static final int constructor = 0x21cc231f;
        public int flags;
        public boolean min;
        public ArrayList<TL_pollAnswerVoters> results = new ArrayList<>();
        public int total_voters;
        public ArrayList<Peer> recent_voters = new ArrayList<>();
        public String solution;
        public ArrayList<MessageEntity> solution_entities = new ArrayList<>();

        public static PollResults TLdeserialize(InputSerializedData stream, int constructor, boolean ex) {
            PollResults result = null;
            switch (constructor) {
                case 0x21cc231f: result = new TLRPC.PollResults(); break;
                case 0xf9fa392e: result = new TLRPC.TL_pollResults(); break;
            }
            return TLObject.finish(result, stream, constructor, ex, "PollResults");
        }
        public static final Companion Companion = new Companion();
        public static class Companion {
            public PollResults TLdeserialize(InputSerializedData stream, int constructor, boolean ex) {
                return TLRPC.PollResults.TLdeserialize(stream, constructor, ex);
            }
        }
        @Override public int classId() { return constructor; }
        @Override public void readParams(InputSerializedData stream, boolean ex) {
            flags = stream.readInt32(ex);
            min = stream.readBool(ex);
            results = Vector.deserialize(stream, TL_pollAnswerVoters::TLdeserialize, ex);
            total_voters = stream.readInt32(ex);
            recent_voters = Vector.deserialize(stream, Peer::TLdeserialize, ex);
            solution = TLObject.readNullableString(stream, ex);
            solution_entities = Vector.deserialize(stream, MessageEntity::TLdeserialize, ex);
        }
        @Override protected void writeParams(OutputSerializedData stream) {
            stream.writeInt32(flags);
            stream.writeBool(min);
            Vector.serialize(stream, results);
            stream.writeInt32(total_voters);
            Vector.serialize(stream, recent_voters);
            TLObject.writeNullableString(stream, solution);
            Vector.serialize(stream, solution_entities);
        }
    }

    public static class TL_pollResults extends PollResults {
        public static final int constructor = 0xf9fa392e;
        @Override public int classId() { return constructor; }
    }

    public static class PrivacyRule extends TLObject {
        public static final int constructor = 0x09cf27e8;
        public ArrayList<Long> users = new ArrayList<>();
        public ArrayList<Long> chats = new ArrayList<>();

        public static PrivacyRule TLdeserialize(InputSerializedData stream, int constructor, boolean ex) {
            PrivacyRule result = null;
            switch (constructor) {
                case 0x09cf27e8: result = new TLRPC.PrivacyRule(); break;
                case 0xa36fef1d: result = new TLRPC.TL_privacyValueAllowContacts(); break;
                case 0x519551a3: result = new TLRPC.TL_privacyValueAllowAll(); break;
                case 0x9e51bbd4: result = new TLRPC.TL_privacyValueAllowUsers(); break;
                case 0x55b01ff8: result = new TLRPC.TL_privacyValueDisallowContacts(); break;
                case 0x1470538d: result = new TLRPC.TL_privacyValueDisallowAll(); break;
                case 0x7b589631: result = new TLRPC.TL_privacyValueDisallowUsers(); break;
                case 0x2a04a9e1: result = new TLRPC.TL_privacyValueAllowChatParticipants(); break;
                case 0xa156b33a: result = new TLRPC.TL_privacyValueDisallowChatParticipants(); break;
                case 0xfd9839ce: result = new TLRPC.TL_privacyValueAllowCloseFriends(); break;
                case 0x19daeb8a: result = new TLRPC.TL_privacyValueAllowPremium(); break;
                case 0xc66821e6: result = new TLRPC.TL_privacyValueAllowBots(); break;
                case 0x1afbc92b: result = new TLRPC.TL_privacyValueDisallowBots(); break;
            }
            return TLObject.finish(result, stream, constructor, ex, "PrivacyRule");
        }
        public static final Companion Companion = new Companion();
        public static class Companion {
            public PrivacyRule TLdeserialize(InputSerializedData stream, int constructor, boolean ex) {
                return TLRPC.PrivacyRule.TLdeserialize(stream, constructor, ex);
            }
        }
        @Override public int classId() { return constructor; }
        @Override public void readParams(InputSerializedData stream, boolean ex) {
            users = Vector.deserializeLong(stream, ex);
            chats = Vector.deserializeLong(stream, ex);
        }
        @Override protected void writeParams(OutputSerializedData stream) {
            Vector.serializeLong(stream, users);
            Vector.serializeLong(stream, chats);
        }
    }

    public static class TL_privacyValueAllowContacts extends PrivacyRule {
        public static final int constructor = 0xa36fef1d;
        @Override public int classId() { return constructor; }
    }

    public static class TL_privacyValueAllowAll extends PrivacyRule {
        public static final int constructor = 0x519551a3;
        @Override public int classId() { return constructor; }
    }

    public static class TL_privacyValueAllowUsers extends PrivacyRule {
        public static final int constructor = 0x9e51bbd4;
        @Override public int classId() { return constructor; }
    }

    public static class TL_privacyValueDisallowContacts extends PrivacyRule {
        public static final int constructor = 0x55b01ff8;
        @Override public int classId() { return constructor; }
    }

    public static class TL_privacyValueDisallowAll extends PrivacyRule {
        public static final int constructor = 0x1470538d;
        @Override public int classId() { return constructor; }
    }

    public static class TL_privacyValueDisallowUsers extends PrivacyRule {
        public static final int constructor = 0x7b589631;
        @Override public int classId() { return constructor; }
    }

    public static class TL_privacyValueAllowChatParticipants extends PrivacyRule {
        public static final int constructor = 0x2a04a9e1;
        @Override public int classId() { return constructor; }
    }

    public static class TL_privacyValueDisallowChatParticipants extends PrivacyRule {
        public static final int constructor = 0xa156b33a;
        @Override public int classId() { return constructor; }
    }

    public static class TL_privacyValueAllowCloseFriends extends PrivacyRule {
        public static final int constructor = 0xfd9839ce;
        @Override public int classId() { return constructor; }
    }

    public static class TL_privacyValueAllowPremium extends PrivacyRule {
        public static final int constructor = 0x19daeb8a;
        @Override public int classId() { return constructor; }
    }

    public static class TL_privacyValueAllowBots extends PrivacyRule {
        public static final int constructor = 0xc66821e6;
        @Override public int classId() { return constructor; }
    }

    public static class TL_privacyValueDisallowBots extends PrivacyRule {
        public static final int constructor = 0x1afbc92b;
        @Override public int classId() { return constructor; }
    }

    public static class StickerSetCovered extends TLObject {
        public static final int constructor = 0xcb4b0c5f;
        public StickerSet set;
        public Document cover;
        public ArrayList<Document> covers = new ArrayList<>();
        public ArrayList<Document> documents = new ArrayList<>();

        public static StickerSetCovered TLdeserialize(InputSerializedData stream, int constructor, boolean ex) {
            StickerSetCovered result = null;
            switch (constructor) {
                case 0xcb4b0c5f: result = new TLRPC.StickerSetCovered(); break;
                case 0x78e79481: result = new TLRPC.TL_stickerSetCovered(); break;
                case 0x85a3608e: result = new TLRPC.TL_stickerSetMultiCovered(); break;
                case 0x1a572422: result = new TLRPC.TL_stickerSetFullCovered(); break;
                case 0x81d2992a: result = new TLRPC.TL_stickerSetNoCovered(); break;
            }
            return TLObject.finish(result, stream, constructor, ex, "StickerSetCovered");
        }
        public static final Companion Companion = new Companion();
        public static class Companion {
            public StickerSetCovered TLdeserialize(InputSerializedData stream, int constructor, boolean ex) {
                return TLRPC.StickerSetCovered.TLdeserialize(stream, constructor, ex);
            }
        }
        @Override public int classId() { return constructor; }
        @Override public void readParams(InputSerializedData stream, boolean ex) {
            set = TLObject.readNullable(stream, ex, StickerSet::TLdeserialize);
            cover = TLObject.readNullable(stream, ex, Document::TLdeserialize);
            covers = Vector.deserialize(stream, Document::TLdeserialize, ex);
            documents = Vector.deserialize(stream, Document::TLdeserialize, ex);
        }
        @Override protected void writeParams(OutputSerializedData stream) {
            TLObject.writeNullable(stream, set);
            TLObject.writeNullable(stream, cover);
            Vector.serialize(stream, covers);
            Vector.serialize(stream, documents);
        }
    }

    public static class TL_stickerSetCovered extends StickerSetCovered {
        public static final int constructor = 0x78e79481;
        @Override public int classId() { return constructor; }
    }

    public static class TL_stickerSetMultiCovered extends StickerSetCovered {
        public static final int constructor = 0x85a3608e;
        @Override public int classId() { return constructor; }
    }

    public static class TL_stickerSetFullCovered extends StickerSetCovered {
        public static final int constructor = 0x1a572422;
        @Override public int classId() { return constructor; }
    }

    public static class TL_stickerSetNoCovered extends StickerSetCovered {
        public static final int constructor = 0x81d2992a;
        @Override public int classId() { return constructor; }
    }

    /** A sticker or emoji set with its stickers. */
    public static class TL_messages_stickerSet extends TLObject {
        public static final int constructor = 0x6e153f16;
        public StickerSet set;
        public ArrayList<Document> documents = new ArrayList<>();

        @Override public int classId() { return constructor; }
        @Override public void readParams(InputSerializedData stream, boolean ex) {
            set = TLObject.readNullable(stream, ex, StickerSet::TLdeserialize);
            documents = Vector.deserialize(stream, Document::TLdeserialize, ex);
        }
        @Override protected void writeParams(OutputSerializedData stream) {
            TLObject.writeNullable(stream, set);
            Vector.serialize(stream, documents);
        }
    }

    public static class TodoItem extends TLObject {
        public static final int constructor = 0xe593d0e8;
        public int id;
        public TL_textWithEntities title;

        public static TodoItem TLdeserialize(InputSerializedData stream, int constructor, boolean ex) {
            TodoItem result = null;
            switch (constructor) {
                case 0xe593d0e8: result = new TLRPC.TodoItem(); break;
                case 0x2b7bf8d1: result = new TLRPC.TL_todoItem(); break;
            }
            return TLObject.finish(result, stream, constructor, ex, "TodoItem");
        }
        public static final Companion Companion = new Companion();
        public static class Companion {
            public TodoItem TLdeserialize(InputSerializedData stream, int constructor, boolean ex) {
                return TLRPC.TodoItem.TLdeserialize(stream, constructor, ex);
            }
        }
        @Override public int classId() { return constructor; }
        @Override public void readParams(InputSerializedData stream, boolean ex) {
            id = stream.readInt32(ex);
            title = TLObject.readNullable(stream, ex, TL_textWithEntities::TLdeserialize);
        }
        @Override protected void writeParams(OutputSerializedData stream) {
            stream.writeInt32(id);
            TLObject.writeNullable(stream, title);
        }
    }

    public static class TL_todoItem extends TodoItem {
        public static final int constructor = 0x2b7bf8d1;
        @Override public int classId() { return constructor; }
    }

    public static class TL_todoList extends TLObject {
        public static final int constructor = 0x70a825d7;
        public int flags;
        public boolean others_can_append;
        public boolean others_can_complete;
        public TL_textWithEntities title;
        public ArrayList<TodoItem> list = new ArrayList<>();

        public static TL_todoList TLdeserialize(InputSerializedData stream, int constructor, boolean ex) {
            TL_todoList result = null;
            switch (constructor) {
                case 0x70a825d7: result = new TLRPC.TL_todoList(); break;
            }
            return TLObject.finish(result, stream, constructor, ex, "TL_todoList");
        }
        public static final Companion Companion = new Companion();
        public static class Companion {
            public TL_todoList TLdeserialize(InputSerializedData stream, int constructor, boolean ex) {
                return TLRPC.TL_todoList.TLdeserialize(stream, constructor, ex);
            }
        }
        @Override public int classId() { return constructor; }
        @Override public void readParams(InputSerializedData stream, boolean ex) {
            flags = stream.readInt32(ex);
            others_can_append = stream.readBool(ex);
            others_can_complete = stream.readBool(ex);
            title = TLObject.readNullable(stream, ex, TL_textWithEntities::TLdeserialize);
            list = Vector.deserialize(stream, TodoItem::TLdeserialize, ex);
        }
        @Override protected void writeParams(OutputSerializedData stream) {
            stream.writeInt32(flags);
            stream.writeBool(others_can_append);
            stream.writeBool(others_can_complete);
            TLObject.writeNullable(stream, title);
            Vector.serialize(stream, list);
        }
    }

    public static class Poll extends TLObject {
        public static final int constructor = 0xadf2c09b;
        public long id;
        public int flags;
        public boolean closed;
        public boolean public_voters;
        public boolean multiple_choice;
        public boolean quiz;
        public TL_textWithEntities question;
        public ArrayList<PollAnswer> answers = new ArrayList<>();
        public int close_period;
        public int close_date;

        public static Poll TLdeserialize(InputSerializedData stream, int constructor, boolean ex) {
            Poll result = null;
            switch (constructor) {
                case 0xadf2c09b: result = new TLRPC.Poll(); break;
                case 0xd1b036ef: result = new TLRPC.TL_poll(); break;
            }
            return TLObject.finish(result, stream, constructor, ex, "Poll");
        }
        public static final Companion Companion = new Companion();
        public static class Companion {
            public Poll TLdeserialize(InputSerializedData stream, int constructor, boolean ex) {
                return TLRPC.Poll.TLdeserialize(stream, constructor, ex);
            }
        }
        @Override public int classId() { return constructor; }
        @Override public void readParams(InputSerializedData stream, boolean ex) {
            id = stream.readInt64(ex);
            flags = stream.readInt32(ex);
            closed = stream.readBool(ex);
            public_voters = stream.readBool(ex);
            multiple_choice = stream.readBool(ex);
            quiz = stream.readBool(ex);
            question = TLObject.readNullable(stream, ex, TL_textWithEntities::TLdeserialize);
            answers = Vector.deserialize(stream, PollAnswer::TLdeserialize, ex);
            close_period = stream.readInt32(ex);
            close_date = stream.readInt32(ex);
        }
        @Override protected void writeParams(OutputSerializedData stream) {
            stream.writeInt64(id);
            stream.writeInt32(flags);
            stream.writeBool(closed);
            stream.writeBool(public_voters);
            stream.writeBool(multiple_choice);
            stream.writeBool(quiz);
            TLObject.writeNullable(stream, question);
            Vector.serialize(stream, answers);
            stream.writeInt32(close_period);
            stream.writeInt32(close_date);
        }
    }

    public static class TL_poll extends Poll {
        public static final int constructor = 0xd1b036ef;
        @Override public int classId() { return constructor; }
    }

    public static class TL_game extends TLObject {
        public static final int constructor = 0x7627fd26;
        public int flags;
        public long id;
        public long access_hash;
        public String short_name;
        public String title;
        public String description;
        public Photo photo;
        public Document document;

        public static TL_game TLdeserialize(InputSerializedData stream, int constructor, boolean ex) {
            TL_game result = null;
            switch (constructor) {
                case 0x7627fd26: result = new TLRPC.TL_game(); break;
            }
            return TLObject.finish(result, stream, constructor, ex, "TL_game");
        }
        public static final Companion Companion = new Companion();
        public static class Companion {
            public TL_game TLdeserialize(InputSerializedData stream, int constructor, boolean ex) {
                return TLRPC.TL_game.TLdeserialize(stream, constructor, ex);
            }
        }
        @Override public int classId() { return constructor; }
        @Override public void readParams(InputSerializedData stream, boolean ex) {
            flags = stream.readInt32(ex);
            id = stream.readInt64(ex);
            access_hash = stream.readInt64(ex);
            short_name = TLObject.readNullableString(stream, ex);
            title = TLObject.readNullableString(stream, ex);
            description = TLObject.readNullableString(stream, ex);
            photo = TLObject.readNullable(stream, ex, Photo::TLdeserialize);
            document = TLObject.readNullable(stream, ex, Document::TLdeserialize);
        }
        @Override protected void writeParams(OutputSerializedData stream) {
            stream.writeInt32(flags);
            stream.writeInt64(id);
            stream.writeInt64(access_hash);
            TLObject.writeNullableString(stream, short_name);
            TLObject.writeNullableString(stream, title);
            TLObject.writeNullableString(stream, description);
            TLObject.writeNullable(stream, photo);
            TLObject.writeNullable(stream, document);
        }
    }

    public static class WebPageAttribute extends TLObject {
        public static final int constructor = 0x6999643b;
        public int flags;

        public static WebPageAttribute TLdeserialize(InputSerializedData stream, int constructor, boolean ex) {
            WebPageAttribute result = null;
            switch (constructor) {
                case 0x6999643b: result = new TLRPC.WebPageAttribute(); break;
                case 0x17ad446f: result = new TLRPC.TL_webPageAttributeTheme(); break;
                case 0x6b8ea75f: result = new TLRPC.TL_webPageAttributeStory(); break;
                case 0xc20ee244: result = new TLRPC.TL_webPageAttributeStarGiftAuction(); break;
            }
            return TLObject.finish(result, stream, constructor, ex, "WebPageAttribute");
        }
        public static final Companion Companion = new Companion();
        public static class Companion {
            public WebPageAttribute TLdeserialize(InputSerializedData stream, int constructor, boolean ex) {
                return TLRPC.WebPageAttribute.TLdeserialize(stream, constructor, ex);
            }
        }
        @Override public int classId() { return constructor; }
        @Override public void readParams(InputSerializedData stream, boolean ex) {
            flags = stream.readInt32(ex);
        }
        @Override protected void writeParams(OutputSerializedData stream) {
            stream.writeInt32(flags);
        }
    }

    public static class TL_webPageAttributeTheme extends WebPageAttribute {
        public static final int constructor = 0x17ad446f;
        @Override public int classId() { return constructor; }
    }

    public static class TL_webPageAttributeStory extends WebPageAttribute {
        public static final int constructor = 0x6b8ea75f;
        @Override public int classId() { return constructor; }
    }

    public static class TL_webPageAttributeStarGiftAuction extends WebPageAttribute {
        public static final int constructor = 0xc20ee244;
        @Override public int classId() { return constructor; }
    }

    public static class TL_attachMenuBots extends TLObject {
        public static final int constructor = 0x3c4301c0;
        public long hash;
        public ArrayList<TL_attachMenuBot> bots = new ArrayList<>();
        public ArrayList<User> users = new ArrayList<>();
        @Override public int classId() { return constructor; }
    }

    public static class TL_attachMenuBot extends TLObject {
        public static final int constructor = 0xeb169689;
        public int flags;
        public boolean inactive;
        public boolean has_settings;
        public boolean request_write_access;
        public boolean show_in_attach_menu;
        public boolean show_in_side_menu;
        public boolean side_menu_disclaimer_needed;
        public long bot_id;
        public String short_name;

        public static TL_attachMenuBot TLdeserialize(InputSerializedData stream, int constructor, boolean ex) {
            TL_attachMenuBot result = null;
            switch (constructor) {
                case 0xeb169689: result = new TLRPC.TL_attachMenuBot(); break;
            }
            return TLObject.finish(result, stream, constructor, ex, "TL_attachMenuBot");
        }
        public static final Companion Companion = new Companion();
        public static class Companion {
            public TL_attachMenuBot TLdeserialize(InputSerializedData stream, int constructor, boolean ex) {
                return TLRPC.TL_attachMenuBot.TLdeserialize(stream, constructor, ex);
            }
        }
        @Override public int classId() { return constructor; }
        @Override public void readParams(InputSerializedData stream, boolean ex) {
            flags = stream.readInt32(ex);
            inactive = stream.readBool(ex);
            has_settings = stream.readBool(ex);
            request_write_access = stream.readBool(ex);
            show_in_attach_menu = stream.readBool(ex);
            show_in_side_menu = stream.readBool(ex);
            side_menu_disclaimer_needed = stream.readBool(ex);
            bot_id = stream.readInt64(ex);
            short_name = TLObject.readNullableString(stream, ex);
        }
        @Override protected void writeParams(OutputSerializedData stream) {
            stream.writeInt32(flags);
            stream.writeBool(inactive);
            stream.writeBool(has_settings);
            stream.writeBool(request_write_access);
            stream.writeBool(show_in_attach_menu);
            stream.writeBool(show_in_side_menu);
            stream.writeBool(side_menu_disclaimer_needed);
            stream.writeInt64(bot_id);
            TLObject.writeNullableString(stream, short_name);
        }
    }

    public static class TL_channelAdminLogEvent extends TLObject {
        public static final int constructor = 0x1adb425a;
        public long id;
        public int date;
        public long user_id;
        public ChannelAdminLogEventAction action;

        public static TL_channelAdminLogEvent TLdeserialize(InputSerializedData stream, int constructor, boolean ex) {
            TL_channelAdminLogEvent result = null;
            switch (constructor) {
                case 0x1adb425a: result = new TLRPC.TL_channelAdminLogEvent(); break;
            }
            return TLObject.finish(result, stream, constructor, ex, "TL_channelAdminLogEvent");
        }
        public static final Companion Companion = new Companion();
        public static class Companion {
            public TL_channelAdminLogEvent TLdeserialize(InputSerializedData stream, int constructor, boolean ex) {
                return TLRPC.TL_channelAdminLogEvent.TLdeserialize(stream, constructor, ex);
            }
        }
        @Override public int classId() { return constructor; }
        @Override public void readParams(InputSerializedData stream, boolean ex) {
            id = stream.readInt64(ex);
            date = stream.readInt32(ex);
            user_id = stream.readInt64(ex);
            action = TLObject.readNullable(stream, ex, ChannelAdminLogEventAction::TLdeserialize);
        }
        @Override protected void writeParams(OutputSerializedData stream) {
            stream.writeInt64(id);
            stream.writeInt32(date);
            stream.writeInt64(user_id);
            TLObject.writeNullable(stream, action);
        }
    }

    public static class ChannelAdminLogEventAction extends TLObject {
        public static final int constructor = 0x13575c0c;
        public String prev_value;
        public String new_value;
        public Message message;
        public Message prev_message;
        public Message new_message;

        public static ChannelAdminLogEventAction TLdeserialize(InputSerializedData stream, int constructor, boolean ex) {
            ChannelAdminLogEventAction result = null;
            switch (constructor) {
                case 0x13575c0c: result = new TLRPC.ChannelAdminLogEventAction(); break;
                case 0x0759ed99: result = new TLRPC.TL_channelAdminLogEventActionChangeTitle(); break;
                case 0x999bb711: result = new TLRPC.TL_channelAdminLogEventActionChangeAbout(); break;
                case 0x55b73716: result = new TLRPC.TL_channelAdminLogEventActionDeleteMessage(); break;
                case 0x7de2d2c2: result = new TLRPC.TL_channelAdminLogEventActionEditMessage(); break;
            }
            return TLObject.finish(result, stream, constructor, ex, "ChannelAdminLogEventAction");
        }
        public static final Companion Companion = new Companion();
        public static class Companion {
            public ChannelAdminLogEventAction TLdeserialize(InputSerializedData stream, int constructor, boolean ex) {
                return TLRPC.ChannelAdminLogEventAction.TLdeserialize(stream, constructor, ex);
            }
        }
        @Override public int classId() { return constructor; }
        @Override public void readParams(InputSerializedData stream, boolean ex) {
            prev_value = TLObject.readNullableString(stream, ex);
            new_value = TLObject.readNullableString(stream, ex);
            message = TLObject.readNullable(stream, ex, Message::TLdeserialize);
            prev_message = TLObject.readNullable(stream, ex, Message::TLdeserialize);
            new_message = TLObject.readNullable(stream, ex, Message::TLdeserialize);
        }
        @Override protected void writeParams(OutputSerializedData stream) {
            TLObject.writeNullableString(stream, prev_value);
            TLObject.writeNullableString(stream, new_value);
            TLObject.writeNullable(stream, message);
            TLObject.writeNullable(stream, prev_message);
            TLObject.writeNullable(stream, new_message);
        }
    }

    public static class TL_channelAdminLogEventActionChangeTitle extends ChannelAdminLogEventAction {
        public static final int constructor = 0x0759ed99;
        @Override public int classId() { return constructor; }
    }

    public static class TL_channelAdminLogEventActionChangeAbout extends ChannelAdminLogEventAction {
        public static final int constructor = 0x999bb711;
        @Override public int classId() { return constructor; }
    }

    public static class TL_channelAdminLogEventActionDeleteMessage extends ChannelAdminLogEventAction {
        public static final int constructor = 0x55b73716;
        @Override public int classId() { return constructor; }
    }

    public static class TL_channelAdminLogEventActionEditMessage extends ChannelAdminLogEventAction {
        public static final int constructor = 0x7de2d2c2;
        @Override public int classId() { return constructor; }
    }

    public static class TL_channels_adminLogResults extends TLObject {
        public static final int constructor = 0x1bb397a3;
        public ArrayList<TL_channelAdminLogEvent> events = new ArrayList<>();
        public ArrayList<Chat> chats = new ArrayList<>();
        public ArrayList<User> users = new ArrayList<>();

        public static TL_channels_adminLogResults TLdeserialize(InputSerializedData stream, int constructor, boolean ex) {
            TL_channels_adminLogResults result = null;
            switch (constructor) {
                case 0x1bb397a3: result = new TLRPC.TL_channels_adminLogResults(); break;
            }
            return TLObject.finish(result, stream, constructor, ex, "TL_channels_adminLogResults");
        }
        public static final Companion Companion = new Companion();
        public static class Companion {
            public TL_channels_adminLogResults TLdeserialize(InputSerializedData stream, int constructor, boolean ex) {
                return TLRPC.TL_channels_adminLogResults.TLdeserialize(stream, constructor, ex);
            }
        }
        @Override public int classId() { return constructor; }
        @Override public void readParams(InputSerializedData stream, boolean ex) {
            events = Vector.deserialize(stream, new org.sylelin.tgnet.TLRPC_TL_channels_adminLogResults_readParams_1(TL_channelAdminLogEvent.Companion)::deserialize, ex);
            chats = Vector.deserialize(stream, new org.sylelin.tgnet.TLRPC_TL_channels_adminLogResults_readParams_2(Chat.Companion)::deserialize, ex);
            users = Vector.deserialize(stream, new org.sylelin.tgnet.TLRPC_TL_channels_adminLogResults_readParams_3(User.Companion)::deserialize, ex);
        }
        @Override protected void writeParams(OutputSerializedData stream) {
            Vector.serialize(stream, events);
            Vector.serialize(stream, chats);
            Vector.serialize(stream, users);
        }
    }

    public static class TL_channels_getAdminLog extends TLMethod {
        public static final int constructor = 0x33ddf480;
        public int flags;
        public InputChannel channel;
        public String q;
        public long max_id;
        public long min_id;
        public int limit;

        public static TL_channels_getAdminLog TLdeserialize(InputSerializedData stream, int constructor, boolean ex) {
            TL_channels_getAdminLog result = null;
            switch (constructor) {
                case 0x33ddf480: result = new TLRPC.TL_channels_getAdminLog(); break;
            }
            return TLObject.finish(result, stream, constructor, ex, "TL_channels_getAdminLog");
        }
        public static final Companion Companion = new Companion();
        public static class Companion {
            public TL_channels_getAdminLog TLdeserialize(InputSerializedData stream, int constructor, boolean ex) {
                return TLRPC.TL_channels_getAdminLog.TLdeserialize(stream, constructor, ex);
            }
        }
        @Override public int classId() { return constructor; }
        @Override public void readParams(InputSerializedData stream, boolean ex) {
            flags = stream.readInt32(ex);
            channel = TLObject.readNullable(stream, ex, InputChannel::TLdeserialize);
            q = stream.readString(ex);
            max_id = stream.readInt64(ex);
            min_id = stream.readInt64(ex);
            limit = stream.readInt32(ex);
        }
        @Override protected void writeParams(OutputSerializedData stream) {
            stream.writeInt32(flags);
            TLObject.writeNullable(stream, channel);
            stream.writeString(q);
            stream.writeInt64(max_id);
            stream.writeInt64(min_id);
            stream.writeInt32(limit);
        }
        @Override public TLObject deserializeResponse(InputSerializedData stream, int constructor, boolean ex) {
            return TL_channels_adminLogResults.TLdeserialize(stream, constructor, ex);
        }
    }

    public static class ChannelParticipant extends TLObject {
        public static final int constructor = 0xf2c76b62;
        public int flags;
        public Peer peer;
        public long user_id;
        public long inviter_id;
        public int date;
        public String rank;

        public static ChannelParticipant TLdeserialize(InputSerializedData stream, int constructor, boolean ex) {
            ChannelParticipant result = null;
            switch (constructor) {
                case 0xf2c76b62: result = new TLRPC.ChannelParticipant(); break;
                case 0x931f3829: result = new TLRPC.TL_channelParticipant(); break;
                case 0x88670ea1: result = new TLRPC.TL_channelParticipantSelf(); break;
                case 0x8cf26469: result = new TLRPC.TL_channelParticipantCreator(); break;
                case 0xfd9782dd: result = new TLRPC.TL_channelParticipantAdmin(); break;
                case 0xda38ee59: result = new TLRPC.TL_channelParticipantBanned(); break;
                case 0x894bd0aa: result = new TLRPC.TL_channelParticipantLeft(); break;
            }
            return TLObject.finish(result, stream, constructor, ex, "ChannelParticipant");
        }
        public static final Companion Companion = new Companion();
        public static class Companion {
            public ChannelParticipant TLdeserialize(InputSerializedData stream, int constructor, boolean ex) {
                return TLRPC.ChannelParticipant.TLdeserialize(stream, constructor, ex);
            }
        }
        @Override public int classId() { return constructor; }
        @Override public void readParams(InputSerializedData stream, boolean ex) {
            flags = stream.readInt32(ex);
            peer = TLObject.readNullable(stream, ex, Peer::TLdeserialize);
            user_id = stream.readInt64(ex);
            inviter_id = stream.readInt64(ex);
            date = stream.readInt32(ex);
            rank = TLObject.readNullableString(stream, ex);
        }
        @Override protected void writeParams(OutputSerializedData stream) {
            stream.writeInt32(flags);
            TLObject.writeNullable(stream, peer);
            stream.writeInt64(user_id);
            stream.writeInt64(inviter_id);
            stream.writeInt32(date);
            TLObject.writeNullableString(stream, rank);
        }
    }

    public static class TL_channelParticipant extends ChannelParticipant {
        public static final int constructor = 0x931f3829;
        @Override public int classId() { return constructor; }
    }

    public static class TL_channelParticipantSelf extends ChannelParticipant {
        public static final int constructor = 0x88670ea1;
        @Override public int classId() { return constructor; }
    }

    public static class TL_channelParticipantCreator extends ChannelParticipant {
        public static final int constructor = 0x8cf26469;
        @Override public int classId() { return constructor; }
    }

    public static class TL_channelParticipantAdmin extends ChannelParticipant {
        public static final int constructor = 0xfd9782dd;
        @Override public int classId() { return constructor; }
    }

    public static class TL_channelParticipantBanned extends ChannelParticipant {
        public static final int constructor = 0xda38ee59;
        @Override public int classId() { return constructor; }
    }

    public static class TL_channelParticipantLeft extends ChannelParticipant {
        public static final int constructor = 0x894bd0aa;
        @Override public int classId() { return constructor; }
    }

    public static class TL_channels_channelParticipant extends TLObject {
        public static final int constructor = 0xd992239a;
        public ChannelParticipant participant;
        public ArrayList<Chat> chats = new ArrayList<>();
        public ArrayList<User> users = new ArrayList<>();

        public static TL_channels_channelParticipant TLdeserialize(InputSerializedData stream, int constructor, boolean ex) {
            TL_channels_channelParticipant result = null;
            switch (constructor) {
                case 0xd992239a: result = new TLRPC.TL_channels_channelParticipant(); break;
            }
            return TLObject.finish(result, stream, constructor, ex, "TL_channels_channelParticipant");
        }
        public static final Companion Companion = new Companion();
        public static class Companion {
            public TL_channels_channelParticipant TLdeserialize(InputSerializedData stream, int constructor, boolean ex) {
                return TLRPC.TL_channels_channelParticipant.TLdeserialize(stream, constructor, ex);
            }
        }
        @Override public int classId() { return constructor; }
        @Override public void readParams(InputSerializedData stream, boolean ex) {
            participant = TLObject.readNullable(stream, ex, ChannelParticipant::TLdeserialize);
            chats = Vector.deserialize(stream, new org.sylelin.tgnet.TLRPC_TL_channels_channelParticipant_readParams_1(Chat.Companion)::deserialize, ex);
            users = Vector.deserialize(stream, User::TLdeserialize, ex);
        }
        @Override protected void writeParams(OutputSerializedData stream) {
            TLObject.writeNullable(stream, participant);
            Vector.serialize(stream, chats);
            Vector.serialize(stream, users);
        }
    }

    public static class TL_channels_createChannel extends TLMethod {
        public static final int constructor = 0x897d07ce;
        public int flags;
        public boolean broadcast;
        public boolean megagroup;
        public boolean for_import;
        public boolean forum;
        public String title;
        public String about;
        public InputGeoPoint geo_point;
        public String address;
        public int ttl_period;

        public static TL_channels_createChannel TLdeserialize(InputSerializedData stream, int constructor, boolean ex) {
            TL_channels_createChannel result = null;
            switch (constructor) {
                case 0x897d07ce: result = new TLRPC.TL_channels_createChannel(); break;
            }
            return TLObject.finish(result, stream, constructor, ex, "TL_channels_createChannel");
        }
        public static final Companion Companion = new Companion();
        public static class Companion {
            public TL_channels_createChannel TLdeserialize(InputSerializedData stream, int constructor, boolean ex) {
                return TLRPC.TL_channels_createChannel.TLdeserialize(stream, constructor, ex);
            }
        }
        @Override public int classId() { return constructor; }
        @Override public void readParams(InputSerializedData stream, boolean ex) {
            flags = stream.readInt32(ex);
            broadcast = stream.readBool(ex);
            megagroup = stream.readBool(ex);
            for_import = stream.readBool(ex);
            forum = stream.readBool(ex);
            title = TLObject.readNullableString(stream, ex);
            about = TLObject.readNullableString(stream, ex);
            geo_point = TLObject.readNullable(stream, ex, InputGeoPoint::TLdeserialize);
            address = TLObject.readNullableString(stream, ex);
            ttl_period = stream.readInt32(ex);
        }
        @Override protected void writeParams(OutputSerializedData stream) {
            stream.writeInt32(flags);
            stream.writeBool(broadcast);
            stream.writeBool(megagroup);
            stream.writeBool(for_import);
            stream.writeBool(forum);
            TLObject.writeNullableString(stream, title);
            TLObject.writeNullableString(stream, about);
            TLObject.writeNullable(stream, geo_point);
            TLObject.writeNullableString(stream, address);
            stream.writeInt32(ttl_period);
        }
        @Override public TLObject deserializeResponse(InputSerializedData stream, int constructor, boolean ex) {
            return Updates.TLdeserialize(stream, constructor, ex);
        }
    }

    public static class InputGeoPoint extends TLObject {
        public static final int constructor = 0x4b111614;
        public double lat;
        public double _long;
        public int accuracy_radius;

        public static InputGeoPoint TLdeserialize(InputSerializedData stream, int constructor, boolean ex) {
            InputGeoPoint result = null;
            switch (constructor) {
                case 0x4b111614: result = new TLRPC.InputGeoPoint(); break;
                case 0x26a52703: result = new TLRPC.TL_inputGeoPointEmpty(); break;
                case 0x702e30ea: result = new TLRPC.TL_inputGeoPoint(); break;
            }
            return TLObject.finish(result, stream, constructor, ex, "InputGeoPoint");
        }
        public static final Companion Companion = new Companion();
        public static class Companion {
            public InputGeoPoint TLdeserialize(InputSerializedData stream, int constructor, boolean ex) {
                return TLRPC.InputGeoPoint.TLdeserialize(stream, constructor, ex);
            }
        }
        @Override public int classId() { return constructor; }
        @Override public void readParams(InputSerializedData stream, boolean ex) {
            lat = stream.readDouble(ex);
            _long = stream.readDouble(ex);
            accuracy_radius = stream.readInt32(ex);
        }
        @Override protected void writeParams(OutputSerializedData stream) {
            stream.writeDouble(lat);
            stream.writeDouble(_long);
            stream.writeInt32(accuracy_radius);
        }
    }

    public static class TL_inputGeoPointEmpty extends InputGeoPoint {
        public static final int constructor = 0x26a52703;
        @Override public int classId() { return constructor; }
    }

    public static class TL_inputGeoPoint extends InputGeoPoint {
        public static final int constructor = 0x702e30ea;
        @Override public int classId() { return constructor; }
    }

    public static class TL_channels_getChannels extends TLMethod {
        public static final int constructor = 0x9c08a1aa;
        public ArrayList<InputChannel> id = new ArrayList<>();

        public static TL_channels_getChannels TLdeserialize(InputSerializedData stream, int constructor, boolean ex) {
            TL_channels_getChannels result = null;
            switch (constructor) {
                case 0x9c08a1aa: result = new TLRPC.TL_channels_getChannels(); break;
            }
            return TLObject.finish(result, stream, constructor, ex, "TL_channels_getChannels");
        }
        public static final Companion Companion = new Companion();
        public static class Companion {
            public TL_channels_getChannels TLdeserialize(InputSerializedData stream, int constructor, boolean ex) {
                return TLRPC.TL_channels_getChannels.TLdeserialize(stream, constructor, ex);
            }
        }
        @Override public int classId() { return constructor; }
        @Override public void readParams(InputSerializedData stream, boolean ex) {
            id = Vector.deserialize(stream, InputChannel::TLdeserialize, ex);
        }
        @Override protected void writeParams(OutputSerializedData stream) {
            Vector.serialize(stream, id);
        }
        @Override public TLObject deserializeResponse(InputSerializedData stream, int constructor, boolean ex) {
            return messages_Chats.TLdeserialize(stream, constructor, ex);
        }
    }

    public static class TL_channels_leaveChannel extends TLMethod {
        public static final int constructor = 0x2b194486;
        public InputChannel channel;

        public static TL_channels_leaveChannel TLdeserialize(InputSerializedData stream, int constructor, boolean ex) {
            TL_channels_leaveChannel result = null;
            switch (constructor) {
                case 0x2b194486: result = new TLRPC.TL_channels_leaveChannel(); break;
            }
            return TLObject.finish(result, stream, constructor, ex, "TL_channels_leaveChannel");
        }
        public static final Companion Companion = new Companion();
        public static class Companion {
            public TL_channels_leaveChannel TLdeserialize(InputSerializedData stream, int constructor, boolean ex) {
                return TLRPC.TL_channels_leaveChannel.TLdeserialize(stream, constructor, ex);
            }
        }
        @Override public int classId() { return constructor; }
        @Override public void readParams(InputSerializedData stream, boolean ex) {
            channel = TLObject.readNullable(stream, ex, InputChannel::TLdeserialize);
        }
        @Override protected void writeParams(OutputSerializedData stream) {
            TLObject.writeNullable(stream, channel);
        }
        @Override public TLObject deserializeResponse(InputSerializedData stream, int constructor, boolean ex) {
            return Updates.TLdeserialize(stream, constructor, ex);
        }
    }

    public static class TL_channels_readHistory extends TLMethod {
        public static final int constructor = 0xeb74a97c;
        public InputChannel channel;
        public int max_id;

        public static TL_channels_readHistory TLdeserialize(InputSerializedData stream, int constructor, boolean ex) {
            TL_channels_readHistory result = null;
            switch (constructor) {
                case 0xeb74a97c: result = new TLRPC.TL_channels_readHistory(); break;
            }
            return TLObject.finish(result, stream, constructor, ex, "TL_channels_readHistory");
        }
        public static final Companion Companion = new Companion();
        public static class Companion {
            public TL_channels_readHistory TLdeserialize(InputSerializedData stream, int constructor, boolean ex) {
                return TLRPC.TL_channels_readHistory.TLdeserialize(stream, constructor, ex);
            }
        }
        @Override public int classId() { return constructor; }
        @Override public void readParams(InputSerializedData stream, boolean ex) {
            channel = TLObject.readNullable(stream, ex, InputChannel::TLdeserialize);
            max_id = stream.readInt32(ex);
        }
        @Override protected void writeParams(OutputSerializedData stream) {
            TLObject.writeNullable(stream, channel);
            stream.writeInt32(max_id);
        }
        @Override public TLObject deserializeResponse(InputSerializedData stream, int constructor, boolean ex) {
            return Bool.TLdeserialize(stream, constructor, ex);
        }
    }

    public static class TL_channels_readMessageContents extends TLMethod {
        public static final int constructor = 0x1f18cebc;
        public InputChannel channel;
        public ArrayList<Integer> id = new ArrayList<>();

        public static TL_channels_readMessageContents TLdeserialize(InputSerializedData stream, int constructor, boolean ex) {
            TL_channels_readMessageContents result = null;
            switch (constructor) {
                case 0x1f18cebc: result = new TLRPC.TL_channels_readMessageContents(); break;
            }
            return TLObject.finish(result, stream, constructor, ex, "TL_channels_readMessageContents");
        }
        public static final Companion Companion = new Companion();
        public static class Companion {
            public TL_channels_readMessageContents TLdeserialize(InputSerializedData stream, int constructor, boolean ex) {
                return TLRPC.TL_channels_readMessageContents.TLdeserialize(stream, constructor, ex);
            }
        }
        @Override public int classId() { return constructor; }
        @Override public void readParams(InputSerializedData stream, boolean ex) {
            channel = TLObject.readNullable(stream, ex, InputChannel::TLdeserialize);
            id = Vector.deserializeInt(stream, ex);
        }
        @Override protected void writeParams(OutputSerializedData stream) {
            TLObject.writeNullable(stream, channel);
            Vector.serializeInt(stream, id);
        }
        @Override public TLObject deserializeResponse(InputSerializedData stream, int constructor, boolean ex) {
            return Bool.TLdeserialize(stream, constructor, ex);
        }
    }

    public static class TL_channels_deleteMessages extends TLMethod {
        public static final int constructor = 0x84c1fd4e;
        public InputChannel channel;
        public ArrayList<Integer> id = new ArrayList<>();
        @Override public int classId() { return constructor; }
        @Override protected void writeParams(OutputSerializedData stream) {
            TLObject.writeNullable(stream, channel);
            Vector.serializeInt(stream, id);
        }
        @Override public TLObject deserializeResponse(InputSerializedData stream, int constructor, boolean ex) {
            return TL_messages_affectedMessages.TLdeserialize(stream, constructor, ex);
        }
    }

    public static class TL_sendAsPeer extends TLObject {
        public static final int constructor = 0xbfbde685;
        public int flags;
        public boolean premium_required;
        public Peer peer;

        public static TL_sendAsPeer TLdeserialize(InputSerializedData stream, int constructor, boolean ex) {
            TL_sendAsPeer result = null;
            switch (constructor) {
                case 0xbfbde685: result = new TLRPC.TL_sendAsPeer(); break;
            }
            return TLObject.finish(result, stream, constructor, ex, "TL_sendAsPeer");
        }
        public static final Companion Companion = new Companion();
        public static class Companion {
            public TL_sendAsPeer TLdeserialize(InputSerializedData stream, int constructor, boolean ex) {
                return TLRPC.TL_sendAsPeer.TLdeserialize(stream, constructor, ex);
            }
        }
        @Override public int classId() { return constructor; }
        @Override public void readParams(InputSerializedData stream, boolean ex) {
            flags = stream.readInt32(ex);
            premium_required = stream.readBool(ex);
            peer = TLObject.readNullable(stream, ex, Peer::TLdeserialize);
        }
        @Override protected void writeParams(OutputSerializedData stream) {
            stream.writeInt32(flags);
            stream.writeBool(premium_required);
            TLObject.writeNullable(stream, peer);
        }
    }

    public static class TL_channels_sendAsPeers extends TLObject {
        public static final int constructor = 0x4110d4a5;
        public ArrayList<TL_sendAsPeer> peers = new ArrayList<>();
        public ArrayList<Chat> chats = new ArrayList<>();
        public ArrayList<User> users = new ArrayList<>();

        public static TL_channels_sendAsPeers TLdeserialize(InputSerializedData stream, int constructor, boolean ex) {
            TL_channels_sendAsPeers result = null;
            switch (constructor) {
                case 0x4110d4a5: result = new TLRPC.TL_channels_sendAsPeers(); break;
            }
            return TLObject.finish(result, stream, constructor, ex, "TL_channels_sendAsPeers");
        }
        public static final Companion Companion = new Companion();
        public static class Companion {
            public TL_channels_sendAsPeers TLdeserialize(InputSerializedData stream, int constructor, boolean ex) {
                return TLRPC.TL_channels_sendAsPeers.TLdeserialize(stream, constructor, ex);
            }
        }
        @Override public int classId() { return constructor; }
        @Override public void readParams(InputSerializedData stream, boolean ex) {
            peers = Vector.deserialize(stream, TL_sendAsPeer::TLdeserialize, ex);
            chats = Vector.deserialize(stream, Chat::TLdeserialize, ex);
            users = Vector.deserialize(stream, User::TLdeserialize, ex);
        }
        @Override protected void writeParams(OutputSerializedData stream) {
            Vector.serialize(stream, peers);
            Vector.serialize(stream, chats);
            Vector.serialize(stream, users);
        }
    }


    public static class TL_channels_getSendAs extends TLMethod {
        public static final int constructor = 0xe785a43f;
        public int flags;
        public InputPeer peer;
        @Override public int classId() { return constructor; }
        @Override protected void writeParams(OutputSerializedData stream) {
            stream.writeInt32(flags);
            TLObject.writeNullable(stream, peer);
        }
        @Override public TLObject deserializeResponse(InputSerializedData stream, int constructor, boolean ex) {
            return TL_channels_sendAsPeers.TLdeserialize(stream, constructor, ex);
        }
    }

    public static class TL_channels_getFullChannel extends TLMethod {
        public static final int constructor = 0x08736a09;
        public InputChannel channel;
        @Override public int classId() { return constructor; }
        @Override protected void writeParams(OutputSerializedData stream) {
            TLObject.writeNullable(stream, channel);
        }
    }

    public static class TL_messages_getFullChat extends TLMethod {
        public static final int constructor = 0xaeb00b34;
        public long chat_id;
        @Override public int classId() { return constructor; }
        @Override protected void writeParams(OutputSerializedData stream) {
            stream.writeInt64(chat_id);
        }
    }

    public static class TL_messages_chatFull extends TLObject {
        public static final int constructor = 0xe5d7d19c;
        public ChatFull full_chat;
        public ArrayList<Chat> chats = new ArrayList<>();
        public ArrayList<User> users = new ArrayList<>();
        @Override public int classId() { return constructor; }
    }

    public static class TL_channels_convertToGigagroup extends TLMethod {
        public static final int constructor = 0x0b290c69;
        public InputChannel channel;
        @Override public int classId() { return constructor; }
        @Override protected void writeParams(OutputSerializedData stream) {
            TLObject.writeNullable(stream, channel);
        }
        @Override public TLObject deserializeResponse(InputSerializedData stream, int constructor, boolean ex) {
            return Updates.TLdeserialize(stream, constructor, ex);
        }
    }

    public static class TL_channels_editTitle extends TLMethod {
        public static final int constructor = 0x566decd0;
        public InputChannel channel;
        public String title;
        @Override public int classId() { return constructor; }
        @Override protected void writeParams(OutputSerializedData stream) {
            TLObject.writeNullable(stream, channel);
            TLObject.writeNullableString(stream, title);
        }
    }

    public static class TL_messages_editChatTitle extends TLMethod {
        public static final int constructor = 0x73783ffd;
        public long chat_id;
        public String title;
        @Override public int classId() { return constructor; }
        @Override protected void writeParams(OutputSerializedData stream) {
            stream.writeInt64(chat_id);
            TLObject.writeNullableString(stream, title);
        }
    }

    public static class TL_messages_editChatAbout extends TLMethod {
        public static final int constructor = 0xdef60797;
        public InputPeer peer;
        public String about;
        @Override public int classId() { return constructor; }
        @Override protected void writeParams(OutputSerializedData stream) {
            TLObject.writeNullable(stream, peer);
            TLObject.writeNullableString(stream, about);
        }
    }

    public static class TL_channels_togglePreHistoryHidden extends TLMethod {
        public static final int constructor = 0xeabbb94c;
        public InputChannel channel;
        public boolean enabled;
        @Override public int classId() { return constructor; }
        @Override protected void writeParams(OutputSerializedData stream) {
            TLObject.writeNullable(stream, channel);
            stream.writeBool(enabled);
        }
    }

    public static class TL_factCheck extends TLObject {
        public static final int constructor = 0x0c6ba7fc;
        public int flags;
        public boolean need_check;
        public String country;
        public TL_textWithEntities text;
        public long hash;

        public static TL_factCheck TLdeserialize(InputSerializedData stream, int constructor, boolean ex) {
            TL_factCheck result = null;
            switch (constructor) {
                case 0x0c6ba7fc: result = new TLRPC.TL_factCheck(); break;
            }
            return TLObject.finish(result, stream, constructor, ex, "TL_factCheck");
        }
        public static final Companion Companion = new Companion();
        public static class Companion {
            public TL_factCheck TLdeserialize(InputSerializedData stream, int constructor, boolean ex) {
                return TLRPC.TL_factCheck.TLdeserialize(stream, constructor, ex);
            }
        }
        @Override public int classId() { return constructor; }
        @Override public void readParams(InputSerializedData stream, boolean ex) {
            flags = stream.readInt32(ex);
            need_check = stream.readBool(ex);
            country = TLObject.readNullableString(stream, ex);
            text = TLObject.readNullable(stream, ex, TL_textWithEntities::TLdeserialize);
            hash = stream.readInt64(ex);
        }
        @Override protected void writeParams(OutputSerializedData stream) {
            stream.writeInt32(flags);
            stream.writeBool(need_check);
            TLObject.writeNullableString(stream, country);
            TLObject.writeNullable(stream, text);
            stream.writeInt64(hash);
        }
    }

    public static class TL_getFactCheck extends TLMethod {
        public static final int constructor = 0xee766506;
        public InputPeer peer;
        public ArrayList<Integer> msg_id = new ArrayList<>();

        public static TL_getFactCheck TLdeserialize(InputSerializedData stream, int constructor, boolean ex) {
            TL_getFactCheck result = null;
            switch (constructor) {
                case 0xee766506: result = new TLRPC.TL_getFactCheck(); break;
            }
            return TLObject.finish(result, stream, constructor, ex, "TL_getFactCheck");
        }
        public static final Companion Companion = new Companion();
        public static class Companion {
            public TL_getFactCheck TLdeserialize(InputSerializedData stream, int constructor, boolean ex) {
                return TLRPC.TL_getFactCheck.TLdeserialize(stream, constructor, ex);
            }
        }
        @Override public int classId() { return constructor; }
        @Override public void readParams(InputSerializedData stream, boolean ex) {
            peer = TLObject.readNullable(stream, ex, InputPeer::TLdeserialize);
            msg_id = Vector.deserializeInt(stream, ex);
        }
        @Override protected void writeParams(OutputSerializedData stream) {
            TLObject.writeNullable(stream, peer);
            Vector.serializeInt(stream, msg_id);
        }
        @Override public TLObject deserializeResponse(InputSerializedData stream, int constructor, boolean ex) {
            return TLObject.readVectorResponse(stream, constructor, ex, new org.sylelin.tgnet.TLRPCTLGetFactCheckDeserializeResponseClosure(TL_factCheck.Companion)::deserialize);
        }
    }

    public static class TL_fileHash extends TLObject {
        public static final int constructor = 0x1e7526d7;
        public long offset;
        public int limit;
        public byte[] hash;

        public static TL_fileHash TLdeserialize(InputSerializedData stream, int constructor, boolean ex) {
            TL_fileHash result = null;
            switch (constructor) {
                case 0x1e7526d7: result = new TLRPC.TL_fileHash(); break;
            }
            return TLObject.finish(result, stream, constructor, ex, "TL_fileHash");
        }
        public static final Companion Companion = new Companion();
        public static class Companion {
            public TL_fileHash TLdeserialize(InputSerializedData stream, int constructor, boolean ex) {
                return TLRPC.TL_fileHash.TLdeserialize(stream, constructor, ex);
            }
        }
        @Override public int classId() { return constructor; }
        @Override public void readParams(InputSerializedData stream, boolean ex) {
            offset = stream.readInt64(ex);
            limit = stream.readInt32(ex);
            hash = TLObject.readNullableBytes(stream, ex);
        }
        @Override protected void writeParams(OutputSerializedData stream) {
            stream.writeInt64(offset);
            stream.writeInt32(limit);
            TLObject.writeNullableBytes(stream, hash);
        }
    }

    public static class TL_folderPeer extends TLObject {
        public static final int constructor = 0x086c4f5a;
        public Peer peer;
        public int folder_id;

        public static TL_folderPeer TLdeserialize(InputSerializedData stream, int constructor, boolean ex) {
            TL_folderPeer result = null;
            switch (constructor) {
                case 0x086c4f5a: result = new TLRPC.TL_folderPeer(); break;
            }
            return TLObject.finish(result, stream, constructor, ex, "TL_folderPeer");
        }
        public static final Companion Companion = new Companion();
        public static class Companion {
            public TL_folderPeer TLdeserialize(InputSerializedData stream, int constructor, boolean ex) {
                return TLRPC.TL_folderPeer.TLdeserialize(stream, constructor, ex);
            }
        }
        @Override public int classId() { return constructor; }
        @Override public void readParams(InputSerializedData stream, boolean ex) {
            peer = TLObject.readNullable(stream, ex, Peer::TLdeserialize);
            folder_id = stream.readInt32(ex);
        }
        @Override protected void writeParams(OutputSerializedData stream) {
            TLObject.writeNullable(stream, peer);
            stream.writeInt32(folder_id);
        }
    }

    public static class TL_forumTopic extends TLObject {
        public static final int constructor = 0x76864562;
        public int flags;
        public boolean my;
        public boolean closed;
        public boolean pinned;
        public boolean isShort;
        public boolean hidden;
        public int id;
        public int date;
        public String title;
        public int icon_color;
        public long icon_emoji_id;
        public int top_message;
        public int read_inbox_max_id;
        public int read_outbox_max_id;
        public int unread_count;
        public int unread_mentions_count;
        public int unread_reactions_count;
        public Peer from_id;
        public PeerNotifySettings notify_settings;
        public DraftMessage draft;
        public Message topMessage;
        public int totalMessagesCount;

        public static TL_forumTopic TLdeserialize(InputSerializedData stream, int constructor, boolean ex) {
            TL_forumTopic result = null;
            switch (constructor) {
                case 0x76864562: result = new TLRPC.TL_forumTopic(); break;
            }
            return TLObject.finish(result, stream, constructor, ex, "TL_forumTopic");
        }
        public static final Companion Companion = new Companion();
        public static class Companion {
            public TL_forumTopic TLdeserialize(InputSerializedData stream, int constructor, boolean ex) {
                return TLRPC.TL_forumTopic.TLdeserialize(stream, constructor, ex);
            }
        }
        @Override public int classId() { return constructor; }
        @Override public void readParams(InputSerializedData stream, boolean ex) {
            flags = stream.readInt32(ex);
            my = stream.readBool(ex);
            closed = stream.readBool(ex);
            pinned = stream.readBool(ex);
            isShort = stream.readBool(ex);
            hidden = stream.readBool(ex);
            id = stream.readInt32(ex);
            date = stream.readInt32(ex);
            title = TLObject.readNullableString(stream, ex);
            icon_color = stream.readInt32(ex);
            icon_emoji_id = stream.readInt64(ex);
            top_message = stream.readInt32(ex);
            read_inbox_max_id = stream.readInt32(ex);
            read_outbox_max_id = stream.readInt32(ex);
            unread_count = stream.readInt32(ex);
            unread_mentions_count = stream.readInt32(ex);
            unread_reactions_count = stream.readInt32(ex);
            from_id = TLObject.readNullable(stream, ex, Peer::TLdeserialize);
            notify_settings = TLObject.readNullable(stream, ex, PeerNotifySettings::TLdeserialize);
            draft = TLObject.readNullable(stream, ex, DraftMessage::TLdeserialize);
        }
        @Override protected void writeParams(OutputSerializedData stream) {
            stream.writeInt32(flags);
            stream.writeBool(my);
            stream.writeBool(closed);
            stream.writeBool(pinned);
            stream.writeBool(isShort);
            stream.writeBool(hidden);
            stream.writeInt32(id);
            stream.writeInt32(date);
            TLObject.writeNullableString(stream, title);
            stream.writeInt32(icon_color);
            stream.writeInt64(icon_emoji_id);
            stream.writeInt32(top_message);
            stream.writeInt32(read_inbox_max_id);
            stream.writeInt32(read_outbox_max_id);
            stream.writeInt32(unread_count);
            stream.writeInt32(unread_mentions_count);
            stream.writeInt32(unread_reactions_count);
            TLObject.writeNullable(stream, from_id);
            TLObject.writeNullable(stream, notify_settings);
            TLObject.writeNullable(stream, draft);
        }
    }

    public static class help_AppUpdate extends TLObject {
        public static final int constructor = 0x108dc9c6;
        public int flags;
        public boolean can_not_skip;
        public int id;
        public String version;
        public String text;
        public ArrayList<MessageEntity> entities = new ArrayList<>();
        public Document document;
        public String url;
        public Document sticker;

        public static help_AppUpdate TLdeserialize(InputSerializedData stream, int constructor, boolean ex) {
            help_AppUpdate result = null;
            switch (constructor) {
                case 0x108dc9c6: result = new TLRPC.help_AppUpdate(); break;
                case 0x0526d380: result = new TLRPC.TL_help_appUpdate(); break;
                case 0x1b3c26a0: result = new TLRPC.TL_help_noAppUpdate(); break;
            }
            return TLObject.finish(result, stream, constructor, ex, "help_AppUpdate");
        }
        public static final Companion Companion = new Companion();
        public static class Companion {
            public help_AppUpdate TLdeserialize(InputSerializedData stream, int constructor, boolean ex) {
                return TLRPC.help_AppUpdate.TLdeserialize(stream, constructor, ex);
            }
        }
        @Override public int classId() { return constructor; }
        @Override public void readParams(InputSerializedData stream, boolean ex) {
            flags = stream.readInt32(ex);
            can_not_skip = stream.readBool(ex);
            id = stream.readInt32(ex);
            version = TLObject.readNullableString(stream, ex);
            text = TLObject.readNullableString(stream, ex);
            entities = Vector.deserialize(stream, new org.sylelin.tgnet.TLRPCTLHelpAppUpdateReadParamsClosure(MessageEntity.Companion)::deserialize, ex);
            document = TLObject.readNullable(stream, ex, Document::TLdeserialize);
            url = TLObject.readNullableString(stream, ex);
            sticker = TLObject.readNullable(stream, ex, Document::TLdeserialize);
        }
        @Override protected void writeParams(OutputSerializedData stream) {
            stream.writeInt32(flags);
            stream.writeBool(can_not_skip);
            stream.writeInt32(id);
            TLObject.writeNullableString(stream, version);
            TLObject.writeNullableString(stream, text);
            Vector.serialize(stream, entities);
            TLObject.writeNullable(stream, document);
            TLObject.writeNullableString(stream, url);
            TLObject.writeNullable(stream, sticker);
        }
    }

    public static class TL_help_appUpdate extends help_AppUpdate {
        public static final int constructor = 0x0526d380;
        @Override public int classId() { return constructor; }
    }

    public static class TL_help_noAppUpdate extends help_AppUpdate {
        public static final int constructor = 0x1b3c26a0;
        @Override public int classId() { return constructor; }
    }

    public static class TL_help_getAppUpdate extends TLMethod {
        public static final int constructor = 0xd0ef1b29;
        public String source;

        public static TL_help_getAppUpdate TLdeserialize(InputSerializedData stream, int constructor, boolean ex) {
            TL_help_getAppUpdate result = null;
            switch (constructor) {
                case 0xd0ef1b29: result = new TLRPC.TL_help_getAppUpdate(); break;
            }
            return TLObject.finish(result, stream, constructor, ex, "TL_help_getAppUpdate");
        }
        public static final Companion Companion = new Companion();
        public static class Companion {
            public TL_help_getAppUpdate TLdeserialize(InputSerializedData stream, int constructor, boolean ex) {
                return TLRPC.TL_help_getAppUpdate.TLdeserialize(stream, constructor, ex);
            }
        }
        @Override public int classId() { return constructor; }
        @Override public void readParams(InputSerializedData stream, boolean ex) {
            source = TLObject.readNullableString(stream, ex);
        }
        @Override protected void writeParams(OutputSerializedData stream) {
            TLObject.writeNullableString(stream, source);
        }
        @Override public TLObject deserializeResponse(InputSerializedData stream, int constructor, boolean ex) {
            return help_AppUpdate.TLdeserialize(stream, constructor, ex);
        }
    }

    /** The server's config; the app reads the language it suggests. */
    public static class TL_config extends TLObject {
        public static final int constructor = 0xcc1a241e;
        public String suggested_lang_code;

        @Override public int classId() { return constructor; }
        @Override public void readParams(InputSerializedData stream, boolean ex) {
            suggested_lang_code = TLObject.readNullableString(stream, ex);
        }
        @Override protected void writeParams(OutputSerializedData stream) {
            TLObject.writeNullableString(stream, suggested_lang_code);
        }
    }

    public static class TL_help_getConfig extends TLMethod {
        public static final int constructor = 0xc4f9186b;
        @Override public int classId() { return constructor; }
    }

    /** Terms of service the user has not accepted yet ([TL_help_termsOfServiceUpdate]), or none. */
    public static class help_TermsOfServiceUpdate extends TLObject {
        public int expires;
    }

    public static class TL_help_termsOfServiceUpdateEmpty extends help_TermsOfServiceUpdate {
        public static final int constructor = 0xe3309f7f;
        @Override public int classId() { return constructor; }
    }

    public static class TL_help_termsOfServiceUpdate extends help_TermsOfServiceUpdate {
        public static final int constructor = 0x28ecf961;
        public TL_help_termsOfService terms_of_service;
        @Override public int classId() { return constructor; }
    }

    public static class TL_help_getTermsOfServiceUpdate extends TLMethod {
        public static final int constructor = 0x2ca51fd1;
        @Override public int classId() { return constructor; }
    }

    public static class TL_help_acceptTermsOfService extends TLMethod {
        public static final int constructor = 0xee72f79a;
        public TL_dataJSON id;
        @Override public int classId() { return constructor; }
        @Override protected void writeParams(OutputSerializedData stream) {
            TLObject.writeNullable(stream, id);
        }
    }

    public static class help_PromoData extends TLObject {
        public static final int constructor = 0xd5439a1a;
        public int flags;
        public boolean proxy;
        public int expires;
        public Peer peer;
        public ArrayList<Chat> chats = new ArrayList<>();
        public ArrayList<User> users = new ArrayList<>();
        public String psa_type;
        public String psa_message;

        public static help_PromoData TLdeserialize(InputSerializedData stream, int constructor, boolean ex) {
            help_PromoData result = null;
            switch (constructor) {
                case 0xd5439a1a: result = new TLRPC.help_PromoData(); break;
                case 0xd5b7d067: result = new TLRPC.TL_help_promoDataEmpty(); break;
                case 0xc0e8805c: result = new TLRPC.TL_help_promoData(); break;
            }
            return TLObject.finish(result, stream, constructor, ex, "help_PromoData");
        }
        public static final Companion Companion = new Companion();
        public static class Companion {
            public help_PromoData TLdeserialize(InputSerializedData stream, int constructor, boolean ex) {
                return TLRPC.help_PromoData.TLdeserialize(stream, constructor, ex);
            }
        }
        @Override public int classId() { return constructor; }
        @Override public void readParams(InputSerializedData stream, boolean ex) {
            flags = stream.readInt32(ex);
            proxy = stream.readBool(ex);
            expires = stream.readInt32(ex);
            peer = TLObject.readNullable(stream, ex, Peer::TLdeserialize);
            chats = Vector.deserialize(stream, Chat::TLdeserialize, ex);
            users = Vector.deserialize(stream, User::TLdeserialize, ex);
            psa_type = TLObject.readNullableString(stream, ex);
            psa_message = TLObject.readNullableString(stream, ex);
        }
        @Override protected void writeParams(OutputSerializedData stream) {
            stream.writeInt32(flags);
            stream.writeBool(proxy);
            stream.writeInt32(expires);
            TLObject.writeNullable(stream, peer);
            Vector.serialize(stream, chats);
            Vector.serialize(stream, users);
            TLObject.writeNullableString(stream, psa_type);
            TLObject.writeNullableString(stream, psa_message);
        }
    }

    public static class TL_help_promoDataEmpty extends help_PromoData {
        public static final int constructor = 0xd5b7d067;
        @Override public int classId() { return constructor; }
    }

    public static class TL_help_promoData extends help_PromoData {
        public static final int constructor = 0xc0e8805c;
        @Override public int classId() { return constructor; }
    }

    public static class TL_help_getPromoData extends TLMethod {
        public static final int constructor = 0x152148f5;

        public static TL_help_getPromoData TLdeserialize(InputSerializedData stream, int constructor, boolean ex) {
            TL_help_getPromoData result = null;
            switch (constructor) {
                case 0x152148f5: result = new TLRPC.TL_help_getPromoData(); break;
            }
            return TLObject.finish(result, stream, constructor, ex, "TL_help_getPromoData");
        }
        public static final Companion Companion = new Companion();
        public static class Companion {
            public TL_help_getPromoData TLdeserialize(InputSerializedData stream, int constructor, boolean ex) {
                return TLRPC.TL_help_getPromoData.TLdeserialize(stream, constructor, ex);
            }
        }
        @Override public int classId() { return constructor; }
        @Override public TLObject deserializeResponse(InputSerializedData stream, int constructor, boolean ex) {
            return help_PromoData.TLdeserialize(stream, constructor, ex);
        }
    }

    public static class TL_help_countryCode extends TLObject {
        public static final int constructor = 0x540b0250;
        public int flags;
        public String country_code;
        public ArrayList<String> prefixes = new ArrayList<>();
        public ArrayList<String> patterns = new ArrayList<>();

        public static TL_help_countryCode TLdeserialize(InputSerializedData stream, int constructor, boolean ex) {
            TL_help_countryCode result = null;
            switch (constructor) {
                case 0x540b0250: result = new TLRPC.TL_help_countryCode(); break;
            }
            return TLObject.finish(result, stream, constructor, ex, "TL_help_countryCode");
        }
        public static final Companion Companion = new Companion();
        public static class Companion {
            public TL_help_countryCode TLdeserialize(InputSerializedData stream, int constructor, boolean ex) {
                return TLRPC.TL_help_countryCode.TLdeserialize(stream, constructor, ex);
            }
        }
        @Override public int classId() { return constructor; }
        @Override public void readParams(InputSerializedData stream, boolean ex) {
            flags = stream.readInt32(ex);
            country_code = TLObject.readNullableString(stream, ex);
            prefixes = Vector.deserializeString(stream, ex);
            patterns = Vector.deserializeString(stream, ex);
        }
        @Override protected void writeParams(OutputSerializedData stream) {
            stream.writeInt32(flags);
            TLObject.writeNullableString(stream, country_code);
            Vector.serializeString(stream, prefixes);
            Vector.serializeString(stream, patterns);
        }
    }

    public static class TL_help_country extends TLObject {
        public static final int constructor = 0xba68b8c1;
        public int flags;
        public boolean hidden;
        public String iso2;
        public String default_name;
        public String name;
        public ArrayList<TL_help_countryCode> country_codes = new ArrayList<>();

        public static TL_help_country TLdeserialize(InputSerializedData stream, int constructor, boolean ex) {
            TL_help_country result = null;
            switch (constructor) {
                case 0xba68b8c1: result = new TLRPC.TL_help_country(); break;
            }
            return TLObject.finish(result, stream, constructor, ex, "TL_help_country");
        }
        public static final Companion Companion = new Companion();
        public static class Companion {
            public TL_help_country TLdeserialize(InputSerializedData stream, int constructor, boolean ex) {
                return TLRPC.TL_help_country.TLdeserialize(stream, constructor, ex);
            }
        }
        @Override public int classId() { return constructor; }
        @Override public void readParams(InputSerializedData stream, boolean ex) {
            flags = stream.readInt32(ex);
            hidden = stream.readBool(ex);
            iso2 = TLObject.readNullableString(stream, ex);
            default_name = TLObject.readNullableString(stream, ex);
            name = TLObject.readNullableString(stream, ex);
            country_codes = Vector.deserialize(stream, new org.sylelin.tgnet.TLRPCTLHelpCountryReadParamsClosure(TL_help_countryCode.Companion)::deserialize, ex);
        }
        @Override protected void writeParams(OutputSerializedData stream) {
            stream.writeInt32(flags);
            stream.writeBool(hidden);
            TLObject.writeNullableString(stream, iso2);
            TLObject.writeNullableString(stream, default_name);
            TLObject.writeNullableString(stream, name);
            Vector.serialize(stream, country_codes);
        }
    }

    public static class TL_help_countriesList extends TLObject {
        public static final int constructor = 0x39b19b4f;
        public ArrayList<TL_help_country> countries = new ArrayList<>();
        public int hash;

        public static TL_help_countriesList TLdeserialize(InputSerializedData stream, int constructor, boolean ex) {
            TL_help_countriesList result = null;
            switch (constructor) {
                case 0x39b19b4f: result = new TLRPC.TL_help_countriesList(); break;
            }
            return TLObject.finish(result, stream, constructor, ex, "TL_help_countriesList");
        }
        public static final Companion Companion = new Companion();
        public static class Companion {
            public TL_help_countriesList TLdeserialize(InputSerializedData stream, int constructor, boolean ex) {
                return TLRPC.TL_help_countriesList.TLdeserialize(stream, constructor, ex);
            }
        }
        @Override public int classId() { return constructor; }
        @Override public void readParams(InputSerializedData stream, boolean ex) {
            countries = Vector.deserialize(stream, new org.sylelin.tgnet.TLRPCTLHelpCountriesListReadParamsClosure(TL_help_country.Companion)::deserialize, ex);
            hash = stream.readInt32(ex);
        }
        @Override protected void writeParams(OutputSerializedData stream) {
            Vector.serialize(stream, countries);
            stream.writeInt32(hash);
        }
    }

    public static class TL_help_peerColorOption extends TLObject {
        public static final int constructor = 0xefdba946;
        public int flags;
        public boolean hidden;
        public int color_id;
        public int channel_min_level;
        public int group_min_level;

        public static TL_help_peerColorOption TLdeserialize(InputSerializedData stream, int constructor, boolean ex) {
            TL_help_peerColorOption result = null;
            switch (constructor) {
                case 0xefdba946: result = new TLRPC.TL_help_peerColorOption(); break;
            }
            return TLObject.finish(result, stream, constructor, ex, "TL_help_peerColorOption");
        }
        public static final Companion Companion = new Companion();
        public static class Companion {
            public TL_help_peerColorOption TLdeserialize(InputSerializedData stream, int constructor, boolean ex) {
                return TLRPC.TL_help_peerColorOption.TLdeserialize(stream, constructor, ex);
            }
        }
        @Override public int classId() { return constructor; }
        @Override public void readParams(InputSerializedData stream, boolean ex) {
            flags = stream.readInt32(ex);
            hidden = stream.readBool(ex);
            color_id = stream.readInt32(ex);
            channel_min_level = stream.readInt32(ex);
            group_min_level = stream.readInt32(ex);
        }
        @Override protected void writeParams(OutputSerializedData stream) {
            stream.writeInt32(flags);
            stream.writeBool(hidden);
            stream.writeInt32(color_id);
            stream.writeInt32(channel_min_level);
            stream.writeInt32(group_min_level);
        }
    }

    public static class TL_help_peerColors extends TLObject {
        public static final int constructor = 0xf46deb85;
        public int hash;
        public ArrayList<TL_help_peerColorOption> colors = new ArrayList<>();

        public static TL_help_peerColors TLdeserialize(InputSerializedData stream, int constructor, boolean ex) {
            TL_help_peerColors result = null;
            switch (constructor) {
                case 0xf46deb85: result = new TLRPC.TL_help_peerColors(); break;
            }
            return TLObject.finish(result, stream, constructor, ex, "TL_help_peerColors");
        }
        public static final Companion Companion = new Companion();
        public static class Companion {
            public TL_help_peerColors TLdeserialize(InputSerializedData stream, int constructor, boolean ex) {
                return TLRPC.TL_help_peerColors.TLdeserialize(stream, constructor, ex);
            }
        }
        @Override public int classId() { return constructor; }
        @Override public void readParams(InputSerializedData stream, boolean ex) {
            hash = stream.readInt32(ex);
            colors = Vector.deserialize(stream, new org.sylelin.tgnet.TLRPCTLHelpPeerColorsReadParamsClosure(TL_help_peerColorOption.Companion)::deserialize, ex);
        }
        @Override protected void writeParams(OutputSerializedData stream) {
            stream.writeInt32(hash);
            Vector.serialize(stream, colors);
        }
    }

    public static class TL_premiumSubscriptionOption extends TLObject {
        public static final int constructor = 0xe76cb9ba;
        public int flags;
        public boolean current;
        public boolean can_purchase_upgrade;
        public String transaction;
        public int months;
        public String currency;
        public long amount;
        public String bot_url;
        public String store_product;

        public static TL_premiumSubscriptionOption TLdeserialize(InputSerializedData stream, int constructor, boolean ex) {
            TL_premiumSubscriptionOption result = null;
            switch (constructor) {
                case 0xe76cb9ba: result = new TLRPC.TL_premiumSubscriptionOption(); break;
            }
            return TLObject.finish(result, stream, constructor, ex, "TL_premiumSubscriptionOption");
        }
        public static final Companion Companion = new Companion();
        public static class Companion {
            public TL_premiumSubscriptionOption TLdeserialize(InputSerializedData stream, int constructor, boolean ex) {
                return TLRPC.TL_premiumSubscriptionOption.TLdeserialize(stream, constructor, ex);
            }
        }
        @Override public int classId() { return constructor; }
        @Override public void readParams(InputSerializedData stream, boolean ex) {
            flags = stream.readInt32(ex);
            current = stream.readBool(ex);
            can_purchase_upgrade = stream.readBool(ex);
            transaction = TLObject.readNullableString(stream, ex);
            months = stream.readInt32(ex);
            currency = TLObject.readNullableString(stream, ex);
            amount = stream.readInt64(ex);
            bot_url = TLObject.readNullableString(stream, ex);
            store_product = TLObject.readNullableString(stream, ex);
        }
        @Override protected void writeParams(OutputSerializedData stream) {
            stream.writeInt32(flags);
            stream.writeBool(current);
            stream.writeBool(can_purchase_upgrade);
            TLObject.writeNullableString(stream, transaction);
            stream.writeInt32(months);
            TLObject.writeNullableString(stream, currency);
            stream.writeInt64(amount);
            TLObject.writeNullableString(stream, bot_url);
            TLObject.writeNullableString(stream, store_product);
        }
    }

    public static class TL_premiumGiftCodeOption extends TLObject {
        public static final int constructor = 0x02161483;
        public int flags;
        public int users;
        public int months;
        public String store_product;
        public int store_quantity;
        public String currency;
        public long amount;

        public static TL_premiumGiftCodeOption TLdeserialize(InputSerializedData stream, int constructor, boolean ex) {
            TL_premiumGiftCodeOption result = null;
            switch (constructor) {
                case 0x02161483: result = new TLRPC.TL_premiumGiftCodeOption(); break;
            }
            return TLObject.finish(result, stream, constructor, ex, "TL_premiumGiftCodeOption");
        }
        public static final Companion Companion = new Companion();
        public static class Companion {
            public TL_premiumGiftCodeOption TLdeserialize(InputSerializedData stream, int constructor, boolean ex) {
                return TLRPC.TL_premiumGiftCodeOption.TLdeserialize(stream, constructor, ex);
            }
        }
        @Override public int classId() { return constructor; }
        @Override public void readParams(InputSerializedData stream, boolean ex) {
            flags = stream.readInt32(ex);
            users = stream.readInt32(ex);
            months = stream.readInt32(ex);
            store_product = TLObject.readNullableString(stream, ex);
            store_quantity = stream.readInt32(ex);
            currency = TLObject.readNullableString(stream, ex);
            amount = stream.readInt64(ex);
        }
        @Override protected void writeParams(OutputSerializedData stream) {
            stream.writeInt32(flags);
            stream.writeInt32(users);
            stream.writeInt32(months);
            TLObject.writeNullableString(stream, store_product);
            stream.writeInt32(store_quantity);
            TLObject.writeNullableString(stream, currency);
            stream.writeInt64(amount);
        }
    }

    public static class TL_help_premiumPromo extends TLObject {
        public static final int constructor = 0x9f169f5f;
        public String status_text;
        public ArrayList<MessageEntity> status_entities = new ArrayList<>();
        public ArrayList<String> video_sections = new ArrayList<>();
        public ArrayList<Document> videos = new ArrayList<>();
        public ArrayList<TL_premiumSubscriptionOption> period_options = new ArrayList<>();
        public ArrayList<User> users = new ArrayList<>();

        public static TL_help_premiumPromo TLdeserialize(InputSerializedData stream, int constructor, boolean ex) {
            TL_help_premiumPromo result = null;
            switch (constructor) {
                case 0x9f169f5f: result = new TLRPC.TL_help_premiumPromo(); break;
            }
            return TLObject.finish(result, stream, constructor, ex, "TL_help_premiumPromo");
        }
        public static final Companion Companion = new Companion();
        public static class Companion {
            public TL_help_premiumPromo TLdeserialize(InputSerializedData stream, int constructor, boolean ex) {
                return TLRPC.TL_help_premiumPromo.TLdeserialize(stream, constructor, ex);
            }
        }
        @Override public int classId() { return constructor; }
        @Override public void readParams(InputSerializedData stream, boolean ex) {
            status_text = TLObject.readNullableString(stream, ex);
            status_entities = Vector.deserialize(stream, new org.sylelin.tgnet.TLRPCTLHelpPremiumPromoReadParamsClosure(MessageEntity.Companion)::deserialize, ex);
            video_sections = Vector.deserializeString(stream, ex);
            videos = Vector.deserialize(stream, new org.sylelin.tgnet.TLRPCTLHelpPremiumPromoReadParamsClosure2(Document.Companion)::deserialize, ex);
            period_options = Vector.deserialize(stream, new org.sylelin.tgnet.TLRPCTLHelpPremiumPromoReadParamsClosure3(TL_premiumSubscriptionOption.Companion)::deserialize, ex);
            users = Vector.deserialize(stream, new org.sylelin.tgnet.TLRPCTLHelpPremiumPromoReadParamsClosure4(User.Companion)::deserialize, ex);
        }
        @Override protected void writeParams(OutputSerializedData stream) {
            TLObject.writeNullableString(stream, status_text);
            Vector.serialize(stream, status_entities);
            Vector.serializeString(stream, video_sections);
            Vector.serialize(stream, videos);
            Vector.serialize(stream, period_options);
            Vector.serialize(stream, users);
        }
    }

    public static class TL_help_getPremiumPromo extends TLMethod {
        public static final int constructor = 0xb81b93d4;

        @Override public int classId() { return constructor; }
        @Override public TLObject deserializeResponse(InputSerializedData stream, int constructor, boolean ex) {
            return TL_help_premiumPromo.TLdeserialize(stream, constructor, ex);
        }
    }

    public static class TL_help_termsOfService extends TLObject {
        public static final int constructor = 0x253d5464;
        public int flags;
        public boolean popup;
        public TL_dataJSON id;
        public String text;
        public ArrayList<MessageEntity> entities = new ArrayList<>();
        public int min_age_confirm;

        public static TL_help_termsOfService TLdeserialize(InputSerializedData stream, int constructor, boolean ex) {
            TL_help_termsOfService result = null;
            switch (constructor) {
                case 0x253d5464: result = new TLRPC.TL_help_termsOfService(); break;
            }
            return TLObject.finish(result, stream, constructor, ex, "TL_help_termsOfService");
        }
        public static final Companion Companion = new Companion();
        public static class Companion {
            public TL_help_termsOfService TLdeserialize(InputSerializedData stream, int constructor, boolean ex) {
                return TLRPC.TL_help_termsOfService.TLdeserialize(stream, constructor, ex);
            }
        }
        @Override public int classId() { return constructor; }
        @Override public void readParams(InputSerializedData stream, boolean ex) {
            flags = stream.readInt32(ex);
            popup = stream.readBool(ex);
            id = TLObject.readNullable(stream, ex, TL_dataJSON::TLdeserialize);
            text = TLObject.readNullableString(stream, ex);
            entities = Vector.deserialize(stream, MessageEntity::TLdeserialize, ex);
            min_age_confirm = stream.readInt32(ex);
        }
        @Override protected void writeParams(OutputSerializedData stream) {
            stream.writeInt32(flags);
            stream.writeBool(popup);
            TLObject.writeNullable(stream, id);
            TLObject.writeNullableString(stream, text);
            Vector.serialize(stream, entities);
            stream.writeInt32(min_age_confirm);
        }
    }

    public static class TL_help_deepLinkInfo extends TLObject {
        public static final int constructor = 0xcedb905f;
        public int flags;
        public boolean update_app;
        public String message;
        public ArrayList<MessageEntity> entities = new ArrayList<>();

        public static TL_help_deepLinkInfo TLdeserialize(InputSerializedData stream, int constructor, boolean ex) {
            TL_help_deepLinkInfo result = null;
            switch (constructor) {
                case 0xcedb905f: result = new TLRPC.TL_help_deepLinkInfo(); break;
            }
            return TLObject.finish(result, stream, constructor, ex, "TL_help_deepLinkInfo");
        }
        public static final Companion Companion = new Companion();
        public static class Companion {
            public TL_help_deepLinkInfo TLdeserialize(InputSerializedData stream, int constructor, boolean ex) {
                return TLRPC.TL_help_deepLinkInfo.TLdeserialize(stream, constructor, ex);
            }
        }
        @Override public int classId() { return constructor; }
        @Override public void readParams(InputSerializedData stream, boolean ex) {
            flags = stream.readInt32(ex);
            update_app = stream.readBool(ex);
            message = TLObject.readNullableString(stream, ex);
            entities = Vector.deserialize(stream, new org.sylelin.tgnet.TLRPCTLHelpDeepLinkInfoReadParamsClosure(MessageEntity.Companion)::deserialize, ex);
        }
        @Override protected void writeParams(OutputSerializedData stream) {
            stream.writeInt32(flags);
            stream.writeBool(update_app);
            TLObject.writeNullableString(stream, message);
            Vector.serialize(stream, entities);
        }
    }

    public static class InputDialogPeer extends TLObject {
        public static final int constructor = 0xf848d9af;
        public InputPeer peer;
        public int folder_id;

        public static InputDialogPeer TLdeserialize(InputSerializedData stream, int constructor, boolean ex) {
            InputDialogPeer result = null;
            switch (constructor) {
                case 0xf848d9af: result = new TLRPC.InputDialogPeer(); break;
                case 0xa07aab5e: result = new TLRPC.TL_inputDialogPeer(); break;
                case 0x0787d663: result = new TLRPC.TL_inputDialogPeerFolder(); break;
            }
            return TLObject.finish(result, stream, constructor, ex, "InputDialogPeer");
        }
        public static final Companion Companion = new Companion();
        public static class Companion {
            public InputDialogPeer TLdeserialize(InputSerializedData stream, int constructor, boolean ex) {
                return TLRPC.InputDialogPeer.TLdeserialize(stream, constructor, ex);
            }
        }
        @Override public int classId() { return constructor; }
        @Override public void readParams(InputSerializedData stream, boolean ex) {
            peer = TLObject.readNullable(stream, ex, InputPeer::TLdeserialize);
            folder_id = stream.readInt32(ex);
        }
        @Override protected void writeParams(OutputSerializedData stream) {
            TLObject.writeNullable(stream, peer);
            stream.writeInt32(folder_id);
        }
    }

    public static class TL_inputDialogPeer extends InputDialogPeer {
        public static final int constructor = 0xa07aab5e;
        @Override public int classId() { return constructor; }
    }

    public static class TL_inputDialogPeerFolder extends InputDialogPeer {
        public static final int constructor = 0x0787d663;
        @Override public int classId() { return constructor; }
    }

    public static class TL_quickReply extends TLObject {
        public static final int constructor = 0x19746873;
        public int shortcut_id;
        public String shortcut;
        public int top_message;
        public int count;

        public static TL_quickReply TLdeserialize(InputSerializedData stream, int constructor, boolean ex) {
            TL_quickReply result = null;
            switch (constructor) {
                case 0x19746873: result = new TLRPC.TL_quickReply(); break;
            }
            return TLObject.finish(result, stream, constructor, ex, "TL_quickReply");
        }
        public static final Companion Companion = new Companion();
        public static class Companion {
            public TL_quickReply TLdeserialize(InputSerializedData stream, int constructor, boolean ex) {
                return TLRPC.TL_quickReply.TLdeserialize(stream, constructor, ex);
            }
        }
        @Override public int classId() { return constructor; }
        @Override public void readParams(InputSerializedData stream, boolean ex) {
            shortcut_id = stream.readInt32(ex);
            shortcut = TLObject.readNullableString(stream, ex);
            top_message = stream.readInt32(ex);
            count = stream.readInt32(ex);
        }
        @Override protected void writeParams(OutputSerializedData stream) {
            stream.writeInt32(shortcut_id);
            TLObject.writeNullableString(stream, shortcut);
            stream.writeInt32(top_message);
            stream.writeInt32(count);
        }
    }

    public static class TL_recentStory extends TLObject {
        public static final int constructor = 0x1cbf6264;
        public int flags;
        public boolean live;
        public int max_id;

        public static TL_recentStory TLdeserialize(InputSerializedData stream, int constructor, boolean ex) {
            TL_recentStory result = null;
            switch (constructor) {
                case 0x1cbf6264: result = new TLRPC.TL_recentStory(); break;
            }
            return TLObject.finish(result, stream, constructor, ex, "TL_recentStory");
        }
        public static final Companion Companion = new Companion();
        public static class Companion {
            public TL_recentStory TLdeserialize(InputSerializedData stream, int constructor, boolean ex) {
                return TLRPC.TL_recentStory.TLdeserialize(stream, constructor, ex);
            }
        }
        @Override public int classId() { return constructor; }
        @Override public void readParams(InputSerializedData stream, boolean ex) {
            flags = stream.readInt32(ex);
            live = stream.readBool(ex);
            max_id = stream.readInt32(ex);
        }
        @Override protected void writeParams(OutputSerializedData stream) {
            stream.writeInt32(flags);
            stream.writeBool(live);
            stream.writeInt32(max_id);
        }
    }

    public static class TL_messages_checkHistoryImport extends TLMethod {
        public static final int constructor = 0x0d51fba5;
        public String import_head;

        public static TL_messages_checkHistoryImport TLdeserialize(InputSerializedData stream, int constructor, boolean ex) {
            TL_messages_checkHistoryImport result = null;
            switch (constructor) {
                case 0x0d51fba5: result = new TLRPC.TL_messages_checkHistoryImport(); break;
            }
            return TLObject.finish(result, stream, constructor, ex, "TL_messages_checkHistoryImport");
        }
        public static final Companion Companion = new Companion();
        public static class Companion {
            public TL_messages_checkHistoryImport TLdeserialize(InputSerializedData stream, int constructor, boolean ex) {
                return TLRPC.TL_messages_checkHistoryImport.TLdeserialize(stream, constructor, ex);
            }
        }
        @Override public int classId() { return constructor; }
        @Override public void readParams(InputSerializedData stream, boolean ex) {
            import_head = TLObject.readNullableString(stream, ex);
        }
        @Override protected void writeParams(OutputSerializedData stream) {
            TLObject.writeNullableString(stream, import_head);
        }
        @Override public TLObject deserializeResponse(InputSerializedData stream, int constructor, boolean ex) {
            return TL_messages_historyImportParsed.TLdeserialize(stream, constructor, ex);
        }
    }

    public static class TL_messages_historyImportParsed extends TLObject {
        public static final int constructor = 0xb6b53b1d;
        public int flags;
        public boolean pm;
        public boolean group;
        public String title;

        public static TL_messages_historyImportParsed TLdeserialize(InputSerializedData stream, int constructor, boolean ex) {
            TL_messages_historyImportParsed result = null;
            switch (constructor) {
                case 0xb6b53b1d: result = new TLRPC.TL_messages_historyImportParsed(); break;
            }
            return TLObject.finish(result, stream, constructor, ex, "TL_messages_historyImportParsed");
        }
        public static final Companion Companion = new Companion();
        public static class Companion {
            public TL_messages_historyImportParsed TLdeserialize(InputSerializedData stream, int constructor, boolean ex) {
                return TLRPC.TL_messages_historyImportParsed.TLdeserialize(stream, constructor, ex);
            }
        }
        @Override public int classId() { return constructor; }
        @Override public void readParams(InputSerializedData stream, boolean ex) {
            flags = stream.readInt32(ex);
            pm = stream.readBool(ex);
            group = stream.readBool(ex);
            title = TLObject.readNullableString(stream, ex);
        }
        @Override protected void writeParams(OutputSerializedData stream) {
            stream.writeInt32(flags);
            stream.writeBool(pm);
            stream.writeBool(group);
            TLObject.writeNullableString(stream, title);
        }
    }

    public static class TL_messages_createChat extends TLMethod {
        public static final int constructor = 0xfe5076a8;
        public int flags;
        public ArrayList<InputUser> users = new ArrayList<>();
        public String title;
        public int ttl_period;

        public static TL_messages_createChat TLdeserialize(InputSerializedData stream, int constructor, boolean ex) {
            TL_messages_createChat result = null;
            switch (constructor) {
                case 0xfe5076a8: result = new TLRPC.TL_messages_createChat(); break;
            }
            return TLObject.finish(result, stream, constructor, ex, "TL_messages_createChat");
        }
        public static final Companion Companion = new Companion();
        public static class Companion {
            public TL_messages_createChat TLdeserialize(InputSerializedData stream, int constructor, boolean ex) {
                return TLRPC.TL_messages_createChat.TLdeserialize(stream, constructor, ex);
            }
        }
        @Override public int classId() { return constructor; }
        @Override public void readParams(InputSerializedData stream, boolean ex) {
            flags = stream.readInt32(ex);
            users = Vector.deserialize(stream, InputUser::TLdeserialize, ex);
            title = TLObject.readNullableString(stream, ex);
            ttl_period = stream.readInt32(ex);
        }
        @Override protected void writeParams(OutputSerializedData stream) {
            stream.writeInt32(flags);
            Vector.serialize(stream, users);
            TLObject.writeNullableString(stream, title);
            stream.writeInt32(ttl_period);
        }
        @Override public TLObject deserializeResponse(InputSerializedData stream, int constructor, boolean ex) {
            return Updates.TLdeserialize(stream, constructor, ex);
        }
    }


    public static class TL_messages_reportSpam extends TLMethod {
        public static final int constructor = 0xcf1592db;
        public InputPeer peer;
        @Override public int classId() { return constructor; }
        @Override protected void writeParams(OutputSerializedData stream) {
            TLObject.writeNullable(stream, peer);
        }
        @Override public TLObject deserializeResponse(InputSerializedData stream, int constructor, boolean ex) {
            return Bool.TLdeserialize(stream, constructor, ex);
        }
    }

    public static class TL_messages_deleteMessages extends TLMethod {
        public static final int constructor = 0xe58e95d2;
        public int flags;
        public boolean revoke;
        public ArrayList<Integer> id = new ArrayList<>();

        public static TL_messages_deleteMessages TLdeserialize(InputSerializedData stream, int constructor, boolean ex) {
            TL_messages_deleteMessages result = null;
            switch (constructor) {
                case 0xe58e95d2: result = new TLRPC.TL_messages_deleteMessages(); break;
            }
            return TLObject.finish(result, stream, constructor, ex, "TL_messages_deleteMessages");
        }
        @Override public int classId() { return constructor; }
        @Override public void readParams(InputSerializedData stream, boolean ex) {
            flags = stream.readInt32(ex);
            revoke = stream.readBool(ex);
            id = Vector.deserializeInt(stream, ex);
        }
        @Override protected void writeParams(OutputSerializedData stream) {
            stream.writeInt32(flags);
            stream.writeBool(revoke);
            Vector.serializeInt(stream, id);
        }
        @Override public TLObject deserializeResponse(InputSerializedData stream, int constructor, boolean ex) {
            return TL_messages_affectedMessages.TLdeserialize(stream, constructor, ex);
        }
    }

    public static class TL_messages_editMessage extends TLMethod {
        public static final int constructor = 0x5d6e3f4a;
        public int flags;
        public boolean no_webpage;
        public boolean invert_media;
        public InputPeer peer;
        public int id;
        public String message;
        public InputMedia media;
        public ReplyMarkup reply_markup;
        public ArrayList<MessageEntity> entities = new ArrayList<>();
        public int schedule_date;
        public int quick_reply_shortcut_id;

        public static TL_messages_editMessage TLdeserialize(InputSerializedData stream, int constructor, boolean ex) {
            TL_messages_editMessage result = null;
            switch (constructor) {
                case 0x5d6e3f4a: result = new TLRPC.TL_messages_editMessage(); break;
            }
            return TLObject.finish(result, stream, constructor, ex, "TL_messages_editMessage");
        }
        public static final Companion Companion = new Companion();
        public static class Companion {
            public TL_messages_editMessage TLdeserialize(InputSerializedData stream, int constructor, boolean ex) {
                return TLRPC.TL_messages_editMessage.TLdeserialize(stream, constructor, ex);
            }
        }
        @Override public int classId() { return constructor; }
        @Override public void readParams(InputSerializedData stream, boolean ex) {
            flags = stream.readInt32(ex);
            no_webpage = stream.readBool(ex);
            invert_media = stream.readBool(ex);
            peer = TLObject.readNullable(stream, ex, InputPeer::TLdeserialize);
            id = stream.readInt32(ex);
            message = TLObject.readNullableString(stream, ex);
            media = TLObject.readNullable(stream, ex, InputMedia::TLdeserialize);
            reply_markup = TLObject.readNullable(stream, ex, ReplyMarkup::TLdeserialize);
            entities = Vector.deserialize(stream, MessageEntity::TLdeserialize, ex);
            schedule_date = stream.readInt32(ex);
            quick_reply_shortcut_id = stream.readInt32(ex);
        }
        @Override protected void writeParams(OutputSerializedData stream) {
            stream.writeInt32(flags);
            stream.writeBool(no_webpage);
            stream.writeBool(invert_media);
            TLObject.writeNullable(stream, peer);
            stream.writeInt32(id);
            TLObject.writeNullableString(stream, message);
            TLObject.writeNullable(stream, media);
            TLObject.writeNullable(stream, reply_markup);
            Vector.serialize(stream, entities);
            stream.writeInt32(schedule_date);
            stream.writeInt32(quick_reply_shortcut_id);
        }
        @Override public TLObject deserializeResponse(InputSerializedData stream, int constructor, boolean ex) {
            return Updates.TLdeserialize(stream, constructor, ex);
        }
    }

    public static class InputMedia extends TLObject {
        public static final int constructor = 0x3a57ca3d;
        public int flags;
        public boolean spoiler;
        public InputDocument id;
        public InputFile file;
        public String mime_type;
        public ArrayList<DocumentAttribute> attributes = new ArrayList<>();
        public int ttl_seconds;

        public static InputMedia TLdeserialize(InputSerializedData stream, int constructor, boolean ex) {
            InputMedia result = null;
            switch (constructor) {
                case 0x3a57ca3d: result = new TLRPC.InputMedia(); break;
                case 0xfd2ff428: result = new TLRPC.TL_inputMediaEmpty(); break;
                case 0xdecac1b3: result = new TLRPC.TL_inputMediaUploadedPhoto(); break;
                case 0x815f4df4: result = new TLRPC.TL_inputMediaPhoto(); break;
                case 0xaefe8efc: result = new TLRPC.TL_inputMediaUploadedDocument(); break;
                case 0xcc78a56a: result = new TLRPC.TL_inputMediaDocument(); break;
            }
            return TLObject.finish(result, stream, constructor, ex, "InputMedia");
        }
        public static final Companion Companion = new Companion();
        public static class Companion {
            public InputMedia TLdeserialize(InputSerializedData stream, int constructor, boolean ex) {
                return TLRPC.InputMedia.TLdeserialize(stream, constructor, ex);
            }
        }
        @Override public int classId() { return constructor; }
        @Override public void readParams(InputSerializedData stream, boolean ex) {
            flags = stream.readInt32(ex);
            spoiler = stream.readBool(ex);
            id = TLObject.readNullable(stream, ex, InputDocument::TLdeserialize);
            file = TLObject.readNullable(stream, ex, InputFile::TLdeserialize);
            mime_type = TLObject.readNullableString(stream, ex);
            attributes = Vector.deserialize(stream, DocumentAttribute::TLdeserialize, ex);
            ttl_seconds = stream.readInt32(ex);
        }
        @Override protected void writeParams(OutputSerializedData stream) {
            stream.writeInt32(flags);
            stream.writeBool(spoiler);
            TLObject.writeNullable(stream, id);
            TLObject.writeNullable(stream, file);
            TLObject.writeNullableString(stream, mime_type);
            Vector.serialize(stream, attributes);
            stream.writeInt32(ttl_seconds);
        }
    }

    public static class TL_inputMediaEmpty extends InputMedia {
        public static final int constructor = 0xfd2ff428;
        @Override public int classId() { return constructor; }
    }

    public static class TL_inputMediaUploadedPhoto extends InputMedia {
        public static final int constructor = 0xdecac1b3;
        @Override public int classId() { return constructor; }
    }

    public static class TL_inputMediaGeoPoint extends InputMedia {
        public static final int constructor = 0xf9c44144;
        public InputGeoPoint geo_point;
        @Override public int classId() { return constructor; }
    }

    public static class TL_inputMediaVenue extends InputMedia {
        public static final int constructor = 0xc13d1c11;
        public InputGeoPoint geo_point;
        public String title;
        public String address;
        public String provider;
        public String venue_id;
        public String venue_type;
        @Override public int classId() { return constructor; }
    }

    public static class TL_inputMediaGeoLive extends InputMedia {
        public static final int constructor = 0x971fa843;
        public InputGeoPoint geo_point;
        public int period;
        @Override public int classId() { return constructor; }
    }

    public static class TL_inputMediaPoll extends InputMedia {
        public static final int constructor = 0x0f94e5f1;
        public Poll poll;
        @Override public int classId() { return constructor; }
    }

    public static class TL_inputMediaPhoto extends InputMedia {
        public static final int constructor = 0x815f4df4;
        @Override public int classId() { return constructor; }
    }

    public static class TL_inputMediaUploadedDocument extends InputMedia {
        public static final int constructor = 0xaefe8efc;
        @Override public int classId() { return constructor; }
    }

    public static class TL_inputMediaDocument extends InputMedia {
        public static final int constructor = 0xcc78a56a;
        @Override public int classId() { return constructor; }
    }

    public static class TL_inputMediaContact extends InputMedia {
        public static final int constructor = 0x5c11b524;
        public String phone_number;
        public String first_name;
        public String last_name;
        public String vcard;
        @Override public int classId() { return constructor; }
    }

    public static class TL_messages_forwardMessage extends TLMethod {
        public static final int constructor = 0x39489add;
        public InputPeer peer;
        public int id;
        public long random_id;

        public static TL_messages_forwardMessage TLdeserialize(InputSerializedData stream, int constructor, boolean ex) {
            TL_messages_forwardMessage result = null;
            switch (constructor) {
                case 0x39489add: result = new TLRPC.TL_messages_forwardMessage(); break;
            }
            return TLObject.finish(result, stream, constructor, ex, "TL_messages_forwardMessage");
        }
        public static final Companion Companion = new Companion();
        public static class Companion {
            public TL_messages_forwardMessage TLdeserialize(InputSerializedData stream, int constructor, boolean ex) {
                return TLRPC.TL_messages_forwardMessage.TLdeserialize(stream, constructor, ex);
            }
        }
        @Override public int classId() { return constructor; }
        @Override public void readParams(InputSerializedData stream, boolean ex) {
            peer = TLObject.readNullable(stream, ex, InputPeer::TLdeserialize);
            id = stream.readInt32(ex);
            random_id = stream.readInt64(ex);
        }
        @Override protected void writeParams(OutputSerializedData stream) {
            TLObject.writeNullable(stream, peer);
            stream.writeInt32(id);
            stream.writeInt64(random_id);
        }
        @Override public TLObject deserializeResponse(InputSerializedData stream, int constructor, boolean ex) {
            return Updates.TLdeserialize(stream, constructor, ex);
        }
    }

    public static class TL_messages_forwardMessages extends TLMethod {
        public static final int constructor = 0xe35529f8;
        public int flags;
        public boolean silent;
        public boolean background;
        public boolean with_my_score;
        public boolean drop_author;
        public boolean drop_media_captions;
        public boolean noforwards;
        public InputPeer from_peer;
        public ArrayList<Integer> id = new ArrayList<>();
        public ArrayList<Long> random_id = new ArrayList<>();
        public InputPeer to_peer;
        public int top_msg_id;
        public int schedule_date;
        public InputPeer send_as;
        public InputQuickReplyShortcut quick_reply_shortcut;

        public static TL_messages_forwardMessages TLdeserialize(InputSerializedData stream, int constructor, boolean ex) {
            TL_messages_forwardMessages result = null;
            switch (constructor) {
                case 0xe35529f8: result = new TLRPC.TL_messages_forwardMessages(); break;
            }
            return TLObject.finish(result, stream, constructor, ex, "TL_messages_forwardMessages");
        }
        public static final Companion Companion = new Companion();
        public static class Companion {
            public TL_messages_forwardMessages TLdeserialize(InputSerializedData stream, int constructor, boolean ex) {
                return TLRPC.TL_messages_forwardMessages.TLdeserialize(stream, constructor, ex);
            }
        }
        @Override public int classId() { return constructor; }
        @Override public void readParams(InputSerializedData stream, boolean ex) {
            flags = stream.readInt32(ex);
            silent = stream.readBool(ex);
            background = stream.readBool(ex);
            with_my_score = stream.readBool(ex);
            drop_author = stream.readBool(ex);
            drop_media_captions = stream.readBool(ex);
            noforwards = stream.readBool(ex);
            from_peer = TLObject.readNullable(stream, ex, InputPeer::TLdeserialize);
            id = Vector.deserializeInt(stream, ex);
            random_id = Vector.deserializeLong(stream, ex);
            to_peer = TLObject.readNullable(stream, ex, InputPeer::TLdeserialize);
            top_msg_id = stream.readInt32(ex);
            schedule_date = stream.readInt32(ex);
            send_as = TLObject.readNullable(stream, ex, InputPeer::TLdeserialize);
            quick_reply_shortcut = TLObject.readNullable(stream, ex, InputQuickReplyShortcut::TLdeserialize);
        }
        @Override protected void writeParams(OutputSerializedData stream) {
            stream.writeInt32(flags);
            stream.writeBool(silent);
            stream.writeBool(background);
            stream.writeBool(with_my_score);
            stream.writeBool(drop_author);
            stream.writeBool(drop_media_captions);
            stream.writeBool(noforwards);
            TLObject.writeNullable(stream, from_peer);
            Vector.serializeInt(stream, id);
            Vector.serializeLong(stream, random_id);
            TLObject.writeNullable(stream, to_peer);
            stream.writeInt32(top_msg_id);
            stream.writeInt32(schedule_date);
            TLObject.writeNullable(stream, send_as);
            TLObject.writeNullable(stream, quick_reply_shortcut);
        }
        @Override public TLObject deserializeResponse(InputSerializedData stream, int constructor, boolean ex) {
            return Updates.TLdeserialize(stream, constructor, ex);
        }
    }

    public static class InputQuickReplyShortcut extends TLObject {
        public static final int constructor = 0x40eda04d;
        public String shortcut;
        public int shortcut_id;

        public static InputQuickReplyShortcut TLdeserialize(InputSerializedData stream, int constructor, boolean ex) {
            InputQuickReplyShortcut result = null;
            switch (constructor) {
                case 0x40eda04d: result = new TLRPC.InputQuickReplyShortcut(); break;
                case 0x490a5737: result = new TLRPC.TL_inputQuickReplyShortcut(); break;
                case 0x4fb56e9b: result = new TLRPC.TL_inputQuickReplyShortcutId(); break;
            }
            return TLObject.finish(result, stream, constructor, ex, "InputQuickReplyShortcut");
        }
        public static final Companion Companion = new Companion();
        public static class Companion {
            public InputQuickReplyShortcut TLdeserialize(InputSerializedData stream, int constructor, boolean ex) {
                return TLRPC.InputQuickReplyShortcut.TLdeserialize(stream, constructor, ex);
            }
        }
        @Override public int classId() { return constructor; }
        @Override public void readParams(InputSerializedData stream, boolean ex) {
            shortcut = TLObject.readNullableString(stream, ex);
            shortcut_id = stream.readInt32(ex);
        }
        @Override protected void writeParams(OutputSerializedData stream) {
            TLObject.writeNullableString(stream, shortcut);
            stream.writeInt32(shortcut_id);
        }
    }

    public static class TL_inputQuickReplyShortcut extends InputQuickReplyShortcut {
        public static final int constructor = 0x490a5737;
        @Override public int classId() { return constructor; }
    }

    public static class TL_inputQuickReplyShortcutId extends InputQuickReplyShortcut {
        public static final int constructor = 0x4fb56e9b;
        @Override public int classId() { return constructor; }
    }

    public static class TL_messages_getAllDrafts extends TLMethod {
        public static final int constructor = 0xc059b7b9;

        public static TL_messages_getAllDrafts TLdeserialize(InputSerializedData stream, int constructor, boolean ex) {
            TL_messages_getAllDrafts result = null;
            switch (constructor) {
                case 0xc059b7b9: result = new TLRPC.TL_messages_getAllDrafts(); break;
            }
            return TLObject.finish(result, stream, constructor, ex, "TL_messages_getAllDrafts");
        }
        public static final Companion Companion = new Companion();
        public static class Companion {
            public TL_messages_getAllDrafts TLdeserialize(InputSerializedData stream, int constructor, boolean ex) {
                return TLRPC.TL_messages_getAllDrafts.TLdeserialize(stream, constructor, ex);
            }
        }
        @Override public int classId() { return constructor; }
        @Override public TLObject deserializeResponse(InputSerializedData stream, int constructor, boolean ex) {
            return Updates.TLdeserialize(stream, constructor, ex);
        }
    }

    public static class TL_messages_getDialogFilters extends TLMethod {
        public static final int constructor = 0x144159cd;

        public static TL_messages_getDialogFilters TLdeserialize(InputSerializedData stream, int constructor, boolean ex) {
            TL_messages_getDialogFilters result = null;
            switch (constructor) {
                case 0x144159cd: result = new TLRPC.TL_messages_getDialogFilters(); break;
            }
            return TLObject.finish(result, stream, constructor, ex, "TL_messages_getDialogFilters");
        }
        @Override public int classId() { return constructor; }
        @Override public TLObject deserializeResponse(InputSerializedData stream, int constructor, boolean ex) {
            return TL_messages_dialogFilters.TLdeserialize(stream, constructor, ex);
        }
    }

    public static class TL_messages_dialogFilters extends TLObject {
        public static final int constructor = 0xe8a73c73;
        public ArrayList<DialogFilter> filters = new ArrayList<>();

        public static TL_messages_dialogFilters TLdeserialize(InputSerializedData stream, int constructor, boolean ex) {
            TL_messages_dialogFilters result = null;
            switch (constructor) {
                case 0xe8a73c73: result = new TLRPC.TL_messages_dialogFilters(); break;
            }
            return TLObject.finish(result, stream, constructor, ex, "TL_messages_dialogFilters");
        }
        @Override public int classId() { return constructor; }
        @Override public void readParams(InputSerializedData stream, boolean ex) {
            filters = Vector.deserialize(stream, DialogFilter::TLdeserialize, ex);
        }
        @Override protected void writeParams(OutputSerializedData stream) {
            Vector.serialize(stream, filters);
        }
    }

    public static class TL_messages_updateDialogFilter extends TLMethod {
        public static final int constructor = 0x1e4d2c93;
        public int id;
        public DialogFilter filter;

        public static TL_messages_updateDialogFilter TLdeserialize(InputSerializedData stream, int constructor, boolean ex) {
            TL_messages_updateDialogFilter result = null;
            switch (constructor) {
                case 0x1e4d2c93: result = new TLRPC.TL_messages_updateDialogFilter(); break;
            }
            return TLObject.finish(result, stream, constructor, ex, "TL_messages_updateDialogFilter");
        }
        @Override public int classId() { return constructor; }
        @Override public void readParams(InputSerializedData stream, boolean ex) {
            id = stream.readInt32(ex);
            filter = TLObject.readNullable(stream, ex, DialogFilter::TLdeserialize);
        }
        @Override protected void writeParams(OutputSerializedData stream) {
            stream.writeInt32(id);
            TLObject.writeNullable(stream, filter);
        }
        @Override public TLObject deserializeResponse(InputSerializedData stream, int constructor, boolean ex) {
            return Bool.TLdeserialize(stream, constructor, ex);
        }
    }

    public static class DialogFilter extends TLObject {
        public static final int constructor = 0x971da7f4;
        public int id;
        public String title;
        public ArrayList<InputPeer> include_peers = new ArrayList<>();
        public ArrayList<InputPeer> exclude_peers = new ArrayList<>();

        public static DialogFilter TLdeserialize(InputSerializedData stream, int constructor, boolean ex) {
            DialogFilter result = null;
            switch (constructor) {
                case 0x971da7f4: result = new TLRPC.DialogFilter(); break;
                case 0xc61b91d4: result = new TLRPC.TL_dialogFilter(); break;
            }
            return TLObject.finish(result, stream, constructor, ex, "DialogFilter");
        }
        @Override public int classId() { return constructor; }
        @Override public void readParams(InputSerializedData stream, boolean ex) {
            id = stream.readInt32(ex);
            title = TLObject.readNullableString(stream, ex);
            include_peers = Vector.deserialize(stream, InputPeer::TLdeserialize, ex);
            exclude_peers = Vector.deserialize(stream, InputPeer::TLdeserialize, ex);
        }
        @Override protected void writeParams(OutputSerializedData stream) {
            stream.writeInt32(id);
            TLObject.writeNullableString(stream, title);
            Vector.serialize(stream, include_peers);
            Vector.serialize(stream, exclude_peers);
        }
    }

    public static class TL_dialogFilter extends DialogFilter {
        public static final int constructor = 0xc61b91d4;
        @Override public int classId() { return constructor; }
    }

    public static class TL_messages_getBotApp extends TLMethod {
        public static final int constructor = 0xf4beddba;
        public InputBotApp app;
        public long hash;

        public static TL_messages_getBotApp TLdeserialize(InputSerializedData stream, int constructor, boolean ex) {
            TL_messages_getBotApp result = null;
            switch (constructor) {
                case 0xf4beddba: result = new TLRPC.TL_messages_getBotApp(); break;
            }
            return TLObject.finish(result, stream, constructor, ex, "TL_messages_getBotApp");
        }
        public static final Companion Companion = new Companion();
        public static class Companion {
            public TL_messages_getBotApp TLdeserialize(InputSerializedData stream, int constructor, boolean ex) {
                return TLRPC.TL_messages_getBotApp.TLdeserialize(stream, constructor, ex);
            }
        }
        @Override public int classId() { return constructor; }
        @Override public void readParams(InputSerializedData stream, boolean ex) {
            app = TLObject.readNullable(stream, ex, InputBotApp::TLdeserialize);
            hash = stream.readInt64(ex);
        }
        @Override protected void writeParams(OutputSerializedData stream) {
            TLObject.writeNullable(stream, app);
            stream.writeInt64(hash);
        }
        @Override public TLObject deserializeResponse(InputSerializedData stream, int constructor, boolean ex) {
            return TL_messages_botApp.TLdeserialize(stream, constructor, ex);
        }
    }

    public static class TL_messages_markDialogUnread extends TLMethod {
        public static final int constructor = 0x826cf970;
        public int flags;
        public boolean unread;
        public InputDialogPeer peer;

        public static TL_messages_markDialogUnread TLdeserialize(InputSerializedData stream, int constructor, boolean ex) {
            TL_messages_markDialogUnread result = null;
            switch (constructor) {
                case 0x826cf970: result = new TLRPC.TL_messages_markDialogUnread(); break;
            }
            return TLObject.finish(result, stream, constructor, ex, "TL_messages_markDialogUnread");
        }
        public static final Companion Companion = new Companion();
        public static class Companion {
            public TL_messages_markDialogUnread TLdeserialize(InputSerializedData stream, int constructor, boolean ex) {
                return TLRPC.TL_messages_markDialogUnread.TLdeserialize(stream, constructor, ex);
            }
        }
        @Override public int classId() { return constructor; }
        @Override public void readParams(InputSerializedData stream, boolean ex) {
            flags = stream.readInt32(ex);
            unread = stream.readBool(ex);
            peer = TLObject.readNullable(stream, ex, InputDialogPeer::TLdeserialize);
        }
        @Override protected void writeParams(OutputSerializedData stream) {
            stream.writeInt32(flags);
            stream.writeBool(unread);
            TLObject.writeNullable(stream, peer);
        }
        @Override public TLObject deserializeResponse(InputSerializedData stream, int constructor, boolean ex) {
            return Bool.TLdeserialize(stream, constructor, ex);
        }
    }

    public static class TL_messages_readDiscussion extends TLMethod {
        public static final int constructor = 0x0c48bc22;
        public InputPeer peer;
        public int msg_id;
        public int read_max_id;

        public static TL_messages_readDiscussion TLdeserialize(InputSerializedData stream, int constructor, boolean ex) {
            TL_messages_readDiscussion result = null;
            switch (constructor) {
                case 0x0c48bc22: result = new TLRPC.TL_messages_readDiscussion(); break;
            }
            return TLObject.finish(result, stream, constructor, ex, "TL_messages_readDiscussion");
        }
        public static final Companion Companion = new Companion();
        public static class Companion {
            public TL_messages_readDiscussion TLdeserialize(InputSerializedData stream, int constructor, boolean ex) {
                return TLRPC.TL_messages_readDiscussion.TLdeserialize(stream, constructor, ex);
            }
        }
        @Override public int classId() { return constructor; }
        @Override public void readParams(InputSerializedData stream, boolean ex) {
            peer = TLObject.readNullable(stream, ex, InputPeer::TLdeserialize);
            msg_id = stream.readInt32(ex);
            read_max_id = stream.readInt32(ex);
        }
        @Override protected void writeParams(OutputSerializedData stream) {
            TLObject.writeNullable(stream, peer);
            stream.writeInt32(msg_id);
            stream.writeInt32(read_max_id);
        }
        @Override public TLObject deserializeResponse(InputSerializedData stream, int constructor, boolean ex) {
            return Bool.TLdeserialize(stream, constructor, ex);
        }
    }

    public static class TL_messages_readEncryptedHistory extends TLMethod {
        public static final int constructor = 0x28e9ca2f;
        public TL_inputEncryptedChat peer;
        public int max_date;

        public static TL_messages_readEncryptedHistory TLdeserialize(InputSerializedData stream, int constructor, boolean ex) {
            TL_messages_readEncryptedHistory result = null;
            switch (constructor) {
                case 0x28e9ca2f: result = new TLRPC.TL_messages_readEncryptedHistory(); break;
            }
            return TLObject.finish(result, stream, constructor, ex, "TL_messages_readEncryptedHistory");
        }
        public static final Companion Companion = new Companion();
        public static class Companion {
            public TL_messages_readEncryptedHistory TLdeserialize(InputSerializedData stream, int constructor, boolean ex) {
                return TLRPC.TL_messages_readEncryptedHistory.TLdeserialize(stream, constructor, ex);
            }
        }
        @Override public int classId() { return constructor; }
        @Override public void readParams(InputSerializedData stream, boolean ex) {
            peer = TLObject.readNullable(stream, ex, TL_inputEncryptedChat::TLdeserialize);
            max_date = stream.readInt32(ex);
        }
        @Override protected void writeParams(OutputSerializedData stream) {
            TLObject.writeNullable(stream, peer);
            stream.writeInt32(max_date);
        }
        @Override public TLObject deserializeResponse(InputSerializedData stream, int constructor, boolean ex) {
            return Bool.TLdeserialize(stream, constructor, ex);
        }
    }

    public static class TL_messages_affectedMessages extends TLObject {
        public static final int constructor = 0x43918e7a;
        public int pts;
        public int pts_count;

        public static TL_messages_affectedMessages TLdeserialize(InputSerializedData stream, int constructor, boolean ex) {
            TL_messages_affectedMessages result = null;
            switch (constructor) {
                case 0x43918e7a: result = new TLRPC.TL_messages_affectedMessages(); break;
            }
            return TLObject.finish(result, stream, constructor, ex, "TL_messages_affectedMessages");
        }
        public static final Companion Companion = new Companion();
        public static class Companion {
            public TL_messages_affectedMessages TLdeserialize(InputSerializedData stream, int constructor, boolean ex) {
                return TLRPC.TL_messages_affectedMessages.TLdeserialize(stream, constructor, ex);
            }
        }
        @Override public int classId() { return constructor; }
        @Override public void readParams(InputSerializedData stream, boolean ex) {
            pts = stream.readInt32(ex);
            pts_count = stream.readInt32(ex);
        }
        @Override protected void writeParams(OutputSerializedData stream) {
            stream.writeInt32(pts);
            stream.writeInt32(pts_count);
        }
    }

    public static class TL_messages_readHistory extends TLMethod {
        public static final int constructor = 0x6305563b;
        public InputPeer peer;
        public int max_id;

        public static TL_messages_readHistory TLdeserialize(InputSerializedData stream, int constructor, boolean ex) {
            TL_messages_readHistory result = null;
            switch (constructor) {
                case 0x6305563b: result = new TLRPC.TL_messages_readHistory(); break;
            }
            return TLObject.finish(result, stream, constructor, ex, "TL_messages_readHistory");
        }
        public static final Companion Companion = new Companion();
        public static class Companion {
            public TL_messages_readHistory TLdeserialize(InputSerializedData stream, int constructor, boolean ex) {
                return TLRPC.TL_messages_readHistory.TLdeserialize(stream, constructor, ex);
            }
        }
        @Override public int classId() { return constructor; }
        @Override public void readParams(InputSerializedData stream, boolean ex) {
            peer = TLObject.readNullable(stream, ex, InputPeer::TLdeserialize);
            max_id = stream.readInt32(ex);
        }
        @Override protected void writeParams(OutputSerializedData stream) {
            TLObject.writeNullable(stream, peer);
            stream.writeInt32(max_id);
        }
        @Override public TLObject deserializeResponse(InputSerializedData stream, int constructor, boolean ex) {
            return TL_messages_affectedMessages.TLdeserialize(stream, constructor, ex);
        }
    }

    public static class TL_messages_readMessageContents extends TLMethod {
        public static final int constructor = 0xef9e6a4f;
        public ArrayList<Integer> id = new ArrayList<>();

        public static TL_messages_readMessageContents TLdeserialize(InputSerializedData stream, int constructor, boolean ex) {
            TL_messages_readMessageContents result = null;
            switch (constructor) {
                case 0xef9e6a4f: result = new TLRPC.TL_messages_readMessageContents(); break;
            }
            return TLObject.finish(result, stream, constructor, ex, "TL_messages_readMessageContents");
        }
        public static final Companion Companion = new Companion();
        public static class Companion {
            public TL_messages_readMessageContents TLdeserialize(InputSerializedData stream, int constructor, boolean ex) {
                return TLRPC.TL_messages_readMessageContents.TLdeserialize(stream, constructor, ex);
            }
        }
        @Override public int classId() { return constructor; }
        @Override public void readParams(InputSerializedData stream, boolean ex) {
            id = Vector.deserializeInt(stream, ex);
        }
        @Override protected void writeParams(OutputSerializedData stream) {
            Vector.serializeInt(stream, id);
        }
        @Override public TLObject deserializeResponse(InputSerializedData stream, int constructor, boolean ex) {
            return TL_messages_affectedMessages.TLdeserialize(stream, constructor, ex);
        }
    }

    public static class TL_messages_readSavedHistory extends TLMethod {
        public static final int constructor = 0x53aef64e;
        public InputPeer parent_peer;
        public InputPeer peer;
        public int max_id;

        public static TL_messages_readSavedHistory TLdeserialize(InputSerializedData stream, int constructor, boolean ex) {
            TL_messages_readSavedHistory result = null;
            switch (constructor) {
                case 0x53aef64e: result = new TLRPC.TL_messages_readSavedHistory(); break;
            }
            return TLObject.finish(result, stream, constructor, ex, "TL_messages_readSavedHistory");
        }
        public static final Companion Companion = new Companion();
        public static class Companion {
            public TL_messages_readSavedHistory TLdeserialize(InputSerializedData stream, int constructor, boolean ex) {
                return TLRPC.TL_messages_readSavedHistory.TLdeserialize(stream, constructor, ex);
            }
        }
        @Override public int classId() { return constructor; }
        @Override public void readParams(InputSerializedData stream, boolean ex) {
            parent_peer = TLObject.readNullable(stream, ex, InputPeer::TLdeserialize);
            peer = TLObject.readNullable(stream, ex, InputPeer::TLdeserialize);
            max_id = stream.readInt32(ex);
        }
        @Override protected void writeParams(OutputSerializedData stream) {
            TLObject.writeNullable(stream, parent_peer);
            TLObject.writeNullable(stream, peer);
            stream.writeInt32(max_id);
        }
        @Override public TLObject deserializeResponse(InputSerializedData stream, int constructor, boolean ex) {
            return Bool.TLdeserialize(stream, constructor, ex);
        }
    }

    public static class TL_messages_reportMusicListen extends TLMethod {
        public static final int constructor = 0x414c6668;
        public InputDocument id;
        public int listened_duration;

        public static TL_messages_reportMusicListen TLdeserialize(InputSerializedData stream, int constructor, boolean ex) {
            TL_messages_reportMusicListen result = null;
            switch (constructor) {
                case 0x414c6668: result = new TLRPC.TL_messages_reportMusicListen(); break;
            }
            return TLObject.finish(result, stream, constructor, ex, "TL_messages_reportMusicListen");
        }
        public static final Companion Companion = new Companion();
        public static class Companion {
            public TL_messages_reportMusicListen TLdeserialize(InputSerializedData stream, int constructor, boolean ex) {
                return TLRPC.TL_messages_reportMusicListen.TLdeserialize(stream, constructor, ex);
            }
        }
        @Override public int classId() { return constructor; }
        @Override public void readParams(InputSerializedData stream, boolean ex) {
            id = TLObject.readNullable(stream, ex, InputDocument::TLdeserialize);
            listened_duration = stream.readInt32(ex);
        }
        @Override protected void writeParams(OutputSerializedData stream) {
            TLObject.writeNullable(stream, id);
            stream.writeInt32(listened_duration);
        }
        @Override public TLObject deserializeResponse(InputSerializedData stream, int constructor, boolean ex) {
            return Bool.TLdeserialize(stream, constructor, ex);
        }
    }

    public static class TL_messages_sendEncrypted extends TLMethod {
        public static final int constructor = 0xe424d584;
        public int flags;
        public boolean silent;
        public TL_inputEncryptedChat peer;
        public long random_id;
        public byte[] data;

        public static TL_messages_sendEncrypted TLdeserialize(InputSerializedData stream, int constructor, boolean ex) {
            TL_messages_sendEncrypted result = null;
            switch (constructor) {
                case 0xe424d584: result = new TLRPC.TL_messages_sendEncrypted(); break;
            }
            return TLObject.finish(result, stream, constructor, ex, "TL_messages_sendEncrypted");
        }
        public static final Companion Companion = new Companion();
        public static class Companion {
            public TL_messages_sendEncrypted TLdeserialize(InputSerializedData stream, int constructor, boolean ex) {
                return TLRPC.TL_messages_sendEncrypted.TLdeserialize(stream, constructor, ex);
            }
        }
        @Override public int classId() { return constructor; }
        @Override public void readParams(InputSerializedData stream, boolean ex) {
            flags = stream.readInt32(ex);
            silent = stream.readBool(ex);
            peer = TLObject.readNullable(stream, ex, TL_inputEncryptedChat::TLdeserialize);
            random_id = stream.readInt64(ex);
            data = TLObject.readNullableBytes(stream, ex);
        }
        @Override protected void writeParams(OutputSerializedData stream) {
            stream.writeInt32(flags);
            stream.writeBool(silent);
            TLObject.writeNullable(stream, peer);
            stream.writeInt64(random_id);
            TLObject.writeNullableBytes(stream, data);
        }
        @Override public TLObject deserializeResponse(InputSerializedData stream, int constructor, boolean ex) {
            return messages_SentEncryptedMessage.TLdeserialize(stream, constructor, ex);
        }
    }

    public static class TL_messages_sendEncryptedFile extends TLMethod {
        public static final int constructor = 0x935b885e;
        public int flags;
        public boolean silent;
        public TL_inputEncryptedChat peer;
        public long random_id;
        public byte[] data;
        public InputEncryptedFile file;

        public static TL_messages_sendEncryptedFile TLdeserialize(InputSerializedData stream, int constructor, boolean ex) {
            TL_messages_sendEncryptedFile result = null;
            switch (constructor) {
                case 0x935b885e: result = new TLRPC.TL_messages_sendEncryptedFile(); break;
            }
            return TLObject.finish(result, stream, constructor, ex, "TL_messages_sendEncryptedFile");
        }
        public static final Companion Companion = new Companion();
        public static class Companion {
            public TL_messages_sendEncryptedFile TLdeserialize(InputSerializedData stream, int constructor, boolean ex) {
                return TLRPC.TL_messages_sendEncryptedFile.TLdeserialize(stream, constructor, ex);
            }
        }
        @Override public int classId() { return constructor; }
        @Override public void readParams(InputSerializedData stream, boolean ex) {
            flags = stream.readInt32(ex);
            silent = stream.readBool(ex);
            peer = TLObject.readNullable(stream, ex, TL_inputEncryptedChat::TLdeserialize);
            random_id = stream.readInt64(ex);
            data = TLObject.readNullableBytes(stream, ex);
            file = TLObject.readNullable(stream, ex, InputEncryptedFile::TLdeserialize);
        }
        @Override protected void writeParams(OutputSerializedData stream) {
            stream.writeInt32(flags);
            stream.writeBool(silent);
            TLObject.writeNullable(stream, peer);
            stream.writeInt64(random_id);
            TLObject.writeNullableBytes(stream, data);
            TLObject.writeNullable(stream, file);
        }
        @Override public TLObject deserializeResponse(InputSerializedData stream, int constructor, boolean ex) {
            return messages_SentEncryptedMessage.TLdeserialize(stream, constructor, ex);
        }
    }

    public static class TL_messages_sendEncryptedService extends TLMethod {
        public static final int constructor = 0x7dd6bf98;
        public TL_inputEncryptedChat peer;
        public long random_id;
        public byte[] data;

        public static TL_messages_sendEncryptedService TLdeserialize(InputSerializedData stream, int constructor, boolean ex) {
            TL_messages_sendEncryptedService result = null;
            switch (constructor) {
                case 0x7dd6bf98: result = new TLRPC.TL_messages_sendEncryptedService(); break;
            }
            return TLObject.finish(result, stream, constructor, ex, "TL_messages_sendEncryptedService");
        }
        public static final Companion Companion = new Companion();
        public static class Companion {
            public TL_messages_sendEncryptedService TLdeserialize(InputSerializedData stream, int constructor, boolean ex) {
                return TLRPC.TL_messages_sendEncryptedService.TLdeserialize(stream, constructor, ex);
            }
        }
        @Override public int classId() { return constructor; }
        @Override public void readParams(InputSerializedData stream, boolean ex) {
            peer = TLObject.readNullable(stream, ex, TL_inputEncryptedChat::TLdeserialize);
            random_id = stream.readInt64(ex);
            data = TLObject.readNullableBytes(stream, ex);
        }
        @Override protected void writeParams(OutputSerializedData stream) {
            TLObject.writeNullable(stream, peer);
            stream.writeInt64(random_id);
            TLObject.writeNullableBytes(stream, data);
        }
        @Override public TLObject deserializeResponse(InputSerializedData stream, int constructor, boolean ex) {
            return messages_SentEncryptedMessage.TLdeserialize(stream, constructor, ex);
        }
    }

    public static class TL_messages_sendEncryptedMultiMedia extends TLMethod {
        public static final int constructor = 0xd4004712;
        public ArrayList<DecryptedMessage> messages = new ArrayList<>();
        public ArrayList<InputEncryptedFile> files = new ArrayList<>();

        public static TL_messages_sendEncryptedMultiMedia TLdeserialize(InputSerializedData stream, int constructor, boolean ex) {
            TL_messages_sendEncryptedMultiMedia result = null;
            switch (constructor) {
                case 0xd4004712: result = new TLRPC.TL_messages_sendEncryptedMultiMedia(); break;
            }
            return TLObject.finish(result, stream, constructor, ex, "TL_messages_sendEncryptedMultiMedia");
        }
        public static final Companion Companion = new Companion();
        public static class Companion {
            public TL_messages_sendEncryptedMultiMedia TLdeserialize(InputSerializedData stream, int constructor, boolean ex) {
                return TLRPC.TL_messages_sendEncryptedMultiMedia.TLdeserialize(stream, constructor, ex);
            }
        }
        @Override public int classId() { return constructor; }
        @Override public TLObject deserializeResponse(InputSerializedData stream, int constructor, boolean ex) {
            return messages_SentEncryptedMessage.TLdeserialize(stream, constructor, ex);
        }
    }

    public static class messages_SentEncryptedMessage extends TLObject {
        public static final int constructor = 0xe56f20ec;
        public int date;
        public EncryptedFile file;

        public static messages_SentEncryptedMessage TLdeserialize(InputSerializedData stream, int constructor, boolean ex) {
            messages_SentEncryptedMessage result = null;
            switch (constructor) {
                case 0xe56f20ec: result = new TLRPC.messages_SentEncryptedMessage(); break;
                case 0x3da78c48: result = new TLRPC.TL_messages_sentEncryptedMessage(); break;
                case 0xf5e9b432: result = new TLRPC.TL_messages_sentEncryptedFile(); break;
            }
            return TLObject.finish(result, stream, constructor, ex, "messages_SentEncryptedMessage");
        }
        public static final Companion Companion = new Companion();
        public static class Companion {
            public messages_SentEncryptedMessage TLdeserialize(InputSerializedData stream, int constructor, boolean ex) {
                return TLRPC.messages_SentEncryptedMessage.TLdeserialize(stream, constructor, ex);
            }
        }
        @Override public int classId() { return constructor; }
        @Override public void readParams(InputSerializedData stream, boolean ex) {
            date = stream.readInt32(ex);
            file = TLObject.readNullable(stream, ex, EncryptedFile::TLdeserialize);
        }
        @Override protected void writeParams(OutputSerializedData stream) {
            stream.writeInt32(date);
            TLObject.writeNullable(stream, file);
        }
    }

    public static class TL_messages_sentEncryptedMessage extends messages_SentEncryptedMessage {
        public static final int constructor = 0x3da78c48;
        @Override public int classId() { return constructor; }
    }

    public static class TL_messages_sentEncryptedFile extends messages_SentEncryptedMessage {
        public static final int constructor = 0xf5e9b432;
        @Override public int classId() { return constructor; }
    }

    public static class TL_messages_sendInlineBotResult extends TLMethod {
        public static final int constructor = 0xa339b54e;
        public int flags;
        public boolean silent;
        public boolean background;
        public boolean clear_draft;
        public boolean hide_via;
        public InputPeer peer;
        public InputReplyTo reply_to;
        public long random_id;
        public long query_id;
        public String id;
        public int schedule_date;
        public InputPeer send_as;
        public InputQuickReplyShortcut quick_reply_shortcut;

        public static TL_messages_sendInlineBotResult TLdeserialize(InputSerializedData stream, int constructor, boolean ex) {
            TL_messages_sendInlineBotResult result = null;
            switch (constructor) {
                case 0xa339b54e: result = new TLRPC.TL_messages_sendInlineBotResult(); break;
            }
            return TLObject.finish(result, stream, constructor, ex, "TL_messages_sendInlineBotResult");
        }
        public static final Companion Companion = new Companion();
        public static class Companion {
            public TL_messages_sendInlineBotResult TLdeserialize(InputSerializedData stream, int constructor, boolean ex) {
                return TLRPC.TL_messages_sendInlineBotResult.TLdeserialize(stream, constructor, ex);
            }
        }
        @Override public int classId() { return constructor; }
        @Override public void readParams(InputSerializedData stream, boolean ex) {
            flags = stream.readInt32(ex);
            silent = stream.readBool(ex);
            background = stream.readBool(ex);
            clear_draft = stream.readBool(ex);
            hide_via = stream.readBool(ex);
            peer = TLObject.readNullable(stream, ex, InputPeer::TLdeserialize);
            reply_to = TLObject.readNullable(stream, ex, InputReplyTo::TLdeserialize);
            random_id = stream.readInt64(ex);
            query_id = stream.readInt64(ex);
            id = TLObject.readNullableString(stream, ex);
            schedule_date = stream.readInt32(ex);
            send_as = TLObject.readNullable(stream, ex, InputPeer::TLdeserialize);
            quick_reply_shortcut = TLObject.readNullable(stream, ex, InputQuickReplyShortcut::TLdeserialize);
        }
        @Override protected void writeParams(OutputSerializedData stream) {
            stream.writeInt32(flags);
            stream.writeBool(silent);
            stream.writeBool(background);
            stream.writeBool(clear_draft);
            stream.writeBool(hide_via);
            TLObject.writeNullable(stream, peer);
            TLObject.writeNullable(stream, reply_to);
            stream.writeInt64(random_id);
            stream.writeInt64(query_id);
            TLObject.writeNullableString(stream, id);
            stream.writeInt32(schedule_date);
            TLObject.writeNullable(stream, send_as);
            TLObject.writeNullable(stream, quick_reply_shortcut);
        }
        @Override public TLObject deserializeResponse(InputSerializedData stream, int constructor, boolean ex) {
            return Updates.TLdeserialize(stream, constructor, ex);
        }
    }

    public static class TL_messages_sendMedia extends TLMethod {
        public static final int constructor = 0x8b5baa13;
        public int flags;
        public boolean silent;
        public boolean background;
        public boolean clear_draft;
        public boolean noforwards;
        public boolean update_stickersets_order;
        public boolean invert_media;
        public InputPeer peer;
        public InputReplyTo reply_to;
        public InputMedia media;
        public String message;
        public long random_id;
        public ReplyMarkup reply_markup;
        public ArrayList<MessageEntity> entities = new ArrayList<>();
        public int schedule_date;
        public InputPeer send_as;
        public InputQuickReplyShortcut quick_reply_shortcut;
        public long effect;

        public static TL_messages_sendMedia TLdeserialize(InputSerializedData stream, int constructor, boolean ex) {
            TL_messages_sendMedia result = null;
            switch (constructor) {
                case 0x8b5baa13: result = new TLRPC.TL_messages_sendMedia(); break;
            }
            return TLObject.finish(result, stream, constructor, ex, "TL_messages_sendMedia");
        }
        public static final Companion Companion = new Companion();
        public static class Companion {
            public TL_messages_sendMedia TLdeserialize(InputSerializedData stream, int constructor, boolean ex) {
                return TLRPC.TL_messages_sendMedia.TLdeserialize(stream, constructor, ex);
            }
        }
        @Override public int classId() { return constructor; }
        @Override public void readParams(InputSerializedData stream, boolean ex) {
            flags = stream.readInt32(ex);
            silent = stream.readBool(ex);
            background = stream.readBool(ex);
            clear_draft = stream.readBool(ex);
            noforwards = stream.readBool(ex);
            update_stickersets_order = stream.readBool(ex);
            invert_media = stream.readBool(ex);
            peer = TLObject.readNullable(stream, ex, InputPeer::TLdeserialize);
            reply_to = TLObject.readNullable(stream, ex, InputReplyTo::TLdeserialize);
            media = TLObject.readNullable(stream, ex, InputMedia::TLdeserialize);
            message = TLObject.readNullableString(stream, ex);
            random_id = stream.readInt64(ex);
            reply_markup = TLObject.readNullable(stream, ex, ReplyMarkup::TLdeserialize);
            entities = Vector.deserialize(stream, MessageEntity::TLdeserialize, ex);
            schedule_date = stream.readInt32(ex);
            send_as = TLObject.readNullable(stream, ex, InputPeer::TLdeserialize);
            quick_reply_shortcut = TLObject.readNullable(stream, ex, InputQuickReplyShortcut::TLdeserialize);
            effect = stream.readInt64(ex);
        }
        @Override protected void writeParams(OutputSerializedData stream) {
            stream.writeInt32(flags);
            stream.writeBool(silent);
            stream.writeBool(background);
            stream.writeBool(clear_draft);
            stream.writeBool(noforwards);
            stream.writeBool(update_stickersets_order);
            stream.writeBool(invert_media);
            TLObject.writeNullable(stream, peer);
            TLObject.writeNullable(stream, reply_to);
            TLObject.writeNullable(stream, media);
            TLObject.writeNullableString(stream, message);
            stream.writeInt64(random_id);
            TLObject.writeNullable(stream, reply_markup);
            Vector.serialize(stream, entities);
            stream.writeInt32(schedule_date);
            TLObject.writeNullable(stream, send_as);
            TLObject.writeNullable(stream, quick_reply_shortcut);
            stream.writeInt64(effect);
        }
        @Override public TLObject deserializeResponse(InputSerializedData stream, int constructor, boolean ex) {
            return Updates.TLdeserialize(stream, constructor, ex);
        }
    }

    public static class TL_messages_sendMessage extends TLMethod {
        public static final int constructor = 0xec35061e;
        public int flags;
        public boolean no_webpage;
        public boolean silent;
        public boolean background;
        public boolean clear_draft;
        public boolean noforwards;
        public boolean update_stickersets_order;
        public boolean invert_media;
        public InputPeer peer;
        public InputReplyTo reply_to;
        public String message;
        public long random_id;
        public ReplyMarkup reply_markup;
        public ArrayList<MessageEntity> entities = new ArrayList<>();
        public int schedule_date;
        public InputPeer send_as;
        public InputQuickReplyShortcut quick_reply_shortcut;
        public long effect;

        public static TL_messages_sendMessage TLdeserialize(InputSerializedData stream, int constructor, boolean ex) {
            TL_messages_sendMessage result = null;
            switch (constructor) {
                case 0xec35061e: result = new TLRPC.TL_messages_sendMessage(); break;
            }
            return TLObject.finish(result, stream, constructor, ex, "TL_messages_sendMessage");
        }
        public static final Companion Companion = new Companion();
        public static class Companion {
            public TL_messages_sendMessage TLdeserialize(InputSerializedData stream, int constructor, boolean ex) {
                return TLRPC.TL_messages_sendMessage.TLdeserialize(stream, constructor, ex);
            }
        }
        @Override public int classId() { return constructor; }
        @Override public void readParams(InputSerializedData stream, boolean ex) {
            flags = stream.readInt32(ex);
            no_webpage = stream.readBool(ex);
            silent = stream.readBool(ex);
            background = stream.readBool(ex);
            clear_draft = stream.readBool(ex);
            noforwards = stream.readBool(ex);
            update_stickersets_order = stream.readBool(ex);
            invert_media = stream.readBool(ex);
            peer = TLObject.readNullable(stream, ex, InputPeer::TLdeserialize);
            reply_to = TLObject.readNullable(stream, ex, InputReplyTo::TLdeserialize);
            message = TLObject.readNullableString(stream, ex);
            random_id = stream.readInt64(ex);
            reply_markup = TLObject.readNullable(stream, ex, ReplyMarkup::TLdeserialize);
            entities = Vector.deserialize(stream, MessageEntity::TLdeserialize, ex);
            schedule_date = stream.readInt32(ex);
            send_as = TLObject.readNullable(stream, ex, InputPeer::TLdeserialize);
            quick_reply_shortcut = TLObject.readNullable(stream, ex, InputQuickReplyShortcut::TLdeserialize);
            effect = stream.readInt64(ex);
        }
        @Override protected void writeParams(OutputSerializedData stream) {
            stream.writeInt32(flags);
            stream.writeBool(no_webpage);
            stream.writeBool(silent);
            stream.writeBool(background);
            stream.writeBool(clear_draft);
            stream.writeBool(noforwards);
            stream.writeBool(update_stickersets_order);
            stream.writeBool(invert_media);
            TLObject.writeNullable(stream, peer);
            TLObject.writeNullable(stream, reply_to);
            TLObject.writeNullableString(stream, message);
            stream.writeInt64(random_id);
            TLObject.writeNullable(stream, reply_markup);
            Vector.serialize(stream, entities);
            stream.writeInt32(schedule_date);
            TLObject.writeNullable(stream, send_as);
            TLObject.writeNullable(stream, quick_reply_shortcut);
            stream.writeInt64(effect);
        }
        @Override public TLObject deserializeResponse(InputSerializedData stream, int constructor, boolean ex) {
            return Updates.TLdeserialize(stream, constructor, ex);
        }
    }

    public static class TL_inputSingleMedia extends TLObject {
        public static final int constructor = 0x2d7ef3dc;
        public int flags;
        public InputMedia media;
        public long random_id;
        public String message;
        public ArrayList<MessageEntity> entities = new ArrayList<>();

        public static TL_inputSingleMedia TLdeserialize(InputSerializedData stream, int constructor, boolean ex) {
            TL_inputSingleMedia result = null;
            switch (constructor) {
                case 0x2d7ef3dc: result = new TLRPC.TL_inputSingleMedia(); break;
            }
            return TLObject.finish(result, stream, constructor, ex, "TL_inputSingleMedia");
        }
        public static final Companion Companion = new Companion();
        public static class Companion {
            public TL_inputSingleMedia TLdeserialize(InputSerializedData stream, int constructor, boolean ex) {
                return TLRPC.TL_inputSingleMedia.TLdeserialize(stream, constructor, ex);
            }
        }
        @Override public int classId() { return constructor; }
        @Override public void readParams(InputSerializedData stream, boolean ex) {
            flags = stream.readInt32(ex);
            media = TLObject.readNullable(stream, ex, InputMedia::TLdeserialize);
            random_id = stream.readInt64(ex);
            message = TLObject.readNullableString(stream, ex);
            entities = Vector.deserialize(stream, MessageEntity::TLdeserialize, ex);
        }
        @Override protected void writeParams(OutputSerializedData stream) {
            stream.writeInt32(flags);
            TLObject.writeNullable(stream, media);
            stream.writeInt64(random_id);
            TLObject.writeNullableString(stream, message);
            Vector.serialize(stream, entities);
        }
    }

    public static class TL_messages_sendMultiMedia extends TLMethod {
        public static final int constructor = 0x839a3c4d;
        public int flags;
        public boolean silent;
        public boolean background;
        public boolean clear_draft;
        public boolean noforwards;
        public InputPeer peer;
        public InputReplyTo reply_to;
        public ArrayList<TL_inputSingleMedia> multi_media = new ArrayList<>();
        public int schedule_date;
        public InputPeer send_as;
        public InputQuickReplyShortcut quick_reply_shortcut;
        public long effect;

        public static TL_messages_sendMultiMedia TLdeserialize(InputSerializedData stream, int constructor, boolean ex) {
            TL_messages_sendMultiMedia result = null;
            switch (constructor) {
                case 0x839a3c4d: result = new TLRPC.TL_messages_sendMultiMedia(); break;
            }
            return TLObject.finish(result, stream, constructor, ex, "TL_messages_sendMultiMedia");
        }
        public static final Companion Companion = new Companion();
        public static class Companion {
            public TL_messages_sendMultiMedia TLdeserialize(InputSerializedData stream, int constructor, boolean ex) {
                return TLRPC.TL_messages_sendMultiMedia.TLdeserialize(stream, constructor, ex);
            }
        }
        @Override public int classId() { return constructor; }
        @Override public void readParams(InputSerializedData stream, boolean ex) {
            flags = stream.readInt32(ex);
            silent = stream.readBool(ex);
            background = stream.readBool(ex);
            clear_draft = stream.readBool(ex);
            noforwards = stream.readBool(ex);
            peer = TLObject.readNullable(stream, ex, InputPeer::TLdeserialize);
            reply_to = TLObject.readNullable(stream, ex, InputReplyTo::TLdeserialize);
            multi_media = Vector.deserialize(stream, TL_inputSingleMedia::TLdeserialize, ex);
            schedule_date = stream.readInt32(ex);
            send_as = TLObject.readNullable(stream, ex, InputPeer::TLdeserialize);
            quick_reply_shortcut = TLObject.readNullable(stream, ex, InputQuickReplyShortcut::TLdeserialize);
            effect = stream.readInt64(ex);
        }
        @Override protected void writeParams(OutputSerializedData stream) {
            stream.writeInt32(flags);
            stream.writeBool(silent);
            stream.writeBool(background);
            stream.writeBool(clear_draft);
            stream.writeBool(noforwards);
            TLObject.writeNullable(stream, peer);
            TLObject.writeNullable(stream, reply_to);
            Vector.serialize(stream, multi_media);
            stream.writeInt32(schedule_date);
            TLObject.writeNullable(stream, send_as);
            TLObject.writeNullable(stream, quick_reply_shortcut);
            stream.writeInt64(effect);
        }
        @Override public TLObject deserializeResponse(InputSerializedData stream, int constructor, boolean ex) {
            return Updates.TLdeserialize(stream, constructor, ex);
        }
    }

    public static class TL_messages_sendPaidReaction extends TLMethod {
        public static final int constructor = 0x045b4ddf;
        public int flags;
        public InputPeer peer;
        public int msg_id;
        public int count;
        public long random_id;

        public static TL_messages_sendPaidReaction TLdeserialize(InputSerializedData stream, int constructor, boolean ex) {
            TL_messages_sendPaidReaction result = null;
            switch (constructor) {
                case 0x045b4ddf: result = new TLRPC.TL_messages_sendPaidReaction(); break;
            }
            return TLObject.finish(result, stream, constructor, ex, "TL_messages_sendPaidReaction");
        }
        public static final Companion Companion = new Companion();
        public static class Companion {
            public TL_messages_sendPaidReaction TLdeserialize(InputSerializedData stream, int constructor, boolean ex) {
                return TLRPC.TL_messages_sendPaidReaction.TLdeserialize(stream, constructor, ex);
            }
        }
        @Override public int classId() { return constructor; }
        @Override public void readParams(InputSerializedData stream, boolean ex) {
            flags = stream.readInt32(ex);
            peer = TLObject.readNullable(stream, ex, InputPeer::TLdeserialize);
            msg_id = stream.readInt32(ex);
            count = stream.readInt32(ex);
            random_id = stream.readInt64(ex);
        }
        @Override protected void writeParams(OutputSerializedData stream) {
            stream.writeInt32(flags);
            TLObject.writeNullable(stream, peer);
            stream.writeInt32(msg_id);
            stream.writeInt32(count);
            stream.writeInt64(random_id);
        }
        @Override public TLObject deserializeResponse(InputSerializedData stream, int constructor, boolean ex) {
            return Updates.TLdeserialize(stream, constructor, ex);
        }
    }

    public static class TL_messages_sendQuickReplyMessages extends TLMethod {
        public static final int constructor = 0xbff3d8ca;
        public InputPeer peer;
        public int shortcut_id;
        public ArrayList<Integer> id = new ArrayList<>();
        public ArrayList<Long> random_id = new ArrayList<>();

        public static TL_messages_sendQuickReplyMessages TLdeserialize(InputSerializedData stream, int constructor, boolean ex) {
            TL_messages_sendQuickReplyMessages result = null;
            switch (constructor) {
                case 0xbff3d8ca: result = new TLRPC.TL_messages_sendQuickReplyMessages(); break;
            }
            return TLObject.finish(result, stream, constructor, ex, "TL_messages_sendQuickReplyMessages");
        }
        public static final Companion Companion = new Companion();
        public static class Companion {
            public TL_messages_sendQuickReplyMessages TLdeserialize(InputSerializedData stream, int constructor, boolean ex) {
                return TLRPC.TL_messages_sendQuickReplyMessages.TLdeserialize(stream, constructor, ex);
            }
        }
        @Override public int classId() { return constructor; }
        @Override public void readParams(InputSerializedData stream, boolean ex) {
            peer = TLObject.readNullable(stream, ex, InputPeer::TLdeserialize);
            shortcut_id = stream.readInt32(ex);
            id = Vector.deserializeInt(stream, ex);
            random_id = Vector.deserializeLong(stream, ex);
        }
        @Override protected void writeParams(OutputSerializedData stream) {
            TLObject.writeNullable(stream, peer);
            stream.writeInt32(shortcut_id);
            Vector.serializeInt(stream, id);
            Vector.serializeLong(stream, random_id);
        }
        @Override public TLObject deserializeResponse(InputSerializedData stream, int constructor, boolean ex) {
            return Updates.TLdeserialize(stream, constructor, ex);
        }
    }

    public static class TL_messages_sendReaction extends TLMethod {
        public static final int constructor = 0x9e38de0f;
        public int flags;
        public boolean big;
        public boolean add_to_recent;
        public InputPeer peer;
        public int msg_id;
        public ArrayList<Reaction> reaction = new ArrayList<>();

        public static TL_messages_sendReaction TLdeserialize(InputSerializedData stream, int constructor, boolean ex) {
            TL_messages_sendReaction result = null;
            switch (constructor) {
                case 0x9e38de0f: result = new TLRPC.TL_messages_sendReaction(); break;
            }
            return TLObject.finish(result, stream, constructor, ex, "TL_messages_sendReaction");
        }
        public static final Companion Companion = new Companion();
        public static class Companion {
            public TL_messages_sendReaction TLdeserialize(InputSerializedData stream, int constructor, boolean ex) {
                return TLRPC.TL_messages_sendReaction.TLdeserialize(stream, constructor, ex);
            }
        }
        @Override public int classId() { return constructor; }
        @Override public void readParams(InputSerializedData stream, boolean ex) {
            flags = stream.readInt32(ex);
            big = stream.readBool(ex);
            add_to_recent = stream.readBool(ex);
            peer = TLObject.readNullable(stream, ex, InputPeer::TLdeserialize);
            msg_id = stream.readInt32(ex);
            reaction = Vector.deserialize(stream, Reaction::TLdeserialize, ex);
        }
        @Override protected void writeParams(OutputSerializedData stream) {
            stream.writeInt32(flags);
            stream.writeBool(big);
            stream.writeBool(add_to_recent);
            TLObject.writeNullable(stream, peer);
            stream.writeInt32(msg_id);
            Vector.serialize(stream, reaction);
        }
        @Override public TLObject deserializeResponse(InputSerializedData stream, int constructor, boolean ex) {
            return Updates.TLdeserialize(stream, constructor, ex);
        }
    }

    public static class TL_messages_sendVote extends TLMethod {
        public static final int constructor = 0x2383822f;
        public InputPeer peer;
        public int msg_id;
        public ArrayList<byte[]> options = new ArrayList<>();

        public static TL_messages_sendVote TLdeserialize(InputSerializedData stream, int constructor, boolean ex) {
            TL_messages_sendVote result = null;
            switch (constructor) {
                case 0x2383822f: result = new TLRPC.TL_messages_sendVote(); break;
            }
            return TLObject.finish(result, stream, constructor, ex, "TL_messages_sendVote");
        }
        public static final Companion Companion = new Companion();
        public static class Companion {
            public TL_messages_sendVote TLdeserialize(InputSerializedData stream, int constructor, boolean ex) {
                return TLRPC.TL_messages_sendVote.TLdeserialize(stream, constructor, ex);
            }
        }
        @Override public int classId() { return constructor; }
        @Override public void readParams(InputSerializedData stream, boolean ex) {
            peer = TLObject.readNullable(stream, ex, InputPeer::TLdeserialize);
            msg_id = stream.readInt32(ex);
            options = Vector.deserializeByteArray(stream, ex);
        }
        @Override protected void writeParams(OutputSerializedData stream) {
            TLObject.writeNullable(stream, peer);
            stream.writeInt32(msg_id);
            Vector.serializeByteArray(stream, options);
        }
        @Override public TLObject deserializeResponse(InputSerializedData stream, int constructor, boolean ex) {
            return Updates.TLdeserialize(stream, constructor, ex);
        }
    }

    public static class TL_messages_getBotCallbackAnswer extends TLMethod {
        public static final int constructor = 0x79849d80;
        public InputPeer peer;
        public int msg_id;
        public byte[] data;

        public static TL_messages_getBotCallbackAnswer TLdeserialize(InputSerializedData stream, int constructor, boolean ex) {
            TL_messages_getBotCallbackAnswer result = null;
            switch (constructor) {
                case 0x79849d80: result = new TLRPC.TL_messages_getBotCallbackAnswer(); break;
            }
            return TLObject.finish(result, stream, constructor, ex, "TL_messages_getBotCallbackAnswer");
        }
        @Override public int classId() { return constructor; }
        @Override public void readParams(InputSerializedData stream, boolean ex) {
            peer = TLObject.readNullable(stream, ex, InputPeer::TLdeserialize);
            msg_id = stream.readInt32(ex);
            data = TLObject.readNullableBytes(stream, ex);
        }
        @Override protected void writeParams(OutputSerializedData stream) {
            TLObject.writeNullable(stream, peer);
            stream.writeInt32(msg_id);
            TLObject.writeNullableBytes(stream, data);
        }
        @Override public TLObject deserializeResponse(InputSerializedData stream, int constructor, boolean ex) {
            return TL_messages_botCallbackAnswer.TLdeserialize(stream, constructor, ex);
        }
    }

    public static class TL_messages_botCallbackAnswer extends TLObject {
        public static final int constructor = 0x761a47bf;
        public boolean alert;
        public String message;
        public String url;

        public static TL_messages_botCallbackAnswer TLdeserialize(InputSerializedData stream, int constructor, boolean ex) {
            TL_messages_botCallbackAnswer result = null;
            switch (constructor) {
                case 0x761a47bf: result = new TLRPC.TL_messages_botCallbackAnswer(); break;
            }
            return TLObject.finish(result, stream, constructor, ex, "TL_messages_botCallbackAnswer");
        }
        @Override public int classId() { return constructor; }
        @Override public void readParams(InputSerializedData stream, boolean ex) {
            alert = stream.readBool(ex);
            message = TLObject.readNullableString(stream, ex);
            url = TLObject.readNullableString(stream, ex);
        }
        @Override protected void writeParams(OutputSerializedData stream) {
            stream.writeBool(alert);
            TLObject.writeNullableString(stream, message);
            TLObject.writeNullableString(stream, url);
        }
    }

    public static class TL_messages_setEncryptedTyping extends TLMethod {
        public static final int constructor = 0x8768335d;
        public TL_inputEncryptedChat peer;
        public boolean typing;

        public static TL_messages_setEncryptedTyping TLdeserialize(InputSerializedData stream, int constructor, boolean ex) {
            TL_messages_setEncryptedTyping result = null;
            switch (constructor) {
                case 0x8768335d: result = new TLRPC.TL_messages_setEncryptedTyping(); break;
            }
            return TLObject.finish(result, stream, constructor, ex, "TL_messages_setEncryptedTyping");
        }
        public static final Companion Companion = new Companion();
        public static class Companion {
            public TL_messages_setEncryptedTyping TLdeserialize(InputSerializedData stream, int constructor, boolean ex) {
                return TLRPC.TL_messages_setEncryptedTyping.TLdeserialize(stream, constructor, ex);
            }
        }
        @Override public int classId() { return constructor; }
        @Override public void readParams(InputSerializedData stream, boolean ex) {
            peer = TLObject.readNullable(stream, ex, TL_inputEncryptedChat::TLdeserialize);
            typing = stream.readBool(ex);
        }
        @Override protected void writeParams(OutputSerializedData stream) {
            TLObject.writeNullable(stream, peer);
            stream.writeBool(typing);
        }
        @Override public TLObject deserializeResponse(InputSerializedData stream, int constructor, boolean ex) {
            return Bool.TLdeserialize(stream, constructor, ex);
        }
    }

    public static class SendMessageAction extends TLObject {
        public static final int constructor = 0x947f249b;
        public int progress;

        public static SendMessageAction TLdeserialize(InputSerializedData stream, int constructor, boolean ex) {
            SendMessageAction result = null;
            switch (constructor) {
                case 0x947f249b: result = new TLRPC.SendMessageAction(); break;
                case 0x4b1a52e8: result = new TLRPC.TL_sendMessageTypingAction(); break;
                case 0xd48b007c: result = new TLRPC.TL_sendMessageCancelAction(); break;
                case 0xea5dd0be: result = new TLRPC.TL_sendMessageRecordAudioAction(); break;
                case 0xd337ed80: result = new TLRPC.TL_sendMessageUploadPhotoAction(); break;
            }
            return TLObject.finish(result, stream, constructor, ex, "SendMessageAction");
        }
        public static final Companion Companion = new Companion();
        public static class Companion {
            public SendMessageAction TLdeserialize(InputSerializedData stream, int constructor, boolean ex) {
                return TLRPC.SendMessageAction.TLdeserialize(stream, constructor, ex);
            }
        }
        @Override public int classId() { return constructor; }
        @Override public void readParams(InputSerializedData stream, boolean ex) {
            progress = stream.readInt32(ex);
        }
        @Override protected void writeParams(OutputSerializedData stream) {
            stream.writeInt32(progress);
        }
    }

    public static class TL_sendMessageTypingAction extends SendMessageAction {
        public static final int constructor = 0x4b1a52e8;
        @Override public int classId() { return constructor; }
    }

    public static class TL_sendMessageCancelAction extends SendMessageAction {
        public static final int constructor = 0xd48b007c;
        @Override public int classId() { return constructor; }
    }

    public static class TL_sendMessageRecordAudioAction extends SendMessageAction {
        public static final int constructor = 0xea5dd0be;
        @Override public int classId() { return constructor; }
    }

    public static class TL_sendMessageUploadPhotoAction extends SendMessageAction {
        public static final int constructor = 0xd337ed80;
        @Override public int classId() { return constructor; }
    }

    public static class TL_messages_setTyping extends TLMethod {
        public static final int constructor = 0xd1137774;
        public int flags;
        public InputPeer peer;
        public int top_msg_id;
        public SendMessageAction action;

        public static TL_messages_setTyping TLdeserialize(InputSerializedData stream, int constructor, boolean ex) {
            TL_messages_setTyping result = null;
            switch (constructor) {
                case 0xd1137774: result = new TLRPC.TL_messages_setTyping(); break;
            }
            return TLObject.finish(result, stream, constructor, ex, "TL_messages_setTyping");
        }
        public static final Companion Companion = new Companion();
        public static class Companion {
            public TL_messages_setTyping TLdeserialize(InputSerializedData stream, int constructor, boolean ex) {
                return TLRPC.TL_messages_setTyping.TLdeserialize(stream, constructor, ex);
            }
        }
        @Override public int classId() { return constructor; }
        @Override public void readParams(InputSerializedData stream, boolean ex) {
            flags = stream.readInt32(ex);
            peer = TLObject.readNullable(stream, ex, InputPeer::TLdeserialize);
            top_msg_id = stream.readInt32(ex);
            action = TLObject.readNullable(stream, ex, SendMessageAction::TLdeserialize);
        }
        @Override protected void writeParams(OutputSerializedData stream) {
            stream.writeInt32(flags);
            TLObject.writeNullable(stream, peer);
            stream.writeInt32(top_msg_id);
            TLObject.writeNullable(stream, action);
        }
        @Override public TLObject deserializeResponse(InputSerializedData stream, int constructor, boolean ex) {
            return Bool.TLdeserialize(stream, constructor, ex);
        }
    }

    public static class TL_messages_toggleBotInAttachMenu extends TLMethod {
        public static final int constructor = 0x4347ce1b;
        public int flags;
        public boolean write_allowed;
        public InputUser bot;
        public boolean enabled;

        public static TL_messages_toggleBotInAttachMenu TLdeserialize(InputSerializedData stream, int constructor, boolean ex) {
            TL_messages_toggleBotInAttachMenu result = null;
            switch (constructor) {
                case 0x4347ce1b: result = new TLRPC.TL_messages_toggleBotInAttachMenu(); break;
            }
            return TLObject.finish(result, stream, constructor, ex, "TL_messages_toggleBotInAttachMenu");
        }
        public static final Companion Companion = new Companion();
        public static class Companion {
            public TL_messages_toggleBotInAttachMenu TLdeserialize(InputSerializedData stream, int constructor, boolean ex) {
                return TLRPC.TL_messages_toggleBotInAttachMenu.TLdeserialize(stream, constructor, ex);
            }
        }
        @Override public int classId() { return constructor; }
        @Override public void readParams(InputSerializedData stream, boolean ex) {
            flags = stream.readInt32(ex);
            write_allowed = stream.readBool(ex);
            bot = TLObject.readNullable(stream, ex, InputUser::TLdeserialize);
            enabled = stream.readBool(ex);
        }
        @Override protected void writeParams(OutputSerializedData stream) {
            stream.writeInt32(flags);
            stream.writeBool(write_allowed);
            TLObject.writeNullable(stream, bot);
            stream.writeBool(enabled);
        }
        @Override public TLObject deserializeResponse(InputSerializedData stream, int constructor, boolean ex) {
            return Bool.TLdeserialize(stream, constructor, ex);
        }
    }

    public static class TL_messages_updatePinnedMessage extends TLMethod {
        public static final int constructor = 0x44ce72e1;
        public int flags;
        public boolean silent;
        public boolean unpin;
        public boolean pm_oneside;
        public InputPeer peer;
        public int id;

        public static TL_messages_updatePinnedMessage TLdeserialize(InputSerializedData stream, int constructor, boolean ex) {
            TL_messages_updatePinnedMessage result = null;
            switch (constructor) {
                case 0x44ce72e1: result = new TLRPC.TL_messages_updatePinnedMessage(); break;
            }
            return TLObject.finish(result, stream, constructor, ex, "TL_messages_updatePinnedMessage");
        }
        public static final Companion Companion = new Companion();
        public static class Companion {
            public TL_messages_updatePinnedMessage TLdeserialize(InputSerializedData stream, int constructor, boolean ex) {
                return TLRPC.TL_messages_updatePinnedMessage.TLdeserialize(stream, constructor, ex);
            }
        }
        @Override public int classId() { return constructor; }
        @Override public void readParams(InputSerializedData stream, boolean ex) {
            flags = stream.readInt32(ex);
            silent = stream.readBool(ex);
            unpin = stream.readBool(ex);
            pm_oneside = stream.readBool(ex);
            peer = TLObject.readNullable(stream, ex, InputPeer::TLdeserialize);
            id = stream.readInt32(ex);
        }
        @Override protected void writeParams(OutputSerializedData stream) {
            stream.writeInt32(flags);
            stream.writeBool(silent);
            stream.writeBool(unpin);
            stream.writeBool(pm_oneside);
            TLObject.writeNullable(stream, peer);
            stream.writeInt32(id);
        }
        @Override public TLObject deserializeResponse(InputSerializedData stream, int constructor, boolean ex) {
            return Updates.TLdeserialize(stream, constructor, ex);
        }
    }

    public static class TL_photos_photo extends TLObject {
        public static final int constructor = 0x742cc23f;
        public Photo photo;
        public ArrayList<User> users = new ArrayList<>();

        public static TL_photos_photo TLdeserialize(InputSerializedData stream, int constructor, boolean ex) {
            TL_photos_photo result = null;
            switch (constructor) {
                case 0x742cc23f: result = new TLRPC.TL_photos_photo(); break;
            }
            return TLObject.finish(result, stream, constructor, ex, "TL_photos_photo");
        }
        public static final Companion Companion = new Companion();
        public static class Companion {
            public TL_photos_photo TLdeserialize(InputSerializedData stream, int constructor, boolean ex) {
                return TLRPC.TL_photos_photo.TLdeserialize(stream, constructor, ex);
            }
        }
        @Override public int classId() { return constructor; }
        @Override public void readParams(InputSerializedData stream, boolean ex) {
            photo = TLObject.readNullable(stream, ex, Photo::TLdeserialize);
            users = Vector.deserialize(stream, User::TLdeserialize, ex);
        }
        @Override protected void writeParams(OutputSerializedData stream) {
            TLObject.writeNullable(stream, photo);
            Vector.serialize(stream, users);
        }
    }

    public static class TL_photos_updateProfilePhoto extends TLMethod {
        public static final int constructor = 0xbf6a9a50;
        public int flags;
        public boolean fallback;
        public InputUser bot;
        public InputPhoto id;

        public static TL_photos_updateProfilePhoto TLdeserialize(InputSerializedData stream, int constructor, boolean ex) {
            TL_photos_updateProfilePhoto result = null;
            switch (constructor) {
                case 0xbf6a9a50: result = new TLRPC.TL_photos_updateProfilePhoto(); break;
            }
            return TLObject.finish(result, stream, constructor, ex, "TL_photos_updateProfilePhoto");
        }
        public static final Companion Companion = new Companion();
        public static class Companion {
            public TL_photos_updateProfilePhoto TLdeserialize(InputSerializedData stream, int constructor, boolean ex) {
                return TLRPC.TL_photos_updateProfilePhoto.TLdeserialize(stream, constructor, ex);
            }
        }
        @Override public int classId() { return constructor; }
        @Override public void readParams(InputSerializedData stream, boolean ex) {
            flags = stream.readInt32(ex);
            fallback = stream.readBool(ex);
            bot = TLObject.readNullable(stream, ex, InputUser::TLdeserialize);
            id = TLObject.readNullable(stream, ex, InputPhoto::TLdeserialize);
        }
        @Override protected void writeParams(OutputSerializedData stream) {
            stream.writeInt32(flags);
            stream.writeBool(fallback);
            TLObject.writeNullable(stream, bot);
            TLObject.writeNullable(stream, id);
        }
        @Override public TLObject deserializeResponse(InputSerializedData stream, int constructor, boolean ex) {
            return TL_photos_photo.TLdeserialize(stream, constructor, ex);
        }
    }


    public static class TL_photos_uploadProfilePhoto extends TLMethod {
        public static final int constructor = 0x0388a3b5;
        public int flags;
        public boolean fallback;
        public InputUser bot;
        public InputFile file;
        @Override public int classId() { return constructor; }
        @Override protected void writeParams(OutputSerializedData stream) {
            flags = fallback ? (flags | 8) : (flags & ~8);
            stream.writeInt32(flags);
            TLObject.writeNullable(stream, bot);
            TLObject.writeNullable(stream, file);
        }
        @Override public TLObject deserializeResponse(InputSerializedData stream, int constructor, boolean ex) {
            return TL_photos_photo.TLdeserialize(stream, constructor, ex);
        }
    }

    public static class TL_upload_saveFilePart extends TLMethod {
        public static final int constructor = 0xb304a621;
        public long file_id;
        public int file_part;
        public byte[] bytes;
        @Override public int classId() { return constructor; }
        @Override protected void writeParams(OutputSerializedData stream) {
            stream.writeInt64(file_id);
            stream.writeInt32(file_part);
            stream.writeByteArray(bytes);
        }
        @Override public TLObject deserializeResponse(InputSerializedData stream, int constructor, boolean ex) {
            return Bool.TLdeserialize(stream, constructor, ex);
        }
    }

    public static class TL_updates_channelDifferenceTooLong extends TLObject {
        public static final int constructor = 0x7f90a950;
        public int flags;
        public boolean isFinal;
        public int timeout;
        public Dialog dialog;
        public ArrayList<Message> messages = new ArrayList<>();
        public ArrayList<Chat> chats = new ArrayList<>();
        public ArrayList<User> users = new ArrayList<>();

        public static TL_updates_channelDifferenceTooLong TLdeserialize(InputSerializedData stream, int constructor, boolean ex) {
            TL_updates_channelDifferenceTooLong result = null;
            switch (constructor) {
                case 0x7f90a950: result = new TLRPC.TL_updates_channelDifferenceTooLong(); break;
            }
            return TLObject.finish(result, stream, constructor, ex, "TL_updates_channelDifferenceTooLong");
        }
        public static final Companion Companion = new Companion();
        public static class Companion {
            public TL_updates_channelDifferenceTooLong TLdeserialize(InputSerializedData stream, int constructor, boolean ex) {
                return TLRPC.TL_updates_channelDifferenceTooLong.TLdeserialize(stream, constructor, ex);
            }
        }
        @Override public int classId() { return constructor; }
        @Override public void readParams(InputSerializedData stream, boolean ex) {
            flags = stream.readInt32(ex);
            isFinal = stream.readBool(ex);
            timeout = stream.readInt32(ex);
            dialog = TLObject.readNullable(stream, ex, Dialog::TLdeserialize);
            messages = Vector.deserialize(stream, Message::TLdeserialize, ex);
            chats = Vector.deserialize(stream, Chat::TLdeserialize, ex);
            users = Vector.deserialize(stream, User::TLdeserialize, ex);
        }
        @Override protected void writeParams(OutputSerializedData stream) {
            stream.writeInt32(flags);
            stream.writeBool(isFinal);
            stream.writeInt32(timeout);
            TLObject.writeNullable(stream, dialog);
            Vector.serialize(stream, messages);
            Vector.serialize(stream, chats);
            Vector.serialize(stream, users);
        }
    }

    public static class upload_CdnFile extends TLObject {
        public static final int constructor = 0xc4a749d8;
        public byte[] bytes;
        public byte[] request_token;

        public static upload_CdnFile TLdeserialize(InputSerializedData stream, int constructor, boolean ex) {
            upload_CdnFile result = null;
            switch (constructor) {
                case 0xc4a749d8: result = new TLRPC.upload_CdnFile(); break;
                case 0x9c40e8a1: result = new TLRPC.TL_upload_cdnFile(); break;
                case 0xdc6f9ab1: result = new TLRPC.TL_upload_cdnFileReuploadNeeded(); break;
            }
            return TLObject.finish(result, stream, constructor, ex, "upload_CdnFile");
        }
        public static final Companion Companion = new Companion();
        public static class Companion {
            public upload_CdnFile TLdeserialize(InputSerializedData stream, int constructor, boolean ex) {
                return TLRPC.upload_CdnFile.TLdeserialize(stream, constructor, ex);
            }
        }
        @Override public int classId() { return constructor; }
        @Override public void readParams(InputSerializedData stream, boolean ex) {
            bytes = TLObject.readNullableBytes(stream, ex);
            request_token = TLObject.readNullableBytes(stream, ex);
        }
        @Override protected void writeParams(OutputSerializedData stream) {
            TLObject.writeNullableBytes(stream, bytes);
            TLObject.writeNullableBytes(stream, request_token);
        }
    }

    public static class TL_upload_cdnFile extends upload_CdnFile {
        public static final int constructor = 0x9c40e8a1;
        @Override public int classId() { return constructor; }
    }

    public static class TL_upload_cdnFileReuploadNeeded extends upload_CdnFile {
        public static final int constructor = 0xdc6f9ab1;
        @Override public int classId() { return constructor; }
    }

    public static class upload_File extends TLObject {
        public static final int constructor = 0x4a51cbcf;
        public storage_FileType type;
        public int mtime;
        public byte[] bytes;
        public int dc_id;
        public byte[] file_token;
        public byte[] encryption_key;
        public byte[] encryption_iv;
        public ArrayList<TL_fileHash> file_hashes = new ArrayList<>();

        public static upload_File TLdeserialize(InputSerializedData stream, int constructor, boolean ex) {
            upload_File result = null;
            switch (constructor) {
                case 0x4a51cbcf: result = new TLRPC.upload_File(); break;
                case 0xb4c9f117: result = new TLRPC.TL_upload_file(); break;
                case 0x0943488b: result = new TLRPC.TL_upload_fileCdnRedirect(); break;
            }
            return TLObject.finish(result, stream, constructor, ex, "upload_File");
        }
        public static final Companion Companion = new Companion();
        public static class Companion {
            public upload_File TLdeserialize(InputSerializedData stream, int constructor, boolean ex) {
                return TLRPC.upload_File.TLdeserialize(stream, constructor, ex);
            }
        }
        @Override public int classId() { return constructor; }
        @Override public void readParams(InputSerializedData stream, boolean ex) {
            type = TLObject.readNullable(stream, ex, storage_FileType::TLdeserialize);
            mtime = stream.readInt32(ex);
            bytes = TLObject.readNullableBytes(stream, ex);
            dc_id = stream.readInt32(ex);
            file_token = TLObject.readNullableBytes(stream, ex);
            encryption_key = TLObject.readNullableBytes(stream, ex);
            encryption_iv = TLObject.readNullableBytes(stream, ex);
            file_hashes = Vector.deserialize(stream, TL_fileHash::TLdeserialize, ex);
        }
        @Override protected void writeParams(OutputSerializedData stream) {
            TLObject.writeNullable(stream, type);
            stream.writeInt32(mtime);
            TLObject.writeNullableBytes(stream, bytes);
            stream.writeInt32(dc_id);
            TLObject.writeNullableBytes(stream, file_token);
            TLObject.writeNullableBytes(stream, encryption_key);
            TLObject.writeNullableBytes(stream, encryption_iv);
            Vector.serialize(stream, file_hashes);
        }
    }

    public static class TL_upload_file extends upload_File {
        public static final int constructor = 0xb4c9f117;
        @Override public int classId() { return constructor; }
    }

    public static class TL_upload_fileCdnRedirect extends upload_File {
        public static final int constructor = 0x0943488b;
        @Override public int classId() { return constructor; }
    }

    public static class storage_FileType extends TLObject {
        public static final int constructor = 0xd22fbc99;

        public static storage_FileType TLdeserialize(InputSerializedData stream, int constructor, boolean ex) {
            storage_FileType result = null;
            switch (constructor) {
                case 0xd22fbc99: result = new TLRPC.storage_FileType(); break;
                case 0x5e3f08ac: result = new TLRPC.TL_storage_fileUnknown(); break;
                case 0x591e7f9f: result = new TLRPC.TL_storage_filePartial(); break;
                case 0x9028c951: result = new TLRPC.TL_storage_fileJpeg(); break;
            }
            return TLObject.finish(result, stream, constructor, ex, "storage_FileType");
        }
        public static final Companion Companion = new Companion();
        public static class Companion {
            public storage_FileType TLdeserialize(InputSerializedData stream, int constructor, boolean ex) {
                return TLRPC.storage_FileType.TLdeserialize(stream, constructor, ex);
            }
        }
        @Override public int classId() { return constructor; }
    }

    public static class TL_storage_fileUnknown extends storage_FileType {
        public static final int constructor = 0x5e3f08ac;
        @Override public int classId() { return constructor; }
    }

    public static class TL_storage_filePartial extends storage_FileType {
        public static final int constructor = 0x591e7f9f;
        @Override public int classId() { return constructor; }
    }

    public static class TL_storage_fileJpeg extends storage_FileType {
        public static final int constructor = 0x9028c951;
        @Override public int classId() { return constructor; }
    }

    public static class TL_upload_getCdnFileHashes extends TLMethod {
        public static final int constructor = 0xca1ec0d8;
        public byte[] file_token;
        public long offset;

        public static TL_upload_getCdnFileHashes TLdeserialize(InputSerializedData stream, int constructor, boolean ex) {
            TL_upload_getCdnFileHashes result = null;
            switch (constructor) {
                case 0xca1ec0d8: result = new TLRPC.TL_upload_getCdnFileHashes(); break;
            }
            return TLObject.finish(result, stream, constructor, ex, "TL_upload_getCdnFileHashes");
        }
        public static final Companion Companion = new Companion();
        public static class Companion {
            public TL_upload_getCdnFileHashes TLdeserialize(InputSerializedData stream, int constructor, boolean ex) {
                return TLRPC.TL_upload_getCdnFileHashes.TLdeserialize(stream, constructor, ex);
            }
        }
        @Override public int classId() { return constructor; }
        @Override public void readParams(InputSerializedData stream, boolean ex) {
            file_token = TLObject.readNullableBytes(stream, ex);
            offset = stream.readInt64(ex);
        }
        @Override protected void writeParams(OutputSerializedData stream) {
            TLObject.writeNullableBytes(stream, file_token);
            stream.writeInt64(offset);
        }
        @Override public TLObject deserializeResponse(InputSerializedData stream, int constructor, boolean ex) {
            return TLObject.readVectorResponse(stream, constructor, ex, TL_fileHash::TLdeserialize);
        }
    }

    public static class TL_upload_reuploadCdnFile extends TLMethod {
        public static final int constructor = 0xbe287a80;
        public byte[] file_token;
        public byte[] request_token;

        public static TL_upload_reuploadCdnFile TLdeserialize(InputSerializedData stream, int constructor, boolean ex) {
            TL_upload_reuploadCdnFile result = null;
            switch (constructor) {
                case 0xbe287a80: result = new TLRPC.TL_upload_reuploadCdnFile(); break;
            }
            return TLObject.finish(result, stream, constructor, ex, "TL_upload_reuploadCdnFile");
        }
        public static final Companion Companion = new Companion();
        public static class Companion {
            public TL_upload_reuploadCdnFile TLdeserialize(InputSerializedData stream, int constructor, boolean ex) {
                return TLRPC.TL_upload_reuploadCdnFile.TLdeserialize(stream, constructor, ex);
            }
        }
        @Override public int classId() { return constructor; }
        @Override public void readParams(InputSerializedData stream, boolean ex) {
            file_token = TLObject.readNullableBytes(stream, ex);
            request_token = TLObject.readNullableBytes(stream, ex);
        }
        @Override protected void writeParams(OutputSerializedData stream) {
            TLObject.writeNullableBytes(stream, file_token);
            TLObject.writeNullableBytes(stream, request_token);
        }
        @Override public TLObject deserializeResponse(InputSerializedData stream, int constructor, boolean ex) {
            return TLObject.readVectorResponse(stream, constructor, ex, TL_fileHash::TLdeserialize);
        }
    }

    public static class TL_upload_getFile extends TLMethod {
        public static final int constructor = 0xbe5335be;
        public int flags;
        public boolean precise;
        public boolean cdn_supported;
        public InputFileLocation location;
        public long offset;
        public int limit;

        @Override public int classId() { return constructor; }
        @Override public void readParams(InputSerializedData stream, boolean ex) {
            flags = stream.readInt32(ex);
            precise = (flags & 1) != 0;
            cdn_supported = (flags & 2) != 0;
            location = InputFileLocation.TLdeserialize(stream, stream.readInt32(ex), ex);
            offset = stream.readInt64(ex);
            limit = stream.readInt32(ex);
        }
        @Override protected void writeParams(OutputSerializedData stream) {
            flags = precise ? (flags | 1) : (flags & ~1);
            flags = cdn_supported ? (flags | 2) : (flags & ~2);
            stream.writeInt32(flags);
            location.serializeToStream(stream);
            stream.writeInt64(offset);
            stream.writeInt32(limit);
        }
        @Override public TLObject deserializeResponse(InputSerializedData stream, int constructor, boolean ex) {
            return upload_File.TLdeserialize(stream, constructor, ex);
        }
    }

    public static class TL_upload_getCdnFile extends TLMethod {
        public static final int constructor = 0x395f69da;
        public byte[] file_token;
        public long offset;
        public int limit;

        @Override public int classId() { return constructor; }
        @Override public void readParams(InputSerializedData stream, boolean ex) {
            file_token = TLObject.readNullableBytes(stream, ex);
            offset = stream.readInt64(ex);
            limit = stream.readInt32(ex);
        }
        @Override protected void writeParams(OutputSerializedData stream) {
            TLObject.writeNullableBytes(stream, file_token);
            stream.writeInt64(offset);
            stream.writeInt32(limit);
        }
        @Override public TLObject deserializeResponse(InputSerializedData stream, int constructor, boolean ex) {
            return upload_CdnFile.TLdeserialize(stream, constructor, ex);
        }
    }

    public static class InputWebFileLocation extends TLObject {
        public static final int constructor = 0xc239d686;
        public String url;
        public long access_hash;

        @Override public int classId() { return constructor; }
        @Override public void readParams(InputSerializedData stream, boolean ex) {
            url = TLObject.readNullableString(stream, ex);
            access_hash = stream.readInt64(ex);
        }
        @Override protected void writeParams(OutputSerializedData stream) {
            TLObject.writeNullableString(stream, url);
            stream.writeInt64(access_hash);
        }
    }

    public static class TL_auth_sentCode extends TLObject {
        public static final int constructor = 0xb5266c7b;
        public int flags;
        public String phone_code_hash;
        public int timeout;

        public static TL_auth_sentCode TLdeserialize(InputSerializedData stream, int constructor, boolean ex) {
            TL_auth_sentCode result = null;
            switch (constructor) {
                case 0xb5266c7b: result = new TLRPC.TL_auth_sentCode(); break;
            }
            return TLObject.finish(result, stream, constructor, ex, "TL_auth_sentCode");
        }
        public static final Companion Companion = new Companion();
        public static class Companion {
            public TL_auth_sentCode TLdeserialize(InputSerializedData stream, int constructor, boolean ex) {
                return TLRPC.TL_auth_sentCode.TLdeserialize(stream, constructor, ex);
            }
        }
        @Override public int classId() { return constructor; }
        @Override public void readParams(InputSerializedData stream, boolean ex) {
            flags = stream.readInt32(ex);
            phone_code_hash = TLObject.readNullableString(stream, ex);
            timeout = stream.readInt32(ex);
        }
        @Override protected void writeParams(OutputSerializedData stream) {
            stream.writeInt32(flags);
            TLObject.writeNullableString(stream, phone_code_hash);
            stream.writeInt32(timeout);
        }
    }

    public static class TL_auth_sendCode extends TLMethod {
        public static final int constructor = 0xd5c6fbf9;
        public String phone_number;
        public int api_id;
        public String api_hash;

        public static TL_auth_sendCode TLdeserialize(InputSerializedData stream, int constructor, boolean ex) {
            TL_auth_sendCode result = null;
            switch (constructor) {
                case 0xd5c6fbf9: result = new TLRPC.TL_auth_sendCode(); break;
            }
            return TLObject.finish(result, stream, constructor, ex, "TL_auth_sendCode");
        }
        public static final Companion Companion = new Companion();
        public static class Companion {
            public TL_auth_sendCode TLdeserialize(InputSerializedData stream, int constructor, boolean ex) {
                return TLRPC.TL_auth_sendCode.TLdeserialize(stream, constructor, ex);
            }
        }
        @Override public int classId() { return constructor; }
        @Override public void readParams(InputSerializedData stream, boolean ex) {
            phone_number = TLObject.readNullableString(stream, ex);
            api_id = stream.readInt32(ex);
            api_hash = TLObject.readNullableString(stream, ex);
        }
        @Override protected void writeParams(OutputSerializedData stream) {
            TLObject.writeNullableString(stream, phone_number);
            stream.writeInt32(api_id);
            TLObject.writeNullableString(stream, api_hash);
        }
        @Override public TLObject deserializeResponse(InputSerializedData stream, int constructor, boolean ex) {
            return TL_auth_sentCode.TLdeserialize(stream, constructor, ex);
        }
    }

    public static class TL_auth_logOut extends TLMethod {
        public static final int constructor = 0x3e72ba19;
        @Override public int classId() { return constructor; }
        @Override public TLObject deserializeResponse(InputSerializedData stream, int constructor, boolean ex) {
            return TL_auth_loggedOut.TLdeserialize(stream, constructor, ex);
        }
    }

    public static class TL_auth_loggedOut extends TLObject {
        public static final int constructor = 0xc3a2835f;
        public int flags;
        public byte[] future_auth_token;

        public static TL_auth_loggedOut TLdeserialize(InputSerializedData stream, int constructor, boolean ex) {
            TL_auth_loggedOut result = null;
            switch (constructor) {
                case 0xc3a2835f: result = new TLRPC.TL_auth_loggedOut(); break;
            }
            return TLObject.finish(result, stream, constructor, ex, "TL_auth_loggedOut");
        }
        @Override public int classId() { return constructor; }
        @Override public void readParams(InputSerializedData stream, boolean ex) {
            flags = stream.readInt32(ex);
            if ((flags & 1) != 0) future_auth_token = stream.readByteArray(ex);
        }
        @Override protected void writeParams(OutputSerializedData stream) {
            stream.writeInt32(flags);
            if ((flags & 1) != 0) stream.writeByteArray(future_auth_token);
        }
    }

    public static class TL_auth_authorization extends TLObject {
        public static final int constructor = 0x6a602bfe;
        public int flags;
        public boolean setup_password_required;
        public int otherwise_relogin_days;
        public User user;

        public static TL_auth_authorization TLdeserialize(InputSerializedData stream, int constructor, boolean ex) {
            TL_auth_authorization result = null;
            switch (constructor) {
                case 0x6a602bfe: result = new TLRPC.TL_auth_authorization(); break;
            }
            return TLObject.finish(result, stream, constructor, ex, "TL_auth_authorization");
        }
        public static final Companion Companion = new Companion();
        public static class Companion {
            public TL_auth_authorization TLdeserialize(InputSerializedData stream, int constructor, boolean ex) {
                return TLRPC.TL_auth_authorization.TLdeserialize(stream, constructor, ex);
            }
        }
        @Override public int classId() { return constructor; }
        @Override public void readParams(InputSerializedData stream, boolean ex) {
            flags = stream.readInt32(ex);
            setup_password_required = stream.readBool(ex);
            otherwise_relogin_days = stream.readInt32(ex);
            user = TLObject.readNullable(stream, ex, User::TLdeserialize);
        }
        @Override protected void writeParams(OutputSerializedData stream) {
            stream.writeInt32(flags);
            stream.writeBool(setup_password_required);
            stream.writeInt32(otherwise_relogin_days);
            TLObject.writeNullable(stream, user);
        }
    }

    public static class TL_auth_signIn extends TLMethod {
        public static final int constructor = 0x5b2ebdef;
        public int flags;
        public String phone_number;
        public String phone_code_hash;
        public String phone_code;

        public static TL_auth_signIn TLdeserialize(InputSerializedData stream, int constructor, boolean ex) {
            TL_auth_signIn result = null;
            switch (constructor) {
                case 0x5b2ebdef: result = new TLRPC.TL_auth_signIn(); break;
            }
            return TLObject.finish(result, stream, constructor, ex, "TL_auth_signIn");
        }
        public static final Companion Companion = new Companion();
        public static class Companion {
            public TL_auth_signIn TLdeserialize(InputSerializedData stream, int constructor, boolean ex) {
                return TLRPC.TL_auth_signIn.TLdeserialize(stream, constructor, ex);
            }
        }
        @Override public int classId() { return constructor; }
        @Override public void readParams(InputSerializedData stream, boolean ex) {
            flags = stream.readInt32(ex);
            phone_number = TLObject.readNullableString(stream, ex);
            phone_code_hash = TLObject.readNullableString(stream, ex);
            phone_code = TLObject.readNullableString(stream, ex);
        }
        @Override protected void writeParams(OutputSerializedData stream) {
            stream.writeInt32(flags);
            TLObject.writeNullableString(stream, phone_number);
            TLObject.writeNullableString(stream, phone_code_hash);
            TLObject.writeNullableString(stream, phone_code);
        }
        @Override public TLObject deserializeResponse(InputSerializedData stream, int constructor, boolean ex) {
            return TL_auth_authorization.TLdeserialize(stream, constructor, ex);
        }
    }
}
