package com.android.devicecontrol.channels.rom;

import androidx.room.Dao;
import androidx.room.Delete;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

@Dao
public interface TvMediaCollectionDAO {

  /**
   * Returns null when no collection has this id.
   */
  @Query("SELECT * FROM TvMediaCollection WHERE id = :id")
  TvMediaCollection getById(String id);

  @Insert(onConflict = OnConflictStrategy.REPLACE)
  void insert(TvMediaCollection tvMediaCollection);

  /**
   * Deletes by primary key only; the collection's videos are not removed.
   */
  @Delete
  void delete(TvMediaCollection tvMediaCollection);
}
