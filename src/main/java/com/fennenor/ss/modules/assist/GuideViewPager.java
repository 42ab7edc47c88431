package com.fennenor.ss.modules.assist;

import android.app.Activity;

/**
 * 引导页
 *
 */
public class GuideViewPager extends Activity {

}
