/*
 * Runs a two-page help screen. Each pager page plays a frame animation, and a text view below
 * shows help text built from the discovery name and user credentials held by SyncAdapter, with the
 * id hidden as asterisks until an icon is tapped. onStart inflates the layout and wires the pager,
 * adapter, scroller and listener. onResume creates the icons, starts the first animation and
 * auto-play, then builds and shows mWindowsText, and onPause stops auto-play and clears the
 * animators. AutoPlayHandler keeps at most one MSG_NEXT_PAGE queued, and PageChangeListener swaps
 * between mWindowsText and mMacText. RTL layout mirrors the page order and every lookup by
 * position.
 */
package com.huawei.android.hwshare.ui.hwsync.help;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
import android.text.style.TypefaceSpan;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.DisplayCutout;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowInsets;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.huawei.android.hwshare.hwsync.UserCredentials;
import com.huawei.android.hwshare.hwsync.SyncAdapter;
import com.huawei.android.hwshare.ui.InsetsAwareActivity;
import com.huawei.android.hwshare.ui.hwsync.UiUtil;
import com.huawei.android.hwshare.utils.DataReport;
import com.huawei.android.hwshare.utils.HwShareLog;
import com.huawei.android.hwshare.utils.ShareUiUtils;
import com.huawei.android.instantshare.R;
import com.huawei.uikit.phone.hwdotspageindicator.widget.HwDotsPageIndicator;
import com.huawei.uikit.phone.hwviewpager.widget.HwViewPager;

import huawei.android.widget.HwToolbar;

import java.lang.reflect.Field;

/**
 * Huawei share help FAQ page
 */
public class HelpActivity extends InsetsAwareActivity {
    private static final String TAG = "HelpActivity";

    /**
     * The only Message.what that AutoPlayHandler acts on; messages with any other what are
     * dropped.
     */
    private static final int MSG_NEXT_PAGE = 1000;

    /**
     * Milliseconds that each scroll takes once setupScroller has installed SlowScroller.
     */
    private static final int SCROLL_DURATION = 1500;

    /**
     * Static, so one span object is shared across instances. initIcons replaces it on every
     * onResume, and refreshHelpText attaches the close or open span to both texts.
     */
    private static ImageSpan mCloseIconSpan;

    private static ImageSpan mOpenIconSpan;

    /**
     * Pager position that PageChangeListener.b checks. At this position it shows mMacText in LTR
     * and mWindowsText in RTL.
     */
    private static final int MAC_HELP_PAGE = 1;

    /** 加*号跳转图片的长度 */
    private static final int sTargetLength = 1;

    /**
     * Length of the id part that is styled before the icon. It is 9 for the hidden form and the
     * id's length for the revealed form. The Mac block rewrites it in the same call, so it only
     * has meaning inside refreshHelpText.
     */
    private static int sMaskLength = 0;

    static final int[] HELP_TITLES = {
            R.string.help_win10,
            R.string.help_mac
    };

    /**
     * Group 0 of IMAGES_GROUPS. The adapter shows it at position 0 in LTR and at position 1 in
     * RTL.
     */
    private static int[] winImages = {
            R.drawable.huaweishare_help_forwin_01,
            R.drawable.huaweishare_help_forwin_02,
            R.drawable.huaweishare_help_forwin_03,
            R.drawable.huaweishare_help_forwin_04,
            R.drawable.huaweishare_help_forwin_05,
    };

    private static int[] macImages = {
            R.drawable.huaweishare_help_formac_01,
            R.drawable.huaweishare_help_formac_02,
            R.drawable.huaweishare_help_formac_03,
            R.drawable.huaweishare_help_formac_04,
            R.drawable.huaweishare_help_formac_05,
            R.drawable.huaweishare_help_formac_06,
            R.drawable.huaweishare_help_formac_07,
            R.drawable.huaweishare_help_formac_08,
            R.drawable.huaweishare_help_formac_09,
            R.drawable.huaweishare_help_formac_10,
            R.drawable.huaweishare_help_formac_11,
            R.drawable.huaweishare_help_formac_12,
    };

    /**
     * One delay in milliseconds per winImages entry at the same index; the delays add up to 8000.
     */
    private static int[] winDelays = {2000, 1000, 1000, 2000, 2000};

