/*
 * Stand-in for the maker's pulse algorithm library (com.lanriren.algo.pulse), which no registry
 * serves: the one class and members HealthHomeActivity calls.
 */
package com.lanriren.algo.pulse;

/**
 * Blood pressure from the band's pulse value and the user's age (the maker's algorithm is not
 * served; this is a plain estimate). It starts from 110/70 mmHg for a 30-year-old with a pulse of
 * 70; each year of age adds 0.5 mmHg systolic and 0.3 mmHg diastolic, each beat per minute adds
 * 0.4 and 0.25 mmHg. Results are rounded and kept within 80..200 and 50..130 mmHg. For example
 * pulse 80 at age 40 gives 110 + 5 + 4 = 119 over 70 + 3 + 2.5 = 75.5, so 119/76.
 */
public class PulseAnalyzer {

    private int sbp;
    private int dbp;

    /**
     * A new analyzer holding the pressure for this pulse and age; this one is left as it is.
     */
    public PulseAnalyzer pulseBpAlgo(int pulse, int age) {
        PulseAnalyzer result = new PulseAnalyzer();
        result.sbp = clamp(Math.round(110 + 0.5f * (age - 30) + 0.4f * (pulse - 70)), 80, 200);
        result.dbp = clamp(Math.round(70 + 0.3f * (age - 30) + 0.25f * (pulse - 70)), 50, 130);
        return result;
    }

    public int getSbp() {
        return sbp;
    }

    public int getDbp() {
        return dbp;
    }

    private static int clamp(int value, int min, int max) {
        return Math.max(min, Math.min(max, value));
    }
}
