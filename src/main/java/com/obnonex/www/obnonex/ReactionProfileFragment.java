/*
 * Supplies UserListFragment with a shared list layout and a ProfileViewModel. The view model's
 * data source is a ReactionProfileRequest for the long id stored in the fragment arguments under
 * ReactionProfileListActivity.key.
 */
package com.obnonex.www.obnonex;

import app.profile.ProfileViewModel;
import app.profile.ProfileViewModelFactory;
import app.track.ReactionProfileRequest;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.lifecycle.ViewModelProvider;

public class ReactionProfileFragment extends UserListFragment{

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        return createListView(R.layout.fragment_user_list, inflater, container);
    }

    @Override
    public ProfileViewModel createViewModel() {
        // The arguments must be set; a missing key yields the default long value 0.
        ProfileViewModelFactory factory = new ProfileViewModelFactory(getActivity().getApplication(),
                new ReactionProfileRequest(getContext(), getArguments().getLong(ReactionProfileListActivity.key)));

        // Scoped to this fragment, so the view model survives configuration changes and is reused
        // instead of rebuilt.
        return new ViewModelProvider(this, factory).get(ProfileViewModel.class);

    }
}
