/*
 * Hands out, one name per call, the next file an issue still needs. The current page's files and
 * the shared resources come first, then the pages and articles nearest to whatever was last
 * prioritized. Page and article indices sit in deques that prioritizePage and prioritizeArticle
 * reorder by distance, and nextFileName drains the deque chosen by prioritizePages from its head.
 * Once every file of an index has been handed out or already exists, the index moves to a fully
 * scheduled deque. Later nextFileName calls check those files on disk and send at most one page
 * and one article notification per call. Each deque is locked on itself.
 */
package com.valtalia.enews.protocol.http;

import com.valtalia.enews.events.notification.Notifier;
import com.valtalia.enews.manager.CCIPageManager;
import com.valtalia.enews.model.Article;
import com.valtalia.enews.model.Issue;
import com.valtalia.enews.model.Page;

import java.util.ArrayDeque;
import java.util.Collections;
import java.util.Deque;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class DownloadQueue {
	/**
	 * Files that should be downloaded before any page or article files
	 */
	private Deque<String> preliminaryFileQueue = new ArrayDeque<String>();
	/**
	 * Indices into pageList, not into the issue's full page list; the head is the page whose files
	 * are being handed out.
	 */
	private Deque<Integer> pageIndicesQueue = new ArrayDeque<Integer>();
	/**
	 * Indices whose files have all been handed out or already existed, waiting until every file
	 * exists on disk so a download notification can be sent.
	 */
	private Deque<Integer> pageIndicesFullyScheduled = new ArrayDeque<Integer>();
	private Deque<Integer> articleIndicesQueue = new ArrayDeque<Integer>();
	private Deque<Integer> articleIndicesFullyScheduled = new ArrayDeque<Integer>();
	/**
	 * Shared by all three queues, so a file named by the current page, a page and an article is
	 * returned only once; a name is added even when the file already exists, so it is not checked
	 * again.
	 */
	private Set<String> filesAlreadyScheduled = Collections
			.synchronizedSet(new HashSet<String>());
	/**
	 * Chooses which of the page and article queues nextFileName drains first.
	 */
	private volatile boolean prioritizePages = true;

	private Issue issue;
	private List<Page> pageList;

	/**
	 * Remembered so a repeated prioritize request for the same element skips the reordering.
	 */
	private volatile Page lastPrioritizedPage;

	private volatile Article lastPrioritizedArticle;

	public DownloadQueue(Issue issue) {
		this.issue = issue;
		pageList = issue.getDownloadablePages();
		final Page currentPage = issue.getCurrentPage();
		if (currentPage != null) {
			preliminaryFileQueue.addAll(currentPage.getFiles());
		}
		
		// Non-HTML digital issues get only these two fixed resource names, and every other issue
		// queues its own resource files.
		if(!issue.getPageType().equalsIgnoreCase("html") && issue.isDigital()) {
			preliminaryFileQueue.add("script.js");
			preliminaryFileQueue.add("articleview.css");
		} else {
			for (String resourceFile : issue.getResourceFiles()) {
				preliminaryFileQueue.add(resourceFile);
			}
		}

		for (int i = 0; i < pageList.size(); i++) {
			pageIndicesQueue.addLast(i);
		}

		// Requires at least one downloadable page, else get(0) throws.
		lastPrioritizedPage = pageList.get(0);

		for (int i = 0; i < issue.getArticles().size(); i++) {
			articleIndicesQueue.addLast(i);
		}

		// The first article of the first page starts as the prioritized article, so a
		// prioritizeArticle call for it does nothing; the field stays null when that page has no
		// articles.
		if (!pageList.get(0).getArticles().isEmpty()) {
			lastPrioritizedArticle = pageList.get(0).getArticles().get(0);
		}
	}

	/**
	 * Tells the download queue to prioritize the given page
	 */
	public void prioritizePage(Page page) {
		// Set before the early return, so repeating a call for the same page still switches the
		// ordering back to pages first.
		prioritizePages = true;
		if (page == lastPrioritizedPage) {
			return;
		}
		lastPrioritizedPage = page;
		prioritizeIndexForQueue(lastPrioritizedPage.getIndex(), pageIndicesQueue);
		// The first article is prioritized only when the page manager reports real articles, so
		// otherwise the article order is left as it was.
		if(CCIPageManager.INSTANCE.pageHasRealArticles(page)) {
		    lastPrioritizedArticle = page.getArticles().get(0);
		    prioritizeIndexForQueue(lastPrioritizedArticle.getIndex(), articleIndicesQueue);
		}
	}

	/**
	 * Tells the download queue to prioritize the given article and its page
	 */
	public void prioritizeArticle(Article article) {
		// Set before the early return, so repeating a call for the same article still switches the
		// ordering to articles first.
		prioritizePages = false;
		if (article == lastPrioritizedArticle) {
			return;
		}
		lastPrioritizedArticle = article;
		lastPrioritizedPage = lastPrioritizedArticle.getPage();
		prioritizeIndexForQueue(lastPrioritizedArticle.getIndex(), articleIndicesQueue);
		prioritizeIndexForQueue(lastPrioritizedPage.getIndex(), pageIndicesQueue);
	}

	private void prioritizeIndexForQueue(int index, Deque<Integer> queue) {
		synchronized (queue) {
			// Every entry is removed and re-appended once, in order of distance, with the higher
			// neighbour before the lower: [0,1,2,3,4] prioritized at 2 ends as [2,3,1,4,0]. The
			// counter i ends the loop once all entries have moved, which needs every entry to be a
			// distinct index.
			int downloadDistance = 0;
			// Reorders the queue so that indices nearest to the given index come first
			for (int i = 0; i < queue.size();) {
				if (queue.remove(index + downloadDistance)) {
					queue.addLast(index + downloadDistance);
					i++;
				}
				if (downloadDistance > 0 && queue.remove(index - downloadDistance)) {
					queue.addLast(index - downloadDistance);
					i++;
				}

				downloadDistance++;
			}
		}
	}

	public String nextFileName() {
		// Runs before a file is picked, so elements finished since the last call are reported;
		// each check reports at most one element.
		notifyIfAPageIsDownloaded();
		notifyIfAnArticleIsDownloaded();
		String fileName;
		synchronized (preliminaryFileQueue) {
			while (!preliminaryFileQueue.isEmpty()) {
				fileName = preliminaryFileQueue.pop();
				// Popped names are gone even when skipped, so the preliminary queue empties for
				// good.
				if (filesAlreadyScheduled.add(fileName)
						&& !fileExists(fileName)) {
					return fileName;
				}
			}
		}
		if (prioritizePages) {
			if ((fileName = nextPageFileName()) != null) {
				return fileName;
			}
			if ((fileName = nextArticleFileName()) != null) {
				return fileName;
			}
		} else {
			if ((fileName = nextArticleFileName()) != null) {
				return fileName;
			}
			if ((fileName = nextPageFileName()) != null) {
				return fileName;
			}
		}
		// Null means every queue is drained; notifications for elements still downloading come
		// only through later calls.
		return null;
	}

	private String nextPageFileName() {
		return nextFileNameFromQueue(pageIndicesQueue,
				pageIndicesFullyScheduled, new PageHandlers());
	}

	private String nextArticleFileName() {
		return nextFileNameFromQueue(articleIndicesQueue,
				articleIndicesFullyScheduled, new ArticleHandlers());
	}

	private String nextFileNameFromQueue(Deque<Integer> queue,
			Deque<Integer> fullyScheduledQueue, ElementHandlers elementHandlers) {
		synchronized (queue) {
			while (!queue.isEmpty()) {
				// The index is only peeked, so it stays at the head and a later call resumes with
				// its remaining files; it leaves only when none is left to hand out.
				Integer index = queue.peek();
				for (String fileName : elementHandlers.getFileNames(index)) {
					if (filesAlreadyScheduled.add(fileName)
							&& !fileExists(fileName)) {

						return fileName;
					}
				}
				queue.pop();
				synchronized (fullyScheduledQueue) {
					fullyScheduledQueue.addLast(index);
				}
			}
		}
		return null;
	}

	private void notifyIfAPageIsDownloaded() {
		notifyIfAnElementIsDownloaded(pageIndicesFullyScheduled,
				new PageHandlers());
	}

	private void notifyIfAnArticleIsDownloaded() {
		notifyIfAnElementIsDownloaded(articleIndicesFullyScheduled,
				new ArticleHandlers());
	}

	/**
	 * Stops at the first element whose files all exist, and notifies after leaving the lock, so
	 * Notifier runs without holding the deque.
	 */
	private void notifyIfAnElementIsDownloaded(Deque<Integer> fullyScheduled,
			ElementHandlers elementHandlers) {
		Integer downloadedIndex = null;
		synchronized (fullyScheduled) {
			for (Iterator<Integer> iterator = fullyScheduled.iterator(); iterator
					.hasNext();) {
				Integer checkedIndex = iterator.next();
				boolean elementFullyDownloaded = true;
				for (String fileName : elementHandlers.getFileNames(checkedIndex)) {
					if (!fileExists(fileName)) {
						elementFullyDownloaded = false;
						break;
					}
				}
				if (elementFullyDownloaded) {
					downloadedIndex = checkedIndex;
					iterator.remove();
					break;
				}
			}
		}
		if (downloadedIndex != null) {
			elementHandlers.notifyDownloadFinished(downloadedIndex);
		}
	}

	private boolean fileExists(String fileName) {
		return issue.getFile(fileName).exists();
	}

	private interface ElementHandlers {
		public Set<String> getFileNames(int index);

		public void notifyDownloadFinished(int index);
	}

	private class PageHandlers implements ElementHandlers {
		@Override
		public Set<String> getFileNames(int index) {
			return pageList.get(index).getFiles();
		}

		@Override
		public void notifyDownloadFinished(int index) {
			// Reports the page's position in the issue's full page list, since the index here
			// counts only downloadable pages.
			Notifier.pageDownloaded(issue.getId(), issue.getPages().indexOf(pageList.get(index)),
					issue.getDataState().getPercentDownloaded());
		}
	}

	private class ArticleHandlers implements ElementHandlers {
		@Override
		public Set<String> getFileNames(int index) {
			return issue.getArticles().get(index).getFiles();
		}

		@Override
		public void notifyDownloadFinished(int index) {
			// Article indices count the issue's full article list, so the index is reported as it
			// is.
			Notifier.articleDownloaded(issue.getId(), index);
		}
	}
}
