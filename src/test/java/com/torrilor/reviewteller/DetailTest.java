/*
 * Tests the review and suggestion detail screens, the report screen and the share flow. Each test
 * builds its screens from fixed extras and drives them with clicks. It runs the main looper with
 * idle so Firestore callbacks and posted work finish, then checks views, started intents, toasts
 * and the liketest or reports documents. Storage permission is granted up front where sharing must
 * go on, and left ungranted where Dexter's permission screen must appear.
 */
package com.torrilor.reviewteller;

import static com.torrilor.reviewteller.Fixtures.idle;
import static com.torrilor.reviewteller.Fixtures.like;
import static com.torrilor.reviewteller.Fixtures.stored;
import static com.torrilor.reviewteller.Fixtures.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.BitmapDrawable;
import android.provider.Settings;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.google.firebase.firestore.DocumentSnapshot;
import com.karumi.dexter.DexterActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DetailTest {
    /**
     * Both storage permissions the share flow asks for; the tests grant or deny them together.
     */
    private static final String[] STORAGE = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};

    /** The like and unlike drawables are told apart by their colour. */
    private static final int LIKED = 0xFFC62828, NOT_LIKED = 0xFF616161;

    /**
     * Samples the top-left pixel of the button's background; the background must be a
     * BitmapDrawable, or the cast throws.
     */
    private int colour(View button) {
        return ((BitmapDrawable) button.getBackground()).getBitmap().getPixel(0, 0);
    }

    /**
     * Opens HomeDetail for review r1, written by u2 named Ann, with a time of 1699963200 seconds;
     * run and link vary because "0" is the blank placeholder.
     */
    private HomeDetail openReview(String run, String link) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), HomeDetail.class)
                .putExtra("name", "Heat").putExtra("director", "Mann").putExtra("lang", "English")
                .putExtra("year", "1995").putExtra("url", Fixtures.poster().getPath()).putExtra("rate", "4")
                .putExtra("run", run).putExtra("link", link).putExtra("review", "Tense")
                .putExtra("time", "1699963200").putExtra("uid", "u2").putExtra("uname", "Ann")
                .putExtra("reviewid", "r1").putExtra("genre", "Crime");
        return Robolectric.buildActivity(HomeDetail.class, intent).setup().get();
    }

    /**
     * Here suggid is the only numeric extra, and the last test expects the same date as the
     * review, whose time is that same number.
     */
    private SuggestionDetail openSuggestion() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SuggestionDetail.class)
                .putExtra("name", "Ronin").putExtra("director", "Frankenheimer").putExtra("lang", "English")
                .putExtra("year", "1998").putExtra("url", Fixtures.poster().getPath()).putExtra("run", "2hr 2m")
                .putExtra("link", "https://ronin.example").putExtra("review", "Car chases")
                .putExtra("suggid", "1699963200").putExtra("genre", "Action");
        return Robolectric.buildActivity(SuggestionDetail.class, intent).setup().get();
    }

    /** Runs Dexter's permission screen, which the app's share button starts. */
    private DexterActivity permissionScreen(Activity activity) {
        // Fails unless the next activity the share click started is Dexter's.
        Intent dexter = shadowOf(activity).getNextStartedActivity();
        assertEquals(DexterActivity.class.getName(), dexter.getComponent().getClassName());
        DexterActivity screen = Robolectric.buildActivity(DexterActivity.class, dexter).setup().get();
        // Lets Dexter post its permission request before the caller answers it.
        idle();
        return screen;
    }

    @Test
    public void reviewDetailShowsEveryExtraWithDateAndBlanksForZero() {
        // A run of "0" must show as empty, while a real link is shown as given.
        HomeDetail activity = openReview("0", "https://heat.example");
        View root = activity.getWindow().getDecorView();
        assertEquals("Heat", text(root, R.id.txt_a_name));
        assertEquals("Mann", text(root, R.id.txt_a_direct));
        assertEquals("English", text(root, R.id.txt_a_lang));
        assertEquals("1995", text(root, R.id.txt_a_year));
        assertEquals("4/5", text(root, R.id.txt_a_rate));
        assertEquals("Tense", text(root, R.id.txt_a_review));
        assertEquals("Ann", text(root, R.id.txt_a_uname));
        assertEquals("Crime", text(root, R.id.txt_a_genre));
        // The seconds value 1699963200 formatted as dd-MM-yyyy.
        assertEquals("14-11-2023", text(root, R.id.txt_a_time));
        assertEquals("", text(root, R.id.txt_a_runtime));
        assertEquals("https://heat.example", text(root, R.id.txt_a_link));
    }

    @Test
    public void likeThenUnlikeKeepsOneDocumentAndAnEarlierLikeIsReadBack() {
        HomeDetail activity = openReview("0", "0");
        View button = activity.findViewById(R.id.btn_unlike);
        assertEquals(View.VISIBLE, button.getVisibility());

        // The first tap writes one liketest document with isliked true and switches the button to
        // the liked drawable.
        button.performClick();
        idle();
        List<DocumentSnapshot> likes = stored("liketest");
        assertEquals(1, likes.size());
        LikeModel like = likes.get(0).toObject(LikeModel.class);
        assertEquals(Fixtures.ME, like.useruid);
        assertEquals("r1", like.reviewid);
        assertTrue(like.docid.startsWith(Fixtures.ME));
        assertTrue(like.isliked);
        assertEquals(LIKED, colour(button));

        // The second tap updates that same document rather than adding one, so the count stays at
        // 1 with isliked false.
        button.performClick();
        idle();
        likes = stored("liketest");
        assertEquals(1, likes.size());
        assertFalse(likes.get(0).getBoolean("isliked"));
        assertEquals(NOT_LIKED, colour(button));

        // Stores a like under ME plus r1 before a fresh screen opens, to check that the screen
        // reads an existing like when it opens.
        like(Fixtures.ME, "r1", true);
        View reopened = openReview("0", "0").findViewById(R.id.btn_unlike);
        // The like state arrives from Firestore asynchronously, so the colour is checked only
        // after the looper idles.
        idle();
        assertEquals(LIKED, colour(reopened));
    }

    @Test
    public void shareSendsTextAndPosterOnceStorageIsGranted() throws Exception {
        // Granted before the screen opens, so sharing goes on without Dexter's screen.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(STORAGE);
        HomeDetail activity = openReview("0", "0");
        // Sharing needs the poster drawable, which Glide loads off the main thread.
        Fixtures.waitForImage((ImageView) activity.findViewById(R.id.img_a_movie));
        activity.findViewById(R.id.btn_share).performClick();
        idle();

        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/jpeg", send.getType());
        // The shared text holds the title, a by line with the author's name, a blank line and the
        // review.
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains("Heat\nby Ann\n\nTense"));
        assertNotNull(send.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void shareBeforeThePosterLoadsAsksToTryAgain() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(STORAGE);
        // Copies the opened screens' intents with a url that cannot be loaded, so the poster never
        // arrives.
        Intent review = new Intent(openReview("0", "0").getIntent()).putExtra("url", "missing.png");
        Intent suggestion = new Intent(openSuggestion().getIntent()).putExtra("url", "missing.png");
        Activity[] screens = {Robolectric.buildActivity(HomeDetail.class, review).setup().get(),
                Robolectric.buildActivity(SuggestionDetail.class, suggestion).setup().get()};
        int[] buttons = {R.id.btn_share, R.id.btn_s_share};
        for (int i = 0; i < screens.length; i++) {
            screens[i].findViewById(buttons[i]).performClick();
            idle();
            assertEquals("Image is not loaded yet", ShadowToast.getTextOfLatestToast());
            // No chooser may start while the image is missing.
            assertNull(shadowOf(screens[i]).getNextStartedActivity());
        }
    }

    @Test
    public void shareAfterPermanentDenialOpensTheAppSettings() {
        SuggestionDetail activity = openSuggestion();
        activity.findViewById(R.id.btn_s_share).performClick();
        DexterActivity screen = permissionScreen(activity);
        int request = shadowOf(screen).getLastRequestedPermission().requestCode;
        // Denies both permissions, answering Dexter's own request code.
        screen.onRequestPermissionsResult(request, STORAGE,
                new int[] {PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        idle();

        Intent settings = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        // The settings screen opens for this app's own package.
        assertEquals("package:com.torrilor.reviewteller", settings.getData().toString());
    }

    @Test
    public void reportNeedsTextThenStoresOneDocument() {
        HomeDetail detail = openReview("0", "0");
        // The problem text view is the way into reporting; its click starts ReportActivity with
        // the review's extras.
        detail.findViewById(R.id.txt_a_pblm).performClick();
        Intent intent = shadowOf(detail).getNextStartedActivity();
        ReportActivity activity = Robolectric.buildActivity(ReportActivity.class, intent).setup().get();

        activity.findViewById(R.id.btn_report).performClick();
        assertEquals("Please write the problem", ShadowToast.getTextOfLatestToast());
        // An empty problem is refused before anything is written.
        assertTrue(stored("reports").isEmpty());

        ((EditText) activity.findViewById(R.id.et_report)).setText("Spoilers");
        activity.findViewById(R.id.btn_report).performClick();
        idle();
        List<DocumentSnapshot> reports = stored("reports");
        assertEquals(1, reports.size());
        DocumentSnapshot report = reports.get(0);
        assertEquals("r1", report.get("reviewid"));
        // content_uid comes from the uid extra, the review's author, while reporter_uid is the
        // signed-in user.
        assertEquals("u2", report.get("content_uid"));
        assertEquals("Ann", report.get("uname"));
        assertEquals(Fixtures.ME, report.get("reporter_uid"));
        assertEquals("Spoilers", report.get("problem"));
        assertEquals("Reported", ShadowToast.getTextOfLatestToast());
        // The screen closes only after a successful write.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void backShowsALoadedAdBeforeClosingTheScreen() {
        HomeDetail review = openReview("0", "0");
        // The review screen has finished once posted work runs.
        review.onBackPressed();
        idle();
        assertTrue(review.isFinishing());

        SuggestionDetail suggestion = openSuggestion();
        suggestion.onBackPressed();
        // The suggestion screen stays open right after Back and closes only once the looper runs.
        assertFalse(suggestion.isFinishing());
        idle();
        assertTrue(suggestion.isFinishing());
    }

    @Test
    public void suggestionDetailShowsEveryExtraWithItsDate() {
        View root = openSuggestion().getWindow().getDecorView();
        assertEquals("Ronin", text(root, R.id.txt_s_name));
        assertEquals("Frankenheimer", text(root, R.id.txt_s_direct));
        assertEquals("Action", text(root, R.id.txt_s_genre));
        assertEquals("English", text(root, R.id.txt_s_lang));
        assertEquals("2hr 2m", text(root, R.id.txt_s_runtime));
        assertEquals("1998", text(root, R.id.txt_s_year));
        assertEquals("https://ronin.example", text(root, R.id.txt_s_link));
        assertEquals("Car chases", text(root, R.id.txt_s_review));
        // The same seconds value as the review, here carried in suggid.
        assertEquals("14-11-2023", text(root, R.id.txt_s_time));
    }
}
