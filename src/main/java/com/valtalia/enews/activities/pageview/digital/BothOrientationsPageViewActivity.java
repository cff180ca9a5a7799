package com.valtalia.enews.activities.pageview.digital;

/**
 * The page view in either orientation: the portrait page view, declared without its portrait
 * lock. In landscape a replica issue shows its pages side by side (see PhysicalIssue).
 */
public class BothOrientationsPageViewActivity extends PortraitPageViewActivity {
}
