// Stand-in for the WeChat open SDK's request base class com.tencent.mm.sdk.modelbase.BaseReq,
// which no registry serves.
package com.tencent.mm.sdk.modelbase;

public abstract class BaseReq {
}
