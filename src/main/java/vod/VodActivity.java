/*
 * Hosts the video-on-demand screens, with a drawer layout around a content frame. onCreate places
 * a VodChannelList fragment in that frame and hands it the provider, username and password taken
 * from the launching intent. While the drawer slides, the main layout shifts sideways by the
 * drawer's visible width. The menu click handlers close the drawer, and four of them also recolour
 * the chosen entry in both its button container and its drawer item. The Back key closes an open
 * drawer before any default handling.
 */
package vod;

import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import org.calribex.mobile.R;

public class VodActivity extends AppCompatActivity{


    private DrawerLayout mDrawerLayout;
    private ViewGroup mMainLayout;
    TextView title;
    Bundle args;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vod);

        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawerLayout);
        mMainLayout = (ViewGroup) findViewById(R.id.webLayout);
        title= (TextView) findViewById(R.id.title);
        title.setText("MX Player");
        mDrawerLayout.addDrawerListener(new DrawerLayout.DrawerListener() {

            @Override
            public void onDrawerStateChanged(int status) {}

            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {
                // Add support for translation (horizontal slide) for container view.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                    // The shift follows the drawer's visible share of its width. For example, an
                    // offset of 0.5 on a 600 px drawer moves the main layout 300 px.
                    mMainLayout.setTranslationX(slideOffset * drawerView.getWidth());
                }

                // Bring the drawer on top.
                mDrawerLayout.bringChildToFront(drawerView);
                // Request layout update.
                mDrawerLayout.requestLayout();
            }

            @Override
            public void onDrawerOpened(View drawerView) {}

            @Override
            public void onDrawerClosed(View drawerView) {}
        });

        // Missing extras come back as null and are passed on unchanged in the fragment's
        // arguments.
        String provider=getIntent().getStringExtra("provider");
        String username=getIntent().getStringExtra("username");
        String pass=getIntent().getStringExtra("pass");
        args = new Bundle();
        args.putString("provider",provider);
        args.putString("username",username);
        args.putString("pass",pass);
        ReplaceFragment(new VodChannelList(), args);

    }

    public void onClickIptvMenu(View view) {
        mDrawerLayout.closeDrawers();
        // Menu indices used by resetMenuHighlight are 0 television, 1 video, 2 guide and 3
        // messages.
        resetMenuHighlight(0);
    }

    public void onClickGuideMenu(View view) {
        resetMenuHighlight(2);
        mDrawerLayout.closeDrawers();
    }

    public void onClickVodMenu(View view) {
resetMenuHighlight(1);
        mDrawerLayout.closeDrawers();
    }

    public void onClickMessagesMenu(View view) {
        resetMenuHighlight(3);
        mDrawerLayout.closeDrawers();

    }

    /**
     * The parental entry only closes the drawer and leaves the highlight of the other entries as
     * it is.
     */
    public void onClickParental(View view) {

        mDrawerLayout.closeDrawers();

    }
    public void onClickMenu(View view) {
        mDrawerLayout.openDrawer(Gravity.LEFT);
    }

    /**
     * Arguments are set before the transaction, since a fragment's arguments cannot be changed
     * once it is added. The replace is not put on the back stack, and commit runs asynchronously.
     */
    public void ReplaceFragment(Fragment fragment,Bundle bundle) {
        fragment.setArguments(bundle);

        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.replace(R.id.frame, fragment);

        ft.commit();}
        public void handleBackButton() {
        if (mDrawerLayout.isDrawerOpen(GravityCompat.START)) {
            mDrawerLayout.closeDrawers();
        }

    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Back is consumed only when the drawer at the start edge is open. Otherwise the default
        // handling runs, which can leave the activity.
        if(keyCode==KeyEvent.KEYCODE_BACK && mDrawerLayout.isDrawerOpen(GravityCompat.START)) {handleBackButton(); return true;}
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Each of the four entries gets its selected icon and colour only when its index matches. Any
     * other value, such as -1, shows all of them as unselected.
     */
    private void resetMenuHighlight(int activeMenuItem) {
        ViewGroup menuItemContainer;

        menuItemContainer = (ViewGroup) findViewById(R.id.iptvButton);
        setMenuItemHighlight(menuItemContainer, (activeMenuItem == 0?R.drawable.icon_television_selected:R.drawable.icon_television), (activeMenuItem == 0?R.color.menuItemSelected:R.color.menuItemUnselected), (ViewGroup)findViewById(R.id.drawer_item_television));

        menuItemContainer = (ViewGroup) findViewById(R.id.vodButton);
        setMenuItemHighlight(menuItemContainer, (activeMenuItem == 1?R.drawable.icon_video_selected:R.drawable.icon_video), (activeMenuItem == 1?R.color.menuItemSelected:R.color.menuItemUnselected), (ViewGroup)findViewById(R.id.drawer_item_video));

        menuItemContainer = (ViewGroup) findViewById(R.id.guideButton);
        setMenuItemHighlight(menuItemContainer, (activeMenuItem == 2?R.drawable.icon_guide_selected:R.drawable.icon_guide), (activeMenuItem == 2?R.color.menuItemSelected:R.color.menuItemUnselected), (ViewGroup)findViewById(R.id.drawer_item_guide));

        menuItemContainer = (ViewGroup) findViewById(R.id.messagesButton);
        setMenuItemHighlight(menuItemContainer, (activeMenuItem == 3?R.drawable.icon_mail_selected:R.drawable.icon_mail), (activeMenuItem == 3?R.color.menuItemSelected:R.color.menuItemUnselected), (ViewGroup)findViewById(R.id.drawer_item_messages));
    }

    /**
     * Both containers must have an ImageView as child 0 and a TextView as child 1, or the casts
     * throw ClassCastException. The same icon and colour are applied to both containers so they
     * stay in step.
     */
    private void setMenuItemHighlight(ViewGroup container, int iconResourceId, int labelColorResourceId, ViewGroup drawerItem) {
        ImageView icon;
        TextView label;

        icon = (ImageView) container.getChildAt(0);
        label = (TextView) container.getChildAt(1);

        icon.setImageResource(iconResourceId);
        label.setTextColor(getResources().getColor(labelColorResourceId));


        // drawer item
        icon = (ImageView) drawerItem.getChildAt(0);
        label = (TextView) drawerItem.getChildAt(1);
        icon.setImageResource(iconResourceId);
        label.setTextColor(getResources().getColor(labelColorResourceId));
    }
}
