/*
 * Shows a list of GridItems in a RecyclerView using two row layouts: a header row with a fixed
 * "Recommended" label, and ordinary rows that show each item's title. getItemViewType picks a type
 * for each position, onCreateViewHolder inflates the matching layout and holder, and
 * onBindViewHolder fills the holder by checking its class. The adapter keeps the caller's list by
 * reference, so later changes to it appear only after RecyclerView is notified.
 */
package vod;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import org.calribex.mobile.R;

public class RecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;
    private ArrayList<GridItems> gridItems;


    /**
     * HEADER (0) and OTHER (1) are the only view types onCreateViewHolder can build.
     */
    private int HEADER = 0;
    private int OTHER = 1;

    public RecyclerAdapter(ArrayList<GridItems> gridItems, Context context) {

        this.context = context;
        this.gridItems = gridItems;

    }


    @Override
    public int getItemViewType(int position) {
        // HEADER is autoboxed to an Integer for this equals call, so which type is chosen depends
        // on how GridItems.equals treats an Integer.
        if (gridItems.get(position).equals(HEADER)) {
            return HEADER;
        } else {
            return OTHER;
        }
    }

    @Override
    public int getItemCount() {
        return gridItems.size();
    }


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The branch is chosen by holder class rather than by view type, so header rows ignore the
        // item at that position.
        if (holder instanceof MyHolder2) {
            MyHolder2 myHolder2 = (MyHolder2) holder;
            myHolder2.title.setText("Recommended");
            myHolder2.image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                }
            });
        } else if (holder instanceof MyHolder) {
            MyHolder myHolder = (MyHolder) holder;
            // Ordinary rows read the title from the item at the same position.
            myHolder.title.setText(gridItems.get(position).getTitle());
        }

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // With viewType 1 this inflates grid_items into a MyHolder, and with 0 it inflates
        // recycler_header into a MyHolder2. Any other value reaches the null return.
        if (viewType == OTHER) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.grid_items, parent, false);
            return new MyHolder(view);
        } else if (viewType == HEADER) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.recycler_header, parent, false);
            return new MyHolder2(view);
        }
        return null;

    }

    public class MyHolder extends RecyclerView.ViewHolder {

        TextView title;
        ImageView image;

        public MyHolder(View view) {
            super(view);
            // The two layouts use different view ids (icon/title here, image_forward/text in
            // MyHolder2), so each holder must be paired with its own layout.
            image = view.findViewById(R.id.icon);
            title = view.findViewById(R.id.title);
        }
    }

    public class MyHolder2 extends RecyclerView.ViewHolder {

        TextView title;
        ImageView image;

        public MyHolder2(View view) {
            super(view);
            image = view.findViewById(R.id.image_forward);
            title = view.findViewById(R.id.text);
        }
    }
}
