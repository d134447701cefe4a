/*
 * Feeds a sticky-header list of a project's task schedule. Each entry carries a date, and headers
 * are keyed by that date, so entries sharing a day group under one header while rows render task
 * assignments. Days with no tasks, skipped days and on-hold intervals keep only their header,
 * because their rows are collapsed to zero height. Tapping a row opens the assignment editor for a
 * result. Long presses on rows and headers offer delete, skip or unskip dialogs, gated by the
 * user's permissions and the project status, and the choices go to the listener given to
 * setListener.
 */
package teldevel.com.booklet.adapters;

import teldevel.com.booklet.R;
import teldevel.com.booklet.entities.constants.ProgressStatus;
import teldevel.com.booklet.entities.constants.TaskTypes;
import teldevel.com.booklet.entities.projects.TaskAssignment;
import teldevel.com.booklet.enums.PermissionCodes;
import teldevel.com.booklet.enums.ProjectStatuses;
import teldevel.com.booklet.helpers.AppConfiguration;
import teldevel.com.booklet.ui.activities.EditAssignment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;

/**
 * Tracking list adapter for the sticky header
 */
public class AssignmentsListAdapter extends BaseAdapter implements StickyListHeadersAdapter {

    /**
     * Must be an Activity, because row clicks cast it to start the editor for a result.
     */
    protected Context mContext;
    /**
     * Receives delete, skip and unskip choices; the dialog callbacks call it without a null check,
     * so setListener must run before any dialog item can be selected.
     */
    protected OnAssignmentsListAdapterListener mListener;
    private LayoutInflater mInflater;
    /**
     * The caller's own list, not a copy; add appends to it without notifying the list view, so the
     * caller decides when to refresh.
     */
    private ArrayList<AssignmentsListEntry> mEntries;
    /**
     * Project status as passed in; only CREATED, MODIFIED and STARTED let the long-press dialogs
     * appear.
     */
    private final short mProjectStatus;
    private final int projectId;

    public AssignmentsListAdapter(Context context, ArrayList<AssignmentsListEntry> entries, int projectId, short projectStatus) {
        mInflater = LayoutInflater.from(context);
        mEntries = entries;
        this.projectId = projectId;
        mProjectStatus = projectStatus;
        mContext = context;
    }

    public void setListener(OnAssignmentsListAdapterListener listener){
        mListener = listener;
    }

    public void add(AssignmentsListEntry entry){
        mEntries.add(entry);
    }

    @Override
    public int getCount() {
        return mEntries.size();
    }

