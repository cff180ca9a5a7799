package com.valtalia.enews.model;

import java.util.ArrayList;
import java.util.List;

/**
 * One column of the reader: the pages shown one above the other at one horizontal position
 * (replica issues have one page per span).
 */
public class PageSpan {
	private final List<Page> pages = new ArrayList<>();

	public int size() {
		return pages.size();
	}

	public Page getPage(int index) {
		return pages.get(index);
	}

	public void add(Page page) {
		pages.add(page);
	}

	public void add(int index, Page page) {
		pages.add(index, page);
	}

	public void remove(int index) {
		pages.remove(index);
	}
}
