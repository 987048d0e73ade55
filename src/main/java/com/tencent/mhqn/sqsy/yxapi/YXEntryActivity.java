/*
 * Empty subclass that exposes YXEntry under this package's yxapi name.
 */
package com.tencent.mhqn.sqsy.yxapi;

import com.netease.ntsharesdk.platform.YXEntry;

public class YXEntryActivity extends YXEntry
{
	
}
