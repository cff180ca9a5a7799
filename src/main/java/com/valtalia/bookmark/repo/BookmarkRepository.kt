/*
 * Keeps the app's bookmarks in the database and turns them into flat display lists of header and
 * item rows, published on bookmarkFlow. Each list call cancels the previous collector and starts a
 * new one on the IO scope that regroups all bookmarks on every change of the DAO flow. Grouping is
 * either by formatted date (setDataOnMap, then generateListFromMap) or by publication and then
 * issue (groupDataByPublicationName, setDataOnOrderedMap, then generateListFromOrderedMap). The
 * publication path shares pubNameList between its two last steps, so those steps must run together
 * under pubNameMutex.
 */
package com.valtalia.bookmark.repo

import android.content.Context
import com.valtalia.bookmark.BookmarkDatabase
import com.valtalia.bookmark.data.BookmarkData
import com.valtalia.bookmark.data.BookmarkWrapper
import com.valtalia.bookmark.pMap
import com.valtalia.bookmark.utility.BookmarkUtility
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

/**
 * Each database method gets the DAO again through BookmarkDatabase.getInstance(context) and passes
 * the call through unchanged.
 */
internal class BookmarkRepository constructor(val context: Context) {

    /**
     * Under a SupervisorJob, a failed collector does not cancel repositoryScope, so later list
     * calls can still launch.
     */
    private val repositoryJob = SupervisorJob()
    private val repositoryScope = CoroutineScope(Dispatchers.IO + repositoryJob)

    /**
     * Holds one publication name per group map, in the same order as the list setDataOnOrderedMap
     * returns. generateListFromOrderedMap reads it by position.
     */
    private val pubNameList: MutableList<String> = mutableListOf()

    /** Held across setDataOnOrderedMap and generateListFromOrderedMap so one run owns pubNameList. */
    private val pubNameMutex = Mutex()

    /**
     * StateFlow drops an emitted list that equals the current value, so an unchanged regrouping
     * does not notify collectors.
     */
    private val _bookmarkFlow = MutableStateFlow(emptyList<BookmarkWrapper>())
    val bookmarkFlow: StateFlow<List<BookmarkWrapper>> = _bookmarkFlow

    fun insertBookmarkData(data: BookmarkData) =
        BookmarkDatabase.getInstance(context).bookmarkDao().insertBookmark(data)

    fun getBookmarkByIdFlow(id: String): Flow<List<BookmarkData>> =
        BookmarkDatabase.getInstance(context).bookmarkDao().getBookmarkByRefIdFlow(id)

    fun getBookmarkById(id: String): List<BookmarkData> =
        BookmarkDatabase.getInstance(context).bookmarkDao().getBookmarkByRefId(id)

    fun getAllBookmarkData(): Flow<List<BookmarkData>> =
        BookmarkDatabase.getInstance(context).bookmarkDao().getAllBookmark()

    fun deleteBookmarkData(data: BookmarkData) =
        BookmarkDatabase.getInstance(context).bookmarkDao().delete(data)

    /**
     * Runs deleteBookmarkData once for each item through pMap. An empty list deletes nothing.
     */
    suspend fun deleteMultipleBookmark(listOfBookmark: List<BookmarkData>) {
        listOfBookmark.pMap { bookmarkData ->
            deleteBookmarkData(bookmarkData)
        }
    }

    /** The collector of the last list call; a new list call cancels it, so one ordering writes the StateFlow. */
    private var listJob: Job? = null

    fun getBookmarkWrapperList() {
        // Each call launches a collector that re-emits on every change of the all-bookmarks flow,
        // in place of the one an earlier list call started.
        listJob?.cancel()
        // The collector stays active until the next list call cancels listJob.
        listJob = repositoryScope.launch {
            getAllBookmarkData().collect { allBookmarkData ->
                val mapData: LinkedHashMap<String, MutableList<BookmarkData>> =
                    setDataOnMap(allBookmarkData)
                val bookMarkWrapperList = generateListFromMap(mapData)
                _bookmarkFlow.emit(bookMarkWrapperList)
            }
        }
    }

