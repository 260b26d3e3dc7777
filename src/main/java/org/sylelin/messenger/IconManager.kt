/*
 * Loads vector icons from a JSON pack in the app assets and hands out tinted drawables for them,
 * or a resource drawable when an icon is unavailable. Loading moves loadState from 0 through
 * LOADING to READY or FAILED under loadLock, either on the calling thread (preload) or on a
 * background queue (ensureStarted). readManifest and then readPack fill iconCache, rawIcons,
 * brokenIcons and iconNames. stateFor serves lookups from those collections and does not wait on
 * the main thread. parseIcon turns one icon's JSON into a shared HelipackIconState, and each
 * HelipackIcon drawable maps that state's paths onto its bounds.
 */
package org.sylelin.messenger

import android.content.res.AssetManager
import android.content.res.ColorStateList
import android.content.res.Resources
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.ColorFilter
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PixelFormat
import android.graphics.Rect
import android.graphics.RectF
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.os.Looper

import androidx.core.content.res.ResourcesCompat
import androidx.core.graphics.ColorUtils
import androidx.core.graphics.PathParser

import java.util.Collections
import java.util.HashMap
import java.util.HashSet
import java.util.concurrent.ConcurrentHashMap

import org.json.JSONObject

object IconManager {

  /**
   * Load states; 0 means loading has not started. READY and FAILED are final, because nothing
   * resets them.
   */
  private const val LOADING = 1
  private const val READY = 2
  private const val FAILED = 3

  /**
   * Names from helipack/names.txt when that file gives any, otherwise the pack's icon keys.
   */
  @Volatile
  private var iconNames: Set<String>? = null

  @Volatile
  private var loadState = 0

  /**
   * Parsed icon states by name, filled for every parsable icon during readPack and again when
   * stateFor re-parses one.
   */
  private val iconCache = LruCache<HelipackIconState>(1024)

  /**
   * Raw JSON text of every icon object, kept so stateFor can parse an icon again when it is not in
   * iconCache.
   */
  private val rawIcons = HashMap<String, String>()

  /**
   * A concurrent set, because stateFor reads and adds to it outside loadLock.
   */
  private val brokenIcons = Collections.newSetFromMap(ConcurrentHashMap<String, Boolean>())

  private val loadLock = Any()

  /**
   * Each call returns a new drawable that shares the icon's parsed paths. Without a tint it draws
   * white. While the pack is still loading on the main thread, or for an unknown or broken name,
   * the fallback resource is used, and a transparent drawable if that lookup returns null.
   */
  fun getOrElse(resources: Resources, name: String, fallback: Int, tint: Int? = null): Drawable {
    stateFor(resources, name)?.let {
      val drawable = it.newDrawable(resources)
      if (tint != null) {
        drawable.setTint(tint)
      }
      return drawable
    }
    return ResourcesCompat.getDrawable(resources, fallback, null) ?: ColorDrawable(Color.TRANSPARENT)
  }

  /**
   * Loads on the caller's thread and blocks until done. If no application context exists yet, it
   * logs and leaves the state untouched, so a later call can retry.
   */
  fun preload() {
    if (loadState == READY || loadState == FAILED) {
      return
    }
    val assets = ApplicationLoader.applicationContextOrNull()?.assets ?: run {
      FileLog.e("IconManager.preload: application context is not ready")
      return
    }
    synchronized(loadLock) {
      if (loadState == READY || loadState == FAILED) {
        return
      }
      loadState = LOADING
    }
    // If a background load already holds loadLock, this waits, then sees READY or FAILED and
    // returns. If the background task has not started yet, this thread does the load and the task
    // later returns at once.
    loadBlocking(assets)
  }

  /**
   * Starts at most one background load, only from state 0, and returns without waiting.
   */
  private fun ensureStarted(assets: AssetManager?) {
    if (loadState != 0 || assets == null) {
      return
    }
    synchronized(loadLock) {
      if (loadState != 0) {
        return
      }
      loadState = LOADING
    }
    Utilities.globalQueue.postRunnable {
      loadBlocking(assets)
    }
  }

