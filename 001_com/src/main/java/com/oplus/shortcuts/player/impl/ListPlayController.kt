/*
 * Plays a PlayList through a lazily created SimplePlayer and mirrors it into a MediaSessionCompat
 * and a media-style notification. Commands such as setPlaylist, playAt, next, seekTo, pause and
 * stop post their work to mainHandler, so player calls and list changes run on the looper's thread
 * in the order they were posted. The player listener turns media3 Player states into playState and
 * currentIndex, reports them through mediaSessionCallback and refreshes the session's playback
 * state. updateMediaSession builds metadata and cover art, updatePlaybackState sets the session
 * state, and notifyMediaSessionUpdate posts one notification under NOTIFICATION_ID; while
 * foreground is true no session is created.
 */
package com.oplus.shortcuts.player.impl

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.graphics.Bitmap
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.os.SystemClock
import android.support.v4.media.MediaMetadataCompat
import android.support.v4.media.session.MediaSessionCompat
import android.support.v4.media.session.PlaybackStateCompat

import androidx.core.app.NotificationCompat
import androidx.media.app.NotificationCompat.MediaStyle
import androidx.media3.common.Player
import com.oplus.pantanal.ums.R
import com.oplus.shortcuts.common.log.Logger3
import com.oplus.shortcuts.common.utils.ImageUtils
import com.oplus.shortcuts.player.api.PlayListListener
import com.oplus.shortcuts.player.api.PlayStateListener
import com.oplus.shortcuts.player.api.PlayerEventListener
import com.oplus.shortcuts.player.common.PlayState
import com.oplus.shortcuts.player.data.PlayItem
import com.oplus.shortcuts.player.data.PlayList
import com.oplus.shortcuts.player.exo.SimplePlayer

/**
 * eventHandler may be null; obtainMessage then returns no message.
 */
class ListPlayController(val looper: Looper, val context: Context, val eventHandler: ListPlayHandler?) {
    /**
     * The list being played. setPlaylist sets it on the looper thread and stop clears it; playId
     * and playBeans are read from it for ids, metadata and getCurrentPlayItem.
     */
    var playList: PlayList? = null

    /**
     * Within this class it is only cleared, by stop.
     */
    var backupPlayList: PlayList? = null
    /**
     * Changed only through setForeground; while true, updateMediaSession returns before creating
     * or updating the session.
     */
    var foreground: Boolean = false
        private set
    /**
     * Gets onPlayStart once per new playId when playback becomes ready; anything it throws is
     * logged and swallowed.
     */
    var playListener: PlayStateListener? = null
    /**
     * 播放事件监听器
     */
    var stateListener: PlayerEventListener? = null

    /**
     * 播放列表事件监听器
     */
    var progressListener: PlayListListener? = null

    /**
     * Created on demand by updateMediaSession and set to null by releaseMediaSession;
     * updatePlaybackState and notifyMediaSessionUpdate do nothing while it is null or inactive.
     */
    var mediaSession: MediaSessionCompat? = null
    /**
     * Built once per session and reused for every notify; it is reset to null whenever a session
     * is created or released, so the next notify builds one against the current session token.
     */
    var notification: Notification? = null
    /**
     * Posted commands run on looper in posting order, which is what makes setPlaylist's list
     * assignment run before its playAt.
     */
    val mainHandler = Handler(looper)

