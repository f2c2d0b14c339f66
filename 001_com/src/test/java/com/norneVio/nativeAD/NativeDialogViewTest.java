package com.norneVio.nativeAD;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.qq.e.ads.nativ.NativeAD;
import com.qq.e.ads.nativ.NativeADDataRef;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** The dialog is driven through its public calls, as nothing in the program opens it. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class NativeDialogViewTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * The events the dialog passes on to the caller, in order, as short text.
     */
    private final List<String> heard = new ArrayList<>();
    private NativeDialogView dialog;
    private Ad ad;

    /** The ad the SDK hands over; it records what the dialog reports to it. */
    static class Ad implements NativeADDataRef {
        final String img;
        final List<Object> calls = new ArrayList<>();

        Ad(String img) {
            this.img = img;
        }

        /**
         * No icon URL is given; only the title, description and image are used here.
         */
        public String getIconUrl() { return null; }
        public String getTitle() { return "消灭星星"; }
        /**
         * Long enough that the dialog must shrink the text to keep it on one line.
         */
        public String getDesc() { return "一个很长很长很长很长很长很长很长很长很长很长很长很长很长很长的描述"; }
        public String getImgUrl() { return img; }
        public void onClicked(View view) { calls.add("clicked"); calls.add(view); }
        /**
         * "exposured null" would show exposure reported without a view.
         */
        public void onExposured(View view) { calls.add(view == null ? "exposured null" : "exposured"); }
    }

    @Before
    public void setUp() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        dialog = new NativeDialogView(activity);
        // Events are fed in through NativeAD.loading below, and this listener hears only what the
        // dialog passes on.
        dialog.loadInProcess(activity, "appid", "posid", new NativeAD.NativeAdListener() {
            public void onADLoaded(List<NativeADDataRef> list) { heard.add("loaded " + list.size()); }
            public void onNoAD(int errorCode) { heard.add("no ad " + errorCode); }
            public void onADStatusChanged(NativeADDataRef adData) { heard.add("status " + (adData == ad)); }
            public void onADError(NativeADDataRef adData, int errorCode) { heard.add("error " + (adData == ad) + " " + errorCode); }
        });
    }

    /** Hands the ad to the SDK's listener and waits for the picture loader's answer. */
    private void handOver(String img) throws Exception {
        ad = new Ad(img);
        NativeAD.loading.onADLoaded(Collections.<NativeADDataRef>singletonList(ad));
        // The loaded event is held back until the image has been fetched.
        assertTrue(heard.isEmpty());
        // Waits up to five seconds for the picture loader to post to the main looper, then runs
        // what it posted.
        for (long end = System.currentTimeMillis() + 5000; shadowOf(Looper.getMainLooper()).isIdle() && System.currentTimeMillis() < end; ) {
            Thread.sleep(10);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void load() throws Exception {
        File png = tmp.newFile();
        try (FileOutputStream out = new FileOutputStream(png)) {
            // A real 6 by 4 PNG, so that the picture decodes under native graphics.
            Bitmap.createBitmap(6, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        handOver(png.toURI().toString());
    }

    private FrameLayout show() throws Exception {
        load();
        dialog.showAD();
        shadowOf(Looper.getMainLooper()).idle();
        // The dialog's frame is the first child of its content view.
        return (FrameLayout) ((ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0);
    }

    @Test
    public void loadingAnAdFetchesItsImageThenTellsTheCaller() throws Exception {
        assertFalse(dialog.isReady());
        load();

        assertTrue(dialog.isReady());
        assertTrue(ad.calls.isEmpty());
        assertEquals(List.of("loaded 1"), heard);
    }

    @Test
    public void anImageThatCannotBeFetchedLeavesTheDialogNotReady() throws Exception {
        handOver(new File(tmp.getRoot(), "missing.png").toURI().toString());

        assertFalse(dialog.isReady());
        assertTrue(ad.calls.isEmpty());
        assertTrue(heard.isEmpty());
    }

    @Test
    public void noAdStatusAndErrorsArePassedOn() {
        ad = new Ad(null);
        NativeAD.loading.onNoAD(501);
        NativeAD.loading.onADStatusChanged(ad);
        NativeAD.loading.onADError(ad, 3);

        assertEquals(List.of("no ad 501", "status true", "error true 3"), heard);
    }

    @Test
    public void showingTheAdFillsASquareNineTenthsOfTheWidth() throws Exception {
        // the default 320 px screen is narrower than the close icon's 350 px reference
        FrameLayout frame = show();

        assertTrue(dialog.isShowing());
        // 0.9 × 320 = 288, used for both sides.
        assertEquals(288, frame.getLayoutParams().width);
        assertEquals(288, frame.getLayoutParams().height);
        ViewGroup column = (ViewGroup) frame.getChildAt(0);
        assertEquals("消灭星星", ((TextView) ((ViewGroup) column.getChildAt(0)).getChildAt(1)).getText().toString());
        ViewGroup picture = (ViewGroup) column.getChildAt(2);
        assertNotNull(((ImageView) picture.getChildAt(1)).getDrawable());
        assertNotNull(((ImageView) picture.getChildAt(2)).getDrawable());
        assertNotNull(((ImageView) frame.getChildAt(1)).getDrawable());
        // the long description is shrunk to fit its one line
        TextView description = (TextView) column.getChildAt(1);
        assertEquals(288, description.getWidth());
        assertTrue(description.getTextSize() > 0);
        // The measured text must fit in 288 minus the padding and a further 10 px.
        float room = 288 - description.getPaddingLeft() - description.getPaddingRight() - 10;
        assertTrue(description.getPaint().measureText(ad.getDesc()) <= room);
    }

    @Test
    @Config(qualifiers = "w640dp-h360dp-xhdpi")
    public void inLandscapeTheSquareIsEightTenthsOfTheHeight() throws Exception {
        // 360 dp at xhdpi is 720 px high, and 0.8 × 720 = 576.
        assertEquals(576, show().getLayoutParams().width);
    }

    @Test
    public void aClickOnTheAdIsReportedToIt() throws Exception {
        View column = show().getChildAt(0);
        column.performClick();

        // Exposure is reported before the click, and the click hands over the column view itself.
        assertEquals(List.of("exposured", "clicked", column), ad.calls);
    }

    @Test
    public void anAdLoadedAfterTheFirstShowShowsItsOwnViews() throws Exception {
        FrameLayout first = show();
        dialog.dismiss();
        heard.clear();
        FrameLayout second = show();

        // A second show builds new views, and their clicks go to the newly loaded ad.
        assertNotSame(first, second);
        second.getChildAt(0).performClick();
        assertEquals(List.of("exposured", "clicked", second.getChildAt(0)), ad.calls);
    }

    @Test
    public void closingDismissesTheDialogAndTellsTheCaller() throws Exception {
        show().getChildAt(1).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertFalse(dialog.isShowing());
        // Closing reports an error for an ad other than this one, with code -8888, after the
        // earlier load.
        assertEquals(List.of("loaded 1", "error false -8888"), heard);
    }
}
