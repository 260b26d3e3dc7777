/*
 * Checks a shared chat-history export with the server and routes it either to a chat picker for
 * importing or to the ordinary send flow. runImportRequest reads the import head through the host
 * and sends a check request. On the UI thread it opens a select-only DialogsActivity when the
 * server returns a parsed import, and otherwise queues the URIs for sending.
 */
package org.sylelin.ui.launch

import android.net.Uri
import android.os.Bundle
import org.sylelin.messenger.AndroidUtilities
import org.sylelin.messenger.FileLog
import org.sylelin.tgnet.ConnectionsManager
import org.sylelin.tgnet.TLRPC
import org.sylelin.ui.DialogsActivity
import org.sylelin.ui.LaunchActivity

/** Reads history-import documents and starts the import request. */
class LinkImportFlow(private val host: LaunchActivity) {

    fun readImport(uri: Uri): String? = host.readImport(uri)

    fun runImportRequest(uri: Uri, urisToOpen: ArrayList<Uri>) {
        val account = host.componentAccount

        // Without a readable head, no request is sent and nothing opens.
        val head = readImport(uri) ?: return

        val req = TLRPC.TL_messages_checkHistoryImport()
        req.import_head = head
        ConnectionsManager.getInstance(account).sendRequest(req) { response, error ->
            AndroidUtilities.runOnUIThread {
                if (response is TLRPC.TL_messages_historyImportParsed) {
                    val args = Bundle()
                    args.putBoolean("onlySelect", true)
                    args.putString("importTitle", response.title)
                    args.putBoolean("allowSwitchAccount", true)
                    // The picker type comes from the parsed result: 12 when pm is set, otherwise
                    // 11 when group is set, otherwise 13.
                    args.putInt("dialogsType", if (response.pm) 12 else if (response.group) 11 else 13)
                    val fragment = DialogsActivity(args)
                    fragment.setDelegate(host)
                    host.presentFragment(fragment)
                } else {
                    // On any other response the export URI is placed first, followed by
                    // urisToOpen, on the host's pending document list.
                    val list = host.componentDocumentUris ?: ArrayList()
                    val exportingChatUri = host.componentExportingChatUri
                    if (exportingChatUri != null) list.add(0, exportingChatUri)
                    list.addAll(urisToOpen)
                    host.componentDocumentUris = list
                    host.componentExportingChatUri = null
                    DeepLinkOpeners(host).openDialogsToSend(true)
                }
                if (error != null) {
                    FileLog.e(error.text ?: "history import failed")
                }
            }
        }
    }
}
