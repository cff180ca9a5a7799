/*
 * Routes a share request to a default action by content type and channel, and leaves article
 * sharing to the implementing class. doShare is the entry point: an ARTICLE request goes to the
 * abstract shareArticle whatever the channel, and a PAGE_CROP request goes to sharePageCrop,
 * printPageCrop or emailPageCrop according to the channel. The three page crop defaults work from
 * a content Uri the caller already holds, and none of them keeps state. Unsupported combinations
 * are only logged through TimberUtils, so the caller gets no error back.
 */
package com.valtalia.enews.sharing;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.widget.Toast;

import androidx.print.PrintHelper;

import com.valtalia.enews.model.Article;
import com.valtalia.enews.model.Issue;
import com.valtalia.enews.model.Page;
import com.valtalia.enews.util.logger.TimberUtils;
import com.valtalia.lib.enews.R;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * Définit et implémente une méthode de partage pour l'activité.
 */
public interface ISharingService {

    /**
     * Effectue un partage selon le channel, content et environnement demandé.
     * @param context
     * @param issue
     * @param baseElement
     * @param contentUri
     * @param sharingContentType
     * @param channel
     */
    default  void doShare(Context context, Issue issue, Object baseElement,
                          Uri contentUri , SharingContentType sharingContentType,
                          SharingChannel channel) {
        // baseElement is cast to Article or Page from the content type alone, so a mismatched pair
        // throws ClassCastException before anything is shared.
        switch (sharingContentType) {
            case ARTICLE:
                // dans ce cas, baseElement est un article
                Article anArticle = (Article) baseElement;
                // When the article was opened through a jump, the jump's source sub-article is
                // looked up in the issue; otherwise, or when that lookup returns null, anArticle
                // ends up null.
                anArticle = anArticle.getOpenedFromJumpArticleId() != null
                        ? issue.getSubArticleById(anArticle.getOpenedFromJumpArticleId()) : null;

                // shareArticle always gets the original article first; the content article is the
                // jump source when one was found and the original otherwise, so both arguments can
                // be the same object.
                shareArticle(context, issue, (Article) baseElement,
                        anArticle != null ? anArticle : (Article) baseElement, contentUri);
                break;
            case PAGE_CROP:
                // dans ce cas, baseElement est une page
                if (channel == SharingChannel.ANDROID_DEFAULT_SHARING) {
                    sharePageCrop(context,issue,(Page) baseElement, contentUri);
                } else if (channel == SharingChannel.PRINT) {
                    printPageCrop(context,issue,(Page) baseElement, contentUri);
                } else if (channel == SharingChannel.EMAIL) {
                    emailPageCrop(context,issue,(Page) baseElement, contentUri);
                } else {
                    // Reached for any other channel with a page crop; the request is dropped after
                    // logging.
                    TimberUtils.processTimberLogMessage("SharingChannel : " +
                            channel.name() +
                            " is not supported for " + sharingContentType.name());
                }
                break;

            // Any content type other than ARTICLE and PAGE_CROP lands here and is only logged,
            // whatever the channel.
            default:
                TimberUtils.processTimberLogMessage("SharingChannel : " +
                        channel.name() + " and " + sharingContentType.name() + " is not supported");
        }
    }

    /** Méthode par défaut pour le partage d'un page crop **/
    default void sharePageCrop(Context context,Issue issue,Page page, Uri contentUri) {
        // Android natif intent sharing
        Intent sharePageCropIntent = new Intent(Intent.ACTION_SEND);
        sharePageCropIntent.putExtra(Intent.EXTRA_STREAM, contentUri);
        // The read grant lets the receiving app open a content Uri that belongs to this app.
        sharePageCropIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        // The MIME type is fixed to PNG, so the Uri is expected to point at a PNG image.
        sharePageCropIntent.setType("image/png");
        context.startActivity(sharePageCropIntent);
    }

