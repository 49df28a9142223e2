/*
 * Checks the band protocol code and a few helpers around it. The frame builders in BlueDataUtil
 * are compared byte by byte, and the payload decoders are checked against the values they yield.
 * PackageHandler subclasses are fed hand-built frames, and the tests look at what they report
 * through onResult and send through write. Helper b builds frames from plain ints and u reads
 * bytes back unsigned, so every expected list is written in 0..255. Other tests cover paged Motion
 * reads, the older scan's timeout and the list positions HeaderFooterAdapter reports.
 */
package com.branora.bfydapp.health

import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import com.branora.Host
import com.branora.bfydapp.adapter.comm.HeaderFooterAdapter
import com.branora.bfydapp.bean.Motion
import com.branora.bfydapp.ble.BlueDataUtil
import com.branora.bfydapp.ble.PackageHandler
import com.branora.bfydapp.model.ble.BluetoothManager
import com.branora.bfydapp.model.ble.SearchHelp
import com.branora.bfydapp.ui.main.model.HeartHandler
import com.branora.bfydapp.ui.setting.clock.Clock
import com.branora.host.HostRunner
import com.branora.util.App
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.util.Calendar
import java.util.Calendar.DAY_OF_MONTH
import java.util.Calendar.MONTH
import java.util.Calendar.YEAR

@RunWith(HostRunner::class)
class HealthRulesTest {
    /**
     * Each Int is narrowed with toByte, so 0xFF is stored as -1 and still matches what the band
     * sends.
     */
    private fun b(vararg v: Int) = ByteArray(v.size) { v[it].toByte() }
    /**
     * Masks with 0xFF so bytes come back unsigned; a stored -112 reads as 0x90 (144).
     */
    private fun ByteArray.u(vararg at: Int) = at.map { this[it].toInt() and 0xFF }
    /**
     * Year counts from 2000 and Calendar's zero-based month gets 1 added, so 5 March 2024 gives
     * [24, 3, 5].
     */
    private fun ymd(c: Calendar) = listOf(c.get(YEAR) - 2000, c.get(MONTH) + 1, c.get(DAY_OF_MONTH))

    /** A multi-packet handler that keeps what it reports and writes. */
    private class Recorder(cmd: Int) : PackageHandler(cmd) {
        // Each entry is the state and object passed to onResult, in order.
        val results = mutableListOf<Pair<Int, Any>>()
        val writes = mutableListOf<List<Int>>()
        // The reported object is the joined payload text, so tests can compare it as a string.
        override fun handler(): Any = mPackageData.toString()
        override fun onResult(state: Int, obj: Any) { results += state to obj }
        // Keeps only the first five bytes of each outgoing frame, unsigned, which is enough to
        // check the acknowledgement shape.
        override fun write(byteArray: ByteArray) { writes += byteArray.take(5).map { it.toInt() and 0xFF } }
    }

    @Test
    fun framesCarryTheDatesAndSettingsTheBandReads() {
        val now = Calendar.getInstance()
        val moving = BlueDataUtil.builderMoving()
        // Indices 0 to 16 cover the header, today's date twice and the fixed tail bytes.
        assertEquals(listOf(0x5A, 3, 0) + ymd(now) + ymd(now) + listOf(0, 0, 8, 0x7C, 0xBE, 0x78, 0xD6, 0xD7), moving.u(*(0..16).toList().toIntArray()))
        val yesterday = (now.clone() as Calendar).apply { add(DAY_OF_MONTH, -1) }
        assertEquals(listOf(7) + ymd(yesterday) + ymd(now), BlueDataUtil.builderSleep(1).u(1, 3, 4, 5, 6, 7, 8))
        // As many days back as today's date: the last day of the month before.
        val monthEnd = (now.clone() as Calendar).apply { set(DAY_OF_MONTH, 1); add(DAY_OF_MONTH, -1) }
        assertEquals(ymd(monthEnd), BlueDataUtil.builderSleep(now.get(DAY_OF_MONTH)).u(3, 4, 5))

        // The three arguments appear unchanged at bytes 4 to 6, after the 0x84 marker.
        assertEquals(listOf(0x5A, 0x0D, 0, 0x84, 1, 1, 60), BlueDataUtil.builderHeart(1, 1, 60).u(0, 1, 2, 3, 4, 5, 6))
        assertEquals(listOf(0x0D, 0x80), BlueDataUtil.builderPower().u(1, 3))
        // The 90 argument shows up as the pair 1, 30 at bytes 6 and 7 (90 = 1 × 60 + 30).
        assertEquals(listOf(0x14, 2, 1, 1, 30, 1, 23, 59), BlueDataUtil.builderNotify(90, 1).u(1, 4, 5, 6, 7, 9, 10, 11))
        val clock = Clock().apply { factime = "07:05"; fxq = "[0,0,0,0,0,1,1]"; fstate = "1" }
        // "07:05" becomes 7, 5 at bytes 6 and 7, and each entry of fxq lands in order at bytes 8
        // to 14.
        assertEquals(listOf(0x14, 3, 0, 7, 5, 0, 0, 0, 0, 0, 1, 1), BlueDataUtil.builderAlarm(clock).u(1, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14))
        assertEquals(listOf(0x0F, 1, 1), BlueDataUtil.builderRestart().u(1, 3, 4))
        // A ten-digit number is padded with one more F to fill whole bytes.
        assertEquals(listOf(0x15, 1, 10, 0x13, 0x80, 0, 0, 0, 0xFF, 0xFF, 0xFF), BlueDataUtil.builderVibration(1, "1380000000").u(1, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12))
    }

