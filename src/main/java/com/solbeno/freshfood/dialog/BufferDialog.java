/*
 * Provides a dialog fragment whose dialog shows only the progress_dialog layout, styled with
 * BufferDialogStyle; newinstance creates it without arguments.
 */
package com.solbeno.freshfood.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;

import com.solbeno.freshfood.R;

public class BufferDialog extends DialogFragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    public static BufferDialog newinstance() {
        BufferDialog fragment = new BufferDialog();
        return fragment;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = new Dialog(getActivity(), R.style.BufferDialogStyle);
        // Inflated with a null parent because the dialog has no container yet, so any layout
        // parameters on the layout's root are dropped and setContentView supplies its own.
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.progress_dialog, null, false);
        dialog.setContentView(view);

        return dialog;
    }
}
