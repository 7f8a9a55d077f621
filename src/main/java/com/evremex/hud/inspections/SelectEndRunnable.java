/*
 * Moves the cursor of the case number field, reached through the watcher's fragment, to the end of
 * its current text.
 */
package com.evremex.hud.inspections;

final class SelectEndRunnable implements Runnable {
    SelectEndRunnable(CaseNumberFormatWatcher caseNumberFormatWatcher) {
        this.host = caseNumberFormatWatcher;
    }

    @Override
    public final void run() {
        host.fragment.caseNumberField.setSelection(host.fragment.caseNumberField.getText().
                toString().length());
    }

    private CaseNumberFormatWatcher host;
}
