/*
 * Article builds one article from its JSON entry: metadata, resource file sizes, the HTML and
 * image references, photo models and an optional widget. The constructor must call its parsers in
 * this order. parseAttributes first sets lastRev, which parseResources stamps onto every resource
 * file. parseContents then sets htmlFile, which createArticleHtmlReference needs to build the
 * revisioned URL. Geometry helpers divide by the dimensions of page, so page must be set before
 * parseContourList, getNormalizedBoundingRect or pageCoverage run. pageCoverage turns the stored
 * contours, which are fractions of the page, into a whole-number percentage string.
 */
package com.valtalia.enews.model

import android.graphics.PointF
import android.graphics.RectF
import android.util.Log

import com.valtalia.enews.util.FileBatchIO
import com.valtalia.enews.util.FileManager
import com.valtalia.enews.util.HTMLParserUtil

import org.json.JSONException
import org.json.JSONObject
import org.jsoup.Jsoup

import kotlin.math.max

class Article {

    var index: Int = 0

    var name: String? = null
        private set

    var header: String? = null
        private set

    var openedFromJumpArticleId: String? = null

    var jumpTo: String? = null

    var jumpOriginArticleId: String? = null

    var articleUrl: String? = null
        private set

    var htmlFile: String? = null
        private set

    var page: Page? = null

    var group: ArticleGroup? = null

    var groupPos: Int = 0

    var imageFile: String? = null
        private set
    var articleHtmlString: String? = null
        private set
    private var hasTableInArticle: Boolean = false
    var articleHtmlUrl: String? = null
        private set

    var articleHeaderHtmlFile: String? = null
        private set

    var headHtmlFile: String? = null
        private set
    var bodyHtmlFile: String? = null
        private set
    var captionHtmlFile: String? = null
        private set
    var subHead: String? = null
        private set
    private var objectXPos: Long = 0
    private var objectYPos: Long = 0
    private var objectWidth: Long = 0
    private var objectHeight: Long = 0
    var statisticsDescription: String? = null
        private set
    var size: Long = 0
        private set
    var sizeOfGreatestFile: Long = 0
        private set
    /**
     * Maps each resource file name to its byte size from the "resources" object; its key set is
     * what getFiles returns.
     */
    val fileSizes: MutableMap<String, Long> = HashMap()
    var bodyText: String? = null
        private set

    var cCIArticleWidgetModel: CCIArticleWidgetModel? = null

    var byLine = ""
        private set

    var teaserText = ""
        private set

    var onlineURL = ""
        private set

    var mOPSDirPath: String? = null
        private set
    private var jsonUrl: String? = null
    private val mCCIArticleImageModels: MutableList<CCIArticleImageModel> = mutableListOf()
    /**
     * Polygons in page-relative coordinates (0..1 on each axis), filled only by parseContourList.
     */
    private var contourList: List<List<PointF>> = emptyList()

    var cutoutFilePath = "_cutout.pdf"

    var lastRev = ""

    /**
     * Maps each file name to the revision used for it: the article's lastRev for plain resources,
     * or an image's own lastRev for image resources.
     */
    val lastRevMapForFiles: HashMap<String, String> = HashMap()

    var parentIssueId: String? = null

    var isDummy = false
        private set

    val id: String

    // Placeholder article that only carries an id
    constructor(id: String) {
        isDummy = true
        this.id = id
    }

    @Throws(JSONException::class)
    constructor(json: JSONObject, opsDirPath: String, jsonUrl: String) {
        mOPSDirPath = opsDirPath
        isDummy = false
        id = json.getString("id")
        // Keeps only the part before the last "/OPS/", e.g. "base/x/OPS/a.json" becomes "base/x";
        // createArticleHtmlReference adds "/OPS/" back.
        this.jsonUrl = jsonUrl.substringBeforeLast("/OPS/")

        if (json.has("articleHeader")) {
            articleHeaderHtmlFile = json.getString("articleHeader")
        }

        // Check for attributes
        parseAttributes(json)

        // Check for resources
        parseResources(json)

        // Check for contents: Html, image, anker, ...
        parseContents(json)

        // save the url/references for adding the last revision number
        createArticleHtmlReference()
    }

    @Throws(JSONException::class)
    private fun parseResources(json: JSONObject) {
        if (json.has("resources")) {
            val resourcesJson = json.getJSONObject("resources")
            val i = resourcesJson.keys()
            while (i.hasNext()) {
                val key = i.next()
                // Names ending in "_header.html" or "_body.html" also set the head and body files;
                // every key, matched or not, is still counted in the sizes below.
                if (key.endsWith("_header.html")) {
                    headHtmlFile = key
                } else if (key.endsWith("_body.html")) {
                    bodyHtmlFile = key
                }
                val sizeString = resourcesJson.getString(key)
                val size = sizeString.toLong()
                // The guard keeps a key from being counted twice. With sizes "100" and "300", size
                // ends at 400 and sizeOfGreatestFile at 300.
                if (!fileSizes.containsKey(key)) {
                    fileSizes[key] = size
                    this.size += size
                    sizeOfGreatestFile = max(sizeOfGreatestFile, size)
                }
            }

            // add articles last rev to the files
            val files = getFiles()
            for (file in files) {
                lastRevMapForFiles[file] = lastRev
            }
        }
    }

