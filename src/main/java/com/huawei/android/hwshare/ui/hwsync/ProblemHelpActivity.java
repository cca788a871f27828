/*
 * Builds a list of help questions with numbered answer lines from string resources and shows them
 * in an ExpandableListView through ProblemHelpAdapter. onCreate fills questions and answers first
 * and then initViews attaches the adapter, so both lists are filled when the list view is set up.
 * The two lists are parallel: answers.get(i) belongs to questions.get(i).
 * HwShareConstants.HWSYNC_ENABLED picks the content, giving three questions when set and four when
 * not. Home in the action bar finishes the activity, and onStart reports event 24.
 */
package com.huawei.android.hwshare.ui.hwsync;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.Window;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.RelativeLayout;

import com.huawei.android.hwshare.common.HwShareConstants;
import com.huawei.android.hwshare.ui.InsetsAwareActivity;
import com.huawei.android.hwshare.utils.DataReport;
import com.huawei.android.hwshare.utils.HwShareLog;
import com.huawei.android.hwshare.utils.ShareUiUtils;
import com.huawei.android.instantshare.R;

import huawei.android.widget.HwToolbar;

import java.util.ArrayList;
import java.util.List;

/**
 * The page shows the problem helps.
 */

public class ProblemHelpActivity extends InsetsAwareActivity {
    private static final String TAG = "ProblemHelpActivity";

    protected List<String> questions;

    /**
     * a list of answer lists
     */
    protected List<List<String>> answers;

    protected ExpandableListView expandableList;

    private HwToolbar toolbar;

    ExpandableListAdapter adapter;

    public ProblemHelpActivity() {
        // The adapter gets this activity before onCreate runs, while questions and answers are
        // still null; it is attached to the list only in initViews.
        adapter = new ProblemHelpAdapter(this);
    }

    /**
     * build questions and answer data
     */
    protected void buildQuestions() {
        questions = new ArrayList<>();
        answers = new ArrayList<>();

        if (HwShareConstants.HWSYNC_ENABLED) {
            addQuestion(getResources().getString(R.string.hwsync_help_problem_1),
                    resolveAnswers(R.string.hwsync_help_answer_1_1, R.string.hwsync_help_answer_1_6,
                            R.string.hwsync_help_answer_1_3, R.string.hwsync_help_answer_1_4,
                            R.string.hwsync_help_answer_1_5));
        } else {
            addQuestion(getResources().getString(R.string.hwsync_help_problem_1),
                    resolveAnswers(R.string.hwsync_help_answer_1_1, R.string.hwsync_help_answer_1_6,
                            R.string.hwsync_help_answer_1_2, R.string.hwsync_help_answer_1_3,
                            R.string.hwsync_help_answer_1_4, R.string.hwsync_help_answer_1_5));
        }

        // This single answer is formatted with the numbers 1 and 2 directly rather than through
        // resolveAnswers.
        addQuestion(getResources().getString(R.string.hwsync_help_problem_2),
                new String[] {String.format(getResources().getString(R.string.hwsync_help_answer_2), 1, 2)});

        // With the flag set, question 3 uses the offscr answer and question 4 is left out.
        if (HwShareConstants.HWSYNC_ENABLED) {
            addQuestion(getResources().getString(R.string.hwsync_help_problem_3),
                    new String[] {getResources().getString(R.string.hwsync_help_answer_offscr_3)});
        } else {
            addQuestion(getResources().getString(R.string.hwsync_help_problem_3),
                    new String[] {getResources().getString(R.string.hwsync_help_answer_3)});
            addQuestion(getResources().getString(R.string.hwsync_help_problem_4),
                    new String[] {getResources().getString(R.string.hwsync_help_answer_4)});
        }
    }

    protected void initViews() {
        UiUtil.adaptNotchWindow(this, getWindow(), false);
        setContentView(R.layout.tip_activity);
        expandableList = (ExpandableListView) findViewById(R.id.expandableListview);
        // A null indicator hides the default expand arrow on each group row.
        expandableList.setGroupIndicator(null);
        expandableList.setAdapter(adapter);
        // A hint of 0 is transparent, so scrolling paints no opaque cache colour behind the rows.
        expandableList.setCacheColorHint(0);
        expandableList.setDivider(null);
        expandableList.setOnGroupExpandListener(new SingleGroupExpandListener(this));

        toolbar = (HwToolbar) findViewById(R.id.hwtoolbar);
        // A missing toolbar returns before setActionBar and the insets listener.
        if (toolbar == null) {
            HwShareLog.logError(TAG, " Layout HwToolbar is null");
            return;
        }
        setActionBar(toolbar);
        RelativeLayout tipsLayout = (RelativeLayout) findViewById(R.id.tips_layout);
        UiUtil.setWindowInsetsListener(this, tipsLayout, true);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        HwShareLog.logDetail(TAG, "onCreate------>");
        Window window = this.getWindow();
        // Without a display notch in landscape, the bars get the sub-background colour.
        // Otherwise the window is made immersive.
        if (UiUtil.hasNoDisplayNotch(this) && UiUtil.isLandscape(this)) {
            window.setNavigationBarColor(getResources().getColor(R.color.emui_color_subbg));
            window.setStatusBarColor(getResources().getColor(R.color.emui_color_subbg));
        } else {
            ShareUiUtils.setImmersiveWindow(window);
        }

        buildQuestions();
        initViews();
        // Runs after initViews, so the toolbar has already been set as the action bar.
        getActionBar().setDisplayHomeAsUpEnabled(true);
        getActionBar().setTitle(R.string.use_guide_problems);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the home button is handled here; other items and a null item go to the superclass.
        if (item != null) {
            switch (item.getItemId()) {
                case android.R.id.home:
                    finish();
                    return true;
                default:
                    return super.onOptionsItemSelected(item);
            }
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onStart() {
        super.onStart();
        DataReport.reportMsg(24);
    }

    private String[] resolveAnswers(int... ids) {
        // Null yields an empty array, so addQuestion would add an empty answer list.
        if (ids == null) {
            return new String[0];
        }

        String[] result = new String[ids.length];
        for (int i = 0; i < ids.length; i++) {
            // Each string is formatted with its 1-based position, so the third id gets 3.
            // String.format ignores the extra argument when a string has no placeholder.
            result[i] = String.format(getResources().getString(ids[i]), i + 1);
        }

        return result;
    }

    private void addQuestion(String question, String[] ansStrings) {
        questions.add(question);

        List<String> answerList = new ArrayList<>();
        // Copies the array into a new list so each question owns its answer list; answers.size()
        // stays equal to questions.size().
        for (int i = 0; i < ansStrings.length; i++) {
            answerList.add(ansStrings[i]);
        }
        answers.add(answerList);
    }

}
