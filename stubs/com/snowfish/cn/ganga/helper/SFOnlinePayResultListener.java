/* Stand-in for the channel SDK's pay listener. */
package com.snowfish.cn.ganga.helper;

public interface SFOnlinePayResultListener {
    void onSuccess(String result);

    void onFailed(String result);

    void onOderNo(String orderNo);
}
