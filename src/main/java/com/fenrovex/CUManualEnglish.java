/*
 * Shows the English manual screen with its toolbar as the action bar and the up arrow on; it holds
 * no other logic.
 */
package com.fenrovex;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;

public class CUManualEnglish extends android.support.v7.app.AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_cumanual_english);

        // use the layout's toolbar as the action bar
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // This is non-null only because setSupportActionBar ran first.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }


}
