package com.elnelin.maahadi;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Turns supervisor mode on or off. A supervisor's device follows the student whose device id is
 * entered here: MainActivity then validates as that student and hides the lessons.
 */
public class ActivationActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_activation);
    }

    public void bActivateOnClick(View view) {
        EditText etSupervisedImei = findViewById(R.id.etSupervisedImei);
        String supervisedImei = etSupervisedImei.getText().toString().trim();
        if (supervisedImei.isEmpty()) {
            Toast.makeText(this, "يرجى إدخال رقم جهاز الطالب", Toast.LENGTH_SHORT).show();
            return;
        }
        // The empty-input check above returns first, so supervisor mode is never switched on
        // without a student id. apply() updates the in-memory preferences at once, so the reopened
        // page already reads the new values.
        MainActivity.prefs.edit().putBoolean("IsSupervisor", true).putString("SupervisedImei", supervisedImei).apply();
        reopenMainActivity();
    }

    public void bDeactivateOnClick(View view) {
        // Only the flag changes here. The stored SupervisedImei is kept for the next activation.
        MainActivity.prefs.edit().putBoolean("IsSupervisor", false).apply();
        reopenMainActivity();
    }

    /**
     * The main page is opened anew, so it validates with the device id now in force.
     */
    private void reopenMainActivity() {
        Intent i = new Intent(this, MainActivity.class);
        // NEW_TASK together with CLEAR_TASK drops every screen of the old task, so Back cannot
        // lead to a page validated under the earlier id.
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(i);
        finish();
    }
}
