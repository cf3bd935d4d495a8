/*
 * Spanish-message twin of the English new-path dialog. OK sets the confirmed flag, clears the
 * cancelled one, calls startGame(true) on the stored puzzle state and dismisses. CANCEL sets the
 * opposite flags and dismisses.
 */
package com.fenrovex;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;

public class NewPathDialogEs extends DialogFragment {
    AlertDialog.Builder builder;
    /**
     * Read from GameState when the fragment is constructed, not when the dialog is shown.
     */
    PuzzleState pathManager = GameState.getGameView();
    boolean pathConfirmed, pathCancelled;
    DialogInterface.OnClickListener positiveListener, negativeListener;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        builder = new AlertDialog.Builder(getActivity());
        builder.setTitle("CUPath 2.0");
        builder.setMessage("\u00bfUn nuevo recorrido?");

        positiveListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int which) {
                pathConfirmed = true;
                pathCancelled = false;
                // The flags are set before startGame, so they already read as confirmed while it
                // runs.
                pathManager.startGame(true);
                dialogInterface.dismiss();
            }
        };

        negativeListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int which) {
                pathCancelled = true;
                pathConfirmed = false;
                dialogInterface.dismiss();
            }
        };

        builder.setPositiveButton("OK", positiveListener);
        // The button labels stay in English although the message is in Spanish.
        builder.setNegativeButton("CANCEL", negativeListener);
        return builder.create();
    }

}
