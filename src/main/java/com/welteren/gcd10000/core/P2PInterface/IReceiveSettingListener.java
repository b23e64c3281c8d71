package com.welteren.gcd10000.core.P2PInterface;

/**
 * The listener that receives the device replies dispatched by DevicesOperate.
 */
public interface IReceiveSettingListener extends ISettingListener {
}
