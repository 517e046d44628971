/*
 * Wraps a ScheduleSummary as a Region whose view type is the sponsor-header layout id. Two items
 * match when both are ChannelItems of that layout and Languages.parseFirstValue gives them the
 * same non-null key. contains and intersects apply the same test, and merge always yields an empty
 * Bundle.
 */
package app.channels;

import android.os.Bundle;

import app.data.ScheduleSummary;

import com.obnonex.www.obnonex.R;
import com.obnonex.www.obnonex.util.Region;

public class ChannelItem extends Region {

  private ScheduleSummary channel;

  public ChannelItem(ScheduleSummary transcript) {
    this.channel = transcript;
  }

  @Override
  public boolean contains(Region target) {
    if (target == null)
      return false;
    // The size() values are layout ids, so items of different layouts are rejected before any
    // cast.
    if (target.size() != size())
      return false;
    if (!(target instanceof ChannelItem))
      return false;
    // A null key never matches, even when the other item's key is also null.
    String key = Languages.parseFirstValue(channel);
    return key != null &&
        key.equals(Languages.parseFirstValue(((ChannelItem) target).getChannel()));
  }

  @Override
  public boolean intersects(Region target) {
    if (target == null)
      return false;
    if (target.size() != size())
      return false;
    if (!(target instanceof ChannelItem))
      return false;
    String key = Languages.parseFirstValue(channel);
    return key != null &&
        key.equals(Languages.parseFirstValue(((ChannelItem) target).getChannel()));
  }

  public ScheduleSummary getChannel() {
    return channel;
  }

  @Override
  public int size() {
    // The layout resource id is returned as the size, which makes it act as a view-type tag.
    return R.layout.channel_listen_sponsor_header;
  }

  @Override
  public Object merge(Region target) {
    // The payload is empty whatever the target is, so no field-level changes are reported.
    Bundle payload = new Bundle();
    return payload;
  }
}
