/*
 * Shows the profiles a given user follows. It reuses UserListFragment's list layout and supplies a
 * view model backed by FolloweeProfilesList.
 */
package com.obnonex.www.obnonex;

import app.profile.FolloweeProfilesList;
import app.profile.ProfileViewModel;
import app.profile.ProfileViewModelFactory;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.lifecycle.ViewModelProvider;

public class ListHostFragment extends UserListFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstance) {
        return createListView(R.layout.fragment_user_list, inflater, container);
    }

    @Override
    public ProfileViewModel createViewModel() {
        // Requires arguments holding FolloweeProfileListActivity.EXTRA_USER_ID, and Bundle.getLong
        // gives 0 when that key is missing. The provider is scoped to this fragment, so the same
        // view model survives configuration changes.
        ProfileViewModelFactory factory = new ProfileViewModelFactory(getActivity().getApplication(),
                new FolloweeProfilesList(getContext(), getArguments().getLong(FolloweeProfileListActivity.EXTRA_USER_ID)));
        return new ViewModelProvider(this, factory).get(ProfileViewModel.class);
    }
}
