package splash;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.google.android.exoplayer2.demo.DemoApplication;

import java.util.List;

import org.calribex.mobile.R;

/**
 * One page of the splash messages: shows message "position" of DemoApplication's splash message
 * list (the page's address) in a web view. A tap on the page tells the listener.
 */
public class SplashFragment extends Fragment {

    private WebViewClickListener listener;
    private int position;

    public SplashFragment() {
    }

    public SplashFragment newInstance(Bundle args, WebViewClickListener listener) {
        SplashFragment fragment = new SplashFragment();
        fragment.setArguments(args);
        fragment.listener = listener;
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.splash_page, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        if (getArguments() != null)
            position = getArguments().getInt("position");
        // A page restored by the pager after recreation has lost its listener; the pager fragment
        // that holds it is the listener.
        if (listener == null && getParentFragment() instanceof WebViewClickListener)
            listener = (WebViewClickListener) getParentFragment();

        WebView webView = (WebView) view.findViewById(R.id.splashWebView);
        webView.setWebViewClient(new WebViewClient());
        webView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP)
                    v.performClick();
                return false;
            }
        });
        webView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null)
                    listener.onWebviewclick(position);
            }
        });

        List<String> messages = DemoApplication.getInstance().getSplashMessage();
        if (messages != null && position < messages.size())
            webView.loadUrl(messages.get(position));
    }
}
