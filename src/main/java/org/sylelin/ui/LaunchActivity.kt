package org.sylelin.ui

import android.app.Activity
import android.net.Uri
import android.view.View
import android.view.ViewGroup
import org.sylelin.messenger.MediaController
import org.sylelin.messenger.MessagesController
import org.sylelin.tgnet.ConnectionsManager
import org.sylelin.messenger.MessagesStorage
import org.sylelin.messenger.SendMessagesHelper
import org.sylelin.messenger.SharedConfig
import org.sylelin.messenger.Utilities
import org.sylelin.messenger.browser.Browser
import org.sylelin.ui.launch.DeepLinkOpeners
import org.sylelin.ui.launch.DiscSpaceAlert
import org.sylelin.ui.launch.IntentEntryGate
import org.sylelin.ui.launch.LanguageAlertFlow
import org.sylelin.ui.launch.LinkImportFlow
import org.sylelin.ui.launch.LinkMessageFlow
import org.sylelin.ui.launch.UpdateFlow
import org.sylelin.ui.launch.VisibilityAndRipple
import org.sylelin.ui.launch.VoipInsetsBridge
import org.sylelin.ui.launch.WebAppBotProcessor
import org.sylelin.ui.launch.IntentSchemeParser
import java.util.regex.Pattern
import android.content.Intent
import android.os.Bundle
import android.widget.FrameLayout
import org.sylelin.messenger.ApplicationLoader
import org.sylelin.messenger.LocaleController
import org.sylelin.messenger.NotificationCenter
import org.sylelin.messenger.R
import org.sylelin.tgnet.TLRPC
import org.sylelin.ui.ActionBar.AlertDialog
import org.sylelin.messenger.UserConfig
import org.sylelin.ui.ActionBar.ActionBarLayout
import org.sylelin.ui.ActionBar.BaseFragment
import org.sylelin.ui.ActionBar.INavigationLayout
import org.sylelin.ui.Components.PermissionRequest
import org.sylelin.ui.launch.AccountSwitcher
import org.sylelin.ui.login.LoginAppEntryActivity
import org.sylelin.ui.login.LoginActivity
import org.sylelin.startup.StartupCoordinator

/** The launcher activity: the window that holds the app's screens in its navigation layout. */
open class LaunchActivity : Activity(), NotificationCenter.NotificationCenterDelegate, DialogsActivity.DialogsActivityDelegate {

    /** Switches between the signed-in accounts and handles the last one's log out. */
    val accountSwitcher by lazy { AccountSwitcher(this) }

    /** The update check, the blocking update view and the terms of service. */
    val updateFlow by lazy { UpdateFlow(this) }

    /** The app language the server suggests. */
    val languageAlertFlow by lazy { LanguageAlertFlow(this) }

    /** The low-storage warning. */
    val discSpaceAlert by lazy { DiscSpaceAlert(this) }

    /** The power-saver bulletin. */
    val voipInsetsBridge by lazy { VoipInsetsBridge(this) }

    /** The ripple over the whole window (the stars module's, or a plain one). */
    val visibilityAndRipple by lazy { VisibilityAndRipple(this) }

    /** A ripple from ([x], [y]) over the window, as strong as [intensity] (0..1). */
    fun makeRipple(x: Float, y: Float, intensity: Float) = visibilityAndRipple.makeRipple(x, y, intensity)

    private val powerSaveReceiver = object : android.content.BroadcastReceiver() {
        override fun onReceive(context: android.content.Context?, intent: Intent?) {
            val power = getSystemService(POWER_SERVICE) as? android.os.PowerManager ?: return
            voipInsetsBridge.onPowerSaver(power.isPowerSaveMode)
        }
    }

    /** The account whose notifications this activity observes. */
    @JvmField var componentAccount = UserConfig.selectedAccount
    @JvmField var componentSwitchingAccount = false
    @JvmField var componentObservers: NotificationCenter.ObserversGroup? = null

    /** The main navigation layout (phones have no layers or right-hand layout). */
    val componentActionBar: INavigationLayout? get() = actionBarLayoutField()
    val componentLayers: INavigationLayout? get() = null
    val componentRightLayout: INavigationLayout? get() = null
    val componentTabletFullSize: Boolean get() = false
    val componentTabletBackground: View? get() = null

