/*
 * Runs archive searches against the portal's search service and lists the matching articles. The
 * button, the IME search action or Enter calls search. search sends one GET request, tags it with
 * searchNumber so that only the latest answer is shown, and passes the parsed Response to show and
 * remember. When the fragment is recreated, the copy in PreferenceUtil is shown again and the
 * tapped position saved by ResultsAdapter is scrolled to.
 */
package com.valtalia.nativesearchkit.search

import android.content.Context
import android.os.Bundle
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.Button
import android.widget.EditText
import android.widget.ProgressBar
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.androidnetworking.AndroidNetworking
import com.androidnetworking.error.ANError
import com.androidnetworking.interfaces.JSONObjectRequestListener
import com.google.gson.Gson
import com.google.gson.JsonSyntaxException
import com.valtalia.enews.Doc
import com.valtalia.enews.Response
import com.valtalia.enews.settings.CCISettingsManager
import com.valtalia.lib.enews.R
import com.valtalia.nativesearchkit.PreferenceUtil
import com.valtalia.nativesearchkit.PreferenceUtilImpl
import kotlinx.coroutines.launch
import org.json.JSONObject
import java.net.URLEncoder

/**
 * The archive search: a text field whose words are looked up in the articles of the portal's issues
 * (the portal's search service, "<portalUrl><search path>"), and the list of matching articles,
 * newest issue first. A tap on a result goes to the host's (or parent fragment's)
 * [OnItemClickedListener]. The last search (text, answer, tapped position) is kept in the kit's
 * preferences, and shown again when the screen is recreated.
 */
class SearchFragment : Fragment() {

    companion object {
        private const val ARG_PORTAL_URL = "portalUrl"
        private const val ARG_SINGLE_PUB = "singlePub"
        private const val ARG_PUBLICATION_ID = "publicationID"
        private const val ARG_START_POINT = "startPoint"
        /**
         * Every search asks only for the first ROWS results (start=0), so at most 50 are listed
         * however many are found.
         */
        private const val ROWS = 50

        /**
         * [singlePub] limits the search to [publicationID]'s issues; otherwise every publication of
         * the portal is searched. [startPoint] names the screen the search was opened from.
         */
        @JvmStatic
        fun newInstance(portalUrl: String, singlePub: Boolean, publicationID: String, startPoint: String): SearchFragment =
            SearchFragment().apply {
                arguments = Bundle().apply {
                    putString(ARG_PORTAL_URL, portalUrl)
                    putBoolean(ARG_SINGLE_PUB, singlePub)
                    putString(ARG_PUBLICATION_ID, publicationID)
                    putString(ARG_START_POINT, startPoint)
                }
            }
    }

    private var listener: OnItemClickedListener? = null
    private lateinit var preferences: PreferenceUtil
    private lateinit var searchText: EditText
    private lateinit var resultCount: TextView
    private lateinit var message: TextView
    private lateinit var progress: ProgressBar
    private lateinit var results: RecyclerView
    private val adapter = ResultsAdapter()
    /** Answers to searches other than the latest are dropped. */
    private var searchNumber = 0

