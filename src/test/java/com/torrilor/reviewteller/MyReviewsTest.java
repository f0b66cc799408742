/*
 * Tests the signed-in user's own reviews: the My reviews grid with its like counts, the detail
 * screen it opens, and the edit screen's loading, validation, image upload and runtime picker.
 * Each test seeds reviews through Fixtures and opens a screen. It then runs the looper and checks
 * the stored document through storedReview or the latest toast.
 */
package com.torrilor.reviewteller;

import static com.torrilor.reviewteller.Fixtures.ME;
import static com.torrilor.reviewteller.Fixtures.idle;
import static com.torrilor.reviewteller.Fixtures.items;
import static com.torrilor.reviewteller.Fixtures.like;
import static com.torrilor.reviewteller.Fixtures.review;
import static com.torrilor.reviewteller.Fixtures.stored;
import static com.torrilor.reviewteller.Fixtures.text;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.RatingBar;

import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.firestore.FirebaseFirestore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class MyReviewsTest {

    /**
     * Opens the edit screen for one reviewid and idles, so its Firestore load has finished before
     * the test reads the form.
     */
    private EditReviewActivity edit(String reviewid) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), EditReviewActivity.class).putExtra("reviewid", reviewid);
        EditReviewActivity activity = Robolectric.buildActivity(EditReviewActivity.class, intent).setup().get();
        idle();
        return activity;
    }

    /**
     * Finds the review by its reviewid field and maps the first match; throws
     * NoSuchElementException when nothing matches.
     */
    private ReviewModel storedReview(String id) {
        return FirebaseFirestore.getInstance().collection("reviews").whereEqualTo("reviewid", id).get()
                .getResult().iterator().next().toObject(ReviewModel.class);
    }

    /**
     * Presses update, lets the write finish and returns the toast it left, such as "updated".
     */
    private String update(EditReviewActivity activity) {
        activity.findViewById(R.id.btn_e_update).performClick();
        idle();
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void myReviewsGridShowsOwnReviewsWithLikesAndOpensDetailThenEdit() {
        // r1 and r3 belong to ME and r2 to u2, so the grid must show two tiles.
        review("r1", ME, "Heat", "1699963200");
        review("r2", "u2", "Alien", "1600000000");
        review("r3", ME, "Ronin", "1600000000");
        // r1 gets two likes that count, and r3 has one like stored with isliked false that must
        // not count, giving 2 and 0.
        like("u2", "r1", true);
        like("u3", "r1", true);
        like("u3", "r3", false);
        // MainActivity shows Home first; the tab click switches to My reviews.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.btn_tab_my_reviews).performClick();
        idle();

        List<View> grid = items((RecyclerView) main.findViewById(R.id.recycler_my_reviews));
        assertEquals(2, grid.size());
        // The first tile is r1 with its two likes.
        assertEquals("2", text(grid.get(0), R.id.txt_num_like));
        assertEquals("0", text(grid.get(1), R.id.txt_num_like));

        // A tile tap starts ReviewDetail with the review's fields as extras, numlike among them.
        grid.get(0).findViewById(R.id.img_grid).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        ReviewDetail detail = Robolectric.buildActivity(ReviewDetail.class, intent).setup().get();
        View root = detail.getWindow().getDecorView();
        assertEquals("Heat", text(root, R.id.txt_r_name));
        assertEquals("Dir Heat", text(root, R.id.txt_r_direct));
        assertEquals("4/5", text(root, R.id.txt_r_rate));
        assertEquals("2", text(root, R.id.txt_r_like));
        // The stored "0" runtime and link show as blank.
        assertEquals("", text(root, R.id.txt_r_runtime));
        assertEquals("", text(root, R.id.txt_r_link));
        assertEquals("14-11-2023", text(root, R.id.txt_r_time));
        assertEquals("About Heat", text(root, R.id.txt_r_review));

        detail.findViewById(R.id.btn_r_edit).performClick();
        Intent editIntent = shadowOf(detail).getNextStartedActivity();
        assertEquals(EditReviewActivity.class.getName(), editIntent.getComponent().getClassName());
        // Only reviewid is handed on to the edit screen.
        assertEquals("r1", editIntent.getStringExtra("reviewid"));
    }

    @Test
    public void editLoadsTheReviewAndUpdateWritesTheForm() {
        review("r1", ME, "Heat", "1600000000");
        EditReviewActivity activity = edit("r1");
        EditText name = activity.findViewById(R.id.et_e_movie_name);
        assertEquals("Heat", name.getText().toString());
        // The "0" runtime placeholder loads as an empty field.
        assertEquals("", ((EditText) activity.findViewById(R.id.run_e_time)).getText().toString());
        assertEquals(4f, ((RatingBar) activity.findViewById(R.id.rate_e_bar)).getRating(), 0f);
        // The load spinner is hidden once the review is in the form.
        assertEquals(View.GONE, activity.findViewById(R.id.progress_e_load).getVisibility());

        name.setText("Heat 2");
        ((EditText) activity.findViewById(R.id.et_e_link)).setText("https://heat.example");
        ((RatingBar) activity.findViewById(R.id.rate_e_bar)).setRating(5);
        // The form is written back to the same document, and the screen then starts MainActivity
        // and finishes.
        assertEquals("updated", update(activity));
        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());

        ReviewModel review = storedReview("r1");
        assertEquals("Heat 2", review.movie_name);
        assertEquals("https://heat.example", review.mlink);
        // The empty runtime field is stored back as the "0" placeholder.
        assertEquals("0", review.runtime);
        assertEquals(5, review.rate);
        // uid and timestamp come through the update unchanged.
        assertEquals(ME, review.uid);
        assertEquals("1600000000", review.timestamp);
    }

    @Test
    public void eachRequiredFieldGivesItsOwnToastInOrderAndNothingIsWritten() {
        Map<String, Object> stored = review("r1", ME, "Heat", "1600000000");
        // An empty downloadUrl makes the image check fail once every other field passes.
        stored.put("downloadUrl", "");
        FirebaseFirestore.getInstance().collection("reviews").document("r1").set(stored);
        EditReviewActivity activity = edit("r1");
        int[] fields = {R.id.et_e_movie_name, R.id.et_e_director, R.id.et_e_lang, R.id.et_e_yr, R.id.et_e_genre, R.id.et_e_review};
        String[] messages = {"Movie name", "Director", "Language", "Year", "Genre", "Review"};
        // Clears all six required text fields and the rating, so each check is reached in turn.
        for (int field : fields) {
            ((EditText) activity.findViewById(field)).setText("");
        }
        ((RatingBar) activity.findViewById(R.id.rate_e_bar)).setRating(0);

        // Each update shows the first failing field's message, and filling that field with "x"
        // brings the next one forward. This checks the order Movie name, Director, Language, Year,
        // Genre, Review.
        for (int i = 0; i < fields.length; i++) {
            assertEquals(messages[i] + " is required", update(activity));
            ((EditText) activity.findViewById(fields[i])).setText("x");
        }
        // Rating is checked after all the text fields and before the image.
        assertEquals("Rating is required", update(activity));
        ((RatingBar) activity.findViewById(R.id.rate_e_bar)).setRating(3);
        assertEquals("Please upload image", update(activity));
        // No refused update changes the stored review or closes the screen.
        assertEquals("Heat", storedReview("r1").movie_name);
        assertFalse(activity.isFinishing());
    }

    @Test
    public void aMissingReviewOrDocumentShowsTheErrorAndStays() {
        edit("none");
        // The expected text has a trailing space; a reviewid with no matching document gives this
        // toast.
        assertEquals("try again later ", ShadowToast.getTextOfLatestToast());

        // found by its reviewid field, but no document has that id, so update() fails
        Map<String, Object> stored = review("elsewhere", ME, "Heat", "1600000000");
        stored.put("reviewid", "r9");
        FirebaseFirestore.getInstance().collection("reviews").document("elsewhere").set(stored);
        EditReviewActivity activity = edit("r9");
        // The toast begins with "Try again", followed by the error message.
        assertTrue(update(activity).startsWith("Try again"));
        assertFalse(activity.isFinishing());
    }

    @Test
    public void aPickedImageIsUploadedAndItsUrlStored() throws Exception {
        review("r1", ME, "Heat", "1600000000");
        EditReviewActivity activity = edit("r1");
        activity.findViewById(R.id.btn_e_add_image).performClick();
        // The add-image button asks for content through startActivityForResult.
        Intent chooser = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, chooser.getAction());
        File picked = Fixtures.poster();
        shadowOf(activity).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        activity.findViewById(R.id.btn_e_update).performClick();
        // An update right after picking, before the looper runs, still finds no image, because the
        // upload has not finished.
        assertEquals("Please upload image", ShadowToast.getTextOfLatestToast());
        idle();
        // Once the upload completes, the progress bar hides and the button shows again.
        assertEquals("Upload Successful", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, activity.findViewById(R.id.progress_e_upload).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.btn_e_add_image).getVisibility());

        assertEquals("updated", update(activity));
        Uri url = Uri.parse(storedReview("r1").downloadUrl);
        // The stored url points at the uploaded copy, whose bytes must equal those of the picked
        // file.
        assertTrue(url.getPath().contains("/storage/uploads/"));
        assertArrayEquals(Files.readAllBytes(picked.toPath()), Files.readAllBytes(new File(url.getPath()).toPath()));
    }

    @Test
    public void anUploadThatBreaksOffGivesTheButtonBack() {
        review("r1", ME, "Heat", "1600000000");
        EditReviewActivity activity = edit("r1");
        Uri picked = Uri.parse("content://photos/1");
        // The picked stream gives 8192 zero bytes and then throws an IOException with "Connection
        // lost".
        shadowOf(activity.getContentResolver()).registerInputStreamSupplier(picked, () -> new InputStream() {
            int left = 8192;

            @Override
            public int read() throws IOException {
                if (left-- > 0) {
                    return 0;
                }
                throw new IOException("Connection lost");
            }
        });
        activity.findViewById(R.id.btn_e_add_image).performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivityForResult().intent;
        shadowOf(activity).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(picked));
        idle();
        // The exception's message becomes the toast, and the upload controls return to the same
        // state as after a success.
        assertEquals("Connection lost", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, activity.findViewById(R.id.progress_e_upload).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.btn_e_add_image).getVisibility());
    }

    @Test
    public void runtimePickerWritesHoursAndMinutes() {
        review("r1", ME, "Heat", "1600000000");
        EditReviewActivity activity = edit("r1");
        // Tapping the runtime field opens a TimePickerDialog.
        activity.findViewById(R.id.run_e_time).performClick();
        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        // Two hours and fifteen minutes must be written as "2hr 15m".
        picker.updateTime(2, 15);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals("2hr 15m", ((EditText) activity.findViewById(R.id.run_e_time)).getText().toString());
    }
}
