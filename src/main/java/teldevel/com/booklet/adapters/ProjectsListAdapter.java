/*
 * Feeds an expandable list whose groups are StatusGroup entries and whose children are
 * ProjectViewModel rows showing name, id, a progress bar with a percentage and a coloured
 * indicator. Each call to getChild, getChildrenCount, getGroup and getGroupCount reads mGroups.
 * The inner filter builds groups from mOriginalGroups and publishResults swaps the result into
 * mGroups. Until the first filter pass, mGroups and mOriginalGroups are the very list the caller
 * passed in. Tapping a project row opens ProjectInformationView with the project's Id under the
 * "ProjectID" extra.
 */
package teldevel.com.booklet.adapters;

import teldevel.com.booklet.ProjectInformationView;
import teldevel.com.booklet.R;
import teldevel.com.booklet.entities.constants.ProgressStatus;
import teldevel.com.booklet.entities.projects.ProjectViewModel;
import teldevel.com.booklet.entities.projects.StatusGroup;
import teldevel.com.booklet.enums.ProjectStatuses;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckedTextView;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.daimajia.numberprogressbar.NumberProgressBar;

import java.util.ArrayList;
import java.util.Locale;

public class ProjectsListAdapter extends BaseExpandableListAdapter implements Filterable{

    public Activity mActivity;
    private ArrayList<StatusGroup> mGroups;
    /**
     * Holds the unfiltered groups; every filter pass starts from here, so shortening the search
     * text brings back rows that a longer text had hidden.
     */
    private final ArrayList<StatusGroup> mOriginalGroups;
	
	public LayoutInflater mInflater;
	
	protected ProjectsListFilter mFilter;
	
	public ProjectsListAdapter(Activity act, ArrayList<StatusGroup> groups) {
		this.mActivity = act;
		this.mGroups = groups;
		this.mOriginalGroups = groups;
		mInflater = act.getLayoutInflater();
		mFilter = new ProjectsListFilter();
	}
	
