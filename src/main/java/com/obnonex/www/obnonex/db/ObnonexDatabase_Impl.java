package com.obnonex.www.obnonex.db;

import android.database.Cursor;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import app.data.ExploreFeedDao;
import app.data.FeedCleaner;
import app.data.UserEventDao;
import app.data.UserEventDaoImpl;
import app.database.dao.AiCharacterDao;
import app.database.dao.AiCharacterDaoBase;
import app.database.dao.AiCharacterDaoImpl;
import app.database.dao.CategoryDaoImpl;
import app.database.dao.ChannelDao;
import app.database.dao.ChannelDaoImpl;
import app.database.dao.ChannelQueryDao;
import app.database.dao.ChannelQueryDaoImpl;
import app.database.dao.CoinTransactionDao;
import app.database.dao.CoinTransactionDaoImpl;
import app.database.dao.CommentDao;
import app.database.dao.CommentDaoImpl;
import app.database.dao.ContentDao;
import app.database.dao.DownloadedTrackDaoImpl;
import app.database.dao.FeedTrackDao;
import app.database.dao.FeedTrackDaoImpl;
import app.database.dao.FeedUserTrackDao;
import app.database.dao.HomeFeedDaoImpl;
import app.database.dao.ListenEventDao;
import app.database.dao.ListenEventDaoImpl;
import app.database.dao.ListenStatsDao;
import app.database.dao.ListenStatsDaoImpl;
import app.database.dao.ListenStatsItemDaoImpl;
import app.database.dao.LiveStationDao;
import app.database.dao.LiveStationDaoImpl;
import app.database.dao.MusicDao;
import app.database.dao.MusicDaoImpl;
import app.database.dao.GameDao;
import app.database.dao.GameDaoImpl;
import app.database.dao.PlaylistDao;
import app.database.dao.PlaylistDaoImpl;
import app.database.dao.PurchasePackageDao;
import app.database.dao.PurchasePackageDaoImpl;
import app.database.dao.RecordingDraftDaoImpl;
import app.database.dao.RoleDao;
import app.database.dao.RoleDaoImpl;
import app.database.dao.ShortVideoDao;
import app.database.dao.ShortVideoDaoImpl;
import app.database.dao.StatsDao;
import app.database.dao.SurveyQuestionDaoImpl;
import app.database.dao.TrackDao2;
import app.database.dao.TrackDao;
import app.database.dao.TrackDaoImpl;
import app.database.dao.TrackListenEventDao;
import app.database.dao.TrackListenEventDaoImpl;
import app.database.dao.UpsertDao;
import app.database.dao.UserDao;
import app.database.dao.UserDaoImpl;
import app.database.dao.UserFeedDaoImpl;
import dao.ListenStatsItemDao;

