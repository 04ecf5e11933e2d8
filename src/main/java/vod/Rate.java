package vod;

/**
 * Type of VodChannelList's unused field "ra". Nothing reads or calls it, so it has no members.
 */
public class Rate {
}
