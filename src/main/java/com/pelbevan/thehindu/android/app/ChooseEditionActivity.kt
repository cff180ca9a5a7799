/*
 * Lets the reader pick a newspaper edition. onCreate logs page views and binds the views.
 * fetchEditions then requests the publications list over HTTP; a non-empty result triggers a
 * Firestore read of edition display names, and the list, with the th_international entry moved
 * first, goes to EditionsAdapter together with those names. Without a connection, a no-network
 * panel replaces the list and its retry button reruns fetchEditions. A selection comes back
 * through onItemSelected, which stores the edition and picks the next screen from how this
 * activity was opened.
 */
package com.pelbevan.thehindu.android.app

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.widget.AppCompatButton
import androidx.core.content.res.ResourcesCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.androidnetworking.AndroidNetworking
import com.androidnetworking.error.ANError
import com.androidnetworking.interfaces.JSONObjectRequestListener
import com.pelbevan.thehindu.android.R
import com.pelbevan.thehindu.android.app.activities.BaseActivity
import com.pelbevan.thehindu.android.app.activities.HomePageActivity
import com.pelbevan.thehindu.android.app.activities.OnBoardingActivity
import com.pelbevan.thehindu.android.app.adapters.EditionsAdapter
import com.pelbevan.thehindu.android.app.analytics.AmplitudeEventsClass
import com.pelbevan.thehindu.android.app.analytics.EventClass
import com.pelbevan.thehindu.android.app.utils.CommonUtils
import com.pelbevan.thehindu.android.app.utils.IEditionNavListener
import com.pelbevan.thehindu.android.app.utils.SharedPreferencesUtil
import com.google.android.material.appbar.MaterialToolbar
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.google.firebase.firestore.FirebaseFirestore
import com.google.gson.Gson

import org.json.JSONArray
import org.json.JSONObject

import unnamed.EditionsModel

