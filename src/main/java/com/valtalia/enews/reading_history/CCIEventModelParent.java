/*
 * Abstract root type accepted by Converter and EventHistoryManager.addEntry; it holds no state.
 */
package com.valtalia.enews.reading_history;

public abstract class CCIEventModelParent {
	public CCIEventModelParent() {
	}
}
