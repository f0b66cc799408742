/*
 * Home tab that loads all likes, then all reviews newest first, and shows them through a
 * HomeAdapter with search and pull-to-refresh. The two reads are chained: the review read starts
 * only when the like read succeeds, and the same like list is handed to the adapter, which counts
 * likes from it. Refresh clears both lists and restarts the chain. The search box passes each text
 * change to the adapter's filter, once the adapter exists.
 */
package com.torrilor.reviewteller;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.ProgressBar;
import android.widget.SearchView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.Query;
import com.google.firebase.firestore.QueryDocumentSnapshot;
import com.google.firebase.firestore.QuerySnapshot;

import java.util.ArrayList;
import java.util.List;

public class HomeFragment extends Fragment {
    RecyclerView recyclerView;
    HomeAdapter homeAdapter;
    ProgressBar progressBar;
    SearchView searchView;
    SwipeRefreshLayout refreshLayout;
    FirebaseFirestore db;
    FirebaseUser user;
    String uid;

    /**
     * Filled in place by each load. The adapter is given this same list, so clearing it on refresh
     * also empties the cards shown.
     */
    List<ReviewModel> reviewList;
    /**
     * Shared with every adapter built here, which counts likes from it on every bind.
     */
    List<LikeModel>likeModelList ;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_home,container,false);
        recyclerView = view.findViewById(R.id.recyler_home);
        progressBar = view.findViewById(R.id.progress_home);
        searchView = view.findViewById(R.id.searchview);
        refreshLayout = view.findViewById(R.id.swipe_to_refresh);

        likeModelList = new ArrayList<>();
        db = FirebaseFirestore.getInstance();
        FirebaseAuth firebaseAuth = FirebaseAuth.getInstance();
        user = firebaseAuth.getCurrentUser();
        uid = user.getUid();
        reviewList = new ArrayList<>();

        // Starts the chain of reads; the progress bar stays visible until one of the callbacks
        // hides it.
        getLikeData();


        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Both lists are cleared first because the reads append to them; without this,
                // every card would appear twice after a refresh. Notifying right after the clear
                // keeps the RecyclerView from using the old item count against the emptied list.
                reviewList.clear();
                likeModelList.clear();
                if (homeAdapter != null) {
                    homeAdapter.notifyDataSetChanged();
                }
                getLikeData();
            }
        });

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Returning false leaves submit handling to the SearchView's default behaviour;
                // filtering already happens as the text changes.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // the adapter only exists once the reviews have loaded
                if (homeAdapter != null) {
                    homeAdapter.getFilter().filter(newText);
                }
                return false;
            }
        });

        // Gives the keyboard a Done action for the search box.
        searchView.setImeOptions(EditorInfo.IME_ACTION_DONE);

        return view;
    }

    /**
     * Each call appends to reviewList and builds a new adapter on it, which also takes a new copy
     * of the list for searching. An empty result builds no adapter, so any earlier adapter stays
     * attached.
     */
    private void getreviewData(final List<LikeModel> likeModelList){
        // Whether the query fails, returns no documents or returns some, the progress bar and
        // refresh indicator stop.
        db.collection("reviews").orderBy("timestamp", Query.Direction.DESCENDING).get()
                .addOnSuccessListener(new OnSuccessListener<QuerySnapshot>() {
                    @Override
                    public void onSuccess(QuerySnapshot queryDocumentSnapshots) {
                        progressBar.setVisibility(View.GONE);
                        refreshLayout.setRefreshing(false);
                        if (!queryDocumentSnapshots.isEmpty()){
                            for (DocumentSnapshot documentSnapshot: queryDocumentSnapshots){
                                // toObject maps each document's fields by name onto ReviewModel.
                                reviewList.add(documentSnapshot.toObject(ReviewModel.class));
                                Log.e("test review","this is review");
                            }
                            homeAdapter = new HomeAdapter(reviewList,likeModelList,getContext());
                            recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
                            recyclerView.setAdapter(homeAdapter);
                        }
                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        progressBar.setVisibility(View.GONE);
                        refreshLayout.setRefreshing(false);
                        Toast.makeText(getContext(), "Try again" + e.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                });
    }

    /**
     * Each call appends to likeModelList, so callers clear it first when reloading, as the refresh
     * listener does.
     */
    public void getLikeData(){
        db.collection("liketest").get()
                .addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {
                    @Override
                    public void onComplete(@NonNull Task<QuerySnapshot> task) {
                        if (task.isSuccessful()) {
                            for (QueryDocumentSnapshot document : task.getResult()) {
                                likeModelList.add(document.toObject(LikeModel.class));
                            }
                            // Reviews are requested only after the likes succeed. If the like read
                            // fails, the spinners stop and the error is shown.
                            getreviewData(likeModelList);
                        } else {
                            Log.e("test likes", "Error getting documents.", task.getException());
                            progressBar.setVisibility(View.GONE);
                            refreshLayout.setRefreshing(false);
                            Toast.makeText(getContext(), "Try again" + task.getException().getMessage(), Toast.LENGTH_SHORT).show();
                        }
                    }
                });
    }
}
