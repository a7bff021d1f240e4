/*
 * Checks two small pieces on their own under Robolectric: which face box the tracker picks, and
 * the URL list adapter's rows and click callbacks inside a laid-out RecyclerView. The adapter test
 * measures and lays out the list itself, because a RecyclerView creates no child rows until layout
 * runs.
 */
package com.dorvotra.powerapp;

import android.app.Activity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.dorvotra.powerapp.utils.input_adapter;
import com.dorvotra.yygljar.R;
import com.syrirex.android.util.recog.FaceTrackUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class FaceAndAdapterTest {
    @Test
    public void faceTrackerGivesTheBestFacesBox() {
        FaceTrackUtil tracker = FaceTrackUtil.getInstance();
        tracker.TrackerInit(new float[]{0.5f, 2f});
        int[] box = new int[4];
        // Two candidate boxes are passed as eight ints, four per face. With one face asked for,
        // the call must return 1 and copy the second box (10,20,30,40) into box, so the tracker is
        // expected to prefer it over (1,2,3,4).
        assertEquals(1, tracker.TrackFaces(new byte[16], 4, 4, new int[]{1, 2, 3, 4, 10, 20, 30, 40}, 1, box));
        assertArrayEquals(new int[]{10, 20, 30, 40}, box);
    }

    @Test
    public void urlListShowsEachUrlAndReportsClicks() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        RecyclerView list = new RecyclerView(activity);
        list.setLayoutManager(new LinearLayoutManager(activity));
        input_adapter adapter = new input_adapter(activity, Arrays.asList("http://a", "http://b"));
        final List<String> clicks = new ArrayList<>();
        adapter.setOnItemClickListener(new input_adapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                clicks.add("click " + position);
            }

            @Override
            public void onItemDelete(View view, int position) {
                clicks.add("delete " + position);
            }
        });
        list.setAdapter(adapter);
        activity.setContentView(list);
        // Exact 480x800 specs give the list a fixed size, so both rows are laid out and
        // getChildCount can reach 2.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);

        assertEquals(2, list.getChildCount());
        assertEquals("http://b", ((TextView) list.getChildAt(1).findViewById(R.id.urlTv)).getText().toString());
        // A click on a whole row must reach onItemClick with that row's position, and a click on a
        // row's delete icon must reach onItemDelete. The expected list checks both the kind of
        // callback and the order of the two callbacks.
        list.getChildAt(1).performClick();
        list.getChildAt(0).findViewById(R.id.deleteIv).performClick();
        assertEquals(Arrays.asList("click 1", "delete 0"), clicks);
    }
}