    @Override
    public Object getItem(int position) {
        return mEntries.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Positions double as ids, so an id changes whenever an entry is inserted before it.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A fresh row is inflated and its views cached in a ViewHolder kept as the row's tag; a
        // recycled row reuses that holder.
        ViewHolder holder;
        // fill data
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.tracking_task_item, parent, false);
            holder.imgCompleted = (ImageView) convertView.findViewById(R.id.imageDone);
            holder.taskText = (TextView) convertView.findViewById(R.id.txtTaskName);
            holder.txtDuration = (TextView) convertView.findViewById(R.id.txtDuration);
            holder.colorView = convertView.findViewById(R.id.colorIndicator);
            holder.iconImage = (ImageView) convertView.findViewById(R.id.imgTaskItem);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // On an empty list or a null first entry, the row is returned without being filled.
        if (mEntries != null && mEntries.size() > 0 && mEntries.get(0) != null) {

            if (mEntries.get(position) instanceof  AssignmentsListTaskDayEntry) {
                //setting the layout
                final TaskAssignment assignment = ((AssignmentsListTaskDayEntry)mEntries.get(position)).getTaskAssignment();

                // A recycled row may have been collapsed to zero height by a hidden entry, so task
                // rows restore WRAP_CONTENT.
                ViewGroup.LayoutParams lp = convertView.getLayoutParams();
                lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                convertView.setLayoutParams(lp);
                // INVISIBLE keeps the marker's space reserved on rows that are not done.
                if (assignment.Done){
                    holder.imgCompleted.setVisibility(View.VISIBLE);
                } else {
                    holder.imgCompleted.setVisibility(View.INVISIBLE);
                }
                // progress status: 0 none, 1 yellow, 2 red
                switch (assignment.ProgressStatus) {
                    case ProgressStatus.OnTime:
                        holder.colorView.setBackgroundResource(R.color.transparent);
                        break;
                    case ProgressStatus.DelayedOneDay:
                        holder.colorView.setBackgroundResource(R.color.progress_yellow);
                        break;
                    case ProgressStatus.DelayedMoreThanOneDay:
                        holder.colorView.setBackgroundResource(R.color.progress_red);
                        break;
                }

                // Example: group Walls and task Paint show as "Walls - Paint".
                holder.taskText.setText(String.format("%s - %s", assignment.TaskGroupName, assignment.Name));

                if (assignment.TaskTypeId == TaskTypes.Labor) {
                    holder.iconImage.setImageResource(R.drawable.ic_labor_indicator);
                } else {
                    holder.iconImage.setImageResource(R.drawable.ic_material_indicator);
                }

                // The listener is set on every bind so it captures this position's assignment; the
                // editor's result returns to the hosting activity with request code 0.
                convertView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // open the assignment editor
                        Intent editAssignmentIntent = new Intent(mContext, EditAssignment.class);
                        editAssignmentIntent.putExtra("TaskAssignment", assignment);
                        editAssignmentIntent.putExtra("projectId", projectId);
                        editAssignmentIntent.putExtra("ProjectStatus", mProjectStatus);
                        ((Activity) mContext).startActivityForResult(editAssignmentIntent, 0);
                    }
                });

                // Returning true consumes the press even when no dialog is shown, so a long press
                // never also triggers the row click.
                convertView.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        // check if the user can delete a task
                        if (AppConfiguration.getUser().canDo(PermissionCodes.CanDeleteTask)) {
                            // if everything is OK, offer to delete the task assignment
                            if (mProjectStatus == ProjectStatuses.CREATED.getValue()
                                    || mProjectStatus == ProjectStatuses.MODIFIED.getValue()
                                    || mProjectStatus == ProjectStatuses.STARTED.getValue()) {
                                // The dialog has a single item, and selecting it hands the
                                // assignment to the listener for deletion.
                                new MaterialDialog.Builder(mContext)
                                        .items(String.format(mContext.getString(R.string.btn_delete_assignment), assignment.Name))
                                        .itemsCallback(new MaterialDialog.ListCallback() {
                                            @Override
                                            public void onSelection(MaterialDialog dialog, View view, int which, CharSequence text) {
                                                mListener.onDeleteAssignment(assignment);
                                            }
                                        })
                                        .show();
                            }
                        }
                        return true;
                    }
                });
            }
            else if (mEntries.get(position) instanceof AssignmentListNoTaskDayEntry
                    || mEntries.get(position) instanceof AssignmentsListSkipDayEntry
                    || mEntries.get(position) instanceof AssignmentListOnHoldInterval){
                // hide the item from the list. only have the head)
                ViewGroup.LayoutParams lp = convertView.getLayoutParams();
                // Zero height hides the row while the sticky header for its date still shows,
                // since header ids come from entry dates.
                lp.height = 0;
                convertView.setLayoutParams(lp);
            }
        }

        return convertView;
    }

    @Override
    public View getHeaderView(final int position, View convertView, ViewGroup parent) {
        HeaderViewHolder holder;
        // fill data
        if (convertView == null) {
            holder = new HeaderViewHolder();
            convertView = mInflater.inflate(R.layout.tracking_list_head, parent, false);
            holder.text = (TextView) convertView.findViewById(R.id.txtHeaderText);
            holder.subText = (TextView) convertView.findViewById(R.id.txtHeaderSubText);
            holder.separator = convertView.findViewById(R.id.separator);
            convertView.setTag(holder);
        } else {
            holder = (HeaderViewHolder) convertView.getTag();
        }

        // Each branch sets the background, the separator and the long-press listener, because
        // recycled header views move between entry kinds.
        LinearLayout linearLayout = (LinearLayout) convertView.findViewById(R.id.rowContainer);
        String headerText;
        String headerSubText;
        if (mEntries.get(position) instanceof AssignmentListOnHoldInterval){
            linearLayout.setBackgroundResource(R.color.on_hold_indicator);
            // Shows "ON HOLD: " followed by the start and end dates as day/month/year, joined by "
            // - ".
            headerText = "ON HOLD: "
                    + new SimpleDateFormat("dd/MM/yyyy", Locale.US).format(mEntries.get(position).getDate())
                    + " - " + new SimpleDateFormat("dd/MM/yyyy", Locale.US).format(((AssignmentListOnHoldInterval)mEntries.get(position)).getEndDate());
            headerSubText = "";
            holder.separator.setVisibility(View.VISIBLE);
            // A recycled header may still hold a day's skip or unskip listener; on hold offers none.
            linearLayout.setOnLongClickListener(null);
        }
        else if (mEntries.get(position) instanceof  AssignmentsListSkipDayEntry){
            linearLayout.setBackgroundResource(R.color.bg_tracking_skip_day);
            headerText = new SimpleDateFormat("EEE: dd/MM/yyyy", Locale.US).format(mEntries.get(position).getDate());
            headerSubText = "";
            holder.separator.setVisibility(View.VISIBLE);
            // Only a skipped day that is today or later can be unskipped; the flag is fixed when
            // the header is bound.
            final boolean canUnskip = !isDateInPast(mEntries.get(position).getDate());

            linearLayout.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    // if the day is not in the past, we can unskip it
                    if (canUnskip){
                        if (AppConfiguration.getUser().canDo(PermissionCodes.CanSkipUnskipTasks)) {
                            if (mProjectStatus == ProjectStatuses.CREATED.getValue()
                                    || mProjectStatus == ProjectStatuses.MODIFIED.getValue()
                                    || mProjectStatus == ProjectStatuses.STARTED.getValue()) {
                                new MaterialDialog.Builder(mContext)
                                        .items(String.format(mContext.getString(R.string.lbl_set_working_day),
                                                new SimpleDateFormat("dd/MM/yyyy", Locale.US).format(mEntries.get(position).getDate())))
                                        .itemsCallback(new MaterialDialog.ListCallback() {
                                            @Override
                                            public void onSelection(MaterialDialog dialog, View view, int which, CharSequence text) {
                                                // position is captured at bind time, so the date is
                                                // read from the entry at that position when the item
                                                // is selected.
                                                mListener.onUnskipDay(mEntries.get(position).getDate());
                                            }
                                        })
                                        .show();
                            }
                        }
                    }
                    return true;
                }
            });
        } else {
            linearLayout.setBackgroundResource(R.color.bg_tracking_work_day);

            headerText = new SimpleDateFormat("EEE: dd/MM/yyyy", Locale.US).format(mEntries.get(position).getDate());
            int totalTasks = 0;
            boolean hasCompletedTasks = false;
            if (mEntries.get(position) instanceof  AssignmentListNoTaskDayEntry){
                // Headers whose rows are collapsed show the separator, while task-day headers hide
                // it.
                holder.separator.setVisibility(View.VISIBLE);
            }
            else {
                holder.separator.setVisibility(View.INVISIBLE);
                // count the tasks of this day and check if any of them is completed
                for (AssignmentsListEntry en : mEntries) {
                    if (en.getDate().equals(mEntries.get(position).getDate())) {
                        totalTasks += 1;
                        if (((AssignmentsListTaskDayEntry)en).getTaskAssignment().Done){
                            hasCompletedTasks = true;
                        }
                    }
                }
            }

            // Example: day sequence 4 puts "#Day 4 " before the weekday and date string.
            headerText = String.format(Locale.US, "#Day %d %s", mEntries.get(position).getDaySequence(), headerText);
            // The plural label is used only above one task: 2 or more gives the plural, while 1,
            // and the 0 of a no-task day, give the singular.
            headerSubText = String.format(Locale.US, "%d %s", totalTasks, mContext.getString(totalTasks > 1 ? R.string.lbl_task_plural : R.string.lbl_task_singular));
            // A day can be skipped only when it is today or later and none of its tasks is done.
            final boolean canSkip = !isDateInPast(mEntries.get(position).getDate()) && !hasCompletedTasks;

            linearLayout.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    // if the day is not in the past and has no completed tasks, we can skip it
                    if (canSkip) {
                        if (AppConfiguration.getUser().canDo(PermissionCodes.CanSkipUnskipTasks)) {
                            if (mProjectStatus == ProjectStatuses.CREATED.getValue()
                                    || mProjectStatus == ProjectStatuses.MODIFIED.getValue()
                                    || mProjectStatus == ProjectStatuses.STARTED.getValue()) {
                                new MaterialDialog.Builder(mContext)
                                        .items(String.format(mContext.getString(R.string.lbl_set_non_working_day),
                                                new SimpleDateFormat("dd/MM/yyyy", Locale.US).format(mEntries.get(position).getDate())))
                                        .itemsCallback(new MaterialDialog.ListCallback() {
                                            @Override
                                            public void onSelection(MaterialDialog dialog, View view, int which, CharSequence text) {
                                                mListener.onSkipDay(mEntries.get(position).getDate());
                                            }
                                        })
                                        .show();
                            }
                        }
                    }
                    return true;
                }
            });
        }

        // set the header items
        holder.text.setText(headerText);
        holder.subText.setText(headerSubText);

        return convertView;
    }

    @Override
    public long getHeaderId(int position) {
        // The entry's timestamp in milliseconds, so only entries with identical dates share a
        // header; two times on the same day would get separate ids.
        return (mEntries.get(position).getDate()).getTime();
    }

    @Override
    public boolean isEnabled(int position) {
        return true;
    }

    /**
     * Compares calendar days only: today is reduced to midnight, and the checked date's year,
     * month and day are applied to that same midnight calendar. A time earlier on the current day
     * therefore maps to today and is not past, while any time on the previous day is.
     */
    protected boolean isDateInPast(Date dateToCheck){
        Calendar c = Calendar.getInstance();
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        Date today = c.getTime();

        Calendar calendar = Calendar.getInstance();
        calendar.setTime(dateToCheck);
        // Reuses c, already at midnight, and copies only year, month and day, which drops the
        // checked date's time of day.
        c.set(Calendar.YEAR, calendar.get(Calendar.YEAR));
        c.set(Calendar.MONTH, calendar.get(Calendar.MONTH));
        c.set(Calendar.DATE, calendar.get(Calendar.DATE));
        Date dateSpecified = c.getTime();

        return dateSpecified.before(today);
    }

    /**
     * Base list model holding the date used as the header key; mDaySequence stays 0 for skip and
     * on-hold entries, whose headers never show it.
     */
    public static abstract class AssignmentsListEntry {
        protected Date mDate;
        protected int mDaySequence;
        public AssignmentsListEntry(){
        }

        public Date getDate(){
            return mDate;
        }

        public int getDaySequence() {return mDaySequence;}
    }

    public static class AssignmentsListTaskDayEntry extends AssignmentsListEntry {

        protected TaskAssignment mTaskAssignment;
        public TaskAssignment getTaskAssignment(){
            return mTaskAssignment;
        }

        public AssignmentsListTaskDayEntry(TaskAssignment taskAssignment, int daySequence){
            super();
            mTaskAssignment = taskAssignment;
            // The date comes from the assignment's PlannedDate, so header grouping follows the
            // planned day.
            mDate = taskAssignment.PlannedDate;
            mDaySequence = daySequence;
        }
    }

    public static class AssignmentsListSkipDayEntry extends AssignmentsListEntry {

        public AssignmentsListSkipDayEntry(Date assignmentDate){
            super();
            // set the assignment date
            mDate = assignmentDate;
        }
    }

    /**
     * mDate holds the interval start, which becomes the header id; mEndDate appears only in the
     * header text.
     */
    public static class AssignmentListOnHoldInterval extends AssignmentsListEntry {
        protected Date mEndDate;
        public Date getEndDate(){
            return mEndDate;
        }

        public AssignmentListOnHoldInterval(Date startDate, Date endDate){
            super();
            // set the assignment date
            mDate = startDate;
            mEndDate = endDate;
        }
    }

    /**
     * A working day with no tasks; its header shows the day sequence and a task count of 0.
     */
    public static class AssignmentListNoTaskDayEntry extends AssignmentsListEntry {

        public AssignmentListNoTaskDayEntry(Date assignmentDate, int daySequence){
            super();
            // set the assignment date
            mDate = assignmentDate;
            mDaySequence = daySequence;
        }
    }

    /**
     * Row views looked up once per inflated row and stored in that row's tag.
     */
    class ViewHolder {
        ImageView imgCompleted;
        ImageView iconImage;
        TextView taskText;
        TextView txtDuration;
        View colorView;
    }

    class HeaderViewHolder {
        TextView text;
        TextView subText;
        View separator;
    }

    /**
     * Implemented by the host to act on the long-press dialog choices; the adapter only reports
     * them and changes no entries itself.
     */
    public interface OnAssignmentsListAdapterListener {
        void onDeleteAssignment(TaskAssignment assignment);
        void onSkipDay(Date date);
        void onUnskipDay(Date date);
    }
}
