package teldevel.com.booklet.adapters;

import android.view.View;

/**
 * An interface for pinned header transitions.
 */
public interface IPinnedHeader {
    /**
     * The three states that getPinnedHeaderState returns. Callers compare the result against these
     * values rather than literal numbers.
     */
    public int PINNED_HEADER_GONE = 0;
    public int PINNED_HEADER_VISIBLE = 1;
    public int PINNED_HEADER_PUSHED_UP = 2;

    /**
     * Returns the pinned header state for a given item.
     * @param position of given item in adapter
     * @return pinned header state
     */
    int getPinnedHeaderState(int position);

    /**
     * Called when the host position has changed to a different one.
     * Implementers should update the pinned header contents to represent the new host header.
     *
     * @param header                 pinned header view
     * @param position               position of items in the adapter
     */
    void configurePinnedHeader(View header, int position);
}
