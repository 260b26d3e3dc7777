package org.sylelin.ui.Components.chat

/** Gives the chat's wallpaper as a bitmap to views that blur what lies behind them. */
interface WallpaperBitmapProvider
