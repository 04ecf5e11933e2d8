/*
 * Holds one scheduled show: channel, programme and schedule ids, start and end times, name,
 * synopsis, two image URLs and the recording fields copied from an ndvrlist entry. epgparser fills
 * it through the setters and stores it in its map and database. It travels between Android
 * components as a Parcelable, written and read back in one fixed field order.
 */
package tvguide;

import android.os.Parcel;
import android.os.Parcelable;

import java.net.URI;
import java.net.URISyntaxException;

public class programme implements Parcelable {

    private static final String TAG = programme.class.getSimpleName();

    private long channelId;
    private long programid;
    private long scheduleid;
    /**
     * Start and end hold whatever numbers the feed sent; epgparser's request windows are in
     * seconds since the epoch.
     */
    private long startTime;
    private long endTime;
    private String showName;
    private String synopsis;
    /**
     * epgparser puts the thumbnail-width image in imageurl and the banner-width one in bgimageurl;
     * either may be empty when the feed had no matching image.
     */
    private String imageurl;
    private String bgimageurl;

    /**
     * Recording fields, all zero when epgparser.buildProgrammeInfo found no matching recording
     * entry.
     */
    private long ndvrexpiry;
    private long recstatus;
    /**
     * isNDVR is set to 1 only when a recording entry with the same scheduleId was found.
     */
    private int isNDVR;
    private int ishls;
    private int ismp4;


    public long getchannelid() {
        return channelId;
    }

    public void setchannelid(long channelId) {
        this.channelId = channelId;
    }

    public long getprogramid() {
        return programid;
    }

    public void setprogramid(long programid) {
        this.programid = programid;
    }

    public long getscheduleid() {
        return scheduleid;
    }

    public long getndvrexpiry() {
        return ndvrexpiry;
    }

    public long getrecstatus(){
        return recstatus;
    }

    public int getishls(){
        return ishls;
    }

    public int getismp4(){
        return ismp4;
    }

    public int getisNDVR(){
        return isNDVR;
    }


    public void setndvrexpiry(long ndvrexpiry){
        this.ndvrexpiry = ndvrexpiry;
    }

    public void setrecstatus(long recstatus){
        this.recstatus = recstatus;
    }

    public void setishls(int ishls){
        this.ishls = ishls;
    }
    public void setismp4(int ismp4){
        this.ismp4 = ismp4;
    }

    public void setisNDVR(int isNDVR){
        this.isNDVR = isNDVR;
    }

    public void setscheduleid(long scheduleid) {
        this.scheduleid = scheduleid;
    }

    public void setstartTime(long startTime) {
        this.startTime = startTime;
    }

    public long getstartTime(){
        return this.startTime;
    }

    public void setendTime(long endTime) {
        this.endTime = endTime;
    }

    public long getendTime(){
        return this.endTime ;
    }

    public String getshowName(){
        return showName;
    }

    public void setshowName(String showName) {
        this.showName = showName;
    }
    public String getsynopsis(){
        return synopsis;
    }

    public void setsynopsis(String synopsis){
        this.synopsis = synopsis;
    }

    public String getimageurl(){
        return imageurl;
    }

    public void setimageurl(String imageurl){
        this.imageurl = imageurl;
    }

    public String getbgimageurl(){
        return bgimageurl;
    }

    public void setbgimageurl(String bgimageurl){
        this.bgimageurl = bgimageurl;
    }


    /**
     * Fields keep Java defaults, 0 and null, until set.
     */
    public programme() {}

    /**
     * Returns null when there is no stored link or it is not valid URI syntax. An empty link parses
     * as an empty relative URI.
     */
    public URI getProgrammeImageURI() {
        if (getimageurl() == null) {
            return null;
        }
        try {
            return new URI(getimageurl());
        } catch (URISyntaxException e) {
            return null;
        }
    }

    @Override
    public String toString() {
        return "programme{" +
                "channelId=" + channelId +
                "programid=" + programid +
                "schduleid=" + scheduleid +
                ", startTime='" + startTime + '\'' +
                ", endTime='" + endTime + '\'' +
                ", showName='" + showName + '\'' +
                ", synopsis='" + synopsis + '\'' +
                ", imageurl='" + imageurl + '\'' +
                ", bgimageurl='" + bgimageurl + '\'' +
                ", ndvrexpiry='" + ndvrexpiry + '\'' +
                ", recstatus='" + recstatus + '\'' +
                ", isNDVR='" + isNDVR + '\'' +
                ", ishls='" + ishls + '\'' +
                ", ismp4='" + ismp4 + '\'' +
                '}';
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(channelId);
        dest.writeLong(programid);
        dest.writeLong(scheduleid);
        dest.writeLong(startTime);
        dest.writeLong(endTime);
        // writeString accepts null, and readString returns it as null again.
        dest.writeString(showName);
        dest.writeString(synopsis);
        dest.writeString(imageurl);
        dest.writeString(bgimageurl);
        dest.writeLong(ndvrexpiry);
        dest.writeLong(recstatus);
        // Each flag is written as 1 only if it equals 1, so any other value comes back as 0.
        if(1 == isNDVR)
            dest.writeInt(1);
        else
            dest.writeInt(0);
        if(1 == ishls)
            dest.writeInt(1);
        else
            dest.writeInt(0);
        if(1 == ismp4)
            dest.writeInt(1);
        else
            dest.writeInt(0);

    }

    /**
     * Android uses this to recreate programmes, and arrays of them, from a Parcel.
     */
    public static final Parcelable.Creator<programme> CREATOR
            = new Parcelable.Creator<programme>() {
        public programme createFromParcel(Parcel in) {
            return new programme(in);
        }

        public programme[] newArray(int size) {
            return new programme[size];
        }
    };

    /**
     * Mirrors writeToParcel field by field; a mismatch in order shifts every following value.
     */
    protected programme(Parcel in) {
        channelId = in.readLong();
        programid = in.readLong();
        scheduleid = in.readLong();
        startTime = in.readLong();
        endTime = in.readLong();
        showName = in.readString();
        synopsis = in.readString();
        imageurl = in.readString();
        bgimageurl = in.readString();
        ndvrexpiry = in.readLong();
        recstatus = in.readLong();
        if(in.readInt() == 1)
            isNDVR = 1;
        else
            isNDVR = 0;
        if(in.readInt() == 1)
            ishls = 1;
        else
            ishls = 0;
        if(in.readInt() == 1)
            ismp4 = 1;
        else
            ismp4 = 0;
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
