package tvguide;

/**
 * One guide event, kept as the pending event in epgstate.
 */
public class epgevent {
}
