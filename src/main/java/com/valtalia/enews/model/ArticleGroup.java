package com.valtalia.enews.model;

import java.util.ArrayList;
import java.util.List;

/**
 * A named, coloured group of articles (a section in the article list), in manifest order.
 */
public class ArticleGroup {
	private final String name;
	private final String color;
	private final List<Article> articles = new ArrayList<>();

	public ArticleGroup(String name, String color) {
		this.name = name;
		this.color = color;
	}

	public String getName() {
		return name;
	}

	public String getColor() {
		return color;
	}

	public List<Article> getArticles() {
		return articles;
	}
}
