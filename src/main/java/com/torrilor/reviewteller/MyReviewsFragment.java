/*
 * Builds the My reviews grid from two Firestore reads in a fixed order, started from onCreateView.
 * getLikeData fills likeModelList, and only its success handler calls getReviewData, which fills
 * reviewList and then installs the grid. Both lists are fields created fresh in each onCreateView,
 * so a new view starts from empty lists. The adapter is created only after both reads succeed; if
 * either read fails, no handler runs and the grid stays empty.
 */
package com.torrilor.reviewteller;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.QuerySnapshot;

import java.util.ArrayList;
import java.util.List;

/**
 * My reviews tab. It loads all likes, then the signed-in user's reviews, and shows them in a grid
 * through GridAdapter, which counts each review's likes.
 */
public class MyReviewsFragment extends Fragment {
    RecyclerView recyclerView;
    FirebaseFirestore db;
    String uid;
    List<ReviewModel> reviewList;
    List<LikeModel> likeModelList;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_my_reviews, container, false);
        recyclerView = view.findViewById(R.id.recycler_my_reviews);
        db = FirebaseFirestore.getInstance();
        // Expects a signed-in user; this uid picks which reviews the grid shows.
        uid = FirebaseAuth.getInstance().getCurrentUser().getUid();
        reviewList = new ArrayList<>();
        likeModelList = new ArrayList<>();

        getLikeData();
        return view;
    }

    /**
     * Reads every liketest document, not only those for this user's reviews, so the adapter has
     * the likes for any review it shows.
     */
    public void getLikeData() {
        db.collection("liketest").get()
                .addOnSuccessListener(new OnSuccessListener<QuerySnapshot>() {
                    @Override
                    public void onSuccess(QuerySnapshot queryDocumentSnapshots) {
                        for (DocumentSnapshot documentSnapshot : queryDocumentSnapshots) {
                            likeModelList.add(documentSnapshot.toObject(LikeModel.class));
                        }
                        // Called here rather than from onCreateView, so the like list is complete
                        // before the adapter is built from it.
                        getReviewData();
                    }
                });
    }

    private void getReviewData() {
        db.collection("reviews").whereEqualTo("uid", uid).get()
                .addOnSuccessListener(new OnSuccessListener<QuerySnapshot>() {
                    @Override
                    public void onSuccess(QuerySnapshot queryDocumentSnapshots) {
                        for (DocumentSnapshot documentSnapshot : queryDocumentSnapshots) {
                            reviewList.add(documentSnapshot.toObject(ReviewModel.class));
                        }
                        // Three columns; the layout manager and the adapter are set together once
                        // the reviews have arrived.
                        recyclerView.setLayoutManager(new GridLayoutManager(getContext(), 3));
                        recyclerView.setAdapter(new GridAdapter(reviewList, likeModelList, getContext()));
                    }
                });
    }
}
