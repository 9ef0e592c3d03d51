package com.zaltazo.ikaraoke

data class EspBleSnapshot(
    val boundAddress: String = "",
    val boundName: String = "",
    val connectionState: String = "Not bound",
    val scanning: Boolean = false,
    val devices: List<EspBleDevice> = emptyList(),
    val totalCount: Int? = null,
    val errorMessage: String = ""
) {
    val isBound: Boolean get() = boundAddress.isNotBlank()
    /**
     * Only the exact string "Connected" counts; the default "Not bound" and every other state read
     * as not connected.
     */
    val isConnected: Boolean get() = connectionState == "Connected"

    companion object {
        /** The Java form of copy(), as AdminSettings.copy: values in field order, then the mask. */
        @JvmStatic
        fun copy(snapshot: EspBleSnapshot, vararg values: Any?): EspBleSnapshot = maskedCopy(snapshot, values)
    }
}
