/*
 * Fills the app database through its DAL classes and opens each history screen to read its list
 * rows as text. rows() builds the screen, reads the adapter's items and checks that the
 * empty-state view shows exactly when the list is empty. The tests cover an empty store, step days
 * merged across syncs, sleep nights, and health records of four kinds merged into one list, all
 * newest first.
 */
package com.lanriren.band.ui.activity;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.lanriren.band.R;
import com.lanriren.band.db.bean.BloodOxygen;
import com.lanriren.band.db.bean.BloodPressure;
import com.lanriren.band.db.bean.Fatigue;
import com.lanriren.band.db.bean.HeartRate;
import com.lanriren.band.db.bean.SleepDetails;
import com.lanriren.band.db.bean.StepDetails;
import com.lanriren.band.db.sqlitedal.BloodOxygenDAL;
import com.lanriren.band.db.sqlitedal.BloodPressureDAL;
import com.lanriren.band.db.sqlitedal.FatigueDAL;
import com.lanriren.band.db.sqlitedal.HeartRateDAL;
import com.lanriren.band.db.sqlitedal.SleepDetailsDAL;
import com.lanriren.band.db.sqlitedal.StepDetailsDAL;
import com.lanriren.band.utils.DateUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The history screens the home page opens list what the database holds, newest first.
 */
@RunWith(RobolectricTestRunner.class)
public class HistoryScreensTest {

    /**
     * Runs the screen through create, start and resume, then returns each adapter item's toString
     * in list order.
     */
    private static List<String> rows(Class<? extends Activity> screen) {
      Activity activity = Robolectric.buildActivity(screen).setup().get();
      ListView list = activity.findViewById(R.id.history_list);
      ListAdapter adapter = list.getAdapter();
      List<String> rows = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            rows.add(adapter.getItem(i).toString());
        }
        // The empty-state view must be visible only when there are no rows.
        assertEquals(rows.isEmpty() ? View.VISIBLE : View.GONE, activity.findViewById(R.id.history_empty).getVisibility());
        return rows;
    }

    @Test
    public void emptyStoreShowsNoRecord() {
        // With nothing inserted the list is empty, and rows() also checks that the empty view
        // shows.
        assertEquals(0, rows(StepHistoryActivity.class).size());
    }

    @Test
    public void stepDaysNewestFirst() {
      StepDetailsDAL dal = new StepDetailsDAL();
        // Each comma list holds one value per slot; the steps, distance and calorie lists are
        // summed per day.
        dal.insertOrUpdate(new StepDetails(null, "Hey_BAND", "C4", "2024-03-01", 15, 30, "28,29", "100,200", "70,140", "4,8", false));
        dal.insertOrUpdate(new StepDetails(null, "Hey_BAND", "C4", "2024-03-02", 15, 15, "40", "1000", "700", "40", false));
        // a second sync of the first day adds a slot to the same row
        dal.insertOrUpdate(new StepDetails(null, "Hey_BAND", "C4", "2024-03-01", 15, 15, "30", "300", "210", "12", false));
        // The first day sums 100+200+300 = 600 steps, 70+140+210 = 420 shown as 0.4km, and 4+8+12
        // = 24 kcal. The later day is listed first.
        assertEquals(Arrays.asList("2024-03-02 1000 steps · 0.7km · 40 kcal", "2024-03-01 600 steps · 0.4km · 24 kcal"),
                rows(StepHistoryActivity.class));
    }

    @Test
    public void sleepNightsNewestFirst() {
      SleepDetailsDAL dal = new SleepDetailsDAL();
        dal.insertOrUpdate(new SleepDetails(null, "Hey_BAND", "C4", "2024-03-01", 15, "10", "30", false));
        // 0:00 to 1:00, deep and light by turns; the hour before is taken as light sleep
        dal.insertOrUpdate(new SleepDetails(null, "Hey_BAND", "C4", "2024-03-02", 15, "0,1,2,3", "30,60,30,60", false));
        // The later night is listed first.
        assertEquals(Arrays.asList("2024-03-02 2h 00m (deep 0h 30m, light 1h 30m)", "2024-03-01 1h 15m (deep 0h 15m, light 1h 00m)"),
                rows(SleepHistoryActivity.class));
    }

    @Test
    public void healthRecordsOfEveryKindNewestFirst() {
        // t is the start of the day, so adding whole minutes gives the times 00:01 to 00:04.
        long t = DateUtils.getLongFromTimeString("2024-03-02");
        new HeartRateDAL().insertOrUpdate(new HeartRate(null, "Hey_BAND", "C4", t + 60000, 72, true));
        // Blood pressure takes 80 and then 120, and is shown as 120/80.
        new BloodPressureDAL().insertOrUpdate(new BloodPressure(null, "Hey_BAND", "C4", t + 240000, 80, 120, true));
        new BloodOxygenDAL().insertOrUpdate(new BloodOxygen(null, "Hey_BAND", "C4", t + 120000, 97f, true));
        new FatigueDAL().insertOrUpdate(new Fatigue(null, "Hey_BAND", "C4", t + 180000, 40, true));
        // Records of all kinds are sorted together by time, newest first: blood pressure at 00:04,
        // fatigue, blood oxygen, then heart rate at 00:01.
        assertEquals(Arrays.asList("2024-03-02 00:04 Blood pressure 120/80 mmHg", "2024-03-02 00:03 Fatigue 40",
                        "2024-03-02 00:02 Blood oxygen 97%", "2024-03-02 00:01 Heart rate 72 bpm"),
                rows(HealthHistoryActivity.class));
    }
}