/**
 * The Room implementation of ObnonexDatabase. The schema is the CREATE TABLE SQL in
 * ObnonexDatabase.createTables, used both for a fresh file and at the end of every migration, and
 * validation checks that each of its tables is present.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class ObnonexDatabase_Impl extends ObnonexDatabase {
  /**
   * Every table of the schema; DAOs observe them by these names through the InvalidationTracker.
   */
  static final String[] TABLES = {"category", "channel", "comment", "playlist", "search_suggestion", "track", "user", "downloaded_track_v3", "feed", "recording_draft", "music", "live_station", "track_listen_event", "live_listen_event", "user_event", "home_feed", "feed_user_track", "explore_feed", "user_feed", "survey_question", "role", "coupon", "coin_transaction", "purchase_package", "short_video", "ai_characters", "messages", "game", "puzzle", "leader_board"};

  private volatile UpsertDao _upsertDao;

  private volatile TrackDao _trackDao;

  private volatile TrackDao2 _trackDao2;

  private volatile UserDao _userDao;

  private volatile FeedTrackDao _feedTrackDao;

  private volatile FeedCleaner _feedCleaner;

  private volatile FeedUserTrackDao _feedUserTrackDao;

  private volatile ChannelQueryDao _channelQueryDao;

  private volatile CommentDao _commentDao;

  private volatile PlaylistDao _playlistDao;

  private volatile ListenEventDao _listenEventDao;

  private volatile StatsDao _statsDao;

  private volatile TrackListenEventDao _trackListenEventDao;

  private volatile ListenStatsDao _listenStatsDao;

  private volatile ListenStatsItemDao _listenStatsItemDao;

  private volatile ShortVideoDao _shortVideoDao;

  private volatile UserEventDao _userEventDao;

  private volatile RoleDao _roleDao;

  private volatile CoinTransactionDao _coinTransactionDao;

  private volatile PurchasePackageDao _purchasePackageDao;

  private volatile AiCharacterDaoBase _aiCharacterDaoBase;

  private volatile LiveStationDao _liveStationDao;

  private volatile AiCharacterDao _aiCharacterDao;

  private volatile ContentDao _contentDao;

  private volatile ChannelDao _channelDao;

  private volatile MusicDao _musicDao;
  private volatile GameDao _gameDao;

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(107) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        ObnonexDatabase.createTables(_db);
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        _db.execSQL("DROP TABLE IF EXISTS `category`");
        _db.execSQL("DROP TABLE IF EXISTS `channel`");
        _db.execSQL("DROP TABLE IF EXISTS `comment`");
        _db.execSQL("DROP TABLE IF EXISTS `playlist`");
        _db.execSQL("DROP TABLE IF EXISTS `search_suggestion`");
        _db.execSQL("DROP TABLE IF EXISTS `track`");
        _db.execSQL("DROP TABLE IF EXISTS `user`");
        _db.execSQL("DROP TABLE IF EXISTS `downloaded_track_v3`");
        _db.execSQL("DROP TABLE IF EXISTS `feed`");
        _db.execSQL("DROP TABLE IF EXISTS `recording_draft`");
        _db.execSQL("DROP TABLE IF EXISTS `music`");
        _db.execSQL("DROP TABLE IF EXISTS `live_station`");
        _db.execSQL("DROP TABLE IF EXISTS `track_listen_event`");
        _db.execSQL("DROP TABLE IF EXISTS `live_listen_event`");
        _db.execSQL("DROP TABLE IF EXISTS `user_event`");
        _db.execSQL("DROP TABLE IF EXISTS `home_feed`");
        _db.execSQL("DROP TABLE IF EXISTS `feed_user_track`");
        _db.execSQL("DROP TABLE IF EXISTS `explore_feed`");
        _db.execSQL("DROP TABLE IF EXISTS `user_feed`");
        _db.execSQL("DROP TABLE IF EXISTS `survey_question`");
        _db.execSQL("DROP TABLE IF EXISTS `role`");
        _db.execSQL("DROP TABLE IF EXISTS `coupon`");
        _db.execSQL("DROP TABLE IF EXISTS `coin_transaction`");
        _db.execSQL("DROP TABLE IF EXISTS `purchase_package`");
        _db.execSQL("DROP TABLE IF EXISTS `short_video`");
        _db.execSQL("DROP TABLE IF EXISTS `ai_characters`");
        _db.execSQL("DROP TABLE IF EXISTS `messages`");
        _db.execSQL("DROP TABLE IF EXISTS `game`");
        _db.execSQL("DROP TABLE IF EXISTS `puzzle`");
        _db.execSQL("DROP TABLE IF EXISTS `leader_board`");
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onDestructiveMigration(_db);
          }
        }
      }

      @Override
      protected void onCreate(SupportSQLiteDatabase _db) {
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        mDatabase = _db;
        internalInitInvalidationTracker(_db);
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      @Override
      public void onPreMigrate(SupportSQLiteDatabase _db) {
        DBUtil.dropFtsSyncTriggers(_db);
      }

      @Override
      public void onPostMigrate(SupportSQLiteDatabase _db) {
      }

      @Override
      protected RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase _db) {
        final Set<String> _existing = new HashSet<String>();
        final Cursor _cursor = _db.query("SELECT lower(name) FROM sqlite_master WHERE type = 'table'");
        try {
          while (_cursor.moveToNext()) {
            _existing.add(_cursor.getString(0));
          }
        } finally {
          _cursor.close();
        }
        final List<String> _missing = new ArrayList<String>();
        for (String _table : TABLES) {
          if (!_existing.contains(_table)) {
            _missing.add(_table);
          }
        }
        if (!_missing.isEmpty()) {
          return new RoomOpenHelper.ValidationResult(false, "Missing tables after migration: " + _missing);
        }
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, "8f3c2b6e0d1a4f7e9b5c3a1d2e4f6a80", "5d7e9f1a3b5c7d9e1f3a5b7c9d1e3f50");
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        .name(configuration.name)
        .callback(_openCallback)
        .build();
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    return new InvalidationTracker(this, TABLES);
  }

  @Override
  public void clearAllTables() {
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      super.beginTransaction();
      _db.execSQL("DELETE FROM `category`");
      _db.execSQL("DELETE FROM `channel`");
      _db.execSQL("DELETE FROM `comment`");
      _db.execSQL("DELETE FROM `playlist`");
      _db.execSQL("DELETE FROM `search_suggestion`");
      _db.execSQL("DELETE FROM `track`");
      _db.execSQL("DELETE FROM `user`");
      _db.execSQL("DELETE FROM `downloaded_track_v3`");
      _db.execSQL("DELETE FROM `feed`");
      _db.execSQL("DELETE FROM `recording_draft`");
      _db.execSQL("DELETE FROM `music`");
      _db.execSQL("DELETE FROM `live_station`");
      _db.execSQL("DELETE FROM `track_listen_event`");
      _db.execSQL("DELETE FROM `live_listen_event`");
      _db.execSQL("DELETE FROM `user_event`");
      _db.execSQL("DELETE FROM `home_feed`");
      _db.execSQL("DELETE FROM `feed_user_track`");
      _db.execSQL("DELETE FROM `explore_feed`");
      _db.execSQL("DELETE FROM `user_feed`");
      _db.execSQL("DELETE FROM `survey_question`");
      _db.execSQL("DELETE FROM `role`");
      _db.execSQL("DELETE FROM `coupon`");
      _db.execSQL("DELETE FROM `coin_transaction`");
      _db.execSQL("DELETE FROM `purchase_package`");
      _db.execSQL("DELETE FROM `short_video`");
      _db.execSQL("DELETE FROM `ai_characters`");
      _db.execSQL("DELETE FROM `messages`");
      _db.execSQL("DELETE FROM `game`");
      _db.execSQL("DELETE FROM `puzzle`");
      _db.execSQL("DELETE FROM `leader_board`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  public UpsertDao getUpsertDao() {
    if (_upsertDao != null) {
      return _upsertDao;
    } else {
      synchronized(this) {
        if(_upsertDao == null) {
          _upsertDao = new UserDaoImpl(this);
        }
        return _upsertDao;
      }
    }
  }

  @Override
  public TrackDao getTrackDao() {
    if (_trackDao != null) {
      return _trackDao;
    } else {
      synchronized(this) {
        if(_trackDao == null) {
          _trackDao = new RecordingDraftDaoImpl(this);
        }
        return _trackDao;
      }
    }
  }

  @Override
  public TrackDao2 getTrackDao2() {
    if (_trackDao2 != null) {
      return _trackDao2;
    } else {
      synchronized(this) {
        if(_trackDao2 == null) {
          _trackDao2 = new ChannelDaoImpl(this);
        }
        return _trackDao2;
      }
    }
  }

  @Override
  public UserDao getUserDao() {
    if (_userDao != null) {
      return _userDao;
    } else {
      synchronized(this) {
        if(_userDao == null) {
          _userDao = new UserFeedDaoImpl(this);
        }
        return _userDao;
      }
    }
  }

  @Override
  public FeedTrackDao getFeedTrackDao() {
    if (_feedTrackDao != null) {
      return _feedTrackDao;
    } else {
      synchronized(this) {
        if(_feedTrackDao == null) {
          _feedTrackDao = new FeedTrackDaoImpl(this);
        }
        return _feedTrackDao;
      }
    }
  }

  @Override
  public FeedCleaner getFeedCleaner() {
    if (_feedCleaner != null) {
      return _feedCleaner;
    } else {
      synchronized(this) {
        if(_feedCleaner == null) {
          _feedCleaner = new ExploreFeedDao(this);
        }
        return _feedCleaner;
      }
    }
  }

  @Override
  public FeedUserTrackDao getFeedUserTrackDao() {
    if (_feedUserTrackDao != null) {
      return _feedUserTrackDao;
    } else {
      synchronized(this) {
        if(_feedUserTrackDao == null) {
          _feedUserTrackDao = new HomeFeedDaoImpl(this);
        }
        return _feedUserTrackDao;
      }
    }
  }

  @Override
  public ChannelQueryDao getChannelQueryDao() {
    if (_channelQueryDao != null) {
      return _channelQueryDao;
    } else {
      synchronized(this) {
        if(_channelQueryDao == null) {
          _channelQueryDao = new ChannelQueryDaoImpl(this);
        }
        return _channelQueryDao;
      }
    }
  }

  @Override
  public CommentDao getCommentDao() {
    if (_commentDao != null) {
      return _commentDao;
    } else {
      synchronized(this) {
        if(_commentDao == null) {
          _commentDao = new CommentDaoImpl(this);
        }
        return _commentDao;
      }
    }
  }

  @Override
  public PlaylistDao getPlaylistDao() {
    if (_playlistDao != null) {
      return _playlistDao;
    } else {
      synchronized(this) {
        if(_playlistDao == null) {
          _playlistDao = new PlaylistDaoImpl(this);
        }
        return _playlistDao;
      }
    }
  }

  @Override
  public ListenEventDao getListenEventDao() {
    if (_listenEventDao != null) {
      return _listenEventDao;
    } else {
      synchronized(this) {
        if(_listenEventDao == null) {
          _listenEventDao = new ListenEventDaoImpl(this);
        }
        return _listenEventDao;
      }
    }
  }

  @Override
  public StatsDao getStatsDao() {
    if (_statsDao != null) {
      return _statsDao;
    } else {
      synchronized(this) {
        if(_statsDao == null) {
          _statsDao = new DownloadedTrackDaoImpl(this);
        }
        return _statsDao;
      }
    }
  }

  @Override
  public TrackListenEventDao getTrackListenEventDao() {
    if (_trackListenEventDao != null) {
      return _trackListenEventDao;
    } else {
      synchronized(this) {
        if(_trackListenEventDao == null) {
          _trackListenEventDao = new TrackListenEventDaoImpl(this);
        }
        return _trackListenEventDao;
      }
    }
  }

  @Override
  public ListenStatsDao getListenStatsDao() {
    if (_listenStatsDao != null) {
      return _listenStatsDao;
    } else {
      synchronized(this) {
        if(_listenStatsDao == null) {
          _listenStatsDao = new ListenStatsDaoImpl(this);
        }
        return _listenStatsDao;
      }
    }
  }

  @Override
  public ListenStatsItemDao getListenStatsItemDao() {
    if (_listenStatsItemDao != null) {
      return _listenStatsItemDao;
    } else {
      synchronized(this) {
        if(_listenStatsItemDao == null) {
          _listenStatsItemDao = new ListenStatsItemDaoImpl(this);
        }
        return _listenStatsItemDao;
      }
    }
  }

  @Override
  public ShortVideoDao getShortVideoDao() {
    if (_shortVideoDao != null) {
      return _shortVideoDao;
    } else {
      synchronized(this) {
        if(_shortVideoDao == null) {
          _shortVideoDao = new ShortVideoDaoImpl(this);
        }
        return _shortVideoDao;
      }
    }
  }

  @Override
  public UserEventDao getUserEventDao() {
    if (_userEventDao != null) {
      return _userEventDao;
    } else {
      synchronized(this) {
        if(_userEventDao == null) {
          _userEventDao = new UserEventDaoImpl(this);
        }
        return _userEventDao;
      }
    }
  }

  @Override
  public RoleDao getRoleDao() {
    if (_roleDao != null) {
      return _roleDao;
    } else {
      synchronized(this) {
        if(_roleDao == null) {
          _roleDao = new RoleDaoImpl(this);
        }
        return _roleDao;
      }
    }
  }

  @Override
  public CoinTransactionDao getCoinTransactionDao() {
    if (_coinTransactionDao != null) {
      return _coinTransactionDao;
    } else {
      synchronized(this) {
        if(_coinTransactionDao == null) {
          _coinTransactionDao = new CoinTransactionDaoImpl(this);
        }
        return _coinTransactionDao;
      }
    }
  }

  @Override
  public PurchasePackageDao getPurchasePackageDao() {
    if (_purchasePackageDao != null) {
      return _purchasePackageDao;
    } else {
      synchronized(this) {
        if(_purchasePackageDao == null) {
          _purchasePackageDao = new PurchasePackageDaoImpl(this);
        }
        return _purchasePackageDao;
      }
    }
  }

  @Override
  public AiCharacterDaoBase getAiCharacterDaoBase() {
    if (_aiCharacterDaoBase != null) {
      return _aiCharacterDaoBase;
    } else {
      synchronized(this) {
        if(_aiCharacterDaoBase == null) {
          _aiCharacterDaoBase = new AiCharacterDaoImpl(this);
        }
        return _aiCharacterDaoBase;
      }
    }
  }

  @Override
  public LiveStationDao getLiveStationDao() {
    if (_liveStationDao != null) {
      return _liveStationDao;
    } else {
      synchronized(this) {
        if(_liveStationDao == null) {
          _liveStationDao = new LiveStationDaoImpl(this);
        }
        return _liveStationDao;
      }
    }
  }

  @Override
  public AiCharacterDao getAiCharacterDao() {
    if (_aiCharacterDao != null) {
      return _aiCharacterDao;
    } else {
      synchronized(this) {
        if(_aiCharacterDao == null) {
          _aiCharacterDao = new CategoryDaoImpl(this);
        }
        return _aiCharacterDao;
      }
    }
  }

  @Override
  public ContentDao getContentDao() {
    if (_contentDao != null) {
      return _contentDao;
    } else {
      synchronized(this) {
        if(_contentDao == null) {
          _contentDao = new TrackDaoImpl(this);
        }
        return _contentDao;
      }
    }
  }

  @Override
  public ChannelDao getChannelDao() {
    if (_channelDao != null) {
      return _channelDao;
    } else {
      synchronized(this) {
        if(_channelDao == null) {
          _channelDao = new SurveyQuestionDaoImpl(this);
        }
        return _channelDao;
      }
    }
  }

  @Override
  public MusicDao musicDao() {
    if (_musicDao != null) {
      return _musicDao;
    } else {
      synchronized(this) {
        if(_musicDao == null) {
          _musicDao = new MusicDaoImpl(this);
        }
        return _musicDao;
      }
    }
  }

  @Override
  public GameDao gameDao() {
    if (_gameDao != null) {
      return _gameDao;
    } else {
      synchronized(this) {
        if(_gameDao == null) {
          _gameDao = new GameDaoImpl(this);
        }
        return _gameDao;
      }
    }
  }
}
