package com.oplus.omes.pcc.ssdk.recognize.regex

import com.oplus.omes.pcc.ssdk.entity.DataConstraintsRelation
import com.oplus.omes.pcc.ssdk.entity.RecognizedConfig
import org.junit.Assert.assertEquals
import org.junit.Test

class CommonRegexRecognizerTest {

    /** A date label (data type 5) whose year limit is given as text keeps the dates that meet it. */
    @Test
    fun dateWithinATextYearLimitIsKept() {
        val config = RecognizedConfig("Date")
        config.recognizeParam.regexExpression = "\\d{4}-\\d{2}-\\d{2}"
        config.recognizeParam.setDataType(5)
        config.recognizeParam.dataConstraintsRelation = DataConstraintsRelation().apply {
            dataType = 5
            dataConstrationsMap = mapOf<String, Any>("greateq" to "2000")
        }
        val found = CommonRegexRecognizer(config).recognize("born 2010-01-02, moved 1990-05-06", 0, null)
        assertEquals(listOf("2010-01-02"), found.map { it.text })
    }

    /** A number label (data type 1) with a lower limit keeps the whole numbers that meet it. */
    @Test
    fun wholeNumberAboveTheLimitIsKept() {
        val config = RecognizedConfig("Amount")
        config.recognizeParam.regexExpression = "\\d+"
        config.recognizeParam.setDataType(1)
        config.recognizeParam.dataConstraintsRelation = DataConstraintsRelation().apply {
            dataType = 1
            dataConstrationsMap = mapOf<String, Any>("greateq" to 10)
        }
        val found = CommonRegexRecognizer(config).recognize("paid 25, then 3", 0, null)
        assertEquals(listOf("25"), found.map { it.text })
    }
}
