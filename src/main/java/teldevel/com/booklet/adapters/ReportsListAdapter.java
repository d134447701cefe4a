/*
 * Shows a flat list of StatusReport rows with the author's name, a local date, a draft indicator
 * and an urgent icon. Tapping a row passes its position to the listener; a long press on a draft
 * offers a one-entry dialog whose selection asks the listener to delete that report by Id, while a
 * long press on any other report is consumed with no action. add, remove and clear change the list
 * in place without notifying it, so callers must call notifyDataSetChanged afterwards for the list
 * to redraw.
 */
package teldevel.com.booklet.adapters;

import teldevel.com.booklet.R;
import teldevel.com.booklet.entities.reports.StatusReport;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;

import java.util.ArrayList;

public class ReportsListAdapter extends BaseAdapter {

    protected final Activity mContext;
    protected ArrayList<StatusReport> mItems;
    protected OnReportsListAdapterListener mListener;

    public ReportsListAdapter(Activity context, OnReportsListAdapterListener listener, ArrayList<StatusReport> items) {
        this.mContext = context;
        this.mListener = listener;
        this.mItems = items;
    }

    public void add(StatusReport item) {
        if (mItems != null)
            mItems.add(item);
    }

    public void remove(StatusReport item) {
        if (mItems != null)
            mItems.remove(item);
    }

    public void clear() {
        if (mItems != null)
            mItems.clear();
    }

    @Override
    public int getCount() {
        return mItems.size();
    }

    @Override
    public StatusReport getItem(int position) {
        return mItems == null ? null : mItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the position itself, or -1 when there is no list.
        return mItems == null ? -1 : position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final StatusReport item = getItem(position);

        ReportViewHolder holder;

        // Cached view lookups are reused only when the recycled row's tag already holds a
        // ReportViewHolder; otherwise a fresh row is inflated and its views looked up.
        if (convertView != null && convertView.getTag() instanceof ReportViewHolder)
            holder = (ReportViewHolder) convertView.getTag();
        else {
            LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            convertView = inflater.inflate(R.layout.cell_report, parent, false);

            holder = new ReportViewHolder();
            holder.vIndicator = convertView.findViewById(R.id.colorIndicator);
            holder.lblDate = (TextView) convertView.findViewById(R.id.lblDate);
            holder.lblName = (TextView) convertView.findViewById(R.id.lblName);
            holder.imgUrgent = (ImageView) convertView.findViewById(R.id.imgUrgent);
        }

        holder.lblName.setText(item.CreatedByFullName);
        holder.lblDate.setText(item.getReportLocalDate());

        // A hidden draft indicator keeps its space (INVISIBLE), while a hidden urgent icon
        // collapses (GONE).
        holder.vIndicator.setVisibility(item.IsDraft ? View.VISIBLE : View.INVISIBLE);

        holder.imgUrgent.setVisibility(item.Urgent ? View.VISIBLE : View.GONE);

        // A long-press listener is set in both branches, so a recycled row that last showed a
        // draft does not keep offering deletion.
        if (item.IsDraft)
            convertView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    // The dialog's single entry is the delete label formatted with the report's
                    // date; choosing it passes the report's Id to onDeleteReport.
                    new MaterialDialog.Builder(mContext).items(
                            new String[]{String.format(mContext.getString(R.string.btn_delete_report), item.getReportLocalDate())})
                            .itemsCallback(new MaterialDialog.ListCallback() {
                                @Override
                                public void onSelection(MaterialDialog dialog, View itemView, int i, CharSequence charSequence) {
                                    mListener.onDeleteReport(item.Id);
                                }
                            }).show();
                    return true;
                }
            });
        else
            convertView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    // Returning true consumes the long press so it is not treated as anything
                    // further.
                    return true;
                }
            });

        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the position is passed, so the listener must look it up in the same list
                // order this adapter shows.
                mListener.onReportClicked(position);

            }
        });

        return convertView;
    }

    class ReportViewHolder {
        View vIndicator;
        TextView lblDate;
        TextView lblName;
        ImageView imgUrgent;
    }

    /**
     * Implemented by the hosting screen to open, delete or send a report.
     */
    public interface OnReportsListAdapterListener {
        void onReportClicked(int position);

        void onDeleteReport(int reportId);

        void onSendReport(int reportId);
    }
}
