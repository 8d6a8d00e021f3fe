/*
 * Holds keys and values shared across the package: Intent extra names and action strings,
 * broadcast names with their permission, a UUID template, and the UUID the classic server listens
 * on.
 */
package com.bravozo.btBase;

import java.util.UUID;

public class BtConstants
{
    public static final String BT_DEVICE_NAME = "bluetooth_name";
    public static final String BT_DEVICE_ADDRESS = "bluetooth_address";
    public static final String BT_DEVICE_TYPE = "bluetooth_type";

    /**
     * Formatting with a four-hex-digit short id, for example "2902", gives
     * 00002902-0000-1000-8000-00805f9b34fb, as the constant below does.
     */
    public static final String BASE_UUID = "0000%s-0000-1000-8000-00805f9b34fb";

    /**
     * Service record UUID that BlueOldServer's RFCOMM listener registers; a client must use the
     * same value to connect.
     */
    public static final UUID MY_UUID = UUID.fromString("6a2b91c5-08ad-44d5-ad1b-feff60e3cd1d");
    public static final UUID UUID_DESCRIPTOR_GATT_CLIENT_CHARACTERISTIC_CONFIGURATION = UUID.fromString(String.format(BASE_UUID, "2902"));

    public static final String BtType = "BtType";
    public static final String Action = "Action";
    public static final String State = "State";
    public static final String Found = "Found";
    public static final String GetPaired = "GetPaired";
    public static final String RetPaired = "RetPaired";

    public static final String BlueBaseEventFromDevice = "com.bravozo.btBase.event.from.device";
    public static final String BlueBaseEventToDevice = "com.bravozo.btBase.event.to.device";
    // Both events are sent and received with this signature permission, so other apps can neither
    // read them nor send them.
    public static final String BlueBaseEventPermission = "com.bravozo.FitClock.permission.BT_EVENT";

}
