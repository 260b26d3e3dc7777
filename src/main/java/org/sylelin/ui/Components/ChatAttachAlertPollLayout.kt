/*
 * Builds a scrolling form with a question field and answer fields above a fixed send button.
 * addAnswerField inserts each new field just above the add row and hides that row at MAX_ANSWERS;
 * the form starts with two fields. Sending reads the fields through buildPoll. Only a complete
 * poll reaches the sheet's delegate, after which the sheet closes.
 */
package org.sylelin.ui.Components

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.view.Gravity
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import org.sylelin.messenger.AndroidUtilities
import org.sylelin.messenger.LocaleController
import org.sylelin.messenger.R
import org.sylelin.messenger.Utilities
import org.sylelin.tgnet.TLRPC
import org.sylelin.ui.ActionBar.Theme
import org.sylelin.ui.Cells.HeaderCell

/** The poll page: a question and its answer options; send hands the poll to the chat. */
class ChatAttachAlertPollLayout(alert: ChatAttachAlert, context: Context) : ChatAttachAlert.AttachAlertLayout(alert, context) {

    @JvmField val questionView = EditText(context)
    @JvmField val answerViews = ArrayList<EditText>()
    @JvmField val sendButton = TextView(context)
    /** A file picked for the poll's media (request [REQUEST_POLL_FILE]). */
    @JvmField var pollMediaUri: Uri? = null
    private val content = LinearLayout(context)
    private val addAnswer = TextView(context)

    init {
        content.orientation = LinearLayout.VERTICAL
        content.addView(HeaderCell(context).also { it.setText(LocaleController.getString(R.string.PollQuestion)) })
        questionView.hint = LocaleController.getString(R.string.QuestionHint)
        content.addView(questionView)
        content.addView(HeaderCell(context).also { it.setText(LocaleController.getString(R.string.PollOptions)) })
        addAnswer.text = LocaleController.getString(R.string.AddAnOption)
        addAnswer.setTextColor(getThemedColor(Theme.key_windowBackgroundWhiteBlueText))
        addAnswer.setPadding(AndroidUtilities.dp(21f), AndroidUtilities.dp(12f), 0, AndroidUtilities.dp(12f))
        addAnswer.setOnClickListener { addAnswerField() }
        // addAnswer must be added before the first addAnswerField call, since fields are inserted
        // at its index.
        content.addView(addAnswer)
        addAnswerField()
        addAnswerField()
        val scroll = ScrollView(context)
        scroll.addView(content)
        // The 48dp bottom margin matches the send button's height, so the last field isn't hidden
        // under it.
        addView(scroll, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.TOP).also { it.bottomMargin = AndroidUtilities.dp(48f) })
        sendButton.gravity = Gravity.CENTER
        sendButton.text = LocaleController.getString(R.string.PollCreate)
        sendButton.setTextColor(getThemedColor(Theme.key_featuredStickers_buttonText))
        sendButton.setBackgroundColor(getThemedColor(Theme.key_featuredStickers_addButton))
        // The button always sends at once, with notify on and no schedule date.
        sendButton.setOnClickListener { sendSelectedItems(true, 0) }
        addView(sendButton, LayoutParams(LayoutParams.MATCH_PARENT, AndroidUtilities.dp(48f), Gravity.BOTTOM))
        setBackgroundColor(getThemedColor(Theme.key_windowBackgroundWhite))
    }

    fun addAnswerField(): EditText? {
        // At ten fields no more are added, and null is returned.
        if (answerViews.size >= MAX_ANSWERS) return null
        val field = EditText(context)
        field.hint = LocaleController.getString(R.string.OptionHint)
        answerViews.add(field)
        content.addView(field, content.indexOfChild(addAnswer))
        addAnswer.visibility = if (answerViews.size >= MAX_ANSWERS) GONE else VISIBLE
        return field
    }

    /** The poll as typed, or null while it has no question or fewer than two answers. */
    fun buildPoll(): TLRPC.TL_messageMediaPoll? {
        val question = questionView.text.toString().trim()
        // Blank answers are dropped before counting, so the fields "Yes", " " and "No" give two
        // answers.
        val answers = answerViews.map { it.text.toString().trim() }.filter { it.isNotEmpty() }
        if (question.isEmpty() || answers.size < 2) return null
        val poll = TLRPC.TL_poll()
        poll.id = Utilities.random.nextLong()
        poll.question = TLRPC.TL_textWithEntities().also { it.text = question }
        for ((i, text) in answers.withIndex()) {
            poll.answers.add(TLRPC.TL_pollAnswer().also { a ->
                a.text = TLRPC.TL_textWithEntities().also { it.text = text }
                // Each kept answer gets a one-byte option from its index: 48 for the first, 49 for
                // the second, up to 57 for the tenth.
                a.option = byteArrayOf((48 + i).toByte())
            })
        }
        return TLRPC.TL_messageMediaPoll().also { it.poll = poll; it.results = TLRPC.TL_pollResults() }
    }

    override fun sendSelectedItems(notify: Boolean, scheduleDate: Int) {
        // An incomplete poll sends nothing and leaves the sheet open.
        val poll = buildPoll() ?: return
        parentAlert.delegate?.sendPoll(poll, notify, scheduleDate)
        parentAlert.dismiss()
    }

    fun onPollAttachFilePicker(data: Intent?) {
        // Stores the picked URI, or null when the result carries none.
        pollMediaUri = data?.data
    }

    companion object {
        const val MAX_ANSWERS = 10
        const val REQUEST_POLL_FILE = 31
    }
}
