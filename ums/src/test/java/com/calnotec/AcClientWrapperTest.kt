/*
 * Exercises the account client from AcAccountManager in three settings: no account service, a
 * token read on the main thread, and an account service provider registered with Robolectric.
 * ProviderFlagsShadow lets provider lookups that pass flag objects resolve. setUp points UmsEnv at
 * the test app and clears BinderProvider's state before each test.
 */
package com.calnotec

import android.app.Application
import android.content.pm.ProviderInfo
import com.garsatia.teltavel.datamanager.bizprocessor.user.idsdk.LoginTokenCallback
import com.oplus.ums.common.env.UmsEnv
import com.platform.usercenter.account.ams.AcAccountManager
import com.platform.usercenter.account.ams.AcAccountSDKInitProvider
import com.platform.usercenter.account.ams.ipc.AuthResponse
import com.platform.usercenter.account.ams.ipc.ResponseEnum
import com.platform.usercenter.common.constants.AccountLoginStatus
import com.platform.usercenter.common.util.AcRequestHelper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class, shadows = [ProviderFlagsShadow::class])
class AcClientWrapperTest {
    @Before
    fun setUp() {
        UmsEnv.applicationContext = RuntimeEnvironment.getApplication()
        BinderProvider.clearState()
    }

    @Test
    fun signInWithoutAnAccountServiceGoesThroughTheSignInSdkAndAnswersNotSignedIn() {
        assertEquals(AccountLoginStatus.NOT_LOGIN, AcAccountManager.getAccountLoginStatus())
        val done = CountDownLatch(1)
        var code = 0
        // login answers asynchronously, so the latch waits up to five seconds for the callback's
        // code.
        AcAccountManager.getClient("app").login(RuntimeEnvironment.getApplication(), true,
            LoginTokenCallback { code = it; done.countDown() })
        assertTrue(done.await(5, TimeUnit.SECONDS))
        assertEquals(ResponseEnum.ERROR_NOT_AUTH.code, code)
    }

    @Test
    fun aTokenAskedOnTheMainThreadIsRefusedRatherThanBlocking() {
        // Read on the test's main thread, the token getter returns an error response instead of
        // waiting.
        val response = AcAccountManager.getClient("main").accountToken
        assertEquals(ResponseEnum.GET_TOKEN_IN_MAIN_ERROR.code, response.code)
    }

    @Test
    fun withAnAccountServiceTheSavedSignInIsKeptInTheSdkProviderUntilTheAccountSignsOut() {
        val app = RuntimeEnvironment.getApplication()
        // Creates the SDK's init provider under its authority; the saved sign-in checked below is
        // kept there.
        Robolectric.buildContentProvider(AcAccountSDKInitProvider::class.java).create(ProviderInfo().apply {
            authority = "com.oplus.garsatia.ums.account.ams.AcAccountSDKInitProvider"
        })
        // Registers a provider under the account service authority, so the client finds an account
        // service present.
        shadowOf(app.packageManager).addOrUpdateProvider(ProviderInfo().apply {
            packageName = app.packageName
            name = "AccountService"
            authority = "com.platform.usercenter.account.ams.provider"
        })
        val client = AcAccountManager.getClient("cached")
        assertFalse(client.isTokenExist)

        // Saves a sign-in with id 42 under the client key "cached", after which the client reports
        // a token.
        assertTrue(AcRequestHelper.saveAuthResponse(app, AuthResponse().apply { id = "42"; accessToken = "token" }, "cached"))
        assertTrue(client.isTokenExist)

        // Records 42 as the logged account in the SDK's preferences. The next check treats this as
        // a sign-out and drops the saved response, so a repeated check still reports no token.
        AcSpUtils.getLoggedSp(app).setAccount("42") // signed in before, signed out now
        assertFalse(client.isTokenExist)
        assertFalse(client.isTokenExist) // the saved sign-in was dropped with the sign-out
    }
}
