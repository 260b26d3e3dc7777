package org.sylelin.lua.contrib

import android.content.Context
import android.view.Gravity
import android.view.View
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.TextView
import org.sylelin.messenger.AndroidUtilities
import org.sylelin.ui.Components.ChatActivityEnterView
import org.sylelin.ui.Components.LayoutHelper

/**
 * UI-биндинг контриб-входных точек slash-команд и подсказок.
 *
 * ТОЛЬКО UI-биндинг: вся логика — в [LuaContribPoints] (рантайм). onInputText(view, s) зовётся при
 * наборе текста в ChatActivityEnterView. Если s начинается с `/` → slash-popup; иначе → suggest-popup.
 *
 * Popup — компактный вертикальный список до 5 строк над полем ввода. Тап элемента вставляет текст
 * в поле и закрывает список.
 *
 * LENIENT: пустые списки → popup не показывается (или закрывается). Любые сбои глушатся, чтобы
 * не ронять экран чата.
 */
object LuaContribInput {

    /**
     * One popup is shared by every input view. Showing a new list always closes the previous one
     * first.
     */
    private var popup: PopupWindow? = null

    /**
     * Текущее значение поля набора; решаем, какую контриб-точку дёргать.
     * Если s начинается с `/` → slash; непустой текст → suggest; пустой → отменить подсказки и закрыть список.
     */
    fun onInputText(view: ChatActivityEnterView, s: String) {
        // Изоляция сбоев: битый пакет не должен ломать экран чата.
        try {
        val trimmed = s.trimStart()
        if (trimmed.startsWith("/")) {
            // Only the slash branch gets trimmed text, without the `/`. The suggest branch gets
            // the raw text, so the cursor matches the full field length.
            onSlash(view, trimmed.substring(1))
        } else if (trimmed.isNotEmpty()) {
            onSuggest(view, s)
        } else {
            LuaContribPoints.cancelSuggest()
            dismissList()
        }
        } catch (_: Throwable) { }
    }

    /** Тихо закрыть список (если открыт). */
    fun dismissList() {
        try { popup?.dismiss() } catch (_: Throwable) { }
        popup = null
    }

    // ── slash: фильтр списка slash-команд по введённому префиксу ──

    private fun onSlash(view: ChatActivityEnterView, typedAfterSlash: String) {
        // typedAfterSlash — то, что после `/`; фильтруем по части до первого пробела (либо всё, если пробелов нет).
        val cmds = try {
            // For "/cmd arg", only "cmd" filters the list. A lone "/" gives an empty prefix.
            val head = typedAfterSlash.substringBefore(" ")
            LuaContribPoints.slashCommands(head)
        } catch (_: Throwable) { return }
        if (cmds.isEmpty()) { dismissList(); return }
        try {
            // At most 5 rows are shown. Row index idx maps back into cmds because take keeps
            // order.
            val rows = cmds.take(5).map { it.text to it.hint }
            showList(view, rows) { idx ->
                val cmd = cmds.getOrNull(idx) ?: return@showList
                // Вставляем `/<cmd> ` в поле — юзер досказывает аргументы.
                try { view.setFieldText("/${cmd.text} ") } catch (_: Throwable) { }
            }
        } catch (_: Throwable) { }
    }

    // ── suggest: debounce-вызов подсказок по полю ввода ──

    private fun onSuggest(view: ChatActivityEnterView, current: String) {
        // Контекст подсказки: аккаунт, диалог, текст и позиция курсора (конец текста).
        val account = try { view.currentAccount } catch (_: Throwable) { 0 }
        val dialogId = try { view.dialog_id } catch (_: Throwable) { 0L }
        val cursor = try { current.length } catch (_: Throwable) { 0 }
        // The callback may fire later, after newer input. It always rebuilds the list from its own
        // items.
        LuaContribPoints.suggestDebounced(account, dialogId, current, cursor) { items ->
            try {
                if (items.isEmpty()) { dismissList(); return@suggestDebounced }
                val rows = items.take(5).map { it.text to it.hint }
                showList(view, rows) { idx ->
                    val item = items.getOrNull(idx) ?: return@showList
                    try { view.setFieldText(item.text) } catch (_: Throwable) { }
                }
            } catch (_: Throwable) { }
        }
    }

    // ── общий показ списка над композером ──

    /**
     * Строит вертикальный список строк. Ряд — название + (опциональный) hint. Тап вызывает [onPick]
     * с индексом ряда. Popup показывается над messageEditText.
     */
    private fun showList(
        view: ChatActivityEnterView,
        rows: List<Pair<String, String>>,
        onPick: (Int) -> Unit,
    ) {
        // Closing first keeps a second popup from being left on screen.
        dismissList()
        val ctx: Context = try { view.context } catch (_: Throwable) { null } ?: return
        val anchor = try { view.messageEditText } catch (_: Throwable) { null } ?: return

        val container = LinearLayout(ctx).apply {
            orientation = LinearLayout.VERTICAL
        }
        rows.forEachIndexed { idx, row ->
            val name = row.first
            val hint = row.second
            val label = if (hint.isNotEmpty()) "$name  $hint" else name
            val tv = TextView(ctx).apply {
                text = label
                maxLines = 1
                setPadding(AndroidUtilities.dp(12f), AndroidUtilities.dp(10f),
                    AndroidUtilities.dp(12f), AndroidUtilities.dp(10f))
                setOnClickListener {
                    try { onPick(idx) } catch (_: Throwable) { }
                    // The list closes even if onPick fails.
                    dismissList()
                }
            }
            container.addView(tv, LayoutHelper.createLinear(
                LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT))
        }

        val pop = try {
            // The focusable flag (false) leaves input focus with the text field, so typing continues;
            // a tap outside the list still closes it.
            PopupWindow(container, LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT, false).apply { isOutsideTouchable = true }
        } catch (_: Throwable) { null } ?: return
        popup = pop
        try {
            // Над полем ввода: отрицательный сдвиг на высоту поля → показываем выше.
            pop.showAsDropDown(anchor, 0, -AndroidUtilities.dp(8f) - anchor.height)
        } catch (_: Throwable) {
            try {
                // Фолбэк: снизу родителя поля ввода.
                val parentView = (anchor.parent as? View) ?: return
                // The fallback places the list 64dp above the bottom of the parent. If there is no
                // View parent, nothing is shown.
                pop.showAtLocation(parentView, Gravity.BOTTOM, 0, AndroidUtilities.dp(64f))
            } catch (_: Throwable) { dismissList() }
        }
    }
}
