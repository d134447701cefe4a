/*
 * Feeds an expandable list whose groups are ReportStatusGroup entries and whose children are
 * ProjectReports rows showing a project name and its report count. Each call to getChild,
 * getChildrenCount, getGroup and getGroupCount reads mGroups. The inner filter keeps projects
 * whose name contains the search text and publishResults swaps the result into mGroups, while
 * mOriginalGroups stays the list passed to the constructor. Tapping a row hands its ProjectReports
 * to the listener given at construction, which decides what to open.
 */
package teldevel.com.booklet.adapters;

import teldevel.com.booklet.R;
import teldevel.com.booklet.entities.reports.ProjectReports;
import teldevel.com.booklet.entities.reports.ReportStatusGroup;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckedTextView;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Locale;

public class ProjectsReportsListAdapter extends BaseExpandableListAdapter implements Filterable{

    public Activity mActivity;
    private ArrayList<ReportStatusGroup> mGroups;
    /**
     * Unfiltered groups; each filter pass reads from here rather than from the current mGroups.
     */
    private final ArrayList<ReportStatusGroup> mOriginalGroups;

    public LayoutInflater mInflater;


    protected ProjectsReportsListAdapter.ProjectsReportsListFilter mFilter;

    /**
     * Receives row taps; the adapter itself opens nothing.
     */
    protected OnProjectsReportsListAdapterListener mListener;

    public ProjectsReportsListAdapter(Activity act, OnProjectsReportsListAdapterListener listener, ArrayList<ReportStatusGroup> groups) {
        this.mActivity = act;
        this.mGroups = groups;
        this.mListener = listener;
        this.mOriginalGroups = groups;
        mInflater = act.getLayoutInflater();
        mFilter = new ProjectsReportsListFilter();
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        // Positions refer to mGroups, which holds the filtered groups after a filter pass.
        return mGroups.get(groupPosition).Reports.get(childPosition);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return 0;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition,
                             boolean isLastChild, View convertView, ViewGroup parent) {

        final ProjectReports item = (ProjectReports) getChild(groupPosition, childPosition);

        if (convertView == null) {
            // Inflates only when no recycled row is offered; both text fields are overwritten
            // below on every bind.
            convertView = mInflater.inflate(R.layout.reports_list_details, parent, false);
        }

        TextView text = (TextView) convertView.findViewById(R.id.txtProjectName);
        text.setText(item.ProjectName);

        TextView numberOfReports = (TextView) convertView.findViewById(R.id.NumberOfReports);
        // Locale.US formats the count with ASCII digits, for example "7".
        numberOfReports.setText(String.format(Locale.US, "%d", item.ReportsCount));

        // Set on every bind so the listener receives this row's item, not one from the row's
        // earlier use.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mListener.onProjectReportsClicked(item);
            }
        });

        return convertView;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return mGroups.get(groupPosition).Reports.size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return mGroups.get(groupPosition);
    }

    @Override
    public int getGroupCount() {
        return mGroups.size();
    }

    @Override
    public void onGroupCollapsed(int groupPosition) {
        super.onGroupCollapsed(groupPosition);
    }

    @Override
    public void onGroupExpanded(int groupPosition) {
        super.onGroupExpanded(groupPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return 0;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded,
                             View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Group rows are inflated without a parent.
            convertView = mInflater.inflate(R.layout.reports_list_group, null);
        }

        ReportStatusGroup group = (ReportStatusGroup) getGroup(groupPosition);

        CheckedTextView textView = (CheckedTextView) convertView.findViewById(R.id.ListGroupText);
        textView.setText(group.GroupName);
        textView.setChecked(isExpanded);

        TextView numOfItems = (TextView) convertView.findViewById(R.id.NumberOfProjects);
        // Shows the group's ReportsCount field in parentheses, for example "(3)".
        numOfItems.setText(String.format("(%d)", group.ReportsCount));

        return convertView;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Children report as not selectable, so taps reach only the row's own click listener.
        return false;
    }

    @Override
    public Filter getFilter() {
        return mFilter;
    }


    /**
     * Performs filtering off the UI thread and applies results on it through publishResults.
     */
    public class ProjectsReportsListFilter extends Filter {
        @Override
        protected FilterResults performFiltering(CharSequence prefix) {
            FilterResults results = new FilterResults();

            // Null or empty text returns the original list object, restoring every group.
            if (prefix == null || prefix.toString().length() == 0) {
                results.count = mOriginalGroups.size();
                results.values = mOriginalGroups;
            } else {
                String prefixString = prefix.toString().toLowerCase(Locale.getDefault());

                ArrayList<ReportStatusGroup> filteredStatusGroups = new ArrayList<>();

                for (ReportStatusGroup statusGroup : mOriginalGroups) {
                    ArrayList<ProjectReports> filteredProjects = new ArrayList<>();
                    // Only the project name is searched, lowercased and matched anywhere in it, so
                    // "tow" keeps "Old Town".
                    for (ProjectReports project : statusGroup.Reports)
                        if (project.ProjectName.toLowerCase().contains(prefixString))
                            filteredProjects.add(project);

                    // Groups with no match are dropped; kept ones are rebuilt as new
                    // ReportStatusGroup objects so the originals keep all their reports.
                    if (filteredProjects.size() > 0)
                        filteredStatusGroups.add(new ReportStatusGroup(statusGroup.GroupName, filteredProjects));
                }
                results.count = filteredStatusGroups.size();
                results.values = filteredStatusGroups;
            }

            return results;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // Empties and redraws the list before applying the results and redrawing again.
            mGroups = new ArrayList<>();
            notifyDataSetChanged();

            mGroups = (ArrayList<ReportStatusGroup>) results.values;

            notifyDataSetChanged();
        }
    }

    /**
     * Implemented by the screen hosting the list to react when a project's report row is tapped.
     */
    public interface OnProjectsReportsListAdapterListener {
        void onProjectReportsClicked(ProjectReports report);
    }

}
