package util;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class RateUsHelperTest {
    @Test
    public void rateUsIsDueOnceAfterTheFirstFinishedPicture() {
        Context context = RuntimeEnvironment.getApplication();
        assertFalse(RateUsHelper.shouldShow(context));
        HintCounter.onColorDone(context);
        assertTrue(RateUsHelper.shouldShow(context));
        assertFalse(RateUsHelper.shouldShow(context));
    }
}