    /** The fragments of the main stack. */
    val componentMainFragments: List<BaseFragment> get() = actionBarLayoutField()?.fragmentStack?.toList() ?: emptyList()
    val componentLayerFragments: List<BaseFragment> get() = emptyList()
    val componentRightFragments: List<BaseFragment> get() = emptyList()

    fun clearComponentMainFragments() { actionBarLayoutField()?.removeAllFragments() }
    fun clearComponentLayerFragments() {}
    fun clearComponentRightFragments() {}

    /** Shows [terms] the user of [account] has not accepted yet; accepting forgets them. */
    fun componentShowTerms(account: Int, terms: TLRPC.TL_help_termsOfService) = updateFlow.showTerms(account, terms)

    fun componentHideTermsOfService() = updateFlow.hideTerms()

    /** The in-process network is always connected, so there is no connecting state to show. */
    fun componentUpdateConnectionState(account: Int) {}

    /** The fragment on top of the main stack, if any. */
    fun componentSafeLastFragment(): BaseFragment? = actionBarLayoutField()?.lastFragment

    /** The dialogs shown over the screens (closed when the language changes). */
    private val visibleDialogs = ArrayList<android.app.Dialog>()
    fun componentVisibleDialogs(): MutableList<android.app.Dialog> = visibleDialogs

    /** Shows [builder]'s dialog over the screens and keeps it until it is dismissed. */
    fun showAlertDialog(builder: AlertDialog.Builder): AlertDialog? {
        val dialog = runCatching { builder.show() }.getOrNull() ?: return null
        visibleDialogs.add(dialog)
        dialog.setOnDismissListener { visibleDialogs.remove(dialog) }
        return dialog
    }

    /** Re-creates every screen's views (after a language or theme change). */
    fun rebuildAllFragments(last: Boolean) = actionBarLayoutField()?.rebuildFragments(if (last) 1 else 0)

    /** The container full-screen views (update, terms) are added to. */
    fun componentDrawer(): ViewGroup? = drawerContainer

    private var webCallback: Utilities.Callback<Boolean>? = null
    fun componentWebCallback(): Utilities.Callback<Boolean>? = webCallback
    fun setComponentWebCallback(callback: Utilities.Callback<Boolean>?) { webCallback = callback }

    /** The mini-app sheets kept open in the background; a link to one of them reopens it. */
    val bottomSheetTabs: org.sylelin.ui.ActionBar.BottomSheetTabs? = org.sylelin.ui.ActionBar.BottomSheetTabs()

    /** A call intent came while the app was in the background. */
    @JvmField var voipLaunchedInBackground = false

    /** What an incoming share hands to the chat picked next. */
    @JvmField var componentContactsToSend: ArrayList<TLRPC.User>? = null
    @JvmField var componentPhotoPaths: ArrayList<Uri>? = null
    @JvmField var componentVideoPath: String? = null
    @JvmField var componentSendingText: String? = null
    @JvmField var componentDocumentUris: ArrayList<Uri>? = null
    @JvmField var componentExportingChatUri: Uri? = null

    /** The text of a chat export at [uri], or null when it cannot be read. */
    fun readImport(uri: Uri): String? = runCatching {
        contentResolver.openInputStream(uri)?.use { it.bufferedReader().readText() }
    }.getOrNull()

    private var pendingIntent: Intent? = null
    private var pendingIsNew = false
    private var pendingRestore = false
    private var passcodeDialog: AlertDialog? = null

    /** Keeps [intent] until the passcode is entered. */
    fun stashPendingIntent(intent: Intent, isNew: Boolean, restore: Boolean) {
        pendingIntent = intent
        pendingIsNew = isNew
        pendingRestore = restore
    }

