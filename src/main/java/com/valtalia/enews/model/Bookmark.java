package com.valtalia.enews.model;

/**
 * What a bookmark points at; callers store {@code Type.ordinal()} (PAGE = 0, ARTICLE = 1).
 */
public class Bookmark {
	public enum Type {
		PAGE, ARTICLE
	}
}
