/*
 * Builds a page-view history entry from the environment's orientation and timestamp, all eight
 * issue fields, and the page id, page and section of the page information. The page's layout desk
 * and name are not written.
 */
package com.valtalia.enews.reading_history;

import org.json.JSONException;
import org.json.JSONObject;

public class PageViewReadingHistoryConverter implements Converter {

	@Override
    public JSONObject convert(CCIEventModelParent event) throws JSONException {
        // Only CCIPageEvent passes this cast. Both its issue and page information must be
        // non-null, or a read below throws NullPointerException.
        CCIPageEvent pageEvent = (CCIPageEvent) event;
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("EventType", pageEvent.context());
        jsonObject.put("Orientation", pageEvent.environmentInformation().mOrientation);
        jsonObject.put("TimeStamp", pageEvent.environmentInformation().mTimeStamp);
        jsonObject.put("PublicationName", pageEvent.eventPublicationInformation().mPublicationName);
        jsonObject.put("ZoneCont", pageEvent.eventPublicationInformation().mZoneCont);
        jsonObject.put("EditionCont", pageEvent.eventPublicationInformation().mEditionCont);
        jsonObject.put("IssueName", pageEvent.eventPublicationInformation().mIssueName);
        jsonObject.put("PubDateDate", pageEvent.eventPublicationInformation().mPublicationDate);
        jsonObject.put("PageId", pageEvent.eventPageInformation().mPageId);
        jsonObject.put("Page", pageEvent.eventPageInformation().mPage);
        // The section is written under the key SectionName, not under its field name.
        jsonObject.put("SectionName", pageEvent.eventPageInformation().mSection);
        jsonObject.put("PublicationUrl", pageEvent.eventPublicationInformation().mUrl);
        jsonObject.put("PublicationId", pageEvent.eventPublicationInformation().mPublicationId);
        jsonObject.put("PublicationDirectory", pageEvent.eventPublicationInformation().mPublicationDirectory);
        return jsonObject;
    }
}
