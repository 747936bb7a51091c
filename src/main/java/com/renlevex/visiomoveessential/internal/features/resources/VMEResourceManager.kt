package com.renlevex.visiomoveessential.internal.features.resources

import android.content.Context
import android.content.res.Resources
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.os.Handler
import android.os.Looper
import android.util.Base64
import com.renlevex.visiomoveessential.internal.core.VMENotificationCenter
import com.renlevex.visiomoveessential.internal.core.signals.VMEBundleReadyReceiver
import com.renlevex.visiomoveessential.internal.core.signals.VMEBundleReadySignal
import com.renlevex.visiomoveessential.models.VMEIcon
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL
import java.util.concurrent.ConcurrentHashMap

/**
 * Makes the images the SDK draws: drawables by resource id recoloured with the theme colours,
 * images from URLs, from the venue bundle and from base64 data, and their base64 encoding, which
 * is cached by alias. Icons set through setIcons replace the SDK's own drawables.
 *
 * Recolouring: the red, green and blue channels of a drawable say how much of the first, second
 * and third colour each pixel takes (a pure red pixel becomes the first colour, a pure blue one
 * the third); the pixel's alpha is kept.
 *
 * Image sources (URL strings): "http://" and "https://" are downloaded, "data:...;base64," is
 * decoded, "file://" and absolute paths are read from disk, and any other string is a path inside
 * the venue bundle, looked up in its resources folder first, then in the folder above it.
 */
