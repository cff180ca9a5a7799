package com.valtalia.administration;

import android.graphics.Bitmap;

import androidx.annotation.Nullable;

import java.util.Objects;

/**
 * One row of the downloaded-issues list: a publication header (title only) or an issue (id,
 * date, size, cover). Rows are numbered in list order; the number is the adapters' stable id.
 * <p>
 * Java, because Kotlin callers put the header's null issueId into String lists and write the
 * selection through the field while reading it as isSelected.
 * <p>
 * The row kinds are {@link DownloadedAdapter.ItemType}, whose ordinals the adapter uses as view types.
 */
public class IssueItem {

    private final DownloadedAdapter.ItemType type;
    private final long id;
    private final String title;
    private final String issueId;
    private final String date;
    private final String size;
    private final boolean lockedFromAutoDelete;
    @Nullable
    private final Bitmap bitmap;

    /** Whether the row is selected in the list's select mode. */
    public boolean selected;

    private IssueItem(DownloadedAdapter.ItemType type, long id, String title, String issueId, String date,
            String size, boolean lockedFromAutoDelete, @Nullable Bitmap bitmap) {
        this.type = type;
        this.id = id;
        this.title = title;
        this.issueId = issueId;
        this.date = date;
        this.size = size;
        this.lockedFromAutoDelete = lockedFromAutoDelete;
        this.bitmap = bitmap;
    }

    /** A publication header; it has no issue id. */
    public static IssueItem newPublication(String name, long index) {
        return new IssueItem(DownloadedAdapter.ItemType.HEADER, index, name, null, null, null, false, null);
    }

    /** An issue on the device, under the last header before it. */
    public static IssueItem newItem(String issueId, String date, boolean lockedFromAutoDelete, String size, long index,
            @Nullable Bitmap bitmap) {
        return new IssueItem(DownloadedAdapter.ItemType.ITEM, index, null, issueId, date, size, lockedFromAutoDelete,
                bitmap);
    }

    public DownloadedAdapter.ItemType getType() {
        return type;
    }

    public long getId() {
        return id;
    }

    /** The publication name of a header; "" for an issue. */
    public String getTitle() {
        return title == null ? "" : title;
    }

    /** The issue's id; null for a header. */
    public String getIssueId() {
        return issueId;
    }

    public String getDate() {
        return date;
    }

    public String getSize() {
        return size;
    }

    public boolean isLockedFromAutoDelete() {
        return lockedFromAutoDelete;
    }

    @Nullable
    public Bitmap getBitmap() {
        return bitmap;
    }

    public boolean isSelected() {
        return selected;
    }

    /** Same row: selection is left out, it is a state of the list, not of the row. */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof IssueItem)) return false;
        IssueItem that = (IssueItem) o;
        return id == that.id && type == that.type && lockedFromAutoDelete == that.lockedFromAutoDelete
                && Objects.equals(title, that.title)
                && Objects.equals(issueId, that.issueId) && Objects.equals(date, that.date)
                && Objects.equals(size, that.size);
    }

    @Override
    public int hashCode() {
        return Objects.hash(type, id, title, issueId, date, size, lockedFromAutoDelete);
    }

    @Override
    public String toString() {
        return type == DownloadedAdapter.ItemType.HEADER ? "IssueItem{header " + title + "}"
                : "IssueItem{" + issueId + ", " + date + ", " + size + "}";
    }
}
