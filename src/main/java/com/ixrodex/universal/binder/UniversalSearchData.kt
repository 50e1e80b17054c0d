package com.ixrodex.universal.binder

/** One universal search result; entity is a Placemark for desk and room rows. */
class UniversalSearchData(val entity: Any?)
