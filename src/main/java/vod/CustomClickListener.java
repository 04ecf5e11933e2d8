package vod;

import java.util.ArrayList;

public interface CustomClickListener {
    void Customclick(int position, ArrayList<GridItems> gridItems,ArrayList<GridItems> griditems);
    void showDialog();

     interface onAdapterItemClick{
       void onClickItems(String grid_id);
     }
}
