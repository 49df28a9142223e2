/*
 * Shows a three-wheel picker of province, city and district read from CityDates, where each child
 * list is queried by its parent's fid. Every wheel starts with a "- -" placeholder, so wheel
 * position p selects list item p - 1, and 0 means nothing is chosen. A finished scroll stores that
 * wheel's position, resets the positions below it, and cascades through the select and update
 * methods to refill the lower wheels. showByName and showById preset the positions through find
 * before showing. The confirm button hands the three areas, any of which may be null, to the
 * listener.
 */
package com.branora.bfydapp.dialog

import android.content.Context
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import com.branora.bfydapp.R
import com.branora.bfydapp.bean.Area
import com.branora.bfydapp.model.CityDates
import com.branora.comm.wheel.OnWheelScrollListener
import com.branora.comm.wheel.WheelView
import com.branora.comm.wheel.adapter.ArrayWheelAdapter
import org.xutils.common.util.DensityUtil

/**
 * 类说明：城市选择对话框
 */
class CityDialog(context: Context) : MDialog(context), OnWheelScrollListener {
    /**
     * Wheel positions that include the placeholder slot; 0 means nothing is selected.
     */
    internal var provincePosition: Int = 0
    internal var cityPosition: Int = 0
    internal var districtPosition: Int = 0
    private var mViewProvince: WheelView? = null
    private var mViewCity: WheelView? = null
    private var mViewDistrict: WheelView? = null
    private var provinces: List<Area>? = null
    private var citys: List<Area>? = null
    private var districts: List<Area>? = null
    private var province: Area? = null
    private var city: Area? = null
    private var district: Area? = null
    private var listener: OnResultListener? = null

    /**
     * Lateinit and assigned only in onCreate, so any query made before onCreate throws.
     */
    lateinit var db: CityDates

    override fun init() {
        super.init()

    }

    fun setListener(listener: OnResultListener) {
        this.listener = listener
    }

    override fun onCreate() {
        setContentView(R.layout.dialog_citys)

        db = CityDates()
        db.open()

        mViewProvince = findViewById<WheelView>(R.id.id_province)
        mViewCity = findViewById<WheelView>(R.id.id_city)
        mViewDistrict = findViewById<WheelView>(R.id.id_district)
        findViewById<View>(R.id.btn_cancel).setOnClickListener { dismiss() }
        // Dismisses only when a listener is set and returns true; with no listener the button does
        // nothing.
        findViewById<View>(R.id.btn_sure).setOnClickListener {
            if (listener != null) {
                if (listener!!.onResult(province, city, district)) {
                    dismiss()
                }
            }
        }

        mViewProvince!!.visibleItems = 5
        mViewCity!!.visibleItems = 5
        mViewDistrict!!.visibleItems = 5

        provinces = db.citys("0")

        provincePosition = 0
        setUpListener()
        width = ViewGroup.LayoutParams.MATCH_PARENT
    }

    private fun setUpListener() {
        mViewProvince!!.addScrollingListener(this)
        mViewCity!!.addScrollingListener(this)
        mViewDistrict!!.addScrollingListener(this)
    }

    /**
     * Updates the province wheel
     */
    private fun updateProvince() {
        // Setting currentItem and then calling onProvinceSelect refills the city wheel, which in
        // turn refills the district wheel, so one call renders all three wheels from the stored
        // positions.
        val provinceAdapter = object : ArrayWheelAdapter<Any>(ctx, toStrings(provinces) as Array<Any>) {
            override fun getTextSize(): Int {
                return DensityUtil.dip2px(12f)
            }
        }
        mViewProvince!!.viewAdapter = provinceAdapter
        mViewProvince!!.currentItem = provincePosition
        onProvinceSelect()

    }

    /**
     * Updates the city wheel
     */
    private fun updateCitys() {
        val cityAdapter = object : ArrayWheelAdapter<Any>(ctx, toStrings(citys) as Array<Any>) {
            override fun getTextSize(): Int {
                return DensityUtil.dip2px(12f)
            }
        }
        mViewCity!!.viewAdapter = cityAdapter
        mViewCity!!.currentItem = cityPosition
        onCitySelect()

    }

    private fun updateDistrict() {
        val districtAdapter = object : ArrayWheelAdapter<Any>(ctx, toStrings(districts) as Array<Any>) {
            override fun getTextSize(): Int {
                return DensityUtil.dip2px(12f)
            }
        }
        mViewDistrict!!.viewAdapter = districtAdapter
        mViewDistrict!!.currentItem = districtPosition
        onDistrictSelect()
    }

    /**
     * Prepends the placeholder so that wheel positions are list index plus one. For areas [A, B]
     * it gives ["- -", A.fname, B.fname]; for a null or empty list it gives just ["- -"].
     */
    private fun toStrings(list: List<Area>?): Array<String?> {
        if (list == null || list.size == 0) {
            return arrayOf("- -")
        }
        val names = arrayOfNulls<String>(list.size + 1)
        names[0] = "- -"
        var i = 0
        val size = list.size
        while (i < size) {
            names[i + 1] = list[i].fname
            i++
        }
        return names
    }

