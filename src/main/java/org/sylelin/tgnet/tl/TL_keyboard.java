/*
 * Models keyboard buttons, inline button kinds, button styles, page buttons and button rows as TL
 * objects, each able to read and write its fields in a fixed order. Every abstract-looking base
 * class has a static TLdeserialize that maps a constructor id to a concrete instance, then passes
 * the instance to TLObject.finish, which fills it from the stream. Subclasses that declare only a
 * constructor keep their parent's field layout and differ only in classId. Buttons nest: a row
 * holds buttons, a button may hold a RichButtonStyle and an InlineButtonType, and a PageButton may
 * hold another PageButton.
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
 * TL schema types of TL_keyboard (generated from the types and fields the app uses; each
 * constructor id is the CRC32 of "container.name").
 */
public class TL_keyboard {
    /**
     * Shared singleton so callers can pass a deserializer object instead of a static method
     * reference.
     */
    public static final Companion Companion = new Companion();
    /** Reads a keyboard button of either kind (a plain button or an inline one) by its constructor id. */
    public static class Companion {
        /**
         * Passes the id and the exception flag unchanged to KeyboardButtonProto.TLdeserialize,
         * whose switch covers plain buttons, inline buttons and the older switch-inline ids.
         */
        public TLObject TLdeserializeLegacy(InputSerializedData stream, int constructor, boolean exception) {
            return KeyboardButtonProto.TLdeserialize(stream, constructor, exception);
        }
    }

    /**
     * Colours and a link flag for a button; used by KeyboardButtonProto and PageButton, which read
     * it through readNullable with this class's TLdeserialize.
     */
    public static class RichButtonStyle extends TLObject {
        public static final int constructor = 0xdcf6e924;
        /**
         * Raw bit set read from the wire; only bit 1 is interpreted here, as link, and every other
         * bit is kept as read.
         */
        public int flags;
        public int bg_color;
        public int text_color;
        /** Flag 1: the button is drawn as a link in the text rather than as a filled button. */
        public boolean link;

        /**
         * Only the two ids below produce an instance; any other id leaves result null, and the
         * outcome then depends on TLObject.finish and the ex flag.
         */
        public static RichButtonStyle TLdeserialize(InputSerializedData stream, int constructor, boolean ex) {
            RichButtonStyle result = null;
            switch (constructor) {
                case 0xdcf6e924: result = new TL_keyboard.RichButtonStyle(); break;
                case 0x008d9077: result = new TL_keyboard.TL_richButtonStyle(); break;
            }
            return TLObject.finish(result, stream, constructor, ex, "RichButtonStyle");
        }
        /**
         * Wraps the static TLdeserialize so it can be handed around as an object.
         */
        public static final Companion Companion = new Companion();
        public static class Companion {
            public RichButtonStyle TLdeserialize(InputSerializedData stream, int constructor, boolean ex) {
                return TL_keyboard.RichButtonStyle.TLdeserialize(stream, constructor, ex);
            }
        }
        @Override public int classId() { return constructor; }
        /**
         * The read order is flags, background colour, text colour, and writeParams must write in
         * the same order or every later field in the stream shifts.
         */
        @Override public void readParams(InputSerializedData stream, boolean ex) {
            flags = stream.readInt32(ex);
            // link is derived only from flags, so it must be read before any code inspects link.
            link = (flags & 1) != 0;
            bg_color = stream.readInt32(ex);
            text_color = stream.readInt32(ex);
        }
        @Override protected void writeParams(OutputSerializedData stream) {
            // Syncs bit 1 with link before writing while keeping the other bits: flags 6 with link
            // true is written as 7, and flags 7 with link false is written as 6.
            flags = link ? (flags | 1) : (flags & ~1);
            stream.writeInt32(flags);
            stream.writeInt32(bg_color);
            stream.writeInt32(text_color);
        }
    }

    /**
     * Same layout as RichButtonStyle, with a different id from classId.
     */
    public static class TL_richButtonStyle extends RichButtonStyle {
        public static final int constructor = 0x008d9077;
        @Override public int classId() { return constructor; }
    }

