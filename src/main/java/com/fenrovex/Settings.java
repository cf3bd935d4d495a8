/*
 * Asks the user to confirm finishing with OK and CANCEL buttons; setCancelable(false) keeps back
 * presses and outside taps from closing it, so the only way out is a button, which sets one of the
 * two flags.
 */
package com.fenrovex;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;

public class Settings extends DialogFragment
{
	AlertDialog.Builder dialogBuilder;
	DialogInterface.OnClickListener okListener;
	DialogInterface.OnClickListener cancelListener;
	boolean confirmed;
	boolean cancelled;

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState)
	{
		dialogBuilder = new AlertDialog.Builder(getActivity());
		dialogBuilder.setTitle("CUPath 2.0");
		dialogBuilder.setMessage("Do you really want to finish");

		okListener = new DialogInterface.OnClickListener() 
		{
			@Override
			public void onClick(DialogInterface dialog,int which)
			{ 
				// Calls onResume on the view published through GameState, so GameActivity must
				// have run its layout setup first.
				GameState.getGameView().onResume();
				confirmed = true;
				dialog.dismiss();
			} 
		}; 

		cancelListener = new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog,int which)
			{ 
				cancelled = true;
				dialog.dismiss();
			} 
		}; 
		dialogBuilder.setPositiveButton("OK", okListener);
		dialogBuilder.setNegativeButton("CANCEL", cancelListener);
		setCancelable(false);

		return(dialogBuilder.create());
	} 
}