    /**
     * A province change sets cityPosition to 0, and onCitySelect then zeroes districtPosition
     * because no city is selected.
     */
    override fun onScrollingFinished(wheel: WheelView) {
        if (wheel === mViewProvince) {
            // 1. 第一个
            provincePosition = wheel.currentItem
            // 1.2 重置第二个
            cityPosition = 0
            onProvinceSelect()
        } else if (wheel === mViewCity) {
            // 2.1获取第二个索引号
            cityPosition = wheel.currentItem
            districtPosition = 0
            onCitySelect()
        } else if (wheel === mViewDistrict) {
            districtPosition = wheel.currentItem
            onDistrictSelect()
        }

    }

    override fun onScrollingStarted(wheel: WheelView) {
    }

    /**
     * 省份选择时
     */
    private fun onProvinceSelect() {
        // Clears the children first, so choosing the placeholder leaves both province and the city
        // list null. With provincePosition 3 it picks provinces[2] and loads that area's children
        // by fid.
        province = null
        citys = null
        if (provincePosition > 0) {
            province = provinces!![provincePosition - 1]
            citys = db.citys(province!!.fid!!)
        } else {
            cityPosition = 0
        }
        updateCitys()
    }

    /**
     * 城市选择时
     */
    private fun onCitySelect() {
        // The same cascade one level down: position 0 clears city and districts and resets
        // districtPosition. Any other position uses citys[cityPosition - 1] to supply the fid for
        // the district query.
        city = null
        districts = null
        if (cityPosition > 0) {
            city = citys!![cityPosition - 1]
            districts = db.citys(city!!.fid!!)
        } else {
            districtPosition = 0
        }
        updateDistrict()
    }

    /**
     * 地区选择时
     */
    private fun onDistrictSelect() {
        // Picks only from the districts list already loaded; this level makes no query.
        district = null
        if (districtPosition > 0) {
            district = districts!![districtPosition - 1]
        }
    }

    /**
     * Rebuilds all wheels from the stored positions and then anchors the dialog at the bottom with
     * content height.
     */
    override fun willShow() {
        updateProvince()
        onProvinceSelect()
        height = ViewGroup.LayoutParams.WRAP_CONTENT
        gravity = Gravity.BOTTOM
    }

    /**
     * Matches by fname one level at a time and stops at the first level with no match. Each match
     * also stores its wheel position through find.
     */
    fun showByName(provinceName: String, cityName: String, areaName: String) {
        // An earlier selection is dropped; an area not found below stays on the placeholder.
        provincePosition = 0
        cityPosition = 0
        districtPosition = 0
        // 1.先找省
        province = find(provinces, provinceName, 1, false)
        if (province != null) {
            citys = db.citys(province!!.fid!!)
            if (citys != null) {
                city = find(citys, cityName, 2, false)
                if (city != null) {
                    districts = db.citys(city!!.fid!!)
                    district = find(districts, areaName, 3, false)
                }
            }
        }
        show()
    }

    /**
     * Uses the same lookup as showByName but compares against fid.
     */
    fun showById(provinceId: String?, cityId: String?, areaId: String?) {
        // An earlier selection is dropped; an area not found below stays on the placeholder.
        provincePosition = 0
        cityPosition = 0
        districtPosition = 0
        // 1.先找省
        province = find(provinces, provinceId ?: "", 1, true)
        if (province != null) {
            citys = db.citys(province!!.fid!!)
            if (citys != null) {
                city = find(citys, cityId ?: "", 2, true)
                if (city != null) {
                    districts = db.citys(city!!.fid!!)
                    district = find(districts, areaId ?: "", 3, true)
                }
            }
        }
        show()
    }

    /**
     * 查找地区
     *
     * @param areas
     * @param name
     * @param level 1,省;2,城市;3,区
     */
    private fun find(areas: List<Area>?, name: String, level: Int, isId: Boolean): Area? {
        // Returns the first area whose fid (when isId) or fname equals name, and records its index
        // plus one for the given level. A match at index 2 sets position 3, and a level outside 1
        // to 3 records nothing.
        var area: Area? = null
        if (areas == null || areas.size == 0) {
            return null
        }
        var i = 0
        val size = areas.size
        while (i < size) {
            area = areas[i]
            if (name == if (isId) area.fid else area.fname) {
                if (level == 1) {
                    provincePosition = i + 1
                } else if (level == 2) {
                    cityPosition = i + 1
                } else if (level == 3) {
                    districtPosition = i + 1
                }
                return area
            }
            i++
        }
        return null
    }

    interface OnResultListener {
        /**
         * @param province
         * @param city
         * @param area
         * @return 是否关闭
         */
        fun onResult(province: Area?, city: Area?, area: Area?): Boolean
    }
}
