package com.valtalia.enews.exception;

/**
 * Thrown when an issue has no article or page with the requested id. Unchecked: Java callers of
 * Issue.setCurrentArticle(String) do not catch it, Kotlin callers do.
 */
public class ContentNotFoundException extends RuntimeException {
	public ContentNotFoundException(String message) {
		super(message);
	}
}
