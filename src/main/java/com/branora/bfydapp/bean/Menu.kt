/*
 * Plain holder of an id, a name, an icon int and a BaseActivity class.
 */
package com.branora.bfydapp.bean

import com.branora.comm.BaseActivity

class Menu(var fid: String, var fname: String, var icon: Int, var cls: Class<BaseActivity>)
