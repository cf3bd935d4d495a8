/*
 * Builds a two-button alert dialog asking whether to start a new path. OK marks the flags as
 * confirmed, calls startGame(true) on the puzzle state held by the fragment, and dismisses the
 * dialog. CANCEL marks the flags as cancelled and only dismisses.
 */
package com.fenrovex;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;

public class NewPathDialog extends DialogFragment {
    AlertDialog.Builder builder;
    /**
     * Fetched once when the fragment object is created, so later clicks act on that instance
     * rather than on a fresh lookup.
     */
    PuzzleState pathManager = GameState.getGameView();
    /**
     * Both flags stay false until a button is pressed; each listener sets one of them true and the
     * other false.
     */
    boolean pathConfirmed, pathCancelled;
    DialogInterface.OnClickListener positiveListener, negativeListener;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        builder = new AlertDialog.Builder(getActivity());
        builder.setTitle("CUPath 2.0");
        builder.setMessage("A new path?");

        positiveListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int which) {
            pathConfirmed = true;
            pathCancelled = false;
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
        builder.setNegativeButton("CANCEL", negativeListener);
        return builder.create();
    }

}
