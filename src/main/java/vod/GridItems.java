/*
 * Holds one catalogue or channel entry, mostly as String fields with plain getters and setters,
 * and travels between components as a Parcelable; Serializable is also declared. The Parcel
 * constructor and writeToParcel must handle the same fields, in the same order and with the same
 * types, and CREATOR calls that constructor to rebuild an item. Equality and hashing depend on id
 * alone. epgItemsArrayList is never parcelled, so a parcelled copy has it null.
 */
package vod;

import android.os.Parcel;
import android.os.Parcelable;

import epg.EpgItems;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Objects;

public class GridItems  implements Parcelable,Serializable {
   /**
    * Values that look numeric, such as year, rating and rated, are stored as text; the grid
    * adapters pass rated to the database handler's rating lookup.
    */
   private String id,image_url,title,description,time,year,cast,director,tokens,sub_time,url,play_url,rating,rated,Channelicon;
    private String hasTrailer,season,episode,episodetitle,episodesList,thumbnail,categories;
    private String intro,parameter,locked,watermark,endTime;
    /**
     * Left out of writeToParcel and the Parcel constructor, so it is null after a parcel round
     * trip; toString still prints it.
     */
    private ArrayList<EpgItems> epgItemsArrayList;
    /**
     * Int flag parcelled with writeInt; two getter and setter pairs read and write this same
     * field.
     */
    private int isAdvertisement;
    /**
     * Returns the same static CREATOR instance the platform finds by its field name when
     * unparcelling.
     */
    public static Creator<GridItems> getCREATOR() {
        return CREATOR;
    }

    /**
     * Both are parcelled with writeInt and default to 0 if never set.
     */
    private int channelNumber,iptvID;
    /**
     * Parcelled as a single byte, 1 for true and 0 for false.
     */
    private boolean isDeeplink;

    /**
     * Written with writeTypedList and rebuilt through CategoryIds.CREATOR; a null list is read
     * back as null.
     */
    private ArrayList<CategoryIds> categoryIds;
    private String thumbnail2,banner,preview;
    private int tempIcon;
    /**
     * Reads in exactly the order writeToParcel writes. For example, Channelicon is the fourth
     * string, between title and description, and channelNumber is an int between watermark and
     * endTime. A field added to one method at a different position from the other shifts every
     * later read onto the wrong value.
     */
    protected GridItems(Parcel in) {
        id = in.readString();
        image_url = in.readString();
        title = in.readString();
        Channelicon = in.readString();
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
        episodesList = in.readString();
        thumbnail = in.readString();
        intro = in.readString();
        locked = in.readString();
        categories = in.readString();
        watermark = in.readString();
        channelNumber = in.readInt();
        endTime = in.readString();
        isAdvertisement = in.readInt();
        iptvID = in.readInt();
        parameter=in.readString();
        thumbnail2 = in.readString();
        banner = in.readString();
        preview = in.readString();
        tempIcon = in.readInt();
        // Any nonzero byte reads as true.
        isDeeplink = in.readByte() != 0;
        categoryIds = in.createTypedArrayList(CategoryIds.CREATOR);
    }

    /**
     * This order fixes the parcel layout the Parcel constructor reads back; flags is not used, and
     * null strings come back as null.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(image_url);
        dest.writeString(title);
        dest.writeString(Channelicon);
        dest.writeString(description);
        dest.writeString(time);
        dest.writeString(year);
        dest.writeString(cast);
        dest.writeString(director);
        dest.writeString(tokens);
        dest.writeString(sub_time);
        dest.writeString(url);
        dest.writeString(play_url);
        dest.writeString(rating);
        dest.writeString(rated);
        dest.writeString(hasTrailer);
        dest.writeString(season);
        dest.writeString(episode);
        dest.writeString(episodetitle);
        dest.writeString(episodesList);
        dest.writeString(thumbnail);
        dest.writeString(intro);
        dest.writeString(locked);
        dest.writeString(categories);
        dest.writeString(watermark);
        dest.writeInt(channelNumber);
        dest.writeString(endTime);
        dest.writeInt(isAdvertisement);
        dest.writeInt(iptvID);
        dest.writeString(parameter);
        dest.writeString(thumbnail2);
        dest.writeString(banner);
        dest.writeString(preview);
        dest.writeInt(tempIcon);
        dest.writeByte((byte) (isDeeplink ? 1 : 0));
        // The list goes last and the constructor reads it last, after the deeplink byte.
        dest.writeTypedList(categoryIds);
    }

    /**
     * Rebuilds items from a parcel through the protected constructor; newArray returns an array of
     * the given size filled with nulls.
     */
    public static final Creator<GridItems> CREATOR = new Creator<GridItems>() {
        @Override
        public GridItems createFromParcel(Parcel in) {
            return new GridItems(in);
        }

        @Override
        public GridItems[] newArray(int size) {
            return new GridItems[size];
        }
    };

