package com.valtalia.bookmark.view

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.valtalia.bookmark.data.BookmarkWrapper
import com.valtalia.bookmark.repo.BookmarkRepository
import com.valtalia.bookmark.data.BookmarkData
import com.valtalia.bookmark.repo.resetBookmarkDatabase
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import android.os.Looper
import java.io.File
import java.util.Calendar

@RunWith(RobolectricTestRunner::class)
class BookmarkAdapterTest {

    @After
    fun closeDatabase() = resetBookmarkDatabase()

    @Test
    fun bindsPublicationIssueAndBookmarkRowsOfTheRepositoryList() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val thumb = File(activity.cacheDir, "a1.png").apply {
            outputStream().use { Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        }
        val repo = BookmarkRepository(activity)
        repo.insertBookmarkData(sampleArticle(at(2024, 5, 3, 10), thumb.path))
        repo.insertBookmarkData(samplePage(at(2024, 5, 3, 11)))

        val clicks = mutableListOf<Pair<String?, Int>>()
        val adapter = BookmarkAdapter(object : OnBookMarkClickedListener {
            override fun onBookmarkClicked(item: BookmarkWrapper, position: Int) {
                clicks += item.data?.refId to position
            }
        })
        val list = RecyclerView(activity).apply { layoutManager = LinearLayoutManager(activity); this.adapter = adapter }
        activity.setContentView(list)
        adapter.submitList(runBlocking { repo.getOrderedBookmarkInList() })
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(8000, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 1000, 8000)
        // Each bookmark row finishes binding on the main thread after its thumbnail is read on IO.
        val deadline = System.currentTimeMillis() + 5_000
        do {
            Thread.sleep(10)
            shadowOf(Looper.getMainLooper()).idle()
        } while (list.findViewHolderForAdapterPosition(5)?.let { (it as BookMarkDataVH).binding.viewSeperator.background } == null &&
            System.currentTimeMillis() < deadline)

        val holders = (0 until adapter.itemCount).map { list.findViewHolderForAdapterPosition(it)!! }
        assertEquals(
            listOf("Pub Delhi", "Head 03 May 2024", "Item Page 5", "Pub Chennai", "Head 02 May 2024", "Item Rains lash the coast"),
            holders.map {
                when (it) {
                    is BookmarkPubHeaderVH -> "Pub ${it.binding.tvPubName.text}"
                    is BookmarkHeaderVH -> "Head ${it.binding.tvHeader.text}"
                    else -> "Item ${(it as BookMarkDataVH).binding.tvTitle.text}"
                }
            })
        val page = holders[2] as BookMarkDataVH
        val article = holders[5] as BookMarkDataVH
        assertEquals("Page in issue 03 May 2024", page.itemView.contentDescription)
        assertEquals("Article in issue 02 May 2024 Rains lash the coast", article.itemView.contentDescription)
        // Only the article has a thumbnail file; a section's last row ends white, the list's last gray.
        assertEquals(listOf(View.GONE, View.VISIBLE), listOf(page.binding.ivThumb.visibility, article.binding.ivThumb.visibility))
        assertEquals(Color.WHITE, (page.binding.viewSeperator.background as ColorDrawable).color)
        assertEquals(0xFFDDDDDD.toInt(), (article.binding.viewSeperator.background as ColorDrawable).color)
        assertEquals(View.GONE, (holders[0] as BookmarkPubHeaderVH).binding.viewPubDivider.visibility)

        article.itemView.performClick()
        assertEquals(listOf<Pair<String?, Int>>("a1" to 5), clicks)
    }
}

private fun at(year: Int, month: Int, day: Int, hour: Int): Long =
    Calendar.getInstance().apply { clear(); set(year, month - 1, day, hour, 0) }.timeInMillis

private fun sampleArticle(date: Long, thumbPath: String?) = BookmarkData(
    "a1", "chennai-0502", "http://localhost/chennai-0502/OPS/cciobjects.json", 1, date,
    "2024-05-02", "Chennai", "02 May 2024", "Rains lash the coast", "Chennai, 02 May 2024", thumbPath
)

private fun samplePage(date: Long) = BookmarkData(
    "p5", "delhi-0503", "http://localhost/delhi-0503/OPS/cciobjects.json", 0, date,
    "2024-05-03", "Delhi", "03 May 2024", "5", "Delhi, 03 May 2024", null
)
