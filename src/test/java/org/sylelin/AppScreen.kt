/*
 * Draws the activity's decor view into an ARGB_8888 bitmap and writes it as a PNG, with its texts
 * in a .txt file. Both files are named after name and placed under target in the working
 * directory. It prints both and returns the texts.
 */
package org.sylelin

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import java.io.File

/** Test helper: what a started screen shows, as a PNG under target/ and the list of its visible texts. */
object AppScreen {

    fun save(activity: Activity, name: String): List<String> {
        val root = activity.window.decorView
        // A tree that was never laid out has width 0. It is then drawn at a 1080×1920 fallback,
        // measured exactly and laid out first so that draw has bounds.
        val width = if (root.width > 0) root.width else 1080
        val height = if (root.height > 0) root.height else 1920
        if (root.width == 0) {
            root.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY))
            root.layout(0, 0, width, height)
        }
        val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        val out = File("target/$name.png")
        out.parentFile?.mkdirs()
        out.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        val texts = ArrayList<String>()
        collect(root, texts)
        File("target/$name.txt").writeText(texts.joinToString("\n"))
        println("screenshot: ${out.absolutePath}")
        texts.forEach { println("text: $it") }
        return texts
    }

    private fun collect(view: View, into: MutableList<String>) {
        // A view that is not VISIBLE prunes its whole subtree; blank texts are dropped, and the
        // rest come depth-first in child order.
        if (view.visibility != View.VISIBLE) return
        if (view is TextView && !view.text.isNullOrBlank()) into.add(view.text.toString())
        if (view is ViewGroup) for (i in 0 until view.childCount) collect(view.getChildAt(i), into)
    }
}
