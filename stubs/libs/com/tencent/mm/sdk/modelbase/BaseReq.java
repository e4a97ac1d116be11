// Stand-in for the legacy WeChat SDK's BaseReq (not served).
package com.tencent.mm.sdk.modelbase;

public abstract class BaseReq {
}
