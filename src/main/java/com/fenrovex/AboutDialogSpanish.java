/*
 * Builds the same about box as the English variant, differing only in the message label, as an
 * AlertDialog recreated in each onCreateDialog call with one OK button.
 */
package com.fenrovex;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;

public class AboutDialogSpanish extends DialogFragment
{
	DialogInterface.OnClickListener okListener;
	AlertDialog.Builder dialogBuilder;

	boolean okPressed;
	
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState)
	{
		dialogBuilder = new AlertDialog.Builder(getActivity());
		dialogBuilder.setTitle("CUPath 2.0");
		dialogBuilder.setMessage("Autor: Jane Doe"+"\n"+"contact@mail.example");

		okListener = new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog,int which)
			{	
				// OK is the only path that sets this flag; closing the dialog by cancelling leaves
				// it false.
				okPressed = true;
				dialog.dismiss();
			}		
		};

		dialogBuilder.setPositiveButton("OK", okListener);

		return(dialogBuilder.create());		
	} 
}
