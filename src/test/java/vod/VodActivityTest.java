package vod;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.view.View;
import android.widget.TextView;

import org.calribex.mobile.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

import testing.AppRun;
import testing.AppTestRunner;

@RunWith(AppTestRunner.class)
public class VodActivityTest {

    /** J23: the VOD shell (declared in the manifest) opens on the VOD home, shown in its drawer layout's content. */
    @Test
    public void opensOnVodHomeInItsDrawer() throws Exception {
        AppRun.openMain();
        VodActivity vod = Robolectric.buildActivity(VodActivity.class).setup().get();

        VodScreens.waitHome(vod);
        assertEquals("On Demand", ((TextView) vod.findViewById(R.id.title)).getText().toString());
        assertEquals(6, VodScreens.adapter(vod, R.id.tv_grid).getCount());
        View content = vod.findViewById(R.id.webLayout);
        assertSame(vod.findViewById(R.id.drawerLayout), content.getParent());
        assertEquals(VodScreens.top(vod).getView().getParent(), content.findViewById(R.id.frame));
    }
}
