package com.example.pankajmishra.testandroid;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.View;

/**
 * The main menu and launcher. Each button starts selection_menu with its tag as the "launch"
 * extra: "1" practice, "2" practice test, "3" quiz.
 */
public class MainActivity extends ActionBarActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
    }

    public void onMenuButtonClick(View v) {
        Intent intent = new Intent(MainActivity.this, selection_menu.class);
        intent.putExtra("launch", (String) v.getTag());
        startActivity(intent);
    }
}
