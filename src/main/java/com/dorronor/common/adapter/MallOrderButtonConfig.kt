package com.dorronor.common.adapter

import com.dorronor.mall.adapter.buttonConfig2
import com.dorronor.mall.model.ButtonConfigBean

/**
 * The buttons of a mall order row: the same set the mall's own order lists use.
 */
fun buildButtonConfig(): Map<String, ButtonConfigBean> = buttonConfig2()
