// Stand-in for the VAP animation player's video config, which can't be had; the stand-in view
// decodes no video, so none is made.
package com.tencent.qgame.animplayer

class AnimConfig
