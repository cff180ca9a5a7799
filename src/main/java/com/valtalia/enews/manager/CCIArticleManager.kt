/*
 * Holds one issue's article selection in singleton state. initWithIssue stores the issue and
 * resets every position to -1, then restores or defaults the selection. Later selections arrive
 * through either setLastSelectedArticleInfo overload, and the id-based overload resolves its
 * positions through the issue's article model.
 */
package com.valtalia.enews.manager

import com.valtalia.enews.model.Issue

object CCIArticleManager {

    private var mIssue: Issue? = null
    private var selectedArticleIndex: Int = -1
    fun getSelectedArticleIndex(): Int = selectedArticleIndex
    var lastSelectedGroupPos: Int = -1
        private set
    var selectedGroupPos: Int = -1
        private set

    private fun setIssue(pIssue: Issue?) {
        mIssue = pIssue
        selectedGroupPos = -1
        selectedArticleIndex = -1
        lastSelectedGroupPos = -1
    }

    fun setLastSelectedArticleInfo(pSelectedGroupPos: Int, pSelectedArticleIndex: Int) {
        // lastSelectedGroupPos keeps the previous distinct group: selecting groups 0, 2, 2 leaves
        // it at 0, not 2.
        if (selectedGroupPos != pSelectedGroupPos)
            lastSelectedGroupPos = selectedGroupPos
        selectedGroupPos = pSelectedGroupPos
        selectedArticleIndex = pSelectedArticleIndex
    }

    fun setLastSelectedArticleInfo(pArticleId: String?) {
        setLastSelectedArticleInfo(mIssue!!.cciArticleJsonModel.getGroupPosByArticleId(pArticleId), mIssue!!.cciArticleJsonModel.getArticlePosInGroup(pArticleId))
    }

    fun initWithIssue(pIssue: Issue?, pLastSelectedGroupPos: Int, pSelectedArticleIndex: Int) {
        setIssue(pIssue)

        // With no articles both positions stay at -1. A saved pair is restored only when both
        // parts are set; otherwise the first article's group and index 0 are used.
        if (!mIssue!!.cciArticleJsonModel.getArticles().isEmpty()) {
            if (pLastSelectedGroupPos != -1 && pSelectedArticleIndex != -1) {
                setLastSelectedArticleInfo(pLastSelectedGroupPos, pSelectedArticleIndex)

            } else {
                setLastSelectedArticleInfo(mIssue!!.cciArticleJsonModel.getArticles().get(0).groupPos, 0)
            }
        }
    }
}
