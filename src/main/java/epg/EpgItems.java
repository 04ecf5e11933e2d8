package epg;

import java.io.Serializable;

/**
 * Element type of GridItems' EPG list. GridItems is Serializable, so its list elements must be
 * too.
 */
public class EpgItems implements Serializable {
}
