package com.pelbevan.thehindu.android.app.models

/** A row of the settings list; its label also picks the row's action. */
data class AppSettingItem(val setting: String)