  /**
   * The whole read runs inside the lock, so concurrent callers wait for it and then return because
   * the state is no longer LOADING. Any throwable from either read makes the state FAILED for
   * good.
   */
  private fun loadBlocking(assets: AssetManager) {
    synchronized(loadLock) {
      if (loadState != LOADING) {
        return
      }
      try {
        readManifest(assets)
        readPack(assets)
        loadState = READY
      } catch (e: Throwable) {
        FileLog.e("IconManager: failed to load helipack/pack.json", e)
        loadState = FAILED
      }
    }
  }

  /**
   * A missing file is not an error. Lines are trimmed and blank lines dropped. An empty result
   * leaves iconNames null, so readPack fills it from the pack keys.
   */
  private fun readManifest(assets: AssetManager) {
    val names = runCatching {
      assets.open("helipack/names.txt").use { it.readBytes().toString(Charsets.UTF_8) }
    }.getOrElse {
      FileLog.d("IconManager: no helipack/names.txt, has() will use pack keys")
      return
    }.lineSequence()
      .map { it.trim() }
      .filter { it.isNotEmpty() }
      .toSet()
    if (names.isNotEmpty()) {
      iconNames = names
    }
  }

  /**
   * A pack without an "icons" object still ends as READY with no icons. Entries that are not
   * objects are skipped. Each icon is parsed eagerly. Icons that fail are marked broken, but their
   * raw JSON is still stored.
   */
  private fun readPack(assets: AssetManager) {
    val json = assets.open("helipack/pack.json").use { it.readBytes().toString(Charsets.UTF_8) }
    val icons = JSONObject(json).optJSONObject("icons") ?: return
    val keys = icons.keys()
    val raw = HashMap<String, String>(512)
    val broken = HashSet<String>()
    val names = HashSet<String>(512)
    while (keys.hasNext()) {
      val name = keys.next()
      val obj = icons.opt(name)
      if (obj is JSONObject) {
        val rawJson = obj.toString()
        val state = parseIcon(name, rawJson)
        if (state == null) {
          broken.add(name)
        } else {
          iconCache.put(name, state)
        }
        raw[name] = rawJson
        names.add(name)
      }
    }
    rawIcons.putAll(raw)
    brokenIcons.addAll(broken)
    if (iconNames == null) {
      iconNames = names
    }
  }

  /**
   * Order matters: check the cache, then the broken set, then start or join the load, then check
   * both again because the load fills them, and finally re-parse from the raw JSON.
   */
  private fun stateFor(resources: Resources, name: String): HelipackIconState? {
    iconCache.get(name)?.let {
      return it
    }
    if (name in brokenIcons) {
      return null
    }
    ensureStarted(resources.assets)
    // Off the main thread, loadBlocking either waits for a running load or performs it. When the
    // state is FAILED it returns at once.
    if (loadState != READY) {
      // Never block the main thread while the pack is still loading.
      if (Looper.myLooper() == Looper.getMainLooper()) {
        return null
      }
      loadBlocking(resources.assets)
    }
    iconCache.get(name)?.let {
      return it
    }
    if (name in brokenIcons) {
      return null
    }
    // Unknown names are not marked broken, so every such call repeats these lookups.
    val rawJson = rawIcons[name] ?: return null
    val state = parseIcon(name, rawJson) ?: run {
      brokenIcons.add(name)
      return null
    }
    iconCache.put(name, state)
    return state
  }

