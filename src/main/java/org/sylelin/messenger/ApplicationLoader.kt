/*
 * Builds the process-wide state when the Application starts: onCreate stores the context,
 * main-thread handler and instance in the companion, loads the JNI library, then starts crash
 * reporting, plugins, accounts, modules and the settings pages in a fixed order. Other code
 * reaches this state through the companion, whose OrNull accessors let callers that run before
 * onCreate get null instead of an exception. Updates come from the server's announcement, shown
 * through a shared dialog; the custom-updater members report nothing and run their callbacks at
 * once. Configuration changes refresh the screen metrics held by AndroidUtilities.
 */
package org.sylelin.messenger

import android.app.Application
import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import android.util.Log
import java.io.File
import org.sylelin.diagnostics.CrashReporter
import org.sylelin.diagnostics.DiagnosticsSettingsProvider
import org.sylelin.menuextras.MenuExtrasSettingsProvider
import org.sylelin.modules.ModulesBootstrap
import org.sylelin.ui.Components.ForegroundDetector
import org.sylelin.ui.Components.ItemOptions
import org.sylelin.tgnet.TLRPC
import org.sylelin.ui.LaunchActivity
import org.sylelin.messenger.browser.Browser
import org.sylelin.ui.CustomIconController
import org.sylelin.ui.HeliSettingsProviders
import org.sylelin.lua.PluginRuntime
import org.sylelin.lua.settings.PluginsSettingsProvider
import org.sylelin.packages.DevReloadReceiver
import org.sylelin.packages.ui.PackagesSettingsProvider
import org.sylelin.filters.FiltersSettingsProvider
import org.sylelin.search.SearchSettingsProvider
import org.sylelin.ui.settings.AppearanceSettingsProvider
import org.sylelin.ui.settings.GeneralSettingsProvider
import org.sylelin.ui.settings.IconPacksSettingsProvider
import org.sylelin.startup.DraftsSnapshot
import org.sylelin.startup.MlKitInitializer
import org.sylelin.startup.StartupCoordinator

/**
 * The app's Application: holds the process-wide context and handler, loads the app's JNI library and
 * starts the app's services when the process starts.
 */
open class ApplicationLoader : Application() {

    override fun onCreate() {
        // Taken first, before any other start-up step, so later work can be timed from process
        // start.
        startTime = SystemClock.elapsedRealtime()
        super.onCreate()
        applicationLoaderInstance = this
        // The companion fields are set before every other step, since AndroidUtilities and the
        // services started below read them through the companion.
        Companion.applicationContext = this
        applicationHandler = Handler(Looper.getMainLooper())
        // A failed load does not stop start-up; the outcome is only recorded in nativeLoaded.
        nativeLoaded = loadNativeLibrary(this)
        ForegroundDetector(this)
        CrashReporter.install(this)
        HeliSettingsProviders.register(DiagnosticsSettingsProvider())
        DevReloadReceiver.syncRegistration(this)
        PluginRuntime.init()
        // Runs before ModulesBootstrap.start, so UserConfig.selectedAccount is already chosen when
        // modules start.
        startAccounts()
        ModulesBootstrap.start(this)
        // A selected custom launcher icon whose split is missing is fetched again, off the main thread.
        Utilities.globalQueue.postRunnable { CustomIconController.onAppStart() }
        registerSettingsPages()
        // ML Kit set-up is handed to StartupCoordinator under a name instead of running inside
        // onCreate.
        StartupCoordinator.defer("mlkit_init") { MlKitInitializer.ensureInitialized() }
    }

    /** The Heli settings pages of the app itself, each registered once. */
    private fun registerSettingsPages() {
        HeliSettingsProviders.register(GeneralSettingsProvider())
        HeliSettingsProviders.register(AppearanceSettingsProvider())
        HeliSettingsProviders.register(IconPacksSettingsProvider())
        HeliSettingsProviders.register(org.sylelin.badges.BadgesSettingsProvider())
        HeliSettingsProviders.register(MenuExtrasSettingsProvider())
        HeliSettingsProviders.register(SearchSettingsProvider())
        HeliSettingsProviders.register(FiltersSettingsProvider())
        HeliSettingsProviders.register(PluginsSettingsProvider())
        HeliSettingsProviders.register(PackagesSettingsProvider())
    }

    /**
     * The app's own rows of the chat list's options popup: "Update app" (its download page) while an
     * update the server announced is pending.
     */
    fun addItemOptions(options: ItemOptions) {
        // Nothing is added without a pending update or when that update has no URL.
        val update = SharedConfig.pendingAppUpdate ?: return
        val url = update.url ?: return
        options.add(R.drawable.msg_download, LocaleController.getString(R.string.AppUpdate)) {
            // The page opens only if a LaunchActivity instance exists at tap time.
            LaunchActivity.instance?.let { Browser.openUrl(it, url) }
        }
    }

