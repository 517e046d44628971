/*
 * Home screen that shows a featured track list from the local database and a two-column grid of
 * profiles from HomeViewModel. onCreateView wires both lists, the search button and a loading flag
 * shared across the activity. loadItems queries the featured list again each time the fragment is
 * shown again. A ListLifecycleHelper, shared with the playlist adapter, pauses and resumes with
 * the fragment and is released in onDestroy.
 */
package com.obnonex.www.obnonex;

import refresh.RefreshViewModel;

import app.db.view.ListLifecycleHelper;
import app.profile.UserProfile;
import app.tracking.ImpressionTracker;

import home.HomeViewModel;
import app.playlist.PlaylistAdapter;
import home.ProfileAdapter;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.obnonex.www.obnonex.db.ObnonexDatabase;
import com.obnonex.www.obnonex.util.AppUtils;

import java.util.List;

public class HomeFragment extends Fragment {

    ListLifecycleHelper lifecycleHelper;

    View rootView;

    private PlaylistAdapter listAdapter;
    /**
     * The current query result, kept so its observers can be removed before a new query replaces
     * it.
     */
    private LiveData liveList;

    public HomeFragment() {
    }

    private void onSearchClicked(View view) {
        Intent intent = new Intent(getActivity(), SearchActivity.class);
        startActivity(intent);
    }

    private static void applyLoading(RecyclerView recyclerView, Boolean loading) {
        AppUtils.applyListBottomPadding(recyclerView, loading);
    }

    /**
     * Null or empty results hide both the header and the list without clearing the adapter, so its
     * old items come back only when a later non-empty result replaces them.
     */
    private void showItems(List items) {
        if(items != null && !items.isEmpty()) {
            rootView.findViewById(R.id.txt_featured).setVisibility(View.VISIBLE);
            rootView.findViewById(R.id.featured_list).setVisibility(View.VISIBLE);
            listAdapter.setItems(items);
        } else {
            rootView.findViewById(R.id.txt_featured).setVisibility(View.GONE);
            rootView.findViewById(R.id.featured_list).setVisibility(View.GONE);
        }
    }

    /**
     * Removing the old observer first means repeated calls from onHiddenChanged never leave
     * several queries updating the adapter. The query is rebuilt so it uses the language saved at
     * that moment.
     */
    private void loadItems() {
        if(liveList != null) {
            liveList.removeObservers(getViewLifecycleOwner());
        }

        liveList = ObnonexDatabase.getInstance(getContext())
                .getTrackDao2()
                .getLiveRangeOrdered(0, UserProfile.getSavedLanguage(getContext()));

        liveList.observe(getViewLifecycleOwner(), items -> showItems((List) items));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ProfileAdapter artistsAdapter = new ProfileAdapter(getContext());
        HomeViewModel viewModel = new ViewModelProvider(this).get(HomeViewModel.class);
        viewModel.load();
        viewModel.getProfiles().observe(getViewLifecycleOwner(), artistsAdapter::setItems);

        rootView = inflater.inflate(R.layout.fragment_home, container, false);

        RecyclerView recyclerView = rootView.findViewById(R.id.featured_list);
        // Must exist before the adapter, which takes it, and before any pause, resume,
        // hidden-change or destroy callback uses it.
        lifecycleHelper = new ListLifecycleHelper(getContext());

        listAdapter = new PlaylistAdapter(getContext(), lifecycleHelper);
        recyclerView.setAdapter(listAdapter);
        loadItems();

        View searchButton = rootView.findViewById(R.id.search_button);
        searchButton.setOnClickListener(this::onSearchClicked);

        RecyclerView artistsList = rootView.findViewById(R.id.top_artists_list);
        artistsList.setLayoutManager(
                new GridLayoutManager(getContext(), 2)
        );
        artistsList.setAdapter(artistsAdapter);
        artistsList.setItemAnimator(null);      // Turn off animations
        ImpressionTracker.getInstance(getContext()).attachScrollListener(artistsList);

        // Scoped to the activity, not this fragment, so the loading flag is shared with anything
        // else in the activity that uses RefreshViewModel.
        RefreshViewModel refreshModel = new ViewModelProvider(requireActivity()).get(RefreshViewModel.class);
        refreshModel.getLoading().observe(getViewLifecycleOwner(), (b) -> applyLoading(artistsList, b));

        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        lifecycleHelper.release();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Showing the fragment again runs the featured query again and resumes the helper. Hiding
        // it only pauses the helper and leaves the current observer attached.
        if (!hidden) {
            loadItems();
            lifecycleHelper.resume();
        } else {
            lifecycleHelper.pause();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        lifecycleHelper.pause();
    }

    @Override
    public void onResume() {
        super.onResume();
        lifecycleHelper.resume();
    }
}
