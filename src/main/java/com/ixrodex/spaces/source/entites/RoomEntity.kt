/*
 * Holds one bookable resource's descriptive strings, capacity, feature list, busy intervals and
 * busy/error flags, and passes them between Android components as a Parcelable. The Parcel
 * constructor reads fields back in exactly the order writeToParcel writes them: twelve strings,
 * two typed lists, then five flag bytes. The nested BusyTime, FeatureInstancesBean and FeatureBean
 * types follow the same pattern, and their CREATORs are what createTypedArrayList and
 * readParcelable use to rebuild them. The companion also offers isBusy, a pure interval-overlap
 * test with an optional window to ignore.
 */
package com.ixrodex.spaces.source.entites

import android.os.Parcel
import android.os.Parcelable

class RoomEntity() : Parcelable {
    var kind: String = ""
    var resourceCategory: String = ""
    var buildingName: String = ""
    var resourceId: String = ""
    var generatedResourceName: String = ""
    var placeMarkId: String = ""
    var resourceEmail: String = ""
    var etags: String = ""
    var resourceName: String = ""
    /**
     * Capacity is kept as a string and defaults to "0".
     */
    var capacity: String = "0"
    var buildingId: String = ""
    var floorName: String = ""
    /**
     * A null list stays null across a parcel round trip, because writeTypedList marks null and
     * createTypedArrayList returns null for it.
     */
    var featureInstances: List<FeatureInstancesBean>? = null
    /**
     * Each BusyTime is a start/end pair of longs; a null list read from a parcel is replaced with
     * an empty one.
     */
    var busy_time: MutableList<BusyTime> = mutableListOf()
    /**
     * These flags are only stored here, one byte each with 1 for true.
     */
    var isBusy30: Boolean = false
    var isBusy60: Boolean = false
    var isBusy90: Boolean = false
    var isBusy120: Boolean = false
    var campusName :String? =null



    var isError: Boolean = false

