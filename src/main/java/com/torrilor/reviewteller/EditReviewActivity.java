/*
 * Loads one review from the Firestore "reviews" collection, fills an edit form with it, lets the
 * user replace the poster through Firebase Storage, and writes the edited fields back to
 * Firestore. onCreate binds the views, sets the listeners and starts getData, whose success
 * callback fills the form through setData. The update button runs formValidation, which calls
 * addUpdateData only when every required field, a nonzero rating and an image URL are present.
 * Picking an image goes through openFileChooser, onActivityResult and uploadFile, which clears
 * downloadUrl until the new file's URL comes back.
 */
package com.torrilor.reviewteller;

import android.app.TimePickerDialog;
import android.content.ContentResolver;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.TimePicker;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.bumptech.glide.Glide;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.QuerySnapshot;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.OnProgressListener;
import com.google.firebase.storage.StorageReference;
import com.google.firebase.storage.UploadTask;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@SuppressWarnings("ALL")
public class EditReviewActivity extends AppCompatActivity {
    //Activity request code
    private static final int PICK_IMAGE_REQUEST = 1;
    //Buttons
    Button btnCancel, btnUpdate, btnUploadImg;
    //EditTexts
    EditText etMname, etDirector, etLang, etYear, etGenre, etRuntime, etlink, etReview;
    //Imageviews
    ImageView imageView;
    //Ratingbar
    RatingBar ratingBar;
    /**
     * These hold the values read from the form or the loaded review. timestamp and username come
     * only from setData and are written back unchanged by addUpdateData. downloadUrl is also the
     * value formValidation checks to decide whether an image is present.
     */
    String reviewid, lang, year, genre, runtime, mlink, review, downloadUrl, timestamp, username, mname, direct;
    //Progress bar
    ProgressBar progUpdate, progUpload, progLoad;
    //firestore
    FirebaseFirestore db;
    //list
    List<ReviewModel> reviewModels;
    //Firebase Storage
    private StorageReference mStorageRef;
    /**
     * Set by onActivityResult from the picker result and read by uploadFile.
     */
    Uri imageUri;
    /**
     * Read from the rating bar on each validation; a value of zero counts as no rating.
     */
    float rate;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_review);

        //buttons
        btnCancel = findViewById(R.id.btn_e_cancel);
        btnUpdate = findViewById(R.id.btn_e_update);
        btnUploadImg = findViewById(R.id.btn_e_add_image);
        //edittext
        etMname = findViewById(R.id.et_e_movie_name);
        etDirector = findViewById(R.id.et_e_director);
        etLang = findViewById(R.id.et_e_lang);
        etYear = findViewById(R.id.et_e_yr);
        etGenre = findViewById(R.id.et_e_genre);
        etRuntime = findViewById(R.id.run_e_time);
        etlink = findViewById(R.id.et_e_link);
        etReview = findViewById(R.id.et_e_review);
        //imageview
        imageView = findViewById(R.id.img_e_add);
        //Ratingbar
        ratingBar = findViewById(R.id.rate_e_bar);
        //progressbar
        progUpdate = findViewById(R.id.progress_edit);
        progUpload = findViewById(R.id.progress_e_upload);
        progLoad = findViewById(R.id.progress_e_load);

        //instance
        reviewModels = new ArrayList<>();
        db = FirebaseFirestore.getInstance();
        // Uploaded images go under "uploads", and uploadFile adds a name for each file.
        mStorageRef = FirebaseStorage.getInstance().getReference("uploads");

        //get reviewid from intent
        reviewid = getIntent().getStringExtra("reviewid");
        //get data function
        getData(reviewid);

        // Tapping the runtime field opens a 24-hour time picker that starts at the current time,
        // and the chosen value becomes the runtime text.
        etRuntime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Calendar mcurrentTime = Calendar.getInstance();
                int hour = mcurrentTime.get(Calendar.HOUR_OF_DAY);
                int minute = mcurrentTime.get(Calendar.MINUTE);
                TimePickerDialog mTimePicker;
                mTimePicker = new TimePickerDialog(EditReviewActivity.this, new TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(TimePicker timePicker, int selectedHour, int selectedMinute) {
                        // For example, choosing 2 hours and 15 minutes sets "2hr 15m".
                        etRuntime.setText(selectedHour + "hr " + selectedMinute + "m");
                    }
                }, hour, minute, true);
                mTimePicker.setTitle("Select Time");
                mTimePicker.show();
            }
        });

        btnUploadImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openFileChooser();
            }
        });

        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        btnUpdate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                formValidation();

            }
        });
    }

    /**
     * Checks the fields in a fixed order and stops at the first one that fails, showing a hint and
     * a toast for that field only. Runtime and link are optional, and an empty value is stored as
     * "0", which setData treats as absent on the next load.
     */
    public void formValidation() {
        rate = ratingBar.getRating();
        if (etMname.getText().toString().length() == 0) {
            etMname.setHint("Movie name is required");
            Toast.makeText(EditReviewActivity.this, "Movie name is required", Toast.LENGTH_SHORT).show();
        } else if (etDirector.getText().toString().length() == 0) {
            etDirector.setHint("Director is required");
            Toast.makeText(EditReviewActivity.this, "Director is required", Toast.LENGTH_SHORT).show();
        } else if (etLang.getText().toString().length() == 0) {
            etLang.setHint("Language is required");
            Toast.makeText(EditReviewActivity.this, "Language is required", Toast.LENGTH_SHORT).show();
        } else if (etYear.getText().toString().length() == 0) {
            etYear.setHint("Year is required");
            Toast.makeText(EditReviewActivity.this, "Year is required", Toast.LENGTH_SHORT).show();
        } else if (etGenre.getText().toString().length() == 0) {
            etGenre.setHint("Genre is required");
            Toast.makeText(EditReviewActivity.this, "Genre is required", Toast.LENGTH_SHORT).show();
        } else if (etReview.getText().toString().length() == 0) {
            etReview.setHint("Review is required");
            Toast.makeText(EditReviewActivity.this, "Review is required", Toast.LENGTH_SHORT).show();
        } else if (rate == 0) {
            Toast.makeText(EditReviewActivity.this, "Rating is required", Toast.LENGTH_SHORT).show();
        } else if (TextUtils.isEmpty(downloadUrl)) {
            Toast.makeText(EditReviewActivity.this, "Please upload image", Toast.LENGTH_SHORT).show();
        } else {
            // "0" marks a missing runtime or link. For example, an empty runtime field is saved as
            // "0" and reloads as an empty field.
            if (etRuntime.getText().toString().length() == 0) {
                runtime = "0";
            } else {
                runtime = etRuntime.getText().toString();
            }
            if (etlink.getText().toString().length() == 0) {
                mlink = "0";
            } else {
                mlink = etlink.getText().toString();
            }

            mname = etMname.getText().toString();
            direct = etDirector.getText().toString();
            lang = etLang.getText().toString();
            year = etYear.getText().toString();
            genre = etGenre.getText().toString();
            review = etReview.getText().toString();

            // The spinner is shown after the asynchronous update starts, and the update's
            // callbacks hide it again.
            addUpdateData(mname, direct, lang, year, genre, runtime, mlink,
                    review, rate, downloadUrl);
            // The spinner is hidden when the update succeeds or fails.
            progUpdate.setVisibility(View.VISIBLE);

        }
    }

    /**
     * Queries every document whose "reviewid" field equals the id and adds each match to
     * reviewModels, but setData reads only the first one. An empty result shows a toast and does
     * not call setData. A failed query hides the load spinner and shows a toast.
     */
    public void getData(final String reviewid) {

        db.collection("reviews").whereEqualTo("reviewid", reviewid)
                .get()
                .addOnSuccessListener(new OnSuccessListener<QuerySnapshot>() {
                    @Override
                    public void onSuccess(QuerySnapshot documentSnapshots) {
                        if (!documentSnapshots.isEmpty()) {
                            for (DocumentSnapshot snapshot : documentSnapshots) {
                                reviewModels.add(snapshot.toObject(ReviewModel.class));
                            }
                            // get values
                            setData();
                            progLoad.setVisibility(View.GONE);
                        } else {
                            Toast.makeText(getApplicationContext(), "try again later ", Toast.LENGTH_SHORT).show();
                        }
                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        progLoad.setVisibility(View.GONE);
                        Toast.makeText(getApplicationContext(), "try again later ", Toast.LENGTH_SHORT).show();
                    }
                });
    }

    /**
     * Copies the first loaded review into the form. It keeps downloadUrl, timestamp and username
     * in fields so that a save without a new image keeps the existing image, author and time. A
     * runtime or link of "0" leaves its field empty, matching how formValidation stores missing
     * values.
     */
    public void setData() {
        etMname.setText(reviewModels.get(0).getMovie_name());
        etDirector.setText(reviewModels.get(0).getDirector());
        etLang.setText(reviewModels.get(0).getLang());
        etYear.setText(reviewModels.get(0).getYear());
        etGenre.setText(reviewModels.get(0).getGenre());
        etReview.setText(reviewModels.get(0).getReview());
        downloadUrl = reviewModels.get(0).getDownloadUrl();
        timestamp = reviewModels.get(0).getTimestamp();
        username = reviewModels.get(0).getUsername();
        // glide image set
        Glide.with(getApplicationContext()).load(downloadUrl).into(imageView);
        ratingBar.setRating(reviewModels.get(0).getRate());

        if (!reviewModels.get(0).getRuntime().equals("0")) {
            etRuntime.setText(reviewModels.get(0).getRuntime());
        }
        if (!reviewModels.get(0).getMlink().equals("0")) {
            etlink.setText(reviewModels.get(0).getMlink());
        }

    }


    /**
     * Builds a map of thirteen fields. username, timestamp and reviewid come from the activity's
     * fields, not from the parameters. Firestore's update changes only these keys and fails if the
     * document does not exist. On success it opens MainActivity and finishes. On failure it logs
     * the error, hides the spinner and shows the message.
     */
    private void addUpdateData(final String mname, String director, String lang, final String year,
                               String genre, final String runtime, String mlink, String review,
                               float rate, final String downloadUrl) {

        Map<String, Object> reviews = new HashMap<>();
        reviews.put("movie_name", mname);
        reviews.put("director", director);
        reviews.put("lang", lang);
        reviews.put("year", year);
        reviews.put("genre", genre);
        reviews.put("runtime", runtime);
        reviews.put("mlink", mlink);
        reviews.put("review", review);
        reviews.put("rate", rate);
        reviews.put("downloadUrl", downloadUrl);
        reviews.put("username", username);
        reviews.put("timestamp", timestamp);
        reviews.put("reviewid", reviewid);

        db.collection("reviews").document(reviewid).update(reviews)
                .addOnSuccessListener(new OnSuccessListener<Void>() {
                    @Override
                    public void onSuccess(Void aVoid) {
                        progUpdate.setVisibility(View.GONE);
                        Toast.makeText(EditReviewActivity.this, "updated", Toast.LENGTH_SHORT).show();
                        Intent intent = new Intent(getApplicationContext(), MainActivity.class);
                        startActivity(intent);
                        finish();
                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        Log.e("error review upload", "Error adding document", e);
                        progUpdate.setVisibility(View.GONE);
                        Toast.makeText(EditReviewActivity.this, "Try again" + e.getMessage(),
                                Toast.LENGTH_SHORT).show();
                    }
                });
    }


    /**
     * Asks the system for any image through ACTION_GET_CONTENT. The result comes back to
     * onActivityResult under PICK_IMAGE_REQUEST.
     */
    public void openFileChooser() {
        Intent intent = new Intent();
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        startActivityForResult(intent, PICK_IMAGE_REQUEST);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Acts only on this request code with an OK result and a URI. A cancelled pick leaves the
        // current image and downloadUrl unchanged.
        if (requestCode == PICK_IMAGE_REQUEST && resultCode == RESULT_OK && data != null && data.getData() != null) {
            imageUri = data.getData();
            // The picked image is shown at once from its local URI, before the upload finishes.
            Glide.with(getApplicationContext()).load(imageUri).into(imageView);
            uploadFile();
        }
    }


    /**
     * Gets the extension from the content's MIME type, so for example image/png gives "png".
     */
    public String getFileExtension(Uri uri) {
        ContentResolver cR = getContentResolver();
        MimeTypeMap mime = MimeTypeMap.getSingleton();
        return mime.getExtensionFromMimeType(cR.getType(uri));
    }

    public void uploadFile() {
        if (imageUri != null) {
            // The file name is the current time in milliseconds plus the extension, so for example
            // 1234567 and png give "1234567.png".
            StorageReference fileRef = mStorageRef.child(System.currentTimeMillis()
                    + "." + getFileExtension(imageUri));

            // Clearing the URL first means a save cannot go through with the old image URL while
            // the new image is shown. If the upload fails, downloadUrl stays null and the user
            // must upload again.
            downloadUrl = null;
            fileRef.putFile(imageUri)
                    .addOnSuccessListener(new OnSuccessListener<UploadTask.TaskSnapshot>() {
                        @Override
                        public void onSuccess(UploadTask.TaskSnapshot taskSnapshot) {
                            progUpload.setVisibility(View.GONE);
                            btnUploadImg.setVisibility(View.VISIBLE);
                            Toast.makeText(EditReviewActivity.this, "Upload Successful", Toast.LENGTH_SHORT).show();
                            // The URL is fetched after the upload ends. Until this callback runs,
                            // downloadUrl is empty, so an update asks for the image.
                            taskSnapshot.getStorage().getDownloadUrl().addOnSuccessListener(new OnSuccessListener<Uri>() {
                                @Override
                                public void onSuccess(Uri uri) {
                                    downloadUrl = uri.toString();
                                }
                            }).addOnFailureListener(new OnFailureListener() {
                                @Override
                                public void onFailure(@NonNull Exception e) {
                                    Toast.makeText(EditReviewActivity.this, e.getMessage(), Toast.LENGTH_SHORT).show();
                                }
                            });
                        }
                    })
                    .addOnFailureListener(new OnFailureListener() {
                        @Override
                        public void onFailure(@NonNull Exception e) {
                            // Restores the button and hides the spinner. downloadUrl stays null,
                            // so saving remains blocked.
                            progUpload.setVisibility(View.GONE);
                            btnUploadImg.setVisibility(View.VISIBLE);
                            Toast.makeText(EditReviewActivity.this, e.getMessage(), Toast.LENGTH_SHORT).show();
                        }
                    })
                    .addOnProgressListener(new OnProgressListener<UploadTask.TaskSnapshot>() {
                        @Override
                        public void onProgress(UploadTask.TaskSnapshot snapshot) {
                            // This fires repeatedly during the upload. It hides the button and
                            // shows the spinner, and success or failure reverses both.
                            progUpload.setVisibility(View.VISIBLE);
                            btnUploadImg.setVisibility(View.INVISIBLE);
                        }
                    });
        } else {
            // This is reached only if imageUri is null when uploadFile is called.
            Toast.makeText(this, "No file Selected", Toast.LENGTH_SHORT).show();
        }
    }
}
