/*
 * Exercises ActivityEye's four eye tests, vision, colour blindness, colour sensitivity and
 * astigmatism, through its ViewPager under Robolectric by clicking views and reading their text.
 * The helper shown() finds a page's fragment and asserts that it is the pager's current, visible
 * page before returning its view. click() idles the main looper so that work posted by a click
 * runs before the next check, while explicit idleFor calls move the clock for the sensitivity
 * countdown. Grid cells are told apart by comparing background colours, not ids. The last test
 * detaches pages and recreates the activity to check that the pages keep working without their
 * views.
 */
package com.lanriren.smart_assistant.eye;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lanriren.band.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ActivityEyeTest {

    private ActivityEye mActivity;
    private ViewPager mPager;

    @Before
    public void setUp() {
        // setup() takes the activity through create, start and resume, so the pager and its pages
        // exist before each test.
        mActivity = Robolectric.buildActivity(ActivityEye.class).setup().get();
        // Kept so that shown() can compare a page with the pager's current item.
        mPager = mActivity.findViewById(R.id.view_pager);
    }

    @Test
    public void runsEachTestToItsResultAndRestartsIt() {
        // Vision: the tip, then one E a line; right twice, then wrong on 4.2, ends on 4.1.
        click(shown(FragmentVisionTip.class), R.id.start);
        View vision = shown(FragmentVision.class);
        // Indexed by the E's opening: rotation 0 gives index 0 (right), 90 gives down, 180 gives
        // left and 270 gives up.
        int[] arrows = {R.id.right, R.id.down, R.id.left, R.id.up};
        // The first two answers use the opening's own arrow; the third uses the next arrow round,
        // which is always a wrong answer.
        for (int i = 0; i < 3; i++) {
            // The rotation is read again on each pass, since the E may turn for the next line.
            int opening = (int) vision.findViewById(R.id.letter).getRotation() / 90;
            click(vision, arrows[i < 2 ? opening : (opening + 1) % 4]);
        }
        assertEquals(mActivity.getString(R.string.eye_vision_result, "4.1"), text(vision, R.id.result));
        // Restarting reuses the same view: its test layout shows again and the line label is back
        // at 4.0.
        click(vision, R.id.start);
        assertEquals(View.VISIBLE, vision.findViewById(R.id.test_layout).getVisibility());
        assertEquals("4.0", text(shown(FragmentVision.class), R.id.line));

        // Colour blind: two plates missed of five; after the restart, none.
        click(mActivity.findViewById(R.id.tab_02));
        answerPlates(2);
        assertEquals(mActivity.getString(R.string.eye_color_blind_yes), text(shown(FragmentColorBlindResult.class), R.id.tip));
        // The result page's start button returns to the plates, and answerPlates checks that they
        // begin again at 1/5.
        click(shown(FragmentColorBlindResult.class), R.id.start);
        answerPlates(0);
        assertEquals(mActivity.getString(R.string.eye_color_blind_no), text(shown(FragmentColorBlindResult.class), R.id.tip));

        // Colour sensitivity: two odd cells found, then a wrong cell ends the test.
        click(mActivity.findViewById(R.id.tab_03));
        View grid = shown(FragmentColorSensitivity.class);
        // next leaves the intro and starts the 2 by 2 grid and its countdown.
        click(grid, R.id.next);
        // cells() is called again for every click, because passing a stage rebuilds the grid.
        click(cells(grid, true).get(0));
        click(cells(grid, true).get(0));
        // A common-colour cell ends the test, and the result page shows the number of stages
        // passed, here 2.
        click(cells(grid, false).get(0));
        View stage = shown(FragmentColorSensitivityResult.class);
        assertEquals(mActivity.getString(R.string.color_sensitivity_stage, 2), text(stage, R.id.stage));
        click(stage, R.id.start);
        // After the restart the grid is 2 by 2 again, with one odd cell and three common ones;
        // grid still refers to the same view.
        assertEquals(4, cells(shown(FragmentColorSensitivity.class), true).size() + cells(grid, false).size());
        // The countdown is back at 60 seconds.
        assertEquals("60s", text(grid, R.id.second));

        // Astigmatism: the right eye sees even lines, the left eye not.
        click(mActivity.findViewById(R.id.tab_04));
        click(shown(FragmentAstigmatism.class), R.id.same);
        click(shown(FragmentAstigmatism.class), R.id.differ);
        View astigmatism = shown(FragmentAstigmatismResult.class);
        assertEquals(mActivity.getString(R.string.eye_astigmatism_yes), text(astigmatism, R.id.tip));
        // Restarting returns to the first step, the right eye.
        click(astigmatism, R.id.start);
        assertEquals(mActivity.getString(R.string.eye_astigmatism_right), text(shown(FragmentAstigmatism.class), R.id.step));
    }

    @Test
    public void colourSensitivityGridGrowsToEightByEightAndItsCountdownEndsTheTest() {
        click(mActivity.findViewById(R.id.tab_03));
        View grid = shown(FragmentColorSensitivity.class);
        click(grid, R.id.next);
        for (int stage = 0; stage < 8; stage++) {
            // The side grows by one per stage and stops at 8: stage 0 gives 2, stage 5 gives 7,
            // and stages 6 and 7 both give min(8, 8) and min(9, 8), which is 8.
            int side = Math.min(2 + stage, 8);
            // Rows are the table's children, so the row count equals the side.
            assertEquals(side, ((ViewGroup) grid.findViewById(R.id.table)).getChildCount());
            // All cells but one share the common colour, 8 * 8 - 1 = 63 at the largest size.
            assertEquals(side * side - 1, cells(grid, false).size());
            // Clicking the odd cell passes the stage and rebuilds the grid.
            click(cells(grid, true).get(0));
        }

        // 60 ticks count down; the next one ends the test with the stages passed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(59));
        // One second is left after 59 s, so passing eight stages did not reset the clock.
        assertEquals("1s", text(shown(FragmentColorSensitivity.class), R.id.second));
        // Two more seconds cover the last tick, which replaces the grid with the result showing
        // all 8 stages passed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(mActivity.getString(R.string.color_sensitivity_stage, 8),
                text(shown(FragmentColorSensitivityResult.class), R.id.stage));
    }

    @Test
    public void pagesOutliveTheirViewsAndTheActivityBeingRecreated() {
        // views destroyed while their pages stay attached (as on a back stack): the countdown goes
        // on, and a result set meanwhile shows once the view is back
        click(mActivity.findViewById(R.id.tab_03));
        // The countdown is running before the grid's view is destroyed.
        click(shown(FragmentColorSensitivity.class), R.id.next);
        // page(), not shown(), is used because detached pages are not visible.
        Fragment grid = page(mActivity, FragmentColorSensitivity.class);
        // The result page must already be among the manager's fragments, or page() fails.
        FragmentAstigmatismResult result = page(mActivity, FragmentAstigmatismResult.class);
        // commitNow applies both detaches at once, which destroys the views while the fragments
        // stay in the manager.
        mActivity.getSupportFragmentManager().beginTransaction().detach(grid).detach(result).commitNow();
        // Two seconds pass with no view, and the countdown must keep running.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // A result set while the view is gone must be applied when the view is created again.
        result.setAstigmatism(true);
        mActivity.getSupportFragmentManager().beginTransaction().attach(grid).attach(result).commitNow();
        // 60 s minus the 2 s idled gives 58s, read from the newly created view.
        assertEquals("58s", text(grid.getView(), R.id.second));
        assertEquals(mActivity.getString(R.string.eye_astigmatism_yes), text(result.getView(), R.id.tip));

        // the system recreates the activity: a page it restores answers to the new one
        ActivityEye recreated = Robolectric.buildActivity(ActivityEye.class).setup().recreate().get();
        // recreate() replaces the activity, and the restored page's start button must still have a
        // listener wired to the new one, or click() fails.
        click(page(recreated, FragmentAstigmatismResult.class).getView(), R.id.start);
    }

    /** The first page of its class: after a recreation, the one the system restored. */
    private static <T extends Fragment> T page(FragmentActivity activity, Class<T> page) {
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (page.isInstance(fragment)) {
                return page.cast(fragment);
            }
        }
        // No fragment of that class exists, so the test fails and names the class.
        throw new AssertionError(page.getSimpleName());
    }

    /** Answers the five plates, the first misses with "看不清", the rest with the plate's number. */
    private void answerPlates(int misses) {
        for (int i = 0; i < 5; i++) {
            // Fetched again for each plate, which also asserts that the plates page is still the
            // current one.
            View plates = shown(FragmentColorBlind.class);
            assertEquals((i + 1) + "/5", text(plates, R.id.progress));
            // The default answer is the unclear button; from index misses onward, the option whose
            // text equals the plate's label replaces it, so with misses = 2, plates 1 and 2 get
            // unclear and plates 3 to 5 are answered right.
            int answer = R.id.unclear;
            for (int option : new int[]{R.id.option_1, R.id.option_2, R.id.option_3}) {
                if (i >= misses && text(plates, option).equals(text(plates, R.id.plate))) {
                    answer = option;
                }
            }
            click(plates, answer);
        }
    }

    /** The grid's cells of the odd colour (one) or of the common colour (the rest). */
    private static List<View> cells(View grid, boolean odd) {
        // Rows are children of the table, and cells are children of each row.
        ViewGroup table = grid.findViewById(R.id.table);
        List<View> all = new ArrayList<>();
        for (int i = 0; i < table.getChildCount(); i++) {
            ViewGroup row = (ViewGroup) table.getChildAt(i);
            for (int j = 0; j < row.getChildCount(); j++) {
                all.add(row.getChildAt(j));
            }
        }
        List<View> found = new ArrayList<>();
        // A cell is odd when only it has its colour, the count including itself; in a 2 by 2 grid
        // the odd cell counts 1 and each of the other three counts 3.
        for (View cell : all) {
            int same = 0;
            for (View other : all) {
                same += color(other) == color(cell) ? 1 : 0;
            }
            if ((same == 1) == odd) {
                found.add(cell);
            }
        }
        return found;
    }

    private static int color(View cell) {
        // A cell without a plain ColorDrawable background throws ClassCastException here.
        return ((ColorDrawable) cell.getBackground()).getColor();
    }

    /** The page's view, checked to be the pager's current, visible page. */
    private View shown(Class<? extends Fragment> page) {
        for (Fragment fragment : mActivity.getSupportFragmentManager().getFragments()) {
            if (page.isInstance(fragment)) {
                assertEquals(mPager.getCurrentItem(), mPager.getAdapter().getItemPosition(fragment));
                assertTrue(fragment.isVisible());
                // The view's parent must be the pager itself, not a view nested inside a page.
                assertSame(mPager, fragment.getView().getParent());
                return fragment.getView();
            }
        }
        throw new AssertionError(page.getSimpleName());
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static void click(View root, int id) {
        click(root.findViewById(id));
    }

    private static void click(View view) {
        // performClick returns false when no click listener is set, so a button that is not wired
        // fails here.
        assertTrue(view.performClick());
        // Runs the tasks that the click posted and that are due now, such as page changes, without
        // moving the clock.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
