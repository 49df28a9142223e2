/*
 * Stand-in for the fitness band (a Bluetooth LE device, which a test run has not). It plays the band
 * through Robolectric's Bluetooth shadows: it advertises as "W079E_V2.1" with service 56EF on the
 * adapter's LE scanner, offers 34E1 (write) and 34E2 (notify) when the app connects, takes the
 * frames the app writes on 34E1 and answers on 34E2 in the band's framing (b0 0x5A data, 0x5B
 * answer): sync (version), battery, steps and sleep in packets, heart measurement, alarm and
 * sit-down reminder acks; vibrate and restart are counted. Every answer comes from the values it
 * holds, so that the app's own decoding computes what is shown.
 */
package band

import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothGatt
import android.bluetooth.BluetoothGattCallback
import android.bluetooth.BluetoothGattCharacteristic
import android.bluetooth.BluetoothGattDescriptor
import android.bluetooth.BluetoothGattService
import android.bluetooth.le.ScanRecord
import android.bluetooth.le.ScanResult
import android.os.Handler
import android.os.Looper
import org.robolectric.Shadows.shadowOf
import java.util.UUID

class Band(val mac: String = next()) {
    /** One sleep record: minute of the day it starts, its length in minutes, its quality (>4 deep). */
    class Sleep(val minute: Int, val length: Int, val quality: Int)

    /** One alarm as the band keeps it: on, and the days (Monday first). */
    class Alarm(val on: Boolean, val days: List<Int>)

    var version = 0x0105
    var battery = 76
    /** Today's steps, one count (u16) per period, as the band sends them. */
    var steps = intArrayOf()
    /** The evening of the night before (records after 21:00) and this morning's (before 9:00). */
    var evening = listOf<Sleep>()
    var morning = listOf<Sleep>()
    /** What a heart measurement reads, and the status it answers (0 measuring, 2 not supported). */
    var heart = 72
    var heartStatus = 0
    var heartMillis = 1500L
    /** When set, a transfer stops after its first packet (the band went out of reach). */
    var stalls = false

    val alarms = mutableMapOf<String, Alarm>()
    /** The sit-down reminder: minutes, or 0 when off. */
    var sitDown = -1
    var vibrations = 0
    var restarts = 0
    var notifying = false
    /** Every frame the app wrote, in order. */
    val written = mutableListOf<ByteArray>()

    val device: BluetoothDevice get() = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(mac)
    private val main = Handler(Looper.getMainLooper())
    private var gatt: BluetoothGatt? = null
    private var app: BluetoothGattCallback? = null
    private var pending = mutableListOf<ByteArray>()
    private var clock = 0L

    private val service = BluetoothGattService(uuid(0x56EF), BluetoothGattService.SERVICE_TYPE_PRIMARY)
    private val write = BluetoothGattCharacteristic(uuid(0x34E1), BluetoothGattCharacteristic.PROPERTY_WRITE, BluetoothGattCharacteristic.PERMISSION_WRITE)
    private val notify = BluetoothGattCharacteristic(uuid(0x34E2), BluetoothGattCharacteristic.PROPERTY_NOTIFY, BluetoothGattCharacteristic.PERMISSION_READ)

    init {
        notify.addDescriptor(BluetoothGattDescriptor(uuid(0x2902), BluetoothGattDescriptor.PERMISSION_WRITE))
        service.addCharacteristic(write)
        service.addCharacteristic(notify)
    }

    /** Switches the phone's Bluetooth on and puts the band in range: advertising, and ready to connect. */
    fun install(): Band {
        val adapter = BluetoothAdapter.getDefaultAdapter()
        shadowOf(adapter).setEnabled(true)
        val d = device
        shadowOf(d).setName(NAME)
        val name = NAME.toByteArray()
        val adv = byteArrayOf(2, 0x01, 0x06, 3, 0x03, 0xEF.toByte(), 0x56, (name.size + 1).toByte(), 0x09) + name
        shadowOf(adapter.bluetoothLeScanner).addScanResult(ScanResult(d, ScanRecord.parseFromBytes(adv), -60, 0L))
        shadowOf(d).setGattConnectionInterceptor { g -> accept(g) }
        return this
    }

