/*
 * Shows the route for the date passed in the "date" extra on a Baidu map. onCreate asks
 * RoutePresenter for that date's points, or shows a toast when the extra is empty; onPoints then
 * draws one marker per Locate plus a polyline through them. The MapView receives the activity's
 * create, pause, resume and destroy calls, and the three marker bitmaps are recycled in onDestroy.
 */
package com.branora.bfydapp.ui.xinyi

import android.os.Bundle
import android.text.TextUtils
import com.baidu.mapapi.map.BaiduMap
import com.baidu.mapapi.map.BitmapDescriptor
import com.baidu.mapapi.map.BitmapDescriptorFactory
import com.baidu.mapapi.map.MapStatusUpdateFactory
import com.baidu.mapapi.map.MapView
import com.baidu.mapapi.map.MarkerOptions
import com.baidu.mapapi.map.OverlayOptions
import com.baidu.mapapi.map.PolylineOptions
import com.baidu.mapapi.model.LatLng
import com.branora.bfydapp.R
import com.branora.comm.BaseActivity
import kotterknife.bindView

class RouteActivity : BaseActivity(), RouteView {
    override val layout = R.layout.activity_route
    val mapView: MapView by bindView(R.id.map_route)
    /**
     * Lazy, so the map is read from mapView only on first use, after the layout has been bound.
     */
    val map by lazy { mapView.map }
    val routePresenter: RoutePresenter by lazy { RoutePresenter(this) }

    val startBitmap: BitmapDescriptor by lazy { BitmapDescriptorFactory.fromResource(R.drawable.ico_map_start) }
    val endBitmap: BitmapDescriptor by lazy { BitmapDescriptorFactory.fromResource(R.drawable.ico_map_end) }
    val normalBitmap: BitmapDescriptor by lazy { BitmapDescriptorFactory.fromResource(R.drawable.ico_map_normal) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mapView.onCreate(this, savedInstanceState)
        val date = intent.getStringExtra("date")
        if (TextUtils.isEmpty(date)) toast("没有路径数据") else routePresenter.route(date)
    }

    override fun onPoints(locates: List<Locate>) {
        // An empty list draws nothing and leaves the camera where it was.
        if (locates.isEmpty()) return
        val markerOptions: MutableList<OverlayOptions> = mutableListOf()
        val polyLine = mutableListOf<LatLng>()
        locates.forEachIndexed { index, locate ->
            val latLng = routePresenter.buildPoint(locate)

            // The first point centres the camera at zoom 16, and it gets the start icon only when
            // at least one more point follows; a lone point gets the normal icon.
            val marker = if (index == 0) {
                map.animateMapStatus(MapStatusUpdateFactory.newLatLngZoom(latLng, 16f))
                if (locates.lastIndex >= 1) buildMarker(latLng, startBitmap) else buildMarker(
                    latLng,
                    normalBitmap
                )
            } else {
                // With three points the icons are start, normal, end.
                if (index == locates.lastIndex) buildMarker(latLng, endBitmap) else buildMarker(
                    latLng,
                    normalBitmap
                )
            }
            polyLine.add(latLng)
            markerOptions.add(marker)

        }
        map.addOverlays(markerOptions)
        // A polyline needs at least two points, so a single location is drawn as a marker only.
        if (polyLine.size > 1) {
            val ops = PolylineOptions()
            ops.color(0xff87ceff.toInt())
            ops.width(6)
            ops.points(polyLine)
            map.addOverlay(ops)
        }

    }

    fun buildMarker(latLng: LatLng, icon: BitmapDescriptor): MarkerOptions {
        return MarkerOptions()
            .icon(icon)
            .position(latLng)
    }

    override fun initView() {
        super.initView()
        val date = intent.getStringExtra("date")
        // Falls back to the default title when the activity was started without a date extra.
        title = date ?: "路径查询"
        toolbar?.setBack()

        mapView.showZoomControls(false);
        mapView.showScaleControl(false)

        map.mapType = BaiduMap.MAP_TYPE_NORMAL
    }


    override fun onPause() {
        super.onPause()
        mapView.onPause()
    }

    override fun onResume() {
        super.onResume()
        mapView.onResume()
    }

    override fun onDestroy() {
        super.onDestroy()
        startBitmap.recycle()
        endBitmap.recycle()
        normalBitmap.recycle()
        mapView.onDestroy()
    }

}