  /**
   * Returns null for invalid JSON, no "paths" array, no drawable items, or no usable viewport and
   * no non-empty path bounds. Only the alpha of each color value is used; the hue comes from the
   * drawable's tint.
   */
  private fun parseIcon(name: String, rawJson: String): HelipackIconState? {
    val obj = runCatching { JSONObject(rawJson) }.getOrElse {
      FileLog.e("IconManager: bad json for $name", it)
      return null
    }
    val paths = obj.optJSONArray("paths") ?: return null
    val viewport = parseViewport(obj.optString(""))
    val needBounds = viewport == null
    val items = ArrayList<HelipackItem>(4)
    var minX = 0f
    var minY = 0f
    var maxX = 0f
    var maxY = 0f
    var hasBounds = false
    val pathBounds = RectF()
    // A bad entry, missing path data, or path data PathParser rejects skips only that path, not
    // the whole icon.
    for (i in 0 until paths.length()) {
      val p = paths.optJSONObject(i) ?: continue
      val defn = p.optString("").takeIf { it.isNotEmpty() } ?: continue
      val path = runCatching { PathParser.createPathFromPathData(defn) }.getOrElse {
        FileLog.e("IconManager: bad path data in $name", it)
        null
      } ?: continue
      // The transform is applied before bounds are taken, so the computed bounds cover the
      // transformed shape.
      val transform = p.optString("", p.optString("transform", ""))
      if (transform.isNotEmpty()) {
        applyTransform(path, transform, name)
      }
      if (p.optString("").equals("", ignoreCase = true)) {
        path.fillType = Path.FillType.EVEN_ODD
      }
      if (needBounds) {
        path.computeBounds(pathBounds, true)
        // Paths with zero width or height, such as a straight horizontal line, do not widen the
        // bounds.
        if (!pathBounds.isEmpty) {
          if (!hasBounds) {
            minX = pathBounds.left
            minY = pathBounds.top
            maxX = pathBounds.right
            maxY = pathBounds.bottom
            hasBounds = true
          } else {
            if (pathBounds.left < minX) minX = pathBounds.left
            if (pathBounds.top < minY) minY = pathBounds.top
            if (pathBounds.right > maxX) maxX = pathBounds.right
            if (pathBounds.bottom > maxY) maxY = pathBounds.bottom
          }
        }
      }

      val hasFill = p.has("fill")
      val hasStroke = p.has("stroke")
      // With a "fill" key, the alpha comes from that color: "fill":"none" fails to parse and gives
      // 0, so there is no fill. With only a stroke, there is no fill. With neither key, the path
      // gets an opaque fill of 255.
      val fillAlpha = when {
        hasFill -> alphaOf(p, "fill", "fill-color", "", "fill-alpha")
        hasStroke -> 0
        else -> 255
      }
      if (fillAlpha > 0) {
        addItem(items, fillAlpha, stroke = false, width = 0f, cap = Paint.Cap.BUTT, join = Paint.Join.MITER, miter = 4f, path = path)
      }
      if (hasStroke) {
        // For example, "stroke":"#80FFFFFF" gives a stroke alpha of 128. A stroke-alpha of 0.5 on
        // an opaque color gives 127.
        val strokeAlpha = alphaOf(p, "stroke", "stroke-color", "", "stroke-alpha")
        if (strokeAlpha > 0) {
          addItem(
            items,
            strokeAlpha,
            stroke = true,
            width = floatOf(p, "", "stroke-width", 1f),
            cap = capOf(p.optString("cap", p.optString("stroke-linecap", ""))),
            join = joinOf(p.optString("join", p.optString("stroke-linejoin", ""))),
            miter = floatOf(p, "miter", "stroke-miterlimit", 4f),
            path = path,
          )
        }
      }
    }
    if (items.isEmpty()) {
      return null
    }
    return when {
      viewport != null -> HelipackIconState(viewport[0], viewport[1], viewport[2], viewport[3], items)
      // For example, path bounds from (2,2) to (22,20) give a viewport of left 2, top 2, width 20
      // and height 18.
      hasBounds -> HelipackIconState(minX, minY, maxX - minX, maxY - minY, items)
      else -> null
    }
  }