    /**
     * One delay per macImages entry; the delays add up to 19000.
     */
    private static int[] macDelays = {2000, 1000, 1000, 2000, 1000, 1000, 1000, 2000, 1000, 1000, 1000, 5000};

    /**
     * Row i here pairs with row i of DELAYS_GROUPS and with mDurations[i]. FramePagerAdapter reads
     * all of them by group index.
     */
    private static final int[][] IMAGES_GROUPS = {winImages, macImages};

    private static final int[][] DELAYS_GROUPS = {winDelays, macDelays};

    private Handler mAutoPlayHandler;

    /**
     * While this is true, AutoPlayHandler drops MSG_NEXT_PAGE. startAutoPlay clears it, and
     * stopAutoPlay and a state-1 pager event set it.
     */
    private boolean mPaused;

    /**
     * Last selected pager position, set by PageChangeListener.b and used to pick the next
     * auto-play delay.
     */
    private int mLastItem;

    private int[] mDurations;

    /**
     * Set in onStart from the layout direction. It mirrors the page order and the duration lookup.
     */
    private boolean mRtlLayout;

    private HwDotsPageIndicator mIndicator;

    private HwViewPager mViewPager;

    private FramePagerAdapter mAdapter;

    private HwToolbar mHwToolbar;

    private LinearLayout mContent;

    /**
     * Holds the nine asterisks built in onStart that stand in for the id while it is hidden.
     */
    private StringBuilder mWindowsPropertyBuilder;

    /**
     * When false, the id in mWindowsText appears as asterisks with the close icon; when true, the
     * real id appears with the open icon. ToggleSpan flips it, and showMacHelp and onStop clear
     * it.
     */
    boolean mWindowsMasked;

    /**
     * Same meaning for mMacText. showWindowsHelp and onStop clear it.
     */
    boolean mMacMasked;

    /**
     * Replaced by a new builder on each refreshHelpText that finds all placeholders. ToggleSpan
     * and showWindowsHelp put it into mInfoView.
     */
    SpannableStringBuilder mWindowsText;

    SpannableStringBuilder mMacText;

    /**
     * Styled text from windows_help_data_windows_access_fail, covered by a ProblemHelpSpan and
     * appended to mWindowsText.
     */
    private SpannableStringBuilder mWindowpsDataTromeetText;

    /**
     * Package-private so that ToggleSpan can put the rebuilt text into it.
     */
    TextView mInfoView;

    private TextView mTextView;

    // 关闭图标的图片文件
    private Bitmap mCloseBitmap;

    // 放开图标的图片文件
    private Bitmap mOpenBitmap;