    /** A release the app's own updater found, by version name ("1.2.10"). */
    class CustomUpdate(@JvmField val version: String, @JvmField val url: String?) {
        /** Whether this version is newer than [other]'s, comparing the dotted numbers one by one. */
        fun higherThan(other: CustomUpdate): Boolean {
            // Parts that are not numbers count as 0, and so do missing parts: "1.2.10" against
            // "1.2.9" first differs at 10 - 9, so it is higher; "1.2" against "1.2.0" never
            // differs and gives false.
            val a = version.split('.').map { it.toIntOrNull() ?: 0 }
            val b = other.version.split('.').map { it.toIntOrNull() ?: 0 }
            for (i in 0 until maxOf(a.size, b.size)) {
                val d = a.getOrElse(i) { 0 } - b.getOrElse(i) { 0 }
                if (d != 0) return d > 0
            }
            return false
        }
    }

    /** The release the app's own updater found last. */
    @JvmField var update: CustomUpdate? = null

    /** Whether the app updates through its own updater; this build asks the server (help.getAppUpdate). */
    fun isCustomUpdate(): Boolean = false

    /** Asks the app's own updater for a release; without one, [whenDone] runs with [update] unchanged. */
    fun checkUpdate(force: Boolean, whenDone: Runnable?) {
        // Calls whenDone synchronously on the caller's thread and leaves update as it was.
        whenDone?.run()
    }

    fun isDownloadingUpdate(): Boolean = false

    /** Offers [update] of the app's own updater. */
    fun showCustomUpdateAppPopup(context: Context, update: CustomUpdate, account: Int): Boolean =
        showUpdatePopup(context, update.version, null, update.url)

    /** Offers the update the server announced: its version, what is new, and its download page. */
    fun showUpdateAppPopup(context: Context, update: TLRPC.TL_help_appUpdate, account: Int): Boolean =
        showUpdatePopup(context, update.version, update.text, update.url)

    /**
     * Version and notes form the message, one per line, skipping whichever is null; the Update
     * button opens the URL only when there is one. With a LaunchActivity context the dialog is
     * added to its visible dialogs before showing, and the result is always true.
     */
    private fun showUpdatePopup(context: Context, version: String?, text: String?, url: String?): Boolean {
        val dialog = org.sylelin.ui.ActionBar.AlertDialog.Builder(context)
            .setTitle(LocaleController.getString(R.string.UpdateAvailable))
            .setMessage(listOfNotNull(version, text).joinToString("\n"))
            .setPositiveButton(LocaleController.getString(R.string.Update)) { _, _ -> if (url != null) Browser.openUrl(context, url) }
            .setNegativeButton(LocaleController.getString(R.string.Later), null)
            .create()
        (context as? LaunchActivity)?.componentVisibleDialogs()?.add(dialog)
        dialog.show()
        return true
    }

    override fun onConfigurationChanged(newConfig: android.content.res.Configuration) {
        super.onConfigurationChanged(newConfig)
        // Passes the new configuration through so the screen metrics match it.
        AndroidUtilities.checkDisplaySize(this, newConfig)
    }

    /** Reads the shared settings and each account's sign-in state, and selects the last used account. */
    private fun startAccounts() {
        // Screen metrics are refreshed before the shared and account configs load.
        AndroidUtilities.checkDisplaySize(this, null)
        SharedConfig.loadConfig()
        LocaleController.getInstance()
        for (a in 0 until UserConfig.MAX_ACCOUNT_COUNT) UserConfig.getInstance(a).loadConfig()
        // Keeps the stored account only if it is signed in, else takes the first signed-in one,
        // else 0: stored 2 signed out while 1 is signed in selects 1.
        val selected = getSharedPreferences("mainconfig", MODE_PRIVATE).getInt("selectedAccount", 0)
        UserConfig.selectedAccount = if (UserConfig.getInstance(selected).isClientActivated) selected
            else (0 until UserConfig.MAX_ACCOUNT_COUNT).firstOrNull { UserConfig.getInstance(it).isClientActivated } ?: 0
        // Each signed-in account's drafts are read in the background now and asked of the server once the UI is up.
        for (a in 0 until UserConfig.MAX_ACCOUNT_COUNT) {
            if (!UserConfig.getInstance(a).isClientActivated) continue
            DraftsSnapshot.getInstance(a).ensureStarted()
            StartupCoordinator.defer("drafts_load_$a") { MediaDataController.getInstance(a).loadDraftsIfNeed() }
        }
    }

