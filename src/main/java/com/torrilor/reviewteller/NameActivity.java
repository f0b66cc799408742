/*
 * Asks for a display name, stores it in private shared preferences, then opens MainActivity and
 * closes itself.
 */
package com.torrilor.reviewteller;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Shown after every successful sign-in. The name is saved with the "login" flag in "MyPref", so
 * FirstActivity skips sign-in from then on.
 */
public class NameActivity extends AppCompatActivity {
    EditText etName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_name);
        etName = findViewById(R.id.et_name);

        findViewById(R.id.btn_name_next).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveName();
            }
        });
    }

    /**
     * The input is trimmed before the check, so a name of only spaces counts as empty and keeps
     * the user here with a hint and a toast.
     */
    public void saveName() {
        String name = etName.getText().toString().trim();
        if (name.length() == 0) {
            etName.setHint("Name is required");
            Toast.makeText(NameActivity.this, "Name is required", Toast.LENGTH_SHORT).show();
        } else {
            SharedPreferences.Editor editor = getSharedPreferences("MyPref", MODE_PRIVATE).edit();
            editor.putString("username", name);
            editor.putBoolean("login", true);
            // apply writes to disk in the background, but the in-memory preferences already hold
            // the new values when MainActivity starts.
            editor.apply();
            startActivity(new Intent(getApplicationContext(), MainActivity.class));
            // Finishing removes this screen from the back stack, so Back from MainActivity does
            // not return here.
            finish();
        }
    }
}
