/*
 * Shows a paged list of users, each with picture, name and follow controls, plus an optional
 * trailing status row for the load state. A subclass supplies the UserViewModel. createView feeds
 * the view model's paged list into the adapter and its getUser stream into the adapter's status
 * row. A follow tap calls loadUser directly when signed in. When signed out it opens an
 * AuthDialogFragment targeted at this fragment, and onActivityResult matches that dialog's result
 * by the same R.id.follow request code and also ends in loadUser.
 */
package com.obnonex.www.obnonex;

import androidx.paging.PagedListAdapter;

import android.content.Intent;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.obnonex.www.obnonex.user.UserMetadata;
import com.obnonex.www.obnonex.user.UserMetadataDiffItemCallback;
import com.obnonex.www.obnonex.user.User;
import com.obnonex.www.obnonex.user.UserViewModel;
import com.obnonex.www.obnonex.util.ImageLoader;
import com.obnonex.www.obnonex.util.NetworkState;

import app.profile.UserProfile;

public abstract class UserProfileListFragment extends Fragment {

    private UserViewModel userViewModel;


    /**
     * Subclasses call this from their own view creation. It must run before any adapter click or
     * onActivityResult, because it is the only place userViewModel is assigned.
     */
    protected View createView(int resourceId, final LayoutInflater inflater, final ViewGroup container) {
        final View rootView = inflater.inflate(R.layout.fragment_user_profile_list, container, false);
        userViewModel = getUserViewModel();
        final RecyclerView userList = rootView.findViewById(R.id.user_profile_list);
        final UserListAdapter userListAdapter = new UserListAdapter();
        userList.setAdapter(userListAdapter);
        // Both observers use this fragment as lifecycle owner. The list stream goes to submitList,
        // and the getUser stream drives the trailing status row through setNetworkState.
        userViewModel.getTracks().observe(this, userListAdapter::submitList);
        userViewModel.getUser().observe(this, userListAdapter::setNetworkState);
        return rootView;
    }