    /**
     * Asks for the app passcode over the screens; the right one unlocks the app, runs [onStart] and
     * then handles the intent kept meanwhile.
     */
    fun showPasscodeActivity(fullScreen: Boolean, animated: Boolean, x: Int, y: Int, onShow: Runnable?, onStart: Runnable?) {
        if (passcodeDialog?.isShowing == true) return
        SharedConfig.isWaitingForPasscodeEnter = true
        val input = android.widget.EditText(this)
        input.inputType = android.text.InputType.TYPE_CLASS_NUMBER or android.text.InputType.TYPE_NUMBER_VARIATION_PASSWORD
        val dialog = AlertDialog.Builder(this)
            .setTitle(LocaleController.getString(R.string.EnterPasscode))
            .setView(input)
            .setPositiveButton(LocaleController.getString(R.string.OK), null)
            .create()
        dialog.setCanceledOnTouchOutside(false)
        dialog.setCancelable(false)
        passcodeDialog = dialog
        dialog.show()
        dialog.getButton(android.content.DialogInterface.BUTTON_POSITIVE)?.setOnClickListener {
            if (!SharedConfig.checkPasscode(input.text.toString())) {
                input.error = LocaleController.getString(R.string.WrongPasscode)
                return@setOnClickListener
            }
            SharedConfig.isWaitingForPasscodeEnter = false
            dialog.dismiss()
            passcodeDialog = null
            onStart?.run()
            val intent = pendingIntent
            pendingIntent = null
            if (intent != null) handleIntent(intent, pendingIsNew, pendingRestore, true, null)
        }
        onShow?.run()
    }

    /**
     * An incoming intent: the gate consumes special ones and asks for the passcode, then links are
     * parsed and opened, shares open the chat picker.
     */
    fun handleIntent(intent: Intent?, isNew: Boolean, restore: Boolean, fromPassword: Boolean, progress: Browser.Progress?): Boolean =
        IntentEntryGate(this).handle(intent, isNew, restore, fromPassword, progress, false, false) { i, _, _, _, p, _, _ ->
            handleLink(i, p)
        }

    /** Opens what [intent] links to; false when it holds no link of the app. */
    private fun handleLink(intent: Intent?, progress: Browser.Progress?): Boolean {
        if (intent == null || !UserConfig.getInstance(componentAccount).isClientActivated) return false
        if (intent.action == Intent.ACTION_SEND || intent.action == Intent.ACTION_SEND_MULTIPLE) return handleShare(intent)
        // A chat shortcut (forwarded by OpenChatReceiver) opens its chat.
        if (intent.action?.startsWith("com.tmessages.openchat") == true) {
            val userId = intent.getLongExtra("userId", intent.getIntExtra("userId", 0).toLong())
            val chatId = intent.getLongExtra("chatId", intent.getIntExtra("chatId", 0).toLong())
            if (userId == 0L && chatId == 0L) return false
            val args = Bundle()
            if (userId != 0L) args.putLong("user_id", userId) else args.putLong("chat_id", chatId)
            return presentFragment(ChatActivity(args))
        }
        val parsed = IntentSchemeParser(this).parse(intent.data, componentAccount, false, true) ?: return false
        if (parsed.handled) return true
        val spec = parsed.toSpec(progress)
        LinkMessageFlow(this).run(spec)
        // A bot's app or attach-menu choice opens over the bot's chat once the bot is resolved.
        if (spec.botAppMaybe != null || spec.attachMenuBotChoose.isNotEmpty()) {
            val controller = MessagesController.getInstance(spec.intentAccount)
            controller.getUserNameResolver().resolve(spec.username, spec.referrer) { id ->
                controller.getUser(id)?.takeIf { it.bot }?.let { WebAppBotProcessor(this).process(spec, it, null, spec.botCompact, spec.botFullscreen) }
            }
        }
        return true
    }

    /**
     * Text, photos, a video or files another app shares: the share picker opens with them; false
     * when the intent holds nothing to share.
     */
    @Suppress("DEPRECATION")
    private fun handleShare(intent: Intent): Boolean {
        val streams = (if (intent.action == Intent.ACTION_SEND_MULTIPLE) {
            intent.getParcelableArrayListExtra<Uri>(Intent.EXTRA_STREAM)?.filterNotNull().orEmpty()
        } else {
            listOfNotNull(intent.getParcelableExtra<Uri>(Intent.EXTRA_STREAM))
        }).map { sharedFile(it) }
        val text = intent.getCharSequenceExtra(Intent.EXTRA_TEXT)?.toString()
        if (text.isNullOrEmpty() && streams.isEmpty()) return false
        componentSendingText = text
        componentPhotoPaths = null
        componentVideoPath = null
        componentDocumentUris = null
        val type = intent.type ?: ""
        // A chat's export (its .txt) goes to the history import, which falls back to this picker.
        val export = streams.firstOrNull { type == "text/plain" || it.path?.endsWith(".txt") == true }
        if (export != null) {
            componentExportingChatUri = export
            LinkImportFlow(this).runImportRequest(export, ArrayList(streams - export))
            return true
        }
        when {
            streams.isEmpty() -> {}
            type.startsWith("image/") -> componentPhotoPaths = ArrayList(streams)
            type.startsWith("video/") && streams.size == 1 -> componentVideoPath = streams[0].path
            else -> componentDocumentUris = ArrayList(streams)
        }
        DeepLinkOpeners(this).openDialogsToSend(true)
        return true
    }

