package com.valtalia.enews.sharing;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.valtalia.enews.model.Article;
import com.valtalia.enews.model.Issue;
import com.valtalia.lib.enews.R;

/**
 * The sharing service used when the app registers none: an article goes out as its link through
 * the platform's share chooser; page crops use the interface's default share, print and e-mail.
 */
public class DefaultSharingService implements ISharingService {

    /**
     * Sends the link with the headline of the article the reader shares (contentArticle, the part
     * opened from a jump when there is one) as subject.
     */
    @Override
    public void shareArticle(Context context, Issue issue, Article article, Article contentArticle, Uri contentUri) {
        Intent sendIntent = new Intent(Intent.ACTION_SEND);
        sendIntent.setType("text/plain");
        sendIntent.putExtra(Intent.EXTRA_SUBJECT, contentArticle.getTeaserText());
        sendIntent.putExtra(Intent.EXTRA_TEXT, contentUri.toString());

        Intent chooser = Intent.createChooser(sendIntent, context.getString(R.string.article_share_chooser_title));
        if (!(context instanceof Activity)) {
            chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(chooser);
    }
}
