/*
 * Runs the server login off the UI thread while a progress dialog is shown. onPreExecute shows the
 * progress dialog, and doInBackground calls ServerApi.login. onPostExecute, back on the UI thread,
 * dismisses the progress dialog and handles a failure. A failure shows the reason, then either
 * reopens the login dialog or logs the user out. A successful login needs nothing further here.
 */
package com.evremex.hud.inspections;

import android.os.AsyncTask;
import android.widget.Toast;

import com.evremex.hud.inspections.attachments.ServerApi;

final class LoginTask6 extends AsyncTask
{
    private CaseListFragment2      fragment;
    private CaseListFragment2      callback;
    /**
     * The dialog is created in the constructor and shown in onPreExecute, so the dismiss in
     * onPostExecute always has a dialog to close.
     */
    private final ProgressDialogFragment progressDialog;
    private int                     attempt;

    @Override
    protected Object doInBackground(Object[] params)
    {
        // params is the String[] given to execute, holding the username and then the password.
        String username = ((String[])params)[0];
        String password = ((String[])params)[1];

        return ServerApi.getInstance(fragment.getActivity()).login(username, password);
    }

    @Override
    protected void onPostExecute(Object result)
    {
        boolean ok = ((Boolean)result).booleanValue();
        
        // remove login progress
        progressDialog.dismiss();
        
        if (!ok)
        {
            ServerApi api = ServerApi.getInstance(fragment.getActivity());
            if (api.isUnavailable())
                Toast.makeText(fragment.getActivity(),"Server is unavailable",Toast.LENGTH_LONG).show();
            else
                Toast.makeText(fragment.getActivity(),"Login failed. Please try again\n"+ServerApi.getInstance(fragment.getActivity()).getLastError(),Toast.LENGTH_LONG).show();

            // The count carried in from the login dialog grows by one on each failure. Once it
            // reaches 3, the user is logged out instead of seeing another dialog.
            attempt++;
            
            // redisplay login dialog
            if (attempt < 3)
            {
                LoginDialogFragment dialog = LoginDialogFragment.newInstance(attempt);
                dialog.setTargetFragment(fragment, 99);
                dialog.show(fragment.getActivity().getSupportFragmentManager(), "logindialog");
            }
            else
                fragment.logout();
        }
    }

    public LoginTask6(CaseListFragment2 fragment, CaseListFragment2 fragment2, int attempt)
    {
        this.fragment = fragment;
        callback = fragment2;
        progressDialog = ProgressDialogFragment.newInstance();
        this.attempt = attempt;
    }

    @Override
    protected void onPreExecute()
    {
        // setup callback before displaying progress dialog
        progressDialog.setTargetFragment(callback, 55);
        progressDialog.show(fragment.getActivity().getSupportFragmentManager(), "loginProgress");
    }
}
