/*
 * Shows the user's favourited articles as a paged list and lets the user remove them.
 * onViewCreated resets the paging state and calls makeRequest, which fetches one page of favourite
 * ids at offset/limit, appends them to allIds, and passes that page's ids to getArticleDetails.
 * getArticleDetails posts those ids and appends the parsed articles to the adapter. Scrolling to
 * the bottom moves offset forward by limit and fetches the next page, but only while count differs
 * from allIds.length() and isLoading is false. deleteFavorite, called through
 * IDeleteArticleFavListener, deletes on the server, reloads from offset 0 and removes the matching
 * local bookmark on an IO coroutine.
 */
package com.pelbevan.thehindu.android.app.fragments

import android.app.ProgressDialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.Toast

import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.androidnetworking.AndroidNetworking
import com.androidnetworking.error.ANError
import com.androidnetworking.interfaces.JSONArrayRequestListener
import com.androidnetworking.interfaces.JSONObjectRequestListener
import com.valtalia.bookmark.repo.BookmarkRepository
import com.pelbevan.thehindu.android.R
import com.pelbevan.thehindu.android.app.Application
import com.pelbevan.thehindu.android.app.adapters.FavoriteArticlesAdapter
import com.pelbevan.thehindu.android.app.analytics.AmplitudeEventsClass
import com.pelbevan.thehindu.android.app.listeners.IDeleteArticleFavListener
import com.pelbevan.thehindu.android.app.models.articles.ArticleDetailModel
import com.pelbevan.thehindu.android.app.utils.CommonUtils
import com.pelbevan.thehindu.android.app.utils.SharedPreferencesUtil
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.google.gson.Gson

import java.util.ArrayList
import java.util.Locale

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch

import org.json.JSONArray
import org.json.JSONObject

/**
 * A simple [Fragment] subclass.
 * Use the [FavoritesFragment.newInstance] factory method to
 * create an instance of this fragment.
 */
class FavoritesFragment : Fragment(), IDeleteArticleFavListener {

