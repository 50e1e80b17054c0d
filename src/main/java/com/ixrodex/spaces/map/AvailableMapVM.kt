/*
 * Drives a room-availability map screen. Setting a map id fetches that map's available-map data
 * and looks up its Meridian map. Each new map data value or start time then requests free/busy
 * states for the map's rooms. State lives in LiveData fields observed forever from init, and each
 * observer forwards its value to one callback set through a listener method, so registering again
 * replaces the previous callback. Missing or failed map data falls back to the default floor id
 * unless an id was set through resetMapId.
 */
package com.ixrodex.spaces.map

import android.content.Context

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

import com.arubanetworks.meridian.location.MeridianLocation
import com.ixrodex.map.CXMap
import com.ixrodex.map.entity.MapGroup
import com.ixrodex.map.entity.MapInfo
import com.ixrodex.spaces.SpacesHelper
import com.ixrodex.spaces.map.entities.SpacesMapDataEntity
import com.ixrodex.spaces.map.entities.SpacesMapRoomEntity
import com.ixrodex.spaces.source.SpacesApi
import com.melvetix.common.ext.get
import com.melvetix.common.ext.toEpochMilli
import com.melvetix.common.ext.truncate2Min
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider
import com.uber.autodispose.autoDisposable

import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer

import java.lang.ref.SoftReference

import org.threeten.bp.ZonedDateTime

