/*
 * Shows the saved bookmarks in a RecyclerView and shows a placeholder view instead when there are
 * none. Once the view exists, it starts collecting the repository's bookmark flow, which it ties
 * to the view's lifecycle. Each emitted list goes to the adapter, and the placeholder's visibility
 * is set from it. Only after that collector is launched does it ask the repository for the list
 * ordered by publication name. Row clicks come back through this fragment as the adapter's
 * listener.
 */
package com.valtalia.enews.reader

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.valtalia.bookmark.data.BookmarkWrapper
import com.valtalia.bookmark.repo.BookmarkRepository
import com.valtalia.bookmark.view.BookmarkAdapter
import com.valtalia.bookmark.view.OnBookMarkClickedListener
import com.valtalia.bookmark.view.OnBookmarkListener
import com.valtalia.lib.enews.R
import kotlinx.coroutines.launch

/**
 * The reader's bookmarks destination: every saved bookmark, grouped by publication and issue as
 * BookmarkAdapter shows them. A tap hands the bookmark to the hosting screen's OnBookmarkListener
 * (ReaderActivity opens its page or article).
 */
class BookmarksFragment : Fragment(), OnBookMarkClickedListener {

    /**
     * Created with the fragment rather than the view, so the same adapter is attached again to
     * each newly inflated list.
     */
    private val adapter = BookmarkAdapter(this)

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.reader_bookmarks_fragment, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val list: RecyclerView = view.findViewById(R.id.reader_bookmark_list)
        val empty: View = view.findViewById(R.id.reader_bookmark_empty)
        list.layoutManager = LinearLayoutManager(requireContext())
        list.adapter = adapter

        val repository = BookmarkRepository(requireContext().applicationContext)
        viewLifecycleOwner.lifecycleScope.launch {
            // Collection runs only while the view is at least STARTED. It is cancelled when the
            // view stops and restarted on the next start, so the list and placeholder are
            // refreshed from the flow each time.
            viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
                repository.bookmarkFlow.collect { bookmarks ->
                    adapter.submitList(bookmarks)
                    // Each emission decides the placeholder afresh, so for example deleting the
                    // last bookmark shows it again.
                    empty.visibility = if (bookmarks.isEmpty()) View.VISIBLE else View.GONE
                }
            }
        }
        // Requested on every view creation, so returning to this destination asks the repository
        // again.
        repository.getNewBookmarkListOrderByPublicationName()
    }

    override fun onBookmarkClicked(item: BookmarkWrapper, position: Int) {
        // A row whose data is null does nothing. So does a click when the host activity does not
        // implement OnBookmarkListener.
        val bookmark = item.data ?: return
        (activity as? OnBookmarkListener)?.onBookmarkClicked(bookmark)
    }
}
