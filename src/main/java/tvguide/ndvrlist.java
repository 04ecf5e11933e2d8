/*
 * Parcelable holder for one recording entry, matched to a programme by scheduleId and carrying its
 * expiry, status and two format flags; epgparser.buildProgrammeInfo copies these fields into a
 * programme.
 */
package tvguide;

import android.os.Parcel;
import android.os.Parcelable;

public class ndvrlist implements Parcelable {

    private static final String TAG = ndvrlist.class.getSimpleName();

    private long scheduleid;
    private long ndvrexpiry;
    private long recstatus;
    private int ishls;
    private int ismp4;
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
    public void setscheduleid(long scheduleid) {
        this.scheduleid = scheduleid;
    }

    public ndvrlist() {}

    /**
     * Writes three longs and then two ints; the Parcel constructor must read them back in exactly
     * this order, or every later field is misread.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(scheduleid);
        dest.writeLong(ndvrexpiry);
        dest.writeLong(recstatus);
        // Flags are normalised to 0 or 1: a stored ishls of 2, for example, is written as 0.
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
     * Android uses this to rebuild instances, and arrays of them, from a Parcel.
     */
    public static final Parcelable.Creator<ndvrlist> CREATOR
            = new Parcelable.Creator<ndvrlist>() {
        public ndvrlist createFromParcel(Parcel in) {
            return new ndvrlist(in);
        }

        public ndvrlist[] newArray(int size) {
            return new ndvrlist[size];
        }
    };

    /**
     * Reads the fields in the order writeToParcel wrote them, mapping any flag other than 1 back
     * to 0.
     */
    protected ndvrlist(Parcel in) {

        scheduleid = in.readLong();
        ndvrexpiry = in.readLong();
        recstatus = in.readLong();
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
