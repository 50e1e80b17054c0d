/*
 * Adds app, device, user token, language and timezone headers ahead of each outgoing request's own
 * headers, then passes the rebuilt request down the OkHttp chain.
 */
package com.v6.ui.mec

import com.ixrodex.utils.GlobalHelper
import com.melvetix.common.DeviceUtils
import okhttp3.Headers
import okhttp3.Interceptor
import okhttp3.Response
import org.threeten.bp.ZoneId
import java.io.IOException

class HeaderInterceptor : Interceptor {

    @Throws(IOException::class)
    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        val builder = Headers.Builder()
        builder.add("cx_version", "v7.1.51")/*App版本号*/
        builder.add("cx_version_code", "64625") //App版本号数字
        builder.add("cx_device_os", "Android")//系统
        builder.add("cx_device_version", DeviceUtils.SDKVersion.toString()) //系统版本号
        builder.add("cx_device_type", DeviceUtils.getDeviceModel()) //设备型号
        // The token header is sent only while a user is held; otherwise it is left out.
        if (GlobalHelper.getUser() != null) {
            builder.add("cx_token", GlobalHelper.getUser()!!.token)
        }
        builder.add("cx_language", DeviceUtils.getLanguage())
        builder.add("cx_timezone", ZoneId.systemDefault().id)
        // Existing headers are appended, not replaced, so a name set both here and by the caller
        // is sent twice.
        builder.addAll(request.headers())
        val headers = builder.build()
        val newRequest = request.newBuilder().headers(headers).build()
        return chain.proceed(newRequest)
    }

}
