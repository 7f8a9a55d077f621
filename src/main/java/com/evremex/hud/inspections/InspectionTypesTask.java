package com.evremex.hud.inspections;

import android.os.AsyncTask;
import android.support.v4.app.FragmentManager;
import android.widget.Toast;

import com.evremex.hud.inspections.attachments.ServerApi;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 *         Background thread class that handles fetching inspection types
 *         for a case.
 * 
 *         Only posts back to the FragmentManager if the host fragment is
 *         still added
 */
final class InspectionTypesTask extends
AsyncTask<String, Void, HashMap<String, String>> {

	/**
	 * The currently running {@link CaseScreenFragment}
	 */
	private CaseScreenFragment activity;
	
	/**
	 * The host {@link CaseScreenFragment}
	 */
	private final CaseScreenFragment host;
	
	/**
	 * Local progress dialog helper
	 */
	private final ProgressDialogFragment helper;

	/**
	 * The first execute argument goes to fetchInspectionTypes on the background thread. At least
	 * one argument must be passed or the index throws, and extra arguments are ignored.
	 */
	@Override
	protected final HashMap<String, String> doInBackground(
			final String... progress) {

		HashMap<String, String> fields = ServerApi.getInstance(
				activity.getActivity()).fetchInspectionTypes(progress[0]);

		return fields;
	}

	@Override
	protected final void onPostExecute(final HashMap<String, String> result) {
		// helper.dismiss() runs even for a cancelled task, as long as host.isAdded() holds.
		if (host.isAdded()) {
			helper.dismiss();
			
			if (!isCancelled()) {
				// A null result means the fetch failed. ServerApi's connection-lost state decides
				// between cancelling the other tasks and showing getLastError.
				if (result == null) {
					if (ServerApi.getInstance(activity.getActivity())
							.isConnectionLost()) {
						Toast.makeText(activity.getActivity(),
								"Connection was lost. Please retry request",
								Toast.LENGTH_LONG).show();
						// Each task is checked for null because only some of them may have been
						// started. cancel(true) allows interrupting a running task.
						if (activity.caseFetchTask != null) {
							activity.caseFetchTask.cancel(true);
						}
						if (activity.localFetchTask != null) {
							activity.localFetchTask.cancel(true);
						}
						if (activity.addTask != null) {
							activity.addTask.cancel(true);
						}
						if (activity.linkTask != null) {
							activity.linkTask.cancel(true);
						}
						if (activity.quickLinkTask != null) {
							activity.quickLinkTask.cancel(true);
						}
					} else {
						Toast.makeText(
								activity.getActivity(),
								"Inspection types fetch failed\n"
										+ ServerApi
										.getInstance(activity.getActivity())
										.getLastError(),
										Toast.LENGTH_LONG).show();
					}
				} else {
					// Only the "fsminspectiontype" entry is offered and other map entries are
					// ignored. If the key is absent, the dialog gets an empty array.
					List<String> types = new ArrayList<String>();
					String currenttype = result.get("fsminspectiontype");
					if (currenttype != null)
						types.add(currenttype);

					FragmentManager fm = activity.getActivity()
							.getSupportFragmentManager();
					TypeSelectionDialogFragment typeSelectionFragment = TypeSelectionDialogFragment
							.newInstance(types.toArray(new CharSequence[types.size()]));
					typeSelectionFragment.setTargetFragment(host, 10);
					typeSelectionFragment.show(fm, "inspectionsTypeSelection");
				}
			}
		}
	}

	/**
	 * Constructor for {@link InspectionTypesTask}
	 * 
	 * @param fragment
	 *            see {@link #activity}
	 * @param host
	 *            for holding a reference to the {@link CaseScreenFragment}
	 */
	public InspectionTypesTask(final CaseScreenFragment fragment, final CaseScreenFragment host) {
		super();
		activity = fragment;
		this.host = host;
		// Each task creates its own progress dialog. An AsyncTask can execute only once, so this
		// dialog is shown once.
		helper = ProgressDialogFragment.newInstance();
	}

	@Override
	protected final void onCancelled() {
		// A cancelled task gets no onPostExecute, so its progress dialog is dismissed here
		if (host.isAdded()) {
			helper.dismiss();
		}
	}

	@Override
	protected final void onPreExecute() {
		helper.setTargetFragment(host, 56);
		helper.show(activity.getActivity().getSupportFragmentManager(), "inspectionTypesProgress");
	}
}
