/*
 * Data holder for one episode: string fields with getters and setters, plus a category list. It
 * can be passed between Android components as a Parcelable, where writeToParcel and readFromParcel
 * must handle the same fields in the same order. It is also marked Serializable. The CREATOR field
 * lets the platform rebuild instances through the Parcel constructor.
 */
package vod;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;
import java.util.ArrayList;

public class Episodes implements Parcelable, Serializable {

    /**
     * Every field is a string, including numeric-looking ones such as time, year, rating, season
     * and episode.
     */
    private String id;
    private String image_url;
    private String title;
    private String description;
    private String time;
    private String year;
    private String cast;
    private String director;
    private String tokens;
    private String sub_time;
    private String url;
    private String play_url;
    private String rating;
    private String rated;
    private String hasTrailer;
    private String season;
    private String episode;
    private String episodetitle;
    /**
     * intro is neither written to nor read from a parcel, so a copy rebuilt from a parcel has it
     * null.
     */
    private String intro;

    public String getIntro() {
        return intro;
    }

    public void setIntro(String intro) {
        this.intro = intro;
    }

    public String getEpisodetitle() {
        return episodetitle;
    }

    public void setEpisodetitle(String episodetitle) {
        this.episodetitle = episodetitle;
    }

    public String getSeason() {
        return season;
    }

    public void setSeason(String season) {
        this.season = season;
    }


    public String getEpisode() {
        return episode;
    }

    public void setEpisode(String episode) {
        this.episode = episode;
    }

    public void setImage_url(String image_url) {
        this.image_url = image_url;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getImage_url() {
        return image_url;
    }

    public String getTitle() {
        return title;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }

    public String getCast() {
        return cast;
    }

    public String getDescription() {
        return description;
    }

    public String getDirector() {
        return director;
    }

    public String getTime() {
        return time;
    }

    public String getYear() {
        return year;
    }

    public void setCast(String x) {
        cast = x;
    }

    public void setDescription(String s) {
        description = s;
    }

    public void setDirector(String s) {
        director = s;
    }

    public void setTime(String s) {
        time = s;
    }

    public void setYear(String s) {
        year = s;
    }

    public void setTokens(String s) {
        tokens = s;
    }

    public String getTokens() {
        return tokens;
    }

    public void setSub_time(String s) {
        sub_time = s;
    }

    public String getSub_time() {
        return sub_time;
    }

    public void setPlay_url(String s) {
        play_url = s;
    }

    public String getPlay_url() {
        return play_url;
    }

    public void setUrl(String s) {
        url = s;
    }

    public String getUrl() {
        return url;
    }

    public void setRating(String s) {
        rating = s;
    }

    public String getRating() {
        return rating;
    }

    public String getRated() {
        return rated;
    }

    public void setRated(String s) {
        rated = s;
    }

    public void setHasTrailer(String s) {
        hasTrailer = s;
    }

    public String getHasTrailer() {
        return hasTrailer;
    }

    /**
     * categoryIds is not parcelled either, so after a parcel round trip it is null.
     */
    private ArrayList<CategoryIds> categoryIds;

    public ArrayList<CategoryIds> getCategoryIds() {
        return categoryIds;
    }

    public void setCategoryIds(ArrayList<CategoryIds> categoryIds) {
        this.categoryIds = categoryIds;
    }

    /**
     * Leaves every field null until setters are called.
     */
    public Episodes() {

    }

    /**
     * Fills the fields from a parcel produced by writeToParcel.
     */
    public Episodes(Parcel in) {
        readFromParcel(in);
    }

    /**
     * The platform uses this to recreate Episodes from a parcel. newArray returns a typed array of
     * nulls of the requested size.
     */
    public static final Parcelable.Creator<Episodes> CREATOR = new Parcelable.Creator<Episodes>() {
        public Episodes createFromParcel(Parcel in) {
            return new Episodes(in);
        }

        public Episodes[] newArray(int size) {
            return new Episodes[size];
        }
    };

    /**
     * Reads eighteen strings in exactly the order writeToParcel writes them. Adding, removing or
     * reordering a field on one side only shifts every later value into the wrong field.
     */
    public void readFromParcel(Parcel in) {

        id = in.readString();
        image_url = in.readString();
        title = in.readString();
        description = in.readString();
        time = in.readString();
        year = in.readString();
        cast = in.readString();
        director = in.readString();
        tokens = in.readString();
        sub_time = in.readString();
        url = in.readString();
        play_url = in.readString();
        rating = in.readString();
        rated = in.readString();
        hasTrailer = in.readString();
        season = in.readString();
        episode = in.readString();
        episodetitle = in.readString();

    }

    @Override
    public int describeContents() {
        // Returns 0 because the parcel carries no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {

        // This write order defines the parcel layout that readFromParcel mirrors; the flags
        // argument is not used.
        parcel.writeString(id);
        parcel.writeString(image_url);
        parcel.writeString(title);
        parcel.writeString(description);
        parcel.writeString(time);
        parcel.writeString(year);
        parcel.writeString(cast);
        parcel.writeString(director);
        parcel.writeString(tokens);
        parcel.writeString(sub_time);
        parcel.writeString(url);
        parcel.writeString(play_url);
        parcel.writeString(rating);
        parcel.writeString(rated);
        parcel.writeString(hasTrailer);
        parcel.writeString(season);
        parcel.writeString(episode);
        parcel.writeString(episodetitle);



    }
}