    /**
     * Any change to field order must be mirrored in writeToParcel, or every later field is read
     * from the wrong position; a null string is read back as "".
     */
    constructor(parcel: Parcel) : this() {
        kind = parcel.readString() ?: ""
        resourceCategory = parcel.readString() ?: ""
        buildingName = parcel.readString() ?: ""
        resourceId = parcel.readString() ?: ""
        generatedResourceName = parcel.readString() ?: ""
        placeMarkId = parcel.readString() ?: ""
        resourceEmail = parcel.readString() ?: ""
        etags = parcel.readString() ?: ""
        resourceName = parcel.readString() ?: ""
        capacity = parcel.readString() ?: ""
        buildingId = parcel.readString() ?: ""
        floorName = parcel.readString() ?: ""
        featureInstances = parcel.createTypedArrayList(FeatureInstancesBean.CREATOR)
        busy_time = parcel.createTypedArrayList(BusyTime.CREATOR) ?: mutableListOf()
        // Any nonzero byte counts as true.
        isBusy30 = parcel.readByte() != 0.toByte()
        isBusy60 = parcel.readByte() != 0.toByte()
        isBusy90 = parcel.readByte() != 0.toByte()
        isBusy120 = parcel.readByte() != 0.toByte()
        isError = parcel.readByte() != 0.toByte()
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(kind)
        parcel.writeString(resourceCategory)
        parcel.writeString(buildingName)
        parcel.writeString(resourceId)
        parcel.writeString(generatedResourceName)
        parcel.writeString(placeMarkId)
        parcel.writeString(resourceEmail)
        parcel.writeString(etags)
        parcel.writeString(resourceName)
        parcel.writeString(capacity)
        parcel.writeString(buildingId)
        parcel.writeString(floorName)
        parcel.writeTypedList(featureInstances)
        parcel.writeTypedList(busy_time)
        parcel.writeByte(if (isBusy30) 1 else 0)
        parcel.writeByte(if (isBusy60) 1 else 0)
        parcel.writeByte(if (isBusy90) 1 else 0)
        parcel.writeByte(if (isBusy120) 1 else 0)
        parcel.writeByte(if (isError) 1 else 0)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * The companion is named CREATOR so Android finds it as the static creator that Parcelable
     * requires.
     */
    companion object CREATOR : Parcelable.Creator<RoomEntity> {
        /**
         * Busy check: true when [start, end] overlaps [checkerStart, checkerEnd],
         * unless [start, end] lies entirely within [ignoreStart, ignoreEnd].
         */
        fun isBusy(start: Long, end: Long, checkerStart: Long, checkerEnd: Long, ignoreStart: Long = 0L, ignoreEnd: Long = 0L): Boolean {
            // The interval is ignored only when both start and end fall inside the ignore window;
            // with the defaults 0 and 0, only an interval from 0 to 0 is skipped.
            return if (ignoreStart <= start && ignoreEnd >= start && ignoreStart <= end && ignoreEnd >= end) {
                false
            } else {
                // The four cases cover the interval crossing the checker's start or end, or the
                // checker crossing the interval's start or end. For example, 10..20 against 15..30
                // is busy by the first case. 30..40 against 15..30 fails every case (31 <= 30 and
                // 30 > 30 are false), so intervals that only touch at an endpoint are not busy.
                when {
                    start <= checkerStart && end > checkerStart -> true
                    start+1  <= checkerEnd && end > checkerEnd -> true
                    checkerStart  <= start && checkerEnd > start -> true
                    checkerStart+1 <= end && checkerEnd > end -> true
                    else -> false
                }
            }
        }

        override fun createFromParcel(parcel: Parcel): RoomEntity {
            return RoomEntity(parcel)
        }

        override fun newArray(size: Int): Array<RoomEntity?> {
            return arrayOfNulls(size)
        }
    }

    /**
     * Written and read as two longs, start before end.
     */
    class BusyTime() : Parcelable {
        var start: Long = 0
        var end: Long = 0

        constructor(parcel: Parcel) : this() {
            start = parcel.readLong()
            end = parcel.readLong()
        }

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeLong(start)
            parcel.writeLong(end)
        }

        override fun describeContents(): Int {
            return 0
        }

        companion object CREATOR : Parcelable.Creator<BusyTime> {
            override fun createFromParcel(parcel: Parcel): BusyTime {
                return BusyTime(parcel)
            }

            override fun newArray(size: Int): Array<BusyTime?> {
                return arrayOfNulls(size)
            }
        }

    }


    /**
     * Wraps a single FeatureBean; if the parcel holds null, an empty FeatureBean is used instead.
     */
    class FeatureInstancesBean() : Parcelable {
        var feature: FeatureBean = FeatureBean()

        constructor(parcel: Parcel) : this() {
            // The FeatureBean class loader is passed so that readParcelable can find FeatureBean's
            // creator.
            feature = parcel.readParcelable(FeatureBean::class.java.classLoader) ?: FeatureBean()
        }

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeParcelable(feature, flags)
        }

        override fun describeContents(): Int {
            return 0
        }

        companion object CREATOR : Parcelable.Creator<FeatureInstancesBean> {
            override fun createFromParcel(parcel: Parcel): FeatureInstancesBean {
                return FeatureInstancesBean(parcel)
            }

            override fun newArray(size: Int): Array<FeatureInstancesBean?> {
                return arrayOfNulls(size)
            }
        }

        /**
         * Three strings in the order kind, etags, name; a null string is read back as "".
         */
        class FeatureBean() : Parcelable {
            var kind: String = ""
            var etags: String = ""
            var name: String = ""

            constructor(parcel: Parcel) : this() {
                kind = parcel.readString()?:""
                etags = parcel.readString()?: ""
                name = parcel.readString()?: ""
            }

            override fun writeToParcel(parcel: Parcel, flags: Int) {
                parcel.writeString(kind)
                parcel.writeString(etags)
                parcel.writeString(name)
            }

            override fun describeContents(): Int {
                return 0
            }

            companion object CREATOR : Parcelable.Creator<FeatureBean> {
                override fun createFromParcel(parcel: Parcel): FeatureBean {
                    return FeatureBean(parcel)
                }

                override fun newArray(size: Int): Array<FeatureBean?> {
                    return arrayOfNulls(size)
                }
            }
        }
    }
}
