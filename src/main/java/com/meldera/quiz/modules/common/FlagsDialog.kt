/*
 * Builds the language picker in one call: newInstance inflates the layout, hands FlagsAdapter
 * every Language value and a pick callback, and shows the dialog before returning it, so callers
 * always get a dialog that is already visible.
 */
package com.meldera.quiz.modules.common

import android.app.Activity
import androidx.appcompat.app.AppCompatDialog
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.meldera.quiz.other.Constants
import com.pics.quiz.R

/**
 * Lists the languages; a pick (stored by FlagsAdapter) closes the dialog and tells the listener.
 */
class FlagsDialog private constructor(activity: Activity) : AppCompatDialog(activity) {

    interface FlagsDialogListener {
        fun onFlagDialogChanged()
    }

    companion object {
        /** listener defaults to the activity. */
        fun newInstance(activity: Activity, listener: FlagsDialogListener?): FlagsDialog {
            val dialog = FlagsDialog(activity)
            dialog.setContentView(R.layout.dialog_flags)
            dialog.findViewById<RecyclerView>(R.id.flagsRecycler)?.apply {
                layoutManager = LinearLayoutManager(activity)
                // The fallback cast to FlagsDialogListener runs only when a flag is picked, so an
                // activity without that interface fails with a ClassCastException at that moment,
                // not when the dialog is created.
                adapter = FlagsAdapter(Constants.Language.values().toList()) {
                    dialog.dismiss()
                    (listener ?: activity as FlagsDialogListener).onFlagDialogChanged()
                }
            }
            dialog.show()
            return dialog
        }
    }
}