    /**
     * Rows come out as a publication header, then for each issue an issue header followed by that
     * issue's bookmarks.
     */
    fun getNewBookmarkListOrderByPublicationName() {
        listJob?.cancel()
        listJob = repositoryScope.launch {
            getAllBookmarkData().collect { allBookmarkData ->
                val mapData: LinkedHashMap<String, MutableList<BookmarkData>> =
                    groupDataByPublicationName(allBookmarkData)

                // Building the issue maps and reading pubNameList happen in one lock section. If
                // another run cleared and refilled the names in between, headers could show the
                // wrong publication or go out of range.
                val bookMarkWrapperList = pubNameMutex.withLock {
                    val groupedHashMap: List<LinkedHashMap<String, MutableList<BookmarkData>>> =
                        setDataOnOrderedMap(mapData)

                    generateListFromOrderedMap(groupedHashMap)
                }
                _bookmarkFlow.emit(bookMarkWrapperList)
            }
        }
    }

    /**
     * Gives a one-time snapshot in the same publication and issue order without touching
     * bookmarkFlow. It shares the mutex with the flow path because both use pubNameList.
     */
    suspend fun getOrderedBookmarkInList(): List<BookmarkWrapper> {
        val allBookmarkData =
            BookmarkDatabase.getInstance(context).bookmarkDao().getAllBookmarkInList()
        val mapData = groupDataByPublicationName(allBookmarkData)
        return pubNameMutex.withLock {
            val groupedHashMap: List<LinkedHashMap<String, MutableList<BookmarkData>>> =
                setDataOnOrderedMap(mapData)
            generateListFromOrderedMap(groupedHashMap)
        }
    }

    /**
     * Groups bookmarks by publication name and keeps the order in which each name first appears.
     * Bookmarks with a null name share the "" key. For example, [A(P), B(Q), C(P)] becomes {P: [A,
     * C], Q: [B]}.
     */
    private suspend fun groupDataByPublicationName(bookmarkList: List<BookmarkData>):LinkedHashMap<String, MutableList<BookmarkData>> {
        return withContext(Dispatchers.Default) {
            val groupedHashMap = LinkedHashMap<String, MutableList<BookmarkData>>()
            bookmarkList.forEach { data ->
                val hashMapKey: String = data.publicationName ?: ""
                if (groupedHashMap.containsKey(hashMapKey)) {
                    // The current hash key is already in the hashmap, get the list of articles under this hash and add the new article
                    groupedHashMap[hashMapKey]!!.add(data)
                } else {
                    // The current article hash not in the hashmap, create a list of article for this hash and add the current article
                    groupedHashMap[hashMapKey] = mutableListOf(data)
                }
            }
            return@withContext groupedHashMap
        }
    }

    /**
     * For each publication key, in map order, this records the name in pubNameList and builds one
     * map grouping that publication's bookmarks by issueName, with null issue names under "".
     * Index i of the result lines up with pubNameList[i].
     */
    private suspend fun setDataOnOrderedMap(map:LinkedHashMap<String, MutableList<BookmarkData>>):List<LinkedHashMap<String, MutableList<BookmarkData>>> {
        return withContext(Dispatchers.Default) {
            val groupedHashMap: MutableList<LinkedHashMap<String, MutableList<BookmarkData>>> =
                mutableListOf()

            // The names are cleared first so the list holds only this run's keys and index 0
            // matches the first map.
            pubNameList.clear()
            for (key in map.keys) {
                pubNameList.add(key)
                val issueMap = LinkedHashMap<String, MutableList<BookmarkData>>()
                map[key]?.forEach { data ->
                    val hashMapKey: String = data.issueName ?: ""
                    if (issueMap.containsKey(hashMapKey)) {
                        // The current hash key is already in the hashmap, get the list of articles under this hash and add the new article
                        issueMap[hashMapKey]!!.add(data)
                    } else {
                        // The current article hash not in the hashmap, create a list of article for this hash and add the current article
                        issueMap[hashMapKey] = mutableListOf(data)
                    }
                }
                groupedHashMap.add(issueMap)
            }

            return@withContext groupedHashMap
        }
    }