    /**
     * Created on first access, with false as the second constructor argument; the listener and
     * mediaIdCallback are attached only here, once.
     */
    val player: SimplePlayer by lazy {
        SimplePlayer(context, false).apply {
            setListener(object : SimplePlayer.PlayerListener {
                override fun onPlayerStateChanged(playWhenReady: Boolean, state: Int, duration: Long) {
                    val currentPlayItem = getCurrentPlayItem()
                    // Shadows the duration parameter with the item's duration scaled by 1000, for
                    // example 90 becomes 90000; it is used only in the log line.
                    val duration = currentPlayItem?.duration?.times(1_000L)
                    Logger3.i("NewsListPlayCtrl", "onPlayerStateChanged: playWhenReady=$playWhenReady, state=$state, duration=$duration, currentPlayItem=$currentPlayItem")
                    // Idle maps to unknown. The session state is set without touching the
                    // notification, and the callback fires even when playList is null, unlike the
                    // buffering and ready path below.
                    if (state == Player.STATE_IDLE) {
                        playState = PlayState.PLAY_STATE_UNKNOWN
                        updatePlaybackState(false)
                        mediaSessionCallback.onPlayStateChanged(currentIndex, playState)
                        return
                    }

                    if (state == Player.STATE_BUFFERING) {
                        playState = PlayState.PLAY_STATE_BUFFERING
                        Logger3.i("NewsListPlayCtrl", "onPlayerStateChanged: buffering")
                    } else if (state == Player.STATE_READY) {
                        // Ready counts as playing only when playWhenReady is set; otherwise it is
                        // paused.
                        playState = if (playWhenReady) {
                            PlayState.PLAY_STATE_PLAYING
                        } else {
                            PlayState.PLAY_STATE_PAUSED
                        }

                        // lastPlayIndex holds the playId last announced, so becoming ready again
                        // after a seek or resume within the same list does not repeat onPlayStart.
                        val currentPlayId = getPlayId()
                        if (currentPlayId != null && currentPlayId != lastPlayIndex) {
                            lastPlayIndex = currentPlayId
                            Logger3.i("NewsListPlayCtrl", "onPlayerStateChanged: lastPlayIndex=$lastPlayIndex")
                            try {
                                this@ListPlayController.playListener?.onPlayStart(currentPlayId)
                            } catch (ex: Exception) {
                                Logger3.e("NewsListPlayCtrl", "onPlayStart error: ${ex.message}")
                            }
                        }
                    } else if (state == Player.STATE_ENDED) {
                        playState = PlayState.PLAY_STATE_STOPPED
                        // The list's items play as one queue, so this is the end of the last one;
                        // playAt past it tells the listener that the list has ended.
                        currentIndex++
                        playAt(currentIndex)
                        return
                    }
                    // Buffering and ready states reach the callback only while a list is set; the
                    // session state and notification are refreshed either way.
                    if (playList != null) {
                        mediaSessionCallback.onPlayStateChanged(currentIndex, playState)
                    }
                    updatePlaybackState(true)
                }

                // The ENDED branch's playAt went past the last item: the list is played to its end.
                override fun onPlayListEnd() {
                    playState = PlayState.PLAY_STATE_PLAYED
                    // With no list this reports index -1.
                    mediaSessionCallback.onPlayStateChanged((playList?.size ?: 0) - 1, playState)
                }
            })
            // The adapter names each item's source by its index in the list; an intro, outro or
            // transition has no such name and leaves the index as it is.
            mediaIdCallback = { mediaId ->
                mediaId?.toIntOrNull()?.let {
                    currentIndex = it
                    // Only a change while playing is reported at once; in other states the new
                    // index goes out with the next state change.
                    if (playState == PlayState.PLAY_STATE_PLAYING) {
                        mediaSessionCallback.onPlayStateChanged(it, playState)
                    }
                }
            }
        }
    }

    /**
     * -1 until a list is set; getCurrentPlayItem returns null for it.
     */
    var currentIndex: Int = -1
    /**
     * Holds the playId last passed to onPlayStart, or -1 before any.
     */
    var lastPlayIndex: Int = -1
    /**
     * Its ordinal picks the session state in updatePlaybackState.
     */
    var playState = PlayState.PLAY_STATE_UNKNOWN
    /**
     * setSpeed assigns it before posting, so the session reports the new speed even before the
     * player applies it.
     */
    var playbackSpeed = 1.0f

    /**
     * 通知管理器，延迟初始化
     */
    val notificationManager: NotificationManager by lazy {
        val serviceName = Context.NOTIFICATION_SERVICE
        context.getSystemService(serviceName) as NotificationManager
    }

    /**
     * 元数据构建器，延迟初始化
     */
    val metadataBuilder: MediaMetadataCompat.Builder by lazy {
        MediaMetadataCompat.Builder()
    }

    val mediaSessionCallback: PlayStateCallback

    init {
        // Set in init because PlayStateCallback is given this controller.
        this.mediaSessionCallback = PlayStateCallback(this)
    }