    /**
     * One flat layout carries the fields of every inline button kind; the subclasses below add no
     * fields except the switch-inline kind, which appends peer_types.
     */
    public static class InlineButtonType extends TLObject {
        public static final int constructor = 0x7a36fdc2;
        /**
         * Each field below is always present on the wire in this order, whatever the concrete
         * kind, so unused ones are sent as null, false or zero.
         */
        public String url;
        public byte[] data;
        public String query;
        public boolean same_peer;
        public long user_id;
        public String copy_text;

        /**
         * Ten ids map to a base instance or one of its nine subclasses; an unmatched id leaves
         * result null for TLObject.finish to handle.
         */
        public static InlineButtonType TLdeserialize(InputSerializedData stream, int constructor, boolean ex) {
            InlineButtonType result = null;
            switch (constructor) {
                case 0x7a36fdc2: result = new TL_keyboard.InlineButtonType(); break;
                case 0xafb7be70: result = new TL_keyboard.TL_inlineButtonTypeCallback(); break;
                case 0xca7b41fb: result = new TL_keyboard.TL_inlineButtonTypeBuy(); break;
                case 0xa9b18c4a: result = new TL_keyboard.TL_inlineButtonTypeCopy(); break;
                case 0x52b0a4b5: result = new TL_keyboard.TL_inlineButtonTypeDisabled(); break;
                case 0xf18e8622: result = new TL_keyboard.TL_inlineButtonTypeUrl(); break;
                case 0xd8d568af: result = new TL_keyboard.TL_inlineButtonTypeUrlAuth(); break;
                case 0x1acb6eaa: result = new TL_keyboard.TL_inlineButtonTypeUserProfile(); break;
                case 0xe88aee13: result = new TL_keyboard.TL_inlineButtonTypeWebView(); break;
                case 0x14896542: result = new TL_keyboard.TL_inlineButtonTypeSwitchInline(); break;
            }
            return TLObject.finish(result, stream, constructor, ex, "InlineButtonType");
        }
        public static final Companion Companion = new Companion();
        public static class Companion {
            public InlineButtonType TLdeserialize(InputSerializedData stream, int constructor, boolean ex) {
                return TL_keyboard.InlineButtonType.TLdeserialize(stream, constructor, ex);
            }
        }
        @Override public int classId() { return constructor; }
        /**
         * Order is url, data, query, same_peer, user_id, copy_text; writeParams mirrors it
         * exactly, and subclasses that extend the layout read these first through
         * super.readParams.
         */
        @Override public void readParams(InputSerializedData stream, boolean ex) {
            // The nullable helpers let url, data, query and copy_text be absent instead of needing
            // an empty value.
            url = TLObject.readNullableString(stream, ex);
            data = TLObject.readNullableBytes(stream, ex);
            query = TLObject.readNullableString(stream, ex);
            same_peer = stream.readBool(ex);
            user_id = stream.readInt64(ex);
            copy_text = TLObject.readNullableString(stream, ex);
        }
        @Override protected void writeParams(OutputSerializedData stream) {
            TLObject.writeNullableString(stream, url);
            TLObject.writeNullableBytes(stream, data);
            TLObject.writeNullableString(stream, query);
            stream.writeBool(same_peer);
            stream.writeInt64(user_id);
            TLObject.writeNullableString(stream, copy_text);
        }
    }

    /**
     * Shares the base layout with no extra fields; only classId differs, and the same holds for
     * the other constructor-only kinds down to the switch-inline one.
     */
    public static class TL_inlineButtonTypeCallback extends InlineButtonType {
        public static final int constructor = 0xafb7be70;
        @Override public int classId() { return constructor; }
    }

    public static class TL_inlineButtonTypeBuy extends InlineButtonType {
        public static final int constructor = 0xca7b41fb;
        @Override public int classId() { return constructor; }
    }

    public static class TL_inlineButtonTypeCopy extends InlineButtonType {
        public static final int constructor = 0xa9b18c4a;
        @Override public int classId() { return constructor; }
    }

    public static class TL_inlineButtonTypeDisabled extends InlineButtonType {
        public static final int constructor = 0x52b0a4b5;
        @Override public int classId() { return constructor; }
    }

    public static class TL_inlineButtonTypeUrl extends InlineButtonType {
        public static final int constructor = 0xf18e8622;
        @Override public int classId() { return constructor; }
    }