    public int getTempIcon() {
        return tempIcon;
    }

    public void setTempIcon(int tempIcon) {
        this.tempIcon = tempIcon;
    }

    public int getIsAdvertisement() {
        return isAdvertisement;
    }

    public void setIsAdvertisement(int isAdvertisement) {
        this.isAdvertisement = isAdvertisement;
    }

    public String getBanner() {
        return banner;
    }

    public void setBanner(String banner) {
        this.banner = banner;
    }

    public String getPreview() {
        return preview;
    }

    public void setPreview(String preview) {
        this.preview = preview;
    }

    public String getThumbnail2() {
        return thumbnail2;
    }

    public void setThumbnail2(String thumbnail2) {
        this.thumbnail2 = thumbnail2;
    }

    public String getParameter() {
        return parameter;
    }

    public void setParameter(String parameter) {
        this.parameter = parameter;
    }


    public int getIptvID() {
        return iptvID;
    }

    public void setIptvID(int iptvID) {
        this.iptvID = iptvID;
    }


    /**
     * Returns the same int as getIsAdvertisement, and setAdvertisement writes the same field as
     * setIsAdvertisement.
     */
    public int isAdvertisement() {
        return isAdvertisement;
    }

    public void setAdvertisement(int advertisement) {
        isAdvertisement = advertisement;
    }

    public boolean isDeeplink() {
        return isDeeplink;
    }

    public void setDeeplink(boolean deeplink) {
        isDeeplink = deeplink;
    }

    /**
     * Text for logging; it leaves out parameter, thumbnail2, banner, preview, tempIcon, iptvID,
     * isAdvertisement and isDeeplink.
     */
    @Override
    public String toString() {
        return "GridItems{" +
                "id='" + id + '\'' +
                ", image_url='" + image_url + '\'' +
                ", title='" + title + '\'' +
                ", Channelicon='" + Channelicon + '\'' +
                ", description='" + description + '\'' +
                ", time='" + time + '\'' +
                ", year='" + year + '\'' +
                ", cast='" + cast + '\'' +
                ", director='" + director + '\'' +
                ", tokens='" + tokens + '\'' +
                ", sub_time='" + sub_time + '\'' +
                ", url='" + url + '\'' +
                ", play_url='" + play_url + '\'' +
                ", rating='" + rating + '\'' +
                ", rated='" + rated + '\'' +
                ", hasTrailer='" + hasTrailer + '\'' +
                ", season='" + season + '\'' +
                ", episode='" + episode + '\'' +
                ", episodetitle='" + episodetitle + '\'' +
                ", episodesList='" + episodesList + '\'' +
                ", thumnbnail='" + thumbnail + '\'' +
                ", intro='" + intro + '\'' +
                ", locked='" + locked + '\'' +
                ", categories='" + categories + '\'' +
                ", watermark='" + watermark + '\'' +
                ", channelNumber=" + channelNumber +
                ", endTime='" + endTime + '\'' +
                ", epgItemsArrayList=" + epgItemsArrayList +
                ", categoryIds=" + categoryIds +
                '}';
    }

