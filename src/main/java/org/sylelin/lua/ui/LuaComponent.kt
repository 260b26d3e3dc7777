/*
 * Lists the component kinds a plugin UI may use, each paired with the lowercase type string
 * plugins send.
 */
package org.sylelin.lua.ui

enum class LuaComponent(val typeName: String) {
    COLUMN("column"),
    ROW("row"),
    STACK("stack"),
    SCROLL("scroll"),
    SPACER("spacer"),
    DIVIDER("divider"),
    TEXT("text"),
    RICH_TEXT("rich_text"),
    IMAGE("image"),
    ICON("icon"),
    AVATAR("avatar"),
    BADGE("badge"),
    PROGRESS("progress"),
    CHIP("chip"),
    BUTTON("button"),
    ICON_BUTTON("icon_button"),
    SWITCH("switch"),
    CHECKBOX("checkbox"),
    RADIO_GROUP("radio_group"),
    SLIDER("slider"),
    TEXT_INPUT("text_input"),
    SELECT("select"),
    CARD("card"),
    SECTION("section"),
    LIST("list"),
    TABS("tabs");

    companion object {
        /**
         * The match is exact and case-sensitive over every entry, so an unknown name or one with
         * different case, such as "Text", returns null instead of throwing.
         */
        fun parse(typeName: String): LuaComponent? = values().firstOrNull { component ->
            component.typeName == typeName
        }
    }
}
