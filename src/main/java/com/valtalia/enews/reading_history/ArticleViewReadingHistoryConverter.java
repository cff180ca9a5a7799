/*
 * Turns an article-view event into one flat JSON history entry. Context, orientation and timestamp
 * come from the environment, and publication fields from its issue information. Headline, byline,
 * article id and time spent come from the event itself.
 */
package com.valtalia.enews.reading_history;

import org.json.JSONException;
import org.json.JSONObject;

public class ArticleViewReadingHistoryConverter implements Converter {

    @Override
    public JSONObject convert(CCIEventModelParent event) throws JSONException {
        // Only CCIArticleEvent passes this cast, and its environment and issue information must be
        // non-null or the reads below throw NullPointerException.
        CCIArticleEvent articleEvent = (CCIArticleEvent) event;
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("EventType", articleEvent.context());
        jsonObject.put("Orientation",
                articleEvent.environmentInformation().mOrientation);
        jsonObject.put("TimeStamp",
                articleEvent.environmentInformation().mTimeStamp);
        // With org.json, putting a null value removes the key, so a missing string field is simply
        // absent from the entry.
        jsonObject.put("PublicationName",
                articleEvent.eventPublicationInformation().mPublicationName);
        jsonObject.put("IssueName",
                articleEvent.eventPublicationInformation().mIssueName);
        jsonObject.put("PubDateDate",
                articleEvent.eventPublicationInformation().mPublicationDate);
        jsonObject.put("PublicationUrl",
                articleEvent.eventPublicationInformation().mUrl);
        jsonObject.put("PublicationId",
                articleEvent.eventPublicationInformation().mPublicationId);
        jsonObject.put("PublicationDirectory",
                articleEvent.eventPublicationInformation().mPublicationDirectory);
        jsonObject.put("Headline", articleEvent.articleTitle());
        jsonObject.put("Byline", articleEvent.articleByLine());
        jsonObject.put("ArticleId", articleEvent.articleId());
        jsonObject.put("TimeSpent", articleEvent.timeSpent());
        return jsonObject;
    }

}
