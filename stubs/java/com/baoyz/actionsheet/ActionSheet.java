/*
 * Stand-in for the ActionSheet library (com.baoyz.actionsheet, not served by a registry): a dialog
 * of buttons shown as a fragment; a tap reports the button's index, and closing it reports whether
 * it was cancelled.
 */
package com.baoyz.actionsheet;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

public class ActionSheet extends DialogFragment {

    public interface ActionSheetListener {
        void onDismiss(ActionSheet actionSheet, boolean isCancel);

        void onOtherButtonClick(ActionSheet actionSheet, int index);
    }

    private String cancelTitle;
    private String[] titles = {};
    private ActionSheetListener listener;
    private boolean cancelled = true;

    /**
     * The context argument is ignored in this stub; the dialog takes its context from the hosting
     * activity when shown.
     */
    public static Builder createBuilder(Context context, FragmentManager fragmentManager) {
        return new Builder(fragmentManager);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // This stub shows a plain AlertDialog list with the cancel title as its negative button,
        // unlike the library, which slides its own sheet of buttons up from the bottom of the
        // screen.
        return new AlertDialog.Builder(getActivity())
                .setItems(titles, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        cancelled = false;
                        if (listener != null) {
                            listener.onOtherButtonClick(ActionSheet.this, which);
                        }
                    }
                })
                .setNegativeButton(cancelTitle, null)
                .create();
    }

    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        super.onDismiss(dialog);
        if (listener != null) {
            listener.onDismiss(this, cancelled);
        }
    }

    public static class Builder {

        private final FragmentManager fragmentManager;
        private final ActionSheet sheet = new ActionSheet();

        Builder(FragmentManager fragmentManager) {
            this.fragmentManager = fragmentManager;
        }

        public Builder setCancelButtonTitle(String title) {
            sheet.cancelTitle = title;
            return this;
        }

        public Builder setOtherButtonTitles(String... titles) {
            sheet.titles = titles;
            return this;
        }

        public Builder setListener(ActionSheetListener listener) {
            sheet.listener = listener;
            return this;
        }

        public ActionSheet show() {
            sheet.show(fragmentManager, "actionSheet");
            return sheet;
        }
    }
}
