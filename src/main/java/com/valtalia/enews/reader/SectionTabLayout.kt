package com.valtalia.enews.reader

import android.content.Context
import android.util.AttributeSet
import com.google.android.material.tabs.TabLayout

/**
 * Section tabs over a pager of sections: one scrollable tab per section (group) name.
 */
class SectionTabLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = com.google.android.material.R.attr.tabStyle
) : TabLayout(context, attrs, defStyleAttr) {

    /**
     * Replaces the tabs with one per name, in order, so tab index and group position match. The
     * first tab is selected.
     */
    fun createSectionTabsWithGroups(groups: List<String>) {
        removeAllTabs()
        tabMode = MODE_SCROLLABLE
        for (group in groups) {
            addTab(newTab().setText(group))
        }
    }
}
