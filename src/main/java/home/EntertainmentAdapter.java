/*
 * Binds items into RecyclerView rows, each with a title in a font from the assets folder and, when
 * the item has one, a bundled icon drawable. Row taps go through the holder to the listener, which
 * gets the URL of the item at the tapped position.
 */
package home;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.exoplayer2.demo.DemoApplication;
import com.squareup.picasso.Picasso;

import java.util.List;
import java.util.Locale;

import org.calribex.mobile.DatabaseHandler;
import org.calribex.mobile.R;

import vod.GridItems;

public class EntertainmentAdapter extends RecyclerView.Adapter<EntertainmentAdapter.ItemHolder> {

    private Context mContext;
    private List<GridItems> liveTvContentList;
    entertainmentItemClickListener mEntertainmentItemClickListener;
    private Typeface typeface;
    private DatabaseHandler databaseHandler;

    public EntertainmentAdapter(Context mContext, List<GridItems> liveTvContentList, entertainmentItemClickListener mEntertainmentItemClickListener) {
        this.mContext = mContext;
        this.liveTvContentList = liveTvContentList;
        this.mEntertainmentItemClickListener = mEntertainmentItemClickListener;
        // Built once per adapter from "fonts/dist.otf" and reused for every row. Locale.US keeps
        // the formatted path the same whatever the device locale.
        typeface = Typeface.createFromAsset(mContext.getApplicationContext().getAssets(), String.format(Locale.US, "fonts/%s", "dist.otf"));
        databaseHandler = DemoApplication.getDatabaseHelper();
    }

    @Override
    public ItemHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.layout_entertainment_item, viewGroup, false);
        return new ItemHolder(view);
    }

    @Override
    public void onBindViewHolder(ItemHolder itemHolder, int i) {
        itemHolder.contentTitleText.setText(liveTvContentList.get(i).getTitle());
        itemHolder.contentTitleText.setTypeface(typeface);
        // A zero icon id means the item has no bundled icon, so no image request is made for that
        // row.
        if (liveTvContentList.get(i).getTempIcon() != 0) {
            Picasso.with(mContext).load(liveTvContentList.get(i).getTempIcon()).into(itemHolder.contentImageView);
        }
    }

    @Override
    public int getItemCount() {
        return liveTvContentList.size();
    }

    protected class ItemHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        TextView contentTitleText;
        ImageView contentImageView;

        private ItemHolder(View itemView) {
            super(itemView);

            contentImageView = itemView.findViewById(R.id.channelLogo);
            contentTitleText = itemView.findViewById(R.id.channelname);
            // The holder is its own click listener, set once when the row view is created, so the
            // position is read at tap time, not bind time.
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // getAdapterPosition gives the item's current place in the adapter, which stays
            // correct after rows move without a rebind.
            mEntertainmentItemClickListener.onEntertainmentItemClick(liveTvContentList.get(getAdapterPosition()).getUrl());
        }
    }

    /**
     * Implemented by whoever builds the adapter. It receives only the item's URL, not the item.
     */
    interface entertainmentItemClickListener {
        void onEntertainmentItemClick(String url);
    }
}
