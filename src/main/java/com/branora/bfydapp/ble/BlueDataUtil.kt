/*
 * Builds 20-byte command frames for a Bluetooth band and parses hex strings it returns into sleep
 * and step records. Each builder method creates a fresh Builder. The Builder puts SEND in byte 0,
 * the method writes an action code at index 1 and its parameters from index 3 or 4 on, and
 * builder() returns the array. On the parsing side, sleep() runs calculateSleep twice over one
 * shared SleepDate and formats the totals, and getYDSJ sums step counts into distance, time and
 * calories. The hex helpers convert between strings and bytes in both directions.
 */
package com.branora.bfydapp.ble

import android.annotation.SuppressLint
import android.text.TextUtils
import com.branora.bfydapp.bean.Motion
import com.branora.bfydapp.bean.Sleep
import com.branora.bfydapp.ui.setting.clock.Clock
import com.branora.comm.util.DateUtil
import com.branora.comm.util.NumberUtil
import com.branora.util.ClockUtil
import com.branora.util.CommUnit
import org.xutils.common.util.LogUtil
import java.util.Calendar
import java.util.Date

@SuppressLint("WrongConstant")
object BlueDataUtil {


    /**
     * Builder's init writes this value into byte 0 of every frame.
     */
    val SEND = 90
    val RECEIVER = 0x5B
    val ACTION_SYNC = 1
    val ACTION_STEP_TIME = 2

    /**
     *
     * 获取 计步信息
     */
    val ACTION_SYNC_STEP = 3

    /**
     * 获取 睡眠信息
     */
    val ACTION_SYNC_SLEEP = 7

    /**
     * 操作 电池电量
     */
    val ACTION_POWER = 13

    /**
     * 震动
     */
    val ACTION_REMIND = 21
    /**
     * 闹钟

     */
    val ACTION_ALARM = 20

    val ACTION_HEART = 13
    val ACTION_RESTART: Int = 0xf

    val FLAG_FINISH = -1
    val FLAG_NEXT = -2

    /**
     * Sends action 6 with two sequence bytes at indexes 3 and 4. setValue keeps only the low 8
     * bits of each Int, so 300 is sent as 44.
     */
    fun builderNextPackage(firstSequenceByte: Int, secondSequenceByte: Int): ByteArray {
        return Builder()
                .setValue(1, 6)
                .setValue(3, firstSequenceByte)
                .setValue(4, secondSequenceByte)
                .builder()
    }

    /**
     * Throws NumberFormatException on any non-hex character. setDevice and setPhone both use it,
     * so a MAC field or phone character such as "+" makes the frame build fail.
     */
    fun toInt(hexStr: String): Int {
        return Integer.parseInt(hexStr, 16)
    }

    /**
     * Fills bytes 3 to 8 with the current local date and time, with the month made 1-based. Like
     * every other value here, target, weight and height keep only their low 8 bits.
     */
    fun builderSync(target: Int, mode: Int, flag: Int, version: Int, sex: Int, age: Int, weight: Int, height: Int): ByteArray {
        val instance = Calendar.getInstance()
        var year = instance.get(Calendar.YEAR)
        // The year is sent as an offset from 2000, so 2025 becomes 25 and fits in one byte.
        year -= 2000

        var age = age
        // For any sex other than 1, the top bit of age is flipped. Age 30 becomes 0x9E (158),
        // which is stored as the signed byte -98.
        if (sex != 1) {
            age = age xor 0x80
        }
        return Builder()
                .setValue(1, ACTION_SYNC)
                .setValue(3, year)//year
                .setValue(4, instance.get(Calendar.MONTH) + 1)
                .setValue(5, instance.get(Calendar.DAY_OF_MONTH))
                .setValue(6, instance.get(Calendar.HOUR_OF_DAY))
                .setValue(7, instance.get(Calendar.MINUTE))
                .setValue(8, instance.get(Calendar.SECOND))
                .setValue(10, target)
                .setValue(11, 1)
                .setValue(12, mode)//测量模式
                .setValue(13, flag)
                .setValue(15, version)
                .setValue(16, age)
                .setValue(17, weight)
                .setValue(18, height)
                .setValue(19, 188)
                .builder()
    }