internal class VMEResourceManager(
    notificationCenter: VMENotificationCenter,
    private val context: Context
) : VMEResourceInterface, VMEBundleReadyReceiver {

    /**
     * Receives a drawable made by getDrawable.
     */
    interface VMEDrawableReadyCallback {
        fun onDrawableReady(drawable: Drawable)
    }

    private val mainHandler = Handler(Looper.getMainLooper())

    /**
     * Recoloured images by "alias|resId|color1|color2|color3".
     */
    private val mColoredImages = ConcurrentHashMap<String, Bitmap>()

    /**
     * Base64 data URLs by alias.
     */
    private val mBase64Images = ConcurrentHashMap<String, String>()

    /**
     * Images read from a URL, the bundle or base64 data, by source string.
     */
    private val mSourceImages = ConcurrentHashMap<String, Bitmap>()

    private var mIcons: Map<String, VMEIcon> = emptyMap()

    /**
     * The resources folder of the current venue bundle; empty until a bundle is ready.
     */
    private var mResourcePath: String = ""

    init {
        notificationCenter.addObserver(this)
    }

    override fun receiveBundleReadySignal(signal: VMEBundleReadySignal) {
        mResourcePath = signal.bundleManifest.resourcePath
    }

    //
    // Drawables by resource id
    //

    /**
     * Makes the drawable resId (or the icon set for its name or alias through setIcons) in the
     * three colours and hands it to callback before returning. Nothing is called back when the
     * drawable cannot be read. VMEResourceInterface.getImage(type, name, width, height, scale)
     * lands here as well, with its numbers taken as the three colours.
     */
    override fun getImage(
        resId: Int,
        alias: String,
        color1: Int,
        color2: Int,
        color3: Int,
        callback: (Bitmap) -> Unit
    ) {
        val key = "$alias|$resId|$color1|$color2|$color3"
        val image = mColoredImages[key]
            ?: makeColoredImage(resId, alias, color1, color2, color3)?.also { mColoredImages[key] = it }
        image?.let(callback)
    }

    /**
     * Like getImage, handing over the image's base64 data URL (also cached under alias), or null
     * when the drawable cannot be read.
     */
    fun getImageBase64(
        resId: Int,
        alias: String,
        color1: Int,
        color2: Int,
        color3: Int,
        callback: (String?) -> Unit
    ) {
        var base64: String? = null
        getImage(resId, alias, color1, color2, color3) { bitmap ->
            base64 = getBase64ImageFromBitmap(bitmap, alias)
        }
        callback(base64)
    }

    /**
     * Encodes bitmap as a PNG base64 data URL ("data:image/png;base64,..."), cached under alias
     * unless alias is empty.
     */
    fun getBase64ImageFromBitmap(bitmap: Bitmap, alias: String): String {
        val stream = ByteArrayOutputStream()
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream)
        val base64 = BASE64_PNG_PREFIX + Base64.encodeToString(stream.toByteArray(), Base64.NO_WRAP)
        if (alias.isNotEmpty()) {
            mBase64Images[alias] = base64
        }
        return base64
    }

    /**
     * Called once the engine holds the image of alias: the recoloured bitmaps made for alias are
     * dropped and only the base64 data URL is kept. Returns that data URL, or "" when none is
     * cached for alias.
     */
    fun optimizeImageColoredBase64Cache(alias: String): String {
        val prefix = "$alias|"
        mColoredImages.keys.removeAll { it.startsWith(prefix) }
        return mBase64Images[alias] ?: ""
    }

    //
    // Images from URLs, the bundle and base64 data
    //

    /**
     * Reads the image of url and hands it to callback. Off the main thread the image is read and
     * handed over before returning, so a coroutine that joins the call has it; on the main thread a
     * download runs on a worker thread and the image is handed over on the main thread. Nothing is
     * called back when the image cannot be read.
     */
    fun getImage(url: String, callback: (Bitmap) -> Unit) {
        val cached = mSourceImages[url]
        if (cached != null) {
            callback(cached)
            return
        }
        if (Looper.myLooper() == Looper.getMainLooper() && isRemote(url)) {
            Thread {
                val image = readSourceImage(url)
                if (image != null) {
                    mainHandler.post { callback(image) }
                }
            }.start()
        } else {
            readSourceImage(url)?.let(callback)
        }
    }

    /**
     * Reads the image of url on the calling thread, which must not be the main thread for a
     * download.
     *
     * @throws IOException when no image can be read from url.
     */
    @Throws(IOException::class)
    fun getImage(url: String): Bitmap {
        return mSourceImages[url] ?: readSourceImage(url) ?: throw IOException("No image at $url")
    }

    /**
     * Hands the drawable of icon (a URL, a bundle path or base64 data, as getImage reads them) to
     * callback. An empty icon or one that cannot be read calls nothing back.
     */
    fun getDrawable(icon: String, callback: VMEDrawableReadyCallback) {
        if (icon.isEmpty()) {
            return
        }
        getImage(icon) { bitmap ->
            callback.onDrawableReady(BitmapDrawable(context.resources, bitmap))
        }
    }

    override fun getDrawableFromAndroidResource(name: String): Drawable? {
        val id = context.resources.getIdentifier(name, "drawable", context.packageName)
        if (id == 0) {
            return null
        }
        return try {
            context.getDrawable(id)
        } catch (e: Resources.NotFoundException) {
            null
        }
    }

    override fun getDrawableFromAssets(path: String): Drawable? {
        return try {
            context.assets.open(path).use { Drawable.createFromStream(it, path) }
        } catch (e: IOException) {
            null
        }
    }

    override fun getDrawableFromMapBundle(name: String): Drawable? {
        val file = bundleFile(name) ?: return null
        return Drawable.createFromPath(file.absolutePath)
    }

    /**
     * Icons replace the SDK drawables of the same name (e.g. "vme_icon_compass"); an icon whose
     * useTheme is false is drawn in its own colours. The cached images are dropped.
     */
    override fun setIcons(icons: Map<String, VMEIcon>?) {
        mIcons = icons ?: emptyMap()
        clearCachedImages()
    }

    override fun clearCachedImages() {
        mColoredImages.clear()
        mBase64Images.clear()
        mSourceImages.clear()
    }

    //
    // Helpers
    //

    private fun makeColoredImage(resId: Int, alias: String, color1: Int, color2: Int, color3: Int): Bitmap? {
        val icon = mIcons[resourceName(resId)] ?: mIcons[alias]
        val image = readResourceImage(icon?.resId ?: resId) ?: return null
        if (icon != null && !icon.useTheme) {
            return image
        }
        return recolor(image, color1, color2, color3)
    }

    private fun resourceName(resId: Int): String? {
        return try {
            context.resources.getResourceEntryName(resId)
        } catch (e: Resources.NotFoundException) {
            null
        }
    }

    /**
     * Bitmap drawables are decoded; any other drawable (a vector, a shape) is drawn at its
     * intrinsic size, or 1x1 when it has none.
     */
    private fun readResourceImage(resId: Int): Bitmap? {
        return try {
            BitmapFactory.decodeResource(context.resources, resId) ?: context.getDrawable(resId)?.let { drawable ->
                val width = if (drawable.intrinsicWidth > 0) drawable.intrinsicWidth else 1
                val height = if (drawable.intrinsicHeight > 0) drawable.intrinsicHeight else 1
                val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
                val canvas = Canvas(bitmap)
                drawable.setBounds(0, 0, width, height)
                drawable.draw(canvas)
                bitmap
            }
        } catch (e: Resources.NotFoundException) {
            null
        }
    }

    private fun recolor(image: Bitmap, color1: Int, color2: Int, color3: Int): Bitmap {
        val bitmap = image.copy(Bitmap.Config.ARGB_8888, true)
        val width = bitmap.width
        val height = bitmap.height
        val pixels = IntArray(width * height)
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height)
        for (i in pixels.indices) {
            val pixel = pixels[i]
            val w1 = Color.red(pixel)
            val w2 = Color.green(pixel)
            val w3 = Color.blue(pixel)
            pixels[i] = Color.argb(
                Color.alpha(pixel),
                mix(w1, Color.red(color1), w2, Color.red(color2), w3, Color.red(color3)),
                mix(w1, Color.green(color1), w2, Color.green(color2), w3, Color.green(color3)),
                mix(w1, Color.blue(color1), w2, Color.blue(color2), w3, Color.blue(color3))
            )
        }
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height)
        return bitmap
    }

    /**
     * Weights and channels are 0..255; the sum is capped at 255.
     */
    private fun mix(w1: Int, c1: Int, w2: Int, c2: Int, w3: Int, c3: Int): Int =
        ((w1 * c1 + w2 * c2 + w3 * c3) / 255).coerceAtMost(255)

    private fun isRemote(source: String): Boolean =
        source.startsWith("http://") || source.startsWith("https://")

    /**
     * Null when the source cannot be read or is not an image.
     */
    private fun readSourceImage(source: String): Bitmap? {
        val image = try {
            when {
                isRemote(source) -> download(source)
                source.startsWith("data:") -> {
                    val bytes = Base64.decode(source.substringAfter(","), Base64.DEFAULT)
                    BitmapFactory.decodeByteArray(bytes, 0, bytes.size)
                }
                source.startsWith("file://") -> BitmapFactory.decodeFile(source.removePrefix("file://"))
                source.startsWith("/") -> BitmapFactory.decodeFile(source)
                else -> bundleFile(source)?.let { BitmapFactory.decodeFile(it.absolutePath) }
            }
        } catch (e: IOException) {
            null
        } catch (e: IllegalArgumentException) {
            // Base64.decode throws it on malformed data.
            null
        }
        image?.let { mSourceImages[source] = it }
        return image
    }

    @Throws(IOException::class)
    private fun download(url: String): Bitmap? {
        val connection = URL(url).openConnection() as HttpURLConnection
        try {
            connection.connectTimeout = TIMEOUT_MILLIS
            connection.readTimeout = TIMEOUT_MILLIS
            if (connection.responseCode != HttpURLConnection.HTTP_OK) {
                return null
            }
            return connection.inputStream.use { BitmapFactory.decodeStream(it) }
        } finally {
            connection.disconnect()
        }
    }

    private fun bundleFile(name: String): File? {
        if (mResourcePath.isEmpty()) {
            return null
        }
        val resourceDirectory = File(mResourcePath)
        return listOfNotNull(File(resourceDirectory, name), resourceDirectory.parentFile?.let { File(it, name) })
            .firstOrNull { it.isFile }
    }

    companion object {
        private const val BASE64_PNG_PREFIX = "data:image/png;base64,"
        private const val TIMEOUT_MILLIS = 15000
    }
}