  /**
   * Parses an SVG-style transform list from left to right, pre-concatenating each function so the
   * rightmost one acts on the points first. Malformed syntax stops parsing but keeps the functions
   * already read. An unknown function logs and returns with nothing applied. Argument tokens that
   * are not floats are dropped.
   */
  private fun applyTransform(path: Path, transform: String, icon: String) {
    val matrix = Matrix()
    var applied = false
    var i = 0
    val length = transform.length
    while (i < length) {
      while (i < length && (transform[i] == ',' || transform[i].isWhitespace())) {
        i++
      }
      val nameStart = i
      while (i < length && transform[i].isLetter()) {
        i++
      }
      if (i == nameStart) {
        break
      }
      val name = transform.substring(nameStart, i)
      while (i < length && transform[i].isWhitespace()) {
        i++
      }
      if (i >= length || transform[i] != '(') {
        break
      }
      val close = transform.indexOf(')', i)
      if (close < 0) {
        break
      }
      val args = transform.substring(i + 1, close)
        .split(*charArrayOf())
        .mapNotNull { it.trim().toFloatOrNull() }
      i = close + 1
      when (name) {
        "matrix" -> if (args.size == 6) {
          matrix.preConcat(
            Matrix().apply {
              // SVG's a b c d e f are laid out row-major as [a c e; b d f; 0 0 1].
              setValues(floatArrayOf(args[0], args[2], args[4], args[1], args[3], args[5], 0f, 0f, 1f))
            },
          )
          applied = true
        }
        "translate" -> if (args.isNotEmpty()) {
          // A missing ty defaults to 0, and scale's sy defaults to sx.
          matrix.preTranslate(args[0], args.getOrElse(1) { 0f })
          applied = true
        }
        "scale" -> if (args.isNotEmpty()) {
          matrix.preScale(args[0], args.getOrElse(1) { args[0] })
          applied = true
        }
        "rotate" -> if (args.isNotEmpty()) {
          // The angle is in degrees. The pivot is used only when both cx and cy are given:
          // rotate(90, 12, 12) turns the path about (12,12).
          matrix.preRotate(args[0], if (args.size > 2) args[1] else 0f, if (args.size > 2) args[2] else 0f)
          applied = true
        }
        "skewX" -> if (args.isNotEmpty()) {
          // The skew angle in degrees becomes its tangent, so skewX(45) gives a skew factor of 1.
          matrix.preSkew(Math.tan(Math.toRadians(args[0].toDouble())).toFloat(), 0f)
          applied = true
        }
        "skewY" -> if (args.isNotEmpty()) {
          matrix.preSkew(0f, Math.tan(Math.toRadians(args[0].toDouble())).toFloat())
          applied = true
        }
        else -> {
          FileLog.e("IconManager: unsupported transform '$name$icon")
          return
        }
      }
    }
    if (applied) {
      path.transform(matrix)
    }
  }

  /**
   * Merges only with the previous item, so drawing order follows source order. Identical settings
   * separated by a different item stay in separate items, each with its own Paint.
   */
  private fun addItem(items: ArrayList<HelipackItem>, alpha: Int, stroke: Boolean, width: Float, cap: Paint.Cap, join: Paint.Join, miter: Float, path: Path) {
    val last = items.lastOrNull()
    if (last != null && last.alpha == alpha && last.stroke == stroke && last.width == width && last.cap == cap && last.join == join && last.miter == miter) {
      last.paths.add(path)
      return
    }
    val paths = ArrayList<Path>(4)
    paths.add(path)
    items.add(HelipackItem(alpha, stroke, width, cap, join, miter, paths))
  }

