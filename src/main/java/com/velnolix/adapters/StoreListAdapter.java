/*
 * Binds store models to list rows showing name, address, a five-star rating and the first photo.
 * The image loader fetches that photo from the configured server, while a text label and a
 * progress bar in the row report how the load is going. Rows are reused through a view holder kept
 * in the row's tag. The row whose store id matches a remembered first-item id gets a larger top
 * padding chosen by screen density. That id is re-read from position 0 whenever a row is freshly
 * inflated, or on every call after setRefresh(true).
 */
package com.velnolix.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.velnolix.app.R;
import com.velnolix.config.Config;
import com.velnolix.models.StoreModel;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.ArrayList;
import java.util.List;

public class StoreListAdapter extends ArrayAdapter<StoreModel> {

    private Context mContext;
    private ImageLoader imageLoader;
    private ViewHolder holder;
    /**
     * Set on each getView call: false when the row was just inflated, true when an existing row
     * was reused.
     */
    private boolean isRecycled = false;
    /**
     * Id of the store at position 0, used to decide which row receives the top inset.
     */
    private String firstItemId;
    /**
     * While true, every getView call re-reads the first item's id, not only the calls that inflate
     * a new row.
     */
    private boolean isRefreshed = false;

    public StoreListAdapter(Context context) {
        super(context, 0);
        mContext = context;
        imageLoader = ImageLoader.getInstance();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        StoreModel store = getItem(position);

        if (convertView == null) {

            isRecycled = false;

            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_store, null);

            holder = new ViewHolder();
            // Filled in star_0 to star_4 order so that the list index matches the star's position.
            holder.star = new ArrayList<ImageView>();

            holder.storeName = (TextView) convertView.findViewById(R.id.store_name);
            holder.storePhoto = (ImageView) convertView.findViewById(R.id.store_image);
            holder.storeAddress = (TextView) convertView.findViewById(R.id.store_address);
            holder.loaderText = (TextView) convertView.findViewById(R.id.loader_text);
            holder.progress = (ProgressBar) convertView.findViewById(R.id.progressbar);
            holder.star.add((ImageView) convertView.findViewById(R.id.star_0));
            holder.star.add((ImageView) convertView.findViewById(R.id.star_1));
            holder.star.add((ImageView) convertView.findViewById(R.id.star_2));
            holder.star.add((ImageView) convertView.findViewById(R.id.star_3));
            holder.star.add((ImageView) convertView.findViewById(R.id.star_4));

            convertView.setTag(holder);
        } else {
            isRecycled = true;
            holder = (ViewHolder) convertView.getTag();
        }

        holder.storeName.setText(store.getName());
        holder.storeAddress.setText(store.getAddress());

        // Stars below the rating are filled, so a rating of 3 fills stars 0, 1 and 2 and leaves 3
        // and 4 empty.
        for (int position_starRating = 0; position_starRating < 5; position_starRating++)
        {
            if (position_starRating < store.getRating())
                holder.star.get(position_starRating).setImageResource(R.drawable.star);
            else
                holder.star.get(position_starRating).setImageResource(R.drawable.star_none);
        }

        // Only the first photo is shown, and its stored path is appended to the server URL.
        if ( store.getPhotos().size() > 0)
        {
            // the loading callbacks run later, so they keep this row's holder
            final ViewHolder itemHolder = holder;
            imageLoader.displayImage(Config.SERVER_URL + store.getPhotos().get(0), holder.storePhoto, new ImageLoadingListener() {

                public void onLoadingStarted(String imageUri, View view) {

                    itemHolder.loaderText.setText("Loading...");
                    itemHolder.loaderText.setVisibility(View.VISIBLE);
                    itemHolder.progress.setVisibility(View.VISIBLE);
                }

                // The failure text stays visible while only the spinner is hidden.
                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

                    itemHolder.loaderText.setText("Failed to load photo :(");
                    itemHolder.progress.setVisibility(View.GONE);
                }

                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    itemHolder.loaderText.setVisibility(View.GONE);
                    itemHolder.progress.setVisibility(View.GONE);
                }

                // On cancel only the spinner is hidden, so whatever loading text was set stays on
                // screen.
                public void onLoadingCancelled(String imageUri, View view) {
                    itemHolder.progress.setVisibility(View.GONE);
                }

            });
        }
        else
        {
            holder.storePhoto.setImageResource(R.drawable.no_photo);
            // a recycled row may still show the previous store's loading state
            holder.loaderText.setVisibility(View.GONE);
            holder.progress.setVisibility(View.GONE);
        }

        // Every row gets the base padding first, so a reused row loses any first-row top inset it
        // carried.
        convertView.setPadding(10, 5, 10, 5);

        if (!isRecycled || isRefreshed)
        {
            // Position 0 exists here because getView only runs for a position in the list, so the
            // list holds at least one store.
            firstItemId = getItem(0).getId();
        }

        if (firstItemId == store.getId())
        {

            // The top inset grows with density: 80 by default, 85 for hdpi, 110 for xhdpi, 120 for
            // xxhdpi and 130 for xxxhdpi, all in raw pixels.
            int screenDensity = mContext.getResources().getDisplayMetrics().densityDpi;

            switch (screenDensity)
            {

                case DisplayMetrics.DENSITY_HIGH: // hdpi 240
                    convertView.setPadding(10, 85, 10, 5);
                    break;

                case DisplayMetrics.DENSITY_XHIGH: // xhdpi 320
                    convertView.setPadding(10, 110, 10, 5);
                    break;
                case DisplayMetrics.DENSITY_XXHIGH: // xxhdpi 480
                    convertView.setPadding(10, 120, 10, 5);
                    break;
                case DisplayMetrics.DENSITY_XXXHIGH: // xxxhdpi 640
                    convertView.setPadding(10, 130, 10, 5);
                    break;
                default:
                    convertView.setPadding(10, 80, 10, 5);
                    break;

            }

        }

        return convertView;
    }

    /**
     * Passing true makes each following getView call re-read the first store's id; passing false
     * goes back to re-reading it only when a row is inflated.
     */
    public void setRefresh(boolean isRefreshed)
    {
        this.isRefreshed = isRefreshed;
    }

    static class ViewHolder {

        TextView storeName, storeAddress, loaderText;
        ImageView storePhoto;
        ProgressBar progress;
        List<ImageView> star;
    }
}
