/*
 * Shows a single message whose subject and body arrive as HTML strings in the fragment's arguments
 * under "Subject" and "Message", and wires its navigation. onAttach keeps the host as a
 * DrawerListener. onViewCreated then finds the views, fills the text, sets the listeners and
 * applies a font from assets, in that order because setMessageText and ButtonListener use the
 * fields initView assigns. The back button and a tap on the subject both pop the back stack, while
 * the menu button forwards to the host's listener.
 */
package messaging;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import java.util.Locale;

import org.calribex.mobile.R;

public class MessageDetailFragment extends Fragment {
    DrawerListener mDrawerListener;
    TextView message_subject,message_text;
    public Button menuButton,back_button;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try{
            // If the host does not implement DrawerListener, the cast throws, the exception is
            // swallowed and the field stays null.
            mDrawerListener=(DrawerListener) context;
        }catch(ClassCastException e){

        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_message_detail, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initView(view);
        setMessageText();
        ButtonListener();
        // Looked up here rather than in initView, and setTextView may later reassign this same
        // field from another view.
        menuButton = view.findViewById(R.id.menu_button);
            menuButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mDrawerListener.onMenuButtonClick();
                }
            });

        message_subject.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getFragmentManager().popBackStackImmediate();
            }
        });

        // Locale.US keeps the formatted asset path "fonts/dist.otf" free of locale-specific
        // formatting. Only the two buttons get the font, not the subject or body text.
        Typeface myTypeface = Typeface.createFromAsset(getContext().getApplicationContext().getAssets(), String.format(Locale.US, "fonts/%s", "dist.otf"));
        menuButton.setTypeface(myTypeface);
        back_button.setTypeface(myTypeface);
    }

    void initView(View view){
        message_subject = view.findViewById(R.id.message_subject);
        message_text = view.findViewById(R.id.message_text);
        back_button = view.findViewById(R.id.back_button);
    }

    void setMessageText(){
        if (getArguments().getString("Message")!=null){
            // From API 24 the flagged fromHtml overload is used, because older releases only have
            // the single-argument form. SPANNABLE stores the text so its spans can be changed
            // later.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                message_text.setText(Html.fromHtml(getArguments().getString("Message"), Html.FROM_HTML_MODE_LEGACY), TextView.BufferType.SPANNABLE);

            } else {
                message_text.setText(Html.fromHtml(getArguments().getString("Message")), TextView.BufferType.SPANNABLE);
            }
        }

        // Each key is checked for null on its own, so a missing subject leaves the layout's
        // default text while the body is still filled.
        if (getArguments().getString("Subject")!=null){
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                message_subject.setText(Html.fromHtml(getArguments().getString("Subject"), Html.FROM_HTML_MODE_LEGACY), TextView.BufferType.SPANNABLE);

            } else {
                message_subject.setText(Html.fromHtml(getArguments().getString("Subject")), TextView.BufferType.SPANNABLE);
            }
        }

    }

    /**
     * Looks up menu_button in the given view, stores it in menuButton and sets its label. Any
     * exception, such as the null-pointer one thrown when the view has no such id, is printed and
     * ignored.
     */
    public void setTextView(String text, View view){
        try {
            menuButton = view.findViewById(R.id.menu_button);
            menuButton.setText(text);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    void ButtonListener(){
        back_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getFragmentManager().popBackStackImmediate();
            }
        });
    }
}