  /**
   * Needs exactly four floats with a positive width and height, for example "0 0 24 24". Otherwise
   * it returns null and the path bounds are used.
   */
  private fun parseViewport(value: String): FloatArray? {
    if (value.isBlank()) {
      return null
    }
    val parts = value.trim().split(*charArrayOf())
    if (parts.size != 4) {
      return null
    }
    val nums = FloatArray(4)
    for (i in 0 until 4) {
      nums[i] = parts[i].toFloatOrNull() ?: return null
    }
    if (nums[2] <= 0f || nums[3] <= 0f) {
      return null
    }
    return nums
  }

  /**
   * An empty or unparsable color gives 0, which means that part is not drawn.
   */
  private fun colorAlpha(value: String?): Int {
    if (value.isNullOrEmpty()) {
      return 0
    }
    return try {
      Color.alpha(Color.parseColor(value))
    } catch (e: IllegalArgumentException) {
      0
    }
  }

  private fun alphaOf(obj: JSONObject, key: String, colorKey: String, altKey: String, alphaKey: String): Int {
    val base = colorAlpha(if (obj.has(key)) obj.optString(key) else obj.optString(colorKey))
    val extra = floatOf(obj, altKey, alphaKey, 1f)
    return if (extra < 1f) (base * extra).toInt() else base
  }

  /**
   * The first key wins over altKey. optDouble falls back to the default when the value is not
   * numeric.
   */
  private fun floatOf(obj: JSONObject, key: String, altKey: String, default: Float): Float =
    when {
      obj.has(key) -> obj.optDouble(key, default.toDouble()).toFloat()
      obj.has(altKey) -> obj.optDouble(altKey, default.toDouble()).toFloat()
      else -> default
    }

  /**
   * Unknown or empty values give Android's defaults, BUTT here and MITER in joinOf.
   */
  private fun capOf(value: String): Paint.Cap =
    when (value.lowercase()) {
      "round" -> Paint.Cap.ROUND
      "square" -> Paint.Cap.SQUARE
      else -> Paint.Cap.BUTT
    }

  private fun joinOf(value: String): Paint.Join =
    when (value.lowercase()) {
      "round" -> Paint.Join.ROUND
      "bevel" -> Paint.Join.BEVEL
      else -> Paint.Join.MITER
    }

