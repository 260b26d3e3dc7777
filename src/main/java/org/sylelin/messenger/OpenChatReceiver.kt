/*
 * Opens a chat by forwarding an incoming intent to LaunchActivity, after checking that its action
 * starts with the open-chat prefix and that it carries at least one non-zero id. Every path ends
 * in finish(), so this activity never stays on screen.
 */
package org.sylelin.messenger

import android.app.Activity
import android.content.Intent
import android.os.Bundle

import org.sylelin.ui.LaunchActivity

class OpenChatReceiver : Activity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val intent = intent
        if (intent == null) {
            finish()
            return
        }
        val action = intent.action
        // Only the prefix is matched, so any suffix on the action passes through unchanged to
        // LaunchActivity.
        if (action == null || !action.startsWith("com.tmessages.openchat")) {
            finish()
            return
        }
        val chatId: Long
        val userId: Long
        val encId: Int
        try {
            // getLongExtra returns its default when the extra was stored as an Int, so the Int
            // read supplies that value; ids sent as either type are accepted.
            chatId = intent.getLongExtra("chatId", intent.getIntExtra("chatId", 0).toLong())
            userId = intent.getLongExtra("userId", intent.getIntExtra("userId", 0).toLong())
            encId = intent.getIntExtra("encId", 0)
        } catch (e: Throwable) {
            FileLog.e(e)
            finish()
            return
        }
        // With all three ids zero there is no chat to open.
        if (chatId == 0L && userId == 0L && encId == 0) {
            finish()
            return
        }
        val intent2 = Intent(this, LaunchActivity::class.java)
        intent2.action = action
        // Copies every extra from the incoming intent, so LaunchActivity sees the same ids and any
        // other extras.
        intent2.putExtras(intent)
        startActivity(intent2)
        finish()
    }
}
