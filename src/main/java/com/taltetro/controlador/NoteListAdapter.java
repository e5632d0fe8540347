package com.taltetro.controlador;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.facebook.ads.AdOptionsView;
import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAdLayout;
import com.facebook.ads.NativeBannerAd;
import com.taltetro.controlador.ads.BannerAdItem;
import com.taltetro.controlador.data.Note;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter for the note list. Items are held as Object so that notes and banner ads can share one
 * list, and getItemViewType decides which cast onBindViewHolder applies to each position.
 */
public class NoteListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    //put your data for the RecyclerView in the items ArrayList
    private ArrayList<Object> items = new ArrayList<>(); //the objects to hold your data, they depend on yourself
    private Context context;

    //ViewHolder for ListItems
    public static class NoteViewHolder extends RecyclerView.ViewHolder {
        TextView titleView;
        TextView contentView;
        View rootView;

        NoteViewHolder(View view) {
            super(view);
            titleView = view.findViewById(R.id.tituloEnLista);
            contentView = view.findViewById(R.id.contentEnLista);
            rootView = view;
        }
    }

    //ViewHolder for AdView-listItems
    public static class AdViewHolder extends RecyclerView.ViewHolder {
        private MediaView mediaView;
        private TextView titleView;
        private TextView bodyView;
        private LinearLayout adChoicesContainer;
        private Button ctaButton;

        protected AdViewHolder() {
            super(null);
        }

        /**
         * With no ad, only the title changes, to a loading text. Otherwise the advertiser name is
         * cut to 20 characters and the body to 72. A null name or body leaves whatever text the
         * recycled view already had.
         */
        void bindAd(NativeBannerAd ad, Context context) {
            if (ad == null)
                titleView.setText(context.getResources().getString(R.string.loading_ad));
            else {
                //visibility of mediaView
                mediaView.setVisibility(View.VISIBLE);

                //Container to put a link to privacy in
                NativeAdLayout nativeAdLayout = new NativeAdLayout(context);

                // Create privacy link
                AdOptionsView adChoices = new AdOptionsView(context, ad, nativeAdLayout);

                //Show the privacy link
                adChoicesContainer.removeAllViews();
                // The container is emptied first so that a recycled row doesn't stack a second
                // options view.
                adChoicesContainer.addView(adChoices);

                //insert the advertise's title-string into TextView
                if (ad.getAdvertiserName() != null) {
                    titleView.setText(truncate(ad.getAdvertiserName(), 20));
                }


                //insert the advertise's body text into TextView
                if (ad.getAdBodyText() != null) {
                    bodyView.setText(truncate(ad.getAdBodyText(), 72));
                }

                ctaButton.setText(ad.getAdCallToAction());
            }
        }

        //this method is called to register various views of the AdView-layout for the AdView object to be clickable
        void registerClickViews(NativeBannerAd ad) {
            List<View> clickableViews = new ArrayList<>();
            clickableViews.add(titleView);
            clickableViews.add(ctaButton);
            clickableViews.add(mediaView);
            clickableViews.add(bodyView);

            // Registration is silently skipped when the row view or the media view is null.
            if(itemView != null && mediaView != null) {
                ad.registerViewForInteraction(itemView, mediaView, clickableViews);
            }
        }
    }

    /**
     * The note is passed as the extras "id", "titulo" and "texto". toBeAnimated is not used.
     */
    private void openNote(Note note, View toBeAnimated) {
        Intent intent = new Intent(context, ActivityEditarNota.class);
        intent.putExtra("id", note.getId());
        intent.putExtra("titulo", note.getTitle());
        intent.putExtra("texto", note.getText());
        context.startActivity(intent);
    }


    //cuts unlimited String to desired length and adds dots to the end
    public static String truncate(String str, int len) {
        // Example: truncate("abcdef", 4) gives "abcd...", so the result can be len + 3 characters
        // long. Null and short strings come back unchanged.
        return str != null && str.length() > len ? str.substring(0, len) + "..." : str;
    }


    public NoteListAdapter(Context context) {
        this.context = context;
    }


    /**
     * Keeps the given list itself rather than a copy, then redraws every row. A null list is
     * allowed, because getItemCount then reports 0.
     */
    public void setItems(ArrayList<Object> newItems) {
        items = newItems;
        notifyDataSetChanged();
    }

    //returns how many items are in the items ArrayList
    @Override
    public int getItemCount() {
        return items != null ? items.size() : 0;
    }

    /**
     * View type 0 casts the item to Note and type 1 casts it to BannerAdItem. An item whose class
     * doesn't match its type throws ClassCastException.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        //0 stands for a Note, 1 for an Ad
        int viewType = getItemViewType(position);

        switch (viewType) { //Check if its an Ad or a ListItem
            case 0: //Note

                //load the data into the ViewHolder
                NoteViewHolder noteHolder = (NoteViewHolder) holder;
                Note note = (Note) items.get(position);
                //show the title and text of the note in the list
                noteHolder.titleView.setText(note.getTitle());
                noteHolder.contentView.setText(note.getText());
                // The listener captures this row's note, so it is set again on every bind to
                // follow recycled views.
                noteHolder.rootView.setOnClickListener(view -> openNote(note, view));
                break;

            case 1: //Ad
                BannerAdItem bannerAdItem = (BannerAdItem) items.get(position);
                AdViewHolder adHolder = (AdViewHolder) holder;
                adHolder.bindAd(bannerAdItem.getAd(), context);

                //For the (whole) Ad to be clickable, register the views that should serve as the clickable parts of the Ad
                try {
                    // The registered flag lives on the item, not the holder, so each ad is
                    // registered only once even when it is rebound to other rows.
                    if (!bannerAdItem.isClickViewsRegistered()) {
                        adHolder.registerClickViews(bannerAdItem.getAd());
                        bannerAdItem.setClickViewsRegistered(true);
                    }
                } catch (NullPointerException exception) {
                    exception.printStackTrace();
                }
                break;
        }
    }

    //creates the ViewHolder for a list row
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        //every row is inflated from the note row layout
        LinearLayout linearLayout = (LinearLayout) LayoutInflater.from(parent.getContext())
                .inflate(R.layout.fila_notas, parent, false);

        // Every view type gets a NoteViewHolder inflated from fila_notas.
        return new NoteViewHolder(linearLayout);
    }

    //every item is currently shown as a Note (view type 0)
    @Override
    public int getItemViewType(int position) {
        return 0;

    }
}
