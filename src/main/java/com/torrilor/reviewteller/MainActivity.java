package com.torrilor.reviewteller;

import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

/**
 * The app's home: three tabs, Home, Library and My reviews, each a fragment shown in one container.
 * Home shows first.
 */
public class MainActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        findViewById(R.id.btn_tab_home).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showTab(new HomeFragment());
            }
        });
        findViewById(R.id.btn_tab_library).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showTab(new LibraryFragment());
            }
        });
        findViewById(R.id.btn_tab_my_reviews).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showTab(new MyReviewsFragment());
            }
        });

        // After a recreation the fragment manager restores the tab that was showing.
        if (savedInstanceState == null) {
            showTab(new HomeFragment());
        }
    }

    private void showTab(Fragment fragment) {
        getSupportFragmentManager().beginTransaction().replace(R.id.main_container, fragment).commit();
    }
}
