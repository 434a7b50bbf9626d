package com.android.devicecontrol.channels.rom;

import android.content.Context;

import androidx.room.Database;
import androidx.room.Room;
import androidx.room.RoomDatabase;

@Database(entities = {TvMediaCollection.class, TvMediaMetaData.class}, version = 1, exportSchema = false)
public abstract class ChannelsDatabase extends RoomDatabase {
  // Lazily created singleton shared by the whole process, built anew once closed; reads outside
  // the lock rely on the second check inside it, and volatile lets them see only a built one.
  private static volatile ChannelsDatabase INSTANCE;
  public abstract TvMediaCollectionDAO tvMediaCollectionDAO();
  public abstract TvMediaMetadataDAO tvMediaMetaDataDAO();
  public static ChannelsDatabase getInstance(Context context) {
    if (INSTANCE == null || !INSTANCE.isOpen()) {
      synchronized(ChannelsDatabase.class) {
        if (INSTANCE == null || !INSTANCE.isOpen()) {
          // Uses the application context so the database never holds on to an Activity; the file
          // name fixes which on-disk database is opened.
          INSTANCE = Room.databaseBuilder(
            context.getApplicationContext(), 
            ChannelsDatabase.class,
            "channels_wbc").build();
        }
      }
    }
    return INSTANCE;
  }
}
