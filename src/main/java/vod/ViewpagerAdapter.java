/*
 * Supplies the pages of a slider from a list of GridItems, inflating one slider layout per
 * position. instantiateItem either shows a lock icon, when the item's rating level fails the
 * parental check, or loads the item's thumbnail through Picasso with up to three attempts. Taps on
 * a page's title or image are passed to the CustomClickListener with the page position and the
 * whole list. Each page object is the inflated view itself, so destroyItem removes it as a view
 * and isViewFromObject compares by equality. No page state is saved or restored.
 */
package vod;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager.widget.PagerAdapter;

import com.google.android.exoplayer2.demo.DemoApplication;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Locale;

import org.calribex.mobile.DatabaseHandler;
import org.calribex.mobile.Global;
import org.calribex.mobile.R;

public class ViewpagerAdapter extends PagerAdapter {
    boolean showing;
    private ArrayList<GridItems> items;
    private LayoutInflater inflater;
    private Context context;
    String pCode;
    DatabaseHandler handler;
    boolean enabled = false;
    static int count;
    FragmentActivity activity;
    FragmentTransaction ft;
    Bundle bundle;
    String check;
    public static int LOOPS_COUNT = 1000;
    int rating;
    private ArrayList<String> title;
    String rate;
    CustomClickListener clickListener;
    String enable;


    /**
     * The inflater is only created for a non-null context, and instantiateItem uses it without a
     * check, so pages can only be built when a context was given. The list is kept by reference,
     * so later changes to it are what getCount and instantiateItem see.
     */
    public ViewpagerAdapter(CustomClickListener clickListener, Context context, ArrayList<GridItems> items, FragmentActivity activity, int rating) {
        this.context = context;
        this.items = items;
        this.activity = activity;
        if(context != null) {
            inflater = LayoutInflater.from(context);
        }

        bundle = new Bundle();
        this.rating = rating;
        this.enable = enable;
        this.clickListener= clickListener;
        handler = DatabaseHandler.getHelper(context);

    }




    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);

    }

    @Override
    public int getCount() {
        // The page count is the current size of the shared list; an empty list gives a slider with
        // no pages.
        return items.size();
    }

    public Object instantiateItem(ViewGroup container, final int position) {
        View newView = inflater.inflate(R.layout.vod_home_slider_layout, container, false);
        final ImageView image = (ImageView) newView.findViewById(R.id.channelLogo);
        final TextView channelname = (TextView) newView.findViewById(R.id.channelname);

        final GridItems newReleasesItem = items.get(position);

        // Locks the page when the adapter's rating threshold is at or below the item's numeric
        // rating level and the app-wide flag is on. For example, a threshold of 3 with a level of
        // "5" gives 3 <= 5, so the lock icon is shown. Integer.parseInt throws
        // NumberFormatException if the level string is not a whole number.
        if(rating<=  Integer.parseInt(handler.getRatingLevel(newReleasesItem.getRated())) && DemoApplication.getInstance().isEnabled()){

            image.setImageResource(R.drawable.ic_lock);
        }
        else {
            // First attempt: the thumbnail path is appended to the HTTPS host and resized to
            // 1280x720. The grey drawable shows while loading and after a failure.
            Picasso.with(context)
                    .load("https://" + Global.getHostname() + newReleasesItem.getThumbnail())
                    .resize(1280, 720)
                    .placeholder(R.drawable.grey)
                    .error(R.drawable.grey)
                    .into(image, new Callback() {
                        @Override
                        public void onSuccess() {

                        }

                        @Override
                        public void onError() {
                            // The second attempt requests the same URL, but uses fit() so the
                            // image is sized to the ImageView's measured bounds instead of the
                            // fixed size.
                            Picasso.with(context)
                                    .load("https://" + Global.getHostname() + newReleasesItem.getThumbnail())
                                    .fit()
                                    .placeholder(R.drawable.grey)
                                    .error(R.drawable.grey)
                                    .into(image, new Callback() {
                                        @Override
                                        public void onSuccess() {

                                        }

                                        @Override
                                        public void onError() {
                                            // The last attempt switches to the item's second
                                            // thumbnail path. If this also fails, the grey error
                                            // drawable stays in place.
                                            Picasso.with(context)
                                                    .load("https://" + Global.getHostname() + newReleasesItem.getThumbnail2())
                                                    .fit()
                                                    .placeholder(R.drawable.grey)
                                                    .error(R.drawable.grey)
                                                    .into(image, new Callback() {
                                                        @Override
                                                        public void onSuccess() {

                                                        }

                                                        @Override
                                                        public void onError() {

                                                        }
                                                    });
                                        }
                                    });
                        }
                    });
        }
        // Double quotes are stripped from the title before display. The typeface is created from
        // the assets again for every page built.
        channelname.setText(newReleasesItem.getTitle().replace("\"", ""));
        channelname.setTypeface(Typeface.createFromAsset(context.getApplicationContext().getAssets(), String.format(Locale.US, "fonts/%s", "dist.otf")));

        // The page view must be added to the container here, because PagerAdapter expects
        // instantiateItem to attach the view it returns.
        container.addView(newView, 0);
        channelname.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // position is captured when the page is built, so a tap reports the index the page
                // had at that time, together with the current list.
                if(newReleasesItem !=null && items.size()>0) {
                    clickListener.Customclick(position,items,null);
                }
            }
        });
        image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(newReleasesItem !=null && items.size()>0) {
                    clickListener.Customclick(position,items,null);

                }
            }
        });
        return newView;
    }


    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Pages are matched by equality because instantiateItem returns the view itself as the key
        // object.
        return view.equals(object);
    }

    @Override
    public void restoreState(Parcelable state, ClassLoader loader) {

    }

    @Override
    public Parcelable saveState() {
        // Returning null means no adapter state is kept across recreation, which matches the empty
        // restoreState.
        return null;
    }

    private static Dialog parentalDialog;
    private static ProgressDialog loadingDialog;
    private static AlertDialog errorDialog;
}
