/*
 * Subscriber version of the user profile list. It reuses the parent's createView with the shared
 * profile list layout and supplies a UserViewModel whose data comes from a
 * SubscriberProfileFetcher keyed by the ARG_ID argument.
 */
package com.obnonex.www.obnonex;

import androidx.lifecycle.ViewModelProvider;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.obnonex.www.obnonex.user.SubscriberProfileFetcher;
import com.obnonex.www.obnonex.user.UserViewModel;
import com.obnonex.www.obnonex.user.UserViewModelFactory;

public class SubscriberProfileListFragment extends UserProfileListFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return createView(R.layout.fragment_user_profile_list, inflater, container);
    }

    @Override
    public UserViewModel getUserViewModel() {
        // The provider is scoped to this fragment and returns the same UserViewModel across
        // configuration changes. The factory only builds a new one when none exists. The fragment
        // must be created with arguments that hold ARG_ID.
        return new ViewModelProvider(this, new UserViewModelFactory(getActivity().getApplication(),
                new SubscriberProfileFetcher(getContext(),
                        getArguments().getString(SubscriberProfileListActivity.ARG_ID))))
                .get(UserViewModel.class);
    }
}
