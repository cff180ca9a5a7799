package com.pelbevan.thehindu.android.app.models

/** One plan offered for the native subscription screen (filled by CommonUtils.checkIfUserHasAccess). */
class ProductModel {
    var productId: String = ""
    var termId: String = ""
    var productName: String = ""
    var cta: String = ""
    /** Benefit lines separated by "|". */
    var description: String = ""
    var banner: String = ""
}
