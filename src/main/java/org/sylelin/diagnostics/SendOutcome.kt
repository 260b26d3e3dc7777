package org.sylelin.diagnostics

/** Per-report send classification driving the uploader's delete-vs-retry decision. */
internal enum class SendOutcome { SENT, RETRY, DROP }
