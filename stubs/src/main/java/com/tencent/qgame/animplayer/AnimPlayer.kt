// Stand-in for the VAP animation player's core, which can't be had; the stand-in view has none. Its
// flags are the ones the app sets (stopping a playback sets isStartRunning off and the decoder's and
// audio player's isStopReq on).
package com.tencent.qgame.animplayer

class AnimPlayer {
    var isStartRunning = false
    var decoder: Decoder? = null
    var audioPlayer: AudioPlayer? = null

    class Decoder {
        var isStopReq = false
    }

    class AudioPlayer {
        var isStopReq = false
    }
}