class ChooseEditionActivity : BaseActivity(), IEditionNavListener {
    /**
     * These are all assigned in setUIProperties, so reading one before onCreate reaches it throws.
     */
    lateinit var toolbar: MaterialToolbar
    lateinit var recyclerView: RecyclerView
    lateinit var noNetwork: LinearLayout
    lateinit var retry: AppCompatButton
    lateinit var editionsView: RelativeLayout
    lateinit var headerTextView: TextView
    lateinit var subTextView: TextView
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_choose_edition)
        val eventClass: EventClass = EventClass.getInstance(this)
        eventClass.setPageVisited(
            "ChooseEditionActivity",
            "Android",
            SharedPreferencesUtil.getInstance(this).getInstallReferrer(),
            SharedPreferencesUtil.getInstance(this).getSubscriberStatus()
        )
        setUIProperties()
        fetchEditions()
        // This runs right after fetchEditions has only started its request, so the page view does
        // not wait for the editions to load or succeed.
        AmplitudeEventsClass.getInstance(Application.getInstance()).pushPageView(
            "https://epaper.example/editionspage",
            "editionspage",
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
            SharedPreferencesUtil.getInstance(this).getLTS().toInt()
        )

    }

    private fun setUIProperties() {
        toolbar = findViewById(R.id.toolbar)
        recyclerView = findViewById(R.id.editionsRecyclerView)
        noNetwork = findViewById(R.id.no_network_layout)
        retry = findViewById(R.id.retry)
        editionsView = findViewById(R.id.editions_view)
        headerTextView = findViewById(R.id.txt_choose_edition)
        subTextView = findViewById(R.id.txt_choose_edition_sub)
        val merriweatherFont = ResourcesCompat.getFont(this, R.font.merriweather_bold)
        headerTextView.typeface = merriweatherFont
        val merriweatherNormal = ResourcesCompat.getFont(this, R.font.merriweather)
        subTextView.typeface = merriweatherNormal
        toolbar.elevation = 60f
        recyclerView.layoutManager = LinearLayoutManager(this)
        recyclerView.hasFixedSize()
        // Retry reruns the whole fetch, including the connectivity check that toggles the two
        // panels.
        retry.setOnClickListener { fetchEditions() }
    }

    /**
     * Returns the same list when nothing matches; otherwise returns a copy with the first match at
     * index 0 and everything else in its old order. Example: [a, b, c, b] with predicate it == b
     * becomes [b, a, c, b], because only the first b moves.
     */
    fun <T> moveFirstMatchToTop(list: List<T>, predicate: (T) -> Boolean): List<T> {
        val matchIndex = list.indexOfFirst(predicate)
        if (matchIndex == -1) return list

        return list.toMutableList().apply {
            val item = removeAt(matchIndex)
            add(0, item)
        }
    }

    /**
     * Reads every field of the EditionTH/EditionNames document into a map, turning each value into
     * a string with toString. The callback runs on success and on failure, so the list is still
     * shown when Firestore fails; a missing document or a failure just yields an empty map.
     */
    private fun fetchEditionsFirestore(callback: (HashMap<String, String>) -> Unit) {

        var db = FirebaseFirestore.getInstance()
        var hashMap: HashMap<String, String> = HashMap();


        FirebaseFirestore.getInstance().enableNetwork()

        FirebaseFirestore.setLoggingEnabled(true)
        db.collection("EditionTH").document("EditionNames")
            .get()
            .addOnSuccessListener { document ->
                if (document.exists()) {
                    var data = document.data
                    System.out.print(data)
                    document.data?.forEach { (field, value) ->
                        hashMap[field] = value.toString()
                    }
                }
                callback(hashMap)
            }
            .addOnFailureListener { exception ->
                System.out.print(exception.message)
                callback(hashMap)
            }


    }


    /**
     * The connectivity check only picks which panel to show; the request is asynchronous and fills
     * the adapter later from its callback.
     */
    private fun fetchEditions() {
        if (CommonUtils.isNetworkConnected()) {
            noNetwork.visibility = View.GONE
            editionsView.visibility = View.VISIBLE
            val url:String = "https://epaper.example/ccidist-ws/th/?json=true&skipSections=true&os=Android&excludePublications=*-*";
            AndroidNetworking.get(url)
                .build()
                .getAsJSONObject(object : JSONObjectRequestListener {
                    override fun onResponse(response: JSONObject?) {
                            // An empty response object leaves the list unset; otherwise get throws
                            // if publications is missing, and the cast throws if it is not a
                            // JSONArray.
                            if (response!!.length() > 0) {
                                val array: JSONArray = response.get("publications") as JSONArray
                            val gson = Gson()
                            // Gson maps each array element to an EditionsModel; an empty array
                            // skips the Firestore read and leaves the screen blank.
                            val dataList = gson.fromJson(array.toString(), Array<EditionsModel>::class.java).toList()
                            if (dataList.isNotEmpty()) {
                                    // The adapter is created only inside this callback, so the
                                    // Firestore read finishes, either way, before any edition
                                    // appears.
                                    fetchEditionsFirestore { editionNames ->
                                        val reorderedList = moveFirstMatchToTop(dataList) {
                                            it.id == "th_international"
                                        }
                                        recyclerView.adapter = EditionsAdapter(
                                            this@ChooseEditionActivity, reorderedList, this@ChooseEditionActivity, editionNames
                                        )
                                    }
                            }
                        }
                    }

                    // This path only shows a toast and records to Crashlytics: the no-network
                    // panel stays hidden, so the retry button is not offered for request errors.
                    override fun onError(anError: ANError?) {
                        Toast.makeText(
                            this@ChooseEditionActivity,
                            anError?.message,
                            Toast.LENGTH_SHORT
                        ).show()
                        FirebaseCrashlytics.getInstance()
                            .recordException(Throwable(anError?.cause))
                    }
                })
        } else {
            editionsView.visibility = View.GONE
            noNetwork.visibility = View.VISIBLE
        }
    }

    override fun onItemSelected(ID: String) {
        val preferencesUtil: SharedPreferencesUtil = SharedPreferencesUtil.getInstance(this)
        // The old value must be read before setSelectedEdition overwrites it, because an empty
        // stored edition marks a first-time choice.
        val editionId: String = preferencesUtil.getSelectedEdition()
        val editionNotSelected: Boolean = editionId.isEmpty()
        preferencesUtil.setSelectedEdition(ID)
        // Branch order matters. When the activity is opened with the FROMSETTINGS extra true, it
        // goes to HomePageActivity even on a first choice. Otherwise a first choice goes to
        // OnBoardingActivity, and a later change only logs the event and stays on this screen.
        if (intent.getBooleanExtra("FROMSETTINGS", false)) {
            startActivity(Intent(this, HomePageActivity::class.java))
            finish()
        } else if (editionNotSelected) {
            startActivity(Intent(this, OnBoardingActivity::class.java))
            finish()
        } else {
            EventClass.getInstance(this).setChangedEdition(
                preferencesUtil.getUID(),
                preferencesUtil.getUserState(),
                preferencesUtil.getSelectedEdition()
            )
        }
    }
}
