package vod;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import org.calribex.mobile.MobileActivity;
import org.calribex.mobile.R;
import org.junit.Test;
import org.junit.runner.RunWith;

import java.util.Arrays;

import testing.AppRun;
import testing.AppTestRunner;

@RunWith(AppTestRunner.class)
public class SearchFragmentTest {

    /** J18: the header's search button opens the search box, also after Back from a row's list; a query lists its
     *  results with a count, no match lists none. */
    @Test
    public void headerSearchListsResultsAndNoMatchShowsNone() throws Exception {
        MobileActivity main = VodScreens.openVod();
        View button = main.findViewById(R.id.button_header_back);
        assertEquals(View.VISIBLE, button.getVisibility());
        button.performClick();

        SearchFragment search = VodScreens.waitTop(main, SearchFragment.class);
        EditText box = main.findViewById(R.id.search_box);
        assertEquals(View.VISIBLE, box.getVisibility());
        TextView count = main.findViewById(R.id.text);
        GridView grid = search.getView().findViewById(R.id.gridView);

        // a second tap before the answer: the results are listed once
        box.setText("kite festival");
        button.performClick();
        button.performClick();
        AppRun.waitFor(() -> count.getText().toString().equals("1 results found"), 20000);
        AppRun.settle(1000);
        assertEquals("1 results found", count.getText().toString());
        assertEquals(Arrays.asList("Paper Kites"), VodScreens.titles(grid.getAdapter()));

        box.setText("submarine");
        button.performClick();
        AppRun.waitFor(() -> count.getText().toString().equals("No result found"), 20000);
        assertEquals(0, grid.getAdapter().getCount());

        // an empty box asks for text and searches nothing
        box.setText("");
        button.performClick();
        assertEquals("Please enter a title to search for", box.getError().toString());

        // after Back from a row's list the button opens the search again
        main.onBackPressed();
        VodScreens.waitHome(main);
        main.findViewById(R.id.text3).performClick();
        VodScreens.waitTop(main, VodContentList.class);
        main.onBackPressed();
        VodScreens.waitHome(main);
        button.performClick();
        search = VodScreens.waitTop(main, SearchFragment.class);
        box.setText("kite festival");
        button.performClick();
        TextView found = search.getView().findViewById(R.id.text);
        AppRun.waitFor(() -> found.getText().toString().equals("1 results found"), 20000);
        assertEquals(Arrays.asList("Paper Kites"), VodScreens.titles(((GridView) search.getView().findViewById(R.id.gridView)).getAdapter()));
    }
}
