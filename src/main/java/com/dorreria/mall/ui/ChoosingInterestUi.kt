package com.dorreria.mall.ui

/**
 * The interests screen under the name MallMineFm opens: one screen with XiuChoosingInterestUi.
 */
typealias ChoosingInterestUi = XiuChoosingInterestUi
