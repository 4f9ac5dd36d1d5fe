package support

/** app.util.LazyHolder under the name BleScannerManager uses. */
typealias LazyHolder<T> = app.util.LazyHolder<T>