    public static class TL_inlineButtonTypeUrlAuth extends InlineButtonType {
        public static final int constructor = 0xd8d568af;
        @Override public int classId() { return constructor; }
    }

    public static class TL_inlineButtonTypeUserProfile extends InlineButtonType {
        public static final int constructor = 0x1acb6eaa;
        @Override public int classId() { return constructor; }
    }

    public static class TL_inlineButtonTypeWebView extends InlineButtonType {
        public static final int constructor = 0xe88aee13;
        @Override public int classId() { return constructor; }
    }

    /**
     * The only inline kind with its own field: after all base fields it carries a vector of peer
     * types.
     */
    public static class TL_inlineButtonTypeSwitchInline extends InlineButtonType {
        public static final int constructor = 0x14896542;
        /**
         * Starts empty, and readParams replaces the list rather than adding to it.
         */
        public ArrayList<TLRPC.InlineQueryPeerType> peer_types = new ArrayList<>();
        @Override public int classId() { return constructor; }
        @Override public void readParams(InputSerializedData stream, boolean ex) {
            // Base fields must come first, because writeParams writes them first and the vector
            // follows them on the wire.
            super.readParams(stream, ex);
            // The closure wraps InlineQueryPeerType.Companion so Vector.deserialize can build each
            // element by its id.
            peer_types = Vector.deserialize(stream, new org.sylelin.tgnet.tl.TLKeyboardTLInlineButtonTypeSwitchInlineReadParamsClosure(TLRPC.InlineQueryPeerType.Companion)::deserialize, ex);
        }
        @Override protected void writeParams(OutputSerializedData stream) {
            // Mirrors readParams: base fields, then the vector.
            super.writeParams(stream);
            Vector.serialize(stream, peer_types);
        }
    }

    /**
     * Common head of every button: flags, label text and an optional style. KeyboardButton and
     * KeyboardInlineButton extend it and append their own fields after these three.
     */
    public static class KeyboardButtonProto extends TLObject {
        public static final int constructor = 0x82887612;
        /**
         * Written back as stored; unlike RichButtonStyle, no boolean here is derived from or
         * merged into these bits.
         */
        public int flags;
        public String text;
        public RichButtonStyle style;

        /**
         * Widest dispatcher in the file: it accepts the ids of plain buttons, the switch-inline
         * variants and inline buttons, so a caller that does not know the button kind can read any
         * of them.
         */
        public static KeyboardButtonProto TLdeserialize(InputSerializedData stream, int constructor, boolean ex) {
            KeyboardButtonProto result = null;
            switch (constructor) {
                case 0x82887612: result = new TL_keyboard.KeyboardButtonProto(); break;
                case 0xf01f41f0: result = new TL_keyboard.KeyboardButton(); break;
                case 0x5d6bddde: result = new TL_keyboard.TL_keyboardButton(); break;
                case 0xa5da18ab: result = new TL_keyboard.TL_keyboardButtonUrl(); break;
                case 0xfbbce438: result = new TL_keyboard.TL_keyboardButtonCallback(); break;
                case 0xa4f0f2d0: result = new TL_keyboard.TL_keyboardButtonSwitchInline(); break;
                case 0x64612e28: result = new TL_keyboard.TL_keyboardButtonRequestPhone(); break;
                case 0xb3c4ded0: result = new TL_keyboard.TL_keyboardButtonUserProfile(); break;
                case 0x3d878fe5: result = new TL_keyboard.TL_keyboardButtonWebView(); break;
                case 0x3d81e350: result = new TL_keyboard.TL_keyboardButtonCopy(); break;
                case 0x9e2fdf72: result = new TL_keyboard.TL_keyboardButtonBuy(); break;
                case 0x675b9b39: result = new TL_keyboard.TL_keyboardButtonSwitchInline_layer223(); break;
                case 0xf08942b1: result = new TL_keyboard.TL_keyboardButtonSwitchInline_layer228(); break;
                case 0xab0b222d: result = new TL_keyboard.KeyboardInlineButton(); break;
                case 0xb7a67582: result = new TL_keyboard.TL_keyboardInlineButton(); break;
            }
            return TLObject.finish(result, stream, constructor, ex, "KeyboardButtonProto");
        }
        public static final Companion Companion = new Companion();
        public static class Companion {
            public KeyboardButtonProto TLdeserialize(InputSerializedData stream, int constructor, boolean ex) {
                return TL_keyboard.KeyboardButtonProto.TLdeserialize(stream, constructor, ex);
            }
        }
        @Override public int classId() { return constructor; }
        /**
         * Order is flags, text, style; subclasses call this first and append their own fields.
         */
        @Override public void readParams(InputSerializedData stream, boolean ex) {
            flags = stream.readInt32(ex);
            text = TLObject.readNullableString(stream, ex);
            // The style is read only through RichButtonStyle's dispatcher, so only its two ids
            // yield a style.
            style = TLObject.readNullable(stream, ex, RichButtonStyle::TLdeserialize);
        }
        @Override protected void writeParams(OutputSerializedData stream) {
            stream.writeInt32(flags);
            TLObject.writeNullableString(stream, text);
            TLObject.writeNullable(stream, style);
        }
    }

