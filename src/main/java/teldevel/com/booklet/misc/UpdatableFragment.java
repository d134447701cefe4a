/*
 * Declares one update() hook that callers use to make an implementer refresh.
 */
package teldevel.com.booklet.misc;

public interface UpdatableFragment {
	void update();
}
