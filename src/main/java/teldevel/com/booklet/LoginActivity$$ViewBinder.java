/*
 * Connects LoginActivity's four view fields to their layout views by id in bind, and sets them
 * back to null in unbind.
 */
package teldevel.com.booklet;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.ButterKnife;

public class LoginActivity$$ViewBinder<T extends LoginActivity> implements ButterKnife.ViewBinder<T> {
  /**
   * findRequiredView fails with a message naming the quoted field when the id is absent from the
   * layout. castView checks the view's type.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.txtUserName, "field 'txtUserName'");
    target.txtUserName = (TextView) finder.castView(view, R.id.txtUserName, "field 'txtUserName'");
    view = finder.findRequiredView(source, R.id.txtpassword, "field 'txtPassword'");
    target.txtPassword = (TextView) finder.castView(view, R.id.txtpassword, "field 'txtPassword'");
    // btnNewUser is taken from the btnConfirmEmail view, as declared by the @Bind on
    // LoginActivity.
    view = finder.findRequiredView(source, R.id.btnConfirmEmail, "field 'btnNewUser'");
    target.btnNewUser = (Button) finder.castView(view, R.id.btnConfirmEmail, "field 'btnNewUser'");
    view = finder.findRequiredView(source, R.id.btnForgetPassword, "field 'btnForgotPassword'");
    target.btnForgotPassword = (Button) finder.castView(view, R.id.btnForgetPassword, "field 'btnForgotPassword'");
  }

  /**
   * Clears each bound field so the views are no longer referenced after unbind.
   */
  @Override public void unbind(T target) {
    target.txtUserName = null;
    target.txtPassword = null;
    target.btnNewUser = null;
    target.btnForgotPassword = null;
  }
}