    public HelpActivity() {
        // Created with no Looper argument, so the handler uses the Looper of the thread
        // constructing the activity.
        mAutoPlayHandler = new AutoPlayHandler();
        mPaused = false;
        mLastItem = 0;
        // 8000 and 19000 are the sums of winDelays and macDelays, so auto-play waits for one full
        // pass of the shown page's frames before moving on.
        mDurations = new int[]{8000, 19000};
        mRtlLayout = false;
        mWindowsPropertyBuilder = new StringBuilder();
        mWindowsMasked = false;
        mMacMasked = false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        HwShareLog.logInfo(TAG, "help onDestroy");
        // 关闭可发现，释放Bitmap对象
        if (mCloseBitmap != null && !mCloseBitmap.isRecycled()) {
            HwShareLog.logInfo(TAG, "help mCloseBitmap recycle");
            mCloseBitmap.recycle();
            mCloseBitmap = null;
        }
        // 打开可发现，释放Bitmap对象
        if (mOpenBitmap != null && !mOpenBitmap.isRecycled()) {
            HwShareLog.logInfo(TAG, "help mOpenBitmap recycle");
            mOpenBitmap.recycle();
            mOpenBitmap = null;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        // onStart enables the home-as-up button, whose click arrives as android.R.id.home and
        // closes the screen.
        if (menuItem != null && menuItem.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(menuItem);
    }

    /**
     * Auto-play stops here. The icon bitmaps stay alive while the text may still draw and are
     * recycled in onDestroy. initIcons rebuilds the bitmaps on the next onResume.
     */
    @Override
    protected void onPause() {
        super.onPause();
        HwShareLog.logInfo(TAG, "help onPause");
        stopAutoPlay();
        // Runs after stopAutoPlay, because that method needs the animators still in the map in
        // order to stop them.
        mAdapter.clearFrames();
    }

    @Override
    protected void onResume() {
        super.onResume();
        HwShareLog.logInfo(TAG, "help onResume");
        // Icons must come first, because refreshHelpText attaches the spans that initIcons
        // creates.
        initIcons();
        startIntroAnim();
        // Rebuilt before showWindowsHelp sets it. On a first resume, mWindowsText would otherwise
        // still be null.
        refreshHelpText(mWindowsMasked);
        showWindowsHelp();
    }

    @Override
    public void onStart() {
        super.onStart();
        UiUtil.adaptNotchWindow(this, getWindow(), true);
        HwShareLog.logDetail(TAG, "use default layout");
        // The layout is inflated on every start, so the views, adapter and listeners are all
        // rebuilt each time.
        setContentView(R.layout.layout_settings_help_faq);
        if (getResources().getConfiguration().getLayoutDirection() == View.LAYOUT_DIRECTION_RTL) {
            mRtlLayout = true;
        }

        mHwToolbar = findViewById(R.id.hwtoolbar);
        // If the toolbar is missing, the method stops before the pager, adapter and text views are
        // bound.
        if (mHwToolbar == null) {
            HwShareLog.logError(TAG, " Layout HwToolbar is null");
            return;
        }

        setActionBar(mHwToolbar);
        getActionBar().setDisplayHomeAsUpEnabled(true);
        getActionBar().setTitle(R.string.help_title);
        mContent = findViewById(R.id.layout_content);

        setRingArea(mContent);

        mViewPager = findViewById(R.id.view_pager);
        mIndicator = findViewById(R.id.indicator);
        createAdapter();
        mViewPager.setAdapter(mAdapter);
        setupScroller();

        PageChangeListener pageChangeListener = new PageChangeListener();
        mViewPager.a(pageChangeListener);
        mViewPager.setCurrentItem(0);
        mViewPager.setOffscreenPageLimit(1);
        mIndicator.setViewPager(mViewPager);

        // Reset first, so that repeated onStart calls do not grow the mask beyond nine characters.
        mWindowsPropertyBuilder.setLength(0);
        for (int index = 0; index < 9; index++) {
            mWindowsPropertyBuilder.append('*');
        }

        mWindowsMasked = false;
        mMacMasked = false;

        mTextView = findViewById(R.id.big_screen_project_tv);
        mInfoView = findViewById(R.id.big_screen_project_information_tv);
        View winView = getWindow().getDecorView();
        // The insets listener is attached only when the decor view exists and both
        // UiUtil.hasNoDisplayNotch and UiUtil.isLandscape return true.
        if (winView != null && UiUtil.hasNoDisplayNotch(this) && UiUtil.isLandscape(this)) {
            View.OnApplyWindowInsetsListener callback =
                    new NotchInsetsListener(getApplicationContext(), mInfoView, mRtlLayout);
            winView.setOnApplyWindowInsetsListener(callback);
        }

        DataReport.reportMsg(23);
    }

    @Override
    protected void onStop() {
        super.onStop();
        HwShareLog.logInfo(TAG, "help onStop");
        // Clearing both flags means each id is hidden again when the screen returns.
        mWindowsMasked = false;
        mMacMasked = false;
    }

    private void initIcons() {
        // 获取资源文件中的字体大小进行转换
        Resources resources = getResources();
        int res = R.dimen.pc_sumary_regular_textsize;
        // getDimension gives pixels as a float, and the cast truncates it, so 14.7 px gives 14 px
        // square icons.
        float target = resources.getDimension(res);
        int targetSize = (int) target;

        // 关闭可发现图标
        mCloseBitmap = UiUtil.drawableToBitmap(getResources().getDrawable(R.drawable.close_ic));
        mCloseBitmap = UiUtil.scaleBitmap(mCloseBitmap, targetSize, targetSize);
        // Vertical alignment 1 is ImageSpan.ALIGN_BASELINE, so the icon sits on the text baseline.
        mCloseIconSpan = new ImageSpan((Context) null, mCloseBitmap, 1);

        // 打开可发现图标
        mOpenBitmap = UiUtil.drawableToBitmap(getResources().getDrawable(R.drawable.open_ic));
        mOpenBitmap = UiUtil.scaleBitmap(mOpenBitmap, targetSize, targetSize);
        mOpenIconSpan = new ImageSpan((Context) null, mOpenBitmap, 1);
    }

    /**
     * Also clears mWindowsMasked, so mWindowsText is built with the hidden id the next time.
     */
    private void showMacHelp() {
        mTextView.setText(R.string.mac_help_title);
        mInfoView.setText(mMacText);
        // LinkMovementMethod lets the clickable spans in the text receive taps.
        mInfoView.setMovementMethod(LinkMovementMethod.getInstance());
        mWindowsMasked = false;
    }

    private void showWindowsHelp() {
        mTextView.setText(R.string.windows_help_title);
        mInfoView.setText(mWindowsText);
        mInfoView.setMovementMethod(LinkMovementMethod.getInstance());
        // Clears mMacMasked in the same way for mMacText.
        mMacMasked = false;
    }

    /**
     * Uses reflection to replace the field named scroller, declared on the uikit HwViewPager
     * class, with a SlowScroller, so each scroll the pager starts through it takes SCROLL_DURATION
     * ms. If the field is missing or cannot be written, the error is logged and the pager keeps
     * its own scroller.
     */
    private void setupScroller() {
        try {
            Field field = com.huawei.uikit.hwviewpager.widget.HwViewPager.class.getDeclaredField("scroller");
            field.setAccessible(true);
            SlowScroller scroller = new SlowScroller(mViewPager.getContext(), SCROLL_DURATION);
            field.set(mViewPager, scroller);
        } catch (NoSuchFieldException nsfe) {
            HwShareLog.logError(TAG, "setupScroller NoSuchFieldException:" + nsfe.getLocalizedMessage());
        } catch (IllegalAccessException iae) {
            HwShareLog.logError(TAG, "setupScroller IllegalAccessException:" + iae.getLocalizedMessage());
        } catch (RuntimeException ex) {
            HwShareLog.logError(TAG, "setupScroller RuntimeException:" + ex.getLocalizedMessage());
        }
    }

    /**
     * Position 0 in LTR and position 1 in RTL both hold group 0, because the adapter mirrors
     * positions. The animator starts only if that page is already in the adapter's map, while
     * auto-play is started either way.
     */
    private void startIntroAnim() {
        int item = mRtlLayout ? 1 : 0;
        mViewPager.setCurrentItem(item);
        FrameAnimator frame = mAdapter.getFrame(item);
        HwShareLog.logDetail(TAG, "initIntroAnim try to start the first animation, anim = ", frame);
        if (frame != null) {
            frame.start();
        }
        startAutoPlay();
    }

    /**
     * Clears mPaused and any pending MSG_NEXT_PAGE so that only one is queued, then waits for the
     * total frame time of the page at mLastItem. In RTL the index is mirrored: with mLastItem 0
     * and length 2, it reads mDurations[1], which is 19000.
     */
    protected void startAutoPlay() {
        HwShareLog.logInfo(TAG, "start anim loop");
        mPaused = false;
        mAutoPlayHandler.removeMessages(MSG_NEXT_PAGE);
        if (mRtlLayout) {
            mAutoPlayHandler.sendEmptyMessageDelayed(MSG_NEXT_PAGE, mDurations[mDurations.length - 1 - mLastItem]);
        } else {
            mAutoPlayHandler.sendEmptyMessageDelayed(MSG_NEXT_PAGE, mDurations[mLastItem]);
        }
    }

    /**
     * Covers both pager positions; a position with no animator in the map is skipped.
     */
    protected void stopAutoPlay() {
        HwShareLog.logInfo(TAG, "stop anim loop");
        mAutoPlayHandler.removeMessages(MSG_NEXT_PAGE);
        mPaused = true;
        for (int index = 0; index < 2; index++) {
            FrameAnimator animator = mAdapter.getFrame(index);
            if (animator != null) {
                animator.stop();
            }
        }
    }

    /**
     * Builds mWindowsText, and mMacText when the mac template has all three placeholders. Each
     * substitutes the discovery name, the user name, and either nine asterisks or the real id,
     * followed by one '*' that an icon span covers. The argument only goes to the screen security
     * call; which id form appears depends on mWindowsMasked and mMacMasked.
     */
    final void refreshHelpText(boolean isMasked) {
        ShareUiUtils.setScreenSecurityFlag(getWindow(), isMasked);
        SyncAdapter adapter = SyncAdapter.getInstance(getApplicationContext());
        String name = adapter.getDiscoveryName();
        UserCredentials credentials = adapter.getUserInfo();
        String userName = credentials.getName();
        String text = getResources().getString(R.string.windows_help_data);
        // Each index is read after the earlier placeholders have been replaced, so it matches the
        // final string only if the template has %1$s, %2$s and %3$s in that order. For example, a
        // name "PC" replacing the four-character %1$s shifts the later placeholders left by 2
        // before their indices are read.
        int namePos = text.indexOf("%1$s");
        text = text.replace("%1$s", name);
        int userPos = text.indexOf("%2$s");
        text = text.replace("%2$s", userName);
        int idPos = text.indexOf("%3$s");
        // If any placeholder is missing, nothing is rebuilt and the previous mWindowsText and
        // mMacText remain.
        if (namePos >= 0 && userPos >= 0 && idPos >= 0) {
            String id = credentials.getPassword();
            StringBuilder maskedId = new StringBuilder();
            String idWithMask;
            ImageSpan imageSpan;
            if (!mWindowsMasked) {
                // 9 masked characters
                sMaskLength = 9;
                // Nine asterisks plus the trailing '*'. With idPos 20, characters 20 to 28 get the
                // weight and color spans, and character 29 gets the icon and toggle spans.
                maskedId.append(mWindowsPropertyBuilder.toString());
                maskedId.append("*");
                idWithMask = text.replace("%3$s", maskedId.toString());
                imageSpan = mCloseIconSpan;
            } else {
                // In the revealed form, the styled length follows the id. A 6-character id styles
                // idPos to idPos+6, and the icon sits at idPos+6.
                sMaskLength = id.length();
                maskedId.append(id);
                maskedId.append("*");
                idWithMask = text.replace("%3$s", maskedId.toString());
                imageSpan = mOpenIconSpan;
            }
            mWindowsText = new SpannableStringBuilder(idWithMask);
            Typeface typeface = Typeface.DEFAULT;
            // Weight 500 and not italic; every emphasized range in both texts uses this weight.
            Typeface create = Typeface.create(typeface, 500, false);
            int defaultSpanFlag = Spanned.SPAN_EXCLUSIVE_EXCLUSIVE;
            // Inclusive-exclusive: text inserted at a range's start joins the range, while text
            // inserted at its end does not.
            int defaultFontSpanFlag = Spanned.SPAN_INCLUSIVE_EXCLUSIVE;
            mWindowsText.setSpan(new TypefaceSpan(create), namePos, namePos + name.length(), defaultFontSpanFlag);
            ForegroundColorSpan foregroundColorSpan =
                    new ForegroundColorSpan(getResources().getColor(resolveColorAttr(this, android.R.attr.textColorPrimary)));
            mWindowsText.setSpan(foregroundColorSpan, namePos, name.length() + namePos, defaultFontSpanFlag);
            Typeface create2 = Typeface.create(Typeface.DEFAULT, 500, false);
            mWindowsText.setSpan(new TypefaceSpan(create2), userPos, userName.length() + userPos, defaultFontSpanFlag);
            ForegroundColorSpan buttonColorSpan =
                    new ForegroundColorSpan(getResources().getColor(resolveColorAttr(this, android.R.attr.textColorPrimary)));
            mWindowsText.setSpan(buttonColorSpan, userPos, userName.length() + userPos, defaultFontSpanFlag);
            Typeface typeface2 = Typeface.DEFAULT;
            Typeface create3 = Typeface.create(typeface2, 500, false);
            mWindowsText.setSpan(new TypefaceSpan(create3), idPos, idPos + sMaskLength, defaultFontSpanFlag);
            ForegroundColorSpan idColor =
                    new ForegroundColorSpan(getResources().getColor(resolveColorAttr(this, android.R.attr.textColorPrimary)));
            mWindowsText.setSpan(idColor, idPos, idPos + sMaskLength, defaultFontSpanFlag);
            // The one-char icon range does not grow with edits at its edges.
            mWindowsText.setSpan(imageSpan, sMaskLength + idPos, idPos + sMaskLength + sTargetLength, defaultSpanFlag);
            ToggleSpan toggleSpan = new ToggleSpan(this);
            // 33 is Spanned.SPAN_EXCLUSIVE_EXCLUSIVE. The click span covers exactly the icon
            // character, so a tap on the icon reaches ToggleSpan.
            mWindowsText.setSpan(toggleSpan, sMaskLength + idPos, idPos + sMaskLength + sTargetLength, 33);
            String problemString =
                    getResources().getString(R.string.windows_help_data_windows_access_fail);
            mWindowpsDataTromeetText = new SpannableStringBuilder(problemString);
            Typeface fontFace = Typeface.create(Typeface.DEFAULT, 500, false);
            mWindowpsDataTromeetText.setSpan(new TypefaceSpan(fontFace), 0, problemString.length(), defaultSpanFlag);
            // Its text size comes from the pcsyncTextSizeBody theme attribute rather than from the
            // view.
            applyTextSize(mWindowpsDataTromeetText, R.attr.pcsyncTextSizeBody, this);
            ProblemHelpSpan problemHelpSpan = new ProblemHelpSpan(this);
            mWindowpsDataTromeetText.setSpan(problemHelpSpan, 0, problemString.length(), defaultFontSpanFlag);
            // Appended only after all index-based spans are set, so those indices stay valid.
            mWindowsText.append(" ").append(mWindowpsDataTromeetText);
            // Reuses name, userName and id, with the same rule on placeholder order.
            String macText = getResources().getString(R.string.mac_help_data);
            int macNameIndex = macText.indexOf("%1$s");
            macText = macText.replace("%1$s", name);
            int macUserNameIndex = macText.indexOf("%2$s");
            macText = macText.replace("%2$s", userName);
            int macIdIndex = macText.indexOf("%3$s");
            if (macNameIndex >= 0 && macUserNameIndex >= 0 && macIdIndex >= 0) {
                ImageSpan imgSpan;
                if (!mMacMasked) {
                    // Overwrites sMaskLength after the mWindowsText spans no longer need it.
                    sMaskLength = 9;
                    macText = macText.replace("%3$s",
                            mWindowsPropertyBuilder.toString() + "*");
                    imgSpan = mCloseIconSpan;
                } else {
                    sMaskLength = id.length();
                    macText = macText.replace("%3$s",
                            id + "*");
                    imgSpan = mOpenIconSpan;
                }
                mMacText = new SpannableStringBuilder(macText);
                Typeface macTypeface = Typeface.create(Typeface.DEFAULT, 500, false);
                mMacText.setSpan(new TypefaceSpan(macTypeface), macNameIndex, name.length() + macNameIndex, defaultFontSpanFlag);
                ForegroundColorSpan macColorSpan =
                        new ForegroundColorSpan(getResources().getColor(resolveColorAttr(this, android.R.attr.textColorPrimary)));
                mMacText.setSpan(macColorSpan, macNameIndex, name.length() + macNameIndex, defaultFontSpanFlag);
                Typeface macUserTypeface = Typeface.create(Typeface.DEFAULT, 500, false);
                mMacText.setSpan(new TypefaceSpan(macUserTypeface), macUserNameIndex, userName.length() + macUserNameIndex, defaultFontSpanFlag);
                ForegroundColorSpan macUserColorSpan =
                        new ForegroundColorSpan(getResources().getColor(resolveColorAttr(this, android.R.attr.textColorPrimary)));
                mMacText.setSpan(macUserColorSpan, macUserNameIndex, userName.length() + macUserNameIndex, defaultFontSpanFlag);
                Typeface macIdTypeface = Typeface.create(Typeface.DEFAULT, 500, false);
                mMacText.setSpan(new TypefaceSpan(macIdTypeface), macIdIndex, sMaskLength + macIdIndex, defaultFontSpanFlag);
                ForegroundColorSpan macIdColorSpan =
                        new ForegroundColorSpan(getResources().getColor(resolveColorAttr(this, android.R.attr.textColorPrimary)));
                mMacText.setSpan(macIdColorSpan, macIdIndex, macIdIndex + sMaskLength, defaultFontSpanFlag);
                mMacText.setSpan(imgSpan, sMaskLength + macIdIndex, sMaskLength + macIdIndex + sTargetLength, defaultFontSpanFlag);
                // Set over the mac icon character, the same range as the image span above it.
                ToggleTextSpan toggleSpan3 = new ToggleTextSpan(this);
                mMacText.setSpan(toggleSpan3, macIdIndex + sMaskLength, macIdIndex + sMaskLength + sTargetLength, 33);
            }
        }
    }

    /**
     * Resolves a theme attribute, following references, and returns its resourceId for the caller
     * to pass to getColor. If the context, theme or resources are missing, it falls back to
     * R.color.black.
     */
    private int resolveColorAttr(Context context, int paramInt) {
        if (context == null) {
            return getResources().getColor(R.color.black);
        }
        Resources.Theme theme = context.getTheme();
        if (theme == null) {
            return getResources().getColor(R.color.black);
        }
        Resources resources = context.getResources();
        if (resources == null) {
            return getResources().getColor(R.color.black);
        }
        TypedValue typedValue = new TypedValue();
        theme.resolveAttribute(paramInt, typedValue, true);
        return typedValue.resourceId;
    }

    /**
     * Resolves a dimension attribute to its resource id, reads it as whole pixels, and covers the
     * whole builder with an AbsoluteSizeSpan in pixels. Flags 17 is SPAN_INCLUSIVE_EXCLUSIVE. It
     * returns without changes when the theme or resources are missing.
     */
    private void applyTextSize(SpannableStringBuilder sb, int resId, Context context) {
        Resources.Theme theme = context.getTheme();
        if (theme == null) {
            return;
        }

        Resources resources = context.getResources();
        if (resources == null) {
            return;
        }

        TypedValue typedValue = new TypedValue();
        theme.resolveAttribute(resId, typedValue, true);
        int pix = resources.getDimensionPixelSize(typedValue.resourceId);
        int start = 0;
        int end = sb.length();
        int flags = 17;
        AbsoluteSizeSpan absoluteSizeSpan = new AbsoluteSizeSpan(pix);
        sb.setSpan(absoluteSizeSpan, start, end, flags);
    }

    /**
     * Count 2 matches the two rows of IMAGES_GROUPS and DELAYS_GROUPS. The adapter indexes both by
     * group, so a larger count would read past them.
     */
    protected FramePagerAdapter createAdapter() {
        FramePagerAdapter.AdapterConfig config =
                new FramePagerAdapter.AdapterConfig(2, IMAGES_GROUPS, DELAYS_GROUPS, HELP_TITLES);
        mAdapter = new FramePagerAdapter(this, config);
        return mAdapter;
    }

    /**
     * Pads mInfoView so that each side gets the cutout's safe inset plus 26 dp. The insets are
     * returned unchanged, not consumed.
     */
    private static class NotchInsetsListener implements View.OnApplyWindowInsetsListener {
        private TextView mTextView;

        private boolean mRtl;

        private Context mContext;

        NotchInsetsListener(Context context, TextView textView, boolean rtl) {
            this.mTextView = textView;
            mRtl = rtl;
            mContext = context;
        }

        private void applyNotchPadding(DisplayCutout displayCutout) {
            DisplayMetrics metrics = mContext.getResources().getDisplayMetrics();
            if (metrics == null) {
                return;
            }

            float density = metrics.density;
            int leftInsetSize = displayCutout.getSafeInsetLeft();
            int rightInsetSize = displayCutout.getSafeInsetRight();
            // 26 dp in pixels, for example 78 px at density 3. A left safe inset of 80 px then
            // gives 158 px of left padding.
            float padding = density * 26.0F;
            int leftPadding = (int) (leftInsetSize + padding);
            int rightPadding = (int) (rightInsetSize + padding);
            int topPadding = mTextView.getPaddingTop();
            int bottomPadding = mTextView.getPaddingBottom();

            // Relative padding puts start on the right in RTL, so swapping the arguments keeps
            // each physical side paired with its own inset.
            if (mRtl) {
                mTextView.setPaddingRelative(rightPadding, topPadding, leftPadding, bottomPadding);
            } else {
                mTextView.setPaddingRelative(leftPadding, topPadding, rightPadding, bottomPadding);
            }
        }

        @Override
        public WindowInsets onApplyWindowInsets(View view, WindowInsets windowInsets) {
            if (windowInsets == null) {
                return windowInsets;
            }

            DisplayCutout displayCutout = windowInsets.getDisplayCutout();
            if (displayCutout == null) {
                HwShareLog.logDetail(TAG, "cutout==null, is not notch screen");
            } else {
                applyNotchPadding(displayCutout);
            }

            return windowInsets;
        }
    }

    /**
     * a(int) with state 1 pauses auto-play. b starts the selected page's animator, stops the other
     * one, and switches the help text.
     */
    public class PageChangeListener implements com.huawei.uikit.hwviewpager.widget.HwViewPager.e {
        @Override
        public void a(int frameIndex, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void a(int state) {
            // Only state 1 pauses. Nothing in this class resumes auto-play; it restarts through
            // startAutoPlay on the next onResume.
            if (state == 1 && mAutoPlayHandler != null) {
                mPaused = true;
                mAutoPlayHandler.removeMessages(MSG_NEXT_PAGE);
            }
        }

        @Override
        public void b(int position) {
            HwShareLog.logDetail(TAG, "onPageSelected, position = ", position);
            mLastItem = position;
            // With two pages this is always the other page: 0 maps to 1, and 1 maps to 0.
            int previousPage = position <= 0 ? 1 : position - 1;
            FrameAnimator previousAnim = mAdapter.getFrame(previousPage);
            FrameAnimator currentAnim = mAdapter.getFrame(position);

            if (currentAnim != null) {
                currentAnim.stop();
                currentAnim.start();
            }

            if (previousAnim != null) {
                previousAnim.stop();
            }

            // Position 1 shows mMacText and position 0 shows mWindowsText, swapped in RTL. Each
            // branch then rebuilds both texts with false for the screen security call.
            if (mLastItem != MAC_HELP_PAGE) {
                if (mLastItem == 0) {
                    if (mRtlLayout) {
                        showMacHelp();
                    } else {
                        showWindowsHelp();
                    }
                    refreshHelpText(false);
                }
                return;
            }
            if (mRtlLayout) {
                showWindowsHelp();
            } else {
                showMacHelp();
            }
            refreshHelpText(false);
        }
    }

    /**
     * Each time MSG_NEXT_PAGE fires while not paused, moves the pager to the other page and queues
     * the next message.
     */
    private class AutoPlayHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            boolean unhandledMsg = msg.what != MSG_NEXT_PAGE || mPaused;
            if (unhandledMsg) {
                return;
            }

            int item = mViewPager.getCurrentItem();
            // With two pages, 0 goes to 1, and 1 or higher goes back to 0.
            int nextItem = item >= 1 ? 0 : item + 1;
            HwShareLog.logDetail(TAG, "MSG_NEXT_PAGE handled, nextItem = ", nextItem);
            mViewPager.a(nextItem, true);
            // Removes any duplicate before queuing again, so the loop keeps a single pending
            // message. The delay is read from mLastItem and mirrored in RTL, as in startAutoPlay.
            mAutoPlayHandler.removeMessages(MSG_NEXT_PAGE);
            if (mRtlLayout) {
                mAutoPlayHandler.sendEmptyMessageDelayed(MSG_NEXT_PAGE, mDurations[(mDurations.length - 1) - mLastItem]);
            } else {
                mAutoPlayHandler.sendEmptyMessageDelayed(MSG_NEXT_PAGE, mDurations[mLastItem]);
            }
        }
    }
}