    // Result of the sign-in dialog opened from a follow button
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // R.id.follow is the request code the follow button passes to setTargetFragment, so only
        // that dialog's result reloads a user, whose id is read from the "user_id" extra.
        if (requestCode == R.id.follow) {
            userViewModel.loadUser(data.getExtras().getLong("user_id"));
        }
    }


    abstract public UserViewModel getUserViewModel();


    /**
     * Positions 0 to n-1 hold the paged users, and position n holds one extra status row whenever
     * shouldShowStateItem is true.
     */
    class UserListAdapter extends PagedListAdapter<UserMetadata, RecyclerView.ViewHolder>{

        private NetworkState networkState;

        public UserListAdapter(){
            super(new UserMetadataDiffItemCallback());
        }


        /**
         * A null state (nothing observed yet) and LOADED both hide the status row; any other state
         * shows it.
         */
        private boolean shouldShowStateItem(){
            return networkState != null && networkState != NetworkState.LOADED;

        }

        @Override
        public int getItemCount() {
            // For example, 20 loaded users while RUNNING gives 21, with the status row at position
            // 20.
            return super.getItemCount() + (shouldShowStateItem() ? 1 : 0);
        }

        public void setNetworkState(NetworkState networkState){
            // prev is captured because shouldShowStateItem reads the field, so the before and
            // after checks need the field assigned between them.
            NetworkState prev = this.networkState;
            boolean previousState = shouldShowStateItem();
            this.networkState = networkState;
            boolean newState = shouldShowStateItem();
            // Computed after the new state is stored, so the count includes the row only if it is
            // now shown.
            int stateItemIndex = getItemCount() - 1;
            if (previousState != newState) {
                if (previousState) {
                    // The row is already gone from getItemCount, so the index is bumped. With 20
                    // users, RUNNING to LOADED gives 20 - 1 = 19, then 20, the row's old position.
                    this.notifyItemRemoved(++stateItemIndex);
                } else {
                    // With 20 users, null to RUNNING gives 21 - 1 = 20, where the new row now
                    // sits.
                    this.notifyItemInserted(stateItemIndex);
                }
            } else if (newState && (prev != this.networkState)) {
                // The row stays shown but the state object differs by reference, for example
                // RUNNING to FAILED, so only that row is rebound.
                this.notifyItemChanged(stateItemIndex);
            }
        }

        @Override
        public int getItemViewType(int position) {
            // Layout ids double as view types, so onCreateViewHolder can tell which layout to
            // inflate from the type alone.
            if (shouldShowStateItem() && position == getItemCount() - 1) {
                return R.layout.network_state_item;
            } else {
                return R.layout.vertical_user_list_item;
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view;
            if (viewType == R.layout.network_state_item) {
                view = LayoutInflater.from(UserProfileListFragment.this.getContext()).inflate(R.layout.network_state_item, parent, false);
                return new NetworkStateViewHolder(view);
            } else {
                LayoutInflater inflater = LayoutInflater.from(UserProfileListFragment.this.getContext());
                view = inflater.inflate(R.layout.vertical_user_list_item, parent, false);
                return new UserViewHolder(view);
            }
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // The casts rely on onCreateViewHolder having built each holder for the same type that
            // getItemViewType returns here.
            if (getItemViewType(position) == R.layout.network_state_item) {
                ((NetworkStateViewHolder) holder).bind(networkState);
            } else {
                ((UserViewHolder) holder).bind(getItem(position));
            }
        }


        class UserViewHolder extends RecyclerView.ViewHolder {

            View rootView;
            ImageView profilePic;
            TextView nameText;
            Button followButton;
            Button followingButton;

            UserViewHolder(final View itemView) {
                super(itemView);
                this.rootView = itemView;
                profilePic = itemView.findViewById(R.id.profile_pic);
                nameText = itemView.findViewById(R.id.name);
                followButton = itemView.findViewById(R.id.follow);
                followingButton = itemView.findViewById(R.id.following);
            }


            /**
             * Listeners are set on every bind because holders are recycled between rows; each
             * lambda captures this row's user.
             */
            public void bind(final UserMetadata track){

                final User userSession = track.getUser();
                ImageLoader.loadImageInto(UserProfileListFragment.this.getContext(), userSession.getImgURL(), profilePic);
                nameText.setText(String.format("%s %s", userSession.getFirstName(), userSession.getLastName()));

                rootView.setOnClickListener(view -> {
                    Intent userIntent = new Intent(UserProfileListFragment.this.getContext(),
                            UserActivity.class);
                    userIntent.putExtra("user_id", userSession.getId());
                    userIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    UserProfileListFragment.this.getContext().startActivity(userIntent);
                });

                // A status of 1 or -1 shows the following button, enabled unless the status is -1.
                // Every other value shows the follow button, enabled unless the status is -2.
                if (track.getFollowStatus() == 1 || track.getFollowStatus() == -1) {
                    // User is being followed
                    followButton.setVisibility(View.GONE);
                    followingButton.setVisibility(View.VISIBLE);
                    followingButton.setEnabled(track.getFollowStatus() != -1);
                } else {
                    // User is not followed
                    followButton.setVisibility(View.VISIBLE);
                    followingButton.setVisibility(View.GONE);
                    followButton.setEnabled(track.getFollowStatus() != -2);
                }

                // Signed in, the tap goes straight to loadUser. Signed out, the user id travels in
                // the dialog's arguments, and the dialog is targeted at this fragment with request
                // code R.id.follow.
                followButton.setOnClickListener(view -> {
                    if (UserProfile.isLoggedIn(UserProfileListFragment.this.getContext())) {
                        userViewModel.loadUser(userSession.getId());
                    } else {
                        AuthDialogFragment dialogFragment = new AuthDialogFragment();
                        Bundle args = new Bundle();
                        args.putLong("user_id", userSession.getId());
                        args.putString("title",
                                UserProfileListFragment.this.getContext().getString(R.string.signin_follow_message));
                        dialogFragment.setArguments(args);
                        dialogFragment.setTargetFragment(UserProfileListFragment.this, R.id.follow);
                        dialogFragment.show(UserProfileListFragment.this.getParentFragmentManager(), "AUTH_TAG");
                    }
                });

                // The following button calls loadChannel, not loadUser, with the same user id.
                followingButton.setOnClickListener(view -> {
                    userViewModel.loadChannel(userSession.getId());
                });
            }
        }


        class NetworkStateViewHolder extends RecyclerView.ViewHolder {

            View progressBar;
            View retryButton;

            NetworkStateViewHolder(View itemView) {
                super(itemView);
                this.progressBar = itemView.findViewById(R.id.progress_bar);
                this.retryButton = itemView.findViewById(R.id.retry_button);
            }

            /**
             * Progress shows only for RUNNING and retry only for FAILED, so any other status hides
             * both. Retry calls refresh on the fragment's view model.
             */
            public void bind(NetworkState state) {
                this.progressBar.setVisibility(
                        state.getStatus() == NetworkState.Status.RUNNING
                                ? View.VISIBLE : View.GONE);
                this.retryButton.setVisibility(
                        state.getStatus() == NetworkState.Status.FAILED
                                ? View.VISIBLE : View.GONE);
                this.retryButton.setOnClickListener(view ->
                        UserProfileListFragment.this.userViewModel.refresh());
            }
        }
    }

}
