/*
 * Describes one screen on the app's page stack by its id, an optional content id and a type
 * derived from the id. The id constants name individual screens and the type constants group them.
 * getTypeFromId maps each id to its group so that touch code can test a single type.
 */
package org.calribex.mobile;

public class GuiPage {

	public final static int PAGE_ID_IPTV = 0;
    public final static int PAGE_ID_VOD = 1;
    public final static int PAGE_ID_GUIDE = 2;
    public final static int PAGE_ID_MESSAGING = 3;

    public final static int PAGE_ID_VOD_GENRE = 4;
    public final static int PAGE_ID_VOD_GENRE_CONTENT = 5;
    public final static int PAGE_ID_VOD_CHANNEL = 6;
    public final static int PAGE_ID_VOD_CHANNEL_CONTENT = 7;
    public final static int PAGE_ID_VOD_GENRE_CONTENT_INFO = 8;
    public final static int PAGE_ID_VOD_CHANNEL_CONTENT_INFO = 9;

    public final static int PAGE_ID_GUIDE_CONTENT = 10;
    public final static int PAGE_ID_MESSAGING_CONTENT = 11;

    public final static int PAGE_TYPE_INVALID 	  = -1;
    public final static int PAGE_TYPE_IPTV        = 0;
    public final static int PAGE_TYPE_VOD         = 1;
    public final static int PAGE_TYPE_GUIDE       = 2;
    public final static int PAGE_TYPE_MESSAGING   = 3;
	
	public int id;
	public int type;
	public String contentId;

	/**
	 * The type is fixed from the id at construction; id and type are public, so a later change to
	 * id does not update type.
	 */
	GuiPage(int page_id, String content_id) {
		id = page_id;
		contentId = content_id;
		type = getTypeFromId(id);
	}

	/**
	 * Example: PAGE_ID_VOD_CHANNEL_CONTENT (7) gives PAGE_TYPE_VOD (1), and any id outside 0 to 11
	 * gives PAGE_TYPE_INVALID (-1).
	 */
	static int getTypeFromId(int page_id) {
		int type;
		switch (page_id) {
			case PAGE_ID_IPTV:
				type = PAGE_TYPE_IPTV;
				break;
			case PAGE_ID_VOD:
			case PAGE_ID_VOD_GENRE:
			case PAGE_ID_VOD_GENRE_CONTENT:
			case PAGE_ID_VOD_CHANNEL:
			case PAGE_ID_VOD_CHANNEL_CONTENT:
			case PAGE_ID_VOD_GENRE_CONTENT_INFO:
			case PAGE_ID_VOD_CHANNEL_CONTENT_INFO:
				type = PAGE_TYPE_VOD;
				break;
			case PAGE_ID_GUIDE:
			case PAGE_ID_GUIDE_CONTENT:
				type = PAGE_TYPE_GUIDE;
				break;
			case PAGE_ID_MESSAGING:
			case PAGE_ID_MESSAGING_CONTENT:
				type = PAGE_TYPE_MESSAGING;
				break;
			default:
				type = PAGE_TYPE_INVALID;
		}
		return type;
	}
}
