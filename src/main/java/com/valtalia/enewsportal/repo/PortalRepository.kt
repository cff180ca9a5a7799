package com.valtalia.enewsportal.repo

import android.content.Context
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.androidnetworking.AndroidNetworking
import com.androidnetworking.error.ANError
import com.androidnetworking.interfaces.JSONObjectRequestListener
import com.google.gson.Gson
import com.valtalia.enews.settings.CCISettingsManager
import com.valtalia.enewsportal.data.IssueResponse
import com.valtalia.enewsportal.data.PublicationInfo
import com.valtalia.enewsportal.data.PublicationResponse
import com.valtalia.enewsportal.utils.PortalUtility
import com.valtalia.enewsportal.utils.Resource
import org.json.JSONObject
import java.io.File

/**
 * The portal's listings, asked of the server the portal URL names: its publications
 * ("<portal>publications/?json=true") and a publication's issues ("<publication url>issues/?…").
 * Each answer is also kept in a file below filesDir/portal; a failed request (e.g. offline) hands
 * that copy back with its error.
 */
class PortalRepository(context: Context) {
    private val cacheDir = File(context.filesDir, "portal")

    fun publications(): LiveData<Resource<PublicationResponse>> {
        val cache = File(cacheDir, "publications.json")
        val url = CCISettingsManager.getCCIEmbedKitSettings().portalUrl + "publications/?json=true"
        return fetch(url, PublicationResponse::class.java, cache, { PortalUtility.parsePublicationsJSONFileToPOJO(cache.path) }) { response ->
            // The kept issue lists of publications no longer listed go.
            PortalUtility.removeDirectoriesNotMatchingNames(cacheDir, response.publications.mapNotNull { PortalUtility.getPubIdFromUrl(it.url) })
        }
    }

    fun issues(publication: PublicationInfo): LiveData<Resource<IssueResponse>> {
        val pubId = PortalUtility.getPubIdFromUrl(publication.url)
        val cache = File(cacheDir, "$pubId/issues.json")
        val query = PortalUtility.prepareIssueQueryWithParams(ISSUE_LIMIT, false, pubId, false, false, "")
        return fetch(publication.url + query, IssueResponse::class.java, cache, { PortalUtility.parseIssuesJSONFileToPOJO(cache.path) })
    }

    private fun <T : Any> fetch(url: String, type: Class<T>, cache: File, cached: () -> T?, onFresh: (T) -> Unit = {}): LiveData<Resource<T>> {
        val result = MutableLiveData<Resource<T>>(Resource.loading(null))
        AndroidNetworking.get(url).build().getAsJSONObject(object : JSONObjectRequestListener {
            override fun onResponse(response: JSONObject) {
                val data = Gson().fromJson(response.toString(), type)
                PortalUtility.savePOJOJsonToFile(data, cache.path)
                onFresh(data)
                result.value = Resource.success(data)
            }

            override fun onError(anError: ANError) {
                result.value = Resource.error(anError.message ?: url, if (cache.exists()) cached() else null)
            }
        })
        return result
    }

    companion object {
        /** How many of a publication's newest issues are listed. */
        const val ISSUE_LIMIT = 30
    }
}
