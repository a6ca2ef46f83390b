/*
 * Lists the stored blood-oxygen readings, one row each, for HealthPageFragment, in the order
 * BloodOxygenDAL.queryAll returns them.
 */
package com.lanriren.band.ui.fragment;

import com.lanriren.band.R;
import com.lanriren.band.db.bean.BloodOxygen;
import com.lanriren.band.db.sqlitedal.BloodOxygenDAL;

import java.util.ArrayList;
import java.util.List;

/**
 * The blood oxygen page of HealthHomeActivity: the stored readings, newest first.
 */
public class HealthOxygenFragment extends HealthPageFragment {

    @Override
    protected List<Row> loadRows() {
        List<Row> rows = new ArrayList<>();
        for (BloodOxygen oxygen : new BloodOxygenDAL().queryAll()) {
            // The value is cast to int before formatting, which drops any fraction (97.8 shows as
            // 97); the null leaves the row with no report to open.
            rows.add(new Row(oxygen.getTime(), getString(R.string.health_oxygen_value, (int) oxygen.getValue()), null));
        }
        return rows;
    }
}
