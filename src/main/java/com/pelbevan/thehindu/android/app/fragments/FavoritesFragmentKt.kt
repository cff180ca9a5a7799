/*
 * Private argument key constants, equal to the keys FavoritesFragment's bundle uses.
 */
@file:JvmName("FavoritesFragmentKt")

package com.pelbevan.thehindu.android.app.fragments

private const val ARG_PARAM1 = "param1"
private const val ARG_PARAM2 = "param2"
