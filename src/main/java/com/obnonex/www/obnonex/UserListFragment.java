/*
 * Abstract base for screens that list users from a paged source; a subclass supplies the
 * ProfileViewModel and calls createListView while building its view. The adapter shows one row per
 * FollowEntry plus an optional footer for the load state, fed by two LiveData observers. Row
 * buttons follow or unfollow through the view model. A signed-out follow opens a sign-in dialog,
 * and its result comes back through onActivityResult with request code 112, which repeats the
 * loadUser call.
 */
package com.obnonex.www.obnonex;

import app.profile.FollowEntry;
import app.profile.ProfileDiffCallback;
import app.profile.ProfileViewModel;
import app.profile.UserProfile;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.obnonex.www.obnonex.user.User;
import com.obnonex.www.obnonex.util.ImageLoader;
import com.obnonex.www.obnonex.util.LoadState;

import androidx.paging.PagedListAdapter;

public abstract class UserListFragment extends Fragment {

    /**
     * Assigned in createListView and used by the view holders and onActivityResult, so those
     * depend on createListView having run.
     */
    private ProfileViewModel viewModel;

    /**
     * Called once per createListView call to obtain the view model the list observes.
     */
    public abstract ProfileViewModel createViewModel();

    class UserListAdapter extends PagedListAdapter<FollowEntry, RecyclerView.ViewHolder> {

        class UserViewHolder extends RecyclerView.ViewHolder {
            ImageView avatar;
            TextView nameText;
            Button followButton, unfollowButton;
            View rowView;

            UserViewHolder(View itemView) {
                super(itemView);
                rowView = itemView;
                avatar = itemView.findViewById(R.id.profile_avatar);
                nameText = itemView.findViewById(R.id.profile_name);
                followButton = itemView.findViewById(R.id.profile_follow_button);
                unfollowButton = itemView.findViewById(R.id.profile_unfollow_button);
            }

            /**
             * Opens the profile screen for this row's user id; FLAG_ACTIVITY_CLEAR_TOP reuses an
             * existing instance lower in the stack.
             */
            private void openProfile(User profile, View view) {
                Intent userIntent = new Intent(getContext(), UserActivity.class);
                userIntent.putExtra("user_id", profile.getId());
                userIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                getContext().startActivity(userIntent);
            }

            /**
             * A signed-in user follows through loadUser; otherwise the user id travels in the
             * dialog arguments, and target code 112 routes the sign-in result to onActivityResult.
             */
            private void onFollowClick(User profile, View view) {
                if (UserProfile.isLoggedIn(getContext())) {
                    viewModel.loadUser(profile.getId());
                } else {
                    SignInDialogFragment signInDialogFragment = new SignInDialogFragment();
                    Bundle bundle = new Bundle();
                    bundle.putLong("user_id", profile.getId());
                    bundle.putString("title", getContext().getString(R.string.profile_sign_in_title));
                    signInDialogFragment.setArguments(bundle);
                    signInDialogFragment.setTargetFragment(UserListFragment.this, 112);
                    signInDialogFragment.show(getParentFragmentManager(), "AUTH_TAG");
                }
            }

            private void onUnfollowClick(User profile, View view) {
                viewModel.setFollowing(profile.getId());
            }

            /**
             * Listeners are reattached on every bind because holders are recycled across entries.
             */
            public void bind(FollowEntry entry) {
                User profile = entry.getUser();
                ImageLoader.loadImageInto(getContext(), profile.getImgURL(), avatar);
                nameText.setText(String.format("%s %s", profile.getFirstName(), profile.getLastName()));
                rowView.setOnClickListener(view -> openProfile(profile, view));
                // Status 1 and -1 show the unfollow button; -1 and -2 disable the shown button
                if (entry.getFollowStatus() == 1 || entry.getFollowStatus() == -1) {
                    followButton.setVisibility(View.GONE);
                    unfollowButton.setVisibility(View.VISIBLE);
                    unfollowButton.setEnabled(entry.getFollowStatus() != -1);
                } else {
                    // For example, status 0 shows an enabled follow button, while -2 shows the
                    // same button disabled.
                    followButton.setVisibility(View.VISIBLE);
                    unfollowButton.setVisibility(View.GONE);
                    followButton.setEnabled(entry.getFollowStatus() != -2);
                }

                followButton.setOnClickListener(view -> onFollowClick(profile, view));
                unfollowButton.setOnClickListener(view -> onUnfollowClick(profile, view));
            }
        }

