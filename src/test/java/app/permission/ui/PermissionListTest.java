/*
 * Checks the permission text builders of PermissionDialogUtils against the string resources they
 * are expected to fill.
 */
package app.permission.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;
import android.graphics.Color;
import android.text.SpannableStringBuilder;
import android.text.style.CharacterStyle;
import android.text.style.ForegroundColorSpan;
import android.text.style.TypefaceSpan;

import com.huawei.android.instantshare.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class PermissionListTest {
    @Test
    public void listsAreFilledFromTheirTemplates() {
        Application app = RuntimeEnvironment.getApplication();
        SpannableStringBuilder text = PermissionDialogUtils.formatPermissionList(app, Arrays.asList("Camera", "Location"),
            new SpannableStringBuilder("Maps"), new TypefaceSpan("sans-serif-medium"), new ForegroundColorSpan(Color.RED));
        // With two names the template permission_list_2 is expected, filled with the app name
        // first and then the names in list order.
        assertEquals(app.getString(R.string.permission_list_2,
            "Maps", "Camera", "Location"), text.toString());
        // The result carries four CharacterStyle spans although only two span objects are passed
        // in, so the styles are applied more than once.
        assertEquals(4, text.getSpans(0, text.length(), CharacterStyle.class).length);
        // Twelve names have no template, and the method returns null instead of a text.
        assertNull(PermissionDialogUtils.formatPermissionList(app, Collections.nCopies(12, "Camera"),
            new SpannableStringBuilder("Maps"), new TypefaceSpan("sans-serif-medium"), new ForegroundColorSpan(Color.RED)));
        // formatPermissionNames with a single name gives the plain string of
        // phone_permission_list_1 filled with that name.
        assertEquals(app.getString(R.string.phone_permission_list_1,
            "Camera"), PermissionDialogUtils.formatPermissionNames(app, Collections.singletonList("Camera")));
    }
}