	@Override
	public Object getChild(int groupPosition, int childPosition) {
		// Positions index into mGroups, which after a filter pass is the filtered list, so a
		// position from before publishResults can point at a different project afterwards.
		return mGroups.get(groupPosition).Projects.get(childPosition);
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		// Every child and group reports id 0, and hasStableIds returns false.
		return 0;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {

        final ProjectViewModel project = (ProjectViewModel) getChild(groupPosition, childPosition);

        // Inflates only when the list offers no recycled row; a recycled row still carries the
        // views and values of the project it showed before.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.listrow_details, parent, false);
        }

        TextView text = (TextView) convertView.findViewById(R.id.txtProjectName);
        text.setText(project.Name);

        TextView numberOfDays = (TextView) convertView.findViewById(R.id.NumberOfDays);
        TextView projectID = (TextView) convertView.findViewById(R.id.txtProjectID);

        // The id text is set only when the inflated layout contains that view.
        if (projectID != null)
            projectID.setText(String.valueOf(project.Id));

        NumberProgressBar numProgressBar = (NumberProgressBar)convertView.findViewById(R.id.number_progress_bar);

        View indicatorView = convertView.findViewById(R.id.indicator);

        // Only STARTED and MODIFIED projects show the indicator; INVISIBLE hides it but keeps its
        // space in the row.
        if (project.Status == ProjectStatuses.STARTED.getValue() || project.Status == ProjectStatuses.MODIFIED.getValue())
            indicatorView.setVisibility(View.VISIBLE);
        else
            indicatorView.setVisibility(View.INVISIBLE);

        // Every status except CREATED shows progress.
        if (project.Status != ProjectStatuses.CREATED.getValue()) {
            numProgressBar.setVisibility(View.VISIBLE);

            // Completion is rounded to a whole percent, so 42.5 becomes 43 and shows as a bar at
            // 43 of 100 and the text "43%".
            int progress = Math.round(project.Completion);
            numProgressBar.setMax(100);
            numProgressBar.setProgress(progress);

            // Locale.US keeps the digits in ASCII whatever the device locale is.
            numberOfDays.setText(String.format(Locale.US, "%d%%", progress));

            // A ProgressStatus outside these three cases leaves the indicator background as it
            // was.
            switch (project.ProgressStatus) {
                case ProgressStatus.OnTime:
                indicatorView.setBackgroundResource(R.drawable.bg_indicator_green);
                    break;
                case ProgressStatus.DelayedOneDay:
                    indicatorView.setBackgroundResource(R.drawable.bg_indicator_yellow);
                    break;
                case ProgressStatus.DelayedMoreThanOneDay:
                    indicatorView.setBackgroundResource(R.drawable.bg_indicator_red);
                    break;
            }

        } else {
            // CREATED projects get empty text and a bar at zero, so a recycled row does not show
            // the previous project's percentage.
            numberOfDays.setText("");
            numProgressBar.setMax(100);
            numProgressBar.setProgress(0);
        }


        // The listener is set on every bind so it captures this row's project, replacing the one
        // left from the row's previous use.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent projectIntent = new Intent();
                projectIntent.setClass(view.getContext(), ProjectInformationView.class);
                projectIntent.putExtra("ProjectID", project.Id);
                view.getContext().startActivity(projectIntent);
            }
        });

		return convertView;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		return mGroups.get(groupPosition).Projects.size();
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
            convertView = mInflater.inflate(R.layout.listrow_group, null);
        }

        StatusGroup group = (StatusGroup) getGroup(groupPosition);

        CheckedTextView textView = (CheckedTextView) convertView.findViewById(R.id.ListGroupText);
        textView.setText(group.GroupName);
        // The checked state mirrors whether the group is expanded.
        textView.setChecked(isExpanded);

        TextView numOfItems = (TextView) convertView.findViewById(R.id.NumberOfProjects);
        // Shows the group's ProjectsCount field in parentheses, for example "(5)".
        numOfItems.setText(String.format("(%d)", group.ProjectsCount));

        return convertView;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		// Children report as not selectable; taps on them are handled by the click listener set in
		// getChildView.
		return false;
	}

	@Override
    public Filter getFilter() {
        return mFilter;
    }

	
	/**
	 * Narrows the groups to projects whose name or code contains the search text; performFiltering
	 * runs off the UI thread and publishResults on it.
	 */
	public class ProjectsListFilter extends Filter {
        @Override
        protected FilterResults performFiltering(CharSequence prefix) {
            FilterResults results = new FilterResults();

            // Null or empty text returns the original list object itself, undoing any earlier
            // filter.
            if (prefix == null || prefix.toString().length() == 0) {
                results.count = mOriginalGroups.size();
                results.values = mOriginalGroups;
            }
            else {
            	// The search text is lowercased once here, and each name and code is lowercased in
            	// the loop before comparing.
            	String prefixString = prefix.toString().toLowerCase(Locale.getDefault());

                ArrayList<StatusGroup> filteredStatusGroups = new ArrayList<>();

                for (StatusGroup statusGroup : mOriginalGroups) {
                    ArrayList<ProjectViewModel> filteredProjects = new ArrayList<>();
                    for (ProjectViewModel project : statusGroup.Projects) {
                        // A match can sit anywhere in the name or code, so "ark" keeps a project
                        // named "Park Road".
                        if (project.Name.toLowerCase().contains(prefixString) || project.Code.toLowerCase().contains(prefixString))
                            filteredProjects.add(project);
                    }

                    // Groups left with no matching project are dropped, and each kept group is a
                    // new StatusGroup, so the original groups keep all their projects.
                    if (filteredProjects.size() > 0)
                        filteredStatusGroups.add(new StatusGroup(statusGroup.GroupName, filteredProjects));
                }

                results.count = filteredStatusGroups.size();
                results.values = filteredStatusGroups;
            }
            
            return results;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
        	// The list is first emptied and redrawn, then given the results and redrawn again.
        	mGroups = new ArrayList<>();
        	notifyDataSetChanged();
        	
        	// The cast holds because performFiltering only ever stores an ArrayList of StatusGroup
        	// in values.
        	mGroups = (ArrayList<StatusGroup>) results.values;
        	
        	notifyDataSetChanged();	        	
        }
    }
}
