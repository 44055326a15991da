/*
 * Shows a list of drink products as tappable cards in a RecyclerView, each card inflated from
 * donation_image_list. A product not yet bought shows its title, price and normal image, and a tap
 * passes its string id to the SupportAdapterInterface callback. A bought product shows thank-you
 * text and its donated image, and a tap only shows a toast. The host can replace the list at any
 * time through setDrinkProductList, which redraws every row.
 */
package com.mirinor.materialislands;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;

import java.util.List;

/**
 * This is an adapter that loads the drink products in to our recycler view with effect
 * on the user interface based on the models data members.
 */
public class SupportAdapter extends RecyclerView.Adapter<StaticHolders> {

    /**
     * Each adapter position indexes straight into this list, and setDrinkProductList replaces the
     * whole list at once.
     */
    private @NonNull List<DrinkProduct> drinkProductList;
    private @NonNull Context context;
    /**
     * Receives the purchase request when a card for a product that is not yet bought is tapped.
     */
    private @NonNull SupportAdapterInterface supportAdapterInterface;

    // For the picasso size of image
    private static final int TARGET_WIDTH = 300;
    private static final int TARGET_HEIGHT = 300;

    public SupportAdapter(@NonNull Context context,
                          @NonNull SupportAdapterInterface supportAdapterInterface,
                          @NonNull List<DrinkProduct> drinkProductList) {
        this.context = context;
        this.supportAdapterInterface = supportAdapterInterface;
        this.drinkProductList = drinkProductList;
    }

    @Override
    public StaticHolders onCreateViewHolder( ViewGroup parent, int viewType ) {

        // attachToRoot is false because the RecyclerView attaches the row itself, and attaching it
        // here as well would fail.
        View view = LayoutInflater.from(parent.getContext())
                .inflate( R.layout.donation_image_list, parent, false );
        return new StaticHolders( view );
    }

    @Override
    public void onBindViewHolder( StaticHolders holder, int position ) {

        // Get each product and bind it to the recycler view
        final DrinkProduct drinkProduct = drinkProductList.get( position );
        // The child views are looked up again on every bind instead of being cached in the holder.
        ImageView dynamicImageListImage = holder.itemView.findViewById(R.id.donation_product);
        TextView dynamicImageListName = holder.itemView.findViewById(R.id.donation_product_name);
        TextView dynamicImageListPrice = holder.itemView.findViewById(R.id.donation_product_price);
        CardView dynamicImageListCard = holder.itemView.findViewById(R.id.cardview_donation_product);

        // Both branches set the text, the click listener and the image, so a recycled card from
        // the other state is fully overwritten and keeps no stale listener or picture.
        if( drinkProduct.isPurchased() ) {

            // If we already bought it we set the name and the price and then we set an onclick
            // listener to the cardview that tells the user that its already purchased.
            dynamicImageListName.setText( R.string.thanks1 );
            dynamicImageListPrice.setText(R.string.thanks2 );

            dynamicImageListCard.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick( View view ) {
                    Toast.makeText(context,
                            R.string.support_adapter_you_have_already_donated_this_item,
                            Toast.LENGTH_SHORT ).show();
                }
            } );

            Picasso.with( context )
                    .load( drinkProduct.getProductImageWhenDonatedResource() )
                    .resize( TARGET_WIDTH, TARGET_HEIGHT )
                    .noFade()
                    .placeholder( R.drawable.preview )
                    .into(dynamicImageListImage);

        } else {

            dynamicImageListName.setText( drinkProduct.getTitle() );
            dynamicImageListPrice.setText( drinkProduct.getPrice() );

            // The listener captures this bind's final drinkProduct, so a tap acts on the product
            // shown when the card was last bound.
            dynamicImageListCard.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick( View view ) {
                    // Only the string id leaves the adapter; the purchase itself, and any later
                    // change to isPurchased, are handled by the host.
                    supportAdapterInterface
                            .purchaseStringProduct( drinkProduct.getStringId() );
                }
            } );
            // The image is scaled to 300 by 300, shows the preview drawable until it loads, and
            // skips the fade so recycled cards swap at once.
            Picasso.with( context )
                    .load( drinkProduct.getProductImageResource() )
                    .resize( TARGET_WIDTH, TARGET_HEIGHT )
                    .noFade()
                    .placeholder( R.drawable.preview )
                    .into(dynamicImageListImage);

        }
    }

    @Override
    public int getItemCount() {
        return drinkProductList.size();
    }

    /**
     * Every visible row is rebound, because no per-item change is worked out.
     */
    public void setDrinkProductList(@NonNull List<DrinkProduct> drinkProductList ) {
        this.drinkProductList = drinkProductList;
        notifyDataSetChanged();
    }

    /**
     * The host implements this to start a purchase for the product id it is given.
     */
    public interface SupportAdapterInterface {
        void purchaseStringProduct( String productId );
    }
}
