/*
 * Process-wide holders of the current user, the play session id and the heartbeat interval; the
 * user can be set only through updateCurrentUserInfo.
 */
package com.taptap.sdk.compliance.model

import com.taptap.sdk.compliance.bean.UserInfo

object UserModel {
    var currentUser: UserInfo? = null
        private set

    fun updateCurrentUserInfo(userInfo: UserInfo) {
        currentUser = userInfo
    }
}

object PlayLogModel {
    var sessionId: String = ""
}

object TimingModel {
    /** Seconds between play-time heartbeats. */
    var timingInterval: Int = 120
}
