/*
 * Shows an array of tasks in a sticky-header list, each row with the task name, its duration or
 * quantity with completion, a done mark, a delay colour and a labor or material icon. Headers are
 * built from the task at the header's position and show its group name and group completion, with
 * getHeaderId deciding which rows share one. Tapping a row starts CreateTask for a result through
 * the fragment, passing the task together with the project id, template id and status kept from
 * construction.
 */
package teldevel.com.booklet.adapters;

import teldevel.com.booklet.CreateTask;
import teldevel.com.booklet.R;
import teldevel.com.booklet.entities.constants.ProgressStatus;
import teldevel.com.booklet.entities.constants.TaskTypes;
import teldevel.com.booklet.entities.projects.TaskViewModel;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.text.DecimalFormat;
import java.util.Locale;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;

public class ScheduleListAdapter extends BaseAdapter implements StickyListHeadersAdapter {

    private LayoutInflater inflater;
    /**
     * getCount reads this array's length, so it must not be null.
     */
    private TaskViewModel[] mTasks;
    private final int projectId;
    private final int projectTemplateId;
    private final short mProjectStatus;
    protected Context mContext;
    protected Fragment mFragment;

    public ScheduleListAdapter(Context context, Fragment fragment, TaskViewModel[] items, int projectId, int projectTemplateId, short projectStatus) {
        inflater = LayoutInflater.from(context);
        mTasks = items;
        this.projectId = projectId;
        this.projectTemplateId = projectTemplateId;
        this.mProjectStatus = projectStatus;
        mContext = context;
        mFragment = fragment;
    }

    @Override
    public int getCount() {
        return mTasks.length;
    }

    @Override
    public Object getItem(int position) {
        return mTasks[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        if (convertView == null)
            convertView = inflater.inflate(R.layout.schedule_task_item, parent, false);

        // Binding happens only when the array is non-empty with a non-null first entry; otherwise
        // the inflated row is returned without task data.
        if (mTasks != null && mTasks.length > 0 && mTasks[0] != null) {
            final TaskViewModel task = mTasks[position];
            ImageView imgCompleted = (ImageView) convertView.findViewById(R.id.imageDone);
            TextView taskText = (TextView) convertView.findViewById(R.id.txtTaskName);
            TextView txtDuration = (TextView) convertView.findViewById(R.id.txtDuration);

            View colorIndicator = convertView.findViewById(R.id.colorIndicator);

            ImageView iconImage = (ImageView) convertView.findViewById(R.id.imgTaskItem);

            // INVISIBLE keeps the done mark's space so names stay aligned whether or not a task is
            // done.
            if (task.Done)
                imgCompleted.setVisibility(View.VISIBLE);
            else
                imgCompleted.setVisibility(View.INVISIBLE);

            // OnTime clears the colour to transparent; a value outside these three cases leaves
            // the previous background.
            switch (task.ProgressStatus) {
                case ProgressStatus.OnTime:
                    colorIndicator.setBackgroundResource(R.color.transparent);
                    break;
                case ProgressStatus.DelayedOneDay:
                    colorIndicator.setBackgroundResource(R.color.progress_yellow);
                    break;
                case ProgressStatus.DelayedMoreThanOneDay:
                    colorIndicator.setBackgroundResource(R.color.progress_red);
                    break;
            }

            taskText.setText(task.Name);
            // The name view's tag carries the task Id.
            taskText.setTag(task.Id);

            // Labor tasks show days and completion: DurationInDays 3 and Completion 40 give "3",
            // the plural day label, then "40%"; 1 or less uses the singular label.
            if (task.TaskTypeId == TaskTypes.Labor) {
                txtDuration.setText(String.format(Locale.US, "%d %s  %d%%", task.DurationInDays,
                        mContext.getString(task.DurationInDays > 1 ? R.string.lbl_day_plural : R.string.lbl_day_singular),
                        task.Completion));
                iconImage.setImageResource(R.drawable.ic_labor_indicator);
            } else {
                // Other tasks show a quantity with at most two decimals, so 2.5 prints "2.5", 3.0
                // prints "3" and 1.234 prints "1.23", followed by the unit and the completion
                // percent.
                DecimalFormat formatter = new DecimalFormat("0.##");
                txtDuration.setText(String.format(Locale.US, "%s %s  %d%%",
                        formatter.format(task.UnitOfMeasurmentValue), mTasks[position].UnitOfMeasurment, task.Completion));
                iconImage.setImageResource(R.drawable.ic_material_indicator);
            }

            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent updateTaskIntent = new Intent(mContext, CreateTask.class);
                    updateTaskIntent.putExtra("Task", task);
                    updateTaskIntent.putExtra("projectId", projectId);
                    updateTaskIntent.putExtra("projectTemplate", projectTemplateId);
                    updateTaskIntent.putExtra("ProjectStatus", mProjectStatus);
                    // Started from the fragment with request code 0, so the result comes back to
                    // the fragment's onActivityResult.
                    mFragment.startActivityForResult(updateTaskIntent, 0);
                }
            });
        }

        return convertView;
    }

    @Override
    public View getHeaderView(int position, View convertView, ViewGroup parent) {
        HeaderViewHolder holder;
        // The holder is stored in the tag so recycled headers skip the view lookups.
        if (convertView == null) {
            holder = new HeaderViewHolder();
            convertView = inflater.inflate(R.layout.schedule_list_head, parent, false);
            holder.text = (TextView) convertView.findViewById(R.id.txtHeaderText);
            holder.txtCompletion = (TextView) convertView.findViewById(R.id.txtCompletion);
            convertView.setTag(holder);
        } else {
            holder = (HeaderViewHolder) convertView.getTag();
        }

        LinearLayout rowContainer = (LinearLayout) convertView.findViewById(R.id.rowContainer);
        rowContainer.setBackgroundResource(R.color.button_material_light);

        // Concatenating with an empty string turns the name into text, so a null group name shows
        // as "null".
        String headerText = "" + mTasks[position].TaskGroupName;
        holder.text.setText(headerText);

        // Group completion 60 shows as "60%".
        holder.txtCompletion.setText(String.format("%d%%", mTasks[position].TaskGroupCompletion));

        return convertView;
    }

    /**
     * StickyListHeaders gives a new header whenever this id differs from the previous row's, so
     * each group's tasks must sit next to each other in the array.
     */
    @Override
    public long getHeaderId(int position) {
        // headers are grouped by task group
        return mTasks[position].TaskGroupId;
    }

    class HeaderViewHolder {
        TextView text;
        TextView txtCompletion;
    }

    class ViewHolder {
        TextView text;
    }

}
