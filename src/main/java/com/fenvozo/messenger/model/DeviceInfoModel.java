package com.fenvozo.messenger.model;

import com.fenvozo.stovesdkcore.models.DeviceInfo;

/**
 * Device details in the form the messenger module sends them; filled by PhoneUtils.getDeviceInfo.
 * The same fields as the platform's DeviceInfo, which StoveUtils.getDeviceInfo hands on.
 */
public class DeviceInfoModel extends DeviceInfo
{
}