    /**
     * The whole setting is the single byte at index 3.
     */
    fun builderSetTime(time: Int): ByteArray {
        return Builder()
                .setValue(1, ACTION_STEP_TIME)
                .setValue(3, time)
                .builder()

    }

    /**
     * The start date goes in bytes 3 to 5 and the end date in 6 to 8. setDevice then writes one
     * byte per colon-separated field from index 9, so an eight-field string fills 9 to 16.
     */
    private fun builderDate(action: Int, sYear: Int, sMonth: Int, sDay: Int, eYear: Int, eMonth: Int, eDay: Int, deviceCode: String): ByteArray {
        return Builder()
                .setValue(1, action)
                .setValue(3, sYear)
                .setValue(4, sMonth)
                .setValue(5, sDay)
                .setValue(6, eYear)
                .setValue(7, eMonth)
                .setValue(8, eDay)
                .setDevice(9, deviceCode)
                .builder()
    }

    /**
     * The end date is always today. A dayOffset of 0 makes start and end the same day.
     */
    fun builderSleep(dayOffset: Int): ByteArray {
        val instance = Calendar.getInstance()
        var year = instance.get(Calendar.YEAR)
        year -= 2000
        val month = instance.get(Calendar.MONTH) + 1
        val day = instance.get(Calendar.DAY_OF_MONTH)
        // The start is dayOffset days back, across a month or year boundary if need be.
        val start = instance.clone() as Calendar
        start.add(Calendar.DAY_OF_MONTH, -dayOffset)
        return builderDate(ACTION_SYNC_SLEEP,
                start.get(Calendar.YEAR) - 2000, start.get(Calendar.MONTH) + 1, start.get(Calendar.DAY_OF_MONTH),
                year, month, day,
                "00:00:08:7C:BE:78:D6:D7")

    }


    /**
     * Requests today only, so the start and end dates are identical.
     */
    fun builderMoving(): ByteArray {
        val instance = Calendar.getInstance()
        var year = instance.get(Calendar.YEAR)
        year -= 2000
        val month = instance.get(Calendar.MONTH) + 1
        val day = instance.get(Calendar.DAY_OF_MONTH)

        return builderDate(ACTION_SYNC_STEP, year, month, day, year, month, day, "00:00:08:7C:BE:78:D6:D7")

    }

    /**
     * Byte 3 is 0x80 here and 0x84 in builderHeart. Both use action value 13, so this byte is what
     * tells the two frames apart.
     */
    fun builderPower(): ByteArray {
        return Builder()
                .setValue(1, ACTION_POWER)
                .setValue(3,0x80)
                .builder()
    }

    /**
     * Byte 4 carries the phone length. When the phone is empty it is 0 and setPhone writes
     * nothing, so bytes 5 onward stay 0.
     */
    fun builderVibration(type: Int, phone: String): ByteArray {

        return Builder()
                .setValue(1, ACTION_REMIND)
                .setValue(3, type)
                .setValue(4, if (TextUtils.isEmpty(phone)) 0 else phone.length)
                .setPhone(5, phone)
                .builder()
    }

    /**
     * 设置心率
     * @param on
     * @param jiange
     * @param time
     * @return
     */
    fun builderHeart(on: Int, jiange: Int, time: Int): ByteArray {
        return Builder()
                .setValue(1, ACTION_HEART)
                .setValue(3, 0x84)
                .setValue(4, on)
                .setValue(5, jiange)
                .setValue(6, time)
                .builder()
    }

    /**
     * Action 0xF with 1 in bytes 3 and 4. No caller input goes into this frame.
     */
    fun builderRestart(): ByteArray {
        return Builder()
                .setValue(1, ACTION_RESTART)
                .setValue(3, 1)
                .setValue(4, 1)
                .builder()
    }

