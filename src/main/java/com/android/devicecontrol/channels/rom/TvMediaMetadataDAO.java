package com.android.devicecontrol.channels.rom;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import java.util.List;

@Dao
public interface TvMediaMetadataDAO {

  /**
   * An empty list when the collection has no videos.
   */
  @Query("SELECT * FROM TvMediaMetaData WHERE collectionId = :collectionId")
  List<TvMediaMetaData> getByCollectionId(String collectionId);

  @Insert(onConflict = OnConflictStrategy.REPLACE)
  void insertAll(TvMediaMetaData... tvMediaMetaData);

  /**
   * Clears the videos of every collection, not of one.
   */
  @Query("DELETE FROM TvMediaMetaData")
  void deleteAll();
}
