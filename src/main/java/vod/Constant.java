/*
 * Static and instance helpers that turn JSON and string data from the catalogue into simple
 * values: the first image path, and a list of CategoryIds.
 */
package vod;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

public class Constant {



    public Constant() {

    }

    public static String getImage(JSONArray categoriesImages) {
        String image = "";
        try {
            // Only index 0 is read. An empty array or a missing "path" key throws JSONException,
            // and the method then returns "".
            image = categoriesImages.getJSONObject(0).getString("path");
        } catch (JSONException e) {
        }

        return image;
    }

    /**
     * Wraps each id in a new CategoryIds, keeping the input order; an empty array yields an empty
     * list.
     */
    public ArrayList<CategoryIds> categories(String[] category_ids) {
        ArrayList<CategoryIds> categoryList = new ArrayList<>();
        for (int i = 0; i < category_ids.length; i++) {
            CategoryIds categoryId = new CategoryIds();
            categoryId.setId(category_ids[i]);
            categoryList.add(categoryId);

        }
        return categoryList;
    }




}
