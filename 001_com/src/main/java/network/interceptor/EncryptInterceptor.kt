/*
 * Encrypts each request body with a fresh session from the encryption helper and sends the
 * ciphertext with a cipherInfo header and the oaid as deviceId. A successful response body is then
 * decrypted with that same session. Requests without a body go out unchanged, and any failure
 * during the exchange surfaces as an IOException.
 */
package network.interceptor

import android.app.Application
import android.content.Context
import com.oplus.ums.common.logger.LogUtils2
import com.garsatia.server.network.helper.EncryptHelper
import config.ServiceConfig
import okhttp3.Interceptor
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.Response
import okhttp3.ResponseBody.Companion.toResponseBody
import okio.Buffer
import java.io.IOException

class EncryptInterceptor(context: Context) : Interceptor {

    val context: Context = context

    override fun intercept(chain: Interceptor.Chain): Response {
        context.let { ctx ->
            kotlin.runCatching {
                val request = chain.request()
                val oldBody = request.body
                val buffer = Buffer()
                // A null body skips the whole block, so execution falls through to the plain
                // proceed at the end.
                oldBody?.let {
                    // easily get plainText from request.
                    oldBody.writeTo(buffer)
                    val originContent = buffer.readUtf8()

                    // encrypt content
                    val bean = EncryptHelper.encrypt2(ctx, originContent)

                    val method = request.method
                    val type = oldBody.contentType()
                    val reqBody = bean.encryptedData.toRequestBody(type)

                    val builder = chain.request().newBuilder()
                    builder.method(method, reqBody)
                    builder.header("cipherInfo", bean.encryptedDataHeader)
                    builder.header("deviceId", ServiceConfig.oaid)
                    val newRequest = builder.build()

                    // decrypt response
                    var response = chain.proceed(newRequest)
                    // Only successful responses are decrypted, and only with bean.session from
                    // this request's encryption; error responses reach the caller as the server
                    // sent them.
                    if (response.isSuccessful) {
                        response.body?.let {
                            val decryptResp =
                                EncryptHelper.decrypt2(ctx, it.string(), bean.session)
                            val responseContentType = it.contentType()
                            val builder2 = response.newBuilder()
                            // string() consumes the original body, so it is replaced with the
                            // decrypted text under the same content type.
                            builder2.body(decryptResp.toResponseBody(responseContentType))
                            response = builder2.build()
                        }
                    }

                    return response
                }
            }.onFailure { e ->
                LogUtils2.e("EncryptInterceptor", "exception: $e")
                // Errors from encryption, the network call or decryption that are not IOExceptions
                // are wrapped, so callers of the chain see a single exception type.
                throw if (e is IOException) e else IOException(e)
            }
        }

        return chain.proceed(chain.request())
    }
}
