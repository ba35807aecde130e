package com.dorronor.waimai.video.custommedia

import cn.jzvd.JZMediaSystem
import cn.jzvd.Jzvd

/**
 * The player engine the full-screen goods video is set up with. ExoPlayer is not part of this
 * build, so it plays through the platform MediaPlayer engine of JZMediaSystem.
 */
class JZMediaExo(jzvd: Jzvd) : JZMediaSystem(jzvd)