    /** A new connection: the band offers its service and answers through the app's callback. */
    private fun accept(g: BluetoothGatt) {
        val sg = shadowOf(g)
        val appCallback = sg.gattCallback
        gatt = g; app = appCallback
        sg.addDiscoverableService(service)
        sg.allowCharacteristicNotification(notify)
        sg.setGattCallback(object : BluetoothGattCallback() {
            override fun onConnectionStateChange(gatt: BluetoothGatt, status: Int, newState: Int) = appCallback.onConnectionStateChange(gatt, status, newState)
            override fun onServicesDiscovered(gatt: BluetoothGatt, status: Int) = appCallback.onServicesDiscovered(gatt, status)
            override fun onDescriptorWrite(gatt: BluetoothGatt, d: BluetoothGattDescriptor, status: Int) {
                notifying = d.value?.contentEquals(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE) == true
                appCallback.onDescriptorWrite(gatt, d, status)
            }
            override fun onCharacteristicWrite(gatt: BluetoothGatt, c: BluetoothGattCharacteristic, status: Int) {
                val frame = c.value.copyOf()
                appCallback.onCharacteristicWrite(gatt, c, status)
                take(frame)
            }
        })
        main.postDelayed({ sg.notifyConnection(mac) }, 100)
    }

    /** Answers a frame the app wrote on 34E1. */
    private fun take(f: ByteArray) {
        written += f
        if (f.size < 2 || f[0].toInt() != 0x5A) return
        when (f[1].toInt() and 0xFF) {
            0x01 -> send(answer(0x01).also { it[13] = (version shr 8).toByte(); it[14] = version.toByte() })
            0x03 -> transfer(0x03, steps.toList().chunked(8).map { p -> p.flatMap { listOf((it shr 8).toByte(), it.toByte()) }.toByteArray() })
            0x07 -> transfer(0x07, listOf(evening, morning).map { day -> day.flatMap { listOf((it.minute shr 8).toByte(), it.minute.toByte(), it.length.toByte(), it.quality.toByte()) }.toByteArray() })
            0x06 -> if (f[3] == SEQ[0] && f[4] == SEQ[1] && pending.isNotEmpty()) next()
            0x0D -> when (f[3].toInt() and 0xFF) {
                0x80 -> send(byteArrayOf(0x5B, 0x0D, 0, 0x80.toByte(), battery.toByte()))
                0x84 -> {
                    send(byteArrayOf(0x5B, 0x0D, 0, 0x84.toByte(), heartStatus.toByte()))
                    if (heartStatus == 0) send(byteArrayOf(0x5A, 0x0D, 0, 0, heart.toByte(), 1), heartMillis)
                }
            }
            0x14 -> {
                val on = f[5].toInt() == 1
                if (f[4].toInt() == 3) alarms[String.format("%02d:%02d", f[6], f[7])] = Alarm(on, (8..14).map { f[it].toInt() })
                else sitDown = if (on) f[6] * 60 + f[7] else 0
                send(byteArrayOf(0x5B, 0x14, 0, 0, 1))
            }
            0x15 -> vibrations++
            0x0F -> restarts++
        }
    }

    /** The header with the packet count, the first packet with its sequence, then the data packets one by one. */
    private fun transfer(cmd: Int, packets: List<ByteArray>) {
        send(answer(cmd, 5).also { it[4] = packets.size.toByte() })
        if (packets.isEmpty()) return
        send(byteArrayOf(0x5A, cmd.toByte(), 1, 0, 0, SEQ[0], SEQ[1]))
        pending = packets.mapIndexed { i, p -> byteArrayOf(0x5A, cmd.toByte(), if (i == packets.size - 1) -1 else -2) + p }.toMutableList()
        if (!stalls) next()
    }

    private fun next() = send(pending.removeAt(0))

    private fun answer(cmd: Int, size: Int = 20) = ByteArray(size).also { it[0] = 0x5B; it[1] = cmd.toByte() }

    /** Notifies [frame] on 34E2, in order after the frames already on their way. */
    private fun send(frame: ByteArray, delay: Long = 0) {
        val at = maxOf(clock, android.os.SystemClock.uptimeMillis()) + 20 + delay
        clock = at
        main.postAtTime({
            val g = gatt ?: return@postAtTime
            if (!notifying) return@postAtTime
            notify.value = frame
            app?.onCharacteristicChanged(g, notify)
        }, at)
    }

    companion object {
        const val NAME = "W079E_V2.1"
        private val SEQ = byteArrayOf(0, 1)
        private var made = java.util.Random().nextInt(1 shl 23)
        /** A band address no other band of the run has (the server keeps a band to one user). */
        fun next(): String = (++made).let { String.format("C4:7C:8D:%02X:%02X:%02X", it shr 16 and 0xFF, it shr 8 and 0xFF, it and 0xFF) }
        fun uuid(short: Int): UUID = UUID.fromString(String.format("0000%04x-0000-1000-8000-00805f9b34fb", short))
    }
}
