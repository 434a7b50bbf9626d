package com.android.devicecontrol.channels.rom;

import androidx.annotation.NonNull;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

/**
 * One help video of a channel: its id (the program's content id), the id of its collection, and
 * what the preview program shows.
 */
@Entity
public class TvMediaMetaData {
  @PrimaryKey
  @NonNull
  public String id;
  /**
   * Matches TvMediaCollection.id; no foreign key is declared, so the videos are found by this
   * value alone.
   */
  public String collectionId;
  public String title;
  public String contentUrl;
  public String thumbnailUrl;
}