    /**
     * Plain keyboard button holding the union of fields used by every plain kind; constructor-only
     * subclasses share this layout, and unused fields still travel as null, false, zero or an
     * empty vector.
     */
    public static class KeyboardButton extends KeyboardButtonProto {
        public static final int constructor = 0xf01f41f0;
        public String url;
        public byte[] data;
        public String query;
        public boolean same_peer;
        public long user_id;
        public int button_id;
        public boolean requires_password;
        /**
         * Starts empty; readParams replaces it with the decoded vector.
         */
        public ArrayList<TLRPC.InlineQueryPeerType> peer_types = new ArrayList<>();
        public String copy_text;

        /**
         * Covers plain and switch-inline ids but not the inline-button ids, so rows of
         * KeyboardButton return null from this switch for an inline-button id.
         */
        public static KeyboardButton TLdeserialize(InputSerializedData stream, int constructor, boolean ex) {
            KeyboardButton result = null;
            switch (constructor) {
                case 0xf01f41f0: result = new TL_keyboard.KeyboardButton(); break;
                case 0x5d6bddde: result = new TL_keyboard.TL_keyboardButton(); break;
                case 0xa5da18ab: result = new TL_keyboard.TL_keyboardButtonUrl(); break;
                case 0xfbbce438: result = new TL_keyboard.TL_keyboardButtonCallback(); break;
                case 0xa4f0f2d0: result = new TL_keyboard.TL_keyboardButtonSwitchInline(); break;
                case 0x64612e28: result = new TL_keyboard.TL_keyboardButtonRequestPhone(); break;
                case 0xb3c4ded0: result = new TL_keyboard.TL_keyboardButtonUserProfile(); break;
                case 0x3d878fe5: result = new TL_keyboard.TL_keyboardButtonWebView(); break;
                case 0x3d81e350: result = new TL_keyboard.TL_keyboardButtonCopy(); break;
                case 0x9e2fdf72: result = new TL_keyboard.TL_keyboardButtonBuy(); break;
                case 0x675b9b39: result = new TL_keyboard.TL_keyboardButtonSwitchInline_layer223(); break;
                case 0xf08942b1: result = new TL_keyboard.TL_keyboardButtonSwitchInline_layer228(); break;
            }
            return TLObject.finish(result, stream, constructor, ex, "KeyboardButton");
        }
        public static final Companion Companion = new Companion();
        public static class Companion {
            public KeyboardButton TLdeserialize(InputSerializedData stream, int constructor, boolean ex) {
                return TL_keyboard.KeyboardButton.TLdeserialize(stream, constructor, ex);
            }
        }
        @Override public int classId() { return constructor; }
        @Override public void readParams(InputSerializedData stream, boolean ex) {
            // Reads flags, text and style first; the fields below follow in the same order
            // writeParams uses.
            super.readParams(stream, ex);
            url = TLObject.readNullableString(stream, ex);
            data = TLObject.readNullableBytes(stream, ex);
            query = TLObject.readNullableString(stream, ex);
            same_peer = stream.readBool(ex);
            user_id = stream.readInt64(ex);
            button_id = stream.readInt32(ex);
            requires_password = stream.readBool(ex);
            // Each peer type is decoded through the wrapped InlineQueryPeerType.Companion.
            peer_types = Vector.deserialize(stream, new org.sylelin.tgnet.tl.TLKeyboardTLKeyboardButtonSwitchInlineLayer223ReadParamsClosure(TLRPC.InlineQueryPeerType.Companion)::deserialize, ex);
            copy_text = TLObject.readNullableString(stream, ex);
        }
        /**
         * Must stay in step with readParams field by field: inherited head, then url through
         * copy_text, with the vector second to last.
         */
        @Override protected void writeParams(OutputSerializedData stream) {
            super.writeParams(stream);
            TLObject.writeNullableString(stream, url);
            TLObject.writeNullableBytes(stream, data);
            TLObject.writeNullableString(stream, query);
            stream.writeBool(same_peer);
            stream.writeInt64(user_id);
            stream.writeInt32(button_id);
            stream.writeBool(requires_password);
            Vector.serialize(stream, peer_types);
            TLObject.writeNullableString(stream, copy_text);
        }
    }

