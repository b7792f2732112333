/*
 * Adds no code of its own; all behaviour is inherited from AbsWXCallbackActivity, declared under
 * this app's wxapi package.
 */
package com.ixdeto.thebeast.wxapi;

import io.dcloud.feature.oauth.weixin.AbsWXCallbackActivity;

public class WXEntryActivity extends AbsWXCallbackActivity {

}
