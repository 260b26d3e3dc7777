/*
 * Builds a scrolling column with one row per phone entry of the address book, sorted by display
 * name. Each row's tap sends that name and number to the sheet's delegate and closes the sheet.
 */
package org.sylelin.ui.Components

import android.content.Context
import android.provider.ContactsContract
import android.widget.LinearLayout
import android.widget.ScrollView
import org.sylelin.messenger.FileLog
import org.sylelin.ui.Cells.TextDetailSettingsCell

/** The contact page: the device's address book; a tapped contact goes to the chat. */
class ChatAttachAlertContactsLayout(alert: ChatAttachAlert, context: Context) : ChatAttachAlert.AttachAlertLayout(alert, context) {

    private val content = LinearLayout(context)

    init {
        content.orientation = LinearLayout.VERTICAL
        addView(ScrollView(context).also { it.addView(content) }, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
        try {
            // The phone table has one row per number, so a contact with two numbers gets two rows.
            // Rows missing a name or a number are skipped.
            context.contentResolver.query(
                ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                arrayOf(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME, ContactsContract.CommonDataKinds.Phone.NUMBER),
                null, null, ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME
            )?.use { c ->
                while (c.moveToNext()) {
                    val name = c.getString(0) ?: continue
                    val phone = c.getString(1) ?: continue
                    content.addView(TextDetailSettingsCell(context, alert.attachResourcesProvider).also { cell ->
                        cell.setTextAndValue(name, phone, true)
                        cell.setOnClickListener {
                            // Sent with notify on and no schedule date.
                            parentAlert.delegate?.didSelectContact(name, phone, true, 0)
                            parentAlert.dismiss()
                        }
                    })
                }
            }
        } catch (e: Exception) {
            // A failed query is only logged, and the rows already added stay.
            FileLog.e(e)
        }
    }
}