    /**
     * Flattens the nested maps into display rows. For publication P with issue I1 holding 2
     * bookmarks and issue I2 holding 1, the rows are P header, I1 header, 2 items, I2 header and 1
     * item, which is 6 in all.
     */
    private suspend fun generateListFromOrderedMap(groupedHashMap: List<LinkedHashMap<String, MutableList<BookmarkData>>>):List<BookmarkWrapper> {
        return withContext(Dispatchers.Default) {
            val bookmarkWrapperList: MutableList<BookmarkWrapper> = mutableListOf()
            var index = 0
            groupedHashMap.forEach { map ->
                val bookmarkList: MutableList<BookmarkWrapper> = mutableListOf()

                //add publication
                bookmarkList.add(
                    BookmarkWrapper(
                        isParent = false,
                        parentDate = null,
                        bookmarkData = null,
                        isDate = true,
                        publicationName = pubNameList[index]
                    )
                )
                index++

                //add issue
                for (key in map.keys) {
                    // Every issue list is created with one element, so index 0 exists. The issue
                    // header also carries that first bookmark.
                    val hashMapKey: String = map[key]!![0].issueName ?: ""
                    val bookmarkWrapper =
                        BookmarkWrapper(
                            isParent = true,
                            parentDate = hashMapKey,
                            bookmarkData = map[key]?.get(0),
                            isDate = false
                        )
                    bookmarkList.add(bookmarkWrapper)

                    for (articleList: BookmarkData in map[key]!!) {
                        bookmarkList.add(
                            BookmarkWrapper(
                                isParent = false,
                                parentDate = null,
                                bookmarkData = articleList,
                                isDate = false
                            )
                        )
                    }
                }
                bookmarkWrapperList.addAll(bookmarkList)
            }
            return@withContext bookmarkWrapperList
        }
    }

    /**
     * Groups bookmarks by the string BookmarkUtility.convertMillisecIntoDate returns for data.date
     * with this pattern, using "" when it returns null. Keys keep their first-appearance order.
     */
    private suspend fun setDataOnMap(bookmarkLList: List<BookmarkData>): LinkedHashMap<String, MutableList<BookmarkData>> {
        return withContext(Dispatchers.Default) {
            val groupedHashMap = LinkedHashMap<String, MutableList<BookmarkData>>()
            bookmarkLList.forEach { data ->
                val hashMapKey: String =
                    BookmarkUtility.convertMillisecIntoDate(data.date, "dd-MM-yyy") ?: ""
                if (groupedHashMap.containsKey(hashMapKey)) {
                    // The current hash key is already in the hashmap, get the list of articles under this hash and add the new article
                    groupedHashMap[hashMapKey]!!.add(data)
                } else {
                    // The current article hash not in the hashmap, create a list of article for this hash and add the current article
                    groupedHashMap[hashMapKey] = mutableListOf(data)
                }
            }
            return@withContext groupedHashMap
        }
    }

    /**
     * Builds, for each date key, a header row marked as both parent and date, followed by one row
     * per bookmark.
     */
    private suspend fun generateListFromMap(groupedHashMap: LinkedHashMap<String, MutableList<BookmarkData>>): List<BookmarkWrapper> {
        return withContext(Dispatchers.Default) {
            val bookmarkList: MutableList<BookmarkWrapper> = mutableListOf()
            for (key: String in groupedHashMap.keys) {
                bookmarkList.add(
                    BookmarkWrapper(
                        isParent = true,
                        parentDate = key,
                        bookmarkData = groupedHashMap[key]?.get(0),
                        isDate = true
                    )
                )
                val finalList = groupedHashMap[key]?.let { groupList ->
                    if (groupList.size > 1)
                        // The group list is sorted in place by dateString, which also reorders the
                        // list held in the map. A single-item group is skipped.
                        groupList.sortBy { it.dateString }
                    groupList
                }
                finalList?.let {
                    for (articleList: BookmarkData in it) {
                        bookmarkList.add(
                            BookmarkWrapper(
                                isParent = false,
                                parentDate = null,
                                bookmarkData = articleList,
                                isDate = false
                            )
                        )
                    }
                }
            }
            return@withContext bookmarkList
        }
    }
}