    @Throws(JSONException::class)
    private fun parseContents(json: JSONObject) {
        if (json.has("content")) {
            val contentArray = json.getJSONArray("content")
            for (idx in 0 until contentArray.length()) {
                val contentObj = contentArray.getJSONObject(idx)
                // A later "Text" entry replaces an earlier one, so the last one decides htmlFile
                // and articleUrl (OPS dir plus reference).
                if (contentObj.getString("kind") == "Text") {
                    htmlFile = contentObj.getString("reference")
                    articleUrl = mOPSDirPath + htmlFile
                }

                if (contentObj.has("type") && contentObj.getString("type") != null && contentObj.getString("type").isNotEmpty()) {
                    if (contentObj.getString("type") == "Contextual") {
                        imageFile = contentObj.getString("reference")
                    }
                }
            }

            // "children" is read whenever "content" exists; if it is missing, the JSONException
            // propagates out of the constructor.
            val jChildren = json.getJSONArray("children")
            for (idx in 0 until jChildren.length()) {
                val jChild = jChildren.getJSONObject(idx)
                addChild(jChild)
            }
            // Loads the HTML right away if the file is already on disk; otherwise it returns false
            // and a later call can still load it.
            createArticleHtmlString()
        }
    }

    @Throws(JSONException::class)
    private fun parseAttributes(json: JSONObject) {
        if (json.has("attributes")) {
            val attributes = json.getJSONObject("attributes")
            if (attributes.has("LastRev")) {
                lastRev = attributes.getString("LastRev")
            }
            if (attributes.has("Headline")) {
                header = attributes.getString("Headline")
            }
            if (attributes.has("TeaserText")) {
                teaserText = attributes.getString("TeaserText")
                // TeaserText also overwrites header, so when both Headline and TeaserText are
                // present, the teaser wins.
                header = attributes.getString("TeaserText")
            }
            if (attributes.has("SubHead")) {
                subHead = attributes.getString("SubHead")
            }
            if (attributes.has("JumpTo")) {
                jumpTo = attributes.getString("JumpTo")
            }
            if (attributes.has("JumpOriginArticleId")) {
                jumpOriginArticleId = attributes.getString("JumpOriginArticleId")
            }
            if (attributes.has("OnlineURL")) {
                onlineURL = attributes.getString("OnlineURL")
            }
            if (attributes.has("Byline")) {
                byLine = attributes.getString("Byline")
            }
            if (attributes.has("Name")) {
                name = attributes.getString("Name")
            }
            if (attributes.has("TableInArticle")) {
                hasTableInArticle = attributes.getString("TableInArticle") == "1"
            }
            if (attributes.has("ObjectXPos")) {
                objectXPos = attributes.getLong("ObjectXPos")
            }
            if (attributes.has("ObjectYPos")) {
                objectYPos = attributes.getLong("ObjectYPos")
            }
            if (attributes.has("ObjectWidth")) {
                objectWidth = attributes.getLong("ObjectWidth")
            }
            if (attributes.has("ObjectHeight")) {
                objectHeight = attributes.getLong("ObjectHeight")
            }

            // Shaped as "PageNameCont/Name", e.g. "3/Story"; if both are missing the result is
            // just "/".
            statisticsDescription = String.format(
                "%s/%s",
                if (attributes.has("PageNameCont")) attributes.getString("PageNameCont") else "",
                if (attributes.has("Name")) attributes.getString("Name") else ""
            )
        }
    }

    /**
     * Must run after page is set, since every point is divided by the page width and height.
     */
    @Throws(JSONException::class)
    fun parseContourList(jsonObject: JSONObject) {
        contourList = getContourListFromJson(jsonObject)
    }

    private fun addChild(childJSON: JSONObject) {
        try {
            // Photo and Graphics children become image models, Widget and PhotoGallery children
            // become the widget, and other kinds are ignored. A JSON error is logged and skips
            // only that child.
            if (childJSON.has("kind") && childJSON.getString("kind") == "Photo" || childJSON.getString("kind") == "Graphics") {
                addPhoto(childJSON)
            } else if ((childJSON.has("kind") && (childJSON.getString("kind") == "Widget" || childJSON.getString("kind") == "PhotoGallery"))) {
                addWidget(childJSON)
            }
        } catch (e: JSONException) {
            Log.e("Article.kt ", "failed to parse children with json$childJSON", e)
        }
    }

