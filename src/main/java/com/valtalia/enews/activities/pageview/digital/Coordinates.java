package com.valtalia.enews.activities.pageview.digital;

/**
 * A place in the page view: horizontal is the column (span), vertical the position inside it.
 * Whether the column counts issue spans or on-screen columns depends on who hands it out.
 */
public class Coordinates {

	public int horizontal;
	public int vertical;

	public Coordinates(int horizontal, int vertical) {
		this.horizontal = horizontal;
		this.vertical = vertical;
	}

	@Override
	public boolean equals(Object other) {
		return other instanceof Coordinates && ((Coordinates) other).horizontal == horizontal
				&& ((Coordinates) other).vertical == vertical;
	}

	@Override
	public int hashCode() {
		return 31 * horizontal + vertical;
	}

	@Override
	public String toString() {
		return "(" + horizontal + ", " + vertical + ")";
	}
}
