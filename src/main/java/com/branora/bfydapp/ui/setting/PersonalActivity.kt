/*
 * Shows the logged-in user's profile in nine rows and lets each field be edited through pickers,
 * action sheets, a text input screen or a photo pick. Every property setter writes both the
 * activity's own User and its row, and each edit then sends that whole User to
 * UserUpdatePresenter. onUpdate redisplays the returned body and publishes the local user as
 * App.loginUser. Text edits arrive as InputData events on App.bus, which the activity joins in
 * onCreate and leaves in onDestroy. An avatar goes through camera or gallery, crop, JPEG
 * compression and upload, then onUploadIcon stores the path and saves again.
 */
package com.branora.bfydapp.ui.setting

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Bundle
import android.view.View
import com.branora.bfydapp.R
import com.branora.bfydapp.bean.Area
import com.branora.bfydapp.bean.Const
import com.branora.bfydapp.bean.InputData
import com.branora.bfydapp.bean.User
import com.branora.bfydapp.dialog.ActionSheetDialog
import com.branora.bfydapp.dialog.CityDialog
import com.branora.bfydapp.dialog.DatePicker
import com.branora.bfydapp.dialog.NumberPicker
import com.branora.bfydapp.dialog.QRCodeDialog
import com.branora.bfydapp.ui.InputActivity
import com.branora.comm.BaseActivity
import com.branora.comm.util.NumberUtil
import com.branora.comm.view.ItemView
import com.branora.util.AnkoInternals
import com.branora.util.App
import com.branora.util.ImageUtil
import com.squareup.otto.Subscribe
import java.io.ByteArrayOutputStream
import java.io.File
import java.util.Calendar
import kotterknife.bindViews

class PersonalActivity : BaseActivity(),UserUpdateView {

    /**
     * The setters address rows by index, so this id order fixes the mapping: 0 avatar, 1 nickname,
     * 2 declaration, 3 name, 4 city, 5 sex, 6 birthday, 7 height, 8 weight.
     */
    val items  by bindViews<ItemView>(R.id.info_icon,R.id.info_nick,R.id.info_declaration,
            R.id.info_name,R.id.info_city,R.id.info_sex,R.id.info_birthday,R.id.info_height,R.id.info_weight)
    /**
     * Working copy that every setter edits in place and that is sent whole on each update, so one
     * save also carries any earlier unsaved edits.
     */
    internal var user: User = User()

    override val layout = R.layout.activity_personal
    // The setter ignores its argument and reloads the avatar from the user's current picture
    var icon:String?
        get() = user.fpic
        set(value) {
            ImageUtil.load(icon, items[0].icon(), R.drawable.ico_mrtx, 35f)
        }
    var nickname:String?
        get() = user.fnickname
        set(value) {
            user.fnickname = value
            items[1].setDetailText(value)
        }

    var declaration:String?
        get() = user.fsignature
        set(value) {
            user.fsignature = value
            items[2].setDetailText(value)
        }
    var name:String?
        get() = user.fname
        set(value) {
            user.fname = value
            items[3].setDetailText(value)
        }
    var city:String?
        get() = user.fareaname
        set(value) {
            user.fareaname = value
            items[4].setDetailText(value)
        }
    var sex: String?
        get() = user.fsex
        set(value) {
            user.fsex = value
            // Only "0" shows 女; "1", null or any other value shows 男.
            items[5].setDetailText(if ("0" == value) "女" else "男")
        }
    var birthday:String?
        get() = user.fbirth
        set(value) {
            user.fbirth = value
            items[6].setDetailText(value)
        }
    var height:String?
        get() = user.fheight
        set(value) {
            user.fheight = value
            // A null height shows "0cm"; "175" shows "175cm".
            items[7].setDetailText((value ?: "0") + "cm")
        }
    var weight:String?
        get() = user.fweight
        set(value) {
            user.fweight = value
            items[8].setDetailText((value ?: "0") + "kg")
        }

    /**
     * Created on first use, so nothing is built until the first save or upload.
     */
    val userPresenter by lazy { UserUpdatePresenter(this) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        toolbar?.setBack()
        toolbar?.titleText()?.text = "个人信息"

        App.loginUser.copy(user)
        // show receives this activity's own user, so each setter writes back the value it just
        // read and only the rows change.
        show(user)

        App.bus.register(this)
        items[0].icon().type = 1
    }