    /**
     * A stream another app shares from its content provider, copied into the app's cache under its
     * own name so that it is sent as a file; a file's address, or one that can't be read, as it is.
     */
    private fun sharedFile(uri: Uri): Uri = if (uri.scheme != android.content.ContentResolver.SCHEME_CONTENT) uri
        else org.sylelin.ui.Components.ChatAttachAlertDocumentLayout.copyToCache(this, uri)?.let { Uri.fromFile(it) } ?: uri

    /**
     * Opens the chat of channel or group [channelId] at message [messageId] (the chat from storage
     * when it is not loaded).
     */
    fun openMessage(channelId: Long, messageId: Int, commentId: String?, progress: Browser.Progress?, fromMessageId: Int, threadId: Int, taskId: Int?, pollOptionId: ByteArray?) {
        val chat = MessagesController.getInstance(componentAccount).getChat(channelId)
            ?: MessagesStorage.getInstance(componentAccount).getChatSync(channelId)?.also { MessagesController.getInstance(componentAccount).putChat(it, false) }
        progress?.end()
        if (chat == null) return
        presentFragment(ChatActivity.of(-channelId, messageId))
    }

    /** The chat picked for a share gets the shared text; the picker closes and the chat opens. */
    override fun didSelectDialogs(
        fragment: DialogsActivity?, dids: ArrayList<MessagesStorage.TopicKey>, message: CharSequence?,
        param: Boolean, notify: Boolean, scheduleDate: Int, repeatPeriod: Int, topicsFragment: BaseFragment?
    ): Boolean {
        val did = dids.firstOrNull()?.dialogId ?: return false
        val text = fragment?.sharedText ?: componentSendingText
        componentSendingText = null
        val args = Bundle()
        if (did > 0) args.putLong("user_id", did) else args.putLong("chat_id", -did)
        val chat = ChatActivity(args)
        if (!actionBarLayout.presentFragment(chat, fragment != null, true, true, false)) return false
        val helper = SendMessagesHelper.getInstance(componentAccount)
        // Shared photos and videos carry the text as the first one's caption; shared files go as
        // documents, then the text.
        val media = fragment?.sharedMedia?.filterIsInstance<MediaController.PhotoEntry>().orEmpty()
        for (entry in media) {
            val path = entry.path ?: continue
            val caption = entry.caption?.toString()
            if (entry.isVideo) helper.sendDocument(path, did, caption, null, notify, scheduleDate)
            else helper.sendPhoto(path, did, caption, null, notify, scheduleDate)
        }
        componentDocumentUris?.forEach { uri -> uri.path?.let { helper.sendDocument(it, did, null, null, notify, scheduleDate) } }
        componentDocumentUris = null
        if (media.isEmpty() && !text.isNullOrEmpty()) helper.sendMessage(text, did, null, notify, scheduleDate)
        return true
    }

    /** Makes [account] the shown one; [replace] drops the screens of the account left. */
    fun switchToAccount(account: Int, replace: Boolean) = accountSwitcher.switchTo(account, replace)

    override fun didReceivedNotification(id: Int, account: Int, vararg args: Any?) {
        if (id == NotificationCenter.appDidLogout) accountSwitcher.switchToAvailableAccountOrLogout()
        if (id == NotificationCenter.didSetNewTheme) rebuildAllFragments(false)
    }

    /** The navigation layout that shows the app's fragments. */
    lateinit var actionBarLayout: ActionBarLayout
        private set

    /** The navigation layout, or null before [onCreate]. */
    fun actionBarLayoutField(): INavigationLayout? = if (this::actionBarLayout.isInitialized) actionBarLayout else null

    /** The fragment on top of the stack. */
    val lastFragment: BaseFragment? get() = actionBarLayoutField()?.lastFragment

