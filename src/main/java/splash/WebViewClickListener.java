package splash;

/**
 * Told by a splash page when the user taps it.
 */
public interface WebViewClickListener {

    /**
     * @param position the zero-based position of the tapped page
     */
    void onWebviewclick(int position);
}
