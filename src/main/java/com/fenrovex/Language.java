/*
 * Lets the user pick English or Spanish: it checks the button matching the shared puzzle view's
 * language, and a click on a checked button writes the choice to both the view and GameState, sets
 * result code 2 and closes.
 */
package com.fenrovex;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.RadioButton;

public class Language extends AppCompatActivity
{
	private RadioButton spanishButton;
	private RadioButton englishButton;
	PuzzleState gameView;

	Intent resultIntent;

	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Requires GameActivity to have created the view and called GameState.initialize.
		gameView = GameState.getGameView();
		resultIntent = new Intent();
		
		setContentView(R.layout.activity_language);

		spanishButton = findViewById(R.id.Español);
		englishButton = findViewById(R.id.English);

		if(gameView.english)
		{			
			englishButton.setChecked(true);
			spanishButton.setChecked(false);
		}
		else
		{
			spanishButton.setChecked(true);
			englishButton.setChecked(false);
		}
	}


	public void onClickEnglish(View view)
	{
		boolean isChecked = ((RadioButton)view).isChecked();

		if(isChecked)
		{
			gameView.english = true;
			GameState.english = true;
			resultIntent.putExtra("LANGUAGE", "english");
			setResult(2,resultIntent);
		}

		// Finishes even when the button is unchecked, in which case no result is set.
		finish();
	}

	public void onClickEspanol(View view)
	{
		boolean isChecked = ((RadioButton)view).isChecked();

		if(isChecked)
		{
			gameView.english = false;
			GameState.english = false;
			resultIntent.putExtra("LANGUAGE", "espanol");
			setResult(2,resultIntent);
		}

		finish();
	}
}
