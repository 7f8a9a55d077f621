package com.evremex.hud.inspections;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.evremex.hud.inspections.attachments.FileCabinet;
import com.evremex.hud.inspections.attachments.ImageUtils;
import com.evremex.hud.inspections.attachments.ServerApi;

public final class AttachmentFragment extends Fragment {

    public static AttachmentFragment newInstance(int attachmentNumber, boolean editable) {
        Bundle bundle = new Bundle();
        // The number is read back with a default of 0, so a missing number shows the first
        // attachment.
        bundle.putInt("attachmentnumber", attachmentNumber);
        bundle.putBoolean("com.evremex.hud.inspections.editable", editable);
        AttachmentFragment newFragment = new AttachmentFragment();
        newFragment.setArguments(bundle);
        return newFragment;
    }

    //    The attachment that this fragment is displaying
    FileAttachment attachment;
    //    Shows the attachment's image
    private ImageView photoView;
    //    Textview that contains the caption
    private EditText captionField;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Get the current attachment to display
        int attachmentNumber = getArguments().getInt("attachmentnumber", 0);
        // attachmentNumber must index an entry in the current item's attachments, and that entry
        // must be a FileAttachment.
        attachment = (FileAttachment) FileCabinet.getInstance(getActivity()).getCurrent().getAttachments().get(attachmentNumber);

        // we do not send option menu call backs because we do not show a menu
        setHasOptionsMenu(false);

    }

    // Called to display this fragment's view
    @Override
    public final View onCreateView(LayoutInflater layoutInflater,
                                   ViewGroup viewGroup, Bundle savedInstanceState) {
        // Inflate the fragment's layout
        View fragmentView = layoutInflater.inflate(R.layout.fragment_attachment,
                viewGroup, false);

        // Locate the attachment image, and display it in the view
        photoView = (ImageView) fragmentView
                .findViewById(R.id.ivFragmentAttachmentPhoto);
        // Load the image into the view
        ImageUtils.getInstance(getActivity()).displayImage(attachment.getUri().getPath(), photoView, false);

        // Locate the caption field
        captionField = (EditText) fragmentView
                .findViewById(R.id.etFragmentAttachmentCaption);

        // Set the Caption field
        captionField.setText(attachment.getCaption());

        // if the component is editable
        if (getArguments().getBoolean("com.evremex.hud.inspections.editable", true)) {
            // Caption edits are watched only when editable, which is the default if the flag is
            // missing. Otherwise the field is disabled so the caption cannot be changed.
            captionField.addTextChangedListener(new NotesTextWatcherTwo(this));
        } else {
            captionField.setEnabled(false);
        }

        // Return the fragment's view
        return fragmentView;

    }

    /**
     * If the server session is gone, prompt for credentials. The answer comes back to
     * onActivityResult with request code 99.
     */
    @Override
    public final void onResume() {
        super.onResume();

        // if we are not logged in to the server, ask for the credentials,
        // unless the login dialog is already showing
        if (!ServerApi.getInstance(getActivity()).isLoggedIn()) {
            // show the login dialog
            FragmentManager manager = getActivity().getSupportFragmentManager();
            // onActivityResult reuses the same tag, so only one login dialog can be found and
            // shown at a time.
            Fragment existDialog = manager.findFragmentByTag("logindialog");
            if (existDialog == null) {
                // The first prompt starts at attempt 0.
                LoginDialogFragment loginDialog = LoginDialogFragment.newInstance(0);
                // this fragment will handle the callback
                loginDialog.setTargetFragment(this, 99);
                loginDialog.show(manager, "logindialog");
            }
        }
    }

    /**
     * Only request code 99, the login dialog, is handled; other codes are ignored. A non-OK result
     * logs out. An OK result checks the user before the login is retried.
     */
    @Override
    public final void onActivityResult(int requestCode, int resultCode, android.content.Intent data) {
        // we have to take a look at the request code because we launched our own
        // intents from this class; if this is our login dialog result
        if (requestCode == 99) {
            // if it was successful, then we grab the data, and try to login again
            if (resultCode == Activity.RESULT_OK) {
                // get the data back out of the intent
                int attempts = data.getIntExtra("com.evremex.hud.inspections.login.attempt", 1);
                String username = data.getStringExtra("com.evremex.hud.inspections.login.username");
                String password = data.getStringExtra("com.evremex.hud.inspections.login.password");
                // treat missing values as empty
                if (username == null) {
                    username = "";
                }
                if (password == null) {
                    password = "";
                }

                // we have to verify that these are the same user, by matching
                // the username in the shared prefs
                SharedPreferences prefs = PreferenceManager
                        .getDefaultSharedPreferences(getActivity());

                // The entered name must equal the stored active user, ignoring case, so a
                // different user cannot resume this session.
                String activeUser = prefs.getString("com.evremex.hud.mobinsp.activeuser", "");
                if (!username.equalsIgnoreCase(activeUser)) {
                    Toast.makeText(getActivity(),
                            "Username does not match current user\nPlease try again.", Toast.LENGTH_LONG)
                            .show();
                    // check that the attempt limit has not been reached
                    if (attempts + 1 < 3) {
                        // show the login dialog again but inc the attempt count
                        LoginDialogFragment loginDialog = LoginDialogFragment.newInstance(attempts + 1);
                        // this fragment will handle the callback
                        loginDialog.setTargetFragment(this, 99);
                        // The dialog is shown again only while attempts + 1 < 3. Starting from 0,
                        // mismatches re-prompt at 1 and 2, and the third mismatch logs out. A
                        // missing attempt extra counts as 1.
                        loginDialog.show(getActivity().getSupportFragmentManager(), "logindialog");
                    } else {
                        // The attempt limit is reached, so the local cabinet and server session
                        // are dropped.
                        logout();
                    }
                } else {
                    // retry the login in the background
                    new RetryLoginTask(this, this, attempts).execute(new String[] {username, password});
                }
            } else {
                // just bail out on the attempt and log out
                logout();
            }
        }
    }

    // call to log out of the file cabinet
    final void logout() {
        // Clear the file cabinet
        FileCabinet.getInstance(getActivity()).reset();
        // Logout of the server
        ServerApi.getInstance(getActivity()).logout();
        // Let the user know
        Toast.makeText(getActivity(), "Successfully logged out", Toast.LENGTH_SHORT)
                .show();
        // Kick back to the login screen
        Intent intent = new Intent(getActivity(), LoginActivity.class);
        // CLEAR_TOP finishes any activities above an existing LoginActivity in the task, so Back
        // cannot return to screens that needed the session.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                | Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }
}
