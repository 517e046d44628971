/*
 * Wraps a FeedItem and its list position as a Region whose view type is the track-item layout id.
 * contains tests full FeedItem equality plus position. intersects only needs the same track id and
 * position. merge builds a Bundle holding just the fields that differ from the target.
 */
package app.channels;

import android.os.Bundle;

import app.track.FeedItem;

import com.obnonex.www.obnonex.R;
import com.obnonex.www.obnonex.util.Region;

public class PlaylistItem extends Region {
  FeedItem track;
  /**
   * The position takes part in matching, so the same track at another index counts as a different
   * item.
   */
  int position;

  public PlaylistItem(FeedItem track, int position) {
    this.track = track;
    this.position = position;
  }

  @Override
  public boolean contains(Region target) {
    if (target == null)
      return false;
    if (target.size() != size())
      return false;
    if (!(target instanceof PlaylistItem))
      return false;
    FeedItem trackX = track;
    FeedItem trackY = ((PlaylistItem) target).getPlaylist();
    return trackX.equals(trackY) &&
        this.position == ((PlaylistItem) target).getPosition();
  }

  /**
   * Two items that carry the same track id at the same position match here even when other fields
   * differ.
   */
  @Override
  public boolean intersects(Region target) {
    if (target == null)
      return false;
    if (target.size() != size())
      return false;
    if (!(target instanceof PlaylistItem))
      return false;
    int trackX = track.getTrack().getId();
    int trackY = ((PlaylistItem) target).getPlaylist().getTrack().getId();
    return trackX == trackY &&
        this.position == ((PlaylistItem) target).getPosition();
  }

  public FeedItem getPlaylist() {
    return track;
  }

  public int getPosition() {
    return position;
  }

  @Override
  public int size() {
    return R.layout.track_item;
  }

  @Override
  public Bundle merge(Region target) {
    FeedItem playlist = track;
    FeedItem newPlaylist = ((PlaylistItem) target).getPlaylist();
    Bundle payload = new Bundle();
    if (playlist.getId() != newPlaylist.getId())
      payload.putInt("playlistState", newPlaylist.getId());
    if (playlist.getPosition() != newPlaylist.getPosition())
      payload.putInt("downloadState", newPlaylist.getPosition());
    if (playlist.getDuration() != newPlaylist.getDuration())
      payload.putInt("downloadProgress", newPlaylist.getDuration());
    if (!playlist.getTrack().getTitle().equals(newPlaylist.getTrack().getTitle()))
      payload.putString("title", newPlaylist.getTrack().getTitle());
    if (playlist.getTrack().getListenPercent() != newPlaylist.getTrack().getListenPercent())
      payload.putInt("listen_percent", newPlaylist.getTrack().getListenPercent());
    // The list position is compared separately from the FeedItem's own getPosition() above.
    if (this.position != ((PlaylistItem) target).getPosition())
      payload.putInt("position", ((PlaylistItem) target).getPosition());
    if (playlist.getTrack().getPurchased() != newPlaylist.getTrack().getPurchased())
      payload.putInt("purchased", newPlaylist.getTrack().getPurchased());
    return payload;
  }
}
