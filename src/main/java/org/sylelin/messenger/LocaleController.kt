/*
 * Holds the app's language state as a lazily created singleton: a fixed list of languages built
 * from Java locales, the chosen language and a time-of-day formatter. Construction picks the
 * device language, or the first entry, and builds the formatter. applyLanguage changes the default
 * Locale, the RTL flag and the resource configuration, rebuilds the formatter and, outside
 * start-up, posts reloadInterface. The companion's string helpers read Android resources through
 * the application context and fall back to an empty or unformatted string on failure. The date and
 * status formatters build on getFormatterDay, which rebuilds itself when the seconds setting
 * changes.
 */
package org.sylelin.messenger

import android.content.Context
import android.text.format.DateFormat
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import org.sylelin.modules.privacy.Privacy
import org.sylelin.tgnet.TLRPC
import org.sylelin.tweaks.TweaksConfig

/** The app's language: strings from R in the current locale, dates, and the languages on offer. */
class LocaleController private constructor() {

    /** One language the app offers. */
    class LocaleInfo(
        @JvmField var name: String?,
        @JvmField var nameEnglish: String?,
        @JvmField var shortName: String?,
    ) {
        @JvmField var pluralLangCode: String? = shortName
        @JvmField var isRtl = false

        /**
         * Underscores become hyphens to form a language tag, e.g. pt_BR becomes pt-BR.
         */
        val langCode: String? get() = shortName?.replace('_', '-')

        fun getKey(): String? = shortName
    }

    /** Languages the app can show, each one a device locale. */
    @JvmField
    val languages = ArrayList<LocaleInfo>()

    @JvmField
    var currentLocaleInfo: LocaleInfo? = null

    private var formatterDay: java.text.DateFormat = SimpleDateFormat("HH:mm", Locale.getDefault())
    private var formatterDaySeconds = false

    init {
        // Each name is shown in its own language and in English; he, ar and fa are marked right to
        // left.
        for (code in arrayOf("en", "de", "es", "fr", "it", "pt", "ru", "uk", "id", "he", "ar", "fa", "tr", "pl", "nl", "ja", "ko")) {
            val locale = Locale.forLanguageTag(code)
            val info = LocaleInfo(locale.getDisplayName(locale), locale.getDisplayName(Locale.ENGLISH), code)
            info.isRtl = code == "he" || code == "ar" || code == "fa"
            languages.add(info)
        }
        val device = Locale.getDefault().language
        // Only the language part of the device locale is matched; an unlisted language falls back
        // to the first entry, en.
        currentLocaleInfo = languages.firstOrNull { it.shortName == device } ?: languages[0]
        updateFormatters()
    }

    private fun updateFormatters() {
        val ctx = ApplicationLoader.applicationContextOrNull()
        // Without a context the 24-hour form is used and seconds are off.
        val is24 = ctx == null || DateFormat.is24HourFormat(ctx)
        // The General page's "Seconds in times" adds the seconds.
        formatterDaySeconds = ctx != null && TweaksConfig.formatTimeSeconds()
        val seconds = if (formatterDaySeconds) ":ss" else ""
        // The formatter takes the default locale at the moment it is built, which is why
        // applyLanguage rebuilds it after changing that locale.
        formatterDay = SimpleDateFormat(if (is24) "HH:mm$seconds" else "h:mm$seconds a", Locale.getDefault())
    }

    /** Time of day ("14:05" or "2:05 PM"; "14:05:09" with seconds in times). */
    fun getFormatterDay(): java.text.DateFormat {
        // The seconds setting can change at any time, so each call compares it with the setting
        // the formatter was built for and rebuilds when they differ.
        if (ApplicationLoader.applicationContextOrNull() != null && TweaksConfig.formatTimeSeconds() != formatterDaySeconds) updateFormatters()
        return formatterDay
    }

    /** Switches the app to [info]: default locale, layout direction and resources; saves the choice when [override]. */
    fun applyLanguage(info: LocaleInfo?, override: Boolean, init: Boolean, currentAccount: Int) {
        info ?: return
        currentLocaleInfo = info
        // A LocaleInfo without a short name falls back to en.
        val locale = Locale.forLanguageTag(info.langCode ?: "en")
        Locale.setDefault(locale)
        isRTL = info.isRtl
        val ctx = ApplicationLoader.applicationContextOrNull()
        if (ctx != null) {
            if (override) {
                // The short name is stored under the language key.
                ctx.getSharedPreferences("mainconfig", Context.MODE_PRIVATE).edit().putString("language", info.getKey()).apply()
            }
            val config = ctx.resources.configuration
            config.setLocale(locale)
            @Suppress("DEPRECATION")
            ctx.resources.updateConfiguration(config, ctx.resources.displayMetrics)
        }
        updateFormatters()
        // No reloadInterface is posted during start-up.
        if (!init) {
            NotificationCenter.getGlobalInstance().postNotificationName(NotificationCenter.reloadInterface)
        }
    }

