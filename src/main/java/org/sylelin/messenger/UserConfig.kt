package org.sylelin.messenger

import android.content.Context
import android.content.SharedPreferences
import android.util.Base64
import org.sylelin.tgnet.SerializedData
import org.sylelin.tgnet.TLObject
import org.sylelin.tgnet.TLRPC

/** One account's sign-in state: the client user, login time and pending terms; four accounts at most. */
class UserConfig private constructor(@JvmField val currentAccount: Int) {

    @JvmField var clientUserId = 0L
    @JvmField var loginTime = 0
    @JvmField var lastContactsSyncTime = 0
    /** Set once the server's drafts (messages.getAllDrafts) have been loaded. */
    @JvmField var draftsLoaded = false

    private var configLoaded = false
    private var user: TLRPC.User? = null

    /** The signed-in user of this account, or null. */
    val currentUser: TLRPC.User?
        get() = synchronized(this) { loadConfig(); user }

    /** Sets the signed-in user; its id becomes [clientUserId]. */
    @Synchronized
    fun setCurrentUser(value: TLRPC.User?) {
        loadConfig()
        user = value
        clientUserId = value?.id ?: 0L
    }

    /** Terms of service the user has not accepted yet (kept until accepted). */
    @JvmField var unacceptedTermsOfService: TLRPC.TL_help_termsOfService? = null

    /** Whether the signed-in user has a premium subscription. */
    val isPremium: Boolean
        get() = currentUser?.premium == true

    /** True while a user is signed in on this account. */
    val isClientActivated: Boolean
        get() = synchronized(this) { loadConfig(); clientUserId != 0L }

    private fun preferences(): SharedPreferences? = ApplicationLoader.applicationContextOrNull()
        ?.getSharedPreferences(if (currentAccount == 0) "userconfing" else "userconfig$currentAccount", Context.MODE_PRIVATE)

    @Synchronized
    fun loadConfig() {
        if (configLoaded) return
        val p = preferences() ?: return
        configLoaded = true
        clientUserId = p.getLong("clientUserId", 0L)
        loginTime = p.getInt("loginTime", 0)
        lastContactsSyncTime = p.getInt("lastContactsSyncTime", 0)
        draftsLoaded = p.getBoolean("draftsLoaded2", false)
        user = readTl(p.getString("user", null)) { d, c -> TLRPC.User.TLdeserialize(d, c, false) }
        if (user != null) clientUserId = user!!.id
        unacceptedTermsOfService = readTl(p.getString("terms", null)) { d, c -> TLRPC.TL_help_termsOfService.TLdeserialize(d, c, false) }
    }

    private fun <T> readTl(encoded: String?, read: (SerializedData, Int) -> T?): T? {
        encoded ?: return null
        return try {
            val data = SerializedData(Base64.decode(encoded, Base64.DEFAULT))
            read(data, data.readInt32(false)).also { data.cleanup() }
        } catch (e: Exception) {
            FileLog.e(e)
            null
        }
    }

    private fun writeTl(obj: TLObject?): String? = if (obj == null) null else SerializedData().let { data ->
        obj.serializeToStream(data)
        Base64.encodeToString(data.toByteArray(), Base64.DEFAULT).also { data.cleanup() }
    }

    /** Writes this account's state with the client user ([withFile] as the callers pass it; the user is always written). */
    @Synchronized
    fun saveConfig(withFile: Boolean) {
        val p = preferences() ?: return
        p.edit()
            .putString("user", writeTl(user))
            .putString("terms", writeTl(unacceptedTermsOfService))
            .putLong("clientUserId", clientUserId)
            .putInt("loginTime", loginTime)
            .putInt("lastContactsSyncTime", lastContactsSyncTime)
            .putBoolean("draftsLoaded2", draftsLoaded)
            .apply()
        ApplicationLoader.applicationContextOrNull()?.getSharedPreferences("mainconfig", Context.MODE_PRIVATE)
            ?.edit()?.putInt("selectedAccount", selectedAccount)?.apply()
    }

    /** Forgets the signed-in user of this account. */
    @Synchronized
    fun clearConfig() {
        preferences()?.edit()?.remove("user")?.remove("terms")?.remove("clientUserId")?.remove("loginTime")
            ?.remove("lastContactsSyncTime")?.remove("draftsLoaded2")?.apply()
        clientUserId = 0L
        user = null
        unacceptedTermsOfService = null
        loginTime = 0
        lastContactsSyncTime = 0
        draftsLoaded = false
        configLoaded = true
    }

    companion object {
        const val MAX_ACCOUNT_COUNT = 4

        /** The account the app shows. */
        @JvmField
        var selectedAccount = 0

        private val instances = arrayOfNulls<UserConfig>(MAX_ACCOUNT_COUNT)

        @JvmStatic
        fun getInstance(num: Int): UserConfig = synchronized(instances) {
            instances[num] ?: UserConfig(num).also { instances[num] = it }
        }

        @JvmStatic
        fun isValidAccount(num: Int): Boolean = num in 0 until MAX_ACCOUNT_COUNT && getInstance(num).isClientActivated

        @JvmStatic
        fun getActivatedAccountsCount(): Int = (0 until MAX_ACCOUNT_COUNT).count { getInstance(it).isClientActivated }
    }
}
