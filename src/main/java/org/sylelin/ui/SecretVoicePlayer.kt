package org.sylelin.ui

/** Plays a view-once voice or round message in its own popup. */
class SecretVoicePlayer
