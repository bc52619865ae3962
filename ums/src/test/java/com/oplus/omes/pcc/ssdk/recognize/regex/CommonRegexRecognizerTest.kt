package com.oplus.omes.pcc.ssdk.recognize.regex

import com.oplus.omes.pcc.ssdk.entity.DataConstraintsRelation
import com.oplus.omes.pcc.ssdk.entity.RecognizedConfig
import org.junit.Assert.assertEquals
import org.junit.Test

class CommonRegexRecognizerTest {

    /** The texts that a label of [dataType], matching [regex] and at least [lowerLimit], keeps from [text]. */
    private fun recognize(label: String, regex: String, dataType: Int, lowerLimit: Any, text: String): List<String> {
        val config = RecognizedConfig(label)
        config.recognizeParam.regexExpression = regex
        config.recognizeParam.setDataType(dataType)
        config.recognizeParam.dataConstraintsRelation = DataConstraintsRelation().apply {
            this.dataType = dataType
            dataConstrationsMap = mapOf("greateq" to lowerLimit)
        }
        return CommonRegexRecognizer(config).recognize(text, 0, null).map { it.text }
    }

    /** A date label (data type 5) whose year limit is given as text keeps the dates that meet it. */
    @Test
    fun dateWithinATextYearLimitIsKept() {
        val found = recognize("Date", "\\d{4}-\\d{2}-\\d{2}", 5, "2000", "born 2010-01-02, moved 1990-05-06")
        assertEquals(listOf("2010-01-02"), found)
    }

    /** A number label (data type 1) with a lower limit keeps the whole numbers that meet it. */
    @Test
    fun wholeNumberAboveTheLimitIsKept() {
        val found = recognize("Amount", "\\d+", 1, 10, "paid 25, then 3")
        assertEquals(listOf("25"), found)
    }
}
