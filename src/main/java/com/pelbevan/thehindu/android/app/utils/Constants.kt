package com.pelbevan.thehindu.android.app.utils

import com.pelbevan.thehindu.android.app.models.ProductModel

object Constants {
    /**
     * The plans for the native subscription screen, as the last access check's experience
     * offered them (CommonUtils.checkIfUserHasAccess). Empty means the web subscription screen.
     */
    @JvmField
    val NATIVE_PRODS: MutableList<ProductModel> = ArrayList()
}