    /**
     * Same layout as KeyboardButton with its own id; the same holds for the constructor-only
     * button kinds below it.
     */
    public static class TL_keyboardButton extends KeyboardButton {
        public static final int constructor = 0x5d6bddde;
        @Override public int classId() { return constructor; }
    }

    public static class TL_keyboardButtonUrl extends KeyboardButton {
        public static final int constructor = 0xa5da18ab;
        @Override public int classId() { return constructor; }
    }

    public static class TL_keyboardButtonCallback extends KeyboardButton {
        public static final int constructor = 0xfbbce438;
        @Override public int classId() { return constructor; }
    }

    /**
     * Groups the current switch-inline id with two variants that extend it, so one instanceof
     * check matches all three.
     */
    public static class TL_keyboardButtonSwitchInline extends KeyboardButton {
        public static final int constructor = 0xa4f0f2d0;

        /**
         * Narrower dispatcher that accepts only the three switch-inline ids.
         */
        public static TL_keyboardButtonSwitchInline TLdeserialize(InputSerializedData stream, int constructor, boolean ex) {
            TL_keyboardButtonSwitchInline result = null;
            switch (constructor) {
                case 0xa4f0f2d0: result = new TL_keyboard.TL_keyboardButtonSwitchInline(); break;
                case 0x675b9b39: result = new TL_keyboard.TL_keyboardButtonSwitchInline_layer223(); break;
                case 0xf08942b1: result = new TL_keyboard.TL_keyboardButtonSwitchInline_layer228(); break;
            }
            return TLObject.finish(result, stream, constructor, ex, "TL_keyboardButtonSwitchInline");
        }
        public static final Companion Companion = new Companion();
        public static class Companion {
            public TL_keyboardButtonSwitchInline TLdeserialize(InputSerializedData stream, int constructor, boolean ex) {
                return TL_keyboard.TL_keyboardButtonSwitchInline.TLdeserialize(stream, constructor, ex);
            }
        }
        @Override public int classId() { return constructor; }
    }

    public static class TL_keyboardButtonRequestPhone extends KeyboardButton {
        public static final int constructor = 0x64612e28;
        @Override public int classId() { return constructor; }
    }

    public static class TL_keyboardButtonUserProfile extends KeyboardButton {
        public static final int constructor = 0xb3c4ded0;
        @Override public int classId() { return constructor; }
    }

    public static class TL_keyboardButtonWebView extends KeyboardButton {
        public static final int constructor = 0x3d878fe5;
        @Override public int classId() { return constructor; }
    }

    public static class TL_keyboardButtonCopy extends KeyboardButton {
        public static final int constructor = 0x3d81e350;
        @Override public int classId() { return constructor; }
    }

    public static class TL_keyboardButtonBuy extends KeyboardButton {
        public static final int constructor = 0x9e2fdf72;
        @Override public int classId() { return constructor; }
    }

    /**
     * Variant id for the switch-inline button; the field layout is inherited unchanged from
     * KeyboardButton.
     */
    public static class TL_keyboardButtonSwitchInline_layer223 extends TL_keyboardButtonSwitchInline {
        public static final int constructor = 0x675b9b39;
        @Override public int classId() { return constructor; }
    }

    public static class TL_keyboardButtonSwitchInline_layer228 extends TL_keyboardButtonSwitchInline {
        public static final int constructor = 0xf08942b1;
        @Override public int classId() { return constructor; }
    }

