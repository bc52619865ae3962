/*
 * Loads a card's preview image into an ImageView with Glide and shows toasts about card problems.
 * The preview string goes to Glide as is, or becomes an android.resource URI into the card's
 * package when it contains "@". Two pieces of shared state last for the process:
 * showLoadFailureToast, a one-shot switch for the failure toast, and toastedPackages, which keeps
 * the install toast to once per package name.
 */
package com.oplus.ums.groupcard.defaultservice.utils

import android.annotation.SuppressLint
import android.content.ContentResolver
import android.content.Context
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.Target
import com.bumptech.glide.request.transition.DrawableCrossFadeFactory
import com.oplus.pantanal.ums.R
import com.oplus.ums.common.logger.LogUtils2
import garsatia.app.bean.CardConfigInfo

object CardPreviewHelper {

    /**
     * Callers set this to true to arm one failure toast; the first failure that toasts sets it
     * back to false.
     */
    var showLoadFailureToast = false

    private val glideOptions = lazy {
        RequestOptions()
            .disallowHardwareConfig()
            .diskCacheStrategy(DiskCacheStrategy.ALL)
            .dontAnimate()
    }

    /**
     * Tells the user, once per missing app, to install the app that a card's service needs.
     */
    @JvmStatic
    fun showServiceCardInstallToastIfApkNotInstalled(context: Context, cardConfigInfo: CardConfigInfo?) {
        val packageName = cardConfigInfo?.packageName ?: return
        // getPackageInfo throws for a missing package, so any failure of the call counts as not
        // installed.
        val installed = runCatching { context.packageManager.getPackageInfo(packageName, 0) }.isSuccess
        // add returns false for a name already in the set, so a package that was already toasted
        // gets no second toast.
        if (!installed && toastedPackages.add(packageName)) {
            val message = context.getString(R.string.service_card_install_toast, cardConfigInfo.name ?: packageName)
            // Posted to the main looper so the toast is shown on the main thread from any calling
            // thread.
            Handler(Looper.getMainLooper()).post { ToastHelper.showToast(context, message) }
        }
    }

    private val toastedPackages = mutableSetOf<String>()

    @JvmStatic
    @SuppressLint("CheckResult")
    fun loadCardPreview(
        context: Context,
        cardConfigInfo: CardConfigInfo?,
        imageView: ImageView,
        errorResId: Int?,
        isTransitionEnabled: Boolean,
    ) {
        var resourceUri: String? = cardConfigInfo?.preview
        val packageName = cardConfigInfo?.packageName
        // A preview containing "@" names a resource inside the card's own package
        if (resourceUri?.contains("@") == true) {
            val builder = Uri.Builder()
            resourceUri = builder.scheme(ContentResolver.SCHEME_ANDROID_RESOURCE)
                .encodedAuthority(packageName).encodedPath(resourceUri.replace("@", ""))
                .toString()
        }
        // When the caller gives no error resource, white is used, the same as the placeholder.
        val errorRes = errorResId ?: R.color.white
        val builder =
            Glide.with(context).load(resourceUri).placeholder(R.color.white)
                .onlyRetrieveFromCache(false)
                .apply(glideOptions.value)
                .error(errorRes).listener(object : RequestListener<Drawable> {
                    override fun onLoadFailed(
                        e: GlideException?,
                        model: Any?,
                        target: Target<Drawable>,
                        isFirstResource: Boolean,
                    ): Boolean {
                        LogUtils2.w(
                            "LoadCardPreviewPictureHelper",
                            "loadCardPreview onLoadFailed,resourceUri=$resourceUri, errorResId=$errorResId, $e"
                        )
                        // Toasts only when the switch is armed, when there was a preview to load,
                        // and when the caller gave no error resource of its own.
                        if (showLoadFailureToast && (resourceUri != null) && errorResId == null) {
                            showLoadFailureToast = false
                            ToastHelper.showToast(
                                context,
                                context.getString(R.string.load_preview_failed_toast_message)
                            )
                        }
                        // Returning false lets Glide still put the error drawable on the view.
                        return false
                    }

                    override fun onResourceReady(
                        resource: Drawable,
                        model: Any,
                        target: Target<Drawable>?,
                        dataSource: DataSource,
                        isFirstResource: Boolean,
                    ): Boolean {
                        // Returning false lets Glide set the loaded drawable on the view as usual.
                        return false
                    }

                })
        if (isTransitionEnabled) {
            // 200 ms cross-fade; with cross-fade enabled the placeholder fades out as the preview
            // fades in.
            val transOptions: DrawableTransitionOptions =
                DrawableTransitionOptions.withCrossFade(
                    DrawableCrossFadeFactory.Builder(
                        200
                    ).setCrossFadeEnabled(true).build()
                )
            // RequestBuilder applies the transition to itself, so the returned builder is not
            // needed.
            builder.transition(transOptions)
        } else {
            builder.dontAnimate()
        }
        builder.into(imageView)
    }
}
