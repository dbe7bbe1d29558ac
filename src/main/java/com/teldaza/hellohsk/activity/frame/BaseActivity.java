package com.teldaza.hellohsk.activity.frame;

/**
 * The base of the screens that show no action bar (their theme has none): the same screen stack, analytics and
 * Adjust as BaseActionbarActivity.
 */
public class BaseActivity extends BaseActionbarActivity {
}
