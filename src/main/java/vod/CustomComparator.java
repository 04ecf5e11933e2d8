/*
 * Orders GridItems by episode number ascending, parsing each episode string as an int.
 */
package vod;

import java.util.Comparator;

class CustomComparator implements Comparator<GridItems> {
    @Override
    public int compare(GridItems o1, GridItems o2) {
        // Compares numbers rather than text, so "2" sorts before "10".
        return Integer.parseInt(o1.getEpisode())-Integer.parseInt(o2.getEpisode());
    }
}
