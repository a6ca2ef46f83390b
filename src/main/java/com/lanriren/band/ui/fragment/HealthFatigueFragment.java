/*
 * Lists the stored fatigue scores as rows for HealthPageFragment, in the order FatigueDAL.queryAll
 * returns them.
 */
package com.lanriren.band.ui.fragment;

import com.lanriren.band.R;
import com.lanriren.band.db.bean.Fatigue;
import com.lanriren.band.db.sqlitedal.FatigueDAL;

import java.util.ArrayList;
import java.util.List;

/**
 * The fatigue page of HealthHomeActivity: the stored scores, newest first.
 */
public class HealthFatigueFragment extends HealthPageFragment {

    @Override
    protected List<Row> loadRows() {
        List<Row> rows = new ArrayList<>();
        for (Fatigue fatigue : new FatigueDAL().queryAll()) {
            // A fatigue row holds no real-time measurement, so tapping it opens nothing.
            rows.add(new Row(fatigue.getTime(), getString(R.string.health_fatigue_value, fatigue.getValue()), null));
        }
        return rows;
    }
}
