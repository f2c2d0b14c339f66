package wb.gc.xmxx;

import android.view.ViewGroup;

import com.BrilaVik.org.LifecycleHub;
import com.google.extra.GameHelper;
import com.google.offers.GCOffers;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * The program's start in its host: Robolectric plays Android, creates MainApplication and
 * MainActivity from the manifest and takes the activity through its life. Run it with the
 * README's start command.
 */
@RunWith(RobolectricTestRunner.class)
public class StartProgram {
    @Test
    public void start() {
        // The application class is the one the manifest names, created by Robolectric.
        System.out.println("application: " + RuntimeEnvironment.getApplication().getClass().getName());
        // setup() runs create, start, post-create, resume and makes the activity visible.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        System.out.println("started:     " + activity.getClass().getName());
        System.out.println("shows:       " + ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0));
        System.out.println("hub holds:   " + LifecycleHub.getInstance().getActivity());
        System.out.println("offers:      " + GCOffers.getInstance().getContext());
        System.out.println("game hall:   " + GameHelper.getInstance().getContext());
        // One trip to the background and back, then the teardown in Android's order: pause, stop,
        // destroy.
        controller.pause();
        System.out.println("paused");
        controller.resume();
        System.out.println("resumed");
        controller.pause().stop().destroy();
        System.out.println("destroyed");
    }
}
