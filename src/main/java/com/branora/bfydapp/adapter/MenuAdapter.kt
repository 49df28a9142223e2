/*
 * Lists the login user's menu entries, each showing a name and icon and opening that entry's
 * activity class when tapped. The list comes from menus(), which reuses App.loginUser.menu or
 * parses App.loginUser.menus from JSON and caches the result there. Each entry then passes through
 * MenuUtil.initMenu before any row is bound.
 */
package com.branora.bfydapp.adapter

import android.content.Intent
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.branora.bfydapp.R
import com.branora.bfydapp.bean.Menu
import com.branora.comm.BaseAdapter
import com.branora.comm.util.JsonUtil
import com.branora.util.App
import com.branora.util.MenuUtil
import com.branora.util.ViewUtil
import kotterknife.bindView

class MenuAdapter : BaseAdapter<MenuAdapter.ViewHolder>() {
    var menus: List<Menu> = menus()

    init {
        // The mapped result is discarded, so only the changes initMenu makes to each Menu object
        // take effect.
        menus.map{ MenuUtil.initMenu(it) }
        notifyDataSetChanged()
    }

    override fun getItemCount() = menus.size
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = ViewHolder(ViewUtil.inflate(R.layout.item_menu, parent, false))

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val menu = menus[position]
        holder.tvName.text = menu.fname
        holder.imgIcon.setImageResource(menu.icon)
        holder.itemView.setOnClickListener {
            // Each tap starts the Activity named by menu.cls, using the clicked view's context.
            it.context.startActivity(Intent(it.context, menu.cls))
        }
    }

    // Uses the cached menu list of the login user, parsing it from JSON the first time
    fun menus(): List<Menu> {
        if (App.loginUser.menu != null) {
            menus = App.loginUser.menu!!
        } else {
            menus = JsonUtil.jsonToList(App.loginUser.menus, Menu::class.java)
            App.loginUser.menu = menus
        }
        // Returns the cached list, the same one just assigned to menus, so later adapters skip the
        // JSON parse.
        return App.loginUser.menu!!
    }

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val tvName: TextView by bindView(R.id.tv_name)
        val imgIcon: ImageView by bindView(R.id.img_icon)
    }
}
