/*
 * Holds a project's task assignments, grouped per day into customer, warehouse and labor lists,
 * plus its skipped, resume and pause dates. getAllAssignment flattens the per-day groups into one
 * list.
 */
package teldevel.com.booklet.entities.responses;

import teldevel.com.booklet.entities.projects.TaskAssignment;

import java.util.ArrayList;
import java.util.Date;

public class ProjectAssignments {
    public ArrayList<DailyTaskAssignments> Tasks;
    public ArrayList<Date> SkippedDays;
    public ArrayList<Date> ResumeDates;
    public ArrayList<Date> PauseDates;

    public class DailyTaskAssignments {
        public ArrayList<TaskAssignment> Customer;
        public ArrayList<TaskAssignment> Warehouse;
        public ArrayList<TaskAssignment> Labor;
    }

    public ArrayList<TaskAssignment> getAllAssignment() {
        ArrayList<TaskAssignment> assignments = new ArrayList<>();

        // Keeps the day order, and within each day the order customer, warehouse, labor. For
        // example, two days holding 1, 0, 2 and 2, 1, 0 entries yield six assignments. A null
        // Tasks or any null inner list throws NullPointerException.
        for (DailyTaskAssignments dailyTaskAssignments: Tasks) {
            assignments.addAll(dailyTaskAssignments.Customer);
            assignments.addAll(dailyTaskAssignments.Warehouse);
            assignments.addAll(dailyTaskAssignments.Labor);
        }

        return assignments;
    }
}
