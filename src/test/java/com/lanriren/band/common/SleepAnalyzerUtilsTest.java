package com.lanriren.band.common;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.lanriren.band.db.bean.SleepDetails;
import com.lanriren.band.db.bean.SleepDisplay;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/**
 * A night from two days of the band's sleep details, in both of the band's record formats.
 */
@RunWith(RobolectricTestRunner.class)
public class SleepAnalyzerUtilsTest {

    private static SleepDetails day(String date, List<Integer> indexes, List<Integer> qualities) {
        StringBuilder i = new StringBuilder(), q = new StringBuilder();
        for (int k = 0; k < indexes.size(); k++) {
            i.append(k > 0 ? "," : "").append(indexes.get(k));
            q.append(k > 0 ? "," : "").append(qualities.get(k));
        }
        return new SleepDetails(null, "Hey_BAND", "C4", date, 15, i.toString(), q.toString(), false);
    }

    /**
     * New format (flag, minutes, quality): the night starts in yesterday's record at its head and
     * ends in today's at its tail; a slot the band missed is awake time.
     */
    @Test
    public void newFormatNightRunsFromYesterdaysHeadToTodaysTail() {
        List<Integer> lastIndex = new ArrayList<>(), lastQuality = new ArrayList<>();
        lastIndex.add(90);
        lastQuality.add(110030); // 22:30, asleep for the slot's last 10 minutes, deep
        for (int slot = 91; slot <= 95; slot++) {
            lastIndex.add(slot);
            lastQuality.add(315030); // deep
        }
        List<Integer> todayIndex = new ArrayList<>(), todayQuality = new ArrayList<>();
        for (int slot = 0; slot <= 27; slot++) {
            if (slot != 10) { // 2:30 is missing
                todayIndex.add(slot);
                todayQuality.add(315060); // light
            }
        }
        todayIndex.add(28);
        todayQuality.add(220060); // 7:00, up after 20 minutes of light sleep

        SleepDisplay night = SleepAnalyzerUtils.getSleepDisplay(day("2024-03-02", todayIndex, todayQuality),
                day("2024-03-01", lastIndex, lastQuality));
        assertEquals(22 * 3600 + 35 * 60, night.getSleepTime());
        assertEquals(7 * 3600 + 20 * 60, night.getWakeTime());
        assertEquals(600 + 5 * 900, night.getDeepSleepDuration());
        assertEquals(27 * 900 + 1200, night.getShallowSleepDuration());
        assertEquals(600 + 5 * 900 + 27 * 900 + 1200, night.getTotalSleepDuration());
        int[] values = night.getValues();
        assertEquals(35, values.length);
        assertEquals(1, values[0]);
        assertEquals(0, values[6 + 10]);
        assertEquals(2, values[34]);
    }

    /**
     * Old format (a quality a slot): waking inside the night drops the 7 slots before it, the
     * slots before falling asleep are filled in as light sleep, and the night runs from the first
     * to the last sleep slot.
     */
    @Test
    public void oldFormatPauseDropsTheSlotsBeforeWaking() {
        List<Integer> lastIndex = new ArrayList<>(), lastQuality = new ArrayList<>();
        for (int slot = 88; slot <= 95; slot++) { // 22:00 to midnight, deep
            lastIndex.add(slot);
            lastQuality.add(30);
        }
        List<Integer> todayIndex = new ArrayList<>(), todayQuality = new ArrayList<>();
        for (int slot = 0; slot <= 11; slot++) { // midnight to 3:00, light, awake at 1:30
            todayIndex.add(slot);
            todayQuality.add(slot == 6 ? 0 : 60);
        }

        SleepDisplay night = SleepAnalyzerUtils.getSleepDisplay(day("2024-03-02", todayIndex, todayQuality),
                day("2024-03-01", lastIndex, lastQuality));
        // 21:00-22:00 filled in, 22:00-23:45 deep, 23:45-1:30 dropped, awake, 1:45-3:00 light
        assertArrayEquals(new int[]{2, 2, 2, 2, 1, 1, 1, 1, 1, 1, 1, 0, 0, 0, 0, 0, 0, 0, 0, 2, 2, 2, 2, 2},
                night.getValues());
        assertEquals(16 * 900, night.getTotalSleepDuration());
        assertEquals(7 * 900, night.getDeepSleepDuration());
        assertEquals(9 * 900, night.getShallowSleepDuration());
        assertEquals(1, night.getWakingCount());
        assertEquals(21 * 3600, night.getSleepTime());
        assertEquals(3 * 3600, night.getWakeTime());
    }
}
