/*
 * Fills a read-only view of one review from string extras. The "0" placeholder in run and link
 * becomes blank text, and the timestamp in seconds becomes a day-month-year date. The Edit button
 * passes on only the reviewid extra, so the edit screen receives nothing else from here.
 */
package com.torrilor.reviewteller;

import android.content.Intent;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.bumptech.glide.Glide;

import java.util.Calendar;
import java.util.Locale;

/**
 * Detail screen for one of the signed-in user's own reviews, filled from the extras GridAdapter
 * sends, with its like count and an Edit button that opens EditReviewActivity.
 */
public class ReviewDetail extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_review_detail);

        // Declared final so the Edit click listener can read reviewid from it later.
        final Intent intent = getIntent();
        // run and link are both called with equals below, so both extras must be present; a
        // missing one makes that call throw.
        String run = intent.getStringExtra("run");
        String link = intent.getStringExtra("link");

        Glide.with(getApplicationContext()).load(intent.getStringExtra("url")).into((ImageView) findViewById(R.id.img_r_movie));
        ((TextView) findViewById(R.id.txt_r_name)).setText(intent.getStringExtra("name"));
        ((TextView) findViewById(R.id.txt_r_direct)).setText(intent.getStringExtra("director"));
        ((TextView) findViewById(R.id.txt_r_genre)).setText(intent.getStringExtra("genre"));
        ((TextView) findViewById(R.id.txt_r_lang)).setText(intent.getStringExtra("lang"));
        ((TextView) findViewById(R.id.txt_r_year)).setText(intent.getStringExtra("year"));
        ((TextView) findViewById(R.id.txt_r_rate)).setText(intent.getStringExtra("rate") + "/5");
        ((TextView) findViewById(R.id.txt_r_review)).setText(intent.getStringExtra("review"));
        ((TextView) findViewById(R.id.txt_r_like)).setText(intent.getStringExtra("numlike"));
        // "0" in run and link means there is no value.
        ((TextView) findViewById(R.id.txt_r_runtime)).setText(run.equals("0") ? "" : run);
        ((TextView) findViewById(R.id.txt_r_link)).setText(link.equals("0") ? "" : link);

        // time holds the seconds since the epoch
        Calendar calendar = Calendar.getInstance(Locale.ENGLISH);
        // Seconds times 1000 give milliseconds, so a time of 1699963200 becomes 1699963200000; a
        // time that is not a whole number makes parseLong throw.
        calendar.setTimeInMillis(Long.parseLong(intent.getStringExtra("time")) * 1000L);
        ((TextView) findViewById(R.id.txt_r_time)).setText(DateFormat.format("dd-MM-yyyy", calendar).toString());

        // Edit opens a new screen on top of this one without closing it, so Back returns here.
        findViewById(R.id.btn_r_edit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent edit = new Intent(getApplicationContext(), EditReviewActivity.class);
                edit.putExtra("reviewid", intent.getStringExtra("reviewid"));
                startActivity(edit);
            }
        });
    }
}