    @Throws(JSONException::class)
    private fun addPhoto(jsonObject: JSONObject) {
        // Photos without a resource are dropped, so every stored image model has one.
        CCIArticleImageModel(jsonObject, mOPSDirPath).also { cciArticleImageModel ->
            if (cciArticleImageModel.hasResource()) {
                addCCIArticleImageModel(cciArticleImageModel)
            }
        }
    }

    @Throws(JSONException::class)
    private fun addWidget(pJSONObject: JSONObject) {
        // Each widget child replaces the previous one, so only the last Widget or PhotoGallery
        // child is kept.
        val nWidget = CCIArticleWidgetModel()
        nWidget.opsFilePath = this.mOPSDirPath

        // other relevant information should be in attributes
        val jsonAttributes = pJSONObject.getJSONObject("attributes")
        if (pJSONObject.has("resource")) {
            nWidget.resource = pJSONObject.getString("resource")
        }
        if (jsonAttributes.has("ObjectHeight")) {
            // Height and width stay as the raw attribute strings on the widget model.
            nWidget.objectHeight = jsonAttributes.getString("ObjectHeight")
        }
        if (jsonAttributes.has("ObjectWidth")) {
            nWidget.objectWidth = jsonAttributes.getString("ObjectWidth")
        }
        if (pJSONObject.has("FirstElement")) {
            val jsFirst = pJSONObject.getJSONObject("FirstElement")
            if (jsFirst.has("resource")) {
                nWidget.firstElementResource = jsFirst.getString("resource")
            }
        }

        this.cCIArticleWidgetModel = nWidget
    }

    /**
     * Returns true only when this call newly loads the HTML. It returns false when there is no
     * URL, the file is absent, the file is empty, or the HTML was already loaded.
     */
    fun createArticleHtmlString(): Boolean {
        if (HTMLParserUtil.isEmpty(articleUrl)) {
            return false
        }
        if (HTMLParserUtil.isEmpty(articleHtmlString)) {
            val articleFile = FileManager.getInstance().getFile(articleUrl)
            if (!articleFile.exists()) {
                return false
            }
            articleHtmlString = FileBatchIO.readText(articleUrl)
            if (HTMLParserUtil.isEmpty(articleHtmlString)) {
                Log.e("Article.kt", "No html data found in:$articleUrl")
                return false
            }
            // Plain text comes from Jsoup with tags removed, and is taken only once.
            if (bodyText.isNullOrEmpty()) {
                bodyText = Jsoup.parse(articleHtmlString).body().text()
            }
            return true
        }
        return false
    }

    private fun createArticleHtmlReference() {
        // All three parts must be non-empty or articleHtmlUrl stays null; e.g. "base/x", "a.html"
        // and rev "7" give "base/x/OPS/a.html?rev=7".
        val opsJsonDir = jsonUrl?.takeIf { it.isNotEmpty() } ?: return
        val articleFileName = htmlFile?.takeIf { it.isNotEmpty() } ?: return
        val lastRev = lastRev.takeIf { it.isNotEmpty() } ?: return
        articleHtmlUrl = "$opsJsonDir/OPS/$articleFileName?rev=$lastRev"
    }

    // A property (Kotlin callers read it so); Java still calls isFullyDownloaded().
    val isFullyDownloaded: Boolean
        get() {
        // Downloaded means the article HTML exists and every image with a resource has either its
        // image file or, if it has a caption, its caption file on disk.
        if (FileManager.getInstance().getFile(articleUrl).exists()) {
            for (imageModel in mCCIArticleImageModels) {
                if (imageModel.hasResource()) {
                    val imageFile = FileManager.getInstance().getFile(imageModel.imageUrl)
                    if (!(imageFile.exists() || (imageModel.hasCaption() && FileManager.getInstance().getFile(imageModel.captionUrl).exists()))) {
                        return false
                    }
                }
            }
            return true
        }
        return false
    }

    fun createWidgetUrl() {
        // Requires cCIArticleWidgetModel to be set; the !! throws otherwise.
        val resource = cCIArticleWidgetModel!!.resource
        cCIArticleWidgetModel!!.url = mOPSDirPath + resource
    }

    fun isWidgetShowable(): Boolean {
        // Showable needs a widget with a non-empty resource that is downloaded, the article HTML
        // on disk, and either a loaded first-element image or a non-empty URL for it.
        return cCIArticleWidgetModel != null && (cCIArticleWidgetModel!!.resource != null && cCIArticleWidgetModel!!.resource!!.isNotEmpty()) &&
            cCIArticleWidgetModel!!.isDownloaded() && FileManager.getInstance().getFile(articleUrl).exists() &&
            (cCIArticleWidgetModel!!.firstElementImage != null || cCIArticleWidgetModel!!.firstElementImageUrl != null &&
            cCIArticleWidgetModel!!.firstElementImageUrl!!.isNotEmpty())
    }

