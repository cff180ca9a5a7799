/*
 * Flattens an issue's article groups into one reading-order list for position lookups, and keeps
 * the manifest-order list separately for original-index lookups. The flat list is built once in
 * the constructor, so articles added to a group later get no position. Every id lookup is a linear
 * scan that compares ids with equals.
 */
package com.valtalia.enews.model;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The articles of an issue in reading order: group by group, each group in manifest order. Positions
 * ("index" below) count in that order; an article's original index is its place in the manifest.
 * Lookups of unknown ids or positions give null or -1.
 */
public class CCIArticleJsonModel {
	private final List<ArticleGroup> groups;
	private final List<Article> articles = new ArrayList<>();
	private final List<Article> byOriginalIndex;

	public CCIArticleJsonModel(List<ArticleGroup> groups, List<Article> issueArticles) {
		this.groups = groups;
		for (ArticleGroup group : groups) {
			articles.addAll(group.getArticles());
		}
		// The list is held as given, not copied, so changes to the caller's list show up here.
		byOriginalIndex = issueArticles;
	}

	public List<Article> getArticles() {
		return Collections.unmodifiableList(articles);
	}

	public Article getCCIArticleModelByIndex(int position) {
		// An out-of-range position gives null: with 5 articles, position 5 or -1 returns null.
		return position >= 0 && position < articles.size() ? articles.get(position) : null;
	}

	public Article getCCIArticleModelById(String articleId) {
		int position = getPosByArticleId(articleId);
		// Uses the same scan as getPosByArticleId, so an unknown id (-1) gives null.
		return position < 0 ? null : articles.get(position);
	}

	public Article getCCIArticleModelByOriginalIndex(int originalIndex) {
		return originalIndex >= 0 && originalIndex < byOriginalIndex.size() ? byOriginalIndex.get(originalIndex) : null;
	}

	public List<Article> getArticlesInGroup(int groupPos) {
		return groupPos >= 0 && groupPos < groups.size() ? groups.get(groupPos).getArticles()
				: Collections.<Article>emptyList();
	}

	public List<String> getGroupNames() {
		List<String> names = new ArrayList<>();
		for (ArticleGroup group : groups) {
			names.add(group.getName());
		}
		return names;
	}

	public int getGroupPosByArticleId(String articleId) {
		for (int i = 0; i < groups.size(); i++) {
			for (Article article : groups.get(i).getArticles()) {
				// If an id appears in several groups, the first of those groups wins.
				if (article.getId().equals(articleId)) {
					return i;
				}
			}
		}
		return -1;
	}

	public int getArticlePosInGroup(String articleId) {
		// The group is found first, then the id is looked up again inside it; with groups [a1, a2]
		// and [a3], "a3" gives group 1 and in-group position 0.
		int groupPos = getGroupPosByArticleId(articleId);
		if (groupPos < 0) {
			return -1;
		}
		List<Article> inGroup = groups.get(groupPos).getArticles();
		for (int i = 0; i < inGroup.size(); i++) {
			if (inGroup.get(i).getId().equals(articleId)) {
				return i;
			}
		}
		return -1;
	}

	public int getPosByArticleId(String articleId) {
		// Counts across all groups: in the example above, "a3" gives 2.
		for (int i = 0; i < articles.size(); i++) {
			if (articles.get(i).getId().equals(articleId)) {
				return i;
			}
		}
		return -1;
	}
}