    fun getPlayId(): Int? {
        return playList?.playId
    }

    /**
     * 获取当前正在播放的项
     */
    fun getCurrentPlayItem(): PlayItem? {
        val list = playList?.playBeans
        // getOrNull returns null for -1 or an index past the list instead of throwing.
        return list?.getOrNull(currentIndex)
    }

    /**
     * 创建或更新Media Session
     */
    fun updateMediaSession(item: PlayItem, duration: Long?) {
        // Steps run in order: create the session if missing, set the text metadata, set the best
        // cover available (cache, then default, then a network load that may finish later), and
        // last push the playback state and one notification.
        val title = item.title
        val listTitle = item.listTitle
        Logger3.i(TAG, "createOrUpdateMediaSession: $title, duration=$duration")
        val foreground = this.foreground
        // While foreground, nothing is created or updated, so no session or notification exists.
        if (foreground) {
            Logger3.i(TAG, "createOrUpdateMediaSession: isForeground")
            return
        }

        if (mediaSession == null) {
            // 如果Media Session不存在，就创建一个
            this.mediaSession = MediaSessionCompat(this.context, TAG).apply {
                // Handler() with no argument delivers session callbacks on the calling thread's
                // looper.
                setCallback(MediaSessionCallback(this@ListPlayController), Handler())
                this.isActive = true
            }
            Logger3.i(TAG, "MediaSession created")
            // A new session has a new token, so the cached notification is dropped and rebuilt on
            // the next notify.
            notification = null
        }

        val playList = playList
        // A list without a playId counts as id 0.
        val id = playList?.playId ?: 0
        val type = PlayIdGenerator.extractType(id)
        // Type 34 from PlayIdGenerator shows list and item titles together, for example "Morning"
        // and "Sports" give "Morning Sports"; any other type shows only the list title.
        val listAndItemTitle = if (34 == type) {
            "$listTitle $title"
        } else {
            listTitle
        }
        metadataBuilder.apply {
            putString("android.media.metadata.TITLE", listAndItemTitle)
            putString("android.media.metadata.ARTIST", this@ListPlayController.context.getString(R.string.news_player_ai_brief))
            // A positive duration wins; null, zero or negative falls back to the item's duration
            // times 1000, so 45 becomes 45000.
            if (duration != null) {
                if (duration > 0) {
                    putLong(MediaMetadataCompat.METADATA_KEY_DURATION, duration)
                } else {
                    putLong(MediaMetadataCompat.METADATA_KEY_DURATION, item.duration.times(1_000L))
                }
            } else {
                putLong(MediaMetadataCompat.METADATA_KEY_DURATION, item.duration.times(1_000L))
            }
            // usually using url as mediaId
            val url = item.playUrl
            // An empty playUrl gives the fixed id news_id_default; otherwise the id comes from the
            // url's hashCode, so equal urls give equal ids.
            putString("android.media.metadata.MEDIA_ID", (if (url.length > 0) "news_id_${url.hashCode()}" else "news_id_default"))
        }
        mediaSession?.run {
            setMetadata(metadataBuilder.build())
        }

        val coverUrl = item.poster
        Logger3.i(TAG, "loadCoverImage url :$coverUrl title :$listTitle")

        // The vector default is the fallback cover whenever no better image is found.
        var defaultBitmap = ImageUtils.getBitmapFromVectorDrawable(context, R.drawable.ai_news_icon_art_default)

        // With no cover url, a 64-pixel text bitmap of the list title replaces the vector default
        // when the title is not empty.
        if (coverUrl.isNullOrEmpty()) {
            Logger3.i(TAG, "loadCoverImage: url is null or empty")
            if (listTitle.isNotEmpty()) {
                Logger3.i(TAG, "loadCoverImage: createTextBitmap")
                defaultBitmap = ImageUtils.createTextBitmap(IMG_BITMAP_SIZE_64, listTitle)
            }
            if (defaultBitmap != null) {
                metadataBuilder.putBitmap("android.media.metadata.ALBUM_ART", defaultBitmap)
                mediaSession?.run {
                    setMetadata(metadataBuilder.build())
                }
                // With false this call only logs; the notification goes out in the final
                // notifyMediaSessionUpdate(true).
                notifyMediaSessionUpdate(updateNotification = false)
            } else {
                Logger3.i(TAG, "loadCoverImage: defaultBitmap is null")
            }
        } else {
            val cachedBitmap: Bitmap? = ImageUtils.getBitmapFromGlideCache(context, coverUrl)
            // A Glide cache hit is used at once and no network load is started.
            if (cachedBitmap != null) {
                Logger3.i(TAG, "loadCoverImage: getBitmapFromGlideCache :" + cachedBitmap.hashCode())
                metadataBuilder.putBitmap("android.media.metadata.ALBUM_ART", cachedBitmap)
                mediaSession?.run {
                    setMetadata(metadataBuilder.build())
                }
                notifyMediaSessionUpdate(updateNotification = false)
            } else {
                // On a cache miss the default art is set first and replaced only if the network
                // load succeeds.
                if (defaultBitmap != null) {
                    Logger3.i(TAG, "loadCoverImage: defaultBitmap :" + defaultBitmap.hashCode())
                    metadataBuilder.putBitmap("android.media.metadata.ALBUM_ART", defaultBitmap)
                    mediaSession?.run {
                        setMetadata(metadataBuilder.build())
                    }
                    notifyMediaSessionUpdate(updateNotification = false)
                }

                // Try loading network cover image
                ImageUtils.loadImage(context, coverUrl) { bitmap ->
                    if (bitmap != null && getCurrentPlayItem()?.poster == coverUrl) {
                        // The poster check drops a bitmap that arrives after playback moved to an
                        // item with another cover; a late cover updates only the session metadata.
                        Logger3.i(TAG, "loadCoverImage: getBitmapFromNet :" + bitmap.hashCode())
                        metadataBuilder.putBitmap("android.media.metadata.ALBUM_ART", bitmap)
                        mediaSession?.run {
                            setMetadata(metadataBuilder.build())
                        }
                        notifyMediaSessionUpdate(updateNotification = false)
                    }
                }
            }
        }

        // The state is set without notifying so that only the single notify below is sent.
        updatePlaybackState(false)
        notifyMediaSessionUpdate(true)
    }