    /**
     * Returns the stored list itself, so changes made through it change this item.
     */
    public ArrayList<EpgItems> getEpgItemsArrayList() {
        return epgItemsArrayList;
    }

    public void setEpgItemsArrayList(ArrayList<EpgItems> epgItemsArrayList) {
        this.epgItemsArrayList = epgItemsArrayList;
    }

    public String getEndTime() {
        return endTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public int getChannelNumber() {
        return channelNumber;
    }

    public void setChannelNumber(int channelNumber) {
        this.channelNumber = channelNumber;
    }

    public void setChannelicon(String channelicon) {
        Channelicon = channelicon;
    }

    public String getChannelicon() {
        return Channelicon;
    }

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

    public void setImage_url (String image_url) {
        this.image_url = image_url;
    }
    public void setTitle (String title) {
        this.title = title;
    }
    public String getImage_url() { return image_url;}

    public String getTitle() { return title;}
    public void setId (String id) {
        this.id = id;
    }
    public String getId() { return id;}

    public String getCast() { return cast;}

    public String getDescription() { return description;}

    public String getDirector() { return director;}

    public String getTime() { return time;}

    public String getYear() { return year;}

    public void setCast (String cast) {
        this.cast = cast;
    } public void setDescription (String description) {
        this.description = description;
    }
    public void setDirector (String director) {
        this.director = director;
    }
    public void setTime (String time) {
        this.time = time;
    }
    public void setYear (String year) {
        this.year = year;
    }
    public void setTokens (String tokens) {
        this.tokens = tokens;
    }
    public String getTokens() { return tokens;}
    public void setSub_time (String sub_time) {
        this.sub_time = sub_time;
    }
    public String getSub_time() { return sub_time;}
    public void setPlay_url (String play_url) {
        this.play_url = play_url;
    }
    public String getPlay_url() { return play_url;}
    public void setUrl (String url) {
        this.url = url;
    }
    public String getUrl() { return url;}
    public void setRating (String rating) {
        this.rating = rating;
    }
    public String getRating() { return rating;}
    /**
     * Read by the grid adapters on each bind; the handler's level for this value must parse as a
     * decimal integer there.
     */
    public String getRated() { return rated;}
    public void setRated (String rated) {
        this.rated = rated;
    }
    public void setHasTrailer (String hasTrailer) {
        this.hasTrailer = hasTrailer;
    }
    public String getHasTrailer() { return hasTrailer;}
    public String getLocked() { return locked;}
    public void setLocked (String locked) {
        this.locked = locked;
    }
    public ArrayList<CategoryIds> getCategoryIds() {
        return categoryIds;
    }
    public void setCategoryIds(ArrayList<CategoryIds> categoryIds) {
        this.categoryIds = categoryIds;
    }
    public String getCategories() { return categories;}
    public void setCategories (String categories) {
        this.categories = categories;
    }
    public String getThumbnail() { return thumbnail;}
    public void setThumbnail (String thumbnail) {
        this.thumbnail = thumbnail;
    }
    public String getEpisodesList() { return episodesList;}
    public void setEpisodesList (String episodesList) {
        this.episodesList = episodesList;
    }
    public String getWatermark() { return watermark;}
    public void setWatermark (String watermark) {
        this.watermark = watermark;
    }
    /**
     * For building an item through the setters: every String starts null, every int 0 and
     * isDeeplink false.
     */
    public GridItems() {
    }

    /**
     * Zero reports that the parcel carries no special objects such as file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }


    /**
     * Reads only a subset of the fields, in a different order than writeToParcel.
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
        thumbnail = in.readString();

    }
    /**
     * Only id is compared, with Objects.equals, so two null ids match too; items with id "5" but
     * different titles are equal, and ArrayList.contains or indexOf treats them as one entry.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof GridItems)) return false;
        GridItems items = (GridItems) o;
        return Objects.equals(id, items.id);
    }

    /**
     * Hashed on id alone to agree with equals; changing id while the item is in a HashSet or is a
     * HashMap key leaves it filed under its old hash.
     */
    @Override
    public int hashCode() {
        return Objects.hash(id);
    }
}
