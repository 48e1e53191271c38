/*
 * Describes one SpellInfo record in data: goods details, prices, dates and status as strings, the
 * count lessNumber, and the members as a list of Member. Every property here has a private setter,
 * so outside code can only read the values.
 */
package com.dorreria.mall.bean

import com.base.library.bean.BaseBean

class SpellInfoBean : BaseBean() {

    /**
     * Entry type of SpellInfo.memberList. isHead is a String rather than a Boolean, so callers
     * must compare it as text.
     */
    class Member {

        var headIcon: String? = null
            private set
        var isHead: String? = null
            private set
        var memberId: String? = null
            private set
        var realName: String? = null
            private set
    }

    class SpellInfo {

        var assembleId: String? = null
            private set
        var attributeText: String? = null
            private set
        var closeTime: String? = null
            private set
        var createDate: String? = null
            private set
        var goodsId: String? = null
            private set
        var introduce: String? = null
            private set
        /**
         * isParticipation and status are strings, so any check on them is a text comparison.
         */
        var isParticipation: String? = null
            private set
        /**
         * The only non-null numeric field here, so it reads 0 until a value is set.
         */
        var lessNumber = 0
            private set
        var memberList: List<Member>? = null
            private set
        var name: String? = null
            private set
        var originalPrice: String? = null
            private set
        var picture: String? = null
            private set
        var salesPrice: String? = null
            private set
        var status: String? = null
            private set
        var url: String? = null
            private set
    }

    var data: SpellInfo? = null
        private set
}
