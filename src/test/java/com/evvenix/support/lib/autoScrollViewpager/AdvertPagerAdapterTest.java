/*
 * Checks AdvertPagerAdapter's page count and click routing with three adverts whose redirect types
 * are "0", "advert" and "0". Views are built with getView and clicked directly, so no ViewPager is
 * involved. Every click is recorded as a string in one list, so a single assertion checks both
 * which listener ran and the order of the calls.
 */
package com.evvenix.support.lib.autoScrollViewpager;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.widget.FrameLayout;

import com.evvenix.bean.AdvertBean;
import com.evvenix.glide.wrapper.core.ImageLoader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AdvertPagerAdapterTest {

    private static AdvertBean advert(String redirectType) {
        AdvertBean advert = new AdvertBean();
        advert.setImage_url("http://127.0.0.1:9/" + redirectType + ".png");
        advert.setRedirect_type(redirectType);
        return advert;
    }

    @Test
    public void loopingPagesMapOntoTheAdvertsAndClicksReachTheListeners() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Registered before any page view is built, so the adapter's image loading has an
        // application context.
        ImageLoader.getInstance().registerAppContext(activity.getApplicationContext());
        FrameLayout container = new FrameLayout(activity);
        List<AdvertBean> adverts = new ArrayList<>();
        adverts.add(advert("0"));
        adverts.add(advert("advert"));
        adverts.add(advert("0"));

        final List<String> clicks = new ArrayList<>();
        AdvertPagerAdapter adapter = new AdvertPagerAdapter(activity, adverts).setLoopEnabled(true);
        adapter.setAdvertClickListener(new AdvertPagerAdapter.OnAdvertClickListener() {
            @Override
            public void onAdvertClick(int position, AdvertBean advertBean) {
                clicks.add("advert:" + position + ":" + advertBean.getRedirect_type());
            }
        });
        // With looping on, the count is Integer.MAX_VALUE and each page maps to advert page % 3.
        assertEquals(Integer.MAX_VALUE, adapter.getCount());

        // Page 4 of the endless range is advert 1; page 5 (type "0") only records the click.
        adapter.getView(4, null, container).performClick();
        // Page 5 maps to index 2, an advert of type "0", and adds nothing to the list, so only
        // page 4's click is recorded.
        adapter.getView(5, null, container).performClick();
        assertEquals("[advert:1:advert]", clicks.toString());

        // An item listener takes over every click.
        adapter.setItemClickListener(new AdvertPagerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position, AdvertBean advertBean) {
                clicks.add("item:" + position);
            }
        });
        // Page 6 maps to index 0 and page 4 to index 1. Both clicks go to the item listener with
        // the advert's index, and the advert listener is not called again, even for the "advert"
        // type.
        adapter.getView(6, null, container).performClick();
        adapter.getView(4, null, container).performClick();
        assertEquals("[advert:1:advert, item:0, item:1]", clicks.toString());

        // Without looping there is one page per advert.
        adapter.setLoopEnabled(false);
        // Turning looping off changes getCount straight away to the number of adverts.
        assertEquals(3, adapter.getCount());
    }
}
