/*
 * Gives every screen a shared shell: a base layout with a content frame, a title bar, a back
 * control, an inbox counter and a slide-out side menu. Subclasses call super.onCreate first and
 * then inflate their own layout into frameLayout, because frameLayout, titleText and llBack are
 * only assigned inside this class's initUI. The menu button opens and closes the side menu. Inbox,
 * sent and report rows open a screen on top of the current one. Home, update, dashboard and logout
 * clear the task, start a new root screen and finish this one; logout also wipes the stored user
 * data first.
 */
package com.tm.lged;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tm.lged.slidermenu.SlidingMenu;
import com.tm.lged.utils.PersistentUser;

public class BaseActivity extends AppCompatActivity {
    /**
     * Container that subclasses inflate their own content into; it is null until onCreate has run
     * initUI.
     */
    FrameLayout frameLayout;
    LinearLayout llBack;
    TextView titleText;
    private ImageView btnMenu;
    /**
     * Shared between initUI, where it is built, and both click listeners, which toggle it.
     */
    private SlidingMenu slidingMenu;
    private Context mContext;
    TextView tvNotification;
    Intent intent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_base);
        // setStatusBarColor exists only from API 21. The window must draw system bar backgrounds
        // and drop the translucent status flag for the colour to show.
        if (Build.VERSION.SDK_INT >= 21) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setStatusBarColor(getResources().getColor(R.color.colorPrimaryDark));
        }
        // Must be set before initUI, which passes it to PersistentUser to read the inbox count and
        // user name.
        mContext = this;
        initUI();
    }

    private void initUI() {
        frameLayout = (FrameLayout) findViewById(R.id.content_frame);
        titleText = (TextView) findViewById(R.id.titleText);
        llBack = (LinearLayout) findViewById(R.id.layout_back);
        tvNotification = (TextView) findViewById(R.id.tvNotification);
        // A stored count of "" is shown as 0; any other stored text, such as "5", is shown as it
        // is.
        if (PersistentUser.getInboxCount(mContext).equals("")) {
            tvNotification.setText("" + 0);
        } else {
            tvNotification.setText("" + PersistentUser.getInboxCount(mContext));
        }
        // Tapping the counter opens the inbox sliding in from the right, without closing this
        // screen.
        tvNotification.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(BaseActivity.this, InboxActivity.class);
                startActivity(intent);
                overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
            }
        });
        btnMenu = (ImageView) findViewById(R.id.btnMenu);
        btnMenu.setOnClickListener(listener);
        slidingMenu = new SlidingMenu(this);
        slidingMenu.setMode(1);
        slidingMenu.setTouchModeAbove(1);
        slidingMenu.setShadowDrawable(R.drawable.shadow);
        slidingMenu.setBehindOffsetRes(R.dimen.slidingmenu_offset);
        slidingMenu.setFadeDegree(0.80f);
        slidingMenu.attachToActivity(this, 1);

        // The menu layout must be set before the lookups below, because the rows are found through
        // slidingMenu.findViewById.
        slidingMenu.setMenu(R.layout.slidingmenu);
        slidingMenu.setSlidingEnabled(true);

        LinearLayout llInbox = (LinearLayout) slidingMenu.findViewById(R.id.llInbox);
        LinearLayout llSent = (LinearLayout) slidingMenu.findViewById(R.id.llSent);
        LinearLayout llGreport = (LinearLayout) slidingMenu.findViewById(R.id.llGreport);
        LinearLayout llLogout = (LinearLayout) slidingMenu.findViewById(R.id.llLogout);
        TextView tvUserName = (TextView) slidingMenu.findViewById(R.id.tvUserName);
        tvUserName.setText(PersistentUser.getUserName(mContext));

        llLogout.setOnClickListener(menuListener);


        // Home is looked up in the activity's own view tree, not through the side menu like the
        // other rows.
        LinearLayout llHome = (LinearLayout) findViewById(R.id.llHome);
        llHome.setOnClickListener(menuListener);

        llInbox.setOnClickListener(menuListener);
        llSent.setOnClickListener(menuListener);
        llGreport.setOnClickListener(menuListener);


        LinearLayout llUpdate = (LinearLayout) slidingMenu.findViewById(R.id.llUpdate);
        LinearLayout llDashboard = (LinearLayout) slidingMenu.findViewById(R.id.llDashboard);
        llUpdate.setOnClickListener(menuListener);
        llDashboard.setOnClickListener(menuListener);
    }

    /**
     * Reacts only to the menu button; clicks on any other view id are ignored.
     */
    View.OnClickListener listener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btnMenu:
                    slidingMenu.toggle();
                    break;
            }
        }
    };

    /**
     * One handler serves all rows and chooses by view id. Rows that open a screen on top close the
     * menu first, so it is closed when the user comes back. Rows that clear the task do not close
     * it, because this activity finishes anyway.
     */
    View.OnClickListener menuListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.llGreport:
                    slidingMenu.toggle();
                    Intent intent = new Intent(BaseActivity.this, ReportOneActivity.class);
                    startActivity(intent);
                    overridePendingTransition(R.anim.pull_in_left, R.anim.push_out_right);
                    break;
                case R.id.llHome:
                    intent = new Intent(BaseActivity.this, SearchContractActivity.class);
                    // NEW_TASK with CLEAR_TASK empties the back stack, so the search screen
                    // becomes the only screen and back cannot return here.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(intent);
                    overridePendingTransition(R.anim.pull_in_left, R.anim.push_out_right);
                    finish();
                    break;
                case R.id.llInbox:
                    slidingMenu.toggle();
                    Intent inboxIntent = new Intent(BaseActivity.this, InboxActivity.class);
                    startActivity(inboxIntent);
                    overridePendingTransition(R.anim.pull_in_left, R.anim.push_out_right);
                    break;
                case R.id.llSent:
                    slidingMenu.toggle();
                    Intent sentIntent = new Intent(BaseActivity.this, SentActivity.class);
                    startActivity(sentIntent);
                    overridePendingTransition(R.anim.pull_in_left, R.anim.push_out_right);
                    break;
                case R.id.llDashboard:
                    Intent dashboardIntent = new Intent(BaseActivity.this, DashboardActivity.class);
                    dashboardIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(dashboardIntent);
                    overridePendingTransition(R.anim.pull_in_left, R.anim.push_out_right);
                    finish();
                    break;
                case R.id.llUpdate:
                    Intent updateIntent = new Intent(BaseActivity.this, SearchContractActivity.class);
                    updateIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(updateIntent);
                    overridePendingTransition(R.anim.pull_in_left, R.anim.push_out_right);
                    finish();
                    break;
                case R.id.llLogout:
                    // Login state and all stored data are cleared before the login screen starts.
                    // The task is then cleared, so back cannot reach any signed-in screen.
                    PersistentUser.logOut(mContext);
                    PersistentUser.resetAllData(mContext);
                    Intent loginIntent = new Intent(BaseActivity.this, LoginActivity.class);
                    loginIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(loginIntent);
                    overridePendingTransition(R.anim.pull_in_left, R.anim.push_out_right);
                    finish();
                    break;
            }
        }
    };

    /**
     * Lets subclasses show or hide the back control; each subclass sets its own click action on
     * llBack.
     */
    public void showBackbutton() {
        llBack.setVisibility(View.VISIBLE);
    }

    public void hideBackbutton() {
        llBack.setVisibility(View.GONE);
    }
}
