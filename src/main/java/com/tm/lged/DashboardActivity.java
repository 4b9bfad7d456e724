package com.tm.lged;

/**
 * Placeholder until this screen gets its real content: it shows the common frame only.
 */
public class DashboardActivity extends BaseActivity {
}
