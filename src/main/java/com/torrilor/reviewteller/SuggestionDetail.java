/*
 * Shows one suggestion in full, using the Intent extras set by SuggestionAdapter, loads an
 * interstitial ad, and lets the user share the poster with the name and review. onCreate reads the
 * extras, fills the views and turns suggid into a day-month-year date. It keeps name and review in
 * fields because shareData needs them later. The share button calls getPermission, which asks for
 * both storage permissions through Dexter and calls shareData only when both are granted. Pressing
 * back shows the ad if it has loaded, and the ad's close callback then finishes the activity.
 */
package com.torrilor.reviewteller;

import android.Manifest;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.provider.Settings;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.bumptech.glide.Glide;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.karumi.dexter.Dexter;
import com.karumi.dexter.MultiplePermissionsReport;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.multi.MultiplePermissionsListener;

import java.util.Calendar;
import java.util.List;
import java.util.Locale;

public class SuggestionDetail extends AppCompatActivity {
    TextView Mname, Dname, Mgenre, Lang, RTime, Year, Mlink, Rdate, Review;
    ImageView Imgview;
    ImageView ShareBtn;
    /**
     * name and review are fields rather than locals because shareData builds the share text from
     * them after onCreate returns.
     */
    String name, review, date;

    private InterstitialAd interstitialAd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_suggestion_detail);

        Mname = findViewById(R.id.txt_s_name);
        Dname = findViewById(R.id.txt_s_direct);
        Mgenre = findViewById(R.id.txt_s_genre);
        Lang = findViewById(R.id.txt_s_lang);
        RTime = findViewById(R.id.txt_s_runtime);
        Year = findViewById(R.id.txt_s_year);
        Mlink = findViewById(R.id.txt_s_link);
        Rdate = findViewById(R.id.txt_s_time);
        Review = findViewById(R.id.txt_s_review);
        Imgview = findViewById(R.id.img_s_movie);
        ShareBtn = findViewById(R.id.btn_s_share);

        Intent intent = getIntent();
        name = intent.getStringExtra("name");
        String director = intent.getStringExtra("director");
        String lang = intent.getStringExtra("lang");
        String year = intent.getStringExtra("year");
        String url = intent.getStringExtra("url");
        String runtime = intent.getStringExtra("run");
        String link = intent.getStringExtra("link");
        review = intent.getStringExtra("review");
        String suggid = intent.getStringExtra("suggid");
        String genre = intent.getStringExtra("genre");

        ShareBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getPermission();
            }
        });

        Glide.with(getApplicationContext())
                .load(url)
                .into(Imgview);
        Mname.setText(name);
        Dname.setText(director);
        Lang.setText(lang);
        RTime.setText(runtime);
        Year.setText(year);
        Mlink.setText(link);
        Mgenre.setText(genre);
        Review.setText(review);

        // suggid holds the creation time in seconds
        Calendar calendar = Calendar.getInstance(Locale.ENGLISH);
        // suggid must be a decimal string, or parseLong throws. For example, "86400" becomes
        // 86,400,000 ms and shows as 02-01-1970 in a UTC time zone, since the Calendar uses the
        // device's default zone.
        calendar.setTimeInMillis(Long.parseLong( suggid)* 1000L);
        date = DateFormat.format("dd-MM-yyyy", calendar).toString();
        Rdate.setText(date);

        // The listener is attached before any call to show, so closing the ad always reaches
        // finish.
        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
        AdRequest adRequest = new AdRequest.Builder().build();
        interstitialAd.loadAd(adRequest);

        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                super.onAdClosed();
                finish();
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Back is intercepted: with a loaded ad, finishing is deferred to onAdClosed; otherwise
        // the activity closes at once.
        if (interstitialAd.isLoaded()) {
            interstitialAd.show();
        } else {
            finish();
        }
    }

    public void getPermission() {
        // onSameThread delivers the listener callbacks on the calling thread, which is the UI
        // thread here, because the button click starts it.
        Dexter.withContext(this).withPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE).withListener(new MultiplePermissionsListener() {
            @Override
            public void onPermissionsChecked(MultiplePermissionsReport multiplePermissionsReport) {
                // The two checks are independent. A plain denial that is not permanent does
                // nothing, and the user can tap share again to be asked again.
                if (multiplePermissionsReport.areAllPermissionsGranted()) {
                    shareData();
                }
                if (multiplePermissionsReport.isAnyPermissionPermanentlyDenied()) {
                    // After a permanent denial the system dialog no longer appears, so the user is
                    // sent to this app's settings page to grant access by hand.
                    Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                    Uri uri = Uri.fromParts("package", getPackageName(), null);
                    intent.setData(uri);
                    startActivity(intent);
                }
            }

            @Override
            public void onPermissionRationaleShouldBeShown(List<PermissionRequest> list, PermissionToken permissionToken) {
                // The request continues without showing any rationale to the user.
                permissionToken.continuePermissionRequest();
            }
        }).onSameThread().check();
    }

    public void shareData() {
        // Until the poster has loaded as a BitmapDrawable nothing is shared, and a toast asks the
        // user to try again.
        if (!(Imgview.getDrawable() instanceof BitmapDrawable)) {
            Toast.makeText(this, "Image is not loaded yet", Toast.LENGTH_SHORT).show();
            return;
        }
        Bitmap bitmap = ((BitmapDrawable) Imgview.getDrawable()).getBitmap();
        // Inserts the bitmap into the media store titled "cineteller" and returns its content URI
        // as a string, or null when it cannot be saved.
        String path = MediaStore.Images.Media.insertImage(getContentResolver(), bitmap, "cineteller", null);
        if (path == null) {
            Toast.makeText(this, "Try again", Toast.LENGTH_SHORT).show();
            return;
        }
        // The string returned by insertImage is parsed back into the Uri that the receiving app
        // reads through EXTRA_STREAM.
        Uri uri = Uri.parse(path);

        // String concatenation turns a null name or review into the text "null" in the shared
        // message.
        String shareBody = "\nfor more movie suggestions download CINETELLER app now\nhttps://play.google.com/store/apps/details?id=com.torrilor.reviewteller\n\n" + name + "\n\n" + review + "\n";
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        // The type is declared as JPEG, which narrows the chooser to apps that accept images; the
        // text travels alongside in EXTRA_TEXT.
        shareIntent.setType("image/jpeg");
        shareIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
        shareIntent.putExtra(Intent.EXTRA_STREAM, uri);

        // The chooser makes the system list the matching apps every time, instead of reusing a
        // remembered default.
        startActivity(Intent.createChooser(shareIntent, "Choose one"));
    }
}