    /**
     * 更新播放状态
     *
     * @param updateNotification true:同时更新通知
     */
    fun updatePlaybackState(updateNotification: Boolean) {
        val mediaSession = mediaSession
        if (mediaSession != null && mediaSession.isActive) {
            // The position is read only when an active session exists.
            val currentPosition = player.getCurrentPosition()
            Logger3.i(TAG, "updatePlaybackState: state=$playState, position=$currentPosition")
            val state: Int
            val position: Long
            val speedValue: Float
            val now = SystemClock.elapsedRealtime()

            // Mapped by the ordinal of PlayState
            when (playState.ordinal) {
                // Ordinals 1 to 3 all show as buffering, 4 as playing, 5 as paused with speed 0
                // and 7 as error; any other ordinal shows as stopped at position 0.
                1, 2, 3 -> {
                    state = PlaybackStateCompat.STATE_BUFFERING
                    speedValue = playbackSpeed
                    position = currentPosition
                }
                4 -> {
                    state = PlaybackStateCompat.STATE_PLAYING
                    speedValue = playbackSpeed
                    position = currentPosition
                }
                5 -> {
                    state = PlaybackStateCompat.STATE_PAUSED
                    speedValue = 0.0f
                    position = currentPosition
                }
                7 -> {
                    state = PlaybackStateCompat.STATE_ERROR
                    speedValue = playbackSpeed
                    position = currentPosition
                }
                else -> {
                    position = 0L
                    speedValue = 0.0f
                    state = PlaybackStateCompat.STATE_STOPPED
                }
            }

            // Every state advertises the same actions; now is the elapsed-realtime stamp from
            // which the session extrapolates position at the given speed.
            mediaSession.setPlaybackState(
                PlaybackStateCompat.Builder()
                    .setActions(
                        PlaybackStateCompat.ACTION_PAUSE or
                            PlaybackStateCompat.ACTION_PLAY or
                            PlaybackStateCompat.ACTION_SKIP_TO_PREVIOUS or
                            PlaybackStateCompat.ACTION_SKIP_TO_NEXT or
                            PlaybackStateCompat.ACTION_SEEK_TO or
                            PlaybackStateCompat.ACTION_SET_PLAYBACK_SPEED
                    )
                    .setState(state, position, speedValue, now)
                    .build()
            )

            notifyMediaSessionUpdate(updateNotification)
        } else {
            Logger3.i(TAG, "updatePlaybackState: mediaSession is not active")
        }
    }

