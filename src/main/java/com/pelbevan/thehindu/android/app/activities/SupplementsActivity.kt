/*
 * Shows the supplement issues passed in the DATA intent extra as a grid whose column count comes
 * from resources, and hands SupplementsAdapter an edition-name JSON read from assets. The activity
 * gives itself to the adapter as IDownloadIssueOpenListener; its downloadAndOpenIssue checks
 * access, then downloads and opens the issue via DownloadIssueUtility. onDestroy clears that
 * utility's callbacks, and the close button only finishes.
 */
package com.pelbevan.thehindu.android.app.activities

import android.os.Bundle
import android.widget.ImageView

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.pelbevan.thehindu.android.R
import com.pelbevan.thehindu.android.app.adapters.SupplementsAdapter
import com.pelbevan.thehindu.android.app.listeners.IDownloadIssueOpenListener
import com.pelbevan.thehindu.android.app.models.IssuesModel
import com.pelbevan.thehindu.android.app.utils.CommonUtils
import com.pelbevan.thehindu.android.app.utils.DownloadIssueUtility
import com.pelbevan.thehindu.android.app.utils.SharedPreferencesUtil

import java.io.IOException

import org.json.JSONObject

class SupplementsActivity : BaseActivity() ,IDownloadIssueOpenListener {

    lateinit var supplementsRecyclerView: RecyclerView
    lateinit var close: ImageView
    lateinit var issuesList : MutableList<IssuesModel>

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_supplements)

        // The cast must yield a mutable list because the swap below writes into it.
        issuesList = intent.getSerializableExtra("DATA") as MutableList<IssuesModel>

        for (issue in issuesList){
            // Example: with selected edition E, an issue id E-sm and eight issues, the entries at
            // index 1 and 6 trade places; the size check keeps index 6 in range.
            if (issue.id == "${SharedPreferencesUtil.getInstance(this).selectedEdition}-sm" && issuesList.size>=7) {
                issuesList.swap(1,6)
            }
        }

        supplementsRecyclerView = findViewById(R.id.supplements_recycler)
        close = findViewById(R.id.close)

        supplementsRecyclerView.setHasFixedSize(true)
        supplementsRecyclerView.layoutManager = GridLayoutManager(this,
            resources.getInteger(R.integer.column_count)
        )
        supplementsRecyclerView.adapter = SupplementsAdapter(
            this,
            issuesList,
            this,
            loadJSONFromAsset()

        )

        close.setOnClickListener {
            finish()
        }


    }

    /**
     * Declared as a member extension, so it can be called only inside this activity.
     */
    fun <T> MutableList<T>.swap(index1: Int, index2: Int) {
        val tmp = this[index1] // 'this' corresponds to the list
        this[index1] = this[index2]
        this[index2] = tmp
    }

    /**
     * Reads the whole asset into one buffer sized by available(); if opening or reading throws
     * IOException, the adapter gets an empty JSONObject instead.
     */
    private fun loadJSONFromAsset(): JSONObject {
        val json: String = try {
            val inputStream = assets.open("editionNames.json")
            val size = inputStream.available()
            val buffer = ByteArray(size)
            inputStream.read(buffer)
            inputStream.close()
            String(buffer, Charsets.UTF_8)
        } catch (ex: IOException) {
            ex.printStackTrace()
            return JSONObject()
        }
        return JSONObject(json)
    }


    override fun downloadAndOpenIssue(url: String?) {
        // The download runs only inside the access-check callback, and only when the user is
        // logged in and the stored access flag is true; otherwise the tap does nothing.
        CommonUtils.checkIfUserHasAccess(this,"https://reader.example") {
            if (CommonUtils.isUserLoggedIn(this) && SharedPreferencesUtil.getInstance(this).access ) {
                DownloadIssueUtility.getInstance().downloadAndOpenIssue(this, url.toString())
            }
        }
    }

    override fun onDestroy() {
        // Clears the singleton's callbacks before this activity is destroyed, since the singleton
        // outlives it.
        DownloadIssueUtility.getInstance().clearCallBacks()
        super.onDestroy()
    }

    /**
     * Listener methods this screen has no use for are left empty.
     */
    override fun checkIfHasSupplements(model: String) {}

    override fun userNotLoggedIn() {}

}
