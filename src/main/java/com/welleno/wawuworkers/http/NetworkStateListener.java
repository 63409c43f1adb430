package com.welleno.wawuworkers.http;

/**
 * 订阅网络广播
 */
public class NetworkStateListener {

    /**
     * 合法网络状态
     * @param aType
     */
    public void onNetworkChanged(BaseNetworkUtils.NetType aType){}

    /**
     * 非法网络状态
     */
    public void onNetworkDisconnected(){}

}
