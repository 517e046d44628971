package app.database.dao;

/**
 * The common type of the list DAOs; it declares nothing of its own.
 */
public interface BaseDao {
}