    /**
     * Read from the arguments on each use; absent values become an empty string.
     */
    private val portalUrl get() = requireArguments().getString(ARG_PORTAL_URL, "")
    private val singlePub get() = requireArguments().getBoolean(ARG_SINGLE_PUB)
    private val publicationId get() = requireArguments().getString(ARG_PUBLICATION_ID, "")

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The parent fragment is asked first, then the host activity. With neither, a tap only
        // saves its position.
        listener = parentFragment as? OnItemClickedListener ?: context as? OnItemClickedListener
    }

    override fun onDetach() {
        listener = null
        super.onDetach()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_search, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        preferences = PreferenceUtilImpl(requireActivity().application)
        searchText = view.findViewById(R.id.search_text)
        resultCount = view.findViewById(R.id.search_result_count)
        message = view.findViewById(R.id.search_message)
        progress = view.findViewById(R.id.search_progress)
        results = view.findViewById(R.id.search_results)
        results.layoutManager = LinearLayoutManager(requireContext())
        results.adapter = adapter

        view.findViewById<Button>(R.id.search_button).setOnClickListener { search(searchText.text.toString()) }
        searchText.setOnEditorActionListener { _, actionId, event ->
            val enter = event != null && event.keyCode == KeyEvent.KEYCODE_ENTER && event.action == KeyEvent.ACTION_DOWN
            if (actionId == EditorInfo.IME_ACTION_SEARCH || enter) {
                search(searchText.text.toString())
                true
            } else {
                false
            }
        }

        // Saved results are shown only on recreation and only after a search has been remembered,
        // because a fresh screen resets KEY_IS_VALUE_SAVED below.
        if (savedInstanceState != null && preferences.getBoolean(PreferenceUtil.KEY_IS_VALUE_SAVED)) {
            searchText.setText(preferences.getString(PreferenceUtil.KEY_SEARCHED_TEXT))
            show(preferences.searchedData, preferences.getInt(PreferenceUtil.KEY_NUMBER_OF_RESULT))
            // The saved position is used only if it lies inside the restored list; a saved 12 with
            // 10 results is ignored.
            if (preferences.savedPosition in 0 until adapter.itemCount) {
                results.scrollToPosition(preferences.savedPosition)
            }
        } else {
            // A new screen stores its arguments in the preferences and marks no search as saved. A
            // recreation before any search therefore shows an empty list, not an older search's
            // results.
            val args = requireArguments()
            lifecycleScope.launch {
                preferences.saveString(PreferenceUtil.KEY_PORTAL_URL, portalUrl)
                preferences.saveBoolean(PreferenceUtil.KEY_SHOULD_SEARCH_SINGLE_PUB, singlePub)
                preferences.saveString(PreferenceUtil.KEY_PUBLICATION_ID, publicationId)
                preferences.saveString(PreferenceUtil.KEY_START_POINT_OF_SEARCH, args.getString(ARG_START_POINT, ""))
                preferences.saveBoolean(PreferenceUtil.KEY_IS_VALUE_SAVED, false)
            }
        }
    }

    /**
     * Looks the words of [text] up. Blank text is no search: the list is emptied and nothing is
     * asked of the server.
     */
    private fun search(text: String) {
        val query = text.trim()
        // The number rises even for blank text, so clearing the field also drops any answer still
        // on its way. Search "tax", then search "", and the answer for "tax" is ignored.
        val number = ++searchNumber
        message.visibility = View.GONE
        if (query.isEmpty()) {
            progress.visibility = View.GONE
            show(emptyList(), 0)
            resultCount.visibility = View.GONE
            // A blank search is remembered too: empty text, no answer and 0 results.
            remember(query, null)
            return
        }
        progress.visibility = View.VISIBLE
        AndroidNetworking.get(searchUrl(query)).build().getAsJSONObject(object : JSONObjectRequestListener {
            override fun onResponse(response: JSONObject?) {
                // Dropped when a newer search has started, or when the fragment has no view,
                // because the view fields belong to that view's layout.
                if (number != searchNumber || view == null) return
                progress.visibility = View.GONE
                // A null response gives a null string, which Gson turns into null; malformed JSON
                // is caught. Both cases end in the error message.
                val answer = try {
                    Gson().fromJson(response?.toString(), Response::class.java)
                } catch (e: JsonSyntaxException) {
                    null
                }
                if (answer == null) {
                    showError()
                    return
                }
                // The count shows numFound, which can exceed the list: 120 found shows 120 while
                // at most 50 rows are listed.
                show(answer.docs, answer.numFound)
                if (answer.docs.isEmpty()) {
                    message.setText(R.string.search_no_results)
                    message.visibility = View.VISIBLE
                }
                remember(query, answer)
            }

            override fun onError(anError: ANError?) {
                if (number != searchNumber || view == null) return
                progress.visibility = View.GONE
                showError()
            }
        })
    }

    private fun searchUrl(query: String): String {
        val settings = CCISettingsManager.getCCIEmbedKitSettings()
        // The path falls back to "search" when the settings are missing or give an empty path.
        val path = settings?.searchPath?.takeIf { it.isNotEmpty() } ?: "search"
        // A slash is added only when missing. "<portal>" with "tax rate" gives
        // "<portal>/search?q=tax+rate&start=0&rows=50", because URLEncoder turns the space into +.
        val portal = if (portalUrl.endsWith("/")) portalUrl else "$portalUrl/"
        val url = StringBuilder(portal).append(path)
            .append("?q=").append(URLEncoder.encode(query, "UTF-8"))
            .append("&start=0&rows=").append(ROWS)
        // The sort parameter is added only when the settings give a non-empty order.
        settings?.searchSortedBy?.takeIf { it.isNotEmpty() }?.let { url.append("&sort=").append(URLEncoder.encode(it, "UTF-8")) }
        // Without a publication id, the search covers all publications even when singlePub is set.
        if (singlePub && publicationId.isNotEmpty()) {
            url.append("&pub=").append(URLEncoder.encode(publicationId, "UTF-8"))
        }
        return url.toString()
    }

    private fun show(docs: List<Doc>, found: Int) {
        adapter.submit(docs)
        // The plurals resource picks its form from found and also puts found into the text.
        resultCount.text = resources.getQuantityString(R.plurals.search_result_count, found, found)
        resultCount.visibility = if (docs.isEmpty()) View.GONE else View.VISIBLE
    }

    /**
     * Nothing is remembered here, so after a failure the preferences still hold the last
     * successful or blank search.
     */
    private fun showError() {
        show(emptyList(), 0)
        message.setText(R.string.search_failed)
        message.visibility = View.VISIBLE
    }

    private fun remember(query: String, answer: Response?) {
        lifecycleScope.launch {
            preferences.saveString(PreferenceUtil.KEY_SEARCHED_TEXT, query)
            preferences.saveSearchedDataAsString(answer)
            // The saved flag is written last, after the text, the answer and the count.
            preferences.saveInt(PreferenceUtil.KEY_NUMBER_OF_RESULT, answer?.numFound ?: 0)
            preferences.saveBoolean(PreferenceUtil.KEY_IS_VALUE_SAVED, true)
        }
    }

    private inner class ResultsAdapter : RecyclerView.Adapter<ResultsAdapter.Holder>() {
        private var docs: List<Doc> = emptyList()

        fun submit(list: List<Doc>) {
            docs = list
            // No diff is computed, so the whole list is bound again.
            notifyDataSetChanged()
        }

        override fun getItemCount() = docs.size

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
            Holder(LayoutInflater.from(parent.context).inflate(R.layout.item_search_result, parent, false))

        override fun onBindViewHolder(holder: Holder, position: Int) {
            val doc = docs[position]
            holder.headline.text = doc.articleheadline?.firstOrNull().orEmpty()
            // Joins the issue name and the page label with " · "; either part is left out when
            // null, and the page also when it is empty.
            holder.issue.text = listOfNotNull(doc.issue_name, doc.pageno?.takeIf { it.isNotEmpty() }?.let { getString(R.string.search_page, it) })
                .joinToString(" · ")
            holder.snippet.text = doc.content?.firstOrNull().orEmpty()
            holder.itemView.setOnClickListener {
                // The position is read at tap time rather than at bind, so it stays right after
                // the list changes; NO_POSITION means the row is being removed.
                val tapped = holder.bindingAdapterPosition
                if (tapped == RecyclerView.NO_POSITION) return@setOnClickListener
                // Saved before the listener runs, so a recreated screen can scroll back to the
                // tapped result.
                preferences.saveSelectedPosition(tapped)
                listener?.onItemClicked(docs[tapped])
            }
        }

        inner class Holder(view: View) : RecyclerView.ViewHolder(view) {
            val headline: TextView = view.findViewById(R.id.search_item_headline)
            val issue: TextView = view.findViewById(R.id.search_item_issue)
            val snippet: TextView = view.findViewById(R.id.search_item_snippet)
        }
    }
}
