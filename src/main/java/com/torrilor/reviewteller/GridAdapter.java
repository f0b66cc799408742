/*
 * Shows reviews as grid cells, each with a poster image and a like count, and opens ReviewDetail
 * with the review's fields when an image is tapped. The counts are recomputed on every bind by
 * scanning the whole like list. Both lists are stored as passed in, without copying.
 */
package com.torrilor.reviewteller;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("ALL")
public class GridAdapter extends RecyclerView.Adapter<GridAdapter.myViewHolder> {
    private List<ReviewModel> reviewModels;
    private List<LikeModel> likeModelList;
    Context context;
    /**
     * Reset at the start of every bind, so it holds only the likers of the cell bound last.
     */
    ArrayList<String> likerUids;

    public GridAdapter(List<ReviewModel> reviews, List<LikeModel> likeModels, Context context) {
        reviewModels = reviews;
        likeModelList = likeModels;
        this.context = context;
    }

    @NonNull
    @Override
    public myViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewtype) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.custom_grid, parent, false);
        return new GridAdapter.myViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull myViewHolder holder, int position) {
        likerUids = new ArrayList<>();
        final ReviewModel reviewModel = reviewModels.get(position);
        //glide set
        Glide.with(context).load(reviewModel.getDownloadUrl()).into(holder.imageView);
        // count users who liked this review
        for (LikeModel like : likeModelList) {

            // A like counts when its reviewid contains this review's id and isliked is true.
            // Matching likes are collected in a list, not a set, so repeated entries from one user
            // are each counted.
            if (like.getReviewid().contains(reviewModel.getReviewid()) && like.getIsliked().equals(true)) {
                likerUids.add(like.getUseruid());
            }
        }

        // The size becomes the shown count, so for example three matching likes show "3".
        final String numLike = String.valueOf(likerUids.size());
        holder.txtLike.setText(numLike);


        holder.imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //passing datas in intent
                Intent intent = new Intent(context, ReviewDetail.class);
                intent.putExtra("name", reviewModel.getMovie_name());
                intent.putExtra("director", reviewModel.getDirector());
                intent.putExtra("lang", reviewModel.getLang());
                intent.putExtra("year", reviewModel.getYear());
                intent.putExtra("url", reviewModel.getDownloadUrl());
                // The rating is sent as text, so for example 4.5 becomes "4.5".
                intent.putExtra("rate", String.valueOf(reviewModel.getRate()));
                intent.putExtra("run", reviewModel.getRuntime());
                intent.putExtra("link", reviewModel.getMlink());
                intent.putExtra("review", reviewModel.getReview());
                intent.putExtra("time", reviewModel.getTimestamp());
                intent.putExtra("uid", reviewModel.getUid());
                intent.putExtra("genre", reviewModel.getGenre());
                intent.putExtra("reviewid", reviewModel.getReviewid());
                // The count sent is the one computed at bind time, not recomputed on tap.
                intent.putExtra("numlike", numLike);
                context.startActivity(intent);

            }
        });


    }

    @Override
    public int getItemCount() {
        // There is one cell per review; likeModelList does not affect the count of cells.
        return reviewModels.size();
    }


    /**
     * Looks up the image and like-count views once, when the holder is created.
     */
    public class myViewHolder extends RecyclerView.ViewHolder {
        ImageView imageView;
        TextView txtLike;

        public myViewHolder(@NonNull View itemView) {
            super(itemView);

            imageView = itemView.findViewById(R.id.img_grid);
            txtLike = itemView.findViewById(R.id.txt_num_like);
        }
    }
}
