package ads;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Proxy;

@RunWith(RobolectricTestRunner.class)
public class OaidHelperTest {

    /** The listener type that a vendor's id SDK calls back. */
    public interface VendorListener {
        void onSupport(boolean supported, Object supplier);
    }

    public static class Supplier {
        public String getOAID() {
            return "oaid-1";
        }
    }

    @Test
    public void vendorCallbackGivesTheOaidAndSavesIt() {
        // Clearing the static instance makes getInstance build a new helper, so no OAID from an
        // earlier run is held in memory.
        OaidHelper.instance = null;
        OaidHelper helper = OaidHelper.getInstance();
        helper.context = RuntimeEnvironment.getApplication();
        assertEquals("", helper.getOaidOrCache(helper.context));

        // The helper's handler acts as the vendor listener through a dynamic proxy; onSupport with
        // a supplier is what delivers the OAID.
        VendorListener listener = (VendorListener) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class[]{VendorListener.class}, helper.new OaidCallbackHandler(null));
        listener.onSupport(true, new Supplier());
        assertEquals("oaid-1", helper.getOaid());

        // The new instance holds no OAID in memory, yet getOaidOrCache still returns the value
        // saved from the callback.
        OaidHelper.instance = null;
        OaidHelper later = OaidHelper.getInstance();
        assertEquals("", later.getOaid());
        assertEquals("oaid-1", later.getOaidOrCache(RuntimeEnvironment.getApplication()));
    }
}
