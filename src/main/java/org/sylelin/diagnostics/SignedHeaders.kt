package org.sylelin.diagnostics

/** `Authorization` value plus the timestamp and signature headers. */
internal class SignedHeaders(val authorization: String, val ts: String, val sig: String)
