package com.obnonex.www.obnonex;

import app.profile.FolloweeProfilesList;
import app.profile.ProfileViewModel;
import app.profile.ProfileViewModelFactory;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.lifecycle.N_2;

/**
 * Lists the profiles followed by the user whose id arrives under
 * FolloweeProfileListActivity.EXTRA_USER_ID.
 */
public class ListHostFragment extends UserListFragment {

    @Override
    public View C0(LayoutInflater inflater, ViewGroup container, Bundle savedInstance) {
        return inflateListView(R.layout.fragment_user_list, inflater, container);
    }

    @Override
    public ProfileViewModel createViewModel() {
        ProfileViewModelFactory factory = new ProfileViewModelFactory(p().getApplication(),
                new FolloweeProfilesList(v(), t().getLong(FolloweeProfileListActivity.EXTRA_USER_ID)));
        return N_2.a(this, factory).a(ProfileViewModel.class);
    }
}
