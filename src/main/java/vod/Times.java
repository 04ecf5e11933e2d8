package vod;

/**
 * One row of the EPG cache hours (DatabaseHandler.timesList): the hour the cache was filled and the
 * window it covers, all in epoch seconds.
 */
public class Times {
    private long current_hour;
    private long start_time;
    private long end_time;

    public long getCurrent_hour() {
        return current_hour;
    }

    public void setCurrent_hour(long current_hour) {
        this.current_hour = current_hour;
    }

    public void setStart_time(long start_time) {
        this.start_time = start_time;
    }

    public long getEnd_time() {
        return end_time;
    }

    public void setEnd_time(long end_time) {
        this.end_time = end_time;
    }
}
