package com.pelbevan.thehindu.android.app

import com.google.gson.Gson
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import unnamed.EditionsModel

@RunWith(RobolectricTestRunner::class)
class EditionsPayloadTest {

    /** Reads "publications" as ChooseEditionActivity.fetchEditions does: a JSONArray handed to Gson. */
    private fun parse(payload: String): List<EditionsModel> {
        val array = JSONObject(payload).get("publications") as JSONArray
        return Gson().fromJson(array.toString(), Array<EditionsModel>::class.java).toList()
    }

    @Test
    fun publicationsBecomeEditionsWithTheirAndroidIssues() {
        val editions = parse(
            """{"publications":[
                {"organizationTitle":"Org","id":"th_chennai","title":"Chennai","issues":{"android":[
                  {"pageCount":12,"title":"16 Dec","url":"http://h/issue/OPS/cciobjects.json","publishedDate":"2026-12-16"}]}},
                {"organizationTitle":"Org","id":"th_international","title":"International","issues":{}}]}"""
        )
        assertEquals(listOf("th_chennai", "th_international"), editions.map { it.id })
        val issue = editions[0].issues.android.single()
        assertEquals(12, issue.pageCount)
        assertEquals("2026-12-16", issue.publishedDate)
        // Gson reads only the "android" key: without it the list is null, as Issues.kt says.
        assertNull(editions[1].issues.android)
    }
}
