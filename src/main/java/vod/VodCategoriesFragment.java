/*
 * Shows the video-on-demand categories in a two-column grid. When the view is created, it builds a
 * query string from the credentials in its arguments and the device id, then requests the genre
 * list with Volley. The response's status code decides between parsing the categories into
 * gridList and showing an error dialog. Because the GridAdapter holds gridList itself,
 * parseCategories fills that list in place and then notifies the adapter. Tapping a category opens
 * GenreExpandFragment with a content-list URL for that category and puts the change on the back
 * stack.
 */
package vod;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Looper;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ProgressBar;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.google.android.exoplayer2.demo.DemoApplication;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.calribex.Apis;
import org.calribex.mobile.Global;
import org.calribex.mobile.R;

public class VodCategoriesFragment extends Fragment{
    String TAG=VodCategoriesFragment.class.getSimpleName();
    String param;
    String url;

    ProgressBar progressBar;
    GridView gridView;
    GridAdapter gridAdapter;
    ArrayList<GridItems>  gridList;
    AlertDialog.Builder builder;
    String username,pass,provider;

    /**
     * The codes are compared as strings against the response's "status" field. Codes not listed
     * here fall through the switch with no action.
     */
    private static final String Successfull_login     = "0";
    private static final String Unexpected_Error   = "002";
    private static final String Unexpected_error    = "42";
    private static final String Concurrent_Login    = "30";
    private static final String Invalid_ISP         = "31";
    private static final String Invalid_Subscriber  = "32";
    private static final String Invalid_device_type = "69";
    private static final String Invalid_login       = "157";

    /**
     * The dialog is static, so it is shared by all instances of this fragment, and each new error
     * replaces the reference.
     */
    private static AlertDialog errorDialog;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.layout_vod_category, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        builder = new AlertDialog.Builder(getContext());
        // The fragment must be created with arguments. A null bundle throws here.
        Bundle bundle=getArguments();

        username=bundle.getString("username");
        pass=bundle.getString("pass");
        provider=bundle.getString("provider");
        // Absent values become the text "null" through string concatenation. For example, username
        // "u1" and provider "p" give
        // "&subscriber=u1&provider=p&password=...&device=8&deviceid=...".
        param="&subscriber="+username+"&provider="+provider+"&password="+pass+"&device=8&deviceid="+Global.deviceId;
        url=Apis.genre_url+param;
        gridList = new ArrayList<>();

        gridView=(GridView)view.findViewById(R.id.gridView);
        progressBar=(ProgressBar)view.findViewById(R.id.progressBar1);

        gridView.setNumColumns(2);

        // The request is sent before the adapter exists. This works because Volley delivers
        // responses on the main thread, which only happens after onViewCreated returns, so
        // gridAdapter is set by the time parseCategories runs.
        AddGridItems(url);

        gridAdapter = new GridAdapter(getContext(), gridList, DemoApplication.getInstance().getRatingId());
        gridView.setAdapter(gridAdapter);

        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // position indexes gridList directly, because it is the same list the adapter
                // displays.
                String categoryId=gridList.get(position).getId();
                // param is reused here, so the category request carries the same credentials and
                // device id as the genre request.
                String url=  Apis.vodcontentlist+param+"&categoryID="+categoryId;

                Bundle bundle = new Bundle();
                bundle.putString("url", url);
                bundle.putString("title", gridList.get(position).getTitle());

