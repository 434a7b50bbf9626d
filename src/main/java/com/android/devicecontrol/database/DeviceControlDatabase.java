/*
 * Room database holding the AppEntity table at schema version 1, reached through appEntityDAO.
 */
package com.android.devicecontrol.database;

import androidx.room.Database;
import androidx.room.RoomDatabase;

@Database(entities = {AppEntity.class}, version = 1, exportSchema = false)
public abstract class DeviceControlDatabase extends RoomDatabase {

  public abstract AppEntityDAO appEntityDAO();

}
