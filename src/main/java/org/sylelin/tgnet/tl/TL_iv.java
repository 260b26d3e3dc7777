/*
 * Models rich content. RichText runs make up inline text and PageBlock blocks make up layout,
 * alongside their captions, list items, table rows and cells, and related articles. RichMessage
 * holds a block list together with photos and documents. RichText and PageBlock each have one
 * static TLdeserialize that maps every known constructor id to a subclass. Nested fields recurse
 * through these entry points, so blocks can hold blocks and texts can hold texts. Subclasses call
 * super.readParams and super.writeParams first, then handle their own fields in one fixed order.
 * Some public fields are never serialized, so a round trip resets them to Java defaults.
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
 * TL schema types of TL_iv (generated from the types and fields the app uses; each
 * constructor id is the CRC32 of "container.name").
 */
public class TL_iv {

    /**
     * Base of the inline text tree. It defines no readParams or writeParams, so a subclass that
     * calls super reaches TLObject's versions.
     */
    public static class RichText extends TLObject {
        public static final int constructor = 0x88cbbf2f;
        /**
         * No method here reads or writes parentRichText, so it is null after deserialization until
         * other code sets it.
         */
        public RichText parentRichText;

        /**
         * Dispatch table for every inline text type. Each case value must equal the constructor
         * constant of the class it creates, because that class's classId returns the same
         * constant. An id missing from this switch leaves result null for TLObject.finish to
         * handle with ex, so a new subclass needs its own case here.
         */
        public static RichText TLdeserialize(InputSerializedData stream, int constructor, boolean ex) {
            RichText result = null;
            switch (constructor) {
                case 0x88cbbf2f: result = new TL_iv.RichText(); break;
                case 0x712cf324: result = new TL_iv.textEmpty(); break;
                case 0xf78f7cf5: result = new TL_iv.textBold(); break;
                case 0x90abf2a6: result = new TL_iv.textItalic(); break;
                case 0x59717672: result = new TL_iv.textUnderline(); break;
                case 0xadd42e76: result = new TL_iv.textStrike(); break;
                case 0x872200d2: result = new TL_iv.textFixed(); break;
                case 0xee52778a: result = new TL_iv.textSubscript(); break;
                case 0xf0d352ad: result = new TL_iv.textSuperscript(); break;
                case 0xd6089c19: result = new TL_iv.textMarked(); break;
                case 0xd36cf81a: result = new TL_iv.textSpoiler(); break;
                case 0xc0a05c7d: result = new TL_iv.textMention(); break;
                case 0x78172fd1: result = new TL_iv.textHashtag(); break;
                case 0x7a107b2b: result = new TL_iv.textCashtag(); break;
                case 0xc1b2a9a1: result = new TL_iv.textBotCommand(); break;
                case 0x958d7aeb: result = new TL_iv.textAutoUrl(); break;
                case 0xdcfa8bf2: result = new TL_iv.textAutoEmail(); break;
                case 0x7f27605b: result = new TL_iv.textAutoPhone(); break;
                case 0x5a10eef0: result = new TL_iv.textBankCard(); break;
                // The leading zeros in 0x00cbac2f do not change the value. The case still matches
                // textPlain.constructor, which is written the same way.
                case 0x00cbac2f: result = new TL_iv.textPlain(); break;
                case 0x0444013f: result = new TL_iv.textUrl(); break;
                case 0xfe79b294: result = new TL_iv.textEmail(); break;
                case 0x5da4593d: result = new TL_iv.textPhone(); break;
                // For example, id 0x3e352ff7 creates a textConcat. Its readParams then reads a
                // vector whose elements come back through this same switch, so nesting depth
                // follows the data.
                case 0x3e352ff7: result = new TL_iv.textConcat(); break;
                case 0xc74218cb: result = new TL_iv.textAnchor(); break;
                case 0xdcd6cabf: result = new TL_iv.textImage(); break;
                case 0x7931722e: result = new TL_iv.textCustomEmoji(); break;
                case 0x378100f4: result = new TL_iv.textMentionName(); break;
                case 0x2d66a6ec: result = new TL_iv.textDate(); break;
                case 0xc288d63d: result = new TL_iv.textDiff(); break;
                case 0x2edf95db: result = new TL_iv.textMath(); break;
                // textButton also has its own TLdeserialize, but reaching it through this switch
                // gives the same class and the same readParams.
                case 0x9a15a58b: result = new TL_iv.textButton(); break;
            }
            return TLObject.finish(result, stream, constructor, ex, "RichText");
        }
        public static final Companion Companion = new Companion();
        /**
         * Stateless wrapper over the static TLdeserialize. Closure objects such as the one in
         * textConcat are built around an instance of it.
         */
        public static class Companion {
            public RichText TLdeserialize(InputSerializedData stream, int constructor, boolean ex) {
                return TL_iv.RichText.TLdeserialize(stream, constructor, ex);
            }
        }
        @Override public int classId() { return constructor; }
    }

    /**
     * Carries no fields; only its classId tells it apart from the base RichText.
     */
    public static class textEmpty extends RichText {
        public static final int constructor = 0x712cf324;
        @Override public int classId() { return constructor; }
    }

    /**
     * Like the other style wrappers down to textBankCard, it overrides only classId. Its body on
     * the stream is what the inherited readParams and writeParams produce.
     */
    public static class textBold extends RichText {
        public static final int constructor = 0xf78f7cf5;
        @Override public int classId() { return constructor; }
        public RichText text;
    }

    public static class textItalic extends RichText {
        public static final int constructor = 0x90abf2a6;
        @Override public int classId() { return constructor; }
        public RichText text;
    }

    public static class textUnderline extends RichText {
        public static final int constructor = 0x59717672;
        @Override public int classId() { return constructor; }
        public RichText text;
    }

    public static class textStrike extends RichText {
        public static final int constructor = 0xadd42e76;
        @Override public int classId() { return constructor; }
        public RichText text;
    }

    public static class textFixed extends RichText {
        public static final int constructor = 0x872200d2;
        @Override public int classId() { return constructor; }
        public RichText text;
    }

    public static class textSubscript extends RichText {
        public static final int constructor = 0xee52778a;
        @Override public int classId() { return constructor; }
        public RichText text;
    }

    public static class textSuperscript extends RichText {
        public static final int constructor = 0xf0d352ad;
        @Override public int classId() { return constructor; }
        public RichText text;
    }

    public static class textMarked extends RichText {
        public static final int constructor = 0xd6089c19;
        @Override public int classId() { return constructor; }
        public RichText text;
    }

    public static class textSpoiler extends RichText {
        public static final int constructor = 0xd36cf81a;
        @Override public int classId() { return constructor; }
        public RichText text;
    }

    public static class textMention extends RichText {
        public static final int constructor = 0xc0a05c7d;
        @Override public int classId() { return constructor; }
        public RichText text;
    }

    public static class textHashtag extends RichText {
        public static final int constructor = 0x78172fd1;
        @Override public int classId() { return constructor; }
        public RichText text;
    }

    public static class textCashtag extends RichText {
        public static final int constructor = 0x7a107b2b;
        @Override public int classId() { return constructor; }
        public RichText text;
    }

    public static class textBotCommand extends RichText {
        public static final int constructor = 0xc1b2a9a1;
        @Override public int classId() { return constructor; }
        public RichText text;
    }

    public static class textAutoUrl extends RichText {
        public static final int constructor = 0x958d7aeb;
        @Override public int classId() { return constructor; }
        public RichText text;
    }

    public static class textAutoEmail extends RichText {
        public static final int constructor = 0xdcfa8bf2;
        @Override public int classId() { return constructor; }
        public RichText text;
    }

    public static class textAutoPhone extends RichText {
        public static final int constructor = 0x7f27605b;
        @Override public int classId() { return constructor; }
        public RichText text;
    }

    public static class textBankCard extends RichText {
        public static final int constructor = 0x5a10eef0;
        @Override public int classId() { return constructor; }
        public RichText text;
    }

    /**
     * The leaf of the tree: it holds a String instead of a nested RichText, read right after
     * super.readParams.
     */
    public static class textPlain extends RichText {
        public static final int constructor = 0x00cbac2f;
        public String text;
        @Override public int classId() { return constructor; }
        @Override public void readParams(InputSerializedData stream, boolean ex) {
            super.readParams(stream, ex);
            text = TLObject.readNullableString(stream, ex);
        }
        @Override protected void writeParams(OutputSerializedData stream) {
            super.writeParams(stream);
            TLObject.writeNullableString(stream, text);
        }
    }