                GenreExpandFragment genreFragment=new GenreExpandFragment();
                genreFragment.setArguments(bundle);
                FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
                transaction.replace(R.id.frame,genreFragment);
                // Adding to the back stack lets Back return from the genre view to this grid.
                transaction.addToBackStack(null);
                transaction.commit();


            }
        });




    }

    public void AddGridItems(final String url){

        // With a null URL nothing is sent, and the progress bar stays visible until onPause or
        // onStop hides it.
        if(url!=null){
            JsonObjectRequest jsonObjectRequest=new JsonObjectRequest(url, null, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    progressBar.setVisibility(View.GONE);
                    // The regex replaces everything from "password=" up to the next "&" with
                    // asterisks, so the logged URL does not show the password value.
                    Log.e(TAG,url.replaceAll("password=[^&]*", "password=***"));
                    Log.e("RESPONSE of category",response.toString());

                    try {
                        // A missing "status" key throws JSONException. It is caught and ignored,
                        // and the progress bar has already been hidden.
                        String resultCode = response.getString("status");

                        switch(resultCode)
                        {

                            case Successfull_login:
                                parseCategories(response);
                                break;

                            case Invalid_login:
                                createErrorDialog("The subscriber indicated by the subscriber parameter has not logged in. Authenticate and try the same request again");
                                break;

                            case Concurrent_Login:
                                createErrorDialog("The subscriber indicated by the subscriber parameter has already logged in on a different device");
                                break;

                            case Unexpected_Error:
                                createErrorDialog("An unexpected error occurred. Please contact Acme Media");
                                break;

                            case Unexpected_error:
                                createErrorDialog("An unexpected error occurred. Please contact Acme Media");
                                break;

                            case Invalid_ISP:
                                createErrorDialog("The provider parameter was not sent or it did not contain the name of a valid ISP user in the database");
                                break;

                            case Invalid_Subscriber:
                                createErrorDialog("The subscriber parameter was not sent, or did not match the name of a subscriber that is assigned to the provider indicated by the provider parameter, or the password parameter did not match the indicated subscriber's password");
                                break;

                            case Invalid_device_type:
                                createErrorDialog("The device parameter was not sent, or contained a non-integer value, or container an integer value that did not match one of the supported device codes");
                                break;

                        }

                    } catch (JSONException e) {

                    }


                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    Log.e(TAG,error.toString());
                    progressBar.setVisibility(View.GONE);

                }
            });
            // Each call creates a new RequestQueue instead of sharing one.
            RequestQueue requestQueue= Volley.newRequestQueue(getContext());
            requestQueue.add(jsonObjectRequest);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        // The progress bar is hidden on pause and stop, so a request still in flight shows no
        // spinner when the user comes back.
        progressBar.setVisibility(View.GONE);
    }

    @Override
    public void onStop() {
        super.onStop();
        progressBar.setVisibility(View.GONE);
    }



    public void createErrorDialog (final CharSequence error)
    {
        // Calls from other threads are re-posted to the UI thread, which requires the fragment to
        // still be attached to an activity.
        if (Looper.getMainLooper().getThread() != Thread.currentThread())
        {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    createErrorDialog(error);

                }
            });
        }
        else
        {

            // The builder is reused, so each call overwrites the message and the button listener
            // set by the previous call.
            builder.setMessage(error)
                    .setCancelable(false)
                    .setPositiveButton(getText(R.string.error_dialog_confirm), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(final DialogInterface dialog, final int which) {
                            dialog.cancel();
                        }
                    });
            errorDialog = builder.create();
            // The window's gravity is set after create() and before show(), while the dialog's
            // window exists but is not yet shown.
            errorDialog.getWindow().setGravity(Gravity.CENTER);
            errorDialog.show();
        }
    }

    public void parseCategories(JSONObject response){
        try {
            // The response must hold data.categories as an array. If any entry lacks
            // contentThumbnail, name or id, the exception stops the loop: entries added before it
            // stay in gridList, but notifyDataSetChanged is skipped.
            JSONArray jsonArray=response.getJSONObject("data").getJSONArray("categories");
            for(int i=0;i<jsonArray.length();i++) {
                GridItems item = new GridItems();
                JSONObject json = jsonArray.getJSONObject(i);
                // The thumbnail path is appended to a fixed host prefix to form the image URL.
                item.setImage_url("http://auth.vodhost.example" +json.getString("contentThumbnail"));
                item.setTitle(json.getString("name"));
                item.setId(json.getString("id"));
                gridList.add(item);

            }
            gridAdapter.notifyDataSetChanged();
        } catch (JSONException e) {
        }

    }


}
