/*
 * Resolves Glide asset uris: AssetFetcher accepts file uris whose first path segment is
 * android_asset, strips the prefix, keys the load by the uri itself and asks its ResourceCallback
 * for the fetcher. ResourceLoader builds such loaders from a MultiModelLoaderFactory.
 */
package loading

import android.content.res.AssetManager
import android.net.Uri
import com.bumptech.glide.load.Options
import com.bumptech.glide.load.data.DataFetcher
import com.bumptech.glide.load.model.ModelLoader
import com.bumptech.glide.load.model.MultiModelLoaderFactory
import com.bumptech.glide.signature.ObjectKey

/** Builds a model loader. */
interface ResourceLoader {
    fun createFetcher(request: MultiModelLoaderFactory): ModelLoader<Uri, Any>
}

/** Makes the data fetcher of one asset. */
interface ResourceCallback {
    fun createDataFetcher(assetManager: AssetManager, str: String): DataFetcher<*>
}

/** Loads file:///android_asset/ uris from [assetManager] with fetchers from [factory] (Glide's AssetUriLoader). */
class AssetFetcher(val kind: Int, val assetManager: AssetManager, val factory: ResourceCallback) : ModelLoader<Uri, Any> {
    @Suppress("UNCHECKED_CAST")
    override fun buildLoadData(model: Uri, width: Int, height: Int, options: Options): ModelLoader.LoadData<Any> =
        ModelLoader.LoadData(ObjectKey(model), factory.createDataFetcher(assetManager, model.toString().substring(ASSET_PREFIX_LENGTH)) as DataFetcher<Any>)

    override fun handles(model: Uri): Boolean =
        "file" == model.scheme && model.pathSegments.isNotEmpty() && "android_asset" == model.pathSegments[0]

    companion object {
        private const val ASSET_PREFIX_LENGTH = "file:///android_asset/".length
    }
}

/** Lets something happen at most once per [intervalMs]. */
class ThrottleTimer(val intervalMs: Long)
