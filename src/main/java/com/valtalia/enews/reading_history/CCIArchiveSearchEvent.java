/*
 * Archive-search event that adds the search term, the number of results and the from and to date
 * strings to the context, action, label, value and environment held by CCIEventModel.
 * ArchiveSearchHistoryConverter reads them through these accessors.
 */
package com.valtalia.enews.reading_history;

public class CCIArchiveSearchEvent extends CCIEventModel {
    private String mSearchTerm;
    private int mSearchResult;
    private String mSearchFromDate;
    private String mSearchToDate;

    /**
     * Dates are kept as the caller's strings, unparsed, and the superclass fields are set first.
     */
    public CCIArchiveSearchEvent(CCIEventContextEnum context,
            CCIEventActionEnum action, String label, float value,
            EnvironmentInformation envInformation, String searchTerm,
            int searchResult, String searchFromDate, String searchToDate) {
        super(context, action, label, value, envInformation);
        this.mSearchTerm = searchTerm;
        this.mSearchResult = searchResult;
        this.mSearchFromDate = searchFromDate;
        this.mSearchToDate = searchToDate;
    }

    public String searchFromDate() {
        return this.mSearchFromDate;
    }

    public int searchResult() {
        return this.mSearchResult;
    }

    public String searchTerm() {
        return this.mSearchTerm;
    }

    public String searchToDate() {
        return this.mSearchToDate;
    }
}
