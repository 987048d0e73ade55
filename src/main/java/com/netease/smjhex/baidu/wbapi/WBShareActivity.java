/*
 * Empty subclass; all of its behavior comes from the imported WBShareResponse.
 */
package com.netease.smjhex.baidu.wbapi;

import com.netease.ntsharesdk.platform.WBShareResponse;

public class WBShareActivity extends WBShareResponse {
	
}
