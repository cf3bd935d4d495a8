/*
 * Hosts the puzzle screen: once the canvas has been measured, it creates one PuzzleState view
 * sized to it, publishes that view through GameState, and feeds touch and scroll gestures into the
 * view's fields. The options menu, radio buttons and dialogs all read or change that same view,
 * picking English or Spanish resources from its english flag. The language screen is started for a
 * result, and a matching result makes the menu be rebuilt in the new language.
 */
package com.fenrovex;

import android.content.Intent;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.RadioButton;

public class GameActivity extends AppCompatActivity
{

	protected void onPause()
	{
		super.onPause();
	}

	protected void onResume()
	{
		super.onResume();
	}

	private PuzzleState gameView;

	Intent adjustIntent;
	Intent adjusteIntent;
	Intent languageIntent;
	Intent manualEnglishIntent;
	Intent manualSpanishIntent;	
	View compareButton;
	Point screenSize;

	AboutDialogEnglish aboutDialogEnglish;
	NewPathDialog newGameDialogEnglish;
	AboutDialogSpanish aboutDialogSpanish;
	NewPathDialogEs newGameDialogSpanish;
	Settings exitDialog;
	boolean startEnglish;

	/**
	 * Static toggles where true means the next checked click turns the feature on; they let a
	 * radio button be unchecked by clicking it a second time.
	 */
	static boolean helpPathEnabled;
	static boolean compareEnabled;

	LinearLayout canvas;
	LinearLayout.LayoutParams canvasParams;
	
	boolean firstLayout;
	int viewWidth;
	int viewHeight;
	int contentWidth;
	int contentHeight;
	DisplayMetrics metrics;

	TouchGestureHandler touchListener;

	Menu menu;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		Display display = getWindowManager().getDefaultDisplay();
		screenSize = new Point();
		display.getSize(screenSize);
		metrics = new DisplayMetrics();

		adjustIntent = new Intent(this, Adjust.class);
		adjusteIntent = new Intent(this, Adjuste.class);
		languageIntent = new Intent(this, Language.class);
		manualEnglishIntent = new Intent(this, CUManualEnglish.class);
		manualSpanishIntent = new Intent(this, CUManualSpanish.class);

		startEnglish = false;
		firstLayout = true;
		helpPathEnabled = true;
		compareEnabled = true;
		
		setContentView(R.layout.activity_game);

