package org.sylelin.lua

/**
 * The removable-UI-part callsite-path vocabulary: the `path` strings a `ui_rule` may target.
 */
object UiElementPaths {
    /** Every removable-part callsite path a `ui_rule` may target. */
    val ALL: Set<String> = setOf(
        "chat.banner",
        "chat.header.avatar",
        "chat.header.call_button",
        "chat.header.menu",
        "chat.header.subtitle",
        "chat.header.title",
        "chat.header.video_button",
        "chat.input.attach_button",
        "chat.input.emoji_button",
        "chat.input.send_button",
        "chat.input.text_field",
        "chat.input.voice_button",
        "chat.message[*].avatar",
        "chat.message[*].reactions",
        "chat.message[*].status",
        "chat.message[*].time",
        "chat_list.dialog[*].avatar",
        "chat_list.dialog[*].badge",
        "chat_list.dialog[*].name",
        "chat_list.dialog[*].preview",
        "chat_list.dialog[*].time",
        "chat_list.dialog_list",
        "chat_list.fab",
        "chat_list.folder_tabs",
        "chat_list.stories_bar",
        "drawer.header",
        "drawer.item.calls",
        "drawer.item.contacts",
        "drawer.item.saved",
        "drawer.item.settings",
        "profile.actions.call",
        "profile.actions.message",
        "profile.actions.mute",
        "profile.header.avatar",
        "profile.header.name",
        "settings.main.row.appearance",
        "settings.main.row.data",
        "settings.main.row.language",
        "settings.main.row.notifications",
        "settings.main.row.privacy",
    )
}