    /**
     * Because every setter writes into this.user, show(body) also copies body's fields into the
     * activity's user as it renders them, which onUpdate relies on.
     */
    protected fun show(user: User) {
        icon = user.fpic
        name = user.fname
        nickname = user.fnickname
        birthday = user.fbirth
        weight = user.fweight
        height = user.fheight
        city = user.fareaname
        sex = user.fsex
        declaration = user.fsignature
    }

    override fun onDestroy() {
        super.onDestroy()
        // Pairs with the register in onCreate; without it the bus would keep delivering InputData
        // to a destroyed activity.
        App.bus.unregister(this@PersonalActivity)
    }

    fun onClick(view: View) {
        when (view.id) {
            R.id.info_birthday
            -> {
                val picker = DatePicker(this, Calendar.getInstance().get(Calendar.YEAR) + 2).initView()
                picker.setCurrent(user.fbirth)
                // The date is zero-padded, so year 1990, month 3, day 7 becomes "1990-03-07"
                // before the save.
                picker.onResultListener = { year, month, day ->
                    birthday = java.lang.String.format("%d-%02d-%02d", year, month, day)
                    userPresenter.updateUser(user)
                }
                picker.show()
            }
            R.id.info_city
            -> {
                val dialog = CityDialog(this)
                dialog.setListener(object : CityDialog.OnResultListener {
                    override fun onResult(province: Area?, city: Area?, area: Area?): Boolean {
                        // Returning false here, with a toast, rejects a selection that has no
                        // area; province and city are then dereferenced with !!, so they must be set
                        // whenever area is.
                        if (area == null) {
                            toast("请选择区域")
                            return false
                        } else {
                            user.fprovince = province!!.fid
                            user.fcity = city!!.fid
                            user.farea = area.fid
                            this@PersonalActivity.city=province.fname+city.fname+area.fname
                            userPresenter.updateUser(user)
                            return true
                        }
                    }
                })
                // Opens the dialog preselected on the province, city and area ids saved in user.
                dialog.showById(user.fprovince, user.fcity, user.farea)
            }
            // The edited text comes back through onInputResult, which matches on the same
            // InputData type constant.
            R.id.info_declaration
            -> AnkoInternals.internalStartActivity(this, InputActivity::class.java,
                    arrayOf<Pair<String, Any?>>("date" to InputData(InputActivity.INPUT_MOTION_DECLARATION, "运动宣言"
                    , "请输入运动宣言", user.fsignature.orEmpty())))
            R.id.info_icon
            ->{
                // Cleared before a new pick; the camera and gallery branches of onActivityResult
                // read it back with !!, so the chosen source must set it.
                ImageUtil.filePath=null
                mSheetDialog = ActionSheetDialog(this)
                        .builder()
                        .addSheetItem("图片", ActionSheetDialog.SheetItemColor.Black,
                                ActionSheetDialog.OnSheetItemClickListener {
                                    ImageUtil.selectPhoto(this)
                                })
                        .addSheetItem("拍照", ActionSheetDialog.SheetItemColor.Black,
                                ActionSheetDialog.OnSheetItemClickListener {
                                    ImageUtil.cameraPhoto(this)
                                })
                        .setTitle("选择头像")
                mSheetDialog!!.show()
            }
            R.id.info_height
            -> {
                val picker = NumberPicker(this).initView()
                // Heights are limited to 60 through 220 cm.
                picker.setAdapter(60, 220, "cm")
                picker.setCurrent(user.getHeight())
                picker.onResultListener = object : NumberPicker.OnResultListener {
                    override fun result(value: Int) {
                        height = value.toString()
                        userPresenter.updateUser(user)
                    }
                }
                picker.show()
            }
            R.id.info_name
            -> AnkoInternals.internalStartActivity(this, InputActivity::class.java,
                    arrayOf<Pair<String, Any?>>("date" to InputData(InputActivity.INPUT_NAME, "姓名"
                    , "姓名", name.orEmpty())))
            R.id.info_nick
            -> AnkoInternals.internalStartActivity(this, InputActivity::class.java,
                    arrayOf<Pair<String, Any?>>("date" to
                    InputData(InputActivity.INPUT_NICK, "呢称", "输入呢称(英文长度8个,中文4个)", nickname.orEmpty())))
            R.id.info_sex
            -> {
                mSheetDialog = ActionSheetDialog(this@PersonalActivity)
                        .builder()
                        .addSheetItem("男", ActionSheetDialog.SheetItemColor.Blue,
                                ActionSheetDialog.OnSheetItemClickListener {
                                    sex = "1"
                                    userPresenter.updateUser(user)
                                })
                        .addSheetItem("女", ActionSheetDialog.SheetItemColor.Blue,
                                ActionSheetDialog.OnSheetItemClickListener {
                                    sex = "0"
                                    userPresenter.updateUser(user)
                                })
                        .setTitle("选择性别")
                mSheetDialog!!.show()
            }
            R.id.info_weight
            -> {
                val picker = NumberPicker(this).initView()
                picker.setAdapter(20, 200, "kg")
                // A weight that does not parse starts the picker at 20, its lowest value.
                picker.setCurrent(NumberUtil.toInt(user.fweight, 20))
                picker.onResultListener = object : NumberPicker.OnResultListener {
                    override fun result(value: Int) {
                        weight = value.toString()
                        userPresenter.updateUser(user)
                    }
                }
                picker.show()
            }
            R.id.info_ewm
            ->{
                val dialog = QRCodeDialog(this)
                dialog.setUser(user.fnickname,user.faccount,user.fpic,user.faccount)
                dialog.show()
            }
        }
    }
    /**
     * Holds whichever action sheet, avatar or sex, was shown last.
     */
    internal var mSheetDialog: ActionSheetDialog? = null