    /**
     * Inline button: the common head followed by an optional type, a width and a disabled flag.
     */
    public static class KeyboardInlineButton extends KeyboardButtonProto {
        public static final int constructor = 0xab0b222d;
        public InlineButtonType type;
        public int width;
        public boolean isDisabled;

        /**
         * Accepts only the two inline-button ids; used as the element reader for
         * TL_keyboardInlineButtonRow.
         */
        public static KeyboardInlineButton TLdeserialize(InputSerializedData stream, int constructor, boolean ex) {
            KeyboardInlineButton result = null;
            switch (constructor) {
                case 0xab0b222d: result = new TL_keyboard.KeyboardInlineButton(); break;
                case 0xb7a67582: result = new TL_keyboard.TL_keyboardInlineButton(); break;
            }
            return TLObject.finish(result, stream, constructor, ex, "KeyboardInlineButton");
        }
        public static final Companion Companion = new Companion();
        public static class Companion {
            public KeyboardInlineButton TLdeserialize(InputSerializedData stream, int constructor, boolean ex) {
                return TL_keyboard.KeyboardInlineButton.TLdeserialize(stream, constructor, ex);
            }
        }
        @Override public int classId() { return constructor; }
        /**
         * Head fields first, then type, width and isDisabled, in the order writeParams uses.
         */
        @Override public void readParams(InputSerializedData stream, boolean ex) {
            super.readParams(stream, ex);
            // The button's behaviour comes from this nested InlineButtonType, decoded through
            // InlineButtonType's dispatcher, and may be absent.
            type = TLObject.readNullable(stream, ex, InlineButtonType::TLdeserialize);
            width = stream.readInt32(ex);
            isDisabled = stream.readBool(ex);
        }
        @Override protected void writeParams(OutputSerializedData stream) {
            super.writeParams(stream);
            TLObject.writeNullable(stream, type);
            stream.writeInt32(width);
            stream.writeBool(isDisabled);
        }
    }

    public static class TL_keyboardInlineButton extends KeyboardInlineButton {
        public static final int constructor = 0xb7a67582;
        @Override public int classId() { return constructor; }
    }

    /**
     * Button placed in page content, with rich text instead of a plain string and optionally a
     * further PageButton nested inside it.
     */
    public static class PageButton extends TLObject {
        public static final int constructor = 0xdb65390a;
        public int flags;
        public TL_iv.RichText text;
        public InlineButtonType type;
        public RichButtonStyle style;
        public boolean isDisabled;
        public PageButton pageButton;
        /**
         * width and x are not part of the serialized form: readParams and writeParams leave them
         * untouched, so they hold only values set locally.
         */
        public int width;
        public int x;

        public static PageButton TLdeserialize(InputSerializedData stream, int constructor, boolean ex) {
            PageButton result = null;
            switch (constructor) {
                case 0xdb65390a: result = new TL_keyboard.PageButton(); break;
                case 0x4c882c9e: result = new TL_keyboard.TL_pageButton(); break;
            }
            return TLObject.finish(result, stream, constructor, ex, "PageButton");
        }
        public static final Companion Companion = new Companion();
        public static class Companion {
            public PageButton TLdeserialize(InputSerializedData stream, int constructor, boolean ex) {
                return TL_keyboard.PageButton.TLdeserialize(stream, constructor, ex);
            }
        }
        @Override public int classId() { return constructor; }
        /**
         * Order is flags, text, type, style, isDisabled, pageButton; writeParams mirrors it.
         */
        @Override public void readParams(InputSerializedData stream, boolean ex) {
            flags = stream.readInt32(ex);
            text = TLObject.readNullable(stream, ex, TL_iv.RichText::TLdeserialize);
            type = TLObject.readNullable(stream, ex, InlineButtonType::TLdeserialize);
            style = TLObject.readNullable(stream, ex, RichButtonStyle::TLdeserialize);
            isDisabled = stream.readBool(ex);
            // Read recursively through the same dispatcher, so nesting depth follows the data and
            // a null ends the chain.
            pageButton = TLObject.readNullable(stream, ex, PageButton::TLdeserialize);
        }
        @Override protected void writeParams(OutputSerializedData stream) {
            stream.writeInt32(flags);
            TLObject.writeNullable(stream, text);
            TLObject.writeNullable(stream, type);
            TLObject.writeNullable(stream, style);
            stream.writeBool(isDisabled);
            TLObject.writeNullable(stream, pageButton);
        }
    }

