package com.branora.bfydapp.present

import com.branora.bfydapp.ui.sports.bean.Challenge
import com.branora.library.mvp.IView

/**
 * Both callbacks default to no-ops, so views override only what they use.
 */
interface ChallengeDetailView : IView {

    /**
     * 创建挑战
     */
    fun createChallenge() {

    }

    /**
     *  详情
     */
    fun challengeDetail(challenges: List<Challenge>) {

    }
}