    @Test
    fun storedMotionIsReadPageByPageNewestFirst() {
        (1..9).forEach { App.db.getDb().save(Motion("2024-01-0$it").apply { feid = "e1" }) }
        // Nine records are saved; newest first they run 09 down to 01, and the page after the
        // first seven leaves only 02 and 01.
        assertEquals(listOf("2024-01-02", "2024-01-01"), App.db.getList("e1", 7, 7)!!.map { it.fdate })
    }

    @Test
    fun theOlderScanStopsWhenItTimesOut() {
        val adapter = BluetoothAdapter.getDefaultAdapter()
        val fails = mutableListOf<Int>()
        // The 100 passed to startSearch is expected to end the scan long before the two seconds
        // runUntil allows.
        SearchHelp.jbSearchHelp(adapter)!!.startSearch(100, object : BluetoothManager.SearchCallBack {
            override fun onFail(error: Int) { fails += error }
            override fun onResult(device: BluetoothDevice) {}
        })
        // A timeout is reported once, as error -1.
        assertTrue(Host.runUntil(2.0) { fails == listOf(-1) })
        // No LE callbacks remain on the adapter, so the timeout also stopped the scan.
        assertTrue(shadowOf(adapter).leScanCallbacks.isEmpty())
    }

    @Test
    fun stepsAndSleepDecodeFromTheirPayloads() {
        // The three hex counts 0x0064, 0x012C and 0x03E8 are 100, 300 and 1000, and the expected
        // 1400 steps is their sum.
        val motion = BlueDataUtil.getYDSJ("0064012C03E8", 165)
        assertEquals(listOf("1400", "0.92", "15"), listOf(motion.fstepsNumber, motion.fdistance, motion.fwalkingTimeLong))

        // Evening records count from after 21:00 and morning records until before 9:00; a
        // quality above 4 is deep sleep.
        val sleep = BlueDataUtil.sleep("04EC3C05" + "05283C05", "00007802" + "021C1E06")
        assertEquals(listOf("3小时", "1小时", "2小时", "22:00", "60"),
                listOf(sleep.fsleepLength, sleep.fdeepSleepLength, sleep.fshallowSleepLength, sleep.fsleepTime, sleep.fyestreenSL))
    }

    @Test
    fun packetsAreJoinedAndEachIsAskedFor() {
        val h = Recorder(3)
        // A 0x5B frame for the handler's command opens the transfer; true means more frames are
        // expected.
        assertTrue(h.onReceive(b(0x5B, 3, 0, 0, 2)))
        assertTrue(h.onReceive(b(0x5A, 3, 1, 0, 0, 7, 9)))
        assertTrue(h.onReceive(b(0x5A, 3, 0xFE, 0, 0x64)))
        // Only the frame marked 0xFF ends the transfer and returns false; its payload and the 0xFE
        // frame's payload are joined with "!".
        assertFalse(h.onReceive(b(0x5A, 3, 0xFF, 1, 0x2C)))
        assertEquals(listOf(12 to "返回结果", 11 to "0064!012c"), h.results)
        // Each acknowledgement starts 0x5A, 6, 0; the first echoes 7, 9 and the closing one sends
        // 0xFF, 0xFF.
        assertEquals(listOf(listOf(0x5A, 6, 0, 7, 9), listOf(0x5A, 6, 0, 0xFF, 0xFF)), h.writes)
    }

