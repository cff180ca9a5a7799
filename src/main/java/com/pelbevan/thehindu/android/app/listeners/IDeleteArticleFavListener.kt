package com.pelbevan.thehindu.android.app.listeners

import com.pelbevan.thehindu.android.app.models.articles.ArticleDetailModel

/** Asked to remove an article from the user's favourites. */
interface IDeleteArticleFavListener {
    fun deleteFavorite(model: ArticleDetailModel?)
}
