/*
 * Lists the full ranking for the game id in the "game_id" extra, fetched by GameRankingLoader. It
 * uses an empty view and offers a retry button when a load comes back null or empty.
 */
package com.obnonex.www.obnonex.game;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;

import com.obnonex.www.obnonex.R;
import base.BaseActivity;
import com.obnonex.www.obnonex.util.EmptyRecyclerView;

public class OverallGameRankingActivity extends BaseActivity {

    /**
     * Each call shows progress, hides retry and observes a fresh loader result; the retry button
     * calls it again.
     */
    private void loadRanking(RankingAdapter rankingAdapter) {
        findViewById(R.id.progress_bar).setVisibility(View.VISIBLE);
        findViewById(R.id.retry_button).setVisibility(View.GONE);

        GameRankingLoader.load(this,
                getIntent().getStringExtra("game_id"))
                .observe(this, (rankItems -> {
                    findViewById(R.id.progress_bar).setVisibility(View.GONE);
                    // A null result and an empty one are treated alike: retry appears, and the
                    // adapter gets the value as is.
                    findViewById(R.id.retry_button).setVisibility((rankItems == null
                            || rankItems.size() == 0) ? View.VISIBLE : View.GONE);
                    rankingAdapter.setRankings(rankItems);
                }));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_overall_game_ranking);

        RankingAdapter rankingAdapter = new RankingAdapter(this);
        EmptyRecyclerView recyclerView = (EmptyRecyclerView) findViewById(R.id.leader_board_list);
        recyclerView.setAdapter(rankingAdapter);
        recyclerView.setEmptyView(findViewById(R.id.empty_view));

        findViewById(R.id.retry_button).setOnClickListener((clickedView) -> {
            loadRanking(rankingAdapter);
        });

        loadRanking(rankingAdapter);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()){
            // The toolbar home item closes the screen; other items go to the base class.
            case android.R.id.home:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
}
