/*
 * Maps an event to one JSON history entry for EventHistoryManager.addEntry.
 */
package com.valtalia.enews.reading_history;

import org.json.JSONException;
import org.json.JSONObject;

public interface Converter {
	public JSONObject convert(CCIEventModelParent eventModelParent)
			throws JSONException;
}