    /**
     * Filled in onCreate from the "param1"/"param2" arguments that newInstance writes; both stay
     * null when the fragment has no arguments.
     */
    private var param1: String? = null
    private var param2: String? = null
    private lateinit var favoriteArticlesAdapter: FavoriteArticlesAdapter
    lateinit var recyclerView: RecyclerView
    lateinit var noData: LinearLayout
    /**
     * offset is the start index of the page last requested and limit is the page size. count is
     * the server's total number of favourites, taken from the last successful page response.
     */
    private var offset = 0
    private var limit = 15
    private var count = 0
    /**
     * Holds every favourite id received since the last reset; its length against count tells the
     * scroll listener whether more pages remain.
     */
    private var allIds: JSONArray = JSONArray()
    /**
     * Stays true from the start of makeRequest until its success or error callback runs, so a
     * second bottom-reached scroll cannot start an overlapping page request.
     */
    private var isLoading = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            param1 = it.getString("param1")
            param2 = it.getString("param2")
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_favorites, container, false)
    }

    /**
     * The fragment instance outlives its view, so the fields are reset here. Without this, a
     * recreated view would page on from the old offset and append to ids from the old list.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setUIProperties(view)
        allIds = JSONArray()
        offset = 0
        count = 0
        makeRequest()
    }

    override fun onResume() {
        super.onResume()
        // The page-view event is sent from the callback given to CommonUtils.checkIfUserHasAccess,
        // not directly, and only while the fragment has a context.
        context?.let { mContext ->
            CommonUtils.checkIfUserHasAccess(
                mContext,
                "https://epaper.newsapp.example/bookmarks"
            ) {
                FirebaseCrashlytics.getInstance().log("Favorites Access updated")
                val lts = SharedPreferencesUtil.getInstance(context).lts

                AmplitudeEventsClass.getInstance(Application.getInstance()).pushPageView(
                    "https://epaper.newsapp.example/bookmarks",
                    "bookmarks",
                    false,
                    "",
                    "",
                    "",
                    "",
                    "",
                    0,
                    "",
                    "",
                    "",
                    "",
                    "",
                    "",
                    false,
                    "",
                    lts.toInt()
                )
            }
        }
    }

    /**
     * Starts with the empty-state view hidden and an adapter over an empty list, with this
     * fragment as its delete listener, and installs the bottom-reached pager.
     */
    private fun setUIProperties(view: View) {
        recyclerView = view.findViewById(R.id.article_list)
        noData = view.findViewById(R.id.noData)
        noData.visibility = View.GONE
        favoriteArticlesAdapter =
            FavoriteArticlesAdapter(requireContext(), ArrayList(), this)
        recyclerView.layoutManager = LinearLayoutManager(requireContext())
        recyclerView.hasFixedSize()
        recyclerView.adapter = favoriteArticlesAdapter
        recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
            }

            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                val linearLayoutManager = recyclerView.layoutManager as LinearLayoutManager
                // canScrollVertically(1) is false once the list cannot move further down, meaning
                // the last row is at the bottom edge.
                if (!recyclerView.canScrollVertically(1)) {
                    // Reached the bottom: load the next page if more favourites remain
                    if (count != allIds.length() && !isLoading) {
                        // Example: count 40 with 15 ids loaded and no request in flight gives 15
                        // != 40, so offset goes from 0 to 15 and ids 15–29 are requested.
                        offset += limit
                        makeRequest()
                    }
                }
            }
        })
    }

    /**
     * The caller keeps the returned instance so it can dismiss that same dialog. Any exception,
     * such as requireContext on a detached fragment, is recorded and null is returned, which
     * hideDialog accepts.
     */
    private fun showDownloadProgressDialog(): ProgressDialog? {
        try {
            val downloadProgressDialog = ProgressDialog(requireContext())
            downloadProgressDialog.setTitle("Loading")
            downloadProgressDialog.setMessage(getString(com.valtalia.lib.enews.R.string.downloading_message))
            downloadProgressDialog.setCanceledOnTouchOutside(false)
            downloadProgressDialog.setCancelable(false)
            downloadProgressDialog.isIndeterminate = true
            // When the activity is finishing, the dialog is returned but never shown.
            if (!requireActivity().isFinishing && !downloadProgressDialog.isShowing) {
                downloadProgressDialog.show()
            }
            return downloadProgressDialog
        } catch (ex: Exception) {
            FirebaseCrashlytics.getInstance().recordException(ex)
        }
        return null
    }

    /**
     * Dismisses only a non-null dialog that is showing on an activity that is not finishing.
     * Exceptions, such as requireActivity after detach, are recorded rather than thrown.
     */
    private fun hideDialog(progressDialog: ProgressDialog?) {
        try {
            if (!requireActivity().isFinishing && progressDialog != null && progressDialog.isShowing) {
                progressDialog.dismiss()
            }
        } catch (ex: Exception) {
            FirebaseCrashlytics.getInstance().recordException(ex)
        }
    }

    /**
     * Requests one page for the user id stored in preferences, sending a header value from
     * preferences. Only a response with code 0 and status true updates count and allIds; any other
     * response just clears isLoading.
     */
    private fun makeRequest() {
        isLoading = true
        AndroidNetworking.get("https://uf.newsapp.example/favourites?userId=${SharedPreferencesUtil.getInstance(requireContext()).uid}&pub=${"THEP".lowercase()}&offset=$offset&limit=$limit")
            .addHeaders(
                "x-client-auth",
                SharedPreferencesUtil.getInstance(requireContext()).pianoToken
            )
            .build().getAsJSONObject(object : JSONObjectRequestListener {
                override fun onResponse(response: JSONObject?) {
                    isLoading = false
                    try {
                        // A null response throws at response!!, and a wrongly typed count or data
                        // throws at the casts below; the catch records both.
                        if (response!!.length() > 0 && response.has("code") && response["code"] == 0 && response["status"] == true) {
                            count = response["count"] as Int
                            val ids: JSONArray = response["data"] as JSONArray
                            for (i in 0 until ids.length()) {
                                allIds.put(ids[i])
                            }
                            // This tests allIds rather than the current page, so the empty-state
                            // view appears only when no favourites at all have arrived since the
                            // last reset.
                            if (allIds.length() > 0) {
                                noData.visibility = View.GONE
                                // Only this page's ids are sent for details, because the adapter
                                // already holds the articles of earlier pages.
                                getArticleDetails(ids)
                            } else {
                                noData.visibility = View.VISIBLE
                            }
                        }
                    } catch (ex: Exception) {
                        FirebaseCrashlytics.getInstance().recordException(ex)
                    }
                }

                override fun onError(anError: ANError?) {
                    isLoading = false
                    // Steps offset back one page so the next bottom-reached scroll asks for the
                    // same page again. Example: offset 15 is advanced to 30, the request fails,
                    // offset returns to 15, and the next scroll requests 30 again. The offset >=
                    // limit guard keeps the first page at 0.
                    if (offset >= limit) offset -= limit
                    // Existing rows stay visible when a later page fails; the empty-state view is
                    // shown only if nothing was ever loaded.
                    if (allIds.length() == 0) noData.visibility = View.VISIBLE
                }
            })
    }

    /**
     * Posts the page's ids and appends the returned article details to the adapter, with a
     * progress dialog shown for the duration of the request.
     */
    private fun getArticleDetails(ids: JSONArray) {
        val jsonObject = JSONObject()
        jsonObject.put("ids", ids)
        val publicationId = "THEP".lowercase()
        // Sends only the first two characters of the lowercased publication code, whereas
        // makeRequest sends the full lowercased code.
        jsonObject.put("pub", publicationId.substring(0, 2))
        val downloadProgressDialog = showDownloadProgressDialog()
        AndroidNetworking.post("https://uf.newsapp.example/getarticles")
            .addHeaders(
                "x-client-auth",
                SharedPreferencesUtil.getInstance(requireContext()).pianoToken
            )
            .addJSONObjectBody(jsonObject)
            .build().getAsJSONArray(object : JSONArrayRequestListener {
                override fun onResponse(response: JSONArray?) {
                    hideDialog(downloadProgressDialog)
                    // An empty array changes neither the adapter nor the empty-state view.
                    if (response!!.length() > 0) {
                        // Gson maps the whole JSON array into ArticleDetailModel objects, which
                        // are then copied into a mutable list for addItems.
                        val articles = Gson().fromJson(
                            response.toString(),
                            Array<ArticleDetailModel>::class.java
                        )?.toMutableList()

                        if (!articles.isNullOrEmpty()) {
                            noData.visibility = View.GONE
                            favoriteArticlesAdapter.addItems(articles)
                        } else {
                            noData.visibility = View.VISIBLE
                        }
                    }
                }

                override fun onError(anError: ANError?) {
                    hideDialog(downloadProgressDialog)
                    // Any failure here shows the empty-state view, even when earlier pages are
                    // already listed.
                    noData.visibility = View.VISIBLE
                }
            })
    }

    /**
     * newInstance stores the two strings under the same keys that onCreate reads back.
     */
    companion object {
        /**
         * Use this factory method to create a new instance of
         * this fragment using the provided parameters.
         *
         * @param param1 Parameter 1.
         * @param param2 Parameter 2.
         * @return A new instance of fragment FavoritesFragment.
         */
        @JvmStatic
        fun newInstance(param1: String, param2: String) =
            FavoritesFragment().apply {
                arguments = Bundle().apply {
                    putString("param1", param1)
                    putString("param2", param2)
                }
            }
    }

    /**
     * Deletes by the stored user id, the model's articleId (null when the model is null) and the
     * full lowercased publication code. Success rebuilds the list from the first page. count is
     * not cleared here, but the next successful makeRequest overwrites it.
     */
    override fun deleteFavorite(model: ArticleDetailModel?) {
        val jsonObject = JSONObject()
        jsonObject.put("userId", SharedPreferencesUtil.getInstance(requireContext()).uid)
        jsonObject.put("articleId", model?.articleId)
        jsonObject.put("pub", "THEP".lowercase(Locale.ROOT))
        AndroidNetworking.delete("https://uf.newsapp.example/favourites")
            .addHeaders(
                "x-client-auth",
                SharedPreferencesUtil.getInstance(requireContext()).pianoToken
            )
            .addHeaders("Content-Type", "application/json")
            .addJSONObjectBody(jsonObject)
            .build().getAsJSONObject(object : JSONObjectRequestListener {
                override fun onResponse(response: JSONObject?) {
                    // Resetting before makeRequest stops the reloaded first page from being
                    // appended to stale ids at a stale offset.
                    allIds = JSONArray()
                    offset = 0
                    favoriteArticlesAdapter.clearItems()
                    makeRequest()

                    // Runs the local bookmark lookup and delete off the main thread.
                    val ctx = requireContext()
                    // This standalone scope is not tied to the fragment's lifecycle, so the local
                    // delete continues even after the fragment goes away.
                    CoroutineScope(Dispatchers.IO).launch {
                        try {
                            val bookmarkRepository = BookmarkRepository(ctx)
                            // first() takes a single snapshot of the bookmark flow instead of
                            // collecting its later updates.
                            val list = bookmarkRepository.getAllBookmarkData().first()
                            print(list)

                            val articleToBeDeleted = list.filter { it.refId == model?.articleId }
                            print(articleToBeDeleted)

                            // When several bookmarks share the refId, only the first one is
                            // deleted; when none match, nothing is deleted.
                            if (articleToBeDeleted.isNotEmpty()) {
                                bookmarkRepository.deleteBookmarkData(articleToBeDeleted[0])
                            }

                        } catch (ex: Exception) {
                            FirebaseCrashlytics.getInstance().recordException(ex)
                        }
                    }
                }

                override fun onError(anError: ANError?) {
                    // On failure the list and paging state are left as they were, and only a toast
                    // is shown.
                    Toast.makeText(requireContext(), "Something went wrong!", Toast.LENGTH_LONG).show()
                }
            })
    }
}
