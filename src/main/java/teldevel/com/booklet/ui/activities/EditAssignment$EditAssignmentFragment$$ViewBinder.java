/*
 * Looks up each widget of the edit-assignment fragment in the given source by resource id, casts
 * it to the type of the matching fragment field and stores it there. The save and upload buttons
 * also get click listeners that call the fragment's saveAssignment and uploadNewImage. bind must
 * run before the fragment touches any of these fields, and unbind clears them afterwards.
 */
package teldevel.com.booklet.ui.activities;

import teldevel.com.booklet.R;

import android.view.View;

public class EditAssignment$EditAssignmentFragment$$ViewBinder<T extends teldevel.com.booklet.ui.activities.EditAssignment.EditAssignmentFragment> implements butterknife.ButterKnife.ViewBinder<T> {
  @Override public void bind(final butterknife.ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // Each lookup is required, so a layout missing any of these ids makes binding fail instead of
    // leaving a field null; the text names the field for that error.
    view = finder.findRequiredView(source, R.id.txtTaskName, "field 'txtTaskName'");
    target.txtTaskName = finder.castView(view, R.id.txtTaskName, "field 'txtTaskName'");
    view = finder.findRequiredView(source, R.id.txtTaskDescription, "field 'txtTaskDescription'");
    target.txtTaskDescription = finder.castView(view, R.id.txtTaskDescription, "field 'txtTaskDescription'");
    view = finder.findRequiredView(source, R.id.txtPlannedDate, "field 'txtPlannedDate'");
    target.txtPlannedDate = finder.castView(view, R.id.txtPlannedDate, "field 'txtPlannedDate'");
    view = finder.findRequiredView(source, R.id.txtBaselineDate, "field 'txtBaselineDate'");
    target.txtBaselineDate = finder.castView(view, R.id.txtBaselineDate, "field 'txtBaselineDate'");
    view = finder.findRequiredView(source, R.id.chkCompleted, "field 'chkCompleted'");
    target.chkCompleted = finder.castView(view, R.id.chkCompleted, "field 'chkCompleted'");
    view = finder.findRequiredView(source, R.id.images_list, "field 'mTaskImagesList'");
    target.mTaskImagesList = finder.castView(view, R.id.images_list, "field 'mTaskImagesList'");
    // The one view feeds both the btnSave field and the saveAssignment click handler, so the
    // description names both.
    view = finder.findRequiredView(source, R.id.btnSave, "field 'btnSave' and method 'saveAssignment'");
    target.btnSave = finder.castView(view, R.id.btnSave, "field 'btnSave'");
    // The debouncing listener filters rapid repeat taps, so a double tap does not start two save
    // requests.
    view.setOnClickListener(
      new butterknife.internal.DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View p0
        ) {
          target.saveAssignment();
        }
      });
    view = finder.findRequiredView(source, R.id.btnUploadNewImage, "field 'btnUploadNewImage' and method 'uploadNewImage'");
    target.btnUploadNewImage = finder.castView(view, R.id.btnUploadNewImage, "field 'btnUploadNewImage'");
    view.setOnClickListener(
      new butterknife.internal.DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View p0
        ) {
          target.uploadNewImage();
        }
      });
    view = finder.findRequiredView(source, R.id.llCompleted, "field 'llCompleted'");
    // llCompleted is declared as a plain View, so no cast is needed.
    target.llCompleted = view;
  }

  /**
   * Clears only the field references; the click listeners stay attached to the views.
   */
  @Override public void unbind(T target) {
    target.txtTaskName = null;
    target.txtTaskDescription = null;
    target.txtPlannedDate = null;
    target.txtBaselineDate = null;
    target.chkCompleted = null;
    target.mTaskImagesList = null;
    target.btnSave = null;
    target.btnUploadNewImage = null;
    target.llCompleted = null;
  }
}
