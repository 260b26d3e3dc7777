/*
 * Has the same two fields as the chat-closed table, for a chat being opened: slot 0 holds the
 * account and slot 1 the dialog id, added largest first. endChatOpenedHook must close a
 * startTable(2) that has its fields added in between.
 */
package heli.plugins

import com.google.flatbuffers.FlatBufferBuilder
import com.google.flatbuffers.Table

@Suppress("unused")
/***
 * Chat Hooks: a chat was opened
 */
public abstract class ChatOpenedHook : Table() {
    public companion object {
        public fun createChatOpenedHook(builder: FlatBufferBuilder, account: Int, dialogId: Long): Int {
            builder.startTable(2)
            addDialogId(builder, dialogId)
            addAccount(builder, account)
            return endChatOpenedHook(builder)
        }

        public fun addAccount(builder: FlatBufferBuilder, account: Int): Unit {
            builder.addInt(0, account, 0)
        }

        public fun addDialogId(builder: FlatBufferBuilder, dialogId: Long): Unit {
            builder.addLong(1, dialogId, 0L)
        }

        public fun endChatOpenedHook(builder: FlatBufferBuilder): Int = builder.endTable()
    }
}