        /**
         * Footer row: the progress view shows while loading is RUNNING, the retry view while it
         * has FAILED, and retry calls refresh on the view model.
         */
        class LoadingViewHolder extends RecyclerView.ViewHolder {
            View progressView, retryView;

            LoadingViewHolder(View itemView) {
                super(itemView);
                progressView = itemView.findViewById(R.id.loading_progress);
                retryView = itemView.findViewById(R.id.load_error);
            }

            private void onRetryClick(View view) {
                viewModel.refresh();
            }

            public void bind(LoadState loadState) {
                progressView.setVisibility(loadState.getStatus() == LoadState.StateKind.RUNNING ? View.VISIBLE : View.GONE);
                retryView.setVisibility(loadState.getStatus() == LoadState.StateKind.FAILED ?  View.VISIBLE : View.GONE);
                retryView.setOnClickListener(view -> onRetryClick(view));
            }
        }

        /**
         * Null until the first state arrives, which counts as having no footer.
         */
        private LoadState loadState;

        public UserListAdapter() {
            super(new ProfileDiffCallback());
        }

        // A footer row is shown while loading has not finished
        private boolean hasFooter() {
            // A null or LOADED state means no footer.
            return loadState != null && loadState != LoadState.LOADED;
        }

        /**
         * Compares footer presence before and after the change; getItemCount already reflects the
         * new state. With 20 users, a first RUNNING state gives 21 items and inserts position 20;
         * a later LOADED gives 20 items and removes position 20; RUNNING to FAILED keeps the
         * footer and refreshes position 20.
         */
        public void setLoadState(LoadState loadState) {
            LoadState previousState = this.loadState;
            boolean hadFooter = hasFooter();

            this.loadState = loadState;
            boolean hasFooter = hasFooter();
            int itemCount = getItemCount();

            if (hadFooter != hasFooter) {
                if (hadFooter) {
                    notifyItemRemoved(itemCount);
                } else {
                    notifyItemInserted(itemCount - 1);
                }
            } else if (hasFooter && previousState != this.loadState) {
                notifyItemChanged(itemCount - 1);
            }
        }

        @Override
        public int getItemCount() {
            // The footer, when present, is one extra row after all paged items.
            return super.getItemCount() + (hasFooter() ? 1 : 0);
        }

        @Override
        public int getItemViewType(int position) {
            if (hasFooter() && position == getItemCount() - 1) {
                // Layout ids double as view type ids, which onCreateViewHolder maps back to the
                // matching holder.
                return R.layout.loading_item;
            }

            return R.layout.user_item;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
            // The view type decides the holder cast: the footer binds the load state, every other
            // row its FollowEntry.
            if (getItemViewType(position) == R.layout.loading_item) {
                ((LoadingViewHolder) holder).bind(loadState);
            } else {
                ((UserViewHolder) holder).bind((FollowEntry) getItem(position));
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            if (viewType == R.layout.loading_item) {
                View view = LayoutInflater.from(getContext()).inflate(R.layout.loading_item, parent, false);
                return new LoadingViewHolder(view);
            } else {
                View view = LayoutInflater.from(getContext()).inflate(R.layout.user_item, parent, false);
                return new UserViewHolder(view);
            }
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 112 comes from the sign-in dialog started in onFollowClick; the user id is
        // read from the returned intent's extras.
        if (requestCode == 112) {
            Bundle extras = data.getExtras();
            viewModel.loadUser(extras.getLong("user_id"));
        }
    }

    /**
     * The adapter diffs submitted lists with ProfileDiffCallback. Both observers use this fragment
     * as lifecycle owner, so updates stop when it is destroyed.
     */
    protected View createListView(int profileId, LayoutInflater inflater, ViewGroup container) {
        View rootView = inflater.inflate(R.layout.user_list_layout, container, false);

        viewModel = createViewModel();

        RecyclerView recyclerView = rootView.findViewById(R.id.user_list);

        UserListAdapter adapter = new UserListAdapter();
        recyclerView.setAdapter(adapter);
        // Each new page list replaces the rows, and each emitted load state updates the footer.
        viewModel.getFollowers().observe(this, adapter::submitList);
        viewModel.getProfiles().observe(this, adapter::setLoadState);
        return rootView;
    }
}