    public static class TL_pageButton extends PageButton {
        public static final int constructor = 0x4c882c9e;
        @Override public int classId() { return constructor; }
    }

    /**
     * One row of plain keyboard buttons, serialized as a vector and nothing else.
     */
    public static class KeyboardButtonRow extends TLObject {
        public static final int constructor = 0x6dd3b0aa;
        /**
         * Starts empty; readParams replaces it with a new list.
         */
        public ArrayList<KeyboardButton> buttons = new ArrayList<>();

        public static KeyboardButtonRow TLdeserialize(InputSerializedData stream, int constructor, boolean ex) {
            KeyboardButtonRow result = null;
            switch (constructor) {
                case 0x6dd3b0aa: result = new TL_keyboard.KeyboardButtonRow(); break;
                case 0xd59cabde: result = new TL_keyboard.TL_keyboardButtonRow(); break;
            }
            return TLObject.finish(result, stream, constructor, ex, "KeyboardButtonRow");
        }
        public static final Companion Companion = new Companion();
        public static class Companion {
            public KeyboardButtonRow TLdeserialize(InputSerializedData stream, int constructor, boolean ex) {
                return TL_keyboard.KeyboardButtonRow.TLdeserialize(stream, constructor, ex);
            }
        }
        @Override public int classId() { return constructor; }
        @Override public void readParams(InputSerializedData stream, boolean ex) {
            // Elements go through KeyboardButton's dispatcher, so inline-button ids are not
            // accepted as elements here.
            buttons = Vector.deserialize(stream, new org.sylelin.tgnet.tl.TLKeyboardKeyboardButtonRowReadParamsClosure(KeyboardButton.Companion)::deserialize, ex);
        }
        @Override protected void writeParams(OutputSerializedData stream) {
            Vector.serialize(stream, buttons);
        }
    }

    public static class TL_keyboardButtonRow extends KeyboardButtonRow {
        public static final int constructor = 0xd59cabde;
        @Override public int classId() { return constructor; }
    }

    /**
     * One row of inline buttons; like KeyboardButtonRow its only content is a vector.
     */
    public static class TL_keyboardInlineButtonRow extends TLObject {
        public static final int constructor = 0x3331f40c;
        public ArrayList<KeyboardInlineButton> buttons = new ArrayList<>();

        public static TL_keyboardInlineButtonRow TLdeserialize(InputSerializedData stream, int constructor, boolean ex) {
            TL_keyboardInlineButtonRow result = null;
            switch (constructor) {
                case 0x3331f40c: result = new TL_keyboard.TL_keyboardInlineButtonRow(); break;
                case 0xaedc4bdf: result = new TL_keyboard.TL_keyboardInlineButtonRow_layer228(); break;
            }
            return TLObject.finish(result, stream, constructor, ex, "TL_keyboardInlineButtonRow");
        }
        public static final Companion Companion = new Companion();
        public static class Companion {
            public TL_keyboardInlineButtonRow TLdeserialize(InputSerializedData stream, int constructor, boolean ex) {
                return TL_keyboard.TL_keyboardInlineButtonRow.TLdeserialize(stream, constructor, ex);
            }
        }
        @Override public int classId() { return constructor; }
        @Override public void readParams(InputSerializedData stream, boolean ex) {
            // Elements go through KeyboardInlineButton's dispatcher, so only its two inline-button
            // ids yield elements.
            buttons = Vector.deserialize(stream, new org.sylelin.tgnet.tl.TLKeyboardTLKeyboardInlineButtonRowReadParamsClosure(KeyboardInlineButton.Companion)::deserialize, ex);
        }
        @Override protected void writeParams(OutputSerializedData stream) {
            Vector.serialize(stream, buttons);
        }
    }

    /**
     * Variant id for an inline row; the vector layout is inherited unchanged.
     */
    public static class TL_keyboardInlineButtonRow_layer228 extends TL_keyboardInlineButtonRow {
        public static final int constructor = 0xaedc4bdf;
        @Override public int classId() { return constructor; }
    }
}