    /**
     * The "00:00:" prefix turns a six-field MAC into eight fields, which land at indexes 4 to 11.
     */
    fun builderBind(action: Int, mac: String): ByteArray {
        return Builder()
                .setValue(1, 0xb)
                .setValue(3, action)
                .setDevice(4, "00:00:$mac")
                .builder()
    }

    /**
     * fstates 0 maps to enable 1 and any other value to 0. factime is read by position: characters
     * 0-1 give the hour and 3-4 the minute, so "07:30" gives 7 and 30. A string shorter than five
     * characters throws. weeks must hold at least seven entries for bytes 8 to 14, and byte 3
     * stays 0.
     */
    fun builderAlarm(clock: Clock): ByteArray {
        val enable = if (clock.getFstates() == 0) 1 else 0
        val hour = NumberUtil.toInt(clock.factime.substring(0,2))
        val minute = NumberUtil.toInt(clock.factime.substring(3, 5))
        val weeks = ClockUtil.getWeeks(clock.fxq)

        return Builder()
                .setValue(1, ACTION_ALARM)
                .setValue(4, 3)//3闹钟，2久坐
                .setValue(5, enable)
                .setValue(6, hour)
                .setValue(7, minute)
                .setValue(8, weeks[0])
                .setValue(9, weeks[1])
                .setValue(10, weeks[2])
                .setValue(11, weeks[3])
                .setValue(12, weeks[4])
                .setValue(13, weeks[5])
                .setValue(14, weeks[6])
                .builder()

    }




    /**
     * 发送设置久坐
     * @param time
     * * @param on
     * @return
     */
    fun builderNotify(time: Int, on :Int): ByteArray {
        // time is taken as minutes: 95 splits into hour 1 and minute 35. Byte 8 stays 0, and bytes
        // 9 to 11 are always 1, 23 and 59.
        val hour = time / 60
        val minute = time % 60


        return Builder()
                .setValue(1, ACTION_ALARM)
                .setValue(4, 2)//3闹钟，2久坐
                .setValue(5, on)
                .setValue(6, hour)
                .setValue(7, minute)

                .setValue(9, 1)
            .setValue(10, 23)
            .setValue(11, 59)
                .builder()

    }


    /**
     * The evening string (isYesterday = true) is processed first and the morning string second,
     * both adding into one SleepDate. yestreenTime is a snapshot of the total after the first
     * pass, so it holds the evening minutes only. sleepTime keeps the first counted record's time.
     */
    fun sleep(before: String, after: String): Sleep {
        val sleep = Sleep()
        LogUtil.e("before:" + before)
        LogUtil.e("after:" + after)

        val sleepDate = SleepDate()
        calculateSleep(true, before, sleepDate)
        sleepDate.yestreenTime = sleepDate.totalTime
        calculateSleep(false, after, sleepDate)
        //总睡眠时长
        sleep.fsleepLength = timeFormatChina(sleepDate.totalTime)
        //深睡时长
        sleep.fdeepSleepLength = timeFormatChina(sleepDate.deepSleep)
        //浅睡时长
        sleep.fshallowSleepLength = timeFormatChina(sleepDate.lightSleep)
        //开始睡觉时间
        sleep.fsleepTime = DateUtil.timeFormat(sleepDate.sleepTime)
        //清醒时间
        sleepDate.wakeTime = (sleepDate.wakeTime + 30).let { it - it % 30 }
        // The wake length is the span DateUtil.dateDiffer gives between sleepTime and the rounded
        // wakeTime, minus the minutes actually slept.
        sleep.fwakeTime = DateUtil.timeFormat(sleepDate.wakeTime)
        //清醒时长
        sleep.fwakeLength = timeFormatChina(DateUtil.dateDiffer(sleepDate.sleepTime, sleepDate.wakeTime) - sleepDate.totalTime)

        // Stored as a raw minute count, not passed through timeFormatChina.
        sleep.fyestreenSL = sleepDate.yestreenTime.toString()
        sleep.fdate = DateUtil.dateFormat("yyyy-MM-dd", Date())//日期


        return sleep
    }


