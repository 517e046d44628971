/*
 * Shows the followers of one user in the shared user list screen, using a ProfileViewModel whose
 * data source is a FollowerProfilesList for the user id passed in the fragment arguments.
 */
package com.obnonex.www.obnonex;

import app.profile.FollowerProfilesList;
import app.profile.ProfileViewModel;
import app.profile.ProfileViewModelFactory;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.lifecycle.ViewModelProvider;

public class FollowerListFragment extends UserListFragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return createListView(R.layout.fragment_user_list, inflater, container);
    }

    @Override
    public ProfileViewModel createViewModel() {
        // The arguments must be set, with the id under FollowerProfileListActivity.USER_ID; a
        // missing key reads as 0. The factory is used only when this fragment has no
        // ProfileViewModel stored yet.
        ProfileViewModelFactory factory = new ProfileViewModelFactory(getActivity().getApplication(),
                new FollowerProfilesList(
                        getContext(),
                        getArguments().getLong(FollowerProfileListActivity.USER_ID)
                ));
        return new ViewModelProvider(this, factory).get(ProfileViewModel.class);
    }
}
