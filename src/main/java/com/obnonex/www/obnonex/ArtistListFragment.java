/*
 * Shows a list of profile entries for one entity, read from the local database's role table and
 * kept current through LiveData. onCreateView wires a RecyclerView to ArtistAdapter, then observes
 * the query for the entity id and type taken from the fragment arguments. Each non-empty list that
 * arrives is handed to the adapter, which redraws every row with a loaded picture and a formatted
 * name line.
 */
package com.obnonex.www.obnonex;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.LiveData;
import androidx.recyclerview.widget.RecyclerView;

import com.obnonex.www.obnonex.db.ObnonexDatabase;
import com.obnonex.www.obnonex.util.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import app.data.ResourceLookup;

public class ArtistListFragment extends Fragment {

  /**
   * Null or empty results are ignored, so the adapter keeps whatever list it showed before instead
   * of being cleared.
   */
  private static void populateAdapter(ArtistAdapter adapter, List<ResourceLookup> items) {
    if (items != null && items.size() != 0) {
      adapter.setItems(items);
    }
  }

  @Override
  public View onCreateView(
      LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View rootView = inflater.inflate(R.layout.fragment_artist_list, container, false);

    RecyclerView itemListView = (RecyclerView) rootView.findViewById(R.id.artist_list);
    ArtistAdapter adapter = new ArtistAdapter();
    itemListView.setAdapter(adapter);

    // Both ENTITY_ID and ENTITY_TYPE must be in the arguments; a fragment created without
    // arguments fails here on getArguments().
    ObnonexDatabase db = ObnonexDatabase.getInstance(getContext());
    LiveData artistList =
        db.getRoleDao()
            .getRolesWithUsers(
                getArguments().getString(ArtistListActivity.ENTITY_ID),
                getArguments().getInt(ArtistListActivity.ENTITY_TYPE));
    // Observing with the view lifecycle owner stops updates once the view is destroyed, so the
    // adapter of a dead view is not touched.
    artistList.observe(this.getViewLifecycleOwner(), given -> populateAdapter(adapter, ((List) given)));

    return rootView;
  }

  public class ArtistAdapter extends RecyclerView.Adapter {

    List items = new ArrayList<ResourceLookup>();

    /**
     * Replaces the list reference and redraws all rows; no per-item diff is computed.
     */
    public void setItems(List items) {
      this.items = items;
      notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
      return items.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
      ArtistViewHolder artistViewHolder = (ArtistViewHolder) holder;
      artistViewHolder.bind((ResourceLookup) items.get(position));
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
      View view =
          LayoutInflater.from(parent.getContext()).inflate(R.layout.artist_item, parent, false);
      return new ArtistViewHolder(view);
    }

    class ArtistViewHolder extends RecyclerView.ViewHolder {

      View rootView;
      ImageView coverImage;
      TextView titleText;

      ArtistViewHolder(View itemView) {
        super(itemView);
        rootView = itemView;
        coverImage = rootView.findViewById(R.id.cover_image);
        titleText = rootView.findViewById(R.id.title_text);
      }

      public void bind(ResourceLookup artist) {
        // A null entry hides its row with GONE and skips binding.
        if (artist == null) {
          rootView.setVisibility(View.GONE);
          return;
        }
        ImageLoader.loadImageInto(
            ArtistListFragment.this.getContext(), artist.getProfile().getPicture(), coverImage);
        // The text comes from a string resource filled with the profile's first name and bio, in
        // that order.
        titleText.setText(
            ArtistListFragment.this.getResources().getString(
                R.string.profile_name_description,
                artist.getProfile().getFirstName(),
                artist.getProfile().getBio()));
      }
    }
  }
}
