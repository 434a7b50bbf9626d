/*
 * Room data-access methods for the AppEntity table. They read all rows or one row by uid, delete
 * all rows, rows by package name or rows in a list of uids, and insert a row, replacing any row
 * that already has the same key.
 */
package com.android.devicecontrol.database;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import java.util.List;

@Dao
public interface AppEntityDAO {

  @Query("SELECT * FROM AppEntity")
  List<AppEntity> getAll();

  @Query("DELETE FROM AppEntity")
  void deleteAll();

  @Query("DELETE FROM AppEntity WHERE package_name = :packageName")
  void deleteByPackageName(String packageName);

  @Query("DELETE FROM AppEntity WHERE uid IN (:AppIds)")
  void deleteInIds(List<String> AppIds);

  @Query("SELECT * FROM AppEntity WHERE uid = :id")
  AppEntity getById(String id);

  @Insert(onConflict = OnConflictStrategy.REPLACE)
  void insert(AppEntity appEntity);

}
