package com.valtalia.enews;

import java.util.ArrayList;
import java.util.List;

/**
 * The archive search's answer: how many articles match in all ({@code numFound}) and the page of
 * them it carries ({@code docs}).
 */
public class Response {
	private int numFound;
	private List<Doc> docs;

	public int getNumFound() {
		return numFound;
	}

	/** The page of results; empty (never null) when nothing matched. */
	public List<Doc> getDocs() {
		return docs == null ? new ArrayList<Doc>() : docs;
	}
}
