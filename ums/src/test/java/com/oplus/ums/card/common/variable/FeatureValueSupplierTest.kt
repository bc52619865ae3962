package com.oplus.ums.card.common.variable

import com.garsatia.server.common.utils.SharedPrefsUtils
import com.oplus.ums.common.utils.DigestUtils
import com.oplus.ums.stopProgram
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class FeatureValueSupplierTest {

    @After
    fun tearDown() = stopProgram()

    /** Case 1 creates and stores the unique id on first use and gives its digest, not the id itself. */
    @Test
    fun uniqueIdIsGivenAsItsDigest() {
        val given = FeatureValueSupplier(1)()
        val stored = SharedPrefsUtils.getValue(RuntimeEnvironment.getApplication(), "com.oplus.unique_id", null) as String
        assertEquals(DigestUtils.sha256(stored), given)
    }
}
