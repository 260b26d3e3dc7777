package org.sylelin.search

import android.content.Context
import android.content.SharedPreferences
import org.sylelin.messenger.ApplicationLoader

/**
 * Конфиг семантического поиска: флаг, endpoint, API-ключ, модель и
 * размерность векторов в SharedPreferences `sylelin_search`.
 */
object EmbeddingConfig {

    /**
     * lazy delays the context lookup until first access, which must happen after ApplicationLoader
     * has a context.
     */
    private val prefs: SharedPreferences by lazy {
        ApplicationLoader.applicationContext
            .getSharedPreferences("sylelin_search", Context.MODE_PRIVATE)
    }

    /** Мастер-флаг семантического поиска. */
    var isSemanticEnabled: Boolean
        get() = prefs.getBoolean("search.semantic_enabled", false)
        set(value) { prefs.edit().putBoolean("search.semantic_enabled", value).apply() }

    /** Эндпоинт эмбеддингов без пробелов по краям; пустая строка, если не задан. */
    fun endpoint(): String = prefs.getString("search.endpoint", "")?.trim().orEmpty()

    fun setEndpoint(value: String) {
        prefs.edit().putString("search.endpoint", value.trim()).apply()
    }

    /** Эндпоинт задан и выглядит как http(s):// URL. */
    val isEndpointSet: Boolean
        get() {
            val url = endpoint()
            return url.startsWith("http://") || url.startsWith("https://")
        }

    fun apiKey(): String = prefs.getString("search.api_key", "").orEmpty()

    /**
     * The key is trimmed on write but not on read, so only values stored through this setter are
     * guaranteed free of edge whitespace.
     */
    fun setApiKey(value: String) {
        prefs.edit().putString("search.api_key", value.trim()).apply()
    }

    fun model(): String = prefs.getString("search.model", "")?.trim().orEmpty()

    fun setModel(value: String) {
        prefs.edit().putString("search.model", value.trim()).apply()
    }

    /** Размерность векторов (0 = не задана). */
    fun dim(): Int = prefs.getInt("search.dim", 0)

    /**
     * No range check is done; 0 means no size is set, and negative values are stored as given.
     */
    fun setDim(value: Int) {
        prefs.edit().putInt("search.dim", value).apply()
    }

    /** Флаг включён, эндпоинт задан и API-ключ не пуст. */
    fun isConfigured(): Boolean =
        isSemanticEnabled && isEndpointSet && apiKey().isNotEmpty()
}
