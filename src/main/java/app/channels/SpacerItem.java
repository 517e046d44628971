/*
 * A fixed spacer entry shown with the subscription-expiry layout. It never matches by intersects,
 * always matches by contains, and merge yields an empty payload.
 */
package app.channels;

import android.os.Bundle;

import com.obnonex.www.obnonex.R;
import com.obnonex.www.obnonex.util.Region;

public class SpacerItem extends Region {

  @Override
  public boolean intersects(Region target) {
    return false;
  }

  @Override
  public boolean contains(Region target) {
    return true;
  }

  @Override
  public int size() {
    return R.layout.subscription_expiry;
  }

  @Override
  public Object merge(Region target) {
    return new Bundle();
  }
}
