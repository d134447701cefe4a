/*
 * Per-day counts of all and done items in three categories (labor, warehouse, customer item), plus
 * a date string and a progress status code.
 */
package teldevel.com.booklet.entities.projects;

public class DaySummaryView {
    public String Date;
    public int ProgressStatus;
    public int LaborAll;
    public int LaborDone;
    public int WarehouseAll;
    public int WarehouseDone;
    public int CustomerItemAll;
    public int CustomerItemDone;


}
