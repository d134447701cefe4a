/*
 * Fragment that lists contacts fetched from the accounts service and offers a floating button for
 * adding one. onCreateView binds the views, wires the button and starts the first load.
 * fillContactsList starts the progress bar, asks APIHandler's token-bearing interface for all
 * contacts, and on success puts a new ContactsAdapter on the list. onActivityResult reloads the
 * list when ContactsDetailsActivity reports a created contact. Success, failure and a thrown
 * exception each stop the progress bar.
 */
package teldevel.com.booklet.fragments;

import teldevel.com.booklet.ContactsDetailsActivity;
import teldevel.com.booklet.R;
import teldevel.com.booklet.entities.accounts.GenericContactViewModel;
import teldevel.com.booklet.helpers.DialogsHelper;
import teldevel.com.booklet.misc.Constants;
import teldevel.com.booklet.services.APIHandler;
import teldevel.com.booklet.services.UserAccountsServiceAPI;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.melnykov.fab.FloatingActionButton;

import fr.castorflex.android.smoothprogressbar.SmoothProgressBar;

import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Shows the company's contacts. The add button opens ContactsDetailsActivity, and a created
 * contact (result 3005) reloads the list.
 */
public class ContactsListView extends Fragment {

    /**
     * These views are bound in onCreateView, and fillContactsList and its callbacks use them, so a
     * load must not start before they are set.
     */
    protected ListView mListView;
    protected FloatingActionButton mNewContactButton;
    protected SmoothProgressBar mProgressBar;
    /**
     * A successful load replaces this with a new adapter over the returned list; the old one is
     * not refilled.
     */
    protected ContactsAdapter mAdapter;

    public ContactsListView() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View rootView = inflater.inflate(R.layout.fragment_contacts_list_view, container, false);

        mListView = (ListView) rootView.findViewById(R.id.contactsListView);
        mNewContactButton = (FloatingActionButton) rootView.findViewById(R.id.fab);
        mProgressBar = (SmoothProgressBar) rootView.findViewById(R.id.progress);

        mNewContactButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                createNewContact();
            }
        });

        // This runs after the views are bound because fillContactsList uses mProgressBar at once.
        // Since it runs on every onCreateView, a view rebuilt from the back stack loads the list
        // again.
        this.fillContactsList();
        return rootView;
    }

    /**
     * Started from the fragment, so the result comes back to this fragment's onActivityResult.
     */
    protected void createNewContact() {
        Intent contactDetailsIntent = new Intent(getActivity(), ContactsDetailsActivity.class);
        // onActivityResult never checks request code 0; only the result code decides whether to
        // reload.
        startActivityForResult(contactDetailsIntent, 0);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Result code sent back when a contact was created
        if (resultCode == Constants.RESULT_CONTACT_CREATED) {
            // Any other result code, including a cancelled one, leaves the current list as it is.
            this.fillContactsList();
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    private void fillContactsList() {
        mProgressBar.progressiveStart();

        try {
            // An exception thrown while building the interface or sending the request lands in the
            // catch below, which only stops the bar and shows no dialog.
            UserAccountsServiceAPI accountsAPI = APIHandler.getAccountsApiInterfaceWithToken();
            accountsAPI.getAllContacts("", new Callback<List<GenericContactViewModel>>() {
                @Override
                public void success(List<GenericContactViewModel> contacts, Response response) {
                    // The bar is stopped before the activity check, so it stops even when the list
                    // will not be filled.
                    mProgressBar.progressiveStop();
                    // The answer may come after the fragment has left its activity.
                    if (getActivity() == null) {
                        return;
                    }
                    mAdapter = new ContactsAdapter(getActivity(), contacts);
                    mListView.setAdapter(mAdapter);
                }

                @Override
                public void failure(RetrofitError error) {
                    // On failure the list keeps whatever adapter it already had.
                    DialogsHelper.showErrorDialog(getActivity());
                    mProgressBar.progressiveStop();
                }
            });
        } catch (Exception ex) {
            mProgressBar.progressiveStop();
        }
    }

    /**
     * One row per contact: name, type, mobile and email.
     */
    protected static class ContactsAdapter extends ArrayAdapter<GenericContactViewModel> {

        /**
         * This is created once from the constructor's context, and every row inflation reuses it.
         */
        private final LayoutInflater mInflater;

        public ContactsAdapter(Context context, List<GenericContactViewModel> contacts) {
            super(context, R.layout.contacts_list_row, contacts);
            mInflater = LayoutInflater.from(context);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled row is reused as it is; all four fields are overwritten below, so no text
            // from its previous contact remains.
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.contacts_list_row, parent, false);
            }

            // position indexes the list that was passed to the constructor.
            GenericContactViewModel contact = getItem(position);
            ((TextView) convertView.findViewById(R.id.txtContactName)).setText(contact.FullName);
            ((TextView) convertView.findViewById(R.id.txtContactType)).setText(contact.ContactType);
            ((TextView) convertView.findViewById(R.id.txtContactMobile)).setText(contact.Mobile);
            ((TextView) convertView.findViewById(R.id.txtContactEmail)).setText(contact.Email);

            return convertView;
        }
    }
}
