/*
 * Checks the two sheets that share an app card and a link rather than files. Each test uses the
 * same sharing-on setup and peer tapping as ThirdShareActivityTest. A card without its ability
 * name is refused with a toast before any tap.
 */
package com.huawei.android.hwshare.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import com.huawei.android.instantshare.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ThirdShareFaActivityTest {
    /** Opens the sheet as the app's card and link services do, with the caller's bundle. */
    private static <T extends Activity> T start(Class<T> sheet, Intent bundle) {
        ThirdShareActivityTest.sharingOn();
        // FLAG_ACTIVITY_NEW_TASK matches a start from a context that is not an activity, such as a
        // service.
        T activity = Robolectric.buildActivity(sheet, bundle.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)).setup().get();
        ThirdShareActivityTest.idle();
        return activity;
    }

    /**
     * A complete card: bundle and ability names, JSON content info and thumbnail bytes. The
     * refusal test keeps only the bundle name.
     */
    static Intent card() {
        return new Intent().putExtra("ohos_bundle_name", "com.example.notes")
                .putExtra("ohos_ability_name", "NoteAbility")
                .putExtra("sharing_fa_content_info", "{\"note\":1}")
                .putExtra("sharing_fa_thumb_data", new byte[] {1, 2, 3});
    }

    @Test
    public void cardIsSentToThePeer() {
        Activity activity = start(ThirdShareFaActivity.class, card());

        int sent = R.string.userlist_user_content_state_success;
        assertEquals(activity.getString(sent), ThirdShareActivityTest.tapPeer(activity, 1, sent));
    }

    @Test
    public void linkIsSentToThePeer() {
        // A link needs only the caller's bundle name and the URL as its content info.
        Intent link = new Intent().putExtra("sharing_da_bundle_name", "com.example.browser")
                .putExtra("sharing_da_content_info", "https://example.com/page");
        Activity activity = start(ThirdShareDirectArrivalActivity.class, link);

        int sent = R.string.userlist_user_content_state_success;
        assertEquals(activity.getString(sent), ThirdShareActivityTest.tapPeer(activity, 1, sent));
    }

    @Test
    public void aCardWithoutItsAbilityIsRefused() {
        // With only the bundle name given, the sheet shows the unsupported-card tip and finishes.
        Activity activity = start(ThirdShareFaActivity.class, new Intent().putExtra("ohos_bundle_name", "com.example.notes"));

        assertEquals(activity.getString(R.string.unsupport_fa_tip), ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
    }
}
