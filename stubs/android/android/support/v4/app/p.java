// Stand-in for the Android support library class android.support.v4.app.p (DialogFragment) as this app calls it.
package android.support.v4.app;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;

/**
 * A fragment shown as the Dialog its d() builds. It is added to the manager under its tag when
 * shown and removed when the dialog goes away or it is dismissed.
 */
public class p extends Fragment {

    private Dialog dialog;
    private boolean cancelable = true;

    public p() {
    }

    /** onCreateDialog */
    public Dialog d() {
        return new Dialog(l());
    }

    /** getDialog */
    public Dialog b() {
        return dialog;
    }

    /** setCancelable */
    public void a(boolean cancelable) {
        this.cancelable = cancelable;
        if (dialog != null) {
            dialog.setCancelable(cancelable);
        }
    }

    /** show */
    public void a(FragmentManager manager, String tag) {
        manager.a().a(0, this, tag).b();
    }

    public void show(FragmentManager manager, String tag) {
        a(manager, tag);
    }

    /** Shown through the support manager of the target fragment's activity. */
    public void show(android.app.FragmentManager manager, String tag) {
        a(j().l().e(), tag);
    }

    /** dismiss */
    public void a() {
        if (n()) {
            manager.remove(this);
        }
    }

    public void dismiss() {
        a();
    }

    public void onCancel(DialogInterface dialog) {
    }

    @Override
    void performCreateView(LayoutInflater inflater, Bundle savedInstanceState) {
        dialog = d();
        dialog.setCancelable(cancelable);
        dialog.setOnCancelListener(shown -> onCancel(shown));
        dialog.setOnDismissListener(shown -> {
            if (shown == dialog) {
                a();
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
