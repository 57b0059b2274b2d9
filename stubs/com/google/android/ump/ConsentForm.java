// Stand-in for UMP's consent form: a plain dialog that asks for consent to personalised ads. The
// answer is stored as a CMP stores it, in the default preferences' TCF string of purpose consents.
package com.google.android.ump;

import android.app.Activity;
import android.app.AlertDialog;

public class ConsentForm {
    public interface OnConsentFormDismissedListener {
        void onConsentFormDismissed(FormError error);
    }

    static void show(Activity activity, final ConsentInformation info, final OnConsentFormDismissedListener listener) {
        new AlertDialog.Builder(activity)
                .setTitle("Privacy")
                .setMessage("Allow ads personalised with your data?")
                .setPositiveButton("Consent", (dialog, which) -> info.setAnswered(activity, true))
                .setNegativeButton("Do not consent", (dialog, which) -> info.setAnswered(activity, false))
                .setOnDismissListener(dialog -> listener.onConsentFormDismissed(null))
                .show();
    }
}
