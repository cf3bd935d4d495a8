package com.fenrovex;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;

/**
 * Settings screen bound to the shared game from GameState. Each field writes into the game as it
 * changes, and OK merely closes the screen.
 */
public class Adjuste extends android.support.v7.app.AppCompatActivity {

    EditText subCubosInput;
    PuzzleState game;
    EditText difficultyInput;
    EditText memoTimeInput;
    EditText resolTimeInput;
    Button okButton;
    char lastChar;
    String lastText;
    int difficulty;
    int memoTime;
    int resolTime;
    InputMethodManager inputMethodManager;
    int limit;
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // Keys for grid size and difficulty are capped at limit - 19, so 22 - 19 = 3.
        limit = 22;
        game = GameState.getGameView();

        setContentView(R.layout.activity_adjuste);

        inputMethodManager= (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);

        subCubosInput = findViewById(R.id.subCubos);

        difficultyInput = findViewById(R.id.dificultad);

        memoTimeInput = findViewById(R.id.memoTime);

        resolTimeInput = findViewById(R.id.resolTime);

        okButton = findViewById(R.id.OkButton);

        // Set before listeners exist, so these initial texts never reach the watchers that write
        // into the game.
        subCubosInput.setText(Integer.toString(game.maxGridSize));
        // Displayed difficulty is game.difficulty - 1; a stored 2 shows as 1.
        difficultyInput.setText(Integer.toString(game.difficulty - 1));
        // Times are read from static PuzzleState fields rather than from game.
        memoTimeInput.setText(Integer.toString(PuzzleState.memorizeTime));
        resolTimeInput.setText(Integer.toString(PuzzleState.showDuration));

        subCubosInput.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        subCubosInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        subCubosInput.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // A key with no digit, such as delete or back, is left to the field and the screen.
                if (!Character.isDigit(event.getUnicodeChar())) {
                    return false;
                }

                // The field is replaced by this key's single character. Returning true consumes
                // the event, so the EditText does not add the key itself.
                lastChar = (char) event.getUnicodeChar();
                lastText = String.valueOf(lastChar);

                // Anything above 3 is stored as 3; typing 9 gives a grid size of 3.
                if (Integer.parseInt(lastText) > limit - 19) {

                    lastText = Integer.toString(limit - 19);
                }
                subCubosInput.setText(lastText);
                game.maxGridSize = Integer.parseInt(lastText);
                // Called only after the new grid size is stored. The difficulty field is rewritten
                // afterwards to match the game.
                game.limitDifficulty();
                difficultyInput.setText(Integer.toString(game.difficulty - 1));
                inputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
                return true;
            }
        });

        difficultyInput.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        difficultyInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        difficultyInput.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // A key with no digit, such as delete or back, is left to the field and the screen.
                if (!Character.isDigit(event.getUnicodeChar())) {
                    return false;
                }

                lastChar = (char) event.getUnicodeChar();
                lastText = String.valueOf(lastChar);

                if (Integer.parseInt(lastText) > limit - 19) {

                    lastText = Integer.toString(limit - 19);
                }
                difficultyInput.setText(lastText);
                difficulty = Integer.parseInt(difficultyInput.getText().toString());
                // The raw typed digit goes to setDifficulty, while the field then displays
                // game.difficulty - 1.
                game.setDifficulty(difficulty);
                game.limitDifficulty();
                difficultyInput.setText(Integer.toString(game.difficulty - 1));
                inputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
                return true;
            }
        });

        memoTimeInput.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });


        memoTimeInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
            @Override
            public void afterTextChanged(Editable s) {
                // Fires on each change, including setText from the key listener, and writes the
                // parsed value into the game. An emptied field keeps the game's value until a
                // digit is typed.
                if (s.length() == 0) {
                    return;
                }
                memoTime = Integer.parseInt(memoTimeInput.getText().toString());
                game.setMemorizeTime(memoTime);
            }
        });

        memoTimeInput.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // A key with no digit, such as delete or back, is left to the field and the screen.
                if (!Character.isDigit(event.getUnicodeChar())) {
                    return false;
                }

                // Edits happen on a digit's key-down only; its other actions are consumed without
                // effect.
                if (event.getAction() == KeyEvent.ACTION_DOWN) {

                    lastChar = (char) event.getUnicodeChar();
                    lastText = String.valueOf(lastChar);
                    memoTimeInput.setSelection(0);

                    // A one-character field gets the key appended and the keyboard hides; a longer
                    // one is replaced. "4" then 5 gives "45", and "45" then 6 gives "6".
                    if (memoTimeInput.length() == 1) {

                        lastText = memoTimeInput.getText().toString() + lastText;
                        inputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
                    }
                    memoTimeInput.setText(lastText);
                }
                return true;
            }
        });
        resolTimeInput.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        resolTimeInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
            @Override
            public void afterTextChanged(Editable s) {
                // Each change, including the listener's setText, is parsed and written into the
                // game; an emptied field keeps the game's value.
                if (s.length() == 0) {
                    return;
                }
                resolTime = Integer.parseInt(resolTimeInput.getText().toString());
                game.setShowDuration(resolTime);
            }
        });

        resolTimeInput.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // A key with no digit, such as delete or back, is left to the field and the screen.
                if (!Character.isDigit(event.getUnicodeChar())) {
                    return false;
                }

                if (event.getAction() == KeyEvent.ACTION_DOWN) {

                    lastChar = (char) event.getUnicodeChar();
                    lastText = String.valueOf(lastChar);
                    resolTimeInput.setSelection(0);

                    // Same rule as memorize time: at most two characters, and the next key
                    // restarts at one.
                    if (resolTimeInput.length() == 1) {

                        lastText = resolTimeInput.getText().toString() + lastText;
                        inputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
                    }
                    resolTimeInput.setText(lastText);
                }
                return true;
            }
        });
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Nothing is saved here because every field already updated the game.
                finish();
            }
        });
    }
}
