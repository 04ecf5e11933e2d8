package org.calribex.mobile.data;

/**
 * One VOD rating of the parental rating list (RatingsXmlParser). isSet tells whether the rating
 * is the subscriber's current limit.
 */
public class Rating {
    private int id;
    private int level;
    private String name;
    private boolean isSet;

    public Rating(int id, int level, String name, boolean isSet) {
        this.id = id;
        this.level = level;
        this.name = name;
        this.isSet = isSet;
    }

    public int getLevel() {
        return level;
    }

    public String getName() {
        return name;
    }

    public boolean isSet() {
        return isSet;
    }

    public void setSet(boolean isSet) {
        this.isSet = isSet;
    }
}
