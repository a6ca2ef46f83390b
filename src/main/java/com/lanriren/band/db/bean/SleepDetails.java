/*
 * Holds one day's sleep record for a device as two parallel comma-joined strings: sorted time-slot
 * indexes and a quality value for each slot. The list constructor turns device entries into these
 * strings, keyed by time index. merge combines two records slot by slot. Both rebuild the strings
 * through StringUtils, so position i of one string pairs with position i of the other. isDataEqual
 * compares only those two strings, which lets callers tell whether the slot data differs.
 */
package com.lanriren.band.db.bean;

import com.lanriren.band.utils.DateUtils;
import com.lanriren.band.utils.LogUtil;
import com.lanriren.band.utils.StringUtils;
import com.lanriren.bandapi.entity.BleSleepDetails;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SleepDetails {
	private Long id;
	private String deviceType;
	private String deviceId;
	private String date;
	private int interval;   // 精度，多少分钟的睡眠数据
	/**
	 * Sorted time indexes joined by StringUtils; entry i pairs with entry i of qualitys.
	 */
	private String indexs;
	/**
	 * One quality value per entry in indexs, in the same order and of the same length.
	 */
	private String qualitys;
	private boolean isSync;

	public SleepDetails() {
	}

	@Override
	public String toString() {
		return "SleepDetails{" +
				"id=" + id +
				", deviceType='" + deviceType + '\'' +
				", deviceId='" + deviceId + '\'' +
				", date='" + date + '\'' +
				", interval=" + interval +
				", indexs='" + indexs + '\'' +
				", qualitys='" + qualitys + '\'' +
				", isSync=" + isSync +
				'}';
	}

	public SleepDetails(Long id) {
		this.id = id;
	}

	public SleepDetails(Long id, String deviceType, String deviceId, String date, int interval,
						String index, String qualitys, boolean isSync) {
		this.id = id;
		this.deviceType = deviceType;
		this.deviceId = deviceId;
		this.date = date;
		this.interval = interval;
		this.indexs = index;
		this.qualitys = qualitys;
		this.isSync = isSync;
	}
	
	/**
	 * Builds a record from device entries. The date comes from the first entry only and stays null
	 * for a null or empty list. Entries that share a time index overwrite each other in the map,
	 * so the last one in list order wins.
	 */
	public SleepDetails(String deviceType, String deviceId, int interval, List<BleSleepDetails> sleepDetails, boolean isSync) {
		this.deviceType = deviceType;
		this.deviceId = deviceId;
		this.interval = interval;
		if (sleepDetails != null && !sleepDetails.isEmpty()) {
			this.date = DateUtils.getDateTime(sleepDetails.get(0).getYear(), sleepDetails.get(0).getMonth(), sleepDetails.get(0).getDay());
		}
		
		HashMap<Integer, Integer> details = new HashMap<Integer, Integer>();
		if (sleepDetails != null) {
			
			for (BleSleepDetails sleepDetail : sleepDetails) {
				int[] qualities = sleepDetail.getSleepQualities();

                int sum = 0;

				int result;

                // When the second quality value is between 1 and 9, the second to fourth values
                // are packed into one int; otherwise all values are averaged.
                if (qualities[1]<10&&qualities[1]>0){
                	LogUtil.log("updateSleepDetail（）新数据");
                	// For example {0, 3, 20, 45} gives 3*100000 + 20*1000 + 45 = 320045.
                	result=qualities[1]*100000+qualities[2]*1000+qualities[3];
                }else{
                	LogUtil.log("updateSleepDetail（）老数据");
                	for (int i = 0; i < qualities.length; i++) {
						sum += qualities[i];
					}
                	// Integer division truncates: {2, 4, 6, 9} sums to 21 and yields 5.
                	result=sum/qualities.length;

                }
				details.put(sleepDetail.getTimeIndex(), result);
			}
		}

		// HashMap keys come out in no fixed order, so they are copied out and sorted before
		// joining.
		int[] sleepIndexs = new int[details.size()];
		int k = 0;
		for (int key : details.keySet()) {
			sleepIndexs[k] = key;
			k++;
		}
		Arrays.sort(sleepIndexs);
		this.indexs = StringUtils.intArrayToString(sleepIndexs);

		// Qualities are looked up in sorted index order so that both strings stay aligned.
		int[] sleepQualitys = new int[details.size()];
		for (int i = 0; i < sleepIndexs.length; i++) {
			sleepQualitys[i] = details.get(sleepIndexs[i]);
		}
		this.qualitys = StringUtils.intArrayToString(sleepQualitys);
		// 是否同步
		this.isSync = isSync;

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

	public String getIndex() {
		return indexs;
	}

	public void setIndex(String indexs) {
		this.indexs = indexs;
	}

	public String getQualitys() {
		return qualitys;
	}

	public void setQuality(String qualitys) {
		this.qualitys = qualitys;
	}

	public boolean getIsSync() {
		return isSync;
	}

	public void setIsSync(boolean isSync) {
		this.isSync = isSync;
	}

	/**
	 * Returns a new record with this record's device, interval and date, a null id and isSync
	 * false. A slot present in both records takes its value from other, because other's entries
	 * are put into the map second.
	 */
	public SleepDetails merge(SleepDetails other) {

		SleepDetails result = new SleepDetails();
		result.setDeviceType(this.deviceType);
		result.setDeviceId(this.deviceId);
		result.setInterval(this.interval);
		result.setDate(this.date);

		int[] ts = StringUtils.stringToIntArray(this.indexs);
		int[] vs = StringUtils.stringToIntArray(this.qualitys);
		int[] ts1 = StringUtils.stringToIntArray(other.getIndex());
		int[] vs1 = StringUtils.stringToIntArray(other.getQualitys());
		Map<Integer, Integer> map = new HashMap<Integer, Integer>();

		// Assumes each index string has as many entries as its matching quality string.
		for (int i = 0; i < ts.length; i++) {
			map.put(ts[i], vs[i]);
		}
		for (int i = 0; i < ts1.length; i++) {
			map.put(ts1[i], vs1[i]);
		}
		ts = new int[map.size()];
		int i = 0;
		for (Integer t : map.keySet()) {
			ts[i] = t;
			i++;
		}
		// Sorting keeps the merged indexes ascending: this 1,3 and other 2,3 give 1,2,3, with slot
		// 3 taken from other.
		Arrays.sort(ts);
		vs = new int[map.size()];
		for (i = 0; i < ts.length; i++) {
			vs[i] = map.get(ts[i]);
		}

		result.indexs = StringUtils.intArrayToString(ts);
		result.qualitys = StringUtils.intArrayToString(vs);
		return result;
	}

	/**
	 * Device, date, interval and sync flag are ignored; only the two slot strings decide equality.
	 */
	public boolean isDataEqual(SleepDetails other) {
		if (other == null)
			return false;
		return indexs.equals(other.getIndex()) && qualitys.equals(other.getQualitys());
	}
}