    /**
     * Turns minutes into Chinese hour and minute text. 125 gives "2小时05分", 120 gives "2小时", 45
     * gives "45分", and 0 gives "0分钟".
     */
    fun timeFormatChina(time: Int): String {

        val hour = time / 60
        val minute = time % 60
        var text = ""
        if (time == 0)
            return "0分钟"

        if (hour != 0) {
            text = String.format("%d小时", hour)
        }

        if (minute != 0) {
            val formatMinute = String.format("%02d分", minute)
            text += formatMinute
        }
        return text

    }


    /**
     * 计算睡眠时间
     * @param isYesterday 是否是昨天
     * @param data 睡眠信息
     * @param sleepDate 睡觉时间工具类
     */
    private fun calculateSleep(isYesterday: Boolean, data: String, sleepDate: SleepDate) {
        // Reads data in 8-character records: 4 hex digits of minute-of-day, then 2 of duration,
        // then 2 of quality. "04F61E05" is time 1270, 30 minutes and quality 5. A length that is
        // not a multiple of 8 throws in substring.
        var index = 0
        var i = 0
        while (i < data.length) {
            val record = data.substring(i, i + 8)
            val timeHex = record.substring(0, 4)//哪个时段
            val time = fromHex(timeHex)

            val sleepTimeHex = record.substring(4, 6)//多长时间
            val sleepTime = fromHex(sleepTimeHex)

            val qualityHex = record.substring(6, 8)//质量
            val quality = fromHex(qualityHex)

            if (isYesterday && time <= 1260 || !isYesterday && time >= 540) {
                // 昨天只统计 21:00 之后的数据，今天只统计 9:00 之前的数据
                i += 8
                continue
            }
            // index counts every kept record, even those with zero duration. It is local, so it
            // restarts at 0 on the second call. wakeTime comes from this count, not from the
            // record's own time.
            index++
            if (sleepTime != 0) {

                sleepDate.totalTime += sleepTime
                // The first record with a nonzero duration sets sleepTime, and later ones set
                // wakeTime. If only one record has a duration, wakeTime stays 0.
                if (sleepDate.sleepTime == -1) {
                    sleepDate.sleepTime = time
                } else {
                    sleepDate.wakeTime = 30 * index
                }

                // Quality above 4 counts as deep and 0 to 4 as light, so deepSleep plus lightSleep
                // always equals totalTime.
                if (quality > 4) {
                    sleepDate.deepSleep += sleepTime
                } else {
                    sleepDate.lightSleep += sleepTime
                }
            }
            i += 8
        }
    }


    /**
     * Same parse as toInt, so it throws on non-hex input.
     */
    fun fromHex(value: String): Int {
        return Integer.parseInt(value, 16)
    }

    /**
     * Gives two lowercase digits. A negative byte prints as its unsigned value, so -1 gives "ff".
     */
    fun toHex(value: Byte):String{
        return java.lang.String.format("%02x", value)//(返回)将十六进制返回成String

    }
    /**
     * Gives no padding: 5 becomes "5", and a negative value gives eight digits.
     */
    fun toHex(value: Int): String {
        return Integer.toHexString(value)
    }

    /**
     * end is exclusive, so start equal to end returns "".
     */
    fun valueOf(data: ByteArray, start: Int, end: Int): String {
        val buffer = StringBuffer()
        for (i in start..end - 1) {
            buffer.append(toHex(data[i]))
        }
        return buffer.toString()
    }
    /**
     * With an empty format the bytes are joined as plain hex. Otherwise each byte is formatted
     * with its 1-based index and the byte, comma-separated, so the format must take those two
     * arguments in that order.
     */
    fun print(data: ByteArray,format:String):String{
        val buffer = StringBuffer()
        for (i in 0..data.size-1) {
            if(TextUtils.isEmpty(format)) {
                buffer.append(toHex(data[i]))
            }else{
                val item = String.format(format, i + 1, data[i])
                buffer.append(item)
                if(i != data.size-1) {
                    buffer.append(",")
                }
            }
        }
        return buffer.toString()
    }

