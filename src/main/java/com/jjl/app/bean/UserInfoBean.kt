package com.jjl.app.bean

import com.base.library.bean.BaseBean

class UserInfoBean : BaseBean() {
    var data: UserInfo? = null

    /**
     * Also the EventBus event posted when the member's avatar or nickname changes.
     */
    class UserInfo {
        var headIcon: String? = null
        var nickName: String? = null
    }
}
