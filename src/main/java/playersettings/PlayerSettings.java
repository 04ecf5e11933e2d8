package playersettings;

import com.google.gson.Gson;

import java.util.List;

/**
 * The portal's player settings answer: {"status":0,"data":{"ui":{"features":[...]}}}.
 * toString() gives the same JSON back, so the saved settings can be parsed again.
 */
public class PlayerSettings {

    private int status;
    private Data data;

    public int getStatus() {
        return status;
    }

    public Data getData() {
        return data;
    }

    @Override
    public String toString() {
        return new Gson().toJson(this);
    }

    public static class Data {
        private Ui ui;

        public Ui getUi() {
            return ui;
        }
    }

    public static class Ui {
        private List<Feature> features;

        public List<Feature> getFeatures() {
            return features;
        }
    }
}
