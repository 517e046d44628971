/*
 * Bottom sheet that lets the user pick a channel for one stored track, named by the
 * "recording_path" argument, or clear the choice. It observes two database queries: the saved
 * user's schedules fill the option list, and the track row marks which option is selected. Picking
 * a row writes that schedule's title, depth and version into the track; the none button instead
 * writes the saved category and language, with default values stored as null. Both writes run on
 * the database executor while the sheet dismisses.
 */
package com.obnonex.www.obnonex;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.lifecycle.LiveData;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.obnonex.www.obnonex.db.ObnonexDatabase;
import com.obnonex.www.obnonex.util.EmptyRecyclerView;
import com.obnonex.www.obnonex.util.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import app.data.Schedule;
import app.db.detail.UploadDraft;
import app.profile.UserProfile;

public class FilterBottomSheet extends BottomSheetDialogFragment {

  /**
   * When there are no options the whole channels section is hidden; the adapter then keeps any
   * earlier list, which stays out of sight.
   */
  private static void showItems(
      View rootView,
      FilterOptionAdapter adapter,
      List list) {
    if (list == null || list.isEmpty()) {
      rootView.findViewById(R.id.channels_layout).setVisibility(View.GONE);
      return;
    }
    rootView.findViewById(R.id.channels_layout).setVisibility(View.VISIBLE);
    adapter.setItems(list);
  }

  private static void applySelection(
      View rootView, FilterOptionAdapter adapter, UploadDraft draft) {
    // The track's title is what gets compared with each schedule's title, so it acts as the
    // selected id; null means no channel is chosen and the none button is marked selected. The
    // draft and its track must be non-null here.
    String selectedChannelId = draft.getTrack().getTitle();
    View removeView = rootView.findViewById(R.id.none_button);
    removeView.setSelected(selectedChannelId == null);
    adapter.setSelectedId(selectedChannelId);
  }

  /**
   * Runs on the database executor thread and passes null where saveChoice passes a schedule title.
   */
  private void saveFilter(Integer category, Integer language) {
    ObnonexDatabase db = ObnonexDatabase.getInstance(getContext());
    db.getTrackDao().updateTrack(recordingPath, null, category, language);
  }

  /**
   * Saved values equal to the profile defaults become null, e.g. a saved category equal to
   * defaultCategory is written as null, while any other value is written unchanged.
   */
  private void applyFilter(View view) {
    Integer category =
        (UserProfile.getSavedCategory(getContext()) == UserProfile.defaultCategory)
            ? null
            : UserProfile.getSavedCategory(getContext());
    Integer language =
        (UserProfile.getSavedLanguage(getContext()) == UserProfile.defaultLanguage)
            ? null
            : UserProfile.getSavedLanguage(getContext());

    // Values are read on the calling thread before the write is posted. dismiss() runs without waiting
    // for the write to finish.
    ObnonexDatabase.getDatabaseExecutor().execute(
        () -> {
          saveFilter(category, language);
        });
    dismiss();
  }

  @Override
  public View onCreateView(
      LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View rootView = inflater.inflate(R.layout.bottom_sheet, container, false);

    Bundle b = getArguments();
    // recordingPath must be set before the observers and click handlers below run, since every
    // query and write keys on it.
    recordingPath = b.getString("recording_path");

    EmptyRecyclerView emptyRecyclerView =
        (EmptyRecyclerView) rootView.findViewById(R.id.channel_list);
    FilterOptionAdapter adapter = new FilterOptionAdapter();
    emptyRecyclerView.setAdapter(adapter);

    ObnonexDatabase db = ObnonexDatabase.getInstance(getContext());

    LiveData channelList = db.getTrackDao2().getLiveById(UserProfile.getSavedUserId(getContext()));
    // Both observers use the fragment itself as lifecycle owner, so they stay attached until the
    // fragment is destroyed, not just its view.
    channelList.observe(this, channel -> showItems(rootView, adapter, ((List<Schedule>) channel)));

    LiveData pendingDraft = db.getTrackDao().getTrack(recordingPath);
    // Each emission of the track row re-marks the selection in the list and on the none button.
    pendingDraft.observe(this, draft -> applySelection(rootView, adapter, ((UploadDraft) draft)));

    TextView nameText = rootView.findViewById(R.id.name_text);
    nameText.setText(
        String.format(
            "%s %s",
            UserProfile.getSavedFirstName(getContext()), UserProfile.getSavedLastName(getContext())));

    ImageView artworkView = rootView.findViewById(R.id.artwork);
    ImageLoader.loadImageInto(getContext(), UserProfile.getSavedPicture(getContext()), artworkView);

    View removeView = rootView.findViewById(R.id.none_button);
    // Only the none button triggers applyFilter; choosing a row goes through the view holder's own
    // click handler.
    removeView.setOnClickListener(this::applyFilter);

    return rootView;
  }

  /**
   * Read by the database writes in both this class and the adapter's view holders, on the executor
   * thread.
   */
  private String recordingPath;

  public class FilterOptionAdapter extends RecyclerView.Adapter {

    private List items = new ArrayList<Schedule>();
    /**
     * Compared with each schedule's title in bind; setting it redraws all rows so the selected
     * flags are refreshed.
     */
    private String selectedId;

    FilterOptionAdapter() {}

    void setItems(List list) {
      items = list;
      notifyDataSetChanged();
    }

    void setSelectedId(String id) {
      selectedId = id;
      notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
      return items.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
      FilterOptionViewHolder channelHolder = (FilterOptionViewHolder) holder;
      channelHolder.bind((Schedule) items.get(position));
    }

    @Override
    public FilterOptionViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
      View view =
          LayoutInflater.from(parent.getContext())
              .inflate(R.layout.filter_option, parent, false);
      return new FilterOptionViewHolder(view);
    }

    class FilterOptionViewHolder extends RecyclerView.ViewHolder {

      View rowView;
      ImageView artwork;
      TextView nameText;

      FilterOptionViewHolder(View itemView) {
        super(itemView);
        artwork = itemView.findViewById(R.id.channel_artwork);
        nameText = itemView.findViewById(R.id.channel_name);
        rowView = itemView.findViewById(R.id.row);
      }

      private void saveChoice(Schedule schedule) {
        ObnonexDatabase db = ObnonexDatabase.getInstance(FilterBottomSheet.this.getContext());
        db.getTrackDao().updateTrack(
            recordingPath, schedule.getTitle(), schedule.getDepth(), schedule.getVersion());
      }

      /**
       * Same order as applyFilter: post the write to the executor, then dismiss.
       */
      private void onChoiceClicked(Schedule schedule, View view) {
        ObnonexDatabase.getDatabaseExecutor().execute(
            () -> {
              saveChoice(schedule);
            });
        FilterBottomSheet.this.dismiss();
      }

      void bind(Schedule schedule) {
        // The schedule's category value is given to Glide as the image source for the row artwork.
        Glide.with(FilterBottomSheet.this.getContext())
            .load(schedule.getCategory())
            .into(artwork);
        nameText.setText(schedule.getSlug());

        rowView.setOnClickListener(view -> onChoiceClicked(schedule, view));
        // getTitle() must be non-null, because equals is called on it; a null selectedId simply
        // leaves every row unselected.
        rowView.setSelected(schedule.getTitle().equals(selectedId));
      }
    }
  }
}
