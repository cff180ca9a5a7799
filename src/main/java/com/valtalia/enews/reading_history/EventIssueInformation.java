/*
 * Immutable publication and issue descriptor built once from eight strings. The converters copy
 * its fields into JSON under their own keys, for example mUrl as PublicationUrl and
 * mPublicationDate as PubDateDate.
 */
package com.valtalia.enews.reading_history;

public class EventIssueInformation {

	/**
	 * All arguments are positional strings, so swapping two of them, such as zone and edition,
	 * still compiles.
	 */
	public EventIssueInformation(String publicationName, String issueName, String zoneCont, String editionCont,
			String publicationDate, String publicationUrl, String publicationId, String publicationDirectory) {
		this.mPublicationName = publicationName;
		this.mIssueName = issueName;
		this.mZoneCont = zoneCont;
		this.mEditionCont = editionCont;
		this.mPublicationDate = publicationDate;
		this.mUrl = publicationUrl;
		this.mPublicationId = publicationId;
		this.mPublicationDirectory = publicationDirectory;
	}

	public final String mEditionCont;
    public final String mIssueName;
    public final String mPublicationDate;
    public final String mPublicationId;
    public final String mPublicationName;
    public final String mUrl;
    public final String mZoneCont;
    public final String mPublicationDirectory;
}
