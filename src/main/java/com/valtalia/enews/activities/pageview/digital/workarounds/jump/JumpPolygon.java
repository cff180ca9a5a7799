package com.valtalia.enews.activities.pageview.digital.workarounds.jump;

/**
 * An area of a page that jumps to another page. Page containers hand out the current page's
 * areas as an array (PageComponentContainer.getCurrentJumpPolygons()); nothing reads their shape
 * yet, so the type carries no members.
 */
public final class JumpPolygon {
}
