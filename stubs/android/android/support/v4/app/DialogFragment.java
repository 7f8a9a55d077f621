// Stand-in for the Android support library class android.support.v4.app.DialogFragment as this app calls it.
package android.support.v4.app;

/** The real-named dialog fragment; all its members are those of p. */
public class DialogFragment extends p {

    public DialogFragment() {
    }
}
