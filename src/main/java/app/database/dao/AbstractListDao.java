/*
 * Abstract BaseDao base that adds only a static helper returning an immutable empty class list.
 */
package app.database.dao;

import java.util.Collections;
import java.util.List;

public abstract class AbstractListDao implements BaseDao {

  public static List<Class<?>> emptyList() {
    return Collections.emptyList();
  }

}
