/*
 * Maps pages to the issue's sections (groups), which come in order from
 * issue.pagesByLayoutDeskCont as entries of a section name and its page ids. Group positions here
 * are indexes into that list, and getPageIdsBySectionPos is read with the same indexes. The
 * singleton also records the current and previous selected group through setLastSelectedInfo.
 */
package com.valtalia.enews.manager

import com.valtalia.enews.model.Issue

enum class CCIPageViewSectionManager {
    INSTANCE;

    private var mSelectedPageIndex = -1
    private var mLastSelectedGroup = -1
    var selectedGroupPos = -1
        private set

    fun getGroupNames(issue: Issue): List<String> {

        val groupNames = ArrayList<String>()

        val pageNumbers = issue.pagesByLayoutDeskCont

        // Names are taken in list order, so a name's index here equals its group position.
        for (entry in pageNumbers) {
            groupNames.add(entry.key)
        }

        return groupNames
    }


    private fun insertGroupName(groupNames: MutableList<String>, groupName: String) {
        // Only an adjacent repeat is skipped: adding A, A, B, A in turn gives [A, B, A].
        if (groupNames.isEmpty() || groupNames[groupNames.size - 1] != groupName) {
            groupNames.add(groupName)
        }
    }

    fun getGroupNameByPageId(issue: Issue, pageId: String?): String? {
        if (pageId == null || pageId.length == 0) return null
        // An unknown id gives position -1, and null is returned for it.
        val position = getGroupPosByPageId(issue, pageId)
        if (position < 0) return null
        return issue.pagesByLayoutDeskCont[position].key
    }

    /**
     * Finds the group that contains the given page id.
     *
     * @param pageId id of the page.
     * @return position of the last group containing the page id, or -1 if
     * no group contains it.
     */
    fun getGroupPosByPageId(issue: Issue, pageId: String): Int {
        var position = -1

        val groupCount = issue.pagesByLayoutDeskCont.size

        // The outer loop does not stop at a match, so a page id listed in groups 1 and 3 yields 3.
        for (groupPosition in 0 until groupCount) {
            val groupPageIds = issue.getPageIdsBySectionPos(groupPosition)
            for (asciiPageId: String in groupPageIds) {
                if (asciiPageId == pageId) {
                    position = groupPosition
                    break
                }
            }
        }

        return position
    }

    fun getFirstPageIdByGroupPosition(issue: Issue, position: Int): String {
        // Expects a valid position and a group with at least one page id, and returns that group's
        // first id.
        return issue.pagesByLayoutDeskCont[position].value[0]
    }

    fun hasSection(issue: Issue, sectionName: String): Boolean {
        val groupNames = getGroupNames(issue)
        var hasSection = false

        for (sectionId: String in groupNames) {
            if (sectionName == sectionId) {
                hasSection = true
                break
            }
        }

        return hasSection
    }

    fun setLastSelectedInfo(issue: Issue, groupPos: Int, pageIndex: Int) {
        if (selectedGroupPos != groupPos) {
            mLastSelectedGroup = selectedGroupPos
        }
        selectedGroupPos = groupPos
        mSelectedPageIndex = pageIndex
    }


}
