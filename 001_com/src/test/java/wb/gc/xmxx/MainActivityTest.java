package wb.gc.xmxx;

import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;

import com.BrilaVik.org.LifecycleHub;

import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    @Test
    public void startShowsTheEngineViewAndHandsTheActivityToTheHub() {
        // The pause and resume make the hub check hold after a resume as well, not just after
        // create.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().pause().resume().get();

        // The first child of the content frame is the view given to setContentView.
        View content = ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        assertTrue(content instanceof Cocos2dxGLSurfaceView);
        assertSame(activity, LifecycleHub.getInstance().getActivity());
    }
}