    /** Méthode par défaut pour l'impression d'un page crop **/
    default void printPageCrop(final Context context,Issue issue,Page page,
                               Uri contentUri) {
        // Impression via PrintHelper
        PrintHelper photoPrinter = new PrintHelper(context);
        // SCALE_MODE_FIT shrinks the crop to fit inside the page instead of cutting parts of it
        // off.
        photoPrinter.setScaleMode(PrintHelper.SCALE_MODE_FIT);
        // The stream is declared outside the try so the finally block can close it after success
        // or after a caught exception.
        InputStream contentUriInputStream = null;
        try {
            contentUriInputStream = context.getContentResolver().openInputStream(contentUri);
            final Bitmap pageCropBitmap = BitmapFactory.decodeStream(contentUriInputStream);
            photoPrinter.printBitmap("Page crop print", pageCropBitmap);
        } catch (FileNotFoundException fileNotFoundException) {
            TimberUtils.processTimberLogMessage("Tried to print pageCrop - File not found exception : " + fileNotFoundException.getMessage());
        } catch (IOException ioException) {
            TimberUtils.processTimberLogMessage("Tried to print pageCrop - IO exception : " + ioException.getMessage());

        } finally {
            // A failure while closing is logged rather than thrown, so printPageCrop never passes
            // an IOException on to its caller.
            try {
                if (contentUriInputStream != null) {
                    contentUriInputStream.close();
                }
            } catch (IOException ioException) {
                TimberUtils.processTimberLogMessage("Tried to print pageCrop - IO exception : " + ioException.getMessage());
            }
        }
    }

    /** Méthode par défaut pour l'envoi d'un page crop par e-mail **/
    default void emailPageCrop(Context context,Issue issue,Page page,
                               Uri contentUri) {

        Intent emailPageCropIntent = new Intent(Intent.ACTION_SEND);
        // message/rfc822 limits the apps that can take the intent to ones that handle e-mail.
        emailPageCropIntent.setType("message/rfc822");

        // issueDate starts as the publication date string and is replaced only when this format
        // resource is non-empty and the parse below succeeds.
        String dateFormat = context.getString(R.string.share_page_crop_issue_date_format);
        String issueDate = issue.getPublicationDate();

        // Si une String vide est renseignée, alors attention :
        // on mettra la date iso de l'issue tel quel.
        if (!dateFormat.isEmpty()) {
            // Formatage de la date
            try {
                // issue.getDate() is parsed as yyyy-MM-dd with Locale.US, then written out with
                // the resource's pattern in the default locale; with a pattern of dd/MM/yyyy,
                // 2021-03-05 becomes 05/03/2021.
                issueDate = new SimpleDateFormat(dateFormat)
                        .format(new SimpleDateFormat("yyyy-MM-dd", Locale.US)
                                .parse(issue.getDate()));
            } catch (Exception exception) {
                // On a parse failure or an invalid pattern the exception is logged and the subject
                // keeps the publication date.
                TimberUtils.processTimberLogMessage("Error while formatting issue date : " +
                        exception.getMessage());
            }
        }

        // Sujet : préfixe, nom de la publication et date de l'issue.
        emailPageCropIntent.putExtra(Intent.EXTRA_SUBJECT,
                context.getString(R.string.share_page_crop_email_subject_prefix) +
                        " "+ issue.getPublicationName() +
                        " - " +
                        issueDate
        );

        emailPageCropIntent.putExtra(Intent.EXTRA_STREAM, contentUri);

        // resolveActivity returns null when no installed app accepts the intent; checking it
        // avoids an ActivityNotFoundException and shows a short toast instead.
        if (emailPageCropIntent.resolveActivity(context.getPackageManager()) != null) {
            context.startActivity(emailPageCropIntent);
        } else {
            Toast.makeText(context,
                    context.getString(R.string.no_email_client),
                    Toast.LENGTH_SHORT).show();
        }
    }

    /** Méthode abstraite pour l'implémentation d'un sharing d'article **/
    void shareArticle(Context context, Issue issue, Article article,
                      Article contentArticle, Uri contentUri);
}
