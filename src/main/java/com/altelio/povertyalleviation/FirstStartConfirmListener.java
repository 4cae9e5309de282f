/*
 * Closes the first-start dialogs once the PopDialog's centre item is clicked, and stores that the
 * first-start and update prompts are done.
 */
package com.altelio.povertyalleviation;

import android.view.View;

import com.altelio.povertyalleviation.utils.PopDialog;
import com.altelio.povertyalleviation.utils.firstLoadUtil;

class FirstStartConfirmListener implements PopDialog.OnCenterItemClickListener {
    FirstStartConfirmListener(MainActivity$7 outerListener) {
        this.outerListener = outerListener;
    }

    final MainActivity$7 outerListener;

    @Override
    public void OnCenterItemClick(PopDialog dialog, View view) {
        if (outerListener.this$0.popDialog.isShowing()) {
            outerListener.this$0.popDialog.dismiss();
        }
        outerListener.this$0.popDialog = null;
        // Unlike popDialog, alertDialog is dismissed without a check, so it must still be non-null
        // when this runs.
        outerListener.this$0.alertDialog.dismiss();
        outerListener.this$0.alertDialog = null;
        view.setEnabled(true);
        firstLoadUtil.SharedPreferencesUtil sharedPreferencesUtil = firstLoadUtil.SharedPreferencesUtil.getInstance(outerListener.this$0);
        // MainActivity.onCreate reads these same keys; with both stored as false, checkFirstLoad
        // no longer routes to the agreement page.
        sharedPreferencesUtil.saveData("is_first_start", false);
        sharedPreferencesUtil.saveData("is_update_flag", false);

    }
}
