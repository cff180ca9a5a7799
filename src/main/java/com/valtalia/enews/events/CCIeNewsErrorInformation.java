package com.valtalia.enews.events;

/**
 * Information about an error, e.g. a failed issue download. Java, so Kotlin callers may use both
 * the getters and the property forms.
 */
public class CCIeNewsErrorInformation {
	private final String errorDescription;
	private final String errorReason;
	private final String recoverySuggestion;
	private final Integer errorCode;
	private final String exceptionMessage;

	public CCIeNewsErrorInformation(String errorDescription, String errorReason, String recoverySuggestion,
			Integer errorCode, String exceptionMessage) {
		this.errorDescription = errorDescription;
		this.errorReason = errorReason;
		this.recoverySuggestion = recoverySuggestion;
		this.errorCode = errorCode;
		this.exceptionMessage = exceptionMessage;
	}

	public String getErrorDescription() {
		return errorDescription;
	}

	public String getErrorReason() {
		return errorReason;
	}

	public String getRecoverySuggestion() {
		return recoverySuggestion;
	}

	public Integer getErrorCode() {
		return errorCode;
	}

	public String getExceptionMessage() {
		return exceptionMessage;
	}
}
