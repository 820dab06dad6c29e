/*
 * Checks that PushFilterAdapter reports the on/off state of every category, not only the toggled
 * one, through the callback passed to it. Three filters with ids 10 to 12 are shown, and only the
 * first starts enabled.
 */
package com.jaldatix.storyboardKIWI.adapters;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ee.jaldatix.core.dto.magazine.MagazineFilterDto;
import com.ee.jaldatix.core.dto.magazine.PushFilterDto;
import com.example.KIWI.R;
import com.jaldatix.storyboardKIWI.TestApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = TestApplication.class)
public class PushFilterAdapterTest {

    @Test
    public void aToggleReportsTheStateOfEveryCategory() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ArrayList<MagazineFilterDto> filters = new ArrayList<>();
        for (int i = 0; i < 3; i++) {
            MagazineFilterDto filter = new MagazineFilterDto();
            filter.Id = 10 + i;
            filter.Name = "Category " + i;
            filter.Enabled = i == 0;
            filters.add(filter);
        }
        List<List<PushFilterDto>> reports = new ArrayList<>();
        RecyclerView list = new RecyclerView(activity);
        list.setLayoutManager(new LinearLayoutManager(activity));
        list.setAdapter(new PushFilterAdapter(activity, filters, reports::add));
        activity.setContentView(list);
        // Measure and layout make the RecyclerView create its row views; without them getChildAt
        // would return null.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        // Drops any report made while the rows were bound, so only the click is counted.
        reports.clear();

        // Turns the third category (id 12) on. The single report then expects true, false, true
        // for ids 10, 11 and 12.
        list.getChildAt(2).findViewById(R.id.switch2).performClick();

        assertEquals(1, reports.size());
        List<PushFilterDto> states = reports.get(0);
        assertEquals(3, states.size());
        for (int i = 0; i < 3; i++) {
            assertEquals(10 + i, states.get(i).StoreID);
            assertEquals(i != 1, states.get(i).Enabled);
        }
    }
}
