/*
 * Gives this package its own WXEntryActivity, with WXEntry supplying all behavior.
 */
package com.tencent.mhqn.sqsy.wxapi;

import com.netease.ntsharesdk.platform.WXEntry;

public class WXEntryActivity extends WXEntry {
	//实现WXEntryActivity空类，继承即可
}
