/*
 * Turns two consecutive days of raw band sleep records into one SleepDisplay that gives deep,
 * shallow and total sleep in seconds, sleep and wake times as seconds of the day, and a per-slot
 * chart array. Each record holds comma-joined slot indexes (15-minute slots, 96 a day) and
 * matching quality codes. getSleepDisplay checks whether either record uses the flagged encoding,
 * where any code is at least 100000. It sends flagged data to getNewDisplayModel and other data to
 * getDisplayModel, whose 52-slot merge and trimming are done in place by two helpers. A missing
 * record is treated as an empty one in both paths.
 */
package com.lanriren.band.common;

import com.lanriren.band.db.bean.SleepDetails;
import com.lanriren.band.db.bean.SleepDisplay;
import com.lanriren.band.utils.LogUtil;
import com.lanriren.band.utils.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SleepAnalyzerUtils {

    /**
     * Two missing records count as new data and take the flagged decoder.
     */
    private static boolean isNewData(SleepDetails todayModel, SleepDetails lastModel) {
        boolean result;

        if (todayModel == null && lastModel == null)
            return true;

        result = (isNewEntity(todayModel) || isNewEntity(lastModel));

        return result;
    }

    /**
     * One code of 100000 or more is enough to mark the whole record as flagged.
     */
    private static boolean isNewEntity(SleepDetails model) {
        if (model != null) {
            int[] qualities = StringUtils.stringToIntArray(model.getQualitys());
            for (int quality : qualities) {
                if (quality >= 100000)
                    return true;
            }
        }
        return false;
    }

    public static SleepDisplay getSleepDisplay(SleepDetails todayModel, SleepDetails lastModel) {
        SleepDisplay sleepDisplay;
        if (!isNewData(todayModel, lastModel)) {
            LogUtil.log("old");
            sleepDisplay = getDisplayModel(todayModel, lastModel);
        } else {
            LogUtil.log("new");
            sleepDisplay = getNewDisplayModel(todayModel, lastModel);
        }

        return sleepDisplay;
    }



    /**
     * Score bands; SLEEP_EXCELLENT is also used as the fill quality for backfilled sleep slots.
     */
    public static final int SLEEP_EXCELLENT = 100;
    public static final int SLEEP_GOOD = 74;
    public static final int SLEEP_MIDDLE = 49;
    public static final int SLEEP_BAD = 24;

    /**
     * Decodes one night from the flagged format. Only the first session is read, from its head
     * code to its tail code.
     */
    private static SleepDisplay getNewDisplayModel(SleepDetails todayModel, SleepDetails lastModel) {

        if (todayModel == null)
            todayModel = new SleepDetails();

        if (lastModel == null)
            lastModel = new SleepDetails();

        int[] todayIndex = StringUtils.stringToIntArray(todayModel.getIndex());
        int[] lastIndex = StringUtils.stringToIntArray(lastModel.getIndex());

        int[] todayQuality = StringUtils.stringToIntArray(todayModel.getQualitys());
        int[] lastQuality = StringUtils.stringToIntArray(lastModel.getQualitys());

        List<Integer> sleepIndex = new ArrayList<>();
        List<Integer> sleepQuality = new ArrayList<>();

        // Previous-day slots come first and today's slots are shifted by 96, so both days form one
        // timeline from 0 to 191.
        for (int i : lastIndex) {
            sleepIndex.add(i);
        }

        for (int i : todayIndex) {
            sleepIndex.add(i + 96);
        }

        // Qualities are appended in the same order as the indexes, so list position pairs each
        // code with its slot; this holds only when each record has equal index and quality counts.
        for (int i : lastQuality) {
            sleepQuality.add(i);
        }

        for (int i: todayQuality) {
            sleepQuality.add(i);
        }

        List<Integer> linkedIndex = new ArrayList<>();
        List<Integer> linkedQuality = new ArrayList<>();

        // Fills every slot from the first listed index to the last with code 600000 (flag 6) where
        // no data exists, so slots are expected in ascending order; with a duplicate slot, indexOf
        // takes the first code.
        if (sleepIndex.size() > 0) {
            for (int a = sleepIndex.get(0); a <= sleepIndex.get(sleepIndex.size() - 1); a++) {
                linkedIndex.add(a);
                if (sleepIndex.contains(a))
                    linkedQuality.add(sleepQuality.get(sleepIndex.indexOf(a)));
                else
                    linkedQuality.add(600000);
            }
        }

        int[] qualityArray;
        List<Integer> values = null;

        int deepSleepDuration = 0, shallowSleepDuration = 0;
        int sleepTime = 0, wakeTime = 0;
        boolean onAcross = false;

        for (int i = 0; i < linkedQuality.size(); i++) {

            // Reads only slots 71 to 167, from 17:45 on the first day to the slot that starts at
            // 17:45 on the second.
            if (linkedIndex.get(i) < 71|| linkedIndex.get(i) > 167)
                continue;

            // A code splits into flag, minutes asleep in the slot and quality, e.g. 112040 gives
            // flag 1, 12 minutes and quality 40. A quality of 50 or less counts as deep sleep.
            int flag = linkedQuality.get(i) / 100000;
            int value = linkedQuality.get(i) % 1000;
            int sleepIndexValue = (linkedQuality.get(i) % 100000) / 1000;

            if (flag == 1 && !onAcross) {
                LogUtil.log("处理头部，sleepIndex = " + sleepIndexValue + ", quality = " + value);
                values = new ArrayList<>();

                values.add(value <= 50 ? 1 : 2);
                sleepIndexValue = sleepIndexValue * 60;

                deepSleepDuration += value <= 50 ? sleepIndexValue : 0;
                shallowSleepDuration += value > 50 ? sleepIndexValue : 0;

                // The sleep start is the slot start plus the minutes not yet asleep, e.g. slot 90
                // with 10 minutes gives 81000 + 300 = 81300 (22:35).
                sleepTime =
                        // 此块已清醒时间
                        (15 - sleepIndexValue / 60)* 60
                        +
                        // 其余完整时间
                        linkedIndex.get(i) * 15 * 60;


                // Slots end at 167, so one subtraction is enough to bring a next-day time into
                // 0..86399.
                if (sleepTime >= 86400)
                    sleepTime = sleepTime - 86400;

            } else if (flag == 2 && !onAcross && values != null) {
                LogUtil.log("处理尾部，sleepIndex = " + sleepIndexValue + ", quality = " + value);
                values.add(value <= 50 ? 1 : 2);
                sleepIndexValue = sleepIndexValue * 60;

                deepSleepDuration += value <= 50 ? sleepIndexValue : 0;
                shallowSleepDuration += value > 50 ? sleepIndexValue : 0;

                // Slot start plus the seconds asleep, e.g. slot 124 with 5 minutes gives 111900 −
                // 86400 = 25500 (07:05).
                wakeTime = linkedIndex.get(i) * 15 * 60 + sleepIndexValue;

                if (wakeTime >= 86400)
                    wakeTime = wakeTime - 86400;

                // After the tail, every later code is ignored.
                onAcross = true;

            } else if ((flag == 3 || flag == 4 || flag == 5) && values != null && !onAcross) {
                LogUtil.log("处理中间，sleepIndex = " + sleepIndexValue + ", quality = " + value);
                // Middle slots with under 15 minutes asleep, or with quality 128, are drawn as 0,
                // but their minutes still add to deep or shallow sleep by quality.
                if (sleepIndexValue < 15 || value == 128) {
                    values.add(0);
                } else {
                    values.add(value <= 50? 1 : 2);
                }

                sleepIndexValue = sleepIndexValue * 60;

                deepSleepDuration += value <= 50 ? sleepIndexValue : 0;
                shallowSleepDuration += value > 50 ? sleepIndexValue : 0;

            } else if (values == null && i >= 143) {
                LogUtil.log("没有睡觉");
                SleepDisplay sleepDisplay = new SleepDisplay();
                sleepDisplay.setValues(new int[0]);
                return sleepDisplay;
            } else if (flag == 6 && values != null && !onAcross) {
                values.add(0);
            }
        }

        SleepDisplay sleepDisplay = new SleepDisplay();
        sleepDisplay.setTotalSleepDuration(deepSleepDuration + shallowSleepDuration);
        sleepDisplay.setDeepSleepDuration(deepSleepDuration);
        sleepDisplay.setShallowSleepDuration(shallowSleepDuration);
        sleepDisplay.setSleepTime(sleepTime);
        sleepDisplay.setWakeTime(wakeTime);

        if (values != null) {
            qualityArray = new int[values.size()];
            for (int i = 0; i < values.size(); i++) {
                qualityArray[i] = values.get(i);
            }
            sleepDisplay.setValues(qualityArray);
        } else {
            sleepDisplay.setValues(new int[0]);
        }

        return sleepDisplay;
    }

    /**
     * 将传入的原始数据编码变为SleepDisplay类所需的数据.
     * 算法说明：
     * 先将两天的数据合并到52个位置中：前一天索引大于87的数据前移84个位置，后一天索引小于40的数据后移12个位置.
     * 回溯清醒数据，从清醒点往前最多7个位置清除为无数据；
     * 睡觉数据，从睡眠起点往前最多4个位置，将无数据或清醒的点补充为睡眠数据；
     * 取出存在的睡眠数据，截断首尾无睡眠数据的时间段.
     *
     * @param todayModel 后一天的睡眠原始数据
     * @param lastModel  前一天的睡眠原始数据
     * @return 转化后的睡眠数据明细类
     */
    private static SleepDisplay getDisplayModel(SleepDetails todayModel, SleepDetails lastModel) {
        if (todayModel == null) todayModel = new SleepDetails();

        if (lastModel == null) lastModel = new SleepDetails();

        SleepDisplay sleepDisplay = new SleepDisplay();
        HashMap<Integer, Integer> map = new HashMap<>();

        // Keys 0..51 stand for absolute slots 84..135: -1 means no data, 0 means awake and a
        // positive value is a sleep quality.
        for (int i = 0; i < 52; i++) {
            map.put(i, -1); // 初始数据为-1
        }

        int[] todayIndex = StringUtils.stringToIntArray(todayModel.getIndex());
        int[] yesterdayIndex = StringUtils.stringToIntArray(lastModel.getIndex());
        // The single -1 placeholder passes neither merge filter, so a missing array places
        // nothing.
        if (todayIndex == null) {
            todayIndex = new int[1];
            todayIndex[0] = -1;
        }
        if (yesterdayIndex == null) {
            yesterdayIndex = new int[1];
            yesterdayIndex[0] = -1;
        }

        int[] todayQuality = StringUtils.stringToIntArray(todayModel.getQualitys());
        int[] yesterdayQuality = StringUtils.stringToIntArray(lastModel.getQualitys());
        if (todayQuality == null) {
            todayQuality = new int[1];
            todayQuality[0] = -1;
        }
        if (yesterdayQuality == null) {
            yesterdayQuality = new int[1];
            yesterdayQuality[0] = -1;
        }

        // For example, previous-day slot 90 (22:30) goes to key 6, and today's slot 0 goes to key
        // 12.
        for (int i = 0; i < yesterdayIndex.length; i++) { //整合前一天的数据, 从84位置开始
            if (yesterdayIndex[i] > 87) {
                map.put(yesterdayIndex[i] - 84, yesterdayQuality[i]);
            }
        }

        for (int i = 0; i < todayIndex.length; i++) { //整合后一天的数据, 从12位置开始
            if (todayIndex[i] >= 0 && todayIndex[i] < 40) {
                map.put(todayIndex[i] + 12, todayQuality[i]);
            }
        }

        // Walks backwards and edits the map as it goes, so earlier decisions see the cleared or
        // backfilled slots.
        for (int i = 51; i >= 4; i--) { //回溯清醒数据, 分为前一天和后一天两部分
            int current = map.get(i);
            int previous = map.get(i - 1);

            if (current == 0 && previous > 0) { //处理清醒数据（将清醒点之前的点恢复为无数据）
                handlePauseSituation(map, i);
                // After the loop's own decrement, the scan resumes below the cleared range, e.g.
                // awake at key 20 after sleep clears keys 13..19 and the scan resumes at 12.
                i = i - 7;
            } else if (current > 0 && previous == -1) { //处理未监测的坐卧, 标定为睡觉（否则会被当成无数据而不显示）
                handleSleepSituation(map, i);
                i = i - 4;
            }
        }

        int left = -1;
        int right = -1;
        int count = 0;
        for (int i = 0; i < 52; i++) {
            int current = map.get(i);
            if (current == -1 || current == 0) continue; //跳过无数据和清醒数据
            if (left == -1) left = i; //记录最左
            right = i + 1; //记录最右
            count++;
        }

        // Counts only sleep slots; awake slots inside the span are not included.
        sleepDisplay.setTotalSleepDuration(count * 15 * 60); //总时长(秒)

        int a = left;
        // right is exclusive. With no sleep at all, left and right are both -1, so the array is
        // empty and the loop is skipped.
        int[] values = new int[right - left];
        int deepSleepDuration = 0, shallowSleepDuration = 0, wakingCount = 0, index = 0;
        while (a < right) {
            int quality = map.get(a); //统计深浅睡眠时间
            if (quality > 0 && quality <= 50) { //深睡
                values[index] = 1;
                deepSleepDuration += 900; //睡眠秒数总值
            } else if (quality > 50) {
                shallowSleepDuration += 900; //睡眠秒数总值
                values[index] = 2;
            }
            // Counts each slot that is not awake and is followed by an awake one within the span.
            if (a < right - 1 && quality != 0 && map.get(a + 1) == 0) wakingCount++; //统计起床次数
            a++;
            index++;
        }
        sleepDisplay.setDeepSleepDuration(deepSleepDuration); //深睡时长(秒)
        sleepDisplay.setShallowSleepDuration(shallowSleepDuration); //浅睡时长(秒)
        sleepDisplay.setWakingCount(wakingCount); //起床次数

        int sleepTime = 0;
        int wakeTime = 0;
        // Keys are turned back into absolute slots, e.g. left 6 → 90 → 81000 s (22:30), and
        // exclusive right 40 → 124 → 111600 − 86400 = 25200 (07:00).
        if (left != -1) { //睡眠时间
            left = left + 84;
            sleepTime = left * 15 * 60;
            right = right + 84;
            wakeTime = right * 15 * 60;

            if (sleepTime >= 24 * 60 * 60){
                sleepTime = sleepTime - 24 * 60 * 60;
            }
            if (wakeTime >= 24 * 60 * 60){
                wakeTime = wakeTime - 24 * 60 * 60;
            }
        }
        sleepDisplay.setSleepTime(sleepTime);
        sleepDisplay.setWakeTime(wakeTime);

        sleepDisplay.setValues(values); //绘制图像
        return sleepDisplay;
    }

    /**
     * Clears up to seven slots before the awake slot, stopping at key 0.
     */
    private static void handlePauseSituation(HashMap<Integer, Integer> map, int i) {
        int start = i - 7;
        start = (start < 0 ? 0 : start);
        int end = i - 1;
        while (start <= end) {
            map.put(start, -1);
            start++;
        } //清除起床前一段时间的数据
    }

    private static void handleSleepSituation(HashMap<Integer, Integer> map, int i) {
        int start = i - 4; //往前4个单位中无数据或清醒的点标记为睡眠
        int end = i - 1;
        while (start <= end) {
            // Backfilled slots get quality 100, which is above 50 and so counts as shallow sleep;
            // the caller stops at i = 4, so start never goes below 0.
            if (map.get(start) <= 0) map.put(start, SLEEP_EXCELLENT);
            start++;
        }
    }

}
