/*
 * Drives the banner owner a against a real FrameLayout. i_2 is given either a rotation list or a
 * single unit for a spot, start begins showing, and the main looper is then run so queued banner
 * work attaches its view. Each shown view carries a String tag that is compared as text.
 * owner.interval sets how far next advances time to reach the following rotation step.
 */
package com.igaworks.displayad.a;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;

import com.igaworks.displayad.adapter.BannerAdapter;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The ad banner rotation. */
@RunWith(RobolectricTestRunner.class)
public class BannerRunnableTest {
    /**
     * Error codes passed to the failure callback, in order; the empty-spot case expects exactly
     * one, 5002.
     */
    private final List<Integer> failures = new ArrayList<>();
    private FrameLayout container;
    private a owner;

    @Before
    public void make() {
        container = new FrameLayout(RuntimeEnvironment.getApplication());
        owner = new a(RuntimeEnvironment.getApplication(), container, code -> failures.add(code.getErrorCode()));
    }

    private String shown() {
        // Idling first lets posted work attach the view, and exactly one child means the previous
        // banner was removed.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, container.getChildCount());
        return (String) container.getChildAt(0).getTag();
    }

    private void next() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(owner.interval));
    }

    @Test
    public void rotatesThroughTheNetworksAndWraps() {
        owner.i_2.rotation("spot", List.of("IGAW", "ADMOB"), "IGAW");
        owner.start("spot");
        assertEquals("IGAW:IGAW", shown());
        // Kept so the test can check that replacing a banner stops its adapter.
        BannerAdapter first = owner.d;
        next();
        assertEquals("ADMOB:", shown());
        assertEquals(false, first.running);
        // Only the switch to ADMOB is reported, not the first IGAW banner.
        assertEquals(List.of("ADMOB true " + e.REQEUST.ordinal()), owner.reports);
        next();
        assertEquals("IGAW:IGAW", shown());
        assertEquals(1, owner.k_2);
    }

    @Test
    public void spotWithoutRotationShowsItsSingleUnitOnce() {
        owner.i_2.unit("spot", "Banner");
        owner.start("spot");
        assertEquals("IGAW:IGAW", shown());
        View unit = container.getChildAt(0);
        next();
        // A single unit schedules no rotation, so after a full interval the same view remains and
        // k_2 stays 0.
        assertEquals(unit, container.getChildAt(0));
        assertEquals(0, owner.k_2);
    }

    @Test
    public void spotWithNothingHidesTheContainerAndReports5002() {
        owner.i_2.unit("spot", "Interstitial");
        owner.start("spot");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, container.getVisibility());
        assertEquals(List.of(5002), failures);

        // With o cleared, running a BannerRunnable directly adds no view, even though the spot now
        // has a Banner unit.
        owner.o = false;
        owner.i_2.unit("spot", "Banner");
        new BannerRunnable(owner, "spot").run();
        assertEquals(0, container.getChildCount());
    }
}
