/*
 * Holds the puzzle view and language flag in statics so other screens can reach the view
 * GameActivity created; initialize must run first.
 */
package com.fenrovex;

import android.support.v7.app.AppCompatActivity;

public class GameState extends AppCompatActivity
{
	static PuzzleState gameView;
	static boolean english;

	public static void initialize(PuzzleState gameState, boolean language)
	{
		// Set statics 
		gameView = gameState;
		english = language;
	}
	public static boolean isEnglish()
	{
		return(english);
	}
	public static PuzzleState getGameView()
	{
		return(gameView);
	}
}
