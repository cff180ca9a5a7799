package com.valtalia.bookmark.data;

import java.util.Objects;

import androidx.annotation.Nullable;
import androidx.room.Entity;
import androidx.room.Ignore;
import androidx.room.Index;
import androidx.room.PrimaryKey;

/**
 * One bookmarked page or article. refId is the page id for a page (type 0, Bookmark.Type.PAGE)
 * and the article id for an article (type 1, Bookmark.Type.ARTICLE); issueId and issueURL let the
 * reader find the issue again, or download it when it is no longer on the device. date is the
 * moment the bookmark was made (ms), dateString the issue's own date.
 */
@Entity(tableName = "bookmark", indices = {@Index("refId")})
public class BookmarkData {

    @PrimaryKey(autoGenerate = true)
    private int id;

    private String refId;

    private String issueId;

    @Nullable
    private String issueURL;

    private Integer type;

    private long date;

    private String dateString;

    private String publicationName;

    private String issueName;

    private String title;

    private String subTitle;

    @Nullable
    private String thumbPath;

    public BookmarkData() {
    }

    @Ignore
    public BookmarkData(String refId, String issueId, @Nullable String issueURL, Integer type, long date,
                        String dateString, String publicationName, String issueName, String title,
                        String subTitle, @Nullable String thumbPath) {
        this.refId = refId;
        this.issueId = issueId;
        this.issueURL = issueURL;
        this.type = type;
        this.date = date;
        this.dateString = dateString;
        this.publicationName = publicationName;
        this.issueName = issueName;
        this.title = title;
        this.subTitle = subTitle;
        this.thumbPath = thumbPath;
    }

    public int getId() { return id; }

    public void setId(int id) { this.id = id; }

    public String getRefId() { return refId; }

    public void setRefId(String refId) { this.refId = refId; }

    public String getIssueId() { return issueId; }

    public void setIssueId(String issueId) { this.issueId = issueId; }

    @Nullable
    public String getIssueURL() { return issueURL; }

    public void setIssueURL(@Nullable String issueURL) { this.issueURL = issueURL; }

    public Integer getType() { return type; }

    public void setType(Integer type) { this.type = type; }

    public long getDate() { return date; }

    public void setDate(long date) { this.date = date; }

    public String getDateString() { return dateString; }

    public void setDateString(String dateString) { this.dateString = dateString; }

    public String getPublicationName() { return publicationName; }

    public void setPublicationName(String publicationName) { this.publicationName = publicationName; }

    public String getIssueName() { return issueName; }

    public void setIssueName(String issueName) { this.issueName = issueName; }

    public String getTitle() { return title; }

    public void setTitle(String title) { this.title = title; }

    public String getSubTitle() { return subTitle; }

    public void setSubTitle(String subTitle) { this.subTitle = subTitle; }

    @Nullable
    public String getThumbPath() { return thumbPath; }

    public void setThumbPath(@Nullable String thumbPath) { this.thumbPath = thumbPath; }

    /**
     * Value equality over every column, so a list read again from the database equals the one
     * before when nothing changed (the repository's StateFlow and the adapter's DiffUtil rely on it).
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof BookmarkData)) return false;
        BookmarkData that = (BookmarkData) o;
        return id == that.id && date == that.date && Objects.equals(refId, that.refId)
                && Objects.equals(issueId, that.issueId) && Objects.equals(issueURL, that.issueURL)
                && Objects.equals(type, that.type) && Objects.equals(dateString, that.dateString)
                && Objects.equals(publicationName, that.publicationName)
                && Objects.equals(issueName, that.issueName) && Objects.equals(title, that.title)
                && Objects.equals(subTitle, that.subTitle) && Objects.equals(thumbPath, that.thumbPath);
    }

    @Override
    public int hashCode() {
        return Objects.hash(id, refId, issueId, issueURL, type, date, dateString, publicationName,
                issueName, title, subTitle, thumbPath);
    }
}
