package messaging;

/**
 * Implemented by the host activity: MessageDetailFragment's menu button asks it to open the
 * navigation menu.
 */
public interface DrawerListener {
    void onMenuButtonClick();
}
