/*
 * Lists user profiles using the shared profile-list layout. The data comes from a
 * ReactionProfilesFetcher keyed by the id argument.
 */
package com.obnonex.www.obnonex;

import androidx.lifecycle.ViewModelProvider;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.obnonex.www.obnonex.track.ReactionProfilesFetcher;
import com.obnonex.www.obnonex.user.UserViewModelFactory;
import com.obnonex.www.obnonex.user.UserViewModel;

public class ReactionProfileListFragment extends UserProfileListFragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return createView(R.layout.fragment_user_profile_list, inflater, container);
    }

    @Override
    public UserViewModel getUserViewModel() {
        // Needs arguments holding ID_KEY. The provider is scoped to this fragment, so the factory
        // builds a new UserViewModel only when none exists for it yet.
        return new ViewModelProvider(this,
                new UserViewModelFactory(getActivity().getApplication(),
                        new ReactionProfilesFetcher(getContext(),
                                getArguments().getLong(ReactionProfileListActivity.ID_KEY))))
                .get(UserViewModel.class);
    }
}
