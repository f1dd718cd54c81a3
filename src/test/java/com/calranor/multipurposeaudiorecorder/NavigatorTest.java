/*
 * Drives the Navigator activity as a user would and checks its navigation: the starting section,
 * the drawer items and the section each one opens, and the contact and exit entries. It also
 * checks the back button, hand gestures, the About page and the interstitial on pause. Four
 * private helpers read state: which fragment fills content_frame, whether the drawer is open,
 * whether a log tag received a message, and whether any text view in a tree shows a given text.
 */
package com.calranor.multipurposeaudiorecorder;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.samsung.android.sdk.gesture.SgestureHand;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

public class NavigatorTest extends AppTestBase {

    private static Object section(Activity activity) {
        return activity.getFragmentManager().findFragmentById(R.id.content_frame);
    }

    private static boolean drawerOpen(Activity activity) {
        return ((DrawerLayout) activity.findViewById(R.id.drawer_layout)).isDrawerOpen(activity.findViewById(R.id.left_drawer));
    }

    /**
     * Scans every message Robolectric captured for the tag; a substring match is enough.
     */
    private static boolean logged(String tag, String text) {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            if (item.msg.contains(text)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Depth-first search of the view tree. contentEquals compares the CharSequence from getText by
     * its characters, so styled text still matches.
     */
    private static boolean shows(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (shows(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Checks what onCreate sets up: the app_bar field holds the toolbar view, and the recorder
     * section is shown with the drawer open. The drawer has eight titles in the order of
     * nav_drawer_items. It also checks the analytics event, the triggers database file, both ad
     * requests and the instance published for other classes.
     */
    @Test
    public void startShowsRecorderWithDrawerOpen() {
        Navigator activity = launch().get();

        assertEquals(activity.findViewById(R.id.app_bar_id), ReflectionHelpers.getField(activity, "app_bar"));
        assertTrue(section(activity) instanceof RecoderFragment);
        assertTrue(drawerOpen(activity));
        ExpandableListView drawer = (ExpandableListView) activity.findViewById(R.id.left_drawer);
        String[] titles = new String[drawer.getExpandableListAdapter().getGroupCount()];
        for (int i = 0; i < titles.length; i++) {
            titles[i] = ((NavDrawerItem) drawer.getExpandableListAdapter().getGroup(i)).getTitle();
        }
        assertArrayEquals(activity.getResources().getStringArray(R.array.nav_drawer_items), titles);
        assertEquals(8, titles.length);
        // These checks depend only on messages logged under those tags, not on anything shown on
        // screen.
        assertTrue(logged("FirebaseAnalytics", "select_content"));
        assertTrue(activity.getDatabasePath("triggers.db").exists());
        assertTrue(logged("AdView", "requested"));
        assertTrue(logged("InterstitialAd", "requested"));
        assertEquals(activity, SypVoiceRecorderapplication.navigatorInstance);
    }

    @Test
    public void drawerItemsReplaceTheSection() {
        Navigator activity = launch().get();
        Toolbar toolbar = (Toolbar) activity.findViewById(R.id.app_bar_id);
        // Indexed by drawer position. Position 5 opens no section, so its slot is null and the
        // loop skips it; the exit at 7 is skipped too.
        Class<?>[] sections = {RecoderFragment.class, SchedulerFragment.class, PlayerFragment.class,
                HelpFragment.class, AboutFragment.class, null, SettingsFragment.class};
        String[] titles = activity.getResources().getStringArray(R.array.nav_drawer_items);
        // Ends with 0 so the loop also checks returning to the starting section after other
        // sections have replaced it.
        for (int position : new int[]{1, 2, 3, 4, 6, 0}) {
            ((DrawerLayout) activity.findViewById(R.id.drawer_layout)).openDrawer(activity.findViewById(R.id.left_drawer));
            // The drawer is opened and allowed to finish sliding before each tap, so the later
            // closed-drawer assertion shows that the tap itself closed it.
            settle(activity);
            tapDrawerItem(activity, position);
            assertEquals(sections[position], section(activity).getClass());
            assertFalse(drawerOpen(activity));
            assertEquals(titles[position], toolbar.getTitle());
        }
        // Position 1, the scheduler section, is titled with the menu_time string.
        assertEquals(activity.getString(R.string.menu_time), titles[1]);

        // The home button toggles the drawer: the first press opens it and the second closes it.
        activity.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        settle(activity);
        assertTrue(drawerOpen(activity));
        activity.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        settle(activity);
        assertFalse(drawerOpen(activity));
    }

    /**
     * Position 5 sends the user to a mail app through a chooser and finishes the activity. When
     * nothing can handle the chooser, a toast appears and the activity stays open.
     */
    @Test
    public void contactSupportOpensMailChooserOrSaysThereIsNone() {
        Navigator activity = launch().get();
        tapDrawerItem(activity, 5);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertArrayEquals(new String[]{"support@recorder.example"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
        assertNotNull(mail.getStringExtra(Intent.EXTRA_SUBJECT));
        assertTrue(activity.isFinishing());

        Navigator other = launch().get();
        // checkActivities(true) makes startActivity throw for intents that no activity resolves,
        // which is how a device without a mail app is produced here.
        shadowOf(app).checkActivities(true);
        tapDrawerItem(other, 5);
        assertEquals("There is no email client installed.", ShadowToast.getTextOfLatestToast());
        assertFalse(other.isFinishing());
    }

    @Test
    public void exitFinishes() {
        Navigator activity = launch().get();
        // Position 7, the last drawer entry, exits.
        tapDrawerItem(activity, 7);
        assertTrue(activity.isFinishing());
    }

    /**
     * The first back press opens the drawer and shows the on_back_press text. A later press
     * finishes the activity only if it comes within two seconds of the previous press, and each
     * press restarts that window.
     */
    @Test
    public void backOpensDrawerThenFinishesWithinTwoSeconds() {
        Navigator activity = launch().get();
        ((DrawerLayout) activity.findViewById(R.id.drawer_layout)).closeDrawers();
        settle(activity);

        activity.onBackPressed();
        settle(activity);
        assertTrue(drawerOpen(activity));
        assertTrue(shows(activity.getWindow().getDecorView(), activity.getString(R.string.on_back_press)));
        assertFalse(activity.isFinishing());

        // 2100 ms is just past the window, so this press only restarts it; the press 1000 ms later
        // falls inside the window and finishes the activity.
        idle(2100);
        activity.onBackPressed();
        assertFalse(activity.isFinishing());
        idle(1000);
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void handGestureOpensAndClosesTheDrawer() {
        Navigator activity = launch().get();
        // Reads the activity's gesture listener field and feeds events to it directly.
        SgestureHand hand = ReflectionHelpers.getField(activity, "gesterhand");

        // Only the event built with (0, 90) opens the drawer. Events built with (0, 270), (1, 90)
        // and (0, 180) all leave it closed.
        hand.deliver(new SgestureHand.Info(0, 270));
        settle(activity);
        assertFalse(drawerOpen(activity));
        hand.deliver(new SgestureHand.Info(1, 90));
        hand.deliver(new SgestureHand.Info(0, 180));
        settle(activity);
        assertFalse(drawerOpen(activity));
        hand.deliver(new SgestureHand.Info(0, 90));
        settle(activity);
        assertTrue(drawerOpen(activity));
    }

    /**
     * The About section loads about_url into its WebView; opening that path from assets confirms
     * the page ships with the app.
     */
    @Test
    public void aboutLoadsThePageShippedInAssets() throws Exception {
        Navigator activity = launch().get();
        tapDrawerItem(activity, 4);
        WebView page = (WebView) activity.findViewById(R.id.wvDisplayLink);
        String url = shadowOf(page).getLastLoadedUrl();
        assertEquals(activity.getString(R.string.about_url), url);
        activity.getAssets().open(url.replace("file:///android_asset/", "")).close();
    }

    /**
     * No interstitial load has completed, so pausing must log no "shown" message for it.
     */
    @Test
    public void pauseShowsNoInterstitialThatNeverLoaded() {
        ActivityController<Navigator> controller = launch();
        controller.pause();
        assertFalse(logged("InterstitialAd", "shown"));
    }
}
