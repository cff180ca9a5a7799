package com.valtalia.administration;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import androidx.annotation.Nullable;

import com.valtalia.enews.model.Issue;
import com.valtalia.enews.model.Page;
import com.valtalia.enews.protocol.internal.IssueManager;

import java.io.File;

/** Covers of the issues on the device, for the downloaded-issues list. */
public final class IssueItemHelper {

    private IssueItemHelper() {
    }

    /**
     * The first page's thumbnail (else its page image) as stored with the issue, scaled to
     * heightPx keeping its aspect ratio; null when the issue, its manifest or the file isn't on the
     * device yet.
     */
    @Nullable
    public static Bitmap getIssueCoverImage(String issueId, int heightPx) {
        Issue issue = IssueManager.getInstance().get(issueId);
        if (issue == null || issue.getPages().isEmpty()) {
            return null;
        }
        Page cover = issue.getPages().get(0);
        File file = null;
        for (String name : new String[] {cover.getThumbnail(), cover.getPageImage()}) {
            if (name != null && !name.isEmpty() && issue.getFile(name).exists()) {
                file = issue.getFile(name);
                break;
            }
        }
        if (file == null) {
            return null;
        }
        Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
        if (bitmap == null || heightPx <= 0 || bitmap.getHeight() <= 0 || bitmap.getHeight() == heightPx) {
            return bitmap;
        }
        int width = Math.max(1, Math.round(bitmap.getWidth() * (heightPx / (float) bitmap.getHeight())));
        return Bitmap.createScaledBitmap(bitmap, width, heightPx, true);
    }
}
