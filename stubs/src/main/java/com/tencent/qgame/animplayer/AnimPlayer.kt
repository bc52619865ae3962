// Stand-in for the VAP animation player's core, which can't be had; the stand-in view has none. Its
// flags keep the names the app sets them by (stopping a playback sets k off and c.j, d.h on).
package com.tencent.qgame.animplayer

class AnimPlayer {
    var k = false
    var c: Part? = null
    var d: Part2? = null

    class Part {
        var j = false
    }

    class Part2 {
        var h = false
    }
}
