package teldevel.com.booklet.adapters;

/**
 * Filtering driven by an index (letter) bar
 */
public interface IIndexBarFilter {
    /**
     * Filter by the given entry parameters
     * @param percentile decimal percent
     * @param sectionScale size of a section on the string range
     * @param currentLetter the current letter
     */
    void filterList(float percentile, final int sectionScale, String currentLetter);
}
