/*
 * Builds the sport list from three sources, each wrapped in SportPlusCache: the band's workouts,
 * held in memory by start time; the band sport records stored through BandSportDAL; and the
 * phone's runs from RunDisplayDAL. All are sorted together and formatted into one text row each.
 * Band workouts are read day by day during the shared sync and are kept only in this fragment's
 * map, so a new instance starts without them. The list is loaded when the page is made, when a
 * sync ends and when a run stops.
 */
package com.lanriren.band.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.andview.refreshview.XRefreshView;
import com.lanriren.band.R;
import com.lanriren.band.cache.SportPlusCache;
import com.lanriren.band.db.bean.BandSport;
import com.lanriren.band.db.bean.RunDisplay;
import com.lanriren.band.db.bean.RunningSetting;
import com.lanriren.band.db.sqlitedal.BandSportDAL;
import com.lanriren.band.db.sqlitedal.RunDisplayDAL;
import com.lanriren.band.event.RunEvent;
import com.lanriren.band.ui.activity.RunningActivity;
import com.lanriren.band.utils.DateUtils;
import com.lanriren.band.utils.MetricChangeUtil;
import com.lanriren.bandapi.IOdmOpResponse;
import com.lanriren.bandapi.OdmHandle;
import com.lanriren.bandapi.req.ReadSportPlusReq;
import com.lanriren.bandapi.rsp.ReadSportPlusRsp;
import com.lanriren.bandapi.sport.SportPlusEntity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * The home page's sport tab: the workouts read from the band, the stored band sport records and
 * the runs recorded on the phone (RunningService), newest first (SportPlusCache's order). A pull
 * or the tab reads the band's week of workouts; a run that ends loads the list again. Its button
 * starts a new run on RunningActivity.
 */
public class HeySportPlusFragment extends HeyBandSyncFragment {

    private ListView mListView;
    /**
     * The band's workouts read so far, by start time.
     */
    private final Map<Long, SportPlusCache> mBandWorkouts = new HashMap<>();

    @Override
    protected View initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_hey_sport, container, false);
        initRefreshView((XRefreshView) view.findViewById(R.id.hey_sport_refresh));
        mListView = view.findViewById(R.id.hey_sport_list);
        mListView.setEmptyView(view.findViewById(R.id.hey_sport_empty));
        view.findViewById(R.id.hey_sport_start).setOnClickListener(this);
        return view;
    }

    @Override
    protected void initData() {
        startLoadData();
    }

    @Override
    protected void readDay(final int dayOffset) {
        OdmHandle.getInstance(getContext()).executeReqCmd(new ReadSportPlusReq(dayOffset), new IOdmOpResponse<ReadSportPlusRsp>() {
            @Override
            public void onDataResponse(ReadSportPlusRsp resultEntity) {
                // Keyed by start time, so a workout read again on a later pull replaces its
                // earlier copy instead of being listed twice.
                for (SportPlusEntity workout : resultEntity.getSportPlusEntities()) {
                    SportPlusCache sport = new SportPlusCache(workout);
                    mBandWorkouts.put(sport.mStartTime, sport);
                }
                // The workouts in the response are kept before the status is looked at; a non-zero
                // status then ends the sync as failed.
                onDayRead(dayOffset, resultEntity.getStatus() == 0);
            }

            @Override
            public void onActionResult(int actionCode) {
                // A zero action code waits for the data; a non-zero one counts as a failed day.
                if (actionCode != 0) {
                    onDayRead(dayOffset, false);
                }
            }
        });
    }

    @Override
    protected void processClick(View v) {
        if (v.getId() == R.id.hey_sport_start) {
            startActivity(RunningActivity.getRunningActivityIntent(getContext(), RunningSetting.RUNNING, false));
        }
    }

    /**
     * Only a run that stops reloads the list, so its new record appears; other run states are
     * ignored.
     */
    public void onEventMainThread(RunEvent event) {
        if (event.state == RunDisplay.STOP) {
            startLoadData();
        }
    }

    public void startLoadData() {
        // The map's values are copied into a new list, so sorting does not touch the map. The
        // three sources are merged without dropping any overlap between them.
        List<SportPlusCache> sports = new ArrayList<>(mBandWorkouts.values());
        for (BandSport sport : new BandSportDAL().queryAll()) {
            sports.add(new SportPlusCache(sport));
        }
        for (RunDisplay run : new RunDisplayDAL().queryAll()) {
            sports.add(new SportPlusCache(run));
        }
        // SportPlusCache's own order decides, newest first as the tab shows them.
        Collections.sort(sports);
        List<String> rows = new ArrayList<>();
        for (SportPlusCache sport : sports) {
            // Worked example: a workout of 3725 seconds shows as 1:02:05, a distance of 5230 goes
            // in as 5.23 with 2 passed alongside, and 212.6 calories rounds to 213.
            rows.add(getString(R.string.home_sport_row, DateUtils.getRateFormatTime(sport.mStartTime), getString(typeName(sport)),
                    MetricChangeUtil.getCurrentValueString(getContext(), 2, sport.mDistance / 1000.0),
                    String.format(Locale.US, "%d:%02d:%02d", sport.mDuration / 3600, sport.mDuration / 60 % 60, sport.mDuration % 60),
                    Math.round(sport.mCalories)));
        }
        // Each load sets a new adapter that replaces the old rows; with no rows, the empty view
        // set in initView shows instead.
        mListView.setAdapter(new ArrayAdapter<>(getContext(), android.R.layout.simple_list_item_1, rows));
    }

    /**
     * The phone's runs come as sport types 14 walking, 12 running and 13 riding.
     */
    private static int typeName(SportPlusCache sport) {
        // Any type not listed falls to the "other" name, so it still gets a row.
        switch (sport.mSportType) {
            case 14:
                return R.string.home_sport_walking;
            case 12:
                return R.string.home_sport_running;
            case 13:
                return R.string.home_sport_riding;
            default:
                return R.string.home_sport_other;
        }
    }
}
