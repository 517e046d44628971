/*
 * Shows the profile list for one user: the inherited list view is built with this fragment's
 * layout, and the ViewModel is fed by a SubscriberProfilesList for the user ID passed in the
 * arguments.
 */
package com.obnonex.www.obnonex;

import app.profile.ProfileViewModel;
import app.profile.ProfileViewModelFactory;
import app.profile.SubscriberProfilesList;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.lifecycle.ViewModelProvider;

public class ProfileListFragment extends UserListFragment {

    public ProfileListFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return createListView(R.layout.fragment_profile_list, inflater, container);
    }

    @Override
    public ProfileViewModel createViewModel() {
        // The arguments must hold SubscriberProfileListActivity.EXTRA_USER_ID. If getArguments()
        // returns null, this line throws.
        SubscriberProfilesList data = new SubscriberProfilesList(getContext(), getArguments().getString(SubscriberProfileListActivity.EXTRA_USER_ID));
        ProfileViewModelFactory factory = new ProfileViewModelFactory(
                getActivity().getApplication(), data);
        return new ViewModelProvider(this, factory)
                .get(ProfileViewModel.class);
    }
}
