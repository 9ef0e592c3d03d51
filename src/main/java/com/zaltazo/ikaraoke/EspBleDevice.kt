/*
 * Holds one Bluetooth LE device entry: its address, name and signal.
 */
package com.zaltazo.ikaraoke

data class EspBleDevice(val address: String, val name: String, val signal: Int)
