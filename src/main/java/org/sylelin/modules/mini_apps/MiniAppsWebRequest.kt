package org.sylelin.modules.mini_apps

/**
 * The inputs of a Mini App web-sheet / bot-attach launch, gathered so the `requestWebViewSheet`
 * / `requestBotAttachWebView` / `requestAgeVerificationSheet` calls cross the seam as one DTO.
 * All fields are platform/primitive-typed. Fields not passed keep their defaults.
 */
abstract class MiniAppsWebRequest(
    private val currentAccount: Int = 0,
    private val peerId: Long = 0L, // dialog / peer id
    private val botId: Long = 0L,
    private val buttonText: String? = null,
    private val buttonUrl: String? = null,
    private val type: Int = 0,
    private val replyToMsgId: Int = 0,
    private val monoforumTopicId: Long = 0L,
    private val silent: Boolean = false,
    private val startParam: String? = null,
    private val flags: Int = 0,
    private val compact: Boolean = false,
    private val fullscreen: Boolean = false,
    private val queryId: Long = 0L,
) {
    /**
     * Every getter is abstract, so a subclass supplies each value, including its null or zero
     * case.
     */
    abstract fun getCurrentAccount(): Int

    abstract fun getPeerId(): Long

    abstract fun getBotId(): Long

    /**
     * Nullable, as are getButtonUrl and getStartParam, so callers must handle a missing value.
     */
    abstract fun getButtonText(): String?

    abstract fun getButtonUrl(): String?

    abstract fun getType(): Int

    /**
     * Returns an Int, while getMonoforumTopicId returns a Long.
     */
    abstract fun getReplyToMsgId(): Int

    abstract fun getMonoforumTopicId(): Long

    abstract fun getSilent(): Boolean

    abstract fun getStartParam(): String?

    abstract fun getFlags(): Int

    /**
     * Compact and fullscreen are separate flags, so a subclass can report both as true.
     */
    abstract fun getCompact(): Boolean

    abstract fun getFullscreen(): Boolean

    abstract fun getQueryId(): Long
}
