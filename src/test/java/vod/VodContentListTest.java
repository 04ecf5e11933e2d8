package vod;

import static org.junit.Assert.assertEquals;

import android.widget.GridView;
import android.widget.TextView;

import org.calribex.mobile.MobileActivity;
import org.calribex.mobile.R;
import org.junit.Test;
import org.junit.runner.RunWith;

import testing.AppRun;
import testing.AppTestRunner;

@RunWith(AppTestRunner.class)
public class VodContentListTest {

    /** J17: the New header opens the paged grid: 10 a page, the next page on scroll, none past the last; a count label. */
    @Test
    public void rowHeaderOpensPagedListUpToLastPage() throws Exception {
        MobileActivity main = VodScreens.openVod();
        main.findViewById(R.id.text3).performClick();

        VodContentList list = VodScreens.waitTop(main, VodContentList.class);
        TextView count = list.getView().findViewById(R.id.text);
        AppRun.waitFor(() -> count.getText().toString().equals("12 Titles / New"), 20000);
        GridView grid = list.getView().findViewById(R.id.gridView);
        assertEquals(12, grid.getAdapter().getCount());
        assertEquals("Jungle Jam", VodScreens.titles(grid.getAdapter()).get(0));

        // at the end of the last page (2 of 2) nothing more is asked for
        grid.setSelection(grid.getAdapter().getCount() - 1);
        AppRun.settle(1500);
        assertEquals(3, list.pageCount);
        assertEquals(12, grid.getAdapter().getCount());

        list.getView().findViewById(R.id.back).performClick();
        VodScreens.waitTop(main, VodChannelList.class);
    }
}
