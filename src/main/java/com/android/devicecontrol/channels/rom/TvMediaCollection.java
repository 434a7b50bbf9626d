package com.android.devicecontrol.channels.rom;

import androidx.annotation.NonNull;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

/**
 * The help-video channel as stored: its id (also the channel's internal provider id), title and
 * description.
 */
@Entity
public class TvMediaCollection {
  /**
   * Inserting a collection with an existing id replaces the stored row, per the DAO's REPLACE
   * strategy.
   */
  @PrimaryKey
  @NonNull
  public String id;
  public String title;
  public String description;
}
