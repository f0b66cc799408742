/*
 * Shows one review in full from the intent extras set by the list adapter, and lets the signed-in
 * user like it, share it, or open a report screen for it. On start it reads the like collection to
 * find this user's record for this review, which restores the button state and the record id; with
 * no record, it builds a new id from the user id and a seconds timestamp. Each like tap flips the
 * state and overwrites that single record. Sharing asks for storage permissions, saves the shown
 * poster to the media store and sends it with text, and leaving goes through an interstitial ad
 * once one has loaded.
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
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.bumptech.glide.Glide;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.QueryDocumentSnapshot;
import com.google.firebase.firestore.QuerySnapshot;
import com.karumi.dexter.Dexter;
import com.karumi.dexter.MultiplePermissionsReport;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.multi.MultiplePermissionsListener;

import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class HomeDetail extends AppCompatActivity {
    FirebaseFirestore db;
    FirebaseUser user;
    /**
     * useruid is the signed-in user, while uid is the review's author. docid names the like record
     * for this user and review, and timeStamp is used only to build a new docid.
     */
    String name,url,uname,uid,review,timeStamp,date,useruid,docid,reviewid;
    TextView txtName,txtDirector,txtLang,txtRun,txtRate,txtYear,txtLink,txtReview,txtUname,txtDate,txtGenre,txtPrblm;
    ImageView imageView,btnShare;
    Button btnLike;
    /**
     * Current like state. It is restored from the stored record when that loads, and each tap
     * flips it.
     */
    boolean isliked = false;
    private InterstitialAd interstitialAd;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home_detail);
        FirebaseAuth firebaseAuth = FirebaseAuth.getInstance();
        user = firebaseAuth.getCurrentUser();
        // Assumes a user is signed in, since the uid is read straight away and used for every like
        // record.
        useruid = user.getUid();
        db = FirebaseFirestore.getInstance();

        txtName = findViewById(R.id.txt_a_name);
        txtDirector = findViewById(R.id.txt_a_direct);
        txtLang = findViewById(R.id.txt_a_lang);
        txtRun = findViewById(R.id.txt_a_runtime);
        txtYear = findViewById(R.id.txt_a_year);
        txtRate = findViewById(R.id.txt_a_rate);
        txtLink = findViewById(R.id.txt_a_link);
        txtReview = findViewById(R.id.txt_a_review);
        txtDate = findViewById(R.id.txt_a_time);
        txtUname = findViewById(R.id.txt_a_uname);
        txtGenre = findViewById(R.id.txt_a_genre);
        txtPrblm = findViewById(R.id.txt_a_pblm);
        imageView = findViewById(R.id.img_a_movie);
        btnShare = findViewById(R.id.btn_share);
        btnLike = findViewById(R.id.btn_unlike);

        // Whole seconds since the epoch as text; for example 12345678 ms gives "12345". This is
        // the suffix of a new like record id.
        timeStamp = String.valueOf(System.currentTimeMillis() / 1000);
        Intent intent = getIntent();
        name = intent.getStringExtra("name");
        String director = intent.getStringExtra("director");
        String lang = intent.getStringExtra("lang");
        String year = intent.getStringExtra("year");
        url = intent.getStringExtra("url");
        String rate = intent.getStringExtra("rate");
        String run = intent.getStringExtra("run");
        String link = intent.getStringExtra("link");
        review = intent.getStringExtra("review");
        // The review's timestamp in seconds as text. timeCalc parses it as a long, so it must hold
        // only digits.
        String time = intent.getStringExtra("time");
        uname = intent.getStringExtra("uname");
        uid = intent.getStringExtra("uid");
        reviewid = intent.getStringExtra("reviewid");
        String genre = intent.getStringExtra("genre");

        // Runs asynchronously. docid is set only in its callback, and the like button is made
        // visible only in that same callback.
        getLikeData();

        interstitialAd= new InterstitialAd(this);
        interstitialAd.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
        AdRequest adRequest = new AdRequest.Builder().build();
        interstitialAd.loadAd(adRequest);
        // Closing the ad finishes the activity. So with a loaded ad, back shows the ad and the
        // screen closes only after the ad is dismissed.
        interstitialAd.setAdListener(new AdListener(){
            @Override
            public void onAdClosed() {
                super.onAdClosed();
                finish();
            }
        });
        btnLike.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                likeAction();
            }
        });
        btnShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getPermission();
            }
        });
        txtPrblm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The report screen receives the review id, the author's uid and the author's
                // name.
                Intent reportIntent = new Intent(getApplicationContext(),ReportActivity.class);
                reportIntent.putExtra("reviewid", reviewid);
                reportIntent.putExtra("content_uid", uid);
                reportIntent.putExtra("uname",uname);
                startActivity(reportIntent);
            }
        });

        timeCalc(time);
        Glide.with(getApplicationContext()).load(url).into(imageView);
        txtName.setText(name);
        txtDirector.setText(director);
        txtLang.setText(lang);
        txtYear.setText(year);
        txtRate.setText(rate+"/5");
        txtReview.setText(review);
        txtUname.setText(uname);
        txtGenre.setText(genre);

        // A runtime or link of "0" is shown as empty text; any other value is shown as given.
        if (run.equals("0")){
            txtRun.setText("");
        }else {
            txtRun.setText(run);
        }
        if (link.equals("0")){
            txtLink.setText("");
        }else {
            txtLink.setText(link);
        }
    }

    @Override
    public void onBackPressed() {
        // Shows the ad if it has loaded, and its close handler then finishes the activity. If the
        // ad has not loaded, back finishes the activity at once.
        if (interstitialAd.isLoaded()){
            interstitialAd.show();
        }else {
            finish();
        }

    }

    //permission for sharing
    public void getPermission(){
        // Sharing starts only when both storage permissions are granted. If any permission is
        // permanently denied, the app's settings page opens so the user can grant it there.
        Dexter.withContext(this)
                .withPermissions( Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)
                .withListener(new MultiplePermissionsListener() {
                    @Override public void onPermissionsChecked(MultiplePermissionsReport report) {
                        if (report.areAllPermissionsGranted()){
                            shareData();
                        }
                        if (report.isAnyPermissionPermanentlyDenied()) {
                            // check for permanent denial of any permission
                            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                            Uri uri = Uri.fromParts("package", getPackageName(), null);
                            intent.setData(uri);
                            startActivity(intent);
                        }
                    }
                    @Override public void onPermissionRationaleShouldBeShown(List<PermissionRequest> permissions, PermissionToken token) {
                        // Goes straight on to the system prompt without showing a rationale.
                        token.continuePermissionRequest();
                    }
                }).onSameThread()
                .check();
    }

    public void shareData(){
        // Until Glide has loaded the poster as a BitmapDrawable nothing is shared, and a toast asks
        // the user to try again. The bitmap is saved to the media store under the title
        // "cineteller", and the URI returned is shared as the stream.
        if (!(imageView.getDrawable() instanceof BitmapDrawable)) {
            Toast.makeText(this, "Image is not loaded yet", Toast.LENGTH_SHORT).show();
            return;
        }
        // The instanceof check above guarantees this cast succeeds.
        BitmapDrawable drawable = (BitmapDrawable) imageView.getDrawable();
        Bitmap bitmap = drawable.getBitmap();
        // insertImage returns the new item's URI as a string, or null when the insert fails.
        String path= MediaStore.Images.Media.insertImage(getContentResolver(),bitmap,"cineteller",null);
        if (path == null) {
            Toast.makeText(this, "Try again", Toast.LENGTH_SHORT).show();
            return;
        }
        Uri uri = Uri.parse(path);

        // The share text is a promotional line, then the movie name, "by" and the author, then the
        // review text.
        String extra = "\nfor reading more reviews download CINETELLER app now\n" + "https://play.google.com/store/apps/details?id=com.torrilor.reviewteller"+ "\n\n" + name + "\n" + "by " + uname +"\n\n" + review+"\n";
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("image/jpeg");
        intent.putExtra(Intent.EXTRA_TEXT,extra);
        intent.putExtra(Intent.EXTRA_STREAM,uri);
        startActivity(Intent.createChooser(intent,"Choose one"));
    }

    //calculate the time form firestore
    public void timeCalc (final String sec){
        Calendar calendar = Calendar.getInstance(Locale.ENGLISH);
        calendar.setTimeInMillis(Long.parseLong(sec)*1000);
        date = DateFormat.format("dd-MM-yyyy", calendar).toString();
        txtDate.setText(date);
    }

   /**
    * Flips the state, starts the write and changes the button image at once, without waiting for
    * the write. If the write fails, the button keeps the new image and only a toast reports the
    * failure.
    */
   public void likeAction(){
        isliked= !isliked;
        addLikeData(isliked);
        if (isliked){
            btnLike.setBackgroundResource(R.drawable.like);
        }else {
            btnLike.setBackgroundResource(R.drawable.unlike);
        }

    }
    /**
     * set() replaces the whole document named docid, so repeated taps keep one record per user and
     * review in "liketest" instead of adding new ones. The docid field repeats the document name
     * so that getLikeData can read it back.
     */
    private void addLikeData(boolean isliked){
        Map<String, Object> like = new HashMap<>();
        like.put("useruid", useruid);
        like.put("reviewid",reviewid);
        like.put("docid",docid);
        like.put("isliked",isliked);

        db.collection("liketest").document(docid).set(like)
                .addOnSuccessListener(new OnSuccessListener<Void>() {
                    @Override
                    public void onSuccess(Void aVoid) {
                        Log.e("isliked","added");
                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        Log.e("error review upload", "Error adding document", e);
                        Toast.makeText(HomeDetail.this,"Try again"+e.getMessage(),Toast.LENGTH_SHORT).show();
                    }
                });
    }

    /**
     * Reads every document in "liketest" and checks the review id and user id in code. If several
     * documents match, the last one read decides docid and the like state. On failure it only
     * logs, so docid stays unset and the button's visibility is not changed.
     */
    private void getLikeData(){
        db.collection("liketest")
                .get()
                .addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {
                    @Override
                    public void onComplete(@NonNull Task<QuerySnapshot> task) {
                        if (task.isSuccessful()) {
                            for (QueryDocumentSnapshot document : task.getResult()) {
                                if (reviewid.equals(document.get("reviewid")) && useruid.equals(document.get("useruid"))){
                                    docid = document.get("docid").toString();
                                    isliked = document.getBoolean("isliked");
                                    if(isliked){
                                        btnLike.setBackgroundResource(R.drawable.like);
                                    }else {
                                        btnLike.setBackgroundResource(R.drawable.unlike);
                                    }
                                }
                            }
                            // Shown once the read succeeds, whether or not a record was found.
                            btnLike.setVisibility(View.VISIBLE);
                            if (docid == null){
                                // With no existing record, the new id is the user id followed by
                                // the open time in seconds; for example user "u1" at "12345" gives
                                // "u112345".
                                docid=useruid+timeStamp;
                            }
                        } else {
                            Log.w("e", "Error getting documents.", task.getException());
                        }
                    }
                });
    }
}
