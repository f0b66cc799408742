/*
 * Shows a list of SuggestionModel entries as cards in a RecyclerView and opens SuggestionDetail
 * when a card is tapped. onCreateViewHolder inflates the card layout, and SuggestionViewHolder
 * looks up its child views once per inflated card. onBindViewHolder then fills those views from
 * the item at the given position and loads the poster through Glide. The click handler copies the
 * item's fields into Intent extras, and SuggestionDetail reads them back by the same keys.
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
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import java.util.List;

public class SuggestionAdapter extends RecyclerView.Adapter<SuggestionAdapter.SuggestionViewHolder> {
    /**
     * The list is kept by reference, not copied, so getItemCount and binding always read its
     * current contents.
     */
    List<SuggestionModel> suggestionModels;
    Context context;

    public SuggestionAdapter(List<SuggestionModel> suggestionModels, Context context) {
        this.suggestionModels = suggestionModels;
        this.context = context;
    }

    @NonNull
    @Override
    public SuggestionAdapter.SuggestionViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the card itself; the parent is
        // passed only so the layout params are resolved.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.custom_card, parent, false);
        return new SuggestionViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull SuggestionViewHolder holder, int position) {
        // Declared final so the anonymous click listener below can capture it.
        final SuggestionModel suggestionModel= suggestionModels.get(position);

        Glide.with(context)
                .load(suggestionModel.getDownloadUrl())
                .into(holder.imageView);
        holder.txtMName.setText(suggestionModel.getMovie_name());
        holder.txtdirector.setText(suggestionModel.getDirector());
        // The card layout is shared, and this list has no rating or like count, so those views are
        // hidden on every bind.
        holder.txtrate.setVisibility(View.GONE);
        holder.txtlang.setText(suggestionModel.getLang());
        holder.txtyear.setText(suggestionModel.getYear());
        holder.txtgenre.setText(suggestionModel.getGenre());
        holder.txtlike.setVisibility(View.GONE);
        holder.imglike.setVisibility(View.GONE);
        // An item whose checkOpt is "ad" gets a FEATURED label in the user-name slot.
        if(suggestionModel.getCheckOpt().equals("ad")){
            holder.txtUname.setVisibility(View.VISIBLE);
            holder.txtUname.setText("FEATURED");
        }
        else{
            // This view must be hidden explicitly, because a recycled holder that last showed a
            // featured item would otherwise keep the label visible.
            holder.txtUname.setVisibility(View.GONE);
        }

        // The listener is replaced on every bind, so a recycled card always opens the item it
        // currently shows.
        holder.cardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                    // Every extra key here must match the key SuggestionDetail reads, or that
                    // screen gets null for the field.
                    Intent intent = new Intent(context, SuggestionDetail.class);
                    intent.putExtra("name", suggestionModel.getMovie_name());
                    intent.putExtra("director", suggestionModel.getDirector());
                    intent.putExtra("lang", suggestionModel.getLang());
                    intent.putExtra("year", suggestionModel.getYear());
                    intent.putExtra("url", suggestionModel.getDownloadUrl());
                    intent.putExtra("run", suggestionModel.getRuntime());
                    intent.putExtra("link", suggestionModel.getMlink());
                    intent.putExtra("review", suggestionModel.getReview());
                    intent.putExtra("suggid", suggestionModel.getSuggid());
                    intent.putExtra("genre", suggestionModel.getGenre());

                    context.startActivity(intent);
            }
        });

    }

    @Override
    public int getItemCount() {
        return suggestionModels.size();
    }

    /**
     * Caches the card's view lookups so that binding does not repeat findViewById for each item.
     */
    public class SuggestionViewHolder extends RecyclerView.ViewHolder {
        ImageView imageView, imglike;

        TextView txtMName, txtdirector, txtrate;
        TextView txtlang, txtyear, txtUname, txtgenre, txtlike;
        CardView cardView;

        public SuggestionViewHolder(@NonNull View itemView) {
            super(itemView);
            cardView = itemView.findViewById(R.id.card_home);
            imageView = itemView.findViewById(R.id.img_h_movie);
            txtMName = itemView.findViewById(R.id.txt_h_name);
            txtdirector = itemView.findViewById(R.id.txt_h_dire);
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
