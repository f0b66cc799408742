/*
 * Test helpers used by the Robolectric tests. Writers store reviews and likes under fixed document
 * ids, a reader lists a whole collection, and a cached poster file serves as image input. Loops
 * run the main thread until background loaders have finished. The writers call set without
 * waiting, so callers idle or read back through stored before they check anything.
 */
package com.torrilor.reviewteller;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;

import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

/** Documents as the app stores them, and waits for the app's asynchronous work. */
class Fixtures {
    /**
     * The uid of the signed-in user in these tests; the app's own writes carry it as useruid and
     * reporter_uid.
     */
    static final String ME = "local-user";

    /**
     * The document id and the reviewid field get the same value, so a lookup by either finds the
     * document.
     */
    static Map<String, Object> review(String id, String uid, String name, String timestamp) {
        Map<String, Object> review = new HashMap<>();
        review.put("reviewid", id);
        review.put("uid", uid);
        review.put("movie_name", name);
        review.put("timestamp", timestamp);
        review.put("director", "Dir " + name);
        review.put("lang", "English");
        review.put("year", "2008");
        review.put("genre", "Drama");
        // "0" is the blank placeholder for runtime and for mlink.
        review.put("runtime", "0");
        review.put("mlink", "0");
        review.put("review", "About " + name);
        // Stored as a long, the type Firestore uses for whole numbers; ReviewModel reads it into
        // its int rate.
        review.put("rate", 4L);
        review.put("username", "Ann");
        review.put("downloadUrl", poster().getPath());
        FirebaseFirestore.getInstance().collection("reviews").document(id).set(review);
        return review;
    }

    static void like(String useruid, String reviewid, boolean liked) {
        Map<String, Object> like = new HashMap<>();
        like.put("useruid", useruid);
        like.put("reviewid", reviewid);
        // The id joins the two uids, so u2 and r1 give u2r1, and a second call for the same pair
        // overwrites the document rather than adding one.
        like.put("docid", useruid + reviewid);
        like.put("isliked", liked);
        FirebaseFirestore.getInstance().collection("liketest").document(useruid + reviewid).set(like);
    }

    static List<DocumentSnapshot> stored(String collection) {
        List<DocumentSnapshot> documents = new ArrayList<>();
        // getResult reads the task at once, so the get must be complete when it returns; otherwise
        // getResult throws.
        for (DocumentSnapshot document : FirebaseFirestore.getInstance().collection(collection).get().getResult()) {
            documents.add(document);
        }
        return documents;
    }

    /**
     * Writes an 8 by 8 PNG into the cache directory on first use and returns the same file after
     * that.
     */
    static File poster() {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "poster.png");
        if (!file.exists()) {
            try (FileOutputStream out = new FileOutputStream(file)) {
                Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
            } catch (IOException e) {
                // Turns a failed write into a test failure.
                throw new AssertionError(e);
            }
        }
        return file;
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds; Glide and Filter work on their own threads. */
    static void waitFor(Callable<Boolean> condition) throws Exception {
        // Up to 250 rounds of idle plus a 20 ms sleep, about five seconds, before the final assert
        // decides.
        for (int i = 0; i < 250 && !condition.call(); i++) {
            idle();
            Thread.sleep(20);
        }
        assertTrue(condition.call());
    }

    static void waitForImage(final ImageView view) throws Exception {
        waitFor(() -> view.getDrawable() != null);
    }

    /** Lays the list out tall enough to bind every item, and returns the item views. */
    static List<View> items(RecyclerView list) {
        // Exact specs make the list take 1080 by 50000 pixels whatever its layout params say.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(50000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 50000);
        List<View> items = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            items.add(list.getChildAt(i));
        }
        return items;
    }

    /**
     * The view with that id must be a TextView, or the cast throws.
     */
    static String text(View item, int id) {
        return ((TextView) item.findViewById(id)).getText().toString();
    }

    /**
     * A user's pull-to-refresh: the spinner shows and the listener runs (SwipeRefreshLayout hands
     * it on no other way); the reload completes when the main looper next idles.
     */
    static void pull(SwipeRefreshLayout layout) throws Exception {
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        layout.setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(layout)).onRefresh();
    }
}