    /**
     * 更新通知
     *
     * @param updateNotification true:更新通知
     */
    fun notifyMediaSessionUpdate(updateNotification: Boolean) {
        if (!updateNotification) {
            Logger3.i(TAG, "notifyMediaSessionUpdate: should NOT notify")
            return
        }
        val mediaSession = mediaSession
        if (mediaSession == null || !mediaSession.isActive) {
            Logger3.i(TAG, "notifyMediaSessionUpdate: mediaSession is not active")
            return
        }
        // Built once per session; later calls resend the same Notification object.
        if (notification == null) {
            notification = buildNotification()
        }
        val notification = notification
        if (notification != null) {
            // A failed notify is logged, not thrown.
            notificationManager.runCatching {
                notify(NOTIFICATION_ID, notification)
                Logger3.i(TAG, "notifyMediaSessionUpdate: notification resent")
            }.onFailure {
                Logger3.e(TAG, "notifyMediaSessionUpdate error: ${it.message}")
            }
        } else {
            Logger3.e(TAG, "notifyMediaSessionUpdate: notification is null")
        }
    }

    /**
     * Returns null when there is no session or when NotificationManager is unavailable; the
     * channel is created only on the first call that finds it missing.
     */
    fun buildNotification(): Notification? {
        val mediaSession = mediaSession
        if (mediaSession == null) {
            Logger3.d(TAG, "buildNotification: mediaSession is null")
            return null
        }
        val context = this.context
        val notificationService = context.getSystemService(NotificationManager::class.java)
        val channelId: String?
        if (notificationService == null) {
            channelId = null
        } else {
            Logger3.i("NotificationUtils", "createShortcutNotificationChannel: ")
            channelId = "shortcut_channel_foreground_service"
            // The channel is silent, does not vibrate and stays secret on the lock screen.
            if (notificationService.getNotificationChannel(channelId) == null) {
                val channel = NotificationChannel(
                    channelId,
                    context.getString(R.string.news_player_shortcut_foreground_service_title),
                    NotificationManager.IMPORTANCE_DEFAULT
                )
                channel.enableVibration(false)
                channel.setSound(null, null)
                channel.lockscreenVisibility = Notification.VISIBILITY_SECRET
                notificationService.createNotificationChannel(channel)
            }
        }
        if (channelId.isNullOrEmpty()) {
            Logger3.d(TAG, "buildNotification: channelId is null")
            return null
        }
        val builder = NotificationCompat.Builder(context, channelId)
        builder.setSmallIcon(R.drawable.ai_news_icon)
        val style = MediaStyle().also {
            // Binding the style to this session's token ties the notification's media controls to
            // this session.
            it.setMediaSession(mediaSession.sessionToken)
            it.setShowActionsInCompactView(0, 1, 2)
        }
        builder.setStyle(style)
        return builder.build()
    }

    /**
     * Posting means the position is applied on the looper thread after earlier posted work, such
     * as setPlaylist's list assignment.
     */
    fun playAt(position: Int) {
        Logger3.i(TAG, "play start at: $position")
        val runnable = PlayRunnable(this, position)
        mainHandler.post(runnable)
    }

    /**
     * Makes [list] the one played, readies it and starts it at [startIndex] (the first item for -1).
     * The list is set on the player's thread, after the stop() that a switch posts first.
     */
    fun setPlaylist(list: PlayList, startIndex: Int) {
        // startIndex is clamped: for a five-item list -1 gives 0 and 9 gives 4; an empty list
        // gives 0.
        val index = startIndex.coerceIn(0, (list.size - 1).coerceAtLeast(0))
        // Until this runs on the looper thread, getCurrentPlayItem still sees the old list and
        // index.
        mainHandler.post {
            playList = list
            currentIndex = index
            progressListener?.onPlayListChanged(list)
            player.prepare(list, index)
        }
        playAt(index)
    }