    companion object {
        /** Right-to-left layout for the current language. */
        @JvmField
        var isRTL = false

        @Volatile
        private var instance: LocaleController? = null

        @JvmStatic
        fun getInstance(): LocaleController = instance ?: synchronized(this) {
            instance ?: LocaleController().also { instance = it }
        }

        /** The string [res] from R in the app's current language; "" for 0 or a missing id. */
        @JvmStatic
        fun getString(res: Int): String {
            if (res == 0) return ""
            val ctx = ApplicationLoader.applicationContextOrNull() ?: return ""
            // An unknown resource id throws; the exception is logged and turned into an empty
            // string.
            return try {
                ctx.getString(res)
            } catch (e: Exception) {
                FileLog.e(e)
                ""
            }
        }

        /** The string [res]; [key] names it in a language pack. */
        @JvmStatic
        fun getString(key: String?, res: Int): String = getString(res)

        /** The string [res] with [args] put into its format placeholders. */
        @JvmStatic
        fun formatString(res: Int, vararg args: Any?): String {
            val value = getString(res)
            return try {
                // Placeholders are filled in the current default locale; a format error, such as
                // too few arguments, returns the raw string.
                String.format(Locale.getDefault(), value, *args)
            } catch (e: Exception) {
                FileLog.e(e)
                value
            }
        }

        @JvmStatic
        fun formatString(key: String?, res: Int, vararg args: Any?): String = formatString(res, *args)

        /** A count as the app shows it: rounded ("1.2K", "3.4M") unless the General page asks for exact numbers ("1,234"). */
        @JvmStatic
        fun formatShortNumber(number: Int): String {
            // Exact counts use grouping separators, e.g. 1234 gives 1,234; numbers below 1000,
            // negatives included, are never shortened.
            if (TweaksConfig.disableNumberRounding() || number < 1000) return String.format(Locale.getDefault(), "%,d", number)
            val (unit, suffix) = if (number < 1_000_000) 1000 to "K" else 1_000_000 to "M"
            // Truncates to tenths of the unit: 1234 gives 12, shown as 1.2K; 5000 gives 50, shown
            // as 5K; 1500000 gives 15, shown as 1.5M. Digits are cut rather than rounded, so
            // 999999 shows as 999.9K.
            val tenths = number / (unit / 10)
            return if (tenths % 10 == 0) "${tenths / 10}$suffix" else "${tenths / 10}.${tenths % 10}$suffix"
        }

        @JvmStatic
        fun formatDateTime(date: Int, useToday: Boolean): String = formatDateTime(date.toLong(), useToday)

        /** A date from a unix time in seconds: the time alone when it is today and [useToday], else day and time. */
        @JvmStatic
        fun formatDateTime(date: Long, useToday: Boolean): String {
            // The conversion from seconds to milliseconds is done in Long, so large times do not
            // overflow.
            val millis = date * 1000
            val now = Calendar.getInstance()
            val then = Calendar.getInstance().apply { timeInMillis = millis }
            val time = getInstance().getFormatterDay().format(Date(millis))
            val sameYear = now.get(Calendar.YEAR) == then.get(Calendar.YEAR)
            // Today means the same year and day of year in the default time zone.
            if (useToday && sameYear && now.get(Calendar.DAY_OF_YEAR) == then.get(Calendar.DAY_OF_YEAR)) return time
            // The year is added only for dates outside the current year.
            val day = SimpleDateFormat(if (sameYear) "d MMM" else "d MMM yyyy", Locale.getDefault()).format(Date(millis))
            return formatString(R.string.formatDateAtTime, day, time)
        }

        /**
         * [user]'s presence as a subtitle: online, last seen at a time, or, where the server hides it,
         * the last seen the privacy module kept locally ("last seen recently" when it kept none).
         */
        @JvmStatic
        fun formatUserStatus(account: Int, user: TLRPC.User?): String {
            user ?: return ""
            val status = user.status
            // Online returns at once. An offline status supplies its expiry as the last-seen time;
            // any other status, or an expiry that is not positive, falls back to the time the
            // privacy module kept locally.
            val seen = when (status) {
                is TLRPC.TL_userStatusOnline -> return getString(R.string.Online)
                is TLRPC.TL_userStatusOffline -> status.expires
                else -> 0
            }.takeIf { it > 0 } ?: Privacy.hooks().localLastSeen(account, user.id)
            // Neither source gave a positive time.
            if (seen <= 0) return getString(R.string.Lately)
            // The General page's "Relative last seen": "last seen 5 minutes ago" in place of the time.
            val at = if (TweaksConfig.relativeLastSeen()) android.text.format.DateUtils.getRelativeTimeSpanString(seen * 1000L,
                org.sylelin.tgnet.ConnectionsManager.getInstance(account).currentTime * 1000L, android.text.format.DateUtils.MINUTE_IN_MILLIS).toString() else formatDateTime(seen, true)
            return formatString(R.string.LastSeenDate, at)
        }
    }
}
