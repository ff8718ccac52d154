// A small replacement for the nguyenhoanglam image picker library, which no registry serves:
// only the picked image model the app reads (its path).
package com.nguyenhoanglam.imagepicker.model

/**
 * A picked image; path is a file on disk that BitmapFactory and the PDF writer can read.
 */
class Image(val path: String)