    /**
     * The nested text comes first, then url and webpage_id. The nested text recurses through
     * RichText.TLdeserialize, so any inline type can sit inside the link.
     */
    public static class textUrl extends RichText {
        public static final int constructor = 0x0444013f;
        public RichText text;
        public String url;
        public long webpage_id;
        @Override public int classId() { return constructor; }
        @Override public void readParams(InputSerializedData stream, boolean ex) {
            super.readParams(stream, ex);
            // text is read via RichText::TLdeserialize, so its own constructor id picks the
            // subclass, for example a textBold inside a link.
            text = TLObject.readNullable(stream, ex, RichText::TLdeserialize);
            url = TLObject.readNullableString(stream, ex);
            webpage_id = stream.readInt64(ex);
        }
        @Override protected void writeParams(OutputSerializedData stream) {
            super.writeParams(stream);
            TLObject.writeNullable(stream, text);
            TLObject.writeNullableString(stream, url);
            stream.writeInt64(webpage_id);
        }
    }

    /**
     * Same shape as textUrl without an id: a nested text first, then the email string.
     */
    public static class textEmail extends RichText {
        public static final int constructor = 0xfe79b294;
        public RichText text;
        public String email;
        @Override public int classId() { return constructor; }
        @Override public void readParams(InputSerializedData stream, boolean ex) {
            super.readParams(stream, ex);
            text = TLObject.readNullable(stream, ex, RichText::TLdeserialize);
            email = TLObject.readNullableString(stream, ex);
        }
        @Override protected void writeParams(OutputSerializedData stream) {
            super.writeParams(stream);
            TLObject.writeNullable(stream, text);
            TLObject.writeNullableString(stream, email);
        }
    }

    /**
     * Nested text first, then the phone string, mirrored in writeParams.
     */
    public static class textPhone extends RichText {
        public static final int constructor = 0x5da4593d;
        public RichText text;
        public String phone;
        @Override public int classId() { return constructor; }
        @Override public void readParams(InputSerializedData stream, boolean ex) {
            super.readParams(stream, ex);
            text = TLObject.readNullable(stream, ex, RichText::TLdeserialize);
            phone = TLObject.readNullableString(stream, ex);
        }
        @Override protected void writeParams(OutputSerializedData stream) {
            super.writeParams(stream);
            TLObject.writeNullable(stream, text);
            TLObject.writeNullableString(stream, phone);
        }
    }

    /**
     * Holds a list of child runs read as one vector. writeParams emits the same list with
     * Vector.serialize after the inherited part.
     */
    public static class textConcat extends RichText {
        public static final int constructor = 0x3e352ff7;
        /**
         * Starts empty, so a concat built in code and never read serializes as an empty vector.
         */
        public ArrayList<RichText> texts = new ArrayList<>();
        @Override public int classId() { return constructor; }
        @Override public void readParams(InputSerializedData stream, boolean ex) {
            super.readParams(stream, ex);
            // Elements are parsed by a method reference on a closure object built around
            // RichText.Companion.
            texts = Vector.deserialize(stream, new org.sylelin.tgnet.tl.TLIvTextConcatReadParamsClosure(RichText.Companion)::deserialize, ex);
        }
        @Override protected void writeParams(OutputSerializedData stream) {
            super.writeParams(stream);
            Vector.serialize(stream, texts);
        }
    }

    /**
     * Pairs a nested text with a name string, read in that order.
     */
    public static class textAnchor extends RichText {
        public static final int constructor = 0xc74218cb;
        public RichText text;
        public String name;
        @Override public int classId() { return constructor; }
        @Override public void readParams(InputSerializedData stream, boolean ex) {
            super.readParams(stream, ex);
            text = TLObject.readNullable(stream, ex, RichText::TLdeserialize);
            name = TLObject.readNullableString(stream, ex);
        }
        @Override protected void writeParams(OutputSerializedData stream) {
            super.writeParams(stream);
            TLObject.writeNullable(stream, text);
            TLObject.writeNullableString(stream, name);
        }
    }

    /**
     * Refers to a document by its int64 id, followed by width and height as int32s. It has no
     * nested text.
     */
    public static class textImage extends RichText {
        public static final int constructor = 0xdcd6cabf;
        public long document_id;
        public int w;
        public int h;
        @Override public int classId() { return constructor; }
        @Override public void readParams(InputSerializedData stream, boolean ex) {
            super.readParams(stream, ex);
            document_id = stream.readInt64(ex);
            w = stream.readInt32(ex);
            h = stream.readInt32(ex);
        }
        @Override protected void writeParams(OutputSerializedData stream) {
            super.writeParams(stream);
            stream.writeInt64(document_id);
            stream.writeInt32(w);
            stream.writeInt32(h);
        }
    }

    /**
     * alt is read before document_id, the reverse of textImage where the id comes first; each
     * class keeps its own order.
     */
    public static class textCustomEmoji extends RichText {
        public static final int constructor = 0x7931722e;
        public String alt;
        public long document_id;
        @Override public int classId() { return constructor; }
        @Override public void readParams(InputSerializedData stream, boolean ex) {
            super.readParams(stream, ex);
            alt = TLObject.readNullableString(stream, ex);
            document_id = stream.readInt64(ex);
        }
        @Override protected void writeParams(OutputSerializedData stream) {
            super.writeParams(stream);
            TLObject.writeNullableString(stream, alt);
            stream.writeInt64(document_id);
        }
    }

    /**
     * The nested text precedes the int64 user_id; read and write agree on this.
     */
    public static class textMentionName extends RichText {
        public static final int constructor = 0x378100f4;
        public RichText text;
        public long user_id;
        @Override public int classId() { return constructor; }
        @Override public void readParams(InputSerializedData stream, boolean ex) {
            super.readParams(stream, ex);
            text = TLObject.readNullable(stream, ex, RichText::TLdeserialize);
            user_id = stream.readInt64(ex);
        }
        @Override protected void writeParams(OutputSerializedData stream) {
            super.writeParams(stream);
            TLObject.writeNullable(stream, text);
            stream.writeInt64(user_id);
        }
    }

