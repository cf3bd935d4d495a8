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
 * Settings screen for the shared game from GameState. Each edit writes straight into that game,
 * so OK only has to close.
 */
public class Adjust extends android.support.v7.app.AppCompatActivity {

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

        // Grid size and difficulty keys are clamped to limit - 16, so 19 - 16 = 3.
        limit = 19;
        game = GameState.getGameView();

        setContentView(R.layout.activity_adjust);

        inputMethodManager= (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);

        subCubosInput = findViewById(R.id.subCubos);

        difficultyInput = findViewById(R.id.dificultad);

        memoTimeInput = findViewById(R.id.memoTime);

        resolTimeInput = findViewById(R.id.resolTime);

        okButton = findViewById(R.id.OkButton);

        // These fields are filled before any watcher is attached, so filling them does not write
        // back into the game.
        subCubosInput.setText(Integer.toString(game.maxGridSize));
        // The difficulty field shows one less than game.difficulty; a stored 4 shows as 3.
        difficultyInput.setText(Integer.toString(game.difficulty - 1));
        // Both times come from static fields of PuzzleState, not from the game instance.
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

                // Only this key's character is used, so the field always ends up as one digit and
                // the old text is replaced. Returning true consumes the key, so the field does not
                // insert it as well.
                lastChar = (char) event.getUnicodeChar();
                lastText = String.valueOf(lastChar);

                // Digits above 3 become 3; typing 7 stores a grid size of 3.
                if (Integer.parseInt(lastText) > limit - 16) {

                    lastText = Integer.toString(limit - 16);
                }
                game.maxGridSize = Integer.parseInt(lastText);
                subCubosInput.setText(lastText);
                // This runs after maxGridSize is assigned. The difficulty field is refreshed
                // afterwards so it shows what this call left.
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

                if (Integer.parseInt(lastText) > limit - 16) {

                    lastText = Integer.toString(limit - 16);
                }
                difficultyInput.setText(lastText);
                difficulty = Integer.parseInt(difficultyInput.getText().toString());
                // The typed digit is passed on as is, but the field then shows game.difficulty -
                // 1, so the two can differ.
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
                // Every text change reparses the field and pushes the value into the game,
                // including the setText from the key listener below. An emptied field keeps the
                // game's value until a digit is typed.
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

                // Only a digit's key-down edits the field; its key-up is still consumed.
                if (event.getAction() == KeyEvent.ACTION_DOWN) {

                    lastChar = (char) event.getUnicodeChar();
                    lastText = String.valueOf(lastChar);

                    memoTimeInput.setSelection(0);

                    // When the field holds one character, the key is appended and the keyboard
                    // closes; otherwise the key replaces the text. "5" then 3 gives "53", and "53"
                    // then 2 gives "2".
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
                // Same as the memorize field: each change, including setText below, is pushed into
                // the game, and an emptied field keeps the game's value.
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

                    // Same two-character rule: "8" then 1 gives "81", then the next key starts
                    // over.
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
                // Values were already written as typed, so OK only closes.
                finish();
            }
        });
    }
}
