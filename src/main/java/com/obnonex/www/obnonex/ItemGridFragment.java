/*
 * Shows tracks in a three-column grid whose adapter is refilled each time an observed TrackDao2
 * query emits. With a "category" argument, it observes a query filtered by category, origin flag
 * and language. Without it, it shows a loading image, asks ChannelFetcher to request channels, and
 * observes items chosen by flags, unwrapping each Selection to the item it holds. Both observers
 * are bound to the view lifecycle, so emissions stop once the view is destroyed.
 */
package com.obnonex.www.obnonex;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.channels.ChannelFetcher;
import app.data.Selection;
import app.database.dao.TrackDao2;
import app.profile.UserProfile;

import com.obnonex.www.obnonex.db.ObnonexDatabase;

import java.util.ArrayList;
import java.util.List;

public class ItemGridFragment extends Fragment {

    private ChannelListAdapter adapter;

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        View rootView =
                inflater.inflate(R.layout.fragment_grid_list, container, false);
        RecyclerView gridView = (RecyclerView) rootView.findViewById(R.id.grid_rv);
        gridView.setLayoutManager(new GridLayoutManager(getContext(), 3));

        adapter = new ChannelListAdapter(getContext());
        gridView.setAdapter(adapter);
        // The arguments bundle must be set. The language defaults to the user's saved language,
        // and the other values default to 0.
        int category_id = getArguments().getInt("category", 0);
        int is_origin = getArguments().getInt("original", 0);
        int language_id = getArguments().getInt("language", UserProfile.getSavedLanguage(getContext()));

        TrackDao2 trackDao = ObnonexDatabase.getInstance(getContext()).getTrackDao2();
        // Only the key's presence selects the filtered path, so an explicit category of 0 still
        // filters.
        if (getArguments().containsKey("category")) {
            trackDao.getLiveFiltered(category_id, 0, is_origin, language_id)
                    .observe(getViewLifecycleOwner(), items -> setItems((List) items));
        } else {
            ImageView loadingView = (ImageView) rootView.findViewById(R.id.loading_iv);
            gridView.setVisibility(View.GONE);
            loadingView.setVisibility(View.VISIBLE);
            // The first callback swaps the loading image for the grid. The second only hides the
            // loading image, which leaves the grid hidden.
            ChannelFetcher.requestChannels(getContext(), null, null, language_id,
                    () -> showGrid(loadingView, gridView), () -> hideView(loadingView));
            // Observed at the same time as the request is made, so rows can appear whenever the
            // query emits, independent of the fetch callbacks.
            trackDao.getByFlags(0, 1, language_id)
                    .observe(getViewLifecycleOwner(), items -> setProductItems((List) items));
        }
        return rootView;
    }

    private void setItems(List items) {
        // A null or empty result clears the grid with a fresh empty list rather than passing null
        // to the adapter.
        if (items == null || items.size() == 0) {
            adapter.setChannels(new ArrayList<>());
        } else {
            adapter.setChannels(items);
        }
    }

    private static void showGrid(ImageView loadingView, RecyclerView gridView) {
        loadingView.setVisibility(View.GONE);
        gridView.setVisibility(View.VISIBLE);
    }

    private static void hideView(ImageView loadingView) {
        loadingView.setVisibility(View.GONE);
    }

    private void setProductItems(List items) {
        if (items == null || items.size() == 0) {
            adapter.setChannels(new ArrayList<>());
        } else {
            List itemList = new ArrayList<>();
            // Each Selection is replaced by the item it wraps, keeping the query's order.
            for (Selection forYouItem : (List<Selection>) items) {
                itemList.add(forYouItem.getItem());
            }
            adapter.setChannels(itemList);
        }
    }

    @Override
    public void onViewStateRestored(Bundle savedState) {
        super.onViewStateRestored(savedState);
    }
}