		canvas = findViewById(R.id.linearcanvas);
		// Sizes are only known after layout, so all view setup waits for the first global layout
		// pass.
		canvas.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener()
		{
			@Override
			public void onGlobalLayout() 
			{
				// The listener removes itself before doing anything, so this setup runs once per
				// registration; releases before Jelly Bean only offer the older removal method.
				if(Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN)
				{
					canvas.getViewTreeObserver().removeGlobalOnLayoutListener(this);
				}
				else
				{
					canvas.getViewTreeObserver().removeOnGlobalLayoutListener(this);
				}

				Display display = getWindowManager().getDefaultDisplay();
				display.getRealMetrics(metrics);
				viewWidth = canvas.getMeasuredWidth();
				viewHeight = canvas.getMeasuredHeight();
				contentWidth = viewWidth;

				// Reserves 55 dp at the bottom: at 320 dpi, 55*320/160 gives 110 pixels, so a
				// 1080-pixel view leaves 970.
				contentHeight = viewHeight - Math.round(55*metrics.densityDpi/160);

				if (firstLayout)
				{
					gameView = new PuzzleState(getApplicationContext(),viewWidth,viewHeight,metrics.densityDpi,metrics.xdpi,metrics.ydpi);
					gameView.english = startEnglish;		
					firstLayout = false;	
				}
				

				// Must follow creation of gameView, since Language and Settings fetch the view
				// from GameState.
				GameState.initialize(gameView, gameView.english);
				
				exitDialog = new Settings();
				newGameDialogEnglish = new NewPathDialog();
				aboutDialogEnglish = new AboutDialogEnglish();
				
				newGameDialogSpanish = new NewPathDialogEs();
				aboutDialogSpanish = new AboutDialogSpanish();
				
				touchListener = new TouchGestureHandler(getApplicationContext())
				{
					@Override
					public void handleTouch(MotionEvent event)
					{
						GameActivity.this.handleTouch(event);
					}

					@Override
					public void onScrollUp(Float deltaY)
					{
						// Scroll distance as a fraction of the view sets the turn: a 540-pixel
						// vertical scroll on a 1080-pixel view gives round(0.5*20) = 10; each
						// direction also sets its own moveMode code.
						gameView.turnAngle = Math.round(Math.abs(deltaY / viewHeight) * 20);
						gameView.moveMode = 2;
					}

					@Override
					public void onScrollLeft(Float deltaX)
					{
						gameView.turnAngle = Math.round(Math.abs(deltaX / viewWidth) * 20);
						gameView.moveMode = 4;
					}

					@Override
					public void onScrollRight(Float deltaX)
					{
						gameView.turnAngle = Math.round(Math.abs(deltaX / viewWidth) * 20);
						gameView.moveMode = 3;
					}

					@Override
					public void onScrollDown(Float deltaY)
					{
						gameView.turnAngle = Math.round(Math.abs(deltaY / viewHeight) * 20);
						gameView.moveMode = 1;
					}
				};
				gameView.setOnTouchListener(touchListener); 

				canvasParams = new LinearLayout.LayoutParams(
						viewWidth, viewHeight - Math.round(55*metrics.densityDpi/160));
				canvas.setLayoutParams(canvasParams);
				canvas.addView(gameView);
			}
		});
	}

	public void handleTouch(MotionEvent event)
	{
		switch(event.getAction())
		{
		case MotionEvent.ACTION_DOWN:

			// The touch point is handed to the view just for the evaluateAnswer call and zeroed
			// right after it.
			gameView.touchX = touchListener.getTouchPoint().x;
			gameView.touchY = touchListener.getTouchPoint().y;
			gameView.evaluateAnswer(true);	
			gameView.touchX = 0;
			gameView.touchY = 0;
			break;

		case MotionEvent.ACTION_UP:

			// Lifting the finger also sets moveMode to 0, clearing whatever mode code a scroll
			// callback set.
			gameView.touchX = 0;
			gameView.touchY = 0;
			gameView.moveMode = 0;	

			break;
		}
	}

	public void clearCompare()
	{
		if(!compareEnabled)
		{
			((RadioButton) compareButton).setChecked(false);
			gameView.setShowPoints(false);
			compareEnabled = true;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode,resultCode,data);
		// Request code 1 is the language screen and result code 2 is what Language sets on a
		// selection; the menu is cleared and re-inflated from the resource for the new language.
		if(requestCode==1 & resultCode==2)
		{
			menu.clear();
			onCreateOptionsMenu(menu);
		}
	}

	public void onClickRadioButton(View view)
	{
		RadioButton radioButton = (RadioButton)view;
		boolean isChecked = radioButton.isChecked();

		switch(view.getId())
		{
		case R.id.helpPath:

			// A first click arrives checked with the flag true and turns hints on; the next click
			// arrives still checked but with the flag false, so the else branch unchecks the
			// button and turns hints off.
			if(helpPathEnabled&isChecked)
			{
				gameView.hintMode = 1;
				helpPathEnabled = false;
			}
			else
			{
				radioButton.setChecked(false);
				gameView.hintMode = 0;
				helpPathEnabled = true;
			}
			break;

		case R.id.compara:

			if(compareEnabled&isChecked)
			{
				compareButton = view;
				gameView.setShowPoints(true);
				compareEnabled = false;
			}
			else
			{
				// clearCompare does the unchecking; this assignment keeps the flag true even when
				// clearCompare returned early.
				clearCompare();
				compareEnabled = true;
			}
			break;
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu optionsMenu)
	{
		menu = optionsMenu;
		if(gameView.english)
		{
			getMenuInflater().inflate(R.menu.menu3dpathe, menu);

		}
		else
		{
			getMenuInflater().inflate(R.menu.menu3dpaths, menu);

		}
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		switch (item.getItemId())
		{
		case R.id.action_rep:
			gameView.touchX = 0;
			gameView.touchY = 0;
			gameView.resetGame();			
			return(true);

		case R.id.action_new:
			gameView.touchX = 0;
			gameView.touchY = 0;
			// The English or Spanish variant of each dialog or screen is chosen from the view's
			// current language flag.
			if(gameView.english)
			{
				newGameDialogEnglish.show(getFragmentManager(),"My dialog tag: nuevo");
			}
			else
			{
				newGameDialogSpanish.show(getFragmentManager(), "My dialog tag: nuevo");
			}

			return(true);

		case R.id.action_about:

			if(gameView.english)
			{
				aboutDialogEnglish.show(getFragmentManager(),"My dialog tag: about");
			}
			else
			{
				aboutDialogSpanish.show(getFragmentManager(), "My dialog tag: about");
			}

			return(true);

		case R.id.action_ajus:
			if(gameView.english)
			{
				startActivity(adjusteIntent);
			}
			else
			{

				startActivity(adjustIntent);

			}
			return(true);

		case R.id.action_lang:

			// Started for a result with request code 1, which onActivityResult checks before
			// rebuilding the menu.
			startActivityForResult(languageIntent, 1);
			return(true);

		case R.id.action_help:

			if(gameView.english)
			{
				startActivity(manualEnglishIntent);
			}
			else
			{
				startActivity(manualSpanishIntent);
			}

			return(true);

		case R.id.action_exit:
			// Ends the whole process at once instead of finishing the activity.
			android.os.Process.killProcess(android.os.Process.myPid());
			return(true);
		}

		return(false);
	}
}
