/*
 * Adds no code of its own; all behaviour is inherited from AbsWXPayCallbackActivity, declared
 * under this app's wxapi package.
 */
package com.ixdeto.thebeast.wxapi;

import io.dcloud.feature.payment.weixin.AbsWXPayCallbackActivity;

public class WXPayEntryActivity extends AbsWXPayCallbackActivity {

}
