/*
 * Holds one day's step record for a device as four parallel comma-joined strings: sorted time-slot
 * indexes and, for each slot, the step count, distance and calorie value. The list and map
 * constructors turn per-slot data into these strings via StringUtils. They sort the indexes so
 * position i of every string refers to the same slot, and set totalActiveTime to interval times
 * the number of slots. merge decodes both records back into maps, overlays other on this, and
 * rebuilds the result through the map constructor. The add methods each append to one string only,
 * so a caller must append to all four to keep them aligned.
 */
package com.lanriren.band.db.bean;

import com.lanriren.band.utils.StringUtils;
import com.lanriren.bandapi.entity.BleStepDetails;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class StepDetails {
	private Long id;
    private String deviceType;
    private String deviceId;
    private String date;
    private int interval;   // 精度，多少分钟的步数数据
    private int totalActiveTime; // 有多少时间有步数数据
    /**
     * Sorted slot indexes; counts, miles and calories each hold one value per entry here, in the
     * same order.
     */
    private String index;
    private String counts;
    private String miles;
    private String calories;
    private boolean isSync;

    /**
     * Compares the date, the interval and the four slot strings; device fields, id,
     * totalActiveTime and the sync flag are not checked.
     */
    public boolean isDataEqual(StepDetails other) {
    	if (other == null)
    		return false;
    	return date.equals(other.getDate())
    			&& interval == other.getInterval()
    			&& index.equals(other.getIndex())
    			&& counts.equals(other.getCounts())
    			&& miles.equals(other.getMiles())
    			&& calories.equals(other.getCalories());
    }
    
    public StepDetails() {
    }

    public StepDetails(Long id) {
        this.id = id;
    }

    public StepDetails(Long id, String deviceType, String deviceId, String date, int interval, int totalActiveTime,
    		String index, String counts, String miles, String calories, boolean isSync) {
        this.id = id;
        this.deviceType = deviceType;
        this.deviceId = deviceId;
        this.date = date;
        this.interval = interval;
        this.totalActiveTime = totalActiveTime;
        this.index = index;
        this.counts = counts;
        this.miles = miles;
        this.calories = calories;
        this.isSync = isSync;
    }
    
    /**
     * Each entry is stored as {steps, distance, calorie} under its time index, and a repeated
     * index keeps the later entry. A null list yields zero slots and a totalActiveTime of 0.
     */
    public StepDetails(Long id, String deviceType, String deviceId, String date, int interval, boolean isSync, List<BleStepDetails> stepDetails) {
    	HashMap<Integer, Integer[]> map = new HashMap<Integer, Integer[]>();
    	if (stepDetails != null) {
    		for (BleStepDetails stepDetail : stepDetails) {
    			map.put(stepDetail.getTimeIndex(), new Integer[] {stepDetail.getWalkSteps(),
    					stepDetail.getDistance(), stepDetail.getCalorie()});
    		}
    	}
    	this.id = id;
        this.deviceType = deviceType;
        this.deviceId = deviceId;
        this.date = date;
        this.interval = interval;
        // Counts distinct slots, not list entries: interval 5 with 12 distinct indexes gives 60,
        // even if the list held duplicates.
        this.totalActiveTime = interval * map.size();

		// 步数详情数据
		int[] indexs = new int[map.size()];
		int k = 0;
		for (int key : map.keySet()) {
			indexs[k] = key;
			k++;
		}
		// The sorted order fixes the order in which counts, miles and cals are filled below.
		Arrays.sort(indexs);
        this.index = StringUtils.intArrayToString(indexs);
		int[] counts = new int[map.size()];
		for (int i = 0; i < indexs.length; i++) {
			// Value positions 0, 1 and 2 hold steps, distance and calorie, matching how the map
			// values were built.
			counts[i] = map.get(indexs[i])[0];
		}
        this.counts = StringUtils.intArrayToString(counts);
		int[] miles = new int[map.size()];
		for (int i = 0; i < indexs.length; i++) {
			miles[i] = map.get(indexs[i])[1];
		}
        this.miles = StringUtils.intArrayToString(miles);
		int[] cals = new int[map.size()];
		for (int i = 0; i < indexs.length; i++) {
			cals[i] = map.get(indexs[i])[2];
		}
        this.calories = StringUtils.intArrayToString(cals);
		// 是否同步
        this.isSync = isSync;
    }
    
    /**
     * Same layout as the list constructor, but it takes the map directly. The map must not be
     * null, and each value needs at least three elements in steps, distance, calorie order.
     */
    public StepDetails(Long id, String deviceType, String deviceId, String date, int interval, boolean isSync, HashMap<Integer, Integer[]> stepDetails) {
        this.id = id;
        this.deviceType = deviceType;
        this.deviceId = deviceId;
        this.date = date;
        this.interval = interval;
        this.totalActiveTime = interval * stepDetails.size();

		// 步数详情数据
		int[] indexs = new int[stepDetails.size()];
		int k = 0;
		for (int key : stepDetails.keySet()) {
			indexs[k] = key;
			k++;
		}
		Arrays.sort(indexs);
        this.index = StringUtils.intArrayToString(indexs);

		int[] counts = new int[stepDetails.size()];
		for (int i = 0; i < indexs.length; i++) {
			counts[i] = stepDetails.get(indexs[i])[0];
		}
        this.counts = StringUtils.intArrayToString(counts);
		int[] miles = new int[stepDetails.size()];
		for (int i = 0; i < indexs.length; i++) {
			miles[i] = stepDetails.get(indexs[i])[1];
		}
        this.miles = StringUtils.intArrayToString(miles);
		int[] cals = new int[stepDetails.size()];
		for (int i = 0; i < indexs.length; i++) {
			cals[i] = stepDetails.get(indexs[i])[2];
		}
        this.calories = StringUtils.intArrayToString(cals);
		// 是否同步
        this.isSync = isSync;
    }

	/**
	 * Decodes both records into slot maps, then fills newMap from local first and remote second,
	 * so remote wins on shared indexes. For example, local slot 4 with 100 steps and remote slot 4
	 * with 120 steps keeps 120. The result takes this record's device, date and interval, a null
	 * id and isSync false, and its totalActiveTime is recomputed from the merged slot count.
	 */
	public StepDetails merge(StepDetails other) {

		HashMap<Integer, Integer[]> local = new HashMap<Integer, Integer[]>();
		int[] indexs = StringUtils.stringToIntArray(this.getIndex());
		int[] counts = StringUtils.stringToIntArray(this.getCounts());
		int[] miles = StringUtils.stringToIntArray(this.getMiles());
		int[] cals = StringUtils.stringToIntArray(this.getCalories());
		// Relies on all four strings of a record having the same number of entries.
		for (int i = 0; i < indexs.length; i++) {
			local.put(indexs[i], new Integer[]{ counts[i], miles[i], cals[i] });
		}
		
		HashMap<Integer, Integer[]> remote = new HashMap<Integer, Integer[]>();
		indexs = StringUtils.stringToIntArray(other.getIndex());
		counts = StringUtils.stringToIntArray(other.getCounts());
		miles = StringUtils.stringToIntArray(other.getMiles());
		cals = StringUtils.stringToIntArray(other.getCalories());
		for (int i = 0; i < indexs.length; i++) {
			remote.put(indexs[i], new Integer[]{ counts[i], miles[i], cals[i] });
		}

		HashMap<Integer, Integer[]> newMap = new HashMap<Integer, Integer[]>();
		for (Map.Entry<Integer, Integer[]> entry : local.entrySet()) {
			newMap.put(entry.getKey(), entry.getValue());
		}
		for (Map.Entry<Integer, Integer[]> entry : remote.entrySet()) {
			newMap.put(entry.getKey(), entry.getValue());
		}

		return new StepDetails(null, deviceType, deviceId, date, interval, false, newMap);
	}

	public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getDeviceType() {
    	return deviceType;
	}
    
    public void setDeviceType(String deviceType) {
    	this.deviceType = deviceType;
	}

    public String getDeviceId() {
    	return deviceId;
	}

    public void setDeviceId(String deviceId) {
    	this.deviceId = deviceId;
	}

    public String getDate() {
    	return date;
	}
    
    public void setDate(String date) {
    	this.date = date;
	}

    public int getInterval() {
    	return interval;
	}

    public void setInterval(int interval) {
    	this.interval = interval;
	}

    public int getTotalActiveTime() {
    	return totalActiveTime;
	}

    public void setTotalActiveTime(int totalActiveTime) {
    	this.totalActiveTime = totalActiveTime;
	}

    public String getIndex() {
    	return index;
	}

    public void setIndex(String index) {
    	this.index = index;
	}
	
	/**
	 * Adds a comma separator unless the current string is empty; totalActiveTime is not updated.
	 */
	public void addIndexs(String indexs) {
		if (this.index.length() > 0) {
			this.index += ("," + indexs);
		} else {
			this.index = indexs;
		}
	}

    public String getCounts() {
    	return counts;
	}
    
    public void setCount(String counts) {
    	this.counts = counts;
	}
	
	/**
	 * Same rule as addIndexs, applied to the step count column only.
	 */
	public void addCounts(String counts) {
		if (this.counts.length() > 0) {
			this.counts += ("," + counts);
		} else {
			this.counts = counts;
		}
	}

    public String getMiles() {
    	return miles;
	}
    
    public void setMile(String miles) {
    	this.miles = miles;
	}
	
	/**
	 * Same rule as addIndexs, applied to the distance column only.
	 */
	public void addMiles(String miles) {
		if (this.miles.length() > 0) {
			this.miles += ("," + miles);
		} else {
			this.miles = miles;
		}
	}

    public String getCalories() {
    	return calories;
	}
    
    public void setCalorie(String calories) {
    	this.calories = calories;
	}
	
	/**
	 * Last of the four append methods. After appending, index and the three value strings must
	 * have equal entry counts, or merge cannot pair them.
	 */
	public void addCalories(String calories) {
		if (this.calories.length() > 0) {
			this.calories += ("," + calories);
		} else {
			this.calories = calories;
		}
	}

    public boolean getIsSync() {
    	return isSync;
	}
    
    public void setIsSync(boolean isSync) {
    	this.isSync = isSync;
	}

	@Override
	public String toString() {
		return "StepDetails{" +
				"id=" + id +
				", deviceType='" + deviceType + '\'' +
				", deviceId='" + deviceId + '\'' +
				", date='" + date + '\'' +
				", interval=" + interval +
				", totalActiveTime=" + totalActiveTime +
				", index='" + index + '\'' +
				", counts='" + counts + '\'' +
				", miles='" + miles + '\'' +
				", calories='" + calories + '\'' +
				", isSync=" + isSync +
				'}';
	}
}
