/*
 * Shows a two-tab dashboard inside the frame that BaseActivity provides. Each tab is a fragment
 * added once under the tags "all" and "scheme". The two tab labels share one click listener, which
 * swaps the tabs with a single show/hide transaction. markTab then colours the labels. After a
 * restart it takes its cue from the restored fragments' hidden state, so the highlight matches the
 * tab that comes back.
 */
package com.tm.lged;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.TextView;

import com.tm.lged.tabs.AllInspecttionFragment;
import com.tm.lged.tabs.SchemeInspectionFragment;

/**
 * Dashboard with two tabs, "All inspection" and "Scheme inspection". Both fragments are added once
 * and then only shown or hidden, so their views are never rebuilt (their onCreateView appends to
 * their lists).
 */
public class DashboardActivity extends BaseActivity {

    private TextView tvAllInspection, tvSchemeInspection;
    private Fragment allInspection, schemeInspection;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be inflated before initUI, because its findViewById calls look up the
        // tab labels in it.
        getLayoutInflater().inflate(R.layout.activity_dashboard, frameLayout);
        initUI();
    }

    private void initUI() {
        titleText.setText("Dashboard");
        tvAllInspection = (TextView) findViewById(R.id.tvAllInspection);
        tvSchemeInspection = (TextView) findViewById(R.id.tvSchemeInspection);
        tvAllInspection.setOnClickListener(listener);
        tvSchemeInspection.setOnClickListener(listener);
        llBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
                // Called after finish so the closing screen slides out to the right instead of
                // using the default transition.
                overridePendingTransition(R.anim.pull_in_left, R.anim.push_out_right);
            }
        });

        // After a restart the fragment manager has restored both tabs already.
        FragmentManager fm = getSupportFragmentManager();
        allInspection = fm.findFragmentByTag("all");
        schemeInspection = fm.findFragmentByTag("scheme");
        // Both fragments are added in one transaction, so checking one tag decides for the pair.
        if (allInspection == null) {
            allInspection = new AllInspecttionFragment();
            schemeInspection = new SchemeInspectionFragment();
            fm.beginTransaction()
                    .add(R.id.tabContent, allInspection, "all")
                    .add(R.id.tabContent, schemeInspection, "scheme")
                    .hide(schemeInspection)
                    .commit();
        }
        // On a first start the all tab is never hidden, so this gives false and highlights it;
        // after a restart with the scheme tab open it gives true.
        markTab(allInspection.isHidden());
    }

    View.OnClickListener listener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.tvAllInspection:
                    showTab(allInspection, schemeInspection);
                    break;
                case R.id.tvSchemeInspection:
                    showTab(schemeInspection, allInspection);
                    break;
            }
        }
    };

    private void showTab(Fragment shown, Fragment hidden) {
        getSupportFragmentManager().beginTransaction().show(shown).hide(hidden).commit();
        // Identity check that is true only when the scheme fragment is the one just shown, which
        // puts the highlight on the scheme label.
        markTab(shown == schemeInspection);
    }

    private void markTab(boolean scheme) {
        tvAllInspection.setBackgroundColor(getResources().getColor(scheme ? R.color.white : R.color.colorPrimary));
        tvAllInspection.setTextColor(getResources().getColor(scheme ? R.color.text_dark : R.color.white));
        tvSchemeInspection.setBackgroundColor(getResources().getColor(scheme ? R.color.colorPrimary : R.color.white));
        tvSchemeInspection.setTextColor(getResources().getColor(scheme ? R.color.white : R.color.text_dark));
    }
}