    @Test
    fun aTransferEndsOnAnotherAnswerOnNoDataAndOnABrokenFrame() {
        val other = Recorder(3)
        other.onReceive(b(0x5B, 3, 0, 0, 1))
        // A header for a different command (7) ends the open transfer.
        assertFalse(other.onReceive(b(0x5B, 7, 0, 0, 1)))
        // After that, even a well-formed closing frame returns false and adds no result.
        assertFalse(other.onReceive(b(0x5A, 3, 0xFF, 0, 1)))
        assertEquals(listOf(12), other.results.map { it.first })

        val empty = Recorder(7)
        // A header whose last byte is 0 reports state 13 at once.
        assertFalse(empty.onReceive(b(0x5B, 7, 0, 0, 0)))
        assertEquals(listOf(13 to "没有数据"), empty.results)

        val broken = Recorder(3)
        // A two-byte frame is too short to read, so the handler reports an error instead of
        // failing.
        broken.onReceive(b(0x5B, 3))
        assertEquals(listOf(13 to "获取异常"), broken.results)
    }

    @Test
    fun heartRatesReadUnsignedAndABandWithoutHeartSaysSo() {
        val results = mutableListOf<Pair<Int, Any>>()
        val heart = object : HeartHandler() { override fun onResult(state: Int, obj: Any) { results += state to obj } }
        heart.onReceive(b(0x5B, 0x0D, 0, 0x84, 0))
        // A data frame whose last byte is 0 reports nothing yet.
        heart.onReceive(b(0x5A, 0x0D, 0, 0, 0x90, 0))
        // The last byte 1 delivers the rate; 0x90 is reported as 144, not the signed -112.
        heart.onReceive(b(0x5A, 0x0D, 0, 0, 0x90, 1))
        assertEquals(listOf(12 to "开始测量", 11 to 144), results)

        results.clear()
        // A header ending in 2 reports state 13, and the data frame after it reports nothing.
        heart.onReceive(b(0x5B, 0x0D, 0, 0x84, 2))
        heart.onReceive(b(0x5A, 0x0D, 0, 0, 70, 1))
        assertEquals(listOf(13 to "不支持心率功能"), results)
    }

    @Test
    fun headersFootersAndItemsAreNotifiedAtTheirListPositions() {
        val items = object : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            override fun getItemCount() = 2
            override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = throw UnsupportedOperationException()
            override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {}
        }
        val list = HeaderFooterAdapter(items)
        val seen = mutableListOf<String>()
        list.registerAdapterDataObserver(object : RecyclerView.AdapterDataObserver() {
            override fun onItemRangeChanged(start: Int, count: Int) { seen += "changed $start $count" }
            override fun onItemRangeInserted(start: Int, count: Int) { seen += "inserted $start $count" }
            override fun onItemRangeRemoved(start: Int, count: Int) { seen += "removed $start $count" }
            override fun onItemRangeMoved(from: Int, to: Int, count: Int) { seen += "moved $from $to" }
        })
        fun view() = View(RuntimeEnvironment.application)
        // Two headers are inserted at positions 0 and 1.
        list.addHeaderView(view()); list.addHeaderView(view())
        // The footers go after two headers and two items, so they land at 4 and 5.
        list.addFooterView(view()); list.addFooterView(view())
        // Item 1 of the wrapped adapter is reported at 3 because two headers come first.
        items.notifyItemChanged(1)
        list.removeFooterView(0)
        // One footer is left after removeFooterView, and removing all from index 0 clears it at
        // position 4.
        list.removeFooterViewAll(0)
        // Both headers go in one range starting at 0.
        list.removeHeadViewAll(0)
        assertEquals(listOf("inserted 0 1", "inserted 1 1", "inserted 4 1", "inserted 5 1", "changed 3 1",
                "removed 4 1", "removed 4 1", "removed 0 2"), seen)
    }
}
