package dao;

/**
 * Declared by ObnonexDatabase (getListenStatsItemDao); no caller uses any query of it yet.
 */
public interface ListenStatsItemDao {
}
