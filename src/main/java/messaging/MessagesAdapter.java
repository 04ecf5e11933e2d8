/*
 * Adapts a list of GridItems to ListView rows, each showing the item's title rendered from HTML in
 * a font loaded from assets. The list is held by reference, so the owner can clear and refill it
 * and then call notifyDataSetChanged to redraw. getView inflates a row only when no recycled view
 * is passed in, and caches its TextView in a ViewHolder stored as the view's tag.
 */
package messaging;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Build;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Locale;

import org.calribex.mobile.R;

import vod.GridItems;

public class MessagesAdapter extends BaseAdapter {
    private Context context;

    private ArrayList<GridItems> messagesArrayList;

    LayoutInflater inflater;

    public MessagesAdapter(Context context, ArrayList<GridItems> messagesArrayList) {
        this.context = context;
        this.messagesArrayList = messagesArrayList;
        inflater = LayoutInflater.from(context);

    }

    public int getCount()
    {
        return this.messagesArrayList.size();
    }

    public Object getItem(int position)
    {
        return this.messagesArrayList.get(position);
    }

    public long getItemId(int position)
    {
        // Position doubles as the id, so ids follow list order and change when items are inserted
        // or removed.
        return position;
    }

    public View getView(int position, View view, ViewGroup parent)
    {
        ViewHolder viewholder = null;
        if (view == null) {
            viewholder = new ViewHolder();
            view= inflater.inflate(R.layout.message_list_items, parent, false);
            viewholder.msgSubject = view.findViewById(R.id.message_subject);
            view.setTag(viewholder);

        } else {
            // A recycled row carries the holder that was set as its tag when it was inflated.
            viewholder = (ViewHolder) view.getTag();
        }
        GridItems item = this.messagesArrayList.get(position);

        // The font is loaded from assets again for every row bound.
        Typeface myTypeface = Typeface.createFromAsset(context.getApplicationContext().getAssets(), String.format(Locale.US, "fonts/%s", "dist.otf"));

        viewholder.msgSubject.setTypeface(myTypeface);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            viewholder.msgSubject.setText(Html.fromHtml(item.getTitle(), Html.FROM_HTML_MODE_LEGACY));
        } else {
            viewholder.msgSubject.setText(Html.fromHtml(item.getTitle()));
        }

        return view;
    }

    public class ViewHolder
    {
        TextView msgSubject;

        public ViewHolder() {}
    }
}