    companion object {
        private const val TAG = "ApplicationLoader"

        /** Name of the app's JNI library (libsylelin.so). */
        const val NATIVE_LIBRARY = "sylelin"

        /**
         * Set in onCreate; reading this or the two fields below before then throws, so code that
         * may run earlier uses the OrNull accessors.
         */
        lateinit var applicationContext: Context

        lateinit var applicationLoaderInstance: ApplicationLoader

        lateinit var applicationHandler: Handler

        /** elapsedRealtime at process start. */
        @JvmField
        @Volatile
        var startTime: Long = 0L

        /** True while no activity of the app is resumed. */
        @JvmField
        @Volatile
        var mainInterfacePaused = true

        /** Whether [NATIVE_LIBRARY] was loaded by [onCreate]. */
        @JvmField
        @Volatile
        var nativeLoaded = false

        /**
         * Falls back to a fixed id when no context exists yet; openForView builds its FileProvider
         * authority from this value.
         */
        @JvmStatic
        val applicationId: String
            get() = applicationContextOrNull()?.packageName ?: "org.sylelin.messenger"

        @JvmStatic
        fun applicationHandlerOrNull(): Handler? =
            if (this::applicationHandler.isInitialized) applicationHandler else null

        @JvmStatic
        fun applicationContextOrNull(): Context? =
            if (this::applicationContext.isInitialized) applicationContext else null

        @JvmStatic
        fun applicationLoaderInstanceOrNull(): ApplicationLoader? =
            if (this::applicationLoaderInstance.isInitialized) applicationLoaderInstance else null

        /** The files dir, created when missing; falls back to the data dir's files folder. */
        @JvmStatic
        fun getFilesDirFixed(): File {
            val ctx = applicationContextOrNull()
            // Without a context or a filesDir, the folder goes under the data dir, and without a
            // data dir under the JVM temp dir.
            val dir = ctx?.filesDir ?: File(ctx?.applicationInfo?.dataDir ?: System.getProperty("java.io.tmpdir"), "files")
            if (!dir.exists()) dir.mkdirs()
            return dir
        }

        @JvmStatic
        fun isNetworkOnline(): Boolean {
            // No context or no connectivity service counts as online.
            val cm = applicationContextOrNull()?.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager
                ?: return true
            // Without capabilities for the active network it falls back to the older NetworkInfo
            // check, and to online when that is missing too.
            val caps = cm.getNetworkCapabilities(cm.activeNetwork) ?: return cm.activeNetworkInfo?.isConnected ?: true
            // Only the INTERNET capability is checked, not whether the network was validated.
            return caps.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
        }

        /** This build is installed from no store, so it checks for updates itself (help.getAppUpdate). */
        @JvmStatic
        fun isStandaloneBuild(): Boolean = true

        @JvmStatic
        fun isBetaBuild(): Boolean = false

        /**
         * Created lazily and kept until resetMapsProvider clears it.
         */
        private var mapsProvider: IMapsProvider? = null

        /**
         * The maps engine the general settings chose (GeneralConfig.mapProvider): Yandex, or null for
         * Google's, whose SDK is not part of this build.
         */
        @JvmStatic
        fun getMapsProvider(): IMapsProvider? {
            // When the setting selects the other engine, null is returned without caching, so each
            // call reads the setting again.
            if (mapsProvider == null && org.sylelin.general.GeneralConfig.isYandexMaps()) {
                mapsProvider = YandexMapsProvider().also { it.initializeMaps(applicationContext) }
            }
            return mapsProvider
        }

        /** Called after the map provider setting changes, so the next map follows it. */
        @JvmStatic
        fun resetMapsProvider() {
            mapsProvider = null
        }

        /**
         * Loads the app's JNI library. On the host JVM a library stays bound to the first class loader that
         * loaded it, so a later loader gets its own copy of the file.
         */
        @JvmStatic
        fun loadNativeLibrary(context: Context): Boolean {
            return try {
                System.loadLibrary(NATIVE_LIBRARY)
                true
            } catch (e: UnsatisfiedLinkError) {
                // On failure the file name is mapped for the host, such as libsylelin.so on Linux,
                // and searched along java.library.path.
                val name = System.mapLibraryName(NATIVE_LIBRARY)
                val source = (System.getProperty("java.library.path") ?: "").split(File.pathSeparator)
                    .map { File(it, name) }.firstOrNull { it.isFile }
                if (source == null) {
                    Log.e(TAG, "native library $name not found", e)
                    return false
                }
                try {
                    // The copy gets a unique temp name in the cache dir, so each class loader
                    // loads a distinct file; it is deleted when the JVM exits.
                    val copy = File.createTempFile("lib$NATIVE_LIBRARY", ".so", context.cacheDir)
                    source.copyTo(copy, overwrite = true)
                    copy.deleteOnExit()
                    System.load(copy.absolutePath)
                    true
                } catch (t: Throwable) {
                    Log.e(TAG, "native library $name not loaded", t)
                    false
                }
            }
        }
    }
}
