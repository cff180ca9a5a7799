/*
 * Flattens a download event into a JSON history entry. Context, orientation and timestamp come
 * from the environment. Publication name, zone, edition, issue name and publication date come from
 * its issue information, and page information is left out.
 */
package com.valtalia.enews.reading_history;

import org.json.JSONException;
import org.json.JSONObject;

public class DownloadHistoryConverter implements Converter {

	@Override
	public JSONObject convert(CCIEventModelParent event) throws JSONException {
		// Only CCIDownloadEvent passes this cast; any other event throws ClassCastException.
		CCIDownloadEvent downloadEvent = (CCIDownloadEvent) event;
		JSONObject jsonObject = new JSONObject();
		jsonObject.put("EventType", downloadEvent.context());
		jsonObject.put("Orientation", downloadEvent.environmentInformation().mOrientation);
		jsonObject.put("TimeStamp", downloadEvent.environmentInformation().mTimeStamp);
		jsonObject.put("PublicationName", downloadEvent.eventPublicationInformation().mPublicationName);
		jsonObject.put("ZoneCont", downloadEvent.eventPublicationInformation().mZoneCont);
		jsonObject.put("EditionCont", downloadEvent.eventPublicationInformation().mEditionCont);
		jsonObject.put("IssueName", downloadEvent.eventPublicationInformation().mIssueName);
		jsonObject.put("PubDateDate", downloadEvent.eventPublicationInformation().mPublicationDate);
		return jsonObject;
	}
}