    /**
     * Six booleans follow flags, each read on its own. The sequence is relative, short_time,
     * long_time, short_date, long_date, day_of_week, then date and the nested text. A change to
     * this order must be made in both methods.
     */
    public static class textDate extends RichText {
        public static final int constructor = 0x2d66a6ec;
        public int flags;
        public boolean relative;
        public boolean short_time;
        public boolean long_time;
        public boolean short_date;
        public boolean long_date;
        public boolean day_of_week;
        /**
         * Read as a raw int32 with no conversion or range check.
         */
        public int date;
        public RichText text;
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
            text = TLObject.readNullable(stream, ex, RichText::TLdeserialize);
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
            TLObject.writeNullable(stream, text);
        }
    }

    /**
     * Two nested texts, with text before old_text. Swapping them in only one method would attach
     * each text to the other field.
     */
    public static class textDiff extends RichText {
        public static final int constructor = 0xc288d63d;
        public RichText text;
        public RichText old_text;
        @Override public int classId() { return constructor; }
        @Override public void readParams(InputSerializedData stream, boolean ex) {
            super.readParams(stream, ex);
            text = TLObject.readNullable(stream, ex, RichText::TLdeserialize);
            old_text = TLObject.readNullable(stream, ex, RichText::TLdeserialize);
        }
        @Override protected void writeParams(OutputSerializedData stream) {
            super.writeParams(stream);
            TLObject.writeNullable(stream, text);
            TLObject.writeNullable(stream, old_text);
        }
    }

    /**
     * Only source is serialized. bitmap, tried, w, h and depth are never read or written here, so
     * a deserialized instance starts with a null bitmap, false and zeros.
     */
    public static class textMath extends RichText {
        public static final int constructor = 0x2edf95db;
        public String source;
        /**
         * android.graphics.Bitmap is an in-memory platform image; it has no stream representation
         * in this class.
         */
        public android.graphics.Bitmap bitmap;
        public boolean tried;
        public int w;
        public int h;
        public int depth;
        @Override public int classId() { return constructor; }
        @Override public void readParams(InputSerializedData stream, boolean ex) {
            super.readParams(stream, ex);
            source = TLObject.readNullableString(stream, ex);
        }
        @Override protected void writeParams(OutputSerializedData stream) {
            super.writeParams(stream);
            TLObject.writeNullableString(stream, source);
        }
    }

    /**
     * A RichText that RichText.TLdeserialize can reach. Its own TLdeserialize accepts only its own
     * id, for callers that expect this exact type.
     */
    public static class textButton extends RichText {
        public static final int constructor = 0x9a15a58b;
        public int flags;
        public RichText text;
        public TL_keyboard.RichButtonStyle style;
        public String link;
        public TL_keyboard.InlineButtonType type;
        public int width;
        public boolean isDisabled;

        /**
         * Any id other than this class's own leaves result null for finish. This includes the
         * other RichText ids.
         */
        public static textButton TLdeserialize(InputSerializedData stream, int constructor, boolean ex) {
            textButton result = null;
            switch (constructor) {
                case 0x9a15a58b: result = new TL_iv.textButton(); break;
            }
            return TLObject.finish(result, stream, constructor, ex, "textButton");
        }
        public static final Companion Companion = new Companion();
        public static class Companion {
            public textButton TLdeserialize(InputSerializedData stream, int constructor, boolean ex) {
                return TL_iv.textButton.TLdeserialize(stream, constructor, ex);
            }
        }
        @Override public int classId() { return constructor; }
        @Override public void readParams(InputSerializedData stream, boolean ex) {
            super.readParams(stream, ex);
            // flags, then the nested text, then style and type from TL_keyboard through their own
            // TLdeserialize, with link between them. width and isDisabled close the record.
            flags = stream.readInt32(ex);
            text = TLObject.readNullable(stream, ex, RichText::TLdeserialize);
            style = TLObject.readNullable(stream, ex, TL_keyboard.RichButtonStyle::TLdeserialize);
            link = TLObject.readNullableString(stream, ex);
            type = TLObject.readNullable(stream, ex, TL_keyboard.InlineButtonType::TLdeserialize);
            width = stream.readInt32(ex);
            isDisabled = stream.readBool(ex);
        }
        @Override protected void writeParams(OutputSerializedData stream) {
            super.writeParams(stream);
            stream.writeInt32(flags);
            TLObject.writeNullable(stream, text);
            TLObject.writeNullable(stream, style);
            TLObject.writeNullableString(stream, link);
            TLObject.writeNullable(stream, type);
            stream.writeInt32(width);
            stream.writeBool(isDisabled);
        }
    }

    /**
     * A caption made of two nested texts, text then credit. The base class serializes both, and
     * TL_pageCaption inherits that body unchanged.
     */
    public static class PageCaption extends TLObject {
        public static final int constructor = 0x2818acef;
        public RichText text;
        public RichText credit;

        /**
         * Two ids map here: the base and TL_pageCaption. Both produce the same field layout.
         */
        public static PageCaption TLdeserialize(InputSerializedData stream, int constructor, boolean ex) {
            PageCaption result = null;
            switch (constructor) {
                case 0x2818acef: result = new TL_iv.PageCaption(); break;
                case 0x3358595e: result = new TL_iv.TL_pageCaption(); break;
            }
            return TLObject.finish(result, stream, constructor, ex, "PageCaption");
        }
        public static final Companion Companion = new Companion();
        public static class Companion {
            public PageCaption TLdeserialize(InputSerializedData stream, int constructor, boolean ex) {
                return TL_iv.PageCaption.TLdeserialize(stream, constructor, ex);
            }
        }
        @Override public int classId() { return constructor; }
        @Override public void readParams(InputSerializedData stream, boolean ex) {
            text = TLObject.readNullable(stream, ex, RichText::TLdeserialize);
            credit = TLObject.readNullable(stream, ex, RichText::TLdeserialize);
        }
        @Override protected void writeParams(OutputSerializedData stream) {
            TLObject.writeNullable(stream, text);
            TLObject.writeNullable(stream, credit);
        }
    }

    /**
     * Adds nothing but its own id, so its stream body matches PageCaption's.
     */
    public static class TL_pageCaption extends PageCaption {
        public static final int constructor = 0x3358595e;
        @Override public int classId() { return constructor; }
    }

    /**
     * Base of unordered list entries. Each subclass writes flags, checkbox and checked through
     * super before its own payload.
     */
    public static class PageListItem extends TLObject {
        public static final int constructor = 0xee72012c;
        public int flags;
        public boolean checkbox;
        public boolean checked;

        /**
         * The base id and two subclass ids are accepted. For example, 0x6f972728 gives a
         * TL_pageListItemText, which reads the three base fields and then a nested text.
         */
        public static PageListItem TLdeserialize(InputSerializedData stream, int constructor, boolean ex) {
            PageListItem result = null;
            switch (constructor) {
                case 0xee72012c: result = new TL_iv.PageListItem(); break;
                case 0x6f972728: result = new TL_iv.TL_pageListItemText(); break;
                case 0xfab3ad67: result = new TL_iv.TL_pageListItemBlocks(); break;
            }
            return TLObject.finish(result, stream, constructor, ex, "PageListItem");
        }
        public static final Companion Companion = new Companion();
        public static class Companion {
            public PageListItem TLdeserialize(InputSerializedData stream, int constructor, boolean ex) {
                return TL_iv.PageListItem.TLdeserialize(stream, constructor, ex);
            }
        }
        @Override public int classId() { return constructor; }
        @Override public void readParams(InputSerializedData stream, boolean ex) {
            flags = stream.readInt32(ex);
            checkbox = stream.readBool(ex);
            checked = stream.readBool(ex);
        }
        @Override protected void writeParams(OutputSerializedData stream) {
            stream.writeInt32(flags);
            stream.writeBool(checkbox);
            stream.writeBool(checked);
        }
    }

    /**
     * An entry whose content is a single nested text, read after the three base fields.
     */
    public static class TL_pageListItemText extends PageListItem {
        public static final int constructor = 0x6f972728;
        public RichText text;
        @Override public int classId() { return constructor; }
        @Override public void readParams(InputSerializedData stream, boolean ex) {
            super.readParams(stream, ex);
            text = TLObject.readNullable(stream, ex, RichText::TLdeserialize);
        }
        @Override protected void writeParams(OutputSerializedData stream) {
            super.writeParams(stream);
            TLObject.writeNullable(stream, text);
        }
    }

    /**
     * Entries are full PageBlocks read through PageBlock.TLdeserialize, so one list item can hold
     * any block, including another list.
     */
    public static class TL_pageListItemBlocks extends PageListItem {
        public static final int constructor = 0xfab3ad67;
        public ArrayList<PageBlock> blocks = new ArrayList<>();
        @Override public int classId() { return constructor; }
        @Override public void readParams(InputSerializedData stream, boolean ex) {
            super.readParams(stream, ex);
            blocks = Vector.deserialize(stream, PageBlock::TLdeserialize, ex);
        }
        @Override protected void writeParams(OutputSerializedData stream) {
            super.writeParams(stream);
            Vector.serialize(stream, blocks);
        }
    }

    /**
     * Base of ordered list entries. num is a string label and value an int32, and both subclasses
     * carry them ahead of their text or blocks.
     */
    public static class PageListOrderedItem extends TLObject {
        public static final int constructor = 0x1bbbb43f;
        public int flags;
        public String num;
        public boolean checkbox;
        public boolean checked;
        public int value;

        /**
         * Three ids are accepted: the base plus the text and block variants. Any other id gives
         * finish a null result.
         */
        public static PageListOrderedItem TLdeserialize(InputSerializedData stream, int constructor, boolean ex) {
            PageListOrderedItem result = null;
            switch (constructor) {
                case 0x1bbbb43f: result = new TL_iv.PageListOrderedItem(); break;
                case 0xdb020df4: result = new TL_iv.TL_pageListOrderedItemText(); break;
                case 0x0c855a37: result = new TL_iv.TL_pageListOrderedItemBlocks(); break;
            }
            return TLObject.finish(result, stream, constructor, ex, "PageListOrderedItem");
        }
        public static final Companion Companion = new Companion();
        public static class Companion {
            public PageListOrderedItem TLdeserialize(InputSerializedData stream, int constructor, boolean ex) {
                return TL_iv.PageListOrderedItem.TLdeserialize(stream, constructor, ex);
            }
        }
        @Override public int classId() { return constructor; }
        @Override public void readParams(InputSerializedData stream, boolean ex) {
            flags = stream.readInt32(ex);
            num = TLObject.readNullableString(stream, ex);
            checkbox = stream.readBool(ex);
            checked = stream.readBool(ex);
            value = stream.readInt32(ex);
        }
        @Override protected void writeParams(OutputSerializedData stream) {
            stream.writeInt32(flags);
            TLObject.writeNullableString(stream, num);
            stream.writeBool(checkbox);
            stream.writeBool(checked);
            stream.writeInt32(value);
        }
    }

    /**
     * Ordered entry whose content is one nested text, read after the five base fields.
     */
    public static class TL_pageListOrderedItemText extends PageListOrderedItem {
        public static final int constructor = 0xdb020df4;
        public RichText text;
        @Override public int classId() { return constructor; }
        @Override public void readParams(InputSerializedData stream, boolean ex) {
            super.readParams(stream, ex);
            text = TLObject.readNullable(stream, ex, RichText::TLdeserialize);
        }
        @Override protected void writeParams(OutputSerializedData stream) {
            super.writeParams(stream);
            TLObject.writeNullable(stream, text);
        }
    }

    /**
     * Ordered entry holding a vector of PageBlocks, so ordered lists can nest any block.
     */
    public static class TL_pageListOrderedItemBlocks extends PageListOrderedItem {
        public static final int constructor = 0x0c855a37;
        public ArrayList<PageBlock> blocks = new ArrayList<>();
        @Override public int classId() { return constructor; }
        @Override public void readParams(InputSerializedData stream, boolean ex) {
            super.readParams(stream, ex);
            blocks = Vector.deserialize(stream, PageBlock::TLdeserialize, ex);
        }
        @Override protected void writeParams(OutputSerializedData stream) {
            super.writeParams(stream);
            Vector.serialize(stream, blocks);
        }
    }

    /**
     * Table cell. Six header and alignment booleans precede the nested text, and colspan and
     * rowspan end the record. Neither span is checked, so a zero or negative span passes through
     * exactly as read.
     */
    public static class pageTableCell extends TLObject {
        public static final int constructor = 0x8d4948e5;
        public int flags;
        public boolean header;
        public boolean align_left;
        public boolean align_center;
        public boolean align_right;
        public boolean valign_middle;
        public boolean valign_bottom;
        public RichText text;
        public int colspan;
        public int rowspan;

        /**
         * Only this cell's own id is accepted; pageTableRow reads its cells through this method
         * via a closure.
         */
        public static pageTableCell TLdeserialize(InputSerializedData stream, int constructor, boolean ex) {
            pageTableCell result = null;
            switch (constructor) {
                case 0x8d4948e5: result = new TL_iv.pageTableCell(); break;
            }
            return TLObject.finish(result, stream, constructor, ex, "pageTableCell");
        }
        public static final Companion Companion = new Companion();
        public static class Companion {
            public pageTableCell TLdeserialize(InputSerializedData stream, int constructor, boolean ex) {
                return TL_iv.pageTableCell.TLdeserialize(stream, constructor, ex);
            }
        }
        @Override public int classId() { return constructor; }
        @Override public void readParams(InputSerializedData stream, boolean ex) {
            flags = stream.readInt32(ex);
            header = stream.readBool(ex);
            align_left = stream.readBool(ex);
            align_center = stream.readBool(ex);
            align_right = stream.readBool(ex);
            valign_middle = stream.readBool(ex);
            valign_bottom = stream.readBool(ex);
            text = TLObject.readNullable(stream, ex, RichText::TLdeserialize);
            colspan = stream.readInt32(ex);
            rowspan = stream.readInt32(ex);
        }
        @Override protected void writeParams(OutputSerializedData stream) {
            stream.writeInt32(flags);
            stream.writeBool(header);
            stream.writeBool(align_left);
            stream.writeBool(align_center);
            stream.writeBool(align_right);
            stream.writeBool(valign_middle);
            stream.writeBool(valign_bottom);
            TLObject.writeNullable(stream, text);
            stream.writeInt32(colspan);
            stream.writeInt32(rowspan);
        }
    }

    /**
     * A row is only a vector of cells. Cell order on the stream is the column order the row keeps.
     */
    public static class pageTableRow extends TLObject {
        public static final int constructor = 0x23418874;
        public ArrayList<pageTableCell> cells = new ArrayList<>();

        public static pageTableRow TLdeserialize(InputSerializedData stream, int constructor, boolean ex) {
            pageTableRow result = null;
            switch (constructor) {
                case 0x23418874: result = new TL_iv.pageTableRow(); break;
            }
            return TLObject.finish(result, stream, constructor, ex, "pageTableRow");
        }
        public static final Companion Companion = new Companion();
        public static class Companion {
            public pageTableRow TLdeserialize(InputSerializedData stream, int constructor, boolean ex) {
                return TL_iv.pageTableRow.TLdeserialize(stream, constructor, ex);
            }
        }
        @Override public int classId() { return constructor; }
        @Override public void readParams(InputSerializedData stream, boolean ex) {
            // Cells are parsed by a method reference on a closure object built around
            // pageTableCell.Companion.
            cells = Vector.deserialize(stream, new org.sylelin.tgnet.tl.TLIvPageTableRowReadParamsClosure(pageTableCell.Companion)::deserialize, ex);
        }
        @Override protected void writeParams(OutputSerializedData stream) {
            Vector.serialize(stream, cells);
        }
    }

    /**
     * After flags, strings and ids alternate in a fixed order: url, webpage_id, title,
     * description, photo_id, author, published_date.
     */
    public static class pageRelatedArticle extends TLObject {
        public static final int constructor = 0x05e83045;
        public int flags;
        public String url;
        public long webpage_id;
        public String title;
        public String description;
        public long photo_id;
        public String author;
        public int published_date;

        /**
         * Accepts only this article's id; pageBlockRelatedArticles reads its list through it.
         */
        public static pageRelatedArticle TLdeserialize(InputSerializedData stream, int constructor, boolean ex) {
            pageRelatedArticle result = null;
            switch (constructor) {
                case 0x05e83045: result = new TL_iv.pageRelatedArticle(); break;
            }
            return TLObject.finish(result, stream, constructor, ex, "pageRelatedArticle");
        }
        public static final Companion Companion = new Companion();
        public static class Companion {
            public pageRelatedArticle TLdeserialize(InputSerializedData stream, int constructor, boolean ex) {
                return TL_iv.pageRelatedArticle.TLdeserialize(stream, constructor, ex);
            }
        }
        @Override public int classId() { return constructor; }
        @Override public void readParams(InputSerializedData stream, boolean ex) {
            flags = stream.readInt32(ex);
            url = TLObject.readNullableString(stream, ex);
            webpage_id = stream.readInt64(ex);
            title = TLObject.readNullableString(stream, ex);
            description = TLObject.readNullableString(stream, ex);
            photo_id = stream.readInt64(ex);
            author = TLObject.readNullableString(stream, ex);
            published_date = stream.readInt32(ex);
        }
        @Override protected void writeParams(OutputSerializedData stream) {
            stream.writeInt32(flags);
            TLObject.writeNullableString(stream, url);
            stream.writeInt64(webpage_id);
            TLObject.writeNullableString(stream, title);
            TLObject.writeNullableString(stream, description);
            stream.writeInt64(photo_id);
            TLObject.writeNullableString(stream, author);
            stream.writeInt32(published_date);
        }
    }

    /**
     * Base of the block tree. Like RichText it defines no readParams or writeParams, so super
     * calls in subclasses reach TLObject's versions.
     */
    public static class PageBlock extends TLObject {
        public static final int constructor = 0x98bbb98e;
        /**
         * currH through level are never read or written by the serializer. A deserialized block
         * starts with zeros, false and a null parentDetails, and a round trip drops whatever these
         * fields held.
         */
        public int currH;
        public int currY;
        public boolean currVisible;
        public int padding;
        public pageBlockDetails parentDetails;
        public boolean bottom;
        public boolean first;
        public int level;

        /**
         * The single entry point for nested blocks. Each case value must equal the classId of the
         * class it creates.
         */
        public static PageBlock TLdeserialize(InputSerializedData stream, int constructor, boolean ex) {
            PageBlock result = null;
            switch (constructor) {
                case 0x98bbb98e: result = new TL_iv.PageBlock(); break;
                case 0xc7b12486: result = new TL_iv.pageBlockUnsupported(); break;
                case 0x3600c94f: result = new TL_iv.pageBlockDivider(); break;
                case 0xcae3a510: result = new TL_iv.pageBlockThinking(); break;
                case 0x39ac31b7: result = new TL_iv.pageBlockTitle(); break;
                case 0xe477d5e1: result = new TL_iv.pageBlockSubtitle(); break;
                case 0xe105ac77: result = new TL_iv.pageBlockHeader(); break;
                case 0x63d08352: result = new TL_iv.pageBlockSubheader(); break;
                case 0xda4febfe: result = new TL_iv.pageBlockHeading1(); break;
                case 0x4346ba44: result = new TL_iv.pageBlockHeading2(); break;
                case 0x34418ad2: result = new TL_iv.pageBlockHeading3(); break;
                case 0xaa251f71: result = new TL_iv.pageBlockHeading4(); break;
                case 0xdd222fe7: result = new TL_iv.pageBlockHeading5(); break;
                case 0x442b7e5d: result = new TL_iv.pageBlockHeading6(); break;
                case 0x160d3bd4: result = new TL_iv.pageBlockParagraph(); break;
                case 0x6d4601e5: result = new TL_iv.pageBlockFooter(); break;
                case 0xe82615cb: result = new TL_iv.pageBlockAnchor(); break;
                case 0x4300f50b: result = new TL_iv.pageBlockPreformatted(); break;
                case 0x84878814: result = new TL_iv.pageBlockMath(); break;
                case 0xd253218e: result = new TL_iv.pageBlockBlockquote(); break;
                case 0x46efa240: result = new TL_iv.pageBlockBlockquoteBlocks(); break;
                case 0x07b73e60: result = new TL_iv.pageBlockPullquote(); break;
                case 0x062dcdc4: result = new TL_iv.pageBlockPhoto(); break;
                case 0x6e5d93f0: result = new TL_iv.pageBlockVideo(); break;
                case 0x0ae77f49: result = new TL_iv.pageBlockAudio(); break;
                case 0x6d9bc826: result = new TL_iv.pageBlockDocument(); break;
                case 0x9f92cf19: result = new TL_iv.pageBlockCover(); break;
                case 0x8f5e4e63: result = new TL_iv.pageBlockCollage(); break;
                case 0x0c6e47a6: result = new TL_iv.pageBlockSlideshow(); break;
                case 0x69687441: result = new TL_iv.pageBlockList(); break;
                case 0xb4116e2e: result = new TL_iv.pageBlockOrderedList(); break;
                case 0x50ab6a37: result = new TL_iv.pageBlockDetails(); break;
                case 0xe4b3c69a: result = new TL_iv.pageBlockTable(); break;
                case 0x31ce7e44: result = new TL_iv.pageBlockMap(); break;
                case 0x74e787a3: result = new TL_iv.pageBlockRelatedArticles(); break;
                case 0x10c133a4: result = new TL_iv.pageBlockButtonRow(); break;
                // The _layer82 and _layer226 ids also appear in their parents' own TLdeserialize,
                // so either entry point gives the same subclass. For example, 0x0c1d3670 always
                // creates pageBlockSlideshow_layer82, which then reads a vector of items and a
                // caption.
                case 0x0c1d3670: result = new TL_iv.pageBlockSlideshow_layer82(); break;
                case 0x972b7938: result = new TL_iv.pageBlockOrderedList_layer226(); break;
            }
            // An unknown block id leaves result null, and that null reaches finish with ex and the
            // name PageBlock.
            return TLObject.finish(result, stream, constructor, ex, "PageBlock");
        }
        public static final Companion Companion = new Companion();
        public static class Companion {
            /**
             * Instance wrapper whose method forwards to the static TLdeserialize;
             * pageBlockSlideshow builds its item reader around this object.
             */
            public PageBlock TLdeserialize(InputSerializedData stream, int constructor, boolean ex) {
                return TL_iv.PageBlock.TLdeserialize(stream, constructor, ex);
            }
        }
        @Override public int classId() { return constructor; }
    }

    /**
     * Has no fields of its own; its body is whatever the inherited methods produce.
     */
    public static class pageBlockUnsupported extends PageBlock {
        public static final int constructor = 0xc7b12486;
        @Override public int classId() { return constructor; }
    }

    /**
     * Has no fields of its own, like pageBlockUnsupported.
     */
    public static class pageBlockDivider extends PageBlock {
        public static final int constructor = 0x3600c94f;
        @Override public int classId() { return constructor; }
    }

    /**
     * Holds one nested text read after the inherited part.
     */
    public static class pageBlockThinking extends PageBlock {
        public static final int constructor = 0xcae3a510;
        public RichText text;
        @Override public int classId() { return constructor; }
        @Override public void readParams(InputSerializedData stream, boolean ex) {
            super.readParams(stream, ex);
            text = TLObject.readNullable(stream, ex, RichText::TLdeserialize);
        }
        @Override protected void writeParams(OutputSerializedData stream) {
            super.writeParams(stream);
            TLObject.writeNullable(stream, text);
        }
    }

    /**
     * This class and the ones down to pageBlockFooter share one layout: one nested RichText after
     * the inherited part, differing only in constructor id.
     */
    public static class pageBlockTitle extends PageBlock {
        public static final int constructor = 0x39ac31b7;
        public RichText text;
        @Override public int classId() { return constructor; }
        @Override public void readParams(InputSerializedData stream, boolean ex) {
            super.readParams(stream, ex);
            text = TLObject.readNullable(stream, ex, RichText::TLdeserialize);
        }
        @Override protected void writeParams(OutputSerializedData stream) {
            super.writeParams(stream);
            TLObject.writeNullable(stream, text);
        }
    }

    public static class pageBlockSubtitle extends PageBlock {
        public static final int constructor = 0xe477d5e1;
        public RichText text;
        @Override public int classId() { return constructor; }
        @Override public void readParams(InputSerializedData stream, boolean ex) {
            super.readParams(stream, ex);
            text = TLObject.readNullable(stream, ex, RichText::TLdeserialize);
        }
        @Override protected void writeParams(OutputSerializedData stream) {
            super.writeParams(stream);
            TLObject.writeNullable(stream, text);
        }
    }

    public static class pageBlockHeader extends PageBlock {
        public static final int constructor = 0xe105ac77;
        public RichText text;
        @Override public int classId() { return constructor; }
        @Override public void readParams(InputSerializedData stream, boolean ex) {
            super.readParams(stream, ex);
            text = TLObject.readNullable(stream, ex, RichText::TLdeserialize);
        }
        @Override protected void writeParams(OutputSerializedData stream) {
            super.writeParams(stream);
            TLObject.writeNullable(stream, text);
        }
    }

    public static class pageBlockSubheader extends PageBlock {
        public static final int constructor = 0x63d08352;
        public RichText text;
        @Override public int classId() { return constructor; }
        @Override public void readParams(InputSerializedData stream, boolean ex) {
            super.readParams(stream, ex);
            text = TLObject.readNullable(stream, ex, RichText::TLdeserialize);
        }
        @Override protected void writeParams(OutputSerializedData stream) {
            super.writeParams(stream);
            TLObject.writeNullable(stream, text);
        }
    }

    public static class pageBlockHeading1 extends PageBlock {
        public static final int constructor = 0xda4febfe;
        public RichText text;
        @Override public int classId() { return constructor; }
        @Override public void readParams(InputSerializedData stream, boolean ex) {
            super.readParams(stream, ex);
            text = TLObject.readNullable(stream, ex, RichText::TLdeserialize);
        }
        @Override protected void writeParams(OutputSerializedData stream) {
            super.writeParams(stream);
            TLObject.writeNullable(stream, text);
        }
    }

    public static class pageBlockHeading2 extends PageBlock {
        public static final int constructor = 0x4346ba44;
        public RichText text;
        @Override public int classId() { return constructor; }
        @Override public void readParams(InputSerializedData stream, boolean ex) {
            super.readParams(stream, ex);
            text = TLObject.readNullable(stream, ex, RichText::TLdeserialize);
        }
        @Override protected void writeParams(OutputSerializedData stream) {
            super.writeParams(stream);
            TLObject.writeNullable(stream, text);
        }
    }

    public static class pageBlockHeading3 extends PageBlock {
        public static final int constructor = 0x34418ad2;
        public RichText text;
        @Override public int classId() { return constructor; }
        @Override public void readParams(InputSerializedData stream, boolean ex) {
            super.readParams(stream, ex);
            text = TLObject.readNullable(stream, ex, RichText::TLdeserialize);
        }
        @Override protected void writeParams(OutputSerializedData stream) {
            super.writeParams(stream);
            TLObject.writeNullable(stream, text);
        }
    }

    public static class pageBlockHeading4 extends PageBlock {
        public static final int constructor = 0xaa251f71;
        public RichText text;
        @Override public int classId() { return constructor; }
        @Override public void readParams(InputSerializedData stream, boolean ex) {
            super.readParams(stream, ex);
            text = TLObject.readNullable(stream, ex, RichText::TLdeserialize);
        }
        @Override protected void writeParams(OutputSerializedData stream) {
            super.writeParams(stream);
            TLObject.writeNullable(stream, text);
        }
    }

    public static class pageBlockHeading5 extends PageBlock {
        public static final int constructor = 0xdd222fe7;
        public RichText text;
        @Override public int classId() { return constructor; }
        @Override public void readParams(InputSerializedData stream, boolean ex) {
            super.readParams(stream, ex);
            text = TLObject.readNullable(stream, ex, RichText::TLdeserialize);
        }
        @Override protected void writeParams(OutputSerializedData stream) {
            super.writeParams(stream);
            TLObject.writeNullable(stream, text);
        }
    }

    public static class pageBlockHeading6 extends PageBlock {
        public static final int constructor = 0x442b7e5d;
        public RichText text;
        @Override public int classId() { return constructor; }
        @Override public void readParams(InputSerializedData stream, boolean ex) {
            super.readParams(stream, ex);
            text = TLObject.readNullable(stream, ex, RichText::TLdeserialize);
        }
        @Override protected void writeParams(OutputSerializedData stream) {
            super.writeParams(stream);
            TLObject.writeNullable(stream, text);
        }
    }

    public static class pageBlockParagraph extends PageBlock {
        public static final int constructor = 0x160d3bd4;
        public RichText text;
        @Override public int classId() { return constructor; }
        @Override public void readParams(InputSerializedData stream, boolean ex) {
            super.readParams(stream, ex);
            text = TLObject.readNullable(stream, ex, RichText::TLdeserialize);
        }
        @Override protected void writeParams(OutputSerializedData stream) {
            super.writeParams(stream);
            TLObject.writeNullable(stream, text);
        }
    }

    public static class pageBlockFooter extends PageBlock {
        public static final int constructor = 0x6d4601e5;
        public RichText text;
        @Override public int classId() { return constructor; }
        @Override public void readParams(InputSerializedData stream, boolean ex) {
            super.readParams(stream, ex);
            text = TLObject.readNullable(stream, ex, RichText::TLdeserialize);
        }
        @Override protected void writeParams(OutputSerializedData stream) {
            super.writeParams(stream);
            TLObject.writeNullable(stream, text);
        }
    }

    /**
     * Carries only a name string and no nested text, unlike textAnchor.
     */
    public static class pageBlockAnchor extends PageBlock {
        public static final int constructor = 0xe82615cb;
        public String name;
        @Override public int classId() { return constructor; }
        @Override public void readParams(InputSerializedData stream, boolean ex) {
            super.readParams(stream, ex);
            name = TLObject.readNullableString(stream, ex);
        }
        @Override protected void writeParams(OutputSerializedData stream) {
            super.writeParams(stream);
            TLObject.writeNullableString(stream, name);
        }
    }

    /**
     * text comes before language in both methods.
     */
    public static class pageBlockPreformatted extends PageBlock {
        public static final int constructor = 0x4300f50b;
        public RichText text;
        public String language;
        @Override public int classId() { return constructor; }
        @Override public void readParams(InputSerializedData stream, boolean ex) {
            super.readParams(stream, ex);
            text = TLObject.readNullable(stream, ex, RichText::TLdeserialize);
            language = TLObject.readNullableString(stream, ex);
        }
        @Override protected void writeParams(OutputSerializedData stream) {
            super.writeParams(stream);
            TLObject.writeNullable(stream, text);
            TLObject.writeNullableString(stream, language);
        }
    }

    /**
     * Only the source string is serialized. Unlike textMath it has no bitmap or size fields.
     */
    public static class pageBlockMath extends PageBlock {
        public static final int constructor = 0x84878814;
        public String source;
        @Override public int classId() { return constructor; }
        @Override public void readParams(InputSerializedData stream, boolean ex) {
            super.readParams(stream, ex);
            source = TLObject.readNullableString(stream, ex);
        }
        @Override protected void writeParams(OutputSerializedData stream) {
            super.writeParams(stream);
            TLObject.writeNullableString(stream, source);
        }
    }

    /**
     * flags and collapsed come before text and caption. Here caption is a RichText, not the
     * PageCaption that media blocks use.
     */
    public static class pageBlockBlockquote extends PageBlock {
        public static final int constructor = 0xd253218e;
        public int flags;
        public boolean collapsed;
        public RichText text;
        public RichText caption;
        @Override public int classId() { return constructor; }
        @Override public void readParams(InputSerializedData stream, boolean ex) {
            super.readParams(stream, ex);
            flags = stream.readInt32(ex);
            collapsed = stream.readBool(ex);
            text = TLObject.readNullable(stream, ex, RichText::TLdeserialize);
            caption = TLObject.readNullable(stream, ex, RichText::TLdeserialize);
        }
        @Override protected void writeParams(OutputSerializedData stream) {
            super.writeParams(stream);
            stream.writeInt32(flags);
            stream.writeBool(collapsed);
            TLObject.writeNullable(stream, text);
            TLObject.writeNullable(stream, caption);
        }
    }

    /**
     * Same layout as pageBlockBlockquote except the body is a vector of PageBlocks, so quotes can
     * nest arbitrary blocks.
     */
    public static class pageBlockBlockquoteBlocks extends PageBlock {
        public static final int constructor = 0x46efa240;
        public int flags;
        public boolean collapsed;
        public ArrayList<PageBlock> blocks = new ArrayList<>();
        public RichText caption;
        @Override public int classId() { return constructor; }
        @Override public void readParams(InputSerializedData stream, boolean ex) {
            super.readParams(stream, ex);
            flags = stream.readInt32(ex);
            collapsed = stream.readBool(ex);
            // Each inner block recurses through PageBlock.TLdeserialize, so nesting depth is set
            // by the data.
            blocks = Vector.deserialize(stream, PageBlock::TLdeserialize, ex);
            caption = TLObject.readNullable(stream, ex, RichText::TLdeserialize);
        }
        @Override protected void writeParams(OutputSerializedData stream) {
            super.writeParams(stream);
            stream.writeInt32(flags);
            stream.writeBool(collapsed);
            Vector.serialize(stream, blocks);
            TLObject.writeNullable(stream, caption);
        }
    }

    /**
     * Two nested texts, text then caption, with no flags field.
     */
    public static class pageBlockPullquote extends PageBlock {
        public static final int constructor = 0x07b73e60;
        public RichText text;
        public RichText caption;
        @Override public int classId() { return constructor; }
        @Override public void readParams(InputSerializedData stream, boolean ex) {
            super.readParams(stream, ex);
            text = TLObject.readNullable(stream, ex, RichText::TLdeserialize);
            caption = TLObject.readNullable(stream, ex, RichText::TLdeserialize);
        }
        @Override protected void writeParams(OutputSerializedData stream) {
            super.writeParams(stream);
            TLObject.writeNullable(stream, text);
            TLObject.writeNullable(stream, caption);
        }
    }

    /**
     * Holds a photo_id, not the photo itself. Photo objects travel separately, for example in
     * RichMessage.photos.
     */
    public static class pageBlockPhoto extends PageBlock {
        public static final int constructor = 0x062dcdc4;
        public int flags;
        public boolean spoiler;
        public long photo_id;
        public PageCaption caption;
        public String url;
        public long webpage_id;
        @Override public int classId() { return constructor; }
        @Override public void readParams(InputSerializedData stream, boolean ex) {
            super.readParams(stream, ex);
            // Order is flags, spoiler, photo_id, caption, url, webpage_id; writeParams emits the
            // same sequence.
            flags = stream.readInt32(ex);
            spoiler = stream.readBool(ex);
            photo_id = stream.readInt64(ex);
            caption = TLObject.readNullable(stream, ex, PageCaption::TLdeserialize);
            url = TLObject.readNullableString(stream, ex);
            webpage_id = stream.readInt64(ex);
        }
        @Override protected void writeParams(OutputSerializedData stream) {
            super.writeParams(stream);
            stream.writeInt32(flags);
            stream.writeBool(spoiler);
            stream.writeInt64(photo_id);
            TLObject.writeNullable(stream, caption);
            TLObject.writeNullableString(stream, url);
            stream.writeInt64(webpage_id);
        }
    }

    /**
     * Three booleans, spoiler, autoplay and loop, follow flags, each read separately.
     */
    public static class pageBlockVideo extends PageBlock {
        public static final int constructor = 0x6e5d93f0;
        public int flags;
        public boolean spoiler;
        public boolean autoplay;
        public boolean loop;
        public long video_id;
        public PageCaption caption;
        @Override public int classId() { return constructor; }
        @Override public void readParams(InputSerializedData stream, boolean ex) {
            super.readParams(stream, ex);
            flags = stream.readInt32(ex);
            spoiler = stream.readBool(ex);
            autoplay = stream.readBool(ex);
            loop = stream.readBool(ex);
            video_id = stream.readInt64(ex);
            caption = TLObject.readNullable(stream, ex, PageCaption::TLdeserialize);
        }
        @Override protected void writeParams(OutputSerializedData stream) {
            super.writeParams(stream);
            stream.writeInt32(flags);
            stream.writeBool(spoiler);
            stream.writeBool(autoplay);
            stream.writeBool(loop);
            stream.writeInt64(video_id);
            TLObject.writeNullable(stream, caption);
        }
    }

    /**
     * Only audio_id and caption are serialized; readParams leaves mid at 0.
     */
    public static class pageBlockAudio extends PageBlock {
        public static final int constructor = 0x0ae77f49;
        public long audio_id;
        /** Local only: the id of the message built to play this block (not serialized). */
        public int mid;
        public PageCaption caption;
        @Override public int classId() { return constructor; }
        @Override public void readParams(InputSerializedData stream, boolean ex) {
            super.readParams(stream, ex);
            audio_id = stream.readInt64(ex);
            caption = TLObject.readNullable(stream, ex, PageCaption::TLdeserialize);
        }
        @Override protected void writeParams(OutputSerializedData stream) {
            super.writeParams(stream);
            stream.writeInt64(audio_id);
            TLObject.writeNullable(stream, caption);
        }
    }

    /**
     * The int64 document_id comes before the caption.
     */
    public static class pageBlockDocument extends PageBlock {
        public static final int constructor = 0x6d9bc826;
        public long document_id;
        public PageCaption caption;
        @Override public int classId() { return constructor; }
        @Override public void readParams(InputSerializedData stream, boolean ex) {
            super.readParams(stream, ex);
            document_id = stream.readInt64(ex);
            caption = TLObject.readNullable(stream, ex, PageCaption::TLdeserialize);
        }
        @Override protected void writeParams(OutputSerializedData stream) {
            super.writeParams(stream);
            stream.writeInt64(document_id);
            TLObject.writeNullable(stream, caption);
        }
    }

    /**
     * Wraps exactly one nested block read through PageBlock.TLdeserialize, so any block type can
     * be the cover.
     */
    public static class pageBlockCover extends PageBlock {
        public static final int constructor = 0x9f92cf19;
        public PageBlock cover;
        @Override public int classId() { return constructor; }
        @Override public void readParams(InputSerializedData stream, boolean ex) {
            super.readParams(stream, ex);
            cover = TLObject.readNullable(stream, ex, PageBlock::TLdeserialize);
        }
        @Override protected void writeParams(OutputSerializedData stream) {
            super.writeParams(stream);
            TLObject.writeNullable(stream, cover);
        }
    }

    /**
     * A vector of items followed by a caption, read through the PageBlock::TLdeserialize
     * reference.
     */
    public static class pageBlockCollage extends PageBlock {
        public static final int constructor = 0x8f5e4e63;
        public ArrayList<PageBlock> items = new ArrayList<>();
        public PageCaption caption;
        @Override public int classId() { return constructor; }
        @Override public void readParams(InputSerializedData stream, boolean ex) {
            super.readParams(stream, ex);
            items = Vector.deserialize(stream, PageBlock::TLdeserialize, ex);
            caption = TLObject.readNullable(stream, ex, PageCaption::TLdeserialize);
        }
        @Override protected void writeParams(OutputSerializedData stream) {
            super.writeParams(stream);
            Vector.serialize(stream, items);
            TLObject.writeNullable(stream, caption);
        }
    }

    /**
     * Has its own TLdeserialize, which accepts this id and the _layer82 subclass id, for callers
     * that need the slideshow type directly.
     */
    public static class pageBlockSlideshow extends PageBlock {
        public static final int constructor = 0x0c6e47a6;
        public ArrayList<PageBlock> items = new ArrayList<>();
        public PageCaption caption;

        /**
         * Ids outside the two slideshow constructors leave result null for finish.
         */
        public static pageBlockSlideshow TLdeserialize(InputSerializedData stream, int constructor, boolean ex) {
            pageBlockSlideshow result = null;
            switch (constructor) {
                case 0x0c6e47a6: result = new TL_iv.pageBlockSlideshow(); break;
                case 0x0c1d3670: result = new TL_iv.pageBlockSlideshow_layer82(); break;
            }
            return TLObject.finish(result, stream, constructor, ex, "pageBlockSlideshow");
        }
        public static final Companion Companion = new Companion();
        public static class Companion {
            public pageBlockSlideshow TLdeserialize(InputSerializedData stream, int constructor, boolean ex) {
                return TL_iv.pageBlockSlideshow.TLdeserialize(stream, constructor, ex);
            }
        }
        @Override public int classId() { return constructor; }
        @Override public void readParams(InputSerializedData stream, boolean ex) {
            super.readParams(stream, ex);
            // Items go through a closure object built around PageBlock.Companion instead of the
            // direct reference that pageBlockCollage uses. The stream layout, a vector then a
            // caption, is the same.
            items = Vector.deserialize(stream, new org.sylelin.tgnet.tl.TLIvPageBlockSlideshowReadParamsClosure(PageBlock.Companion)::deserialize, ex);
            caption = TLObject.readNullable(stream, ex, PageCaption::TLdeserialize);
        }
        @Override protected void writeParams(OutputSerializedData stream) {
            super.writeParams(stream);
            Vector.serialize(stream, items);
            TLObject.writeNullable(stream, caption);
        }
    }

    /**
     * Items are PageListItem entries, each choosing its text or block variant by its own id.
     */
    public static class pageBlockList extends PageBlock {
        public static final int constructor = 0x69687441;
        public ArrayList<PageListItem> items = new ArrayList<>();
        @Override public int classId() { return constructor; }
        @Override public void readParams(InputSerializedData stream, boolean ex) {
            super.readParams(stream, ex);
            items = Vector.deserialize(stream, PageListItem::TLdeserialize, ex);
        }
        @Override protected void writeParams(OutputSerializedData stream) {
            super.writeParams(stream);
            Vector.serialize(stream, items);
        }
    }

    /**
     * Has its own TLdeserialize, which accepts this id and the _layer226 subclass id.
     */
    public static class pageBlockOrderedList extends PageBlock {
        public static final int constructor = 0xb4116e2e;
        public int flags;
        public boolean reversed;
        public int start;
        public ArrayList<PageListOrderedItem> items = new ArrayList<>();

        public static pageBlockOrderedList TLdeserialize(InputSerializedData stream, int constructor, boolean ex) {
            pageBlockOrderedList result = null;
            switch (constructor) {
                case 0xb4116e2e: result = new TL_iv.pageBlockOrderedList(); break;
                case 0x972b7938: result = new TL_iv.pageBlockOrderedList_layer226(); break;
            }
            return TLObject.finish(result, stream, constructor, ex, "pageBlockOrderedList");
        }
        public static final Companion Companion = new Companion();
        public static class Companion {
            public pageBlockOrderedList TLdeserialize(InputSerializedData stream, int constructor, boolean ex) {
                return TL_iv.pageBlockOrderedList.TLdeserialize(stream, constructor, ex);
            }
        }
        @Override public int classId() { return constructor; }
        @Override public void readParams(InputSerializedData stream, boolean ex) {
            super.readParams(stream, ex);
            // reversed and start precede items. start is an int32 with no range check, so for
            // example a list written with start 3 reads back as 3.
            flags = stream.readInt32(ex);
            reversed = stream.readBool(ex);
            start = stream.readInt32(ex);
            // Items are parsed by a method reference on a closure object built around
            // PageListOrderedItem.Companion, using the closure name as it stands.
            items = Vector.deserialize(stream, new org.sylelin.tgnet.tl.TLIvPageBlockOrderedListLayer226ReadParamsClosure(PageListOrderedItem.Companion)::deserialize, ex);
        }
        @Override protected void writeParams(OutputSerializedData stream) {
            super.writeParams(stream);
            stream.writeInt32(flags);
            stream.writeBool(reversed);
            stream.writeInt32(start);
            Vector.serialize(stream, items);
        }
    }

    /**
     * The type of PageBlock.parentDetails. It has its own TLdeserialize that accepts only this id.
     */
    public static class pageBlockDetails extends PageBlock {
        public static final int constructor = 0x50ab6a37;
        public int flags;
        public boolean open;
        public ArrayList<PageBlock> blocks = new ArrayList<>();
        public RichText title;

        public static pageBlockDetails TLdeserialize(InputSerializedData stream, int constructor, boolean ex) {
            pageBlockDetails result = null;
            switch (constructor) {
                case 0x50ab6a37: result = new TL_iv.pageBlockDetails(); break;
            }
            return TLObject.finish(result, stream, constructor, ex, "pageBlockDetails");
        }
        public static final Companion Companion = new Companion();
        public static class Companion {
            public pageBlockDetails TLdeserialize(InputSerializedData stream, int constructor, boolean ex) {
                return TL_iv.pageBlockDetails.TLdeserialize(stream, constructor, ex);
            }
        }
        @Override public int classId() { return constructor; }
        @Override public void readParams(InputSerializedData stream, boolean ex) {
            super.readParams(stream, ex);
            flags = stream.readInt32(ex);
            open = stream.readBool(ex);
            // blocks are read before title here, while pageBlockTable puts its title first; each
            // class keeps its own order.
            blocks = Vector.deserialize(stream, PageBlock::TLdeserialize, ex);
            title = TLObject.readNullable(stream, ex, RichText::TLdeserialize);
        }
        @Override protected void writeParams(OutputSerializedData stream) {
            super.writeParams(stream);
            stream.writeInt32(flags);
            stream.writeBool(open);
            Vector.serialize(stream, blocks);
            TLObject.writeNullable(stream, title);
        }
    }

    /**
     * Three booleans follow flags, then the nested title, then the rows vector.
     */
    public static class pageBlockTable extends PageBlock {
        public static final int constructor = 0xe4b3c69a;
        public int flags;
        public boolean bordered;
        public boolean striped;
        public boolean compact;
        public RichText title;
        public ArrayList<pageTableRow> rows = new ArrayList<>();
        @Override public int classId() { return constructor; }
        @Override public void readParams(InputSerializedData stream, boolean ex) {
            super.readParams(stream, ex);
            flags = stream.readInt32(ex);
            bordered = stream.readBool(ex);
            striped = stream.readBool(ex);
            compact = stream.readBool(ex);
            title = TLObject.readNullable(stream, ex, RichText::TLdeserialize);
            // Rows are parsed by a method reference on a closure object built around
            // pageTableRow.Companion.
            rows = Vector.deserialize(stream, new org.sylelin.tgnet.tl.TLIvPageBlockTableReadParamsClosure(pageTableRow.Companion)::deserialize, ex);
        }
        @Override protected void writeParams(OutputSerializedData stream) {
            super.writeParams(stream);
            stream.writeInt32(flags);
            stream.writeBool(bordered);
            stream.writeBool(striped);
            stream.writeBool(compact);
            TLObject.writeNullable(stream, title);
            Vector.serialize(stream, rows);
        }
    }

    /**
     * geo is read through TLRPC.GeoPoint.TLdeserialize. zoom, w and h follow as int32s, then the
     * caption.
     */
    public static class pageBlockMap extends PageBlock {
        public static final int constructor = 0x31ce7e44;
        public TLRPC.GeoPoint geo;
        public int zoom;
        public int w;
        public int h;
        public PageCaption caption;
        @Override public int classId() { return constructor; }
        @Override public void readParams(InputSerializedData stream, boolean ex) {
            super.readParams(stream, ex);
            geo = TLObject.readNullable(stream, ex, TLRPC.GeoPoint::TLdeserialize);
            zoom = stream.readInt32(ex);
            w = stream.readInt32(ex);
            h = stream.readInt32(ex);
            caption = TLObject.readNullable(stream, ex, PageCaption::TLdeserialize);
        }
        @Override protected void writeParams(OutputSerializedData stream) {
            super.writeParams(stream);
            TLObject.writeNullable(stream, geo);
            stream.writeInt32(zoom);
            stream.writeInt32(w);
            stream.writeInt32(h);
            TLObject.writeNullable(stream, caption);
        }
    }

    /**
     * The nested title comes first, then the article vector, mirrored in writeParams.
     */
    public static class pageBlockRelatedArticles extends PageBlock {
        public static final int constructor = 0x74e787a3;
        public RichText title;
        public ArrayList<pageRelatedArticle> articles = new ArrayList<>();
        @Override public int classId() { return constructor; }
        @Override public void readParams(InputSerializedData stream, boolean ex) {
            super.readParams(stream, ex);
            title = TLObject.readNullable(stream, ex, RichText::TLdeserialize);
            // Articles are parsed by a method reference on a closure built around
            // pageRelatedArticle.Companion.
            articles = Vector.deserialize(stream, new org.sylelin.tgnet.tl.TLIvPageBlockRelatedArticlesReadParamsClosure(pageRelatedArticle.Companion)::deserialize, ex);
        }
        @Override protected void writeParams(OutputSerializedData stream) {
            super.writeParams(stream);
            TLObject.writeNullable(stream, title);
            Vector.serialize(stream, articles);
        }
    }

    /**
     * Three alignment booleans follow flags, then a vector of TL_keyboard.PageButton read through
     * its own TLdeserialize.
     */
    public static class pageBlockButtonRow extends PageBlock {
        public static final int constructor = 0x10c133a4;
        public int flags;
        public boolean align_left;
        public boolean align_center;
        public boolean align_right;
        public ArrayList<TL_keyboard.PageButton> buttons = new ArrayList<>();
        @Override public int classId() { return constructor; }
        @Override public void readParams(InputSerializedData stream, boolean ex) {
            super.readParams(stream, ex);
            flags = stream.readInt32(ex);
            align_left = stream.readBool(ex);
            align_center = stream.readBool(ex);
            align_right = stream.readBool(ex);
            buttons = Vector.deserialize(stream, TL_keyboard.PageButton::TLdeserialize, ex);
        }
        @Override protected void writeParams(OutputSerializedData stream) {
            super.writeParams(stream);
            stream.writeInt32(flags);
            stream.writeBool(align_left);
            stream.writeBool(align_center);
            stream.writeBool(align_right);
            Vector.serialize(stream, buttons);
        }
    }

    /**
     * Adds only a different id. Its fields and order are pageBlockSlideshow's, so both ids decode
     * to the same layout.
     */
    public static class pageBlockSlideshow_layer82 extends pageBlockSlideshow {
        public static final int constructor = 0x0c1d3670;
        @Override public int classId() { return constructor; }
    }

    /**
     * Adds only a different id and reuses pageBlockOrderedList's fields and order. Its classId
     * returns its own constant, so a written instance keeps this id.
     */
    public static class pageBlockOrderedList_layer226 extends pageBlockOrderedList {
        public static final int constructor = 0x972b7938;
        @Override public int classId() { return constructor; }
    }

    /**
     * Top-level container. Blocks hold only ids such as photo_id and document_id, while photos and
     * documents are read as full TLRPC.Photo and TLRPC.Document objects.
     */
    public static class RichMessage extends TLObject {
        public static final int constructor = 0xe58b681d;
        public int flags;
        public boolean rtl;
        public ArrayList<PageBlock> blocks = new ArrayList<>();
        public int part;
        public ArrayList<TLRPC.Photo> photos = new ArrayList<>();
        public ArrayList<TLRPC.Document> documents = new ArrayList<>();

        /**
         * Accepts the base id and TL_richMessage's id; both read the same six fields.
         */
        public static RichMessage TLdeserialize(InputSerializedData stream, int constructor, boolean ex) {
            RichMessage result = null;
            switch (constructor) {
                case 0xe58b681d: result = new TL_iv.RichMessage(); break;
                case 0xfecb9dac: result = new TL_iv.TL_richMessage(); break;
            }
            return TLObject.finish(result, stream, constructor, ex, "RichMessage");
        }
        public static final Companion Companion = new Companion();
        public static class Companion {
            public RichMessage TLdeserialize(InputSerializedData stream, int constructor, boolean ex) {
                return TL_iv.RichMessage.TLdeserialize(stream, constructor, ex);
            }
        }
        @Override public int classId() { return constructor; }
        @Override public void readParams(InputSerializedData stream, boolean ex) {
            // The order is flags, rtl, blocks, part, photos, documents. writeParams emits exactly
            // this sequence, so the two methods must change together.
            flags = stream.readInt32(ex);
            rtl = stream.readBool(ex);
            blocks = Vector.deserialize(stream, PageBlock::TLdeserialize, ex);
            // part is a raw int32 between the block list and the media vectors.
            part = stream.readInt32(ex);
            photos = Vector.deserialize(stream, TLRPC.Photo::TLdeserialize, ex);
            documents = Vector.deserialize(stream, TLRPC.Document::TLdeserialize, ex);
        }
        @Override protected void writeParams(OutputSerializedData stream) {
            stream.writeInt32(flags);
            stream.writeBool(rtl);
            Vector.serialize(stream, blocks);
            stream.writeInt32(part);
            Vector.serialize(stream, photos);
            Vector.serialize(stream, documents);
        }
    }

    /**
     * Adds only its own id and inherits RichMessage's body unchanged.
     */
    public static class TL_richMessage extends RichMessage {
        public static final int constructor = 0xfecb9dac;
        @Override public int classId() { return constructor; }
    }
}