  /**
   * Each instance has its own Paints, tint, alpha and filter, but shares the state's Path objects.
   * Drawing maps viewport coordinates onto the bounds through the canvas, so the paths are never
   * changed and stroke widths scale along with them.
   */
  private class HelipackIcon(
    private val state: HelipackIconState,
    private val density: Float,
  ) : Drawable() {
    private val items: ArrayList<HelipackItem> = state.items
    /**
     * One Paint per item, kept index-aligned with items.
     */
    private val paints = Array(items.size) { i ->
      val item = items[i]
      Paint(Paint.ANTI_ALIAS_FLAG).also { paint ->
        if (item.stroke) {
          paint.style = Paint.Style.STROKE
          paint.strokeWidth = item.width
          paint.strokeCap = item.cap
          paint.strokeJoin = item.join
          paint.strokeMiter = item.miter
        } else {
          paint.style = Paint.Style.FILL
        }
      }
    }
    private var tint: Int? = null
    private var alpha = 0xFF
    private var colorFilter: ColorFilter? = null
    private var scaleX = 1f
    private var scaleY = 1f
    private var offsetX = 0f
    private var offsetY = 0f

    init {
      updateGeometry()
      updateColors()
    }

    override fun setTint(tint: Int) {
      if (this.tint != tint) {
        this.tint = tint
        updateColors()
        invalidateSelf()
      }
    }

    /**
     * Only the default color is used, so per-state colors have no effect. A null list gives white.
     */
    override fun setTintList(tint: ColorStateList?) {
      setTint(tint?.defaultColor ?: Color.WHITE)
    }

    override fun setAlpha(alpha: Int) {
      val a = alpha.coerceIn(0, 255)
      if (this.alpha != a) {
        this.alpha = a
        updateColors()
        invalidateSelf()
      }
    }

    override fun setColorFilter(colorFilter: ColorFilter?) {
      this.colorFilter = colorFilter
      for (paint in paints) {
        paint.colorFilter = colorFilter
      }
      invalidateSelf()
    }

    override fun getOpacity(): Int = PixelFormat.TRANSLUCENT

    override fun getConstantState(): ConstantState = state

    override fun isStateful(): Boolean = false

    /**
     * Returns the same instance; tint, alpha and filter already live per instance.
     */
    override fun mutate(): Drawable = this

    /**
     * The viewport size is treated as dp, so a width of 24 at density 2.75 gives 66 px.
     */
    override fun getIntrinsicWidth(): Int = if (state.viewportWidth > 0) (state.viewportWidth * density).toInt() else -1

    override fun getIntrinsicHeight(): Int = if (state.viewportHeight > 0) (state.viewportHeight * density).toInt() else -1

    override fun onBoundsChange(bounds: Rect) {
      updateGeometry()
    }

    override fun draw(canvas: Canvas) {
      if (items.isEmpty() || bounds.isEmpty) {
        return
      }
      canvas.save()
      if (offsetX != 0f || offsetY != 0f) {
        canvas.translate(offsetX, offsetY)
      }
      if (scaleX != 1f || scaleY != 1f) {
        canvas.scale(scaleX, scaleY)
      }
      for (i in items.indices) {
        val paint = paints[i]
        val list = items[i].paths
        for (j in list.indices) {
          canvas.drawPath(list[j], paint)
        }
      }
      canvas.restore()
    }

    /**
     * The item alpha is scaled by the drawable alpha: 128 * 128 / 255 gives 64. The tint's own
     * alpha is replaced.
     */
    private fun updateColors() {
      val color = tint ?: Color.WHITE
      for (i in items.indices) {
        val a = items[i].alpha * alpha / 0xFF
        paints[i].color = ColorUtils.setAlphaComponent(color, a)
      }
    }

    /**
     * Scales the viewport to fill the bounds, stretching unevenly if the aspect ratios differ. For
     * example, viewport (2,2,20,18) into bounds (0,0,40,36) gives a scale of 2 and an offset of
     * -4, so viewport point (2,2) lands at (0,0).
     */
    private fun updateGeometry() {
      val vw = state.viewportWidth
      val vh = state.viewportHeight
      val b = bounds
      if (vw <= 0f || vh <= 0f || b.isEmpty) {
        scaleX = 1f
        scaleY = 1f
        offsetX = 0f
        offsetY = 0f
        return
      }
      scaleX = b.width() / vw
      scaleY = b.height() / vh
      offsetX = b.left - state.viewportLeft * scaleX
      offsetY = b.top - state.viewportTop * scaleY
    }
  }

  /**
   * One instance per icon, shared by every drawable made from it. A null Resources gives density
   * 1.
   */
  private class HelipackIconState(
    val viewportLeft: Float,
    val viewportTop: Float,
    val viewportWidth: Float,
    val viewportHeight: Float,
    val items: ArrayList<HelipackItem>,
  ) : Drawable.ConstantState() {
    override fun newDrawable(): Drawable = HelipackIcon(this, 1f)

    override fun newDrawable(res: Resources?): Drawable {
      val density = res?.displayMetrics?.density ?: 1f
      return HelipackIcon(this, density)
    }

    override fun newDrawable(res: Resources?, theme: Resources.Theme?): Drawable = newDrawable(res)

    override fun getChangingConfigurations(): Int = 0
  }

  /**
   * One paint configuration and the paths drawn with it, in order. The list grows only while
   * parseIcon runs.
   */
  private class HelipackItem(
    val alpha: Int,
    val stroke: Boolean,
    val width: Float,
    val cap: Paint.Cap,
    val join: Paint.Join,
    val miter: Float,
    val paths: ArrayList<Path>,
  )
}
