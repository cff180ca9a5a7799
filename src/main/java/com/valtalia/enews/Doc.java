package com.valtalia.enews;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * One article found by the archive search (an entry of {@link Response#getDocs()}). Field names
 * are those of the search answer's JSON.
 */
public class Doc {
	/** The issue's id (its number on the distribution server). */
	public String issue_id;
	/** The publication (edition) the issue belongs to. */
	public String publication_id;
	public String publication_name;
	public String issue_name;
	/** ISO date-time of the issue, e.g. "2024-05-01T00:00:00Z". */
	public String issue_date;
	/** The article's file in the issue, e.g. "a1.xhtml"; its name without extension is the article id. */
	public String articlefilename;
	public String pageno;
	/** The article's headline(s); usually one. */
	public List<String> articleheadline;
	/** The article's text(s); usually one. */
	@SerializedName("CONTENT")
	public List<String> content;
}
