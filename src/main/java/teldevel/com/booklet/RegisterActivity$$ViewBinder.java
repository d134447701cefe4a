/*
 * Binds the fields of a RegisterActivity to the views of its layout and routes save-button clicks
 * to handleSaveButton. bind must run after the layout is set, because every lookup is required.
 * unbind releases the references that bind assigned.
 */
package teldevel.com.booklet;

import teldevel.com.booklet.ui.views.AAppCompatButton;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

public class RegisterActivity$$ViewBinder<T extends RegisterActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails with the quoted description when the id is absent from the source,
    // and castView casts the found view to the field's declared type.
    view = finder.findRequiredView(source, R.id.txtUserName, "field 'txtUserName'");
    target.txtUserName = finder.castView(view, R.id.txtUserName, "field 'txtUserName'");
    view = finder.findRequiredView(source, R.id.txtFirstName, "field 'txtFirstName'");
    target.txtFirstName = finder.castView(view, R.id.txtFirstName, "field 'txtFirstName'");
    view = finder.findRequiredView(source, R.id.txtLastName, "field 'txtLastName'");
    target.txtLastName = finder.castView(view, R.id.txtLastName, "field 'txtLastName'");
    // The field txtMobile maps to the id txtMobileNumber, so renaming either side must keep this
    // pairing.
    view = finder.findRequiredView(source, R.id.txtMobileNumber, "field 'txtMobile'");
    target.txtMobile = finder.castView(view, R.id.txtMobileNumber, "field 'txtMobile'");
    view = finder.findRequiredView(source, R.id.txtpassword, "field 'txtPassword'");
    target.txtPassword = finder.castView(view, R.id.txtpassword, "field 'txtPassword'");
    view = finder.findRequiredView(source, R.id.txtPasswordConfirm, "field 'txtPasswordConfirm'");
    target.txtPasswordConfirm = finder.castView(view, R.id.txtPasswordConfirm, "field 'txtPasswordConfirm'");
    view = finder.findRequiredView(source, R.id.btnSave, "field 'btnSave' and method 'handleSaveButton'");
    target.btnSave = finder.castView(view, R.id.btnSave, "field 'btnSave'");
    // The debouncing listener drops repeat taps until the first click has been handled, so one tap
    // reaches handleSaveButton once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View p0
      ) {
        target.handleSaveButton();
      }
    });
    view = finder.findRequiredView(source, R.id.profile_image, "field 'imgProfileImage'");
    target.imgProfileImage = finder.castView(view, R.id.profile_image, "field 'imgProfileImage'");
  }

  /**
   * Every field set in bind is nulled here, but the click listener stays attached to the save
   * button view.
   */
  @Override public void unbind(T target) {
    target.txtUserName = null;
    target.txtFirstName = null;
    target.txtLastName = null;
    target.txtMobile = null;
    target.txtPassword = null;
    target.txtPasswordConfirm = null;
    target.btnSave = null;
    target.imgProfileImage = null;
  }
}