    fun next() {
        // The step runs on the looper thread after earlier posted work.
        mainHandler.post(TaskDispatchRunnable(this, 0))
    }

    fun previous() {
        mainHandler.post(ActionDispatchRunnable(this, 0))
    }

    fun pause() {
        mainHandler.post { player.pause() }
    }

    fun seekTo(position: Long) {
        mainHandler.post(SeekRunnable(this, position))
    }

    fun setSpeed(speed: Float) {
        // The field is updated at once; the player change is posted.
        playbackSpeed = speed
        mainHandler.post(SetSpeedRunnable(this, speed))
    }

    /** Brings the session's metadata up to date with the current item, once its length is known. */
    fun updateMediaSessionDuration() {
        // A non-positive player duration falls back to the item's duration inside
        // updateMediaSession.
        getCurrentPlayItem()?.let { updateMediaSession(it, player.duration) }
    }

    /** Makes sure a session shows the item that has started playing. */
    fun updateMediaSessionOnPlaying() {
        // Uses the same path as updateMediaSessionDuration, with the player's current duration.
        getCurrentPlayItem()?.let { updateMediaSession(it, player.duration) }
    }

    /**
     * 清理通知和Media Session
     */
    fun releaseMediaSession() {
        Logger3.i(TAG, "releaseMediaSession")
        try {
            val mediaSession = mediaSession
            if (mediaSession != null) {
                mediaSession.release()
            }
        } finally {
            // The finally block clears both fields and cancels NOTIFICATION_ID even if release
            // throws; a failed cancel is only logged.
            mediaSession = null
            notification = null
            notificationManager.runCatching {
                cancel(NOTIFICATION_ID)
            }.onFailure {
                Logger3.e(TAG, "cancel notification error: ${it.message}")
            }
        }
    }

    /**
     * 设置是否保持前台
     */
    fun setForeground(isForeground: Boolean) {
        Logger3.i(TAG, "setForeground: $isForeground")
        // The flag changes at once, but releasing or rebuilding the session is posted; with no
        // current item only the flag changes, and a later updateMediaSession creates the session.
        foreground = isForeground
        val currentPlayItem: PlayItem? = getCurrentPlayItem()
        if (currentPlayItem == null) {
            Logger3.i(TAG, "setForeground: no play item")
        } else {
            mainHandler.post {
                if (isForeground) {
                    releaseMediaSession()
                } else {
                    // Rebuilds using the item's own duration times 1000 rather than the player's.
                    updateMediaSession(
                        currentPlayItem,
                        currentPlayItem.duration.times(1_000L)
                    )
                }
            }
        }
    }

    /**
     * 停止播放
     */
    fun stop() {
        Logger3.i(TAG, "stop")
        mainHandler.post {
            // The session is released first, so the updatePlaybackState below finds none and only
            // logs; the callback still gets STOPPED with the index current at that moment, and
            // both lists are cleared last.
            releaseMediaSession()
            player.stop()
            playState = PlayState.PLAY_STATE_STOPPED
            mediaSessionCallback.onPlayStateChanged(currentIndex, playState)
            updatePlaybackState(false);
            playList = null
            backupPlayList = null
        }
    }

    companion object {
        private const val TAG = "NewsListPlayCtrl"
        const val IMG_BITMAP_SIZE_64 = 64
        const val NOTIFICATION_ID = 1001
        /**
         * Returns null without eventHandler. Otherwise the message comes from Message.obtain's
         * pool with arg1 set to the playId or 0, arg2 set to 2 and a bundle carrying a from tag;
         * the caller sends it.
         */
        fun obtainMessage(mPlayCtrl: ListPlayController, what: Int): Message? {
            val handler = mPlayCtrl.eventHandler
            var message: Message? = null
            if (handler != null) {
                message = Message.obtain(handler, what)
                message.arg1 = mPlayCtrl.playList?.playId ?: 0
                message.arg2 = 2
                val bundle = Bundle()
                bundle.putString("from", "NewsListPlaySession")
                message.data = bundle
            }
            return message
        }
    }
}
