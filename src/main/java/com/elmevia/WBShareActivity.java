/*
 * Adds nothing to the inherited Weibo share callback activity; it only places that activity in
 * this package.
 */
package com.elmevia;

import com.umeng.socialize.media.WBShareCallBackActivity;

public class WBShareActivity extends WBShareCallBackActivity {
}