    fun getCCIArticleImageModels(): List<CCIArticleImageModel> {
        return mCCIArticleImageModels
    }

    fun addCCIArticleImageModel(pCCIArticleImageModel: CCIArticleImageModel) {
        // The image's own lastRev goes into lastRevMapForFiles and overrides the article revision
        // stored for the same file name.
        mCCIArticleImageModels.add(pCCIArticleImageModel)
        pCCIArticleImageModel.mResource?.let { it ->
            lastRevMapForFiles[it] = pCCIArticleImageModel.lastRev
        }
    }

    fun getIndexInGroup(): Int {
        // Finds this article by matching its index field, not by identity, and returns -1 if none
        // matches; group must be non-null.
        val articles = group!!.articles
        (0 until articles.size).forEach { i ->
            if (articles[i].index == index) {
                return i
            }
        }
        return -1
    }

    /**
     * Returns the key view of fileSizes, so it reflects later changes to that map.
     */
    fun getFiles() = fileSizes.keys

    fun hasTableInArticle() = hasTableInArticle

    private fun getContourListFromJson(attributes: JSONObject): List<List<PointF>> {
        // Without a "Contours" array, the single "Contour" string is used, giving a list holding
        // one polygon that may be empty.
        val contours = (if (attributes.has("Contours")) attributes.getJSONArray("Contours") else null) ?: return listOf(getContourPoints(attributes))

        val nList: MutableList<List<PointF>> = emptyList<List<PointF>>().toMutableList()
        (0 until contours.length()).forEach { i ->
            val points = contours.getString(i).split(",")
            // Each contour string is a comma-separated list of x,y pairs; a pair that fails to
            // parse as floats is dropped, and the rest are scaled by the page size.
            nList.add(points.indices.step(2).map { i ->
                val x = points[i].toFloatOrNull()
                val y = points[i + 1].toFloatOrNull()
                if (x != null && y != null) {
                    PointF(x / page!!.width, y / page!!.height)
                } else null
            }.filterNotNull())
        }

        return nList
    }

    private fun getContourPoints(attributes: JSONObject): List<PointF> {
        val stringPoints = attributes["Contour"] as? String ?: return emptyList()

        if (stringPoints.isEmpty()) return emptyList()

        val points = stringPoints.split(",")
        // A first point of "0","0" is treated as no contour.
        if (points[0] == "0" && points[1] == "0") return emptyList()
        return points.indices.step(2).map { i ->
            val x = points[i].toFloatOrNull()
            val y = points[i + 1].toFloatOrNull()
            if (x != null && y != null) {
                PointF(x / page!!.width, y / page!!.height)
            } else null
        }.filterNotNull()
    }

    /**
     * Gives the object box as page fractions; e.g. x 100 and width 200 on a page 1000 wide give
     * left 0.1 and right 0.3.
     */
    fun getNormalizedBoundingRect(): RectF {
        return RectF(
            objectXPos.toFloat() / page!!.width,
            objectYPos.toFloat() / page!!.height,
            (objectXPos + objectWidth).toFloat() / page!!.width,
            (objectYPos + objectHeight).toFloat() / page!!.height,
        )
    }

    fun calculateParentPageLogicalIndex() = page?.let { parentPage ->
        if (parentPage.isSpread && objectXPos > parentPage.width / 2) {
            parentPage.logicalIndex + 1
        } else {
            parentPage.logicalIndex
        }
    } ?: 0

    private fun areaOfContour(contourList: List<PointF>): Double {
        var isFirst = true
        var x0 = 0f
        var y0 = 0f
        var area = 0.0

        var px = 0.0
        var py = 0.0

        // Shoelace sum relative to the first point. For (0,0), (0.5,0), (0.5,0.5), (0,0.5) the
        // terms are 0, 0.25 and 0.25, giving 0.5.
        contourList.forEach { point ->
            if (isFirst) {
                x0 = point.x
                y0 = point.y
                isFirst = false
            } else {
                val x = point.x.toDouble() - x0
                val y = point.y.toDouble() - y0
                area += px * y - py * x
                px = x
                py = y
            }
        }
        // Halving and flipping the sign when it is negative gives the area regardless of winding;
        // the example above gives 0.25.
        return area / if (area < 0.0) -2.0 else 2.0
    }

    fun pageCoverage(): String {
        if (contourList.isEmpty()) return "0"

        var areaPerc = 0.0
        contourList.forEach { c ->
            if (c.isNotEmpty()) {
                areaPerc += areaOfContour(c)
            }
        }
        // Areas are page fractions, so 0.25 becomes "25". Overlapping contours are summed without
        // deduplication.
        return String.format("%.0f", areaPerc * 100)
    }
}