    /**
     * 解析运动数据
     * @param data 每 4 个十六进制字符为一段步数
     * @param height 身高，为 0 时使用默认步长
     */
    fun getYDSJ(data: String, height: Int): Motion {
        // Step length is height/2.5 in centimetres, converted to metres: 170 gives 0.68. Each
        // group of 4 hex characters is one count. For 10000 steps that gives 6.8 km, 6666 seconds,
        // i.e. 111 minutes, and a consume of 1.036 × 6.8 × 50 = 352.24. The run fields are always
        // zero.
        val motion = Motion()
        // 步长（米）
        val stepLength = if (height != 0) height / 2.5f * 0.01f else 0.65f
        var walkSteps = 0
        var i = 0
        while (i < data.length) {
            walkSteps += fromHex(data.substring(i, i + 4))
            i += 4
        }
        val walkStepCount = walkSteps.toFloat()
        val walkDistance = stepLength * walkStepCount * 0.001f
        val walkTime = (walkStepCount / 1.5f).toInt() / 60
        val distance = walkDistance + 0.0f
        val consume = 1.036f * distance * 50.0f
        val runSteps = 0f
        val runTime = (runSteps / 1.5f).toInt() / 60

        motion.fdistance = CommUnit.floatToString(distance)
        motion.fstepsNumber = "" + (walkSteps + 0).toString()
        motion.fconsume = CommUnit.floatToString(consume + 0.0f)
        motion.fwalkingDistance = CommUnit.floatToString(walkDistance)
        motion.fwalkingTimeLong = "" + walkTime.toString()
        motion.fwalkingConsume = CommUnit.floatToString(consume)
        motion.frunDistance = CommUnit.floatToString(0.0f * runSteps * 0.001f)
        motion.frunTimeLong = "" + runTime.toString()
        motion.frunConsume = CommUnit.floatToString(0.0f)
        motion.fdate = DateUtil.dateFormat("yyyy-MM-dd", Date())//日期
        return motion
    }

    /**
     * Running totals in minutes for one sleep() call. A sleepTime of -1 means no counted record
     * has been seen yet.
     */
    private class SleepDate {
        internal var sleepTime = -1                             //开始睡觉的时间
        internal var wakeTime: Int = 0                          //清醒的时间
        internal var totalTime: Int = 0                         //总睡眠时长
        internal var deepSleep: Int = 0                         //深睡时间
        internal var lightSleep: Int = 0                        //浅睡时间
        internal var yestreenTime: Int = 0                      //昨晚时间
    }

    /**
     * The frame is always 20 bytes, and any index not set stays 0. builder() hands back the
     * internal array itself, so further setValue calls on the same Builder change an array already
     * returned. A position of 20 or more throws.
     */
    class Builder {
        private val data:ByteArray = ByteArray(20)

        init {
            data[0] = SEND.toByte()
        }

        fun setValue(position: Int, value: Int): Builder {
            data[position] = value.toByte()
            return this
        }

        /**
         *
         * @param deviceMac 格式 00:00:XX:XX:XX:XX:XX:XX
         * @return
         */
        fun setDevice(start: Int, deviceMac: String): Builder {
            // Splits on ":" and drops trailing empty fields, then parses each field as hex into
            // consecutive bytes. start plus the field count must not exceed 20.
            val split = deviceMac.split(":".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
            for (j in split.indices) {
                data[j + start] = toInt(split[j]).toByte()
            }
            return this
        }

        fun setPhone(start: Int, phone: String): Builder {
            if (TextUtils.isEmpty(phone))
                return this
            // Digits are packed two per byte as hex. An 11-digit number plus "FFFFF" gives 16
            // characters, which become 8 bytes at positions 5..12. A number of even length gets one
            // more F, so the padded length is always even.
            var concat =  phone + "FFFFF" + if (phone.length % 2 == 0) "F" else ""
            var position = start
            var i = 0
            while (i < concat.length) {
                val substring = concat.substring(i, i + 2)
                data[position++] = toInt(substring).toByte()
                i += 2
            }
            return this
        }

        fun builder(): ByteArray {
           return data
        }


    }
}
