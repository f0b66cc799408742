/*
 * Library tab that reads the "suggestion" collection, ordered by suggid from highest to lowest,
 * into a list and shows it with a SuggestionAdapter. Pull-to-refresh reloads it. The list is
 * created once per view and filled in place, and each successful, non-empty read builds a new
 * adapter on that list.
 */
package com.torrilor.reviewteller;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.Query;
import com.google.firebase.firestore.QuerySnapshot;

import java.util.ArrayList;
import java.util.List;

public class LibraryFragment extends Fragment {
    SuggestionAdapter suggestionAdapter;
    RecyclerView recyclerView;
    ProgressBar progressBar;
    TextView txtFav;
    SwipeRefreshLayout refreshLayout;
    /**
     * The same list object is handed to each adapter, so clearing it on refresh also empties what
     * is shown.
     */
    List<SuggestionModel> suggestionModelList;
    FirebaseFirestore db;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view= inflater.inflate(R.layout.fragment_library,container,false);
        recyclerView = view.findViewById(R.id.recycler_library);
        progressBar = view.findViewById(R.id.progress_library);
        txtFav = view.findViewById(R.id.txt_fav);
        refreshLayout = view.findViewById(R.id.swipe_refresh_s);
        suggestionModelList = new ArrayList<>();
        db = FirebaseFirestore.getInstance();


        // Initial load; the progress bar stays visible until the read succeeds or fails.
        getSuggestionDB();

        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Cleared first because getSuggestionDB appends to the list. The adapter is
                // notified so that its count matches the emptied list before the reload finishes.
                suggestionModelList.clear();
                if (suggestionAdapter != null) {
                    suggestionAdapter.notifyDataSetChanged();
                }
                getSuggestionDB();
            }
        });


        return view;
    }

    /**
     * The server does the ordering, so the rows arrive already sorted and the code keeps their
     * order. Each call adds rows to suggestionModelList rather than replacing them.
     */
    public void getSuggestionDB(){
        // A failed read, an empty result or a full one each stop the progress bar and refresh
        // indicator.
        db.collection("suggestion").orderBy("suggid", Query.Direction.DESCENDING).get()
                .addOnSuccessListener(new OnSuccessListener<QuerySnapshot>() {
                    @Override
                    public void onSuccess(QuerySnapshot queryDocumentSnapshots) {
                        progressBar.setVisibility(View.GONE);
                        refreshLayout.setRefreshing(false);
                        // With no documents, no adapter is built, so after a refresh the earlier
                        // adapter stays attached to the now-empty list.
                        if (!queryDocumentSnapshots.isEmpty()){
                            for (DocumentSnapshot documentSnapshot: queryDocumentSnapshots){
                                // toObject maps each document's fields by name onto
                                // SuggestionModel.
                                SuggestionModel suggestionModel = documentSnapshot.toObject(SuggestionModel.class);
                                suggestionModelList.add(suggestionModel);
                            }
                            // A new adapter replaces the attached one, and the layout manager is
                            // created again each time as well.
                            suggestionAdapter = new SuggestionAdapter(suggestionModelList,getContext());
                            recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
                            recyclerView.setAdapter(suggestionAdapter);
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
}