    /**
     * The status bar takes the header colour and the navigation bar the background colour of the shown
     * screen ([useCurrentFragment]; else the app theme's); [forceStatusBar]/[forceNavigationBar] pick the bars.
     */
    fun checkSystemBarColors(useCurrentFragment: Boolean, forceStatusBar: Boolean, forceNavigationBar: Boolean) {
        val fragment = if (useCurrentFragment) lastFragment else null
        val color = { key: Int -> fragment?.getThemedColor(key) ?: org.sylelin.ui.ActionBar.Theme.getColor(key) }
        if (forceStatusBar) window.statusBarColor = color(org.sylelin.ui.ActionBar.Theme.key_actionBarDefault)
        if (forceNavigationBar) window.navigationBarColor = color(org.sylelin.ui.ActionBar.Theme.key_windowBackgroundWhite)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        instance = this
        org.sylelin.themes.ThemeHost.applySaved()
        actionBarLayout = ActionBarLayout(this)
        val root = FrameLayout(this)
        root.addView(actionBarLayout, FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT))
        drawerContainer = root
        setContentView(root)
        // Signed in: the chat list; signed out: the splash, which leads to sign-in. The Heli settings entry
        // (ACTION_HELI_SETTINGS) opens the settings hub, over the chat list when signed in.
        val account = UserConfig.selectedAccount
        val signedIn = UserConfig.getInstance(account).isClientActivated
        val settings = intent?.action == ACTION_HELI_SETTINGS
        actionBarLayout.init(listOf(when {
            signedIn -> MainTabsActivity()
            settings -> HeliSettingsActivity()
            else -> LoginAppEntryActivity(LoginActivity(account))
        }))
        if (signedIn && settings) presentFragment(HeliSettingsActivity())
        accountSwitcher.checkCurrentAccount()
        if (savedInstanceState == null && !settings) handleIntent(intent, true, false, false, null)
        NotificationCenter.getGlobalInstance().addObserver(this, NotificationCenter.didSetNewTheme)
        discSpaceAlert.check(0)
        registerReceiver(powerSaveReceiver, android.content.IntentFilter(android.os.PowerManager.ACTION_POWER_SAVE_MODE_CHANGED))
        // Signed out, the sign-in or settings screen is the first one the user can use: deferred startup
        // tasks may run (signed in, the chat list's first frame says so).
        if (!signedIn) StartupCoordinator.onInteractive("launch_first_screen")
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        setIntent(intent)
        handleIntent(intent, false, false, false, null)
    }

    private var drawerContainer: FrameLayout? = null

    /** Opens [fragment] on top of the stack. */
    fun presentFragment(fragment: BaseFragment): Boolean = actionBarLayout.presentFragment(fragment)

    /** On the first run (no module choice made yet) the module setup screen opens over the first chat list. */
    fun showModulesSetupOnFirstRun() {
        if (org.sylelin.modules.ModuleSetup.neverChosen) presentFragment(ModulesSetupActivity())
    }

    @Deprecated("Deprecated in Java")
    override fun onBackPressed() {
        if (!actionBarLayout.onBackPressed()) {
            @Suppress("DEPRECATION")
            super.onBackPressed()
        }
    }

    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        @Suppress("DEPRECATION")
        super.onActivityResult(requestCode, resultCode, data)
        actionBarLayout.lastFragment?.onActivityResultFragment(requestCode, resultCode, data)
    }

    override fun onResume() {
        super.onResume()
        ApplicationLoader.mainInterfacePaused = false
        actionBarLayout.onResume()
        // The server hears that we are online (ghost mode may change that on the send path).
        ConnectionsManager.getInstance(componentAccount).setAppPaused(false, false)
        MessagesController.getInstance(componentAccount).updateOnlineStatus()
        // An update that cannot be skipped covers the app until it is installed; otherwise the
        // periodic update check, then the language the server suggests.
        val update = SharedConfig.pendingAppUpdate
        if (update != null && update.can_not_skip) updateFlow.showUpdate(componentAccount, update, false)
        else updateFlow.checkAppUpdate(false, null, componentAccount)
        languageAlertFlow.show(componentAccount, false)
        if (UserConfig.getInstance(componentAccount).isClientActivated) checkServerConfig(componentAccount)
    }

    /**
     * Asks the server for its config and for terms of service not accepted yet: the language it
     * suggests is offered, new terms are shown over the app.
     */
    private fun checkServerConfig(account: Int) {
        val connection = ConnectionsManager.getInstance(account)
        connection.sendRequest(TLRPC.TL_help_getConfig()) { response, _ ->
            if (response is TLRPC.TL_config) org.sylelin.messenger.AndroidUtilities.runOnUIThread {
                MessagesController.getInstance(account).suggestedLangCode = response.suggested_lang_code
                languageAlertFlow.show(account, false)
            }
        }
        connection.sendRequest(TLRPC.TL_help_getTermsOfServiceUpdate()) { response, _ ->
            if (response is TLRPC.TL_help_termsOfServiceUpdate) org.sylelin.messenger.AndroidUtilities.runOnUIThread {
                updateFlow.showTerms(account, response.terms_of_service)
            }
        }
    }

    override fun onPause() {
        super.onPause()
        ApplicationLoader.mainInterfacePaused = true
        actionBarLayout.onPause()
        ConnectionsManager.getInstance(componentAccount).setAppPaused(true, false)
        MessagesController.getInstance(componentAccount).updateOnlineStatus()
    }

    override fun onDestroy() {
        runCatching { unregisterReceiver(powerSaveReceiver) }
        // The screens go with the window: each one stops observing its account.
        if (this::actionBarLayout.isInitialized) actionBarLayout.removeAllFragments()
        componentObservers?.removeAllObservers()
        componentObservers = null
        NotificationCenter.getGlobalInstance().removeObserver(this, NotificationCenter.didSetNewTheme)
        if (instance === this) instance = null
        super.onDestroy()
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        PermissionRequest.onRequestPermissionsResult(requestCode, grantResults)
    }

    companion object {
        /** Opens the Heli settings hub. */
        const val ACTION_HELI_SETTINGS = "org.sylelin.messenger.HELI_SETTINGS"

        /** The running launcher activity, if any. */
        @JvmStatic
        var instance: LaunchActivity? = null
            private set

        /**
         * Opens the side-menu bot [bot] of [account]: its chat, where its mini app starts
         * ([startApp] is the start parameter; [sideMenu] says it came from the side menu).
         */
        @JvmStatic
        fun showAttachMenuBot(activity: LaunchActivity, account: Int, bot: TLRPC.TL_attachMenuBot, startApp: String?, sideMenu: Boolean) {
            val args = Bundle()
            args.putLong("user_id", bot.bot_id)
            startApp?.let { args.putString("botAppStartParam", it) }
            activity.presentFragment(ChatActivity(args))
        }

        /** Checks the free storage now ([type] > 0: a download needed room) and warns when it is low. */
        @JvmStatic
        fun checkFreeDiscSpaceStatic(type: Int) {
            instance?.discSpaceAlert?.check(type)
        }

        /** The fragment on top of the stack; for the main tabs, the chat list inside them. */
        @JvmStatic
        fun getLastFragmentIncludeMainTabs(): BaseFragment? {
            val last = instance?.lastFragment
            return if (last is MainTabsActivity) last.dialogsActivity else last
        }

        /** The fragment on top of the running launcher activity's stack. */
        val lastFragment: BaseFragment? get() = instance?.lastFragment

        /** A host of the form `<prefix>.t.me`: group 1 is the prefix, which stands for the link's first path part. */
        @JvmField
        val PREFIX_T_ME_PATTERN: Pattern = Pattern.compile("^([a-z0-9_-]+)\\.t\\.me$")

        /**
         * The start time a media link asks for with its `t` parameter, in seconds: plain seconds or
         * `1h2m3s` parts; -1 without one.
         */
        @JvmStatic
        fun getTimestampFromLink(uri: Uri): Int {
            val t = uri.getQueryParameter("t") ?: uri.getQueryParameter("timestamp") ?: return -1
            t.toIntOrNull()?.let { return it }
            val parts = Regex("(\\d+)([hms])").findAll(t).toList()
            if (parts.isEmpty()) return -1
            return parts.sumOf { m ->
                val n = m.groupValues[1].toInt()
                when (m.groupValues[2]) { "h" -> n * 3600; "m" -> n * 60; else -> n }
            }
        }
    }
}
