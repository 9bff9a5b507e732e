/*
 * Plain data holder for one video entry: its index, channel, title, video id and thumbnail.
 */
package de.britevex.migraene_app.model;

public class YoutubeVideo {
  public int index;
  public String channel;
  public String title;
  public String videoId;
  public String thumb;
}
