package vod;

/**
 * A new-release item as ImageFragmentPagerAdapter pages it: the same fields and getters as a
 * GridItems (image_url, title, description, year, cast, director, time, tokens, sub_time, rating,
 * id, hasTrailer, rated, season, episode).
 */
public class NewReleasesItem extends GridItems {
}
