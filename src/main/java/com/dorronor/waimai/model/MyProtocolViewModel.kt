/*
 * A LiveData whose onActive starts the request lazily and whose value doubles as the cache.
 * Observers that arrive later receive the stored bean without a new call.
 */
package com.dorronor.waimai.model

import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel
import com.dorronor.common.model.PrivacyProtocolInfoBean
import com.dorronor.common.utils.Api
import com.dorronor.common.utils.BaseResponse
import com.dorronor.common.utils.HttpUtils
import com.dorronor.common.utils.OnRequestSuccess

/**
 * Fetches the user-agreement and privacy-policy links (magic/privacy_policy) once something
 * observes [content], and keeps them in Api.protocol / Api.privacy_policy for the login screens.
 */
class MyProtocolViewModel : ViewModel() {
    val content: LiveData<PrivacyProtocolInfoBean> = object : LiveData<PrivacyProtocolInfoBean>() {
        override fun onActive() {
            // Once a bean is stored, becoming active again sends no request.
            if (value != null) return
            HttpUtils.postUrlWithBaseResponse(null, "magic/privacy_policy", "", false,
                object : OnRequestSuccess<BaseResponse<PrivacyProtocolInfoBean>>() {
                    override fun onSuccess(url: String?, data: BaseResponse<PrivacyProtocolInfoBean>?) {
                        super.onSuccess(url, data)
                        // A failed or empty answer leaves value, Api.protocol and
                        // Api.privacy_policy unchanged, so observers get nothing until a later
                        // activation succeeds.
                        data?.data?.let {
                            Api.protocol = it.link
                            Api.privacy_policy = it.privacy_policy
                            value = it
                        }
                    }
                })
        }
    }
}
