package playersettings;

import java.util.List;

/**
 * One switchable part of the player's UI, for example {"feature":"home","enabled":true,"features":[...]}.
 */
public class Feature {

    private String feature;
    public boolean enabled;
    private List<Feature> features;

    public String getFeature() {
        return feature;
    }

    public List<Feature> getFeatures() {
        return features;
    }
}
