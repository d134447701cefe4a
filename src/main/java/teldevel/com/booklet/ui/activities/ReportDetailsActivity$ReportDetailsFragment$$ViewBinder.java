/*
 * Connects the report fragment to its layout for ButterKnife. bind looks up each view by id in the
 * source, stores it in the fragment field of the same name, and attaches click listeners that call
 * the fragment's handlers. Fields typed as View are stored without a cast, and three buttons get
 * only a listener and no field. unbind clears the stored fields so the fragment no longer holds
 * those views.
 */
package teldevel.com.booklet.ui.activities;

import teldevel.com.booklet.R;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

public class ReportDetailsActivity$ReportDetailsFragment$$ViewBinder<T extends ReportDetailsActivity.ReportDetailsFragment> implements ButterKnife.ViewBinder<T> {
  /**
   * The fragment calls this through ButterKnife.bind with its inflated root as the source. Every
   * lookup is required, so the layout must contain each id listed here. The text passed with each
   * id names the field or method, for use in the error message.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.chkUrgent, "field 'chkUrgent'");
    target.chkUrgent = finder.castView(view, R.id.chkUrgent, "field 'chkUrgent'");
    view = finder.findRequiredView(source, R.id.txtExecSummary, "field 'txtExecSummary'");
    target.txtExecSummary = finder.castView(view, R.id.txtExecSummary, "field 'txtExecSummary'");
    view = finder.findRequiredView(source, R.id.llSaveButtonsContainer, "field 'llSaveButtonsContainer'");
    target.llSaveButtonsContainer = view;
    view = finder.findRequiredView(source, R.id.btnCreateCopy, "field 'btnCreateCopy' and method 'createReportCopy'");
    target.btnCreateCopy = finder.castView(view, R.id.btnCreateCopy, "field 'btnCreateCopy'");
    // Each handler is wrapped in ButterKnife's debouncing listener, which ignores a click that
    // follows too closely on an earlier one, so one tap does not start two server requests.
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.createReportCopy();
        }
      });
    view = finder.findRequiredView(source, R.id.btnSendReport, "field 'btnSendReport' and method 'showReportContactsDialog'");
    target.btnSendReport = finder.castView(view, R.id.btnSendReport, "field 'btnSendReport'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.showReportContactsDialog();
        }
      });
    view = finder.findRequiredView(source, R.id.txtReceivers, "field 'txtReceivers'");
    target.txtReceivers = finder.castView(view, R.id.txtReceivers, "field 'txtReceivers'");
    view = finder.findRequiredView(source, R.id.txtReceiversContainer, "field 'txtReceiversContainer'");
    target.txtReceiversContainer = view;
    view = finder.findRequiredView(source, R.id.images_list, "field 'mProjectImagesList'");
    target.mProjectImagesList = finder.castView(view, R.id.images_list, "field 'mProjectImagesList'");
    // The create, save and add-image buttons are needed only for their clicks, so no field is set
    // for them.
    view = finder.findRequiredView(source, R.id.btnCreate, "method 'createReport'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.createReport();
        }
      });
    view = finder.findRequiredView(source, R.id.btnSave, "method 'saveReport'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          // The clicked button is passed through, so saveReport gets a non-null view and takes its
          // closing branch rather than the add-image branch.
          target.saveReport(
            p0
          );
        }
      });
    view = finder.findRequiredView(source, R.id.btn_add_image, "method 'addReportImage'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.addReportImage();
        }
      });
  }

  /**
   * Only the fields are set to null; the click listeners attached in bind are left on the views.
   */
  @Override public void unbind(T target) {
    target.chkUrgent = null;
    target.txtExecSummary = null;
    target.llSaveButtonsContainer = null;
    target.btnCreateCopy = null;
    target.btnSendReport = null;
    target.txtReceivers = null;
    target.txtReceiversContainer = null;
    target.mProjectImagesList = null;
  }
}