class AvailableMapVM(private val lifecycle: LifecycleOwner) :
    ViewModel() {

    val loading: MutableLiveData<Boolean> = MutableLiveData<Boolean>().apply { value = false }
    /**
     * Set only by resetMapId. Once true, loadAvailableMapInfo stops redirecting to the default
     * floor on an empty url or an error.
     */
    private var isSetMapId = false

    fun showLoading() {
        loading.value = true
    }

    fun closeLoading() {
        loading.value = false
    }

    // 指定获取地图
    val mMapId = MutableLiveData<String>()

    fun resetMapId(id: String) {
        isSetMapId = true
        mMapId.value = id
    }

    // Meridian SDK 地图数据返回
    private var mListenerMeridianMap: (mapInfo: MapInfo) -> Unit = {}
    fun listenerMeridianMap(listenerMeridianMap: (mapInfo: MapInfo) -> Unit) {
        // When a non-empty map id is already present, the new callback is served at once with that
        // id's Meridian map. Later id changes reach it through the mMapId observer in init.
        if (mMapId.get().isNotEmpty()) {
            loadMeridianMapInfo(mMapId.get())
                .subscribe({ it?.let(listenerMeridianMap) }, { it.printStackTrace() })
        }
        mListenerMeridianMap = listenerMeridianMap
    }

    // 地图剩余房间数据返回
    private val mMapInfo: MutableLiveData<SpacesMapDataEntity?> =
        MutableLiveData<SpacesMapDataEntity?>().apply { value = null }
    private var mListenerMapInfo: (spacesDataInfo: SpacesMapDataEntity?) -> Unit = {}

    fun listenerMapInfo(listenerMapInfo: (spacesDataInfo: SpacesMapDataEntity?) -> Unit) {
        // Replays the current map data only when it is non-null, then keeps the callback for later
        // changes.
        mMapInfo.value?.let(listenerMapInfo)
        mListenerMapInfo = listenerMapInfo
    }

    fun getAvailableMapUrl() = mMapInfo.value?.mapInfo?.url

    // 可用房间数据返回
    private val mRoomsAvailableStates: MutableLiveData<List<SpacesMapRoomEntity>> =
        MutableLiveData<List<SpacesMapRoomEntity>>().apply { value = ArrayList() }
    private var mListenerRoomsStates: (roomsStates: List<SpacesMapRoomEntity>) -> Unit = {}

    fun listenerRoomsStates(listenerRoomsStates: (roomsStates: List<SpacesMapRoomEntity>) -> Unit) {
        // Unlike the other listener methods, this replays no current value; the callback only sees
        // lists posted after it is registered.
        mListenerRoomsStates = listenerRoomsStates
    }

    private val mStartTime: MutableLiveData<ZonedDateTime> = MutableLiveData()
    private val mEndTime: MutableLiveData<ZonedDateTime> = MutableLiveData()
    private var mListenerTimeFrame: (beginDate: ZonedDateTime) -> Unit = {}

    val startTime: ZonedDateTime
        get() = mStartTime.value!!
    val endTime: ZonedDateTime
        get() = mEndTime.value!!

    /**
     * Rounds now down to a half-hour boundary, then applies truncate2Min. At 10:47, minute % 30 is
     * 17, so 10:30 is reached. The start only ever moves forward to this boundary; a later start,
     * such as one set by forwardTimeFrame, is kept.
     */
    fun refreshTimeFrame() {
        val d = ZonedDateTime.now()
        val beginDate = d.minusMinutes(d.minute % 30L)
            .truncate2Min()
        if (null == mStartTime.value) {
            mStartTime.value = beginDate
        } else {
            if (mStartTime.value!!.isBefore(beginDate)) {
                mStartTime.value = beginDate
            }
        }
    }

    fun previousTimeFrame() {
        // Relies on refreshTimeFrame having set a start, which init does first. The mStartTime
        // observer then recomputes the end and re-requests room states.
        mStartTime.value = mStartTime.value!!.minusMinutes(30L)
    }

    fun forwardTimeFrame() {
        mStartTime.value = mStartTime.value!!.plusMinutes(30L)
    }

    fun listenerTimeFrame(listenerTimeFrame: (beginDate: ZonedDateTime) -> Unit) {
        // Calls the callback with the current start at once, then stores it.
        listenerTimeFrame(startTime)
        mListenerTimeFrame = listenerTimeFrame
    }

    /**
     * observeForever delivers any existing value immediately, so refreshTimeFrame must run before
     * the mStartTime observer is attached, or the end time is never derived. At this point the map
     * url is still null, so the initial deliveries make no room request.
     */
    init {
        refreshTimeFrame()
        mMapId.observeForever(Observer<String> { mapId ->
            loadAvailableMapInfo(mapId)
            loadMeridianMapInfo(mapId)
                .subscribe({ it?.let(mListenerMeridianMap) }, { it.printStackTrace() })
        })
        mMapInfo.observeForever(object : Observer<SpacesMapDataEntity?> {
            override fun onChanged(spacesDataInfo: SpacesMapDataEntity?) {
                mListenerMapInfo(spacesDataInfo)
                // Rooms can only be queried once map data with a url exists; null data or an empty
                // url stops here.
                if (getAvailableMapUrl().isNullOrEmpty()) {
                    return
                }
                requestRoomsStates()
            }
        })

        mRoomsAvailableStates.observeForever(object : Observer<List<SpacesMapRoomEntity>> {
            override fun onChanged(roomsStates: List<SpacesMapRoomEntity>) {
                mListenerRoomsStates(roomsStates)
            }
        })

        mStartTime.observeForever(object : Observer<ZonedDateTime> {
            override fun onChanged(startTime: ZonedDateTime) {
                // The end is derived only here, so it is always two hours after the start, e.g.
                // 10:30 gives 12:30.
                mEndTime.value = startTime.plusMinutes(120)
                mListenerTimeFrame(startTime)
                if (getAvailableMapUrl().isNullOrEmpty()) {
                    return
                }
                requestRoomsStates()
            }
        })
    }

    // 根据用户位置更新地图数据
    fun requestUserLocation(context: Context) {
        // A resolved location selects its own map; the failure callback selects the default floor.
        // Either assignment triggers both loads through the mMapId observer.
        CXMap.sdk.userLocation(context, { location: MeridianLocation ->
            mMapId.value = location.mapKey.id
        }, {
            mMapId.value = SpacesHelper.mDefaultFloorId
        })
    }

    // AvailableMap 接口
    internal fun loadAvailableMapInfo(mapId: String) {
        // The loading flag is raised on subscribe and cleared on success or error. The
        // subscription is disposed according to the lifecycle owner.
        SpacesApi.getAvailableMap(mapId)
            .observeOn(AndroidSchedulers.mainThread())
            .doOnSubscribe { showLoading() }
            .doFinally { closeLoading() }
            .autoDisposable(AndroidLifecycleScopeProvider.from(lifecycle))
            .subscribe(object : Consumer<SpacesMapDataEntity> {
                override fun accept(spacesMapInfoEntity: SpacesMapDataEntity?) {
                    spacesMapInfoEntity?.apply {
                        // 当前地图无可用地图且未指定地图时，回退到默认楼层
                        if (mapInfo.url.isEmpty() && !isSetMapId && mMapId.get() != SpacesHelper.mDefaultFloorId) {
                            // Returning skips publishing the empty data; the new id re-enters this
                            // method through the mMapId observer. The default-floor check prevents
                            // endless retries when the default floor itself has no url.
                            mMapId.value = SpacesHelper.mDefaultFloorId
                            return
                        }
                    }
                    mMapInfo.value = spacesMapInfoEntity
                }
            },
                object : Consumer<Throwable> {
                    override fun accept(t: Throwable) {
                        // With an explicit id, or already on the default floor, the map data is
                        // cleared. Otherwise the request is retried for the default floor.
                        if (isSetMapId || mMapId.get() == SpacesHelper.mDefaultFloorId) {
                            mMapInfo.value = null
                            t.printStackTrace()
                        } else {
                            mMapId.value = SpacesHelper.mDefaultFloorId
                        }
                    }
                })
    }

    // Rooms availability 接口
    fun requestRoomsStates() {
        // Needs start, end and map data to be set. Inside this class it is only called after a
        // non-empty url was seen, so mMapInfo is non-null there.
        val fromTimestamp = mStartTime.value!!.toEpochMilli()
        val toTimestamp = mEndTime.value!!.toEpochMilli()
        val rooms = mMapInfo.value!!.rooms

        // Room ids are sent in the order of the map's room list, and RoomsStateMapper merges the
        // results back into those same room objects.
        SpacesApi.rooms.freeBusy(
            fromTimestamp, toTimestamp,
            rooms.map { it.room_id }

        ).map(RoomsStateMapper(rooms))
            .observeOn(AndroidSchedulers.mainThread())
            .doOnSubscribe { showLoading() }
            .doFinally { closeLoading() }
            .autoDisposable(AndroidLifecycleScopeProvider.from(lifecycle))
            .subscribe(object : Consumer<ArrayList<SpacesMapRoomEntity>> {
                override fun accept(list: ArrayList<SpacesMapRoomEntity>) {
                    mRoomsAvailableStates.value = list
                }
            }, Consumer<Throwable> { it.printStackTrace() })
    }

    // Meridian mapsGroup
    private var mMapsGroup: SoftReference<List<MapGroup>?>? = null
    /**
     * Groups are cached through a SoftReference, so the garbage collector may clear them; a
     * cleared or empty cache triggers a fresh load filtered to rooms. The cached path returns
     * Single.just without the loading flag or the main-thread switch.
     */
    fun loadMapsGroup(): Single<List<MapGroup>> {
        mMapsGroup?.let {
            val mapsGroup = it.get()
            if (null != mapsGroup && mapsGroup.isNotEmpty()) {
                return Single.just(mapsGroup)
            }
        }
        return CXMap.api().loadMapsGroup(filter = CXMap.MapFilter.Rooms)
            .doOnSuccess(object : Consumer<List<MapGroup>> {
                override fun accept(list: List<MapGroup>?) {
                    mMapsGroup = SoftReference(list)
                }
            })
            .observeOn(AndroidSchedulers.mainThread())
            .doOnSubscribe { showLoading() }
            .doFinally { closeLoading() }
    }

    // Meridian mapInfo
    internal fun loadMeridianMapInfo(mapId: String) = loadMapsGroup()
        .map<MapInfo?> { groups ->
            groups.forEach { group ->
                group.maps.find { it.id == mapId }?.let { return@map it }
            }
            // Groups are searched in order, and the first map whose id matches is returned.
            return@map null
        }
        .autoDisposable(AndroidLifecycleScopeProvider.from(lifecycle.lifecycle))

    companion object {
        // Passes the LifecycleOwner into the view model, which the default provider cannot do.
        // modelClass is ignored, and AvailableMapVM is always built.
        fun factory(lifecycle: LifecycleOwner): ViewModelProvider.NewInstanceFactory {
            return object : ViewModelProvider.NewInstanceFactory() {
                @Suppress("UNCHECKED_CAST")
                override fun <T : ViewModel?> create(modelClass: Class<T>): T {
                    return AvailableMapVM(lifecycle) as T
                }
            }
        }
    }
}
