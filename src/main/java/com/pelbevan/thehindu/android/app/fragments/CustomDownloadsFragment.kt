/*
 * Shows the downloaded issues grouped under their headers in a list, and reloads that list after a
 * delete. Once the view exists it reads the downloaded issues from the repository and turns the
 * flat header/item sequence into one single-entry map per header. It passes that list to the
 * adapter, with this fragment as the delete listener. On resume it runs an access check whose
 * callback logs to Crashlytics and sends a page view, and on destroy it clears the IssueManager
 * callbacks.
 */
package com.pelbevan.thehindu.android.app.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.appcompat.widget.AppCompatTextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.valtalia.administration.IssueItem
import com.valtalia.administration.repo.DownloadedIssueRepositoryImpl
import com.valtalia.enews.protocol.internal.IssueManager
import com.pelbevan.thehindu.android.R
import com.pelbevan.thehindu.android.app.Application
import com.pelbevan.thehindu.android.app.adapters.CustomDownloadsAdapter
import com.pelbevan.thehindu.android.app.analytics.AmplitudeEventsClass
import com.pelbevan.thehindu.android.app.listeners.IDeleteIssueListener
import com.pelbevan.thehindu.android.app.utils.CommonUtils
import com.pelbevan.thehindu.android.app.utils.SharedPreferencesUtil
import com.google.firebase.crashlytics.FirebaseCrashlytics

/**
 * Bundle keys that newInstance writes and onCreate reads back into param1 and param2.
 */
private const val ARG_PARAM1 = "param1"
private const val ARG_PARAM2 = "param2"

/**
 * A simple [Fragment] subclass.
 * Use the [CustomDownloadsFragment.newInstance] factory method to
 * create an instance of this fragment.
 */
class CustomDownloadsFragment : Fragment(),
    IDeleteIssueListener {

    /**
     * Assigned in onViewCreated, so listToMap (and deleteIssue, which calls it) must only run once
     * the view has been created.
     */
    lateinit var downloadsRecycler: RecyclerView
    lateinit var noData : AppCompatTextView

    private var param1: String? = null
    private var param2: String? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            param1 = it.getString(ARG_PARAM1)
            param2 = it.getString(ARG_PARAM2)
        }
    }

    override fun onDestroy() {
        // IssueManager is a process-wide singleton, so its callbacks are cleared when this
        // fragment is destroyed.
        IssueManager.getInstance().clearCallbacks()
        super.onDestroy()
    }

    override fun onResume() {
        super.onResume()
        context?.let {
            // The trailing lambda is passed to the access check, and the logging and page view
            // happen only when the check invokes it.
            CommonUtils.checkIfUserHasAccess(
                it,
                "https://paper.news.example/downloads"
            ) {
                FirebaseCrashlytics.getInstance()
                    .log("CustomDownloads Access updated")
                val instance =
                    AmplitudeEventsClass.getInstance(Application.getInstance())
                val lts =  SharedPreferencesUtil.getInstance(context)
                    .getLTS()
                instance.pushPageView(
                    "https://paper.news.example/downloads",
                    "downloads", false,
                    "", "", "", "", "", 0,
                    "", "", "", "", "", "", false,
                    "", lts.toInt()
                )
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_custom_downloads, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        downloadsRecycler = view.findViewById(R.id.downloads)
        noData = view.findViewById(R.id.noData)
        // A new repository is built on each load, so the list always comes from the repository and
        // not from a cached copy.
        val downloadedIssueRepositoryImpl = DownloadedIssueRepositoryImpl(requireContext())
        listToMap(downloadedIssueRepositoryImpl.getDownloadedIssue())
    }

    /**
     * Items are grouped by the most recent HEADER, comparing the enum name as a string. For
     * example, [HEADER A, ITEM 1, ITEM 2, HEADER B, ITEM 3] becomes {A:[1,2], B:[3]} and then
     * [{A:[1,2]}, {B:[3]}]. ITEM entries before the first header are dropped because key is still
     * empty. A repeated header title replaces the earlier list but keeps its first position in the
     * LinkedHashMap.
     */
    private fun listToMap(list: List<IssueItem>) {
        val result = LinkedHashMap<String, ArrayList<IssueItem>>()
        var key = ""
        for (listValue in list) {
            if (listValue.type.name == "HEADER") {
                key = listValue.title
                result[key] = ArrayList()
            } else if (listValue.type.name == "ITEM" && key.isNotEmpty()) {
                result[key]?.add(listValue)
            }
        }
        val keys = result.keys
        println(keys)
        val list2 = ArrayList<HashMap<String, List<IssueItem>>>()
        // Sections follow the order in which headers first appear in the source list. Each
        // map added here holds exactly one header-to-items entry.
        for ((mKey, mValue) in result) {
            list2.add(
                hashMapOf(mKey to mValue)
            )
        }
        val mapSize = list2.size
        println(mapSize)
        // The layout manager and a new adapter are set on every call, so a reload after a delete
        // rebuilds the whole list.
        downloadsRecycler.layoutManager = LinearLayoutManager(requireContext())
        downloadsRecycler.hasFixedSize()
        downloadsRecycler.adapter =
            CustomDownloadsAdapter(
                requireContext(),
                list2,
                this
            )
        // The empty message depends on the number of headers, not items, so a header with no items
        // still hides it.
        if(list2.isEmpty()){
            noData.visibility = View.VISIBLE
        }else{
            noData.visibility = View.GONE
        }
    }

    companion object {
        /**
         * Use this factory method to create a new instance of
         * this fragment using the provided parameters.
         *
         * @param param1 Parameter 1.
         * @param param2 Parameter 2.
         * @return A new instance of fragment CustomDownloadsFragment.
         */
        @JvmStatic
        fun newInstance(param1: String, param2: String) =
                CustomDownloadsFragment().apply {
                    // Fragment arguments are kept across re-creation, which is why the values go
                    // into the Bundle and not into fields.
                    arguments = Bundle().apply {
                        putString(ARG_PARAM1, param1)
                        putString(ARG_PARAM2, param2)
                    }
                }
    }

    /**
     * The position is not used to remove a single row. Instead, the whole list is read again from
     * the repository right after the delete call on IssueManager.
     */
    override fun deleteIssue(position: Int, issueId: String?) {
        IssueManager.getInstance().delete(issueId)
        val downloadedIssueRepositoryImpl = DownloadedIssueRepositoryImpl(requireContext())
        listToMap(downloadedIssueRepositoryImpl.getDownloadedIssue())
    }
}
