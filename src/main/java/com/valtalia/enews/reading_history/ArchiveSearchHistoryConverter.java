/*
 * Flattens an archive-search event into one JSON history entry, taking orientation and timestamp
 * from its environment and the search term, result count and date range from the event.
 */
package com.valtalia.enews.reading_history;

import org.json.JSONException;
import org.json.JSONObject;

public class ArchiveSearchHistoryConverter implements Converter {

	@Override
	public JSONObject convert(CCIEventModelParent event) throws JSONException {
		// Any other event type fails this cast with ClassCastException.
		CCIArchiveSearchEvent archiveSearchEvent = (CCIArchiveSearchEvent) event;
		JSONObject jsonObject = new JSONObject();
		jsonObject.put("EventType", archiveSearchEvent.context());
		jsonObject.put("Orientation", archiveSearchEvent
				.environmentInformation().mOrientation);
		jsonObject.put("TimeStamp", archiveSearchEvent
				.environmentInformation().mTimeStamp);
		jsonObject.put("SearchTerm", archiveSearchEvent.searchTerm());
		jsonObject.put("SearchResult", archiveSearchEvent.searchResult());
		jsonObject.put("SearchToDate", archiveSearchEvent.searchToDate());
		jsonObject.put("SearchFromDate", archiveSearchEvent.searchFromDate());
		return jsonObject;
	}

}
