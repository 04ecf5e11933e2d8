/*
 * Lists the subscriber's messages fetched from the server and opens one in MessageDetailFragment
 * when tapped. onViewCreated adjusts the host activity's header, then ViewInit creates the
 * progress dialog, the shared list and its MessagesAdapter, which getsubscriberMessages and the
 * click listener both rely on. The Volley response clears and refills that list and notifies the
 * adapter. Success, a parse failure and a network error each dismiss the dialog, as do onPause and
 * onStop. A tapped item's title and description are passed as "Subject" and "Message" arguments,
 * and the detail fragment replaces the content of R.id.frame on the back stack.
 */
package messaging;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.google.android.exoplayer2.demo.DemoApplication;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.calribex.Apis;
import org.calribex.mobile.Global;
import org.calribex.mobile.R;

import vod.GridItems;
import vod.SwrveEvents;
import vod.VolleyCacheRequest;

public class MessagingFragment extends Fragment {
    ProgressDialog progressDialog;
    ArrayList<GridItems> messageArrayList;
    MessagesAdapter listAdapter;
    ListView messageListview;
    /**
     * Built once when the fragment is constructed, from the current user's server credentials, the
     * provider and the device id, with a fixed device=8. It begins with "&" so that it extends the
     * query of the endpoint string it is appended to.
     */
    private String param = "&subscriber="+Global.getUser().getServerUsername()+
            "&provider="+Global.getProvider()+"&password="+Global.getUser().getServerPassword()+
            "&device=8&deviceid="+Global.deviceId;
    private String messagesUrl = Apis.subscribermessagelist+param;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_messaging, container, false);

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The title view belongs to the activity and may be absent, hence the null check.
        TextView textView = getActivity().findViewById(R.id.title);
        if (textView != null) {
            textView.setText(getString(R.string.messaging_text));
            textView.setVisibility(View.VISIBLE);
        }

        // The same header view is hidden again in hideSearchBox.
        getActivity().findViewById(R.id.button_header_back).setVisibility(View.GONE);

        SwrveEvents.sendSwrveEvent("screen.messages");
        // ViewInit must run before the request and the click listener, since both use the list,
        // adapter and dialog it creates.
        ViewInit(view);
        getsubscriberMessages();
        listviewitemClick();
        hideSearchBox();

    }

    private void hideSearchBox() {
        EditText searchBox = getActivity().findViewById(R.id.search_box);
        searchBox.setVisibility(View.GONE);
        ImageView searchButton = getActivity().findViewById(R.id.button_header_back);
        searchButton.setVisibility(View.GONE);
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        // getView is already set when onViewCreated runs, so its window token can be used to close
        // the soft keyboard.
        imm.hideSoftInputFromWindow(getView().getWindowToken(), 0);
    }


    private void ViewInit(View view){

        progressDialog = new ProgressDialog(getContext());
        progressDialog.setMessage(getString(R.string.loading_message));
        messageListview = view.findViewById(R.id.messageList);
        messageArrayList = new ArrayList<>();
        listAdapter = new MessagesAdapter(getContext(), messageArrayList);
        messageListview.setAdapter(listAdapter);


    }

    void listviewitemClick(){
        messageListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // position indexes messageArrayList directly because the adapter maps row
                // positions one to one onto that same list.
                Bundle bundle = new Bundle();
                bundle.putString("Subject",messageArrayList.get(position).getTitle());
                bundle.putString("Message",messageArrayList.get(position).getDescription());
                MessageDetailFragment messageDetailFragment = new MessageDetailFragment();
                messageDetailFragment.setArguments(bundle);
                FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
                fragmentTransaction.replace(R.id.frame, messageDetailFragment);
                // Adding to the back stack is what lets the detail fragment's
                // popBackStackImmediate return to this list.
                fragmentTransaction.addToBackStack(null);
                fragmentTransaction.commit();

            }
        });
    }
    private void getsubscriberMessages() {
       showLoadingDialog();
        VolleyCacheRequest volleyCacheRequest = new VolleyCacheRequest(Request.Method.GET, messagesUrl,
                new Response.Listener<NetworkResponse>() {

                    @Override
                    public void onResponse(NetworkResponse response) {
                        JSONObject messagesObject;
                        try {
                            // Decodes the body with the charset named in the response headers,
                            // falling back to Volley's default when none is given.
                            String responseBody = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
                            // Clearing first makes a reload replace, rather than append to, the
                            // messages already shown.
                            messageArrayList.clear();
                            // Expects {"data":{"messages":[{"subject":...,"text":...}]}}. A
                            // missing key throws JSONException, which ends the loop and skips the
                            // notify, leaving only the dialog to be closed.
                            JSONObject dataObject=(new JSONObject(responseBody)).getJSONObject("data");
                            JSONArray jsonArray = dataObject.getJSONArray("messages");
                            for (int i = 0; i < jsonArray.length(); i++) {
                                messagesObject = jsonArray.getJSONObject(i);

                                GridItems gridItems = new GridItems();
                                gridItems.setTitle(messagesObject.getString("subject"));
                                gridItems.setDescription(messagesObject.getString("text"));

                                messageArrayList.add(gridItems);

                            }
                            listAdapter.notifyDataSetChanged();
                            hideLoading();
                        } catch (UnsupportedEncodingException | JSONException e) {
                            hideLoading();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                hideLoading();
            }
        });
        // Sets an initial timeout of 0 ms together with Volley's default retry count and backoff
        // multiplier.
        volleyCacheRequest.setRetryPolicy(new DefaultRetryPolicy(
                0,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        DemoApplication.getInstance().addToRequestQueue(volleyCacheRequest);



    }

    public void showLoadingDialog() {
        progressDialog.show();
        // Non-cancelable, so the user cannot dismiss the dialog with back while the request is
        // running.
        progressDialog.setCancelable(false);
    }

    public void hideLoading(){
        // The dialog is null until ViewInit runs, so this check lets the lifecycle callbacks below
        // call hideLoading even if the view was never set up.
        if (progressDialog!=null){
            progressDialog.dismiss();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        hideLoading();
    }

    @Override
    public void onStop() {
        super.onStop();
        hideLoading();
    }
}
