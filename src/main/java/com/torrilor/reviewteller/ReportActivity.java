/*
 * Collects a problem text and writes it as one Firestore document, together with the review's id,
 * its author, the author's name and the reporter's uid. The three extras are read once in onCreate
 * and reused for every send. The screen closes only after the write succeeds. On failure it logs,
 * shows a toast with the error message and stays open, so the user can send again.
 */
package com.torrilor.reviewteller;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.FirebaseFirestore;

import java.util.HashMap;
import java.util.Map;

/**
 * Lets the signed-in user report a review, started by HomeDetail with the extras reviewid,
 * content_uid (the review's author) and uname. Each report is one document in "reports".
 */
public class ReportActivity extends AppCompatActivity {
    EditText etReport;
    String reviewid, contentUid, uname, useruid;
    FirebaseFirestore db;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_report);
        etReport = findViewById(R.id.et_report);
        db = FirebaseFirestore.getInstance();
        // Expects a signed-in user; this uid becomes reporter_uid and the start of the document
        // id.
        useruid = FirebaseAuth.getInstance().getCurrentUser().getUid();

        reviewid = getIntent().getStringExtra("reviewid");
        contentUid = getIntent().getStringExtra("content_uid");
        uname = getIntent().getStringExtra("uname");

        findViewById(R.id.btn_report).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendReport();
            }
        });
    }

    public void sendReport() {
        String problem = etReport.getText().toString().trim();
        // The text is trimmed first, so whitespace alone counts as empty and nothing is written.
        if (problem.length() == 0) {
            Toast.makeText(ReportActivity.this, "Please write the problem", Toast.LENGTH_SHORT).show();
            return;
        }
        // The map keys are the stored field names; a report on review r1 by u2 named Ann stores
        // reviewid r1, content_uid u2 and uname Ann. Two sends by the same user in the same second
        // get the same document id, for example uid plus 1699963200, and the later set replaces
        // the earlier document.
        Map<String, Object> report = new HashMap<>();
        report.put("reviewid", reviewid);
        report.put("content_uid", contentUid);
        report.put("uname", uname);
        report.put("reporter_uid", useruid);
        report.put("problem", problem);

        // One document per report: the reporter's uid plus the time in seconds.
        db.collection("reports").document(useruid + System.currentTimeMillis() / 1000).set(report)
                .addOnSuccessListener(new OnSuccessListener<Void>() {
                    @Override
                    public void onSuccess(Void aVoid) {
                        Toast.makeText(ReportActivity.this, "Reported", Toast.LENGTH_SHORT).show();
                        finish();
                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        // Logs the full exception, while the toast shows only its message after
                        // the fixed text.
                        Log.e("error report", "Error adding document", e);
                        Toast.makeText(ReportActivity.this, "Try again" + e.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                });
    }
}
