/*
 * Shows review cards in a RecyclerView and lets the user narrow them by movie name. Each bind
 * fills one card from a review, counts the likes in the shared like list that match it, and sets a
 * tap on the card to open the detail screen, with the review's fields passed as intent extras. The
 * filter always searches a copy of the reviews taken in the constructor. It writes its result back
 * into the displayed list, clearing and refilling that same list object rather than replacing it.
 */
package com.torrilor.reviewteller;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;

public class HomeAdapter extends RecyclerView.Adapter<HomeAdapter.HomeViewHolder> implements Filterable {
    Context context;
    /**
     * The displayed list, which is the same object the caller passed in. Filtering clears and
     * refills it in place, so the caller's list also holds the filtered contents afterwards.
     */
    private List<ReviewModel> reviewModels;
    /**
     * Copy of the reviews as they were at construction, which every filter run searches, so
     * clearing the query brings all of them back. Because this is a new ArrayList, reviews the
     * caller adds to its list later never appear in search results.
     */
    private List<ReviewModel> reviewModelsFull;
    private List<LikeModel> likeModelList;
    /**
     * Replaced with a new list at the start of each bind, so it only ever holds the liker uids of
     * the most recently bound item.
     */
    ArrayList<String> likerUids;

    public HomeAdapter(List<ReviewModel> reviewModels, List<LikeModel> likeModelList,Context context) {
        this.reviewModels = reviewModels;
        this.likeModelList = likeModelList;
        this.context = context;
        reviewModelsFull = new ArrayList<>(reviewModels);
    }

    @NonNull
    @Override
    public HomeViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.custom_card,parent,false);
        return new HomeViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final@NonNull HomeViewHolder holder, int position) {
        likerUids  = new ArrayList<>();
        final ReviewModel reviewModel = reviewModels.get(position);

        Glide.with(context).load(reviewModel.getDownloadUrl()).into(holder.imageView);
        holder.txtMName.setText(reviewModel.getMovie_name());
        holder.txtdirector.setText(reviewModel.getDirector());
        holder.txtrate.setText((reviewModel.getRate())+"/5");
        holder.txtlang.setText(reviewModel.getLang());
        holder.txtyear.setText(reviewModel.getYear());
        holder.txtUname.setText(reviewModel.getUsername());
        holder.txtgenre.setText(reviewModel.getGenre());

        // A like counts for this card when its review id contains this card's review id and its
        // isliked value equals true. Duplicates are not removed, so each matching record adds one
        // to the count.
        for (LikeModel like: likeModelList){
            if (like.getReviewid().contains(reviewModel.getReviewid()) && like.getIsliked().equals(true)){
                likerUids.add(like.getUseruid());
            }
        }

        int likes = likerUids.size();
        // With no likes the count is hidden but keeps its space, because INVISIBLE is used rather
        // than GONE. For example, three matching like records show "3".
        if (likes == 0){
            holder.txtlike.setVisibility(View.INVISIBLE);
        }else {
            // recycled holders may have been hidden for an earlier item
            holder.txtlike.setVisibility(View.VISIBLE);
            holder.txtlike.setText(String.valueOf(likes));
        }
        // The listener captures this bind's reviewModel. Each rebind sets a new listener, so a
        // recycled card opens the review it currently shows.
        holder.cardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context,HomeDetail.class);
                intent.putExtra("name",reviewModel.getMovie_name());
                intent.putExtra("director",reviewModel.getDirector());
                intent.putExtra("lang",reviewModel.getLang());
                intent.putExtra("year",reviewModel.getYear());
                intent.putExtra("url",reviewModel.getDownloadUrl());
                // Rate is sent as a String because the detail screen reads it with getStringExtra,
                // which returns null for an extra of any other type.
                intent.putExtra("rate",String.valueOf(reviewModel.getRate()));
                intent.putExtra("run",reviewModel.getRuntime());
                intent.putExtra("link",reviewModel.getMlink());
                intent.putExtra("review",reviewModel.getReview());
                intent.putExtra("time",reviewModel.getTimestamp());
                intent.putExtra("uid",reviewModel.getUid());
                intent.putExtra("uname",reviewModel.getUsername());
                intent.putExtra("reviewid",reviewModel.getReviewid());
                intent.putExtra("genre",reviewModel.getGenre());
                context.startActivity(intent);
            }
        });
    }

    @Override
    public int getItemCount() {
        return reviewModels.size();
    }

    @Override
    public Filter getFilter() {
        // The same Filter instance is returned on every call, so all filter requests share it.
        return reviewFilter;
    }

    private Filter reviewFilter = new Filter() {
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            List<ReviewModel> filterReviewList = new ArrayList<>();

            if (constraint == null || constraint.length() == 0) {
                filterReviewList.addAll(reviewModelsFull);
            }else {
                String filterPattern = constraint.toString().toLowerCase().trim();
                for (ReviewModel review: reviewModelsFull){
                    if (review.getMovie_name().toLowerCase().contains(filterPattern)){
                        filterReviewList.add(review);
                    }
                }
            }
            FilterResults results = new FilterResults();
            results.values = filterReviewList;
            return results;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            reviewModels.clear();
            reviewModels.addAll((List) results.values);
            notifyDataSetChanged();
        }
    };

    public class HomeViewHolder extends RecyclerView.ViewHolder{
        CardView cardView;
        ImageView imageView;
        TextView txtMName, txtdirector,txtrate,txtyear,txtlang,txtUname,txtgenre,txtdate,txtlike;
        ImageView imglike;

        /**
         * Looks up each card view once, when the card is inflated, so binds reuse them instead of
         * searching the layout each time.
         */
        public HomeViewHolder(@NonNull View itemView) {
            super(itemView);
            cardView = itemView.findViewById(R.id.card_home);
            imageView =itemView.findViewById(R.id.img_h_movie);
            txtMName = itemView.findViewById(R.id.txt_h_name);
            txtdirector =itemView.findViewById(R.id.txt_h_dire);
            txtrate = itemView.findViewById(R.id.txt_h_rate);
            txtlang = itemView.findViewById(R.id.txt_h_lang);
            txtyear = itemView.findViewById(R.id.txt_h_year);
            txtUname = itemView.findViewById(R.id.txt_h_uname);
            txtgenre = itemView.findViewById(R.id.txt_h_genre);
            txtlike = itemView.findViewById(R.id.txt_like);
            imglike = itemView.findViewById(R.id.img_like);
        }
    }
}
