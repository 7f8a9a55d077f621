// Stand-in for the Android support library class android.support.v4.app.DialogFragment as this app calls it.
package android.support.v4.app;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;

/**
 * A fragment shown as the Dialog its onCreateDialog() builds. It is added to the manager under its tag when
 * shown and removed when the dialog goes away or it is dismissed.
 */
public class DialogFragment extends Fragment {

    private Dialog dialog;
    private boolean cancelable = true;

    public DialogFragment() {
    }

    public Dialog onCreateDialog() {
        return new Dialog(getActivity());
    }

    public Dialog getDialog() {
        return dialog;
    }

    public void setCancelable(boolean cancelable) {
        this.cancelable = cancelable;
        if (dialog != null) {
            dialog.setCancelable(cancelable);
        }
    }

    public void show(FragmentManager manager, String tag) {
        manager.beginTransaction().add(0, this, tag).commit();
    }

    /** Shown through the support manager of the target fragment's activity. */
    public void show(android.app.FragmentManager manager, String tag) {
        // The manager passed in is ignored, and the dialog goes into the support manager of the
        // target fragment's activity, so a target fragment must be set first; the library's
        // DialogFragment has no overload for the platform FragmentManager.
        show(getTargetFragment().getActivity().getSupportFragmentManager(), tag);
    }

    public void dismiss() {
        if (isAdded()) {
            manager.remove(this);
        }
    }

    public void onCancel(DialogInterface dialog) {
    }

    @Override
    void performCreateView(LayoutInflater inflater, Bundle savedInstanceState) {
        dialog = onCreateDialog();
        dialog.setCancelable(cancelable);
        dialog.setOnCancelListener(shown -> onCancel(shown));
        dialog.setOnDismissListener(shown -> {
            if (shown == dialog) {
                dismiss();
            }
        });
        dialog.show();
    }

    @Override
    void performDestroyView() {
        if (dialog != null) {
            Dialog shown = dialog;
            dialog = null;
            shown.dismiss();
        }
    }
}
