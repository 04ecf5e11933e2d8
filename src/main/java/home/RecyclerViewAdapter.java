/*
 * Binds a list of GridItems to grid cells that show a title in a font from the app's assets and an
 * image. When the application's rating check is enabled and an item has a rating, a lock icon may
 * replace the image. Otherwise Picasso tries up to four URLs in turn: thumbnail, thumbnail again,
 * second thumbnail, then image URL, each built from the current hostname. A tap on a cell passes
 * the item at that holder's current position to the onTvShowClickListener given to the
 * constructor.
 */
package home;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.exoplayer2.demo.DemoApplication;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.util.List;
import java.util.Locale;

import org.calribex.mobile.DatabaseHandler;
import org.calribex.mobile.Global;
import org.calribex.mobile.R;

import vod.GridItems;

public class RecyclerViewAdapter extends RecyclerView.Adapter<RecyclerViewAdapter.ItemHolder> {
    private List<GridItems> vodContentList;
    private Context mContext;
    private onTvShowClickListener mTvShowListener;
    private Typeface typeface;
    private DatabaseHandler databaseHandler;


    protected RecyclerViewAdapter(Context context, List<GridItems> contentList, onTvShowClickListener tvShowListener) {
        mContext = context;
        vodContentList = contentList;
        mTvShowListener = tvShowListener;
        // With a null context no font is loaded, and onBindViewHolder then leaves the title in its
        // default font.
        if (context!=null){
            typeface = Typeface.createFromAsset(context.getAssets(), String.format(Locale.US, "fonts/%s", "dist.otf"));
        }
        databaseHandler = DemoApplication.getDatabaseHelper();
    }

    @NonNull
    @Override
    public ItemHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
        View itemView = layoutInflater.inflate(R.layout.layout_vod_items, parent, false);
        return new ItemHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull ItemHolder holder, final int position) {
        holder.contentTitleText.setText(vodContentList.get(position).getTitle());
        if (typeface!=null) {
            holder.contentTitleText.setTypeface(typeface);
        }
        // The lock decision runs only when the application's check is enabled and the item has a
        // rating; all other cases fall through to the normal image load.
        if (DemoApplication.getInstance().isEnabled() &&
                vodContentList.get(position) != null &&
                vodContentList.get(position).getRated() != null){
            // The lock is shown when the app's rating id is at or below the item's level: app id 3
            // with item level 4 gives 3 <= 4 and the lock, while item level 2 shows the image. A
            // rating level that is not a number makes parseInt throw NumberFormatException.
            boolean isRatingLess = DemoApplication.getInstance().
                    getRatingId() <=
                    Integer.parseInt(databaseHandler.getRatingLevel(vodContentList.get(position).getRated()));
                if (isRatingLess){
                    Picasso.with(mContext).load(R.drawable.ic_lock).fit()
                            .into(holder.contentImageView);
                }else{
                    loadImageWithPicasso(holder, position);
                }
            }else{
            loadImageWithPicasso(holder, position);
        }
    }

    private void loadImageWithPicasso(@NonNull ItemHolder holder, int position){
        String hostname = Global.getHostname();
        String thumbnail = hostname;
        String thumbnail2 = hostname;
        String imageUrl = hostname;
        if (vodContentList.get(position).getThumbnail() != null &&

                !vodContentList.get(position).getThumbnail().isEmpty())
            thumbnail = "https://" + Global.getHostname() + vodContentList.get(position).getThumbnail();

        if (vodContentList.get(position).getThumbnail2() != null &&
                !vodContentList.get(position).getThumbnail2().isEmpty())
            thumbnail2 = "https://" + Global.getHostname() +
                    vodContentList.get(position).getThumbnail2();

        if (vodContentList.get(position).getImage_url() != null &&
                !vodContentList.get(position).getImage_url().isEmpty())
            imageUrl = "https://" + Global.getHostname() + vodContentList.get(position).getImage_url();
        // The anonymous callbacks can only capture effectively final locals, and thumbnail,
        // thumbnail2 and imageUrl are reassigned above, so final copies are taken.
        String finalthumbnail = thumbnail;
        String finalthumbnail2 = thumbnail2;
        String finalimage = imageUrl;
        // Each load falls back only through onError: first the thumbnail URL a second time, then
        // thumbnail2, then the image URL. The grey drawable is shown while loading and after every
        // failure.
        Picasso.with(mContext)
                .load(thumbnail)
                .placeholder(R.drawable.grey)
                .error(R.drawable.grey)
                .into(holder.contentImageView, new Callback() {
                    @Override
                    public void onSuccess() {

                    }

                    @Override
                    public void onError() {

                        Picasso.with(mContext)
                                .load(finalthumbnail)
                                .placeholder(R.drawable.grey)
                                .error(R.drawable.grey)
                                .into(holder.contentImageView, new Callback() {
                                    @Override
                                    public void onSuccess() {

                                    }

                                    @Override
                                    public void onError() {
                                        Picasso.with(mContext)
                                                .load(finalthumbnail2)
                                                .placeholder(R.drawable.grey)
                                                .error(R.drawable.grey)
                                                .into(holder.contentImageView, new Callback() {
                                                    @Override
                                                    public void onSuccess() {

                                                    }

                                                    @Override
                                                    public void onError() {

                                                        Picasso.with(mContext)
                                                                .load(finalimage)
                                                                .placeholder(R.drawable.grey)
                                                                .error(R.drawable.grey)
                                                                .into(holder.contentImageView);
                                                    }
                                                });
                                    }

                                });

                    }

                });
    }
    @Override
    public int getItemCount() {
        return vodContentList.size();
    }

    /**
     * The click listener is attached once per holder and reads getAdapterPosition when tapped, so
     * a recycled holder reports the item it currently shows.
     */
    protected class ItemHolder extends RecyclerView.ViewHolder {
        ImageView contentImageView;
        TextView contentTitleText;

        private ItemHolder(View itemView) {
            super(itemView);
            contentImageView = itemView.findViewById(R.id.icon);
            contentTitleText = itemView.findViewById(R.id.titl);
            itemView.setOnClickListener((v -> mTvShowListener.onTvShowClick(vodContentList.get(getAdapterPosition()))));
        }
    }

    /**
     * Implemented by the screen that owns this adapter; it receives the GridItems of the tapped
     * cell.
     */
    interface onTvShowClickListener{
        void onTvShowClick(GridItems content);
    }
}
