package wb.gc.xmxx;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.telephony.TelephonyManager;

import com.unicom.dcLoader.Utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MainApplicationTest {
    /**
     * Each run sets the SIM operator before onCreate, so the operator check sees it.
     */
    private MainApplication startOn(String simOperator) {
        MainApplication app = (MainApplication) RuntimeEnvironment.getApplication();
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setSimOperator(simOperator);
        // Utils is one shared instance that keeps the last init. Clearing it first makes a null
        // listener prove that this onCreate skipped the Unicom init.
        Utils.getInstances().initSDK(null, null);
        app.onCreate();
        return app;
    }

    @Test
    public void unicomSimInitialisesTheUnicomSdk() {
        MainApplication app = startOn("46001");

        assertSame(app, Utils.getInstances().getInitContext());
        assertTrue(Utils.getInstances().getInitListener() instanceof UnipayResultLogger);
    }

    @Test
    public void otherOperatorsSkipTheUnicomSdk() {
        startOn("46000");
        assertNull(Utils.getInstances().getInitListener());
        // An empty operator string must also skip the Unicom init.
        startOn("");
        assertNull(Utils.getInstances().getInitListener());
    }
}
