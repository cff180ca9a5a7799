/*
 * Tests InternalURLHandler's address helpers under Robolectric, so Uri parsing behaves as it does
 * on a device. One test runs three forms of an issue address through the epub-to-http and
 * http-to-manifest conversions and the id extraction. The other checks how cci-callback and web
 * addresses are classified and how query parameters are read.
 */
package com.valtalia.enews.protocol.internal

import android.net.Uri
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class InternalURLHandlerTest {

    /** The chain IssueUtil, the portal and the search screen use: every address of an issue gives one id. */
    @Test
    fun anIssueBaseEPubOrManifestGivesTheSameIssueId() {
        val base = "https://epaper.example/ccidist-ws/th/th_chennai/issues/2026121602/"
        // The two conversions run in sequence, so each must accept the other's suffixes: the base,
        // "content.epub" and "OPS/cciobjects.json" must all end up as base +
        // "OPS/cciobjects.json".
        for (url in listOf(base, base + "content.epub", base + "OPS/cciobjects.json")) {
            val manifest = InternalURLHandler.cciObjectJsonUrlFromHttpUrl(InternalURLHandler.httpUrlfromEPub(url))
            assertEquals(base + "OPS/cciobjects.json", manifest)
            assertEquals("2026121602", InternalURLHandler.issueIdFromIssueUrl(manifest))
        }
        // The query string is dropped, so "…OPS/cciobjects.json?x=1" becomes "…OPS/".
        assertEquals(base + "OPS/", InternalURLHandler.OPSUrlFromCCIObjectJsonUrl(base + "OPS/cciobjects.json?x=1"))
    }

    @Test
    fun callbackUrlsAreTheSdksOwnAndWebAddressesGoOutside() {
        assertTrue(InternalURLHandler.isCciArticleTouchUrl("cci-callback://article?id=a%201"))
        // The id parameter comes back percent-decoded: "a%201" becomes "a 1".
        assertEquals("a 1", InternalURLHandler.articleIdInCallback("cci-callback://article?id=a%201"))
        assertTrue(InternalURLHandler.isCciOpenImageUrl("cci-callback://openimage?index=2"))
        assertFalse(InternalURLHandler.isExternalUrl(Uri.parse("cci-callback://offline?action=getData")))
        assertTrue(InternalURLHandler.isExternalUrl(Uri.parse("https://news.example/story")))
        // An absent parameter yields an empty string, not null.
        assertEquals("", InternalURLHandler.parameterValue("cci-callback://share?target=email", "subject"))
    }
}
