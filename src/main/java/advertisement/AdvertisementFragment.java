package advertisement;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import org.calribex.mobile.R;
import org.calribex.mobile.javascript.MatrixViewerInterface;

/**
 * Shows an advertisement's redirect page inside the app. Callers (HomeFragment, IptvFragment) put
 * the page address in the "url" argument and place this fragment in R.id.fragmentContainer with a
 * back stack entry, so Back closes it.
 */
public class AdvertisementFragment extends Fragment {

    private WebView advertisementWebView;

    public static AdvertisementFragment newInstance(Bundle bundle) {
        AdvertisementFragment advertisementFragment = new AdvertisementFragment();
        advertisementFragment.setArguments(bundle);
        return advertisementFragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_advertisement, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        advertisementWebView = view.findViewById(R.id.advertisementWebView);
        advertisementWebView.getSettings().setJavaScriptEnabled(true);
        // CustomWebView opens the page's links in this view and hands stream links to the player;
        // the page's script plays a video through MatrixViewerInterface.
        advertisementWebView.addJavascriptInterface(new MatrixViewerInterface(), "MatrixViewerInterface");
        if (getArguments() != null && getArguments().getString("url") != null) {
            advertisementWebView.loadUrl(getArguments().getString("url"));
        }
    }

    @Override
    public void onDestroyView() {
        if (advertisementWebView != null) {
            advertisementWebView.stopLoading();
        }
        super.onDestroyView();
    }
}