    @Subscribe
    fun onInputResult(data: InputData) {
        // A type matching none of the three branches leaves user unchanged, but updateUser is
        // still called below.
        if (data.type==InputActivity.INPUT_NICK) {
            user.fnickname = data.value
            nickname=data.value
        } else if (data.type==InputActivity.INPUT_MOTION_DECLARATION) {
            user.fsignature = data.value
            declaration = data.value
        } else if (data.type==InputActivity.INPUT_NAME) {
            user.fname = data.value
            name=data.value
        }
        userPresenter.updateUser(user)
    }

    /**
     * Runs after a successful save with the returned user; show(body) refreshes the rows and the
     * local user, which then replaces App.loginUser.
     */
    override fun onUpdate(body: User) {
        show(body)
        // ftag and menus are carried over from the current login user before this activity's user
        // object replaces App.loginUser.
        user.ftag= App.loginUser.ftag
        user.menus = App.loginUser.menus
        App.loginUser = user
    }



    /**
     * The uploaded path is saved through the ordinary user update rather than a separate call.
     */
    override fun onUploadIcon(path: String) {
        user.fpic = path
        userPresenter.updateUser(user)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if(resultCode==Activity.RESULT_OK){
            // A camera shot is cropped to 100 by 100 from the file at ImageUtil.filePath.
            if(requestCode==Const.CAMERA){
                ImageUtil.doCropPhoto(this, File(ImageUtil.filePath!!),100,100)
            }else if(requestCode==Const.PHOTO){
                val path= data?.data
                if (path != null) {
                    // Resolves the gallery Uri to a file, and the crop below then reads that file
                    // from ImageUtil.filePath.
                    ImageUtil.getGalleryImgPath(this,path)
                    ImageUtil.doCropPhoto(this, File(ImageUtil.filePath!!),100,100)
                }
            }else if(requestCode==Const.CUT_OUT){
                // The crop result is decoded, recompressed as JPEG at quality 100 and uploaded as
                // raw bytes.
                val stream= contentResolver.openInputStream(data?.data)
                val bitmap=BitmapFactory.decodeStream(stream)
                // If the image cannot be decoded, decodeStream returns null and nothing is
                // uploaded.
                if (bitmap != null) {
                    val baos=ByteArrayOutputStream()
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos)
                    userPresenter.uploadIcon(baos.toByteArray())
                }
            }

        }
    }
}
