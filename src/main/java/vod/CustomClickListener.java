/*
 * Callbacks for item clicks, dialog requests and adapter item selection by position string.
 */
package vod;

import java.util.ArrayList;

public interface CustomClickListener {
    void Customclick(int position, ArrayList<GridItems> gridItems,ArrayList<GridItems> episodeList);
    void showDialog();

     interface onAdapterItemClick{
       void onClickItems(String position);
     }
}
