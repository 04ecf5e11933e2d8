package org.calribex.mobile.gui;

/**
 * The click listener Parental_ChannelRowLayout implements by its simple name: the view's own
 * View.OnClickListener, named in this package.
 */
public interface OnClickListener extends android.view.View.OnClickListener {
}
